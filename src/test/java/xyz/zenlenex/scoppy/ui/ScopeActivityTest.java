package xyz.zenlenex.scoppy.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;

import app.channel.InputController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import xyz.zenlenex.scoppy.R;

@RunWith(RobolectricTestRunner.class)
public class ScopeActivityTest {

    @Test
    public void startOpensMainScreenWithLastInput() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putLong("slctinpttyp", 204).commit();
        ActivityController<ScopeActivity> controller = Robolectric.buildActivity(ScopeActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        ScopeActivity activity = controller.get();

        assertNotNull(activity.findViewById(R.id.rhs_menu_wrapper));
        assertNotNull(activity.findViewById(R.id.rhs_expand_btn));
        assertEquals(204, InputController.uiPoster.getCalibration(activity.scoppy.host).getActiveMode().index);
    }
}
