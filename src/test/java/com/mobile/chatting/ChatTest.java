/*
 * Drives the chat screen end to end against the StubServer: each test starts from a fresh member,
 * a partner room and a chat opened through the main screen's find button. The partner speaks and
 * listens through the Partner helper, and the server's admin state is read back to check what the
 * app sent. The app's outcomes are read from the adapter rows, views, toasts, dialogs and
 * notifications. AppData and ChattingActivity.instance are static and outlive a test, so connect
 * resets them before every test. The Wait helpers poll, because server replies and pushes arrive
 * asynchronously.
 */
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
    /**
     * m_idx the server issued for this test's member; it is also stored as the app's user, so
     * server records can be matched against it.
     */
    int me;
    MainActivity main;
    /**
     * Kept as a controller rather than the activity so tests can pause the chat and hand it
     * activity results.
     */
    ActivityController<ChattingActivity> chat;

    @BeforeClass
    public static void server() throws Exception {
        // One server for the whole class; every test creates its own member and room, so no
        // per-test restart is needed.
        StubServer.start();
    }

    @Before
    public void connect() {
        // AppData is a process-wide singleton, so a room left by a previous test would otherwise
        // be seen as the current one.
        AppData.getInstance().setRoom(null);
        ChattingActivity.instance = null; // a static left by an earlier test's chat
        // the config the intro stored
        AppData.getInstance().setServerConfig(new com.google.gson.Gson().fromJson(
                Wait.api("method=server.config&device_language=en"), com.mobile.chatting.model.ServerConfig.class));
        // The new member's m_idx is read from info.m_idx of the set.member reply.
        me = Wait.api("method=set.member&nation_code=235").getAsJsonObject("info").get("m_idx").getAsInt();
        User user = new User();
        user.setM_idx(me);
        AppData.getInstance().setUser(user);
        partner = new Partner();
        // The partner's room exists before the find button is pressed.
        partner.addRoom();

        ActivityController<MainActivity> mainScreen = Robolectric.buildActivity(MainActivity.class).setup();
        main = mainScreen.get();
        // The member's push token must reach the server before finding, or the join push and later
        // pushes would have no target.
        Wait.until(() -> memberToken() != null);
        main.findViewById(R.id.btnFind).performClick();
        Intent[] opened = new Intent[1];
        // A lambda cannot assign a local, so the one-slot array carries out the intent that the
        // poll found.
        Wait.until(() -> (opened[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertEquals(ChattingActivity.class.getName(), opened[0].getComponent().getClassName());
        // Pausing main first follows a device's lifecycle order, where the opened chat covers the
        // main screen.
        mainScreen.pause(); // the chat comes over the main screen
        chat = Robolectric.buildActivity(ChattingActivity.class, opened[0]).setup();
        // Setup ends only once the partner has received the join push, so every test starts with
        // the room joined on both sides.
        Wait.until(() -> partner.pushes().toString().contains("\"type\":\"join\""));
    }

    private String memberToken() {
        // Scans the admin state's members for this test's m_idx; null both when the member is
        // absent and when it has no token yet.
        for (com.google.gson.JsonElement m : Wait.admin("state").getAsJsonArray("members")) {
            JsonObject member = m.getAsJsonObject();
            if (member.get("m_idx").getAsInt() == me && member.has("token")) return member.get("token").getAsString();
        }
        return null;
    }

    private List<ChatMessage> rows() {
        List<ChatMessage> rows = new ArrayList<>();
        // Copies the adapter's items in display order, so index 0 is the oldest row and size minus
        // one the newest.
        for (int i = 0; i < chat.get().adapter.getCount(); i++) rows.add(chat.get().adapter.getItem(i));
        return rows;
    }

    /** The view of that id in the list's last row, once the list draws every row and it shows there. */
    private android.view.View lastDrawnRow(int id) {
        android.widget.ListView list = chat.get().findViewById(R.id.listView);
        // Null unless the list's last visible position is the last row: with 4 rows, position 3
        // must be visible, so the last child is that row's view.
        if (list.getLastVisiblePosition() != rows().size() - 1) return null;
        android.view.View v = list.getChildAt(list.getChildCount() - 1).findViewById(id);
        // A view can exist in the row's layout but be hidden for the other direction of message,
        // so only a shown view counts.
        return v.isShown() ? v : null;
    }

    private void send(String text) {
        ((EditText) chat.get().findViewById(R.id.etMsg)).setText(text);
        // Sending goes through the real button, so the app's own checks (empty text, filtered
        // words) run before anything is sent.
        chat.get().findViewById(R.id.btnSend).performClick();
    }

    private void confirmLatestAlert() {
        // Waits for the alert to exist, since it can appear after a server reply, then confirms it
        // through its OK container.
        Wait.until(() -> ShadowDialog.getLatestDialog() instanceof CommonAlertDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOkContainer).performClick();
    }

    @Test
    public void textGoesBothWaysAndAFilteredWordIsRefused() {
        // Row 0 is the join notice added when the partner joined, carrying the partner's nation
        // code.
        ChatMessage join = rows().get(0);
        assertEquals(Constants.MESSAGE_NOTICE, join.getMsg_type());
        assertEquals(123, join.getYou_nation_code());
        assertEquals(R.drawable.flag_kr, com.mobile.chatting.util.CommonUtil.getNationFlag(chat.get(), join.getYou_nation_code()));
        assertEquals(TextView.VISIBLE, chat.get().findViewById(R.id.tvStatus).getVisibility());
        assertEquals(chat.get().getString(R.string.common_view_18), ((TextView) chat.get().findViewById(R.id.tvStatus)).getText().toString());

        send("hello there");
        assertEquals("hello there", rows().get(rows().size() - 1).getMsg());
        List<JsonObject> got = new ArrayList<>();
        // pushes() results are accumulated into got, so a match in an earlier poll still counts;
        // addAll returns false on an empty batch, which fails that poll before the text is
        // checked.
        Wait.until(() -> got.addAll(partner.pushes()) && got.toString().contains("hello there"));
        // The push alert is expected as "Member", the sender's m_idx, " : " and the text.
        assertTrue(got.toString().contains("\"alert\":\"Member " + me + " : hello there\""));

        // The text itself contains " : ", and the row must still show it whole.
        partner.say("hi : how are you");
        Wait.until(() -> rows().get(rows().size() - 1).getMsg_type() == Constants.MESSAGE_TEXT);
        assertEquals("hi : how are you", rows().get(rows().size() - 1).getMsg());
        // the received pushes were acknowledged
        Wait.until(() -> Wait.admin("state").get("acks").getAsJsonArray().size() > 0);

        // The filter list must be loaded before sending, or the filtered word could be sent before
        // the app can check it.
        Wait.until(() -> AppData.getInstance().getFilterData() != null);
        send("a badword here");
        assertEquals(chat.get().getString(R.string.common_view_32), ShadowToast.getTextOfLatestToast());
        send("");
        assertEquals(chat.get().getString(R.string.toast_please_enter_contents), ShadowToast.getTextOfLatestToast());
        // Neither the filtered nor the empty message may have reached the server's stored
        // messages.
        assertFalse(Wait.admin("state").get("messages").toString().contains("badword"));
    }

    @Test
    public void refreshDeletesTheRoom() {
        // Refresh drops the room at once: no confirmation is clicked before the room is cleared
        // and the partner is told it has exited.
        chat.get().findViewById(R.id.btnRefresh).performClick();
        Wait.until(() -> AppData.getInstance().getRoom() == null);
        assertTrue(partner.pushes().toString().contains("\"type\":\"exit\""));
        assertTrue(ShadowDialog.getLatestDialog() instanceof CommonAlertDialog);
    }

    @Test
    public void endAsksFirstThenLeavesTheRoom() {
        // Unlike refresh, End shows an alert and leaves only after it is confirmed.
        chat.get().findViewById(R.id.btnEnd).performClick();
        confirmLatestAlert();
        Wait.until(() -> chat.get().isFinishing());
        assertNull(AppData.getInstance().getRoom());
        // Leaving also clears the static activity instance that connect resets.
        assertNull(ChattingActivity.getInstance());
        assertTrue(partner.pushes().toString().contains("\"type\":\"exit\""));
    }

    @Test
    public void partnerLeavingEndsTheChat() {
        // After the partner leaves, the chat shows the ended status and clears the chatting flag,
        // but the screen stays open.
        partner.leave();
        String ended = chat.get().getString(R.string.common_view_12);
        Wait.until(() -> ended.equals(((TextView) chat.get().findViewById(R.id.tvStatus)).getText().toString()));
        assertFalse(BaseActivity.IS_CHETTING);
        // the room has ended for both: End leaves the chat
        chat.get().findViewById(R.id.btnEnd).performClick();
        confirmLatestAlert();
        Wait.until(() -> chat.get().isFinishing());
        assertNull(AppData.getInstance().getRoom());
    }

    @Test
    public void blockPushClosesTheApp() {
        // The admin block call makes the server push a block to this member while the chat is
        // open.
        Wait.admin("block?m_idx=" + me);
        Wait.until(() -> ShadowDialog.getLatestDialog() instanceof CommonAlertDialog
                && ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvContent)).getText().toString()
                .equals(chat.get().getString(R.string.common_view_6)));
        // Cancel on the block alert must finish the activity and kill the process.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCancel).performClick();
        Wait.until(() -> ShadowProcess.wasKilled(android.os.Process.myPid()));
        assertTrue(chat.get().isFinishing());
    }

    @Test
    public void reportAndGuide() {
        chat.get().findViewById(R.id.btnGuide).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof GuideDialog);

        // The report screen is built from the intent the chat started, since Robolectric does not
        // launch started activities itself.
        chat.get().findViewById(R.id.btnReport).performClick();
        Intent intent = shadowOf(chat.get()).getNextStartedActivity();
        ReportActivity report = Robolectric.buildActivity(ReportActivity.class, intent).setup().get();
        ((EditText) report.findViewById(R.id.etReason)).setText("rude");
        report.findViewById(R.id.btnOk).performClick();
        Wait.until(report::isFinishing);
        // The stored report is expected with fields in the order m_idx, r_idx, c_idx, reason,
        // where c_idx is the partner's m_idx.
        assertTrue(Wait.admin("state").get("reports").toString()
                .contains("\"m_idx\":" + me + ",\"r_idx\":" + partner.r_idx + ",\"c_idx\":" + partner.m_idx + ",\"reason\":\"rude\""));
    }

    @Test
    public void messageWhileAwayRaisesANotificationThatLeadsBackToTheChat() {
        // The chat is paused so the incoming text counts as arriving while the user is away and
        // raises a notification.
        chat.pause();
        main.isReturnFromChatting = false;
        partner.say("are you there");
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Wait.until(() -> shadowOf(nm).getAllNotifications().size() == 1);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("are you there", shadowOf(n).getContentText().toString());

        // Earlier started activities are cleared so the next started one can only come from the
        // notification's intent.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        try {
            // PendingIntent.send throws a checked exception, so it is wrapped to fail the test.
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
        // Calls the token callback directly, as the platform would after a token change, with a
        // member already stored by connect.
        new FirebaseInstanceIDService().onTokenRefresh();
        Wait.until(() -> memberToken() != null);
        // The server must hold the same token that FirebaseInstanceId reports.
        assertEquals(com.google.firebase.iid.FirebaseInstanceId.getInstance().getToken(), memberToken());
    }

    /** A small real PNG image file. */
    private static java.io.File image(java.io.File file, int rgb) throws Exception {
        // A 40 by 30 RGB image; each column adds x times 1000 to the colour, so column 2 holds rgb
        // + 2000 and the pixels are not all alike.
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 40; x++) for (int y = 0; y < 30; y++) img.setRGB(x, y, rgb + x * 1000);
        // The cache directory or camera output path may not exist yet, and ImageIO does not create
        // parent directories.
        file.getParentFile().mkdirs();
        javax.imageio.ImageIO.write(img, "png", file);
        return file;
    }

    @Test
    public void cameraPhotoNeedsEveryGrantThenReachesThePartner() throws Exception {
        chat.get().findViewById(R.id.btnCamera).performClick();
        org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(chat.get()).getLastRequestedPermission();
        // The camera button asks for three permissions in one request.
        assertEquals(3, asked.requestedPermissions.length);
        // storage allowed, camera refused: the camera does not open
        chat.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{0, 0, -1});
        org.robolectric.shadows.ShadowActivity.IntentForResult next;
        // Drains every activity started for a result and checks that none is the image capture.
        while ((next = shadowOf(chat.get()).getNextStartedActivityForResult()) != null) {
            assertFalse(android.provider.MediaStore.ACTION_IMAGE_CAPTURE.equals(next.intent.getAction()));
        }

        // The shadow's grants are updated too, so later permission checks inside the app see them
        // granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        chat.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{0, 0, 0});
        org.robolectric.shadows.ShadowActivity.IntentForResult camera = shadowOf(chat.get()).getNextStartedActivityForResult();
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        android.net.Uri output = camera.intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        // The photo is written at the camera's EXTRA_OUTPUT path before the result is delivered,
        // as a real camera would write it.
        image(new java.io.File(output.getPath()), 0x336699);
        shadowOf(chat.get()).receiveResult(camera.intent, android.app.Activity.RESULT_OK, new Intent());

        // Message type 5 is the type given to the sent photo row; the row keeps the output path as
        // its image path.
        Wait.until(() -> rows().get(rows().size() - 1).getMsg_type() == 5);
        assertEquals(output.getPath(), rows().get(rows().size() - 1).getImagePath());
        // the list draws the sent row, and the messages received after it
        Wait.until(() -> lastDrawnRow(R.id.imgSendContainer) != null);
        // The partner's text after the photo checks that the list keeps drawing received rows
        // after a sent image row.
        partner.say("after the photo");
        Wait.until(() -> lastDrawnRow(R.id.msgReceiveMsg) != null
                && "after the photo".equals(((TextView) lastDrawnRow(R.id.msgReceiveMsg)).getText().toString()));
        List<JsonObject> got = new ArrayList<>();
        Wait.until(() -> got.addAll(partner.pushes()) && got.toString().contains("\"type\":\"img\""));
        // The partner's image push is expected with a view_time of 5.
        assertTrue(got.toString().contains("\"view_time\":5"));
    }

    @Test
    public void cameraResultWithoutAPhotoSaysTheImageIsBroken() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        chat.get().findViewById(R.id.btnCamera).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult camera = shadowOf(chat.get()).getNextStartedActivityForResult();
        // the camera wrote no file and returned no intent
        shadowOf(chat.get()).receiveResult(camera.intent, android.app.Activity.RESULT_OK, null);
        Wait.until(() -> chat.get().getString(R.string.toast_broken_imagefile).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void textAlertWithoutTheSeparatorIsShownWhole() {
        // A Push built by hand with an alert that has no " : " separator, delivered straight to
        // PushReceive.
        PushReceive.receive(new com.google.gson.Gson().fromJson("{\"type\":\"txt\",\"r_idx\":" + partner.r_idx
                + ",\"c_idx\":" + partner.m_idx + ",\"you_nation_code\":123,\"alert\":\"hello\"}", com.mobile.chatting.model.Push.class));
        Wait.until(() -> rows().get(rows().size() - 1).getMsg_type() == Constants.MESSAGE_TEXT);
        assertEquals("hello", rows().get(rows().size() - 1).getMsg());
    }

    /** The gallery button with the storage grants; the picker returns the file. */
    private void pickFromGallery(java.io.File photo) {
        // Only the two storage permissions are granted; the gallery needs no camera grant.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        chat.get().findViewById(R.id.btnGallery).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult gallery = shadowOf(chat.get()).getNextStartedActivityForResult();
        // The picker's result carries the photo as a file Uri in the intent data.
        shadowOf(chat.get()).receiveResult(gallery.intent, android.app.Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(photo)));
    }

    @Test
    public void galleryPhotoWithAFilteredHashIsRefused() throws Exception {
        java.io.File photo = image(new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "known.png"), 0x993366);
        // The server's hash list gets this photo's metadata hash through the admin call.
        Wait.admin("hash?hash=" + com.mobile.chatting.util.CommonUtil.getMetaData(photo.getPath()));
        // The filter is loaded by a main screen, so a new one is built after the hash is added.
        Robolectric.buildActivity(MainActivity.class).setup(); // a new main screen loads the filter
        Wait.until(() -> AppData.getInstance().getFilterData() != null && AppData.getInstance().getFilterData().getImage_hash_list().size() > 0);
        // The server's photo count before sending, to prove afterwards that nothing was uploaded.
        int photos = Wait.admin("state").getAsJsonArray("photos").size();

        pickFromGallery(photo);
        assertEquals(chat.get().getString(R.string.common_view_33), ShadowToast.getTextOfLatestToast());
        assertEquals(photos, Wait.admin("state").getAsJsonArray("photos").size());
    }

    @Test
    public void photoThatTheServerRefusesShowsTheFailureToast() throws Exception {
        java.io.File photo = image(new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "refused.png"), 0x339966);
        // The filter is loaded before the hash is added, so the app's copy lacks it and only the
        // server refuses the photo.
        Wait.until(() -> AppData.getInstance().getFilterData() != null);
        Wait.admin("hash?hash=" + com.mobile.chatting.util.CommonUtil.getMetaData(photo.getPath())); // the app's filter has it not

        pickFromGallery(photo);
        Wait.until(() -> chat.get().getString(R.string.toast_send_image_failed).equals(ShadowToast.getTextOfLatestToast()));
        // A refused upload must leave no sent photo row of type 5 in the list.
        assertFalse(rows().stream().anyMatch(row -> row.getMsg_type() == 5));
    }

    @Test
    public void receivedPhotoShowsAsAMosaicThenForItsTimeThenBlurred() throws Exception {
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        // The partner sends the PNG bytes of a generated image rather than a path.
        java.nio.file.Files.copy(image(new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "p.png"), 0x663399).toPath(), png);
        partner.sendPhoto(png.toByteArray());
        Wait.until(() -> rows().get(rows().size() - 1).getMsg_type() == Constants.MESSAGE_IMAGE);
        ChatMessage row = rows().get(rows().size() - 1);
        assertEquals(5, row.getImageTime());

        // A row view is built from the adapter with no recycled view, so the click reaches the
        // image container of this row.
        android.view.View rowView = chat.get().adapter.getView(rows().size() - 1, null, (android.view.ViewGroup) chat.get().findViewById(R.id.listView));
        rowView.findViewById(R.id.receiveImgContainer).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult open = shadowOf(chat.get()).getNextStartedActivityForResult();
        ViewPhotoActivity viewer = Robolectric.buildActivity(ViewPhotoActivity.class, open.intent).setup().get();
        Wait.until(() -> viewer.original != null);
        // The viewer first shows the received photo as a mosaic once the original has loaded.
        assertTrue(viewer.isMosaic);

        viewer.findViewById(R.id.btnStart).performClick();
        assertEquals(android.view.View.VISIBLE, viewer.findViewById(R.id.imageSwitcher).getVisibility());
        // The row's image time is 5, so idling the main looper 6 seconds runs past the viewing
        // time and the blurred view must show.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(6));
        assertEquals(android.view.View.VISIBLE, viewer.findViewById(R.id.ivPhotoBlur).getVisibility());
        assertTrue(Wait.admin("state").getAsJsonArray("photo_views").size() > 0);

        viewer.onBackPressed();
        // The viewer's result is handed back to the chat by hand; the chat must then set the row's
        // image time to 0.
        shadowOf(chat.get()).receiveResult(open.intent, shadowOf(viewer).getResultCode(), shadowOf(viewer).getResultIntent());
        assertEquals(0, row.getImageTime());
    }

    /** The row view of the last message, as the list would draw it. */
    private android.view.View lastRowView() {
        // Builds a fresh view each call, so it shows the adapter's state at that moment rather
        // than an older drawn view.
        return chat.get().adapter.getView(rows().size() - 1, null, (android.view.ViewGroup) chat.get().findViewById(R.id.listView));
    }

    @Test
    public void autoTranslateShowsReceivedMessagesWithTheirTranslation() {
        partner.say("안녕하세요");
        Wait.until(() -> rows().get(rows().size() - 1).getMsg_type() == Constants.MESSAGE_TEXT);
        // With auto translate off, the translation line stays hidden.
        assertEquals(android.view.View.GONE, lastRowView().findViewById(R.id.msgReceiveTrans).getVisibility());

        chat.get().findViewById(R.id.btnTrans).performClick();
        assertTrue(com.mobile.chatting.util.SharedPreference.getBooleanSharedPreference(chat.get(), "PREF_AUTO_TRANSLATE"));
        assertEquals(R.drawable.icon_trans_on, shadowOf(((android.widget.ImageView) chat.get().findViewById(R.id.ivTrans)).getDrawable()).getCreatedFromResId());
        // This view is captured once and then polled, because the translation is filled into it
        // asynchronously.
        TextView trans = lastRowView().findViewById(R.id.msgReceiveTrans);
        Wait.until(() -> trans.getVisibility() == android.view.View.VISIBLE);
        // The expected translation is the original text with "- [en] " in front.
        assertEquals("- [en] 안녕하세요", trans.getText().toString());

        chat.get().findViewById(R.id.btnTrans).performClick();
        assertFalse(com.mobile.chatting.util.SharedPreference.getBooleanSharedPreference(chat.get(), "PREF_AUTO_TRANSLATE"));
        // Turning translation off hides the line in a newly built row view.
        assertEquals(android.view.View.GONE, lastRowView().findViewById(R.id.msgReceiveTrans).getVisibility());
    }

    @Test
    public void receivedTextWhoseTranslationFailsIsStillShown() {
        com.mobile.chatting.util.SharedPreference.putSharedPreference(chat.get(), "PREF_AUTO_TRANSLATE", true);
        // The default selector is saved so the finally block can restore it for other tests.
        java.net.ProxySelector net = java.net.ProxySelector.getDefault();
        java.net.ProxySelector.setDefault(new java.net.ProxySelector() { // the translator can't be reached
            public List<java.net.Proxy> select(java.net.URI uri) {
                // Only requests whose path starts with /V2/Ajax.svc/ go to a loopback proxy that
                // is expected to refuse; all others use the saved selector.
                return uri.getPath().startsWith("/V2/Ajax.svc/")
                        ? List.of(new java.net.Proxy(java.net.Proxy.Type.HTTP, new java.net.InetSocketAddress("127.0.0.1", 1))) : net.select(uri);
            }

            // Nothing is done on a failed connect; the failure reaches the translating code as an
            // IOException.
            public void connectFailed(java.net.URI uri, java.net.SocketAddress at, java.io.IOException e) {
            }
        });
        try {
            partner.say("안녕하세요");
            Wait.until(() -> rows().get(rows().size() - 1).getMsg_type() == Constants.MESSAGE_TEXT);
            android.view.View row = lastRowView();
            Wait.until(() -> row.findViewById(R.id.msgReceiveContainer).getVisibility() == android.view.View.VISIBLE);
            assertEquals("안녕하세요", ((TextView) row.findViewById(R.id.msgReceiveMsg)).getText().toString());
            // A failed translation leaves the received text shown with no translation line.
            assertEquals(android.view.View.GONE, row.findViewById(R.id.msgReceiveTrans).getVisibility());
        } finally {
            java.net.ProxySelector.setDefault(net);
        }
    }

    @Test
    public void readAloudSpeaksInTheDetectedLanguage() {
        partner.say("こんにちは");
        Wait.until(() -> rows().get(rows().size() - 1).getMsg_type() == Constants.MESSAGE_TEXT);
        lastRowView().findViewById(R.id.msgReceiveTTS).performClick();
        // The text-to-speech engine is created only when the read-aloud button is pressed.
        Wait.until(() -> chat.get().tts != null);
        // the speech engine reports that it is ready, as a phone's does
        shadowOf(chat.get().tts).getOnInitListener().onInit(android.speech.tts.TextToSpeech.SUCCESS);
        // Speaking waits for the engine's init; the callback is invoked here with SUCCESS, after
        // which the text is spoken in Japanese.
        assertEquals("こんにちは", shadowOf(chat.get().tts).getLastSpokenText());
        assertEquals(java.util.Locale.JAPANESE, shadowOf(chat.get().tts).getCurrentLanguage());
    }
}
