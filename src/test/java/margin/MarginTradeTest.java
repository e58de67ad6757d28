/*
 * Drives the margin trading screens through the MarginTestBase helpers and checks the screens and
 * the MarginStub and TradeStub accounts after each order. Each test logs in, opens a menu row by
 * its index, fills the form, confirms, and then reads the credit account's positions, contracts,
 * cash or orders. The expected quantities depend on the stub accounts starting from the same state
 * in every test. For example, the credit account holds 2000 shares of 600036, 10000 of 600000 and
 * 500 of 000001, and contract H0002 has 2000 shares left.
 */
package margin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import app.AppInfo;
import galtatra.viewActivity.R;
import meldalix.tradeActivity.TradeBuySellActivity;
import meldalix.tradeActivity.margin.MarginBuySellActivity;
import meldalix.tradeActivity.margin.MarginCashToCashActivity;
import meldalix.tradeActivity.margin.MarginCollateralTransferActivity;
import meldalix.tradeActivity.margin.MarginHomeActivity;
import meldalix.tradeActivity.margin.MarginQueryResultActivity;
import meldalix.tradeActivity.margin.MarginStockToStockActivity;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import stubs.MarginStub;
import stubs.TradeStub;

/** The margin menu's orders: login, 担保品买卖, 融资买入, 融券卖出, 买券还券, 卖券还款, 现券还券, 现金还款, 担保品划转, 撤单, exit. */
public class MarginTradeTest extends MarginTestBase {

	/** Types a code on an order form and waits for its quote (the name shown). */
	static void code(Activity a, int field, String code, int nameView, String name) {
		// The code is typed first. The wait then ends only when the name view shows the expected
		// name and no request is pending, which means the quote reply has arrived and filled the
		// form. It gives up after 10 s.
		text(a, field, code);
		assertTrue(waitUntil(10000, () -> text(a, nameView).equals(name) && !waiting()));
	}

	static MarginStub.Contract contract(String no) {
		// Searches the contracts by number in a straight loop and returns null when none matches.
		for (MarginStub.Contract c : credit().contracts) if (c.no.equals(no)) return c;
		return null;
	}

	static MarginStub.Contract last() {
		// Takes the contract at the end of the list, which is where an order's new contract is
		// checked. An empty list throws IndexOutOfBoundsException.
		return credit().contracts.get(credit().contracts.size() - 1);
	}

	static long held(TradeStub.Account a, String code) {
		// A code with no position counts as zero shares held, so a stock that is sold or moved out
		// completely reads 0.
		TradeStub.Position p = a.positions.get(code);
		return p == null ? 0 : p.qty;
	}

	@Test
	public void loginOpensTheMarginMenuWithTheCreditAndNormalAccounts() {
		MarginHomeActivity home = login();
		assertEquals("融资融券交易", text(home, R.id.TitleText));
		// The menu has 23 rows; the exit test clicks the last one, row 22.
		assertEquals(23, ((ListView) home.findViewById(R.id.trademenu_catalog)).getAdapter().getCount());
		assertTrue(AppInfo.hasMarginLogin);
		assertEquals(ACCOUNT, MarginHomeActivity.m_strUserName);
		// Column 1 holds the credit account and column 3 the normal account. Row 0 is the market
		// label and row 1 the account number.
		String[][] info = MarginHomeActivity.m_strUserInfoArray;
		assertEquals("沪A", info[0][1]);
		assertEquals("E100000001", info[1][1]);
		assertEquals("普通沪A", info[0][3]);
		assertEquals("A100000001", info[1][3]);
	}

	@Test
	public void collateralIsBoughtAndSoldOnTheCreditAccount() {
		MarginHomeActivity home = login();
		// Row 0 opens collateral buying and row 1 collateral selling, both on the shared
		// TradeBuySellActivity.
		TradeBuySellActivity buy = menu(home, 0);
		assertEquals("买入委托", text(buy, R.id.TitleText));
		code(buy, R.id.codeEditText, "600036", R.id.nameTextView, "招商银行");
		text(buy, R.id.trustCountEditText, "100");
		assertEquals("委托成功", confirm(buy));
		// 100 bought on top of the 2000 already held gives 2100.
		assertEquals(2100, held(credit(), "600036"));
		TradeBuySellActivity sell = menu(home, 1);
		assertEquals("卖出委托", text(sell, R.id.TitleText));
		code(sell, R.id.codeEditText, "600036", R.id.nameTextView, "招商银行");
		text(sell, R.id.trustCountEditText, "300");
		assertEquals("委托成功", confirm(sell));
		// 2100 less the 300 sold leaves 1800.
		assertEquals(1800, held(credit(), "600036"));
	}

