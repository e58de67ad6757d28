/*
 * Displays two securities side by side in two MinChart views and lets the user jump from them to
 * other screens. onCreate reads both stocks from the intent extras and builds the views. It then
 * starts a thread that posts to a main-thread handler, and that handler calls requestData, which
 * asks the shared QuoteDataEng for both series in one call. The engine answers through dispatch,
 * which tells the two results apart by order ID and caches them in md and md2 so a rotation can
 * redraw without a new request. Errors come in through errorReport and are shown on the UI thread.
 * Most toolbar and popup choices open another screen and finish this one.
 */
package meldalix.quoteActivity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import app.AppInfo;
import app.AppView;
import app.GtActivity;
import app.baseclass.QuoteDataInterface;
import app.baseclass.Stock;

import dataStructure.CodeInfo;
import dataStructure.MinData;

import meldalix.control.MinChart;
import meldalix.infoActivity.GTLoginAuthActivity;
import meldalix.tradeActivity.TradeBuySellActivity;
import meldalix.tradeActivity.TradeHomeActivity;
import meldalix.tradeActivity.TradeLoginActivity;
import meldalix.tradeActivity.margin.MarginHomeActivity;

import galtatra.viewActivity.HomeViewActivity;
import galtatra.viewActivity.R;
import galtatra.viewActivity.StockLookUpActivity;

import talriria.QuoteDataEng;

import recordStore.RecordStoreManager;

/**
 * Implements QuoteDataInterface so that QuoteDataEng can deliver data through dispatch and
 * failures through errorReport.
 */
public class TwoMinChartActivity extends GtActivity implements QuoteDataInterface{
	MinChart mc, mcCom;
	GridView toolbarGrid, mGridView, l2mGridView;
	private LinearLayout mLayout, l2mLayout;
	private ViewFlipper mViewFlipper, l2mViewFlipper;
	private PopupWindow popup, l2popup;
	/**
	 * Last series received for each chart. They stay null until dispatch stores them, and
	 * onConfigurationChanged replays them into the rebuilt charts.
	 */
	private MinData md = null, md2 = null;

	/**
	 * These initial values are used only when the intent carries no extras at all; a non-null
	 * bundle overwrites every one of them.
	 */
	String stockCode = "002134";
	byte stockMarketID = 2;
	String stockCode2 = "1A0001";
	byte stockMarketID2 = 1;
	byte stockType2 = 2;

	/**
	 * Set by requestData and compared in dispatch to decide which chart a payload belongs to.
	 */
	int firstOrderId, secondOderId;
	
	/**
	 * Labels for the five toolbar cells, in the same order as the images in the next array. The
	 * position switch in initViews depends on this order.
	 */
	String[] menu_toolbar_name_array = { "加入自选", "分时", "L2", "研究", "更多" };
	int[] menu_toolbar_image_array = { R.drawable.jiaruzixuan, R.drawable.fenshi, R.drawable.level2, R.drawable.yanjiu, R.drawable.more };
	
	/**
	 * Twelve entries whose indexes are the positions handled in initPopupMenu's click listener.
	 * Reordering this array or its image array changes what each cell does.
	 */
	String[] menu_more_name_array = { "逐笔成交", "成交统计","个股撤单", "K线", "明细", "买入", "主页", "自选", "十档报价", "两股同列", "个股资料", "卖出" };
	int[] menu_more_image_array = { R.drawable.zhubi, R.drawable.dakanpan, R.drawable.geguchedan, R.drawable.kline, R.drawable.trade_detail, R.drawable.buy, R.drawable.home, R.drawable.zixuan, R.drawable.buysell10, R.drawable.two_stock_com, R.drawable.stockinfo ,R.drawable.sell};
	
	String stkName = "";
    byte stockType =2;
    
