/*
 * On click, sends empty message 102 to the ad view's handler, which decides what the click does.
 */
package kr.co.lanleno.dmpcontrol;

import android.view.View;

final class MessageClickListener implements View.OnClickListener {
	private AdView2 host;

	MessageClickListener(AdView2 adView) {
		this.host = adView;
	}

	public final void onClick(View view) {
		host.handler.sendEmptyMessage(102);
	}
}
