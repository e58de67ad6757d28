/*
 * Menu screen whose layout, title, items and targets all come from constructor arguments, so
 * subclasses can reuse it with other menus. A click forwards the login extras received at
 * creation. The first screens.length items open their own activity with buySellIndex set to the
 * position. The remaining items open TradeQueryResultActivity with the matching query index.
 */
package meldalix.tradeActivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import galtatra.viewActivity.R;

/**
 * 开放式基金菜单(现金理财菜单CashManageHomeActivity同此,只是菜单不同)
 */
public class TradeFundHomeActivity extends TradeToolbarActivity implements AdapterView.OnItemClickListener {
	private final int layoutId;
	private final String title;
	private final String[] menu_items;
	// 前几项打开的界面(buySellIndex为项号);其后各项为查询,打开TradeQueryResultActivity的index
	private final Class<?>[] screens;
	private final int[] queryIndex;

	/**
	 * These defaults are used when no extras arrive, and they are passed on unchanged.
	 */
	private int userType = 0;
	private String userName = "";
	private String password = "";

	/**
	 * Five screens plus seven queries cover the twelve items. menu_items needs exactly
	 * screens.length + queryIndex.length entries for every position to map. For example, position
	 * 7 gives queryIndex[7 - 5] = FUND_TURNOVER_QUERY.
	 */
	public TradeFundHomeActivity() {
		this(R.layout.tradehome_menu_layout, "开放式基金", new String[] { "基金认购", "基金申购", "基金赎回", "基金转换",
				"分红设置", "基金委托撤单", "基金委托查询", "基金成交查询", "基金份额查询", "基金代码查询", "基金公司查询", "基金账号查询" },
				new Class<?>[] { TradeFundBuyActivity.class, TradeFundBuyActivity.class, TradeFundSellActivity.class,
						TradeFundTransferActivity.class, TradeFundDividendActivity.class },
				new int[] { TradeQueryResultActivity.FUND_CANCEL_QUERY, TradeQueryResultActivity.FUND_TRUST_QUERY,
						TradeQueryResultActivity.FUND_TURNOVER_QUERY, TradeQueryResultActivity.FUND_SHARE_QUERY,
						TradeQueryResultActivity.FUND_CODE_QUERY, TradeQueryResultActivity.FUND_COMPANY_QUERY,
						TradeQueryResultActivity.FUND_ACCOUNT_QUERY });
	}

	protected TradeFundHomeActivity(int layoutId, String title, String[] menu_items, Class<?>[] screens, int[] queryIndex) {
		this.layoutId = layoutId;
		this.title = title;
		this.menu_items = menu_items;
		this.screens = screens;
		this.queryIndex = queryIndex;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layoutId);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			userType = bundle.getInt("userType");
			userName = bundle.getString("userName");
			password = bundle.getString("password");
		}
		initTitleAndToolbar(title, R.id.trademenu_catalog);
		ListView listView = (ListView) findViewById(R.id.trademenu_catalog);
		listView.setAdapter(new ArrayAdapter<String>(this, R.layout.item_list_light, R.id.item_text, menu_items));
		listView.setOnItemClickListener(this);
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent();
		Bundle mBundle = new Bundle();
		mBundle.putInt("userType", userType);
		mBundle.putString("userName", userName);
		mBundle.putString("password", password);
		if (position < screens.length) {
			// Positions 0 and 1 both open TradeFundBuyActivity and are told apart only by this
			// buySellIndex.
			mBundle.putInt("buySellIndex", position);
			intent.setClass(this, screens[position]);
		} else {
			mBundle.putInt("index", queryIndex[position - screens.length]);
			intent.setClass(this, TradeQueryResultActivity.class);
		}
		intent.putExtras(mBundle);
		startActivity(intent);
	}
}
