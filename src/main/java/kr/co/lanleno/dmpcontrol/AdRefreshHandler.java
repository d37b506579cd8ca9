/*
 * Drives the periodic check for an AdLayout's renderer. Each MSG_CHECK asks the renderer for the
 * next delay and re-posts itself, so the loop ends once the delay is 0 or less, or once the
 * renderer is null.
 */
package kr.co.lanleno.dmpcontrol;

import android.os.Handler;
import android.os.Message;

import kr.co.lanleno.dmpcontrol.display.DisplayView;

final class AdRefreshHandler
  extends Handler
{
  private AdLayout adView;
  
  AdRefreshHandler(AdLayout adView)
  {
    this.adView = adView;
  }
  
  @Override
  public final void handleMessage(Message msg)
  {
    if ((this.adView.renderer != null) && (msg.what == DisplayView.MSG_CHECK))
    {
      removeMessages(DisplayView.MSG_CHECK);
      int interval = this.adView.renderer.getDelay(DisplayView.MSG_CHECK);
      if (interval > 0) {
        sendEmptyMessageDelayed(DisplayView.MSG_CHECK, interval);
      }
    }
    super.handleMessage(msg);
  }
}
