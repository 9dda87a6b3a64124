/*
 * Checks under Robolectric that the application context reports the expected package name and
 * resolves app_name from the app's R class.
 */
package app;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;
import android.content.Context;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BuildTest {
    @Test
    public void appResourcesLoad() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("xyz.zenlenex.scoppy", context.getPackageName());
        assertEquals("Scope", context.getString(xyz.zenlenex.scoppy.R.string.app_name));
    }
}