	/**
	 * Order matters here: the layout must be set before initViews looks up its children, and the
	 * request thread starts last, after mc and mcCom exist.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// If stkCode is missing or empty it falls back to "000001". The first market and type
		// default to 1 and 2. The second stock's bytes use the Bundle default of 0 when absent,
		// and stkCode2 becomes null.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			stockCode = bundle.getString("stkCode");
			if(stockCode == null || stockCode.length() == 0)
				stockCode = "000001";
			stockMarketID = bundle.getByte("stkMarketID", (byte)1);
			stkName = bundle.getString("stkName");
			stockType = bundle.getByte("stkType", (byte)2);
			stockCode2 = bundle.getString("stkCode2");
			stockMarketID2 = bundle.getByte("stkMarketID2");
			stockType2 = bundle.getByte("stkType2");
		}

		// Landscape and portrait pick different layouts, and the same orientation value is passed
		// on so both charts are told which one is in use.
		int temp = getResources().getConfiguration().orientation;
		if (temp == Configuration.ORIENTATION_LANDSCAPE) {
			setContentView(R.layout.two_minchart_layout_land);
		} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			setContentView(R.layout.two_minchart_layout);
		}
		initViews(temp);
		// Control sizes are adjusted asynchronously through the inherited reinitControlHandler for
		// every screen type except "WVAG".
		if(!AppInfo.SCREEN_TYPE.equals("WVAG")){
			Message ms= new Message();
			reinitControlHandler.sendMessage(ms);
		}
		// The thread does no network work itself; it only posts a message, so requestData still
		// runs on the thread that created initWebViewHandler.
		new RequestData().start();
	}
	
	/**
	 * Posts a "request" message. It is used both from onCreate and from onResume after a pause.
	 */
	class RequestData extends Thread{
		public void run(){
			Message ms= new Message();
			ms.obj = "request";
			initWebViewHandler.sendMessage(ms);
		}
	}

