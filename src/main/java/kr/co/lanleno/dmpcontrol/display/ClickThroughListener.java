package kr.co.lanleno.dmpcontrol.display;

import android.text.TextUtils;
import android.view.View;

import kr.co.lanleno.dmpcontrol.action.LinkAction;
import kr.co.lanleno.dmpcontrol.main.AdLoader;
import kr.co.lanleno.dmpcontrol.main.adContent;

final class ClickThroughListener implements View.OnClickListener {
	private VideoDisplay display = null;

	ClickThroughListener(VideoDisplay display) {
		this.display = display;
	}

	/**
	 * Opens the icon's url through LinkAction. getIcon() is non-null here because this
	 * listener is attached only when an icon with a banner exists.
	 */
	public final void onClick(View var1) {
		AdLoader var2 = display.adData.get();
		if(var2 != null && !TextUtils.isEmpty(var2.getContent().getIcon().url)) {
			adContent var3 = new adContent();
			var3.put("url", var2.getContent().getIcon().url);
			LinkAction var4 = new LinkAction(var3);
			var4.perform(var1);
		}

	}
}
