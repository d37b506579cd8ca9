/*
 * Builds the query path for each ad server call: a plain parameter string starting with the
 * advertising id is assembled, encrypted by getSecurityParam and wrapped as
 * "/?m_i=<cipher>&e_version=2". Most ad builders hand commonParam a device-kind code and rich
 * flag, and it adds the shared user, location, request id and package-group fields. Location comes
 * from the static fields filled by TraceGPS, and the group list from preferences read through
 * Track, keyed by the publisher and media values also sent.
 */
package com.dorretec.android.network;

import android.content.Context;

import com.dorretec.android.share.AdInfoKey;
import com.dorretec.android.share.InterBannerKey;
import com.dorretec.android.share.ShareUtil;
import com.dorretec.android.share.Track;
import com.brilavik.common.AES256Cipher;
import com.brilavik.common.CommonUtils;
import com.brilavik.common.MzLog;

public class ParamManager implements AdInfoKey, InterBannerKey {
	private Context context;

	public ParamManager(Context context) {
		setContext(context);
	}

	/**
	 * Appends to params, which must already start with getParamStart, then encrypts the whole
	 * string; each call gets a fresh request id from getUUIDKey.
	 */
	private String commonParam(StringBuilder params,String u_age,String u_ml_email,String u_ml_id,String u_gender,String a_publisher,String a_media,String section,String devicekind,String richflag,String a_test) throws Exception {
		// requestid
		String requestid = CommonUtils.getInstance().getUUIDKey();
		// 패키지 플래그
		boolean pkgflag= Track.getInstance().getAppPreferencesBoolean(getContext(),"pkg_flag"+a_publisher+a_media);
		// When the package flag is unset, the stored group list is cleared first, so a list saved
		// earlier is not sent once the flag is off; e.g. publisher "P" and media "M" read
		// "pkg_flagPM" and clear "ad_group_noPM".
		if(pkgflag == false) Track.getInstance().savePreferences(getContext(),"ad_group_no"+a_publisher+a_media, "");
		MzLog.ntlog("pkgflag : "+pkgflag);
		MzLog.ntlog("ad_group_no"+a_publisher+a_media+" : "+Track.getInstance().getPreferences(getContext(),"ad_group_no"+a_publisher+a_media));
		// 그룹리스트
		String  groupList = (pkgflag)? Track.getInstance().getPreferences(getContext(),"ad_group_no"+a_publisher+a_media):"";
		// 패키지 플래그
		String groupFlag = (pkgflag == true && groupList.length() > 0) ? "1":"0";
		// Device정보
		String deviceinfo = ShareUtil.getInstance().getDeviceInfo(getContext(),devicekind);

		// groupFlag is "1" only when the flag is set and the stored list is non-empty: stored
		// "abc" gives "1", stored "" gives "0", and an unset flag sends an empty list with "0".
		params.append("&d_os_index=3");
		params.append("&u_age="+u_age);
		params.append("&m2_ml_email="+u_ml_email);
		params.append("&u_ml_id="+u_ml_id);
		params.append("&u_gender="+u_gender);
		// GPS정보
		params.append("&d_geo_lat="+TraceGPS.m_strlatitude);
		// Both coordinates are the strings last stored by TraceGPS and stay empty until its
		// listener gets a first fix.
		params.append("&d_geo_lon="+TraceGPS.m_strlongitude);
		params.append("&i_request_id="+requestid);
		params.append("&i_pkg_ag_flag="+groupFlag);
		// Device info is concatenated straight onto the group list with no separator, so it
		// follows the list text in the same value.
		params.append("&i_pkg_ag_list="+groupList+deviceinfo);
		// An empty rich flag drops the field entirely; a null one throws NullPointerException.
		params.append((richflag.equals(""))?"":"&i_rich_flag="+richflag);
		params.append("&"+ShareUtil.getInstance().getResponseFormat());/* 응답파라미터 */
		params.append("&a_publisher="+a_publisher); /* 광고매체 발행자 정보 */
		params.append("&a_media="+a_media);
		params.append("&a_section="+section);
		return "/?m_i="+getSecurityParam(params.toString())+"&e_version=2"; 
	}
	/**
	 * Starts without a leading "&", so it must come first; every later append supplies its own
	 * "&".
	 */
	private String getParamStart() {
		String googleAdID = ShareUtil.getInstance().getgoogleAdvertiseID(getContext());
		return "d_adid="+googleAdID;
	}
	public Context getContext() {
		return this.context;
	}
	public String getParam3D(String u_age,String u_ml_email,String u_ml_id,String u_gender,String a_publisher,String a_media,String section,String richflag,String a_test) throws Exception {
		StringBuilder params = new StringBuilder(getParamStart());
    	return commonParam(params, u_age, u_ml_email, u_ml_id, u_gender, a_publisher, a_media, section,"5",richflag,a_test);

	}
	public String getParamBanner(String u_age,String u_ml_email,String u_ml_id,String u_gender,String a_publisher,String a_media,String section,String richflag,String a_test) throws Exception {
		StringBuilder params = new StringBuilder(getParamStart());
    	return commonParam(params, u_age, u_ml_email, u_ml_id, u_gender, a_publisher, a_media, section,"1",richflag,a_test);
	}
	public String getParamEnding(String u_age,String u_ml_email,String u_ml_id,String u_gender,String a_publisher,String a_media,String section,String richflag,String a_test) throws Exception {
		StringBuilder params = new StringBuilder(getParamStart());
    	return commonParam(params, u_age, u_ml_email, u_ml_id, u_gender, a_publisher, a_media, section,"3",richflag,a_test);
    }
	public String getParamInitInfo() throws Exception {
		/* 초기정보 수신을 위한 파라메타 */
		MzLog.ntlog("getParamInitInfo");
		StringBuilder params = new StringBuilder(getParamStart());
    	/* 안드로이드 */
		params.append("&d_os_index=3");
    	/* Response format */
		params.append("&"+ShareUtil.getInstance().getResponseFormat());/* 응답파라미터 */
		return "/?m_i="+getSecurityParam(params.toString())+"&e_version=2"; 
	}
	public String getParamInterstitial(String u_age,String u_ml_email,String u_ml_id,String u_gender,String a_publisher,String a_media,String section,String a_test) throws Exception {
		StringBuilder params = new StringBuilder(getParamStart());
    	// Interstitial always passes rich flag "0", which is not empty, so i_rich_flag is always
    	// sent.
    	return commonParam(params, u_age, u_ml_email, u_ml_id, u_gender, a_publisher, a_media, section,"2","0",a_test);
    }
	public String getParamPkgList(String a_publisher,String a_media) throws Exception {
		MzLog.ntlog("getParamPkgList");
		StringBuilder params = new StringBuilder(getParamStart());
    	/* 안드로이드 */
		params.append("&d_os_index=3");
    	/* Response format */
		params.append("&"+ShareUtil.getInstance().getResponseFormat());/* 응답파라미터 */
		/* 광고매체 발행자 정보 */
		params.append("&a_publisher="+a_publisher);
		/* 광고매체 유형 */
		params.append("&a_media="+a_media);
		return "/?m_i="+getSecurityParam(params.toString())+"&e_version=2";
   	}
	/**
	 * Player calls skip commonParam, so no user, location or package-group fields are sent;
	 * request id and device info share one value.
	 */
	public String getParamPlayer(String pub_code,String vcode,String artistcdlist,String a_publisher,String a_media,String section) throws Exception {
		String requestid = CommonUtils.getInstance().getUUIDKey();
		String deviceinfo = ShareUtil.getInstance().getDeviceInfo(getContext(),"4");
		StringBuilder params = new StringBuilder(getParamStart());
		params.append("&d_os_index=3");
		/* 가수 카테고리 */
		params.append("&i_video_category="+artistcdlist);
		/* requestid + device정보 */
		params.append("&i_request_id="+requestid+deviceinfo);
		/* 광고매체 발행자 정보 */
		params.append("&a_publisher="+a_publisher);
		/* 광고매체 유형 */
		params.append("&a_media="+a_media);
		/* 광고매체 위치 */
		params.append("&a_section="+section);
    	/* Response format */
		params.append("&"+ShareUtil.getInstance().getResponseFormat());/* 응답파라미터 */
		// pub_code and vcode go into the path untrimmed, and e_version is "2" only when pub_code
		// is blank: pub_code "" and vcode "v1" give "/v1/?m_i=…&e_version=2", while pub_code "p"
		// gives "/pv1/?m_i=…&e_version=" with an empty value.
		return "/"+pub_code+vcode+"/?m_i="+getSecurityParam(params.toString())+ "&e_version="+(("".equals(pub_code.trim()))? "2":""); 
	}
	
