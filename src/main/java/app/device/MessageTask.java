/*
 * Runs one parsed control message by switching on msgType. Types 205 to 208 pass the signed data
 * to the scale and offset adjustments, 209 steps the trigger channel, 210 adjusts the trigger
 * level, and 211 and 212 nudge the first or second slot of the active sheet. Type 222 drops a
 * selection, 224 cycles the sheet state, and 230 to 239 switch mode or run single actions. Every
 * step reads the dispatcher's scope controller and channel manager, and the method returns Unit to
 * satisfy Function0. Types with no case are only logged.
 */
package app.device;

import android.widget.CompoundButton;

import androidx.fragment.app.FragmentActivity;

import app.channel.Channel;
import app.channel.InputController;
import app.channel.TriggerState;
import app.util.Check;
import kotlin.Unit;
import app.data.ScoppyHelper;
import kotlin.jvm.functions.Function0;
import app.scope.ScopeController;
import app.sheet.Slot;
import app.sheet.SlideSheetBase;
import app.task.LambdaBase;
import app.util.Logger;
import java.util.ArrayList;
import java.util.Iterator;

public final class MessageTask extends LambdaBase implements Function0 {

    public final MessageDispatcher dispatcher;

    /**
     * Unsigned 0..255 as masked by MessageDispatcher.onData.
     */
    public final int msgType;
    public final int numDataBytes;
    /**
     * Signed byte value from -128 to 127, used as a step or a flag depending on msgType.
     */
    public final int data;

    public MessageTask(MessageDispatcher dispatcher, int msgType2, int numDataBytes2, int data2) {
        super(0);

        this.dispatcher = dispatcher;

        this.msgType = msgType2;
        this.numDataBytes = numDataBytes2;
        this.data = data2;
    }

