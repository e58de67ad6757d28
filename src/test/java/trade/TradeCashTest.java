/*
 * Runs the cash-management menu of the trade screens against TradeStub after a login. It checks
 * both the messages the app shows and the account the stub keeps. Each action passes through two
 * alerts, a confirmation prompt and then a result whose text the tests compare.
 */
package trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import galtatra.viewActivity.R;
import meldalix.tradeActivity.cash.CashBookingModifyActivity;
import meldalix.tradeActivity.cash.CashBookingQueryActivity;
import meldalix.tradeActivity.cash.CashManageHomeActivity;
import org.junit.Test;
import stubs.TradeStub;

/** 现金理财: exchange money-fund buy and redeem, and a cash withdrawal booked, changed and cancelled. */
public class TradeCashTest extends TradeTestBase {

	static String money(Activity lof, String code, String amount) {
		text(lof, R.id.fundCodeET, code);
		// The fund name fills in after the code is looked up; the amount is entered only once the
		// name is there and waiting() reports false.
		waitUntil(10000, () -> !text(lof, R.id.fundNameTV).isEmpty() && !waiting());
		text(lof, R.id.purchaseAmountET, amount);
		click(lof, R.id.confirm);
		alert(); // 请确认您的操作
		// The first alert() handles the confirmation prompt; the second one's text is what this
		// returns.
		return alert();
	}

	@Test
	public void moneyFundBuyAndRedeem() {
		CashManageHomeActivity cash = menu(login(), 13);
		Activity buy = menu(cash, 0);
		assertEquals("申购委托成功", money(buy, "519888", "5000"));
		Activity redeem = menu(cash, 1);
		assertEquals("赎回委托成功", money(redeem, "519888", "2000"));
		TradeStub.Account a = TradeStub.accounts.get(ACCOUNT);
		// 97000 is 100000 less the 5000 bought plus the 2000 redeemed, and 5000 − 2000 leaves 3000
		// units held.
		assertEquals(97000, a.cash, 0.001);
		assertEquals(3000, a.positions.get("519888").qty);
	}

	@Test
	public void bookModifyAndCancelACashWithdrawal() {
		CashManageHomeActivity cash = menu(login(), 13);
		Activity book = menu(cash, 2);
		// The booking form shows the account's 100000 as available once its query answers.
		assertTrue(waitUntil(10000, () -> text(book, R.id.cashAvailableTV).equals("100000.00")));
		text(book, R.id.cashAmountET, "3000");
		click(book, R.id.confirm);
		alert();
		assertEquals("预约取款成功", alert());

		CashBookingQueryActivity query = menu(cash, 3);
		ListView list = query.findViewById(R.id.bookingList);
		waitUntil(10000, () -> !waiting() && list.getCount() == 1);
		// Selects the only booking, which the modify and cancel buttons act on.
		list.setItemChecked(0, true);
		click(query, R.id.modifyBooking);
		CashBookingModifyActivity modify = open(waitForStart(query, 5000));
		// The modify screen opens with the booked 3000 in two decimals.
		assertEquals("3000.00", text(modify, R.id.cashAmountET));
		text(modify, R.id.cashAmountET, "4500");
		click(modify, R.id.modify);
		alert();
		assertEquals("预约修改成功", alert()); // its OK opens the list again

		CashBookingQueryActivity again = open(waitForStart(modify, 5000));
		ListView list2 = again.findViewById(R.id.bookingList);
		waitUntil(10000, () -> !waiting() && list2.getCount() == 1);
		assertTrue(list2.getAdapter().getItem(0).toString().contains("预约金额：4500.00"));
		list2.setItemChecked(0, true);
		click(again, R.id.cancelBooking);
		alert(); // 请确认您的操作
		assertEquals("预约已撤销", alert());
		// The same list refreshes in place after the cancel and ends empty.
		assertTrue(waitUntil(10000, () -> !waiting() && list2.getCount() == 0));
	}
}
