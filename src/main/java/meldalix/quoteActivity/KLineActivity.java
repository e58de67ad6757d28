/*
 * Shows a candlestick chart for one stock and routes the user from it to other quote, news and
 * trading screens. onCreate reads the stock and period from the launching Intent, builds the chart
 * and the bottom toolbar with its two popup menus, then starts the first request. Requests go
 * through QuoteDataEng with this activity as the callback. dispatch and errorReport receive the
 * results and hand UI work to Handlers, which fill the chart, update the title, show the
 * history-minute popup or show errors. Picking a new period relaunches this activity with a new
 * KLineType instead of reloading in place.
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
import app.baseclass.AppOper;
import app.baseclass.BaseControl;
import app.baseclass.QuoteDataInterface;
import app.baseclass.Stock;

import dataStructure.CodeInfo;
import dataStructure.KData;
import dataStructure.MinData;

import meldalix.control.KLine;
import meldalix.control.MinChart;
import meldalix.infoActivity.GTLoginAuthActivity;
import meldalix.tradeActivity.TradeBuySellActivity;
import meldalix.tradeActivity.TradeHomeActivity;
import meldalix.tradeActivity.TradeLoginActivity;
import meldalix.tradeActivity.margin.MarginHomeActivity;

import galtatra.viewActivity.HomeViewActivity;
import galtatra.viewActivity.R;
import galtatra.viewActivity.StockLookUpActivity;

import java.util.Vector;

import talriria.QuoteDataEng;

import recordStore.RecordStoreManager;

import util.MathTools;

/**
 * Acts as the data callback (QuoteDataInterface) for QuoteDataEng and as the action listener
 * (AppOper) that the KLine control reports to through OnAction.
 */
public class KLineActivity extends GtActivity implements QuoteDataInterface,AppOper{
	//变量
	String stockCode ="600000";
    byte   stockMarketID = 1; 
    byte   stockType = 2;
    Vector<Short> orderList = new Vector<Short>();
    CodeInfo m_CodeInfo;
    KLine    kLine;
    private MinData	m_hisData;
    private MinChart historyMc ;
    /**
     * Period byte sent with every K-data request; onCreate maps the KLineType extra 0..7 onto
     * 0x21..0x28, and any other value leaves it at the field default 0.
     */
    byte kLineType;
    String xmlData;
    GridView mGridView,l2mGridView,toolbarGrid;
    private PopupWindow historyMinpopup ,popup ,l2popup; 
    private ViewFlipper historyMinmViewFlipper ,mViewFlipper ,l2mViewFlipper;
    private LinearLayout historyMinmLayout,mLayout ,l2mLayout;   
    /**
     * Toolbar for markets other than 6; positions 0..4 match the cases in the toolbar click
     * switch.
     */
    String[] menu_toolbar_name_array = {"加入自选", "分时", "L2","研究", "更多"};
    int[] menu_toolbar_image_array = { R.drawable.jiaruzixuan, R.drawable.fenshi,R.drawable.level2, R.drawable.yanjiu, R.drawable.more };
      
    String[] menu_more_name_array = {"逐笔成交", "成交统计", "个股撤单", "明细", "买入", "主页","十档报价","两股同列","个股资料","卖出"};
    int[] menu_more_image_array = {R.drawable.zhubi,R.drawable.dakanpan, R.drawable.geguchedan,R.drawable.trade_detail,
    		R.drawable.buy, R.drawable.home, R.drawable.buysell10,R.drawable.two_stock_com, R.drawable.stockinfo,
    		R.drawable.sell };
    
    /**
     * Toolbar used only when stockMarketID is 6; its positions match the first switch in the
     * toolbar listener.
     */
    String[] menu_toolbar_HKname_array = {"主页", "自选", "资讯","交易", "更多"};
    int[] menu_toolbar_HKimage_array = { R.drawable.home, R.drawable.zixuan,R.drawable.info, R.drawable.trade, R.drawable.more };
   
