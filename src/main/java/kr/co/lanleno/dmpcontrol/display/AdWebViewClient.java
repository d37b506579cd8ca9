/*
 * Relays the outcome of a WebView page load to a LoadCallback, together with the AdLayout this
 * client was built for. An error from the WebView sets a flag that is never cleared. After that,
 * onPageFinished stays silent, so the listener never hears of a success after an error.
 */
package kr.co.lanleno.dmpcontrol.display;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import kr.co.lanleno.dmpcontrol.AdLayout;
import kr.co.lanleno.dmpcontrol.util.LoadCallback;

public final class AdWebViewClient extends WebViewClient {
    private AdLayout info;
    private LoadCallback listener;
    /**
     * Set only by onReceivedError and never reset, so one error on this instance suppresses
     * success reports for every later page.
     */
    private boolean errorOccurred = false;

    public AdWebViewClient(AdLayout info, LoadCallback listener) {
        this.info = info;
        this.listener = listener;
        this.errorOccurred = false;
    }

    @Override
    public final void onPageStarted(WebView webView, String url, Bitmap bm) {
    }

    @Override
    public final void onPageFinished(WebView webView, String url) {
        if (this.errorOccurred == false) {
            if (this.listener != null)
                this.listener.onPageLoaded(this.info, webView);
        }
    }

    @Override
    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        this.errorOccurred = true;
        if (this.listener != null)
            this.listener.onLoadError(this.info, view);
    }
}
