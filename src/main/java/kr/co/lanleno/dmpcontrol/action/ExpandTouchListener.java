/*
 * Treats a finished touch on the expanded banner as a click: it closes the overlay, reports the
 * click and runs the landing action that AdLoader.createLanding builds from the same content.
 */
package kr.co.lanleno.dmpcontrol.action;

import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import kr.co.lanleno.dmpcontrol.main.AdLoader;

final class ExpandTouchListener
  implements View.OnTouchListener
{
  private ExpandLayoutListener parent;

  ExpandTouchListener(ExpandLayoutListener parent)
  {
    this.parent = parent;
  }

  @Override
  public final boolean onTouch(View view, MotionEvent event)
  {
    if (event.getAction() != MotionEvent.ACTION_DOWN && event.getAction() == MotionEvent.ACTION_UP) {
      this.parent.overlay.dismiss();
      // "CN" landings are not reported through the log url here
      if (!"CN".equalsIgnoreCase(this.parent.action.getContent().get("landingType")))
      {
        String logUrl = this.parent.action.getContent().get("logUrl2");
        if (!TextUtils.isEmpty(logUrl)) {
          new LogAction(logUrl).perform(this.parent.view);
        }
      }
      // The landing gets the expand action's display view before perform, as BaseAction.getView
      // requires.
      BaseAction action = AdLoader.createLanding(this.parent.action.getContent());
      if (action != null) {
        action.setView(this.parent.action.getView());
        action.perform(this.parent.view);
      }
    }

    // Returning false leaves the event to the WebView as well.
    return false;
  }
}
