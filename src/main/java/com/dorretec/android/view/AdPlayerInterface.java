/*
 * Requests one video ad for the stored app and window IDs, reports its media URL to an
 * AdPlayListener, and later sends that ad's impression and playback tracking URLs when a caller
 * reports cast playback events. Callers set the IDs with initalize, optionally set category
 * content with setCateContent, set the listener, and then call setAdViewCode, which starts the
 * request. The network callback fills the URL and tracking fields that the *_chromecast methods
 * later use. Each tracking URL is sent at most once, because its field is cleared after sending.
 * Network failure, an empty ad list, an empty media URL or being offline each report an empty URL
 * to the listener.
 */
package com.dorretec.android.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.dorretec.android.listner.AdPlayListener;
import com.dorretec.android.network.ParamManager;
import com.dorretec.android.network.UrlManager;
import com.dorretec.android.share.InterBannerKey;
import com.dorretec.android.share.ShareUtil;
import com.brilavik.common.MZUtils;
import com.brilavik.common.MzLog;
import com.brilavik.common.network.Nt;
import com.brilavik.common.network.Nt.OnProgressbarListener;
import com.brilavik.common.network.data.DataMovieAD;
import com.brilavik.common.network.data.DataNTMovie;
import com.brilavik.common.network.data.DataTracking;
import com.brilavik.common.network.request.OnConnectionListener;
import com.brilavik.common.network.request.RequestMovie;
import com.brilavik.common.network.request.RequestNTCommon;
import com.brilavik.common.network.request.RequestNTCommon.CONNECTION;
import com.brilavik.common.network.request.RequestSimple;

public class AdPlayerInterface extends View implements InterBannerKey {

	/**
	 * Created with no Looper argument, so it posts to the thread that constructed this view;
	 * requestVideoURI uses it to deliver the media URL on that thread.
	 */
	private Handler handler = new Handler();
	public Context mContext;
	private String mWindowID = "", mAppID = "";

	/**
	 * Filled by movieConnectionListener from the first ad in the response; a tracking field stays
	 * null when the response has no entry for its event.
	 */
	String mVideoURI = "", mImps_api = "";
	DataTracking m_start_api, m_firstq_api, m_midq_api, m_thirdq_api, m_complete_api;

	private String a_publisher = "";
	private String a_media = "";
	private String a_section = "";
	private String m_Cate = "";

	/**
	 * Sent in the ad request parameters, so setCateContent only affects requests started after it
	 * is called.
	 */
	private String m_Cate_content = "";

	private AdPlayListener mAdListener = null;

	private Nt nt = null;

	/**
	 * Both callbacks do nothing, so requests run through nt show no progress indicator from this
	 * class.
	 */
	private OnProgressbarListener progressbarListener = new OnProgressbarListener() {
		@Override
		public void show() {
		}

		@Override
		public void hide() {
		}
	};

	//초기화 동영상 광고 리스너
	private OnConnectionListener movieConnectionListener = new OnConnectionListener() {
		// Only the ad at index 0 is used. If several tracking entries share an event name, the
		// last one wins because each match overwrites the field. Skip and progress events are
		// matched but not stored.
		@Override
		public void onConnection(Context context, CONNECTION aqResult, RequestNTCommon ntResult, Message msg) {
			if (aqResult == CONNECTION.NETWORK_SUCCESS) {

				DataNTMovie movieData = (DataNTMovie) ntResult.getResult();

				if (movieData.adListSize() > 0) {
					DataMovieAD adData = movieData.getAd(0);
					mVideoURI = adData.getMediafile_src();
					mImps_api = adData.getImpression();
					for (int i = 0; i < adData.trackingSize(); i++) {
						DataTracking trackData = adData.getTrack(i);
						if ("start".equalsIgnoreCase(trackData.getEvent())) {
							m_start_api = trackData;
						} else if ("firstQuartile".equalsIgnoreCase(trackData.getEvent())) {
							m_firstq_api = trackData;
						} else if ("midpoint".equalsIgnoreCase(trackData.getEvent())) {
							m_midq_api = trackData;
						} else if ("thirdQuartile".equalsIgnoreCase(trackData.getEvent())) {
							m_thirdq_api = trackData;
						} else if ("complete".equalsIgnoreCase(trackData.getEvent())) {
							m_complete_api = trackData;
						} else if ("skip".equalsIgnoreCase(trackData.getEvent())) {
						} else if ("progress".equalsIgnoreCase(trackData.getEvent())) {
						}
					}

					// Success still needs a non-empty media URL; requestVideoURI reports an empty
					// URL otherwise.
					requestVideoURI();
				} else {
					onResponseVideoURI("");
				}
			} else if (aqResult == CONNECTION.NETWORK_DATA_NULL) {
				onResponseVideoURI("");
			} else {
				onResponseVideoURI("");
			}
		}
		@Override
		public void onInternetNotSupport(Context context, RequestNTCommon ntResult, Message msg) {
			onResponseVideoURI("");
		}
	};

	public AdPlayerInterface(Context context) {
		super(context);
		mContext = context;
	}

	/**
	 * Builds the request URL from the server base URL plus the player parameters and runs it
	 * through a new Nt; any exception while building or starting it is reported to the listener as
	 * an empty URL.
	 */
	private void SendRequestVideoInfo(String appID, String windowID) {
		try {
			nt = new Nt(getContext(), new Handler(), false, false);
			nt.setProgressbarListener(progressbarListener);

			String urlAdRequest = "";
			String nt_url = UrlManager.getInstance().urlVideo(mContext);

			ParamManager paramManager = new ParamManager(mContext);
			urlAdRequest = nt_url + paramManager.getParamPlayer(appID, windowID, m_Cate_content, a_publisher, a_media, a_section);

			RequestMovie task = new RequestMovie(getContext(), urlAdRequest, null);
			task.setConnectionListener(movieConnectionListener);

			nt.execute(task);
		} catch (Exception e) {
			onResponseVideoURI("");

			e.printStackTrace();
		}
	}

