package app.ui.behavior;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.appcompat.widget.l3_2;

import savedstate.SavedStateBase;

public final class ToggleSavedState extends SavedStateBase {
    public static final Parcelable.Creator<ToggleSavedState> CREATOR = new l3_2(5);
    public boolean isExpanded;
    public boolean isHideable;
    public int peekHeight;
    public float ratio;
    public boolean isSkipCollapsed;

    /**
     * Fields are read in exactly the order writeToParcel writes them, so adding or reordering a
     * field must change both. Each boolean is one byte, and any nonzero byte reads as true.
     */
    public ToggleSavedState(Parcel parcel, ClassLoader classLoader) {
        super(parcel, classLoader);
        this.isExpanded = parcel.readByte() != 0;
        this.isHideable = parcel.readByte() != 0;
        this.peekHeight = parcel.readInt();
        this.ratio = parcel.readFloat();
        this.isSkipCollapsed = parcel.readByte() != 0;
    }

    @Override // savedstate.SavedStateBase
    public final void writeToParcel(Parcel parcel, int i6) {
        // superState goes first, matching the constructor, which hands the parcel to the
        // superclass before reading its own fields.
        parcel.writeParcelable(this.superState, i6);
        parcel.writeByte(this.isExpanded ? (byte) 1 : (byte) 0);
        parcel.writeByte(this.isHideable ? (byte) 1 : (byte) 0);
        parcel.writeInt(this.peekHeight);
        parcel.writeFloat(this.ratio);
        parcel.writeByte(this.isSkipCollapsed ? (byte) 1 : (byte) 0);
    }
}
