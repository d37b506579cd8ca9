/*
 * Runs one ad slot end to end. loadAd builds a request URL and fetches it on a new thread, then
 * posts the answer to the main thread. There, show parses the JSON, fills a WebView with its html,
 * attaches it through attachToLayout and placement, tells the listener and, for banners and
 * floating ads, schedules the next load. The generation counter ties answers to requests: loadAd
 * and stopAd both advance it, so only the newest request's answer is shown. All view work and all
 * listener calls happen on the main thread.
 */
package kr.co.ad;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.mobile.chatting.R;
import com.rentanix.adlib.AdError;
import com.rentanix.adlib.platform.AdPlatform;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * The base of the Gapping ad views: AdBanner and the mediation's AdlibGappingAd and
 * AdlibIconAd. loadAd asks the ad server for an ad of a placement and type, shows the page
 * of the answer in a WebView, placed in the layout (or the activity's content view) at the ad's
 * position, and tells the listener.
 */
public class AdViewBase {
	/** The ad server. A setting: it points at the stand-in server on this machine. */
	public static String serverUrl = "http://127.0.0.1:18080/gapping/ad";

	protected final Context context;
	protected AdListener listener;
	/** Where the ad sits: a FloatingPosition or VirtualAdStyle value, or "BOTTOM". */
	protected String position;
	protected String lastAdId;
	protected AdType adType;
	protected boolean keepAlive;
	/** True once an ad has been received, so that it can be attached. */
	protected boolean initialized;
	protected FrameLayout layout;
	/** Floating ads: margins as fractions of the screen, and the size of the icon. */
	protected float offsetX, offsetY, scale = 1f;
	protected boolean loadOnAttach, fallbackOnError, active;
	/** True while a request is out. */
	protected boolean pending;
	protected WebView adView;
	/** Shows a close button on the ad. */
	boolean closeButton;

	private FrameLayout frame;
	private boolean refreshEnabled = true;
	private boolean muted;
	/** Counts loads and stops, so that an answer to an older request is dropped. */
	private int generation;
	private final Handler main = new Handler(Looper.getMainLooper());
	/**
	 * Reloads with the last placement and type. Every new load and every stop removes it from the
	 * main handler, so at most one reload is waiting.
	 */
	private final Runnable refresh = () -> loadAd(lastAdId, adType);

	public AdViewBase(Context context) {
		this(context, null);
	}

	public AdViewBase(Context context, FrameLayout layout) {
		this.context = context;
		this.layout = layout;
	}

	public void loadAd(String adId, AdType type) {
		lastAdId = adId;
		adType = type;
		pending = true;
		main.removeCallbacks(refresh);
		final int request = ++generation;
		// Example: placement "a b", type BANNER, a null position and no mute give
		// "?placement=a+b&type=BANNER&position=&mute=0".
		final String url = serverUrl + "?placement=" + encode(adId) + "&type=" + type.name()
				+ "&position=" + encode(position) + "&mute=" + (muted ? 1 : 0);
		new Thread(() -> {
			String answer;
			try {
				// Any failure, whether an HTTP error status, a timeout or an unreachable host,
				// ends as a null answer, which show reports as NETWORK_ERROR.
				answer = new String(get(url), "UTF-8");
			} catch (Exception e) {
				answer = null;
			}
			final String body = answer;
			main.post(() -> {
				// An answer whose request number is no longer the current generation belongs to a
				// replaced load or a stopped ad. It is dropped without reaching the listener.
				if (request == generation) show(body);
			});
		}).start();
	}

	private void show(String body) {
		pending = false;
		JSONObject ad = null;
		try {
			// A null body makes the constructor throw too, so both a failed fetch and a non-JSON
			// answer leave ad null.
			ad = new JSONObject(body);
		} catch (Exception e) {
			// no answer, or not JSON
		}
		// JSON whose result is not "OK" means the server had no ad (NO_AD); no JSON at all means
		// NETWORK_ERROR. A failure schedules no reload.
		if (ad == null || !"OK".equals(ad.optString("result"))) {
			if (listener != null) listener.onFailedToReceiveAd(ad == null ? AdError.NETWORK_ERROR : AdError.NO_AD);
			return;
		}
		if (adView == null) {
			// One WebView is made per instance and reused by later loads until destroy clears it.
			adView = new WebView(context);
			adView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					if (listener != null) {
						listener.onReceiveEvent(AdEvent.CLICK);
						listener.onReceivedInteraction(url);
					}
					// Returning true keeps the link out of the ad's own WebView; the listener gets
					// the click and the URL and decides where the link opens.
					return true;
				}
			});
		}
		// The server URL is the base, so relative links and resources in the html resolve against
		// it.
		adView.loadDataWithBaseURL(serverUrl, ad.optString("html"), "text/html", "utf-8", null);
		initialized = true;
		attachToLayout();
		if (listener != null) {
			listener.onReceiveAd();
			// SHOWN is sent only when attaching found a target, since without a layout or an
			// Activity the frame has no parent.
			if (frame != null && frame.getParent() != null) listener.onChangeStatus(AdStatus.SHOWN);
		}
		if (refreshEnabled && (adType == AdType.BANNER || adType == AdType.FLOATING)) {
			// Example: the default 5 minutes schedules a reload after 300000 ms. Virtual ads and
			// interstitials are never reloaded here.
			main.postDelayed(refresh, AdPlatform.getInstance().settings.getRefreshMinutes() * 60000L);
		}
	}

	/** Puts the ad into the layout, or the activity's content view, at its position. */
	protected void attachToLayout() {
		// Without a layout, the Activity's content view is used. A context that is not an
		// Activity, with no layout, leaves the ad unattached.
		FrameLayout target = layout != null ? layout
				: context instanceof Activity ? (FrameLayout) ((Activity) context).findViewById(android.R.id.content) : null;
		if (adView == null || target == null) return;
		if (frame == null) {
			frame = new FrameLayout(context);
			frame.addView(adView, new FrameLayout.LayoutParams(-1, -1));
		}
		// The id check keeps repeated attaches from adding a second close button.
		if (closeButton && frame.findViewById(R.id.gapping_close) == null) {
			ImageView close = new ImageView(context);
			close.setId(R.id.gapping_close);
			close.setImageResource(R.drawable.gapping_close);
			close.setOnClickListener(view -> {
				stopAd();
				if (listener != null) listener.onChangeStatus(AdStatus.CLOSED);
			});
			frame.addView(close, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.RIGHT));
		}
		// A view can have only one parent, so the frame is detached before it is added again;
		// attaching again also reapplies the placement.
		if (frame.getParent() != null) ((ViewGroup) frame.getParent()).removeView(frame);
		target.addView(frame, placement());
	}

	private FrameLayout.LayoutParams placement() {
		// Interstitials fill the target (-1 is MATCH_PARENT) and ignore position.
		if (adType == AdType.INTERSTITIAL_OLD) return new FrameLayout.LayoutParams(-1, -1);
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		String at = position == null ? "" : position;
		// Example: position "LEFT" for a floating ad gives LEFT|TOP, while "BOTTOM" for a banner
		// gives CENTER_HORIZONTAL|BOTTOM.
		int gravity = at.contains("LEFT") ? Gravity.LEFT : at.contains("RIGHT") ? Gravity.RIGHT : Gravity.CENTER_HORIZONTAL;
		// Banners sit at the bottom and floating ads at the top unless the position says otherwise.
		gravity |= at.contains("TOP") || (adType == AdType.FLOATING && !at.contains("BOTTOM")) ? Gravity.TOP : Gravity.BOTTOM;
		// Banners span the width and are 50 dp high, which is 100 px at density 2.
		if (adType != AdType.FLOATING) return new FrameLayout.LayoutParams(-1, (int) (50 * dm.density), gravity);
		// Floating ads are square, 60 dp times scale: density 2 and scale 1.5 give 180 px.
		int side = (int) (60 * dm.density * scale);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(side, side, gravity);
		// The margins are fractions of the screen: offsetX 0.05 on a screen 1080 px wide gives 54
		// px on the left and on the right.
		params.leftMargin = params.rightMargin = (int) (offsetX * dm.widthPixels);
		params.topMargin = params.bottomMargin = (int) (offsetY * dm.heightPixels);
		return params;
	}

	/** Stops the ad: drops a pending answer and the refresh, and takes the ad off the screen. */
	protected void stopAd() {
		// Advancing the generation makes a load still in flight drop its answer.
		generation++;
		pending = false;
		main.removeCallbacks(refresh);
		if (frame != null && frame.getParent() != null) ((ViewGroup) frame.getParent()).removeView(frame);
	}

	protected void handleFailure() {
		stopAd();
	}

	protected void destroy() {
		stopAd();
		// The WebView is destroyed and forgotten, so the next load builds a new one inside a new
		// frame.
		if (adView != null) adView.destroy();
		adView = null;
		frame = null;
		initialized = false;
	}

	/** Banner and floating ads reload every AdPlatform refresh period while refresh is enabled. */
	protected void setRefreshEnabled(boolean enabled) {
		refreshEnabled = enabled;
		// Turning refresh off also cancels a reload already scheduled. Turning it on schedules
		// nothing until the next ad arrives.
		if (!enabled) main.removeCallbacks(refresh);
	}

	public void onResume() {
		// Re-enables refresh for the next received ad but does not start a load itself.
		refreshEnabled = true;
		if (adView != null) adView.onResume();
	}

	public void onPause() {
		if (adView != null) adView.onPause();
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void setGappingMenuState(GappingMenuState state) {
		// Any other state, null included, stops new close buttons from being added; a button
		// already in the frame stays.
		closeButton = state == GappingMenuState.CLOSE_EXCEPT;
	}

	/** The next ads are asked for muted. */
	public void mediaMute(boolean mute) {
		muted = mute;
	}

	/** Downloads the ad engine's package from url into the files folder. */
	public void downloadEngine(final String url, final DownloadCallback callback) {
		new Thread(() -> {
			File file = new File(context.getFilesDir(), "gapping.pak");
			boolean saved;
			try (OutputStream out = new FileOutputStream(file)) {
				out.write(get(url));
				saved = true;
			} catch (Exception e) {
				saved = false;
			}
			final boolean done = saved;
			main.post(() -> {
				// Runs on the main thread, with the saved file's path or with GAPPING_NO_PAK for
				// any failure.
				if (done) callback.onDownloaded(file.getPath());
				else callback.onFailed(AdError.GAPPING_NO_PAK);
			});
		}).start();
	}

	private static byte[] get(String url) throws Exception {
		// Blocking call, used only from the background threads this class starts; connecting and
		// each read may wait up to 10 s.
		HttpURLConnection http = (HttpURLConnection) new URL(url).openConnection();
		http.setConnectTimeout(10000);
		http.setReadTimeout(10000);
		try (InputStream in = http.getInputStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
			return out.toByteArray();
		} finally {
			http.disconnect();
		}
	}

	private static String encode(String value) {
		try {
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}
}
