/*
 * Robolectric tests for GTLoginAuthActivity that build it from a title and url intent, then pass
 * link strings straight to its WebView client, as a tap would. Each test first reaches the app's
 * home screen. It then checks what the page did: the next started intent, the WebView's last
 * loaded URL or data, the alert and progress dialogs shown, AppInfo fields and RecordStoreManager
 * records. The page field holds the controller of the last page built, so closePage can tear it
 * down after each test.
 */
package auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TextView;

import app.AppInfo;
import galtatra.viewActivity.R;
import meldalix.infoActivity.GTLoginAuthActivity;
import meldalix.quoteActivity.L2tradeorderqueueActivity;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import recordStore.RecordStoreManager;
import stubs.StubServer;
import testsupport.AppTestBase;

/** The login/registration page (GTLoginAuthActivity): the goto:: links of its page, activation polling, the L2 notice, Back. */
public class LoginAuthPageTest extends AppTestBase {
	/**
	 * Destination number for the onekey and reg links; the tests expect it back as the SMS
	 * intent's "address" extra.
	 */
	static final String SMS = "10690000888";
	/**
	 * page() overwrites this, so a test that builds a second page must destroy the first one
	 * itself.
	 */
	private ActivityController<GTLoginAuthActivity> page;

	/** The page's activation timer runs until the page is destroyed. */
	@After
	public void closePage() {
		// Null when the test failed before page() ran; the calls follow the lifecycle order pause,
		// stop, destroy.
		if (page != null) page.pause().stop().destroy();
	}

	/** A registered user at home opens the registration/login page, as the app's 立即注册 does. */
	GTLoginAuthActivity registrationPage() {
		// Reaching home first leaves AppInfo.userid and the stored records set, which later
		// assertions compare against.
		reachHome();
		return page("用户登录", AppInfo.ADD_QS_RegPage + "?clientversion=zt_android_3.5.2");
	}

