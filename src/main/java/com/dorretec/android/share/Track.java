/*
 * Fetches SDK settings and ad-group targeting from the ad server and stores them in AdPreferences.
 * requestConf sends the init request and saves the periods and interval; when the server turns
 * package targeting on, it chains into SendTagetRequest. That request reads the ad groups, keeps
 * those whose package rules match the apps installed on the device, and saves them with the time
 * the list is next due. Both go through send, which builds the URL with ParamManager, runs it on
 * Nt and turns every outcome into exactly one onReply or onFail.
 */
package com.dorretec.android.share;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dorretec.android.network.ParamManager;
import com.dorretec.android.network.UrlManager;
import com.dorretec.android.util.AdPreferences;
import com.brilavik.common.MzLog;
import com.brilavik.common.network.Nt;
import com.brilavik.common.network.data.DataAD;
import com.brilavik.common.network.data.DataListAD;
import com.brilavik.common.network.request.OnConnectionListener;
import com.brilavik.common.network.request.RequestNTCommon;
import com.brilavik.common.network.request.RequestSimple;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Calendar;

/**
 * SDK configuration from the ad server, kept in the SDK preferences (AdPreferences):
 * <ul>
 * <li>init_info.mezzo gives conf_period (ms between conf requests), interval (s between ad
 * requests, read by ShareUtil.checkInterval), pkg_flag and pkg_period (ms);</li>
 * <li>pkg_ag_list.mezzo gives the ad groups of a publisher and media with their package target
 * and filter lists; the groups that match the installed apps are kept as "ad_group_no"+pub+media
 * and sent with each ad request while "pkg_flag"+pub+media is on.</li>
 * </ul>
 * TrackCompleteListener.onTrackComplete is called once on every path, so a waiting ad request
 * always goes on.
 */
public class Track {
	private static Track instance = null;

	public interface TrackCompleteListener {
		void onTrackComplete();
	}

	/**
	 * The instance is created on first use; Track holds no instance fields.
	 */
	public static Track getInstance() {
		if (instance == null) {
			instance = new Track();
		}
		return instance;
	}

	public String getPreferences(Context context, String key) {
		return new AdPreferences(context).getString(key);
	}

	public void savePreferences(Context context, String key, String value) {
		new AdPreferences(context).setString(key, value);
	}

	public boolean getAppPreferencesBoolean(Context context, String key) {
		return new AdPreferences(context).getBoolean(key);
	}

	/**
	 * The request interval in seconds; the server gives one interval for every placement and ad
	 * type. "" until the first conf arrived.
	 */
	public String getInterval(Context context, String a_publisher, String a_media, String a_section, int ad_type, String code_type) {
		// Every parameter but context is ignored: one stored value serves all placements.
		return getPreferences(context, "interval");
	}

	public void requestConf(final Context context, final String a_publisher, final String a_media, String a_section, int adViewType,
			int ad_type, final String code_type, final TrackCompleteListener listener) {
		send(context, UrlManager.getInstance().urlPkgConf(context), true, null, new Reply() {
			@Override
			public void onReply(JSONObject jo) {
				// optString gives "" for a missing key, so a reply that lacks a field overwrites
				// the stored value with "".
				savePreferences(context, "conf_period", jo.optString("conf_period"));
				savePreferences(context, "interval", jo.optString("interval"));
				savePreferences(context, "pkg_period", jo.optString("pkg_period"));
				// Only the exact string "1" turns targeting on. The flag is kept per publisher and
				// media, e.g. publisher "10" and media "20" store it under "pkg_flag1020".
				boolean pkgFlag = "1".equals(jo.optString("pkg_flag"));
				new AdPreferences(context).setBoolean("pkg_flag" + a_publisher + a_media, pkgFlag);
				if (pkgFlag) {
					// With targeting on, SendTagetRequest calls the listener instead, so it still
					// runs only once.
					SendTagetRequest(context, a_publisher, a_media, code_type, listener);
				} else {
					listener.onTrackComplete();
				}
			}

			@Override
			public void onFail() {
				// A failed conf leaves the stored settings as they were and lets the waiting
				// request go on.
				listener.onTrackComplete();
			}
		});
	}

