/*
 * Robolectric tests that reach the home activity through reachHome and then check the screens it
 * starts, the dialogs it shows and the pages its WebView loads. The helpers send touches at
 * computed points and read drawn text back from the shadow canvas. They also pop started intents
 * one at a time, so each test must consume intents in the order the code starts them. Page bodies
 * are read with fetch straight from their URLs, so those URLs must be reachable while the tests
 * run. Static fields on HomeViewActivity and values written with record carry state that the
 * assertions depend on.
 */
package home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import app.AppInfo;
import galtatra.viewActivity.HomeViewActivity;
import galtatra.viewActivity.R;
import meldalix.control.AutoScrollTextView;
import meldalix.infoActivity.GTinformationActivity;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import testsupport.AppTestBase;

/** The home screen: index box, ticker, shortcuts, toolbar and popup, info tabs and pages, quit, rotation, push. */
public class HomeTest extends AppTestBase {

	/** The texts the view draws (Robolectric's legacy canvas keeps them). */
	static String drawn(View v) {
		// The bitmap takes the view's current size, and Bitmap.createBitmap throws for a zero
		// width or height, so the view must already be laid out.
		Canvas c = new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888));
		v.draw(c);
		StringBuilder b = new StringBuilder();
		// Each drawn text is appended in draw order with a trailing space, for example "上证指数
		// 3000.00 ", which is the spacing the callers' regexes expect.
		for (int i = 0; i < shadowOf(c).getTextHistoryCount(); i++) b.append(shadowOf(c).getDrawnTextEvent(i).text).append(' ');
		return b.toString();
	}

	/**
	 * A DOWN and an UP at the same point with no move between them, in coordinates relative to the
	 * view, so views that act on either edge see a tap.
	 */
	static void tap(View v, float x, float y) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** Taps shortcut i of the grid (portrait 2 rows of 4, landscape 1 row of 8). */
	static void shortcut(Activity home, int i, boolean land) {
		View g = home.findViewById(R.id.myImageGrid);
		int cols = land ? 8 : 4;
		// Example: a portrait grid of 400 by 200 gives cells of 100 by 100, and i = 5 is column 1,
		// row 1, which taps (150, 150). In landscape the single row takes the whole height.
		int w = g.getWidth() / cols, h = land ? g.getHeight() : g.getHeight() / 2;
		tap(g, (i % cols) * w + w / 2, (i / cols) * h + h / 2);
	}

	/** The intent the activity started last (consumed); its class's simple name is checked. */
	static Intent started(Activity a, String screen) {
		// getNextStartedActivity removes the intent it returns and gives null when the queue is
		// empty.
		Intent i = shadowOf(a).getNextStartedActivity();
		// The regex strips everything up to the last dot, so ".a.b.MinChartActivity" compares as
		// "MinChartActivity". Passing null for screen asserts that nothing was started.
		assertEquals(screen, i == null ? null : i.getComponent().getShortClassName().replaceAll(".*\\.", ""));
		return i;
	}

	static Intent page(Activity a, String screen, String title, String url) {
		Intent i = started(a, screen);
		assertEquals(title, i.getStringExtra("title"));
		assertEquals(url, i.getStringExtra("url"));
		return i;
	}

	/** The page the app opens, fetched as the WebView would (through the proxy). */
	static String fetch(String url) throws Exception {
		// A plain URL stream with no WebView involved, decoded as UTF-8. Try-with-resources closes
		// the stream even when reading fails.
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** Ends the home WebView's page load, as the device does when the info list has loaded. */
	static void pageLoaded(Activity home) {
		WebView web = home.findViewById(R.id.webkit);
		// This needs a WebViewClient already set and a URL already loaded. The ticker in
		// tickerFilled only fills after this callback runs.
		shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
	}

	static AutoScrollTextView tickerFilled(Activity home) {
		pageLoaded(home);
		AutoScrollTextView t = home.findViewById(R.id.myTiker);
		// Polls for up to ten seconds until the ticker holds its first two items joined by four
		// spaces.
		assertTrue(waitUntil(10000, () -> t.getText().toString().startsWith("新股申购提示：本周两只新股发行    市场早报")));
		return t;
	}

	@Test
	public void indexBoxAndTickerFillAndOpen() {
		HomeViewActivity home = reachHome();
		View box = home.findViewById(R.id.myIndexDataBox);
		// Index name, a price with two decimals, a change that may be negative and a percentage
		// with an optional sign, then the second index.
		assertTrue(waitUntil(10000, () -> drawn(box).matches("上证指数 \\d+\\.\\d\\d -?\\d+\\.\\d\\d [-+]?\\d+\\.\\d\\d% 深证成指 \\d+\\.\\d\\d .*")));
		// A tap at three quarters of the width, in portrait, is expected to open MinChartActivity
		// for code 399001 with market byte 2.
		tap(box, box.getWidth() * 3 / 4, box.getHeight() / 2);
		Intent chart = started(home, "MinChartActivity");
		assertEquals("399001", chart.getStringExtra("stkCode"));
		assertEquals(2, chart.getByteExtra("stkMarketID", (byte) 0));

		AutoScrollTextView ticker = tickerFilled(home);
		// let the second item scroll onto the screen, then tap just past the first one's end
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
		Canvas c = new Canvas(Bitmap.createBitmap(ticker.getWidth(), ticker.getHeight(), Bitmap.Config.ARGB_8888));
		ticker.draw(c);
		// The start of the first drawn text plus the width of the first item and its separator,
		// plus 5 pixels, lands inside the second item. Example: a start of 10 and a measured width
		// of 200 give x = 215.
		float x = shadowOf(c).getDrawnTextEvent(0).x + ticker.getPaint().measureText("新股申购提示：本周两只新股发行    ") + 5;
		// If the point fell beyond the view, the tap would miss and the assertions that follow
		// would be meaningless.
		assertTrue(x < ticker.getWidth());
		tap(ticker, x, ticker.getHeight() / 2);
		page(home, "GTinformationActivity", "跑马灯信息", "http://127.0.0.1:8088/mobile/article.php?id=1");
		// With default settings the push service stays off, unlike pushStartsWhenTheSettingIsOn.
		assertFalse(HomeViewActivity.serviceManager.isStarted());
	}

	@Test
	public void shortcutsOpenTheirScreensTradeAlertsInTrial() {
		HomeViewActivity home = reachHome();
		shortcut(home, 0, false);
		page(home, "GTinformationActivity", "资讯报告", AppInfo.m_strCjisInfo_MainPage);
		shortcut(home, 1, false);
		started(home, "TradeLoginActivity");
		shortcut(home, 2, false);
		// StocksListActivity is started with no extras at all, so getExtras is null.
		assertNull(started(home, "StocksListActivity").getExtras());
		shortcut(home, 3, false);
		// The default of -1 tells an absent extra apart from the expected 0.
		assertEquals(0, started(home, "DataAnalysisActivity").getShortExtra("indexID", (short) -1));
		shortcut(home, 4, false);
		Intent fund = started(home, "FundListActivity");
		assertEquals(6, fund.getIntExtra("indexID", 0));
		assertEquals("全球市场", fund.getStringExtra("title"));
		shortcut(home, 5, false);
		page(home, "GTinformationActivity", "客户服务", AppInfo.m_strCjisCust_Service);
		shortcut(home, 6, false);
		page(home, "GTinformationActivity", "我的空间", AppInfo.getCjisInfo(4));
		shortcut(home, 7, false);
		started(home, "SystemSetActivity");

		// With isExperienceVer recorded as YES, the trade shortcut shows a dialog instead of
		// opening TradeLoginActivity.
		record("isExperienceVer", "YES");
		shortcut(home, 1, false);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("体验版不支持交易，请立即注册。", shadowOf(d).getMessage().toString());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling runs the work posted by the button click before the started intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		page(home, "GTLoginAuthActivity", "用户登录", "http://127.0.0.1:8088/qsreg?clientversion=zt_android_3.5.2");
		// Home finishes itself after opening the registration page.
		assertTrue(home.isFinishing());
	}

	@Test
	public void toolbarAndMorePopupItems() {
		HomeViewActivity home = reachHome();
		shortcut(home, 7, false);
		Activity set = next(home);
		GridView bar = set.findViewById(R.id.GridView_toolbar);
		View item = bar.getAdapter().getView(1, null, bar);
		assertEquals("自选", ((TextView) item.findViewById(R.id.item_text)).getText().toString());
		// Position 0 starts nothing through home, so only set's own intent is checked for it.
		String[] home0 = { null, "StocksListActivity", "GTinformationActivity", "TradeLoginActivity" };
		for (int pos = 0; pos < 4; pos++) {
			click(bar, pos);
			// (Robolectric keeps one list of started activities, the last started first)
			if (pos > 0) started(home, home0[pos]);
			// Set's restart of home is consumed after the target screen, matching the order the
			// queue returns them in.
			started(set, "HomeViewActivity");
		}
		String[] more = { "FundListActivity", "GTinformationActivity", "GTinformationActivity", "DataAnalysisActivity" };
		for (int pos = 0; pos < 4; pos++) {
			PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			// A popup that is still showing is reused; otherwise toolbar item 4 opens it again.
			if (p == null || !p.isShowing()) {
				click(bar, 4);
				p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			}
			assertTrue(p.isShowing());
			// The popup content is a ViewFlipper whose first child LinearLayout holds the GridView
			// of items.
			click((GridView) ((LinearLayout) ((ViewFlipper) p.getContentView()).getChildAt(0)).getChildAt(0), pos);
			Intent i = started(home, more[pos]);
			started(set, "HomeViewActivity");
			// Items 1 and 2 both start GTinformationActivity and are told apart only by their
			// title extra.
			if (pos == 1) assertEquals("客户服务", i.getStringExtra("title"));
			if (pos == 2) assertEquals("我的空间", i.getStringExtra("title"));
		}
	}

	static void click(AdapterView<?> v, int pos) {
		// The position is passed as the item id as well.
		v.performItemClick(v.getAdapter().getView(pos, null, v), pos, pos);
	}

	@Test
	public void infoTabsLoadTheirPagesAndLinksOpenArticles() throws Exception {
		HomeViewActivity home = reachHome();
		WebView web = home.findViewById(R.id.webkit);
		// The tab order differs from the AppInfo index order: table2 maps to 2, table3 to 3 and
		// table1 to 1.
		int[] tabs = { R.id.table2, R.id.table3, R.id.table1 };
		String[] first = { "新股中签率公布", "平安银行：关于召开股东大会的通知", "平安银行获机构增持" };
		for (int t = 0; t < 3; t++) {
			// Only ACTION_DOWN is sent, so the tabs must react on the down event alone.
			home.findViewById(tabs[t]).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
			String url = shadowOf(web).getLastLoadedUrl();
			assertEquals(AppInfo.getCjisInfo(new int[] { 2, 3, 1 }[t]), url);
			String html = fetch(url);
			// The first headline must appear before the first "</li>", that is, inside the first
			// list item. On failure the whole page is shown.
			assertTrue(html, html.indexOf(first[t]) > 0 && html.indexOf(first[t]) < html.indexOf("</li>"));
		}
		String link = "http://info.example/mobile/article.php?id=3";
		// Returning true keeps the WebView from loading the link itself; the activity opens it in
		// an article screen instead.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
		page(home, "GTinformationActivity", "资讯报告", link);
		assertTrue(fetch(link).contains("多家机构上季度增持平安银行"));
		String headline = AppInfo.ADD_Headline + "&id=1";
		// A headline link is instead loaded in the same WebView with getKeyInfo("&") appended, and
		// no screen is started.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, headline);
		assertEquals(headline + AppInfo.getKeyInfo("&"), shadowOf(web).getLastLoadedUrl());
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void aboutMessageBoxServiceAndMySpaceOpenTheirPages() throws Exception {
		HomeViewActivity home = reachHome();
		home.findViewById(R.id.TitleLogo).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		Activity about = open(page(home, "GTLoginAuthActivity", "关于", AppInfo.m_strCjisAboutInfo));
		// The wait gives the opened screen time to start loading its WebView.
		waitFor(200);
		assertEquals(AppInfo.m_strCjisAboutInfo, shadowOf((WebView) about.findViewById(R.id.infoWebkit)).getLastLoadedUrl());
		assertTrue(fetch(AppInfo.m_strCjisAboutInfo).contains("<title>关于</title>"));

		home.findViewById(R.id.MessageBoxLogo).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		page(home, "GTLoginAuthActivity", "消息盒子", "http://127.0.0.1:8088/info/msgbox");
		assertTrue(fetch(AppInfo.msgBoxInfo).contains("系统维护"));

		shortcut(home, 5, false);
		GTinformationActivity service = open(page(home, "GTinformationActivity", "客户服务", AppInfo.m_strCjisCust_Service));
		waitFor(200);
		// GTinformationActivity.InfoInstance points at the running instance.
		assertSame(service, GTinformationActivity.InfoInstance);
		assertEquals("客户服务", ((TextView) service.findViewById(R.id.TitleText)).getText().toString());
		assertEquals(AppInfo.m_strCjisCust_Service, shadowOf((WebView) service.findViewById(R.id.infoWebkit)).getLastLoadedUrl());
		assertTrue(fetch(AppInfo.m_strCjisCust_Service).contains("客服电话"));
		shortcut(home, 6, false);
		// The my-space URL is read from the started intent's extra and then fetched.
		assertTrue(fetch(started(home, "GTinformationActivity").getStringExtra("url")).contains("账户安全提示"));
	}

	@Test
	public void backAsksBeforeQuitting() {
		HomeViewActivity home = reachHome();
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("你确定要退出吗?", shadowOf(d).getMessage().toString());
		// The negative button dismisses the dialog and leaves the activity running.
		d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(home.isFinishing());
		home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(home.isFinishing());
		// Confirming the quit sets the static isExit flag and clears HomeInstance.
		assertTrue(HomeViewActivity.isExit);
		assertNull(HomeViewActivity.HomeInstance);
	}

	@Test
	public void rotationKeepsTheScreenWorking() {
		// setup takes the activity through create, start and resume with the intent from
		// startToHome.
		ActivityController<HomeViewActivity> c = Robolectric.buildActivity(HomeViewActivity.class, startToHome()).setup();
		HomeViewActivity home = c.get();
		// The ticker is filled before rotating, so the later check shows that its text survives
		// the change.
		tickerFilled(home);
		WebView web = home.findViewById(R.id.webkit);
		// "+land" adds the landscape qualifier to the current configuration before the controller
		// applies it.
		RuntimeEnvironment.setQualifiers("+land");
		c.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
		// Because the controller keeps the same instance, the same WebView must be moved into the
		// landscape layout rather than rebuilt, as checked below.
		assertSame(home, c.get());
		waitFor(300);
		assertTrue(home.findViewById(R.id.myLayoutland) != null);
		assertSame(web, home.findViewById(R.id.webkit));
		assertSame(home.findViewById(R.id.myLayoutland), web.getParent());
		AutoScrollTextView ticker = home.findViewById(R.id.myTiker);
		assertTrue(ticker.getText().toString().startsWith("新股申购提示"));
		View box = home.findViewById(R.id.myIndexDataBox);
		assertTrue(waitUntil(10000, () -> drawn(box).matches("上证指数 \\d+\\.\\d\\d .* 深证成指 \\d+\\.\\d\\d .*")));
		// In landscape, a tap at three quarters of the height is expected to reach the second
		// index.
		tap(box, box.getWidth() / 2, box.getHeight() * 3 / 4);
		assertEquals("399001", started(home, "MinChartActivity").getStringExtra("stkCode"));
		// land is true, so the grid is treated as one row of eight.
		shortcut(home, 7, true);
		started(home, "SystemSetActivity");
		home.findViewById(R.id.MessageBoxLogo).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		started(home, "GTLoginAuthActivity");
	}

	@Test
	public void pushStartsWhenTheSettingIsOn() {
		// With systemTab recorded as this pipe-separated value, reaching home starts the push
		// service.
		record("systemTab", "1|0|0|http://127.0.0.1:8088/v2cnservice?|0|0");
		reachHome();
		assertTrue(HomeViewActivity.serviceManager.isStarted());
	}
}
