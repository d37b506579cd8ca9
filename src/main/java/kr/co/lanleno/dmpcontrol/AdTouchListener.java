/*
 * Turns a finger lift inside an ad container into a click on its AdElement, and consumes every
 * touch event on the web view.
 */
package kr.co.lanleno.dmpcontrol;

import android.view.MotionEvent;
import android.view.View;

final class AdTouchListener
  implements View.OnTouchListener
{
  private final AdLayout adContainer;
  private AdLoadListener owner;
  
  AdTouchListener(AdLoadListener owner, AdLayout newContainer)
  {
    adContainer = newContainer;
  }
  
  @Override
  public final boolean onTouch(View view, MotionEvent event)
  {
    int x = (int)event.getX();
    int y = (int)event.getY();
    int cW = adContainer.getWidth();
    int cH = adContainer.getHeight();
    // A click counts only when the finger is lifted inside the container.
    if ((event.getAction() != 0) && (event.getAction() == 1) && (x > 0) && (x < cW) && (y > 0) && (y < cH)) {
      adContainer.getAdElement().onClick(adContainer, adContainer.getRenderer());
    }
    return true;
  }
}
