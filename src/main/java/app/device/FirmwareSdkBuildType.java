/*
 * Wraps one int compared by value. equals matches only another FirmwareSdkBuildType with the same
 * int, hashCode is the int itself, and toString uses the static describeValue.
 */
package app.device;

public final class FirmwareSdkBuildType  {
    public final int value;

    public FirmwareSdkBuildType(int value) {
        super();
        this.value = value;
    }

    /**
     * Static, so code holding only the int gets the same text as toString; for example, 3 gives
     * FrontendFirmwareSdkBuildType(value=3).
     */
    public static String describeValue(int value) {
        StringBuilder text = new StringBuilder();
        text.append("FrontendFirmwareSdkBuildType(value=");
        text.append(value);
        text.append(")");
        return text.toString();
    }

    @Override
    public final boolean equals(Object other) {
        boolean same = other instanceof FirmwareSdkBuildType && this.value == ((FirmwareSdkBuildType)other).value ? true : false;
        return same;
    }

    @Override
    public final int hashCode() {
        return this.value;
    }

    @Override
    public final String toString() {
        return FirmwareSdkBuildType.describeValue(this.value);
    }
}