	public void SendTagetRequest(final Context context, final String a_publisher, final String a_media, String code_type,
			final TrackCompleteListener listener) {
		send(context, UrlManager.getInstance().urlPkgList(context), false, new String[] { a_publisher, a_media }, new Reply() {
			@Override
			public void onReply(JSONObject jo) {
				DataListAD groups = new DataListAD();
				JSONArray list = jo.optJSONArray("list");
				// A missing list gives no groups, so an empty string is saved below; entries that
				// are not objects are skipped.
				for (int i = 0; list != null && i < list.length(); i++) {
					JSONObject item = list.optJSONObject(i);
					if (item == null) {
						continue;
					}
					groups.add(new DataAD(item.optString("ad_group_no"), item.optString("pkg_target"), item.optString("pkg_target_list"),
							item.optString("pkg_filter"), item.optString("pkg_filter_list")));
				}
				StringBuilder matched = new StringBuilder();
				for (int i = 0; i < groups.size(); i++) {
					DataAD group = (DataAD) groups.get(i);
					// Example: pkg_target "1" with list [a, b], b installed, and pkg_filter "0"
					// give target true and filter false, so the group is kept.
					boolean target = !"1".equals(group.getPkg_target()) || anyInstalled(context, group.getPkgTargetList());
					boolean filter = "1".equals(group.getPkg_filter()) && anyInstalled(context, group.getPkgFilterList());
					if (target && !filter) {
						// Matching group numbers are joined with '^', e.g. groups 11 and 12 give
						// "11^12".
						matched.append(matched.length() > 0 ? "^" : "").append(group.getAd_group_no());
					}
				}
				savePreferences(context, "ad_group_no" + a_publisher + a_media, matched.toString());
				// Example: a pkg_period of "3600000" saved at time T gives a due time of T +
				// 3600000 ms, one hour later.
				long period = 0;
				try {
					period = Long.parseLong(getPreferences(context, "pkg_period"));
				} catch (NumberFormatException e) {
					// no period: the list is asked for again on the next conf check
				}
				savePreferences(context, "pkg_target_period" + a_publisher + a_media,
						String.valueOf(Calendar.getInstance().getTimeInMillis() + period));
				// Called only after the groups are saved, so a waiting ad request sees the new
				// list.
				listener.onTrackComplete();
			}

			@Override
			public void onFail() {
				listener.onTrackComplete();
			}
		});
	}

	private interface Reply {
		void onReply(JSONObject jo);

		void onFail();
	}

	/**
	 * Sends init_info (conf) or pkg_ag_list (codes = publisher, media) and parses the JSON reply;
	 * a reply without error_code "0" counts as failure.
	 */
	private void send(Context context, String url, boolean conf, String[] codes, final Reply reply) {
		// The try covers building and starting the request; anything thrown there is logged and
		// reported as a single onFail.
		try {
			ParamManager param = new ParamManager(context);
			// For the package list, codes must hold the publisher and then the media; the conf
			// path passes null and never reads it.
			url += conf ? param.getParamInitInfo() : param.getParamPkgList(codes[0], codes[1]);
			RequestSimple request = new RequestSimple(context, url, null);
			request.setConnectionListener(new OnConnectionListener() {
				@Override
				public void onConnection(Context context, RequestNTCommon.CONNECTION state, RequestNTCommon net, Message msg) {
					JSONObject jo = null;
					try {
						// jo is set only after a successful connection whose result parses as a
						// JSON object; a parse error is logged and handled like a failure.
						if (state == RequestNTCommon.CONNECTION.NETWORK_SUCCESS) {
							jo = new JSONObject((String) net.getResult());
						}
					} catch (Exception e) {
						MzLog.e("Track : " + e);
					}
					// optString converts a numeric 0 to "0", so both forms of error_code count as
					// success.
					if (jo != null && "0".equals(jo.optString("error_code"))) {
						reply.onReply(jo);
					} else {
						reply.onFail();
					}
				}

				@Override
				public void onInternetNotSupport(Context context, RequestNTCommon net, Message msg) {
					reply.onFail();
				}
			});
			new Nt(context, new Handler(Looper.getMainLooper()), false, false).execute(request);
		} catch (Exception e) {
			MzLog.e("Track : " + e);
			reply.onFail();
		}
	}

	private boolean anyInstalled(Context context, String[] packages) {
		PackageManager pm = context.getPackageManager();
		for (int i = 0; packages != null && i < packages.length; i++) {
			try {
				// getPackageInfo throws when the package is absent, so the first package found
				// returns true; names are trimmed first, e.g. " a.b" is checked as "a.b".
				pm.getPackageInfo(packages[i].trim(), 0);
				return true;
			} catch (Exception e) {
				// not installed
			}
		}
		// A null or empty list counts as nothing installed.
		return false;
	}
}
