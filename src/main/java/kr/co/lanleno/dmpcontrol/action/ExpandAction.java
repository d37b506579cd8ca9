/*
 * Opens the expanded ad overlay, but only when the content has a url; the overlay itself loads the
 * banner value, not the url.
 */
package kr.co.lanleno.dmpcontrol.action;

import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import kr.co.lanleno.dmpcontrol.main.adContent;

public final class ExpandAction extends BaseAction
{
  private static String TAG = "toExpand";
  private static final int BUTTON_ID = 102;

  public ExpandAction(adContent content)
  {
    super(content);
  }

  @Override
  public final void onAction(final View v)
  {
    if (!TextUtils.isEmpty(getContent().get("url")))
      new Handler().post(new ExpandLayoutListener(this, v));
  }
}
