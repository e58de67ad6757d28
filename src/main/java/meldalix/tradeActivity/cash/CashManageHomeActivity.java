/*
 * Reuses TradeFundHomeActivity's menu flow with four items, each opening its own screen. The empty
 * query array means no item reaches TradeQueryResultActivity. The first two items share
 * TradeLOFBuySellActivity, told apart by buySellIndex 0 or 1.
 */
package meldalix.tradeActivity.cash;

import meldalix.tradeActivity.TradeFundHomeActivity;
import meldalix.tradeActivity.lof.TradeLOFBuySellActivity;

import galtatra.viewActivity.R;

/**
 * 现金理财菜单:场内货币基金申购、赎回,预约取款及其查询
 */
public class CashManageHomeActivity extends TradeFundHomeActivity {
	public CashManageHomeActivity() {
		super(R.layout.lof_home_layout, "现金理财", new String[] { "场内货币基金申购", "场内货币基金赎回", "预约取款", "预约取款查询" },
				new Class<?>[] { TradeLOFBuySellActivity.class, TradeLOFBuySellActivity.class,
						CashBookingActivity.class, CashBookingQueryActivity.class },
				new int[0]);
	}
}
