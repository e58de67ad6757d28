package meldalix.tradeActivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import galtatra.viewActivity.R;

/**
 * 开放式基金菜单
 */
public class TradeFundHomeActivity extends TradeToolbarActivity implements AdapterView.OnItemClickListener {
	private final String[] menu_items = { "基金认购", "基金申购", "基金赎回", "基金转换", "分红设置", "基金委托撤单",
			"基金委托查询", "基金成交查询", "基金份额查询", "基金代码查询", "基金公司查询", "基金账号查询" };
	// 各项打开的界面;查询项为TradeQueryResultActivity的index
	private final Class<?>[] screens = { TradeFundBuyActivity.class, TradeFundBuyActivity.class,
			TradeFundSellActivity.class, TradeFundTransferActivity.class, TradeFundDividendActivity.class };
	private final int[] queryIndex = { 14, 8, 9, 10, 11, 12, 13 };

	private int userType = 0;
	private String userName = "";
	private String password = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tradehome_menu_layout);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			userType = bundle.getInt("userType");
			userName = bundle.getString("userName");
			password = bundle.getString("password");
		}
		initTitleAndToolbar("开放式基金", R.id.trademenu_catalog);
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
