package kr.co.lanleno.dmpcontrol.action;

import android.content.DialogInterface;

/**
 * Cancel button of the calendar dialog, and the dialog's dismissal by back or an outside touch; only
 * clears the view's ready flag.
 */
final class CalendarCancelListener
  implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener
{
  private CalendarAction action;

  CalendarCancelListener(CalendarAction action)
  {
    this.action = action;
  }

  @Override
  public final void onClick(DialogInterface dialogInterface, int i)
  {
    if (this.action.getView() != null)
      this.action.getView().setReady(false);
  }

  @Override
  public final void onCancel(DialogInterface dialogInterface)
  {
    onClick(dialogInterface, DialogInterface.BUTTON_NEGATIVE);
  }
}
