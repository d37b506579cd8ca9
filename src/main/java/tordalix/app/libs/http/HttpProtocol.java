/*
 * Sends a POST request made from paired name and value lists, optional uploads and metadata to a
 * host and path taken from application settings, then routes the parsed JSON reply to handlers.
 * setMethod records the method name, adds an RSA-encrypted key parameter and calls startRequest,
 * which shows the progress dialog if enabled and hands this object to a task run on a daemon
 * thread. executeRequest sends either a form-encoded body through HttpClient or a multipart body
 * through HttpURLConnection, as a settings flag decides. A missing reply makes retryHandler fire
 * one second later until the summed attempt time reaches 9000 ms, and then timeoutHandler fires.
 * Static helpers cache device identity values in the default SharedPreferences.
 */
package tordalix.app.libs.http;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.InputFilter;
import android.util.Log;
import android.widget.EditText;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.bouncycastle.util.encoders.Base64;
import org.json.JSONObject;

import tordalix.app.libs.HandaApplication;
import tordalix.app.libs.activity.BaseActivity2;
import tordalix.app.libs.i.RsaOperations;
import tordalix.app.libs.i.RsaProvider;
import tordalix.app.libs.dialog.ProgressDialog2;

public class HttpProtocol {
	/**
	 * elapsedMillis grows by endTime minus startTime after every attempt and is reset to 0 once
	 * any reply body arrives; executeRequest compares it with 9000 to choose between retry and
	 * timeout.
	 */
	long startTime, endTime, elapsedMillis;
	private long lastTime;
	String method;
	private int retryCount;
	Context context;
	private Handler mainHandler;

	/**
	 * Paired lists: index i of paramNames goes with index i of paramValues. addParam and
	 * addMetaParam keep them the same length, and both send paths read them by a shared index.
	 */
	ArrayList<String> paramNames, paramValues;
	/**
	 * retryHandler and timeoutHandler are created only when the constructor gets a non-null
	 * context.
	 */
	Handler successHandler, errorHandler, timeoutHandler, retryHandler;
	ArrayList<Bitmap> bitmaps;
	ArrayList<File> files;
	/**
	 * Each non-null entry goes out as its own multipart part named hash[n], counted from 1; a null
	 * entry is skipped but still uses up its number.
	 */
	ArrayList<String> metaDatas;
	String serverHost, path;
	boolean showProgress, secure;
	ProgressDialog2 progressDialog;

	@SuppressWarnings("static-access")
	public HttpProtocol(Context _context) {
		paramNames = new ArrayList<String>();
		paramValues = new ArrayList<String>();
		successHandler = null;
		errorHandler = null;
		timeoutHandler = null;
		retryHandler = null;
		bitmaps = new ArrayList<Bitmap>();
		files = new ArrayList<File>();
		metaDatas = new ArrayList<String>();
		serverHost = null;
		path = null;
		showProgress = true;
		secure = false;
		// startRequest, executeRequest and setMethod all use context or progressDialog, so a
		// request needs this constructor with a non-null context.
		if (_context != null) {
			this.context = _context;
			this.retryHandler = new BackoffHandler(this);
			this.timeoutHandler = new RetryDialogHandler(this);
			// The activity's hDismissHandler is replaced by one bound to this request, so the
			// HttpProtocol created last for that activity holds it.
			if (_context instanceof BaseActivity2) {
				((BaseActivity2) (_context)).hDismissHandler = new RefreshHandler(this);
			}

			progressDialog = new ProgressDialog2(context);
			// The user can't cancel the dialog; only dismissProgress closes it.
			progressDialog.setCancelable(false);
		}
	}

	/**
	 * The lists stay null here, so addParam, addBitmap and the request methods throw
	 * NullPointerException on an instance made this way.
	 */
	public HttpProtocol() {

	}

	private static String zeroPad(int number) {
		// Pads to two digits: 7 gives "07", 12 gives "12".
		return number < 10 ? "0" + number : "" + number;
	}

