/*
 * Opens the content's url with a view intent when it is set, and logs instead of throwing if no
 * app can be started for it.
 */
package kr.co.lanleno.dmpcontrol.action;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import kr.co.lanleno.dmpcontrol.PhoneInfo;
import kr.co.lanleno.dmpcontrol.main.adContent;

public final class MarketAction extends BaseAction
{
  private static final String TAG = "toMarket";

  public MarketAction(adContent content)
  {
    super(content);
  }

  @Override
  public final void onAction(View v)
  {
    String url = getContent().get("url");
    if (!TextUtils.isEmpty(url))
    {
    	try {
          Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(url));
          // A new task is needed because the view's context may not be an Activity.
          intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

          v.getContext().startActivity(intent);
        } catch (Exception ex) {
          PhoneInfo.logException("toMarket", url, ex);
        }
    }
  }
}