	@Test
	public void financingBuyOpensAFinancingContract() {
		MarginBuySellActivity buy = menu(login(), 2);
		assertEquals("融资买入", text(buy, R.id.TitleText));
		code(buy, R.id.codeEditText, "600000", R.id.nameTextView, "浦发银行");
		// On this screen buyCountTextView shows how many shares the account can buy, and that must
		// cover the 1000 ordered.
		assertTrue(Long.parseLong(text(buy, R.id.buyCountTextView)) >= 1000);
		text(buy, R.id.trustCountEditText, "1000");
		assertTrue(confirm(buy).startsWith("融资买入委托成功"));
		assertEquals("融资", last().kind);
		assertEquals(1000, last().qty);
		// The 10000 held at the start plus the 1000 bought on credit gives 11000.
		assertEquals(11000, held(credit(), "600000"));
	}

	@Test
	public void shortSellOpensAStockLendingContract() {
		double cash = credit().cash;
		MarginBuySellActivity sell = menu(login(), 3);
		assertEquals("融券卖出", text(sell, R.id.TitleText));
		code(sell, R.id.codeEditText, "000001", R.id.nameTextView, "平安银行");
		// For a 000001 code the spinner has picked the Shenzhen credit account.
		assertEquals("深A:0600000001", ((Spinner) sell.findViewById(R.id.spinnerMarketType)).getSelectedItem());
		text(sell, R.id.trustCountEditText, "1000");
		assertTrue(confirm(sell).startsWith("融券卖出委托成功"));
		assertEquals("融券", last().kind);
		assertEquals(1000, last().left);
		// The short sale's proceeds go to the credit cash. The test requires more than 9000 for
		// 1000 shares, so it needs a price above 9.
		assertTrue(credit().cash > cash + 9000);
	}