	/**
	 * Single exit point for the request result; with no listener set, the result is only logged
	 * and then dropped.
	 */
	final void onResponseVideoURI(String url) {
		if (mAdListener != null) {
			mAdListener.onResponseVideoURI(this, url);
		} else {
			Log.e("ADSDK", "mAdListener is null");
		}
	}

	/**
	 * The success case is posted through handler, while the empty case is delivered right away on
	 * the calling thread.
	 */
	final void requestVideoURI() {
		if (mVideoURI != null && mVideoURI.length() > 0) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					onResponseVideoURI(mVideoURI);
				}
			});
		} else {
			onResponseVideoURI("");
		}
	}

	/**
	 * Fire-and-forget request whose outcome is only logged. When adid is true, the advertising ID
	 * is appended directly to strURL with no separator, so the URL must already end where the ID
	 * belongs. Each call replaces nt, so the field holds only the most recent request.
	 */
	public void SendRequestAd_Server(final String strURL,final boolean adid) {

		String strSendURL = strURL + (adid ? ShareUtil.getInstance().getAdid(mContext) : "");
		MzLog.i("sendapi "+strURL);

		RequestSimple task = new RequestSimple(getContext(), strSendURL, null);
		task.setConnectionListener(new OnConnectionListener() {

			@Override
			public void onConnection(Context context, CONNECTION aqResult, RequestNTCommon ntResult, Message msg) {
				if (aqResult == CONNECTION.NETWORK_SUCCESS) {
					MzLog.d("sendapi "+strURL+" 뷰 리포트 전송 성공");
				} else {
					MzLog.d("sendapi "+strURL+" 뷰 리포트 전송 실패");
				}
			}
			@Override
			public void onInternetNotSupport(Context context, RequestNTCommon ntResult, Message msg) {}

		});
		nt = new Nt(getContext(), new Handler(), false, false);
		nt.setProgressbarListener(progressbarListener);
		nt.execute(task);
	}

	/**
	 * Clearing the field after sending turns repeat calls into no-ops; unlike the quartile events,
	 * the complete URL is sent without the advertising ID.
	 */
	public void end_chromecast() {
		if (m_complete_api != null && m_complete_api.getEvent_traking().length() > 0) {
			SendRequestAd_Server(m_complete_api.getEvent_traking(),false);
			m_complete_api.setSend(true);
			m_complete_api = null;
		}
	}

	public void first_chromecast() {
		if (m_firstq_api != null && m_firstq_api.getEvent_traking().length() > 0) {
			SendRequestAd_Server(m_firstq_api.getEvent_traking(),true);
			m_firstq_api.setSend(true);
			m_firstq_api = null;
		}
	}

	/**
	 * The IDs are stored only when both are non-empty; otherwise the earlier values, which start
	 * as empty strings, are kept.
	 */
	public void initalize(String appID, String windowID) {
		if (appID != null && appID.length() > 0) {
			if (windowID != null && windowID.length() > 0) {
				this.mWindowID = windowID;
				this.mAppID = appID;
			}
		}

	}

	public void mid_chromecast() {
		if (m_midq_api != null && m_midq_api.getEvent_traking().length() > 0) {
			SendRequestAd_Server(m_midq_api.getEvent_traking(),true);
			m_midq_api.setSend(true);
			m_midq_api = null;
		}
	}

	/**
	 * A null argument is ignored, so this method cannot clear an existing listener.
	 */
	public void setAdPlayListener(AdPlayListener adListener) {
		if (adListener != null) {
			mAdListener = adListener;
		}
	}

	/**
	 * Starts the ad request, so initalize and setCateContent must be called before this for their
	 * values to be used.
	 */
	public void setAdViewCode(String a_publisher, String a_media, String a_section) {

		this.a_publisher = a_publisher;
		this.a_media = a_media;
		this.a_section = a_section;

		//광고 ID
		ShareUtil.getInstance().getAdvertisingId(mContext);

		if (MZUtils.isOnline(mContext)) {
			SendRequestVideoInfo(mAppID, mWindowID);
		} else {
			onResponseVideoURI("");
		}
	}

	public void setCateContent(String m_Cate, String m_Cate_content) {
		this.m_Cate = m_Cate;
		this.m_Cate_content = m_Cate_content;
	}

	/**
	 * Sends the impression URL without the advertising ID and the start event with it; each goes
	 * out once, since the impression string is emptied and the start field is set to null.
	 */
	public void start_chromecast() {
		if (mImps_api != null && mImps_api.length() > 0) {
			SendRequestAd_Server(mImps_api,false);
			mImps_api = "";
		}
		if (m_start_api != null && m_start_api.getEvent_traking().length() > 0) {
			SendRequestAd_Server(m_start_api.getEvent_traking(),true);
			m_start_api.setSend(true);
			m_start_api = null;
		}
	}

	public void third_chromecast() {
		if (m_thirdq_api != null && m_thirdq_api.getEvent_traking().length() > 0) {
			SendRequestAd_Server(m_thirdq_api.getEvent_traking(),true);
			m_thirdq_api.setSend(true);
			m_thirdq_api = null;
		}
	}

}