    private final String[] hk_block_name_array = { "全球市场", "客户服务", "综合选股","分时"};
    private final int[] hk_block_image_array = { R.drawable.zhanghuzhenduan, R.drawable.service_center,R.drawable.zonghexuangu,R.drawable.fenshi};
	/**
	 * Order matters: the extras must be read before the popups are built, because initPopupMenu
	 * picks its column count and items from stockMarketID, and the first request is started only
	 * after kLine exists.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = this.getIntent().getExtras();
        if(bundle != null){
        	stockCode = bundle.getString("stkCode");
        	// A bundle with a missing or empty code falls back to "000001", while having no bundle
        	// at all keeps the field default "600000".
        	if(stockCode == null || stockCode.length() ==0) stockCode = "000001";
        	stockMarketID = bundle.getByte("stkMarketID",(byte)1);
        	stkName = bundle.getString("stkName");
        	stockType = bundle.getByte("stkType",(byte)2);
        	
    		// getInt returns 0 when the key is absent, so a launch without KLineType takes case 0
    		// and uses 0x21; the index matches the peroids array used by the period dialog.
    		int kLineTypeWitch = bundle.getInt("KLineType" );
    		switch(kLineTypeWitch){
    		case 0:
    			kLineType = (byte)0x21;
    			break;
    		case 1:
    			kLineType = (byte)0x22;
    			break;
    		case 2:
    			kLineType = (byte)0x23;
    			break;
    		case 3:
    			kLineType = (byte)0x24;
    			break;
    		case 4:
    			kLineType = (byte)0x25;
    			break;
    		case 5:
    			kLineType = (byte)0x26;
    			break;
    		case 6:
    			kLineType = (byte)0x27;
    			break;
    		case 7:
    			kLineType = (byte)0x28;
    			break;
    		}
       }
		setContentView(R.layout.kline_layout);
		// On any screen type except "WVAG", asks the inherited reinitControlHandler to resize
		// controls through a posted message rather than calling it directly.
		if(!AppInfo.SCREEN_TYPE.equals("WVAG")){
			Message ms = new Message();
			reinitControlHandler.sendMessage(ms);
		}
		  
		backLogo = (ImageView)findViewById(R.id.backLogo);
		backLogo.setOnTouchListener(this);
		queryLogo = (ImageView)findViewById(R.id.queryLogo);
		queryLogo.setOnTouchListener(this);
		// Cached width, which later sets how many bars to request: (width minus the chart scale
		// width) / 6.
		activityWid = this.getWindow().getWindowManager().getDefaultDisplay().getWidth();
		kLine = (KLine)findViewById(R.id.mykline);
		kLine.setListener(this);
		boolean HVGAFlag = false;
		if(AppInfo.SCREEN_TYPE.equals("HVGA")) HVGAFlag =true;
		
		// Copies the current orientation into lastLand so onConfigurationChanged can ignore events
		// that do not change it; on HVGA screens the scale width is recomputed for the
		// orientation.
		int temp = getResources().getConfiguration().orientation;
		if(temp==Configuration.ORIENTATION_LANDSCAPE){
			kLine.setScreenLandFlag(true);
			if(HVGAFlag) kLine.resetScalesWid(true);
			lastLand = temp;
		}else if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT){
			lastLand = temp;
			if(HVGAFlag) kLine.resetScalesWid(false);
			kLine.setScreenLandFlag(false);
		}
		
		initPopupMenu();
		initL2PopupMenu();
		toolbarGrid = (GridView)findViewById(R.id.GridView_toolbar);		
		toolbarGrid.setBackgroundResource(R.drawable.bottom_bg);
		toolbarGrid.setNumColumns(5);
		toolbarGrid.setGravity(Gravity.CENTER);
		toolbarGrid.setHorizontalSpacing(5);		
		
		// Market 6 gets its own toolbar set, and the click listener below switches on the same
		// market check, so the two must stay in step.
		if(stockMarketID == 6)//港股
			toolbarGrid.setAdapter(getMenuAdapter(menu_toolbar_HKname_array, menu_toolbar_HKimage_array));
		else 
			toolbarGrid.setAdapter(getMenuAdapter(menu_toolbar_name_array, menu_toolbar_image_array));		
		toolbarGrid.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				if(stockMarketID == 6){//港股
					switch(arg2){
					case 0://主页
						Intent intent= new Intent();
						intent.setClass(KLineActivity.this, HomeViewActivity.class);
						startActivity(intent);
						KLineActivity.this.finish();
						break;
					case 1://自选
						intent= new Intent();
						intent.setClass(KLineActivity.this, HomeViewActivity.class);
						startActivity(intent);
						// Each of these entries opens HomeViewActivity and then calls the static
						// HomeInstance with a different third argument (2, 0 or 1) before closing
						// this chart.
						HomeViewActivity.HomeInstance.OnAction(null, 1, 2);
						KLineActivity.this.finish();
						break;
					case 2://资讯
						 intent = new Intent();
						intent.setClass(KLineActivity.this, HomeViewActivity.class);
						startActivity(intent);
						HomeViewActivity.HomeInstance.OnAction(null, 1, 0);					
						KLineActivity.this.finish();
						break; 
					 case 3://交易
						intent = new Intent();
						intent.setClass(KLineActivity.this, HomeViewActivity.class);
						startActivity(intent);
						HomeViewActivity.HomeInstance.OnAction(null, 1, 1);
						KLineActivity.this.finish();
						break; 
					 case 4://更多
						// The same toolbar button toggles the popup; it is shown at the bottom,
						// offset upward by the toolbar height so it sits just above the grid.
						if (popup != null) {
							if (popup.isShowing()) {
								popup.dismiss();
							} else {
								int pos = toolbarGrid.getHeight();
								popup.showAtLocation(findViewById(R.id.mykline), Gravity.BOTTOM, 0, pos);
							} 
						}
						break;
					}
				}else{
					switch(arg2){			
					case 0://添加自选股
						Stock stk = new Stock();
    					stk.setMarketID(stockMarketID);
    					stk.setStockCode(stockCode);
    					stk.setStockName(stkName);
    					String ss = stkName+" "+stockCode;
    					// addMyStocks returning false gives the "already in watchlist" text
    					// instead of the "added" text; either way only a short Toast is shown.
    					if(AppInfo.addMyStocks(stk))
    						ss +="添加到入自选股！";
    					else
    						ss +="是自选股，无需添加！";
    					Toast.makeText(getApplicationContext(), ss, Toast.LENGTH_SHORT).show();
						break;
					// Opens chart index 0 with the current stock's four extras and closes this
					// activity, so Back does not return to the K-line.
					case 1://分 时
						AppView intent1 = new AppView();
						Bundle mBundle = new Bundle();

						mBundle.putString("stkName", stkName);
						mBundle.putString("stkCode", stockCode);
						mBundle.putByte("stkMarketID", stockMarketID);
						mBundle.putByte("stkType", stockType);
						intent1.putExtras(mBundle);
						intent1.OnChangeActivity(KLineActivity.this, 0); // 分时图
						startActivity(intent1);
						KLineActivity.this.finish();
						break;
					case 2:
						if (l2popup != null) {
							if (l2popup.isShowing()) {
								l2popup.dismiss();
							} else {
								int pos = toolbarGrid.getHeight();
								l2popup.showAtLocation(findViewById(R.id.mykline), Gravity.BOTTOM, 0, pos);
							}
						}
						break;
					case 3:
						// Builds the research page address from the AppInfo base, the stock code
						// and the AppInfo count, and opens it as web page index 7 without
						// finishing this activity.
						String url = AppInfo.m_strCJisInfo_ListArticleByCode_Html+"&code="+stockCode+"&cnt="+AppInfo.m_nCjisInfo_ListArticleByCode_Cnt;
						intent1 = new AppView();
						  mBundle = new Bundle();
						mBundle.putString("title", "个股研究");
						mBundle.putString("url", url);
						intent1.putExtras(mBundle);
						intent1.OnChangeActivity(KLineActivity.this, 7); // WEB信息
						startActivity(intent1);					
						break; 
					 case 4:
						if (popup != null) {
							if (popup.isShowing()) {
								popup.dismiss();
							} else {
								int pos = toolbarGrid.getHeight();
								popup.showAtLocation(findViewById(R.id.mykline), Gravity.BOTTOM, 0, pos);
							} 
						}
						break;
					}
				} 
			} 
		});
		titleView = (TextView)findViewById(R.id.TitleText);
    	titleView.setText(stkName+" "+stockCode);
    
		// The first data request is started on a new thread, but that thread only posts "request"
		// to initWebViewHandler, so requestData itself runs on the thread that owns that Handler.
		new RequestData().start();
	}
	/**
	 * Reloads the chart on return only when isPause has been set; isShow gates whether
	 * history-minute results are displayed.
	 */
	@Override
	protected void onResume() {
		isShow=true;
		if(isPause){
			isPause=false;
			new RequestData().start();
		}
		  
		super.onResume();
	}
	@Override
	protected void onPause() {
		isShow=false;
		super.onPause(); 
	}
	/**
	 * Called by QuoteDataEng for each reply; a KData reply fills the chart, and a MinData reply
	 * opens the history-minute popup.
	 */
	@Override
	public void dispatch(int OrderID, Object arg) {
		if(arg instanceof KData){
			closeWait();
			KData kData = (KData)arg;
			//发附加点请求
			if(kData.m_KPoints.length > 0){
				byte[] filedIndexs = new byte[]{1, 2, 4, 3, 7, 5, 6, 8};
				KData.AdditionalPointOrder[] apoints = new KData.AdditionalPointOrder[3];
				apoints[0] = new KData.AdditionalPointOrder((byte)0x05,(byte)60);
				apoints[1] = new KData.AdditionalPointOrder((byte)0x03,(byte)30);
				apoints[2] = new KData.AdditionalPointOrder((byte)0x04,(byte)30);
				QuoteDataEng.getInstance().updateAddKData(stockCode, stockMarketID, kLineType, 
						MathTools.dateTimeCodeC2S(kData.m_KPoints[kData.m_KPoints.length-1].m_nDate),(short)0, 
						(short)((activityWid-kLine.getScalesWid())/6), filedIndexs, apoints, this, (short)OrderID);
			}//end if
			// m_CodeInfo must be set before "updateTitle" is posted, because the handler reads it
			// to build the title text.
			m_CodeInfo = kData.m_CodeInfo;
			
			Message ms = new Message();
        	ms.obj = "updateTitle";
        	initWebViewHandler.sendMessage(ms);
			if(kLine != null){
				kLine.setData(kData);
			}//end if
		}//end if
		// History-minute data is kept and shown only while the activity is visible; results that
		// arrive while paused are dropped and m_hisData keeps its previous value.
		if(arg instanceof MinData){
			if(isShow){
				 Message msg = new Message();
	        	 msg.obj = (MinData)arg;
	        	 m_hisData = (MinData)arg;
	        	 showHistoryMinHandler.sendMessage(msg);
			}
		 }
	}
	