	/**
	 * Created as a field initializer, so it is bound to the looper of the thread that built the
	 * activity.
	 */
	private Handler initWebViewHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Requests are skipped while the screen is hidden, or once an L2 notice page has been
			// opened by showErrorHandler.
			if ("request".equals(msg.obj) && isShow && !L2noticeFlag) {
				requestData();
			}
		}
	};
	
	/**
	 * Opens the waiting dialog, which is closed again by dispatch or by showErrorHandler.
	 */
	private void requestData() {
		showWaiting();
		// Called on the engine singleton before two new order IDs are taken. The IDs are read one
		// after the other, so the second is fetched after the first.
		QuoteDataEng.getInstance().flashAllCancel();
		firstOrderId = QuoteDataEng.getInstance().getOrderID();
		byte[] fieldIndexs = { 1, 4, 2, 3 };
		secondOderId = QuoteDataEng.getInstance().getOrderID();
		// A single call subscribes both stocks; the two IDs are narrowed to short here, while
		// dispatch compares the int it receives.
		QuoteDataEng.getInstance().addUniTwoMin(stockCode, stockMarketID, stockCode2, stockMarketID2, (short) -1, fieldIndexs, this, (short) firstOrderId, (short) secondOderId);
	}

	/**
	 * Closes the waiting dialog for every callback, even one whose payload is then ignored.
	 */
	public void dispatch(int OrderID, Object data) {
		closeWait();
		// The mc check drops data that arrives before initViews has bound the charts. An order ID
		// that matches neither stored ID is ignored.
		if (data instanceof MinData && mc != null) {
			if (OrderID == firstOrderId) {
				MinData mdT = (MinData) data;
				md = mdT;
				mc.setData(mdT, 0, 0);
			} else if (OrderID == secondOderId) {
				MinData mdT = (MinData) data;
				md2 = mdT;
				mcCom.setData(mdT, 0, 0);
			}
		}
	}
	
	/**
	 * Runs errorReport's text on the handler's thread, because dialogs and activity starts need
	 * the UI thread.
	 */
	private Handler showErrorHandler = new Handler() {
		public void handleMessage(Message msg) {
			closeWait();
			String info = msg.obj.toString();
			// "goto::error::" is 13 characters long, so "goto::error::Timeout" shows as "Timeout".
			if (info.startsWith("goto::error::")) {
				showAlertDialog( info.substring(13) );
			} else if ( info.startsWith("goto::html::") || info.startsWith("goto::page::") ) {
				if(isShow){
					// Setting this flag makes initWebViewHandler refuse later requests, so
					// returning from the notice page does not refetch.
					L2noticeFlag = true;
					
					Intent intent = new Intent();
					Bundle mBundle = new Bundle();
					mBundle.putString("title", "L2提示");
					mBundle.putString("url", info);
					intent.putExtras(mBundle);
					intent.setClass(TwoMinChartActivity.this, GTLoginAuthActivity.class);
					startActivity(intent);
				}
			} else
				showAlertDialog(info);
		}
	};
	
	/**
	 * May be called from any thread; it only wraps the text in a Message for showErrorHandler.
	 */
	public void errorReport(String info) {
		Message msg = new Message();
		msg.obj = info;
		showErrorHandler.sendMessage(msg);
	}

	/**
	 * Builds the "more" popup: a grid inside a LinearLayout inside a ViewFlipper, all wrapped by a
	 * focusable PopupWindow.
	 */
	private void initPopupMenu() {
		mViewFlipper = new ViewFlipper(this);
		mLayout = new LinearLayout(this);
		mLayout.setOrientation(LinearLayout.VERTICAL);

		mGridView = new GridView(this);
		mGridView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		mGridView.setSelector(R.drawable.toolbar_menu_item);
		// Twelve items in six columns give two rows.
		mGridView.setNumColumns(6);
		mGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		mGridView.setVerticalSpacing(5);
		mGridView.setHorizontalSpacing(5);
		mGridView.setGravity(Gravity.CENTER);

		mGridView.setAdapter(getMenuAdapter(menu_more_name_array, menu_more_image_array));
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions 0–4, 6 and 8 open a different view index through gotoChart and then
				// finish this screen. Dismissing the popup before finish keeps it from being left
				// on screen.
				if (position == 0) {
					gotoChart(5);
					popup.dismiss();
					finish();
				} else if (position == 1) {
					gotoChart(6);
					popup.dismiss();
					finish();
				} else if (position == 2) {
					gotoChart(9);
					popup.dismiss();
					finish();
				} else if (position == 3) {
					gotoChart(2);
					popup.dismiss();
					finish();
				} else if (position == 4) {
					gotoChart(4);
					popup.dismiss();
					finish();
				} else if (position == 5 || position == 11) {
					popup.dismiss();

					// The experience-build check comes first, so such builds never reach the login
					// checks.
					if(RecordStoreManager.getInstance().readRecord("isExperienceVer").equals("YES") ){
						showExperienceAlertDialog();
						return;
					}
					
					// Stock types 1 and 9 are refused before any login check.
					if(stockType == 1 || stockType == 9) {
						showAlertDialog("此品种不能买卖");
					} else if (AppInfo.hasLogin) {
						Intent intent = new Intent();
						Bundle mBundle = new Bundle();
						mBundle.putInt("buysellIndex", (position == 5) ? 0 : 1);
						mBundle.putString("stockCode", stockCode);
						mBundle.putInt("userType", TradeHomeActivity.userType);
						mBundle.putString("userName", TradeHomeActivity.userName);
						mBundle.putString("password", TradeHomeActivity.password);
						mBundle.putString("loginType", "R");
						intent.putExtras(mBundle);
						intent.setClass(TwoMinChartActivity.this, TradeBuySellActivity.class);
						startActivity(intent);
					} else if (TradeLoginActivity.isMarginAccount() && AppInfo.hasMarginLogin) {
						Intent intent = new Intent();
						Bundle mBundle = new Bundle();
						mBundle.putInt("buysellIndex", (position == 5) ? 0 : 1);
						mBundle.putString("stockCode", stockCode);
						mBundle.putInt("userType", MarginHomeActivity.m_nUserType);
						mBundle.putString("userName", MarginHomeActivity.m_strUserName);
						mBundle.putString("password", MarginHomeActivity.m_strPassword);
						mBundle.putString("loginType", "M");
						intent.putExtras(mBundle);
						intent.setClass(TwoMinChartActivity.this, TradeBuySellActivity.class);
						startActivity(intent);
					} else {
						Intent intent = new Intent();
						Bundle mBundle = new Bundle();
						mBundle.putString("stockCode", stockCode);
						mBundle.putInt("tradeType", (position == 5) ? 0 : 1);
						intent.putExtras(mBundle);
						intent.setClass(TwoMinChartActivity.this, TradeLoginActivity.class);
						startActivity(intent);
					}

				} else if (position == 6) {
					gotoChart(8);
					popup.dismiss();
					finish();
				} else if (position == 7) {
					Intent intent = new Intent();
					intent.setClass(TwoMinChartActivity.this, HomeViewActivity.class);
					startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 2);
					popup.dismiss();
					finish();
				}else if (position == 8) {
					gotoChart(3);
					popup.dismiss();
					finish();
				} else if(position == 9){
					//两股同列
					AppInfo.current_stk = new CodeInfo();
					// The current first stock is published through the global AppInfo.current_stk
					// rather than the bundle. StockLookUpActivity is opened with twoStockCompFlag
					// set.
					AppInfo.current_stk.m_sName = stkName;
					AppInfo.current_stk.m_sCode = stockCode;
					AppInfo.current_stk.m_bMarket = stockMarketID;
					AppInfo.current_stk.m_bType = stockType;
					Intent intent = new Intent();
					Bundle mBundle = new Bundle();
					mBundle.putBoolean("twoStockCompFlag", true);
					intent.putExtras(mBundle);
					intent.setClass(TwoMinChartActivity.this, StockLookUpActivity.class);
					startActivity(intent);
					popup.dismiss();
					finish();
				} else if(position == 10){
					popup.dismiss();
					// For code 600000 the URL is ADD_StockInfoF10 + "&code=600000", followed by
					// whatever getKeyInfo("&") appends.
					String url = AppInfo.ADD_StockInfoF10 + "&code=" + stockCode;
					url += AppInfo.getKeyInfo("&");
					AppView intent = new AppView();
					Bundle mBundle = new Bundle();
					mBundle.putString("title", "个股资料");
					mBundle.putString("url", url);
					intent.putExtras(mBundle);
					intent.OnChangeActivity(TwoMinChartActivity.this, 7);
					startActivity(intent);
					finish();
				} else {
					popup.dismiss();
				}
			}
		});

		mLayout.addView(mGridView);
		mViewFlipper.addView(mLayout);
		mViewFlipper.setFlipInterval(60000);

		// Full-width popup, and focusable so it can take touch and key events while shown.
		popup = new PopupWindow(mViewFlipper, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		popup.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.menu_bg));
		popup.setFocusable(true);
		popup.update();
	}

	/**
	 * Passes the first stock's name, code, market and type to AppView, which selects the target
	 * screen by chartIndex. It does not finish this activity; callers do that.
	 */
	private void gotoChart(int chartIndex) {
		AppView intent = new AppView();
		Bundle mBundle = new Bundle();
		mBundle.putString("stkName", stkName);
		mBundle.putString("stkCode", stockCode);
		mBundle.putByte("stkMarketID", stockMarketID);
		mBundle.putByte("stkType", stockType);
		intent.putExtras(mBundle);
		intent.OnChangeActivity(TwoMinChartActivity.this, chartIndex);
		startActivity(intent);
	}
	
	/**
	 * Builds the L2 popup the same way as initPopupMenu, but with its own five-item grid.
	 */
	private void initL2PopupMenu(){
		l2mViewFlipper = new ViewFlipper(this);
		l2mLayout = new LinearLayout(this);
		l2mLayout.setOrientation(LinearLayout.VERTICAL);

		l2mGridView = new GridView(this);
		l2mGridView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		l2mGridView.setSelector(R.drawable.toolbar_menu_item);
		// Five items in five columns give one row.
		l2mGridView.setNumColumns(5);
		l2mGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		l2mGridView.setVerticalSpacing(10);
		l2mGridView.setHorizontalSpacing(10);
		l2mGridView.setPadding(10, 10, 10, 10);
		l2mGridView.setGravity(Gravity.CENTER);

		// Names and images are matched by index. Position 2 goes through gotoChart, while the
		// others build the same bundle inline.
		String[] name_array = new String[] { "逐笔成交", "成交统计", "个股撤单", "十档报价", "L2明细" };
		int[] image_array = new int[] { R.drawable.zhubi, R.drawable.dakanpan, R.drawable.geguchedan, R.drawable.buysell10, R.drawable.trade_detail };
		l2mGridView.setAdapter(getMenuAdapter(name_array, image_array));
		l2mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position == 0) {
					AppView intent = new AppView();
					Bundle mBundle = new Bundle();
					mBundle.putString("stkName", stkName);
					mBundle.putString("stkCode", stockCode);
					mBundle.putByte("stkMarketID", stockMarketID);
					mBundle.putByte("stkType", stockType);
					intent.putExtras(mBundle);
					intent.OnChangeActivity(TwoMinChartActivity.this, 5);
					startActivity(intent);

					l2popup.dismiss();
					finish();

				}
				if (position == 1) {
					AppView intent = new AppView();
					Bundle mBundle = new Bundle();
					mBundle.putString("stkName", stkName);
					mBundle.putString("stkCode", stockCode);
					mBundle.putByte("stkMarketID", stockMarketID);
					mBundle.putByte("stkType", stockType);
					intent.putExtras(mBundle);
					intent.OnChangeActivity(TwoMinChartActivity.this, 6);
					startActivity(intent);

					l2popup.dismiss();
					finish();
				} else if (position == 2) {
					gotoChart(9);
					l2popup.dismiss();
					finish();
				}
				if (position == 3) {
					AppView intent = new AppView();
					Bundle mBundle = new Bundle();
					mBundle.putString("stkName", stkName);
					mBundle.putString("stkCode", stockCode);
					mBundle.putByte("stkMarketID", stockMarketID);
					mBundle.putByte("stkType", stockType);
					intent.putExtras(mBundle);
					intent.OnChangeActivity(TwoMinChartActivity.this, 3);
					startActivity(intent);
					l2popup.dismiss();
					finish();

				}
				if (position == 4) {
					AppView intent = new AppView();
					Bundle mBundle = new Bundle();
					mBundle.putString("stkName", stkName);
					mBundle.putString("stkCode", stockCode);
					mBundle.putByte("stkMarketID", stockMarketID);
					mBundle.putByte("stkType", stockType);
					intent.putExtras(mBundle);
					intent.OnChangeActivity(TwoMinChartActivity.this, 4);
					startActivity(intent);

					l2popup.dismiss();
					finish();
				}
			}
		});

		l2mLayout.addView(l2mGridView);
		l2mViewFlipper.addView(l2mLayout);
		l2mViewFlipper.setFlipInterval(60000);

		l2popup = new PopupWindow(l2mViewFlipper, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		l2popup.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.menu_bg));
		l2popup.setFocusable(true);
		l2popup.update();
	}
	
	/**
	 * isShow must be set before a request is posted, because initWebViewHandler checks it.
	 */
	protected void onResume() {
		isShow = true;
		// A new request is made only when the inherited isPause flag is set, and the flag is
		// cleared first.
		if(isPause){
			isPause = false;
			new RequestData().start();
		}
		super.onResume();
	}

	/**
	 * Clearing isShow makes requests posted while the screen is hidden do nothing.
	 */
	protected void onPause() {
		isShow = false;
		super.onPause();
	}
	
	
	/**
	 * The last two arguments make the dialog indeterminate and cancelable. The dialog is stored in
	 * the inherited dialog field, where closeWait can reach it.
	 */
	public void showWaiting() {
		dialog = ProgressDialog.show(TwoMinChartActivity.this, "", "正在请求数据...", true, true);
	}
	
	protected void reinitControlsSize() {
		// title
		LinearLayout lyTitle = (LinearLayout) findViewById(R.id.MyTitleLayout);
		// Screen types other than the three listed keep the layout's own title height.
		android.view.ViewGroup.LayoutParams lp_lyTitle = lyTitle.getLayoutParams();
		if (AppInfo.SCREEN_TYPE.equals("HVGA")) {
			lp_lyTitle.height = 30;
		} else if (AppInfo.SCREEN_TYPE.equals("SWVAG")) {
			lp_lyTitle.height = 70;
		} else if (AppInfo.SCREEN_TYPE.equals("S4VGA")) {
			lp_lyTitle.height = 90;
		}
		lyTitle.setLayoutParams(lp_lyTitle);
	}
	
	/**
	 * Rebuilds the layout and all views for the new orientation, which also recreates both popups.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		int temp = this.getResources().getConfiguration().orientation;
		if (temp == Configuration.ORIENTATION_LANDSCAPE) {
			setContentView(R.layout.two_minchart_layout_land);
		} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			setContentView(R.layout.two_minchart_layout);
		}
		initViews(temp);
		
		// Unlike onCreate, the size adjustment here runs only for "HVGA" screens.
		if(AppInfo.SCREEN_TYPE.equals("HVGA")){
			Message ms= new Message();
			reinitControlHandler.sendMessage(ms);
		}
		
		// The rebuilt charts start empty, so the cached series are pushed back without asking the
		// engine again.
		if(md != null)
			mc.setData(md, 0, 0);
		if(md2 != null)
			mcCom.setData(md2, 0, 0);
	}

	/**
	 * Called after every setContentView, because the view lookups below depend on the layout just
	 * set.
	 */
	private void initViews(int temp) {
		backLogo = (ImageView) findViewById(R.id.backLogo);
		backLogo.setOnTouchListener(this);

		queryLogo = (ImageView) findViewById(R.id.queryLogo);
		queryLogo.setOnTouchListener(this);

		// Each chart gets its own stock's type and market before any data arrives, and both are
		// flagged as part of a two-stock comparison.
		mc = (MinChart) findViewById(R.id.myminchart);
		mc.setStockType(stockType, stockMarketID);
		mc.IsTwoStocksCompare = true;
		mcCom = (MinChart) findViewById(R.id.myminchart2);
		mcCom.setStockType(stockType2, stockMarketID2);
		mcCom.IsTwoStocksCompare = true;

		if (temp == Configuration.ORIENTATION_LANDSCAPE) {
			mc.setScreenLandFlag(true);
			mcCom.setScreenLandFlag(true);
		} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			mc.setScreenLandFlag(false);
			mcCom.setScreenLandFlag(false);
		}
		// Both popups are built here, before the toolbar listener that shows them, so they are
		// non-null by the time that listener can run.
		initL2PopupMenu();// 初始化附件 菜单信息
		initPopupMenu();
		// 初始化toolbar
		toolbarGrid = (GridView) findViewById(R.id.GridView_toolbar);
		// Five columns match the five toolbar entries, so all of them fit in one row.
		toolbarGrid.setBackgroundResource(R.drawable.bottom_bg);
		toolbarGrid.setNumColumns(5);
		toolbarGrid.setGravity(Gravity.CENTER);
		toolbarGrid.setHorizontalSpacing(5);
		toolbarGrid.setAdapter(getMenuAdapter(menu_toolbar_name_array, menu_toolbar_image_array));
		toolbarGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Cases 0, 2 and 4 stay on this screen. Cases 1 and 3 open another screen and
				// finish this one.
				switch (position) {
				case 0: // 加入自选
				{
					Stock stk = new Stock();
					stk.setMarketID(stockMarketID);
					stk.setStockCode(stockCode);
					stk.setStockName(stkName);
					String ss = stkName + " " + stockCode;
					// addMyStocks returning true means the stock was added. False means it was
					// already in the list, and the toast text changes to match.
					if (AppInfo.addMyStocks(stk)) {
						ss += "添加到入自选股！";
					} else {
						ss += "是自选股，无需添加！";
					}
					Toast.makeText(getApplicationContext(), ss, Toast.LENGTH_SHORT).show();
				}
					break;
				case 1: // 分时
				{
					AppView intent = new AppView();
					Bundle mBundle = new Bundle();
					mBundle.putString("stkName", stkName);
					mBundle.putString("stkCode", stockCode);
					mBundle.putByte("stkMarketID", stockMarketID);
					mBundle.putByte("stkType", stockType);
					intent.putExtras(mBundle);
					intent.OnChangeActivity(TwoMinChartActivity.this, 0);
					startActivity(intent);
					finish();
				}
					break;
				case 2: // L2
				{
					if (l2popup != null) {
						if (l2popup.isShowing())
							l2popup.dismiss();
						else {
							// With BOTTOM gravity the y offset is measured up from the bottom
							// edge, so offsetting by the toolbar height places the popup just
							// above the toolbar.
							int pos = toolbarGrid.getHeight();
							l2popup.showAtLocation(findViewById(R.id.myminchart), Gravity.BOTTOM, 0, pos);
						}
					}
				}
					break;
				case 3: // 研究
				{
					// The research URL adds the stock code and the article count from AppInfo to
					// the base address.
					String url = AppInfo.m_strCJisInfo_ListArticleByCode_Html;
					url += "&code=" + stockCode;
					url += "&cnt=" + AppInfo.m_nCjisInfo_ListArticleByCode_Cnt;
					AppView intent = new AppView();
					Bundle mBundle = new Bundle();
					mBundle.putString("title", "个股研究");
					mBundle.putString("url", url);
					intent.putExtras(mBundle);
					intent.OnChangeActivity(TwoMinChartActivity.this, 7);
					startActivity(intent);
					finish();
				}
					break;
				case 4: // 更多
				{
					if (popup != null) {
						if (popup.isShowing()) {
							popup.dismiss();
						} else {
							// Tapping the cell again while the popup is showing closes it instead
							// of reopening it.
							int pos = toolbarGrid.getHeight();
							popup.showAtLocation(findViewById(R.id.myminchart), Gravity.BOTTOM, 0, pos);
						}
					}
				}
					break;
				default:
					break;
				}
			}
		});
		
		// The title text is fixed for this screen whichever stocks are shown.
		titleView = (TextView) findViewById(R.id.TitleText);
		titleView.setText("两股同列");
	}
	
	/**
	 * Blocks trading in the experience build. The positive button leaves for registration, while
	 * the negative one keeps the user here.
	 */
	public void showExperienceAlertDialog() {
		new AlertDialog.Builder(this)
		.setTitle("提示")
		.setMessage("体验版不支持交易，请立即注册。")
		.setPositiveButton("立即注册", new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialogInterface, int which) {
				Intent intent = new Intent();
				Bundle mBundle =new Bundle();
				mBundle.putString("title", "用户登录");
				// The registration page URL gets a clientversion query parameter.
				mBundle.putString("url", AppInfo.ADD_QS_RegPage + "?clientversion=" + "zt_android_3.5.2");
				intent.putExtras(mBundle);
				intent.setClass(TwoMinChartActivity.this, GTLoginAuthActivity.class);
				startActivity(intent);
				finish();
			}
		})
		.setNegativeButton("继续试用", new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface dialogInterface, int which) {
				// Only a result code is set here; the activity stays open and the builder's button
				// closes the dialog.
				setResult(RESULT_CANCELED);
			}
		})
		.show();
	}

}
