/*
 * Checks stock orders against TradeStub. order() opens the buy or sell screen and waits for a
 * quote, place() types a quantity and returns the broker's reply, and query() opens a query item,
 * passing through its search screen when the item has one. One test buys and sells at the
 * filled-in price and reads every query; the others cancel an order priced by hand, sign the
 * agreement a warned stock needs, and send a date range to a query.
 */
package trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import galtatra.viewActivity.ContactInfoActivity;
import galtatra.viewActivity.R;
import meldalix.control.newlistctrl.MyListCtrl;
import meldalix.tradeActivity.TradeBuySellActivity;
import meldalix.tradeActivity.TradeHomeActivity;
import meldalix.tradeActivity.TradeQueryActivity;
import meldalix.tradeActivity.TradeQueryResultActivity;
import org.junit.Test;
import stubs.TradeStub;

/** Buy and sell (TradeBuySellActivity), cancel (委托撤单), and the queries of the trade home menu. */
public class TradeOrderTest extends TradeTestBase {

	/** Opens 买入委托 (0) or 卖出委托 (1), types the code, waits for the quote. */
	static TradeBuySellActivity order(TradeHomeActivity home, int side, String code) {
		TradeBuySellActivity bs = menu(home, side);
		text(bs, R.id.codeEditText, code);
		// A filled buyCountTextView is taken as the quote having arrived; on the sell screen it
		// holds the sellable count, which the sell below reads as 1000.
		waitUntil(10000, () -> !text(bs, R.id.buyCountTextView).isEmpty() && !waiting());
		return bs;
	}

	/** Sends the order on the screen (price as filled in or typed); the broker's answer. */
	static String place(TradeBuySellActivity bs, String qty) {
		text(bs, R.id.trustCountEditText, qty);
		click(bs, R.id.confirm);
		alert(); // 请确认您的操作
		// The second alert's message is the broker's answer; each alert() call also presses the
		// positive button.
		return alert();
	}

	static MyListCtrl query(TradeHomeActivity home, int item) {
		Activity a = menu(home, item);
		// Some items open a TradeQueryActivity whose search button starts the result screen, while
		// others open the result screen directly; list() reads either one.
		if (a instanceof TradeQueryActivity) {
			click(a, R.id.buttonSearch);
			a = open(waitForStart(a, 5000));
		}
		return list(a);
	}

	@Test
	public void buyAndSellFillAtTheMarketAndShowInTheQueries() {
		TradeHomeActivity home = login();
		double p = TradeStub.price("600000");
		TradeBuySellActivity buy = order(home, 0, "600000");
		// The price field is prefilled with TradeStub's price, formatted to two decimals, so the
		// order below goes out at that price.
		assertEquals(String.format("%.2f", p), text(buy, R.id.trustPriceEditText));
		assertEquals("委托成功", place(buy, "1000"));
		TradeBuySellActivity sell = order(home, 1, "600036");
		assertEquals("1000", text(sell, R.id.buyCountTextView));
		assertEquals("委托成功", place(sell, "400"));

		MyListCtrl holdings = query(home, 6);
		assertEquals(3, rows(holdings));
		// 600 is the 1000 sellable shares of 600036 less the 400 just sold.
		assertEquals("600", cell(holdings, 0, "股票余额"));
		assertEquals("1000", cell(holdings, 2, "可用股数"));
		MyListCtrl funds = query(home, 5);
		// Cash starts at 100000, and the buy cost and sale proceeds are each rounded to cents: at
		// prices of 10.123 and 20.005, it is 100000 − 10123.00 + 8002.00 = 97879.00.
		double cash = 100000 - Math.round(p * 1000 * 100) / 100.0 + Math.round(TradeStub.price("600036") * 400 * 100) / 100.0;
		assertEquals(String.format("%.2f", cash), cell(funds, 0, "可用资金"));
		MyListCtrl orders = query(home, 3);
		assertEquals("买入,卖出", cell(orders, 0, "买卖标志") + "," + cell(orders, 1, "买卖标志"));
		// Row 1 is the sell, placed second, so the order list runs in placement order.
		assertEquals("已成交", cell(orders, 1, "委托状态"));
		MyListCtrl trades = query(home, 4);
		assertEquals("400", cell(trades, 1, "成交数量"));
		MyListCtrl flows = query(home, 8);
		assertEquals("证券买入", cell(flows, 0, "业务名称"));
	}

	@Test
	public void anOpenOrderIsCancelledAndItsCashFreed() {
		TradeHomeActivity home = login();
		TradeBuySellActivity buy = order(home, 0, "000002");
		// The price is typed over the quote so that the order stays open and shows in the cancel
		// list.
		text(buy, R.id.trustPriceEditText, "7.00");
		assertEquals("委托成功", place(buy, "1000"));
		TradeQueryResultActivity cancel = menu(home, 2);
		MyListCtrl open = list(cancel);
		assertEquals("1", rows(open) + "");
		assertEquals("7.00", cell(open, 0, "委托价格"));
		cancel.OnAction(null, 2, 0);
		alert(); // 请确认您的撤单操作
		assertEquals("撤单委托已提交", alert());
		waitUntil(10000, () -> !waiting() && rows(open) == 0);
		assertEquals(0, rows(open));
		// Available cash back at 100000.00 shows that the whole amount held for the open order was
		// released.
		assertEquals("100000.00", cell(query(home, 5), 0, "可用资金"));
	}

	@Test
	public void aRiskWarningStockIsBoughtAfterSigningTheAgreement() {
		TradeHomeActivity home = login();
		TradeBuySellActivity buy = menu(home, 0);
		text(buy, R.id.codeEditText, "600555");
		// Typing the code alone raises the warning; accepting it starts ContactInfoActivity with
		// status 'S' instead of quoting the stock.
		assertTrue(alert().startsWith("该股票被实施风险警示"));
		Intent sign = waitForStart(buy, 5000);
		assertEquals('S', sign.getCharExtra("status", ' '));
		ContactInfoActivity contact = open(sign);
		click(contact, R.id.confirm);
		// Robolectric does not pass results between activities by itself, so the contact screen's
		// result intent is handed to the buy screen here.
		shadowOf(buy).receiveResult(sign, Activity.RESULT_OK, shadowOf(contact).getResultIntent());
		waitUntil(10000, () -> !text(buy, R.id.buyCountTextView).isEmpty());
		assertEquals("4:", TradeHomeActivity.QYXY);
		assertEquals("*ST海创", text(buy, R.id.nameTextView));
	}

	@Test
	public void allocationQueryShowsTheDateRangeAsked() {
		TradeHomeActivity home = login();
		TradeQueryActivity q = menu(home, 7);
		((meldalix.control.DateOperateView) q.findViewById(R.id.dateFrom)).setDate(2024, 0, 1);
		click(q, R.id.buttonSearch);
		Intent i = waitForStart(q, 5000);
		assertEquals("20240101", i.getStringExtra("from"));
		MyListCtrl allot = list(open(i));
		assertEquals("780001", cell(allot, 0, "证券代码"));
	}
}