    @Override
    public final Object invoke() {

        MessageDispatcher dispatcher = this.dispatcher;
        int msgType = this.msgType;
        int numDataBytes = this.numDataBytes;
        int data = this.data;

        // This logging runs for every message, including types that match no case below.
        Logger.writeLevel("a", 3, null, new Object[]{" oob: msgType=" + msgType + ", numDataBytes=" + numDataBytes + ", data=" + data});
        InputController channelManager;
        ScopeController dialogControl;
        boolean dragging;
        Slot[] startSlots;
        Slot[] slots;

        switch(msgType) {

            case 205:
                ScoppyHelper.adjustVerticalScale(dispatcher.scoppy, data);
                break;
            case 206:
                {
                    // The time scale runs in the opposite direction to the data, so data 2 is
                    // applied as -2.
                    data *= -1;
                    ScoppyHelper.adjustTimeScale(dispatcher.scoppy, data);
                    break;
                }
            case 207:
                ScoppyHelper.adjustVerticalOffset(dispatcher.scoppy, data);
                break;
            case 208:
                {
                    ScoppyHelper.adjustVoltageStep(dispatcher.scoppy, data);
                    break;
                }
            case 209:
                {

                    ScopeController scoppy = dispatcher.scoppy;
                    channelManager = dispatcher.channelManager;

                    // Only negative data steps backward. Zero or positive data takes the forward
                    // branch below through getNextRange.
                    if (data < 0) {
                        // Step back to the previous visible channel, wrapping around to the end of the list.
                        TriggerState triggerState = scoppy.channelConfig;
                        triggerState.getClass();
                        Check.checkParameter(channelManager, "channelManager");
                        int sourceChannel = triggerState.position;
                        ArrayList list = channelManager.getAOrCRanges(channelManager.getCurrentType());
                        Channel nextValid = null;
                        synchronized (channelManager) {

                            // idx becomes the list position of the channel whose index equals the
                            // current trigger position. If no channel matches, idx stays -1 and
                            // the position is left unchanged.
                            int idx = -1;
                            Iterator iter = list.iterator();
                            int i = 0;
                            while (iter.hasNext()) {
                                Channel ch = (Channel) iter.next();
                                boolean matched = false;
                                if (ch.channelIndex == sourceChannel) {
                                    matched = true;
                                }
                                if (matched) {
                                    idx = i;
                                    break;
                                }
                                i++;
                            }

                            if (idx >= 0) {
                                // This first pass looks for the nearest visible channel before
                                // idx, moving toward the start of the list.
                                for (int j = idx - 1; j > -1; j--) {
                                    if (j >= 0 && j < list.size()) {
                                        Channel binarySearchResult = (Channel)list.get(j);

                                        if (binarySearchResult.isVisible()) {
                                            nextValid = binarySearchResult;
                                            break;
                                        }
                                    }
                                }

                                // The wrap pass scans from the last index down to idx + 1 and
                                // never reaches idx itself. For example, with 4 channels, idx 1
                                // and channel 0 hidden, it checks 3 and then 2. If no other
                                // channel is visible, the position stays as it was.
                                if (nextValid == null) {
                                    int listLastIndex = kotlin.collections.CollectionsKt.getLastIndex(list);
                                    int stopIdx = idx + 1;
                                    // When idx is already the last index, stopIdx is past the end
                                    // and the wrap pass is skipped.
                                    if (stopIdx <= listLastIndex) {
                                        int k = listLastIndex;
                                        while (true) {
                                            if (k >= 0 && k < list.size()) {
                                                Channel binarySearchResult = (Channel)list.get(k);

                                                if (binarySearchResult.isVisible()) {
                                                    nextValid = binarySearchResult;
                                                    break;
                                                }
                                            }
                                            if (k == stopIdx) {
                                                break;
                                            }
                                            k--;
                                        }
                                    }
                                }

                            }
                        }
                        // The new position is applied after the lock on the channel manager is
                        // released.
                        if (nextValid != null) {
                            triggerState.setPosition(nextValid.channelIndex);
                        }
                        break;
                    }

                    {
                        TriggerState triggerState = scoppy.channelConfig;
                        triggerState.getClass();
                        Check.checkParameter(channelManager, "channelManager");
                        // The forward step is delegated to getNextRange; a null result leaves the
                        // trigger position unchanged.
                        Channel range = channelManager.getNextRange(triggerState.position);
                        if (range != null) {
                            triggerState.setPosition(range.channelIndex);
                        }
                        break;
                    }
                }
            case 210:
                {
                    TriggerState triggerState = dispatcher.scoppy.channelConfig;

                    InputController channelManager2 = dispatcher.channelManager;
                    InputBase layoutProfile = channelManager2.getActiveMode();
                    int currentPosition = triggerState.getPosition();
                    // The trigger position must be a valid index into the active mode's channels
                    // array. An empty slot skips the level change.
                    InputChannel channel = layoutProfile.channels[currentPosition];

                    if (channel == null) {
                        break;
                    }
                    triggerState.adjustLevel(channel, data);
                    break;
                }

            case 211:
                {
                    ScopeController value = dispatcher.scoppy;
                    dialogControl = value;

                    // The display sheet is used when the device is active and the timebase sheet
                    // otherwise; both branches do the same work on slot 0.
                    if (dialogControl.device.isActive()) {
                        SlideSheetBase sheetParams = dialogControl.displayControl;
                        dragging = sheetParams.dragging;
                        startSlots = sheetParams.startSlots;
                        slots = sheetParams.endSlots;
                        // When the sheet is dragging and expanded, toggled chooses between a
                        // startSlots change (by computeEndValue) and an endSlots change (by
                        // computeStartValue). Expanded alone changes endSlots, and dragging alone
                        // changes startSlots. With neither, no offset changes.
                        if (!dragging || !sheetParams.expanded) {
                            if (!sheetParams.expanded) {
                                if (dragging) {
                                    startSlots[0].offset += sheetParams.computeEndValue(dialogControl, data);
                                }
                            } else {
                                slots[0].offset += sheetParams.computeStartValue(dialogControl, data);
                            }
                        } else if (sheetParams.toggled) {
                            startSlots[0].offset += sheetParams.computeEndValue(dialogControl, data);
                        } else {
                            slots[0].offset += sheetParams.computeStartValue(dialogControl, data);
                        }
                        // post and onStop run after every 211 message, even when no offset was
                        // changed.
                        sheetParams.post(1, (Object)sheetParams);
                        sheetParams.onStop();
                        break;
                    } else {
                        SlideSheetBase sheetParams = dialogControl.timebaseControl;
                        dragging = sheetParams.dragging;
                        startSlots = sheetParams.startSlots;
                        slots = sheetParams.endSlots;
                        if (!dragging || !sheetParams.expanded) {
                            if (!sheetParams.expanded) {
                                if (dragging) {
                                    startSlots[0].offset += sheetParams.computeEndValue(dialogControl, data);
                                }
                            } else {
                                slots[0].offset += sheetParams.computeStartValue(dialogControl, data);
                            }
                        } else if (sheetParams.toggled) {
                            startSlots[0].offset += sheetParams.computeEndValue(dialogControl, data);
                        } else {
                            slots[0].offset += sheetParams.computeStartValue(dialogControl, data);
                        }
                        sheetParams.post(1, (Object)sheetParams);
                        sheetParams.onStop();
                        break;
                    }
                }
            case 212:
                {
                    ScopeController value = dispatcher.scoppy;
                    dialogControl = value;

                    // Identical to type 211, except that it moves slot 1 of the chosen sheet
                    // instead of slot 0.
                    if (dialogControl.device.isActive()) {
                        SlideSheetBase sheetParams = dialogControl.displayControl;
                        dragging = sheetParams.dragging;
                        startSlots = sheetParams.startSlots;
                        slots = sheetParams.endSlots;

                        if (!dragging || !sheetParams.expanded) {
                            if (!sheetParams.expanded) {
                                if (dragging) {
                                    startSlots[1].offset += sheetParams.computeEndValue(dialogControl, data);
                                }
                            } else {
                                slots[1].offset += sheetParams.computeStartValue(dialogControl, data);
                            }
                        } else if (sheetParams.toggled) {
                            startSlots[1].offset += sheetParams.computeEndValue(dialogControl, data);
                        } else {
                            slots[1].offset += sheetParams.computeStartValue(dialogControl, data);
                        }
                        sheetParams.post(1, (Object)sheetParams);
                        sheetParams.onStop();
                        break;
                    } else {
                        SlideSheetBase sheetParams = dialogControl.timebaseControl;
                        dragging = sheetParams.dragging;
                        startSlots = sheetParams.startSlots;
                        slots = sheetParams.endSlots;
                        if (!dragging || !sheetParams.expanded) {
                            if (!sheetParams.expanded) {
                                if (dragging) {
                                    startSlots[1].offset += sheetParams.computeEndValue(dialogControl, data);
                                }
                            } else {
                                slots[1].offset += sheetParams.computeStartValue(dialogControl, data);
                            }
                        } else if (sheetParams.toggled) {
                            startSlots[1].offset += sheetParams.computeEndValue(dialogControl, data);
                        } else {
                            slots[1].offset += sheetParams.computeStartValue(dialogControl, data);
                        }
                        sheetParams.post(1, (Object)sheetParams);
                        sheetParams.onStop();
                        break;
                    }
                }
            case 222:
                {

                    // data is used as the count, so only positive data advances the selection.
                    dispatcher.dropSelection(data);
                    break;
                }
            case 224:
                // data 0 is ignored, so only nonzero values cycle the sheet.
                if (data != 0) {
                    ScopeController scoppy = dispatcher.scoppy;
                    dialogControl = scoppy;

                    SlideSheetBase sheetParams;
                    if (dialogControl.device.isActive()) {
                        sheetParams = dialogControl.displayControl;
                    } else {
                        sheetParams = dialogControl.timebaseControl;
                    }

                    boolean enabled = sheetParams.enabled;
                    int dialogControlActive;
                    // The sheet counts as active only when it is enabled and is either dragging or
                    // expanded.
                    if (!enabled || (!sheetParams.dragging && !sheetParams.expanded)) {
                        dialogControlActive = 0;
                    } else {
                        dialogControlActive = 1;
                    }

                    boolean result;
                    // On a primary device successive presses go from idle, to dragging and
                    // expanded, to dragging only, to expanded only, and then to update(). On a
                    // secondary device idle goes to dragging only, and the next press calls
                    // update(). A disabled sheet always gets update().
                    if (dialogControlActive == 0) {
                        if (enabled) {
                            sheetParams.dragging = true;
                            sheetParams.expanded = !dialogControl.device.isSecondary();
                            result = true;
                        } else {
                            sheetParams.update(scoppy);
                            result = false;
                        }
                    } else {
                        // This branch applies, posts and stops directly, which is why result is
                        // false here: it prevents that sequence from running twice.
                        if (sheetParams.dragging && sheetParams.expanded) {
                            sheetParams.expanded = !sheetParams.expanded;
                            sheetParams.applyState(scoppy);
                            sheetParams.post(0, sheetParams);
                            sheetParams.onStop();
                            result = false;
                        } else if (sheetParams.dragging && !dialogControl.device.isSecondary()) {
                            sheetParams.dragging = false;
                            sheetParams.expanded = true;
                            result = true;
                        } else {
                            sheetParams.update(scoppy);
                            result = false;
                        }
                    }
                    if (result) {
                        sheetParams.applyState(scoppy);
                        sheetParams.post(0, sheetParams);
                        sheetParams.onStop();
                    }
                }
                break;
            case 230:
                {
                    ScopeController scoppy = dispatcher.scoppy;
                    Check.checkParameter(scoppy, "scoppy");
                    // Modes 1 and 3 switch to 2; any other mode switches to 1.
                    scoppy.setMode(scoppy.getMode() == 1 || scoppy.getMode() == 3 ? 2 : 1);
                    break;
                }
            case 231:

                // The activity and button arguments are passed as null.
                ScoppyHelper.startAcquisition(dispatcher.scoppy, (FragmentActivity) null, (CompoundButton) null);
                break;
            case 232:

                ScoppyHelper.resetTrigger(dispatcher.scoppy);
                break;
            case 233:

                ScoppyHelper.centerVertical(dispatcher.scoppy);
                break;
            case 234:

                ScoppyHelper.resetZoom(dispatcher.scoppy);
                break;
            case 235:

                ScoppyHelper.autoVoltageScale(dispatcher.scoppy);
                break;
            // Type 237 falls through to 236, so both apply the channel manager to the scope
            // controller.
            case 237:

            case 236:
                dispatcher.scoppy.applyChannel(dispatcher.channelManager);
                break;
            // Type 239 falls through to 238, so both toggle the display sheet when the device is
            // active and the timebase sheet otherwise.
            case 239:

            case 238:
                {
                    ScopeController scoppy = dispatcher.scoppy;
                    dialogControl = scoppy;

                    if (dialogControl.device.isActive()) {
                        SlideSheetBase sheetParams = dialogControl.displayControl;
                        sheetParams.toggle();
                        break;
                    } else {
                        SlideSheetBase sheetParams = dialogControl.timebaseControl;
                        sheetParams.toggle();
                        break;
                    }
                }
        }
        // Unit is returned for every message, matched or not, as Function0 requires a value.
        return Unit.INSTANCE;
    }
}
