/*
 * Exercises the quote list screen reached from Home: its tabs, paging and sorting, market ranks,
 * board drill-down, and the actions behind the 更多 popup. openList may store a watch-list record
 * before Home starts, then keeps the started list screen in list and its grid in g. tab(i) and
 * OnAction calls then drive that same screen. Paging past either end is checked through the alert
 * text rather than through row changes.
 */
package lists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import app.AppInfo;
import galtatra.viewActivity.HomeViewActivity;
import galtatra.viewActivity.R;
import meldalix.control.newlistctrl.MyListCtrl;
import meldalix.quoteActivity.StocksListActivity;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import recordStore.RecordStoreManager;

/** 行情板块: the tabs against the quote stand-in, sorting, paging, the board drill-down and the 更多 popups. */
public class StocksListTest extends ListsTestBase {
	/**
	 * Watch-list record with each entry written as code,name,number and ended by |. Its 16 entries
	 * fill a first page of 15 rows and leave only 万科B for the second page.
	 */
	static final String WATCH = "1A0001,上证指数,1|399001,深证成指,2|399006,创业板指,2|600000,浦发银行,1|600036,招商银行,1|"
			+ "601318,中国平安,1|600519,贵州茅台,1|601168,西部矿业,1|600030,中信证券,1|603190,新华精工,1|000001,平安银行,2|"
			+ "000002,万科A,2|002134,天津普林,2|002415,海康威视,2|300059,东方财富,2|200002,万科B,2|";

	StocksListActivity list;
	MyListCtrl g;

	/** Home's 行情 shortcut with the given watch list. */
	void openList(String watchList) {
		// null leaves the optionTab record as it is. An empty string stores an empty watch list,
		// which emptyWatchListAlerts relies on.
		if (watchList != null) record("optionTab", watchList);
		HomeViewActivity home = reachHome();
		// Shortcut 2 of Home's action group 1 starts the list screen that next(home) returns.
		home.OnAction(null, 1, 2);
		list = next(home);
		g = list.findViewById(R.id.mylistctrl);
	}

	void tab(int i) {
		// Tabs are action group 1 of the list screen; the tests use indexes 1 to 10.
		list.OnAction(null, 1, i);
	}

	@Test
	public void watchListPagesSortsAndOpensMinuteChart() {
		openList(WATCH);
		assertEquals("行情板块-自选", title(list));
		// Rows read as name|code; the first page must hold 15 rows beginning with 上证指数.
		waitRows(g, 15, "上证指数|1A0001");
		assertEquals("股票名称,当前价,涨跌幅", cell(g, -1, 0) + "," + cell(g, -1, 1) + "," + cell(g, -1, 2));
		// Action group 4 pages the grid: argument 1 moves to the next page and 0 to the previous
		// one.
		list.OnAction(g, 4, 1);
		waitRows(g, 1, "万科B|200002");
		list.OnAction(g, 4, 1);
		assertEquals("已经是最后一页！", alert());
		list.OnAction(g, 4, 0);
		waitRows(g, 15, "上证指数");
		list.OnAction(g, 4, 0);
		assertEquals("已经是第一页！", alert());

		list.OnAction(null, 3, 2); // 涨跌幅, sorted on the phone
		assertSorted(g, 2, true);
		// A second press on the same header reverses the order.
		list.OnAction(null, 3, 2);
		assertSorted(g, 2, false);
		String first = cell(g, 0, 0);
		list.OnAction(g, 2, 0);
		Intent chart = shadowOf(list).getNextStartedActivity();
		assertEquals("MinChartActivity", chart.getComponent().getShortClassName().replaceAll(".*\\.", ""));
		// The first cell is name|code, so the text after '|' is the code the minute chart must
		// receive.
		assertEquals(first.substring(first.indexOf('|') + 1), chart.getStringExtra("stkCode"));
	}

	@Test
	public void emptyWatchListAlerts() {
		openList("");
		assertEquals("您没有自选股!", alert());
	}

