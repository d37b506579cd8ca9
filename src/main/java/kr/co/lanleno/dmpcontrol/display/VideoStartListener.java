/*
 * OK button of the data-charge dialog; it starts building the video views through
 * VideoDisplay.startVideo.
 */
package kr.co.lanleno.dmpcontrol.display;

import android.content.DialogInterface;

final class VideoStartListener implements DialogInterface.OnClickListener {
	private VideoDisplay video = null;
	 
	VideoStartListener(VideoDisplay video) {
		this.video = video;
	}
	
	public final void onClick(DialogInterface dialog, int which) {
		VideoDisplay.startVideo(video);
	}
}
