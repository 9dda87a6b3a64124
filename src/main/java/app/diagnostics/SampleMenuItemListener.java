/*
 * Reacts to items picked in the record-length and sample-rate popup menus that
 * ControlClickListener opens, chosen by kind: 0 for record length, 1 for the logic-analyzer rate
 * menu and any other value for the scope rate menu. For record length, a submenu header item only
 * refreshes its check marks from the ScopeController, while a leaf item is looked up in the
 * owner's recordLengthMap and posted as an ActionTask. Rate items map to a number stored in a
 * FrameJob and posted as a SampleRateTask, whose last argument differs between the two rate menus.
 * Each branch returns true.
 */
package app.diagnostics;

import android.view.MenuItem;
import android.view.SubMenu;
import android.widget.PopupMenu;

import java.util.Map;

import app.device.SharedHelper;
import app.scope.ActionTask;
import app.scope.ScopeController;
import app.task.DeviceSelection;
import app.task.FrameJob;
import app.task.TaskInput;
import app.util.Check;

import xyz.zenlenex.scoppy.R;

public final class SampleMenuItemListener implements PopupMenu.OnMenuItemClickListener {
    public final TopUiOverlay owner;
    /**
     * Must match the menu inflated for this listener: 0 for record length, 1 for logic-analyzer
     * rates, and any other value for scope rates.
     */
    public final int kind;

