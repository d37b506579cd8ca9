/*
 * Asks whether to dial the number held under the content's url key; the confirm listener logs the
 * click and opens the dialer with it.
 */
package kr.co.lanleno.dmpcontrol.action;

import android.app.AlertDialog;
import android.content.Context;
import android.view.View;

import kr.co.lanleno.dmpcontrol.main.adContent;

public final class PhoneAction extends BaseAction
{
  public PhoneAction(adContent content)
  {
    super(content);
  }

  @Override
  public final void onAction(final View v)
  {
    // An empty or missing value is not filtered out here; the dialog still opens and shows it in
    // the message.
    final String phone = getContent().get("url");
    final Context context = v.getContext();
    // Set before the dialog opens; both buttons and its dismissal reset it to false.
    if (getView() != null) {
      getView().setReady(true);
    }
    AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
    builder.setTitle("전화걸기");
    builder.setMessage(String.format("%s\n해당 번호로 전화를 거시겠습니까?", new Object[] { phone }));
    builder.setPositiveButton("예", new PhoneConfirmListener(this, v, phone, context));

    builder.setNegativeButton("아니오", new PhoneCancelListener(this));
    builder.setOnCancelListener(new PhoneCancelListener(this));
    builder.setCancelable(true);
    builder.create().show();
  }
}