	@Test
	public void buyingStockReturnsThePickedLendingContract() {
		MarginBuySellActivity buy = menu(login(), 4);
		assertEquals("买券还券", text(buy, R.id.TitleText));
		// The select button starts the contract list for a result. The test opens that list
		// itself, double-taps row 0 through OnAction, and then hands the list's result back to the
		// form with receiveResult.
		click(buy, R.id.selectButton);
		ShadowActivity.IntentForResult pick = shadowOf(buy).getNextStartedActivityForResult();
		MarginQueryResultActivity list = open(pick.intent);
		assertEquals(1, rows(list(list)));
		list.OnAction(null, 2, 0); // the list's double tap on row 0
		shadowOf(buy).receiveResult(pick.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		assertTrue(waitUntil(10000, () -> text(buy, R.id.nameTextView).equals("平安银行") && !waiting()));
		assertEquals("H0002", text(buy, R.id.orderText));
		text(buy, R.id.trustCountEditText, "1500");
		assertTrue(confirm(buy).startsWith("买券还券委托成功"));
		// Of H0002's 2000 shares left, returning 1500 leaves 500.
		assertEquals(500, contract("H0002").left);
	}

	@Test
	public void sellingStockRepaysFinancing() {
		double owed = MarginStub.financeDebt(credit());
		MarginBuySellActivity sell = menu(login(), 5);
		assertEquals("卖券还款", text(sell, R.id.TitleText));
		code(sell, R.id.codeEditText, "600000", R.id.nameTextView, "浦发银行");
		// On the repayment screen buyCountTextView shows the shares that can be sold, which here
		// is the 10000 held.
		assertEquals("10000", text(sell, R.id.buyCountTextView));
		text(sell, R.id.trustCountEditText, "2000");
		assertTrue(confirm(sell).startsWith("卖券还款委托成功"));
		assertEquals(8000, held(credit(), "600000"));
		// Column 7 of the first trade row is taken as the sale's proceeds. The financing debt must
		// fall by exactly that amount, within half a cent.
		double proceeds = Double.parseDouble(credit().trades.get(0)[7]);
		assertEquals(owed - proceeds, MarginStub.financeDebt(credit()), 0.005);
	}

	@Test
	public void cashRepaysFinancingAndTheOwedAmountsReload() {
		MarginCashToCashActivity pay = menu(login(), 7);
		// The owed amount loads after the screen opens, so the test waits until it shows its
		// starting value of 70000.00.
		assertTrue(waitUntil(10000, () -> text(pay, R.id.shouldPaymentFund).equals("70000.00") && !waiting()));
		assertEquals("人民币", ((Spinner) pay.findViewById(R.id.spinnerMoneyType)).getSelectedItem());
		double owed = Double.parseDouble(text(pay, R.id.mustPaymentFund));
		text(pay, R.id.paymentFund, "10000");
		assertEquals("还款成功，偿还金额10000.00元", confirm(pay));
		// After a repayment the screen reloads what is owed. The wait ends when the value changes
		// from 70000.00.
		assertTrue(waitUntil(10000, () -> !text(pay, R.id.shouldPaymentFund).equals("70000.00") && !waiting()));
		assertEquals(owed - 10000, Double.parseDouble(text(pay, R.id.mustPaymentFund)), 0.005);
		// The reloaded amount equals H0001's principal, formatted with two decimals.
		assertEquals(String.format("%.2f", contract("H0001").principal), text(pay, R.id.shouldPaymentFund));
	}

	@Test
	public void sharesHeldRepayStockLending() {
		MarginStockToStockActivity repay = menu(login(), 6);
		assertEquals("现券还券", text(repay, R.id.TitleText));
		code(repay, R.id.codeEditText, "000001", R.id.nameTextView, "平安银行");
		// The repayable maximum is the 500 shares of 000001 held. The allCount button enters all
		// of them.
		assertEquals("500", text(repay, R.id.maxStockCount));
		click(repay, R.id.allCount);
		assertEquals("现券还券成功，归还500股", confirm(repay));
		// H0002 drops from 2000 to 1500 shares left, and the credit account no longer holds any of
		// the stock.
		assertEquals(1500, contract("H0002").left);
		assertEquals(0, held(credit(), "000001"));
	}

	@Test
	public void collateralMovesInFromTheNormalAccount() {
		MarginCollateralTransferActivity move = menu(login(), 8);
		assertEquals("担保品划入", ((Spinner) move.findViewById(R.id.transferType)).getSelectedItem());
		code(move, R.id.codeEditText, "600036", R.id.textViewStockName, "招商银行");
		// The normal account holds 1000 shares of 600036, so that is the most that can be moved.
		assertEquals("1000", text(move, R.id.textViewMaxAmount));
		assertEquals("普通沪A:A100000001", ((Spinner) move.findViewById(R.id.spinnerNormalAccount)).getSelectedItem());
		text(move, R.id.transferAmount, "400");
		assertEquals("担保品划入成功", confirm(move));
		// Moving 400 leaves 600 in normal account 10000001 and adds to the 2000 in the credit
		// account, giving 2400.
		assertEquals(600, held(TradeStub.accounts.get("10000001"), "600036"));
		assertEquals(2400, held(credit(), "600036"));
	}

	/** Leaving the price field asks for a quote; the field keeps the price as typed. */
	@Test
	public void theTypedPriceStaysAfterTheQuote() {
		MarginBuySellActivity buy = menu(login(), 2);
		code(buy, R.id.codeEditText, "600036", R.id.nameTextView, "招商银行");
		text(buy, R.id.trustPriceEditText, "33.905");
		View price = buy.findViewById(R.id.trustPriceEditText);
		// Calls the focus listener directly with hasFocus false to stand for the user leaving the
		// field.
		price.getOnFocusChangeListener().onFocusChange(price, false);
		assertTrue(waitUntil(10000, () -> !waiting()));
		// The three-decimal price survives unchanged, even though the quote that comes back is
		// normally shown with two decimals.
		assertEquals("33.905", text(buy, R.id.trustPriceEditText));
	}

	@Test
	public void anOpenOrderIsListedAndCancelled() {
		MarginHomeActivity home = login();
		MarginBuySellActivity buy = menu(home, 2);
		code(buy, R.id.codeEditText, "600000", R.id.nameTextView, "浦发银行");
		text(buy, R.id.trustPriceEditText, "6.50");
		text(buy, R.id.trustCountEditText, "1000");
		assertTrue(confirm(buy).startsWith("融资买入委托成功"));
		// Row 9 opens the cancel list, which must now show the order placed just above.
		MarginQueryResultActivity cancel = menu(home, 9);
		assertEquals("委托撤单", text(cancel, R.id.TitleText));
		assertEquals("6.50", cell(list(cancel), 0, "委托价格"));
		click(cancel, R.id.btnTrustCancel);
		// Cancelling brings up a confirmation first and then the broker's reply, so two alerts are
		// pressed.
		assertEquals("撤单成功", confirm0());
		// The list reloads after the cancel and must come back empty.
		assertTrue(waitUntil(10000, () -> !waiting() && rows(list(cancel)) == 0));
		assertEquals("已撤单", credit().orders.get(0).status);
	}

	/** Confirms a shown confirmation, then the broker's answer (pressing OK). */
	static String confirm0() {
		// The first alert() presses OK on the confirmation. The second presses OK on the reply,
		// and its returned text becomes the result.
		alert();
		return alert();
	}

	@Test
	public void exitLogsOutOfMarginTrading() {
		MarginHomeActivity home = login();
		((ListView) home.findViewById(R.id.trademenu_catalog)).performItemClick(null, 22, 22);
		// Presses OK on the exit confirmation.
		alert();
		assertFalse(AppInfo.hasMarginLogin);
		assertEquals(null, MarginHomeActivity.m_strUserInfoArray);
		assertTrue(home.isFinishing());
		// Exiting finishes the margin menu and starts the app's home screen.
		Intent i = shadowOf(home).getNextStartedActivity();
		assertEquals("galtatra.viewActivity.HomeViewActivity", i.getComponent().getClassName());
	}
}
