/*
 * Flips the stored auto-translate preference on each click, swaps the translate icon to show the
 * new state, and makes the chat adapter redraw so the visible messages reflect it.
 */
package com.mobile.chatting;

import android.view.View;

import com.mobile.chatting.util.SharedPreference;

class AutoTranslateClickListener implements View.OnClickListener {
    final ChattingActivity activity;

    AutoTranslateClickListener(ChattingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (SharedPreference.getBooleanSharedPreference(activity, "PREF_AUTO_TRANSLATE")) {
            activity.ivTrans.setImageResource(R.drawable.icon_trans);
            SharedPreference.putSharedPreference(activity, "PREF_AUTO_TRANSLATE", false);
        } else {
            activity.ivTrans.setImageResource(R.drawable.icon_trans_on);
            SharedPreference.putSharedPreference(activity, "PREF_AUTO_TRANSLATE", true);
        }
        // Both branches reach this redraw, so rows already on screen pick up the new setting in
        // either direction.
        activity.adapter.notifyDataSetChanged();
    }
}
