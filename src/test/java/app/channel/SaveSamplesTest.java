package app.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.controls.MainMenu;
import app.controls.MenuSelectionListener;
import app.device.FreshStart;
import app.device.InputChannel;
import app.render.ScopeScreen;
import app.render.SpectrumState;
import app.render.TraceRenderer;
import app.scope.ScopeController;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import xyz.zenlenex.billing.InAppPurchaseActivity;
import xyz.zenlenex.scoppy.R;
import xyz.zenlenex.scoppy.ui.ScopeActivity;
import xyz.zenlenex.scoppy.ui.opengl.YtGLSurfaceView;

/**
 * Save samples needs premium. Premium cannot be had here (no purchase passes the app's signature
 * check, which stays in force), so the button asks for the upgrade and no export choice is offered;
 * the export itself is tested from behind that check.
 */
@RunWith(RobolectricTestRunner.class)
public class SaveSamplesTest {

    @After
    public void tearDown() {
        FreshStart.reset();
    }

    @Test
    public void saveSamplesAsksForPremiumWhoseUpgradeOpensThePurchaseScreen() throws Exception {
        ScopeActivity activity = FreshStart.start(204L);
        PopupMenu before = ShadowPopupMenu.getLatestPopupMenu();
        activity.findViewById(R.id.rhs_menu_save_samples_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(before, ShadowPopupMenu.getLatestPopupMenu());
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertEquals("This feature requires the premium upgrade.",
                ((TextView) prompt.findViewById(android.R.id.message)).getText().toString());
        ((AlertDialog) prompt).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(InAppPurchaseActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Behind the gate: the export popup as MenuActionListener builds it once the premium check has
     * passed. With CH1 and CH2 shown and a frame drawn, each choice writes its own CSV to the file
     * the picker answers with.
     */
    @Test
    public void eachExportChoiceWritesItsOwnResult() throws Exception {
        ScopeScreen screen = new ScopeScreen();
        ScopeActivity activity = screen.activity;
        ScopeController scope = activity.scoppy;
        YtGLSurfaceView view = activity.findViewById(R.id.scope_gl_surface_view_main);
        ScopeScreen.attach(view);
        TraceRenderer renderer = (TraceRenderer) view.getScopeRenderer();
        screen.run();
        SpectrumState frame = renderer.frameResult.touch;
        ScopeScreen.drawUntil("both traces", renderer, () -> frame.bandStride == 2 && frame.bandCount > 0);
        // CH2 is off at start: shown as the channel menu leaves it.
        frame.traces[1].ch.setVisible(true);
        activity.findViewById(R.id.main_menu_run_button).performClick();
        ScopeScreen.waitFor("stopped", () -> scope.getMode() != 1);

        // The export popup as MenuActionListener builds it past the premium check.
        MainMenu menu = (MainMenu) activity.overlayController.holder;
        PopupMenu popup = new PopupMenu(activity, menu.saveSamplesButton, 3);
        popup.getMenuInflater().inflate(R.menu.export_menu, popup.getMenu());
        popup.setOnMenuItemClickListener(new MenuSelectionListener(menu, 2));
        popup.show();

        // Stopped, a record already sent may still come in: the frame is drawn and the files are
        // written again until the record holds still from before the frame to after the files.
        long period = InputController.uiPoster.getCalibration(scope.host).getActiveMode().getTimeoutNanos();
        List<List<String>> files = new ArrayList<>();
        List<String> record = new ArrayList<>();
        ScopeScreen.waitFor("a record that holds still", () -> {
            record.clear();
            record.addAll(rows(frame.traces, period));
            renderer.onDrawFrame(ScopeScreen.GL);
            files.clear();
            files.add(export(activity, R.id.export_menu_sample_record, record.size()));
            files.add(export(activity, R.id.export_menu_visible_samples, frame.lastSample - frame.firstSample + 2));
            files.add(export(activity, R.id.export_menu_framepoints, frame.bandCount + 1));
            return record.equals(rows(frame.traces, period));
        });
        assertEquals(record, files.get(0));
        assertEquals(record.subList(frame.firstSample + 1, frame.lastSample + 2), files.get(1).subList(1, files.get(1).size()));
        // One row a point: its time in the record (a point spans pointSpan ps; the first drawn
        // shows sample firstSample) and the values drawn, each that of the first sample in its span.
        assertEquals(0, frame.firstIndex);
        for (int x = 0; x < frame.bandCount; x++) {
            long time = frame.firstSample * period + x * scope.getSnapshot().pointSpan;
            String values = frame.traces[0].scaleToValue(frame.bands[0][x * 3 + 1]) + "," + frame.traces[1].scaleToValue(frame.bands[1][x * 3 + 1]);
            assertEquals(time / 1.0E12d + "," + values, files.get(2).get(x + 1));
            assertTrue(record.get((int) ((time + period - 1) / period) + 1).endsWith("," + values));
        }
    }

    /** The sample record of CH1 and CH2 as a reader of the CSV expects it. */
    private static List<String> rows(InputChannel[] channels, long period) {
        List<String> rows = new ArrayList<>(List.of("Time (s),CH1,CH2"));
        for (int i = 0; i < channels[0].getSampleCount(); i++) {
            rows.add(i * (period / 1.0E12d) + "," + channels[0].scaleToValue(channels[0].getSample(i, null))
                    + "," + channels[1].scaleToValue(channels[1].getSample(i, null)));
        }
        return rows;
    }

    /** Picks itemId of the export popup, answers the file picker with a new file and reads it once written. */
    private static List<String> export(ScopeActivity activity, int itemId, int lines) {
        try {
            File file = File.createTempFile("samples", ".csv");
            file.deleteOnExit();
            ScopeScreen.pickFromPopup(itemId);
            Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_CREATE_DOCUMENT, picker.getAction());
            assertEquals("samples.csv", picker.getStringExtra(Intent.EXTRA_TITLE));
            shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
            String[] written = new String[1];
            ScopeScreen.waitFor("the file written", () -> {
                try {
                    written[0] = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
                } catch (IOException e) {
                    throw new AssertionError(e);
                }
                return written[0].endsWith("\n") && written[0].split("\n").length == lines;
            });
            return List.of(written[0].split("\n"));
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
