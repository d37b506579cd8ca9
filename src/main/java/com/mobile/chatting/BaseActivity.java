/*
 * Base screen that the app's screens extend. onCreate and onResume store the screen in
 * AppData.baseActivity, so it points at the screen most recently created or resumed. onResume and
 * onPause raise and lower GlobalApplication's count of visible screens. The count stays balanced
 * between screens because the leaving screen's onPause runs before the next one's onResume, for
 * example 1, then 0, then 1.
 */
package com.mobile.chatting;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;

import com.google.gson.Gson;
import com.mobile.chatting.data.AppData;
import com.mobile.chatting.dialog.CommonAlertDialog;
import com.mobile.chatting.response.StatusResponse;

import tordalix.app.libs.activity.BaseActivity2;

/**
 * Base of the app's screens: counts visible screens for GlobalApplication, keeps the current one
 * in AppData, and shows a failed reply's errmsg.
 */
public class BaseActivity extends BaseActivity2 {

    /** True while a chat is connected. */
    public static boolean IS_CHETTING = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppData.getInstance().baseActivity = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Stored again here because another screen's onCreate may have replaced it while this one
        // sat in the back stack.
        AppData.getInstance().baseActivity = this;
        GlobalApplication.activityResumed();
    }

    @Override
    protected void onPause() {
        GlobalApplication.activityPaused();
        super.onPause();
    }

    /** Shows the errmsg of a failed reply (msg.obj is the reply's JSON). */
    public void showErrorMsg(Message msg) {
        // msg.obj is converted to a string and parsed with Gson, and only StatusResponse's errmsg
        // is shown.
        StatusResponse res = new Gson().fromJson(msg.obj.toString(), StatusResponse.class);
        new CommonAlertDialog(this, res.getErrmsg(), getString(R.string.common_view_8)).show();
    }

    /** The system screen of this app's settings, where permissions are granted. */
    public Intent getIntentGoToSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", getPackageName(), null));
        return intent;
    }
}
