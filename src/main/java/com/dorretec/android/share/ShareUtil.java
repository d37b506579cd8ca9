/*
 * Keeps one shared instance that holds the publisher, media and section ids, the advertising ID
 * and a conf-request flag, and builds request strings from them. setAdViewCode stores the three
 * ids, then requestConf either sends a conf request or a package target request through Track, and
 * when that completes checkInterval decides whether an ad may be shown now. The flag isInit is set
 * when a conf request goes out and is cleared by a main-looper Runnable after the conf period, so
 * within that period later calls take the package target path. The advertising ID is read from the
 * "ad_id" preference or fetched by GetAdvertisingIdTask and written back to that preference.
 */
package com.dorretec.android.share;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.dorretec.android.bean.DeviceInfoBean;
import com.dorretec.android.listner.AdvertisingIdListener;
import com.dorretec.android.util.AdPreferences;
import com.dorretec.android.util.AdvertisingIdClient;
import com.brilavik.common.MzLog;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

@SuppressLint("NewApi")
public class ShareUtil {

	public static String mTag = "ShardUtil";
	/**
	 * Created on the first getInstance call and returned by every later call.
	 */
	private static ShareUtil mShareInstance = null;
	/**
	 * Empty until filled from the "ad_id" preference or by an advertising ID task; background
	 * threads and callbacks both write it.
	 */
	public String advertise_ID = "";
	public AdPreferences preference = null;
	/**
	 * These three ids are set by setAdViewCode and joined into the preference keys used by
	 * checkInterval and requestConf.
	 */
	public String m_media = "";
	public String m_section = "";
	public String m_publisher = "";

	public DeviceInfoBean DeviceBean = null;

	/**
	 * While true, requestConf skips the conf request and goes to the package target branch; the
	 * Runnable posted to mConfhandler sets it back to false.
	 */
	public boolean isInit = false;
	/**
	 * Bound to the main looper, so the delayed isInit reset runs on the main thread.
	 */
	public Handler mConfhandler = new Handler(Looper.getMainLooper());

	public static final class AdViewType {
		public static final int ADINTERSTITIAL = 0;
		public static final int BANNER = 1;
		public static final int ENDING = 2;
		public static final int VIDEO = 3;
		public static final int NETUS3D = 4;

	}

	/**
	 * 코드타입 선언
	 */
	public static final class CODETYPE {
		public static final String CODE_HTML = "html";
		public static final String CODE_JAVA = "java";
	}

	/**
	 * Returns true when the ad may be shown and stores the current time as the new start of the
	 * wait. Example: stored time 10:00:00, now 10:00:45, interval "60" gives 45 <= 60, so it
	 * returns false; at 10:01:01 it is 61, so it returns true and saves the new time.
	 */
	final boolean checkInterval(Context context, int ad_type, String code_type) {
		try {

			// The same pattern writes and parses the stored time, so it must round-trip under the
			// default locale; "a hh" gives a 12-hour clock with an AM/PM marker.
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd a hh:mm:ss", Locale.getDefault());
			String current_time = format.format(new Date());
			String pre_time = "";
			// One timestamp per publisher, media, section, ad type and code type combination.
			String ad_time = "ad_time" + m_publisher + m_media + m_section + "_" + ad_type + "_" + code_type;

			// If nothing is stored yet, the check is skipped and the time is saved at the end.
			if (!"".equals(Track.getInstance().getPreferences(context, ad_time))) {
				pre_time = Track.getInstance().getPreferences(context, ad_time);

				if (pre_time == null || "".equals(pre_time)) {
					Track.getInstance().savePreferences(context, ad_time, current_time);
					return true;
				}

				// With a ParsePosition, parse returns null on failure instead of throwing; the
				// NullPointerException on the next line then lands in the catch, which returns
				// true.
				ParsePosition pos = new ParsePosition(0);
				Date preDate = format.parse(pre_time, pos);

				long pretime = preDate.getTime();

				Date nowDate = Calendar.getInstance().getTime();
				long nowtime = nowDate.getTime();
				// Integer division truncates to whole seconds.
				long sectime = (nowtime - pretime) / 1000;

				MzLog.d("interval_sec : " + m_publisher + ", " + m_media + ", " + m_section + ", " + ad_type + ", " + code_type);

				String interval_sec = Track.getInstance().getInterval(context, m_publisher, m_media, m_section, ad_type, code_type);
				// A non-numeric interval throws here and the catch returns true.
				int interval = Integer.valueOf(interval_sec);
				MzLog.d("interval_sec : " + interval);

				// An elapsed time equal to the interval still counts as too soon.
				if (sectime <= interval) {
					MzLog.i("It need interval Time (" + (interval - sectime) + ")sec");
					return false;
				}
				MzLog.i("sectime : " + sectime);
			}
			// Reached on the first call and after the interval has passed; saving here restarts
			// the wait.
			Track.getInstance().savePreferences(context, ad_time, current_time);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return true;
		}
	}

