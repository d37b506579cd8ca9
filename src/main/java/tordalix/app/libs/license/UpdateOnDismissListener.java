/*
 * Dismiss listener for the mandatory update dialog: when that dialog closes, it opens the app's
 * store page for the configured market and then ends the flow with notifyStop(). It reaches the
 * LicenseChecker through VersionResponseHandler.checker and reads and writes the checker's
 * package-private fields directly, following the same steps as LicenseChecker.openStoreAndStop().
 */
package tordalix.app.libs.license;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import tordalix.app.libs.HandaApplication;

final class UpdateOnDismissListener implements DialogInterface.OnDismissListener {
	private VersionResponseHandler handler;

	UpdateOnDismissListener(VersionResponseHandler handler) {
		this.handler = handler;
	}

	@Override
	public final void onDismiss(DialogInterface dialog) {
		
		LicenseChecker checker = handler.checker;
		if (checker.newAppName != null) {
			// Overwrites packageName on the checker itself, so any later redirect or version
			// request also uses the replacement name.
			checker.packageName = checker.newAppName;
		}
		
		// Matching uses substrings of the market setting, with "google" tested first; if neither
		// branch matches, no store opens but notifyStop() still runs.
		if(HandaApplication.class.cast(checker.context.getApplicationContext()).getSettings().getMarket()
				.indexOf("google") != -1){
	    	
	        Intent intent = new Intent(Intent.ACTION_VIEW);
	        intent.addCategory(Intent.CATEGORY_DEFAULT);
	        StringBuilder strBuf = new StringBuilder();
	        strBuf.append("market://details");
	        strBuf.append("?id=");
	        strBuf.append(checker.packageName);
	        
	        intent.setData(Uri.parse(strBuf.toString()));
	        
	        checker.context.startActivity(intent);
		}
		else if(HandaApplication.class.cast(checker.context.getApplicationContext()).getSettings().getMarket()
				.indexOf("tstore") != -1){
	        StringBuilder intentTitle = new StringBuilder();
	        
	        Intent it = new Intent();
	        it.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
	        it.setClassName("com.skt.skaf.A000Z00040", "com.skt.skaf.A000Z00040.A000Z00040");
	        it.setAction("COLLAB_ACTION");

	        intentTitle.append("PRODUCT_VIEW/");
	        intentTitle.append(checker.packageName+"/");
	        intentTitle.append("0");
	        
	        byte urlBuf[] = intentTitle.toString().getBytes();
	        it.putExtra("com.skt.skaf.COL.URI", urlBuf);
	        it.putExtra("com.skt.skaf.COL.REQUESTER", "A000Z00040");
	         
	        checker.context.startActivity(it);
	         
		}		
		
		// Reached on every path, so the host always sees onStop() after this dialog, including
		// after a store redirect.
		checker.notifyStop();
	}
}
