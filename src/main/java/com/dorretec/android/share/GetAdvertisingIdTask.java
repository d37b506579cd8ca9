/*
 * Runs AdvertisingIdClient.getAdvertisingIdInfo on an AsyncTask worker thread and delivers the
 * result to the listener through onPostExecute on the main thread.
 */
package com.dorretec.android.share;

import android.content.Context;
import android.os.AsyncTask;

import com.dorretec.android.listner.AdvertisingIdListener;
import com.dorretec.android.util.AdvertisingIdClient;

/**
 * Looks up the advertising id off the main thread and hands it to the listener on the main
 * thread; the listener gets null when the lookup fails.
 */
public class GetAdvertisingIdTask extends AsyncTask<Void, Void, AdvertisingIdClient.AdInfo> {
	private final Context context;
	private final AdvertisingIdListener listener;

	public GetAdvertisingIdTask(Context context, AdvertisingIdListener listener) {
		this.context = context;
		this.listener = listener;
	}

	@Override
	protected AdvertisingIdClient.AdInfo doInBackground(Void... params) {
		try {
			return AdvertisingIdClient.getAdvertisingIdInfo(context);
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	protected void onPostExecute(AdvertisingIdClient.AdInfo info) {
		// With a null listener the lookup still runs, but its result is dropped.
		if (listener != null) {
			listener.onReceivedAdvertisingId(info);
		}
	}
}
