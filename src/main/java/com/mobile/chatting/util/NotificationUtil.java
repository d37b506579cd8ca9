/*
 * Builds and posts local chat notifications and plays the matching alert. getIconSize turns screen
 * density into an icon size in pixels. showNotification posts a notification under a caller-chosen
 * id whose tap fires broadcastIntent, then calls notificationAlarm. notificationAlarm plays the
 * default tone and/or vibrates according to the ringer mode. The alert reaches system services
 * through GlobalApplication.getApplication(), so that object must exist before it runs.
 */
package com.mobile.chatting.util;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.util.DisplayMetrics;

import com.mobile.chatting.GlobalApplication;
import com.mobile.chatting.R;

public class NotificationUtil {

	
	/********************************************************************************
	 * 아이콘 사이즈 설정
	 ********************************************************************************/
	public static int getIconSize(Context con)
	{
		int densityDpi = con.getResources().getDisplayMetrics().densityDpi;
		
		// 100 is returned for any density the switch does not name, for example DENSITY_TV.
		int iconSize = 100;
		switch(densityDpi)
		{
			case DisplayMetrics.DENSITY_MEDIUM:
				// The named buckets scale a 48-pixel base by the density factor: 48 x 1.5 = 72 at
				// hdpi, 48 x 4 = 192 at xxxhdpi.
				iconSize = 48;
				break;
			case DisplayMetrics.DENSITY_HIGH:
				iconSize = 72;
				break;
			case DisplayMetrics.DENSITY_XHIGH:
				iconSize = 96;
				break;
			case DisplayMetrics.DENSITY_XXHIGH:
				iconSize = 144;
				break;
			case DisplayMetrics.DENSITY_XXXHIGH:
				iconSize = 192;
				break;
		}
		
		return iconSize;
	}
	
	/********************************************************************************
	 * sound and vibration
	 ********************************************************************************/
	public static void notificationAlarm()
	{
		try
		{
			AudioManager audioManager = ((AudioManager)GlobalApplication.getApplication().getSystemService(Context.AUDIO_SERVICE));
			// Silent mode matches no case, so nothing plays. Vibrate mode only vibrates for 500
			// ms. Normal mode plays the default notification tone and also vibrates.
			switch(audioManager.getRingerMode())
			{
				case AudioManager.RINGER_MODE_VIBRATE:
					((Vibrator)GlobalApplication.getApplication().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(500);
					break;
					
				case AudioManager.RINGER_MODE_NORMAL:
					
					Uri uNotifySound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
					Ringtone rt = RingtoneManager.getRingtone(GlobalApplication.getApplication().getApplicationContext(), uNotifySound);
					rt.play();
					
					((Vibrator)GlobalApplication.getApplication().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(500);
					
					break;
			}
		}
		catch(Exception e)
		{
			// A failure here is printed and swallowed, so the notification already posted by
			// showNotification stays shown.
			e.printStackTrace();
		}
	}
	
	
	/********************************************************************************
	 * Show notification with sound and vibration
	 ********************************************************************************/
	public static void showNotification(Context con, String title, String message, Bitmap icon, Intent broadcastIntent, final int id)
	{
		NotificationManager mNotifyMgr  = (NotificationManager) con.getSystemService(Context.NOTIFICATION_SERVICE);
		
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(con);
		// Every call uses request code 0 with FLAG_UPDATE_CURRENT. A later call whose intent
		// matches an earlier one by action, data and component therefore replaces the extras that
		// the earlier notification's tap will deliver.
		mBuilder.setContentIntent(PendingIntent.getBroadcast(con, 0, broadcastIntent, PendingIntent.FLAG_UPDATE_CURRENT));
		mBuilder.setSmallIcon(R.drawable.smallicon).setLargeIcon(icon)
		.setContentTitle(title)
		.setStyle(new NotificationCompat.BigTextStyle().bigText(message))
		.setContentText(message)
		.setWhen(System.currentTimeMillis())
		.setAutoCancel(true);

		// accent color depends on the market setting
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
			if(GlobalApplication.getApplication().getSettings().getAppCode().equals("minchatgoogle")){
				mBuilder.setColor(con.getResources().getColor(R.color.color_48bbbf));
			}else{
				mBuilder.setColor(con.getResources().getColor(R.color.color_546de0));
			}
		}

		// Posting with an id already on screen replaces that notification rather than adding
		// another. The alert below plays in either case.
		mNotifyMgr.notify(id, mBuilder.build());
		
		NotificationUtil.notificationAlarm();
	}

}
