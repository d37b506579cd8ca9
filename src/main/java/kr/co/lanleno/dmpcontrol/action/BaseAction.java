/*
 * Base of the ad click actions: perform runs the subclass's onAction and then logs, and each
 * action keeps its content and a weak link to a display view.
 */
package kr.co.lanleno.dmpcontrol.action;

import android.view.View;

import java.lang.ref.WeakReference;

import kr.co.lanleno.dmpcontrol.PhoneInfo;
import kr.co.lanleno.dmpcontrol.display.DisplayView;
import kr.co.lanleno.dmpcontrol.main.adContent;

public abstract class BaseAction {
    private WeakReference<DisplayView> viewRef;
    private adContent content;

    protected BaseAction(adContent content) {
        this.content = content;
    }

    /**
     * Call setView first, since viewRef starts null; after that the result is null once the view
     * has been garbage collected.
     */
    public final DisplayView getView() {
        return viewRef.get();
    }

    public final void perform(View actionView) {
        onAction(actionView);
        PhoneInfo.logDebug("action","doAction");
    }

    public final void setView(DisplayView view) {
        this.viewRef = new WeakReference<>(view);
    }

    public final adContent getContent() {
        return content;
    }

    protected abstract void onAction(View actionView);
}