    public SampleMenuItemListener(TopUiOverlay owner, int kind) {
        super();
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (this.kind) {
            case 0:
                final TopUiOverlay recordOverlay = this.owner;

                {
                    Check.checkParameter(recordOverlay, "this$0");

                    // Reads the item id, the owner's id-to-value map and the controller once, and
                    // uses them in all three cases below.
                    final int itemId = item.getItemId();
                    final Map<Integer, Integer> length_map = recordOverlay.recordLengthMap;
                    final ScopeController scoppy = recordOverlay.scoppy;
                    boolean checked;
                    SubMenu subMenu;

                    // The single and run-mode ids carry submenus whose check marks are set here;
                    // every other id is treated as a leaf choice.
                    switch (itemId) {
                        case R.id.record_length_menu_single:
                            subMenu = item.getSubMenu();
                            if (subMenu != null) {
                                final int singleItems = subMenu.size();

                                for (int index = 0; index < singleItems; index++) {
                                    final MenuItem menuItem = subMenu.getItem(index);
                                    final Integer length = length_map.get(menuItem.getItemId());

                                    // Only entries mapped to 100 or more are touched; each is
                                    // checked when its value minus 100 equals the trigger
                                    // position. For example, an entry mapped to 103 is checked
                                    // when getTriggerPosition returns 3. Unmapped entries, and
                                    // entries mapped below 100, keep their check state.
                                    if (length != null && length >= 100) {
                                        menuItem.setChecked(length - 100 == scoppy.getTriggerPosition());
                                    }
                                }
                            }

                            break;

                        case R.id.record_length_menu_run_mode:
                            subMenu = item.getSubMenu();
                            if (subMenu != null) {
                                final int runModeItems = subMenu.size();

                                for (int index = 0; index < runModeItems; index++) {
                                    final MenuItem runModeItem = subMenu.getItem(index);
                                    final Integer length = length_map.get(runModeItem.getItemId());
                                    // Every run-mode entry is reset. It is checked only when its
                                    // mapped value equals getBufferCount, so unmapped entries end
                                    // up unchecked.
                                    checked = false;
                                    if (length != null) {
                                        final int current = scoppy.getBufferCount();
                                        checked = length == current;
                                    }

                                    runModeItem.setChecked(checked);
                                }
                            }

                            break;

                        default:
                            // TaskInput and DeviceSelection are holders handed to the task; the
                            // selection starts as the raw mapped value.
                            final TaskInput taskInput = new TaskInput();
                            final DeviceSelection selection = new DeviceSelection();
                            // An id missing from recordLengthMap gives null, and the check below
                            // then posts nothing.
                            selection.value = length_map.get(itemId);

                            // Values of 100 and above select the single-shot length.
                            if (selection.value != null && ((Number) selection.value).intValue() >= 100) {
                                // For example, a mapped value of 105 becomes 5 and sets the task
                                // input flag to true. A value of 40 is passed on as 40, with the
                                // flag left as TaskInput initialises it.
                                selection.value = ((Number) selection.value).intValue() - 100;
                                taskInput.value = true;
                            }

                            if (selection.value != null) {

                                // The posted task receives the flag holder, the overlay, the
                                // length holder and the constant 1.
                                SharedHelper.postSafely(new ActionTask(taskInput, this.owner, selection, 1));
                            }

                            break;
                    }
                }

                return true;
            case 1:
                final TopUiOverlay laOverlay = this.owner;
                {
                    Check.checkParameter(laOverlay, "this$0");

                    // Each rate item stores the number spelled in its id, so
                    // sample_rate_la_menu_25m stores 25000000. An id matching no case still posts
                    // the task, with value left as FrameJob initialises it.
                    final FrameJob rate = new FrameJob();

                    switch (item.getItemId()) {
                        case R.id.sample_rate_la_menu_100k:
                            rate.value = 100000L;
                            break;
                        case R.id.sample_rate_la_menu_10k:
                            rate.value = 10000L;
                            break;
                        case R.id.sample_rate_la_menu_10m:
                            rate.value = 10000000L;
                            break;
                        case R.id.sample_rate_la_menu_1k:
                            rate.value = 1000L;
                            break;
                        case R.id.sample_rate_la_menu_1m:
                            rate.value = 1000000L;
                            break;
                        case R.id.sample_rate_la_menu_200k:
                            rate.value = 200000L;
                            break;
                        case R.id.sample_rate_la_menu_20k:
                            rate.value = 20000L;
                            break;
                        case R.id.sample_rate_la_menu_25m:
                            rate.value = 25000000L;
                            break;
                        case R.id.sample_rate_la_menu_2k:
                            rate.value = 2000L;
                            break;
                        case R.id.sample_rate_la_menu_2m:
                            rate.value = 2000000L;
                            break;
                        case R.id.sample_rate_la_menu_500k:
                            rate.value = 500000L;
                            break;
                        case R.id.sample_rate_la_menu_50k:
                            rate.value = 50000L;
                            break;
                        case R.id.sample_rate_la_menu_5k:
                            rate.value = 5000L;
                            break;
                        case R.id.sample_rate_la_menu_5m:
                            rate.value = 5000000L;
                            break;

                    }


                    // The logic-analyzer menu posts SampleRateTask with last argument 0; the scope
                    // menu below uses 1.
                    SharedHelper.postSafely(new SampleRateTask(this.owner, rate, 0));
                }

                return true;
            default:
                final TopUiOverlay scopeOverlay = this.owner;

                {
                    Check.checkParameter(scopeOverlay, "this$0");
                    final FrameJob rate = new FrameJob();


                    // The scope menu includes power-of-two entries (16384, 8192, 4096, 2048)
                    // alongside the round values. Here too, an unmatched id still posts the task.
                    switch (item.getItemId()) {
                        case R.id.sample_rate_scope_menu_8_192k:
                            rate.value = 8192L;
                            break;
                        case R.id.sample_rate_scope_menu_4_096k:
                            rate.value = 4096L;
                            break;
                        case R.id.sample_rate_scope_menu_2_048k:
                            rate.value = 2048L;
                            break;
                        case R.id.sample_rate_scope_menu_500k:
                            rate.value = 500000L;
                            break;
                        case R.id.sample_rate_scope_menu_200k:
                            rate.value = 200000L;
                            break;
                        case R.id.sample_rate_scope_menu_100k:
                            rate.value = 100000L;
                            break;
                        case R.id.sample_rate_scope_menu_50k:
                            rate.value = 50000L;
                            break;
                        case R.id.sample_rate_scope_menu_20k:
                            rate.value = 20000L;
                            break;
                        case R.id.sample_rate_scope_menu_16_384k:
                            rate.value = 16384L;
                            break;
                        case R.id.sample_rate_scope_menu_10k:
                            rate.value = 10000L;
                            break;
                        case R.id.sample_rate_scope_menu_5k:
                            rate.value = 5000L;
                            break;
                        case R.id.sample_rate_scope_menu_2k:
                            rate.value = 2000L;
                            break;
                        case R.id.sample_rate_scope_menu_1k:
                            rate.value = 1000L;
                            break;
                        case R.id.sample_rate_scope_menu_500:
                            rate.value = 500L;
                            break;
                        case R.id.sample_rate_scope_menu_200:
                            rate.value = 200L;
                            break;
                        case R.id.sample_rate_scope_menu_100:
                            rate.value = 100L;
                            break;
                        case R.id.sample_rate_scope_menu_50:
                            rate.value = 50L;
                            break;
                        case R.id.sample_rate_scope_menu_20:
                            rate.value = 20L;
                            break;
                        case R.id.sample_rate_scope_menu_10:
                            rate.value = 10L;
                            break;
                        case R.id.sample_rate_scope_menu_5:
                            rate.value = 5L;
                            break;
                        case R.id.sample_rate_scope_menu_2:
                            rate.value = 2L;
                            break;
                        case R.id.sample_rate_scope_menu_1:
                            rate.value = 1L;
                            break;
                    }


                    // Posted through SharedHelper.postSafely, the same way as the record-length
                    // and logic-analyzer tasks.
                    SharedHelper.postSafely(new SampleRateTask(this.owner, rate, 1));
                }

              return true;
        }
    }
}
