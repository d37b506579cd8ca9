package kr.co.lanleno.dmpcontrol.display;

import android.content.DialogInterface;
import android.os.Handler;
import android.text.TextUtils;

import kr.co.lanleno.dmpcontrol.action.BaseAction;
import kr.co.lanleno.dmpcontrol.action.LogAction;
import kr.co.lanleno.dmpcontrol.util.AdUtils;

/**
 * Negative dialog button: no video is created. Sends 102 to the ad handler and logs the play time,
 * which is still 0 because nothing has played.
 */
final class SkipListener implements DialogInterface.OnClickListener {
	private VideoDisplay video = null;
	
	SkipListener(VideoDisplay video) {
		this.video = video;
	}
	
	public final void onClick(DialogInterface dialogInt, int arg1) {
		VideoDisplay var2 = video;
		Handler var3 = (Handler)var2.handlerRef.get();
		if(var3 != null) {
			var3.sendEmptyMessage(102);
		}

		if(!TextUtils.isEmpty(var2.logUrl)) {
			String var4 = AdUtils.toSeconds(var2.playedSeconds);
			var2.logUrl = (new StringBuilder(String.valueOf(var2.logUrl))).append("&playTime=").append(var4).toString();
			BaseAction var5 = new LogAction(new String(var2.logUrl));
			// Cleared so the play time is logged only once.
			var2.logUrl = "";
			var5.perform(var2.container.get());
		}

	}
}
