/*
 * Offers to add an advertised schedule to the device calendar. onAction parses the content's
 * dateTime, marks the view ready and shows a confirm dialog. That dialog's confirm listener logs
 * the click and calls insertEvent, while its cancel listener only clears the flag.
 */
package kr.co.lanleno.dmpcontrol.action;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.provider.CalendarContract;
import android.view.View;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import kr.co.lanleno.dmpcontrol.PhoneInfo;
import kr.co.lanleno.dmpcontrol.main.adContent;

public final class CalendarAction extends BaseAction
{
  private static final String TAG = "toCalendar";

  public CalendarAction(adContent content)
  {
    super(content);
  }

  /**
   * Opens the calendar app's event editor prefilled, rather than writing an event directly; any
   * failure to start it, such as no app handling the intent, is printed and ignored.
   */
  static void insertEvent(Context context, String title, String description, long startMillis, long endMillis, int msec)
  {
	  try{
	      Intent intent = new Intent(Intent.ACTION_EDIT);
	      intent.setType("vnd.android.cursor.item/event");
	      intent.putExtra(CalendarContract.Events.TITLE, title);
	      intent.putExtra(CalendarContract.Events.DESCRIPTION, description);
	      intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startMillis);
	      intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endMillis);
	      intent.putExtra(CalendarContract.Events.HAS_ALARM, 1);
	      intent.putExtra("alarmTime", msec);
	      context.startActivity(intent);
	  }catch (Exception ex){
		  ex.printStackTrace();
	  }
  }

  @Override
  public final void onAction(final View v)
  {
    String dateTime = getContent().get("dateTime");
    // Expects twelve digits, from year down to minute; text that does not parse leaves date null,
    // so no dialog appears and the ready flag is left as it was.
    SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyyMMddHHmm");
    PhoneInfo.logDebug("toCalendar", dateTime);

    Date date = null;
    try {
      date = dateTimeFormat.parse(dateTime);
    } catch (ParseException e) {
      e.printStackTrace();
    }

    // Set only when the dialog opens; both dialog buttons and its dismissal set it back to false.
    if (getView() != null && date != null) {
      getView().setReady(true);
    }

    if (date != null) {
      Calendar cal = Calendar.getInstance();
      cal.setTime(date);
      // Month gets one added because Calendar counts months from zero; the other fields are day of
      // month, hour of day and minute, matching the Korean labels in the format.
      String dateTimeText = String.format("%d월 %d일 %d시 %d분", new Object[] { Integer.valueOf(cal.get(2) + 1), Integer.valueOf(cal.get(5)), Integer.valueOf(cal.get(11)), Integer.valueOf(cal.get(12)) });

      AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
      builder.setTitle("일정등록");
      String message = String.format("%s\n%s\n\n일정 등록하시겠습니까?", new Object[] { getContent().get("schTitle"), dateTimeText });
      Context context = v.getContext();
      // Passed to the confirm listener, which uses this one instant as both the start and the end
      // of the event.
      Calendar calendar = Calendar.getInstance();
      calendar.setTime(date);
      builder.setMessage(message);
      builder.setPositiveButton("확인", new CalendarConfirmListener(this, v, context, calendar));
      builder.setNegativeButton("취소", new CalendarCancelListener(this));
      builder.setOnCancelListener(new CalendarCancelListener(this));
      builder.setCancelable(true);
      builder.create().show();
    }
  }
}
