/*
 * Drives the fund screens reached from item 12 of the trade home menu against the TradeStub
 * broker. Each test logs in, opens a fund screen with fund(), fills amounts, confirms, and reads
 * the broker's answer from the alert that follows the confirmation. Query items of the same fund
 * menu then check what those orders left behind, so the steps inside a test depend on the ones
 * before them.
 */
package trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Spinner;

import galtatra.viewActivity.R;
import meldalix.control.newlistctrl.MyListCtrl;
import meldalix.tradeActivity.TradeFundHomeActivity;
import meldalix.tradeActivity.TradeQueryResultActivity;
import org.junit.Test;

/** 开放式基金: 认购 / 申购 (with the risk confirmation), 赎回, 转换, 分红设置, 撤单 and the fund queries. */
public class TradeFundTest extends TradeTestBase {

	/**
	 * Every call logs in again from the home screen, so a test calls it once and reuses the
	 * returned screen for all its fund items.
	 */
	static TradeFundHomeActivity fundHome() {
		return menu(login(), 12);
	}

	/** Types a fund code into a fund screen and waits until its name shows. */
	static <T extends Activity> T fund(TradeFundHomeActivity home, int item, int codeId, String code, int nameId) {
		T a = menu(home, item);
		text(a, codeId, code);
		// The screen is returned only once the name has filled and no wait dialog shows, so the
		// caller's next typing or click does not race the quote reply.
		waitUntil(10000, () -> !text(a, nameId).isEmpty() && !waiting());
		return a;
	}

	@Test
	public void subscribeAndPurchaseAHighRiskFundAfterConfirming() {
		TradeFundHomeActivity home = fundHome();
		Activity subscribe = fund(home, 0, R.id.fundCodeET, "100009", R.id.fundNameTV);
		assertEquals("认购期", text(subscribe, R.id.fundStateTV));
		text(subscribe, R.id.purchaseAmountET, "2000");
		click(subscribe, R.id.confirm);
		alert(); // 请确认您的操作
		assertEquals("认购委托已提交", alert());
		Activity purchase = fund(home, 1, R.id.fundCodeET, "100002", R.id.fundNameTV);
		text(purchase, R.id.purchaseAmountET, "3000");
		click(purchase, R.id.confirm);
		alert();
		assertTrue(alert().startsWith("该基金风险等级较高")); // 6013: confirming sends it again
		assertEquals("申购委托已提交", alert());
		MyListCtrl orders = list(menu(home, 6));
		// Index 2 is the last of three rows, so the purchase, sent last, is expected at the end of
		// the order list.
		assertEquals(3, rows(orders));
		assertEquals("申购,已报", cell(orders, 2, "业务名称") + "," + cell(orders, 2, "状态"));
	}

	@Test
	public void redeemConvertSetDividendAndCancelAnOrder() {
		TradeFundHomeActivity home = fundHome();
		Activity redeem = fund(home, 2, R.id.fundCodeET, "100001", R.id.fundNameTV);
		click(redeem, R.id.allButton);
		// The all button fills in the 5000.00 shares held; 1000 of them are redeemed, which leaves
		// the 4000.00 that the conversion screen below shows as its maximum.
		assertEquals("5000.00", text(redeem, R.id.sellAmountET));
		text(redeem, R.id.sellAmountET, "1000");
		click(redeem, R.id.confirm);
		alert();
		assertEquals("赎回委托已提交", alert());

		Activity convert = fund(home, 3, R.id.outFundCodeET, "100001", R.id.outFundNameTV);
		assertEquals("4000.00", text(convert, R.id.maxTransferTV));
		text(convert, R.id.inFundCodeET, "100002");
		// Typing the in-fund code is enough to start the check, with no click; the refusal arrives
		// as an alert before any order is made.
		assertEquals("不能转换为该基金", alert()); // 嘉实 is another company
		text(convert, R.id.inFundCodeET, "100010");
		// Only the in-fund name is awaited here, because fund() has already waited for the out
		// fund's quote.
		waitUntil(10000, () -> !text(convert, R.id.inFundNameTV).isEmpty());
		text(convert, R.id.transferAmountET, "1500");
		click(convert, R.id.confirm);
		alert();
		assertEquals("转换委托已提交", alert());

		Activity dividend = fund(home, 4, R.id.fundCodeET, "100001", R.id.fundNameTV);
		((Spinner) dividend.findViewById(R.id.dividendsSpinner)).setSelection(1);
		click(dividend, R.id.confirm);
		alert();
		assertEquals("分红方式已设置为现金分红", alert());

		TradeQueryResultActivity cancel = menu(home, 5);
		MyListCtrl open = list(cancel);
		assertEquals(2, rows(open));
		cancel.OnAction(null, 2, 0); // the redemption
		alert(); // 请确认您的撤单操作
		assertEquals("撤单委托已提交", alert());
		MyListCtrl shares = list(menu(home, 8));
		// Available shares trace to 5000 − 1000 redeemed − 1500 converted + 1000 back from the
		// cancelled redemption = 3500.
		assertEquals("3500.00,现金分红", cell(shares, 0, "可用份额") + "," + cell(shares, 0, "分红方式"));
	}

	/** A code edited after its quote needs a new quote before an order goes out. */
	@Test
	public void anEditedCodeIsNotRedeemedWithThePreviousFundsQuote() {
		Activity redeem = fund(fundHome(), 2, R.id.fundCodeET, "100001", R.id.fundNameTV);
		// Deleting one digit leaves a five-character code that was never quoted, so confirming
		// must fail on the code instead of redeeming on the first fund's quote.
		text(redeem, R.id.fundCodeET, "10000");
		text(redeem, R.id.sellAmountET, "1000");
		click(redeem, R.id.confirm);
		assertEquals("请输入正确的基金代码", alert());
	}

	@Test
	public void fundCodeQueryListsACompanysFunds() {
		TradeFundHomeActivity home = fundHome();
		TradeQueryResultActivity codes = menu(home, 9);
		MyListCtrl g = list(codes);
		assertEquals("华夏基金", cell(g, 0, "公司名称"));
		codes.OnAction(null, 2, 0);
		// OnAction loads the chosen company's funds into the same MyListCtrl g, so the wait polls
		// g until it holds three rows whose first code cell is 100001.
		assertTrue(waitUntil(10000, () -> !waiting() && rows(g) == 3 && "100001".equals(cell(g, 0, "基金代码"))));
		// This test places no order, so the single trade row and the two fund account rows come
		// from the broker state that freshBroker restores.
		assertEquals(1, rows(list(menu(home, 7)))); // 基金成交查询: the confirmed order
		assertEquals(2, rows(list(menu(home, 11)))); // 基金账号查询
	}
}
