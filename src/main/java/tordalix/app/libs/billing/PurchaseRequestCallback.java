/*
 * Receives the result of a payment request sent through IapPlugin by startTstorePayment. onError
 * only logs. onResponse rejects a null or empty response, converts the content into a Response,
 * and on code "0000" sends a "tstore.inapp.pay.verify" request. That request carries extraParams,
 * the app ID, the transaction ID and the receipt, and VerifyResponseHandler takes the reply. Any
 * other code, or content that fails to convert, ends with a log entry and no request.
 */
package tordalix.app.libs.billing;

import android.util.Log;

import com.skplanet.dev.guide.helper.ConverterFactory;
import com.skplanet.dev.guide.pdu.Response;
import com.skplanet.dodo.IapPlugin;
import com.skplanet.dodo.IapResponse;

import java.util.Iterator;

import tordalix.app.libs.http.HttpProtocol;
import tordalix.app.libs.license.AuthMember;
import tordalix.app.libs.HandaApplication;

 final class PurchaseRequestCallback implements IapPlugin.RequestCallback{
	 /**
	  * Package-visible so that VerifyResponseHandler can reach the activity through this callback.
	  */
	 final BillingActivity activity;
	 
	 PurchaseRequestCallback(BillingActivity a)	{
		 this.activity = a;
		 
		 return;
	 }
     @Override
     public void onError(final String identifier, final String code, final String msg) {

          AuthMember.AuthListener listener = activity.progressListener;

          new StringBuilder("onError() identifier:").append(identifier).append(" code:").append(code).append(" msg:").append(msg);
          Log.e("HandaIabManager", "onError() identifier:" +identifier + " code:" + code + " msg:"+ msg);
     }

     @Override
     public void onResponse(final IapResponse rsp) {

     	Response rspInfoJson=null;
          // A null response and a content length of zero or less are handled alike: logged, and
          // returned before any conversion.
          if( (rsp==null) || ((rsp != null)&&(rsp.getContentLength() <= 0)) ) {
         		Log.e("HandaIabManager","onResponse() response data is null");
                 AuthMember.AuthListener listener = activity.progressListener;

                 return;
          }

          rspInfoJson = ConverterFactory.getConverter().fromJson(rsp.getContentToString());
          if( rspInfoJson == null ){
              	Log.e("HandaIabManager","onResponse() invalid response data" );
                  AuthMember.AuthListener listener = activity.progressListener;
          }else{
  			StringBuffer buffer = new StringBuffer();
  			buffer.append("onResponse() \n");
  			buffer.append("From:" + rsp.getContentToString()).append("\n");
  			buffer.append("To:" + rspInfoJson.toString());

  			Log.d("HandaIabManager",buffer.toString());

  			// Only the exact code "0000" leads to server verification.
  			if(!rspInfoJson.result.code.equals("0000")){
  	         	Log.e("HandaIabManager","Failed to request to purchase a item");

  		          AuthMember.AuthListener listener = activity.progressListener;
  				return;
  			}else{

  	         	HttpProtocol s;
  	         	
  	        	s = new HttpProtocol(activity);
  	        	// Uses the same host and path fallback as sendPurchaseToServer, and the same
  	        	// order: extraParams first, then the payment-specific params.
  	        	if (activity.serverHost != null) s.setServerHost(activity.serverHost);
  	        	if (activity.apiPath != null) s.setPath(activity.apiPath);
  	    		Iterator<String> iter = activity.extraParams.keySet().iterator();
  	    		
  	    		while (iter.hasNext())
  	    		{
  	    			String key = iter.next();
  	    			s.addParam(key,activity.extraParams.get(key));
  	    		}
  	        	s.addParam("appid", ((HandaApplication)activity.getApplicationContext()).getSettings().getTstoreAppId());	
  	        	s.addParam("txid", rspInfoJson.result.txid);	
  	        	s.addParam("signdata", rspInfoJson.result.receipt);	
  	        	// The handler keeps this callback and the converted Response.
  	        	s.setSuccessHandler(new VerifyResponseHandler(this, rspInfoJson));
  	        	s.setMethod("tstore.inapp.pay.verify");
  			}
          }


    	return;
     }

 }
