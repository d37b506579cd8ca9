package com.kakao.adfit.publisher;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.webkit.WebSettings.RenderPriority;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kakao.adfit.common.network.TraceRequest;
import com.kakao.adfit.common.report.ErrorReporter;
import com.kakao.adfit.common.util.PermissionUtil;
import com.kakao.adfit.common.util.UnitConverter;
import com.kakao.adfit.publisher.impl.AdCache;
import com.kakao.adfit.publisher.impl.AdCommon;
import com.kakao.adfit.publisher.impl.AdError;
import com.kakao.adfit.publisher.impl.AdException;
import com.kakao.adfit.publisher.impl.AdItem;
import com.kakao.adfit.publisher.impl.AdRefresher;
import com.kakao.adfit.publisher.impl.PublisherWebView;
import com.kakao.adfit.publisher.impl.loader.AdLoader;

import java.util.HashMap;
import java.util.Map;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 광고를 위한 View(WebView)객체.<br>
 * View는 AdItem에서 입력받은 HTML 소스를 Webview에 표시 한다.
 *
 */
public class AdView extends RelativeLayout implements OnGlobalLayoutListener {

	/**
	 * 애니메이션 연출을 위한 enum type
	 */
	public enum AnimationType {
		/**
		 * 애니메이션 미표시
		 */
		NONE,
		/**
		 * 좌우방향 뒤집기(flip) 적용
		 */
		FLIP_HORIZONTAL,
		/**
		 * 상하방향 뒤집기(flip) 적용
		 */
		FLIP_VERTICAL,
		/**
		 * 좌측 스크롤(Slide) 적용
		 */
		SLIDE,
		/**
		 * 페이드 효과
		 */
		FADE
	}

	/**
	 * Ad의 현재 상태 정보를 담고 있는 Enum Type
	 */
	public enum ViewState {
		/** 광고 갱신 가능 상태, 최초 AdView 생성시 해당 상태 */
		REFRESH,
		/** 광고 클릭 가능한 상태 */
		DEFAULT,
		/** 광고가 클릭된 상태 */
		OPENED;

		/**
		 * 광고 상태가 OPENED 상태인지 여부 확인
		 * 
		 * @return Ad의 상태가 OPENED 상태이면 true, 그렇지 않으면 false.
		 */
		public final boolean isOpened() {
			return this.equals(OPENED);
		}

		/**
		 * 광고 상태가 REFRESH 상태인지 여부 확인
		 * 
		 * @return Ad의 상태가 REFRESH 상태이면 true, 그렇지 않으면 false.
		 */
		public final boolean isRefresh() {
			return this.equals(REFRESH);
		}
	}

	/**
	 * AdFit View 의 가로 Default 길이.<br>
	 * 320dp
	 * 
	 * */
	public final static int AD_WIDTH_DP = 320;

	/**
	 * AdFit View 의 세로 Default 길이.<br>
	 * 50dp
	 * */
	public final static int AD_HEIGHT_DP = 50;
	
	/**
	 * Refresh intervals are in seconds.
	 */
	private static final int defaultRefreshInterval = 60;
	private static final int minRefreshInterval = 10;
	private static final int maxRefreshInterval = 120;

	static final String logTag = AdView.class.getSimpleName();

	/** Ad Click 처리 후 클라이언트에게 이벤트 전달을 위한 리스너 */
	private OnAdClickedListener adClickedListener;
	/** Ad 광고 예정 이벤트 전달을 위한 리스너 */
	private OnAdWillLoadListener adWillLoadListener;
	/** Ad 광고 로딩 완료 이벤트 전달을 위한 리스너 */
	private OnAdLoadedListener adLoadedListener;
	/** Ad 광고 로딩 실패 이벤트 전달을 위한 리스너 */
	private OnAdFailedListener adFailedListener;
	/** Ad 팝업 닫힘 이벤트 전달을 위한 리스너 */
	private OnAdClosedListener adClosedListener;
	/**
	 * Cleared by the first successful swap. Until then, ads are shown without animation.
	 */
	private final AtomicBoolean firstDraw = new AtomicBoolean(true);

	/**
	 * View의 active WebView Index.
	 */
	protected int activeIndex = 1;
	protected int nextIndex = 0;

	/**
	 * 광고의 HTML 소스를 표시하기 위한 WebView Layer.
	 */
	protected PublisherWebView[] webViews;
	private RelativeLayout container = null;

	/**
	 * Ad View의 Width을 지정한다.
	 */
	private int adWidth = AD_WIDTH_DP;

	/**
	 * Ad View의 Height을 지정한다.
	 */
	private int adHeight = AD_HEIGHT_DP;

	/** Ad View의 현재 상태 값을 가진다. */
	ViewState viewState = ViewState.REFRESH;

	/** 광고 요청에 대한 주기를 설정한다. (10초 이상만 가능) */
	private int requestInterval = AdView.defaultRefreshInterval;

	/**
	 * 발행된 광고에 대한 고유 ID를 설정한다.
	 */
	private String clientId = null;

	/** AdView의 윈도우 표시 상태. */
	private boolean viewVisible = false;

