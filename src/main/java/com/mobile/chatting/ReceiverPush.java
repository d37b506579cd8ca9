/*
 * Handles a broadcast by bringing the chat screen forward if one exists. Otherwise, when no main
 * screen exists either, it restarts at the intro screen with the "instance" extra set. When only
 * the main screen exists, it does nothing.
 */
package com.mobile.chatting;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ReceiverPush extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {

		if(ChattingActivity.getInstance() != null){
			Intent chatIntent = new Intent(context, ChattingActivity.class);
			// NEW_TASK is needed because the activity is started from a receiver's context, not
			// from an activity.
			chatIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(chatIntent);
			
		}else{
			if(MainActivity.getInstance() == null){
				Intent introIntent = new Intent(context, IntroActivity.class);
				introIntent.putExtra("instance", true);
				// CLEAR_TOP with SINGLE_TOP lets an intro screen already on the stack be reused
				// instead of stacked again.
				introIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
						Intent.FLAG_ACTIVITY_CLEAR_TOP |
						Intent.FLAG_ACTIVITY_SINGLE_TOP);
			
				context.startActivity(introIntent);
			}
		}
	}
}