	public String getParamSSP(String u_age,String u_ml_email,String u_ml_id,String u_gender,String a_publisher,String a_media,String section,String richflag,String a_test) throws Exception {
		StringBuilder params = new StringBuilder(getParamStart());
    	return commonParam(params, u_age, u_ml_email, u_ml_id, u_gender, a_publisher, a_media, section,"6",richflag,a_test);

	}
	public String getParamVideo(String u_age,String u_ml_email,String u_ml_id,String u_gender,String vcodeoption,String vcode,String deviceid,String a_publisher,String a_media,String section,String a_test) throws Exception {
		// A non-empty vcodeoption adds one field named by it, e.g. option "x" and vcode "7" give
		// "&i_video_category=7&x=7"; an empty option leaves just the category.
		String a_vcodestr =(vcodeoption.equals(""))? "" : "&"+vcodeoption+"="+vcode;
		StringBuilder params = new StringBuilder(getParamStart());
		/* 가수 카테고리 */
		params.append("&i_video_category="+vcode+a_vcodestr);
		params.append("&m_vcode="+deviceid);
		return commonParam(params, u_age, u_ml_email, u_ml_id, u_gender, a_publisher, a_media, section,"4","",a_test);
	}
	/**
	 * Any exception from AES_Encode propagates to the caller, which is why every builder declares
	 * throws Exception.
	 */
	public String getSecurityParam(String params) throws Exception {
		String encodedStr = "";

		// Only the encrypted form is logged: the plain parameters hold the user's ad id, e-mail
		// and location.
		encodedStr = AES256Cipher.AES_Encode(params);
		
		MzLog.ntlog(">>>암호화 :"+encodedStr+"\n\n");

		// 적용된 파라미터 정보를 리턴한다. ---------------------------------------------
		return encodedStr;
	}
	public void setContext(Context context) {
		this.context = context;
	}
}