	/** WebView의 렌더 우선순위. */
	private RenderPriority renderPriority = null;

	/**
	 * 광고 리프레쉬 처리기.
	 */
	AdRefresher adRefresher;

	/**
	 * 광고 교체 애니메이션 처리기
	 */
	private AdLoader adLoader = null;

	private Animation animationHide = null;
	private Animation animationShow = null;
	private AnimationType animationType = AnimationType.NONE;

	public AdView(Context context) {
		this(context, null, 0);
	}

	public AdView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public AdView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// In the layout editor nothing is initialised. onAttachedToWindow draws a placeholder
		// instead.
		if (isInEditMode()) {
			return;
		}

		// 오류 보고 초기화
		ErrorReporter.getInstance().init(context.getApplicationContext(), "YOUR_ERROR_REPORTER_KEY");
		ErrorReporter.getInstance().start();

		if (attrs != null) {
			readAttributes(context, attrs);
		}

		this.renderPriority = RenderPriority.NORMAL;
		// viewVisible starts from the inflated visibility, since setVisibility may not be called.
		viewVisible = (getVisibility() == View.VISIBLE);
	}

	/**
	 * index 위치의 WebView 내용을 비우고 리스너를 설정한다.<br>
	 * 해당 WebView가 null 인경우 새로 생성한다.
	 * */
	private PublisherWebView prepareWebView(int index) {
		// Returns null if initialize has not created the container yet, or if creating the view
		// failed. In the failure case the error has already been reported.
		PublisherWebView webView = null;

		if (this.container != null) {
			try {
				if (this.webViews[index] == null) {
					AdCommon.debug(AdView.logTag, "WEBVIEW #" + index + " 생성!!");
					this.webViews[index] = new PublisherWebView(getContext());
				}

				this.webViews[index].clearContent();
				bindWebViewListeners(this.webViews[index]);

				// The prepared view stays GONE until swapActiveView shows it.
				this.webViews[index].setVisibility(View.GONE);

				webView = this.webViews[index];
			}
			catch (Exception e) { // WebView 생성 또는 초기화 실패
					ErrorReporter.getInstance().report(e);
					adFailed(AdError.AD_DOWNLOAD_ERROR_SDKEXCEPTION, e.toString());
			}
		}

		return webView;
	}

	/**
	 * XML에 기술되어있는 속성을 처리한다.
	 * */
	private void readAttributes(Context context, AttributeSet attr) {
		if (context != null && attr != null) {
			// A null namespace reads the unprefixed XML attribute. Without it the interval
			// defaults to 60 seconds.
			setRequestInterval(attr.getAttributeIntValue(null, "refreshInterval", AdView.defaultRefreshInterval));
			final String tempClientId = attr.getAttributeValue(null, "clientId");
			this.adWidth = attr.getAttributeIntValue(null, "adWidth", AdView.AD_WIDTH_DP);
			this.adHeight = attr.getAttributeIntValue(null, "adHeight", AdView.AD_HEIGHT_DP);

			// A blank or whitespace-only clientId in XML is ignored.
			if (tempClientId != null && !tempClientId.trim().equals("")) {
				setClientId(tempClientId);
			}
		}
	}

	private void handleAdClick(final AdItem adItem) {
		this.viewState = ViewState.OPENED;

		AdCommon.debug(AdView.logTag, "adClicked");
		AdCommon.debug(AdView.logTag, "adClicked - turl : " + adItem.getTurl());

		if (adItem != null && adItem.getTurl() != null) {
			requestClickTrace(adItem.getTurl());
		}

		if (this.adClickedListener != null) {
			this.adClickedListener.OnAdClicked();
		}
	}

	/**
	 * WebView Event Listener 설정.
	 */
	private void bindWebViewListeners(final PublisherWebView webView) {
		if (webView != null) {
			webView.setOnReadyListener(new PublisherWebView.ReadyListener() {
				@Override
				public void onReady() {
					AdCommon.debug(logTag, "!!!! onShowAdScreen !!!!");
					if (showAd()) {
						notifyAdLoaded();
					}
				}
			});

			webView.setOnErrorListener(new PublisherWebView.ErrorListener() {
				@Override
				public void onError(String description, String url) {
					adFailed(AdError.AD_DOWNLOAD_ERROR_FAILTODRAW, AdError.AD_DOWNLOAD_ERROR_FAILTODRAW.toString() + " : "
							+ description + " on " + url);
				}
			});

			webView.setOnCloseListener(new PublisherWebView.CloseListener() {
				@Override
				public void onClose() {
					AdCommon.debug(logTag, "!!!! onClose !!!!");
					// Closing re-enables the auto refresh that handleOpenRequest turned off. The
					// listeners are told first, while the ad is still OPENED.
					onAdClosed();
					if (AdView.this.adRefresher != null) {
						AdView.this.adRefresher.setAutoRefreshEnabled(true);
					}
				}
			});
		}
	}

	private void removeWebView(int index) {
		// Exceptions while removing or destroying a WebView are swallowed, so teardown continues.
		try {
			if (this.webViews[index] != null) {
				AdCommon.debug(logTag, "WEBVIEW #" + index + " 제거!!");
				this.container.removeView(this.webViews[index]);
				this.webViews[index].destroy();
				this.webViews[index] = null;
			}
		}
		catch (Exception e) {
		}
	}

	/**
	 * HTML타입 광고에 대한 화면처리를 수행한다.
	 * 
	 * @param adItem
	 */
	private void updateHtmlAd(final AdItem adItem) {
		AdCommon.debug(logTag, "광고 View 영역 갱신 (타입 : HTML)");
		PublisherWebView webView = prepareWebView(nextIndex);
		if (webView != null) {
			webView.setOnGestureSingleTapUpListener(null);
			webView.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Touches are consumed while in REFRESH state, so the user cannot interact
					// with an ad that is still loading. In DEFAULT or OPENED the WebView gets
					// them.
					return !viewState.equals(ViewState.DEFAULT) && !viewState.equals(ViewState.OPENED);
				}
			});

			webView.setOnOpenListener(new PublisherWebView.OpenListener() {
				@Override
				public void onOpen() {
					handleOpenRequest(adItem);
				}
			});

			webView.setOnGestureSingleTapUpListener(new PublisherWebView.TapListener() {
				@Override
				public boolean onSingleTapUp(MotionEvent e) {
					boolean adUseable = (adItem != null);
					boolean webViewUseable = true;
					if (webView.isClickable()) {
						// A tap with a negative coordinate is treated as outside the ad and opens
						// nothing.
						if (e.getX() < 0 || e.getY() < 0) {
							webViewUseable = false;
						}
					}
					else {
						webViewUseable = false;
					}

					if (adUseable && webViewUseable) {
						// Appends the tap position in dp to the trace URL. For example, a tap at
						// 30x40 dp on "...?a=1" gives "...?a=1&oxy=30x40".
						String oxyParams = "&oxy=" + UnitConverter.pxToDp(e.getX(), getContext()) + "x"
								+ UnitConverter.pxToDp(e.getY(), getContext());
						if (adItem.getTurl() != null && adItem.getTurl().indexOf("?") >= 0) {
							String url = adItem.getTurl();
							// An earlier oxy value is cut off first, so repeated taps keep one
							// position rather than piling them up. Everything after "&oxy" is
							// dropped with it.
							if (adItem.getTurl().indexOf("oxy") >= 0) {
								url = url.split("&oxy")[0];
							}

							adItem.setTurl(url + oxyParams);
						}
						if (webView.getOnOpenListener() != null) {
							webView.getOnOpenListener().onOpen();
						}
					}

					return true;
				}
			});

			webView.loadHtmlContent(adItem.getHtml());
		}
	}

	private void requestClickTrace(String traceUrl) {
		if (traceUrl != null && traceUrl.length() > 0) {
			AdCommon.debug(logTag, "Ad Click Trace Request URL : " + traceUrl);

			new TraceRequest(getContext()).setUrl(traceUrl).send();
		}
	}

	/**
	 * dp 를 pixel로 변환
	 * 
	 * @param dp 변환할 dp 값
	 * @return int 변환된 pixel 값
	 */
	private int dpToPx(int dp) {
		final float scale = getContext().getResources().getDisplayMetrics().density;
		// The result is truncated, not rounded. For example, 50 dp at density 1.5 gives 75, and
		// 320 dp at 1.33 gives 425.
		return (int) (dp * scale);
	}

	/**
	 * 광고 닫힘 이벤트에 대한 처리기. (OnAdClosedListener에게 이벤트 전달)
	 */
	final void onAdClosed() {
		AdCommon.debug(logTag, "adClosed");
		if (this.adClosedListener != null) {
			// Listeners hear about a close only if the ad was opened. The state returns to DEFAULT
			// either way.
			if (getAdViewState().isOpened()) {
				this.adClosedListener.OnAdClosed();
			}
		}

		resetAdViewState();
	}

	private void handleOpenRequest(final AdItem adItem) {
		// Only an ad in DEFAULT state (loaded, not yet opened) reacts to an open request. Auto
		// refresh stops while the ad stays opened.
		if (this.viewState.equals(ViewState.DEFAULT)) {
			if (this.adRefresher != null) {
				this.adRefresher.setAutoRefreshEnabled(false);
			}
			handleAdClick(adItem);
		}
	}

	/**
	 * View를 초기화한다.
	 */
	private void initialize() {
		AdCommon.debug(logTag, "initialize");
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
		getViewTreeObserver().addOnGlobalLayoutListener(this);

		this.setHorizontalScrollBarEnabled(false);
		this.setVerticalScrollBarEnabled(false);
		this.setBackgroundDrawable(null);

		// 광고 컨테이너 생성
		this.container = new RelativeLayout(getContext());
		// The container stays hidden until showAd makes the first ad visible.
		this.container.setVisibility(View.GONE); // default invisible
		this.container.setGravity(Gravity.CENTER);
		this.container.setBackgroundDrawable(null);

		RelativeLayout.LayoutParams layoutParams;
		layoutParams = new LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, dpToPx(this.adHeight));
		layoutParams.addRule(RelativeLayout.BELOW);
		addView(this.container, layoutParams);

		// Exactly two slots, matching the modulo-2 index swap.
		this.webViews = new PublisherWebView[2];

		Context context = getContext();
		boolean hasValidPermissions = checkPermissions();

		// Without both permissions, adRefresher and adLoader stay null, so no ad is ever requested
		// or animated.
		if (hasValidPermissions) {
			this.adRefresher = new AdRefresher(this) {
				public void updateAd(final AdItem adItem) {
					try {
						if (adItem != null) {
							// The state goes back to REFRESH so that showAd accepts this ad.
							viewState = ViewState.REFRESH;
							updateHtmlAd(adItem);
						}
						else {
							adFailed(AdError.AD_DOWNLOAD_ERROR_NOAD, AdError.AD_DOWNLOAD_ERROR_NOAD.toString());
						}
					}
					catch (Exception e) {
						// The failing ad's HTML is attached to the error report before sending.
						if (adItem != null) {
							Map<String, String> meta = new HashMap<String, String>();
							meta.put("adfit_ad_html", adItem.getHtml());
							ErrorReporter.getInstance().addExtras(meta);
						}
						ErrorReporter.getInstance().report(e);
					}
				}
			};
			// Refresh starts disabled. onWindowVisibilityChanged, setVisibility or resume turn it
			// on.
			this.adRefresher.setAutoRefreshEnabled(false);
			AdCommon.info("Activated AdFit Ad");

			/* AdLoader */
			this.adLoader = new AdLoader(this, new AnimationListener() {
				@Override
				public void onAnimationEnd(Animation animation) {
					// The swap is posted rather than run inside the animation callback.
					new Handler().post(new Runnable() {
						@Override
						public void run() {
							swapActiveView();

						}
					});
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationStart(Animation animation) {
					// Once the outgoing ad starts hiding, it loses its tap handler and every URL
					// load is refused. A tap during the transition then cannot open the old ad.
					if (animation.equals(getAnimationHide())) {
						try {
							if (getActiveView() != null) {
								getActiveView().setOnGestureSingleTapUpListener(null);
								getActiveView().setWebViewClient(new WebViewClient() {
									@Override
									public boolean shouldOverrideUrlLoading(WebView view, String url) {
										AdCommon.debug(AdView.logTag, "!!! Ad has been changing. Not allowed url moving !!!");
										return true;
									}
								});
							}
						}
						catch (Exception e) {
							ErrorReporter.getInstance().report(e);
						}
					}
				}
			});
		}
		else {
			String errMessage = "Ensure that you add the INTERNET, ACCESS_NETWORK_STATE in your AndroidManifest.xml";
			AdCommon.error(errMessage);
			adFailed(AdError.AD_DOWNLOAD_ERROR_PERMISSION_DENIED, errMessage);
			setAnimationType(AnimationType.NONE);

			new AlertDialog.Builder(context).setIcon(android.R.drawable.ic_dialog_alert).setTitle("AdFit Android SDK").setMessage(errMessage)
					.setCancelable(false).show();
		}
	}

	private boolean checkPermissions() {
		boolean hasValidPermissions = true;
		if (!PermissionUtil.hasPermission(getContext(), "android.permission.INTERNET")) {
			String errMessage = "android.permission.INTERNET permission must be added in AndroidManifest.xml!";
			AdCommon.error(errMessage);
			hasValidPermissions = false;
		}

		if (!PermissionUtil.hasPermission(getContext(), "android.permission.ACCESS_NETWORK_STATE")) {
			String errMessage = "android.permission.ACCESS_NETWORK_STATE permission must be added in AndroidManifest.xml!";
			AdCommon.error(errMessage);
			hasValidPermissions = false;
		}
		else {
			// This branch never changes the result. Both permissions are checked so each missing
			// one gets logged.
			hasValidPermissions = true && hasValidPermissions;
		}

		return hasValidPermissions;
	}

	/**
	 * Ad 데이터를 화면에 표시.
	 */
	final boolean showAd() {
		boolean returnVal = false;

		// An ad is only drawn in REFRESH state. updateAd sets that state just before loading, and
		// notifyAdLoaded moves it to DEFAULT afterwards.
		if (this.container != null && this.webViews != null && this.viewState == ViewState.REFRESH) {
			if (this.container != null && this.container.getVisibility() != View.VISIBLE) {
				this.container.setVisibility(View.VISIBLE); // container visible
			}

			// applyAnimation runs before animationHide is started below. The very first ad is
			// never animated.
			if (!firstDraw.get() && this.adLoader != null) {
				this.adLoader.applyAnimation(this.animationType);
			}

			// The first ad, or any ad with no animation, is swapped in directly. Otherwise the
			// swap waits for onAnimationEnd of the hide animation.
			if (firstDraw.get() || this.animationType == AnimationType.NONE) {
				new Handler().post(new Runnable() {
					@Override
					public void run() {
						swapActiveView();
					}
				});

			}
			else if (this.viewVisible) {
				// View가 보이는 상태(viewVisible == true)에서 애니메이션 처리
				startAnimation(this.animationHide);
			}

			returnVal = true;
		}
		else {
			adFailed(AdError.AD_DOWNLOAD_ERROR_FAILTODRAW, AdError.AD_DOWNLOAD_ERROR_FAILTODRAW.toString());
		}

		return returnVal;
	}

	/**
	 * Two WebView slots work as a double buffer. activeIndex and nextIndex always differ, and each
	 * swap flips both. The new ad is prepared in nextIndex while activeIndex is on screen. Then
	 * the old active view is destroyed and the prepared one is shown. First swap, for example:
	 * active=1, next=0, slot 1 is empty so nothing is removed, and then active=0, next=1.
	 */
	final boolean swapActiveView() {
		boolean returnVal = false;

		if (this.webViews != null) {
			try {
				if (getActiveView() != null) {
					this.webViews[activeIndex].clearContent();
					this.webViews[activeIndex].setVisibility(View.INVISIBLE); // hide
					removeWebView(activeIndex);
				}

				// Both indices flip together, so the view that prepareWebView just filled becomes
				// the active one.
				nextIndex = (nextIndex + 1) % 2;
				activeIndex = (activeIndex + 1) % 2;

				if (this.webViews[activeIndex] != null) {
					this.webViews[activeIndex].setVisibility(View.VISIBLE); // show
					container.addView(webViews[activeIndex], new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
				}

				// 가장 최초에 광고가 표시되어야 한다면..
				if (firstDraw.get()) {
					firstDraw.set(false);
				}

				returnVal = true;
			}
			catch (Exception e) {
				ErrorReporter.getInstance().report(e);
				adFailed(AdError.AD_DOWNLOAD_ERROR_SDKEXCEPTION, e.toString());
			}
		}

		return returnVal;
	}

	/**
	 * 광고 로딩 성공을 개발자 인터페이스에 알린다.
	 */
	protected void notifyAdLoaded() {
		resetAdViewState();
		if (this.adLoadedListener != null) {
			this.adLoadedListener.OnAdLoaded();
		}
		else {
			AdCommon.info("Ad has been downloaded");
		}
	}

	/**
	 * 광고 로딩 예정을 개발자 인터페이스에 알린다.
	 */
	protected void notifyAdWillLoad(String url) {
		if (this.adWillLoadListener != null) {
			this.adWillLoadListener.OnAdWillLoad(url);
		}
		else {
			AdCommon.info("Ad will be loaded : " + url);
		}
	}

	/**
	 * 광고 요청에 대한 실패 처리를 리스너로 전달한다.
	 * 
	 * @param error 에러코드 값.
	 * @param message 에러에 대한 메시지 설명.
	 * 
	 */
	public void adFailed(final AdError error, final String message) {
		AdError newError = error;
		String newMessage = message;

		// A null error becomes SDKEXCEPTION, and a null message becomes the error's own text.
		if (newError == null) {
			newError = AdError.AD_DOWNLOAD_ERROR_SDKEXCEPTION;
		}

		if (newMessage == null) {
			newMessage = newError.toString();
		}

		if (this.adFailedListener != null) {
			this.adFailedListener.OnAdFailed(newError, newMessage);
		}
		else {
			AdCommon.warn("Ad downloading has been failed : " + newMessage);
		}
	}

	/**
	 * Ad View Destroy
	 * */
	public void destroy() {
		// The refresher is stopped first, so no new ad arrives while the WebViews are torn down. A
		// second call does nothing because both fields are null by then.
		if (this.adRefresher != null || this.webViews != null) {
			try {
				if (this.adRefresher != null) {
					this.adRefresher.destroy();
					this.adRefresher = null;
				}

				removeWebView(nextIndex);
				removeWebView(activeIndex);

				if (this.container != null) {
					// Remove AdView
					this.container.setVisibility(View.GONE);
					this.container.removeAllViews();
					this.container = null;
				}

				/* manually unregister the OnGlobalLayoutListener */
				getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
			catch (Exception ignore) {
				// Ignore
			}

			// This is set even if teardown threw, so getActiveView returns null afterwards.
			this.webViews = null;
			AdCommon.info("Terminated AdFit Ad");
		}
	}

	protected PublisherWebView getActiveView() {
		return (this.webViews != null) ? this.webViews[activeIndex] : null;
	}

	/**
	 * Ad의 상태 값을 반환한다.
	 * 
	 * @return ViewState Ad의 상태 값을 반환한다.
	 */
	public ViewState getAdViewState() {
		return this.viewState;
	}

	/**
	 * Ad 숨김 애니메이션.
	 * 
	 * @return Animation
	 */
	public Animation getAnimationHide() {
		return this.animationHide;
	}

	/**
	 * Ad 표시 애니메이션 설정.
	 * 
	 * @return Animation
	 */
	public Animation getAnimationShow() {
		return this.animationShow;
	}

	/**
	 * AdView에 설정된 Animation 타입 값을 반환한다.
	 * 
	 * @return Animation type 값.
	 */
	public AnimationType getAnimationType() {
		return this.animationType;
	}

	/**
	 * 발행된 광고에 대한 고유 ID 값을 반환한다.
	 * 
	 * @return 발행된 광고에 대한 고유 ID 값.
	 */
	public String getClientId() {
		return this.clientId;
	}

	public int getRequestInterval() {
		return this.requestInterval;
	}

	/**
	 * 광고 리프레시 스레드 우선순위 값 반환.
	 * 
	 * @return Returns priority of this view's thread (values between
	 *         {@link Thread#MIN_PRIORITY} and {@link Thread#MAX_PRIORITY}),
	 *         or 0 if there is no refresher.
	 */
	public int getThreadPriority() {
		// Returns 0 when there is no refresher.
		return (this.adRefresher != null ? this.adRefresher.getThreadPriority() : 0);
	}

	/**
	 * @return WebView 렌더 우선순위.
	 * 
	 * @see android.webkit.WebSettings.RenderPriority
	 */
	public RenderPriority getWebViewRenderPriority() {
		return this.renderPriority;
	}

	/**
	 * AdCache에 Ad가 있는지 여부를 반환한다.
	 * 
	 * @return boolean 값.
	 */
	public boolean hasAd() {
		return (AdCache.getCached(getRequestInterval()) != null);
	}

	/**
	 * AdView의 윈도우 표시 상태 반환.
	 * 
	 * @return View가 표시되면 true, 그렇지 않으면 false.
	 */
	public boolean isViewVisible() {
		return this.viewVisible;
	}

	/**
	 * Activity가 생성될때 초기화한다.
	 * */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		if (!isInEditMode()) {
			// initialize runs only while the WebView array is null: the first time, and again
			// after destroy(). A refresher dropped by onGlobalLayout or missing permissions stays so.
			if (this.webViews == null) { // first time create
				initialize();
			}
		}
		else {
			this.container = new RelativeLayout(getContext());
			this.container.setVisibility(View.VISIBLE);
			this.container.setGravity(Gravity.CENTER);
			this.container.setBackgroundColor(Color.argb(0xFF, 0x00, 0x99, 0xCC)); // LIGHT BLUE

			TextView textView = new TextView(getContext());
			textView.setTextColor(Color.WHITE);
			// The placeholder text is half the ad height. For example, 50 gives 25.
			textView.setTextSize(this.adHeight / 2);
			textView.setText("AdFit Ad Area");
			textView.setGravity(Gravity.CENTER);
			LayoutParams layoutParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			layoutParams.addRule(CENTER_IN_PARENT);
			this.container.addView(textView, layoutParams);

			layoutParams = new LayoutParams(LayoutParams.FILL_PARENT, dpToPx(this.adHeight));
			layoutParams.addRule(RelativeLayout.BELOW);
			addView(this.container, layoutParams);

			setVisibility(View.VISIBLE);
		}

		AdCommon.debug(logTag, "onAttachedToWindow()");
	}

	/**
	 * Activity가 파괴될때 처리한다.
	 * */
	@Override
	protected void onDetachedFromWindow() {
		AdCommon.debug(logTag, "onDetachedFromWindow()");

		if (this.adRefresher != null) {
			AdCommon.warn("Ad has been detached from window. Stop ad refresh.");
			// Detaching only pauses refresh. Nothing is destroyed here.
			this.adRefresher.setAutoRefreshEnabled(false);
		}
		super.onDetachedFromWindow(); // must call super
	}

	/**
	 * @see android.view.ViewTreeObserver.OnGlobalLayoutListener#onGlobalLayout()
	 */
	@SuppressLint("NewApi")
	@Override
	public void onGlobalLayout() {
		int adWidth = dpToPx(this.adWidth);
		int adHeight = dpToPx(this.adHeight);
		int viewWidth = getMeasuredWidth();
		int viewHeight = getMeasuredHeight();

		// A zero measurement means layout has not happened yet and is ignored. A view smaller than
		// the ad size stops requests for good, because the refresher and this listener are both
		// removed. For example, at density 2, 320x50 dp needs 640x100 px, so a 600 px wide view
		// fails.
		if ((viewWidth > 0 && viewHeight > 0) && (viewWidth < adWidth || viewHeight < adHeight)) {
			if (this.adRefresher != null) {
				this.adRefresher.destroy();
				this.adRefresher = null;
			}

			getViewTreeObserver().removeGlobalOnLayoutListener(this);
			String message = "AdFit view should be displayed at least " + this.adWidth + " DIP x "
					+ this.adHeight + "DIP resolution. Stop Ad Request.";
			adFailed(AdError.AD_DOWNLOAD_ERROR_FAILTODRAW, message);
		}
	}

	/**
	 * 윈도우 표시 상태 변화에 따라 Ad Refresh 처리를 한다.
	 * */
	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);

		// Auto refresh is only enabled once a non-empty clientId is set.
		if (getClientId() != null && getClientId().length() > 0) {
			// AdView가 윈도우 계층에 속한 상태에서 윈도우 상태(visibility) 변화.
			if (this.adRefresher != null) {
				this.adRefresher.setAutoRefreshEnabled(visibility == View.VISIBLE);
			}
		}
	}

	/**
	 * 광고 리프레시 일시 중단.
	 */
	public void pause() {
		if (this.adRefresher != null) {
			AdCommon.info("Pause ad refresh");
			this.adRefresher.setAutoRefreshEnabled(false);
		}
	}

	/**
	 * 테스트 전용 Ad Reload.<br>
	 * Test 용으로 RefreshInterval Skip<br>
	 * */
	public void refresh() {
		// This only works in test mode. The forced refresh runs on a new thread.
		if (AdCommon.isTestMode() && this.adRefresher != null) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					AdCommon.info("Resume ad refresh forcefully");
					AdView.this.adRefresher.requestForceRefresh();
				}
			}).start();
		}
	}

	/**
	 * Ad의 상태 값을 reset 한다.
	 * 
	 * @see ViewState
	 */
	public void resetAdViewState() {
		this.viewState = ViewState.DEFAULT;
	}

	/**
	 * 광고 리프레시 재시작.
	 */
	public void resume() {
		if (this.adRefresher != null) {
			AdCommon.info("Resume ad refresh");
			this.adRefresher.setAutoRefreshEnabled(true); // schedule AdReload
		}
	}

	/**
	 * Ad Cache 사용 여부 설정
	 * @param isUseCache Cache 사용 여부
	 */
	public void setAdCache(boolean isUseCache){
		AdCommon.setUseAdCache(isUseCache);
	}

	/**
	 * AdFit Ad Unit Size 설정.<br>
	 * 320x50 보다 작거나 형식이 잘못된 경우 기본값(320x50)으로 설정된다.
	 * 
	 * @param unit String[(int) width]x[(int) height] 형태의 문자열
	 * ex) 320x50 
	 * 
	 * */
	public void setAdUnitSize(String unit) {
		if (unit != null) {
			try {
				// Parsing is case-insensitive, so "320X50" is accepted. A string with other than
				// one "x" leaves the size unchanged.
				String[] unitSize = unit.toLowerCase().split("x");
				if (unitSize.length == 2) {
					int width = Integer.parseInt(unitSize[0]);
					int height = Integer.parseInt(unitSize[1]);

					// The values are stored before they are checked. Anything below 320x50, or
					// anything non-numeric, ends in the catch below and is reset to 320x50.
					this.adWidth = width;
					this.adHeight = height;

					if (this.adWidth >= AdView.AD_WIDTH_DP && this.adHeight >= AdView.AD_HEIGHT_DP) {
						// Update container's size
						if (this.container != null) {
							// Only the container height follows the new size. Its width always
							// fills the parent.
							LayoutParams layoutParams = new LayoutParams(LayoutParams.FILL_PARENT, dpToPx(this.adHeight));
							this.container.setLayoutParams(layoutParams);
						}
					}
					else {
						throw new AdException(AdError.AD_DOWNLOAD_ERROR_FAILTODRAW);
					}
				}
			}
			catch (Exception e) {
				this.adWidth = AdView.AD_WIDTH_DP;
				this.adHeight = AdView.AD_HEIGHT_DP;
			}
		}
	}

	public void setAnimationHide(Animation hide) {
		this.animationHide = hide;
	}

	public void setAnimationShow(Animation show) {
		this.animationShow = show;
	}

	/**
	 * Animation Type 설정.<br>
	 * NONE,<br>
	 * FLIP_HORIZONTAL,<br>
	 * FLIP_VERTICAL,<br>
	 * SLIDE,<br>
	 * FADE<br>
	 * 
	 * @param type AdView.AnimationType 값
	 * */
	@SuppressLint("NewApi")
	public void setAnimationType(AnimationType type) {
		this.animationType = type;
	}

	/**
	 * 발행된 광고에 대한 고유 ID값을 설정한다.
	 * 
	 * @param clientId 발행된 광고에 대한 고유 ID 값.
	 */
	public void setClientId(String clientId) {
		AdCommon.debug(logTag, "setClientId : " + clientId);
		this.clientId = clientId;
	}

	/**
	 * Ad click 이벤트에 대한 처리기 등록.<br>
	 * 광고 클릭 추적 요청 후 호출된다.
	 * 
	 * @param listener OnAdClickListener 인터페이스.
	 */
	public void setOnAdClickedListener(OnAdClickedListener listener) {
		this.adClickedListener = listener;
	}

	/**
	 * 광고 로딩 완료 후 처리기를 설정한다.
	 * 
	 * @param listener OnAdLoadedListener 인터페이스.
	 */
	public void setOnAdLoadedListener(OnAdLoadedListener listener) {
		this.adLoadedListener = listener;
	}

	/**
	 * 광고 로딩 완료가 예정된 시점에 대한 처리기 등록.
	 * 
	 * @param listener OnAdWillLoadListener 인터페이스.
	 */
	public void setOnAdWillLoadListener(OnAdWillLoadListener listener) {
		this.adWillLoadListener = listener;
	}

	/**
	 * 광고 로딩 실패에 대한 처리기 등록.
	 * 
	 * @param listener OnAdFailedListener 인터페이스.
	 */
	public void setOnAdFailedListener(OnAdFailedListener listener) {
		this.adFailedListener = listener;
	}

	/**
	 * 팝업 광고에 대해 닫기 이벤트 발생 후 처리기를 설정한다.
	 * 
	 * @param listener OnAdClosedListener 인터페이스.
	 */
	public void setOnAdClosedListener(OnAdClosedListener listener) {
		this.adClosedListener = listener;
	}

	/**
	 * 광고 요청 주기 설정(초 단위).<br>
	 * AdFit 광고는 10초이상 120초 이하로 설정할 수 있다.<br>
	 * 테스트 모드에서는 제한 없이 설정이 가능하다.
	 * 
	 * @param seconds 광고 요청 주기를 초 단위로 지정.
	 */
	public void setRequestInterval(int seconds) {
		if (AdCommon.isTestMode()) {
			this.requestInterval = seconds;
		}
		else {
			// Outside test mode the interval is clamped to 10..120 seconds. For example, 5 becomes
			// 10 and 300 becomes 120.
			if (seconds < AdView.minRefreshInterval) {
				this.requestInterval = AdView.minRefreshInterval;
			}
			else if (seconds > AdView.maxRefreshInterval) {
				this.requestInterval = AdView.maxRefreshInterval;
			}
			else {
				this.requestInterval = seconds;
			}
		}
	}

	/**
	 * 광고 리프레시 스레드의 작업 우선순위 변경. (이 Layout의 일부분을 그리는 UI 스레드 우선순위와는 다른 별도
	 * 값)
	 * 
	 * @param threadPriority Values between {@link Thread#MIN_PRIORITY} and
	 *            {@link Thread#MAX_PRIORITY}.
	 */
	public void setThreadPriority(int threadPriority) {
		if (threadPriority >= Thread.MIN_PRIORITY && threadPriority <= Thread.MAX_PRIORITY) {
			if (this.adRefresher != null) {
				this.adRefresher.setThreadPriority(threadPriority);
			}
		}
		else {
			AdCommon.warn("Thread Priority is out of range : between Thread.MIN_PRIORITY and Thread.MAX_PRIORITY");
		}
	}

	/**
	 * AdView의 표시 상태를 설정한다.<br>
	 * 표시 상태에 따라 광고 자동 갱신 여부를 설정한다.
	 */
	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		this.viewVisible = (visibility == VISIBLE);
		// Auto refresh follows visibility: it is on only while the view is VISIBLE.
		if (this.adRefresher != null) {
			this.adRefresher.setAutoRefreshEnabled(this.viewVisible);
		}
	}

	/**
	 * WebView의 렌더 우선순위를 설정한다.<br>
	 * 전달받은 값이 null일 경우 NORMAL 설정.
	 * 
	 * @param priority RenderPriority 값.
	 * 
	 * @see android.webkit.WebSettings.RenderPriority
	 */
	public void setWebViewRenderPriority(RenderPriority priority) {
		// A null priority falls back to NORMAL. The value is applied to whichever slots hold a
		// WebView right now.
		this.renderPriority = RenderPriority.NORMAL; // Default
		if (priority != null) {
			this.renderPriority = priority;
		}

		/* 생성된 WebView에 대해서 RenderPriority를 설정한다. */
		if (this.webViews != null && this.webViews[nextIndex] != null) {
			this.webViews[nextIndex].getSettings().setRenderPriority(this.renderPriority);
		}

		if (this.webViews != null && this.webViews[activeIndex] != null) {
			this.webViews[activeIndex].getSettings().setRenderPriority(this.renderPriority);
		}
	}

	/**
	 * 광고 클릭 이벤트에 대한 개발자 인터페이스.
	 */
	public static interface OnAdClickedListener {

		/**
		 * 광고 클릭 이벤트에 대한 처리기. (Ad Click for Ad Track)
		 */
		public void OnAdClicked();
	}

	/**
	 * 광고 닫힘에 대한 개발자 인터페이스.
	 */
	public static interface OnAdClosedListener {

		/**
		 * 광고 닫힘에 대한 처리기.
		 */
		public void OnAdClosed();
	}

	/**
	 * 광고 로딩 실패에 대한 개발자 인터페이스.
	 */
	public static interface OnAdFailedListener {

		/**
		 * 광고 로딩 실패에 대한 처리기. (사유).
		 * 
		 * @param errCode 광고로딩 실패에 대한 에러코드.
		 * @param message 광고로딩 실패에 대한 에러설명.
		 */
		public void OnAdFailed(AdError errCode, String message);
	}

	/**
	 * 광고 로딩 완료에 대한 개발자 인터페이스.
	 */
	public static interface OnAdLoadedListener {

		/**
		 * 광고 로딩 완료에 대한 처리기. (개발자 인터페이스에서는 어떠한 값이 필요하지 않아)
		 */
		public void OnAdLoaded();
	}

	/**
	 * 광고가 곧 표시될 예정임을 알리는 개발자 인터페이스.
	 */
	public static interface OnAdWillLoadListener {

		/**
		 * 광고가 곧 표시될 예정임을 알리는 처리기.
		 * 
		 * @param url 광고의 url 주소.
		 */
		public void OnAdWillLoad(String url);
	}

}
