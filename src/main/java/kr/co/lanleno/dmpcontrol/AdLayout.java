/*
 * Wraps one AdElement in a RelativeLayout and picks the renderer that draws it. Content types 1
 * and 3 get a WebDisplay. Other types get a VideoDisplay when the content has no thumbnail entry,
 * and a WebDisplay otherwise. In the VideoDisplay case a refresh loop also runs: scheduleRefresh
 * creates an AdRefreshHandler that keeps re-posting DisplayView.MSG_CHECK with delays taken from
 * the renderer, and window visibility changes start or stop that loop. When no element is given,
 * renderer stays null and the size and readiness queries fall back to 0 or false.
 */
package kr.co.lanleno.dmpcontrol;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import kr.co.lanleno.dmpcontrol.display.DisplayView;
import kr.co.lanleno.dmpcontrol.display.VideoDisplay;
import kr.co.lanleno.dmpcontrol.display.WebDisplay;
import kr.co.lanleno.dmpcontrol.util.LoadCallback;

public final class AdLayout extends RelativeLayout
{
  public static int defaultState = -1;
  
  public static int lastState = 0;
  
  private int backgroundColor = 0;
  
  DisplayView renderer;
  
  private int state = defaultState;
  
  private AdElement adElement;
  
  private Handler refreshHandler;
  
  private boolean usesThumbnail = false;
  
  public AdLayout(AdElement adElement, Context context, LoadCallback loadListener)
    throws Exception
  {
    super(context);
    this.usesThumbnail = false;
    initAd(adElement, context, loadListener, null);
  }
  
  private void initAd(AdElement adElement, Context context, LoadCallback loadListener, AttributeSet attrs)
    throws Exception
  {
    this.adElement = adElement;
    if (adElement != null)
    {
      setFocusable(false);
      // Types 1 and 3 get a WebDisplay whatever the dpType entry holds. AdElement.create rejects
      // elements without content, so getContent() is non-null for elements built that way.
      if ((adElement.getContentType() == 1) || (adElement.getContentType() == 3))
      {
        if (!TextUtils.isEmpty(adElement.getContent().get("dpType"))) {
          if (adElement.getContent().get("dpType").equalsIgnoreCase("S")) {
            this.renderer = new WebDisplay(this, adElement, loadListener);
          } else {
            this.renderer = new WebDisplay(this, adElement, loadListener);
          }
        } else {
          this.renderer = new WebDisplay(this, adElement, loadListener);
        }
      }
      else if (TextUtils.isEmpty(adElement.getContent().get("thumbnail")))
      {
        // Only this branch turns on the refresh loop, so only the VideoDisplay path is ever
        // re-checked on a timer.
        this.usesThumbnail = true;
        this.renderer = new VideoDisplay(this, adElement, loadListener);
      }
      else
      {
        this.renderer = new WebDisplay(this, adElement, loadListener);
      }
    }
    setState(defaultState);
    setBackgroundColor(0);
  }
  
  private int getState()
  {
    return this.state;
  }
  
  private int getBackgroundColor()
  {
    return this.backgroundColor;
  }
  
  private int getRendererHeight()
  {
    return this.renderer != null ? this.renderer.height : 0;
  }
  
  private int getRendererWidth()
  {
    return this.renderer != null ? this.renderer.width : 0;
  }
  
  private void onAttached()
  {
    if (this.usesThumbnail) {
      scheduleRefresh();
    }
    super.onAttachedToWindow();
  }
  
  private void onDetached()
  {
    if ((this.usesThumbnail) && (this.refreshHandler != null))
    {
      this.refreshHandler.removeMessages(DisplayView.MSG_CHECK);
      this.refreshHandler = null;
    }
    super.onDetachedFromWindow();
  }
  
  public final DisplayView getRenderer()
  {
    return this.renderer;
  }
  
  public final void setState(int state)
  {
    this.state = state;
    postInvalidate();
  }
  
  public final void bindView(AdView2 view)
  {
    if (this.renderer != null) {
      this.renderer.removeBefore(view);
    }
  }
  
  public final AdElement getAdElement()
  {
    return this.adElement;
  }
  
  /**
   * Ready means the renderer reports isTimed(); without a renderer the answer is always false.
   */
  public final boolean isReady(AdView2 view)
  {
    return this.renderer != null ? this.renderer.isTimed() : false;
  }
  
  /**
   * The handler is created only once, so repeated calls while a loop runs do not double-schedule.
   * The first delay comes from getDelay(0). If that delay is 0 or less, the handler exists but
   * stays idle until hiding the window drops it.
   */
  protected final void scheduleRefresh()
  {
    if (this.refreshHandler == null)
    {
      this.refreshHandler = new AdRefreshHandler(this);
      if (this.renderer != null)
      {
        int interval = this.renderer.getDelay(0);
        if (interval > 0)
        {
          this.refreshHandler.removeMessages(DisplayView.MSG_CHECK);
          this.refreshHandler.sendEmptyMessageDelayed(DisplayView.MSG_CHECK, interval);
        }
      }
    }
  }
  
  @Override
  protected final void onWindowVisibilityChanged(int visibility)
  {
    // 0, 4 and 8 are View.VISIBLE, INVISIBLE and GONE. Becoming visible restarts the refresh loop.
    // Hiding removes pending checks and drops the handler, so the next visible call builds a new
    // one and schedules afresh.
    switch (visibility)
    {
    case 0: 
      if (this.usesThumbnail) {
        scheduleRefresh();
      }
      super.onAttachedToWindow();
      break;
    case 4: 
    case 8: 
      if ((this.usesThumbnail) && (this.refreshHandler != null))
      {
        this.refreshHandler.removeMessages(DisplayView.MSG_CHECK);
        this.refreshHandler = null;
      }
      super.onDetachedFromWindow();
    }
    super.onWindowVisibilityChanged(visibility);
  }
  
  @Override
  public final void setBackgroundColor(int color)
  {
    this.backgroundColor = color;
  }
}
