/*
 * Shows the intraday minute chart, price panel and information markers for one security, and
 * routes toolbar and popup menu choices to other screens. onCreate reads the security from the
 * intent extras, builds the views for the current orientation and starts a thread that only posts
 * a message back to initWebViewHandler, so requestData runs on the main thread. QuoteDataEng
 * replies arrive in dispatch, which feeds MinChart and MinInfoAndPrice and caches the last minute,
 * price, profile and marker data in fields. onConfigurationChanged replays that cache into freshly
 * inflated views. Errors arrive in errorReport and become alerts, or a one-time redirect that sets
 * L2noticeFlag and so blocks later requests.
 */
package meldalix.quoteActivity;

import android.app.AlertDialog;
import android.app.Dialog;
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
import app.baseclass.AppOper;
import app.baseclass.BaseControl;
import app.baseclass.QuoteDataInterface;
import app.baseclass.Stock;

import dataStructure.CodeInfo;
import dataStructure.MinData;
import dataStructure.PriceData;
import dataStructure.RelInfoData;

import meldalix.control.MinChart;
import meldalix.control.MinInfoAndPrice;
import meldalix.infoActivity.GTLoginAuthActivity;
import meldalix.tradeActivity.TradeBuySellActivity;
import meldalix.tradeActivity.TradeHomeActivity;
import meldalix.tradeActivity.TradeLoginActivity;
import meldalix.tradeActivity.margin.MarginHomeActivity;

import galtatra.viewActivity.HomeViewActivity;
import galtatra.viewActivity.R;
import galtatra.viewActivity.StockLookUpActivity;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Vector;

import talriria.QuoteDataEng;

import recordStore.RecordStoreManager;

/**
 * Serves as the QuoteDataEng listener (dispatch, errorReport) and as the listener for MinChart and
 * MinInfoAndPrice (OnAction). Market ID 6 switches both the toolbar and the more popup to the HK
 * arrays, and both click handlers branch on stockMarketID with the same test that picked the
 * adapter, so positions always map to the array actually shown.
 */
public class MinChartActivity extends GtActivity implements QuoteDataInterface, AppOper {
	//分时类
	MinChart mc;
	//分时信息和价格信息类
	public MinInfoAndPrice minfoAndPrice;
	// ~~~~~~~~~~~~~~~~~~~~需求参数
	private MinData mdT = null;// 保存分时数据，用于切换屏幕时候对分时类控件进行初始化
	private PriceData pdT = null;// 保存价格信息数据，用于切换屏幕时候对分时价格信息控件进行初始化
	private String rinfoDataT = null;// 保存个股资料数据，用于切换屏幕时候对个股资料控件进行初始化
	private int[] infoMines = null;//保存信息地雷数据,,用于用于切换屏幕时候对信息地雷控件进行初始化
	/**
	 * Flat list of marker entries parsed from the info-marker XML, three strings per marker: the
	 * title at i*3, the page URL at i*3+1 and a 14-character timestamp at i*3+2. onCreateDialog,
	 * OnAction and dispatch all rely on this layout.
	 */
	Vector<String> infosMine = new Vector<String>();
	/**
	 * Static handle to the current instance: set in onCreate and nulled in onDestroy.
	 */
	public static MinChartActivity minInstans = null;// 近用于查杀屏幕使用
	/**
	 * These identity defaults stay in effect when the intent carries no extras bundle.
	 */
	String stockCode = "002134";
	byte stockMarketID = 2;
	CodeInfo m_CodeInfo;
	/**
	 * Taken from the latest PriceData and passed to MinChart.setData. It is reset to 0 on each
	 * request, so a MinData that arrives before any PriceData is drawn with 0 for both high and
	 * low.
	 */
	long maxPrice = 0;// 保存最高价
	long minPrice = 0;// 保存最低价

	/**
	 * Holds the fourth order ID from requestData; dispatch compares a RelInfoData's OrderID
	 * against it to tell the info-marker reply from the stock-profile reply.
	 */
	short orderid3;// 报文处理办号，请求信息数据

	/**
	 * Toolbar labels for market 6; each label pairs by position with the image array below and
	 * with the case numbers in the market-6 branch of the toolbar click handler.
	 */
	String[] menu_toolbar_HKname_array = { 
			"主页", "自选", "资讯","交易","更多" };
	int[] menu_toolbar_HKimage_array = {
			R.drawable.home, R.drawable.zixuan,R.drawable.info,R.drawable.trade,R.drawable.more};
	//港股底部菜单部分
	private final String[] hk_block_name_array={
			 "全球市场", "客户服务", "综合选股", "K线" };
	private final int[] hk_block_image_array={
			 R.drawable.zhanghuzhenduan, R.drawable.service_center, 
			 R.drawable.zonghexuangu, R.drawable.kline };