	@Test
	public void indexNewHongKongFundFuturesAndGlobalTabs() {
		HomeViewActivity home = reachHome();
		home.changeToIndexList(); // the 指数 tab of the fund, futures and SIF screens
		list = next(home);
		g = list.findViewById(R.id.mylistctrl);
		assertEquals("行情板块-指数", title(list));
		waitRows(g, 3, "上证指数|1A0001");
		// Tab 6 is 新股, which holds a single row here.
		tab(6);
		waitRows(g, 1, "新华精工|603190");
		assertEquals("行情板块-新股", title(list));
		tab(7);
		// Tab 7 asks through 港股选择: item 0 gives 港股主板 with two rows, and item 2 gives an index list
		// headed by 恒生指数.
		choose("港股选择", 0);
		waitRows(g, 2, null);
		assertEquals("港股主板", title(list));
		assertEquals("腾讯控股|00700,汇丰控股|00005", column(g, 0));
		tab(7);
		choose("港股选择", 2);
		waitRows(g, 1, "恒生指数|HSI");
		tab(8);
		// The chosen fund item's index becomes the indexID of the started screen and its label
		// becomes the title, e.g. item 4 gives indexID 4 and "LOF".
		choose("基金选择", 4);
		Intent fund = shadowOf(list).getNextStartedActivity();
		assertEquals(4, fund.getIntExtra("indexID", -1));
		assertEquals("LOF", fund.getStringExtra("title"));
		tab(9);
		choose("期货选择", 0);
		// Futures item 0 starts SIFListActivity instead of a screen given an indexID.
		assertEquals("SIFListActivity", started(list));
		tab(9);
		choose("期货选择", 3);
		Intent fut = shadowOf(list).getNextStartedActivity();
		assertEquals(3, fut.getIntExtra("indexID", -1));
		assertEquals("郑州商品交易所", fut.getStringExtra("title"));
		// Tab 10 starts a screen with indexID 6 and finishes this list.
		tab(10);
		fund = shadowOf(list).getNextStartedActivity();
		assertEquals(6, fund.getIntExtra("indexID", -1));
		assertTrue(list.isFinishing());
	}

	@Test
	public void marketRanksSortsOnTheServerAndPagesWithAlerts() {
		openList(null);
		tab(2);
		choose("选择市场", 1);
		assertEquals("上证A股", title(list));
		// The market rank list arrives already ordered by 涨跌幅, without any header press.
		waitRows(g, 7, null);
		assertSorted(g, 2, true); // by 涨跌幅, highest first
		list.OnAction(null, 3, 1); // 当前
		// The wait's result is not asserted; the sort check that follows is what fails if the new
		// order never arrives.
		waitUntil(5000, () -> cell(g, 0, 0).startsWith("贵州茅台"));
		assertSorted(g, 1, true);
		list.OnAction(null, 3, 1);
		waitUntil(5000, () -> cell(g, 0, 0).startsWith("浦发银行"));
		assertSorted(g, 1, false);
		// With all seven rows on one page, paging either way only alerts.
		list.OnAction(g, 4, 1);
		assertEquals("已经是最后一页！", alert());
		list.OnAction(g, 4, 0);
		assertEquals("已经是第一页！", alert());
	}

	@Test
	public void boardsDrillDownAndBackReturns() {
		openList(null);
		tab(3);
		waitRows(g, 7, null);
		assertEquals("行情板块-行业", title(list));
		assertEquals("平均价格", cell(g, -1, 1));
		// Board rows are name|code, and the board's name is everything before the '|'.
		String board = cell(g, 0, 0);
		String name = board.substring(0, board.indexOf('|'));
		list.OnAction(g, 2, 0);
		// Opening a board replaces the grid with its stocks and titles the screen with the board's
		// name. The first cell must change, so the old rows are not accepted.
		assertTrue(waitUntil(5000, () -> name.equals(title(list)) && rows(g) > 0 && !cell(g, 0, 0).equals(board)));
		assertEquals("当前价", cell(g, -1, 1));
		// Back from a board's stocks returns to the board list, whose second column is again 平均价格.
		back(list);
		waitRows(g, 7, board);
		assertEquals("行情板块-行业", title(list));
		assertEquals("平均价格", cell(g, -1, 1));
		tab(4);
		waitRows(g, 6, null);
		assertEquals("行情板块-地区", title(list));
		tab(5);
		waitRows(g, 3, null);
		assertEquals("行情板块-概念", title(list));
	}

