/*
 * Runs one HTTP or HTTPS request, described by a RequestNTCommon, on an AsyncTask and passes the
 * response to that request's process method. onPreExecute stores the MZUtils.isOnline result in
 * isRunning before doInBackground reads it. If that flag is false, doInBackground calls
 * onInternetNotSupport; otherwise it connects, writes the body for POST and calls process with the
 * response stream on a 2xx status or with null otherwise. onPostExecute and onCancelled hide the
 * optional progress indicator.
 */
package com.brilavik.common.network;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;

import com.brilavik.common.MZUtils;
import com.brilavik.common.MzLog;
import com.brilavik.common.network.request.RequestNTCommon;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

/**
 * AsyncTask 사용하여 http 통신
 */
@TargetApi(Build.VERSION_CODES.CUPCAKE)
public class Nt extends AsyncTask<RequestNTCommon, Integer, RequestNTCommon> {
	private Context context;
	private Handler handler;
	private boolean isProgressBar = false;
	/**
	 * Starts true but is overwritten in onPreExecute before doInBackground reads it, so the online
	 * check decides the path, not this default.
	 */
	private boolean isRunning = true;
	/**
	 * Not read by this class; it is only forwarded as the last argument of every process call.
	 */
	private boolean isError = false;

	public Nt(Context context, Handler handler,
			boolean isProgressBar, boolean isError) {
		setContext(context);
		setHandler(handler);
		setProgressBar(isProgressBar);
		setError(isError);
	}

	public static String mdeviceVersion = android.os.Build.VERSION.RELEASE;
	public static String mdeviceModel = android.os.Build.MODEL;

	/**
	 * Plain http URLs are sent as GET, with no body; httpsSetting is the same except it uses POST.
	 */
	private void httpSetting(final HttpURLConnection conn,
			final RequestNTCommon request) throws ProtocolException {

		// For model M1 and release 9 this yields "M1 9 Android OS" followed by the fixed SDK
		// version tag.
		String userAgent = mdeviceModel + " " + mdeviceVersion + " Android OS"
				+ " MezzoSDKVer=2.0";

		conn.setConnectTimeout(request.getConnectionTimeOut());
		conn.setReadTimeout(request.getSocketTimeOut());
		conn.setRequestMethod("GET");
		conn.setDoOutput(false);
		conn.setDoInput(true);
		// Redirects are not followed, so a 3xx reply counts as a non-2xx code in doInBackground
		// and process receives a null stream.
		conn.setInstanceFollowRedirects(false);
		conn.setRequestProperty("User-Agent", userAgent);
		conn.setRequestProperty("Accept-Charset", "UTF-8");
		conn.setRequestProperty("Content-Type", "application/json");
		conn.setRequestProperty("Cache-Control", "no-cache");
	}

	/**
	 * Setting doOutput here is what sends doInBackground into getOutputStream and bodyCheck; POST
	 * is chosen by the URL scheme alone, so an https request with no body is still sent as POST.
	 */
	private void httpsSetting(final HttpURLConnection conn,
			final RequestNTCommon request) throws ProtocolException {

		String userAgent = mdeviceModel + " " + mdeviceVersion + " Android OS"
				+ " MezzoSDKVer=2.0";

		conn.setConnectTimeout(request.getConnectionTimeOut());
		conn.setReadTimeout(request.getSocketTimeOut());
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setDoInput(true);
		conn.setInstanceFollowRedirects(false);
		conn.setRequestProperty("User-Agent", userAgent);
		conn.setRequestProperty("Accept-Charset", "UTF-8");
		conn.setRequestProperty("Content-Type", "application/json");
		conn.setRequestProperty("Cache-Control", "no-cache");
	}

	/**
	 * Writes the body only when it is neither null nor empty, using the default charset of
	 * getBytes; with an empty body the POST goes out with no bytes written.
	 */
	private void bodyCheck(final RequestNTCommon request,
			final OutputStream os) throws IOException {
		if (request.getBody() != null && !request.getBody().equals("")) {
			os.write(request.getBody().getBytes());
			os.flush();
		}
	}

	/**
	 * Runs instead of onPostExecute whenever the task was cancelled, including the offline and
	 * IOException paths where doInBackground cancels the task itself.
	 */
	@Override
	protected void onCancelled() {
		progressHide();
		super.onCancelled();
	}