	// 底部工具菜单资源数组
	String[] menu_toolbar_name_array = { "加入自选" ,  "K线" , "L2", "研究",
			"更多" };
	/**
	 * Parallel to menu_toolbar_name_array; each position is the arg2 value handled by the
	 * non-market-6 branch of the toolbar switch.
	 */
	int[] menu_toolbar_image_array = { R.drawable.jiaruzixuan, R.drawable.kline,
			R.drawable.level2, R.drawable.yanjiu, R.drawable.more };
	// 更多菜单资源数组
	String[] menu_more_name_array = { "逐笔成交","成交统计", "个股撤单", 
			"十档报价", "明细", "买入","主页","自选","两股同列", "信息地雷","个股资料",
			"卖出" };
	/**
	 * Twelve entries, shown six per row in the more popup; positions 5 and 11 (buy and sell) share
	 * one trading branch.
	 */
	int[] menu_more_image_array = { R.drawable.zhubi,R.drawable.dakanpan, R.drawable.geguchedan,
			R.drawable.buysell10,
			R.drawable.trade_detail, R.drawable.buy,
			R.drawable.home,R.drawable.zixuan,R.drawable.two_stock_com,
			R.drawable.infomine,R.drawable.stockinfo,R.drawable.sell };
	// ~~~~~~~~~~~~~~~~~~~~界面参数
	// 底部工具菜单
	GridView toolbarGrid;
	// 底部菜单条“更多”菜单界面
	private PopupWindow popup;
	private ViewFlipper mViewFlipper;
	private LinearLayout mLayout;
	GridView mGridView;
	// L2信息菜单
	private PopupWindow l2popup;
	private ViewFlipper l2mViewFlipper;
	private LinearLayout l2mLayout;
	GridView l2mGridView;
	String stkName = "";
	/**
	 * Type 1 combined with code 399001 or 1A0001 selects the wider field request in requestData;
	 * types 1 and 9 are refused by the buy/sell menu.
	 */
	byte stockType = 2;// 证券类型，主要用于区分指数还是股票

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// With extras, an empty or missing code falls back to 000001, and missing bytes default to
		// market 1 and type 2.
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			stockCode = bundle.getString("stkCode");
			if (stockCode == null || stockCode.length() == 0)
				stockCode = "000001";
			stockMarketID = bundle.getByte("stkMarketID", (byte) 1);
			stkName = bundle.getString("stkName");
			stockType = bundle.getByte("stkType", (byte) 2);
		}

		// Orientation is read once into temp and passed to initViews, so the panel's land-screen
		// flag matches the layout inflated here.
		int temp = this.getResources().getConfiguration().orientation;
		if (temp == Configuration.ORIENTATION_LANDSCAPE) {// 横屏
			setContentView(R.layout.minchart_layout_land);
		} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {// 竖屏
			setContentView(R.layout.minchart_layout);
		}

		minInstans = this;// 查杀屏幕使用
		cleanData();
		maxPrice = 0;
		minPrice = 0;
		initViews(temp);

		// The size adjustment is posted to reinitControlHandler except when SCREEN_TYPE is "WVAG";
		// onConfigurationChanged posts it in every case.
		if (!AppInfo.SCREEN_TYPE.equals("WVAG")) {
			Message ms = new Message();
			reinitControlHandler.sendMessage(ms);
		}
		// The thread only posts a "request" message, so requestData itself runs on the thread that
		// owns initWebViewHandler.
		new RequestData().start();
	}

	/**
	 * Binds the views of whichever layout was just inflated and rebuilds both popups and the
	 * toolbar adapter, so it must follow every setContentView; onCreate and onConfigurationChanged
	 * both call it. temp is the orientation the caller read.
	 */
	private void initViews(int temp) {
		backLogo = (ImageView) findViewById(R.id.backLogo);
		backLogo.setOnTouchListener(this);
		queryLogo = (ImageView) findViewById(R.id.queryLogo);
		queryLogo.setOnTouchListener(this);
		mc = (MinChart) findViewById(R.id.myminchart);
		mc.setStockType(stockType, stockMarketID);
		mc.setListener(this);
		minfoAndPrice = (MinInfoAndPrice) findViewById(R.id.myMinInfoAndPrice);
		minfoAndPrice.setListener(this);
		if (temp == Configuration.ORIENTATION_LANDSCAPE) {// 横屏
			minfoAndPrice.setScreenLandFlag(true);
		} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {// 竖屏
			minfoAndPrice.setScreenLandFlag(false);
		}

		// Both popups are created before the toolbar listener is attached; the listener only shows
		// a popup when it is non-null.
		initL2PopupMenu();
		initPopupMenu();
		toolbarGrid = (GridView) findViewById(R.id.GridView_toolbar);
		toolbarGrid.setBackgroundResource(R.drawable.bottom_bg);
		toolbarGrid.setNumColumns(5);
		toolbarGrid.setGravity(Gravity.CENTER);
		toolbarGrid.setHorizontalSpacing(5);
		if(stockMarketID == 6){
			toolbarGrid.setAdapter(getMenuAdapter(menu_toolbar_HKname_array,
					menu_toolbar_HKimage_array));
		}else{
			toolbarGrid.setAdapter(getMenuAdapter(menu_toolbar_name_array,
					menu_toolbar_image_array));
		}
		toolbarGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// For market 6, every choice except "more" opens HomeViewActivity, forwards a tab
				// selection to its static HomeInstance and finishes this screen.
				if(stockMarketID == 6){
					switch (arg2) {
					case 0:
						Intent intent = new Intent();
						intent.setClass(MinChartActivity.this, HomeViewActivity.class);
						startActivity(intent);
						MinChartActivity.this.finish();
						break;
					case 1:// 自选
						intent = new Intent();
						intent.setClass(MinChartActivity.this, HomeViewActivity.class);
						startActivity(intent);
						HomeViewActivity.HomeInstance.OnAction(null, 1, 2);// 自选
						MinChartActivity.this.finish();
						break;
					case 2://资讯
						intent = new Intent();
						intent.setClass(MinChartActivity.this,  HomeViewActivity.class);
						startActivity(intent);
						HomeViewActivity.HomeInstance.OnAction(null, 1, 0);// 资讯
						MinChartActivity.this.finish();
						break;
					case 3:
						intent = new Intent();
						intent.setClass(MinChartActivity.this,  HomeViewActivity.class);
						startActivity(intent);
						HomeViewActivity.HomeInstance.OnAction(null, 1, 1);// 交易
						MinChartActivity.this.finish();
						break;
					case 4://更多
						// A second tap on the same item dismisses the popup. Showing it with
						// Gravity.BOTTOM and a y offset equal to the toolbar height places it
						// directly above the toolbar.
						if (popup != null) {
							if (popup.isShowing()) {
								popup.dismiss();
							} else {
								int pos = toolbarGrid.getHeight();
								popup.showAtLocation(
										findViewById(R.id.myminchart),
										Gravity.BOTTOM, 0, pos);
							}
						}
					
						break;

					default:
						break;
					}
				}else{
				switch (arg2) {
				case 0:
					Stock stk = new Stock();
					stk.setMarketID(stockMarketID);
					stk.setStockCode(stockCode);
					stk.setStockName(stkName);
					String ss = stkName + " " + stockCode;
					// When addMyStocks returns false, the stock was already in the list, and the
					// toast says so instead of confirming an addition.
					if (AppInfo.addMyStocks(stk)) {
						ss += "添加到入自选股！";
					} else {
						ss += "是自选股，无需添加！";
					}
					Toast.makeText(getApplicationContext(), ss, Toast.LENGTH_SHORT).show();
					break;
				case 1:// K线
					// The K-line screen gets the same four extras that onCreate reads, and this
					// activity finishes once that screen is started.
					AppView intent = new AppView();
					Bundle mBundle = new Bundle();
					mBundle.putString("stkName", stkName);
					mBundle.putString("stkCode", stockCode);
					mBundle.putByte("stkMarketID", stockMarketID);
					mBundle.putByte("stkType", stockType);
					intent.putExtras(mBundle);
					intent.OnChangeActivity(MinChartActivity.this, 2);
					startActivity(intent);
					MinChartActivity.this.finish();
					break;
				case 2:// L2
					if (l2popup != null) {
						if (l2popup.isShowing()) {
							l2popup.dismiss();
						} else {
							int pos = toolbarGrid.getHeight();
							l2popup.showAtLocation(
									findViewById(R.id.myminchart),
									Gravity.BOTTOM, 0, pos);
						}
					}
					break;
				case 3:
					// The research page URL is the base address from AppInfo plus the stock code
					// and the configured article count.
					String url = AppInfo.m_strCJisInfo_ListArticleByCode_Html
							+ "&code=" + stockCode
							+ "&cnt=" + AppInfo.m_nCjisInfo_ListArticleByCode_Cnt;

					intent = new AppView();
					mBundle = new Bundle();
					mBundle.putString("title", "个股研究");
					mBundle.putString("url", url);
					intent.putExtras(mBundle);
					intent.OnChangeActivity(MinChartActivity.this, 7);
					startActivity(intent);
					break;
				case 4:// 更多
					if (popup != null) {
						if (popup.isShowing()) {
							popup.dismiss();
						} else {
							int pos = toolbarGrid.getHeight();
							popup.showAtLocation(
									findViewById(R.id.myminchart),
									Gravity.BOTTOM, 0, pos);
						}
					}
					break;

				default:
					break;
				}
				}
			}
		});
		
		// The title shows the intent's name at first; the "updateTitle" message replaces it with
		// the name from the server's CodeInfo.
		titleView = (TextView) findViewById(R.id.TitleText);
		titleView.setText(stkName + " " + stockCode);

	}


	/**
	 * Switches the screen to another security in place. It updates the identity fields, title and
	 * chart type, rebuilds the toolbar and the more popup for the new market, and drops the cached
	 * data so a rotation cannot replay the previous security's chart. It sends no request itself.
	 */
	public void changeStock(String code, String name,byte market,byte type) {
		stockCode = code;
		stkName = name;
		stockMarketID = market;
		stockType = type;
		titleView.setText(stkName + " " + stockCode);
		mc.setStockType(stockType, market);
		
		if(stockMarketID == 6){
			toolbarGrid.setAdapter(getMenuAdapter(menu_toolbar_HKname_array,
					menu_toolbar_HKimage_array));
			initPopupMenu();
		}else{
			initPopupMenu();
			toolbarGrid.setAdapter(getMenuAdapter(menu_toolbar_name_array,
					menu_toolbar_image_array));
		}
  
		cleanData();
	}

	/**
	 * Posts a single "request" message and ends; initWebViewHandler makes the actual request.
	 */
	class RequestData extends Thread {
		@Override
		public void run() {
			Message ms = new Message();
			ms.obj = "request";
			initWebViewHandler.sendMessage(ms);
		}
	}

	/**
	 * Handles two kinds of message. "request" calls requestData only while the screen is shown and
	 * no L2 notice redirect has happened. "updateTitle" copies the name from m_CodeInfo, which
	 * dispatch assigns before posting.
	 */
	private Handler initWebViewHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if ("request".equals(msg.obj)) {
				if (isShow && !L2noticeFlag) {
					requestData();
				}
			} else if ("updateTitle".equals(msg.obj)) {
				String ss = m_CodeInfo.m_sName + " " + m_CodeInfo.m_sCode;
				stkName = m_CodeInfo.m_sName;
				titleView.setText(ss);
			}
		}
	};

	/**
	 * Cancels every running flash subscription, shows the waiting dialog and resets the stored
	 * price range, then subscribes to minute data with four fresh order IDs. Only the fourth ID is
	 * kept, for matching the info-marker reply in dispatch. closeWait runs when MinData arrives or
	 * an error is reported.
	 */
	private void requestData() {
		QuoteDataEng.getInstance().flashAllCancel();
		showWaiting();
		maxPrice = 0;// 保存最高价
		minPrice = 0;
		short orderID = QuoteDataEng.getInstance().getOrderID();
		short orderid1 = QuoteDataEng.getInstance().getOrderID();
		short orderid2 = QuoteDataEng.getInstance().getOrderID();
		orderid3 = QuoteDataEng.getInstance().getOrderID();
		// Type 1 with code 399001 or 1A0001 gets five field indexes instead of four and turns on
		// MinChart's Rdp mode; dispatch repeats the same test when data arrives.
		if (stockType == 1
				&& ("399001".equals(stockCode) || "1A0001".equals(stockCode))) {// 指数
			byte[] fieldIndexsRdp = new byte[] { 1, 4, 2, 3, 7 };
			QuoteDataEng.getInstance().addUniMin(stockCode,
					stockMarketID,
					(short) -1,
					fieldIndexsRdp,
					new short[] { 0, 4, 5, 6, 7, 8, 33, 34, 37 }, (byte) 3,
					(byte) 1, 0L, this, orderID, orderid1, orderid2, orderid3);
			mc.setIsRdp(true);
		} else {
			byte[] fieldIndexs = new byte[] { 1, 4, 2, 3 };
			QuoteDataEng.getInstance().addUniMin(stockCode,
					stockMarketID,
					(short) -1,
					fieldIndexs,
					new short[] { 0, 4, 5, 6, 7, 8, 33, 34, 37 }, (byte) 3,
					(byte) 1, 0L, this, orderID, orderid1, orderid2, orderid3);
			mc.setIsRdp(false);

		}

	}

	/**
	 * Sorts QuoteDataEng replies by payload type and ignores null payloads.
	 */
	@Override
	public void dispatch(int OrderID, Object arg) {
		if (arg != null) {
			if (arg instanceof MinData) {
				MinData md = (MinData) arg;
				mdT = md;
				// minPointsLen - 1 is the index of the last point received; for example, 241
				// points give 240. That index is passed to updateAddMinData with the same order ID
				// and field indexes.
				short indexT = (short) (md.minPointsLen - 1);
				QuoteDataEng.getInstance().updateAddMinData(
						stockCode, stockMarketID, indexT, md.fieldIndexes,
						this, (short) OrderID);
				// m_CodeInfo must be assigned before the "updateTitle" message is sent, because
				// the handler reads it.
				m_CodeInfo = md.m_CodeInfo;
				Message ms = new Message();
				ms.obj = "updateTitle";
				initWebViewHandler.sendMessage(ms);
				if (mc != null) {
					if (stockType == 1
							&& ("399001".equals(stockCode) || "1A0001"
									.equals(stockCode))) {
						mc.setIsRdp(true);
					} else {
						mc.setIsRdp(false);
					}
					// The chart gets the high and low from the last PriceData, or 0 and 0 if no
					// PriceData has arrived since requestData.
					mc.setData((MinData) arg, maxPrice, minPrice);
				}
				closeWait();
			} else if (arg instanceof PriceData) {
				PriceData pd = (PriceData) arg;
				pdT = pd;
				// High and low are kept for the next MinData and for the redraw after rotation;
				// the price panel updates at once.
				maxPrice = pd.stockInfo.m_nHigh;
				minPrice = pd.stockInfo.m_nLow;
				minfoAndPrice.setData(pd);

			} else if (arg instanceof RelInfoData) {
				RelInfoData rinfoData = (RelInfoData) arg;
				// OrderID is cast to short to compare with orderid3. A match means marker XML; any
				// other order is treated as stock-profile text.
				if ((short) OrderID == orderid3) {
					InputStream baos = new ByteArrayInputStream(
							rinfoData.xmlData.getBytes());
					infosMine = minfoAndPrice.parserStructDOM(baos);
					int len = infosMine.size();
					// len > 2 means at least one full triple. len / 3 drops an incomplete trailing
					// triple, so 7 entries give 2 markers.
					if (len > 2) {
						int[] infoPoss = new int[infosMine.size() / 3];
						for (int i = 0; i < len / 3; i++) {
							String ss = infosMine.elementAt(i * 3 + 2);// 例20120105075002
							// Characters 8-9 hold the hour and 10-11 the minute, giving minutes
							// since midnight; a stamp with 0935 at those places yields 9*60+35 =
							// 575. A stamp of another length, or one that fails to parse, leaves
							// its slot at 0.
							if (ss.length() == 14) {
								try {
									int hour = Integer.parseInt(ss.substring(8,
											10));// 小时
									int minis = hour
											* 60
											+ Integer
													.parseInt(ss.substring(10,
															12));// 分钟

									infoPoss[i] = minis;
								} catch (Exception e) {

								}
							}
						}
						// infoMines keeps the positions so onConfigurationChanged can restore the
						// markers on the new chart.
						if (mc != null) {
							infoMines = infoPoss;
							mc.setInfoMinePos(infoPoss);
						}
					} else {
						if (mc != null) {
							infoMines = null;
							mc.setInfoMinePos(null);
						}
					}
				} else {
					rinfoDataT = rinfoData.xmlData;
					minfoAndPrice.setStockInfo(rinfoData.xmlData);
				}
				// Each RelInfoData reply ends its HTTP order once handled, whichever branch took
				// it.
				QuoteDataEng.getInstance().cancelHttpOrder((short) OrderID);
			}
		}
	}

	// 网络请求错误处理
	@Override
	public void errorReport(String info) {
		// Hands the text to showErrorHandler so the dialogs are shown on the main thread.
		Message msg = new Message();
		msg.obj = info;
		showErrorHandler.sendMessage(msg);
	}

	/**
	 * Closes the waiting dialog first. For "goto::error::", it strips the 13-character prefix and
	 * shows the rest. For "goto::html::" or "goto::page::", it opens GTLoginAuthActivity with the
	 * full string as url, once, by setting L2noticeFlag. Any other text is shown as it stands.
	 */
	private Handler showErrorHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			closeWait();
			String info = msg.obj.toString();
			if (info.startsWith("goto::error::")) {
				showAlertDialog(info.substring(13));
			} else if (info.startsWith("goto::html::")
					|| info.startsWith("goto::page::")) {
				if (isShow && !L2noticeFlag) {
					L2noticeFlag = true;
					Intent intent1 = new Intent();
					Bundle mBundle = new Bundle();
					mBundle.putString("title", "L2提示");
					mBundle.putString("url", info);
					intent1.putExtras(mBundle);
					intent1.setClass(MinChartActivity.this,
							GTLoginAuthActivity.class);
					startActivity(intent1);
				}
			} else {
				showAlertDialog(info);
			}

		}

	};

	@Override
	protected void onDestroy() {
		// Nulls the static handle before the base class tears the activity down.
		minInstans = null;// 查杀屏幕使用
		super.onDestroy();
	}

	// 清除保存的数据
	private void cleanData() {
		mdT = null;// 保存分时数据，用于切换屏幕时候对分时类控件进行初始化
		pdT = null;// 保存价格信息数据，用于切换屏幕时候对分时价格信息控件进行初始化
		rinfoDataT = null;// 保存个股资料数据，用于切换屏幕时候对个股资料控件进行初始化
		// Only the cached marker positions are cleared here; the parsed entries in infosMine are
		// kept.
		infoMines = null;
	}

	// 设置个股资料数据
	public void setCjisInfoData(String data) {
		// Only stores the text for the rotation replay; it does not update minfoAndPrice.
		rinfoDataT = data;
	}

	// 接口
	@Override
	public void OnAction(BaseControl self, int type, Object arg) {
		// Type 0 comes from the info-marker dialog with the chosen row. The URL sits at row*3+1,
		// so row 2 reads entry 7, and nothing happens if that index is past the end of the list.
		// Type 1 uses arg's string form as the profile URL. Both append AppInfo.getKeyInfo("&").
		if (type == 0) {
			int index = (Integer) arg * 3 + 1;
			if (infosMine != null && index < infosMine.size()) {
				AppView intent1 = new AppView();
				intent1.OnChangeActivity(this, 1);
				Bundle mBundle = new Bundle();
				mBundle.putString("title", "信息地雷");
				mBundle.putString("url", infosMine.elementAt(index)
						+ AppInfo.getKeyInfo("&"));
				intent1.putExtras(mBundle);
				startActivity(intent1);
			}
		} else if (type == 1) {// 个股资料
			AppView intent1 = new AppView();
			intent1.OnChangeActivity(this, 1);
			Bundle mBundle = new Bundle();
			mBundle.putString("title", "个股资讯");
			mBundle.putString("url", arg.toString() + AppInfo.getKeyInfo("&"));
			intent1.putExtras(mBundle);
			startActivity(intent1);

		}
	}

	// 创建更多菜单
	private void initPopupMenu() {
		// Builds a new more popup on each call, replacing the previous one. Market 6 gets four
		// columns for its four entries; other markets get six columns for twelve entries.
		mViewFlipper = new ViewFlipper(this);
		mLayout = new LinearLayout(this);
		mLayout.setOrientation(LinearLayout.VERTICAL);

		mGridView = new GridView(this);
		mGridView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		mGridView.setSelector(R.drawable.toolbar_menu_item);
		if(stockMarketID == 6){
			mGridView.setNumColumns(4);
		}else{
			mGridView.setNumColumns(6);
		}
		mGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		mGridView.setVerticalSpacing(5);
		mGridView.setHorizontalSpacing(5);
		mGridView.setGravity(Gravity.CENTER);
		if(stockMarketID==6){
			mGridView.setAdapter(getMenuAdapter(hk_block_name_array,
					hk_block_image_array));
		}else{
			mGridView.setAdapter(getMenuAdapter(menu_more_name_array,
					menu_more_image_array));
		}

		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Market 6 entries 0-2 forward a tab selection to HomeViewActivity and finish this
				// screen; entry 3 opens the K-line screen.
				if(stockMarketID==6){
				switch (arg2) {

				case 0:
					Intent intent = new Intent();
					intent.setClass(MinChartActivity.this, HomeViewActivity.class);
					startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null,1,4);
					popup.dismiss();
					MinChartActivity.this.finish();
					break;
				case 1:
					intent = new Intent();
					intent.setClass(MinChartActivity.this, HomeViewActivity.class);
					startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null,1,5);
					popup.dismiss();
					MinChartActivity.this.finish();
					break;
				case 2:
					intent = new Intent();
					intent.setClass(MinChartActivity.this, HomeViewActivity.class);
					startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null,1,3);
					popup.dismiss();
					MinChartActivity.this.finish();
					break;
				case 3:// K线
					gotoChart(2);
					popup.dismiss();
					MinChartActivity.this.finish();
					break;

				default:
					break;
				}
				
				}else{
				// The chart entries here call gotoChart without finishing, so this screen stays
				// underneath them.
				switch (arg2) {
				case 0:// 逐笔成交
					gotoChart(5);
					popup.dismiss();
					break;
				case 1:// 成交统计
					gotoChart(6);
					popup.dismiss();
					break;
				case 2:// 个股撤单
					gotoChart(9);
					popup.dismiss();
					break;
				case 3:// 十档报价
					gotoChart(3);
					popup.dismiss();
					break;
				case 4:// 今日明细
					gotoChart(4);
					popup.dismiss();
					break;
				case 5:// 买入
				case 11://卖出
					popup.dismiss();
					// The checks run in order, and each break leaves the switch: first the
					// experience version, then security type 1 or 9 (refused), then a logged-in
					// normal account, then a logged-in margin account, and otherwise the login
					// screen. arg2 == 5 maps buy to 0 and sell to 1.
					if (RecordStoreManager.getInstance().readRecord("isExperienceVer").equals("YES")) {// 体验版本				
						showExperienceAlertDialog();
						break;
					} 
					if(stockType == 1 || stockType ==9){// 指数无法进行交易
						showAlertDialog("此品种不能买卖");
						break;
					}
					// Normal-account credentials come from TradeHomeActivity's static fields with
					// loginType "R"; the margin branch uses MarginHomeActivity's fields with "M".
					if (TradeLoginActivity.isNormalAccount() && AppInfo.hasLogin) {// 普通账户
						Intent intent = new Intent();
						Bundle mBundle = new Bundle();
						mBundle.putInt("buysellIndex", arg2 == 5 ? 0 : 1);
						mBundle.putString("stockCode", stockCode);
						mBundle.putInt("userType",
								TradeHomeActivity.userType);
						mBundle.putString("userName",
								TradeHomeActivity.userName);
						mBundle.putString("password",
								TradeHomeActivity.password);
						mBundle.putString("loginType", "R");
						intent.putExtras(mBundle);
						intent.setClass(MinChartActivity.this, TradeBuySellActivity.class);
						startActivity(intent);
						
						
					} else if (TradeLoginActivity.isMarginAccount()
								&& AppInfo.hasMarginLogin) {
							// 融资融券
						Intent intent = new Intent();
						Bundle mBundle = new Bundle();
						mBundle.putInt("buysellIndex", arg2 == 5 ? 0 : 1);
						mBundle.putString("stockCode", stockCode);
						mBundle.putInt("userType",
								MarginHomeActivity.m_nUserType);
						mBundle.putString("userName",
								MarginHomeActivity.m_strUserName);
						mBundle.putString("password",
								MarginHomeActivity.m_strPassword);
						mBundle.putString("loginType", "M");
						intent.putExtras(mBundle);
						intent.setClass(MinChartActivity.this, TradeBuySellActivity.class);
						startActivity(intent);
										
					} else {
						// Without a usable login, TradeLoginActivity receives the code and the
						// buy/sell choice as tradeType.
						Intent intent = new Intent();
						Bundle mBundle = new Bundle();
						mBundle.putString("stockCode", stockCode);
						mBundle.putInt("tradeType", arg2 == 5 ? 0 : 1);
						intent.putExtras(mBundle);
						intent.setClass(MinChartActivity.this,TradeLoginActivity.class);
						startActivity(intent);
						

					}
					

						break;
				case 6:// 主页
					gotoChart(8);
					popup.dismiss();
					MinChartActivity.this.finish();
					break;
				case 7:// 自选
					Intent intent = new Intent();
					intent.setClass(MinChartActivity.this, HomeViewActivity.class);
					startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 2);// 自选
					popup.dismiss();
					MinChartActivity.this.finish();
					break;
				case 8:// 两股同列
					// The current security is published through the static AppInfo.current_stk
					// before StockLookUpActivity opens in comparison mode.
					AppInfo.current_stk = new CodeInfo();
					AppInfo.current_stk.m_sName = stkName;
					AppInfo.current_stk.m_sCode = stockCode;
					AppInfo.current_stk.m_bMarket = stockMarketID;
					AppInfo.current_stk.m_bType = stockType;
					Intent intent1 = new Intent();
					Bundle mBundle1 = new Bundle();
					mBundle1.putBoolean("twoStockCompFlag", true);
					intent1.putExtras(mBundle1);
					intent1.setClass(MinChartActivity.this, StockLookUpActivity.class);
					startActivity(intent1);
					popup.dismiss();
					break;
				case 9:// 信息地雷
					if (infosMine != null && infosMine.size() != 0) {
						// removeDialog drops the cached managed dialog, so showDialog calls
						// onCreateDialog again with the current markers; without it, a dialog
						// built from an earlier list would be reused.
						removeDialog(0);
						showDialog(0);
					} else {
						showAlertDialog("此品种暂无信息地雷！");
					}
					popup.dismiss();
					break;
				case 10:// 个股资料
					popup.dismiss();
					// The F10 profile URL is the AppInfo base address plus the code and the key
					// info.
					String url = AppInfo.ADD_StockInfoF10 + "&code="
							+ stockCode + AppInfo.getKeyInfo("&");
					AppView intent_take = new AppView();
					Bundle bundle_take = new Bundle();
					bundle_take.putString("title", "个股资料");
					bundle_take.putString("url", url);
					intent_take.putExtras(bundle_take);
					intent_take.OnChangeActivity(MinChartActivity.this, 7);
					startActivity(intent_take);
					break;

				default:
					popup.dismiss();
					break;
				}
				
				}
			}
		});

		mLayout.addView(mGridView);

		mViewFlipper.addView(mLayout);
		mViewFlipper.setFlipInterval(60000);

		popup = new PopupWindow(mViewFlipper,
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		popup.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.menu_bg));
		popup.setFocusable(true);
		popup.update();
	}

	// l2菜单
	private void initL2PopupMenu() {
		// Builds the five-entry L2 popup, whose contents do not depend on the market. Every entry
		// starts its chart screen and finishes this one; entries 0, 1, 3 and 4 build the same
		// extras as gotoChart, inline.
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
		String[] l2menu_more_name_array = { "逐笔成交","成交统计",  "个股撤单",
				"十档报价","L2明细" };
		int[] l2menu_more_image_array = { R.drawable.zhubi,R.drawable.dakanpan, R.drawable.geguchedan,
				R.drawable.buysell10,
				R.drawable.trade_detail };
		l2mGridView.setAdapter(getMenuAdapter(l2menu_more_name_array,
				l2menu_more_image_array));

		l2mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				if (arg2 == 0) {
					AppView intent = new AppView();
					Bundle mBundle = new Bundle();
					mBundle.putString("stkName", stkName);
					mBundle.putString("stkCode", stockCode);
					mBundle.putByte("stkMarketID", stockMarketID);
					mBundle.putByte("stkType", stockType);
					intent.putExtras(mBundle);
					intent.OnChangeActivity(MinChartActivity.this, 5);
					startActivity(intent);
					l2popup.dismiss();
					MinChartActivity.this.finish();
				}
				if (arg2 == 1) {
					AppView intent = new AppView();
					Bundle mBundle = new Bundle();
					mBundle.putString("stkName", stkName);
					mBundle.putString("stkCode", stockCode);
					mBundle.putByte("stkMarketID", stockMarketID);
					mBundle.putByte("stkType", stockType);
					intent.putExtras(mBundle);
					intent.OnChangeActivity(MinChartActivity.this, 6);
					startActivity(intent);
					l2popup.dismiss();
					MinChartActivity.this.finish();
				}
				if (arg2 == 2) {// 个股撤单
					gotoChart(9);
					l2popup.dismiss();
					MinChartActivity.this.finish();
				}
				if (arg2 == 3) {// 十档报价
					AppView intent = new AppView();
					Bundle mBundle = new Bundle();
					mBundle.putString("stkName", stkName);
					mBundle.putString("stkCode", stockCode);
					mBundle.putByte("stkMarketID", stockMarketID);
					mBundle.putByte("stkType", stockType);
					intent.putExtras(mBundle);
					intent.OnChangeActivity(MinChartActivity.this, 3);
					startActivity(intent);
					l2popup.dismiss();
					MinChartActivity.this.finish();
				}
				if (arg2 == 4) {// l2明细
					AppView intent = new AppView();
					Bundle mBundle = new Bundle();
					mBundle.putString("stkName", stkName);
					mBundle.putString("stkCode", stockCode);
					mBundle.putByte("stkMarketID", stockMarketID);
					mBundle.putByte("stkType", stockType);
					intent.putExtras(mBundle);
					intent.OnChangeActivity(MinChartActivity.this, 4);
					startActivity(intent);
					l2popup.dismiss();
					MinChartActivity.this.finish();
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
		l2popup.setFocusable(true);
		l2popup.update();

	}

	/**
	 * Opens chart screen chartIndex for the current security with the four extras onCreate reads.
	 * It neither dismisses a popup nor finishes, so callers do that as needed.
	 */
	private void gotoChart(int chartIndex) {
		AppView intent = new AppView();
		Bundle mBundle = new Bundle();
		mBundle.putString("stkName", stkName);
		mBundle.putString("stkCode", stockCode);
		mBundle.putByte("stkMarketID", stockMarketID);
		mBundle.putByte("stkType", stockType);
		intent.putExtras(mBundle);
		intent.OnChangeActivity(MinChartActivity.this, chartIndex);
		startActivity(intent);
	}

	@Override
	protected void onPause() {

		// With isShow false, a pending "request" message does nothing.
		isShow = false;
		super.onPause();
	}

	@Override
	protected void onResume() {
		isShow = true;
		// A new request is made only when isPause is set, and the flag is cleared first so a later
		// resume does not repeat the request.
		if (isPause) {// 上次是在暂停后返回
			isPause = false;
			new RequestData().start();
		}
		super.onResume();
	}

	public void showWaiting() {
		// The dialog is indeterminate and cancelable, so back dismisses it; it is stored in the
		// inherited dialog field.
		dialog = ProgressDialog.show(MinChartActivity.this, "", "正在请求数据...",
				true, true);
	}

	@Override
	protected void reinitControlsSize() {
		// 增加屏幕区分代码
		boolean HVGAFlag = false;
		boolean SWVGAFlag = false;
		boolean S4VGAFlag = false;
		if (AppInfo.SCREEN_TYPE.equals("HVGA")) {
			HVGAFlag = true;
		} else if (AppInfo.SCREEN_TYPE.equals("SWVAG")) {
			SWVGAFlag = true;
		} else if (AppInfo.SCREEN_TYPE.equals("S4VGA")) {
			S4VGAFlag = true;
		}

		LinearLayout lyTitle = (LinearLayout) findViewById(R.id.MyTitleLayout);
		ViewGroup.LayoutParams lp_lyTitle = lyTitle.getLayoutParams();

		// Fixed pixel sizes per screen type: the title is 30, 70 or 90. In landscape the price
		// panel width, or in portrait the info row height, is 120, 200 or 250.
		if (HVGAFlag) {
			lp_lyTitle.height = 30;

			if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {// 横屏
				ViewGroup.LayoutParams lp_lyInfoAndPrice = minfoAndPrice.getLayoutParams();
				lp_lyInfoAndPrice.width = 120;
				minfoAndPrice.setLayoutParams(lp_lyInfoAndPrice);
			} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {// 竖屏

				// 调整分时信息和价格的大小
				LinearLayout ly_PriceAndInfo = (LinearLayout) findViewById(R.id.myminHorizontalLayout);
				ViewGroup.LayoutParams lp_ly_PriceAndInfo = ly_PriceAndInfo.getLayoutParams();
				lp_ly_PriceAndInfo.height = 120;
				ly_PriceAndInfo.setLayoutParams(lp_ly_PriceAndInfo);
			}
			// HVGA only sets the large price height; the other two types set price widths instead.
			if (minfoAndPrice != null) {
				minfoAndPrice.setPriceBigHeight(40);
			}

		} else if (SWVGAFlag) {
			lp_lyTitle.height = 70;

			if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {// 横屏
				ViewGroup.LayoutParams lp_lyInfoAndPrice = minfoAndPrice.getLayoutParams();
				lp_lyInfoAndPrice.width = 200;
				minfoAndPrice.setLayoutParams(lp_lyInfoAndPrice);
			} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {// 竖屏

				// 调整分时信息和价格的大小
				LinearLayout ly_PriceAndInfo = (LinearLayout) findViewById(R.id.myminHorizontalLayout);
				ViewGroup.LayoutParams lp_ly_PriceAndInfo = ly_PriceAndInfo.getLayoutParams();
				lp_ly_PriceAndInfo.height = 200;
				ly_PriceAndInfo.setLayoutParams(lp_ly_PriceAndInfo);
			}

			if (minfoAndPrice != null) {
				minfoAndPrice.setPriceWidth(200, 80);
			}
		} else if (S4VGAFlag) {
			lp_lyTitle.height = 90;

			if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {// 横屏
				ViewGroup.LayoutParams lp_lyInfoAndPrice = minfoAndPrice.getLayoutParams();
				lp_lyInfoAndPrice.width = 250;
				minfoAndPrice.setLayoutParams(lp_lyInfoAndPrice);
			} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {// 竖屏

				// 调整分时信息和价格的大小
				LinearLayout ly_PriceAndInfo = (LinearLayout) findViewById(R.id.myminHorizontalLayout);
				ViewGroup.LayoutParams lp_ly_PriceAndInfo = ly_PriceAndInfo.getLayoutParams();
				lp_ly_PriceAndInfo.height = 250;
				ly_PriceAndInfo.setLayoutParams(lp_ly_PriceAndInfo);
			}

			if (minfoAndPrice != null) {
				minfoAndPrice.setPriceWidth(250, 120);
			}
		}
		lyTitle.setLayoutParams(lp_lyTitle);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		// Titles are every third entry. The menu removes the dialog before each showDialog(0), so
		// the list is built from the entries of that moment.
		final String[] strS = new String[infosMine.size() / 3];
		for (int i = 0; i < strS.length; i++) {
			strS[i] = infosMine.elementAt(i * 3);
		}
		// strS is built before the switch, for every id. Only id 0 yields a dialog, and a row tap
		// passes its index to OnAction type 0, which reads that marker's URL.
		switch (id) {
		case 0:
			dialog = new AlertDialog.Builder(this)
					.setTitle("信息地雷")
					.setItems(strS, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							OnAction(mc, 0, which);
						}
					}).create();
			break;
		default:
			dialog = null;
			break;
		}
		return dialog;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// The layout is inflated again for the new orientation, and initViews rebinds everything,
		// so the views, popups and listeners are all new; the cached data is then replayed into
		// them.
		int temp = this.getResources().getConfiguration().orientation;
		if (temp == Configuration.ORIENTATION_LANDSCAPE) {// 横屏
			setContentView(R.layout.minchart_layout_land);
		} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {// 竖屏
			setContentView(R.layout.minchart_layout);
		}

		initViews(temp);

		Message ms = new Message();
		reinitControlHandler.sendMessage(ms);
		// mdT is drawn with the stored high and low. An empty profile string is skipped. infoMines
		// is passed even when null, which leaves the new chart without markers.
		if (mdT != null) {
			mc.setData(mdT, maxPrice, minPrice);
		}
		if (pdT != null) {
			minfoAndPrice.setData(pdT);
		}
		if (rinfoDataT != null && rinfoDataT.length() > 0) {
			minfoAndPrice.setStockInfo(rinfoDataT);
		}
		mc.setInfoMinePos(infoMines);

	}
	
	
	// 体验版本提醒dialog
	public void showExperienceAlertDialog() {
		// "Register" opens the registration page in GTLoginAuthActivity and finishes this screen;
		// "continue" only sets RESULT_CANCELED and leaves the screen open.
		new AlertDialog.Builder(this).setTitle("提示").setMessage("体验版不支持交易，请立即注册。").setPositiveButton("立即注册",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialoginterface, int i) {
                    	Intent intent = new Intent();
						Bundle mBundle = new Bundle();					
						mBundle.putString("title", "用户登录");
						mBundle.putString("url", AppInfo.ADD_QS_RegPage
								+ "?clientversion=" + "zt_android_3.5.2");
						intent.putExtras(mBundle);
						intent.setClass(MinChartActivity.this, GTLoginAuthActivity.class);
						startActivity(intent);
						MinChartActivity.this.finish();
                    }
                })
                .setNegativeButton("继续试用",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialoginterface, int i) {
                                setResult(RESULT_CANCELED);
                            }
                        }).show();
	}
	
}
