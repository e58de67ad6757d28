/*
 * Reuses TradeQueryActivity's date-range flow with the margin layout, the confirm button, the
 * "queryType" extra key and MarginQueryResultActivity as the result screen. queryTitle maps three
 * type constants to headings, and any other value gets "委托查询".
 */
package meldalix.tradeActivity.margin;

import meldalix.tradeActivity.TradeQueryActivity;

import galtatra.viewActivity.R;

/**
 * 信用交易委托查询、成交查询、资金流水、已平仓合约查询的日期范围选择
 */
public class MarginQueryActivity extends TradeQueryActivity {
	public MarginQueryActivity() {
		super(R.layout.margin_trade_query_layout, R.id.confirm, "queryType", MarginQueryResultActivity.class);
	}

	@Override
	protected String queryTitle(int queryType) {
		if (queryType == MarginQueryResultActivity.MARGIN_QUERY_TURNOVER_QUERY)
			return "成交查询";
		if (queryType == MarginQueryResultActivity.MARGIN_QUERY_FUNDFLOWING_QUERY)
			return "资金流水";
		if (queryType == MarginQueryResultActivity.MARGIN_QUERY_OBSOLETE)
			return "已平仓合约查询";
		return "委托查询";
	}
}
