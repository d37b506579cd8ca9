/*
 * Handles the yes button of the dial dialog: sends the logUrl2 log when one is set, opens the
 * dialer for the number, then clears the view's ready flag.
 */
package kr.co.lanleno.dmpcontrol.action;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

final class PhoneConfirmListener
  implements DialogInterface.OnClickListener
{
  private PhoneAction action;
  private final View view;
  private final String phone;
  private final Context context;

  PhoneConfirmListener(PhoneAction action, View view, String phone, Context context)
  {
    this.action = action;
    this.view = view;
    this.phone = phone;
    this.context = context;
  }

  @Override
  public final void onClick(DialogInterface dialogInterface, int i)
  {
    String logUrl = this.action.getContent().get("logUrl2");
    if (!TextUtils.isEmpty(logUrl)) {
      new LogAction(logUrl).perform(this.view);
    }

    // DIAL only fills the dialer with the number and the user still places the call, so no call
    // permission is needed.
    Intent it = new Intent("android.intent.action.DIAL");
    it.setData(Uri.parse("tel:" + this.phone));
    this.context.startActivity(it);
    if (this.action.getView() != null)
      this.action.getView().setReady(false);
  }
}
