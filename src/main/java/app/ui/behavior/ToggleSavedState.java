/*
 * Parcelable saved state that carries the superclass state plus an expanded flag, a hideable flag,
 * a peek height, a ratio and a skip-collapsed flag. writeToParcel and the parcel constructor use
 * the same field order, and that order must stay matched for state to restore. Booleans travel as
 * single bytes, with any non-zero byte read as true.
 */
package app.ui.behavior;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.customview.view.AbsSavedState;

public final class ToggleSavedState extends AbsSavedState {
    /**
     * Both factory methods read through the same constructor; the one without a class loader
     * passes null.
     */
    public static final Parcelable.Creator<ToggleSavedState> CREATOR = new Parcelable.ClassLoaderCreator<ToggleSavedState>() {
        @Override
        public ToggleSavedState createFromParcel(Parcel parcel, ClassLoader classLoader) {
            return new ToggleSavedState(parcel, classLoader);
        }

        @Override
        public ToggleSavedState createFromParcel(Parcel parcel) {
            return new ToggleSavedState(parcel, null);
        }

        @Override
        public ToggleSavedState[] newArray(int size) {
            return new ToggleSavedState[size];
        }
    };
    public boolean isExpanded;
    public boolean isHideable;
    public int peekHeight;
    public float ratio;
    public boolean isSkipCollapsed;

    public ToggleSavedState(Parcel parcel, ClassLoader classLoader) {
        super(parcel, classLoader);
        this.isExpanded = parcel.readByte() != 0;
        this.isHideable = parcel.readByte() != 0;
        this.peekHeight = parcel.readInt();
        this.ratio = parcel.readFloat();
        this.isSkipCollapsed = parcel.readByte() != 0;
    }

    @Override // AbsSavedState
    public final void writeToParcel(Parcel parcel, int i6) {
        // Superclass state goes first because the AbsSavedState constructor reads it back before
        // these fields.
        parcel.writeParcelable(getSuperState(), i6);
        parcel.writeByte(this.isExpanded ? (byte) 1 : (byte) 0);
        parcel.writeByte(this.isHideable ? (byte) 1 : (byte) 0);
        parcel.writeInt(this.peekHeight);
        parcel.writeFloat(this.ratio);
        parcel.writeByte(this.isSkipCollapsed ? (byte) 1 : (byte) 0);
    }
}
