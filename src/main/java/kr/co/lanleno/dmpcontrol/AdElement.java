/*
 * Holds one parsed ad reply on top of AdLoader. create() builds an element from the delivery URL
 * and the server body, and rejects it unless parseResponse succeeds and content is present.
 * onClick() marks the element as clicked and then hands off to postDispatch.
 */
package kr.co.lanleno.dmpcontrol;

import android.view.View;

import kr.co.lanleno.dmpcontrol.display.DisplayView;
import kr.co.lanleno.dmpcontrol.main.AdLoader;

public final class AdElement
  extends AdLoader
{
  private static final String TAG = "SampleDMPAdElem";
  private String deliveryUrl;
  private boolean houseAd;
  private boolean clicked = false;
  
  private AdElement(String deliveryUrl, boolean houseAd)
  {
    this.deliveryUrl = deliveryUrl;
    this.houseAd = houseAd;
    this.clicked = false;
  }
  
  public final void onClick(View adView, DisplayView renderer)
  {
    PhoneInfo.logDebug("SampleDMPAdElem", "AdElem clicked.");
    // Set before dispatch and never cleared afterwards, so isClicked stays true for the rest of
    // this element's life.
    this.clicked = true;
    postDispatch(adView, renderer);
  }
  
  public final int getInterval()
  {
    return this.interval;
  }
  
  public final String getDeviceId()
  {
    return this.deviceId;
  }
  
  /**
   * Reads the inherited isFree text case-insensitively: "true" gives 1, "no" gives 0, and null
   * gives -1.
   */
  public final int getFlagValue()
  {
    return this.isFree != null ? this.isFree.equalsIgnoreCase("TRUE") ? 1 : 0 : -1;
  }
  
  public final boolean isClicked()
  {
    return this.clicked;
  }
  
  /**
   * Callers get either a fully parsed element with content or an exception carrying the raw
   * response.
   */
  public static AdElement create(String slotId, String url, boolean houseAd, String response)
    throws Exception
  {
    AdElement adElem = new AdElement(url, houseAd);
    if (!adElem.parseResponse(slotId, response)) {
      throw new Exception("createAdElem - adInfo.parse Error, null : " + response);
    }
    if (adElem.getContent() == null) {
      throw new Exception("createAdElem - getContent() : " + response);
    }
    return adElem;
  }
  
  private String getDeliveryUrl()
  {
    return this.deliveryUrl;
  }
  
  private boolean isHouseAd()
  {
    return this.houseAd;
  }
  
  public final String dispatchLandings()
  {
    return null;
  }
}
