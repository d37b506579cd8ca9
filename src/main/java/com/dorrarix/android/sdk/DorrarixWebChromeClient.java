/*
 * Handles the JavaScript dialogs, page-load progress and full-screen video of a DorrarixWebView
 * that belongs to a creative. Each JS dialog callback shows an AlertDialog on the view's top
 * context only while webview.displayed is true. Otherwise it answers the result at once, so the
 * page's script never waits. Custom video views are let through only when the view is displayed
 * and, for a creative, when the user touched it or an autoplay is permitted. Allowed views go to
 * ui from API 12 on, or to the webview below that.
 */
package com.dorrarix.android.sdk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;

import java.lang.reflect.Method;

public class DorrarixWebChromeClient extends WebChromeClient {

	static final String TAG = "DorrarixWebChromeClient";
	DorrarixWebView webview;
	DorrarixCreative parentCreative;
	/**
	 * Stays null until setDorrarixUI is called; while it is null, custom-view show and hide
	 * requests on API 12 and above do nothing.
	 */
	DorrarixBrowserActivity.DorrarixUI ui = null;

	DorrarixWebChromeClient(DorrarixWebView wv, DorrarixCreative creative) {
		webview = wv;
		parentCreative = creative;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onHideCustomView() {
		// Build.VERSION.SDK holds the API level as a string, so it is parsed before comparing.
		// Below API 12, onCustomViewHidden is looked up by reflection on the stored callback's
		// class. Any failure, including a null callback, is swallowed by the empty catch.
		if (Integer.parseInt(android.os.Build.VERSION.SDK) < android.os.Build.VERSION_CODES.HONEYCOMB_MR1) {
			try {
				@SuppressWarnings("rawtypes")
				Class callbackClass = webview.mCustomViewCallback.getClass();
				Method m = callbackClass.getMethod("onCustomViewHidden");
				m.invoke(webview.mCustomViewCallback);
			} catch (Exception e) {
			}
		} else {
			if (ui != null) {
				ui.onHideCustomView();
			}
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean onJsAlert(WebView view, String url, String message,
			JsResult result) {
		// Dialogs appear only while the view is displayed; otherwise the result is answered at
		// once, so the page's script goes on. Returning true tells WebView this client handled
		// the call, so its default dialog is never shown.
		if (webview.displayed) {
			AlertDialog.Builder alert = new AlertDialog.Builder(webview.getTopContext());
			// The dialog is not cancelable, so the only way to close it is a button. Each button
			// answers the JsResult, which lets the page's script resume.
			alert.setMessage(message).setCancelable(false);
			alert.setPositiveButton(android.R.string.ok,
					new Dorrarix.ObjectOnClickListener(result) {
						public void onClick(DialogInterface dialog, int which) {
							((JsResult) obj1).confirm();
						}
					});
			alert.create().show();
		} else {
			result.confirm();
		}

		return true;
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean onJsBeforeUnload(WebView view, String url, String message,
			JsResult result) {
		// "Leave" confirms, which lets the page unload, and "Stay" cancels. A view that is not
		// displayed confirms at once, so navigation never waits for the user.
		if (webview.displayed) {
			AlertDialog.Builder alert = new AlertDialog.Builder(webview.getTopContext());
			alert.setMessage(message).setTitle("Confirm Navigation").setCancelable(false);
			alert.setPositiveButton("Leave this Page",
					new Dorrarix.ObjectOnClickListener(result) {
						public void onClick(DialogInterface dialog, int which) {
							((JsResult) obj1).confirm();
						}
					});
			alert.setNegativeButton("Stay on this Page",
					new Dorrarix.ObjectOnClickListener(result) {
						public void onClick(DialogInterface dialog, int which) {
							((JsResult) obj1).cancel();
						}
					});
			alert.create().show();
		} else {
			result.confirm();
		}

		return true;
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean onJsConfirm(WebView view, String url, String message,
			JsResult result) {
		if (webview.displayed) {
			AlertDialog.Builder alert = new AlertDialog.Builder(webview.getTopContext());
			alert.setMessage(message).setCancelable(false);
			alert.setPositiveButton(android.R.string.ok,
					new Dorrarix.ObjectOnClickListener(result) {
						public void onClick(DialogInterface dialog, int which) {
							((JsResult) obj1).confirm();
						}
					});
			alert.setNegativeButton(android.R.string.cancel,
					new Dorrarix.ObjectOnClickListener(result) {
						public void onClick(DialogInterface dialog, int which) {
							((JsResult) obj1).cancel();
						}
					});
			alert.create().show();
		} else {
			// Cancelling means the script's confirm() call sees false whenever the view is not on
			// screen.
			result.cancel();
		}

		return true;
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean onJsPrompt(WebView view, String url, String message,
			String defaultValue, final JsPromptResult result) {
		if (webview.displayed) {
			final Context context = webview.getTopContext();
			
			AlertDialog.Builder alert = new AlertDialog.Builder(context);
			final EditText edittext = new EditText(context);
			// A null default leaves the field empty instead of passing null to setText.
			if (defaultValue != null) edittext.setText(defaultValue);
			alert.setMessage(message).setView(edittext).setCancelable(false);

			alert.setPositiveButton(android.R.string.ok,
					new Dorrarix.ObjectOnClickListener(result, edittext) {
						public void onClick(DialogInterface dialog, int which) {
							String text = ((EditText) obj2).getText()
									.toString();
							((JsPromptResult) obj1).confirm(text);
						}
					});

			alert.setNegativeButton(android.R.string.cancel,
					new Dorrarix.ObjectOnClickListener(result) {
						public void onClick(DialogInterface dialog, int which) {
							((JsPromptResult) obj1).cancel();
						}
					});
			alert.create().show();
		} else {
			// Cancelling a prompt makes the script's prompt() return null.
			result.cancel();
		}

		return true;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		// Any value below 100 starts the indicator and only 100 stops it. For example, updates of
		// 30 and then 70 each call startLoading, and the final 100 calls stopLoading.
		if(webview.getJavascriptInterface().expanderActivity != null) {	
			if(newProgress != 100) webview.getJavascriptInterface().expanderActivity.startLoading();
			else webview.getJavascriptInterface().expanderActivity.stopLoading();
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onShowCustomView(View view, int requestedOrientation,
			CustomViewCallback callback) {
		// Any exception during the gating below ends the call silently.
		try {
			// Stored so that onHideCustomView can later call onCustomViewHidden on it (below API 12).
			webview.mCustomViewCallback = callback;

			if (webview.displayed) {
				webview.jsInterface.checkPermissionsForUserInteraction(
						"null", "error");

				if (parentCreative == null) {
					// here parentCreative is null meaning that we can't
					// control if the video was initiated
					// by the user or by an autoplay

					if (view instanceof FrameLayout) {
						showCustomView(view, requestedOrientation, callback);
					}
				} else {
					// An untouched view is treated as an autoplay, which is allowed only when the
					// ad view permits it and the interval for its size has passed.
					if (!webview.touched) {
						// not touched, so this is an autoplay: only allow
						// it if the ad view permits it and the interval
						// since the last autoplay has passed
						if (parentCreative.parentAdView
								.allowAutoplay()
								&& Dorrarix
										.getInstance()
										.hasBeenIntervalSinceLastAutoplay(
												parentCreative.parentAdView
														.getSize())) {
							// The time is stored under the ad size, so the next autoplay check for
							// that size measures its interval from now.
							parentCreative.hasAutoplayed = true;
							DorrarixAdView.lastAutoplayTime.put(
									parentCreative.parentAdView
											.getSize(),
									System.currentTimeMillis());
						} else {
							// A rejected autoplay is killed, and the return skips showCustomView.
							if (view instanceof FrameLayout) {
								webview.killCustomViewVideo(view,
										callback);
							}
							return;
						}
					}
					// This point is reached after a touch or an allowed autoplay. A view that is
					// not a FrameLayout is neither shown nor killed.
					if (view instanceof FrameLayout) {
						showCustomView(view, requestedOrientation, callback);
					}
				}
			} else {
				// the user is not interacting with this creative at the
				// moment, ok to kill it
				if (view instanceof FrameLayout) {
					webview.killCustomViewVideo(view, callback);
				}
			}
		} catch (Exception e) {
		}
	}

	@Override
	// toutes les versions
	public void onShowCustomView(View view, CustomViewCallback callback) {
		// Forwards with an unspecified orientation, so both overloads pass through the same
		// gating.
		onShowCustomView(view, ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED,
				callback);
	}

	// From API 12 on, the custom view goes to ui, and nothing is shown until setDorrarixUI has been
	// called.
	private void showCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
		if (Integer.parseInt(android.os.Build.VERSION.SDK) >= android.os.Build.VERSION_CODES.HONEYCOMB_MR1) {
			if (ui != null) {
				ui.onShowCustomView(view, requestedOrientation, callback);
			}
		} else {
			// Below API 12 the webview shows the video itself, and ui is not needed.
			webview.showCustomViewVideo(view, callback);
		}
	}

	void setDorrarixUI(DorrarixBrowserActivity.DorrarixUI ui) {
		// This replaces any earlier ui. Passing null turns forwarding on API 12 and above off
		// again.
		this.ui = ui;
	}

}
