/*
 * Receives the JSON reply to the "log_missed" upload started by uploadLogs. It deletes that file
 * only when "result" is true. A missing or non-boolean "result" is caught and printed, leaving the
 * file in place.
 */
package tordalix.app.libs.billing;

import android.os.Handler;
import android.os.Message;

import org.json.JSONObject;

final class MissedLogUploadHandler extends Handler {
    @Override
    public final void handleMessage(Message msg) {
    	JSONObject obj;
    	
        obj = (JSONObject)msg.obj;
        try	{
	        if (obj.getBoolean("result") == true)	{
	        	BillingActivity.deleteLogFile(BillingActivity.missedLogFileName);
	        }
        }
        catch (Exception e)	{
        	e.printStackTrace();
        }
        
        return;
    }    	
}
