/*
 * Shows two cancelled-order queue charts for one stock, fed by the quote engine. onCreate reads
 * the stock from the intent, builds the views and, unless the stored record marks an experience
 * user, starts a request. The request thread only posts a "request" message; initWebViewHandler
 * then calls requestData on the handler's thread. Replies come back through dispatch, which routes
 * each result to a chart by its order ID and caches it so an orientation change can redraw without
 * asking again. Errors arrive through errorReport and the same handler. The toolbar and two popup
 * menus switch to other screens, mostly finishing this one.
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
import dataStructure.L2CancleOrderQueueData;

import meldalix.control.L2CancleOrderChart;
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

public class L2CancleOrderActivity extends GtActivity implements QuoteDataInterface
{
	 /**
	  * Receives results for firstOrderId; the second chart receives results for secondOderId.
	  */
	 L2CancleOrderChart cancleOrderChart;  //委托撤单
	 L2CancleOrderChart cancleOrderChart2;
	
	
	/**
	 * Used only when the intent carries no extras; with extras, an empty or missing code becomes
	 * "000001" instead.
	 */
	String stockCode = "601168";
	byte stockMarketID = 1;

	/**
	 * Both IDs are reassigned on every requestData call, so replies to an older request no longer
	 * match either chart and are ignored.
	 */
	int firstOrderId;
	int secondOderId;
	
	private ViewFlipper l2mViewFlipper;
	private LinearLayout l2mLayout;
	private PopupWindow l2popup;
	GridView l2mGridView;

	/**
	 * Last data shown in each chart, kept so onConfigurationChanged can refill the rebuilt charts;
	 * null until the first reply arrives.
	 */
	private L2CancleOrderQueueData L2COQD=null;
	private L2CancleOrderQueueData L2COQD2=null;

	Vector<Short> orderList = new Vector<Short>();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
       
        // Extras replace the field defaults only when a bundle exists; a missing market ID or type
        // falls back to 1 and 2.
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null)
        {
        	stockCode = bundle.getString("stkCode");
    		
    		if (stockCode == null || stockCode.length() == 0)
    			stockCode = "000001";
    		
    		stockMarketID = bundle.getByte("stkMarketID", (byte)1);
    		
    		stkName = bundle.getString("stkName");
    		
    		stockType = bundle.getByte("stkType", (byte)2);
        }
        
        // Only landscape and portrait select a layout; initViews then looks up its views in
        // whichever layout was set.
        int temp = getResources().getConfiguration().orientation;
		if (temp == Configuration.ORIENTATION_LANDSCAPE)
		{
			setContentView(R.layout.l2_cancle_orderchart_layout_land);
		}
		else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			setContentView(R.layout.l2_cancle_orderchart_layout);
		}
		
		initViews(temp);
		
        //体验用户强制注册
        if (RecordStoreManager.getInstance().readRecord("isExperienceVer").equals("YES"))
		{
        	this.showExperienceAlertDialog("体验版不支持Level2数据，请立即注册。");
		}
        else
        {
        	new RequestData().start();	//向服务器获取数据
        }

    }
    
    /**
     * Called from onCreate and again from onConfigurationChanged, so every lookup, listener and
     * both popups are rebuilt after each setContentView; the temp argument is not read here.
     */
    private void initViews(int temp)
    {
        backLogo = (ImageView) this.findViewById(R.id.backLogo);
        backLogo.setOnTouchListener(this);
        
    	queryLogo = (ImageView) this.findViewById(R.id.queryLogo);
    	queryLogo.setOnTouchListener(this);
    	
    	cancleOrderChart = (L2CancleOrderChart) this.findViewById(R.id.myL2CancleOrderChart);
    	cancleOrderChart2 = (L2CancleOrderChart) this.findViewById(R.id.myL2CancleOrderChart2);
    	
    	// The second chart gets the sell-side title and the first the buy-side title, matching how
    	// dispatch pairs them with the two order IDs.
    	cancleOrderChart2.title = "委卖撤单";
    	 cancleOrderChart.title = "委买撤单";
    	 
    	 // Both popups must exist before the toolbar listener can toggle them; the listener checks
    	 // them for null anyway.
    	 initL2PopupMenu();
    	 initPopupMenu();
		
    	 toolbarGrid = (GridView) this.findViewById(R.id.GridView_toolbar);
    	 // On HVGA screens a message is posted to the inherited reinitControlHandler before the
    	 // toolbar is styled.
    	 if (AppInfo.SCREEN_TYPE.equals("HVGA"))
         {
         	Message ms = new Message();
         	reinitControlHandler.sendMessage(ms);
     	}
         toolbarGrid.setBackgroundResource(R.drawable.bottom_bg);
         toolbarGrid.setNumColumns(5);
         toolbarGrid.setGravity(Gravity.CENTER);
         toolbarGrid.setHorizontalSpacing(5);
         toolbarGrid.setAdapter(getMenuAdapter(menu_toolbar_name_array, menu_toolbar_image_array));
         toolbarGrid.setOnItemClickListener(new AdapterView.OnItemClickListener()
         {

 			// Positions follow menu_toolbar_name_array, so changing that array's order changes
 			// which branch each button runs.
 			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) 
 			{
 				switch(arg2)
 				{
 					case 0:
 						Stock stk = new Stock();
 						stk.setMarketID(stockMarketID);
 						stk.setStockCode(stockCode);
 						stk.setStockName(stkName);
 						String ss = stkName+" "+stockCode;
 						// addMyStocks returning false is reported as the stock already being in
 						// the watch list.
 						if (AppInfo.addMyStocks(stk))
 						{
 							ss += "添加到入自选股！";
 						}
 						else
 						{
 							ss += "是自选股，无需添加！";
 						}
 						Toast.makeText(getApplicationContext(), ss, Toast.LENGTH_SHORT).show();
 						break;
 					case 1:
 			        	AppView intent = new AppView();
 		            	Bundle mBundle = new Bundle();
 		            	mBundle.putString("stkName",stkName);
 		            	mBundle.putString("stkCode",stockCode);
 		            	mBundle.putByte("stkMarketID",stockMarketID);
 		            	mBundle.putByte("stkType", stockType);
 		            	intent.putExtras(mBundle);
 		            	intent.OnChangeActivity(L2CancleOrderActivity.this, 0);
 			        	startActivity(intent);
 			        	finish();
 						break;
 					case 2:
 						
 						if (l2popup != null)
 	        			{
 	        				if (l2popup.isShowing())
 	        				{
 	        					l2popup.dismiss();
 	        				}
 	        				else
 	        				{
 	        					// Offsetting by the toolbar height places the popup just above the
 	        					// toolbar instead of over it.
 	        					int pos = toolbarGrid.getHeight();
 	        					l2popup.showAtLocation(findViewById(R.id.myL2CancleOrderChart), Gravity.BOTTOM, 0, pos);
 	        				}
 	        			}
 						
 						break;
 					case 3:
 			        	// The article list URL is built from the stock code and the configured
 			        	// article count.
 			        	String url = AppInfo.m_strCJisInfo_ListArticleByCode_Html+"&code="+stockCode+"&cnt="+AppInfo.m_nCjisInfo_ListArticleByCode_Cnt;
 			        	
 					    AppView intent3 = new AppView();
 		            	Bundle mBundle3 = new Bundle();
 		            	mBundle3.putString("title","个股研究");
 		            	mBundle3.putString("url",url);
 		            	intent3.putExtras(mBundle3);
 		            	intent3.OnChangeActivity(L2CancleOrderActivity.this, 7);
 			        	startActivity(intent3);
 			        	finish();
 						break;
 					case 4:
 						if (popup != null)
 	        			{
 	        				if (popup.isShowing())
 	        				{
 	        					popup.dismiss();
 	        				}
 	        				else
 	        				{
 	        					int pos = toolbarGrid.getHeight();
 	        					popup.showAtLocation(findViewById(R.id.myL2CancleOrderChart), Gravity.BOTTOM, 0, pos);
 	        				}
 	        			}
 						break;
 				}
 			}
         });

        
    	titleView = (TextView) this.findViewById(R.id.TitleText);    	
    	titleView.setText(stkName+" "+stockCode);	
    }
    /**
     * A fresh request is sent on resume only when the inherited isPause flag is set; the flag is
     * cleared first so one resume sends one request.
     */
    protected void onResume()
	{
		isShow = true;
		
		if(isPause)
		{
			isPause = false;
			//向服务器获取数据
			new RequestData().start();
		}
		super.onResume();
	}
	
	protected void onPause()
	{
		isShow = false;
		
		
		super.onPause();
	}

    /**
     * Closes the waiting dialog for any reply, then routes data by order ID: firstOrderId fills
     * the buy-side chart, secondOderId the sell-side one. Other types or IDs are dropped.
     */
    public void dispatch(int OrderID, Object arg)
	{
    	closeWait();
		if(arg instanceof L2CancleOrderQueueData )
		{
			if(OrderID == firstOrderId)
			{
				L2CancleOrderQueueData kData = (L2CancleOrderQueueData)arg;
				L2COQD = kData;
				if(cancleOrderChart != null)
					cancleOrderChart.setData(kData);
			}
			else if(OrderID == secondOderId)
			{
				L2CancleOrderQueueData kData = (L2CancleOrderQueueData)arg;
				L2COQD2 = kData;
				if(cancleOrderChart2 != null)
					cancleOrderChart2.setData(kData);
			}
		}
	}

	/**
	 * Posts the message to initWebViewHandler so the dialog and navigation work happens on the
	 * handler's thread, not on the caller's.
	 */
	public void errorReport(String info)
	{
		Message ms = new Message();
		ms.obj = info;
		initWebViewHandler.sendMessage(ms);
	}
	
	//获取数据
	private void requestData()
	{
		  showWaiting();
		//向服务器获取数据
    	QuoteDataEng.getInstance().flashAllCancel();
    	
        firstOrderId = QuoteDataEng.getInstance().getOrderID();
        secondOderId = QuoteDataEng.getInstance().getOrderID();            
        
        QuoteDataEng.getInstance().addL2CancleOrder((byte)1, (byte)2, stockCode, stockMarketID, -1, (short)15, this, (short)secondOderId,(short)firstOrderId);
	}
	
	/**
	 * Only posts a "request" message; the network request itself starts from the handler.
	 */
	class RequestData extends Thread
	{
		public void run()
		{
			Message ms = new Message();
			ms.obj = "request";
			initWebViewHandler.sendMessage(ms);
		}
	}
	
	/**
	 * Created when the activity is constructed, so messages run on the thread that built the
	 * activity. A "request" message starts requestData unless an L2 notice is already open;
	 * anything else is treated as an error or notice text.
	 */
	private Handler initWebViewHandler = new Handler()
	{
    		public void handleMessage(Message msg)
    		{
    			if ("request".equals(msg.obj))
    			{
    				if (!L2noticeFlag)
    					requestData();
    			}
    			else
    			{
    				closeWait();
	    			String info = msg.obj.toString();
	    			// The prefix is 13 characters, so "goto::error::timeout" shows just "timeout".
	    			if (info.startsWith("goto::error::"))
	    			{
	    				showAlertDialog(info.substring(13));
	    			}
	    			else if (info.startsWith("goto::html::") || info.startsWith("goto::page::"))
	    		  	{
	    				// Opens the notice page only while visible and only once; setting
	    				// L2noticeFlag also stops later "request" messages from sending requests.
	    				if (isShow && !L2noticeFlag)
	    				{	
		    				L2noticeFlag = true;
	
	    				   	Intent intent=new Intent(); 
	    	            	Bundle mBundle=new Bundle(); 
	    	            	mBundle.putString("title","L2提示");
	    	            	mBundle.putString("url",info);
	    	            	intent.putExtras(mBundle); 
	    	            	intent.setClass(L2CancleOrderActivity.this, GTLoginAuthActivity.class);
	    	            	startActivity(intent);
	    	        	}
	    		  	}
	    			else
	    			{
	    				showAlertDialog(info);
	    			}
    			}
    		}
	};
	
	
	GridView toolbarGrid;
	GridView mGridView;
	private ViewFlipper mViewFlipper;
	private LinearLayout mLayout;
	private PopupWindow popup;
	
	//底部工具条
	String[] menu_toolbar_name_array = new String[]{"加入自选","分时","L2","研究","更多"};
	int[] menu_toolbar_image_array = new int[]{R.drawable.jiaruzixuan, R.drawable.fenshi, R.drawable.level2,R.drawable.yanjiu,R.drawable.more};
	
	/**
	 * Positions here are the case labels in initPopupMenu's listener, which are not in array
	 * order.
	 */
	String[] menu_more_name_array = new String[]{"逐笔成交","K线","个股撤单","明细","买入","主页","十档报价","两股同列","个股资料","卖出"};
	int[] menu_more_image_array = new int[]{R.drawable.zhubi, R.drawable.kline, R.drawable.geguchedan, R.drawable.trade_detail,
			R.drawable.buy,R.drawable.home,R.drawable.buysell10,R.drawable.two_stock_com,R.drawable.stockinfo,R.drawable.sell};

	String stkName = "";
	byte stockType = 2;
	
	/**
	 * Builds the "more" popup: a five-column grid inside a layout inside a ViewFlipper, wrapped in
	 * a focusable full-width PopupWindow shown by toolbar position 4.
	 */
	private void initPopupMenu()
	{
		mViewFlipper = new ViewFlipper(this);
    	
    	mLayout = new LinearLayout(this);
    	mLayout.setOrientation(LinearLayout.VERTICAL);
    	
    	mGridView = new GridView(this);
    	mGridView.setLayoutParams(new android.view.ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
    	mGridView.setSelector(R.drawable.toolbar_menu_item);
    	mGridView.setNumColumns(5);
    	mGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
    	mGridView.setVerticalSpacing(10);
    	mGridView.setHorizontalSpacing(10);
    	mGridView.setPadding(10, 10, 10, 10);
    	mGridView.setGravity(Gravity.CENTER);
    	mGridView.setAdapter(getMenuAdapter(menu_more_name_array, menu_more_image_array));
    	
    	mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
    	{

			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3)
			{
				switch(arg2)
				{
					case 0://逐笔成交
						gotoChart(5);
						popup.dismiss();
						finish();
						break;
					case 1:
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
					// Position 6 is the ten-level quote, listed before position 5 in the switch;
					// gotoChart receives 3 for it.
					case 6://十档
						gotoChart(3);
						popup.dismiss();
						finish();
						break;
					case 5://主页
						gotoChart(8);
						popup.dismiss();
						finish();
						break;
					// Buy (position 4) and sell (position 9) share one path and differ only in
					// buysellIndex or tradeType, 0 for buy and 1 for sell. The checks run in
					// order: experience user, stock type 1 or 9 refused, logged-in normal account,
					// logged-in margin account, otherwise the login screen. This activity stays
					// open here, unlike the chart items.
					case 4://买入
					case 9://卖出
						popup.dismiss();
						
						if (RecordStoreManager.getInstance().readRecord("isExperienceVer").equals("YES"))
						{
							showExperienceAlertDialog("体验版不支持交易，请立即注册。");
						}
						else if (stockType == 1 || stockType == 9)
						{
							showAlertDialog("此品种不能买卖");
						}
						else if (TradeLoginActivity.isNormalAccount() && AppInfo.hasLogin)
						{
							Intent intent = new Intent();
					    	Bundle mBundle = new Bundle();
					    	mBundle.putInt("buysellIndex",arg2==4?0:1);
					    	mBundle.putString("stockCode", stockCode);
					    	mBundle.putInt("userType", TradeHomeActivity.userType);
					    	mBundle.putString("userName", TradeHomeActivity.userName);
					    	mBundle.putString("password", TradeHomeActivity.password);
					    	mBundle.putString("loginType", "R");
					    	intent.putExtras(mBundle);
					        intent.setClass(L2CancleOrderActivity.this, TradeBuySellActivity.class);
					        startActivity(intent);
						}
						else if (TradeLoginActivity.isMarginAccount() && AppInfo.hasMarginLogin)
						{
							Intent intent = new Intent();
					    	Bundle mBundle = new Bundle();
					    	mBundle.putInt("buysellIndex",arg2==4?0:1);
					    	mBundle.putString("stockCode", stockCode);
					    	mBundle.putInt("userType", MarginHomeActivity.m_nUserType);
					    	mBundle.putString("userName", MarginHomeActivity.m_strUserName);
					    	mBundle.putString("password", MarginHomeActivity.m_strPassword);
					    	mBundle.putString("loginType", "M");
					    	intent.putExtras(mBundle);
					        intent.setClass(L2CancleOrderActivity.this, TradeBuySellActivity.class);
					    	startActivity(intent);
						}
						else
						{
							Intent intent = new Intent();
					    	Bundle mBundle = new Bundle();
					    	mBundle.putString("stockCode", stockCode);
					    	mBundle.putInt("tradeType", arg2==4?0:1);
					    	intent.putExtras(mBundle);
					    	intent.setClass(L2CancleOrderActivity.this, TradeLoginActivity.class);
					    	startActivity(intent);
						}
						break;
					// Stores the current stock in the global AppInfo.current_stk before opening
					// the lookup screen in two-stock mode, which reads the stock from there.
					case 7://两股同列
						AppInfo.current_stk = new CodeInfo(); 
						AppInfo.current_stk.m_sName = stkName;
						AppInfo.current_stk.m_sCode = stockCode;
						AppInfo.current_stk.m_bMarket = stockMarketID; 
						AppInfo.current_stk.m_bType = stockType;
		            	
		            	
						Intent intent7 = new Intent();
		            	Bundle bundle = new Bundle();
		            	bundle.putBoolean("twoStockCompFlag",true);
		            	intent7.putExtras(bundle);
		            	intent7.setClass(L2CancleOrderActivity.this, StockLookUpActivity.class);
			        	startActivity(intent7);
			        	
			        	popup.dismiss();
						finish();
						break;
					case 8://个股资料
						popup.dismiss();
			        	// The detail URL appends the stock code and the key string from
			        	// AppInfo.getKeyInfo.
			        	String url8 = AppInfo.ADD_StockInfoF10 + "&code="+stockCode + AppInfo.getKeyInfo("&");
			        	AppView intent8 = new AppView();
		            	Bundle mBundle8 = new Bundle();
		            	mBundle8.putString("title","个股资料");
		            	mBundle8.putString("url",url8);
		            	intent8.putExtras(mBundle8);
		            	intent8.OnChangeActivity(L2CancleOrderActivity.this, 7);
			        	startActivity(intent8);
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
    	
    	
    	popup = new PopupWindow(mViewFlipper, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    	popup.setBackgroundDrawable(getResources().getDrawable(R.drawable.menu_bg));
    	popup.setFocusable(true);
    	popup.update();
	}
	
	/**
	 * Starts an AppView for this stock with the given index; it neither dismisses a popup nor
	 * finishes, so callers do both.
	 */
	private void gotoChart(int chartIndex)
	{
		AppView intent = new AppView();
    	Bundle mBundle = new Bundle();
    	mBundle.putString("stkName",stkName);
    	mBundle.putString("stkCode",stockCode);
    	mBundle.putByte("stkMarketID",stockMarketID);
    	mBundle.putByte("stkType", stockType);
    	intent.putExtras(mBundle);
    	intent.OnChangeActivity(L2CancleOrderActivity.this, chartIndex);
    	startActivity(intent);
	}
	
	/**
	 * Builds the L2 popup shown by toolbar position 2 with five fixed items. Positions 0 to 4 open
	 * AppView with indexes 5, 6, 9, 3 and 4, each closing this screen.
	 */
	private void initL2PopupMenu()
	{
		l2mViewFlipper = new ViewFlipper(this);
    	
    	l2mLayout = new LinearLayout(this);
    	l2mLayout.setOrientation(LinearLayout.VERTICAL);
    	
    	l2mGridView = new GridView(this);
    	l2mGridView.setLayoutParams(new android.view.ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
    	l2mGridView.setSelector(R.drawable.toolbar_menu_item);
    	l2mGridView.setNumColumns(5);
    	l2mGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
    	l2mGridView.setVerticalSpacing(10);
    	l2mGridView.setHorizontalSpacing(10);
    	l2mGridView.setPadding(10, 10, 10, 10);
    	l2mGridView.setGravity(Gravity.CENTER);
    	
    	String[] menu_name_array1 = new String[]{"逐笔成交","成交统计","个股撤单","十档报价","L2明细"};
    	int[] menu_image_array1 = new int[]{R.drawable.zhubi, R.drawable.dakanpan, 
    			R.drawable.geguchedan, R.drawable.buysell10,R.drawable.trade_detail};
    	l2mGridView.setAdapter(getMenuAdapter(menu_name_array1, menu_image_array1));
    	
    	l2mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
    	{

			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3)
			{
				if(arg2 == 0)
				{
					AppView intent = new AppView();
	            	Bundle mBundle = new Bundle();
	            	mBundle.putString("stkName",stkName);
	            	mBundle.putString("stkCode",stockCode);
	            	mBundle.putByte("stkMarketID",stockMarketID);
	            	mBundle.putByte("stkType", stockType);
	            	intent.putExtras(mBundle);
	            	intent.OnChangeActivity(L2CancleOrderActivity.this, 5);
		        	startActivity(intent);	
		        	l2popup.dismiss();
		        	finish();
				}
				if(arg2 == 1)
				{
					AppView intent = new AppView();
	            	Bundle mBundle = new Bundle();
	            	mBundle.putString("stkName",stkName);
	            	mBundle.putString("stkCode",stockCode);
	            	mBundle.putByte("stkMarketID",stockMarketID);
	            	mBundle.putByte("stkType", stockType);
	            	intent.putExtras(mBundle);
	            	intent.OnChangeActivity(L2CancleOrderActivity.this, 6);
		        	startActivity(intent);	
		        	l2popup.dismiss();
		        	finish();
				}
				else if(arg2 == 2)
				{
					AppView intent = new AppView();
	            	Bundle mBundle = new Bundle();
	            	mBundle.putString("stkName",stkName);
	            	mBundle.putString("stkCode",stockCode);
	            	mBundle.putByte("stkMarketID",stockMarketID);
	            	mBundle.putByte("stkType", stockType);
	            	intent.putExtras(mBundle);
	            	intent.OnChangeActivity(L2CancleOrderActivity.this, 9);
		        	startActivity(intent);	
		        	l2popup.dismiss();
		        	finish();
				}
				if(arg2 == 3)
				{
					AppView intent = new AppView();
	            	Bundle mBundle = new Bundle();
	            	mBundle.putString("stkName",stkName);
	            	mBundle.putString("stkCode",stockCode);
	            	mBundle.putByte("stkMarketID",stockMarketID);
	            	mBundle.putByte("stkType", stockType);
	            	intent.putExtras(mBundle);
	            	intent.OnChangeActivity(L2CancleOrderActivity.this, 3);
		        	startActivity(intent);	
		        	l2popup.dismiss();
		        	finish();
				}
				if(arg2 == 4)
				{
					AppView intent = new AppView();
	            	Bundle mBundle = new Bundle();
	            	mBundle.putString("stkName",stkName);
	            	mBundle.putString("stkCode",stockCode);
	            	mBundle.putByte("stkMarketID",stockMarketID);
	            	mBundle.putByte("stkType", stockType);
	            	intent.putExtras(mBundle);
	            	intent.OnChangeActivity(L2CancleOrderActivity.this, 4);
		        	startActivity(intent);	
		        	l2popup.dismiss();
		        	finish();
				}
			}
    	});
    	
    	l2mLayout.addView(l2mGridView);
    	
    	l2mViewFlipper.addView(l2mLayout);
    	l2mViewFlipper.setFlipInterval(60000);
    	
    	
    	// Focusable so the popup takes key events while shown; it is dismissed by toggling the
    	// toolbar button or after a choice.
    	l2popup = new PopupWindow(l2mViewFlipper, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    	l2popup.setBackgroundDrawable(getResources().getDrawable(R.drawable.menu_bg));
    	l2popup.setFocusable(true);
    	l2popup.update();
	}
	
	/**
	 * Fixes the title bar height at 30, in pixels as LayoutParams uses.
	 */
	@Override
	protected void reinitControlsSize()
	{
		LinearLayout lyTitle = (LinearLayout)this.findViewById(R.id.MyTitleLayout);
		ViewGroup.LayoutParams lp_lyTitle = lyTitle.getLayoutParams();
		lp_lyTitle.height = 30;
		lyTitle.setLayoutParams(lp_lyTitle);
		
	}
	/**
	 * Cancelable, indeterminate dialog kept in the inherited dialog field, which closeWait
	 * dismisses in dispatch and on error messages.
	 */
	public void showWaiting()
	{
		dialog = ProgressDialog.show(this, "", "正在请求数据...", true, true);
	}
	
	/**
	 * Rebuilds the layout for the new orientation and refills both charts from the cached data
	 * instead of sending a new request; charts stay empty if no reply has arrived yet.
	 */
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		
		int temp = this.getResources().getConfiguration().orientation;
		if (temp == Configuration.ORIENTATION_LANDSCAPE)
		{
			setContentView(R.layout.l2_cancle_orderchart_layout_land);
		}
		else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			setContentView(R.layout.l2_cancle_orderchart_layout);
		}
		
		initViews(temp);
		
		if(L2COQD != null)
		cancleOrderChart.setData(L2COQD);
		if(L2COQD2 != null)
			cancleOrderChart2.setData(L2COQD2);
	}
	
	/**
	 * "Register now" opens the registration page and finishes this screen. "Keep trying" sets
	 * result 0 and leaves the activity open without requesting data.
	 */
	public void showExperienceAlertDialog(String info)
	{
		String msg = info;
	
		AlertDialog.Builder ad = new AlertDialog.Builder(this).setTitle("提示").setMessage(msg);
		
		ad.setPositiveButton("立即注册", new DialogInterface.OnClickListener()
		{
			
			public void onClick(DialogInterface dialog, int which)
			{
				Intent intent = new Intent();
				Bundle mBundle = new Bundle();
				mBundle.putString("title", "用户登录");
				mBundle.putString("url", AppInfo.ADD_QS_RegPage + "?clientversion="+ "zt_android_3.5.2");
				intent.putExtras(mBundle);
				intent.setClass(L2CancleOrderActivity.this, GTLoginAuthActivity.class);
				startActivity(intent);
				finish();
			}
		});
		
		ad.setNegativeButton("继续试用", new DialogInterface.OnClickListener()
		{
			
			public void onClick(DialogInterface dialog, int which)
			{
				setResult(0);
			}
		});

		
		ad.show();
	}
}
