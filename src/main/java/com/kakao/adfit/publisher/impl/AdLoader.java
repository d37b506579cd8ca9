/*
 * Fetches ads over HTTP and turns the JSON reply into a list of ad items. loadAds marks the
 * download as in progress and calls requestAds, which picks POST when parameters are given and GET
 * otherwise, checks the HTTP status and body, then hands the stream to parseAds. Each failure path
 * resets the download state to its idle value and surfaces as an AdException, so loadAds returns a
 * non-empty list, returns null or throws. The status code and state are per-instance fields
 * written by each request.
 */
package com.kakao.adfit.publisher.impl;

import android.content.Context;
import android.util.Log;

import com.kakao.adfit.common.http.HttpClient;
import com.kakao.adfit.common.http.HttpResponse;
import com.kakao.adfit.common.util.FormEncoder;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdLoader {
	
	/**
	 * Progress of one download: idle (also set after any failure), body being fetched, or finished
	 * with at least one ad.
	 */
	enum DownloadState {
		PROCESS_DOWNLOAD_AD_NONE,
		PROCESS_DOWNLOAD_AD_BODY,
		PROCESS_DOWNLOAD_AD_FINISH
	}
	
	private final Context context;
    private final String TAG = getClass().getSimpleName();
	
	/**
	 * HTTP status of the last completed request; it keeps its old value when a request throws
	 * before a response arrives.
	 */
	private int responseCode = 0;
	private DownloadState state = DownloadState.PROCESS_DOWNLOAD_AD_NONE;
	
	protected AdLoader(Context context) {
		this.context = context;
	}
		
	/**
	 * Returns null instead of throwing, so requestAds can report the missing response as an HTTP
	 * failure.
	 */
	protected HttpResponse requestGet(String url) {
		HttpClient httpRequest = new HttpClient(context);
		HttpResponse response = null;
		try {
			response = httpRequest.get(url).execute();
			responseCode = response.getStatusCode();
				
		} catch (Exception e) {
			AdCommon.debug(TAG, e.toString(), e);
			setState(DownloadState.PROCESS_DOWNLOAD_AD_NONE);
			response = null;
		}	
		
		return response;
	}
	
	protected HttpResponse requestPost(String url
			, Map<String, Object> params) {

        HttpClient httpRequest = new HttpClient(context);
		HttpResponse response = null;
		try {
			// Parameters are form-encoded into the body and sent with the SDK version header;
			// getBytes uses the platform default charset.
			response = httpRequest.post(url)
					.header("X-SDK-Version", "2.4.2")
					.header("Content-Type","application/x-www-form-urlencoded")
					.body(FormEncoder.encode(params).toString().getBytes(), "application/x-www-form-urlencoded").execute();

			responseCode = response.getStatusCode();
		} catch (Exception e) {
			AdCommon.debug(TAG, e.toString(), e);
			setState(DownloadState.PROCESS_DOWNLOAD_AD_NONE);
			response = null;
		}
		
		return response;
	}
	
	protected DownloadState getState() {
		return state;
	}
	
	/**
	 * Reads the whole stream, then branches on the status code inside the JSON, which is separate
	 * from the HTTP status.
	 */
	public List<AdItem> parseAds(InputStream is) throws Exception{
		List<AdItem> ads = new ArrayList<AdItem>();
		
		BufferedReader reader = null;
		String line = null;
		StringBuilder jsonString = new StringBuilder();
		reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
		
		// readLine drops line breaks, so lines are joined directly; the JSON does not need them.
		while ((line = reader.readLine())!= null){
			jsonString.append(line);
		}
		
		JSONObject json = new JSONObject(jsonString.toString());
		
		JSONObject status = json.getJSONObject("status");
		Log.d("json", jsonString.toString());

		if (status.getInt("code") == 200) {
			JSONObject response = json.getJSONObject("impResponse");
			// With a 200 status, zero ads counts as no-ad for every slot size.
			if(response.getInt("totalAds") == 0) {
				throw new AdException(AdError.AD_DOWNLOAD_ERROR_NOAD, AdError.AD_DOWNLOAD_ERROR_NOAD.toString());
			}	
			JSONArray array = response.optJSONArray("ads");
			for(int i=0; i<array.length(); i++){
				JSONObject adJson = array.getJSONObject(i);
				AdItem item = new AdItem();
				item.setHtml(adJson.optString("html"));
				item.setTurl(adJson.optString("turl"));
				item.setVimpUrl(adJson.optString("vimpUrl"));
				ads.add(item);
			}
		} else if (status.getInt("code") == 301) {
			throw new AdException(AdError.AD_DOWNLOAD_ERROR_NOAD, AdError.AD_DOWNLOAD_ERROR_NOAD.toString());
		}
		
		return ads;
	}
	
	protected void setState(DownloadState state) {
		this.state = state;
	}	
	protected int getResponseCode() {
		AdCommon.debug(TAG, "Response Code : " + responseCode);
		return responseCode;
	}
	
	public List<AdItem> requestAds(String url
			, Map<String, Object> params) throws AdException {
		
		try {
			HttpResponse response = null;

			if (params != null) {
				response = requestPost(url, params);
			} else {
				response = requestGet(url);
			}

			if (response == null) {
				setState(DownloadState.PROCESS_DOWNLOAD_AD_NONE);
				AdException e = new AdException(AdError.AD_DOWNLOAD_ERROR_HTTPFAILED, "server doesn't response");
				AdCommon.debug(TAG, "requestBody", e);
				throw e;
			}
			
			// Only 200 counts as success; a 204 reply, for example, fails here with the code in
			// the message.
			if (getResponseCode() != 200) {
				setState(DownloadState.PROCESS_DOWNLOAD_AD_NONE);
				AdException e = new AdException(AdError.AD_DOWNLOAD_ERROR_HTTPFAILED, 
						"server doesn't response : "+getResponseCode());
				AdCommon.debug(TAG, "requestBody", e);
				throw e;
			}
						
			InputStream is = response.getContent();
			
			
			if (is == null) {
				setState(DownloadState.PROCESS_DOWNLOAD_AD_NONE);
				AdException e = new AdException(AdError.AD_DOWNLOAD_ERROR_NOAD);
				AdCommon.debug(TAG, "requestBody", e);
				throw e;
			}
			
			return parseAds(is);
			
		} catch (Exception e) {
			setState(DownloadState.PROCESS_DOWNLOAD_AD_NONE);
			AdException ex = null;
			if(e instanceof AdException){
				ex = (AdException) e;
			} else {
				ex = new AdException(AdError.AD_DOWNLOAD_ERROR_HTTPFAILED, e.toString());
			}
			AdCommon.debug(TAG, "requestBody", ex);
			throw ex;
		}			
	}

	public List<AdItem> loadAds(String url
			, Map<String, Object> params)  throws AdException {
		
		try {
			setState(DownloadState.PROCESS_DOWNLOAD_AD_BODY);
		
			List<AdItem> items = requestAds(url, params);
			
			// Success needs a state not reset to idle and a non-null first item; otherwise the
			// result is null rather than an empty list.
			if (getState() != DownloadState.PROCESS_DOWNLOAD_AD_NONE 
					&& items.size() > 0
					&& items.get(0) != null) {
				setState(DownloadState.PROCESS_DOWNLOAD_AD_FINISH);
			} else {
				setState(DownloadState.PROCESS_DOWNLOAD_AD_NONE);
				items = null;
			}
				
			return items;
		
		} catch (AdException e) {
			AdCommon.debug(TAG, e.toString());
			throw e;
		}		
	}
}
