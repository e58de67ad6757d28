package margin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import app.AppInfo;
import galtatra.viewActivity.R;
import meldalix.tradeActivity.margin.MarginBuySellActivity;
import meldalix.tradeActivity.margin.MarginHomeActivity;
import org.junit.Test;
import stubs.MarginStub;

/** The margin menu's orders: login, 担保品买卖, 融资买入, 融券卖出, 买券还券, 卖券还款, 现券还券, 现金还款, 担保品划转, 撤单, exit. */
public class MarginTradeTest extends MarginTestBase {

	@Test
	public void loginOpensTheMarginMenuWithTheCreditAndNormalAccounts() {
		MarginHomeActivity home = login();
		assertEquals("融资融券交易", ((TextView) home.findViewById(R.id.TitleText)).getText().toString());
		assertEquals(23, ((ListView) home.findViewById(R.id.trademenu_catalog)).getAdapter().getCount());
		assertTrue(AppInfo.hasMarginLogin);
		assertEquals(ACCOUNT, MarginHomeActivity.m_strUserName);
		String[][] info = MarginHomeActivity.m_strUserInfoArray;
		assertEquals("沪A", info[0][1]);
		assertEquals("E100000001", info[1][1]);
		assertEquals("普通沪A", info[0][3]);
		assertEquals("A100000001", info[1][3]);
	}

	@Test
	public void financingBuyOpensAFinancingContract() {
		MarginBuySellActivity buy = menu(login(), 2);
		assertEquals("融资买入", text(buy, R.id.TitleText));
		text(buy, R.id.codeEditText, "600000");
		assertTrue(waitUntil(10000, () -> text(buy, R.id.nameTextView).equals("浦发银行") && !waiting()));
		assertTrue(Long.parseLong(text(buy, R.id.buyCountTextView)) >= 1000);
		text(buy, R.id.trustCountEditText, "1000");
		assertTrue(confirm(buy).startsWith("融资买入委托成功"));
		MarginStub.Contract c = credit().contracts.get(credit().contracts.size() - 1);
		assertEquals("融资", c.kind);
		assertEquals(1000, c.qty);
		assertEquals(11000, credit().positions.get("600000").qty);
	}
}
