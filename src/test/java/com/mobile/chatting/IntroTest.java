/*
 * Runs the intro screen against the StubServer from just past the licence gate by calling startAct
 * directly on a set-up IntroActivity. Depending on the stored member, the intro stores the server
 * config and shows the login box, logs in and opens main, or shows a block alert with an appeal
 * flow. Each test starts with no stored member, stores one when needed, and checks started
 * activities, dialogs, toasts and the server's admin state. started drains the application's queue
 * of started activities to find a given screen, and alertAfter tells a new alert from an earlier
 * one by identity.
 */
package com.mobile.chatting;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mobile.chatting.data.AppData;
import com.mobile.chatting.dialog.AppealDialog;
import com.mobile.chatting.dialog.CommonAlertDialog;
import com.mobile.chatting.model.User;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the intro does, from just behind the licence gate (startAct). */
@RunWith(RobolectricTestRunner.class)
public class IntroTest {

    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    @Before
    public void noStoredMember() {
        // The user lives in the AppData singleton and would otherwise carry over from an earlier
        // test.
        AppData.getInstance().setUser(null);
    }

    private static IntroActivity behindTheGate() {
        ActivityController<IntroActivity> intro = Robolectric.buildActivity(IntroActivity.class).setup();
        // startAct is called directly to go past the licence gate.
        intro.get().startAct();
        return intro.get();
    }

    private static int newMember() {
        return Wait.api("method=set.member&nation_code=235").getAsJsonObject("info").get("m_idx").getAsInt();
    }

    private static void storeMember(int m_idx) {
        User user = new User();
        user.setM_idx(m_idx);
        AppData.getInstance().setUser(user);
    }

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Pops started intents until one targets the class; the others are discarded, and null is
     * returned once the queue is empty.
     */
    private static Intent started(Class<?> activity) {
        Intent intent;
        while ((intent = nextStarted()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(activity.getName())) {
                return intent;
            }
        }
        return null;
    }

    @Test
    @Config(qualifiers = "fr")
    public void configIsStoredWithANationFromTheDeviceLanguage() {
        IntroActivity intro = behindTheGate();
        Wait.until(() -> intro.loginContainer.getVisibility() == View.VISIBLE);
        // the server knows no nation for "fr"; the intro gives it the code of "en"
        assertEquals(Integer.valueOf(235), AppData.getInstance().getServerConfig().getNation_code());
        // The stored config also carries the ad list, whose first entry is expected to have kind
        // "C".
        assertEquals("C", AppData.getInstance().getServerConfig().getAd_list().get(0).getAd_kind());
    }

    @Test
    public void registerNeedsTheTermsThenLogsInAndOpensMain() {
        IntroActivity intro = behindTheGate();
        Wait.until(() -> intro.loginContainer.getVisibility() == View.VISIBLE);

        // Start before accepting the terms must only toast; no set.member call may reach the
        // server.
        intro.findViewById(R.id.btnStart).performClick();
        assertEquals(intro.getString(R.string.common_view_9), ShadowToast.getTextOfLatestToast());
        assertFalse(Wait.admin("state").get("calls").toString().contains("set.member"));

        intro.findViewById(R.id.btnTerms).performClick();
        // The terms button both marks the terms accepted and opens the terms screen.
        assertTrue(intro.isCheck);
        assertEquals(SettingTermsActivity.class.getName(), nextStarted().getComponent().getClassName());
        intro.findViewById(R.id.btnStart).performClick();

        Wait.until(() -> intro.isFinishing());
        assertTrue(started(MainActivity.class) != null);
        // The registered member's m_idx is read from AppData and must appear in the server's
        // members.
        int m_idx = AppData.getInstance().getUser().getM_idx();
        assertTrue(Wait.admin("state").get("members").toString().contains("\"m_idx\":" + m_idx));
    }

    @Test
    public void storedMemberGoesStraightToMain() {
        storeMember(newMember());
        IntroActivity intro = behindTheGate();
        Wait.until(() -> intro.isFinishing());
        assertTrue(started(MainActivity.class) != null);
        // A stored member logs in without the login box ever being shown.
        assertEquals(View.GONE, intro.loginContainer.getVisibility());
    }

    @Test
    public void refusedLoginOtherThanBlockedShowsTheLoginBoxAgain() {
        // With a stored member the server refuses for a reason other than a block, the intro falls
        // back to the login box instead of finishing.
        storeMember(999999);
        IntroActivity intro = behindTheGate();
        Wait.until(() -> intro.loginContainer.getVisibility() == View.VISIBLE);
        assertFalse(intro.isFinishing());
    }

