/*
 * Checks the margin menu's query screens against the credit account's data: open contracts, credit
 * assets, collateral and underlying lists, plus the date-ranged entrust, turnover, fund-flow and
 * closed-contract queries. Each test logs in through MarginTestBase and opens a menu row by its
 * index. List queries wait for the reply and read cells by column title. byDate handles the range
 * screens: it confirms the default range, checks that it ends today, and opens the result screen
 * it started.
 */
package margin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.PopupWindow;

import java.text.SimpleDateFormat;
import java.util.Date;

import galtatra.viewActivity.R;
import meldalix.control.DateOperateView;
import meldalix.control.newlistctrl.MyListCtrl;
import meldalix.tradeActivity.margin.MarginHomeActivity;
import meldalix.tradeActivity.margin.MarginQueryActivity;
import meldalix.tradeActivity.margin.MarginQueryResultActivity;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import stubs.TradeStub;

/** The margin menu's queries: contracts, assets, collateral and underlying lists, and those by date. */
public class MarginQueryTest extends MarginTestBase {
	/**
	 * Today as yyyyMMdd (e.g. 20200102), the form the range's to extra and the date columns use.
	 */
	static final String TODAY = new SimpleDateFormat("yyyyMMdd").format(new Date());

	@Test
	public void openContractsAreListed() {
		// Menu row 15 is 未平仓合约查询, with two contracts.
		MarginQueryResultActivity q = menu(login(), 15);
		assertEquals("未平仓合约查询", text(q, R.id.TitleText));
		MyListCtrl list = list(q);
		assertEquals(2, rows(list));
		assertEquals("H0001", cell(list, 0, "合约编号"));
		assertEquals("融券", cell(list, 1, "合约类型"));
		assertEquals("2000", cell(list, 1, "未还数量"));
	}

	@Test
	public void creditAssetsShowTheDebtAndTheMoreMenuOpens() {
		MarginQueryResultActivity q = menu(login(), 13);
		assertEquals("信用资金查询", text(q, R.id.TitleText));
		MyListCtrl list = list(q);
		assertEquals(1, rows(list));
		assertEquals("50000.00", cell(list, 0, "可用资金"));
		assertTrue(cell(list, 0, "维持担保比例").endsWith("%"));
		GridView toolbar = q.findViewById(R.id.GridView_toolbar);
		// Toolbar item 4 must leave a popup window showing.
		toolbar.performItemClick(null, 4, 4);
		PopupWindow more = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(more != null && more.isShowing());
	}

	@Test
	public void collateralListNarrowsToTheCodeTyped() {
		MarginQueryResultActivity q = menu(login(), 18);
		assertEquals("担保品查询", text(q, R.id.TitleText));
		MyListCtrl list = list(q);
		assertEquals(5, rows(list));
		// Typing a code runs the query again. The wait needs both the progress dialog gone and
		// exactly one row left.
		text(q, R.id.stockCodeEdt, "000001");
		assertTrue(waitUntil(10000, () -> !waiting() && rows(list) == 1));
		assertEquals("0.65", cell(list, 0, "折算率"));
	}

	@Test
	public void underlyingListsForFinancingAndForLending() {
		MarginQueryResultActivity q = menu(login(), 17);
		assertEquals("融资标的查询", text(q, R.id.TitleText));
		MyListCtrl list = list(q);
		assertEquals(4, rows(list));
		assertEquals("0.50", cell(list, 0, "融资保证金比例"));
		q.OnAction(null, 1, 1); // the tab 融券标的查询
		assertEquals("融券标的查询", text(q, R.id.TitleText));
		// The grid object stays the same, so the switch is detected by a column only the lending
		// list has.
		assertTrue(waitUntil(10000, () -> !waiting() && list.getColumnIndex("可融券数量") >= 0));
		assertEquals("50000", cell(list, 0, "可融券数量"));
	}

	/**
	 * An order for 600000 on the given date; only its number and date vary between calls.
	 */
	static TradeStub.Order order(String no, String date) {
		TradeStub.Order o = new TradeStub.Order();
		o.no = no;
		o.date = date;
		o.time = "10:00:00";
		o.code = "600000";
		o.side = "融资买入";
		o.holder = "E100000001";
		o.status = "已成交";
		return o;
	}

	/** The date range screen of a menu row: its title, then 查询 with the default range (the last 7 days). */
	static MyListCtrl byDate(MarginHomeActivity home, int row, String title) {
		MarginQueryActivity range = menu(home, row);
		assertEquals(title, text(range, R.id.TitleText));
		click(range, R.id.confirm);
		Intent i = shadowOf(range).getNextStartedActivity();
		// The default range ends today.
		assertEquals(TODAY, i.getStringExtra("to"));
		return list(open(i));
	}

	@Test
	public void entrustTurnoverAndFundFlowAreQueriedByDate() {
		// Adds one record of each kind dated 20200102 and one dated today. The default seven-day
		// range must keep only today's, e.g. order 7002.
		for (String date : new String[] { "20200102", TODAY }) {
			credit().orders.add(order(date.equals(TODAY) ? "7002" : "7001", date));
			credit().trades.add(new String[] { date, "10:00:00", "600000", "浦发银行", "融资买入", "7.00", "100", "700.00", "C7001" });
			credit().flows.add(new String[] { date, "融券卖出", "700.00", "50700.00", "浦发银行" });
		}
		MarginHomeActivity home = login();
		MyListCtrl orders = byDate(home, 10, "委托查询");
		assertEquals(1, rows(orders));
		assertEquals("7002", cell(orders, 0, "委托编号"));
		MyListCtrl trades = byDate(home, 11, "成交查询");
		assertEquals(1, rows(trades));
		assertEquals(TODAY, cell(trades, 0, "成交日期"));
		MyListCtrl flows = byDate(home, 12, "资金流水");
		assertEquals(1, rows(flows));
		assertEquals(TODAY, cell(flows, 0, "日期"));
	}

	@Test
	public void closedContractsAreQueriedByTheirClosingDate() {
		MarginHomeActivity home = login();
		// With the default range no closed contract appears.
		assertEquals(0, rows(byDate(home, 16, "已平仓合约查询")));
		MarginQueryActivity range = menu(home, 16);
		// Milliseconds per day; the from date is set 50 days back.
		long day = 86400000L;
		// Formatted as unpadded year, month and day, then split on spaces. The month is passed one
		// lower, as with months counted from 0.
		String[] from = new SimpleDateFormat("yyyy M d").format(new Date(System.currentTimeMillis() - 50 * day)).split(" ");
		((DateOperateView) range.findViewById(R.id.dateFrom)).setDate(Integer.parseInt(from[0]), Integer.parseInt(from[1]) - 1, Integer.parseInt(from[2]));
		click(range, R.id.confirm);
		MyListCtrl closed = list(open(shadowOf(range).getNextStartedActivity()));
		// The wider range takes in H0003, which was closed within the last 50 days but not within
		// the last 7.
		assertEquals(1, rows(closed));
		assertEquals("H0003", cell(closed, 0, "合约编号"));
	}
}
