/*
 * Dispatches AdView2 messages. 101 loads a new ad. 102 cancels pending loads, hides the view and
 * posts the close callback. 100 posts the status in arg1 to the listener.
 */
package kr.co.lanleno.dmpcontrol;

import android.os.Handler;
import android.os.Message;

final class AdViewHandler
  extends Handler
{
  AdView2 adView;
  
  AdViewHandler(AdView2 view)
  {
    adView = view;
  }
  
  @Override
  public final void handleMessage(Message msg)
  {
    if (msg.what == 101) {
      // Removing pending 101s first keeps at most one load queued.
      adView.handler.removeMessages(101);
      adView.loadAd();
    } else if (msg.what == 102) {
      adView.handler.removeMessages(101);
      adView.setVisibility(8);
      if (adView.loadListener != null) {
        try
        {
          adView.post(new CloseAdRunnable(this));
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
      }
    } else if ((msg.what == 100) && (adView.loadListener != null)) {
      try
      {
        adView.post(new AdStatusRunnable(this, msg.arg1));
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
  }
}