    @Test
    public void blockedMemberFilesAnAppealThenSeesItsAnswer() {
        int m_idx = newMember();
        Wait.admin("block?m_idx=" + m_idx);
        storeMember(m_idx);
        IntroActivity intro = behindTheGate();
        // alertAfter(null) accepts any CommonAlertDialog, since no earlier alert exists in this
        // test.
        assertEquals(intro.getString(R.string.common_view_6), alertAfter(null));
        Dialog blocked = ShadowDialog.getLatestDialog();
        blocked.findViewById(R.id.btnOkContainer).performClick();

        Wait.until(() -> ShadowDialog.getLatestDialog() instanceof AppealDialog);
        Dialog appeal = ShadowDialog.getLatestDialog();
        ((EditText) appeal.findViewById(R.id.tvTitle)).setText("me@example.com");
        ((EditText) appeal.findViewById(R.id.tvContent)).setText("Please unblock me");
        appeal.findViewById(R.id.btnOk).performClick();
        Wait.until(() -> intro.isFinishing());
        assertTrue(Wait.admin("state").get("appeals").toString().contains("Please unblock me"));

        // an unanswered appeal, then an answered one
        IntroActivity again = behindTheGate();
        // The second run shows the unanswered-appeal text; passing the block alert makes the wait
        // skip it.
        assertEquals(again.getString(R.string.common_view_35), alertAfter(blocked));
        Dialog seen = ShadowDialog.getLatestDialog();
        Wait.admin("answer?m_idx=" + m_idx + "&answer=Unblocked+tomorrow");
        behindTheGate();
        // Once the appeal is answered, the next run's alert shows the answer text itself.
        assertEquals("Unblocked tomorrow", alertAfter(seen));
    }

    @Test
    public void dialogsWithoutTheAnimationShowWhenNoStatusColourIsSet() {
        // Built without startAct, so only the dialogs themselves are exercised.
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        new CommonAlertDialog(intro, false, null, "Blocked", null, "OK").show();
        assertEquals("Blocked", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvContent)).getText().toString());
        new AppealDialog(intro, false, "Send").show();
        assertTrue(ShadowDialog.getLatestDialog() instanceof AppealDialog && ShadowDialog.getLatestDialog().isShowing());
    }

    /** The text of the next CommonAlertDialog shown after the given one. */
    private static String alertAfter(Dialog previous) {
        // Reference comparison with previous ensures the text comes from a newly shown alert, not
        // the one already checked.
        Wait.until(() -> ShadowDialog.getLatestDialog() instanceof CommonAlertDialog && ShadowDialog.getLatestDialog() != previous);
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvContent)).getText().toString();
    }

    /** The tab shows its text alone, with the one underline shown in that tab. */
    private static void showsTab(SettingTermsActivity terms, TextView text, TextView other, int tab) {
        assertEquals(View.VISIBLE, text.getVisibility());
        assertEquals(View.GONE, other.getVisibility());
        for (View line : new View[]{terms.ivTabLine01, terms.ivTabLine02}) {
            // Each underline must be visible exactly when its parent view's id is the given tab,
            // so only one underline shows.
            assertEquals(line.getVisibility() == View.VISIBLE, ((View) line.getParent()).getId() == tab);
        }
    }

    @Test
    public void termsScreenShowsOneTextAtATime() {
        IntroActivity intro = behindTheGate();
        Wait.until(() -> intro.loginContainer.getVisibility() == View.VISIBLE);
        intro.findViewById(R.id.btnTerms).performClick();
        // The terms screen is built from the intent the intro started.
        SettingTermsActivity terms = Robolectric.buildActivity(SettingTermsActivity.class, started(SettingTermsActivity.class)).setup().get();
        // Both texts may load asynchronously, so the tabs are checked only after both are filled.
        Wait.until(() -> terms.tvterms.getText().length() > 0 && terms.tvpolicy.getText().length() > 0);
        showsTab(terms, terms.tvterms, terms.tvpolicy, R.id.btnArgument);
        assertTrue(terms.tvterms.getText().toString().startsWith("Terms of use (spinchat)"));

        terms.findViewById(R.id.btnPolicy).performClick();
        showsTab(terms, terms.tvpolicy, terms.tvterms, R.id.btnPolicy);
        assertTrue(terms.tvpolicy.getText().toString().startsWith("Privacy policy (spinchat)\n"));
        // Switching back restores the first tab's text and underline.
        terms.findViewById(R.id.btnArgument).performClick();
        showsTab(terms, terms.tvterms, terms.tvpolicy, R.id.btnArgument);
    }
}
