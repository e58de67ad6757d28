/*
 * Shows level-2 transaction statistics for one stock in an L2DKPChart and lets the user jump to
 * related quote, research and trading screens. onCreate reads the stock from the intent extras,
 * builds the views and sizes the chart by screen type and orientation. It then starts a thread
 * that only posts a "request" message; initWebViewHandler handles that on the thread that created
 * the handler and calls requestData, which registers this activity as the QuoteDataInterface
 * receiver with QuoteDataEng. Results reach dispatch and go to the chart, while errors reach
 * errorReport and come back through the same handler, which picks a dialog or a notice page by
 * message prefix. Fields such as activityHei, isShow, isPause, L2noticeFlag and dialog are
 * inherited from GtActivity and shared by these methods.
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
import android.view.Window;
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
import dataStructure.L2TransStatData;

import meldalix.control.L2DKPChart;
import meldalix.infoActivity.GTLoginAuthActivity;
import meldalix.tradeActivity.TradeBuySellActivity;
import meldalix.tradeActivity.TradeHomeActivity;
import meldalix.tradeActivity.TradeLoginActivity;
import meldalix.tradeActivity.margin.MarginHomeActivity;

import galtatra.viewActivity.R;
import galtatra.viewActivity.StockLookUpActivity;

import java.util.Vector;

import talriria.QuoteDataEng;

import recordStore.RecordStoreManager;

public class L2DKPActivity extends GtActivity implements QuoteDataInterface{

	/**
	 * Defaults used when no extras arrive at all; an extras bundle with a missing or empty code
	 * switches to "000001" instead.
	 */
	String stockCode = "601168";
	byte stockMarketID = 1;

	/**
	 * Set in initViews; onCreate and onConfigurationChanged read its layout params, so initViews
	 * must run before them.
	 */
	L2DKPChart dpkChart;
	GridView toolbarGrid;

	private ViewFlipper mViewFlipper;//浮动菜单
	private LinearLayout mLayout;//浮动菜单
	/**
	 * Built by initPopupMenu and shown or hidden by toolbar position 4.
	 */
	private PopupWindow popup;//浮动菜单	
	GridView mGridView;

	private ViewFlipper l2mViewFlipper;//L2浮动菜单
	private LinearLayout l2mLayout;//L2浮动菜单
	/**
	 * Built by initL2PopupMenu and shown or hidden by toolbar position 2.
	 */
	private PopupWindow l2popup;//L2浮动菜单	
	GridView l2mGridView;
	
	Vector<Short> orderList = new Vector<Short>();

	int activityWid;
	
	/**
	 * Positions in these two arrays are the arg2 values switched on in the toolbar click listener,
	 * so reordering a name needs the matching image and case moved too.
	 */
	String[] menu_toolbar_name_array = { "加入自选", "分时", "L2", "研究", "更多"};
	int[] menu_toolbar_image_array = { R.drawable.jiaruzixuan,
			R.drawable.fenshi, R.drawable.level2,R.drawable.yanjiu,R.drawable.more };
	
	/**
	 * Ten entries in a five-column grid give two rows; each index is the case handled in
	 * initPopupMenu's listener, and both arrays must keep the same length and order.
	 */
	String[] menu_more_name_array = { "逐笔成交", "K线", "个股撤单", "明细","买入", "主页", "十档报价", "两股同列","个股资料","卖出"};
	int[] menu_more_image_array = { R.drawable.zhubi, R.drawable.kline, R.drawable.geguchedan, R.drawable.trade_detail,R.drawable.buy, R.drawable.home, R.drawable.buysell10,R.drawable.two_stock_com,R.drawable.stockinfo,R.drawable.sell};

	String stkName = "";
	/**
	 * Values 1 and 9 block the buy and sell entries of the more menu.
	 */
	byte stockType = 2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With extras present, a missing market ID falls back to 1 and a missing type to 2.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			stockCode = bundle.getString("stkCode");
			if (stockCode == null || stockCode.length() == 0) {
				stockCode = "000001";
			}
			stockMarketID = bundle.getByte("stkMarketID", (byte) 1);
			stkName = bundle.getString("stkName");
			stockType = bundle.getByte("stkType", (byte)2);
		}
		setContentView(R.layout.l2_dkpchart_layout);

		int temp = this.getResources().getConfiguration().orientation;
		// initViews fills activityHei and dpkChart, both used on the following lines.
		initViews(temp);
		
		ViewGroup.LayoutParams lpPriceChar = dpkChart.getLayoutParams();
		// Chart height by screen type: HVGA landscape with a height of 320 gives 320 - 40 - 40 =
		// 240, HVGA portrait is fixed at 500, and any other screen with height 800 gives 800 - 40
		// - 76 - 50 = 634.
		if (AppInfo.SCREEN_TYPE.equals("HVGA")) {
			// Empty message to the inherited reinitControlHandler, sent only on HVGA screens.
			Message ms = new Message();
			reinitControlHandler.sendMessage(ms);

			if (temp == Configuration.ORIENTATION_LANDSCAPE) {
				lpPriceChar.height = activityHei - 40 - 40;
			} else {
				lpPriceChar.height = 500;
			}
		} else {
			lpPriceChar.height = activityHei - 40 - 76 - 50;
		}
		dpkChart.setLayoutParams(lpPriceChar);

		// The experience build only gets a register prompt; no data request is started here.
		if (RecordStoreManager.getInstance().readRecord("isExperienceVer")
				.equals("YES")) {
			showExperienceAlertDialog("体验版不支持Level2数据，请立即注册。");
		} else {
			new RequestData().start();
		}
	}
	
	private void initViews(int temp){
		backLogo = (ImageView) findViewById(R.id.backLogo);
		backLogo.setOnTouchListener(this);

		queryLogo = (ImageView) findViewById(R.id.queryLogo);
		queryLogo.setOnTouchListener(this);

		dpkChart = (L2DKPChart) findViewById(R.id.myL2dkpChart);

		Window win = getWindow();
		// The default display reports the size for the current rotation, so width and height swap
		// when the device turns.
		activityWid = win.getWindowManager().getDefaultDisplay().getWidth();
		activityHei = win.getWindowManager().getDefaultDisplay().getHeight();
		// The pie area uses the shorter side; on an HVGA landscape display of 480 x 320 that is
		// 320 - 30 = 290, on other cases the full shorter side.
		if (temp == Configuration.ORIENTATION_LANDSCAPE && AppInfo.SCREEN_TYPE.equals("HVGA")) {
			dpkChart.setPeiChartAreaWid(Math.min(activityHei, activityWid) - 30);
		} else {
			dpkChart.setPeiChartAreaWid(Math.min(activityHei, activityWid));
		}

		if (temp == Configuration.ORIENTATION_LANDSCAPE) {
			dpkChart.setScreenLandFlag(true);
		} else {
			dpkChart.setScreenLandFlag(false);
		}

		// Both popups are created before the toolbar listener is set, and the listener still
		// checks them for null.
		initL2PopupMenu();//L2菜单
		initPopupMenu();//浮动菜单
		
		toolbarGrid = (GridView) findViewById(R.id.GridView_toolbar);
		toolbarGrid.setBackgroundResource(R.drawable.bottom_bg);// 背景图片
		toolbarGrid.setNumColumns(5); // 设置每行列数
		toolbarGrid.setGravity(Gravity.CENTER);// 位置居中
		toolbarGrid.setHorizontalSpacing(5); // 水平间隔
		toolbarGrid.setAdapter(getMenuAdapter(menu_toolbar_name_array, menu_toolbar_image_array));// 设置菜单Adapter
		toolbarGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				// arg2 is the position in menu_toolbar_name_array.
				switch (arg2) {
				//加入自选
				case 0: {
					Stock stk = new Stock();
					stk.setMarketID(stockMarketID);
					stk.setStockCode(stockCode);
					stk.setStockName(stkName);

					String ss =stkName + " " + stockCode; 
					// When addMyStocks returns false, the toast reports the stock as already in
					// the list.
					if (AppInfo.addMyStocks(stk)) {
						ss += "添加到入自选股！";
					} else {
						ss += "是自选股，无需添加！";
					}
					Toast.makeText(getApplicationContext(), ss,Toast.LENGTH_SHORT).show();
				}
					break;
				// 分时
				case 1: {
					AppView intent = new AppView();
					Bundle mBundle = new Bundle();
					mBundle.putString("stkName", stkName);
					mBundle.putString("stkCode", stockCode);
					mBundle.putByte("stkMarketID", stockMarketID);
					mBundle.putByte("stkType", stockType);
					intent.putExtras(mBundle);
					// OnChangeActivity chooses the target screen by index, 0 here; this screen is
					// finished after the launch.
					intent.OnChangeActivity(L2DKPActivity.this,0);
					startActivity(intent);
					finish();
				}
				break;
				// L2
				case 2:
					if (l2popup != null) {
						if (l2popup.isShowing()) {
							l2popup.dismiss();
						}else {
							// Offsetting by the toolbar height places the menu just above the
							// toolbar instead of over it.
							int pos = toolbarGrid.getHeight();
							l2popup.showAtLocation(findViewById(R.id.myL2dkpChart), Gravity.BOTTOM, 0, pos);
						}
					}
					break;
				//研究
				case 3: {
					// Research list URL with the stock code and an article count appended; it is
					// shown through index 7 together with a title.
					String url = AppInfo.m_strCJisInfo_ListArticleByCode_Html
							+ "&code=" + stockCode + "&cnt="
							+ AppInfo.m_nCjisInfo_ListArticleByCode_Cnt;

					AppView intent = new AppView();
					Bundle mBundle = new Bundle();
					mBundle.putString("title", "个股研究");
					mBundle.putString("url", url);
					intent.putExtras(mBundle);
					intent.OnChangeActivity(L2DKPActivity.this,7);
					startActivity(intent);
					finish();
				}
				break;
				// 更多
				case 4: {
					if (popup != null) {
						if (popup.isShowing()) {
							popup.dismiss();
						} else {
							int pos = toolbarGrid.getHeight();
							popup.showAtLocation(findViewById(R.id.myL2dkpChart), Gravity.BOTTOM, 0, pos);
						}
					}
				}
				break;
				default:
					break;
				}
			}
		});
		
		titleView    = (TextView) findViewById(R.id.TitleText);
		titleView.setText(stkName + " " + stockCode);

	}
	@Override
	protected void onResume() {
		// isShow lets the handler open the notice page only while this screen is in the
		// foreground.
		isShow = true;
		// When isPause is set, resuming clears it and posts a new request so the chart is
		// refreshed.
		if(isPause){
			isPause = false;
			new RequestData().start();
		}
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		// Cleared here so a notice arriving while paused opens no page.
		isShow = false;
		super.onPause();
	}
	
	// 把请求结果分发到图表中显示
	@Override
	public void dispatch(int OrderID, Object arg) {
		
		// Other result types are ignored; only L2TransStatData closes the waiting dialog and
		// reaches the chart.
		if (arg instanceof L2TransStatData) {
			closeWait();
			L2TransStatData kData = (L2TransStatData) arg;

			if (dpkChart != null) {
				dpkChart.setData(kData);
			}
		}
	}

	@Override
	public void errorReport(String info) {
		// Errors go through initWebViewHandler so dialogs are built on that handler's thread
		// rather than the caller's.
		Message ms = new Message();
		ms.obj = info;
		this.initWebViewHandler.sendMessage(ms);
	}

	/**
	 * Handles two kinds of message: the literal "request" from RequestData, and any other object
	 * as error text from errorReport.
	 */
	private Handler initWebViewHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if ("request".equals(msg.obj)) {
				// Once a notice page has been opened, L2noticeFlag stays set and later request
				// messages, such as those from onResume, do nothing.
				if (!L2noticeFlag) {
					requestData();
				}
			} else {
				closeWait();
				String info = msg.obj.toString();
				// "goto::error::" is 13 characters, so substring(13) keeps only the text after it;
				// "goto::error::timeout" shows "timeout".
				if (info.startsWith("goto::error::")) {
					showAlertDialog(info.substring(13));
				} else if (info.startsWith("goto::html::")||info.startsWith("goto::page::")) {
					// The whole prefixed string, prefix included, is passed on as the url.
					if(isShow){
						L2noticeFlag = true;
						Intent intent = new Intent();
						Bundle mBundle = new Bundle();
						mBundle.putString("title", "L2提示");
						mBundle.putString("url", info);
						intent.putExtras(mBundle);
						intent.setClass(L2DKPActivity.this, GTLoginAuthActivity.class);
						startActivity(intent);
					}
				} else {
					showAlertDialog(info);
				}
			}
		}
	};

	/**
	 * Order of steps: cancel outstanding quote requests, show the waiting dialog, then send one L2
	 * statistics request under a fresh order ID with this activity as the receiver.
	 */
	private void requestData() {

		// 取消所有的请求
		QuoteDataEng.getInstance().flashAllCancel();

		showWaiting();

		short orderID = QuoteDataEng.getInstance().getOrderID();

		// 请求L2成交统计数据
		QuoteDataEng.getInstance().addL2TransStat(stockCode, stockMarketID,
				this, orderID);
	}

	/**
	 * The thread does no quote work itself; it only posts "request" so requestData runs on the
	 * handler's thread.
	 */
	class RequestData extends Thread {
		public void run() {
			Message ms = new Message();
			ms.obj = "request";
			initWebViewHandler.sendMessage(ms);
		}
	}
	
	/**
	 * 更多下拉菜单
	 * */
	private void initPopupMenu() {
		// The menu is a grid inside a layout inside a ViewFlipper, all held by one PopupWindow.
		mViewFlipper = new ViewFlipper(this);
		mLayout = new LinearLayout(this);
		mLayout.setOrientation(LinearLayout.VERTICAL);

		mGridView = new GridView(this);
		mGridView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		mGridView.setSelector(R.drawable.toolbar_menu_item);
		mGridView.setNumColumns(5);
		mGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);// 设置拉伸模式
		mGridView.setVerticalSpacing(10);
		mGridView.setHorizontalSpacing(10);
		mGridView.setPadding(10, 10, 10, 10);
		mGridView.setGravity(Gravity.CENTER);
		mGridView.setAdapter(getMenuAdapter(menu_more_name_array,menu_more_image_array));
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Cases follow menu_more_name_array; chart entries pass an OnChangeActivity index
				// to gotoChart (5, 2, 9, 4, 8, 3 for positions 0, 1, 2, 3, 5, 6) and then finish
				// this screen.
				switch (arg2) {
				case 0://逐笔成交
					gotoChart(5);
					popup.dismiss();
					finish();
					break;

				case 1://K线
					gotoChart(2);
					popup.dismiss();
					finish();
					break;
					
				case 2://个股撤单
					gotoChart(9);
					popup.dismiss();
					finish();
					break;
					
				case 3://明细
					gotoChart(4);
					popup.dismiss();
					finish();
					break;
					
				// Positions 4 and 9 are buy and sell: arg2 == 4 maps to index 0 and 9 to 1.
				// Trading screens open without finishing this one.
				case 4:
				case 9:
					popup.dismiss();
					if (RecordStoreManager.getInstance().readRecord("isExperienceVer").equals("YES")) 
					{
						showExperienceAlertDialog("体验版不支持交易，请立即注册。");
					} 
					else if(stockType == 1 || stockType == 9)
					{
						showAlertDialog("此品种不能买卖");
					}
					else 
					{
						// The normal account is checked before the margin account, so when both
						// are logged in the normal account's credentials are sent with loginType
						// "R".
						if(TradeLoginActivity.isNormalAccount()&& AppInfo.hasLogin){ //普通账号已经登录
							Intent intent = new Intent();
							Bundle mBundle = new Bundle();
							mBundle.putInt("buysellIndex", arg2==4? 0:1);
							mBundle.putString("stockCode", stockCode);
							mBundle.putInt("userType",TradeHomeActivity.userType);
							mBundle.putString("userName", TradeHomeActivity.userName);
							mBundle.putString("password",TradeHomeActivity.password);
							mBundle.putString("loginType", "R");
							intent.putExtras(mBundle);
							intent.setClass(L2DKPActivity.this,TradeBuySellActivity.class);
							startActivity(intent);
						}else if(TradeLoginActivity.isMarginAccount() && AppInfo.hasMarginLogin){//信用账号已经登录

							Intent intent = new Intent();
							Bundle mBundle = new Bundle();
							mBundle.putInt("buysellIndex", arg2==4? 0:1);
							mBundle.putString("stockCode", stockCode);
							mBundle.putInt("userType", MarginHomeActivity.m_nUserType);
							mBundle.putString("userName", MarginHomeActivity.m_strUserName);
							mBundle.putString("password", MarginHomeActivity.m_strPassword);
							mBundle.putString("loginType", "M");
							intent.putExtras(mBundle);
							intent.setClass(L2DKPActivity.this,TradeBuySellActivity.class);
							startActivity(intent);
						}
						else
						{
							// With no matching login, the login screen gets the code and the trade
							// direction under "tradeType" instead of "buysellIndex".
							Intent intent = new Intent();
							Bundle mBundle = new Bundle();
							mBundle.putString("stockCode", stockCode);
							mBundle.putInt("tradeType", arg2==4? 0:1);
							intent.putExtras(mBundle);
							intent.setClass(L2DKPActivity.this, TradeLoginActivity.class);
							startActivity(intent);
						}
					}
					break;
				case 5://主页
					gotoChart(8);
					popup.dismiss();
					finish();
					break;

				case 6://十档报价
					gotoChart(3);
					popup.dismiss();
					finish();
					break;

				case 7://两股同列
					{
						// The stock goes into the global AppInfo.current_stk rather than the
						// bundle; the lookup screen receives only twoStockCompFlag.
						AppInfo.current_stk = new CodeInfo();
						AppInfo.current_stk.m_sName = stkName;
						AppInfo.current_stk.m_sCode = stockCode;
						AppInfo.current_stk.m_bMarket = stockMarketID;
						AppInfo.current_stk.m_bType = stockType;
						//打开行情界面，并且设置为两股对比状态
						Intent intent = new Intent();
						Bundle mBundle = new Bundle();
						mBundle.putBoolean("twoStockCompFlag",true);
						intent.putExtras(mBundle);
						intent.setClass(L2DKPActivity.this, StockLookUpActivity.class);
						startActivity(intent);
										
						popup.dismiss();
						finish();
					}
					break;
				case 8: //个股资料
					popup.dismiss();
					// F10 URL: the stock code plus whatever getKeyInfo("&") appends, shown through
					// index 7.
					String url = AppInfo.ADD_StockInfoF10 + "&code="
								+ stockCode + AppInfo.getKeyInfo("&");
	
					AppView intent = new AppView();
					Bundle mBundle = new Bundle();
					mBundle.putString("title", "个股资料");
					mBundle.putString("url", url);
					intent.putExtras(mBundle);
					intent.OnChangeActivity(L2DKPActivity.this,7);
					startActivity(intent);
					finish();
					break;
					
				default:
					popup.dismiss();
					break;
				}
			}
		});

		mLayout.addView(mGridView);

		mViewFlipper.addView(mLayout);
		mViewFlipper.setFlipInterval(60000);

		// Full width and content height; focusable so the popup takes focus while shown.
		popup = new PopupWindow(mViewFlipper, ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		popup.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.menu_bg));
		popup.setFocusable(true); // 设置菜单获得焦点
		popup.update();
	}
	/**
	 * 转向图表
	 * @param chartIndex 图表类型
	 */
	private void gotoChart(int chartIndex){
		// Sends the same four stock extras this activity received; it does not finish, so each
		// caller calls finish itself.
		AppView intent = new AppView();
		Bundle mBundle = new Bundle();
		mBundle.putString("stkName", stkName);
		mBundle.putString("stkCode", stockCode);
		mBundle.putByte("stkMarketID", (byte) stockMarketID);
		mBundle.putByte("stkType", stockType);
		intent.putExtras(mBundle);
		intent.OnChangeActivity(L2DKPActivity.this,chartIndex);
		startActivity(intent);	
	}
	
	/**
	 * L2下拉菜单
	 * */
	private void initL2PopupMenu() {
		// Same structure as the more menu, with its own five fixed entries that must stay in step
		// with the position checks in the listener below.
		l2mViewFlipper = new ViewFlipper(this);
		l2mLayout = new LinearLayout(this);
		l2mLayout.setOrientation(LinearLayout.VERTICAL);

		l2mGridView = new GridView(this);
		l2mGridView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		l2mGridView.setSelector(R.drawable.toolbar_menu_item);
		l2mGridView.setNumColumns(5);
		l2mGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);// 设置拉伸模式
		l2mGridView.setVerticalSpacing(10);
		l2mGridView.setHorizontalSpacing(10);
		l2mGridView.setPadding(10, 10, 10, 10);
		l2mGridView.setGravity(Gravity.CENTER);
		l2mGridView.setAdapter(getMenuAdapter(new String[] { "逐笔成交", "成交统计", "个股撤单",
                "十档报价","L2明细" }, new int[] { R.drawable.zhubi,R.drawable.dakanpan, R.drawable.geguchedan,
                R.drawable.buysell10, R.drawable.trade_detail }));
		
		l2mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				//逐笔成交
				if (arg2 == 0) {
					// Positions map to OnChangeActivity indexes 0→5, 1→6, 2→9, 3→3 and 4→4; each
					// branch builds the same extras as gotoChart, dismisses the popup and
					// finishes. The checks cover distinct values, so only one branch runs per
					// click.
					AppView intent = new AppView();
					Bundle mBundle = new Bundle();
					mBundle.putString("stkName", stkName);
					mBundle.putString("stkCode", stockCode);
					mBundle.putByte("stkMarketID", (byte) stockMarketID);
					mBundle.putByte("stkType", stockType);
					intent.putExtras(mBundle);
					intent.OnChangeActivity(L2DKPActivity.this,5);
					startActivity(intent);
					l2popup.dismiss();
					finish();
				}
				//成交统计
				if (arg2 == 1) {
					AppView intent = new AppView();
					Bundle mBundle = new Bundle();
					mBundle.putString("stkName", stkName);
					mBundle.putString("stkCode", stockCode);
					mBundle.putByte("stkMarketID", (byte) stockMarketID);
					mBundle.putByte("stkType", stockType);
					intent.putExtras(mBundle);
					intent.OnChangeActivity(L2DKPActivity.this,6);
					startActivity(intent);
					l2popup.dismiss();
					finish();
				} else if(arg2==2){//个股撤单
					gotoChart(9);
					l2popup.dismiss();
					finish();
				}
				//十档报价
				if (arg2 == 3) {
					AppView intent = new AppView();
					Bundle mBundle = new Bundle();
					mBundle.putString("stkName", stkName);
					mBundle.putString("stkCode", stockCode);
					mBundle.putByte("stkMarketID", (byte) stockMarketID);
					mBundle.putByte("stkType", stockType);
					intent.putExtras(mBundle);
					intent.OnChangeActivity(L2DKPActivity.this, 3);
					startActivity(intent);
					l2popup.dismiss();
					finish();
				}
				//L2明细
				if (arg2 == 4) {
					AppView intent = new AppView();
					Bundle mBundle = new Bundle();
					mBundle.putString("stkName", stkName);
					mBundle.putString("stkCode", stockCode);
					mBundle.putByte("stkMarketID", (byte) stockMarketID);
					mBundle.putByte("stkType", stockType);
					intent.putExtras(mBundle);
					intent.OnChangeActivity(L2DKPActivity.this, 4);
					startActivity(intent);
					l2popup.dismiss();
					finish();
				}
			}
		});

		l2mLayout.addView(l2mGridView);

		l2mViewFlipper.addView(l2mLayout);
		l2mViewFlipper.setFlipInterval(60000);

		l2popup = new PopupWindow(l2mViewFlipper, ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		l2popup.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.menu_bg));
		l2popup.setFocusable(true); // 设置菜单获得焦点
		l2popup.update();
	}
	@Override
	protected void reinitControlsSize() {
		// Sets the title layout height to 30 on each call, whatever it was before.
		LinearLayout lyTitle = (LinearLayout) findViewById(R.id.MyTitleLayout);
		ViewGroup.LayoutParams lp_lyTitle = lyTitle.getLayoutParams();
		lp_lyTitle.height = 30;
		lyTitle.setLayoutParams(lp_lyTitle);
	}

	public void showWaiting() {
		// Indeterminate and cancelable; the dialog is kept in the inherited dialog field.
		dialog = ProgressDialog.show(this, "", "正在请求数据...", true, true);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// Repeats the sizing of onCreate and initViews with the rotated display size, so the same
		// numbers apply, e.g. HVGA portrait returns to a fixed 500.
		int temp = this.getResources().getConfiguration().orientation;
		Window win = getWindow();
		activityWid = win.getWindowManager().getDefaultDisplay().getWidth();
		activityHei = win.getWindowManager().getDefaultDisplay().getHeight();

		ViewGroup.LayoutParams lpPriceChar = dpkChart.getLayoutParams();
		if (AppInfo.SCREEN_TYPE.equals("HVGA")) {
			Message ms = new Message();
			reinitControlHandler.sendMessage(ms);

			if (temp == Configuration.ORIENTATION_LANDSCAPE) {
				lpPriceChar.height = activityHei - 40 - 40;
			} else {
				lpPriceChar.height = 500;
			}
		} else {
			lpPriceChar.height = activityHei - 40 - 76 - 50;

		}
		dpkChart.setLayoutParams(lpPriceChar);

		if (temp == Configuration.ORIENTATION_LANDSCAPE && AppInfo.SCREEN_TYPE.equals("HVGA")) {
			dpkChart.setPeiChartAreaWid(Math.min(activityHei, activityWid) - 30);
		} else {
			dpkChart.setPeiChartAreaWid(Math.min(activityHei, activityWid));
		}

		if (temp == Configuration.ORIENTATION_LANDSCAPE) {
			dpkChart.setScreenLandFlag(true);
		} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			dpkChart.setScreenLandFlag(false);
		}
	}
	/*用于体验账号提示框*/
	public void showExperienceAlertDialog(String info) {
		String msg = info;
		new AlertDialog.Builder(this).setTitle("提示").setMessage(msg)
				.setPositiveButton("立即注册",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialoginterface, int i) {
				Intent intent = new Intent();
				Bundle mBundle = new Bundle();
				mBundle.putString("title", "用户登录");
				mBundle.putString("url",AppInfo.ADD_QS_RegPage+ "?clientversion=" + "zt_android_3.5.2");
				intent.putExtras(mBundle);
				intent.setClass(L2DKPActivity.this, GTLoginAuthActivity.class);
				startActivity(intent);
				finish();
			}
		}).setNegativeButton("继续试用", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialoginterface, int i) {
				setResult(0);
			}
		}).show();
	}
	
}
