/*
 * Describes an ad icon, built from a JSON object or a Parcel: start offset, display time, banner
 * and link URL. fromJson sets enabled to true, but the Parcel path writes only begin, dpTime,
 * banner and url, so an icon read back from a Parcel has enabled false.
 */
package kr.co.lanleno.dmpcontrol.main;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class icon implements Parcelable {
	public int begin;
	public int dpTime;
	public String banner;
	public String url;
	public boolean enabled;

	private icon() {
		enabled = true;
	}
	
	private icon(Parcel parcel) {
		begin = parcel.readInt();
		dpTime = parcel.readInt();
		banner = parcel.readString();
		url = parcel.readString();
	}
	
	/**
	 * The byte argument only selects this constructor, so that IconCreator can call it.
	 */
	icon(Parcel parcel, byte b) {
		this(parcel);
	}
	
	private static String getJsonString(JSONObject obj, String key) {
		String value = "";
		try {
			value = obj.getString(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return value;
	}

	public static icon fromJson(JSONObject obj) {
		icon result = new icon();
		
		result.banner = getJsonString(obj, AdKeys.KEY_BANNER);
		// A missing begin or dpTime becomes 0; a non-numeric value throws NumberFormatException.
		result.begin = getJsonInt(obj, AdKeys.KEY_BEGIN);
		result.dpTime = getJsonInt(obj, AdKeys.KEY_DP_TIME);
		result.url = getJsonString(obj, AdKeys.KEY_URL);
		
		return result;
	}
	
	private static int getJsonInt(JSONObject obj, String key) {
		int result = 0;
		try {
			result = Integer.valueOf(obj.getString(key));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(begin);
		dest.writeInt(dpTime);
		dest.writeString(banner);
		dest.writeString(url);
	}

	public static final Parcelable.Creator<icon> CREATOR = new IconCreator();
}
