/*
 * Value wrapper for one int. Two instances are equal when both are FirmwareVariant with the same
 * value, and the hash is the value itself. toString prints, for example,
 * FrontendFirmwareVariant(value=2) for 2.
 */
package app.device;

public final class FirmwareVariant {
    public final int value;

    public FirmwareVariant(int value) {
        this.value = value;
    }

    @Override
    public final boolean equals(Object other) {
        boolean same;
        if(other instanceof FirmwareVariant && this.value == ((FirmwareVariant)other).value) {
            same = true;
        }
        else {
            same = false;
        }

        return same;
    }

    @Override
    public final int hashCode() {
        return this.value;
    }

    @Override
    public final String toString() {
        StringBuilder text = new StringBuilder();
        text.append("FrontendFirmwareVariant(value=");
        text.append(this.value);
        text.append(")");
        return text.toString();
    }
}