	public static ShareUtil getInstance() {
		if (mShareInstance == null) {
			mShareInstance = new ShareUtil();

		}

		return mShareInstance;
	}

	public interface RequestConfCompleteListener {

		void onReqeustConfComplete();

	}

	public interface OnAdvertisingIdListener {

		void onAdvertisingId(String adID);

	}

	public Account[] getAccount(Context ctx) {

		AccountManager am = AccountManager.get(ctx);

		return am.getAccounts();
	}

	/**
	 * Returns true only for a non-null, non-empty string; whitespace alone counts as non-empty.
	 */
	public boolean stringCheck(String check) {

		if (check != null) {
			if (!"".equals(check)) {
				return true;
			}
		}
		return false;

	}

	/**
	 * SDK Http Header Setting
	 */
	public String getDeviceHeader() {
		// Example: a model of "Model X" on release 13 gives "ModelX 13 Android MezzoSDKVer=2.0".
		return getModel() + " " + android.os.Build.VERSION.RELEASE + " Android MezzoSDKVer=2.0";
	}

	/**
	 * Device 형식을 리턴한다.
	 */
	public String getModel() {
		String model = android.os.Build.MODEL;

		// Removing spaces keeps the model as one token, so the first space in the header separates
		// it from the release.
		model = model.replaceAll(" ", "");

		return model;
	}

	public void getMemory() {
		// Only logs when MzLog.ISLOG is set; the byte counts are divided by 1024² to print
		// megabytes.
		if (MzLog.ISLOG) {

			long freeMeg = Runtime.getRuntime().freeMemory();
			long totalMeg = Runtime.getRuntime().totalMemory();
			long maxMeg = Runtime.getRuntime().maxMemory();

			MzLog.i("Meba_S-plus " + String.format("Total  Memory : %6.2f MB%n", totalMeg / (1024.0 * 1024.0)));
			MzLog.i("Meba_S-plus " + String.format("Free  Memory : %6.2f MB%n", freeMeg / (1024.0 * 1024.0)));
			MzLog.i("Meba_S-plus " + String.format("Max  Memory : %6.2f MB%n", maxMeg / (1024.0 * 1024.0)));
		}
	}

