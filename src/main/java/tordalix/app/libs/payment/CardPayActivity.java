/*
 * Card payment screen hosted in a WebView. onCreate checks the member and item extras, configures
 * the WebView, and sets up a "pay.card" request whose success handler, CardResultHandler, loads
 * the returned payment URL into the page. CardWebViewClient intercepts navigation: it hands
 * external-app URLs to other activities, consumes toapp: URLs and finishes on a close path. For
 * the bank-pay scheme it first saves three callback values and launches an app for result;
 * onActivityResult then posts that app's reply, plus the saved values, back into the WebView.
 */
package tordalix.app.libs.payment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings.PluginState;
import android.webkit.WebSettings.ZoomDensity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import tordalix.app.libs.HandaApplication;
import tordalix.app.libs.R;
import tordalix.app.libs.dialog.MessageDialog;
import tordalix.app.libs.http.HttpProtocol;

import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URLDecoder;

import org.apache.http.util.EncodingUtils;

public abstract class CardPayActivity extends Activity
{
	private String 				memNo		= null;
	
	private String 				fromMethod	= null;
	
	/**
	 * Built during construction, so it is bound to the looper of the thread creating the activity,
	 * normally the main thread.
	 */
	private Handler 			resultHandler = new CardResultHandler(this);
	
	/**
	 * Exposed to page script under the name "android". Its methods run on a WebView background
	 * thread, which is why going back is posted to backHandler instead of being called directly.
	 */
	final class CardJsBridge
	{
		private CardPayActivity	activity;
		