	GTLoginAuthActivity page(String title, String url) {
		// Clears earlier dialogs so that shownAlert and waiting see only this page's dialogs.
		ShadowDialog.reset();
		Intent i = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), GTLoginAuthActivity.class);
		i.putExtra("title", title);
		i.putExtra("url", url);
		// setup() creates, starts and resumes the activity; the short wait gives the page's first
		// load time to run.
		page = Robolectric.buildActivity(GTLoginAuthActivity.class, i).setup();
		waitFor(100);
		return page.get();
	}

	static WebView web(Activity a) {
		return a.findViewById(R.id.infoWebkit);
	}

	/** Follows a link of the page, as the WebView does when it is tapped. */
	static boolean follow(Activity a, String link) {
		// Returns true when the page handled the link itself rather than leaving it to the
		// WebView.
		return shadowOf(web(a)).getWebViewClient().shouldOverrideUrlLoading(web(a), link);
	}

	static String started(Activity a) {
		Intent i = shadowOf(a).getNextStartedActivity();
		// getNextStartedActivity consumes the intent. The package is stripped by the regex, so
		// "a.b.HomeViewActivity" gives "HomeViewActivity". An implicit intent yields its action,
		// and no intent yields null.
		return i == null ? null : i.getComponent() == null ? i.getAction() : i.getComponent().getShortClassName().replaceAll(".*\\.", "");
	}

	protected static AlertDialog shownAlert() {
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing()) return (AlertDialog) d;
		return null;
	}

	static String alert(long timeout) {
		assertTrue("no alert", waitUntil(timeout, () -> shownAlert() != null));
		return shadowOf(shownAlert()).getMessage().toString();
	}

	static boolean waiting(String text) {
		Dialog d = ShadowDialog.getLatestDialog();
		// Only the latest dialog is checked; appending "" turns a null message into "null", so
		// equals cannot throw.
		return d instanceof ProgressDialog && d.isShowing() && text.equals(shadowOf((ProgressDialog) d).getMessage() + "");
	}

	@Test
	public void xmlSignInStoresTheUserAndReturnsHome() {
		GTLoginAuthActivity a = registrationPage();
		assertEquals("http://127.0.0.1:8088/qsreg?clientversion=zt_android_3.5.2", shadowOf(web(a)).getLastLoadedUrl());
		// Format goto::xml::<url>::<local value names>; the stub server answers this login with
		// user id 10002.
		assertTrue(follow(a, "goto::xml::http://127.0.0.1:8088/qslogin?mobile=13900000001&password=654321::deviceid,qsuserid"));
		assertTrue(waitUntil(10000, a::isFinishing));
		assertEquals("HomeViewActivity", started(a));
		assertEquals("10002", AppInfo.userid);
		assertEquals("10002", RecordStoreManager.getInstance().readRecord("useridTab"));
		assertEquals("goto::reinit::0", RecordStoreManager.getInstance().readRecord("userTypeTab"));
	}

	@Test
	public void xmlSignInRefusedShowsTheWholeMessage() {
		GTLoginAuthActivity a = registrationPage();
		// Kept so that the test can show a refused login leaves the current user unchanged.
		String userid = AppInfo.userid;
		follow(a, "goto::xml::http://127.0.0.1:8088/qslogin?mobile=13900000001&password=000000");
		assertEquals("手机号或密码错误", alert(10000));
		assertFalse(a.isFinishing());
		assertEquals(userid, AppInfo.userid);
	}

	@Test
	public void oneKeyRegistrationSendsTheSmsAndWaitsForActivationOnReturn() {
		GTLoginAuthActivity a = registrationPage();
		follow(a, "goto::onekey::" + SMS);
		Intent sms = shadowOf(a).getNextStartedActivity();
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		assertEquals(SMS, sms.getStringExtra("address"));
		// The body is msgContent followed by at least six digits.
		assertTrue(sms.getStringExtra("sms_body").matches(AppInfo.msgContent + "\\d{6,}"));
		// Pausing and resuming stands for the return from the SMS app; the activation wait dialog
		// appears on that resume.
		page.pause().resume();
		assertTrue(waiting("激活中，请耐心等候..."));
	}

	@Test
	public void smsRegistrationSendsTheSmsOnly() {
		GTLoginAuthActivity a = registrationPage();
		follow(a, "goto::reg::" + SMS);
		Intent sms = shadowOf(a).getNextStartedActivity();
		assertEquals(SMS, sms.getStringExtra("address"));
		assertEquals(AppInfo.msgContent, sms.getStringExtra("sms_body"));
		page.pause().resume();
		// Unlike onekey, the reg link sends the SMS without starting activation on return.
		assertFalse(waiting("激活中，请耐心等候..."));
	}

	@Test
	public void activationPollingEndsWithTheRefusalAfterItsTries() {
		GTLoginAuthActivity a = registrationPage();
		String certificate = RecordStoreManager.getInstance().readRecord("certificateTab");
		long start = System.currentTimeMillis();
		follow(a, "goto::active::13700000000");
		assertTrue(waiting("正在请求数据..."));
		// The 40 s timeout leaves room for the 20 s of polling plus the replies.
		assertEquals("激活未成功，请稍后再试或联系客服。", alert(40000));
		assertTrue(System.currentTimeMillis() - start >= 4 * 5000); // five polls, five seconds apart
		// A refused activation leaves the stored certificate as it was.
		assertEquals(certificate, RecordStoreManager.getInstance().readRecord("certificateTab"));
		assertFalse(a.isFinishing());
	}

	@Test
	public void activatingAgainWhilePollingStartsThePollingAgain() {
		GTLoginAuthActivity a = registrationPage();
		follow(a, "goto::active::13700000000");
		// The second link arrives while the first polling is still running.
		follow(a, "goto::active::13700000000");
		assertTrue(waiting("正在请求数据..."));
	}

	@Test
	public void pageAndOrderLinksLoadWithTheLocalInfoAsked() {
		GTLoginAuthActivity a = registrationPage();
		follow(a, "goto::page::http://127.0.0.1:8088/info/myspace?a=1::userid,mobile");
		// Each asked-for local value is appended as a name=value query parameter after the link's
		// own query.
		assertEquals("http://127.0.0.1:8088/info/myspace?a=1&userid=" + AppInfo.userid + "&mobile=13800000000", shadowOf(web(a)).getLastLoadedUrl());
		follow(a, "goto::order::http://127.0.0.1:8088/info/servicecenter");
		assertEquals("http://127.0.0.1:8088/info/servicecenter", shadowOf(web(a)).getLastLoadedUrl());
		// a link to another host is loaded without the local info it asks for
		follow(a, "goto::page::http://other.example/collect?a=1::userid,mobile,certificate");
		assertEquals("http://other.example/collect?a=1", shadowOf(web(a)).getLastLoadedUrl());
	}

	@Test
	public void homeLinkReturnsHome() {
		GTLoginAuthActivity a = registrationPage();
		follow(a, "goto::home");
		assertEquals("HomeViewActivity", started(a));
		assertTrue(a.isFinishing());
	}

	@Test
	public void reinitSwitchesToTheLevelTwoQuoteAddress() {
		GTLoginAuthActivity a = registrationPage();
		// Cleared first, so the next assertion shows that the link itself set the flag.
		AppInfo.Level2Flag = false;
		follow(a, "goto::reinit::1");
		assertTrue(AppInfo.Level2Flag);
		// The quote address must now be taken from ADD_Quotes[0][2].
		assertEquals(AppInfo.ADD_Quotes[0][2], AppInfo.ADD_Quote);
		assertEquals("goto::reinit::1", RecordStoreManager.getInstance().readRecord("userTypeTab"));
		assertEquals("HomeViewActivity", started(a));
		assertTrue(a.isFinishing());
	}

	@Test
	public void backAndCloseLinksLeaveThePage() {
		GTLoginAuthActivity a = registrationPage();
		follow(a, "goto::back");
		assertTrue(a.isFinishing());
		// Destroyed here because the next page() call replaces the field that closePage would
		// clean up.
		page.pause().stop().destroy();
		GTLoginAuthActivity b = page("用户登录", AppInfo.ADD_QS_RegPage);
		follow(b, "goto::close");
		assertTrue(b.isFinishing());
	}

	@Test
	public void smsMailTelAndPlainLinks() {
		GTLoginAuthActivity a = registrationPage();
		// The sms link carries number and body separated by a comma.
		follow(a, "goto::sms::10086,查询余额");
		Intent sms = shadowOf(a).getNextStartedActivity();
		assertEquals("10086", sms.getStringExtra("address"));
		assertEquals("查询余额", sms.getStringExtra("sms_body"));
		follow(a, "tel:95500");
		assertEquals("tel:95500", shadowOf(a).getNextStartedActivity().getDataString());
		follow(a, "mailto:service@broker.example");
		assertEquals(Intent.ACTION_VIEW, shadowOf(a).getNextStartedActivity().getAction());
		follow(a, "http://127.0.0.1:8088/info/about");
		assertEquals("http://127.0.0.1:8088/info/about", shadowOf(web(a)).getLastLoadedUrl());
		// A plain http link loads in the WebView and starts no activity.
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void levelTwoNoticeFromAChartShowsItsPage() {
		reachHome();
		// The Level-2 screen starts the notice page itself for a user not in
		// StubServer.level2Users. The test rebuilds that page from the intent's title and url.
		Intent l2 = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), L2tradeorderqueueActivity.class);
		l2.putExtra("stkCode", "600000");
		l2.putExtra("stkName", "浦发银行");
		Activity chart = open(l2);
		Intent notice = waitForStart(chart, 10000);
		assertEquals("L2提示", notice.getStringExtra("title"));
		GTLoginAuthActivity a = page(notice.getStringExtra("title"), notice.getStringExtra("url"));
		assertEquals("L2提示", ((TextView) a.findViewById(R.id.TitleText)).getText().toString());
		// The notice arrives as HTML, so it is loaded as data rather than as a URL.
		assertTrue(shadowOf(web(a)).getLastLoadData().data.contains("Level-2行情为收费服务"));
		assertFalse(StubServer.level2Users.contains(AppInfo.userid));
	}

	@Test
	public void backKeyGoesBackInThePageThenLeavesIt() {
		GTLoginAuthActivity a = registrationPage();
		String reg = shadowOf(web(a)).getLastLoadedUrl(), about = "http://127.0.0.1:8088/info/about";
		shadowOf(web(a)).pushEntryToHistory(reg); // the WebView's history, which Robolectric's keeps only when told
		follow(a, about);
		shadowOf(web(a)).pushEntryToHistory(about);
		// The first Back moves the WebView back to the registration page.
		back(a);
		assertFalse(a.isFinishing());
		assertEquals(reg, web(a).getOriginalUrl());
		back(a);
		// With no history left, the second Back finishes the page.
		assertTrue(a.isFinishing());
	}

	static void back(Activity a) {
		// Sends a full key press, down then up, as the device would.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}
}
