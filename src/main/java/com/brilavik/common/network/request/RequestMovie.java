/*
 * Turns a video reply body into a DataNTMovie by walking the ads array and, inside each ad, its
 * tracking array; both arrays are optional, and a missing one just yields no entries.
 */
package com.brilavik.common.network.request;

import android.content.Context;
import android.os.Message;

import com.brilavik.common.network.data.DataMovieAD;
import com.brilavik.common.network.data.DataNTMovie;
import com.brilavik.common.network.data.DataTracking;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Video request; the reply {ads:[{mediafile_src, impression, tracking:[{event, event_traking}]}]}
 * becomes a DataNTMovie.
 */
public class RequestMovie extends RequestNTCommon {

	public RequestMovie(Context context, String url, Message message) {
		super(context, url, message);
	}

	@Override
	protected Object parse(String body) throws JSONException {
		// No result codes are read, so a video reply counts as a success whenever the body is a
		// JSON object, even one with no ads.
		JSONObject jo = new JSONObject(body);
		DataNTMovie movie = new DataNTMovie();
		JSONArray ads = jo.optJSONArray("ads");
		for (int i = 0; ads != null && i < ads.length(); i++) {
			JSONObject item = ads.getJSONObject(i);
			DataMovieAD ad = new DataMovieAD();
			ad.setMediafile_src(text(item, "mediafile_src"));
			ad.setImpression(text(item, "impression"));
			JSONArray tracking = item.optJSONArray("tracking");
			for (int j = 0; tracking != null && j < tracking.length(); j++) {
				JSONObject t = tracking.getJSONObject(j);
				// Each new track starts with send false, so every parsed event counts as not yet
				// called.
				DataTracking track = new DataTracking();
				track.setEvent(text(t, "event"));
				track.setEvent_traking(text(t, "event_traking"));
				ad.addTrack(track);
			}
			movie.addAd(ad);
		}
		return movie;
	}
}
