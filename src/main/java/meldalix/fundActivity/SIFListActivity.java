/*
 * An Android activity that shows a scrolling quote table of one market block, with a tab bar, a
 * bottom navigation grid and a pop-up menu for the selected row. Loading is deferred: onCreate and
 * onRestart start a RequestData thread, which after 300 ms posts to showWait, which calls
 * requestData to subscribe through QuoteDataEng with this activity as the callback. The engine
 * answers through dispatch, which hands an OptionPriceData to setData, where initStockListTitile
 * and then fillData rebuild the table. Errors come back through errorReport and are routed to
 * showErrorHandler. The isShow and L2noticeFlag flags, together with the f6Data snapshot, are
 * shared by the threads, handlers and listeners.
 */
package meldalix.fundActivity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.GradientDrawable;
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
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import app.AppInfo;
import app.AppView;
import app.ColorTools;
import app.GtActivity;
import app.baseclass.AppOper;
import app.baseclass.BaseControl;
import app.baseclass.QuoteDataInterface;

import dataStructure.OptionPriceData;

import meldalix.control.ToolsBar;
import meldalix.control.newlistctrl.MyListCtrl;
import meldalix.control.newlistctrl.NewSubItem;
import meldalix.infoActivity.GTLoginAuthActivity;
import meldalix.quoteActivity.MinChartActivity;

import galtatra.viewActivity.HomeViewActivity;
import galtatra.viewActivity.R;

import talriria.QuoteDataEng;

import util.MathTools;

/**
 * Implements QuoteDataInterface so the quote engine can call dispatch and errorReport, and AppOper
 * so the list control and ToolsBar can call OnAction.
 */
public class SIFListActivity extends GtActivity implements QuoteDataInterface,AppOper
{

	/**
	 * True from onCreate or onRestart until onPause, and checked at three points: in the
	 * RequestData thread, in showWait and before the L2 page is launched. A request or page launch
	 * scheduled just before the activity leaves the foreground therefore does nothing.
	 */
	boolean isShow = true;
	
	//工具栏定义
	private ToolsBar tb;
	
	//弹出菜单
	private PopupWindow popup;
	/**
	 * The ViewFlipper, LinearLayout and GridView are built in initPopupMenu and nested in that
	 * order to form the popup content.
	 */
	private ViewFlipper mViewFlipper;
	private LinearLayout mLayout;
	private GridView mGridView;
	
	//底部工具栏    
	private GridView toolbarGrid;    
	/**
	 * The name and image arrays are parallel, so entry i pairs with image i. The grid position
	 * equals the case number in the toolbarGrid click switch.
	 */
	String[] menu_toolbar_name_array = { "主页", "自选", "资讯","交易", "更多" };    
	int[] menu_toolbar_image_array = { 
			R.drawable.home, R.drawable.zixuan,R.drawable.info,R.drawable.trade,R.drawable.more 
	};    
	
	/**
	 * Each data row holds 15 cells, added by fillData in the same order as the header titles in
	 * initStockListTitile.
	 */
	private MyListCtrl m_ListCtrl;
	/**
	 * The latest snapshot from dispatch, replaced on each refresh. Row indices from the list
	 * control and popup index into its m_Price array. It stays null until the first dispatch.
	 */
	OptionPriceData f6Data;
	ListView listView;
	
