/*
 * Callback through which AdWebViewClient reports, per AdLayout, either a finished page load or a
 * load error.
 */
package kr.co.lanleno.dmpcontrol.util;

import android.webkit.WebView;

import kr.co.lanleno.dmpcontrol.AdLayout;

public interface LoadCallback {
    void onPageLoaded(AdLayout info, WebView webView);

    void onLoadError(AdLayout info, WebView webView);
}
