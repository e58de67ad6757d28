/*
 * Shared setup for trade screens: initTitleAndToolbar wires the title bar, a five-item bottom
 * toolbar and a four-item popup menu. It looks views up in the current layout, so subclasses call
 * it after setContentView. Toolbar items 0–3 and every popup item leave through goHome with an
 * action number from toolbarActions or popupActions. Toolbar item 4 toggles the popup.
 */
package meldalix.tradeActivity;

import android.content.Intent;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.AppInfo;

import galtatra.viewActivity.HomeViewActivity;
import galtatra.viewActivity.R;

/**
 * 交易子界面的标题栏、底部工具栏(主页/自选/资讯/交易/更多)和"更多"弹出菜单
 */
public class TradeToolbarActivity extends TradeGTActivity {
	private final String[] menu_toolbar_name_array = { "主页", "自选", "资讯", "交易", "更多" };
	private final int[] menu_toolbar_image_array = { R.drawable.home, R.drawable.zixuan,
			R.drawable.info, R.drawable.trade, R.drawable.more };
	// 工具栏第0-3项和弹出菜单各项对应的主页动作(-1:只回主页)
	private final int[] toolbarActions = { -1, 2, 0, 1 };
	/**
	 * toolbarActions is indexed by toolbar positions 0–3. popupActions is indexed by popup grid
	 * position, in the order of the popup labels.
	 */
	private final int[] popupActions = { 4, 5, 6, 3 };
	private PopupWindow popup;

	/**
	 * 设置标题栏和底部工具栏
	 * @param title 标题
	 * @param anchorId 弹出菜单的定位控件
	 */
	protected void initTitleAndToolbar(String title, final int anchorId) {
		backLogo = (ImageView) findViewById(R.id.backLogo);
		backLogo.setOnTouchListener(this);
		queryLogo = (ImageView) findViewById(R.id.queryLogo);
		queryLogo.setOnTouchListener(this);
		titleView = (TextView) findViewById(R.id.TitleText);
		titleView.setText(title);

		GridView popupGrid = new GridView(this);
		popupGrid.setSelector(R.drawable.toolbar_menu_item);
		popupGrid.setNumColumns(4);
		popupGrid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		popupGrid.setVerticalSpacing(10);
		popupGrid.setHorizontalSpacing(10);
		popupGrid.setPadding(10, 10, 10, 10);
		popupGrid.setGravity(Gravity.CENTER);
		popupGrid.setAdapter(getMenuAdapter(new String[] { "全球市场", "客户服务", "我的空间", "综合选股" },
				new int[] { R.drawable.zhanghuzhenduan, R.drawable.service_center, R.drawable.my_space, R.drawable.zonghexuangu }));
		popupGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The popup is closed first, then the activity leaves for home.
				popup.dismiss();
				goHome(popupActions[position]);
			}
		});
		popup = new PopupWindow(popupGrid, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		popup.setBackgroundDrawable(getResources().getDrawable(R.drawable.menu_bg));
		// Focusable together with a background drawable lets the popup take key input and close on
		// an outside touch.
		popup.setFocusable(true);
		popup.update();

		final GridView toolbarGrid = (GridView) findViewById(R.id.GridView_toolbar);
		toolbarGrid.setBackgroundResource(R.drawable.bottom_bg);
		toolbarGrid.setNumColumns(5);
		toolbarGrid.setGravity(Gravity.CENTER);
		toolbarGrid.setHorizontalSpacing(5);
		toolbarGrid.setAdapter(getMenuAdapter(menu_toolbar_name_array, menu_toolbar_image_array));
		toolbarGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position < 4) {
					goHome(toolbarActions[position]);
				} else if (popup.isShowing()) {
					popup.dismiss();
				} else {
					// A y offset equal to the toolbar's height places the popup just above the
					// toolbar.
					popup.showAtLocation(findViewById(anchorId), Gravity.BOTTOM, 0, toolbarGrid.getHeight());
				}
			}
		});

		// Same rule as the other screens: "WVAG" keeps the layout sizes.
		if (!AppInfo.SCREEN_TYPE.equals("WVAG")) {
			reinitControlHandler.sendMessage(new Message());
		}
	}

	private void goHome(int action) {
		Intent intent = new Intent();
		intent.setClass(this, HomeViewActivity.class);
		startActivity(intent);
		// For a non-negative action, OnAction is called on the static
		// HomeViewActivity.HomeInstance, so that reference must already be set.
		if (action >= 0)
			HomeViewActivity.HomeInstance.OnAction(null, 1, action);
		// Finishing removes this trade screen, so home is left on top.
		finish();
	}

	@Override
	protected void reinitControlsSize() {
		View lyTitle = findViewById(R.id.MyTitleLayout);
		ViewGroup.LayoutParams lp = lyTitle.getLayoutParams();
		// The heights match ManageMyStocksActivity; unlisted types keep the layout height.
		if (AppInfo.SCREEN_TYPE.equals("HVGA"))
			lp.height = 30;
		else if (AppInfo.SCREEN_TYPE.equals("SWVAG"))
			lp.height = 70;
		else if (AppInfo.SCREEN_TYPE.equals("S4VGA"))
			lp.height = 90;
		lyTitle.setLayoutParams(lp);
	}
}
