/*
 * Routes one incoming push model by its type string to the open screens, the stored room and user
 * notifications. The room-bound types (join, exit, txt, img) are handled only when both a room and
 * a user are stored in AppData, and only for the room whose index matches the push. Join, txt and
 * img also copy the push's C_idx and nation code into that stored room before the screens are
 * told. The auto and block types are handled whether or not a room exists. sendNotification shows
 * a system notification only while no activity is visible.
 */
package com.mobile.chatting;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.mobile.chatting.data.AppData;
import com.mobile.chatting.dialog.CommonAlertDialog;
import com.mobile.chatting.model.Push;
import com.mobile.chatting.util.CommonUtil;
import com.mobile.chatting.util.NotificationUtil;

import java.util.Locale;

public class PushReceive {
    public static void receive(Push model){
        // With no room or no user stored, every room-bound type is dropped here, but auto and
        // block below are still handled because they sit outside this else.
        if (AppData.getInstance().getRoom() == null || AppData.getInstance().getUser() == null) {
        	
        } else {
            // Room indices are compared as unboxed ints. Unlike exit, txt and img, join does not
            // require R_type 2.
            if (model.getType().equals("join") && AppData.getInstance().getRoom().getR_idx().intValue() == model.getR_idx().intValue()) {
            
                AppData.getInstance().getRoom().setC_idx(model.getC_idx());
                AppData.getInstance().getRoom().setYou_nation_code(model.getYou_nation_code());

                if(MainActivity.getInstance() != null) {
                    // MainActivity hears of the connection only when no chat screen exists;
                    // otherwise the chat screen gets receiveJoin below.
                    if(ChattingActivity.getInstance() == null){
                        MainActivity.getInstance().roomConnected(model);
                    }
                }

                if(ChattingActivity.getInstance() != null){
                    ChattingActivity.getInstance().receiveJoin(model);
                }
            }

            if (model.getType().equals("exit") && AppData.getInstance().getRoom().getR_idx().intValue() == model.getR_idx().intValue()
            		&& AppData.getInstance().getRoom().getR_type() == 2) {
            	if (ChattingActivity.getInstance() != null) {
            		ChattingActivity.getInstance().receiveExit();
            	}
            }

            if (model.getType().equals("txt") && AppData.getInstance().getRoom().getR_idx().intValue() == model.getR_idx().intValue() 
            		&& AppData.getInstance().getRoom().getR_type() == 2) {

                AppData.getInstance().getRoom().setC_idx(model.getC_idx());
                AppData.getInstance().getRoom().setYou_nation_code(model.getYou_nation_code());

                if (ChattingActivity.getInstance() != null) {
                        // The alert arrives as "sender : text", e.g. "Tom : hi" gives "hi". Only
                        // the text, with any " : " of its own, is kept and passed on; an alert
                        // without the separator is passed on whole.
                        String[] parts = model.getAlert().split(" : ", 2);
                        String alert = parts[parts.length - 1];
                        model.setAlert(alert);
                        ChattingActivity.getInstance().receiveMessage(model);
                        
                        // The notification carries the trimmed text and only appears if no
                        // activity is visible.
                        sendNotification(model.getType(), alert);
                }
            }

            if (model.getType().equals("img") && AppData.getInstance().getRoom().getR_idx().intValue() == model.getR_idx().intValue()
            		&& AppData.getInstance().getRoom().getR_type() == 2) {
            	
                AppData.getInstance().getRoom().setC_idx(model.getC_idx());
                AppData.getInstance().getRoom().setYou_nation_code(model.getYou_nation_code());
                
                if (ChattingActivity.getInstance() != null) {
                    // The same sender-stripping split as for text is applied before the model
                    // reaches receivePhoto.
                    String[] parts = model.getAlert().split(" : ", 2);
                    String alert = parts[parts.length - 1];
                    model.setAlert(alert);
                    ChattingActivity.getInstance().receivePhoto(model);
                    
                    // An empty alert is enough here because sendNotification swaps in a string
                    // resource for the img type.
                    sendNotification(model.getType(), "");
                }
            }
        }

        if (model.getType().equals("auto")) {

            String message;
            // rand lies in 10..19 and only its parity matters. For example, Math.random() = 0.37
            // gives 10 + 3 = 13, which is odd, so the second message of the locale's pair is used.
            int rand = 10 + (int) (Math.random() * 10);
            if(Locale.getDefault().getLanguage().equals("ko")){
               if((rand % 2) == 0){
                   message = "오늘의 새로운 대화상대를 찾아보세요!";
               }else{
                   message = "접속자 폭주! 지금 대화를 시작하세요!";
               }
            }else{
                if((rand % 2) == 0){
                    message = "Find Today's new buddy!";
                }else{
                    message = "Congestion visitor! Start a conversation now!";
                }
            }

            sendNotification(model.getType(), message);
        }

        if (model.getType().equals("block")){
            if(MainActivity.getInstance() != null){
                // The dialog is built on the activity held in AppData, not on MainActivity.
                // runOnUiThread is used because dialogs must be created and shown on the UI
                // thread.
                final BaseActivity baseActivity = AppData.getInstance().baseActivity;
               baseActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        CommonAlertDialog confirmDialog = new CommonAlertDialog(baseActivity, baseActivity.getString(R.string.common_view_6), baseActivity.getString(R.string.common_view_7));
                        confirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                // Closing the dialog by any means ends the application.
                                CommonUtil.killApplication();
                            }
                        });
                        confirmDialog.show();
                    }
                });
            }
        }
    }

    /**
     * Nothing is shown while GlobalApplication reports an activity as visible. The intent only
     * gets an action string, chosen by the app code.
     */
    private static void sendNotification(String type, String alert){
        if (!GlobalApplication.isActivityVisible()) {
            Intent intent = new Intent();
            if (GlobalApplication.getApplication().getSettings().getAppCode().equals("minchatgoogle")) {
                intent.setAction("oneminutechatting.push");
            } else {
                intent.setAction("shufflechat.push");
            }

            Context context = GlobalApplication.getApplication();
            if(type.equals("img")){
            	alert = context.getString(R.string.common_view_25);
            }
            
            Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon);
            // The notification always uses id 1.
            NotificationUtil.showNotification(context, context.getString(R.string.app_name), alert, bitmap, intent, 1);
        }
    }
}
