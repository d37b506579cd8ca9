/*
 * Rebuilds icon objects from a Parcel for icon.CREATOR, going through icon's package-private
 * Parcel constructor, which reads fields in writeToParcel's order.
 */
package kr.co.lanleno.dmpcontrol.main;

import android.os.Parcel;
import android.os.Parcelable;

final class IconCreator implements Parcelable.Creator {
	private static icon readFromParcel(Parcel parcel) {
		return new icon(parcel, (byte) 0);
	}

	private static icon[] createArray(int size) {
		return new icon[size];
	}

	public final Object[] newArray(int size) {
		return createArray(size);
	}

	public final Object createFromParcel(Parcel parcel) {
		return readFromParcel(parcel);
	}
}
