/*
 * Holds one ad content item as a string-to-string map plus an optional icon, and moves it between
 * JSON, Parcel and text. fromJson copies each top-level field as a string and, when an icon object
 * is present, also parses it into an icon. get and getInt read values back, treating missing keys
 * as empty or zero. writeToParcel and the Parcel constructor used by AdContentCreator must write
 * and read the map and then the icon in the same order.
 */
package kr.co.lanleno.dmpcontrol.main;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class adContent implements Parcelable {
	// property with standard setter getter
	private icon adIcon;
	
	// property with generics map
	private HashMap<String, String> values = new HashMap<String, String>();
	
	public adContent() {}
	
	/**
	 * Reads the map first and then the icon, matching the order in writeToParcel; changing either
	 * side alone corrupts the read.
	 */
	private adContent(Parcel parcel) {
		parcel.readMap(values, null);
		adIcon = parcel.readParcelable(icon.class.getClassLoader());
	}
	
	/**
	 * The byte argument only selects this constructor, so that AdContentCreator in the same
	 * package can reach the private one.
	 */
	adContent(Parcel parcel, byte b) {
		this(parcel);
	}
	
	public final icon getIcon() {
		return adIcon;
	}
	
	private static int getJsonInt(JSONObject obj, String key) {
		int value = 0;
		try {
			value = Integer.valueOf(obj.getString(key));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return value;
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
	
	private void clearValues() {
		values.clear();
	}
	
	/**
	 * Same copy logic as fromJson, but it adds to the existing map, so keys from an earlier parse
	 * stay unless overwritten.
	 */
	private void parseJson(JSONObject parser) {
		Iterator<String> iter = parser.keys();
		while (iter.hasNext()) {
			String key = iter.next();
			put(key, getJsonString(parser, key));
		}
		
		if(parser.has(AdKeys.KEY_ICON)) {
			try {
				setIcon(icon.fromJson(parser.getJSONObject(AdKeys.KEY_ICON)));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	private long getLong(String key) {
		String value = get(key);
		// An absent or empty value counts as 0; any other non-numeric text throws
		// NumberFormatException.
		if (value.length() == 0) value = "0";
		return Long.valueOf(value);
	}
	
	private Boolean getBoolean(String key) {
		String value = get(key);
		if (value.length() == 0) value = "false";
		return Boolean.valueOf(value);
	}
	
	private void parseJsonString(String json) throws JSONException {
		JSONObject obj = new JSONObject(json);
		parseJson(obj);
	}
	
	/**
	 * Never returns null: a missing key gives "", which lets callers call equals or length on the
	 * result directly.
	 */
	public final String get(String key) {
		String value = values == null ? "": values.get(key);
		if (value == null) value = "";
		return value;
	}
	
	public final void put(String key, String value) {
		values.put(key, value);
	}
	
	public final int getInt(String key) {
		String value = get(key);
		// For example, a missing key gives "", which becomes "0" and returns 0, while "12" returns
		// 12.
		if (value.length() == 0) value = "0";
		
		return Integer.valueOf(value);
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeMap(values);
		dest.writeParcelable(adIcon, 0);
	}
	
	public static final Parcelable.Creator<adContent> CREATOR
	= new AdContentCreator();

	private void setIcon(icon newIcon) {
		adIcon = newIcon;
	}
	
	public static adContent fromJson(JSONObject obj) {
		adContent content = new adContent();
		Iterator<String> iter = obj.keys();
		while (iter.hasNext()) {
			String key = iter.next();
			// getString turns non-string values into their text, so a nested icon object is also
			// stored as JSON text under its key.
			content.put(key, getJsonString(obj, key));
		}
		if (obj.has(AdKeys.KEY_ICON)) {
			try {
				content.setIcon(icon.fromJson(obj.getJSONObject(AdKeys.KEY_ICON)));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return content;
	}
	
	/**
	 * Produces text such as {type=IMAGE,url=x,}, with a trailing comma and keys in HashMap order.
	 */
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		Object[] objs = values.keySet().toArray();
		for (int i = 0 ; i < objs.length; i++) {
			String key = (String)objs[i];
			sb.append(key + "=");
			sb.append(values.get(key));
			sb.append(",");
		}
		sb.append("}");
		return sb.toString();
	}
}
