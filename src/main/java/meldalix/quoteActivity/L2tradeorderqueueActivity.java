/*
 * Android screen that shows Level-2 data for one stock: a detailed quote, tick-by-tick trades and
 * the buy/sell order queue, all drawn by one L2tradeorderqueue view. onCreate reads the stock from
 * the intent and builds the views, then starts RequestData, whose message reaches
 * initWebViewHandler, which calls requestData on the handler's thread. requestData registers this
 * activity with QuoteDataEng, so results come back through dispatch and failures through
 * errorReport. Both hand work to handlers that update the title, close the waiting dialog or show
 * errors. A toolbar and two popup grids open other screens for the same stock, and most of those
 * choices finish this activity.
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
import dataStructure.DetailedData;
import dataStructure.L2LastNTrancData;
import dataStructure.L2LastTradeOrderQueueData;

import meldalix.control.L2tradeorderqueue;
import meldalix.infoActivity.GTLoginAuthActivity;
import meldalix.tradeActivity.TradeBuySellActivity;
import meldalix.tradeActivity.TradeHomeActivity;
import meldalix.tradeActivity.TradeLoginActivity;
import meldalix.tradeActivity.margin.MarginHomeActivity;

import galtatra.viewActivity.R;
import galtatra.viewActivity.StockLookUpActivity;

import talriria.QuoteDataEng;

import recordStore.RecordStoreManager;

public class L2tradeorderqueueActivity extends GtActivity implements QuoteDataInterface {

	// ⌒⌒⌒⌒  ⌒⌒⌒⌒ 数据变量 ⌒⌒⌒⌒  ⌒⌒⌒⌒  //
	CodeInfo m_CodeInfo;
	/**
	 * The latest object of each of the three data kinds is kept so onConfigurationChanged can
	 * refill the rebuilt view without a new request; each dispatch of that kind replaces it.
	 */
	private DetailedData		dDataT;					//保存行情详细数据
	private L2LastNTrancData 	l2LastNTrancDataT;		//保存逐笔成交数据
	private L2LastTradeOrderQueueData l2LastTradeOrderQueueDataT;//保存委托买卖队列
	
	// ⌒⌒⌒⌒  ⌒⌒⌒⌒ 控件变量 ⌒⌒⌒⌒  ⌒⌒⌒⌒  //
	L2tradeorderqueue   l2tradeorderqueue;
	GridView 	toolbarGrid,mGridView;			// 工具栏、更多菜单
	private PopupWindow popup;				//弹出菜单
	private LinearLayout  mLayout;
	private ViewFlipper mViewFlipper;
	/**
	 * Used only when the intent carries no extras at all; when extras exist but lack a code,
	 * onCreate uses "000001" instead.
	 */
	String stockCode="600000";       // 股票代码
	byte stockMarketID=1;         // 股票市场
	
	//主菜单名称、图标
	String[] menu_toolbar_name_array ={"加入自选","分时","L2","研究","更多"};// 显示名称
	int[] menu_toolbar_image_array = {R.drawable.jiaruzixuan,R.drawable.fenshi,			//显示的图标
			R.drawable.level2,R.drawable.yanjiu,R.drawable.more};
	/**
	 * Positions 0 to 9 are handled by the switch in initPopupMenu, so names and images must keep
	 * this order and length.
	 */
	String[] menu_more_name_array ={"K线","成交统计","个股撤单","明细","买入","主页",		//更多按钮弹出菜单的名称
			"十档报价","两股同列","个股资料","卖出"};
	int[] menu_more_image_array = {R.drawable.kline, R.drawable.dakanpan,R.drawable.geguchedan,
			R.drawable.trade_detail, R.drawable.buy,R.drawable.home,R.drawable.buysell10,
			R.drawable.two_stock_com,R.drawable.stockinfo,R.drawable.sell};

	//加入自选
	String stkName = "";	//股票名称
	/**
	 * Type 1 or 9 makes the buy and sell menu entries refuse to trade.
	 */
	byte stockType = 2;
		
	//处理本类函数的Handler
	private Handler initWebViewHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			if ("request".equals(msg.obj)) {
				// Requests are dropped while the screen is paused and after the L2 notice page has
				// been opened from showErrorHandler.
				if (isShow && !L2noticeFlag) {
					requestData(); //请求数据
				}
			}else if ("updateTitle".equals(msg.obj)) {
				// Every dispatch posts this message, so the first returned result closes the
				// dialog opened by showWaiting.
				closeWait(); // 关闭等待
				// m_CodeInfo stays null until the first dispatch; until then the title set in
				// initViews remains.
				if (m_CodeInfo != null) {
					titleView.setText(m_CodeInfo.m_sName + " " + m_CodeInfo.m_sCode);	//更新标题
				}
			}
		}
	};
	
	//错误处理函数的Handler
	private Handler showErrorHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 关闭等待
			closeWait();
			String info = msg.obj.toString();
			
			// The prefix "goto::error::" has 13 characters, so substring(13) keeps only the
			// message, e.g. "goto::error::timeout" shows "timeout".
			if (info.startsWith("goto::error::")) {
				
				showAlertDialog(info.substring(13));
				
			} else if ((info.startsWith("goto::html::"))||(info.startsWith("goto::page::"))) {			//提示网页链接
				
				// Setting the flag before starting the page means repeated errors open it only
				// once, and later "request" messages are ignored.
				if (isShow && !L2noticeFlag) {
					L2noticeFlag = true;
					Intent intent1 = new Intent();
					Bundle mBundle = new Bundle();
					mBundle.putString("title", "L2提示");
					// The whole string, prefix included, is passed on as the url.
					mBundle.putString("url", info);
					intent1.putExtras(mBundle);
					intent1.setClass(L2tradeorderqueueActivity.this,GTLoginAuthActivity.class);
					startActivity(intent1);
				}				
			} else {
				showAlertDialog(info);
			}
		}
	};	
	
	// ⌒⌒⌒⌒  ⌒⌒⌒⌒ 操作主体 ⌒⌒⌒⌒  ⌒⌒⌒⌒ 
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		//股票
		Bundle  bundle = this.getIntent().getExtras();
		// Missing byte extras fall back to market 1 and type 2.
		if (bundle != null) {										//取得跳转传入的股票代码、市场、名称、类型
			stockCode = bundle.getString("stkCode");
			if (stockCode == null || stockCode.length() == 0) {
				stockCode = "000001";
			}
			stockMarketID = bundle.getByte("stkMarketID", (byte) 1);
			stkName = bundle.getString("stkName");
			stockType = bundle.getByte("stkType", (byte) 2);
		}

        // The layout must be set before initViews, which finds every control by id.
        setContentView(R.layout.l2_tradeorderqueue_layout); //设置主view
		
        // 获取窗口宽度、高度
		activityWid = getWindow().getWindowManager().getDefaultDisplay().getWidth();
        activityHei = getWindow().getWindowManager().getDefaultDisplay().getHeight();
		
        //当前屏幕方向
		int temp = getResources().getConfiguration().orientation;
        // 初始化所有控件
        initViews(temp);
		
		// Experience-version users get a registration prompt and no data request, so the queue
		// view stays empty.
		if (RecordStoreManager.getInstance().readRecord("isExperienceVer").equals("YES"))//体验版用户
		{
			showExperienceAlertDialog("体验版不支持Level2数据，请立即注册。");
		}
		else
		{
			// The thread only posts a "request" message; the request itself runs in the handler.
			new RequestData().start();
		}

		// 调整控件尺寸
		if (!AppInfo.SCREEN_TYPE.equals("WVAG")) {
			Message ms = new Message();
			reinitControlHandler.sendMessage(ms);
		}
    }

    // ⌒⌒⌒⌒  ⌒⌒⌒⌒ 初始化所有控件 ⌒⌒⌒⌒  ⌒⌒⌒⌒ 
	private void initViews(int temp) {
		
		// 返回按钮
		backLogo = (ImageView) findViewById(R.id.backLogo);
		backLogo.setOnTouchListener(this);		// 监听
		// 查询按钮
		queryLogo = (ImageView) findViewById(R.id.queryLogo);
		queryLogo.setOnTouchListener(this); 
	
		//l2tradeOrderQueue
		l2tradeorderqueue = (L2tradeorderqueue) findViewById(R.id.myL2tradeorderqueue);
		// The smaller side is used, so the value is the same in both orientations, e.g. 480 for a
		// 480x800 display.
		l2tradeorderqueue.setM_iNTranceWid(Math.min(activityHei,activityWid));
		// Landscape sets the flag and portrait clears it; any other orientation value leaves the
		// view's flag unchanged.
		if (temp == Configuration.ORIENTATION_LANDSCAPE)
		{
			l2tradeorderqueue.setScreenLandFlag(true);
		}
		else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			l2tradeorderqueue.setScreenLandFlag(false);
		}
		
		//初始化更多菜单
		initPopupMenu();
		//初始化L2菜单
		initL2PopupMenu();
		
		// toolbar
		toolbarGrid = (GridView) findViewById(R.id.GridView_toolbar);
		// Queue view height: HVGA landscape is activityHei - 80 (320 gives 240), HVGA portrait is
		// fixed at 570, and other screens use activityHei - 166 (800 gives 634).
		ViewGroup.LayoutParams lpPriceChar = l2tradeorderqueue.getLayoutParams();
		if (AppInfo.SCREEN_TYPE.equals("HVGA")) {
			//调整控件尺寸
			Message ms = new Message();
			reinitControlHandler.sendMessage(ms);
			
			if (temp == Configuration.ORIENTATION_LANDSCAPE) {
				lpPriceChar.height = activityHei - 80;
			} else {
				lpPriceChar.height = 760 - 190;
			}
		}else{
			lpPriceChar.height = activityHei - 40 - 76 - 50;
		}
		l2tradeorderqueue.setLayoutParams(lpPriceChar);

		toolbarGrid.setBackgroundResource(R.drawable.bottom_bg);
		// Five columns, one per toolbar entry.
		toolbarGrid.setNumColumns(5);
		toolbarGrid.setGravity(Gravity.CENTER);
		toolbarGrid.setHorizontalSpacing(5);
		
		//主界面toolbar添加菜单表格
		toolbarGrid.setAdapter(getMenuAdapter(menu_toolbar_name_array, menu_toolbar_image_array));
		//点击 toolbar处理
		toolbarGrid.setOnItemClickListener(new GridView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) 
					{
						switch(position)
						{
							case 0:								//"加入自选"
								Stock stk = new Stock();
								stk.setMarketID(stockMarketID);
								stk.setStockCode(stockCode);
								stk.setStockName(stkName); 
								String ss = stkName + " " + stockCode;
								// The toast text depends on the boolean returned by addMyStocks,
								// telling the user whether the stock was added or already present.
								if (AppInfo.addMyStocks(stk)){
									ss = ss + "添加到入自选股！";
								}else{
									ss = ss + "是自选股，无需添加！";
								}
								Toast.makeText(getApplicationContext(), ss, Toast.LENGTH_SHORT).show();
								break;
								
							case 1:								//"分时"
								// Index 0 selects the chart screen in AppView; finishing
								// afterwards replaces this screen instead of stacking it.
								gotoChart(0);
								finish();
								break;
								
							case 2:								//"L2"
								// Toggles the L2 popup; offsetting from the bottom by the
								// toolbar's height places it just above the toolbar.
								if (l2popup != null) {
									//判断L2菜单是否显示
									if (l2popup.isShowing()){
										l2popup.dismiss();
										
									}else{
										//根据toolbar高度判断L2菜单位置
										int pos = toolbarGrid.getHeight();
										l2popup.showAtLocation(findViewById(R.id.myL2tradeorderqueue), Gravity.BOTTOM, 0, pos);
									}
								}
								break;
								
							case 3:            //研究
                                // The research page URL is built from the base address, the stock
                                // code and the article count, then opened through AppView with
                                // index 7.
                                String url = AppInfo.m_strCJisInfo_ListArticleByCode_Html + "&code=" + stockCode +
                                        "&cnt=" + AppInfo.m_nCjisInfo_ListArticleByCode_Cnt;
							    AppView intent = new AppView();
								Bundle mBundle = new Bundle();
								mBundle.putString("title", "个股研究");
								mBundle.putString("url", url);
								intent.putExtras(mBundle);
				                intent.OnChangeActivity(L2tradeorderqueueActivity.this, 7);
								startActivity(intent);
								finish();
								break;
								
							case 4:
								// Same toggle and placement as the L2 popup, for the "more" menu.
								if (popup != null) {
									//判断更多菜单是否显示
									if (popup.isShowing()){
										popup.dismiss();
										
									}else{
										//根据toolbar高度判断更多菜单位置
										int pos = toolbarGrid.getHeight();
										popup.showAtLocation(findViewById(R.id.myL2tradeorderqueue), Gravity.BOTTOM, 0, pos);
									}
								}
								break;
								
							default:
								break;
						}
					}
				}
		);

		// 标题
		titleView = (TextView) findViewById(R.id.TitleText);
		// The title starts from the name passed in the intent and is replaced by the code info
		// after the first dispatch.
		titleView.setText(stkName +" "+ stockCode);
	}
	
	
	// ⌒⌒⌒⌒  ⌒⌒⌒⌒ 操作生命周期 ⌒⌒⌒⌒  ⌒⌒⌒⌒ 
	@Override
	protected void onResume() {
		// isShow is set before any request because the handler drops "request" messages while it
		// is false.
		isShow = true;
		// 是否在后台暂停
		if (isPause) {
			isPause = false;
			new RequestData().start();
		}
		
		super.onResume();
	}

	@Override
	protected void onPause() {
		// While false, queued "request" messages are ignored until onResume.
		isShow = false; 
		
		super.onPause();
	}

	
	// ⌒⌒⌒⌒  ⌒⌒⌒⌒  向行情系统请求数据 ⌒⌒⌒⌒  ⌒⌒⌒⌒ 
	private void requestData() {
		// 取消当前所有请求
		QuoteDataEng.getInstance().flashAllCancel();
		showWaiting();	// 打开等待
		
		// Three fresh ids, all passed with the stock code and market to one addL2UniZhuBi call.
		short orderID=QuoteDataEng.getInstance().getOrderID();    //生成1个唯一ID
		short orderID1=QuoteDataEng.getInstance().getOrderID();    //生成1个唯一ID
		short orderID2=QuoteDataEng.getInstance().getOrderID();    //生成1个唯一ID
			
		// Passing this as the callback makes results arrive in dispatch and errors in errorReport.
		QuoteDataEng.getInstance().addL2UniZhuBi(stockCode, stockMarketID, -1,(short) 20,-1, (short) 20,this,orderID,orderID1,orderID2);
			
	}
	
	// ⌒⌒⌒⌒  ⌒⌒⌒⌒  行情系统有数据返回 ⌒⌒⌒⌒  ⌒⌒⌒⌒ 
	@Override
	public void dispatch(int OrderID, Object arg) {
		// The runtime type of arg picks which cache field and which view setter is used; OrderID
		// is not consulted. Any other type is ignored, but the title update is still posted.
		if (arg instanceof DetailedData) {
			DetailedData dData = (DetailedData) arg;
			dDataT = dData;
			m_CodeInfo = dData.m_codeInfo;
			l2tradeorderqueue.setData(dData);
		} else if (arg instanceof L2LastNTrancData){	//逐笔成交
			L2LastNTrancData l2LastNTrancData = (L2LastNTrancData) arg;
			m_CodeInfo =  l2LastNTrancData.m_codeInfo;
			l2LastNTrancDataT=l2LastNTrancData;
			l2tradeorderqueue.setData(l2LastNTrancData);
		} else if ( arg instanceof L2LastTradeOrderQueueData){//委托队列
			L2LastTradeOrderQueueData l2LastTradeOrderQueueData = (L2LastTradeOrderQueueData) arg;
			l2LastTradeOrderQueueDataT = l2LastTradeOrderQueueData;
			m_CodeInfo = l2LastTradeOrderQueueData.m_codeInfo;
			l2tradeorderqueue.setData(l2LastTradeOrderQueueData);
		}
		
		// 更新标题
		Message ms = new Message();
		ms.obj = "updateTitle";
		initWebViewHandler.sendMessage(ms);
	}

	// ⌒⌒⌒⌒  ⌒⌒⌒⌒ 行情系统错误 ⌒⌒⌒⌒  ⌒⌒⌒⌒ 
	@Override
	public void errorReport(String info) {
		Message msg = new Message();
		msg.obj = info;
		showErrorHandler.sendMessage(msg);	
	}	
	
	/**
	 * 初始化更多弹出菜单
	 * */
	private void initPopupMenu() {

		// The menu nests a grid inside a LinearLayout inside a ViewFlipper, which becomes the
		// content of the PopupWindow.
		mViewFlipper = new ViewFlipper(this);
		mLayout = new LinearLayout(this);
		mLayout.setOrientation(LinearLayout.VERTICAL);// 设置垂直排列
		mGridView = new GridView(this);

		mGridView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		mGridView.setSelector(R.drawable.toolbar_menu_item);
		mGridView.setNumColumns(5);// 5列
		mGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		mGridView.setVerticalSpacing(10);// 垂直方向间距
		mGridView.setHorizontalSpacing(10);// 水平间距
		mGridView.setPadding(10, 10, 10, 10);// 控制周边间距
		mGridView.setGravity(Gravity.CENTER);
		mGridView.setAdapter(getMenuAdapter(menu_more_name_array, menu_more_image_array));

		mGridView.setOnItemClickListener(new GridView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Positions map to AppView screen indices: 0→2, 1→6, 2→9, 3→4, 5→8, 6→3, and each
				// closes the popup and finishes this screen.
				switch (position) {
				case 0:		//K线
					gotoChart(2);
					popup.dismiss();
					finish();
					break;
				case 1:		//成交统计
					gotoChart(6);
					popup.dismiss();
					finish();
					break;
				case 2:		//个股撤单
					gotoChart(9);
					popup.dismiss();
					finish();
					break;
				case 3:		//明细
					gotoChart(4);
					popup.dismiss();
					finish();
					break;
				// Buy (4) and sell (9) share one branch; position==4?0:1 passes 0 for buy and 1
				// for sell.
				case 9:		//卖出
				case 4:		//买入
					popup.dismiss();
					if (RecordStoreManager.getInstance().readRecord("isExperienceVer").equals("YES"))//体验版用户
					{
						showExperienceAlertDialog("体验版不支持交易，请立即注册。");
					}
					else
					{
						if (stockType == 1 || stockType == 9) {
							showAlertDialog("此品种不能买卖");
						} else {
							// A logged-in normal account is checked before a margin account; with
							// neither logged in, the trade login screen opens with the chosen
							// trade type.
							if (TradeLoginActivity.isNormalAccount() && AppInfo.hasLogin) {
								Intent intent = new Intent();
								Bundle mBundle = new Bundle();
								// Credentials are copied from static fields of the home activity
								// of the logged-in account type, and loginType "R" or "M" marks
								// which one.
								mBundle.putInt("buysellIndex", position==4?0:1);
								mBundle.putString("stockCode", stockCode);
								mBundle.putInt("userType", TradeHomeActivity.userType);
								mBundle.putString("userName", TradeHomeActivity.userName);
								mBundle.putString("password", TradeHomeActivity.password);
								mBundle.putString("loginType", "R");
								intent.putExtras(mBundle);
								intent.setClass(L2tradeorderqueueActivity.this, TradeBuySellActivity.class);
								startActivity(intent);
							} else if (TradeLoginActivity.isMarginAccount() && AppInfo.hasMarginLogin) {
								Intent intent = new Intent();
								Bundle mBundle = new Bundle();
								mBundle.putInt("buysellIndex", position==4?0:1);
								mBundle.putString("stockCode", stockCode);
								mBundle.putInt("userType", MarginHomeActivity.m_nUserType);
								mBundle.putString("userName", MarginHomeActivity.m_strUserName);
								mBundle.putString("password", MarginHomeActivity.m_strPassword);
								mBundle.putString("loginType", "M");
								intent.putExtras(mBundle);
								intent.setClass(L2tradeorderqueueActivity.this, TradeBuySellActivity.class);
								startActivity(intent);
							} else {
								Intent intent = new Intent();
								Bundle mBundle = new Bundle();
								mBundle.putString("stockCode", stockCode);
								mBundle.putInt("tradeType", position==4?0:1);
								intent.putExtras(mBundle);
								intent.setClass(L2tradeorderqueueActivity.this, TradeLoginActivity.class);
								startActivity(intent);
							}
						}
					}
					break;
				case 5:		//主页
					gotoChart(8);
					popup.dismiss();
					finish();
					break;
				case 6:		//十档报价
					gotoChart(3);
					popup.dismiss();
					finish();
					break;
				case 7:		//两股同列
                    // The current stock is stored globally as the first of the pair before the
                    // lookup screen opens in two-stock mode.
                    AppInfo.current_stk = new CodeInfo();
                    AppInfo.current_stk.m_sName = stkName;
                    AppInfo.current_stk.m_sCode = stockCode;
                    AppInfo.current_stk.m_bMarket = stockMarketID;
                    AppInfo.current_stk.m_bType = stockType;
					Intent intent = new Intent();
					Bundle mBundle = new Bundle();
					mBundle.putBoolean("twoStockCompFlag", true);
					intent.putExtras(mBundle);
					intent.setClass(L2tradeorderqueueActivity.this, StockLookUpActivity.class);
					startActivity(intent);
					popup.dismiss();
					finish();
					break;
				case 8:		//个股资料
					 popup.dismiss();
					 // The stock-information URL is the F10 base address, the code and the text
					 // returned by AppInfo.getKeyInfo("&").
					 String url = AppInfo.ADD_StockInfoF10 + "&code=" + stockCode + AppInfo.getKeyInfo("&");
					 AppView intent1 = new AppView();
						Bundle mBundle1 = new Bundle();
						mBundle1.putString("title", "个股资料");
						mBundle1.putString("url", url);
						intent1.putExtras(mBundle1);
			            intent1.OnChangeActivity(L2tradeorderqueueActivity.this, 7);
						startActivity(intent1);
						finish();
					 break;
				// Any unlisted position only closes the popup.
				default:
					popup.dismiss();
					break;
				}
			}
		});
		mLayout.addView(mGridView);// 将菜单装于LinearLayout中
		mViewFlipper.addView(mLayout);// 再将LinearLayout添加到mViewFlipper中
		mViewFlipper.setFlipInterval(60000);// 60s自动切换

		// Full width and content height; focusable lets the popup take focus, and the background
		// drawable is set with it.
		popup = new PopupWindow(mViewFlipper, ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		popup.setBackgroundDrawable(getResources().getDrawable(R.drawable.menu_bg));
		popup.setFocusable(true);
		popup.update();
	}
	
	//打开chart界面
	private void gotoChart(int chartIndex) {
		AppView intent = new AppView();
		Bundle mBundle = new Bundle();
		mBundle.putString("stkName", stkName);
		mBundle.putString("stkCode", stockCode);
		mBundle.putByte("stkMarketID", stockMarketID);
		mBundle.putByte("stkType", stockType);
		intent.putExtras(mBundle);
        intent.OnChangeActivity(L2tradeorderqueueActivity.this, chartIndex);
		startActivity(intent);
	}
	
	private LinearLayout  l2mLayout;
	private ViewFlipper l2mViewFlipper;
	GridView l2mGridView;
	private PopupWindow l2popup;
	
	/**
	 * Built like the "more" popup, with five L2 entries; it is shown from toolbar position 2.
	 */
	private void initL2PopupMenu() {
		
		l2mViewFlipper = new ViewFlipper(this);
        l2mLayout = new LinearLayout(this);
        l2mLayout.setOrientation(LinearLayout.VERTICAL);
        l2mGridView = new GridView(this);
        
        l2mGridView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        l2mGridView.setSelector(R.drawable.toolbar_menu_item);
        l2mGridView.setNumColumns(5);
        l2mGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        l2mGridView.setVerticalSpacing(10);
        l2mGridView.setHorizontalSpacing(10);
        l2mGridView.setPadding(10, 10, 10, 10);
        l2mGridView.setGravity(Gravity.CENTER);
        
        // Entry order must match the position checks in the click listener below.
        String[] data = {"逐笔成交", "成交统计", "个股撤单","十档报价",
                "L2明细"};
				
        int img[] = {R.drawable.zhubi, R.drawable.dakanpan,
				R.drawable.geguchedan, R.drawable.buysell10, R.drawable.trade_detail };
        l2mGridView.setAdapter(getMenuAdapter(data,img));

        
        
   	 l2mGridView.setOnItemClickListener(new GridView.OnItemClickListener() {
 			@Override
 			public void onItemClick(AdapterView<?> parent, View view, int position,
 					long id) {
 				
 				// Positions 0, 1, 3 and 4 build the same bundle as gotoChart inline and open
 				// AppView indices 5, 6, 3 and 4; position 2 uses gotoChart(9).
 				if(position==0) {	//逐笔成交
 					AppView intent = new AppView();
 					Bundle mBundle = new Bundle();
 					mBundle.putString("stkName", stkName);
 					mBundle.putString("stkCode", stockCode);
 					mBundle.putByte("stkMarketID", stockMarketID);
 					mBundle.putByte("stkType", stockType);
 					intent.putExtras(mBundle);
 	                
 	                intent.OnChangeActivity(L2tradeorderqueueActivity.this,5);
 					startActivity(intent);
	                
 	        		l2popup.dismiss();
 	        		finish();
 	        		
 				}
 				if(position==1) {	//成交统计
 					AppView intent = new AppView();
 					Bundle mBundle = new Bundle();
 					mBundle.putString("stkName", stkName);
 					mBundle.putString("stkCode", stockCode);
 					mBundle.putByte("stkMarketID", stockMarketID);
 					mBundle.putByte("stkType", stockType);
 					intent.putExtras(mBundle);
 	                
 	                intent.OnChangeActivity(L2tradeorderqueueActivity.this,6);
 					startActivity(intent);
 	        		l2popup.dismiss();
 	        		finish();
 	        		
 				}else if(position==2) {	//个股撤单
 					gotoChart(9);

 	        		l2popup.dismiss();
 	        		finish();
 	        		
 				}
 				if(position==3) {		//	十档报价
 					AppView intent = new AppView();
 					Bundle mBundle = new Bundle();
 					mBundle.putString("stkName", stkName);
 					mBundle.putString("stkCode", stockCode);
 					mBundle.putByte("stkMarketID", stockMarketID);
 					mBundle.putByte("stkType", stockType);
 					intent.putExtras(mBundle);
 	                
 	                intent.OnChangeActivity(L2tradeorderqueueActivity.this,3);
 					startActivity(intent);
					
 	        		l2popup.dismiss();
 	        		finish();
 	        		
 				}
 				if(position==4) {		//	L2明细
 					AppView intent = new AppView();
 					Bundle mBundle = new Bundle();
 					mBundle.putString("stkName", stkName);
 					mBundle.putString("stkCode", stockCode);
 					mBundle.putByte("stkMarketID", stockMarketID);
 					mBundle.putByte("stkType", stockType);
 					intent.putExtras(mBundle);
 	                
 	                intent.OnChangeActivity(L2tradeorderqueueActivity.this,4);
 					startActivity(intent);
 					
 	        		l2popup.dismiss();
 	        		finish();
 	        		
 				}

 			}


 		});
        l2mLayout.addView(l2mGridView);
        l2mViewFlipper.addView(l2mLayout);
        l2mViewFlipper.setFlipInterval(60000);// 60s自动切换

        l2popup = new PopupWindow(l2mViewFlipper, ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        l2popup.setBackgroundDrawable(getResources().getDrawable(R.drawable.menu_bg));
        l2popup.setFocusable(true);
        l2popup.update();
     
     }
	
	
	// ⌒⌒⌒⌒  ⌒⌒⌒⌒ 控制控件大小 ⌒⌒⌒⌒  ⌒⌒⌒⌒ 
	@Override
	protected void reinitControlsSize() {
		// Title bar height by screen type: HVGA 30, SWVAG 70, S4VGA 90; other types keep the
		// layout's height.
		LinearLayout lyTitle = (LinearLayout) findViewById(R.id.MyTitleLayout);
		ViewGroup.LayoutParams lp_lyTitle = lyTitle.getLayoutParams();
		if (AppInfo.SCREEN_TYPE.equals("HVGA")) {
			lp_lyTitle.height = 30;
		} else if (AppInfo.SCREEN_TYPE.equals("SWVAG")) {
			lp_lyTitle.height = 70;
		} else if (AppInfo.SCREEN_TYPE.equals("S4VGA")) {
			lp_lyTitle.height = 90;
		}
		lyTitle.setLayoutParams(lp_lyTitle);
	}
	// ⌒⌒⌒⌒  ⌒⌒⌒⌒ 等待对话框  ⌒⌒⌒⌒  ⌒⌒⌒⌒ 
	public void showWaiting() {
		// The dialog goes in the inherited field that closeWait closes; the last argument makes it
		// cancelable by the user.
		dialog = ProgressDialog.show(this, "", "正在请求数据...", true, true);
	}	
	
	/**
	 * Run from onCreate and onResume; it only posts "request" to initWebViewHandler.
	 */
	class RequestData extends Thread {
		@Override
		public void run() {
			// 更新DATA
			Message ms = new Message();
			ms.obj = "request";
			initWebViewHandler.sendMessage(ms);
		}
	}	
	
    @Override

    public void onConfigurationChanged(Configuration newConfig) {
    		// The layout is set again and every control and popup rebuilt for the new orientation,
    		// then the cached data is reapplied; no new request is made.
    		super.onConfigurationChanged(newConfig);

     setContentView(R.layout.l2_tradeorderqueue_layout);

    		activityWid = getWindow().getWindowManager().getDefaultDisplay().getWidth();
            activityHei = getWindow().getWindowManager().getDefaultDisplay().getHeight();
    		
            int temp = getResources().getConfiguration().orientation;
        // 初始化所有控件
        initViews(temp);
        // Each cached kind is reapplied only if a dispatch has already filled it.
        if (dDataT != null) {
        	l2tradeorderqueue.setData(dDataT);
        }
        if (l2LastNTrancDataT != null){
        	l2tradeorderqueue.setData(l2LastNTrancDataT);
        }
        if (l2LastTradeOrderQueueDataT != null){
        	l2tradeorderqueue.setData(l2LastTradeOrderQueueDataT);
        }
        
        // 更新标题
		Message ms = new Message();
		ms.obj = "updateTitle";
		initWebViewHandler.sendMessage(ms);
    }
    /**
	 * 体验版提示对话框
	 */
    public void showExperienceAlertDialog(String info) {
		// The register button opens the registration page with a client version query and finishes
		// this screen; the continue button only sets result 0 and leaves the screen open.
		String msg = info;
		
		new AlertDialog.Builder(this)
				.setTitle("提示")
				.setMessage(msg)
				.setPositiveButton("立即注册", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						//注册页面
						Intent intent = new Intent();
						Bundle mBundle = new Bundle();
						mBundle.putString("title", "用户登录");
						mBundle.putString("url", AppInfo.ADD_QS_RegPage + "?clientversion=" + "zt_android_3.5.2");
						intent.putExtras(mBundle);
						intent.setClass(L2tradeorderqueueActivity.this, GTLoginAuthActivity.class);
						startActivity(intent);
						finish();
					}
				})
				.setNegativeButton("继续试用", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						setResult(0);
					}
				}).show();

	}
    
}