	/**
	 * The first call derives the UUID and stores it under "device_uuid"; later calls parse the
	 * stored string, so the same value comes back each time.
	 */
	public static String getDeviceUuid(Context _context) {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(_context);
		UUID uuid;
		final String id = prefs.getString("device_uuid", null);
		if (id != null) {
			uuid = UUID.fromString(id);
		} else {
			final String deviceId = ((TelephonyManager) _context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
			final String androidId = android.provider.Settings.Secure.getString(_context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
			try {
				// Prefers a name-based UUID from the telephony device id, then one from ANDROID_ID
				// unless it equals the excluded constant, and otherwise a random one.
				if (deviceId != null) {
					uuid = UUID.nameUUIDFromBytes(deviceId.getBytes("utf8"));
				} else if (androidId != null && !"9774d56d682e549c".equals(androidId)) {
					uuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));
				} else {
					uuid = UUID.randomUUID();
				}
			} catch (UnsupportedEncodingException e) {
				// Every Java platform must support UTF-8, so this branch is not expected to run.
				throw new RuntimeException(e);
			}
			SharedPreferences.Editor ed = prefs.edit();
			ed.putString("device_uuid", uuid.toString());
			// commit writes synchronously, so the value is saved before the method returns.
			ed.commit();
		}
		return uuid.toString();
	}

	final void startRequest() {
		// startTime is the base that executeRequest subtracts when it adds to elapsedMillis.
		startTime = System.currentTimeMillis();
		Log.e("TAG", "HttpProtocol start" + startTime);
		Thread req = null;
		if (this.showProgress) {
			// The dialog is shown on the calling thread, so with showProgress set this must run on
			// the UI thread. The flag also picks which task runs the request.
			progressDialog.show();
			req = new Thread(new ReloadTask(this));
		} else {
			req = new Thread(new RestartTask(this));
		}
		req.setDaemon(true);
		req.start();
	}

	private static void setInputFilter(EditText editText, boolean letter, boolean korean, boolean number) {
		// Character ranges are appended in a fixed order (letters, digits, then the extra block);
		// with all flags false the filter string is empty.
		String filter = "";
		if (letter) {
			filter += "a-zA-Z";
		}
		if (number) {
			filter += "0-9";
		}

		if (korean) {
			filter += "\uac00-\ud7a3\u3131-\u314e\u314f-\u3163\u318d\u119e\u11a2\u2022\u2025a\u00b7\ufe55";
		}

		editText.setFilters(new InputFilter[] { new CharacterFilter(filter) });
	}

	private static String formatTime(int time) {
		// Converts seconds to mm:ss. For 125, m is 2 and s is 5, giving "02:05". For -5, integer
		// division gives m of 0 and s of -5, so the else branch prints "00:00".
		int m = time / 60, s = time - m * 60;
		String ret = zeroPad(m) + ":";
		if (s >= 0) {
			ret += zeroPad(s);
		} else
			ret += zeroPad(0);
		return ret;
	}

	public static String getDeviceName(Context _context) {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(_context);
		String ret = prefs.getString("device_name", null);
		// A stored literal "null" counts as missing, and Build.MODEL is cached in its place.
		if (ret == null || ret.equals("null")) {
			ret = "" + Build.MODEL;
			SharedPreferences.Editor ed = prefs.edit();
			ed.putString("device_name", ret);
			ed.commit();
		}
		return ret;
	}