	/**
	 * HH:mm:ss 형식의 문자열을 초 단위로 변환한다.
	 * 
	 * @param hms
	 * @return 초, 빈 문자열이거나 파싱 실패 시 -1
	 */
	public long getHHtoSec(String hms) {
		long returnval = -1;
		// A null argument throws here; only ParseException is caught below.
		if (!"".equals(hms.trim())) {

			SimpleDateFormat myFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
			Date sdate = null;
			Date edate = null;
			try {
				// Midnight is parsed as the baseline, so the difference is the time of day alone;
				// "01:02:03" gives 3723.
				sdate = myFormat.parse("00:00:00");
				edate = myFormat.parse(hms);

				long diff = edate.getTime() - sdate.getTime();

				returnval = diff / 1000;
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}

		return returnval;
	}

	public interface AdViewCodeCompleteListener {
		void AdViewCodeComplete(boolean isRequest);
	}

	/**
	 * The listener gets checkInterval's result once requestConf reports completion.
	 */
	public void setAdViewCode(final Context context, String publisher, String media, String man_section, int adViewType, final int ad_type,
			final String code_type, final AdViewCodeCompleteListener listener) {
		this.m_publisher = publisher;
		this.m_media = media;
		this.m_section = man_section;

		requestConf(context, adViewType, ad_type, code_type, new RequestConfCompleteListener() {

			@Override
			public void onReqeustConfComplete() {

				listener.AdViewCodeComplete(checkInterval(context, ad_type, code_type));
			}
		});

	}

	public void requestConf(final Context context, int adViewType, int ad_type, final String code_type,
			final RequestConfCompleteListener listener) {
		try {
			// 600000 ms is used unless "conf_period" holds a value in milliseconds.
			long confPeriod = 10 * 60 * 1000; // conf 재요청 주기 (저장값이 없으면 10분)

			if (Track.getInstance().getPreferences(context, "conf_period").length() > 0) {
				String conf_period = Track.getInstance().getPreferences(context, "conf_period");
				// A non-numeric stored value throws here and ends in the catch, which sends a
				// package target request.
				confPeriod = Long.parseLong(conf_period);
			}

			MzLog.i("conf_period : " + confPeriod);
			// If publisher or media is empty, nothing is sent and the listener is never called.
			if (!"".equals(m_publisher) && !"".equals(m_media)) {
				if (!isInit) {

					Track.getInstance().requestConf(context, m_publisher, m_media, m_section, adViewType, ad_type, code_type,
							new Track.TrackCompleteListener() {
								@Override
								public void onTrackComplete() {
									listener.onReqeustConfComplete();
								}
							});
					// The flag is set right after the request is issued, not when it completes,
					// and is cleared confPeriod milliseconds later.
					isInit = true;
					mConfhandler.postDelayed(new Runnable() {
						public void run() {
							isInit = false;
						}
					}, confPeriod);

				} else {

					// The stored value is read as epoch milliseconds below; the package flag is
					// only consulted when it is present.
					String res_period = Track.getInstance().getPreferences(context, "pkg_target_period" + m_publisher + m_media);
					boolean isPkgOpen = false;
					if (res_period != null && !"".equals(res_period)) {
						isPkgOpen = Track.getInstance().getAppPreferencesBoolean(context, "pkg_flag" + m_publisher + m_media);
					}
					if (isPkgOpen) {
						MzLog.i("패키지 타겟 리스트사용");
						Calendar calendarSet = Calendar.getInstance();
						String sec_period = Track.getInstance().getPreferences(context, "pkg_target_period" + m_publisher + m_media);

						if (sec_period != null && !"".equals(sec_period)) {
							long currentMille = calendarSet.getTimeInMillis();
							long saveMille = Long.valueOf(Track.getInstance().getPreferences(context, "pkg_target_period" + m_publisher + m_media));

							MzLog.i("currentMille : " + currentMille);
							MzLog.i("saveMille : " + saveMille);

							// A request is sent once the current time is past the saved time;
							// otherwise completion is reported at once.
							if (currentMille > saveMille) { // 요청할 시간일경우
								MzLog.i("패키지 타겟 리스트 요청");
								Track.getInstance().SendTagetRequest(context, m_publisher, m_media, code_type, new Track.TrackCompleteListener() {
									@Override
									public void onTrackComplete() {
										listener.onReqeustConfComplete();
									}
								});

							} else { // 요청할 시간이 아닐경우
								MzLog.i("패키지 타겟 리스트 요청할 시간이 아님");
								listener.onReqeustConfComplete();

							}

						} else { // 값이 없을때
							MzLog.i("아무값도 없어 패키지 타겟 리스트 요청");
							Track.getInstance().SendTagetRequest(context, m_publisher, m_media, code_type, new Track.TrackCompleteListener() {
								@Override
								public void onTrackComplete() {
									listener.onReqeustConfComplete();
								}
							});
						}

					} else { // 패키지 플래그가 꺼져 있으면 리스트를 가져오지 않는다.
						MzLog.i("패키지 타겟 리스트 미사용");
						listener.onReqeustConfComplete();
					}

				}
			}
		} catch (Exception e) { // 에러시 그대로 요청
			e.printStackTrace();
			MzLog.i("Exception :패키지 타겟 리스트 요청");
			Track.getInstance().SendTagetRequest(context, m_publisher, m_media, code_type, new Track.TrackCompleteListener() {
				@Override
				public void onTrackComplete() {
					listener.onReqeustConfComplete();
				}
			});
		}
	}

	/**
	 * 광고 식별자를 추출한다.
	 * 
	 * @param context
	 */
	public void getAdvertisingId(final Context context) {

		// The cached read and the task below run independently, so whichever writes advertise_ID
		// last leaves its value.
		new Thread(new Runnable() {
			@Override
			public void run() {
				preference = new AdPreferences(context);
				if (preference != null) {
					if (preference.exist("ad_id")) {
						advertise_ID = preference.getString("ad_id");
					}
				}
			}
		}).start();

		GetAdvertisingIdTask advertisingIdTask = new GetAdvertisingIdTask(context, new AdvertisingIdListener() {
			@Override
			public void onReceivedAdvertisingId(final AdvertisingIdClient.AdInfo info) {

				if (info != null) {
					advertise_ID = info.getId();
					// preference is assigned by the thread started above; the new id is saved only
					// if that assignment has already happened.
					if (preference != null) {
						new Thread(new Runnable() {

							@Override
							public void run() {
								preference.setString("ad_id", advertise_ID);
							}
						}).start();
					}
				}

			}
		});
		advertisingIdTask.execute();

	}

	/**
	 * Runs on the caller's thread and returns the cached id, or the current advertise_ID, which
	 * may be empty, if none is stored.
	 */
	public String getgoogleAdvertiseID(final Context context) {

		preference = new AdPreferences(context);
		if (preference != null) {
			if (preference.exist("ad_id")) {
				advertise_ID = preference.getString("ad_id");
			}
		}

		return advertise_ID;
	}

	/**
	 * A cached id goes straight to the listener on the handler; otherwise the task is started on
	 * the handler's thread, and the listener is called only after a non-null result has been
	 * saved.
	 */
	public void getAdvertisingIdForResult(final Handler handler, final Context context, final OnAdvertisingIdListener listener) {

		final GetAdvertisingIdTask advertisingIdTask = new GetAdvertisingIdTask(context, new AdvertisingIdListener() {
			@Override
			public void onReceivedAdvertisingId(final AdvertisingIdClient.AdInfo info) {

				if (info != null) {
					advertise_ID = info.getId();
					if (preference != null) {
						new Thread(new Runnable() {

							@Override
							public void run() {
								preference.setString("ad_id", advertise_ID);
								handler.post(new Runnable() {

									@Override
									public void run() {
										listener.onAdvertisingId(advertise_ID);
									}
								});
							}
						}).start();
					}
				}

			}
		});

		new Thread(new Runnable() {

			@Override
			public void run() {
				preference = new AdPreferences(context);
				if (preference != null) {
					if (preference.exist("ad_id")) {
						advertise_ID = preference.getString("ad_id");
						handler.post(new Runnable() {

							@Override
							public void run() {
								listener.onAdvertisingId(advertise_ID);
							}
						});
					} else {
						handler.post(new Runnable() {

							@Override
							public void run() {
								advertisingIdTask.execute();
							}
						});
					}
				}
			}
		}).start();

	}

	/**
	 * key names the preferences file and key_value the entry; commit writes synchronously.
	 */
	public void savePreferences(Context context, String key, String key_value, String value) {
		SharedPreferences pref = context.getSharedPreferences(key, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();

		editor.putString(key_value, value);

		editor.commit();
	}

	public String getPreferences(Context context, String key, String key_value) {
		SharedPreferences pref = context.getSharedPreferences(key, Context.MODE_PRIVATE);
		// A missing entry yields an empty string.
		return pref.getString(key_value, "");
	}

	public void removePreferences(Context context, String key, String key_value) {
		SharedPreferences pref = context.getSharedPreferences(key, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();

		editor.remove(key_value);
		editor.commit();
	}

	public void removeAllPreferences(Context context, String key) {
		SharedPreferences pref = context.getSharedPreferences(key, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();

		// Removes every entry in the named file.
		editor.clear();
		editor.commit();

	}

	/**
	 * Device 정보를 리턴한다.
	 * 
	 * @param context
	 */

	public String getDeviceInfo(Context context, String serviceID) {
		// One bean, created lazily, is shared with getResponseFormat.
		if (DeviceBean == null) {
			DeviceBean = new DeviceInfoBean();
		}
		return DeviceBean.getDeviceParam(context, serviceID);
	}

	public String getRandParam() {
		Random random = new Random();

		// A new Random is made on each call; the value may be negative, for example "&na=-42".
		return "&na=" + Integer.toString(random.nextInt());
	}

	public String getResponseFormat() {
		if (DeviceBean == null) {
			DeviceBean = new DeviceInfoBean();
		}
		return DeviceBean.getResponseFormat();
	}

	public String getAdid(Context context) {
		// The fragment is followed by the cached id, or by nothing if none is stored.
		String ret = "&d_adid=";
		ret += getgoogleAdvertiseID(context);

		return ret;
	}

	public String getIsGPS(Context context) {

		// Both the file name and the entry key are "Loaction"; only a stored "1" yields "1", and
		// anything else, including a missing entry, yields "0".
		String gps = getPreferences(context, "Loaction", "Loaction");

		String locationVal = "0";

		if (gps != null) {
			if ("1".equals(gps)) {
				locationVal = "1";
			}
		}

		return locationVal;
	}
}
