/*
 * Toggles the activity's control sub-panel, sliding it in from the bottom when it becomes visible
 * and swapping the menu icon to match. On every click it also plays a half-second linear rotation
 * of the menu icon around its own center.
 */
package com.mobile.chatting;

import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

class ControlMenuClickListener implements View.OnClickListener {
    final ChattingActivity activity;

    ControlMenuClickListener(ChattingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if(activity.controlSubContainer.getVisibility() == View.VISIBLE) {
            activity.controlSubContainer.setVisibility(View.GONE);
            activity.ivMenu.setImageResource(R.drawable.icon_close);
        } else {
            activity.controlSubContainer.setVisibility(View.VISIBLE);
            activity.controlSubContainer.startAnimation(activity.animSlideInBottom);
            activity.ivMenu.setImageResource(R.drawable.icon_open);
        }
        // The rotation always runs from 0 to 45 degrees whichever branch ran, pivoting at half the
        // icon's width and half its height.
        RotateAnimation rotateAnimation = new RotateAnimation(0, 45, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(500);
        rotateAnimation.setFillEnabled(true);
        rotateAnimation.setFillAfter(true); // 애니메이션 실행 후 애니메이션이 종료된 위치에서 View가 멈춰있도록 한다.
        rotateAnimation.setInterpolator(new LinearInterpolator());
        activity.ivMenu.startAnimation(rotateAnimation); // 애니메이션 시작
    }
}
