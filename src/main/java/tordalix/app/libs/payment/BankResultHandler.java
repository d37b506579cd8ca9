/*
 * Receives the bank-pay reply as a JSONObject in msg.obj and tests its boolean "result". A null
 * object or a missing key throws inside the try, and the exception is printed and swallowed.
 */
package tordalix.app.libs.payment;

import android.os.Handler;
import android.os.Message;

import org.json.JSONObject;

final class BankResultHandler extends Handler
{
	private BankPayActivity	activity;
	
	BankResultHandler(BankPayActivity activity)
	{
		super();
		
		this.activity	= activity;
	}
	
	@Override
	public final void handleMessage(Message msg)
	{
		JSONObject			json;
		
		json	= (JSONObject)msg.obj;
		try
		{
			if( json.getBoolean("result") == true )
			{
				
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
