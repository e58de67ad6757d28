/*
 * Shows a paged list of trade detail records for one security and links it to the other chart,
 * trade and info screens. onCreate reads the code, market, name and type from the launching
 * intent, sizes the DetailChart and starts a thread that posts a "request" message to
 * initWebViewHandler, which calls requestData on the main thread. QuoteDataEng answers through
 * dispatch with a DetailedData, which fills the chart and posts "updateTitle", or through
 * errorReport, which goes to showErrorHandler. Paging comes from the chart's OnAction callback,
 * which moves startPos and nextPage before requesting again. isShow and L2noticeFlag decide
 * whether a queued request is actually sent.
 */
package meldalix.quoteActivity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import dataStructure.DetailedData;

import meldalix.control.DetailChart;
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

////////////////////////////////////////////////////////////////////////////////
/**
 * 个股明细
 */

public class DetailChartActivity extends GtActivity implements QuoteDataInterface, AppOper{

	/**
	 * Renders the detail records and reports paging gestures back through OnAction.
	 */
	DetailChart detailChart;
	/**
	 * Grids inside the "more" popup and the L2 popup; built by initPopupMenu and initL2PopupMenu.
	 */
	GridView mGridView, l2mGridView;
	//popup menu
	private PopupWindow popup,l2popup;
	private LinearLayout mLayout,l2mLayout;
	private ViewFlipper mViewFlipper,l2mViewFlipper;
	/**
	 * Replaced on every DetailedData in dispatch and read by the "updateTitle" branch, so that
	 * branch needs a prior dispatch.
	 */
	CodeInfo m_CodeInfo;
	/**
	 * Defaults used only when the activity starts without extras.
	 */
	String stockCode = "600000";
	byte stockMarketID = 1;
	/**
	 * Popup handlers treat type 1 or a market other than 1 as having no tick or statistics data,
	 * and type 1 or 9 as not tradable.
	 */
	byte stockType = 2;
	/**
	 * Each request's order ID is appended here and this class never removes entries.
	 */
	Vector<Short> orderList = new Vector<Short>();
	/**
	 * With nextPage false, -1 asks for the newest page; otherwise it is the record index passed to
	 * addDetail.
	 */
	private int startPos = -1;
	private boolean nextPage = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = this.getIntent().getExtras();
		startPos = -1;
		// Extras are optional; without them the field defaults above stay in force.
		if( bundle != null) {
			stockCode = bundle.getString("stkCode");
			if( stockCode == null || stockCode.length() == 0)
				stockCode = "000001";
			// getByte with a default yields 1 when the key is absent.
			stockMarketID = bundle.getByte("stkMarketID", (byte)1);
			stkName = bundle.getString("stkName");
			stockType = bundle.getByte("stkType", (byte)2);
		}

		// The layout must be set before any findViewById call below.
		this.setContentView(R.layout.detail_layout);
		nextPage = false;
		
		backLogo = (ImageView)findViewById(R.id.backLogo);
		backLogo.setOnTouchListener(this);
		queryLogo = (ImageView)findViewById(R.id.queryLogo);
		queryLogo.setOnTouchListener(this);
		
		detailChart = (DetailChart)findViewById(R.id.myDetail);
		// Registers this activity so the chart's paging gestures reach OnAction.
		detailChart.setListener(this);
		// Both popups are built before the toolbar handler exists, so its null checks normally
		// find them ready.
		this.initL2PopupMenu();
		this.initPopupMenu();
		ViewGroup.LayoutParams lpPriceChar = detailChart.getLayoutParams();
		if(AppInfo.SCREEN_TYPE.equals("HVGA")){
			// HVGA posts a resize message here, and the later check posts another for every type
			// except "WVAG", so HVGA gets two.
			Message ms = new Message();
			reinitControlHandler.sendMessage(ms);
			lpPriceChar.height = 510;	// 在HVGA屏幕高度有限制
		}else {
			// Other screens derive the chart height from activityHei minus fixed amounts, e.g. 800
			// - 40 - 76 - 50 = 634.
			lpPriceChar.height = activityHei - 40 - 76-50;	
		}
		detailChart.setLayoutParams(lpPriceChar);
		
