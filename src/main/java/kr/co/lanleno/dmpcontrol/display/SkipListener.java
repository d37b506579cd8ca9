/*
 * Handles the Cancel button of the data-charge dialog: sends 102 to the loader's handler, then
 * sends the play-time log once.
 */
package kr.co.lanleno.dmpcontrol.display;

import android.content.DialogInterface;
import android.os.Handler;
import android.text.TextUtils;

import kr.co.lanleno.dmpcontrol.action.BaseAction;
import kr.co.lanleno.dmpcontrol.action.LogAction;
import kr.co.lanleno.dmpcontrol.util.AdUtils;

final class SkipListener implements DialogInterface.OnClickListener {
	private VideoDisplay video = null;
	
	SkipListener(VideoDisplay video) {
		this.video = video;
	}
	
	public final void onClick(DialogInterface dialog, int which) {
		// handlerRef may hold null, and then no message is sent.
		Handler handler = video.handlerRef.get();
		if(handler != null) {
			handler.sendEmptyMessage(102);
		}

		if(!TextUtils.isEmpty(video.logUrl)) {
			String seconds = AdUtils.toSeconds(video.playedSeconds);
			video.logUrl = video.logUrl + "&playTime=" + seconds;
			BaseAction action = new LogAction(video.logUrl);
			// Emptying logUrl makes the isEmpty checks in VideoDisplay skip any later play-time
			// log.
			video.logUrl = "";
			action.perform(video.container.get());
		}

	}
}
