/*
 * Rebuilds adContent objects from a Parcel for Android's Parcelable machinery; adContent.CREATOR
 * points here, and each create call goes through adContent's package-private Parcel constructor.
 */
package kr.co.lanleno.dmpcontrol.main;

import android.os.Parcel;
import android.os.Parcelable;

final class AdContentCreator implements
		Parcelable.Creator {
	private static adContent readFromParcel(Parcel parcel) {
		return new adContent(parcel, (byte) 0);
	}

	private static adContent[] createArray(int size) {
		return new adContent[size];
	}

	public final Object[] newArray(int size) {
		return createArray(size);
	}

	public final Object createFromParcel(Parcel parcel) {
		return readFromParcel(parcel);
	}
}
