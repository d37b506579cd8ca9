/*
 * Takes over the ad web view held by the controller, places it full screen with a progress spinner
 * and a close button, and points the web view's JS interface and chrome client at this activity.
 * It finishes at once unless the intent names the full-screen size and the web view is still in
 * use; after a real start, destroying it makes the parent ad view dismiss.
 */
package com.dorrarix.android.sdk;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient.CustomViewCallback;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Shows the ad web view that the controller hands over (Dorrarix.webview) full screen, with a
 * close button. Closing it dismisses the ad.
 */
public class DorrarixBrowserActivity extends Activity {

	DorrarixWebView ad = null;
	final DorrarixUI ui = new DorrarixUI();
	private FrameLayout root;
	private ProgressBar progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String type = getIntent().getStringExtra(getPackageName() + ".type");
		Dorrarix controller = Dorrarix.getInstance();
		if (controller != null && controller.webview != null) {
			// The SoftReference may already be cleared and give null, which the next check turns
			// into an immediate finish.
			ad = controller.webview.get();
		}
		// Leaving ad null on this path keeps onDestroy from dismissing an ad this activity never
		// showed.
		if (!DorrarixFullScreenAdView.ADSIZE_FULL_SCREEN.equals(type) || ad == null || !ad.page.inUse) {
			ad = null;
			finish();
			return;
		}

		root = new FrameLayout(this);
		root.setBackgroundColor(ad.page.parentAdView.getBackgroundColor());
		// A view can have only one parent, so the web view leaves its old container before
		// addView, which would otherwise throw.
		if (ad.getParent() instanceof ViewGroup) {
			((ViewGroup) ad.getParent()).removeView(ad);
		}
		root.addView(ad, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

		progress = new ProgressBar(this);
		progress.setVisibility(View.GONE);
		root.addView(progress, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

		Button close = new Button(this);
		close.setId(android.R.id.closeButton);
		close.setText("X");
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		root.addView(close, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
		setContentView(root);

		// Done last, once root and progress exist, because from here the JS interface and chrome
		// client can reach this activity and its DorrarixUI.
		ad.displayed = true;
		ad.jsInterface.expanderActivity = this;
		ad.chromeClient.setDorrarixUI(ui);
	}

	@Override
	public void onBackPressed() {
		// Back first closes a shown custom view and tells its callback; only a press with none
		// shown leaves the activity.
		if (ui.customView != null) {
			ui.customViewCallback.onCustomViewHidden();
			ui.onHideCustomView();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (ad != null) {
			DorrarixFullScreenAdView adView = ad.page.parentAdView;
			ad = null;
			adView.dismiss();
		}
	}

	void startLoading() {
		progress.setVisibility(View.VISIBLE);
	}

	void stopLoading() {
		progress.setVisibility(View.GONE);
	}

	/** Shows the ad's custom (video) view over the ad, and hides it again. */
	class DorrarixUI {
		View customView = null;
		CustomViewCallback customViewCallback = null;

		void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
			// Only one custom view at a time: a second one is refused at once through its own
			// callback.
			if (customView != null) {
				callback.onCustomViewHidden();
				return;
			}
			customView = view;
			customViewCallback = callback;
			root.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
			// UNSPECIFIED means no orientation was asked for, so the activity keeps its current
			// one.
			if (requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED) {
				setRequestedOrientation(requestedOrientation);
			}
		}

		void onHideCustomView() {
			if (customView != null) {
				root.removeView(customView);
				customView = null;
				customViewCallback = null;
			}
		}
	}
}