	@Test
	public void watchListPopup() {
		openList(WATCH);
		waitRows(g, 15, null);
		more(list, 0);
		assertEquals("ManageMyStocksActivity", started(list));
		more(list, 1);
		// Item 1 is refused with an alert.
		assertEquals("此功能暂未开通!", alert());
		g.setSelRow(0); // 上证指数
		more(list, 3);
		// On an index row, item 3 (buy) is refused.
		assertEquals("此品种不能买卖", alert());
		g.setSelRow(3); // 浦发银行
		// Item 7 sells: it starts TradeLoginActivity with the selected row's code and tradeType 1.
		more(list, 7);
		Intent sell = shadowOf(list).getNextStartedActivity();
		assertEquals("TradeLoginActivity", sell.getComponent().getShortClassName().replaceAll(".*\\.", ""));
		assertEquals("600000", sell.getStringExtra("stockCode"));
		assertEquals(1, sell.getIntExtra("tradeType", -1));
		more(list, 4);
		assertEquals("MinChartActivity", started(list));
		more(list, 5);
		assertEquals("KLineActivity", started(list));
		more(list, 6);
		Intent research = shadowOf(list).getNextStartedActivity();
		assertEquals("个股研究", research.getStringExtra("title"));
		// Item 6's research page carries the code as the code parameter of its URL.
		assertTrue(research.getStringExtra("url").contains("&code=600000"));

		record(RecordStoreManager.SET_EXPERIENCE, "YES"); // the trial refuses trading
		more(list, 3);
		assertEquals("体验版不支持交易，请立即注册。", shadowOf(shownAlert()).getMessage());
	}

	@Test
	public void indexAndMarketPopups() {
		openList(null);
		tab(1);
		waitRows(g, 3, null);
		// Row 2 of the index tab is 创业板指 (399006), as the assertions below show.
		g.setSelRow(2);
		more(list, 2);
		assertEquals("PriceChartActivity", started(list));
		// Item 3 on this tab opens the two-stock comparison and leaves the selected index as
		// current_stk.
		more(list, 3);
		Intent two = shadowOf(list).getNextStartedActivity();
		assertTrue(two.getBooleanExtra("twoStockCompFlag", false));
		assertEquals("399006", AppInfo.current_stk.m_sCode);
		more(list, 4);
		// Item 4 here adds to the watch list: it shows a toast, and the optionTab record gains the
		// entry in code,name,number| form.
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith("添加到入自选股！"));
		assertTrue(RecordStoreManager.getInstance().readRecord("optionTab").contains("399006,创业板指,2|"));

		tab(6);
		waitRows(g, 1, "新华精工");
		// On the 新股 tab the add action is item 6, not 4, because the popup's item indexes map to
		// different actions per tab.
		more(list, 6);
		assertTrue(RecordStoreManager.getInstance().readRecord("optionTab").contains("603190"));
		AppInfo.hasLogin = true; // a signed-in trade account buys straight away
		// finally clears the static login flag, so later tests start logged out even if an
		// assertion here fails.
		try {
			more(list, 3);
			Intent buy = shadowOf(list).getNextStartedActivity();
			assertEquals("TradeBuySellActivity", buy.getComponent().getShortClassName().replaceAll(".*\\.", ""));
			assertEquals("603190", buy.getStringExtra("stockCode"));
			// With hasLogin set, item 3 goes straight to TradeBuySellActivity with loginType "R"
			// instead of the login screen.
			assertEquals("R", buy.getStringExtra("loginType"));
		} finally {
			AppInfo.hasLogin = false;
		}
		tab(7);
		choose("港股选择", 0);
		waitRows(g, 2, null);
		// On the Hong Kong tab, item 4 opens the K-line chart.
		more(list, 4);
		assertEquals("KLineActivity", started(list));
	}
}
