package kr.co.lanleno.dmpcontrol.action;

import android.content.DialogInterface;

/**
 * Cancel button of the calendar dialog; only clears the view's ready flag.
 */
final class CalendarCancelListener
  implements DialogInterface.OnClickListener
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
}