		private CardJsBridge()
		{
			this.activity	= CardPayActivity.this;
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
	
	final class CardWebViewClient extends WebViewClient
	{
		private CardPayActivity activity;
		
		private CardWebViewClient()
		{
			this.activity = CardPayActivity.this;
		}
		
		@Override
		public final boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			String				path;
			String [] 			cmds;
			
			// URLs handled by external payment and security apps
			if( ( url.contains("DroidXAntivirus.apk") == true ) ||
				( url.contains("droidxantivirus") == true ) ||
				( url.contains("droidx3host") == true ) ||
				( url.contains("vguardstart") == true ) ||
				( url.contains("vguardcheck") == true ) ||
				( url.contains("vguardend") == true ) ||
				( url.contains("ahnlabv3mobileplus") == true ) ||
				( url.contains("lottecard") == true ) ||
				( url.contains("smshinhanansimclick") == true ) ||
				( url.contains("smhyundaiansimclick") == true ) ||
				( url.contains("hdcardappcardansimclick") == true ) ||
				( url.contains("http://m.ahnlab.com/kr/site/download") == true ) ||
				( url.contains(".apk") == true ) ||
				( url.contains("shinhan-sr-ansimclick") == true ) ||
				( url.contains("lottesmartpay") == true ) ||
				( url.contains("mpocket.online.ansimclick") == true ) ||
				( url.contains("ansimclickscard") == true ) ||
				( url.contains("ispmobile") == true ) ||
				( url.contains("market") == true ) ||
				( url.contains("mvaccinestart") == true ) ||
				( url.contains("kftc-bankpay") == true ) ||
				( url.contains("cloudpay") == true ) ||
				( url.contains("hanaansim") == true ) ||
				( url.contains("citispayapp") == true ) ||
				( url.contains("appcard") == true ))
			{
				// Each test above is a plain substring match anywhere in the URL, not a scheme
				// check, so adding a token sends every URL that contains it to another app.
				try
				{
					Intent				intent;
					
					intent	= null;
					try
					{
						// URI_INTENT_SCHEME turns an intent: URL into the Intent it describes. A
						// malformed URL returns false, which lets the WebView load it normally.
						intent	= Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
					}
					catch (URISyntaxException ex)
					{
						return (false);
					}
					
					if( url.startsWith("intent") == true )
					{
						Intent 				i;
						
						// If no installed activity matches and the intent names a package, the
						// user is sent to a market search for that package. With no package, the
						// code falls through to the branches below.
						if( this.activity.getPackageManager().resolveActivity(intent, 0 ) == null )
						{
							String		packageName;
							
							packageName	= intent.getPackage();
							if( packageName != null )
							{
								// app not installed: open its market page
								Uri uri = Uri.parse("market://search?q=pname:" + packageName);
								i		= new Intent(Intent.ACTION_VIEW, uri);
								this.activity.startActivity(i);
								return( true );
							}
						}
						if( url.contains("kftc-bankpay") == true )
						{
							// Drops exactly as many leading characters as the expected callback
							// prefix holds (the settings' prefix plus the callback address),
							// leaving only the query parameters. The appended & makes the last
							// parameter end like the others for parseCallbackParams.
							String params = intent.getDataString().substring(("kftc-bankpay://eftpay?callbackfunc=" + ((HandaApplication)this.activity.getApplicationContext()).getSettings().getCallbackPrefix() + "https://pg1.payletter.com/PGSVC/SmartKFTC/KFTCCallBack.asp").length()) + "&";
							try
							{
								params	= URLDecoder.decode(params,"utf-8");
							}
							catch (UnsupportedEncodingException e)
							{
								e.printStackTrace();
							}
							// The values are saved before launching because onActivityResult sends
							// them back to the server along with the external app's reply; request
							// code 1 is what it matches.
							this.activity.parseCallbackParams(params);
							i = new Intent(Intent.ACTION_MAIN);
							i.setComponent(new ComponentName("com.kftc.bankpay.android", "com.kftc.bankpay.android.activity.MainActivity"));
							i.putExtra("requestInfo", params);
							this.activity.startActivityForResult(i, 1);
							return( true );
						}
						else
						{
							// Other intent: URLs are reopened as a plain view of the intent's
							// data, not launched as parsed.
							Uri uri = Uri.parse(intent.getDataString());
							i = new Intent(Intent.ACTION_VIEW, uri);
							this.activity.startActivity(i);
							return( true );
						}
					}
					else
					{
						Uri uri = Uri.parse(url);
						Intent i = new Intent(Intent.ACTION_VIEW, uri);
						this.activity.startActivity(i);
					
						return (true);
					}
				}
				catch (ActivityNotFoundException e)
				{
					e.printStackTrace();
					return (false);
				}
			}
			// toapp:success:abc splits into exactly three parts and is consumed with true, so it
			// is never loaded. toapp:a:b:c has four parts and falls through to the checks below.
			cmds	= url.split(":");
			if( cmds.length == 3 && cmds[0].compareTo("toapp") == 0 )
			{
				if( cmds[0].compareTo("toapp") == 0 )
				{
					@SuppressWarnings("unused")
					String 			biller_id;
					
		            try
		            {
		                biller_id = URLDecoder.decode(cmds[2], "utf-8");
		            }
		            catch (UnsupportedEncodingException e)
		            {
		            	biller_id = "";
		            }
		            
		            if( cmds[1].compareTo("success") == 0 )
		            {
		            }
		            else if( cmds[1].compareTo("fail") == 0 )
		            {
		            }
				}
				
				return true;
			}
			
			// Only the last path segment is compared: ".../pay/close" gives "close". With no
			// slash, lastIndexOf returns -1, so the whole URL is compared.
			path	= url.substring(url.lastIndexOf("/") + 1);
			if( path.equals("close") == true )
			{
				this.activity.finish();
			}
			
			return( super.shouldOverrideUrlLoading(view, url));
		}
	}
	
	final class CardChromeClient extends WebChromeClient
	{
		private CardPayActivity activity;
		
		private CardChromeClient()
		{
		}
		
