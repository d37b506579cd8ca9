/*
 * Forwards a status code from AdViewHandler to the view's load listener through View.post, and
 * skips it when no listener is set.
 */
package kr.co.lanleno.dmpcontrol;

final class AdStatusRunnable
  implements Runnable
{
  private final int status;
  private AdViewHandler handler;
  
  AdStatusRunnable(AdViewHandler handler, int status)
  {
    this.handler = handler;
    this.status = status;
  }
  
  @Override
  public final void run()
  {
    if (handler.adView.loadListener != null) {
      handler.adView.loadListener.onAdStatus(status);
    }
  }
}
