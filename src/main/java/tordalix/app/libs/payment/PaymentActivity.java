/*
 * Generic payment screen in a WebView. onCreate checks the member and item extras, configures the
 * WebView, and sets up an "auto.pay" request that carries the pay_method extra.
 * PaymentResultHandler then loads the returned payment URL into the page. PaymentWebViewClient
 * finishes the activity when a URL's last segment is "close", and page script can close the
 * activity or go back through PaymentJsBridge. Back asks for confirmation, and
 * PaymentDismissListener finishes the activity on OK.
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
import android.webkit.WebSettings.PluginState;
import android.webkit.WebSettings.ZoomDensity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import tordalix.app.libs.R;
import tordalix.app.libs.dialog.MessageDialog;
import tordalix.app.libs.http.HttpProtocol;

public abstract class PaymentActivity extends Activity
{
	private String 				memNo		= null;
	/**
	 * Created at construction, so replies are handled on the looper of the thread that builds the
	 * activity.
	 */
	private Handler 			resultHandler	= new PaymentResultHandler(this);
	
	/**
	 * Registered as "android" for page script. Its methods run on a WebView background thread, so
	 * going back is posted as message 0 to backHandler, which calls goBack on its own thread.
	 */
	final class PaymentJsBridge
	{
		private PaymentActivity	activity;
		
		private PaymentJsBridge()
		{
			this.activity	= PaymentActivity.this;
		}
		
		@SuppressWarnings("unused")
		@JavascriptInterface
		public void closeActivity()
		{
			this.activity.finish();
		}
		
		@SuppressWarnings("unused")
		@JavascriptInterface
		public void goBackIfPossible()
		{
			if( this.activity.webView.canGoBack() == true )
			{
				backHandler.sendEmptyMessage( 0 );
			}
		}
	}
	
	final class PaymentWebViewClient extends WebViewClient
	{
		private PaymentActivity activity;
		
		private PaymentWebViewClient()
		{
			this.activity = PaymentActivity.this;
		}
		
		@Override
		public final boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			String		path;
			
			// a URL ending in "/close" ends the payment screen
			path = url.substring(url.lastIndexOf("/") + 1);
			// For ".../order/close" the segment is "close". A URL with no slash is compared whole,
			// because lastIndexOf returns -1.
			if( path.equals("close") == true )
			{
				this.activity.finish();
			}
			
			// Even after finish() the default handling still runs, which lets the WebView load the
			// URL.
			return( super.shouldOverrideUrlLoading(view, url));
		}
	}
	
	final class PaymentChromeClient extends WebChromeClient
	{
		private PaymentActivity activity;
		
		private PaymentChromeClient()
		{
		}
		
		/**
		 * Returns true so the default alert is suppressed. The JsResult is confirmed when the
		 * dialog is dismissed, or at once if it cannot be shown, so page script never stays
		 * blocked.
		 */
		@Override
		public final boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
			try
			{
				MessageDialog		dialog;
				
		    	dialog	= new MessageDialog(view.getContext(), message, false);
		    	dialog.setOnDismissListener(new PaymentAlertListener(this, result));
				dialog.show();
			}
			catch (Throwable e)
			{
				result.confirm();
				e.printStackTrace();
			}
			return true;
		}
	}
    
    /**
     * Package-visible so PaymentResultHandler and PaymentBackHandler can reach it; it is null
     * until setContentView runs.
     */
    WebView 			webView;
    
    String 				itemNo		= null;
    Handler 			backHandler	= new PaymentBackHandler(this);
	 
	public abstract void startPayment();
	public abstract void onPaymentDone();
	 
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
	    super.onCreate(savedInstanceState);
	    
	    Intent				intent;
	    
	    intent				= getIntent();
	    
	    memNo	= intent.getExtras().getString("mem_no");
	    // Each failed check returns after finish() because finish() does not end onCreate, and the
	    // WebView and request setup must be skipped.
	    if( ( memNo == null ) ||
	    	( memNo.length() == 0 ))
	    {
	    	finish();
	    	return;
	    }
	    
	    itemNo	= intent.getExtras().getString("item_no");
	    if( ( itemNo == null ) ||
	    	(( itemNo != null ) &&
	    	( itemNo.toString().length() == 0 )))
	    {
	    	finish();
	    	return;
	    }
	    
	    setContentView(R.layout.handa_activity_common_payment);
	    
	    this.webView = (WebView)findViewById(R.id.webview);
	    
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);   
		
		int densityDpi = displaymetrics.densityDpi;	    
		if( densityDpi == DisplayMetrics.DENSITY_HIGH )
		{
			this.webView.getSettings().setDefaultZoom(ZoomDensity.FAR);
		}
		else if (densityDpi == DisplayMetrics.DENSITY_MEDIUM)
		{
			this.webView.getSettings().setDefaultZoom(ZoomDensity.MEDIUM);
		}
		else if (densityDpi == DisplayMetrics.DENSITY_LOW)
		{
			this.webView.getSettings().setDefaultZoom(ZoomDensity.CLOSE);
		}
			    
	    WebSettings ws = this.webView.getSettings();
	    ws.setJavaScriptEnabled(true);
	    // Lets page script open windows without a user gesture.
	    ws.setJavaScriptCanOpenWindowsAutomatically(true);
	    ws.setPluginState(PluginState.ON);
	    this.webView.setWebChromeClient(new PaymentChromeClient());
	    this.webView.setWebViewClient(new PaymentWebViewClient());
	    this.webView.addJavascriptInterface(new PaymentJsBridge(), "android");
	
	    HttpProtocol						protocol;
	    
	    protocol	= new HttpProtocol(this);
	    protocol.addParam("mem_no",			memNo);
	    protocol.addParam("item_no",		itemNo);
	    // pay_method is not checked, so a missing extra is sent as null.
	    protocol.addParam("pay_method",		intent.getExtras().getString("pay_method"));
	    protocol.setSuccessHandler( this.resultHandler );
	    protocol.setMethod("auto.pay");
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean		result = false;
		
		// Back is always consumed and only opens the confirmation dialog; other keys return false
		// without reaching the superclass.
		if ( keyCode == KeyEvent.KEYCODE_BACK )
		{
	    	MessageDialog	dialog;
	    	
	    	dialog	= new MessageDialog(this, "결제를 중단하시겠습니까?",
	    			true);
	    	dialog.setOnDismissListener(new PaymentDismissListener(this, dialog));
	    	dialog.show();
			result = true;
		}
		return (result);
	}
}
