/*
 * Turns a banner reply body into a DataNTBanner: the top-level result codes and rotate time go on
 * the response, and each element of the list array becomes a DataBannerAD appended in reply order.
 * Every field goes through text, so absent or null fields become "", and only a body that is not a
 * JSON object or a list element that is not an object makes parse throw.
 */
package com.brilavik.common.network.request;

import android.content.Context;
import android.os.Message;

import com.brilavik.common.network.data.DataBannerAD;
import com.brilavik.common.network.data.DataNTBanner;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Banner request; the reply {error_code, use_ssp, ad_type, rotatetime, list:[ad...]} becomes a
 * DataNTBanner.
 */
public class RequestBanner extends RequestNTCommon {

	public RequestBanner(Context context, String url, Message message) {
		super(context, url, message);
	}

	@Override
	protected Object parse(String body) throws JSONException {
		JSONObject jo = new JSONObject(body);
		DataNTBanner banner = new DataNTBanner();
		codes(jo, banner);
		banner.setRotatetime(text(jo, "rotatetime"));
		JSONArray list = jo.optJSONArray("list");
		// A missing list leaves the banner with no ads instead of failing; the null test sits in
		// the loop condition, so the loop just does not run.
		for (int i = 0; list != null && i < list.length(); i++) {
			JSONObject item = list.getJSONObject(i);
			DataBannerAD ad = new DataBannerAD();
			ad.setCmp_no(text(item, "cmp_no"));
			ad.setAd_group_no(text(item, "ad_group_no"));
			ad.setAd_no(text(item, "ad_no"));
			ad.setImg_path(text(item, "img_path"));
			ad.setImg_name(text(item, "img_name"));
			ad.setClick_option(text(item, "click_option"));
			ad.setClick_action_type(text(item, "click_action_type"));
			ad.setLanding_url(text(item, "landing_url"));
			ad.setBg_color(text(item, "bg_color"));
			ad.setWidth(text(item, "width"));
			ad.setHeight(text(item, "height"));
			ad.setEnd_datetime(text(item, "end_datetime"));
			ad.setImpression_api(text(item, "impression_api"));
			ad.setClick_api(text(item, "click_api"));
			ad.setClick_tracking_api(text(item, "click_tracking_api"));
			ad.setHtml(text(item, "html"));
			banner.getListBannerAD().add(ad);
		}
		return banner;
	}
}
