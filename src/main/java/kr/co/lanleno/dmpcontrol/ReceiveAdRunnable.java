/*
 * Posted after a successful page load: reports the received ad to the view's listener when one is
 * set, then attaches tracking to the new web view in either case.
 */
package kr.co.lanleno.dmpcontrol;

import android.webkit.WebView;

final class ReceiveAdRunnable
  implements Runnable
{
  private final WebView webView;
  private AdLoadListener listener;
  
  ReceiveAdRunnable(AdLoadListener listener, WebView newWebView)
  {
    this.listener = listener;
    webView = newWebView;
  }
  
  @Override
  public final void run()
  {
    if (listener.adView.loadListener != null) {
      listener.adView.loadListener.onReceiveAd(listener.adView);
    }
    listener.adView.attachTracker(webView);
  }
}
