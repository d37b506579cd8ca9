/*
 * Builds and shows the expanded ad as a popup over the clicked view. run, posted by ExpandAction,
 * nests layouts around a WebView that loads the content's banner and adds a close button from a
 * class-path image. The overlay field that run creates is shared with onClick and
 * ExpandTouchListener, so both depend on run having executed first. Touching the WebView goes to
 * ExpandTouchListener, which dismisses the popup and launches the landing, while a click on the
 * close button ends in onClick.
 */
package kr.co.lanleno.dmpcontrol.action;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.InputStream;

import kr.co.lanleno.dmpcontrol.util.AdUtils;
import kr.co.lanleno.dmpcontrol.util.PopupHelper;

final class ExpandLayoutListener
  implements View.OnClickListener, Runnable
{
  ExpandAction action;
  View view;
  PopupHelper overlay;

  public ExpandLayoutListener(ExpandAction action, View v)
  {
    this.action = action;
    this.view = v;
  }

  @Override
  public final void onClick(View view)
  {
    // 102 is the id given to the close button
    if (view.getId() == 102) {
      this.overlay.dismiss();
    }
    // The clicked view is made visible again on every click, not only after the close button has
    // dismissed the overlay.
    this.view.setVisibility(0);
  }

  @Override
  public final void run()
  {
    this.overlay = new PopupHelper(this.view);

    RelativeLayout contentLayout = new RelativeLayout(this.view.getContext());
    contentLayout.setLayoutParams(new RelativeLayout.LayoutParams(-1, -1));

    FrameLayout outermostAdLayout = new FrameLayout(this.view.getContext());
	RelativeLayout.LayoutParams lParams1 = new RelativeLayout.LayoutParams(-1, -1);
	lParams1.addRule(RelativeLayout.CENTER_HORIZONTAL);
	lParams1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
    contentLayout.addView(outermostAdLayout, lParams1);

    FrameLayout adLayout = new FrameLayout(this.view.getContext());

    FrameLayout.LayoutParams lParams2 = new FrameLayout.LayoutParams(-1, -1);
	lParams2.gravity = 17;

    outermostAdLayout.addView(adLayout, lParams2);

    RelativeLayout adWrapLayout = new RelativeLayout(this.view.getContext());
    adLayout.addView(adWrapLayout, new RelativeLayout.LayoutParams(-1, -1));

    WebView wv = new WebView(this.view.getContext());
    wv.setVerticalScrollBarEnabled(false);
    wv.setHorizontalScrollBarEnabled(false);
    wv.getSettings().setLoadsImagesAutomatically(true);
    wv.getSettings().setBlockNetworkImage(false);
    wv.getSettings().setJavaScriptEnabled(true);
    wv.getSettings().setDomStorageEnabled(true);
    wv.getSettings().setDefaultTextEncodingName("utf-8");
    wv.setBackgroundColor(Color.WHITE);
	// Touches inside the banner are handled by ExpandTouchListener, which reads overlay and view
	// through this object.
	wv.setOnTouchListener(new ExpandTouchListener(this));

    AdUtils.loadUrl(wv, this.action.getContent().get("banner"));
    adWrapLayout.addView(wv, new RelativeLayout.LayoutParams(-1, -1));

    InputStream fis = this.action.getClass().getClassLoader().getResourceAsStream(AdUtils.CLOSE_BUTTON_PATH);
	// When this returns null no close button is added, and touching the banner is then the only
	// way this code dismisses the overlay.
	ImageView closeButton = AdUtils.createImageView(adLayout, fis);
	if (closeButton != null) {
		FrameLayout.LayoutParams closeLayoutParams = new FrameLayout.LayoutParams(-2, -2);
		closeLayoutParams.gravity = 53;
		adLayout.addView(closeButton, closeLayoutParams);
		closeButton.setAlpha(100);
		closeButton.setId(102);
		closeButton.setOnTouchListener(new ImageTouchListener(this));
		closeButton.setOnClickListener(this);
	}

    // Replaces the parameters set when contentLayout was created, just before it becomes the
    // popup's content.
    contentLayout.setLayoutParams(new ViewGroup.LayoutParams(-2, -2));

    this.overlay.setContentView(contentLayout);
    this.overlay.show();
    contentLayout.startAnimation(AdUtils.createSlideUpAnimation());
  }
}
