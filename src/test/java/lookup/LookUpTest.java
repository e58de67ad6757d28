/*
 * Covers the stock lookup screen and the watch-list management screen's add and delete actions.
 * For lookup it tests typing on the on-screen keyboards, the history shown for an empty field, and
 * what a chosen row does in normal, trade-pick, two-stock and add modes. Every test first waits in
 * homeWithCodeList until the code dictionary database holds 600000, because lookups read from it.
 * type drives input through the popup keyboard, rows reads the result list's itemText values, and
 * watchList renders each management row to read its name and code.
 */
package lookup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.AppInfo;
import dataStructure.CodeInfo;
import galtatra.viewActivity.R;
import galtatra.viewActivity.StockLookUpActivity;
import meldalix.quoteActivity.ManageMyStocksActivity;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import recordStore.RecordStoreManager;
import testsupport.AppTestBase;

/** 个股查询 (search, history, its modes) and 自选股管理 (add, delete one, delete all). */
public class LookUpTest extends AppTestBase {

	/** A registered user reaches Home, whose CodeList fills qdic.db from res/raw/axqdic. */
	static void homeWithCodeList() {
		reachHome();
		// Polls for up to 15 s. Each try opens qdic.db under DATA_DIR afresh and closes it in
		// finally, so no handle stays open between polls.
		assertTrue(waitUntil(15000, () -> {
			SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(DATA_DIR, "qdic.db").getPath(), null);
			try {
				// Checks sqlite_master first, because querying dicTab before the table exists
				// would throw instead of returning false.
				try (Cursor c = db.rawQuery("SELECT count(*) FROM sqlite_master WHERE name='dicTab'", null)) {
					if (!c.moveToFirst() || c.getInt(0) == 0) return false;
				}
				try (Cursor c = db.rawQuery("SELECT count(*) FROM dicTab WHERE stockCode='600000'", null)) {
					// Exactly one 600000 row means the load has reached that code; zero keeps the
					// poll going.
					return c.moveToFirst() && c.getInt(0) == 1;
				}
			} finally {
				db.close();
			}
		}));
	}

	static StockLookUpActivity lookUp(Intent i) {
		// setup() takes the activity through create, start and resume, so its views are ready for
		// input.
		return Robolectric.buildActivity(StockLookUpActivity.class, i).setup().get();
	}

	/** Touches the input field (which opens the number keyboard) and presses keys of the keyboard shown. */
	static void type(StockLookUpActivity a, int... keys) {
		// A single ACTION_DOWN at (5,5) on the input field opens the keyboard, and each call sends
		// it again.
		a.findViewById(R.id.StockInput).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		for (int k : keys) {
			// Keys are looked up in the newest popup window, so the ids must belong to the
			// keyboard now shown. Idling the main looper runs what each click posts before the
			// next key is pressed.
			shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(k).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	static List<String> rows(StockLookUpActivity a) {
		List<String> l = new ArrayList<>();
		ListAdapter ad = ((ListView) a.findViewById(R.id.ListView_Stock_LookUp)).getAdapter();
		// Each adapter item is a map whose itemText entry is the row text. A null adapter yields
		// an empty list.
		for (int i = 0; ad != null && i < ad.getCount(); i++) l.add((String) ((Map<?, ?>) ad.getItem(i)).get("itemText"));
		return l;
	}

	static void tapRow(Activity a, int listId, int pos) {
		((ListView) a.findViewById(listId)).performItemClick(null, pos, pos);
	}

	static List<String> watchList(ManageMyStocksActivity m) {
		List<String> l = new ArrayList<>();
		ListView lv = m.findViewById(R.id.ListView_catalog);
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			// getView with no recycled view builds a fresh row, read from name_text and code_text
			// as "name code".
			View row = lv.getAdapter().getView(i, null, lv);
			l.add(((TextView) row.findViewById(R.id.name_text)).getText() + " " + ((TextView) row.findViewById(R.id.code_text)).getText());
		}
		return l;
	}

	@Test
	public void searchesByCodeAndByLettersAndFindsNothingForAnUnknownCode() {
		homeWithCodeList();
		StockLookUpActivity a = lookUp(new Intent());
		// After the xx600 key, every result must start with 600.
		type(a, R.id.xx600);
		List<String> found = rows(a);
		assertTrue(found.toString(), found.contains("600000     浦发银行") && found.contains("600519     贵州茅台"));
		for (String r : found) assertTrue(r, r.startsWith("600"));
		// letter keys: a second press within a second gives the key's second letter
		type(a, R.id.delete_num, R.id.delete_num, R.id.delete_num, R.id.to_alp, R.id.OP, R.id.OP, R.id.EF, R.id.EF);
		assertEquals("PF", ((EditText) a.findViewById(R.id.StockInput)).getText().toString());
		assertEquals(List.of("600000     浦发银行"), rows(a));
		// closed with 确定 and touched again, the letter keyboard still types one letter a key
		type(a, R.id.enter_alp);
		type(a, R.id.OP);
		assertEquals("PFO", ((EditText) a.findViewById(R.id.StockInput)).getText().toString());
		// Three deletes clear "PFO"; to_num then returns to digits, and a 900 prefix matches
		// nothing.
		type(a, R.id.delete_alp, R.id.delete_alp, R.id.delete_alp, R.id.to_num, R.id.xx900);
		assertEquals(List.of(), rows(a));
	}

	@Test
	public void emptyFieldShowsHistoryAndAResultOpensItsMinuteChart() {
		homeWithCodeList();
		StockLookUpActivity a = lookUp(new Intent());
		// historyNotice is visible while there is no history yet. It is gone on the next screen
		// once a stock has been opened.
		assertEquals(View.VISIBLE, a.findViewById(R.id.historyNotice).getVisibility());
		type(a, R.id.xx600, R.id.xx00, R.id.xx0);
		tapRow(a, R.id.ListView_Stock_LookUp, 0);
		Intent chart = shadowOf(a).getNextStartedActivity();
		assertEquals("meldalix.quoteActivity.MinChartActivity", chart.getComponent().getClassName());
		// The minute chart gets code, name, market byte and type byte from the dictionary row,
		// which for 600000 gives 1 and 2.
		assertEquals("600000|浦发银行|1|2", chart.getStringExtra("stkCode") + "|" + chart.getStringExtra("stkName") + "|"
				+ chart.getByteExtra("stkMarketID", (byte) 0) + "|" + chart.getByteExtra("stkType", (byte) 0));
		// Opening a result finishes the lookup.
		assertTrue(a.isFinishing());

		StockLookUpActivity again = lookUp(new Intent());
		assertEquals(View.GONE, again.findViewById(R.id.historyNotice).getVisibility());
		// With an empty field the list shows history, so the stock opened before is the only row.
		assertEquals(List.of("600000     浦发银行"), rows(again));
		tapRow(again, R.id.ListView_Stock_LookUp, 0);
		assertEquals("600000", shadowOf(again).getNextStartedActivity().getStringExtra("stkCode"));
	}

	@Test
	public void tradePickReturnsTheCodeAndTwoStockModeOpensTheComparison() {
		homeWithCodeList();
		// The sell&buy extra makes a tap return the code as an OK result instead of starting a
		// chart.
		StockLookUpActivity pick = lookUp(new Intent().putExtra("sell&buy", "sell&buy"));
		type(pick, R.id.xx002, R.id.xx1, R.id.xx3, R.id.xx4);
		tapRow(pick, R.id.ListView_Stock_LookUp, 0);
		assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
		assertEquals("002134", shadowOf(pick).getResultIntent().getStringExtra("StockCode"));

		// Two-stock mode pairs the tapped row with AppInfo.current_stk, which is set here to
		// 600000.
		AppInfo.current_stk = new CodeInfo();
		AppInfo.current_stk.m_sName = "浦发银行";
		AppInfo.current_stk.m_sCode = "600000";
		AppInfo.current_stk.m_bMarket = 1;
		AppInfo.current_stk.m_bType = 2;
		StockLookUpActivity two = lookUp(new Intent().putExtra("twoStockCompFlag", true));
		assertEquals("两股同列", ((TextView) two.findViewById(R.id.TitleText)).getText().toString());
		type(two, R.id.xx6, R.id.xx0, R.id.xx0, R.id.xx0, R.id.xx3, R.id.xx6);
		tapRow(two, R.id.ListView_Stock_LookUp, 0);
		Intent chart = shadowOf(two).getNextStartedActivity();
		assertEquals("meldalix.quoteActivity.TwoMinChartActivity", chart.getComponent().getClassName());
		// The comparison gets the current stock as stkCode and the tapped stock as stkCode2.
		assertEquals("600000+600036", chart.getStringExtra("stkCode") + "+" + chart.getStringExtra("stkCode2"));
	}

	@Test
	public void addIconAddsAStockOnceAndTheSecondTimeAlerts() {
		homeWithCodeList();
		ActivityController<ManageMyStocksActivity> c = Robolectric.buildActivity(ManageMyStocksActivity.class).setup();
		ManageMyStocksActivity m = c.get();
		// After homeWithCodeList the management list holds the two indexes shown.
		assertEquals(List.of("上证指数 1A0001", "深证成指 399001"), watchList(m));
		m.findViewById(R.id.addStock).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		// Pausing and stopping the controller mirrors the management screen being covered by the
		// lookup it started.
		c.pause().stop();
		StockLookUpActivity add = next(m);
		assertEquals("添加自选", ((TextView) add.findViewById(R.id.TitleText)).getText().toString());
		type(add, R.id.xx600, R.id.xx00, R.id.xx0);
		tapRow(add, R.id.ListView_Stock_LookUp, 0);
		assertTrue(add.isFinishing());
		// Adding appends code,name,number| to the optionTab record and finishes the lookup.
		assertEquals("1A0001,上证指数,1|399001,深证成指,2|600000,浦发银行,1|", RecordStoreManager.getInstance().readRecord("optionTab"));
		// Restarting and resuming the same activity must reload its list, which now has three
		// rows.
		c.restart().start().resume();
		assertEquals(List.of("上证指数 1A0001", "深证成指 399001", "浦发银行 600000"), watchList(m));

		// addFlag true starts the lookup directly in add mode.
		StockLookUpActivity again = lookUp(new Intent().putExtra("addFlag", true));
		type(again, R.id.xx600, R.id.xx00, R.id.xx0);
		tapRow(again, R.id.ListView_Stock_LookUp, 0);
		// A stock already watched is not added again: the screen stays open, it alerts, and
		// myStocks keeps three entries.
		assertFalse(again.isFinishing());
		assertEquals("浦发银行[600000] 是自选股, 无需添加!.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(3, AppInfo.myStocks.size());
		// the alert closed with the back key: the next tap alerts again
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		// cancel() is what the back key does. Idling lets its callbacks run before the next tap.
		shown.cancel();
		shadowOf(Looper.getMainLooper()).idle();
		tapRow(again, R.id.ListView_Stock_LookUp, 0);
		// A new dialog object shows that a tap after the cancel still raises an alert.
		assertNotSame(shown, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void deletesOneStockThenAllAndAfterARestartTheListStaysEmpty() {
		// Three stocks are stored before Home starts, so the management screen lists them.
		record("optionTab", "1A0001,上证指数,1|399001,深证成指,2|600000,浦发银行,1|");
		reachHome();
		ManageMyStocksActivity m = Robolectric.buildActivity(ManageMyStocksActivity.class).setup().get();
		ListView lv = m.findViewById(R.id.ListView_catalog);
		// Row 1's delete button removes 深证成指 from both the screen and the stored record.
		lv.getAdapter().getView(1, null, lv).findViewById(R.id.deleteBt).performClick();
		assertEquals(List.of("上证指数 1A0001", "浦发银行 600000"), watchList(m));
		assertEquals("1A0001,上证指数,1|600000,浦发银行,1|", RecordStoreManager.getInstance().readRecord("optionTab"));

		m.findViewById(R.id.deleteAll).performClick();
		assertEquals(List.of(), watchList(m));
		// Delete all leaves an empty record string rather than no record.
		assertEquals("", RecordStoreManager.getInstance().readRecord("optionTab"));
		// Reaching Home again loads myStocks from the empty record, leaving no stocks.
		reachHome();
		assertEquals(0, AppInfo.myStocks.size());
	}
}