	/**
	 * Closes the waiting dialog and passes the text to showErrorHandler, which decides between an
	 * alert and the L2 login page.
	 */
	@Override
	public void errorReport(String info) {
		closeWait();
		 Message msg = new Message();
     	 msg.obj = info;
     	showErrorHandler.sendMessage(msg);
	}
    String stkName = "";
    /**
     * Type 0 asks for history minutes for the value passed in arg (an Integer, with a new order
     * ID); type 1 opens the period dialog through showDialog(1), handled in onCreateDialog.
     */
    @Override
	public void OnAction(BaseControl self,int type, Object arg) {
		if(type == 0){//添加历史分钟
			byte[] fieldIndexs = new byte[]{1, 4, 2, 3}; 
			QuoteDataEng.getInstance().addHistoryMin(stockCode, stockMarketID, (Integer)arg, (short)1, 
					fieldIndexs, QuoteDataEng.getInstance().getOrderID(), KLineActivity.this);
		}else if(type ==1){//弹出对话框
			showDialog(type);
		}
	}
	
	/**
	 * Builds only dialog id 1; the chosen list index becomes the new KLineType, and this activity
	 * restarts itself with the same stock extras and then finishes.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {		
		case 1:
			dialog = new AlertDialog.Builder(this)
	                .setTitle("周期选择")
	                .setItems(peroids, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent= new Intent();
							Bundle mBundle = new Bundle();
							mBundle.putString("title", peroids[which]);
							mBundle.putInt("KLineType", which);
							mBundle.putString("stkCode", stockCode);
							mBundle.putByte("stkMarketID", stockMarketID);
							mBundle.putString("stkName", stkName);
				        	mBundle.putByte("stkType", stockType);
							intent.putExtras(mBundle);
							intent.setClass(KLineActivity.this, KLineActivity.class);
							startActivity(intent);
							KLineActivity.this.finish();
						}
					})
	                 .create();
			break;
		}
		return dialog;
	}
	/**
	 * Labels for the period dialog; their order must match the 0..7 case mapping in onCreate.
	 */
	String[] peroids = { "日K线", "1分钟K线", "5分钟K线", "15分钟K线","30分钟K线", "60分钟K线", "周K线", "月K线"};	
    /**
     * Runs a new request for "request" and sets the title from m_CodeInfo for "updateTitle"; any
     * other message is ignored.
     */
    private Handler initWebViewHandler =new Handler( ) {
    	public void handleMessage( Message msg) {
    		if("request".equals(msg.obj)){
    			if("request".equals(msg.obj)){
        			requestData();
        		}
    		}else if("updateTitle".equals(msg.obj)){
    			titleView.setText(m_CodeInfo.m_sName+" "+m_CodeInfo.m_sCode);
    		}
    		
    	}	
      };
      /**
       * Builds a fresh history-minute popup each time, so the isShowing check sees a new window
       * and the else branch shows it.
       */
      private Handler showHistoryMinHandler =new Handler( ) {
    	public void handleMessage( Message msg) {
    		initHistoryMinWindow((MinData)msg.obj); 
    		if(historyMinpopup!=null){	
    			if(historyMinpopup.isShowing())
    				historyMinpopup.dismiss();
    			else{
    				// Centers the popup: with width 480 and popup width 400 the x offset is
    				// (480-400)/2 = 40; y is worked out the same way from the heights.
    				historyMinpopup.showAtLocation(findViewById(R.id.mykline), Gravity.TOP|Gravity.LEFT,(activityWid-historyMinpopup.getWidth())/2,(activityHei-historyMinpopup.getHeight())/2);
    			}
    		} 
    	}	
      };
      /**
       * Dispatches on prefixes in the error text: "goto::error::" is 13 characters, so
       * substring(13) keeps only the message that follows.
       */
      private Handler showErrorHandler =new Handler( ) {
      	public void handleMessage( Message msg) {
      		String info = msg.obj.toString();
      		closeWait();
    		if(info.startsWith("goto::error::")){
    			showAlertDialog(info.substring(13));
    		}else if(info.startsWith("goto::html::")||info.startsWith("goto::page::")){
    			//L2认证				
				if(isShow){
					// Page and html redirects open the L2 login screen with the whole text as url,
					// and only while visible; L2noticeFlag is set before the launch.
					L2noticeFlag = true;
					Intent intent1 = new Intent();
		        	Bundle mBundle = new Bundle();
					mBundle.putString("title", "L2提示");
					mBundle.putString("url", info);
					intent1.putExtras(mBundle);
					intent1.setClass(KLineActivity.this, GTLoginAuthActivity.class);
					startActivity(intent1);
				}
    		}else
    			showAlertDialog(info);
      	}
      };
     
