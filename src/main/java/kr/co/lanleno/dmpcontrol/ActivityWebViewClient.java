/*
 * Sends the WebView's page events back to LGUDMPActivity. A page start shows dialog 101 and sets a
 * loading message. A finish or an error dismisses the progress dialog, and a finish also runs
 * initWebAdController while webAdStarted is set. Some URLs are handled here instead of being
 * loaded: the close URL runs the activity's back handling, tel: asks before dialing, and mailto:
 * and app store links open in outside apps.
 */
package kr.co.lanleno.dmpcontrol;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class ActivityWebViewClient extends WebViewClient {
	LGUDMPActivity activity;

	ActivityWebViewClient(LGUDMPActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		// The flag is checked on every finish, so each page that finishes while it is set runs
		// initWebAdController again.
		if (activity.webAdStarted) {
			activity.initWebAdController(view);
		}
		activity.dismissProgressDialog();
	}

	@Override
	public final void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		activity.showDialog(101);
		activity.setProgressMessage("페이지 로딩중");
	}

	@Override
	public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		activity.dismissProgressDialog();
		super.onReceivedError(view, errorCode, description, failingUrl);
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Null or empty URLs skip every branch and get the default handling.
        if (!TextUtils.isEmpty(url))
        {
            if (url.equalsIgnoreCase("close://lanleno")) {
            	activity.onBackPressed();
                return true;
            }
            else if (url.startsWith("tel:")) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(view.getContext());
                dialog.setTitle("전화걸기");
                dialog.setMessage(String.format("%s\n해당 번호로 전화를 거시겠습니까?", url.replace("tel:", "")));
                // The listener gets the whole tel: URL, not the stripped number, because it parses
                // that URL as the dial intent's data.
                dialog.setPositiveButton("예", new DialPhoneListener(this, url));
                dialog.setNegativeButton("아니오", new NoOpDialogListener(this));
                dialog.setCancelable(true);
                dialog.create().show();
                return true;
            } else if (url.startsWith("mailto:")) {
                // 메세지 보내기
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                activity.startActivity(intent);
                return true;
            } else if (url.startsWith("market:") || url.contains("://play.google.com/store/apps/details") || url.contains("://market.android.com/details")) {
                // 마켓으로 이동
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                activity.startActivity(intent);
                return true;
            }
        }
        
        // Each branch above returns true, so the WebView does not load that URL; any other URL
        // gets the default WebViewClient behavior.
        return super.shouldOverrideUrlLoading(view, url);
    }
}
