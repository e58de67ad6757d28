/*
 * Drives the 综合选股 flow from Home through the selection directory into one model's stock list. It
 * checks the list contents, the extras passed between screens, and what Back and the popup menu
 * start. openModel is the shared setup: it leaves the model screen in model and its grid in g, and
 * both tests then use them. names and waitNames read a ListView's adapter items as one
 * comma-joined string, so a whole level of the directory is compared at once.
 */
package lists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import app.AppInfo;
import galtatra.viewActivity.HomeViewActivity;
import galtatra.viewActivity.R;
import meldalix.control.newlistctrl.MyListCtrl;
import meldalix.quoteActivity.DataAnalysisActivity;
import meldalix.quoteActivity.SelectStockModelActivity;
import org.junit.Test;

/** 综合选股: the selection directory, a model's stocks, its popup and Back. */
public class SelectionTest extends ListsTestBase {

	/**
	 * Joins every adapter item's string form with commas and no spaces, so items A, B and C give
	 * "A,B,C". An empty adapter gives an empty string.
	 */
	static String names(ListView v) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < v.getAdapter().getCount(); i++) b.append(i > 0 ? "," : "").append(v.getAdapter().getItem(i));
		return b.toString();
	}

	/**
	 * Polls for up to 5000 ms until an adapter exists and its joined names equal the expected
	 * string. On timeout the error carries the names actually shown, or "no list" when no adapter
	 * was ever set.
	 */
	static ListView waitNames(DataAnalysisActivity d, String names) {
		ListView v = d.findViewById(R.id.ListView_catalog);
		if (!waitUntil(5000, () -> v.getAdapter() != null && names.equals(names(v))))
			throw new AssertionError(v.getAdapter() == null ? "no list" : names(v));
		return v;
	}

	SelectStockModelActivity model;
	MyListCtrl g;

	/** Home's 综合选股 shortcut, 技术选股, 今日强势. */
	void openModel() {
		HomeViewActivity home = reachHome();
		home.OnAction(null, 1, 3);
		DataAnalysisActivity dir = next(home);
		assertEquals("综合选股", title(dir));
		ListView v = waitNames(dir, "技术选股,基本面选股");
		click(v, 0);
		v = waitNames(dir, "今日强势,今日弱势,放量上涨,五日上涨");
		back(dir); // up to the top directory
		waitNames(dir, "技术选股,基本面选股");
		assertTrue(!dir.isFinishing());
		// v is the same ListView as before Back, so clicking position 0 re-enters 技术选股. This shows
		// that Back moved up within the directory instead of closing it.
		click(v, 0);
		waitNames(dir, "今日强势,今日弱势,放量上涨,五日上涨");
		click(v, 0);
		Intent m = shadowOf(dir).getNextStartedActivity();
		// The model screen gets indexID 101 and preID 1. The value 1 is also the indexID that the
		// model's Back hands to the new directory in directoryModelAndBack.
		assertEquals(101, m.getShortExtra("indexID", (short) 0));
		assertEquals(1, m.getShortExtra("preID", (short) 0));
		// Opening a model finishes the directory, so the way back must start a new one.
		assertTrue(dir.isFinishing());
		model = open(m);
		g = model.findViewById(R.id.mylistctrl);
		assertEquals("今日强势", title(model));
		assertTrue(waitUntil(5000, () -> rows(g) > 0));
	}

	@Test
	public void directoryModelAndBack() {
		openModel();
		assertEquals("股票名称,当前价,涨跌幅,成交量,换手率,股票代码", header());
		// Column 2 is 涨跌幅, sorted highest first. If the last row is at least 1 once its % is
		// stripped, then every row is at least 1%.
		assertSorted(g, 2, true);
		assertTrue(Double.parseDouble(cell(g, rows(g) - 1, 2).replace("%", "")) >= 1);
		String code = cell(g, 0, 5);
		// Acts on row 0 of the grid; the screen it starts must get that row's code from column 5
		// (股票代码).
		model.OnAction(g, 2, 0);
		assertEquals(code, shadowOf(model).getNextStartedActivity().getStringExtra("stkCode"));
		back(model);
		// Back from the model starts a fresh directory with indexID 1, which opens at the 技术选股
		// level rather than at the top.
		Intent d = shadowOf(model).getNextStartedActivity();
		assertEquals(1, d.getShortExtra("indexID", (short) 0));
		assertTrue(model.isFinishing());
		waitNames(open(d), "今日强势,今日弱势,放量上涨,五日上涨");
	}

	String header() {
		StringBuilder b = new StringBuilder();
		// lineNum serves as the column count, and row -1 addresses the header row, giving e.g.
		// "股票名称,当前价,...".
		for (int c = 0; c < g.lineNum; c++) b.append(c > 0 ? "," : "").append(cell(g, -1, c));
		return b.toString();
	}

	@Test
	public void modelPopup() {
		openModel();
		// Selecting row 0 first makes every popup item act on that stock.
		g.setSelRow(0);
		String code = cell(g, 0, 5);
		// Expected screen for each popup item index. null means item 6 starts no screen.
		String[] screens = { "MinChartActivity", "KLineActivity", "PriceChartActivity", "TradeLoginActivity", "GTinformationActivity",
				"StockLookUpActivity", null, "TradeLoginActivity" };
		for (int i = 0; i < screens.length; i++) {
			more(model, i);
			Intent s = shadowOf(model).getNextStartedActivity();
			assertEquals("item " + i, screens[i], s == null ? null : s.getComponent().getShortClassName().replaceAll(".*\\.", ""));
			// Items 3 and 7 both reach trade login and are told apart by tradeType 0 and 1.
			if (i == 3 || i == 7) assertEquals(i == 3 ? 0 : 1, s.getIntExtra("tradeType", -1));
			// Item 5 leaves the selected stock as AppInfo.current_stk for the lookup screen it
			// starts.
			if (i == 5) assertEquals(code, AppInfo.current_stk.m_sCode);
		}
		// After all eight items, the selected code must be among AppInfo.myStocks. The list's
		// string form is the failure message.
		assertTrue(AppInfo.myStocks.toString(), AppInfo.myStocks.stream().anyMatch(s -> s.getStockCode().equals(code)));
	}
}
