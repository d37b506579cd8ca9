/*
 * Turns an SSP reply body into a DataNTSSP by copying its thirteen top-level fields through text,
 * so each absent one is ""; chk_ssp_click keeps its initial value.
 */
package com.brilavik.common.network.request;

import android.content.Context;
import android.os.Message;

import com.brilavik.common.network.data.DataNTSSP;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SSP request; the reply {error_code, code_type, html, adm, img_path, bg_color, width, height,
 * landing_url, ssp_imp, ssp_click, dsp_imp, dsp_click} becomes a DataNTSSP.
 */
public class RequestSSP extends RequestNTCommon {

	public RequestSSP(Context context, String url, Message message) {
		super(context, url, message);
	}

	@Override
	protected Object parse(String body) throws JSONException {
		// A body that is not a JSON object throws here and process reports NETWORK_DATA_NULL;
		// otherwise a DataNTSSP is always returned, even with every field empty.
		JSONObject jo = new JSONObject(body);
		DataNTSSP ssp = new DataNTSSP();
		ssp.setError_code(text(jo, "error_code"));
		ssp.setCode_type(text(jo, "code_type"));
		ssp.setHtml(text(jo, "html"));
		ssp.setAdm(text(jo, "adm"));
		ssp.setImg_path(text(jo, "img_path"));
		ssp.setBg_color(text(jo, "bg_color"));
		ssp.setWidth(text(jo, "width"));
		ssp.setHeight(text(jo, "height"));
		ssp.setLanding_url(text(jo, "landing_url"));
		ssp.setSsp_imp(text(jo, "ssp_imp"));
		ssp.setSsp_click(text(jo, "ssp_click"));
		ssp.setDsp_imp(text(jo, "dsp_imp"));
		ssp.setDsp_click(text(jo, "dsp_click"));
		return ssp;
	}
}
