/*
 * Turns an ending reply body into a DataNTEnd, copying the result codes and building one
 * DataIEndAD per list element, in reply order, with the same sixteen fields a banner ad reads;
 * unlike a banner reply it reads no rotate time.
 */
package com.brilavik.common.network.request;

import android.content.Context;
import android.os.Message;

import com.brilavik.common.network.data.DataIEndAD;
import com.brilavik.common.network.data.DataNTEnd;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Ending request; the reply {error_code, use_ssp, ad_type, list:[ad...]} becomes a
 * DataNTEnd.
 */
public class RequestEnd extends RequestNTCommon {

	public RequestEnd(Context context, String url, Message message) {
		super(context, url, message);
	}

	@Override
	protected Object parse(String body) throws JSONException {
		JSONObject jo = new JSONObject(body);
		DataNTEnd end = new DataNTEnd();
		codes(jo, end);
		JSONArray list = jo.optJSONArray("list");
		// Without a list array the loop never runs and the list stays empty; an element that is
		// not an object makes getJSONObject throw, which process logs and reports as
		// NETWORK_DATA_NULL.
		for (int i = 0; list != null && i < list.length(); i++) {
			JSONObject item = list.getJSONObject(i);
			DataIEndAD ad = new DataIEndAD();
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
			end.getListEndAD().add(ad);
		}
		return end;
	}
}
