/*
 * Holds the JSON field names that AdLoader, adContent and icon use when reading an ad response.
 * AdLoader reads ads, version, resultCode, deviceId, ad, slotID, interval, isFree and contents,
 * while each content item keeps all of its fields under their own names.
 */
package kr.co.lanleno.dmpcontrol.main;

public interface AdKeys {
	
	public static final String KEY_SCH_DETAIL = "schDetail";

	public static final String KEY_THUMBNAIL = "thumbnail";

	public static final String KEY_SCH_ALARM = "schAlarm";

	public static final String KEY_ADS = "ads";

	public static final String KEY_VERSION = "version";

	public static final String KEY_RESULT_CODE = "resultCode";

	public static final String KEY_DEVICE_ID = "deviceId";

	public static final String KEY_AD = "ad";

	public static final String KEY_SLOT_ID = "slotID";

	public static final String KEY_INTERVAL = "interval";

	public static final String KEY_IS_FREE = "isFree";

	public static final String KEY_CONTENTS = "contents";

	public static final String KEY_TYPE = "type";

	/**
	 * icon names a nested object that adContent turns into an icon; begin, dpTime, banner and url
	 * are read from inside that object.
	 */
	public static final String KEY_ICON = "icon";
	public static final String KEY_BEGIN = "begin";
	public static final String KEY_DP_TIME = "dpTime";
	public static final String KEY_DP_TYPE = "dpType";
	public static final String KEY_BANNER = "banner";
	public static final String KEY_URL = "url";

	public static final String KEY_URL_WF = "urlWF";

	public static final String KEY_URL_3G = "url3G";

	public static final String KEY_URL_4G = "url4G";

	public static final String KEY_LOG_URL1 = "logUrl1";

	public static final String KEY_LOG_URL2 = "logUrl2";

	/**
	 * The value under landingType picks which action AdLoader.createLanding builds.
	 */
	public static final String KEY_LANDING_TYPE = "landingType";

	public static final String KEY_ORIG_WIDTH = "origWidth";

	public static final String KEY_ORIG_HEIGHT = "origHeight";

	public static final String KEY_DATE_TIME = "dateTime";

	public static final String KEY_SCH_TITLE = "schTitle";
}
