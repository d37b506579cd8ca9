/*
 * Receives the JSON reply to the "log" upload started by uploadLogs. It deletes that file only
 * when "result" is true. A missing or non-boolean "result" throws JSONException, which is printed,
 * and the file is kept.
 */
package tordalix.app.libs.billing;

import android.os.Handler;
import android.os.Message;

import org.json.JSONObject;

final class LogUploadHandler extends Handler{
    @Override
    public final void handleMessage(Message msg) {
    	JSONObject obj;
    	
        obj = (JSONObject)msg.obj;
        try	{
	        if (obj.getBoolean("result") == true)	{
	        	BillingActivity.deleteLogFile(BillingActivity.logFileName);
	        }
        }
        catch (Exception e)	{
        	e.printStackTrace();
        }
        
        return;
    }    
}
