package kr.co.lanleno.dmpcontrol;

import android.view.View;

import kr.co.lanleno.dmpcontrol.display.DisplayView;
import kr.co.lanleno.dmpcontrol.main.AdLoader;

public final class AdElement
  extends AdLoader
{
  private static final String TAG = "SampleDMPAdElem";
  private String content2;
  private boolean flag;
  private boolean clicked = false;
  
  private AdElement(String content2, boolean flag)
  {
    this.content2 = content2;
    this.flag = flag;
    this.clicked = false;
  }
  
  public final void onClick(View adView, DisplayView renderer)
  {
    PhoneInfo.logDebug("SampleDMPAdElem", "AdElem clicked.");
    this.clicked = true;
    postDispatch(adView, renderer);
  }
  
  public final int getCode()
  {
    return this.interval;
  }
  
  public final String getUrl()
  {
    return this.deviceId;
  }
  
  public final int getFlagValue()
  {
    return this.isFree != null ? this.isFree.equalsIgnoreCase("TRUE") ? 1 : 0 : -1;
  }
  
  public final boolean isClicked()
  {
    return this.clicked;
  }
  
  public static AdElement create(String slotId, String url, boolean flag, String content2)
    throws Exception
  {
    AdElement adElem = new AdElement(url, flag);
    if (!adElem.parseResponse(slotId, content2)) {
      throw new Exception("createAdElem - adInfo.parse Error, null : " + content2);
    }
    if (adElem.getContent2() == null) {
      throw new Exception("createAdElem - getContent() : " + content2);
    }
    return adElem;
  }
  
  private String getContent3()
  {
    return this.content2;
  }
  
  private boolean getFlag()
  {
    return this.flag;
  }
  
  public final String dispatchLandings()
  {
    return null;
  }
}
