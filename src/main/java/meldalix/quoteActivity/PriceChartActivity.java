/*
 * Shows a real-time quote panel for one stock and acts as a hub that launches related chart,
 * trading and info screens. onCreate reads the stock from the intent extras, sizes the PriceChart
 * for the screen type and orientation, and wires a five-item toolbar and two popup grids. It then
 * starts a RequestData thread that posts "request" to initWebViewHandler. That handler calls
 * requestData only while isShow is set and L2noticeFlag is not. requestData asks QuoteDataEng for
 * a price snapshot with this activity as callback; results come back through dispatch, and
 * failures through errorReport and showErrorHandler. The flags isShow, isPause and L2noticeFlag
 * and the dialog are inherited fields shared by the lifecycle methods and both handlers.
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
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import dataStructure.PriceData;

import meldalix.control.PriceChart;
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

public class PriceChartActivity extends GtActivity implements
		QuoteDataInterface {

	/**
	 * Chart view looked up in onCreate; dispatch pushes each received PriceData into it.
	 */
	PriceChart priceChart;
	/**
	 * Defaults apply only when the intent carries no extras at all. With extras, a missing market
	 * falls back to 1, not 2.
	 */
	String stockCode = "002134";
	byte stockMarketID = 2;
	/**
	 * Stays null until the first PriceData arrives in dispatch; the "updateTitle" branch reads it.
	 */
	CodeInfo m_CodeInfo;
	/**
	 * requestData appends every order id it obtains from the engine.
	 */
	Vector<Short> orderList = new Vector<Short>();

	GridView toolbarGrid;

	String xmlData;

	/**
	 * Parallel arrays: entry i of the names pairs with entry i of the images, and position i is
	 * case i of the toolbar switch in onCreate.
	 */
	private String[] menu_toolbar_name_array = { "加入自选", "分时", "L2", "研究",
			"更多" };
	private int[] menu_toolbar_image_array = { R.drawable.jiaruzixuan,
			R.drawable.fenshi, R.drawable.level2, R.drawable.yanjiu,
			R.drawable.more };

	/**
	 * The ten "more" entries map by position to cases 0 to 9 of the listener in initPopupMenu, so
	 * reordering them changes which screen opens.
	 */
	private String[] menu_more_name_array = { "逐笔成交", "成交统计", "个股撤单", "明细",
			"买入", "主页", "K线", "两股同列", "个股资料", "卖出" };
	private int[] menu_more_image_array = { R.drawable.zhubi, R.drawable.dakanpan,
			R.drawable.geguchedan, R.drawable.trade_detail, R.drawable.buy,
			R.drawable.home, R.drawable.kline, R.drawable.two_stock_com,
			R.drawable.stockinfo, R.drawable.sell };

	private ViewFlipper mViewFlipper;
	private LinearLayout mLayout;
	private PopupWindow popup;
	GridView mGridView;
	
	private ViewFlipper l2mViewFlipper;
	private LinearLayout l2mLayout;
	private PopupWindow l2popup;
	GridView l2mGridView;
	
	String stkName = "";
	/**
	 * Types 1 and 9 are refused by the buy and sell entries of the "more" menu.
	 */
	byte stockType = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// If extras exist but the code is null or empty, the code falls back to "000001". The
		// market falls back to 1 and the type to 2.
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			stockCode = bundle.getString("stkCode");

			if (null == stockCode || stockCode.length() == 0) {
				stockCode = "000001";//设置默认代码
			}

			stockMarketID = bundle.getByte("stkMarketID", (byte) 1);
			stkName = bundle.getString("stkName");
			stockType = bundle.getByte("stkType", (byte) 2);
		}
		setContentView(R.layout.price_layout);

		priceChart = (PriceChart) findViewById(R.id.myPrice);
		// Passing the shorter screen side gives the chart the same value in either orientation.
		priceChart.setLeftPriceWid(Math.min(activityHei, activityWid));

		// The chart's landscape flag is only set for landscape or portrait; any other orientation
		// value leaves it untouched.
		int temp = getResources().getConfiguration().orientation;
		if (temp == Configuration.ORIENTATION_LANDSCAPE)
			priceChart.setScreenLandFlag(true);
		else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
			priceChart.setScreenLandFlag(false);

		backLogo = (ImageView) findViewById(R.id.backLogo);
		backLogo.setOnTouchListener(this);
		queryLogo = (ImageView) findViewById(R.id.queryLogo);
		queryLogo.setOnTouchListener(this);

		initL2PopupMenu();
		initPopupMenu();

		toolbarGrid = (GridView) findViewById(R.id.GridView_toolbar);
		ViewGroup.LayoutParams lpPriceChar = priceChart.getLayoutParams();

		// Chart height rules: HVGA uses activityHei - 76 in landscape and a fixed 510 in portrait.
		// Every other type uses activityHei - 166 (40 + 76 + 50), so an 800-pixel-high activity
		// gives 634. Non-"WVAG" screens also post to reinitControlHandler first.
		if (!AppInfo.SCREEN_TYPE.equals("WVAG")) {
			Message ms = new Message();
			reinitControlHandler.sendMessage(ms);
			
			if (AppInfo.SCREEN_TYPE.equals("HVGA")) {
				if (temp == Configuration.ORIENTATION_LANDSCAPE)
					lpPriceChar.height = activityHei - 76;
				else
					lpPriceChar.height = 510;
			}
			else
				lpPriceChar.height = activityHei - 40 - 76 - 50;
		}
		else
			lpPriceChar.height = activityHei - 40 - 76 - 50;
		priceChart.setLayoutParams(lpPriceChar);

		toolbarGrid.setBackgroundResource(R.drawable.bottom_bg);
		toolbarGrid.setNumColumns(5);
		toolbarGrid.setGravity(Gravity.CENTER);
		toolbarGrid.setHorizontalSpacing(5);
		toolbarGrid.setAdapter(getMenuAdapter(menu_toolbar_name_array,
				menu_toolbar_image_array));
		toolbarGrid.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				switch (position) {
				case 0:
					Stock stk = new Stock();
					stk.setMarketID(stockMarketID);
					stk.setStockCode(stockCode);
					stk.setStockName(stkName);
					
					// Toast text is name and code followed by either the "added" or the "already
					// present" message, depending on addMyStocks.
					String ss = stkName + " " + stockCode;
					if (AppInfo.addMyStocks(stk))
						ss += "添加到入自选股！";
					else
						ss += "是自选股，无需添加！";
					Toast.makeText(getApplicationContext(), ss,
							Toast.LENGTH_SHORT).show();
					break;
				case 1:
					// Opens chart index 0 for the same stock, then finishes so this screen is
					// replaced rather than stacked.
					gotoChart(0);
					finish();
					break;
				case 2: {
					// The toolbar height is used as the bottom offset so the popup sits just above
					// the toolbar instead of covering it.
					int pos = toolbarGrid.getHeight();					
					
					// A second tap on the same entry closes an open popup.
					if (l2popup != null) {
						if (l2popup.isShowing())
							l2popup.dismiss();
						else {
							
							// 需要指定Gravity，默认情况是center.
							l2popup.showAtLocation(findViewById(R.id.myPrice),
									Gravity.BOTTOM, 0,
									pos);
						}
					}
					break;
				}
				case 3: {
					// Research page URL is the configured base plus the code and the configured
					// article count as query parameters.
					String url = AppInfo.m_strCJisInfo_ListArticleByCode_Html
							+ "&code="
							+ stockCode
							+ "&cnt="
							+ AppInfo.m_nCjisInfo_ListArticleByCode_Cnt;

					AppView intent = new AppView();
					Bundle mBundle = new Bundle();
					mBundle.putString("title", "个股研究");
					mBundle.putString("url", url);
					intent.putExtras(mBundle);
					intent.OnChangeActivity(PriceChartActivity.this, 7);
					startActivity(intent);
					finish();
					break;
				}
				case 4:
					if (popup != null) {
						if (popup.isShowing())
							popup.dismiss();
						else {
							int pos = toolbarGrid.getHeight();
							
							// 需要指定Gravity，默认情况是center.
							popup.showAtLocation(findViewById(R.id.myPrice),
									Gravity.BOTTOM, 0,
									pos);
						}
					}
					break;
				default:
					break;
				}
			}
		});
		
		titleView = (TextView) findViewById(R.id.TitleText);
		titleView.setText(stkName + " " + stockCode);

		// First quote request; later ones come from onResume.
		new RequestData().start();
	}

	/**
	 * Does no network work itself: it only posts a message, so requestData runs on the handler's
	 * thread.
	 */
	class RequestData extends Thread {
		public void run() {
			Message ms = new Message();
			ms.obj = "request";
			initWebViewHandler.sendMessage(ms);			
		}
	}

	/**
	 * Created in a field initializer, so it is bound to the thread that built the activity. It
	 * handles two tags: "request" starts a fetch and "updateTitle" refreshes the title.
	 */
	private Handler initWebViewHandler = new Handler() {
		public void handleMessage(Message msg) {
			if ("request".equals(msg.obj)) {
				// Requests are skipped while the screen is hidden or after the L2 notice page was
				// opened.
				if (isShow && !L2noticeFlag) {
					requestData();
				}
			}
			else if ("updateTitle".equals(msg.obj)) {
				// m_CodeInfo is assigned in dispatch before this message is posted, so it is set
				// by the time this branch runs.
				titleView.setText(m_CodeInfo.m_sName + " "+ m_CodeInfo.m_sCode);
			}
		}
	};

	/**
	 * 请求实时价格的所有数据
	 */
	private void requestData() {

		// quote field ids to request; slot 0 stays 0
		short fieldIndex[] = new short[58];		
		// Slots 1 to 37 carry a fixed, non-sequential list of small ids; their order is the order
		// sent to the engine.
		fieldIndex[1] = 8;
		fieldIndex[2] = 35;
		fieldIndex[3] = 34;

		fieldIndex[4] = 3;
		fieldIndex[5] = 5;
		fieldIndex[6] = 4;
		fieldIndex[7] = 6;

		fieldIndex[8] = 7;
		fieldIndex[9] = 42;
		fieldIndex[10] = 33;
		fieldIndex[11] = 10;
		fieldIndex[12] = 9;
		fieldIndex[13] = 37;

		fieldIndex[14] = 11;
		fieldIndex[15] = 38;
		fieldIndex[16] = 39;
		fieldIndex[17] = 32;

		fieldIndex[18] = 12;
		fieldIndex[19] = 13;
		fieldIndex[20] = 14;
		fieldIndex[21] = 15;
		fieldIndex[22] = 16;
		fieldIndex[23] = 17;
		fieldIndex[24] = 18;
		fieldIndex[25] = 19;
		fieldIndex[26] = 20;
		fieldIndex[27] = 21;
		fieldIndex[28] = 22;
		fieldIndex[29] = 23;
		fieldIndex[30] = 24;
		fieldIndex[31] = 25;
		fieldIndex[32] = 26;
		fieldIndex[33] = 27;
		fieldIndex[34] = 28;
		fieldIndex[35] = 29;
		fieldIndex[36] = 30;
		fieldIndex[37] = 31;
		// Slots 38 to 57 carry the consecutive ids 400 to 419; slot n holds 362 + n.
		fieldIndex[38] = 400;
		fieldIndex[39] = 401;
		fieldIndex[40] = 402;
		fieldIndex[41] = 403;
		fieldIndex[42] = 404;
		fieldIndex[43] = 405;
		fieldIndex[44] = 406;
		fieldIndex[45] = 407;
		fieldIndex[46] = 408;
		fieldIndex[47] = 409;
		fieldIndex[48] = 410;
		fieldIndex[49] = 411;
		fieldIndex[50] = 412;
		fieldIndex[51] = 413;
		fieldIndex[52] = 414;
		fieldIndex[53] = 415;
		fieldIndex[54] = 416;
		fieldIndex[55] = 417;
		fieldIndex[56] = 418;
		fieldIndex[57] = 419;

		// Called before each new subscription is registered with the engine.
		QuoteDataEng.getInstance().flashAllCancel();
		
		// The progress dialog stays up until dispatch receives PriceData or the error handler runs
		// closeWait.
		showWaiting();
		// The same id is stored locally and handed to the engine with the request. dispatch
		// ignores the id it gets back and accepts any PriceData.
		short orderID = QuoteDataEng.getInstance().getOrderID();
		orderList.add(orderID);
		QuoteDataEng.getInstance().addSinglePrice(stockCode,
				stockMarketID, fieldIndex, this, orderID);
	}

	@Override
	public void dispatch(int OrderID, Object arg) {
		// Arguments of other types are ignored, leaving the waiting dialog open.
		if (arg instanceof PriceData) {
			closeWait();
			PriceData pData = (PriceData) arg;
			m_CodeInfo = pData.stockInfo.m_codeInfo;
			priceChart.setData(pData);
			Message ms = new Message();
			ms.obj = "updateTitle";
			initWebViewHandler.sendMessage(ms);
		}
	}

	/**
	 * Forwards the engine's message string to showErrorHandler, so the dialogs are built by the
	 * handler rather than by the caller.
	 */
	public void errorReport(String res) {
		
		Message msg = new Message();
		msg.obj = res;
		showErrorHandler.sendMessage(msg);
	}

	private Handler showErrorHandler = new Handler() {
		public void handleMessage(Message msg) {
			closeWait();
			String info = msg.obj.toString();
			// "goto::error::" is 13 characters, so "goto::error::timeout" shows "timeout". The
			// html and page prefixes pass the whole string as the URL and set L2noticeFlag, which
			// blocks later requests. While hidden, only the wait dialog closes.
			if (info.startsWith("goto::error::")) {
				showAlertDialog(info.substring(13));
			}
			else if (info.startsWith("goto::html::") || info.startsWith("goto::page::")) {
				if (isShow) {
					L2noticeFlag = true;
					Intent intent = new Intent();
					Bundle mBundle = new Bundle();
					mBundle.putString("title", "L2提示");
					mBundle.putString("url", info);
					intent.putExtras(mBundle);
					intent.setClass(PriceChartActivity.this,
							GTLoginAuthActivity.class);
					startActivity(intent);
				}
			}
			else
				showAlertDialog(info);
		}
	};

	/**
	 * Builds a flipper holding one vertical layout that holds a five-column grid of the ten "more"
	 * entries. It is wrapped in a focusable full-width popup; with the background drawable set,
	 * touches outside the popup close it.
	 */
	private void initPopupMenu() {
		mViewFlipper = new ViewFlipper(this);	
		mLayout = new LinearLayout(this);
		mLayout.setOrientation(LinearLayout.VERTICAL);
		
		mGridView = new GridView(this);
		mGridView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, 
				LayoutParams.WRAP_CONTENT));
		mGridView.setSelector(R.drawable.toolbar_menu_item);
		mGridView.setNumColumns(5);
		mGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		mGridView.setVerticalSpacing(10);
		mGridView.setHorizontalSpacing(10);
		mGridView.setPadding(10, 10, 10, 10);
		mGridView.setGravity(Gravity.CENTER);
		mGridView.setAdapter(getMenuAdapter(menu_more_name_array,
				menu_more_image_array));
	
		mGridView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Chart entries open these indices: 0→5, 1→6, 2→9, 3→4, 5→8 and 6→2. Each entry
				// closes the popup and then finishes this activity.
				switch (position) {
				case 0:	//逐笔成交
					gotoChart(5);
					popup.dismiss();
					finish();
					break;
				case 1: //成交统计
					gotoChart(6);
					popup.dismiss();
					finish();
					break;
				case 2: //个股撤单
					gotoChart(9);
					popup.dismiss();
					finish();
					break;
				case 3: //明细
					gotoChart(4);
					popup.dismiss();
					finish();
					break;
				// Buy and sell share this path; buy gives index 0 and sell gives 1. When the
				// record "isExperienceVer" is "YES", only the registration prompt appears.
				// Otherwise a logged-in normal account goes to the trade screen with type "R", a
				// logged-in margin account with type "M", and anyone else to the trade login
				// screen. None of these branches finishes this activity.
				case 4: //买入
				case 9: //卖出
					popup.dismiss();
					
					if (RecordStoreManager.getInstance().readRecord(
					"isExperienceVer").equals("YES")) {
						showExperienceAlertDialog();
					} else {
						if (stockType == 1 || stockType == 9) {
							showAlertDialog("此品种不能买卖");
							// Returning here skips the trade screens; the popup was already
							// dismissed above.
							return;
						}

						if (TradeLoginActivity.isNormalAccount()
								&& AppInfo.hasLogin) {
							Intent intent = new Intent();
							Bundle mBundle = new Bundle();
							mBundle.putInt("buysellIndex",
									(position == 4 ? 0 : 1));
							mBundle.putString("stockCode", stockCode);

							mBundle.putInt("userType",
									TradeHomeActivity.userType);
							mBundle.putString("userName",
									TradeHomeActivity.userName);
							mBundle.putString("password",
									TradeHomeActivity.password);
							mBundle.putString("loginType", "R");
							intent.putExtras(mBundle);
							intent.setClass(PriceChartActivity.this,
									TradeBuySellActivity.class);
							startActivity(intent);
						}
						else if (TradeLoginActivity.isMarginAccount()
								&& AppInfo.hasMarginLogin) {							
							Intent intent = new Intent();
							Bundle mBundle = new Bundle();
							mBundle.putInt("buysellIndex",
									(position == 4 ? 0 : 1));
							mBundle.putString("stockCode", stockCode);
							
							mBundle.putInt("userType",
									MarginHomeActivity.m_nUserType);
							mBundle.putString("userName",
									MarginHomeActivity.m_strUserName);
							mBundle.putString("password",
									MarginHomeActivity.m_strPassword);		
							mBundle.putString("loginType", "M");
							intent.putExtras(mBundle);
							intent.setClass(PriceChartActivity.this,
									TradeBuySellActivity.class);
							startActivity(intent);
						} 
						else {
							// 转到登录界面
							Intent intent = new Intent();
							Bundle mBundle = new Bundle();
							mBundle.putString("stockCode", stockCode);
							mBundle.putInt("tradeType",
									(position == 4 ? 0 : 1));
							intent.putExtras(mBundle);
							intent.setClass(PriceChartActivity.this,
									TradeLoginActivity.class);
							startActivity(intent);
						}
					}
					break;
				case 5:	//主页
					gotoChart(8);
					popup.dismiss();
					finish();
					break;
				case 6:	//k线
					gotoChart(2);
					popup.dismiss();
					finish();
					break;
				case 7: //两股同列
					// The current stock is stored in AppInfo.current_stk so the lookup screen
					// opened with twoStockCompFlag can pair a second stock with it.
					AppInfo.current_stk = new CodeInfo();
					AppInfo.current_stk.m_sName = stkName;
					AppInfo.current_stk.m_sCode = stockCode;
					AppInfo.current_stk.m_bMarket = stockMarketID;
					AppInfo.current_stk.m_bType = stockType;
				
					Intent intent = new Intent();
					Bundle mBundle = new Bundle();
					mBundle.putBoolean("twoStockCompFlag", true);
					intent.putExtras(mBundle);
					intent.setClass(PriceChartActivity.this,
							StockLookUpActivity.class);
					startActivity(intent);
					popup.dismiss();
					finish();
					break;
				case 8: { //个股资料
					popup.dismiss();
					
					// F10 page URL is the base plus the code plus whatever getKeyInfo appends
					// after "&".
					String url = AppInfo.ADD_StockInfoF10
					+ "&code="
					+ stockCode
					+ AppInfo.getKeyInfo("&");
					
					AppView intent1 = new AppView();
					Bundle mBundle1 = new Bundle();
					mBundle1.putString("title", "个股资料");
					mBundle1.putString("url", url);
					intent1.putExtras(mBundle1);
					intent1.OnChangeActivity(PriceChartActivity.this, 7);
					startActivity(intent1);
					
					finish();
					break;
				}
				default:
					popup.dismiss();
					break;
				}
			}
		});
		mLayout.addView(mGridView);	
		mViewFlipper.addView(mLayout);
		// The flipper holds a single child, so the interval never switches views.
		mViewFlipper.setFlipInterval(60000);

		popup = new PopupWindow(mViewFlipper, LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		popup.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.menu_bg));
		popup.setFocusable(true);
		popup.update();
	}

	/**
	 * Sends the same four extras that onCreate reads, so the target screen keeps the current
	 * stock. The caller decides whether to finish.
	 */
	private void gotoChart(int chartIndex) {
		AppView intent = new AppView();
		Bundle mBundle = new Bundle();
		mBundle.putString("stkName", stkName);
		mBundle.putString("stkCode", stockCode);
		mBundle.putByte("stkMarketID", stockMarketID);
		mBundle.putByte("stkType", stockType);
		intent.putExtras(mBundle);
		intent.OnChangeActivity(PriceChartActivity.this, chartIndex);
		startActivity(intent);
	}

	/**
	 * L2 popup entries open these indices: 0→5, 1→6, 2→9, 3→3 and 4→4. The positions are
	 * exclusive, so only one block runs per tap. Each block closes the popup and finishes this
	 * activity.
	 */
	private void initL2PopupMenu() {
		String[] l2_menu_name_array = { "逐笔成交", "成交统计", "个股撤单", "十档报价",
				"L2明细" };
		int[] l2_menu_image_array = { R.drawable.zhubi, R.drawable.dakanpan,
				R.drawable.geguchedan, R.drawable.buysell10, R.drawable.trade_detail };
		
		l2mViewFlipper = new ViewFlipper(this);
		l2mLayout = new LinearLayout(this);
		l2mLayout.setOrientation(LinearLayout.VERTICAL);
		l2mGridView = new GridView(this);
		l2mGridView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT));
		l2mGridView.setSelector(R.drawable.toolbar_menu_item);
		l2mGridView.setNumColumns(5);
		l2mGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		l2mGridView.setVerticalSpacing(10);
		l2mGridView.setHorizontalSpacing(10);
		l2mGridView.setPadding(10, 10, 10, 10);
		l2mGridView.setGravity(Gravity.CENTER);
		l2mGridView.setAdapter(getMenuAdapter(l2_menu_name_array,
				l2_menu_image_array));
		l2mGridView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (position == 0) {
					AppView intent = new AppView();
					Bundle mBundle = new Bundle();
					mBundle.putString("stkName", stkName);
					mBundle.putString("stkCode", stockCode);
					mBundle.putByte("stkMarketID", stockMarketID);
					mBundle.putByte("stkType", stockType);
					intent.putExtras(mBundle);
					intent.OnChangeActivity(PriceChartActivity.this, 5);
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
					intent.OnChangeActivity(PriceChartActivity.this, 6);
					startActivity(intent);
					l2popup.dismiss();
					finish();
				} else if (position == 2) { // 个股撤单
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
					intent.OnChangeActivity(PriceChartActivity.this, 3);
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
					intent.OnChangeActivity(PriceChartActivity.this, 4);
					startActivity(intent);
					l2popup.dismiss();
					finish();
				}
			}
		});
		l2mLayout.addView(l2mGridView);
		l2mViewFlipper.addView(l2mLayout);
		l2mViewFlipper.setFlipInterval(60000);

		l2popup = new PopupWindow(l2mViewFlipper, LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		l2popup.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.menu_bg));
		l2popup.setFocusable(true);
		l2popup.update();
	}

	/**
	 * isShow is raised before the check so the posted request passes the handler's guard. A fetch
	 * starts only when isPause was set, and clearing it makes one resume trigger one request.
	 */
	protected void onResume() {
		isShow = true;
		if (isPause) {
			isPause = false;
			new RequestData().start();			
		}
		super.onResume();
	}
	
	/**
	 * Clearing isShow makes queued "request" messages and L2 notice redirects do nothing while
	 * hidden.
	 */
	protected void onPause() {
		isShow = false;
		super.onPause();
	}

	/**
	 * Only HVGA, SWVAG and S4VGA get a fixed title height (30, 70 and 90); other types keep the
	 * layout's value.
	 */
	@Override
	protected void reinitControlsSize() {
		LinearLayout lyTitle = (LinearLayout) findViewById(R.id.MyTitleLayout);
		ViewGroup.LayoutParams lp_lyTitle = lyTitle.getLayoutParams();
		if (AppInfo.SCREEN_TYPE.equals("HVGA"))
			lp_lyTitle.height = 30;
		else if (AppInfo.SCREEN_TYPE.equals("SWVAG"))
			lp_lyTitle.height = 70;
		else if (AppInfo.SCREEN_TYPE.equals("S4VGA"))
			lp_lyTitle.height = 90;

		lyTitle.setLayoutParams(lp_lyTitle);
	}

	/**
	 * Indeterminate and cancelable; the instance is kept in the inherited dialog field so
	 * closeWait can close it.
	 */
	public void showWaiting() {
		dialog = ProgressDialog.show(this, "", "正在请求数据...", true, true);
	}
		
	/**
	 * Re-reads the display size, then applies the same height rules as onCreate. For example, HVGA
	 * landscape with a height of 320 gives a chart height of 244.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		boolean HVGAFlag = false;
		if (AppInfo.SCREEN_TYPE.equals("HVGA"))
			HVGAFlag = true;

		Window win = this.getWindow();
		activityWid = win.getWindowManager().getDefaultDisplay().getWidth();
		activityHei = win.getWindowManager().getDefaultDisplay().getHeight();

		ViewGroup.LayoutParams lpPriceChar = priceChart.getLayoutParams();
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			priceChart.setScreenLandFlag(true);
			if (HVGAFlag)
				lpPriceChar.height = activityHei - 76;
			else
				lpPriceChar.height = activityHei - 40 - 76 - 50;
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			priceChart.setScreenLandFlag(false);
			if (HVGAFlag)
				lpPriceChar.height = 510;
			else
				lpPriceChar.height = activityHei - 40 - 76 - 50;
		}
		priceChart.setLayoutParams(lpPriceChar);

	}

	/**
	 * "Register" opens the registration page with a fixed clientversion query and finishes this
	 * screen. "Continue" only sets RESULT_CANCELED and stays.
	 */
	public void showExperienceAlertDialog() {
		new AlertDialog.Builder(this).setTitle("提示").setMessage(
				"体验版不支持交易，请立即注册。").setPositiveButton("立即注册",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent();
						Bundle mBundle = new Bundle();
						mBundle.putString("title", "用户登录");
						mBundle.putString("url", AppInfo.ADD_QS_RegPage
								+ "?clientversion=" + "zt_android_3.5.2");
						intent.putExtras(mBundle);
						intent.setClass(PriceChartActivity.this,
								GTLoginAuthActivity.class);
						startActivity(intent);
						finish();
					}
				}).setNegativeButton("继续试用",
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						setResult(RESULT_CANCELED);
					}
				}).show();
	}
}
