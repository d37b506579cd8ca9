/*
 * Robolectric test of AuthMember for a dormant member. The e-mail auth dialog asks the server to
 * send a code, the test reads that code from the server's outbox and enters it, and then it sets a
 * new password in ChangePasswordDialog. Each step ends in a MessageDialog. The helper confirm
 * waits for that dialog, checks its text and dismisses it before the flow can go on. The final
 * password is read from the server's record.
 */
package tordalix.app.libs.license;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.mobile.chatting.Wait;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import stub.StubServer;
import tordalix.app.libs.R;
import tordalix.app.libs.Stand;
import tordalix.app.libs.auth.ui.EmailAuthDialog;
import tordalix.app.libs.dialog.MessageDialog;
import tordalix.app.libs.password.ui.ChangePasswordDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AuthMemberTest {

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    /** Waits for a message dialog showing `text` and confirms it. */
    private static void confirm(String text) {
        // Polls because the message appears only after the server replies, and the latest dialog
        // may still be the previous one.
        Wait.until(() -> ShadowDialog.getLatestDialog() instanceof MessageDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog message = ShadowDialog.getLatestDialog();
        assertEquals(text, ((TextView) message.findViewById(R.id.txt)).getText().toString());
        message.findViewById(R.id.ok).performClick();
        // Idles the main looper so work posted by the click runs before the next step.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** A dormant member with an e-mail: the code e-mailed by the server is checked, then the new password is set. */
    @Test
    public void dormantMemberVerifiesByEmailThenChangesThePassword() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The constructor shows the auth dialog itself; the member number 41 is the key the server
        // stores the new password under.
        new AuthMember(activity, AuthMember.AuthListener.TYPE_THREE, "protect", "010-1234-5678", "m41@example.com", 41);
        Dialog auth = ShadowDialog.getLatestDialog();
        assertTrue(auth instanceof EmailAuthDialog);

        auth.findViewById(R.id.button2).performClick(); // the e-mail tab
        auth.findViewById(R.id.auth_receive1).performClick();
        // The sent-code message must show before the outbox is read.
        confirm("인증번호가 전송되었습니다.");
        JsonArray outbox = Stand.state().getAsJsonArray("outbox");
        // The newest outbox entry must go to the e-mail passed to AuthMember, and its code is the
        // one entered next.
        assertEquals("m41@example.com", outbox.get(outbox.size() - 1).getAsJsonObject().get("to").getAsString());
        String code = outbox.get(outbox.size() - 1).getAsJsonObject().get("code").getAsString();

        ((EditText) auth.findViewById(R.id.input_authNum1)).setText(code);
        // A correct code replaces the auth step with ChangePasswordDialog.
        auth.findViewById(R.id.auth_confirm1).performClick();
        Wait.until(() -> ShadowDialog.getLatestDialog() instanceof ChangePasswordDialog);
        Dialog password = ShadowDialog.getLatestDialog();
        ((EditText) password.findViewById(R.id.password01)).setText("n3wpass");
        ((EditText) password.findViewById(R.id.password02)).setText("n3wpass");
        // Both fields hold the same password; button1 submits it.
        password.findViewById(R.id.button1).performClick();
        confirm("비밀번호 변경이 완료 되었습니다.");

        assertEquals("n3wpass", Stand.state().getAsJsonObject("passwords").get("41").getAsString());
        // Success closes both the password dialog and the auth dialog.
        assertFalse(password.isShowing());
        assertFalse(auth.isShowing());
    }
}
