/*
 * Tells the view's load listener the ad was closed, run through View.post so it happens on the UI
 * thread.
 */
package kr.co.lanleno.dmpcontrol;

final class CloseAdRunnable
  implements Runnable
{
  private AdViewHandler handler;
  
  CloseAdRunnable(AdViewHandler handler)
  {
    this.handler = handler;
  }
  
  @Override
  public final void run()
  {
    if (handler.adView.loadListener != null) {
      handler.adView.loadListener.onCloseAd(handler.adView);
    }
  }
}
