/*
 * Tests the fund, global index, futures and stock index futures screens, all reached from home
 * through global(). Each test drives a screen with OnAction codes as they stand. It then waits
 * with waitRows until the MyListCtrl table shows the expected row count and first row. Alerts
 * confirm the paging bounds. Choices from list dialogs finish the current screen and start the
 * next one, which next picks up.
 */
package lists;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import galtatra.viewActivity.HomeViewActivity;
import galtatra.viewActivity.R;
import meldalix.control.newlistctrl.MyListCtrl;
import meldalix.fundActivity.FundListActivity;
import meldalix.fundActivity.FutureListActivity;
import meldalix.fundActivity.SIFListActivity;
import org.junit.Test;

/** 基金, 全球指数 and 期货 tables from the fund stand-in (stubs/data/funds.txt), and 股指期货 from the quote stand-in. */
public class FundFutureTest extends ListsTestBase {

	static MyListCtrl table(Activity a) {
		return a.findViewById(R.id.fundMarketList);
	}

	/** Home's 全球市场 shortcut. */
	static FundListActivity global() {
		HomeViewActivity home = reachHome();
		home.OnAction(null, 1, 4);
		return next(home);
	}

	@Test
	public void globalIndexPagesAndEachFundKindShowsItsTable() {
		FundListActivity fund = global();
		assertEquals("全球市场", title(fund));
		// The first page shows 8 rows. OnAction(g, 4, 1) moves one page forward, where 2 rows
		// remain, and OnAction(g, 4, 0) moves back.
		MyListCtrl g = waitRows(table(fund), 8, "道琼斯工业");
		assertEquals("指数名称,最新", cell(g, -1, 0) + "," + cell(g, -1, 1));
		fund.OnAction(g, 4, 1);
		waitRows(g, 2, "德国DAX");
		fund.OnAction(g, 4, 1);
		assertEquals("已经是最后一页！", alert());
		fund.OnAction(g, 4, 0);
		waitRows(g, 8, "道琼斯工业");
		fund.OnAction(g, 4, 0);
		assertEquals("已经是第一页！", alert());

		String[][] kinds = { { "上证基金", "6", "基金安信" }, { "深证基金", "6", "基金开元" }, { "开放式基金", "20", "华夏成长" },
				{ "封闭式基金", "4", "基金安信" }, { "LOF", "3", "南方积极配置" }, { "ETF", "5", "上证50ETF" } };
		for (int k = 0; k < kinds.length; k++) {
			// Opens the fund choice dialog. Choosing an item finishes the current screen, so fund
			// is replaced by the newly started one.
			fund.OnAction(null, 1, 2);
			choose("基金选择", k);
			assertTrue(fund.isFinishing());
			fund = next(fund);
			assertEquals(kinds[k][0], title(fund));
			g = waitRows(table(fund), Integer.parseInt(kinds[k][1]), kinds[k][2]);
			assertEquals("基金名称", cell(g, -1, 0));
		}
	}

	@Test
	public void futuresMarketsPageAndDrillDown() {
		FundListActivity fund = global();
		fund.OnAction(null, 1, 3);
		choose("期货选择", 1);
		FutureListActivity fut = next(fund);
		assertEquals("大连商品交易所", title(fut));
		MyListCtrl g = waitRows(table(fut), 8, "豆一");
		fut.OnAction(g, 4, 1);
		waitRows(g, 2, "铁矿石");
		fut.OnAction(g, 4, 1);
		assertEquals("已经是最后一页！", alert());
		fut.OnAction(g, 4, 0);
		waitRows(g, 8, "豆一");
		fut.OnAction(g, 4, 0);
		assertEquals("已经是第一页！", alert());

		fut.OnAction(g, 2, 1); // 豆粕's contracts
		waitRows(g, 2, "m1405");
		assertEquals("合约", cell(g, -1, 0));
		// The first back arrow returns from the contract rows to the exchange list, and the screen
		// stays open. The second leaves and starts StocksListActivity.
		back(fut);
		waitRows(g, 8, "豆一");
		assertTrue(!fut.isFinishing());
		back(fut);
		assertEquals("StocksListActivity", started(fut));

		String[][] markets = { { "上海期货交易所", "7", "铜" }, { "郑州商品交易所", "5", "白糖" } };
		for (int k = 0; k < markets.length; k++) {
			fut.OnAction(null, 1, 3);
			// Item k + 2 is chosen because 0 opens 股指期货 and 1 opens 大连商品交易所.
			choose("期货选择", k + 2);
			fut = next(fut);
			assertEquals(markets[k][0], title(fut));
			waitRows(table(fut), Integer.parseInt(markets[k][1]), markets[k][2]);
		}
	}

	@Test
	public void stockIndexFuturesListAndPopup() {
		FundListActivity fund = global();
		fund.OnAction(null, 1, 3);
		choose("期货选择", 0);
		SIFListActivity sif = next(fund);
		assertEquals("股指期货", title(sif));
		MyListCtrl g = waitRows(sif.findViewById(R.id.mylistctrl), 2, "IF2406");
		// Row 1 of the list opens a chart for IF2407.
		sif.OnAction(g, 2, 1);
		Intent chart = shadowOf(sif).getNextStartedActivity();
		assertEquals("MinChartActivity", chart.getComponent().getShortClassName().replaceAll(".*\\.", ""));
		assertEquals("IF2407", chart.getStringExtra("stkCode"));
		// Selecting row 0 makes the popup items below act on that row.
		g.setSelRow(0);
		String[] screens = { "MinChartActivity", "KLineActivity", "PriceChartActivity", "DetailChartActivity" };
		for (int i = 0; i < screens.length; i++) {
			more(sif, i);
			assertEquals(screens[i], started(sif));
		}
	}
}
