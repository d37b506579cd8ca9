/*
 * Builds full ad server URLs as a host plus a fixed path constant, through a lazily created
 * singleton. domain picks DOMAIN when CommonUtils.check returns true and TESTURL otherwise, and
 * host lets a manifest setting replace either one; urlSSP starts from SSPDOMAIN instead.
 */
package com.dorretec.android.network;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.brilavik.common.CommonUtils;

public class UrlManager {

	
	/* URL 파라메터 */
    private static final String URLINTERSTITIAL      = "/sdkinter.mezzo";
    private static final String URLREACHTAG			= "/mansdk.mezzo";
    private static final String URLIMGTAG      = "/sdk.mezzo";
    private static final String URLENDING      = "/flex.mezzo";
    private static final String URLVIDEO   = "/movie.mezzo";
	/* 내부테스트 도메인 */
	private static final String TESTURL      = "http://203.0.113.10";
	/* 실제 거래 도메인 */
	public static final String DOMAIN      = "https://adserver.example";
	private static UrlManager instance = null;

	private UrlManager() {

	}
	/**
	 * The host is resolved again on every call, so each URL method reads the manifest meta-data
	 * each time.
	 */
	private String domain(Context context) {
		return host(context, (CommonUtils.getInstance().check(context) == true)? DOMAIN: TESTURL);

	}
	/**
	 * The host setting: the manifest meta-data MEZZO_HOST (e.g. "http://127.0.0.1:18080"), when
	 * present, takes the place of the named host.
	 */
	private String host(Context context, String named) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			String setting = (info.metaData != null) ? info.metaData.getString("MEZZO_HOST") : null;
			// A missing or empty setting falls back to the named host; a setting is used verbatim,
			// so any trailing slash in it stays in front of the path.
			return (setting != null && setting.length() > 0) ? setting : named;
		} catch (Exception e) {
			// Any lookup failure, such as the package not being found, also falls back to the
			// named host.
			return named;
		}
	}
	/**
	 * The first call creates the instance and every later call returns that same one, which holds
	 * no state.
	 */
	public static UrlManager getInstance() {
		if (instance == null) {
			instance = new UrlManager();
		}
		return instance;
	}

	/**
	 * E.g. with check true and no setting, the result is DOMAIN followed by URL3D.
	 */
	public String url3D(Context context) {
		StringBuilder builder = new StringBuilder(domain(context));
		builder.append(URL3D);

		return builder.toString();
	}
	public String urlEnding(Context context) {
		StringBuilder builder = new StringBuilder(domain(context));
		builder.append(URLENDING);

		return builder.toString();
	}
	public String urlImgBanner(Context context) {
		StringBuilder builder = new StringBuilder(domain(context));
		builder.append(URLIMGTAG);

		return builder.toString();
	}
	public String urlInterstitial(Context context) {
		StringBuilder builder = new StringBuilder(domain(context));
		builder.append(URLINTERSTITIAL);

		return builder.toString();
	}
	public String urlPkgConf(Context context) {
		StringBuilder builder = new StringBuilder(domain(context));
		builder.append(URLPKGCONF);

		return builder.toString();
	}
	public String urlPkgList(Context context) {
		StringBuilder builder = new StringBuilder(domain(context));
		builder.append(URLPKGLIST);

		return builder.toString();
	}
	public String urlReachBanner(Context context) {
		StringBuilder builder = new StringBuilder(domain(context));
		builder.append(URLREACHTAG);

		return builder.toString();
	}
	public String urlSSP(Context context) {
		// SSP does not go through domain(), so it targets SSPDOMAIN (or the host setting) whether
		// check returns true or false.
		StringBuilder builder = new StringBuilder(host(context, SSPDOMAIN));
		builder.append(URLSSP);

		return builder.toString();
	}
	public String urlVideo(Context context) {
		StringBuilder builder = new StringBuilder(domain(context));
		builder.append(URLVIDEO);

		return builder.toString();
	}
	/**
	 * These constants sit below the methods that use them; static final fields are resolved by
	 * name, so their position does not matter.
	 */
	private static final String URL3D      = "/get_ad.mezzo";
	private static final String URLPKGCONF      = "/init_info.mezzo";
	private static final String URLPKGLIST      = "/pkg_ag_list.mezzo";
	private static final String URLSSP      = "/ssp.mezzo";
	private static final String SSPDOMAIN      = "https://exchange.example";
}
