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
	public final void onClick(View view) {
		AdLoader adData = display.adData.get();
		if(adData != null && !TextUtils.isEmpty(adData.getContent().getIcon().url)) {
			adContent content = new adContent();
			content.put("url", adData.getContent().getIcon().url);
			LinkAction action = new LinkAction(content);
			action.perform(view);
		}

	}
}