	/**
	 * Cancels the engine's pending refreshes, shows the waiting dialog, and asks for K data from
	 * the newest point (-1). The bar count uses the longer screen side: width 480, height 800 and
	 * scale width 80 give (800-80)/6 = 120 bars.
	 */
	private void requestData() {
    	QuoteDataEng.getInstance().flashAllCancel();
		showWaiting();
		short orderID =QuoteDataEng.getInstance().getOrderID();
		byte[] filedIndexs = new byte[]{1, 2, 4, 3, 7, 5, 6, 8};
		KData.AdditionalPointOrder[] apoints = new KData.AdditionalPointOrder[3];
		apoints[0] = new KData.AdditionalPointOrder((byte)0x05,(byte)60);
		apoints[1] = new KData.AdditionalPointOrder((byte)0x03,(byte)30);
		apoints[2] = new KData.AdditionalPointOrder((byte)0x04,(byte)30);		 
		QuoteDataEng.getInstance().addKData(stockCode, stockMarketID, kLineType,
				-1,(short)0, (short)((Math.max(activityWid,activityHei)-kLine.getScalesWid())/6), filedIndexs, apoints, this,orderID);		 
	}
	
    /**
     * Exists only to post the "request" message; it does no network work itself.
     */
    class RequestData extends Thread{
  		public void run(){   			
  			Message ms = new Message();
          	ms.obj = "request";
          	initWebViewHandler.sendMessage(ms);
  		}
    }

