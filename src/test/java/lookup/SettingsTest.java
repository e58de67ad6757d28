/*
 * Checks each row of the system settings screen: the choice it saves into AppInfo and the
 * systemTab record, and that a later start restores it. A row tap is read back through the latest
 * alert dialog. choose picks an item and confirms, and shownChoice reopens a row to read its
 * checked item. restart resets the AppInfo statics a start sets and reaches Home again, so a
 * restored value can only come from the saved record.
 */
package lookup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.widget.ListView;

import app.AppInfo;
import galtatra.viewActivity.R;
import galtatra.viewActivity.SystemSetActivity;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import pelvebex.socket.SocketTools;
import recordStore.RecordStoreManager;
import stubs.VersionControlStub;
import testsupport.AppTestBase;
import util.StringTools;

/** 系统设置: each row, what it saves, and what the next start restores. */
public class SettingsTest extends AppTestBase {
	/**
	 * Two quote service addresses that differ only in port, used as the main and spare stations.
	 */
	static final String MAIN = "http://127.0.0.1:8088/v2cnservice?", SPARE = "http://127.0.0.1:8889/v2cnservice?";

	/** Taps a row of a new settings screen; the dialog it opens. */
	static AlertDialog row(int row) {
		// Each call builds a new settings activity, so the dialog reflects what is saved now.
		return row(Robolectric.buildActivity(SystemSetActivity.class).setup().get(), row);
	}

	static AlertDialog row(SystemSetActivity s, int row) {
		ListView rows = s.findViewById(R.id.viewSet_catalog);
		// The row view comes from getView, so the click carries a real row view.
		rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, row);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void choose(int row, int item) {
		ListView items = row(row).getListView();
		items.performItemClick(items.getAdapter().getView(item, null, items), item, item);
		// BUTTON_POSITIVE applies the choice. Idling the main looper lets posted work finish
		// before the test reads the results.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static int shownChoice(int row) {
		// The reopened dialog's checked position is the choice the screen shows as current.
		return row(row).getListView().getCheckedItemPosition();
	}

	static String saved(int field) {
		// systemTab is split on |. As the tests check, field 0 holds the trade quit time, 2 the
		// network choice and 4 the speed test.
		return StringTools.split(RecordStoreManager.getInstance().readRecord("systemTab"), "|")[field];
	}

	/** The app starts again as a new process would: what the start restores is back at its first value. */
	static void restart() {
		// 1000*60*20 is 1,200,000 ms, so a restored 600000 can only come from the record.
		AppInfo.tradeTimeout = 1000 * 60 * 20;
		AppInfo.styleColor = 0;
		AppInfo.ADD_Quote = "http://203.0.113.1:8088/v2cnservice";
		AppInfo.ADD_Quotes = StringTools.split(AppInfo.versionControlQuotAddStr, ",", "|");
		AppInfo.IsVersionControl = false;
		reachHome();
	}

	@Test
	public void tradeQuitTimeIsSavedAndRestoredAtTheNextStart() {
		reachHome();
		choose(1, 0); // 10分钟
		// 10分钟 is 600000 ms, and its item index 0 is what the record stores.
		assertEquals(600000, AppInfo.tradeTimeout);
		assertEquals("0", saved(0));
		restart();
		assertEquals(600000, AppInfo.tradeTimeout);
		assertEquals(0, shownChoice(1));
	}

	@Test
	public void upDownColourIsSavedAndRestoredAtTheNextStart() {
		reachHome();
		choose(2, 1); // 涨绿跌红
		assertEquals(1, AppInfo.styleColor);
		restart();
		assertEquals(1, AppInfo.styleColor);
		assertEquals(1, shownChoice(2));
	}

	@Test
	public void networkChoiceIsSavedAndShownAfterARestart() {
		reachHome();
		choose(3, 2); // Wifi连接
		assertEquals("2", saved(2));
		restart();
		assertEquals(2, shownChoice(3));
	}

	@Test
	public void stationSwitchReRunsVersionControlReconnectsAndIsKeptWithSpeedTestOff() {
		// Version control answers the Quote query with two stations separated by a comma, each
		// written as name|address|address.
		VersionControlStub.set("Quote", "主站|" + MAIN + "|" + MAIN + ",备用站|" + SPARE + "|" + SPARE);
		reachHome();
		assertEquals(MAIN, AppInfo.ADD_Quote);
		choose(5, 1); // 测速 关闭
		// Speed test off is saved as "1" in field 4, so the station picked next is kept.
		assertEquals("1", saved(4));
		choose(4, 1); // 备用站
		assertEquals(SPARE, AppInfo.ADD_Quote);
		// the version-control answer for the new station rewrites the station record, the socket connects again
		assertTrue(waitUntil(10000, () -> RecordStoreManager.getInstance().readRecord("quoteaddTab").startsWith(SPARE + "||")));
		assertTrue(waitUntil(10000, () -> SocketTools.instance != null && SocketTools.instance.isAlive()));
		// The socket is marked as closed by hand, closed and cleared, so the restart starts
		// without it.
		SocketTools.instance.isHandClosed = true;
		SocketTools.instance.closeConn();
		SocketTools.instance.setNull();
		restart();
		// With speed test off, the chosen station survives the restart and its row shows item 1.
		assertEquals(SPARE, AppInfo.ADD_Quote);
		assertEquals(1, shownChoice(4));
	}

	@Test
	public void afterAFailedStartCodeRefreshIsRefusedAndVersionRowsDoNotReact() {
		// Version control is made unreachable, so the start fails.
		VersionControlStub.set("reachable", "no");
		AppInfo.IsVersionControl = false;
		seedRegisteredUser();
		// After the failed start, the screen reached within 15 s is the settings screen.
		SystemSetActivity s = open(waitForStart(startApp(), 15000));
		row(s, 0);
		assertEquals("网络异常，无法刷新行情", ShadowToast.getTextOfLatestToast());
		// Row 6 after the refusal must add no toast.
		row(s, 6);
		assertEquals(2, ShadowToast.shownToastCount()); // the landing notice and the refusal only
	}

	@Test
	public void versionRowShowsTheAppVersion() {
		reachHome();
		row(6);
		// Row 6 toasts the app version string.
		assertEquals("当前软件版本为: zt_android_3.5.2", ShadowToast.getTextOfLatestToast());
	}
}
