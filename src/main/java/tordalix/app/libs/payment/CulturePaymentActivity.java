/*
 * Runs a payment page inside a WebView. onCreate checks the extras, enables JavaScript, installs a
 * chrome client, a URL client and a bridge named android, then builds an HttpProtocol request for
 * pay.culture with resultHandler as its success handler. The page can end the screen through a
 * close URL or the bridge's close(), and the back key asks for confirmation first. Back requests
 * from script go through backHandler, so the WebView is driven from the handler's thread.
 */
package tordalix.app.libs.payment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import tordalix.app.libs.R;
import tordalix.app.libs.dialog.MessageDialog;
import tordalix.app.libs.http.HttpProtocol;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * 일반 문화상품권
 * @depend CultureDismissListener, CultureBackHandler, CultureResultHandler, CultureChromeDismissListener
 */
public abstract class CulturePaymentActivity extends Activity {

	/**
	 * Package-visible so that CultureResultHandler can load the payment URL into it and
	 * CultureBackHandler can navigate it back.
	 */
	WebView webView;

	/**
	 * 회원 번호
	 */
	private String memNo = null;
	/**
	 * 패키지 메소드
	 */
	private String fromMethod = null;
	/**
	 * 상품 번호
	 */
	String itemNo = null;

	/**
	 * 서버 결과 핸들러
	 */
	private Handler resultHandler = new CultureResultHandler(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = this.getIntent();
		// Both required extras are checked before any view exists; a missing or empty mem_no or
		// item_no finishes the activity and returns at once, so no request is built.
		memNo = intent.getExtras().getString("mem_no");
		if( memNo == null || memNo.length() == 0 ) {
			finish();
			return;
		}
		itemNo = intent.getExtras().getString("item_no");
		if( itemNo == null || (itemNo != null && itemNo.toString().length() == 0) ) {
			finish();
			return;
		}
		String itemCodeOpt = intent.getExtras().getString("item_code_opt");

		// 패키지 메소드
		if( intent.hasExtra("from_method") ) {
			fromMethod = intent.getExtras().getString("from_method");
		}

		this.setContentView(R.layout.handa_activity_common_payment);

		this.webView = (WebView) findViewById(R.id.webview);

		/*
		 * 기본 화면 배율을 기기 고유 dpi 로 설정한다.
		 */
		DisplayMetrics metrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int densityDpi = metrics.densityDpi;
		// Only the three classic densities are mapped: high to FAR, medium to MEDIUM, low to
		// CLOSE. Any other value, such as 320 for extra-high, keeps the WebView's default zoom.
		if (densityDpi == DisplayMetrics.DENSITY_HIGH) {
			webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);

		} else if (densityDpi == DisplayMetrics.DENSITY_MEDIUM) {
			webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);

		} else if (densityDpi == DisplayMetrics.DENSITY_LOW) {
			webView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
		}

		/*
		 * 웹뷰 설정(자바스크립트, 플러그인)
		 */
		WebSettings websettings = this.webView.getSettings();
		websettings.setJavaScriptEnabled(true);
		websettings.setJavaScriptCanOpenWindowsAutomatically(true);
		websettings.setPluginState(WebSettings.PluginState.ON);

		/*
		 * 웹뷰 크롬 클라이언트 설정
		 */
		this.webView.setWebChromeClient(new CultureChromeClient());

		/*
		 * 웹뷰 클라이언트 설정
		 */
		this.webView.setWebViewClient(new CultureWebViewClient());

		/*
		 * 웹뷰 위임자 설정
		 */
		CultureJsBridge jsBridge = new CultureJsBridge();
		// Script reaches CultureJsBridge as window.android; on API 17 and above only its
		// @JavascriptInterface methods, close and goBackIfPossible, are callable.
		this.webView.addJavascriptInterface(jsBridge, "android");

		/*
		 * 웹 호출
		 */
		HttpProtocol http = new HttpProtocol(this);
		http.addParam("mem_no", memNo);
		http.addParam("item_no", itemNo);
		if( itemCodeOpt != null ) http.addParam("item_code_opt", itemCodeOpt);
		/*
		 * 앱 여부
		 */
		http.addParam("by_app", "true");
		/*
		 * 패키지 메소드
		 */
		if( fromMethod != null ) {
			http.addParam("from_method", fromMethod);
		}

		// CultureResultHandler reads the reply as a JSONObject and either loads its poq_url or
		// shows its errmsg.
		http.setSuccessHandler(resultHandler);
		http.setMethod("pay.culture");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The back key is always consumed, so the activity is not finished directly and the
		// dialog's dismiss listener decides instead; other keys are reported as unhandled.
		boolean result = true;

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			/*
			 * 결제 중단을 확정하십니까?
			 */
			final MessageDialog dialog = new MessageDialog(this, "결제를 중단하시겠습니까?", true);
			dialog.setOnDismissListener(new CultureDismissListener(this, dialog));
			dialog.show();
			break;

			default:
				result = false;
		}

		/*
		 * 처리 완료 시
		 */
		return result;
	}

	// Event
	public abstract void onPaymentStart();
	public abstract void onPaymentEnd();

	/*
	 * 자바스크립트 알림창 처리
	 */
	final class CultureChromeClient extends WebChromeClient {

		private CulturePaymentActivity activity;

		private CultureChromeClient() {
		}

		/*
		 * (non-Javadoc)
		 * @see android.webkit.WebChromeClient#onJsAlert(android.webkit.WebView, java.lang.String, java.lang.String, android.webkit.JsResult)
		 * 문화상품권 웹창 Alert 메시지 직접 처리
		 */
		@Override
		public final boolean onJsAlert(WebView view, String url, String message, JsResult result) {

			// Returning true tells the WebView that the alert is handled here, and the page waits
			// until result is confirmed, which CultureChromeDismissListener does when the dialog
			// closes. If the dialog cannot be built, result is confirmed at once.
			try {
				MessageDialog diag = new MessageDialog(view.getContext(), message, false);
				diag.setOnDismissListener(new CultureChromeDismissListener(this, result));
				diag.show();
			} catch (Throwable e) {
				// 오류 발생 시
				result.confirm();
				e.printStackTrace();
			}

			/*
			 * GUI 확인 결과 대기
			 */
			return true;
		}
	}

	/*
	 * 웹 동작 컨트롤
	 */
	final class CultureWebViewClient extends WebViewClient {

		private CulturePaymentActivity activity;

		private CultureWebViewClient() {
			activity = CulturePaymentActivity.this;
		}

		@Override
		public final boolean shouldOverrideUrlLoading(WebView view, String url) {

			boolean result = true;

			/** URL 분석 */
			String[] urlParts = url.split(":");

			/** URL 호출 이동 */
			if( urlParts.length == 3 && urlParts[0].compareTo("toapp") == 0 ) {
				/** toapp:결과:아이템명 */
				if( urlParts[0].compareTo("toapp") == 0 ) {
					// For toapp:success:Gift%20Card the parts are toapp, success and Gift%20Card;
					// decoding gives Gift Card, and if it throws UnsupportedEncodingException the
					// raw text is kept.
					String decItemName = urlParts[2];
					try {
						decItemName = URLDecoder.decode(decItemName, "utf-8");

					} catch (UnsupportedEncodingException e) {
					}

					if( urlParts[1].compareTo("success") == 0 ) {

					} else if( urlParts[1].compareTo("fail") == 0 ) {

					}
				}

			} else {
				/*
				 * URL 닫기 명령인 경우 결제를 종료한다.
				 */
				String sliceUrl = url.substring(url.lastIndexOf("/") + 1);
				if( sliceUrl.equals("close") ) {
					activity.finish();
				}
				result = super.shouldOverrideUrlLoading(view, url);
			}

			return result;
		}

	}

	/*
	 * JavaScript Handler
	 */
	final class CultureJsBridge {

		private CulturePaymentActivity activity;

		private CultureJsBridge() {
			activity = CulturePaymentActivity.this;
		}

		/*
		 * 결제 창 종료
		 */
		@JavascriptInterface
		public void close() {
			activity.finish();
		}

		private void reserved() {
		}

		/*
		 * 뒤로 가기 수행
		 */
		@JavascriptInterface
		public void goBackIfPossible() {
			if (activity.webView.canGoBack()) {
				// JavaScript interface methods run on a WebView background thread, so goBack is
				// posted to backHandler as message 0 instead of being called here.
				activity.backHandler.sendEmptyMessage(0);
			}
		}

		private static void unused() {
		}
	}

	/**
	 * 뒤로 가기 핸들러
	 */
	Handler backHandler = new CultureBackHandler(this);

}