  /**
   * Needs kLine's history data, so it must run after the chart has been loaded; the popup size
   * comes from the cached screen size.
   */
  private void initHistoryMinWindow(MinData mdata){
 	 	historyMinmViewFlipper =  new ViewFlipper(this);
		historyMinmLayout = new LinearLayout(this);
		historyMc = new MinChart(this, null);
		historyMc.isHistoryMin=true;
		historyMc.historyData = kLine.getHistoryData();
		historyMc.setStockType(stockType, stockMarketID);
		historyMc.setData(mdata,0L,0L); 
		historyMinmLayout.addView(historyMc); 
		historyMinmViewFlipper.addView(historyMinmLayout); 
			
		// Integer division happens first: width 480 gives 480/6*5 = 400, and height 800 gives
		// 800/3*2 = 532.
		historyMinpopup = new PopupWindow(historyMinmViewFlipper , activityWid/6*5, activityHei/3*2); 
		historyMinpopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.menu_bg)); 
		historyMinpopup.setFocusable(true);
		historyMinpopup.update();
		
  }
   /**
    * The "more" popup: four columns and the four hk_block items for market 6, otherwise five
    * columns and ten items in two rows.
    */
   private void initPopupMenu() {
		mViewFlipper = new ViewFlipper(this); 
		mLayout = new LinearLayout(this);
		mLayout.setOrientation(LinearLayout.VERTICAL);
		mGridView = new GridView(this);
		mGridView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
		mGridView.setSelector(R.drawable.toolbar_menu_item);
		
		if(stockMarketID == 6)//港股
			mGridView.setNumColumns(4);
		else	
			mGridView.setNumColumns(5);
		mGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		mGridView.setVerticalSpacing(10);
		mGridView.setHorizontalSpacing(10);
		mGridView.setPadding(10, 10, 10, 10);
		mGridView.setGravity(Gravity.CENTER);
		
		if(stockMarketID == 6)//港股
			mGridView.setAdapter(getMenuAdapter(hk_block_name_array, hk_block_image_array));
		else 
			mGridView.setAdapter(getMenuAdapter(menu_more_name_array, menu_more_image_array));
		mGridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// In market 6 every item leaves this chart: three reopen HomeViewActivity with a
				// different index, and item 3 opens chart 0.
				if(stockMarketID == 6){//港股
					switch(arg2){
						case 0://全球市场
							Intent intent= new Intent();
							intent.setClass(KLineActivity.this, HomeViewActivity.class);
							startActivity(intent);		
							HomeViewActivity.HomeInstance.OnAction(null, 1, 4);
							popup.dismiss();
							KLineActivity.this.finish();
							break;
						case 1://客户服务
							intent= new Intent();
							intent.setClass(KLineActivity.this, HomeViewActivity.class);
							startActivity(intent);
							HomeViewActivity.HomeInstance.OnAction(null, 1, 5);
							popup.dismiss();
							KLineActivity.this.finish();		
							break;
						case 2://综合选股							
							intent= new Intent();
							intent.setClass(KLineActivity.this, HomeViewActivity.class);
							startActivity(intent);
							HomeViewActivity.HomeInstance.OnAction(null, 1, 3);
							popup.dismiss();
							KLineActivity.this.finish();
							break;
						case 3://分时
							gotoChart(0);
							popup.dismiss();
							KLineActivity.this.finish();
							break;
					}
				}else{
					// Positions map to AppView chart indices (0 to 5, 1 to 6, 2 to 9, 3 to 4, 6 to
					// 3, 5 to 8); only the home entry also closes this activity.
					switch(arg2){
						case 0: //逐笔成交
							gotoChart(5);
							popup.dismiss();
							break;
						case 1: //成交统计
							gotoChart(6);
							popup.dismiss();
							break;
						case 2: //个股撤单
							gotoChart(9);
							popup.dismiss();
							break;	
						case 3: //明细
							gotoChart(4);
							popup.dismiss();
							break;
						// Positions 4 and 9 share the code; arg2 == 4 becomes buysellIndex or
						// tradeType 0 and position 9 becomes 1.
						case 4: //买入
						case 9: //卖出
							popup.dismiss();
							// Checks run in order: a stored "isExperienceVer" of "YES" shows the
							// register prompt, then stock types 1 and 9 are refused, and only
							// after that is the login state checked.
							if(RecordStoreManager.getInstance().readRecord("isExperienceVer").equals("YES")){
								showExperienceAlertDialog();
								break;
							}
							if(stockType == 1 || stockType == 9){//交易品种是否正确
								showAlertDialog("此品种不能买卖");
								break;
							}
							
							// A logged-in normal account is checked before a logged-in margin
							// account; each passes its own stored credentials and loginType "R" or
							// "M" to the trade screen.
							if(TradeLoginActivity.isNormalAccount() && AppInfo.hasLogin){
								Intent intent= new Intent();
								Bundle mBundle = new Bundle();
								mBundle.putInt("buysellIndex", arg2==4? 0:1);
								mBundle.putString("stockCode", stockCode);
								
								mBundle.putInt("userType", TradeHomeActivity.userType);
								mBundle.putString("userName", TradeHomeActivity.userName);
								mBundle.putString("password", TradeHomeActivity.password);
								
								mBundle.putString("loginType", "R");
								intent.putExtras(mBundle);
								intent.setClass(KLineActivity.this, TradeBuySellActivity.class);
								startActivity(intent);
								
							}else if(TradeLoginActivity.isMarginAccount() && AppInfo.hasMarginLogin){
								Intent intent= new Intent();
								Bundle mBundle = new Bundle();
								mBundle.putInt("buysellIndex", arg2 == 4 ? 0 : 1);
								mBundle.putString("stockCode",stockCode);
								mBundle.putInt("userType", MarginHomeActivity.m_nUserType);
								mBundle.putString("userName", MarginHomeActivity.m_strUserName);
								mBundle.putString("password",MarginHomeActivity.m_strPassword);
								mBundle.putString("loginType", "M");
								intent.putExtras(mBundle);
								intent.setClass(KLineActivity.this, TradeBuySellActivity.class);
								startActivity(intent);
							
							}else {
								// 未登录交易账户，跳转到普通账户登录界面
								Intent intent= new Intent();
								Bundle mBundle = new Bundle();
								mBundle.putString("stockCode", stockCode);
								mBundle.putInt("tradeType", (arg2 == 4 ? 0 : 1));// 跳转到买入还是卖出0:买入 1:卖出；
								intent.putExtras(mBundle);
								intent.setClass(KLineActivity.this, TradeLoginActivity.class);
								startActivity(intent);
								break;
							}
							break;
							
						case 5: //主页
							gotoChart(8);
							popup.dismiss();
							KLineActivity.this.finish();
							break;
						case 6: //十档
							gotoChart(3);
							popup.dismiss();
							break;
						case 7: //两股同列					 
							
							 // Sets the shared AppInfo.current_stk to this stock before opening
							 // StockLookUpActivity with twoStockCompFlag true.
							 AppInfo.current_stk = new CodeInfo();
							 AppInfo.current_stk.m_sName = stkName;
							 AppInfo.current_stk.m_sCode = stockCode;
							 AppInfo.current_stk.m_bMarket = stockMarketID;
							 AppInfo.current_stk.m_bType = stockType;

							 Intent intent = new Intent();
							 Bundle mBundle = new Bundle();
							 mBundle.putBoolean("twoStockCompFlag", true);
							 intent.putExtras(mBundle);
							 intent.setClass(KLineActivity.this, StockLookUpActivity.class);
							 startActivity(intent);
							 popup.dismiss();
							
							break;
						
						// The stock-info page address is the AppInfo base plus the code plus
						// AppInfo.getKeyInfo("&"), opened as web page index 7.
						case 8: //个股资料						
							popup.dismiss();
							String url=AppInfo.ADD_StockInfoF10;
		     
							 url +="&code="+stockCode+AppInfo.getKeyInfo("&");
							 AppView intent1 = new AppView();
							 Bundle	mBundle1 = new Bundle();
							 mBundle1.putString("title", "个股资料");
							 mBundle1.putString("url", url);
							 intent1.putExtras(mBundle1);
							 intent1.OnChangeActivity(KLineActivity.this, 7); // WEB信息
							 startActivity(intent1);
							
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
		mViewFlipper.setFlipInterval(60000); // 每隔60秒进行自动翻转
		popup = new PopupWindow(mViewFlipper,LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		popup.setBackgroundDrawable(getResources().getDrawable(R.drawable.menu_bg));
		popup.setFocusable(true);	
		popup.update();		
   }
   /**
    * Opens the given AppView chart index for the current stock; it never finishes this activity,
    * so each caller decides whether to close it.
    */
   private void gotoChart(int chartIndex){
		AppView intent = new AppView();
		Bundle  mBundle = new Bundle();
		mBundle.putString("stkName", stkName);
		mBundle.putString("stkCode", stockCode);
		mBundle.putByte("stkMarketID", stockMarketID);
		mBundle.putByte("stkType", stockType);
		intent.putExtras(mBundle);
		intent.OnChangeActivity(KLineActivity.this, chartIndex); 
		startActivity(intent); 
	}
   /**
    * The L2 popup always has five columns and five items; every item closes the popup and finishes
    * this activity after opening its target.
    */
   private void initL2PopupMenu() {
		l2mViewFlipper = new ViewFlipper(this);
		l2mLayout = new LinearLayout(this);
		l2mLayout.setOrientation(LinearLayout.VERTICAL);
		l2mGridView = new GridView(this);
		l2mGridView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
		l2mGridView.setSelector(R.drawable.toolbar_menu_item);
		
		l2mGridView.setNumColumns(5);
		
		l2mGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		l2mGridView.setVerticalSpacing(10);
		l2mGridView.setHorizontalSpacing(10);
		l2mGridView.setPadding(10, 10, 10, 10);
		l2mGridView.setGravity(Gravity.CENTER);

		String[] name_array={"逐笔成交", "成交统计", "个股撤单", "十档报价","L2明细" };
		int[]   image_array={ R.drawable.zhubi, R.drawable.dakanpan,R.drawable.geguchedan, R.drawable.buysell10, R.drawable.trade_detail};
		
		l2mGridView.setAdapter(getMenuAdapter(name_array, image_array));
		l2mGridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				if(arg2 == 0){//逐笔
					AppView intent = new AppView();
					Bundle mBundle = new Bundle();
					mBundle.putString("stkName", stkName);
					mBundle.putString("stkCode", stockCode);
					mBundle.putByte("stkMarketID", stockMarketID);
					mBundle.putByte("stkType", stockType);
					intent.putExtras(mBundle);
					intent.OnChangeActivity(KLineActivity.this, 5); // 逐笔
					startActivity(intent);
					l2popup.dismiss();
					KLineActivity.this.finish();
				}
				if(arg2 == 1){//成交统计
					AppView intent = new AppView();
					Bundle mBundle = new Bundle();
					mBundle.putString("stkName", stkName);
					mBundle.putString("stkCode", stockCode);
					mBundle.putByte("stkMarketID", stockMarketID);
					mBundle.putByte("stkType", stockType);
					intent.putExtras(mBundle);
					intent.OnChangeActivity(KLineActivity.this, 6); // 成交统计
					startActivity(intent);
					l2popup.dismiss();
					KLineActivity.this.finish();
				}else if(arg2 == 2){//个股撤单
					gotoChart(9);
					l2popup.dismiss();
					 KLineActivity.this.finish();
				}
				
				if(arg2 == 3){//十档
					AppView intent = new AppView();

					Bundle mBundle = new Bundle();
					mBundle.putString("stkName", stkName);
					mBundle.putString("stkCode", stockCode);
					mBundle.putByte("stkMarketID", stockMarketID);
					mBundle.putByte("stkType", stockType);
					intent.putExtras(mBundle);
					intent.OnChangeActivity(KLineActivity.this, 3); // Level2十档
					startActivity(intent);
					l2popup.dismiss();
					KLineActivity.this.finish();
				}
				
				if(arg2 == 4){//L2明细
					AppView intent = new AppView();
					Bundle mBundle = new Bundle();
					mBundle.putString("stkName", stkName);
					mBundle.putString("stkCode", stockCode);
					mBundle.putByte("stkMarketID", stockMarketID);
					mBundle.putByte("stkType", stockType);
					intent.putExtras(mBundle);
					intent.OnChangeActivity(KLineActivity.this, 4); // 明细
					startActivity(intent);
					l2popup.dismiss();
					KLineActivity.this.finish();
				}
				
			} 
		});
		l2mLayout.addView(l2mGridView);
		l2mViewFlipper.addView(l2mLayout);
		l2mViewFlipper.setFlipInterval(60000); // 每隔60秒进行自动翻转
		l2popup = new PopupWindow(l2mViewFlipper,LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		l2popup.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.menu_bg));
		l2popup.setFocusable(true);
		l2popup.update();
	} 
	/**
	 * Sets the title bar height for three screen types; any other type keeps the layout's own
	 * height.
	 */
	protected void reinitControlsSize(){
		LinearLayout	lyTitle = (LinearLayout)findViewById(R.id.MyTitleLayout);		
		LayoutParams  lp_lyTitle = lyTitle.getLayoutParams();  
		if(AppInfo.SCREEN_TYPE.equals("HVGA")){
			lp_lyTitle.height=30;
		}else if(AppInfo.SCREEN_TYPE.equals("SWVAG")){
			lp_lyTitle.height=70;
		}else if(AppInfo.SCREEN_TYPE.equals("S4VGA")){
			lp_lyTitle.height=90;
		} 
		lyTitle.setLayoutParams(lp_lyTitle); 
		
	} 
	
	/**
	 * Stores the cancelable progress dialog in the inherited dialog field, where closeWait closes
	 * it when data or an error arrives.
	 */
	public void showWaiting(){
		dialog = ProgressDialog.show(this, "", "正在请求数据...", true, true);
	}  
	/**
	 * Last orientation applied to the chart; 0 means none has been applied yet.
	 */
	private int lastLand = 0;	
	@Override
  public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		int temp = getResources().getConfiguration().orientation;
		// Skips all work unless the orientation really changed, so the chart is not reset for
		// other configuration changes.
		if(temp==lastLand)
			return;
		boolean HVGAFlag = false;
		if(AppInfo.SCREEN_TYPE.equals("HVGA")) HVGAFlag =true;
		Window win = getWindow();
		activityWid = win.getWindowManager().getDefaultDisplay().getWidth();		 
		activityHei = win.getWindowManager().getDefaultDisplay().getHeight();
		
		// Width and height are read again first because the bar count, the scale width and the
		// popup size all depend on them.
		if(temp==Configuration.ORIENTATION_LANDSCAPE){			 
			lastLand = temp;
			kLine.setScreenLandFlag(true);
			if(HVGAFlag) kLine.resetScalesWid(true);
		}else if(getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT){
			 lastLand = temp;
			 kLine.setScreenLandFlag(false);
			if(HVGAFlag) kLine.resetScalesWid(false);
		}
		
		// The visible width has changed, so the chart's initFlag is cleared and its start position
		// is set back to 0.
		kLine.initFlag = false;
		kLine.setM_nPosStart(0);
		// A history popup that is showing is rebuilt from the saved m_hisData at the new size and
		// centered again; a hidden popup is left alone.
		if(historyMinpopup!=null&&historyMinpopup.isShowing()&&m_hisData!=null){
			historyMinpopup.dismiss();
			initHistoryMinWindow(m_hisData);
			historyMinpopup.showAtLocation(findViewById(R.id.mykline), Gravity.TOP|Gravity.LEFT,(activityWid-historyMinpopup.getWidth())/2,(activityHei-historyMinpopup.getHeight())/2);
		}
 	}
	/**
	 * Register opens the registration page in GTLoginAuthActivity and closes this chart; the other
	 * button only sets result 0 and stays on the chart.
	 */
	public void showExperienceAlertDialog(){ 	 
		new AlertDialog.Builder(this).setTitle("提示")
		.setMessage("体验版不支持交易，请立即注册。").setPositiveButton("立即注册", new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialoginterface, int i) {
			Intent intent = new Intent();
			Bundle	mBundle = new Bundle();
			mBundle.putString("title", "用户登录");
			mBundle.putString("url", AppInfo.ADD_QS_RegPage+"?clientversion=zt_android_3.5.2");
			intent.putExtras(mBundle);
			intent.setClass(KLineActivity.this,GTLoginAuthActivity.class);
			startActivity(intent);
			KLineActivity.this.finish();
		}
		}).setNegativeButton("继续试用" , new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialoginterface, int i) {
				KLineActivity.this.setResult(0);
			}
		}).show();

	}
	
	
}
