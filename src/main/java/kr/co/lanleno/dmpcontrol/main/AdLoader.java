/*
 * Parses an ad server JSON response into one adContent and a list of actions, then runs those
 * actions against a view. parseResponse reads the ads/ad envelope, keeps the device id, interval
 * and free flag, and picks the first HTML, IMAGE or VIDEO item in contents. It then rebuilds
 * landingList from that item's dpType, landingType and logUrl1, and records status 3 or 0 in
 * AdErrorStatus for the slot. postDispatch later posts an AdDispatchRunnable to the target view,
 * which hands the DisplayView to each action and performs them in list order.
 */
package kr.co.lanleno.dmpcontrol.main;

import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.Vector;

import kr.co.lanleno.dmpcontrol.AdErrorStatus;
import kr.co.lanleno.dmpcontrol.action.BaseAction;
import kr.co.lanleno.dmpcontrol.action.CalendarAction;
import kr.co.lanleno.dmpcontrol.action.ExpandAction;
import kr.co.lanleno.dmpcontrol.action.LinkAction;
import kr.co.lanleno.dmpcontrol.action.LogAction;
import kr.co.lanleno.dmpcontrol.action.MarketAction;
import kr.co.lanleno.dmpcontrol.action.PhoneAction;
import kr.co.lanleno.dmpcontrol.action.PlayAction;
import kr.co.lanleno.dmpcontrol.display.DisplayView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdLoader {
	
	private static String typeUl = "UL";
	private static String typeDn = "DN";
	private static String typeCn = "CN";
	private static String typeVp = "VP";
	private static String typeSa = "SA";
	private static String typeZz = "ZZ"; // ZZ => 썸네일 있을 때만 퀵뷰 수행
	private static String typeE = "E";
	
	
	/**
	 * Changed only through setReady and read back by isReady.
	 */
	private boolean ready = false;
	private adContent content = null;
	protected String deviceId = "";
	protected int interval = 0;
	protected String isFree = null;
	protected String landingUrl;
	
	/**
	 * Starts null, so setHandler must run before getHandler; the weak reference lets the Handler
	 * be collected, after which getHandler returns null.
	 */
	private WeakReference<Handler> handlerRef;
	/**
	 * Ordered list of actions built from the chosen content: the display or landing action first,
	 * then the optional log action.
	 */
	protected Vector<BaseAction> landingList = null;

	private String trackingId;

	private int slotCount;
	
	final class AdDispatchRunnable implements Runnable {
		private View view;
		private DisplayView displayView;
		private AdLoader adLoader;

		public AdDispatchRunnable(View view, DisplayView displayView) {
			this.adLoader = AdLoader.this;
			this.view = view;
			this.displayView = displayView;
		}

		/**
		 * Runs on the thread of the view it was posted to, and reads landingList at run time
		 * rather than at post time.
		 */
		public final void run() {
			if (adLoader.landingList == null) return;
			for (BaseAction action: adLoader.landingList) {
				action.setView(displayView);
				action.perform(view);
			}
		}
	}
	
	/**
	 * A missing key yields "" instead of an exception, so callers test for "" to detect absent
	 * fields.
	 */
	private static String getJsonString(JSONObject obj, String key) {
		String value = "";
		try {
			value = obj.getString(key);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return value;
	}

	/** 
	 * landingType 에 맞는 landing 을 생성한다.
	 */
	public static BaseAction createLanding(adContent content) {
		// content.get never returns null, so the comparisons below are safe. An unknown type, or
		// ZZ without a thumbnail, returns null, which addLanding skips.
		String landingType = content.get(AdKeys.KEY_LANDING_TYPE);
		BaseAction landing = null;
		if (typeUl.equalsIgnoreCase(landingType)) {
			landing = new LinkAction(content);

		} else if ( typeDn.equalsIgnoreCase(landingType)) {
			landing = new MarketAction(content);
						
		} else if ( typeCn.equalsIgnoreCase(landingType)) {
			landing = new PhoneAction(content);
			
		} else if ( typeVp.equalsIgnoreCase(landingType)) {
			landing = new PlayAction(content);
			
		} else if ( typeSa.equalsIgnoreCase(landingType)) {
			landing = new CalendarAction(content);
			
		} else if ( typeZz.equalsIgnoreCase(landingType)) {
			if (!TextUtils.isEmpty(content.get(AdKeys.KEY_THUMBNAIL)))
				landing = new PlayAction(content);
		}
		return landing;
	}	
	
	/**
	 * Appends ExpandAction when dpType is E, otherwise the landingType action, followed by a
	 * LogAction when logUrl1 is set. It does not clear landingList first.
	 */
	private void dispatchLandings() {
		if (typeE.equalsIgnoreCase(content.get(AdKeys.KEY_DP_TYPE))) {
			addLanding(new ExpandAction(content));			
		} else {
			addLanding(createLanding(content));
		}
		String logUrl = content.get(AdKeys.KEY_LOG_URL1);
		
		if (!TextUtils.isEmpty(logUrl)) addLanding(new LogAction(logUrl));
	}

	private void addLanding(BaseAction action) {
		// 알 수 없는 landingType 은 null 이므로 추가하지 않는다
		if (action == null) return;
		// Created lazily. parseResponse clears it first, so a later parse replaces earlier landings.
		if (landingList == null) landingList = new Vector<BaseAction>();
		landingList.add(action);
	}

	/**
	 * A missing key gives 0. A present but non-numeric value throws NumberFormatException, which
	 * this method does not catch.
	 */
	private static int getJsonInt(JSONObject obj, String key) {
		int result = 0;
		try {
			result = Integer.valueOf(obj.getString(key));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	public final void setHandler(Handler handler) {
		handlerRef = new WeakReference<Handler>(handler);
	}

	public final void setReady(boolean status) {
		ready = status;
	}

	/**
	 * A JSON syntax error or a missing ads, ad or contents element returns false with status 3. If
	 * no usable item is found and no earlier content exists, an Exception is thrown. On success it
	 * returns true with status 0.
	 */
	public final boolean parseResponse(String slotId, String adsResponse) throws Exception {
		try {
			JSONObject ads = new JSONObject(adsResponse);
			JSONObject adObject = ads.getJSONObject(AdKeys.KEY_ADS);
			getJsonString(adObject, AdKeys.KEY_VERSION); // version은 사용하지 않습니다.
			
			int resultCode = getJsonInt(adObject, AdKeys.KEY_RESULT_CODE);
			// deviceId is overwritten only by a non-empty value, so a response without one keeps
			// the id from an earlier response.
			if (!getJsonString(adObject, AdKeys.KEY_DEVICE_ID).equals(""))
				deviceId = getJsonString(adObject, AdKeys.KEY_DEVICE_ID);
			JSONObject ad = adObject.getJSONObject(AdKeys.KEY_AD);
			getJsonString(ad, AdKeys.KEY_SLOT_ID);
			interval = getJsonInt(ad, AdKeys.KEY_INTERVAL);
			if (!getJsonString(ad, AdKeys.KEY_IS_FREE).equals(""))
				isFree = getJsonString(ad, AdKeys.KEY_IS_FREE);
			JSONArray contentsArray = ad.getJSONArray(AdKeys.KEY_CONTENTS);
			
			
			if (contentsArray != null) {
				// content is not reset before this loop, so if no item has a matching type, the
				// content from an earlier successful parse is kept.
				for (int i = 0; i < contentsArray.length(); i++) {
					// Type matching ignores case. The first HTML, IMAGE or VIDEO item wins, and
					// items of any other type before it are skipped.
					adContent item = adContent.fromJson(contentsArray.getJSONObject(i));
					if (ContentTypes.htmlTypeName.equalsIgnoreCase(item.get(AdKeys.KEY_TYPE))) {
						content = item;
						break;
					} else if (ContentTypes.imageTypeName.equalsIgnoreCase(item.get(AdKeys.KEY_TYPE))) {
						content = item;
						break;
					} else if (ContentTypes.videoTypeName.equalsIgnoreCase(item.get(AdKeys.KEY_TYPE))) {
						content = item;
						break;
					}
				}
			}
		} catch (JSONException e) {
			AdErrorStatus.getInstance(slotId).setErrorCode(3);
			
			return false;
		}
		if (content == null) {
			throw new Exception("ad data error, content parse error");
		}
		// Clearing here means actions from a previous response are dropped before the new ones are
		// added.
		landingList = null;
		if ( typeE.equalsIgnoreCase(content.get(AdKeys.KEY_DP_TYPE))) {
			addLanding(new ExpandAction(content));
		} else {
			addLanding(createLanding(content));
		}
		String logUrl = content.get(AdKeys.KEY_LOG_URL1);
		if (!TextUtils.isEmpty(logUrl)) addLanding(new LogAction(logUrl));
		
		AdErrorStatus.getInstance(slotId).setErrorCode(0);
		
		return true;
	}

	public final void postDispatch(View adTarget, DisplayView displayView) {
		// Nothing is posted when there are no actions to run.
		if (landingList == null || landingList.size() <= 0) { 
		}
		else adTarget.post(new AdDispatchRunnable(adTarget, displayView));
	}

	public final Handler getHandler() {
		return handlerRef.get();
	}

	public final adContent getContent() {
		return content;
	}

	public final boolean isReady() {
		return ready;
	}

	/**
	 * Requires content to be set. A type of "image" gives imageType (3), "HTML" gives htmlType
	 * (1), and VIDEO or any other type gives defaultType (2).
	 */
	public final int getContentType() {
		String type = content.get(AdKeys.KEY_TYPE);
		return ContentTypes.htmlTypeName.equalsIgnoreCase(type) ? ContentTypes.htmlType: ContentTypes.imageTypeName.equalsIgnoreCase(type) ? ContentTypes.imageType: ContentTypes.defaultType;
	}
}
