/*
 * On click, opens the ad icon's URL through a LinkAction when that URL is not empty. It then runs
 * the activity's back handling either way.
 */
package kr.co.lanleno.dmpcontrol;

import android.text.TextUtils;
import android.view.View;

import kr.co.lanleno.dmpcontrol.action.LinkAction;
import kr.co.lanleno.dmpcontrol.main.adContent;

final class ClickThroughListener implements View.OnClickListener {
	private LGUDMPActivity activity;

	ClickThroughListener(LGUDMPActivity activity) {
		this.activity = activity;
	}

	public final void onClick(View view) {
		if (!TextUtils.isEmpty(activity.adItem.getIcon().url)) {
			adContent content = new adContent();
			content.put("url", activity.adItem.getIcon().url);
			LinkAction imageAction = new LinkAction(content);
			imageAction.onAction(view);
		}
		activity.onBackPressed();
	}
}
