/*
 * Tests the bank transfer, account-to-account transfer and password screens against TradeStub,
 * checking both the alerts and the broker's own cash, read through cash(). Cash starts at 100000
 * for ACCOUNT, and each accepted transfer is checked against that figure.
 */
package trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import galtatra.viewActivity.R;
import meldalix.control.newlistctrl.MyListCtrl;
import meldalix.tradeActivity.Trade2BankActivity;
import meldalix.tradeActivity.TradeHomeActivity;
import meldalix.tradeActivity.TradeQueryFundsActivity;
import meldalix.tradeActivity.TradeResetPwdActivity;
import org.junit.Test;
import stubs.TradeStub;

/** 银证转账 (bank ⇄ securities and its query), 多银行划转 (transfer between accounts, 资金归集), 修改密码. */
public class TradeTransferTest extends TradeTestBase {

	/**
	 * Reads the balance straight from TradeStub rather than from a query screen, so no reply has
	 * to be awaited.
	 */
	static double cash() {
		return TradeStub.accounts.get(ACCOUNT).cash;
	}

	@Test
	public void bankToSecuritiesAndBackShowInTheTransferQuery() {
		TradeHomeActivity home = login();
		Trade2BankActivity bank = menu(home, 9);
		text(bank, R.id.priceEditText, "5000");
		click(bank, R.id.confirm);
		assertEquals("请输入银行密码", alert()); // 工商银行: bank to securities asks the bank password
		text(bank, R.id.priceEditText, "5000");
		text(bank, R.id.bankPasswordEditText, "888888");
		click(bank, R.id.confirm);
		alert(); // 请确认您的转账操作
		assertTrue(alert().startsWith("转账请求已提交"));
		// 100000 + 5000 = 105000 once the bank-to-securities transfer is accepted.
		assertEquals(105000, cash(), 0.001);
		bank.OnAction(null, 1, 1); // 证券转银行: the fund password
		// 200000 is more than the 105000 now held, so the broker refuses it.
		text(bank, R.id.priceEditText, "200000");
		text(bank, R.id.passwordEditText, PASSWORD);
		click(bank, R.id.confirm);
		alert();
		assertEquals("可取资金不足", alert());
		text(bank, R.id.priceEditText, "2000");
		text(bank, R.id.passwordEditText, PASSWORD);
		click(bank, R.id.confirm);
		alert();
		alert();
		// 105000 − 2000 = 103000; the alert before this line is the success reply, left unchecked.
		assertEquals(103000, cash(), 0.001);
		bank.OnAction(null, 1, 2); // 转账查询
		click(bank, R.id.confirm);
		MyListCtrl flows = list(open(waitForStart(bank, 5000)));
		// The two accepted transfers give two rows, and row 1 is the later, securities-to-bank
		// one.
		assertEquals(2, rows(flows));
		assertEquals("证券转银行", cell(flows, 1, "业务类型"));
	}

	/** An account with no bank still opens the transfer screen; 确定 has no bank to send for. */
	@Test
	public void anAccountWithoutABankOpensTheTransferScreen() {
		TradeStub.accounts.get(ACCOUNT).banks.clear();
		Trade2BankActivity bank = menu(login(), 9);
		waitUntil(5000, () -> !waiting());
		text(bank, R.id.priceEditText, "5000");
		click(bank, R.id.confirm);
		// With no bank the confirm sends nothing, so no alert is awaited and cash stays at 100000.
		assertEquals(100000, cash(), 0.001);
	}

	@Test
	public void transferBetweenAccountsThenCentralize() {
		TradeHomeActivity home = login();
		TradeQueryFundsActivity funds = menu(home, 10);
		text(funds, R.id.accountPasswordET, PASSWORD);
		text(funds, R.id.priceET, "5000");
		click(funds, R.id.confirm);
		alert(); // 确认提示
		assertEquals("资金转账成功", alert());
		// 100000 − 5000 = 95000 leaves this account, after which the other account's balance
		// should read 25000.00.
		assertEquals(95000, cash(), 0.001);
		assertTrue(waitUntil(5000, () -> text(funds, R.id.inBalance).endsWith("25000.00/25000.00")));
		funds.OnAction(null, 1, 1); // 资金归集
		text(funds, R.id.accountPasswordET, PASSWORD);
		click(funds, R.id.confirm);
		alert();
		assertEquals("资金归集成功，共归集25000.00元", alert());
		// 95000 + 25000 collected = 120000.
		assertEquals(120000, cash(), 0.001);
	}

	@Test
	public void changePasswordChecksTheOldOneAndTheRepeat() {
		TradeHomeActivity home = login();
		TradeResetPwdActivity pwd = menu(home, 11);
		text(pwd, R.id.oldPwdEditText, PASSWORD);
		text(pwd, R.id.newPwdEditText, "222222");
		text(pwd, R.id.newPwdConfirmEditText, "333333");
		click(pwd, R.id.confirm);
		// The mismatch is caught on the screen itself: a single alert, with no confirmation before
		// it.
		assertEquals("新密码输入不一致, 请重新输入!", alert());
		text(pwd, R.id.oldPwdEditText, "999999");
		text(pwd, R.id.newPwdEditText, "222222");
		text(pwd, R.id.newPwdConfirmEditText, "222222");
		click(pwd, R.id.confirm);
		alert(); // 确认要修改您的交易密码?
		// A wrong old password passes the screen's own check and is refused by the broker after
		// the confirmation.
		assertEquals("原交易密码错误", alert());
		text(pwd, R.id.oldPwdEditText, PASSWORD);
		text(pwd, R.id.newPwdEditText, "222222");
		text(pwd, R.id.newPwdConfirmEditText, "222222");
		click(pwd, R.id.confirm);
		alert();
		assertEquals("密码修改成功", alert());
		assertEquals("222222", TradeHomeActivity.password);
		// A funds query still answers after the change, under the same login.
		assertEquals("100000.00", cell(list(menu(home, 5)), 0, "可用资金"));
	}
}