    GradientDrawable grad = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
            new int[] {0xFF703212 , 0xFF4B2311 }); 	
	
    int optIndex = 0;
    long currentBlockID = 0;
    /**
     * The handler is created while the activity object is built, so it runs on the main thread.
     * This lets the RequestData thread hand off before any dialog is shown. L2noticeFlag, set when
     * the L2 page is launched, stops further requests.
     */
    private Handler showWait =new Handler() {
		public void handleMessage(Message msg)
		{
			if(isShow && !L2noticeFlag)
				requestData();
		}
	};
	
	/**
	 * Dialog items: the chosen index is sent on as both the title (the array entry) and the
	 * indexID extra.
	 */
	String[] fundMarket = new String [] { "上证基金", "深证基金", "开放式基金", "封闭式基金", "LOF","ETF" };	
	String[] futrueMarket = new String [] { "股指期货", "大连商品交易所", "上海期货交易所", "郑州商品交易所"};	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);          
		setContentView(R.layout.sif_layout);
		
		isShow = true;
		      
		backLogo = (ImageView )findViewById(R.id.backLogo);
		backLogo.setOnTouchListener(this);	
		
		queryLogo = (ImageView )findViewById(R.id.queryLogo);
		queryLogo.setOnTouchListener(this);
	
	        
		optIndex = 0;
		  
		//控件
		titleView = (TextView ) findViewById(R.id.TitleText);
		m_ListCtrl = (MyListCtrl )findViewById(R.id.mylistctrl);
		m_ListCtrl.setListener(this);
		tb = (ToolsBar )findViewById(R.id.mytoolsbar);
		// Index 3 highlights the fourth tab added below, "期货". Tab order 0 to 3 is the tempIndex
		// that OnAction receives.
		tb.focusIndex = 3;
		tb.addData("自选");
		tb.addData("指数");
		tb.addData("基金");
		tb.addData("期货");		

		tb.setListener(this);
	    
	   
	    
		// Builds popup before the bottom grid's listener can need it; case 4 also null-checks it.
		initPopupMenu(); 
		
		toolbarGrid = (GridView ) findViewById(R.id.GridView_toolbar); 
		toolbarGrid.setBackgroundResource(R.drawable.bottom_bg);
		toolbarGrid.setNumColumns(5);
		toolbarGrid.setGravity(Gravity.CENTER);
		toolbarGrid.setHorizontalSpacing(5);
		toolbarGrid.setAdapter(getMenuAdapter(menu_toolbar_name_array, menu_toolbar_image_array));    
		toolbarGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) 
			{
			    int pos;
			    
				switch(position)
				{
				// Cases 0 to 3 each launch HomeViewActivity and finish this one. Cases 1 to 3 also
				// pass a value to the static HomeInstance through OnAction(null, 1, n).
				case 0://主页
					Intent intent = new Intent();
					intent.setClass(SIFListActivity.this, HomeViewActivity.class);
					startActivity(intent);
					finish(); 
					break;
		
				
				case 1://自选
					intent = new Intent();
					intent.setClass(SIFListActivity.this, HomeViewActivity.class);
					startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null,1,2);
					finish();				
					break;
					
				case 2://资讯
					intent = new Intent();
					intent.setClass(SIFListActivity.this, HomeViewActivity.class);
					HomeViewActivity.HomeInstance.OnAction(null,1,0);
					startActivity(intent);			
					finish();
					
				   break;
				   
				case 3://交易
					intent = new Intent();
					intent.setClass(SIFListActivity.this, HomeViewActivity.class);
					startActivity(intent);
		            HomeViewActivity.HomeInstance.OnAction(null,1,1);
					finish();
						
					break;

				case 4://更多
					   if (popup != null) 
					   {
						   if (popup.isShowing()) 
							   popup.dismiss();
						   else
						   { 
							   // The popup is offset from the bottom by the grid's current height,
							   // so it sits just above the bottom toolbar instead of covering it.
							   pos = toolbarGrid.getHeight();								   								   
							   popup.showAtLocation(findViewById(R.id.mylistctrl), Gravity.BOTTOM, 0, pos);
						   }
					   }
		
					break;

				}
			}    
	    }); 
		
		// For any screen type except "WVAG", an empty message is queued to reinitControlHandler,
		// so the resize runs later from the message queue and not inside onCreate.
		if(!AppInfo.SCREEN_TYPE.equals("WVAG"))
		{
			Message ms = new Message();
			//调整界面大小
			reinitControlHandler.sendMessage(ms);
		}
		
		
	    //显示标题	   
		Bundle bData = this.getIntent().getExtras();
		// The title extra comes from the launching intent; the futures dialog case 0 supplies it
		// when this activity relaunches itself.
		String title = bData.getString("title");
		titleView.setText(title);

	    // The first load is delayed 300 ms on a worker thread, not requested directly from
	    // onCreate.
	    new RequestData().start();	
		
	}
	
	/**
	 * Order matters here. The progress dialog opens first, then all pending refresh requests are
	 * cancelled, then a new order id is taken for the SIF index subscription. The reply comes back
	 * asynchronously through dispatch or errorReport, and both close the dialog.
	 */
	private void requestData()
	{
		showWaiting();
	
		QuoteDataEng.getInstance().flashAllCancel();
		short orderID = QuoteDataEng.getInstance().getOrderID();	

		QuoteDataEng.getInstance().addSIFIndexOrder(this, null, orderID);
    }
	
	/**
	 * Stores the snapshot for later clicks, makes sure a header exists, then rebuilds all rows.
	 */
	private void setData(OptionPriceData f6Data)
	 {
		this.f6Data = f6Data;
		
		initStockListTitile();
		
		fillData(m_ListCtrl, f6Data);
	}
	/**
	 * Sets the 15-column header only while the list has no data. Later refreshes keep the current
	 * header and its scroll state.
	 */
	private void initStockListTitile()
	{		
		    
		if(m_ListCtrl != null) 
		{
			String[] listTitle = {"股票名称","当前价","涨跌幅","涨跌额","成交量","开盘","昨收","现手","最高","最低","市盈率","换手率","振幅","量比","委比"};
			
			NewSubItem[] items = new NewSubItem[listTitle.length];
			
			if(m_ListCtrl.isNoData())
				//如果没有数据，就先使用默认的列表头
			{
				for(int i = 0; i < items.length; i++ )
				{
				    items[i] = new NewSubItem(listTitle[i],-1907998,
				    		                  -12434878,
				    		                  -12829636, -1,-1,m_ListCtrl.getPaint());
				    items[i].setLine(2,-9934744);
				}
				
				m_ListCtrl.setHead(items);
				m_ListCtrl.setMoveID(1, 1);
			}
		}	
	}
	
	/**
	 * Captures the scroll offsets and the selected row before delAllItems and restores them
	 * afterwards, so each refresh redraws in place without jumping. It is synchronized on the
	 * activity, so two fills cannot interleave.
	 */
	private synchronized void   fillData(MyListCtrl m_ListCtrl, OptionPriceData m_F6Data)
	{
		int x0 = m_ListCtrl.getPreX();
		int y0 = m_ListCtrl.getPreY();
		int selrow = m_ListCtrl.getSelRow();

		//更新每一笔的内容
		m_ListCtrl.delAllItems();
		for(int i = 0; i < m_F6Data.m_Price.length; i++)
		{			
			// The first cell joins name and code with "|"; setFirstCol marks it as the row's
			// leading cell.
			NewSubItem item = new NewSubItem(m_F6Data.m_Price[i].m_codeInfo.m_sName + "|" + m_F6Data.m_Price[i].m_codeInfo.m_sCode,
					                         0xFFFFFF00,-16777216,
					                         -12829636,
					                         -1,-1,false, m_ListCtrl.getPaint());
			m_ListCtrl.addData(item);
			item.setLine(0,-9934744);
			item.setFirstCol();	
		    
			//当前价
			int curColor = ColorTools.getUpDownColor(m_F6Data.m_Price[i].m_nCur, m_F6Data.m_Price[i].m_nPreCls);
			NewSubItem item1 = new NewSubItem(MathTools.longToString(m_F6Data.m_Price[i].m_nCur, m_F6Data.m_Price[i].m_codeInfo.m_bDecimal),
					                          curColor,-16777216,
					                          -12829636,
					                          -1,-1,false, m_ListCtrl.getPaint());
			m_ListCtrl.addData(item1);
			item1.setLine(0,-9934744);
			
			//涨跌幅
			String str = MathTools.getPercentage(m_F6Data.m_Price[i].m_nDifferRange, m_F6Data.m_Price[i].m_codeInfo.m_bDecimal);
			NewSubItem item2 = new NewSubItem(str,curColor,-16777216,
					                          -12829636,
					                          -1,-1,false, m_ListCtrl.getPaint());
			m_ListCtrl.addData(item2);
			item2.setLine(0,-9934744);
			
			//涨跌额
			str = MathTools.longToString(m_F6Data.m_Price[i].m_nDifference, m_F6Data.m_Price[i].m_codeInfo.m_bDecimal);
			NewSubItem item3 = new NewSubItem(str,curColor,-16777216,
					                          -12829636,
					                          -1,-1,false, m_ListCtrl.getPaint());
			m_ListCtrl.addData(item3);
			item3.setLine(0,-9934744);
			
			//成交量
			str = MathTools.longToString(m_F6Data.m_Price[i].m_lVolume);
			NewSubItem item4 = new NewSubItem(str,-1,-16777216,
					                          -12829636,
					                          -1,-1,false, m_ListCtrl.getPaint());
			m_ListCtrl.addData(item4);
			item4.setLine(0,-9934744);
			
			//开盘
			str = MathTools.longToString(m_F6Data.m_Price[i].m_nOpen, m_F6Data.m_Price[i].m_codeInfo.m_bDecimal);
			// Open, high and low are each coloured by comparing them with the previous close, so a
			// row can mix colours.
			NewSubItem item5 = new NewSubItem(str,ColorTools.getUpDownColor(m_F6Data.m_Price[i].m_nOpen, m_F6Data.m_Price[i].m_nPreCls),
					                          -16777216,-12829636,
					                          -1,-1,false, m_ListCtrl.getPaint());
			m_ListCtrl.addData(item5);
			item5.setLine(0,-9934744);
			
			//昨收
			NewSubItem item6 = new NewSubItem("" + MathTools.longToString(m_F6Data.m_Price[i].m_nPreCls, m_F6Data.m_Price[i].m_codeInfo.m_bDecimal),
					                          -1,-16777216,
					                          -12829636,
					                          -1,-1,false, m_ListCtrl.getPaint());
			m_ListCtrl.addData(item6);
			item6.setLine(0,-9934744);			
			
			//现手
			NewSubItem item7 = new NewSubItem("" + m_F6Data.m_Price[i].m_lCurVol,
					                          -1,-16777216,
					                          -12829636,
					                          -1,-1,false, m_ListCtrl.getPaint());
			m_ListCtrl.addData(item7);
			item7.setLine(0,-9934744);
			
			//最高
			NewSubItem item8 = new NewSubItem("" + MathTools.longToString(m_F6Data.m_Price[i].m_nHigh, m_F6Data.m_Price[i].m_codeInfo.m_bDecimal),
					                          ColorTools.getUpDownColor(m_F6Data.m_Price[i].m_nHigh, m_F6Data.m_Price[i].m_nPreCls),
					                          -16777216,
					                          -12829636,
					                          -1,-1,false, m_ListCtrl.getPaint());
			m_ListCtrl.addData(item8);
			item8.setLine(0,-9934744);
			
			//最低
			NewSubItem item9 = new NewSubItem("" + MathTools.longToString(m_F6Data.m_Price[i].m_nLow, m_F6Data.m_Price[i].m_codeInfo.m_bDecimal),
					                          ColorTools.getUpDownColor(m_F6Data.m_Price[i].m_nLow, m_F6Data.m_Price[i].m_nPreCls),
					                          -16777216,
					                          -12829636,
					                          -1,-1,false, m_ListCtrl.getPaint());
			m_ListCtrl.addData(item9);
			item9.setLine(0,-9934744);
			
			//市盈率
			NewSubItem item10 = new NewSubItem("" + MathTools.longToString(m_F6Data.m_Price[i].m_nPriceExecute, m_F6Data.m_Price[i].m_codeInfo.m_bDecimal),
											-1,-16777216,
											-12829636,
											-1,-1,false, m_ListCtrl.getPaint());
			m_ListCtrl.addData(item10);
			item10.setLine(0,-9934744);	
			
			//换手率
			str = MathTools.getSimplePercentage(m_F6Data.m_Price[i].m_nSwap, m_F6Data.m_Price[i].m_codeInfo.m_bDecimal); 
			NewSubItem item11 = new NewSubItem(str,-1,-16777216,
					                          -12829636,
					                          -1,-1,false, m_ListCtrl.getPaint());
			m_ListCtrl.addData(item11);
			item11.setLine(0,-9934744);
			
			//振幅
			str = MathTools.getSimplePercentage(m_F6Data.m_Price[i].m_nAmplitude, m_F6Data.m_Price[i].m_codeInfo.m_bDecimal); 
			NewSubItem item12 = new NewSubItem(str,-1,-16777216,
					                          -12829636,
					                          -1,-1,false, m_ListCtrl.getPaint());
			m_ListCtrl.addData(item12);
			item12.setLine(0,-9934744);
			
			//量比
			NewSubItem item13 = new NewSubItem(MathTools.longToString(m_F6Data.m_Price[i].m_nVolRate, m_F6Data.m_Price[i].m_codeInfo.m_bDecimal),
					                          -1,-16777216,
					                          -12829636,
					                          -1,-1,false, m_ListCtrl.getPaint());
			m_ListCtrl.addData(item13);
			item13.setLine(0,-9934744);
			
			//委比
			NewSubItem item14 = new NewSubItem(MathTools.getPercentage(m_F6Data.m_Price[i].m_nWeibi, m_F6Data.m_Price[i].m_codeInfo.m_bDecimal) ,
					                           ColorTools.getUpDownColor(m_F6Data.m_Price[i].m_nWeibi, 0),
					                           -16777216,
					                           -12829636,
					                           -1,-1,false, m_ListCtrl.getPaint());
			m_ListCtrl.addData(item14);
			item14.setLine(0,-9934744);
		}
		
		// Repeats the same setMoveID(1, 1) as the header setup, because the items were just
		// replaced.
		m_ListCtrl.setMoveID(1, 1);
		m_ListCtrl.setXY(x0, y0);
		m_ListCtrl.setSelRow(selrow);	
		
		// Repainting is skipped while the list reports it is moving.
		if(!m_ListCtrl.getIsMoving())
			m_ListCtrl.repaint();
	}
	@Override
	public void dispatch(int OrderID, Object arg) 
	{
		// Any argument that is not OptionPriceData leaves the table unchanged, but the waiting
		// dialog is still closed.
		if(arg instanceof OptionPriceData)
		{
			setData((OptionPriceData)arg);	
		}
		closeWait();
		
	}

	@Override
	public void errorReport(String info) 
	{
		// The error text travels as msg.obj, so the dialog or page launch happens on
		// showErrorHandler's thread.
		Message msg = new Message();
		msg.obj = info;
		showErrorHandler.sendMessage(msg);
	}
	private Handler showErrorHandler =new Handler() {
		public void handleMessage(Message msg)
		{
			closeWait();
			String info = msg.obj.toString();
			// "goto::error::" is 13 characters, so substring(13) keeps only the message. For
			// example, "goto::error::busy" shows "busy".
			if(info.startsWith("goto::error::"))
				showAlertDialog(info.substring(13));
			else if(info.startsWith("goto::html::") || info.startsWith("goto::page::"))
			{
				// The full string, prefix included, is passed as the url extra. L2noticeFlag is
				// set first so that showWait stops requesting data afterwards.
				if(isShow)
				{
					L2noticeFlag = true;
					
					Intent intent = new Intent();
					Bundle mBundle =new Bundle();
					mBundle.putString("title", "L2提示");
					mBundle.putString("url", info);
					intent.putExtras(mBundle);  
					intent.setClass(SIFListActivity.this, GTLoginAuthActivity.class);
					startActivity(intent); 
				}					
			}
			else showAlertDialog(info);
					
		}
	};

    
	@Override
	public void OnAction(BaseControl self, int type, Object arg)
	{
		// Type 1 comes from the ToolsBar and carries a tab index. Tabs 2 and 3 call showDialog
		// with that same index, which reaches onCreateDialog's case 2 or case 3.
		if(type == 1)//选中item或画面跳转
		{
			int tempIndex = (Integer)arg;
			switch(tempIndex)
			{
			case 0://自选
				Intent intent = new Intent();
				intent.setClass(SIFListActivity.this, HomeViewActivity.class);
				startActivity(intent);
				HomeViewActivity.HomeInstance.OnAction(null,1,2);
				finish();
				break;
				
			case 1://指数
				intent = new Intent();
				intent.setClass(SIFListActivity.this, HomeViewActivity.class);
				startActivity(intent);			
				HomeViewActivity.HomeInstance.changeToIndexList();
				
				finish();
				break;
				
			case 2://基金
				showDialog(tempIndex);						
				break;
				
			case 3://期货
				showDialog(tempIndex);						
				break;									
		 }
		}
		else if(type == 2)//显示个股信息
		{
			try
			{
					int colIndex =(Integer )arg;								
					String name = f6Data.m_Price[colIndex].m_codeInfo.m_sName;
					String code = f6Data.m_Price[colIndex].m_codeInfo.m_sCode;
					byte market = f6Data.m_Price[colIndex].m_codeInfo.m_bMarket;
					byte stockType = f6Data.m_Price[colIndex].m_codeInfo.m_bType;
					
					Intent intent = new Intent();
					Bundle mBundle = new Bundle();
					mBundle.putString("stkName", name);
					mBundle.putString("stkCode", code);
					mBundle.putByte("stkMarketID", market);
					mBundle.putByte("stkType", stockType);
					intent.putExtras(mBundle);    
					intent.setClass(this, MinChartActivity.class);
		        	startActivity(intent); 							
			}catch(Exception ex){}
						
		}
		
		
	}

	//弹出菜单 
	private void initPopupMenu() 
	{    
			// The popup content is a single LinearLayout inside the ViewFlipper, holding a
			// 4-column grid of menu entries.
			mViewFlipper = new ViewFlipper(this);    
			mLayout = new LinearLayout(this);    
			mLayout.setOrientation(LinearLayout.VERTICAL);   
			
			mGridView = new GridView(this);    
			mGridView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,    
			ViewGroup.LayoutParams.WRAP_CONTENT));    
			mGridView.setSelector(R.drawable.toolbar_menu_item);
			mGridView.setNumColumns(4);    
			mGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);    
			mGridView.setVerticalSpacing(10);    
			mGridView.setHorizontalSpacing(10);    
			mGridView.setPadding(10, 10, 10, 10);    
			mGridView.setGravity(Gravity.CENTER);    

			String[] menu_name_array = new String[] {"分时","K线","报价","明细"};    
			int[] menu_image_array = new int[] {R.drawable.fenshi, R.drawable.kline, R.drawable.baojia, R.drawable.trade_detail};   									  
			mGridView.setAdapter(getMenuAdapter(menu_name_array,menu_image_array));    
			mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {    
			@SuppressWarnings("unchecked")
			public void onItemClick(AdapterView<?> parent, View view, int position,long id)
			{    
				// Each position first checks that the selected row is within m_Price and returns
				// otherwise. It then builds the same four-key bundle and differs only in the
				// OnChangeActivity argument: 0, 2, 3 and 4 for positions 0 to 3. The popup stays
				// open when no valid row is selected.
				if(position==0)
				{
					int index = m_ListCtrl.getSelRow();
					if(index < 0 || index >= f6Data.m_Price.length) return;								
					String name = f6Data.m_Price[index].m_codeInfo.m_sName;
					String code = f6Data.m_Price[index].m_codeInfo.m_sCode;
					byte market = f6Data.m_Price[index].m_codeInfo.m_bMarket;
					byte type = f6Data.m_Price[index].m_codeInfo.m_bType;
					
					AppView intent = new AppView();
					Bundle mBundle = new Bundle();
					mBundle.putString("stkName", name);
					mBundle.putString("stkCode", code);
					mBundle.putByte("stkMarketID", market);
					mBundle.putByte("stkType", type);	
		        	intent.putExtras(mBundle);
		        	// OnChangeActivity is called on the AppView before startActivity, with the
		        	// mode number chosen by the position.
		        	intent.OnChangeActivity(SIFListActivity.this,0);
		        	startActivity(intent);
				
		        	popup.dismiss();
				} 
			
				if(position==1)
				{
					int index = m_ListCtrl.getSelRow();
					if(index < 0 || index >= f6Data.m_Price.length) return;								
					String name = f6Data.m_Price[index].m_codeInfo.m_sName;
					String code = f6Data.m_Price[index].m_codeInfo.m_sCode;
					byte market = f6Data.m_Price[index].m_codeInfo.m_bMarket;
					byte type = f6Data.m_Price[index].m_codeInfo.m_bType;
					
					AppView intent = new AppView();
					Bundle mBundle = new Bundle();
					mBundle.putString("stkName", name);
					mBundle.putString("stkCode", code);
					mBundle.putByte("stkMarketID", market);
					mBundle.putByte("stkType", type);	
		        	intent.putExtras(mBundle);
		        	intent.OnChangeActivity(SIFListActivity.this,2);
		        	startActivity(intent);
				
		        	popup.dismiss();
				}
			
				if(position==2)
				{
					int index = m_ListCtrl.getSelRow();
					if(index < 0 || index >= f6Data.m_Price.length) return;								
					String name = f6Data.m_Price[index].m_codeInfo.m_sName;
					String code = f6Data.m_Price[index].m_codeInfo.m_sCode;
					byte market = f6Data.m_Price[index].m_codeInfo.m_bMarket;
					byte type = f6Data.m_Price[index].m_codeInfo.m_bType;
					
					AppView intent = new AppView();
					Bundle mBundle = new Bundle();
					mBundle.putString("stkName", name);
					mBundle.putString("stkCode", code);
					mBundle.putByte("stkMarketID", market);
					mBundle.putByte("stkType", type);	
		        	intent.putExtras(mBundle);
		        	intent.OnChangeActivity(SIFListActivity.this,3);
		        	startActivity(intent); 
			
		        	popup.dismiss();
				}

				if(position==3)
				{
					int index = m_ListCtrl.getSelRow();
					if(index < 0 || index >= f6Data.m_Price.length) return;								
					String name = f6Data.m_Price[index].m_codeInfo.m_sName;
					String code = f6Data.m_Price[index].m_codeInfo.m_sCode;
					byte market = f6Data.m_Price[index].m_codeInfo.m_bMarket;
					byte type = f6Data.m_Price[index].m_codeInfo.m_bType;
					
					AppView intent = new AppView();
					Bundle mBundle = new Bundle();
					mBundle.putString("stkName", name);
					mBundle.putString("stkCode", code);
					mBundle.putByte("stkMarketID", market);
					mBundle.putByte("stkType", type);	
					intent.putExtras(mBundle);
					intent.OnChangeActivity(SIFListActivity.this,4);
		        	
		        	startActivity(intent);

		        	popup.dismiss();
				}
			}    
		});    
		
		
			mLayout.addView(mGridView);
			mViewFlipper.addView(mLayout);
			// 60000 ms is the flip interval.
			mViewFlipper.setFlipInterval(60000);
			

			popup = new PopupWindow(mViewFlipper, ViewGroup.LayoutParams.FILL_PARENT,    
			ViewGroup.LayoutParams.WRAP_CONTENT);    
			popup.setBackgroundDrawable(getResources().getDrawable(R.drawable.menu_bg));    
			// With a background drawable set and focusable true, the PopupWindow takes focus, so
			// the back key and touches outside it close it.
			popup.setFocusable(true);    
			popup.update();    
	}    
	
	/**
	 * Returning to this activity marks it visible again and schedules a fresh delayed load.
	 */
	protected void onRestart()
	{
		super.onRestart();
		
		isShow = true;
	    new RequestData().start();	
	}	
	
	@Override
	protected void onPause() 
	{
		// Clearing isShow before the pause means a RequestData thread or showWait message still
		// pending becomes a no-op.
		isShow = false;
		super.onPause();
	}
	
	public void showWaiting()
	{
		// The dialog is indeterminate and cancelable, and a new one is assigned to the dialog
		// field on every request.
		dialog = ProgressDialog.show(this, "", "正在请求数据...", true,true); 	
	}
	
	@Override
	protected Dialog onCreateDialog(int id)
	{
	  // This local dialog hides the field that showWaiting sets.
	  Dialog dialog;
	
	  switch(id)
	  {
	  // Ids 2 and 3 equal the tab indices passed to showDialog from OnAction.
	  case 2:
	       dialog = new AlertDialog.Builder(this)        
		   .setTitle("基金选择")    
		   .setItems(fundMarket, new DialogInterface.OnClickListener() 
		   {        
			   public void onClick(DialogInterface dialog, int which) 
			   {             
				   Intent intent = new Intent();
				   Bundle mBundle = new Bundle();
			       // which (0 to 5) is also the indexID read by FundListActivity.
			       mBundle.putString("title",fundMarket[which]);
			       mBundle.putInt("indexID", which);
				   intent.putExtras(mBundle); 
				   intent.setClass(SIFListActivity.this, FundListActivity.class);
				   startActivity(intent);
				   finish();  
			   }    
		   }).create();  	  
	  
		   break;
		   
	  case 3:
          dialog = new AlertDialog.Builder(this)        
	      .setTitle("期货选择")    
	      .setItems(futrueMarket, new DialogInterface.OnClickListener() 
	      {        
		      public void onClick(DialogInterface dialog, int which) 
		      {             
			      // Case 0 relaunches this activity with only a title. Cases 1 to 3 open
			      // FutureListActivity with indexID set to which, so the value is 1 to 3, never 0.
			      switch(which)
			      {
			      case 0://股指期货
			          Intent intent = new Intent();
				      Bundle mBundle = new Bundle();
				      mBundle.putString("title",futrueMarket[which]);
				      intent.putExtras(mBundle); 
				      intent.setClass(SIFListActivity.this, SIFListActivity.class);
				      startActivity(intent);
				   
				      finish();
				      break;
			      case 1://大连商品交易所
			      case 2://上海期货交易所
			      case 3://郑州商品交易所
			          intent = new Intent();
			          mBundle = new Bundle();
				      mBundle.putString("title",futrueMarket[which]);
				      mBundle.putInt("indexID", which);
					  intent.putExtras(mBundle); 
					  intent.setClass(SIFListActivity.this, FutureListActivity.class);
					  startActivity(intent);
					  finish();  
					  break;
			      }
		      }    
	      }).create();  	  
          break;

	  default:
		  dialog = null;
	   
	  }
	
	  return dialog;
	}
	
	protected void reinitControlsSize()
	{
		// Only "HVGA" (30/50), "SWVAG" (70/80) and "S4VGA" (90/120) change the title and toolbar
		// heights. Any other type reapplies the existing layout params unchanged.
		boolean HVGAFlag=false;
		boolean SWGAFlag=false;
		boolean S4VGAFlag=false;
		
		LinearLayout lyTitle = (LinearLayout )findViewById(R.id.MyTitleLayout);
	    ViewGroup.LayoutParams lp_lyTitle = lyTitle.getLayoutParams();	
	    ViewGroup.LayoutParams lp_tb = tb.getLayoutParams();	
	    
		
		if(AppInfo.SCREEN_TYPE.equals("HVGA"))//HVGA
		{
			HVGAFlag=true;
		}
		else if(AppInfo.SCREEN_TYPE.equals("SWVAG"))//SWVAG
		{
			SWGAFlag=true;
		}
		else if(AppInfo.SCREEN_TYPE.equals("S4VGA"))//S4VGA
		{
			S4VGAFlag=true;
		}

		if(HVGAFlag)
		{
			lp_lyTitle.height = 30;
			lp_tb.height = 50;	
		}
		else if(SWGAFlag)
		{
		    lp_lyTitle.height = 70;
		    lp_tb.height = 80;
		}
		else if(S4VGAFlag)
		{
		    lp_lyTitle.height = 90;
		    lp_tb.height = 120;
		}			
		
		lyTitle.setLayoutParams(lp_lyTitle);
		tb.setLayoutParams(lp_tb);
	}	
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
	    // The width is reread from the default display after rotation, and the ToolsBar recomputes
	    // its tab x positions from it.
	    super.onConfigurationChanged(newConfig);

		//获得屏幕宽度      
	    activityWid =getWindow().getWindowManager().getDefaultDisplay().getWidth();
		  	    
	    tb.initPaintX(activityWid);//调整工具条的控件位置
	    tb.repaint();
	}
	
	/**
	 * Sleeps 300 ms, then posts to showWait only if still visible. showWait checks again on the
	 * main thread, because isShow can change between the two checks. An interrupted sleep is only
	 * printed.
	 */
	class RequestData extends Thread 
	{
		public void run()
		{
		   try
		   {
			   sleep(300);
			   if(isShow)
			   {
				   Message msg = new Message();			  
				   showWait.sendMessage(msg);  
			   }
		   }
		   catch(Exception ex)
		   {
			   ex.printStackTrace();
		   } 
		}	
	}
	
}
