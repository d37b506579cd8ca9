/*
 * Handles the card request's reply. A null msg.obj is ignored; otherwise the object is read as
 * JSON. A true "result" loads "poq_url" into the activity's WebView, and a false one shows a
 * non-null "errmsg" in a MessageDialog. JSON errors are printed and dropped.
 */
package tordalix.app.libs.payment;

import android.os.Handler;
import android.os.Message;

import tordalix.app.libs.dialog.MessageDialog;

import org.json.JSONObject;

final class CardResultHandler extends Handler
{
	private CardPayActivity	activity;
	
	CardResultHandler(CardPayActivity activity)
	{
		super();
		
		this.activity	= activity;
	}
	
	@Override
	public final void handleMessage(Message msg)
	{
		JSONObject			json;
		
		if( msg.obj == null )
		{
			return;
		}
		
		json	= (JSONObject)msg.obj;
		try
		{
			if( json.getBoolean("result") == true )
			{
				String paywall_url = json.getString("poq_url");

				this.activity.webView.loadUrl(paywall_url);
			}
			else
			{
				if( ! json.isNull("errmsg"))
				{
					new MessageDialog(this.activity, json.getString("errmsg"), false).show();
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