	final void executeRequest() {
		try {
			String httpResult = null, host = "http://";
			if (secure)
				host = ((HandaApplication) context.getApplicationContext()).getSettings().getSecureScheme();

			String defaultHost;
			if (((HandaApplication) context.getApplicationContext()).getSettings().getBuildMode().contains("debug")) {
				defaultHost = ((HandaApplication) context.getApplicationContext()).getSettings().getDebugHost();
			} else {
				defaultHost = ((HandaApplication) context.getApplicationContext()).getSettings().getReleaseHost();

			}

			if (serverHost != null) {
				host += this.serverHost;
			} else {
				host += defaultHost;
			}

			String defaultPath = ((HandaApplication) context.getApplicationContext()).getSettings().getApiPath();
			if (path != null) {
				host += path;
			} else {
				host += defaultPath;
			}

			// log serves only the debug output below; the method name is sent in the body as a
			// parameter.
			String log = host + "?method=" + method + "&";
			if (!this.paramNames.contains("method")) { // a retry sends the params of the first try
			this.addParam("method", this.method);

			// by_order depends on which substring the market setting contains, the first test
			// winning when both match, and is empty when neither matches.
			this.addParam("by_order", (((HandaApplication) context.getApplicationContext()).getSettings().getMarket().indexOf("google") != -1) ? "mobile_android"
					: (((HandaApplication) context.getApplicationContext()).getSettings().getMarket().indexOf("tstore") != -1) ? "mobile_tstore" : "");
			}

			// HttpClient sends only the form parameters. Bitmaps, files and metadata go out only
			// on the HttpURLConnection path.
			if (Boolean.valueOf(((HandaApplication) context.getApplicationContext()).getSettings().getUseHttpClient())) {
				try {
					HttpClient client = new DefaultHttpClient();
					HttpPost reqPost = new HttpPost(new URI(host));

					ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					for (int i = 0; i < paramNames.size(); i++) {
						nameValuePairs.add(new BasicNameValuePair(paramNames.get(i), paramValues.get(i)));
						log += paramNames.get(i) + "=" + paramValues.get(i) + "&";
					}
					reqPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "utf-8"));
					HttpResponse response = client.execute(reqPost);
					HttpEntity enty = response.getEntity();
					// The body is read whatever the status code is, whereas the other path reads
					// only HTTP 200 replies.
					httpResult = EntityUtils.toString(enty);
				} catch (Exception e) {
					Log.e("trace", e + "");
					e.printStackTrace();
				} finally {
					// In finally, so failed attempts also count toward the 9000 ms budget.
					endTime = System.currentTimeMillis();
					elapsedMillis += endTime - startTime;
				}

			} else {
				HttpURLConnection httpConn = null;
				try {

					URL url = new URL(host);
					if (url.getProtocol().equals("https")) {
						HttpsURLConnection secureHttpConn = (HttpsURLConnection) url.openConnection();
						httpConn = secureHttpConn;
					} else {
						// open connection
						httpConn = (HttpURLConnection) url.openConnection();
					}

					// write data
					String boundary = "*****";
					// Multipart framing: each part opens with "--", the boundary and CRLF; the
					// closing delimiter also puts "--" after the boundary.
					String crlf = "\r\n";
					String twoHyphens = "--";
					httpConn.setRequestMethod("POST");
					httpConn.setUseCaches(false);
					httpConn.setDoOutput(true);
					httpConn.setDoInput(true);

					if (this.bitmaps.size() > 0 || this.files.size() > 0)
						;
					{

					}

					// Connecting and reading may each take up to 10 seconds.
					httpConn.setConnectTimeout(10000);

					httpConn.setReadTimeout(10000);

					httpConn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

					DataOutputStream dos = new DataOutputStream(httpConn.getOutputStream());

					for (int i = 0; i < paramNames.size(); i++) {
						dos.writeBytes(twoHyphens + boundary + crlf);
						// Values are URL-encoded before writing, so "a b" reaches the server as
						// "a+b".
						dos.writeBytes("Content-Disposition: form-data; name=\"" + paramNames.get(i) + "\"" + crlf + crlf + URLEncoder.encode(paramValues.get(i), "UTF-8"));
						dos.writeBytes(crlf);

						log += paramNames.get(i) + "=" + paramValues.get(i) + "&";

					}

					if (this.metaDatas.size() > 0) {
						Log.d("DATA", "=======================================start==================================");
						for (int idx = 0; idx < this.metaDatas.size(); idx++) {
							String metaData = this.metaDatas.get(idx);
							Log.v("DATA", "http_metaData:" + metaData);
							if (metaData != null) {
								dos.writeBytes(twoHyphens + boundary + crlf);
								// Each metadata value is carried as the part's filename, with an
								// empty body.
								dos.writeBytes("Content-Disposition: form-data; name=\"hash[" + (idx + 1) + "]\";filename=\"" + metaDatas.get(idx) + "\"" + crlf);
								dos.writeBytes(crlf);
								Log.d("DATA", "data:" + metaDatas.get(idx));
							}
						}
						Log.d("DATA", "=======================================end==================================");

					}

					// Each bitmap is compressed in memory to JPEG at quality 100 and sent as
					// upload_file[i+1] with the fixed filename file.jpg.
					if (this.bitmaps.size() > 0) {
						for (int i = 0; i < bitmaps.size(); i++) {
							Bitmap bitmap = bitmaps.get(i);
							if (bitmap != null) {
								dos.writeBytes(twoHyphens + boundary + crlf);
								dos.writeBytes("Content-Disposition: form-data; name=\"upload_file[" + (i + 1) + "]\";filename=\"" + "file.jpg" + "\"" + crlf);
								dos.writeBytes(crlf);

								ByteArrayOutputStream baos = new ByteArrayOutputStream();
								bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
								byte[] imgData = baos.toByteArray();

								ByteArrayInputStream fileInputStream = new ByteArrayInputStream(imgData);
								int bytes = fileInputStream.available();
								Log.d("trace", "image byte is " + bytes);
								// Copies in chunks of at most 1024 bytes, sized by the remaining
								// count. For 2500 bytes it writes 1024, 1024 and 452; then
								// available is 0, the read asks for 0 bytes and returns 0, and the
								// loop ends.
								int maxBufferSize = 1024;
								int bufferSize = Math.min(bytes, maxBufferSize);
								byte[] buffer = new byte[bufferSize];
								int bytesRead = fileInputStream.read(buffer, 0, bufferSize);
								while (bytesRead > 0) {
									dos.write(buffer, 0, bufferSize);
									bytes = fileInputStream.available();
									bufferSize = Math.min(bytes, maxBufferSize);
									bytesRead = fileInputStream.read(buffer, 0, bufferSize);
								}

								dos.writeBytes(crlf);
								baos.close();
								fileInputStream.close();
							}
						}
						Log.d("trace", "Bitmap is writting");
					}

					if (this.files.size() > 0) {
						for (int i = 0; i < files.size(); i++) {
							File file = files.get(i);
							if (file != null) {
								dos.writeBytes(twoHyphens + boundary + crlf);
								dos.writeBytes("Content-Disposition: form-data; name=\"upload_file[" + (i + 1) + "]\";filename=\"" + file.getName() + "\"" + crlf);
								dos.writeBytes(crlf);
								// Same chunked copy as for bitmaps, sized by
								// FileInputStream.available().
								FileInputStream fileInputStream = new FileInputStream(file);
								int bytes = fileInputStream.available();
								Log.d("trace", "file byte is " + bytes);
								int maxBufferSize = 1024;
								int bufferSize = Math.min(bytes, maxBufferSize);
								byte[] buffer = new byte[bufferSize];
								int bytesRead = fileInputStream.read(buffer, 0, bufferSize);
								while (bytesRead > 0) {
									dos.write(buffer, 0, bufferSize);
									bytes = fileInputStream.available();
									bufferSize = Math.min(bytes, maxBufferSize);
									bytesRead = fileInputStream.read(buffer, 0, bufferSize);
								}
								dos.writeBytes(crlf);
								fileInputStream.close();
							}
						}
						Log.d("trace", "file is writting");
					}
					// one close delimiter ends the body, after every part
					dos.writeBytes(twoHyphens + boundary + twoHyphens + crlf);
					// The output must be closed before the response code is read.
					dos.flush();
					dos.close();

					Log.d("TAG", "HttpProtocol timeOut" + httpConn.getConnectTimeout());

					// get connect status
					if (httpConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						// A status other than 200 leaves httpResult null, so it is handled like a
						// network failure. Lines are joined with '\n' before JSON parsing.
						DataInputStream inStream = new DataInputStream(httpConn.getInputStream());
						BufferedReader rd = new BufferedReader(new InputStreamReader(inStream));
						StringBuilder reply = new StringBuilder();
						for (String line = rd.readLine(); line != null; line = rd.readLine()) {
							reply.append(line).append('\n');
						}
						httpResult = reply.toString();
						rd.close();
						inStream.close();
					}

				} catch (Exception e) {
					Log.e("trace", e + "");
					e.printStackTrace();
				} finally {
					endTime = System.currentTimeMillis();
					elapsedMillis += endTime - startTime;
					if (httpConn != null) {
						httpConn.disconnect();
					}
				}
			}
			try {
				Log.d("trace", "HttpPost:" + log);
				Log.d("trace", "HttpResult:" + httpResult);
			} catch (Exception e) {
			}
			if (httpResult != null) {
				// Any reply body resets the retry budget, so a later request starts again from
				// zero.
				elapsedMillis = 0;
				try {
					JSONObject result = new JSONObject(httpResult);
					Message msg = new Message();
					msg.obj = result;
					// The boolean "result" field picks success or error. If it is missing or not
					// boolean, the exception is only logged and no handler is called.
					if (result.getBoolean("result")) {
						if (this.successHandler != null)
							this.successHandler.sendMessage(msg);
					} else {
						if (this.errorHandler != null) {
							this.errorHandler.sendMessage(msg);
						} else if (this.showProgress) {
							// Built on the main looper so it can touch the UI; kept in
							// errorHandler, so later error replies reuse it. Only requests that
							// show progress get this default.
							errorHandler = new ErrorMessageHandler(this, android.os.Looper.getMainLooper());
							this.errorHandler.sendMessage(msg);
						}

					}

				} catch (Exception e) {
					e.printStackTrace();
					Log.e("trace", "HttpResult Passing Error");
				}
				// Runs after every reply, even one that fails to parse.
				this.dismissProgress();
			} else {
				if (elapsedMillis < 9000) {
					// Below 9000 ms of total attempt time, retryHandler gets message 0 after 1000
					// ms.
					this.retryHandler.sendEmptyMessageDelayed(0, 1000);
				} else {
					if (this.timeoutHandler != null) {
						// Once the budget is used up, timeoutHandler fires only for requests that
						// showed progress; otherwise nothing else happens.
						if (this.showProgress) {
							this.dismissProgress();
							this.timeoutHandler.sendEmptyMessage(0);
						}

					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();

		}
	}


	/**
	 * Returns Build.VERSION.RELEASE and stores it under "device_os_version".
	 */
	public static String getOsVersion(Context _context) {
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(_context);
		String ret = prefs.getString("device_os_version", null);
		if (ret == null || "null".equals("null")) {
			ret = "" + Build.VERSION.RELEASE;
			SharedPreferences.Editor ed = prefs.edit();
			ed.putString("device_os_version", ret);
			ed.commit();
		}
		return ret;
	}

	/**
	 * Installs a TLS context built on PlatformTrustManager as the process-wide default socket
	 * factory for HttpsURLConnection, which affects every later https connection. A failure is
	 * only printed.
	 */
	private static void usePlatformTrustManager() {
		TrustManager[] trustManagers = new TrustManager[] { new PlatformTrustManager() };
		SSLContext sc = null;
		try {
			sc = SSLContext.getInstance("TLS");
			sc.init(null, trustManagers, new java.security.SecureRandom());
			HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private static String getPhoneNumber(Context _context) {
		// Null when telephony reports no number; otherwise every "+82" is replaced with "0".
		String ret = ((TelephonyManager) _context.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
		if (ret != null) {
			ret = ret.replace("+82", "0");
		}
		return ret;
	}

	final void dismissProgress() {
		// Does nothing when there is no dialog or it is hidden.
		if (this.progressDialog != null && this.progressDialog.isShowing()) {
			this.progressDialog.cancel();
		}
	}

	public void addBitmap(Bitmap bitmap) {
		this.bitmaps.add(bitmap);
	}

	public void setBitmap(Bitmap bitmap, int idx) {
		// Pads with nulls up to idx. Called with idx 2 on an empty list, it builds three null
		// slots and fills slot 2, which goes out as upload_file[3], while the null slots are
		// skipped.
		for (int i = 0; i <= idx; i++) {
			if (i >= this.bitmaps.size()) {
				this.bitmaps.add(null);
			}
		}
		this.bitmaps.set(idx, bitmap);
	}
	
	public void setSuccessHandler(Handler handler) {
		this.successHandler = handler;
	}

	/**
	 * errorHandler 설정하지 않을시 default Error handler 호출
	 * 
	 * @param handler
	 */
	public void setErrorHandler(Handler handler) {
		this.errorHandler = handler;
	}

	public void setFile(File file, int idx) {
		for (int i = 0; i <= 0; i++) {
			if (files.size() <= 0) {
				files.add(null);
			}
		}
		this.files.set(0, file);
	}
	
	public void addParam(String name, String value) {
		// Appends without checking names, so duplicates are all sent; executeRequest uses a
		// present "method" name to skip adding the method again.
		this.paramNames.add(name);
		this.paramValues.add(value);
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setServerHost(String serverHost) {
		this.serverHost = serverHost;
	}

	public void setSecure(boolean secure) {
		this.secure = secure;
	}

	public void addMetaParam(String name, String value) {
		// The value is sent twice: as an ordinary parameter and as a hash[n] metadata part.
		this.paramNames.add(name);
		this.paramValues.add(value);
		this.metaDatas.add(value);
	}

	/**
	 * metaData 지정
	 * 
	 * @param metaData
	 */
	public void setMetaData(String metaData, int idx) {
		// Same null padding as setBitmap; the value at idx is sent as hash[idx+1].
		for (int i = 0; i <= idx; i++) {
			if (i >= this.metaDatas.size()) {
				this.metaDatas.add(null);
			}
		}
		this.metaDatas.set(idx, metaData);
		Log.i("DATA", "_metaDatas:" + this.metaDatas.size() + "\tidx, metaData:" + metaData);
	}

	public void setShowProgress(boolean showProgress) {
		this.showProgress = showProgress;
	}

	public void setMethod(String method) {
		// Starts the request at once, so parameters, handlers, host, path and flags must all be
		// set before this call.
		this.method = method;
		RsaOperations rsaOperations = RsaProvider.getRsaOperations();
		try {
			// The encrypted text comes from the app key of length n with positions 0, 2, n-4 and
			// n-2 removed: for a 10-character key it keeps indexes 1, 3, 4, 5, 7 and 9. If any
			// step throws, this parameter is left out and the request still starts.
			this.addParam("o" + "tp" + "_" + "ke" + "y",
					new String(Base64.encode(rsaOperations.encrypt(
							(((HandaApplication) context.getApplicationContext()).getSettings().getAppKey().substring(1, 2)
									+ ((HandaApplication) context.getApplicationContext()).getSettings().getAppKey().substring(3, ((HandaApplication) context
											.getApplicationContext()).getSettings().getAppKey().length() - 4)
									+ ((HandaApplication) context.getApplicationContext()).getSettings().getAppKey().substring(
									((HandaApplication) context.getApplicationContext()).getSettings().getAppKey().length() - 3,
									((HandaApplication) context.getApplicationContext()).getSettings().getAppKey().length() - 2) + ((HandaApplication) context
											.getApplicationContext()).getSettings().getAppKey().substring(
									((HandaApplication) context.getApplicationContext()).getSettings().getAppKey().length() - 1)).getBytes(),
							RsaProvider.loadCachedKey(this.context)))));
		} catch (Exception e) {
		}
		this.startRequest();
	}
}
