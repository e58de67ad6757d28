package meldalix.tradeActivity.cash;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import meldalix.tradeActivity.TradeToolbarActivity;
import meldalix.tradeActivity.lof.TradeLOFBuySellActivity;

import galtatra.viewActivity.R;

/**
 * 现金理财菜单:场内货币基金申购、赎回,预约取款及其查询
 */
public class CashManageHomeActivity extends TradeToolbarActivity implements AdapterView.OnItemClickListener {
	private final String[] menu_items = { "场内货币基金申购", "场内货币基金赎回", "预约取款", "预约取款查询" };
	private final Class<?>[] screens = { TradeLOFBuySellActivity.class, TradeLOFBuySellActivity.class,
			CashBookingActivity.class, CashBookingQueryActivity.class };

	private int userType = 0;
	private String userName = "";
	private String password = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lof_home_layout);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			userType = bundle.getInt("userType");
			userName = bundle.getString("userName");
			password = bundle.getString("password");
		}
		initTitleAndToolbar("现金理财", R.id.trademenu_catalog);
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
		mBundle.putInt("buySellIndex", position);
		intent.putExtras(mBundle);
		intent.setClass(this, screens[position]);
		startActivity(intent);
	}
}