		/**
		 * Replaces the default alert with a MessageDialog and returns true to mark the alert
		 * handled. The JsResult is confirmed on dismissal, or at once if building or showing the
		 * dialog throws, so the script is never left waiting.
		 */
		@Override
		public final boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
			try
			{
				MessageDialog		dialog;
				
		    	dialog	= new MessageDialog(view.getContext(), message, false);
		    	dialog.setOnDismissListener(new CardAlertListener(this, result));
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
     * Package-visible so the result and back handlers can load and navigate it; it stays null
     * until onCreate sets the content view.
     */
    WebView 			webView;
    
    String 				itemNo		= null;
    Handler 			backHandler	= new CardBackHandler(this);
    
    private int requestCode;
    private String callbackParam1;
    private String callbackParam2;
    private String callbackParam3;
    
    /**
     * Splits on & and keeps the value after each of the three known keys; 15 is the length of
     * "callbackparam1=". For "callbackparam2=abc&x=1&", callbackParam2 becomes "abc" and x is
     * ignored. A repeated key keeps its last value, and a key that is absent keeps its earlier
     * value.
     */
    private void parseCallbackParams(final String callbackParams)
    {
    	String [] params = callbackParams.split("&");
        for (int i = 0; i < params.length; ++i)
        {
            if(params[i].startsWith("callbackparam1=") == true)
            {
                this.callbackParam1 = params[i].substring(15);
            }
            else if(params[i].startsWith("callbackparam2=") == true)
            {
                this.callbackParam2 = params[i].substring(15);
            }
            else if(params[i].startsWith("callbackparam3=") == true)
            {
                this.callbackParam3 = params[i].substring(15);
            }
        }
    }
	 
	public abstract void startPayment();
	public abstract void onPaymentDone();
	 
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	// Only request code 1, used when the WebView client launches the bank-pay app, is handled.
    	switch(requestCode)
    	{
    	case 1:
    		{
        		// Builds a form body from the external app's three result extras, the callback
        		// values saved before launch, and a fixed launch mode.
        		String params = "bankpay_code=" + data.getExtras().getString("bankpay_code") + 	// 응답코드
        			"&bankpay_value=" + data.getExtras().getString("bankpay_value") +				// 응답값
        			"&hd_ep_type=" + data.getExtras().getString("hd_ep_type") +						// end point type
        			"&callbackparam1=" + this.callbackParam1 +
        			"&callbackparam2=" + this.callbackParam2 +
        			"&callbackparam3=" + this.callbackParam3 +
        			"&launchmode=android_app";
        		
        		this.webView.clearHistory();
        		this.webView.postUrl("https://pg1.payletter.com/PGSVC/SmartKFTC/KFTCCallBack.asp", EncodingUtils.getBytes(params, "BASE64"));
    		}
    		break;
    	}
        		
    }
	 
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
	    super.onCreate(savedInstanceState);
	    
	    Intent				intent;
	    String				itemCodeOpt;
	    
		itemCodeOpt			= null;
	    intent				= getIntent();
	    
	    memNo	= intent.getExtras().getString("mem_no");
	    // finish() does not end onCreate, so each failed check returns at once and skips the
	    // WebView setup and the request.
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
	    
	    // Read without a hasExtra check, since Bundle.getString gives null for an absent key; the
	    // value is sent only when it is non-null.
	    itemCodeOpt	= intent.getExtras().getString("item_code_opt");
	    if( intent.hasExtra("from_method") == true )
	    {
	    	fromMethod		= intent.getExtras().getString("from_method");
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
		
	    this.webView.getSettings().setLoadWithOverviewMode(true); 
	    this.webView.getSettings().setJavaScriptEnabled(true);
	    this.webView.setWebChromeClient(new CardChromeClient());
	    this.webView.setWebViewClient(new CardWebViewClient());
	    this.webView.addJavascriptInterface(new CardJsBridge(), "android");
	    this.webView.getSettings().setPluginState(PluginState.ON);
	    this.webView.getSettings().setUseWideViewPort(true);
	
	    HttpProtocol						protocol;
	    
	    protocol	= new HttpProtocol(this);
	    protocol.addParam("mem_no",			memNo);
	    protocol.addParam("item_no",		itemNo);
	    if( itemCodeOpt != null )
	    {
	    	protocol.addParam("item_code_opt",	itemCodeOpt);
	    }
	    
	    protocol.addParam("by_app",			"true");
	    
	    if( fromMethod != null )
	    {
	    	protocol.addParam("from_method", fromMethod);
	    }
	    // The page starts empty until CardResultHandler loads the reply's payment URL into
	    // webView, so webView must be assigned before this point.
	    protocol.setSuccessHandler( this.resultHandler );
	    protocol.setMethod("pay.card");
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean		result = false;
		
		// Back is always consumed and only opens a confirmation dialog, whose listener finishes
		// the activity on OK. Other keys return false without reaching the superclass.
		if ( keyCode == KeyEvent.KEYCODE_BACK )
		{
	    	MessageDialog	dialog;
	    	
	    	dialog	= new MessageDialog(
	    			this, "결제를 중단하시겠습니까?", true );
	    	dialog.setOnDismissListener(new CardDismissListener(this, dialog));
	    	dialog.show();
			result = true;
		}
		return (result);
	}
}