	@Override
	protected void onPostExecute(RequestNTCommon result) {
		progressHide();
		super.onPostExecute(result);
	}

	/**
	 * Runs on the UI thread before doInBackground; the connectivity flag must be stored here
	 * because doInBackground chooses its path from it.
	 */
	@Override
	protected void onPreExecute() {

		setRunning(MZUtils.isOnline(getContext()));
		progressShow();
		super.onPreExecute();
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
	}

	/**
	 * Only the first request of the varargs is used, and that same object is returned on every
	 * path.
	 */
	@Override
	protected RequestNTCommon doInBackground(RequestNTCommon... request) {
		OutputStream os = null;
		RequestNTCommon req = request[0];
		// When offline, the task cancels itself and calls onInternetNotSupport instead of process;
		// the isCancelled check skips this if the task was already cancelled from outside.
		if (!isRunning()) {

			if (!isCancelled()) {
				cancel(true);
				req.onInternetNotSupport();

				MzLog.ntlog("internet not support!");
				progressHide();
			}
		} else {

			if (!isCancelled()) {
				try {
					HttpURLConnection conn = null;

					if (req.getUrl().getProtocol().toLowerCase(Locale.getDefault())
							.equals("https")) {
						conn = (HttpsURLConnection) req.getUrl().openConnection();
						httpsSetting(conn, req);
					} else {
						conn = (HttpURLConnection) req.getUrl().openConnection();
						httpSetting(conn, req);
					}
					if (conn != null) {
						// For a POST, getOutputStream already opens the connection, so the connect()
						// below has no further effect. A GET asks for no output stream, which would
						// turn it into a POST.
						if (conn.getDoOutput()) {
							os = conn.getOutputStream();
							bodyCheck(req, os);
						}

						conn.connect();

						// getResponseCode waits for the status line. For example, 200 or 204 take
						// the stream branch, while 302 or 404 call process with null.
						int retCode = conn.getResponseCode();
						if (retCode >= 200 && retCode < 300) {
							// A cancel can arrive during the network wait; in that case process is
							// not called at all and the response is dropped.
							if (!isCancelled()) {
								MzLog.ntlog("HTTP_OK");

								InputStream is = conn.getInputStream();
								req.process(getContext(), is, getHandler(),
										isError());

								// The stream is closed as soon as process returns, so process must
								// finish reading it first.
								is.close();
							}
						} else {
							if (!isCancelled()) {
								MzLog.ntlog("HTTP_FAIL");
								req.process(getContext(), null, getHandler(),
										isError());
							}
						}
						conn.disconnect();

					} else {
						MzLog.ntlog("HTTP_FAIL");
					}

				} catch (IOException e) {
					// On any IOException the task cancels itself and process gets null, the same
					// input as a non-2xx status, so process cannot tell the two apart.
					if (!isCancelled()) {
						cancel(true);
						req.process(getContext(), null, getHandler(), isError());
						e.printStackTrace();
					}

				} finally {
					if (os != null) {
						try {
							os.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}

		return req;
	}

	public boolean isRunning() {
		return isRunning;
	}

	public void setRunning(boolean isRunning) {
		this.isRunning = isRunning;
	}

	/**
	 * progressbarListener is used without a null check, so it must be set before execute whenever
	 * isProgressBar is true.
	 */
	private void progressShow() {
		if (isProgressBar()) {
			getProgressbarListener().show();
		}
	}

	private void progressHide() {
		if (isProgressBar()) {
			getProgressbarListener().hide();
		}
	}

	private OnProgressbarListener progressbarListener;

	public OnProgressbarListener getProgressbarListener() {
		return progressbarListener;
	}

	public void setProgressbarListener(
			OnProgressbarListener progressbarListener) {
		this.progressbarListener = progressbarListener;
	}

	/**
	 * hide can be called twice for one task, because the offline path calls it and onCancelled
	 * then calls it again. Implementations should therefore accept a repeated hide.
	 */
	public interface OnProgressbarListener {
		public void show();

		public void hide();
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public boolean isProgressBar() {
		return isProgressBar;
	}

	public void setProgressBar(boolean isProgressBar) {
		this.isProgressBar = isProgressBar;
	}

	public Handler getHandler() {
		return handler;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public boolean isError() {
		return isError;
	}

	public void setError(boolean isError) {
		this.isError = isError;
	}
}
