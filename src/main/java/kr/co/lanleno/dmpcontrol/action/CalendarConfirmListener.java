/*
 * Handles the confirm button of the calendar dialog: sends the logUrl2 log when one is set, opens
 * the event editor with the schedule title, detail and alarm value, then clears the view's ready
 * flag.
 */
package kr.co.lanleno.dmpcontrol.action;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;

import java.util.Calendar;

final class CalendarConfirmListener
  implements DialogInterface.OnClickListener
{
  private CalendarAction action;
  private final View view;
  private final Context context;
  private final Calendar calendar;

  CalendarConfirmListener(CalendarAction action, View view, Context context, Calendar calendar)
  {
    this.action = action;
    this.view = view;
    this.context = context;
    this.calendar = calendar;
  }

  @Override
  public final void onClick(DialogInterface dialogInterface, int i)
  {
    String logUrl = this.action.getContent().get("logUrl2");
    if (!TextUtils.isEmpty(logUrl)) {
      new LogAction(logUrl).perform(this.view);
    }

    // Start and end are the same moment, the parsed dateTime; schAlarm is read through getInt and
    // goes into the alarmTime extra.
    CalendarAction.insertEvent(this.context, this.action.getContent().get("schTitle"), this.action.getContent().get("schDetail"), this.calendar.getTimeInMillis(), this.calendar.getTimeInMillis(), this.action.getContent().getInt("schAlarm"));
    if (this.action.getView() != null)
      this.action.getView().setReady(false);
  }
}
