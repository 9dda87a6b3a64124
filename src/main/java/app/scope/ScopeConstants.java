/*
 * A static holder for one shared ScoppyHelper and an enabled flag that starts false.
 */
package app.scope;

import app.data.ScoppyHelper;

public abstract class ScopeConstants {

    public static final ScoppyHelper helper = new ScoppyHelper(29, 0);

    public static boolean enabled = false;

}
