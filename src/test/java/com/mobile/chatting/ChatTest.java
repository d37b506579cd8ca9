package com.mobile.chatting;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.mobile.chatting.data.AppData;
import com.mobile.chatting.dialog.CommonAlertDialog;
import com.mobile.chatting.dialog.GuideDialog;
import com.mobile.chatting.model.ChatMessage;
import com.mobile.chatting.model.User;
import com.mobile.spinchat.FirebaseInstanceIDService;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stub.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Finding a partner and chatting, with the partner played through the stand-in's API. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    Partner partner;
    int me;
    MainActivity main;
    ActivityController<ChattingActivity> chat;

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    @Before
    public void connect() {
        AppData.getInstance().setRoom(null);
        ChattingActivity.instance = null; // a static left by an earlier test's chat
        // the config the intro stored
        AppData.getInstance().setServerConfig(new com.google.gson.Gson().fromJson(
                Wait.api("method=server.config&device_language=en"), com.mobile.chatting.model.ServerConfig.class));
        me = Wait.api("method=set.member&nation_code=235").getAsJsonObject("info").get("m_idx").getAsInt();
        User user = new User();
        user.setM_idx(me);
        AppData.getInstance().setUser(user);
        partner = new Partner();
        partner.addRoom();

        ActivityController<MainActivity> mainScreen = Robolectric.buildActivity(MainActivity.class).setup();
        main = mainScreen.get();
        Wait.until(() -> memberToken() != null);
        main.findViewById(R.id.btnFind).performClick();
        Intent[] opened = new Intent[1];
        Wait.until(() -> (opened[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertEquals(ChattingActivity.class.getName(), opened[0].getComponent().getClassName());
        mainScreen.pause(); // the chat comes over the main screen
        chat = Robolectric.buildActivity(ChattingActivity.class, opened[0]).setup();
        Wait.until(() -> partner.pushes().toString().contains("\"type\":\"join\""));
    }

    private String memberToken() {
        for (com.google.gson.JsonElement m : Wait.admin("state").getAsJsonArray("members")) {
            JsonObject member = m.getAsJsonObject();
            if (member.get("m_idx").getAsInt() == me && member.has("token")) return member.get("token").getAsString();
        }
        return null;
    }

    private List<ChatMessage> rows() {
        List<ChatMessage> rows = new ArrayList<>();
        for (int i = 0; i < chat.get().adapter.getCount(); i++) rows.add(chat.get().adapter.getItem(i));
        return rows;
    }

    private void send(String text) {
        ((EditText) chat.get().findViewById(R.id.etMsg)).setText(text);
        chat.get().findViewById(R.id.btnSend).performClick();
    }

    private void confirmLatestAlert() {
        Wait.until(() -> ShadowDialog.getLatestDialog() instanceof CommonAlertDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOkContainer).performClick();
    }

    @Test
    public void textGoesBothWaysAndAFilteredWordIsRefused() {
        ChatMessage join = rows().get(0);
        assertEquals(Constants.MESSAGE_NOTICE, join.getMsg_type());
        assertEquals(123, join.getYou_nation_code());
        assertEquals(R.drawable.flag_kr, com.mobile.chatting.util.CommonUtil.getNationFlag(chat.get(), join.getYou_nation_code()));
        assertEquals(TextView.VISIBLE, chat.get().findViewById(R.id.tvStatus).getVisibility());
        assertEquals(chat.get().getString(R.string.common_view_18), ((TextView) chat.get().findViewById(R.id.tvStatus)).getText().toString());

        send("hello there");
        assertEquals("hello there", rows().get(rows().size() - 1).getMsg());
        List<JsonObject> got = new ArrayList<>();
        Wait.until(() -> got.addAll(partner.pushes()) && got.toString().contains("hello there"));
        assertTrue(got.toString().contains("\"alert\":\"Member " + me + " : hello there\""));

        partner.say("hi : how are you");
        Wait.until(() -> rows().get(rows().size() - 1).getMsg_type() == Constants.MESSAGE_TEXT);
        assertEquals("hi : how are you", rows().get(rows().size() - 1).getMsg());
        // the received pushes were acknowledged
        Wait.until(() -> Wait.admin("state").get("acks").getAsJsonArray().size() > 0);

        Wait.until(() -> AppData.getInstance().getFilterData() != null);
        send("a badword here");
        assertEquals(chat.get().getString(R.string.common_view_32), ShadowToast.getTextOfLatestToast());
        send("");
        assertEquals(chat.get().getString(R.string.toast_please_enter_contents), ShadowToast.getTextOfLatestToast());
        assertFalse(Wait.admin("state").get("messages").toString().contains("badword"));
    }

    @Test
    public void refreshDeletesTheRoom() {
        chat.get().findViewById(R.id.btnRefresh).performClick();
        Wait.until(() -> AppData.getInstance().getRoom() == null);
        assertTrue(partner.pushes().toString().contains("\"type\":\"exit\""));
        assertTrue(ShadowDialog.getLatestDialog() instanceof CommonAlertDialog);
    }

    @Test
    public void endAsksFirstThenLeavesTheRoom() {
        chat.get().findViewById(R.id.btnEnd).performClick();
        confirmLatestAlert();
        Wait.until(() -> chat.get().isFinishing());
        assertNull(AppData.getInstance().getRoom());
        assertNull(ChattingActivity.getInstance());
        assertTrue(partner.pushes().toString().contains("\"type\":\"exit\""));
    }

    @Test
    public void partnerLeavingEndsTheChat() {
        partner.leave();
        String ended = chat.get().getString(R.string.common_view_12);
        Wait.until(() -> ended.equals(((TextView) chat.get().findViewById(R.id.tvStatus)).getText().toString()));
        assertFalse(BaseActivity.IS_CHETTING);
    }

    @Test
    public void blockPushClosesTheApp() {
        Wait.admin("block?m_idx=" + me);
        Wait.until(() -> ShadowDialog.getLatestDialog() instanceof CommonAlertDialog
                && ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvContent)).getText().toString()
                .equals(chat.get().getString(R.string.common_view_6)));
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCancel).performClick();
        Wait.until(() -> ShadowProcess.wasKilled(android.os.Process.myPid()));
        assertTrue(chat.get().isFinishing());
    }

    @Test
    public void reportAndGuide() {
        chat.get().findViewById(R.id.btnGuide).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof GuideDialog);

        chat.get().findViewById(R.id.btnReport).performClick();
        Intent intent = shadowOf(chat.get()).getNextStartedActivity();
        ReportActivity report = Robolectric.buildActivity(ReportActivity.class, intent).setup().get();
        ((EditText) report.findViewById(R.id.etReason)).setText("rude");
        report.findViewById(R.id.btnOk).performClick();
        Wait.until(report::isFinishing);
        assertTrue(Wait.admin("state").get("reports").toString()
                .contains("\"m_idx\":" + me + ",\"r_idx\":" + partner.r_idx + ",\"c_idx\":" + partner.m_idx + ",\"reason\":\"rude\""));
    }

    @Test
    public void messageWhileAwayRaisesANotificationThatLeadsBackToTheChat() {
        chat.pause();
        main.isReturnFromChatting = false;
        partner.say("are you there");
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Wait.until(() -> shadowOf(nm).getAllNotifications().size() == 1);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("are you there", shadowOf(n).getContentText().toString());

        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        try {
            n.contentIntent.send();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        Intent[] back = new Intent[1];
        Wait.until(() -> (back[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(ChattingActivity.class.getName(), back[0].getComponent().getClassName());
    }

    @Test
    public void refreshedTokenIsSentForAStoredMember() {
        new FirebaseInstanceIDService().onTokenRefresh();
        Wait.until(() -> memberToken() != null);
        assertEquals(com.google.firebase.iid.FirebaseInstanceId.getInstance().getToken(), memberToken());
    }
}
