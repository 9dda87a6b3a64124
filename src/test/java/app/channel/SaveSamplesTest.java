package app.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.device.FreshStart;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import xyz.zenlenex.billing.InAppPurchaseActivity;
import xyz.zenlenex.scoppy.R;
import xyz.zenlenex.scoppy.ui.ScopeActivity;

/**
 * J34: Save samples needs premium. Premium cannot be had here (no purchase passes the app's signature
 * check, which stays in force), so the button asks for the upgrade and no export choice is offered.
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
}
