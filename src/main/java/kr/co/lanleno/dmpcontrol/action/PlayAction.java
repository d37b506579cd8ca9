/*
 * Always opens the ad activity passing 1, with no check that the content has a url, unlike
 * LinkAction.
 */
package kr.co.lanleno.dmpcontrol.action;

import android.view.View;

import kr.co.lanleno.dmpcontrol.util.AdUtils;
import kr.co.lanleno.dmpcontrol.main.adContent;

public final class PlayAction extends BaseAction
{
  private static String TAG = "toPlay";

  public PlayAction(adContent content)
  {
    super(content);
  }

  @Override
  public final void onAction(View v)
  {
    AdUtils.launchAdActivity(v.getContext(), getContent(), 1);
  }
}
