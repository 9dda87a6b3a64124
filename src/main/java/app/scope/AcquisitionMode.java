/*
 * Acquisition modes, each carrying a fixed int code from 0 to 2.
 */
package app.scope;

public enum AcquisitionMode {
    NONE(0),
    AUTO(1),
    NORMAL(2);


    public final int value;

    AcquisitionMode(int value) {
        this.value = value;

    }

}
