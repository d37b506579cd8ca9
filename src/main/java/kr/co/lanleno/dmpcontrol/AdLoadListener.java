/*
 * Receives the page-load outcome of a newly built ad container and updates the owning AdView2. On
 * success it shows the new web view, sets the refresh interval, notifies listeners and attaches
 * tracking. On error it removes the new container, falls back to the previous one and retries the
 * load.
 */
package kr.co.lanleno.dmpcontrol;

import android.os.Handler;
import android.webkit.WebView;

import kr.co.lanleno.dmpcontrol.util.LoadCallback;

final class AdLoadListener
  implements LoadCallback
{
  final AdView2 adView;
  
  AdLoadListener(AdView2 adView2)
  {
    adView = adView2;
  }
  
  @Override
  public final void onPageLoaded(AdLayout newContainer, WebView newWebView)
  {
    adView.adjustIntervalForLanding(0);
    newWebView.setOnTouchListener(new AdTouchListener(this, newContainer));
    try
    {
      if (adView.hidden) {
        adView.swapWebView(newWebView);
      } else {
        adView.animateIn(newContainer, newWebView);
      }
      // The element's interval is in seconds, so 30 becomes 30000 ms.
      adView.adInterval = (newContainer.getAdElement().getInterval() * 1000);
      PhoneInfo.logDebug("SampleDMPAdView", "adInterval:" + adView.adInterval);
      if (adView.getVisibility() == 0) {
        adView.scheduleRefresh(true);
      }
      adView.clearTracker();
      Handler handler = new Handler();
      Runnable adRunnable = new ReceiveAdRunnable(this, newWebView);
      handler.post(adRunnable);
      adView.addCloseButton(newContainer);
      adView.pauseContainer();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    finally
    {
      // Runs even if a step above throws, so the loading flag and retry count are always reset
      // before status 0 is sent.
      adView.loading.set(false);
      adView.retryCount = 0;
    }
    adView.notifyStatus(adView.slotId, 0);
  }
  
  @Override
  public final void onLoadError(AdLayout newContainer, WebView newWebView)
  {
    // Cleared first, so a later load can start even when the view is stopped and nothing else
    // below runs.
    adView.loading.set(false);
    if (!adView.stopped)
    {
      adView.pauseContainer();
      adView.hideProgressBar();
      if (newContainer != null)
      {
        adView.removeView(newContainer);
        if (adView.previousContainer != null) {
          adView.adContainer = adView.previousContainer;
        }
      }
      AdView2.destroyWebView(newWebView);
      adView.notifyStatus(adView.getBannerId(), 5);
      adView.retryLoad();
    }
  }
}
