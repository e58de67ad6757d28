/*
 * Shows AppInfo.myStocks in a list with a delete button on each row and a delete-all button. The
 * adapter keeps no copy: count, items and row contents are read from AppInfo.myStocks on every
 * call. Every change is therefore followed by notifyDataSetChanged, and onResume refreshes once
 * more. The title height is adjusted for some screen types through reinitControlHandler.
 */
package meldalix.quoteActivity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.AppInfo;
import app.GtActivity;
import app.baseclass.Stock;

import galtatra.viewActivity.R;

/**
 * 自选股管理: 列出自选股, 单个删除或全部删除; addStock 图标(GtActivity.onTouch)进入添加自选
 */
public class ManageMyStocksActivity extends GtActivity {
	private ListView listView;
	private BaseAdapter adapter;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.manager_stock_layout);
		backLogo = (ImageView) findViewById(R.id.backLogo);
		backLogo.setOnTouchListener(this);
		queryLogo = (ImageView) findViewById(R.id.queryLogo);
		queryLogo.setOnTouchListener(this);
		titleView = (TextView) findViewById(R.id.TitleText);
		titleView.setText("自选股管理");
		findViewById(R.id.addStock).setOnTouchListener(this);
		findViewById(R.id.deleteAll).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AppInfo.deleteAllMyStocks();
				// adapter is assigned further down in onCreate, before any click can reach this
				// listener.
				adapter.notifyDataSetChanged();
			}
		});

		listView = (ListView) findViewById(R.id.ListView_catalog);
		adapter = new BaseAdapter() {
			public int getCount() {
				return AppInfo.myStocks.size();
			}

			public Object getItem(int position) {
				return AppInfo.myStocks.elementAt(position);
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(final int position, View convertView, ViewGroup parent) {
				// Recycled row views are reused; only the name, the code and the delete listener
				// are bound again.
				if (convertView == null)
					convertView = getLayoutInflater().inflate(R.layout.managerstock_list_item, parent, false);
				Stock stk = AppInfo.myStocks.elementAt(position);
				((TextView) convertView.findViewById(R.id.name_text)).setText(stk.getStockName());
				((TextView) convertView.findViewById(R.id.code_text)).setText(stk.getStockCode());
				// A new listener is set on every bind so that the captured position matches the
				// row a recycled view currently shows.
				convertView.findViewById(R.id.deleteBt).setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						AppInfo.deleteMyStock(position);
						notifyDataSetChanged();
					}
				});
				return convertView;
			}
		};
		listView.setAdapter(adapter);
		// "WVAG" screens keep the layout's sizes; other types are resized through
		// reinitControlsSize.
		if (!AppInfo.SCREEN_TYPE.equals("WVAG")) {
			reinitControlHandler.sendEmptyMessage(0);
		}
	}

	/** 从添加自选返回时刷新列表 */
	protected void onResume() {
		super.onResume();
		adapter.notifyDataSetChanged();
	}

	protected void reinitControlsSize() {
		LinearLayout lyTitle = (LinearLayout) findViewById(R.id.MyTitleLayout);
		ViewGroup.LayoutParams lp_lyTitle = lyTitle.getLayoutParams();
		// Screen types other than the three listed keep the layout's own height; for example,
		// "SWVAG" sets 70.
		if (AppInfo.SCREEN_TYPE.equals("HVGA")) {
			lp_lyTitle.height = 30;
		} else if (AppInfo.SCREEN_TYPE.equals("SWVAG")) {
			lp_lyTitle.height = 70;
		} else if (AppInfo.SCREEN_TYPE.equals("S4VGA")) {
			lp_lyTitle.height = 90;
		}
		lyTitle.setLayoutParams(lp_lyTitle);
	}
}
