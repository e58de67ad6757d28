/*
 * Exercises the trade login screen and what a login leaves in the app's statics: refusals shown as
 * alerts, the shareholder-code account type, a code carried through the login to the order screen,
 * the delisting notice, the timeout and the exit item. The checks read AppInfo and
 * TradeHomeActivity statics directly, which freshBroker resets before each test.
 */
package trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Spinner;

import app.AppInfo;
import galtatra.viewActivity.R;
import meldalix.tradeActivity.TradeBuySellActivity;
import meldalix.tradeActivity.TradeHomeActivity;
import meldalix.tradeActivity.TradeLoginActivity;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import stubs.TradeStub;

/** Trade login, what the login hands on, the trade timeout and 退出交易. */
public class TradeLoginTest extends TradeTestBase {

	@Test
	public void emptyFieldAndWrongPasswordAreRefusedShareholderCodeLogsIn() {
		TradeLoginActivity login = loginScreen();
		click(login, R.id.confirm);
		assertEquals("账号不能为空", alert());
		submit(login, ACCOUNT, "000000");
		assertEquals("交易密码错误", alert());
		assertFalse(AppInfo.hasLogin);
		// Lets the refused request's dialog close before the spinner changes and the second
		// submit, which copies whatever auth code then shows.
		waitUntil(5000, () -> !waiting());
		((Spinner) login.findViewById(R.id.spinnerAcc)).setSelection(1); // 上海A股
		submit(login, "A100000001", PASSWORD);
		TradeHomeActivity home = open(waitForStart(login, 10000));
		assertTrue(AppInfo.hasLogin);
		assertEquals(1, TradeHomeActivity.userType);
		assertEquals("A100000001", TradeHomeActivity.userInfo[1][1]);
	}

	/** A quote screen's 买入 before login: after it, the order screen (no loginType given) quotes a typed code. */
	@Test
	public void loginFromAQuoteScreenOpensTheOrder() {
		reachHome();
		Intent i = new Intent(RuntimeEnvironment.getApplication(), TradeLoginActivity.class);
		i.putExtra("stockCode", "600000");
		i.putExtra("tradeType", 0);
		TradeLoginActivity login = open(i);
		// The screen is opened from an intent rather than through loginScreen(), so the same wait
		// for a four-digit auth code is repeated here.
		waitUntil(10000, () -> text(login, R.id.checkCodeText).matches("\\d{4}") && !waiting());
		submit(login, ACCOUNT, PASSWORD);
		TradeBuySellActivity buy = open(waitForStart(login, 10000));
		assertEquals("600000", text(buy, R.id.codeEditText));
		text(buy, R.id.codeEditText, "000002");
		assertTrue(waitUntil(10000, () -> text(buy, R.id.nameTextView).equals("万科A")));
	}

	@Test
	public void afterLoginHoldingsAtDelistingRiskAreNoticed() {
		TradeStub.Position p = new TradeStub.Position();
		p.code = "000555";
		p.qty = p.avail = 500;
		// The holding goes into TradeStub before login(), because the delisting notice is raised
		// while logging in.
		TradeStub.accounts.get(ACCOUNT).positions.put(p.code, p);
		login();
		assertTrue(alert().contains("退市神州有退市风险！此股票将于20991231退市"));
		assertTrue(TradeHomeActivity.DelistingCheck);
	}

	@Test
	public void theTradeTimeoutLogsOut() {
		// 500 ms instead of the 1,200,000 ms (20 minutes) that freshBroker restores, so the logout
		// falls inside the 5-second wait below.
		AppInfo.tradeTimeout = 500;
		login();
		assertTrue(waitUntil(5000, () -> !AppInfo.hasLogin));
		assertEquals("", TradeHomeActivity.password);
	}

	@Test
	public void exitTradingLogsOutAndGoesHome() {
		TradeHomeActivity home = login();
		menuClick(home, 15);
		alert(); // 您是否要退出交易系统?
		assertFalse(AppInfo.hasLogin);
		// started() peeks at the next activity the trade home started, so the exit is shown to
		// lead to HomeViewActivity.
		assertEquals("HomeViewActivity", started(home));
	}
}
