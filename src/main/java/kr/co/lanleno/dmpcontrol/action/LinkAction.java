/*
 * Opens the ad's url in the ad activity when the content has one, passing 0 where PlayAction
 * passes 1.
 */
package kr.co.lanleno.dmpcontrol.action;

import android.text.TextUtils;
import android.view.View;

import kr.co.lanleno.dmpcontrol.util.AdUtils;
import kr.co.lanleno.dmpcontrol.main.adContent;

public final class LinkAction extends BaseAction
{
  public LinkAction(adContent content)
  {
    super(content);
  }

  @Override
  public final void onAction(View v)
  {
    if (!TextUtils.isEmpty(getContent().get("url")))
      AdUtils.launchAdActivity(v.getContext(), getContent(), 0);
  }
}
