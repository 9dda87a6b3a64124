/*
 * Saved view state that carries a horizontal scroll position through a Parcel on top of the base
 * view state, rebuilt through CREATOR.
 */
package app.widget;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

public final class HorizontalScrollSavedState extends View.BaseSavedState {
   public static final Parcelable.Creator<HorizontalScrollSavedState> CREATOR;
   public int scrollPosition;

   public HorizontalScrollSavedState(Parcel parcel) {
      // Reads the superclass state first, then the int, matching the order writeToParcel writes
      // them; changing one order without the other misreads the parcel.
      super(parcel);
      this.scrollPosition = parcel.readInt();
   }

   @Override
   public final String toString() {
      // The identity hash in hex tells instances apart in logs.
      return "HorizontalScrollView.SavedState{" + Integer.toHexString(System.identityHashCode(this)) + " scrollPosition=" + this.scrollPosition + "}";
   }

   @Override
   public final void writeToParcel(Parcel parcel, int flags) {
      super.writeToParcel(parcel, flags);
      parcel.writeInt(this.scrollPosition);
   }

   static {
      CREATOR = new Parcelable.Creator<HorizontalScrollSavedState>() {
         @Override
         public HorizontalScrollSavedState createFromParcel(Parcel parcel) {
            return new HorizontalScrollSavedState(parcel);
         }

         @Override
         public HorizontalScrollSavedState[] newArray(int size) {
            return new HorizontalScrollSavedState[size];
         }
      };
   }
}
