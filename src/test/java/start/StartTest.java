/*
 * Drives the app from its launcher through the start sequence. VersionControlStub answers are set
 * per test, and the record store is seeded to pick a branch. Each test waits for the intent the
 * current screen starts, opens it as a live activity and clicks through it. It then checks the
 * next screen, its extras, the records written and the AppInfo statics the start filled in. An
 * empty store leads to the guide; a seeded registered user leads to home, an update screen,
 * settings or an error dialog, depending on the stub's answers.
 */
package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.TextView;

import app.AppInfo;
import galtatra.viewActivity.R;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import recordStore.RecordStoreManager;
import stubs.StubServer;
import stubs.VersionControlStub;
import testsupport.AppTestBase;

/** The start from the launcher: version control, login auth, the guide and trial, the update and error branches. */
public class StartTest extends AppTestBase {

	private static String screen(Intent i) {
		// Strips everything up to the last dot, so both "galtatra.viewActivity.X" and ".X" give
		// "X". Null passes through, so a timed-out waitForStart fails the assertEquals instead of
		// throwing.
		return i == null ? null : i.getComponent().getShortClassName().replaceAll(".*\\.", "");
	}

	/**
	 * An unset record reads back as the text "null", as the asserts on isExperienceVer show.
	 */
	private static String read(String tab) {
		return RecordStoreManager.getInstance().readRecord(tab);
	}

	@Test
	public void firstRunShowsGuideThenTrialOpensHome() {
		Intent guide = waitForStart(startApp(), 15000);
		assertEquals("UserGuideActivity", screen(guide));
		assertEquals("userguide", guide.getStringExtra("flag"));
		Activity g = open(guide);
		// Clicks next until the trial button appears on the guide's last page; by then the
		// guide-seen record is YES while the trial record is still unset.
		Button next = g.findViewById(R.id.guideNext);
		while (g.findViewById(R.id.Button_TRY) == null) next.performClick();
		assertEquals("YES", read("showUserGuide"));
		assertEquals("null", read("isExperienceVer"));
		g.findViewById(R.id.Button_TRY).performClick();
		assertEquals("YES", read("isExperienceVer"));
		assertEquals("HomeViewActivity", screen(shadowOf(g).getNextStartedActivity()));
	}

	@Test
	public void guideSeenRegisterOpensRegistrationPageWhoseBackArrowCloses() {
		record("showUserGuide", "YES");
		Intent choice = waitForStart(startApp(), 15000);
		// With the guide marked seen, the start opens the choice screen flagged "experience"
		// rather than the paged guide.
		assertEquals("experience", choice.getStringExtra("flag"));
		Activity g = open(choice);
		g.findViewById(R.id.Button_REG).performClick();
		Intent reg = shadowOf(g).getNextStartedActivity();
		assertEquals("http://127.0.0.1:8088/qsreg?clientversion=zt_android_3.5.2", reg.getStringExtra("url"));
		Activity page = open(reg);
		// The back logo reacts to a touch-down, not a click, so the test dispatches an ACTION_DOWN
		// at (1, 1); leaving this way must keep the trial record unset.
		page.findViewById(R.id.backLogo).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertTrue(page.isFinishing());
		assertEquals("null", read("isExperienceVer"));
	}

	@Test
	public void registeredUserReachesHome() {
		Activity home = reachHome();
		assertEquals("HomeViewActivity", home.getClass().getSimpleName());
		// The trailing 0 of the user-type answer goes with a user without level 2; the level-2
		// test expects 1 there.
		assertEquals("goto::reinit::0", read("userTypeTab"));
		assertEquals("http://127.0.0.1:8088/v2cnservice?", AppInfo.ADD_Quote);
		// A 32-character session ID shows the login answer was parsed into AppInfo.
		assertEquals(32, AppInfo.QS_SessionID.length());
		assertEquals("http://127.0.0.1:8088/trade", AppInfo.ADD_Trade);
	}

	@Test
	public void level2SubscriberIsGrantedLevel2AtStart() {
		record("useridTab", "10001");
		StubServer.level2Users.add("10001");
		startToHome();
		assertEquals("goto::reinit::1", read("userTypeTab"));
		assertTrue(AppInfo.Level2Flag);
	}

	@Test
	public void optionalUpdateCancelGoesHome() {
		// Update "2" makes the update optional, so the button reads 取消 and the start goes on to
		// home; "3" in the next test makes it forced, with 退出 ending the app.
		VersionControlStub.set("Update", "2");
		seedRegisteredUser();
		Intent update = waitForStart(startApp(), 15000);
		assertEquals("UpdateAppActivity", screen(update));
		Activity u = open(update);
		assertEquals("现在有最新程序,是否升级?", ((TextView) u.findViewById(R.id.updateInfoTv)).getText().toString());
		Button cancel = u.findViewById(R.id.cancle);
		assertEquals("取消", cancel.getText().toString());
		cancel.performClick();
		assertEquals("HomeViewActivity", screen(waitForStart(u, 15000)));
		// The user id is stored by the start itself, even though the path went through the update
		// screen.
		assertEquals("10001", read("useridTab"));
	}

	@Test
	public void forcedUpdateExitsOrOpensTheDownload() {
		VersionControlStub.set("Update", "3");
		VersionControlStub.set("UpdateMsg", "请升级到3.6版");
		seedRegisteredUser();
		Activity u = open(waitForStart(startApp(), 15000));
		assertEquals("请升级到3.6版", ((TextView) u.findViewById(R.id.updateInfoTv)).getText().toString());
		Button exit = u.findViewById(R.id.cancle);
		assertEquals("退出", exit.getText().toString());
		u.findViewById(R.id.confirm).performClick();
		// getNextStartedActivity removes the intent it returns, so the assertNull below sees only
		// what the exit button started.
		Intent view = shadowOf(u).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://127.0.0.1:8088/download/app.apk", view.getDataString());
		exit.performClick();
		// Runs the looper briefly so the exit click's work is done before isFinishing is checked.
		waitFor(300);
		assertTrue(u.isFinishing());
		assertNull(shadowOf(u).getNextStartedActivity());
	}

	@Test
	public void unreachableVersionControlOpensSettingsWithNetworkNotice() {
		VersionControlStub.set("reachable", "no");
		seedRegisteredUser();
		Intent set = waitForStart(startApp(), 15000);
		assertEquals("SystemSetActivity", screen(set));
		// The notice travels as an extra and becomes a toast once the settings screen is created.
		assertEquals("网络出现故障，请检查网络", set.getStringExtra("notice"));
		open(set);
		assertEquals("网络出现故障，请检查网络", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void loginAuthErrorShowsTheWholeMessage() {
		// The goto::error:: prefix selects the error branch; the dialog must show all the text
		// after it, including the part past the comma.
		VersionControlStub.set("authaction", "goto::error::账户已停用，请联系客服");
		seedRegisteredUser();
		record("useridTab", "10001");
		Activity w = startApp();
		assertTrue(waitUntil(15000, () -> ShadowAlertDialog.getLatestAlertDialog() != null));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("账户已停用，请联系客服", shadowOf(d).getMessage().toString());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(waitUntil(2000, w::isFinishing));
		// Confirming the dialog ends the launcher without opening any other screen.
		assertNull(shadowOf(w).getNextStartedActivity());
	}
}
