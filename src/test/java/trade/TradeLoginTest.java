package trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.AppInfo;
import galtatra.viewActivity.R;
import meldalix.tradeActivity.TradeHomeActivity;
import meldalix.tradeActivity.TradeLoginActivity;
import org.junit.Test;

/** Trade login, the login's data handed on, the trade timeout and 退出交易. */
public class TradeLoginTest extends TradeTestBase {

	@Test
	public void emptyFieldAndWrongPasswordAreRefusedRightOneLogsIn() {
		TradeLoginActivity login = loginScreen();
		click(login, R.id.confirm);
		assertEquals("账号不能为空", alert());
		submit(login, ACCOUNT, "000000");
		assertEquals("交易密码错误", alert());
		assertFalse(AppInfo.hasLogin);
		submit(login, ACCOUNT, PASSWORD);
		TradeHomeActivity home = open(waitForStart(login, 10000));
		assertTrue(AppInfo.hasLogin);
		assertEquals(ACCOUNT, TradeHomeActivity.userName);
		assertEquals("A100000001", TradeHomeActivity.userInfo[1][1]);
	}
}