		toolbarGrid = (GridView)findViewById(R.id.GridView_toolbar);
		toolbarGrid.setBackgroundResource(R.drawable.bottom_bg);	
		toolbarGrid.setNumColumns(5);
		toolbarGrid.setGravity(Gravity.CENTER);
		toolbarGrid.setHorizontalSpacing(5);
		// Positions 0 to 4 match menu_toolbar_name_array and the switch below.
		toolbarGrid.setAdapter(getMenuAdapter(menu_toolbar_name_array, menu_toolbar_image_array));
		toolbarGrid.setOnItemClickListener(new GridView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id){
				switch (position){
					case 0:{   //添加自选股
						Stock stk = new Stock();
						stk.setMarketID(stockMarketID);
						stk.setStockCode(stockCode);
						stk.setStockName(stkName);
						String ss = stkName + " "+stockCode;
						// addMyStocks returns false when the stock is already in the list, which
						// picks the second message.
						if(AppInfo.addMyStocks(stk))
							ss += "添加到入自选股！";
						else
							ss += "是自选股，无需添加！";
						Toast.makeText(getApplicationContext(), ss, Toast.LENGTH_SHORT).show();
					}
					break;
					case 1:
						// Opens chart view 0 for the same security and closes this screen.
						gotoChart(0);
						DetailChartActivity.this.finish();
						break;
					case 2:
						// Positions 2 and 4 toggle their popup, shown at the bottom offset by the
						// toolbar height so it sits just above it.
						if(l2popup != null){
							if(l2popup.isShowing()){
								l2popup.dismiss();
							}else{
								int pos=toolbarGrid.getHeight();
								l2popup.showAtLocation(findViewById(R.id.myDetail), Gravity.BOTTOM, 0,pos);
							}
						}
					break;
					case 3:
						// Research list URL built from the configured base, the code and the
						// configured article count.
						String url = AppInfo.m_strCJisInfo_ListArticleByCode_Html + "&code=" + stockCode + "&cnt=" + AppInfo.m_nCjisInfo_ListArticleByCode_Cnt;
						
						AppView intent = new AppView();
						Bundle mBundle = new Bundle();
						mBundle.putString("title", "个股研究");
						mBundle.putString("url", url);
						intent.putExtras(mBundle);
						intent.OnChangeActivity(DetailChartActivity.this, 7);
						startActivity(intent);
						DetailChartActivity.this.finish();
						break;
					case 4:
						if(popup != null){
							if(popup.isShowing()){
								popup.dismiss();
							}else{
								int pos=toolbarGrid.getHeight();
								popup.showAtLocation(findViewById(R.id.myDetail), Gravity.BOTTOM, 0,pos);
							}
						}
					break;
				}

			}
		});
		
		// Posts a resize message to reinitControlHandler for every screen type except "WVAG".
		if(!AppInfo.SCREEN_TYPE.equals("WVAG"))
		{
			Message ms = new Message();
			reinitControlHandler.sendMessage(ms);
		}
		
		titleView = (TextView)findViewById(R.id.TitleText);
		titleView.setText(stkName+" "+stockCode);
		// The thread only posts a message, so requestData and its dialog still run on the main
		// thread.
		new RequestData().start();
	}
	
	public void showWaiting(){
		// Indeterminate and cancelable; OnAction ignores gestures while this dialog shows.
		dialog = ProgressDialog.show(this, "", "正在请求数据...", true, true);
	}
	
	// ///////////////////////////////////////////////////////////////////////
	private void requestData() {
		this.showWaiting();
		// Cancels earlier requests first so an older reply does not overwrite the new page.
		QuoteDataEng.getInstance().flashAllCancel();
		short orderID = QuoteDataEng.getInstance().getOrderID();
		this.orderList.add(orderID);
		// The chart reports 0 lines before it is laid out, in which case 40 lines are requested.
		int pageline = detailChart.getPageLines();
		if(pageline == 0)
			pageline = 40;
		// startPos and nextPage select the page; -1 with false means the newest records.
		QuoteDataEng.getInstance().addDetail(stockCode,stockMarketID,startPos,(short)pageline,this,orderID,nextPage);
	}

	/**
	 * Worker thread that only hands a "request" message to the main-thread handler.
	 */
	class RequestData extends Thread{
		public void run(){
			Message ms = new Message();
			ms.obj = "request";
			initWebViewHandler.sendMessage(ms);
		}
	}

	private Handler initWebViewHandler = new Handler(){
		public void handleMessage(Message msg){
			if("request".equals(msg.obj)){
				// Skipped while paused or after an L2 notice has taken over, so no request starts
				// off-screen.
				if(isShow && !L2noticeFlag)
					requestData();
			}else if("updateTitle".equals(msg.obj)){
				// Uses the name and code from the last reply, then closes the waiting dialog.
				titleView.setText(m_CodeInfo.m_sName+" "+m_CodeInfo.m_sCode);
				closeWait();
			}
		}
	};
	@Override
	public void dispatch(int OrderID, Object arg) {
		// Replies of any other type are ignored.
		if (arg instanceof DetailedData) {
			// 开始解析数据
			DetailedData dData = (DetailedData)arg;
			
			m_CodeInfo = dData.m_codeInfo;
			// The chart gets the data here; the title goes through the handler so it is set on the
			// main thread.
			detailChart.setData(dData);
			
			Message ms = new Message();
			ms.obj = "updateTitle";
			initWebViewHandler.sendMessage(ms);
		}
	}

	@Override
	public void errorReport(String info) {
		// Forwards the message text to showErrorHandler so the dialog is shown on the main thread.
		Message msg = new Message();
		msg.obj = info;
		showErrorHandler.sendMessage(msg);
	}
	
	private Handler showErrorHandler = new Handler(){
		public void handleMessage(Message msg){
			closeWait();
			String info = msg.obj.toString();
			// The prefix "goto::error::" is 13 characters, so "goto::error::timeout" shows
			// "timeout".
			if(info.startsWith("goto::error::")){
				showAlertDialog(info.substring(13));
			}else if(info.startsWith("goto::html::") || info.startsWith("goto::page::")) {
				// Page redirects open only while visible; setting L2noticeFlag stops later
				// "request" messages from fetching.
				if(isShow) {
					L2noticeFlag = true;
					Intent intent = new Intent();
					Bundle mBundle = new Bundle();
					mBundle.putString("title","L2提示");
					// The whole string, prefix included, is passed as the url.
					mBundle.putString("url",info);
					intent.putExtras(mBundle);
					intent.setClass(DetailChartActivity.this, GTLoginAuthActivity.class);
					DetailChartActivity.this.startActivity(intent);
				}
			} else
				showAlertDialog(info);
		}
	};

	//control event
	@Override
	public void OnAction(BaseControl self, int type, Object arg) {
		// Gestures during a pending request are dropped, so at most one page request is in flight
		// from here.
		if(dialog== null || !dialog.isShowing()){
			// Type 0 moves towards newer records; any other type moves towards older ones.
			if(type == 0){
				// Already on the newest page, so there is nothing newer to load.
				if(!nextPage)
					return;
				
				// E.g. 20 lines, 100 records: startPos 20 becomes 40, and 40 + 20 < 99 keeps
				// paging by index.
				startPos = startPos + detailChart.getPageLines();
				if(startPos+detailChart.getPageLines() >= detailChart.getTotalSise() - 1){
					// At startPos 80, 80 + 20 >= 99, so it switches back to newest-page mode.
					startPos = -1;
					nextPage = false;
				}else
					nextPage = true;
			}else{
				if(!nextPage )
					startPos = detailChart.getTotalSise() - detailChart.getPageLines() * 2;
				else{
					// Already at the oldest page.
					if(startPos == 0)
						return;
					startPos -=detailChart.getPageLines();
					// Clamped so the request never starts below record 0.
					if(startPos <=0)
						startPos = 0;
				}
				nextPage = true;
			}
			requestData();
		}
	}
	
	private void initPopupMenu(){
		mViewFlipper = new ViewFlipper(this);
		mLayout = new LinearLayout(this);
		mLayout.setOrientation(LinearLayout.VERTICAL);
		
		mGridView = new GridView(this);
		mGridView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));		
		mGridView.setSelector(R.drawable.toolbar_menu_item);//设置高亮
		mGridView.setNumColumns(5);
		mGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		mGridView.setVerticalSpacing(10);
		mGridView.setHorizontalSpacing(10);
		mGridView.setPadding(10, 10, 10, 10);
		mGridView.setGravity(Gravity.CENTER);
		// Positions 0 to 9 match menu_more_name_array and the switch below.
		mGridView.setAdapter(this.getMenuAdapter(menu_more_name_array,menu_more_image_array));
		mGridView.setOnItemClickListener(new GridView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id){
				switch(position){
					case 0: 			//逐笔成交
						// Tick data is offered only for market 1 and not for type 1.
						if(stockType == 1 || stockMarketID != 1) {
							popup.dismiss();
							showAlertDialog(stkName+":"+stockCode+"暂无逐笔数据！");
						}
						else {
							gotoChart(5);
							popup.dismiss();
							DetailChartActivity.this.finish();
						}					
						break;
					case 1:					//成交统计
						if(stockType == 1 || stockMarketID != 1) {
							popup.dismiss();
							showAlertDialog(stkName+":"+stockCode+"暂无成交统计数据！");
						}
						else {
							gotoChart(6);
							popup.dismiss();
							DetailChartActivity.this.finish();
						}					
						break;
					case 2:					//个股撤单
						gotoChart(9);
						popup.dismiss();
						DetailChartActivity.this.finish();
						break;
					case 3:   				//k线
						gotoChart(2);
						popup.dismiss();
						DetailChartActivity.this.finish();
						break;
					case 4: 				//买入
					case 9:					//卖出
						popup.dismiss();
						
						// In the experience version trading is refused with a registration prompt.
						if(RecordStoreManager.getInstance().readRecord("isExperienceVer").equals("YES")){
							showExperienceAlertDialog();
							break;
						}
						if(stockType == 1 || stockType == 9){
							showAlertDialog("此品种不能买卖");
							break;
						}
						
						// A logged-in normal account goes straight to buy/sell with loginType "R";
						// a logged-in margin account uses "M"; otherwise the login screen opens.
						if(TradeLoginActivity.isNormalAccount() && AppInfo.hasLogin){
							Intent intent = new Intent();
							Bundle mBundle = new Bundle();
							// Position 4 is buy (0) and position 9 is sell (1).
							mBundle.putInt("buysellIndex", position == 4?0:1);
							mBundle.putString("stockCode", stockCode);
							mBundle.putInt("userType", TradeHomeActivity.userType);
							mBundle.putString("userName", TradeHomeActivity.userName);
							mBundle.putString("password", TradeHomeActivity.password);
							mBundle.putString("loginType", "R");
							intent.putExtras(mBundle);
							intent.setClass(DetailChartActivity.this, TradeBuySellActivity.class);
							startActivity(intent);
						}
						else if(TradeLoginActivity.isMarginAccount() && AppInfo.hasMarginLogin){
							Intent intent = new Intent();
							Bundle mBundle = new Bundle();
							mBundle.putInt("buysellIndex", position == 4?0:1);
							mBundle.putString("stockCode", stockCode);
							mBundle.putInt("userType", MarginHomeActivity.m_nUserType);
							mBundle.putString("userName", MarginHomeActivity.m_strUserName);
							mBundle.putString("password", MarginHomeActivity.m_strPassword);
							mBundle.putString("loginType", "M");
							intent.putExtras(mBundle);
							intent.setClass(DetailChartActivity.this, TradeBuySellActivity.class);
							startActivity(intent);
						}else{
							Intent intent = new Intent();
							Bundle mBundle = new Bundle();
							mBundle.putString("stockCode", stockCode);
							// The login screen gets the same buy/sell choice under the key
							// "tradeType".
							mBundle.putInt("tradeType",position == 4?0:1);
							intent.putExtras(mBundle);
							intent.setClass(DetailChartActivity.this, TradeLoginActivity.class);
							startActivity(intent);
						}
					break;
					case 5:					//主页
						gotoChart(8);
						popup.dismiss();
						DetailChartActivity.this.finish();
						break;
					case 6:					//十档报价
						gotoChart(3);
						popup.dismiss();
						DetailChartActivity.this.finish();
						break;
						
					case 7:
					{
						// The current stock is published in AppInfo.current_stk before the lookup
						// screen opens with twoStockCompFlag set.
						AppInfo.current_stk = new CodeInfo();
						AppInfo.current_stk.m_sName = stkName;
						AppInfo.current_stk.m_sCode = stockCode;
						AppInfo.current_stk.m_bMarket = stockMarketID;
						AppInfo.current_stk.m_bType  = stockType;
						
						Intent intent = new Intent();
						Bundle mBundle = new Bundle();
						mBundle.putBoolean("twoStockCompFlag", true);
						 intent.putExtras(mBundle);
						intent.setClass(DetailChartActivity.this, StockLookUpActivity.class);
						startActivity(intent);	
						popup.dismiss();
						DetailChartActivity.this.finish();
					}
					break;
					case 8:			//个股资料
					{
						popup.dismiss();
						// F10 URL from the configured base, the code and the key info that
						// getKeyInfo builds with "&".
						String url = AppInfo.ADD_StockInfoF10 + "&code=" + stockCode+AppInfo.getKeyInfo("&");
						
						AppView intent = new AppView();
						Bundle mBundle = new Bundle();
						mBundle.putString("title", "个股资料");
						mBundle.putString("url", url);
						intent.putExtras(mBundle);
						intent.OnChangeActivity(DetailChartActivity.this, 7);
						startActivity(intent);
						
						DetailChartActivity.this.finish();
					}
					break;
					default:
						// No other position exists in the menu, so this only closes the popup.
						popup.dismiss();
					break;
				}
			}
		});
		mLayout.addView(mGridView);
		// The flipper holds a single layout.
		mViewFlipper.addView(mLayout);
		mViewFlipper.setFlipInterval(60000);

		//设置popWindow
		popup = new PopupWindow(mViewFlipper, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		popup.setBackgroundDrawable(getResources().getDrawable(R.drawable.menu_bg)); //设置popupWindow的背景
		// A focusable popup takes input focus, so touches and the back key go to it while it
		// shows.
		popup.setFocusable(true);
		popup.update();
	}
	// //////////////////////////////////////////////////////////////////////
	private void gotoChart(int chartIndex){
		// Passes the same four extras onCreate reads, so the target screen opens on the same
		// security.
		AppView intent = new AppView();
		Bundle mBundle = new Bundle();
		mBundle.putString("stkName", stkName);
		mBundle.putString("stkCode", stockCode);
		mBundle.putByte("stkMarketID", stockMarketID);
		mBundle.putByte("stkType", stockType);
		
		intent.putExtras(mBundle);
		intent.OnChangeActivity(DetailChartActivity.this, chartIndex);
		startActivity(intent);
	}
	// //////////////////////////////////////////////////////////////////////
	
	private void initL2PopupMenu(){
		l2mViewFlipper = new ViewFlipper(this);
		l2mLayout = new LinearLayout(this);
		l2mLayout.setOrientation(LinearLayout.VERTICAL);
		
		l2mGridView = new GridView(this);
		l2mGridView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));		
		l2mGridView.setSelector(R.drawable.toolbar_menu_item);//设置高亮
		l2mGridView.setNumColumns(5);
		l2mGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		l2mGridView.setVerticalSpacing(10);
		l2mGridView.setHorizontalSpacing(10);
		l2mGridView.setPadding(10, 10, 10, 10);
		l2mGridView.setGravity(Gravity.CENTER);
		// Positions 0 to 4 map to chart views 5, 6, 9, 3 and 4.
		String menu_l2mstatic_name_array[]={"逐笔成交","成交统计","个股撤单","十档报价","L2明细"};
		int menu_l2mstatic_image_array[]={R.drawable.zhubi,R.drawable.dakanpan,R.drawable.geguchedan,R.drawable.buysell10,R.drawable.trade_detail};
		l2mGridView.setAdapter(this.getMenuAdapter(menu_l2mstatic_name_array,menu_l2mstatic_image_array));
		l2mGridView.setOnItemClickListener(new GridView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Each branch builds the same bundle as gotoChart, then closes the popup and this
				// activity.
				if(position==0){
					AppView intent = new AppView();
					Bundle mBundle = new Bundle();
					mBundle.putString("stkName", stkName);
					mBundle.putString("stkCode", stockCode);
					mBundle.putByte("stkMarketID", stockMarketID);
					mBundle.putByte("stkType", stockType);
					
					intent.putExtras(mBundle);
					intent.OnChangeActivity(DetailChartActivity.this, 5);
					startActivity(intent);
					l2popup.dismiss();
					DetailChartActivity.this.finish();
				}
				// Only positions 1 and 2 are chained; the other checks are separate, but each
				// position matches one branch.
				if(position==1){
					AppView intent = new AppView();
					Bundle mBundle = new Bundle();
					mBundle.putString("stkName", stkName);
					mBundle.putString("stkCode", stockCode);
					mBundle.putByte("stkMarketID", stockMarketID);
					mBundle.putByte("stkType", stockType);
					
					intent.putExtras(mBundle);
					intent.OnChangeActivity(DetailChartActivity.this, 6);
					startActivity(intent);
					l2popup.dismiss();
					DetailChartActivity.this.finish();
				} 
				else if(position == 2){
					gotoChart(9);
					l2popup.dismiss();
					DetailChartActivity.this.finish();
				}
				
				if(position==3){
					AppView intent = new AppView();
					Bundle mBundle = new Bundle();
					mBundle.putString("stkName", stkName);
					mBundle.putString("stkCode", stockCode);
					mBundle.putByte("stkMarketID", stockMarketID);
					mBundle.putByte("stkType", stockType);
					
					intent.putExtras(mBundle);
					intent.OnChangeActivity(DetailChartActivity.this, 3);
					startActivity(intent);
					l2popup.dismiss();
					DetailChartActivity.this.finish();
				}
				
				if(position==4){
					AppView intent = new AppView();
					Bundle mBundle = new Bundle();
					mBundle.putString("stkName", stkName);
					mBundle.putString("stkCode", stockCode);
					mBundle.putByte("stkMarketID", stockMarketID);
					mBundle.putByte("stkType", stockType);
					
					intent.putExtras(mBundle);
					intent.OnChangeActivity(DetailChartActivity.this, 4);
					startActivity(intent);
					l2popup.dismiss();
					DetailChartActivity.this.finish();
				}
				
			}
		});
		l2mLayout.addView(l2mGridView);
		l2mViewFlipper.addView(l2mLayout);
		l2mViewFlipper.setFlipInterval(60000);

		//设置popWindow
		l2popup = new PopupWindow(l2mViewFlipper, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		l2popup.setBackgroundDrawable(getResources().getDrawable(R.drawable.menu_bg)); //设置popupWindow的背景
		l2popup.setFocusable(true);
		l2popup.update();
	}
	
	// //////////////////////////////////////////////////////////////////////
	@Override
	protected void onResume() {
		// isShow lets queued "request" messages through again.
		isShow = true;
		// A fresh request is started only when returning from a pause, not on the first resume
		// after onCreate.
		if( isPause) {
			isPause = false;
			new RequestData().start();
		}
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		// Stops "request" messages handled while paused from fetching.
		isShow = false;
		super.onPause();
	}
	
	@Override
	protected void reinitControlsSize() {
		LinearLayout lyTitle = (LinearLayout)findViewById(R.id.MyTitleLayout);
		ViewGroup.LayoutParams lp_lyTitle = lyTitle.getLayoutParams();
		
		// Title bar height per screen type; other types keep the layout's height.
		if(AppInfo.SCREEN_TYPE.equals("HVGA"))
			lp_lyTitle.height = 30;
		else if(AppInfo.SCREEN_TYPE.equals("SWVAG"))
			lp_lyTitle.height = 70;
		else if(AppInfo.SCREEN_TYPE.equals("S4VGA"))
			lp_lyTitle.height = 90;
		// Reassigned so the changed height takes effect.
		lyTitle.setLayoutParams(lp_lyTitle);
	}

	public void showExperienceAlertDialog(){
		// "Register now" opens the registration page with a client version parameter and finishes
		// this screen.
		new AlertDialog.Builder(this).setTitle("提示").setMessage("体验版不支持交易，请立即注册。")					   
	   	.setPositiveButton("立即注册", new DialogInterface.OnClickListener(){ 
			public void onClick(DialogInterface dialogInterface, int i){
				Intent intent = new Intent();
				Bundle mBundle = new Bundle();
				mBundle.putString("title", "用户登录");
				mBundle.putString("url", AppInfo.ADD_QS_RegPage+"?clientversion=" + "zt_android_3.5.2");
				intent.putExtras(mBundle);
				intent.setClass(DetailChartActivity.this,GTLoginAuthActivity.class);
				
				startActivity(intent);
				DetailChartActivity.this.finish();
			}
	   	})
	   	.setNegativeButton("继续试用", new DialogInterface.OnClickListener() {
	   		public void onClick(DialogInterface dialog, int which) {
	   			// "Keep trying" only sets a canceled result and leaves this screen open.
	   			setResult(RESULT_CANCELED);
	   		}
	   	}).show();
	}
	/**
	 * Order must match the toolbar switch positions and menu_toolbar_image_array.
	 */
	String menu_toolbar_name_array[]={"加入自选","分时","L2","研究","更多"};
	/**
	 * Order must match the popup switch, including buy at 4 and sell at 9, and
	 * menu_more_image_array.
	 */
	String menu_more_name_array[]={"逐笔成交","成交统计","个股撤单","K线","买入","主页","十档报价","两股同列","个股资料","卖出"};
	int menu_toolbar_image_array[]={R.drawable.jiaruzixuan,R.drawable.fenshi,R.drawable.level2,R.drawable.yanjiu,R.drawable.more};
	int menu_more_image_array[]={R.drawable.zhubi,R.drawable.dakanpan,R.drawable.geguchedan,R.drawable.kline,
			R.drawable.buy,R.drawable.home,R.drawable.buysell10,R.drawable.two_stock_com,R.drawable.stockinfo,R.drawable.sell};
	GridView toolbarGrid;
	/**
	 * Replaced by the "stkName" extra whenever the activity starts with extras.
	 */
	String stkName = "";
}
