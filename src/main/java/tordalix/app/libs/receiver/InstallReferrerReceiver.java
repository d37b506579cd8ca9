/*
 * Handles the com.android.vending INSTALL_REFERRER broadcast by building an HttpProtocol request
 * with no progress display. The request carries the referrer string and the device UUID under the
 * method name "set.path.inflow".
 */
package tordalix.app.libs.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import tordalix.app.libs.http.HttpProtocol;

public class InstallReferrerReceiver extends BroadcastReceiver
{
  @Override
  public void onReceive(Context paramContext, Intent paramIntent)
  {
    if (paramIntent.getAction().equals("com.android.vending.INSTALL_REFERRER"))
    {
      try
      {
        // A broadcast without extras makes getExtras return null, and the resulting exception is
        // caught and printed below.
        String referrer = paramIntent.getExtras().getString("referrer");
        HttpProtocol localHttpProtocol = new HttpProtocol(paramContext);
        localHttpProtocol.setShowProgress(false);
    	    localHttpProtocol.addParam("path_inflow", referrer);
    	    localHttpProtocol.addParam("device_id", HttpProtocol.getDeviceUuid(paramContext));
    	    localHttpProtocol.setMethod("set.path.inflow");
      }
      catch (Exception localException)
      {
        localException.printStackTrace();
      }
    }
  }
}
