/*
 * Shows a paged, sortable quote table for the watchlist, the index list, market blocks, industry,
 * region and concept boards, the stocks inside one board, new stocks and Hong Kong stocks, and
 * lets the user move between these views and chart, trade or research screens. The current view
 * lives in optIndex; toolbar taps, row taps, header taps, page turns and selection dialogs all
 * reach OnAction or onCreateDialog, which change optIndex, the sort fields or currentPage. They
 * then call requestData. requestData sends an order to QuoteDataEng under a fresh currenOrderID,
 * and dispatch accepts only replies carrying that id. dispatch caches the reply in f6Data, fills
 * the MyListCtrl through fillData, subscribes to pushed updates and computes the page count. A
 * separate path posts the watchlist to a server through PelveBex and handles the XML reply in
 * receiveData, error, cancel and timeOut, with downUpOption deciding which messages the user sees.
 */
package meldalix.quoteActivity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.KeyEvent;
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
import app.ColorTools;
import app.GtActivity;
import app.baseclass.AppOper;
import app.baseclass.BaseControl;
import app.baseclass.QuoteDataInterface;
import app.baseclass.Stock;

import dataStructure.CodeInfo;
import dataStructure.OptionPriceData;
import dataStructure.StockInfo;

import meldalix.control.ToolsBar;
import meldalix.control.newlistctrl.MyListCtrl;
import meldalix.control.newlistctrl.NewSubItem;
import meldalix.fundActivity.FundListActivity;
import meldalix.fundActivity.FutureListActivity;
import meldalix.fundActivity.SIFListActivity;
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
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import pelvebex.PelveBex;
import pelvebex.PelveBexItem;
import pelvebex.ReceiveData;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import talriria.QuoteDataEng;

import recordStore.RecordStoreManager;

import util.BytesTools;
import util.MathTools;

/**
 * Implements three callback roles: dispatch and errorReport for quote replies, OnAction for events
 * from the toolbar and the list control, and receiveData, error, cancel and timeOut for the
 * watchlist upload and download posts.
 */
public class StocksListActivity extends GtActivity implements QuoteDataInterface, AppOper, ReceiveData{

	/**
	 * Set to the running instance in onCreate, so other code can reach the list screen without
	 * holding a reference to it.
	 */
	public static StocksListActivity stkListInstance=null;
	/**
	 * Id of the newest quote order; dispatch drops any reply whose id differs, so late answers to
	 * an older view never overwrite the current table.
	 */
	private short currenOrderID;
	/**
	 * Opened lazily by receiveData to look up stock names after a download, and closed in
	 * onDestroy.
	 */
	private SQLiteDatabase dataBase;
	/**
	 * The last data set shown; selected-row indexes from m_ListCtrl index into its m_Price array,
	 * so every menu action that uses the selected row reads from it.
	 */
	OptionPriceData f6Data;
	MyListCtrl m_ListCtrl;
	/**
	 * Picks the post that dealNextHandler sends: 1 sends device info, 2 uploads the watchlist, and
	 * any other value, including the 0 set in onCreate, does nothing.
	 */
	private int myStockUPLoadIndex=0;
	/**
	 * Copy of optIndex taken when a request is sent; fillData reads it to decide whether rows in
	 * the watchlist get a highlight colour.
	 */
	int optIndexT = 0;
	private final byte m_Decimal = 2;
	/**
	 * Set by page turns so that the next requestData resets the scroll position but keeps the
	 * column the list is sorted on.
	 */
	private boolean isPageChange = false;
	/**
	 * True means fillData deletes and rebuilds every row; false means it overwrites cells in
	 * place. OnAction sets it back to true on every event.
	 */
	private boolean cleanListCtrlFlag = true;
	/**
	 * The board list (3, 4 or 5) that a drill-down into one board came from; onKeyDown restores it
	 * when Back is pressed in view 100.
	 */
	private int lastOptIndex = -1;
	/**
	 * Field id used both as the server ranking key and as the key for local sorting in sequence;
	 * 34 is the value OnAction assigns to header column 2.
	 */
	private short sortIndex = 34;
	/**
	 * Header column last chosen for sorting; -1 means none, which makes the next header tap select
	 * a new column instead of flipping direction.
	 */
	private int titleOrderIndex = 2;
	/**
	 * Sort direction sent to the server; 1 is passed to setSort as up=true and 0 as up=false.
	 */
	private byte sortForword = 0;
	/**
	 * Rows per page for every paged request; a 37-stock watchlist, for example, gives pages 0, 1
	 * and 2, the last one holding 7 rows.
	 */
	private final short pageLine = 15;
	private int currentPage = 0;
	private LinearLayout mLayout;
	GridView mGridView;
	
	boolean isBack = false;
	
	String mobile = null;
	String certificate = null;
	String clientVer = "zt_android_3.5.2";
	/**
	 * Also decides which failure or success text error, timeOut and receiveData report.
	 */
	private int downUpOption = 0; //0 默认，1为上传，2为下载
	
	ToolsBar tb;
	GridView toolbarGrid;
	
	/**
	 * Only meaningful for views 0 and 1, whose sorting is done locally on the cached data rather
	 * than by the server.
	 */
	boolean optListRankFlag=false;//链表有排序标志
	
	/**
	 * The order matters: onCreateDialog turns the chosen index into a block id, so inserting or
	 * reordering entries changes which block each label requests.
	 */
	String[] marketBlockName={
			"沪深A股",
			"上证A股",
			"深证A股",
			"主板A股",
			"中小板块",
			"创业板",
			"沪深B股",
			"上证B股",
			"深证B股",
			"沪深AB股",
			"上证50",
			"上证180",
			"深证成指",
			"深证100",
			"沪深300",
			"风险警示版",
			"退市整理版",
			"B股转H股"};
	
	String[] fundMarket ={"上证基金","深证基金","开放式基金","封闭式基金","LOF","ETF"};
	String[] futrueMarket={"股指期货","大连商品交易所","上海期货交易所","郑州商品交易所"};
	/**
	 * Base id for the market dialog; indexes 0–14 are offset from it in onCreateDialog.
	 */
	long marketBlockID=1101;
	String[] HKType={"港股主板","港股创业","港股指数"};
	/**
	 * The first two Hong Kong choices request this id plus the chosen index.
	 */
	private final long HK_MAIN_BlockID=1813;
	/**
	 * The current watchlist page as pairs of code and Byte market id, built by getStocks; null
	 * when the watchlist is empty.
	 */
	Object[][] stocks;
	/**
	 * optIndex is the active view: 0 watchlist, 1 index, 2 market, 3–5 board lists, 6 new stocks,
	 * 7 Hong Kong, 100 stocks of one board, 101 Hong Kong index. tempOptIndex keeps the previous
	 * value so a cancelled selection dialog can restore it.
	 */
	int optIndex=0,tempOptIndex=optIndex;
	/**
	 * False while a market, Hong Kong, fund or futures dialog is open without a choice; onResume
	 * then falls back to tempOptIndex.
	 */
	boolean isSelectFlag=true;
	/**
	 * Block sent with ranking requests; set by the market and Hong Kong dialogs, by drill-down
	 * from a board, and fixed for new stocks.
	 */
	long currentBlockID=0;
	/**
	 * Rebuilt by initPopupMenu whenever the view changes; toolbar item 4 toggles it.
	 */
	private PopupWindow popup;
	String[] menu_toolbar_name_array={"主页","自选","资讯","交易","更多"};
	int[] menu_toolbar_image_array={R.drawable.home,R.drawable.zixuan,R.drawable.info,R.drawable.trade,R.drawable.more};
	
	/**
	 * Column count of the popup grid; initPopupMenu sets it to 4 or 5 according to the menu
	 * chosen.
	 */
	private int more_line_num=4;
	private final String[] more_zixuan_name_array={"管理","上传","下载","买入","分时","K线","研究","卖出"};
	private final int[] more_zixuan_image_array={R.drawable.manager,R.drawable.upload,R.drawable.download,R.drawable.buy,R.drawable.fenshi,R.drawable.kline,R.drawable.yanjiu, R.drawable.sell};
	
	private final String[] more_zhishu_name_array={"分时","K线","报价","两股同列","加入自选"};
	private final int[] more_zhishu_image_array={R.drawable.fenshi,R.drawable.kline,R.drawable.baojia,R.drawable.two_stock_com,R.drawable.jiaruzixuan};
	
	private final String[] more_block_name_array={"全球市场","客户服务","我的空间","综合选股"};
	/**
	 * Name and image arrays are paired by position when handed to getMenuAdapter.
	 */
	private final int[] more_block_image_array={R.drawable.zhanghuzhenduan,R.drawable.service_center,R.drawable.my_space, R.drawable.zonghexuangu,R.drawable.jiaruzixuan};
	
	private final String[] hk_block_name_array={"全球市场","客户服务","综合选股","分时","K线"};
	private final int[] hk_block_image_array={R.drawable.zhanghuzhenduan,R.drawable.service_center, R.drawable.zonghexuangu,R.drawable.fenshi,R.drawable.kline};
	
	private final String[] more_other_name_array={"分时","K线","报价","买入","研究","两股同列","加入自选","卖出"};
	private final int[] more_other_image_array={R.drawable.fenshi,R.drawable.kline,R.drawable.baojia,R.drawable.buy,R.drawable.yanjiu,R.drawable.two_stock_com,R.drawable.jiaruzixuan,R.drawable.sell};
	
	private ViewFlipper mViewFlipper;
	/**
	 * Point at one of the final arrays above, chosen by initPopupMenu for the current view.
	 */
	String[] more_name_array;
	int[] more_image_array;
	String message = "";
	
	/**
	 * Builds the screen: toolbar labels, start view from the intent, list header, popup and bottom
	 * menu. It then starts a delayed thread for the first request, so the first data load happens
	 * after layout.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stocklist_layout);
		
		// isShow gates every handler and callback below; it must be true before RequestData fires
		// or nothing is requested.
		isShow = true;
		cleanListCtrlFlag = true;
		backLogo = (ImageView)findViewById(R.id.backLogo);
		backLogo.setOnTouchListener(this);
		queryLogo = (ImageView)findViewById(R.id.queryLogo);
		queryLogo.setOnTouchListener(this);
		
		stkListInstance=this;
		
		sortIndex = 34;
		lastOptIndex = -1;
		myStockUPLoadIndex=0;
		
		titleView = (TextView)findViewById(R.id.TitleText);
		titleView.setText("行情板块-自选");
		
		// The label order lines up with the optIndex cases handled in OnAction type 1, so a new
		// label must be added at the matching position.
		tb = (ToolsBar)findViewById(R.id.mytoolsbar);
		tb.addData("自选");
		tb.addData("指数");
		tb.addData("市场");
		tb.addData("行业");
		tb.addData("地区");
		tb.addData("概念");
		tb.addData("新股");
		tb.addData("港股");
		tb.addData("基金");
		tb.addData("期货");
		tb.addData("全球");
		
		tb.setListener(this);
		
		// An "index" extra chooses the starting view and toolbar focus; only value 1 also gets its
		// own title, and other values keep the watchlist title.
		Bundle bundle=getIntent().getExtras();
	       if(bundle!=null){
	           optIndex=bundle.getInt("index");
	           tb.focusIndex=optIndex;
	           if(optIndex == 1){
	        	   titleView.setText("行情板块-指数");
	           }
	       }else{
	           optIndex=0;
	       }
	       // Every screen type except WVAG posts to the inherited reinitControlHandler.
	       if(!AppInfo.SCREEN_TYPE.equals("WVAG")){
	    	   Message ms1 = new Message();
				reinitControlHandler.sendMessage(ms1);
	       }
		
		// Stored mobile number and certificate go into the upload and download request bodies.
		mobile = RecordStoreManager.getInstance().readRecord("mobileTab");
		certificate = RecordStoreManager.getInstance().readRecord("certificateTab");
		
		m_ListCtrl = (MyListCtrl)findViewById(R.id.mylistctrl);
		m_ListCtrl.setListener(this);
		
		// Both the header and the popup depend on optIndex, so they are built after it is read
		// from the intent.
		initStockListTitile();
		initPopupMenu();
		
		toolbarGrid = (GridView)findViewById(R.id.GridView_toolbar);
		toolbarGrid.setBackgroundResource(R.drawable.bottom_bg);
		toolbarGrid.setNumColumns(5);
		toolbarGrid.setGravity(Gravity.CENTER);
		toolbarGrid.setHorizontalSpacing(5);
		toolbarGrid.setAdapter(getMenuAdapter(menu_toolbar_name_array, menu_toolbar_image_array));
		// Items 0–3 open the home screen and tell its existing HomeInstance which tab to show
		// (values 2, 0, 1) before finishing. Item 4 toggles the popup, placed above the bottom bar
		// by using the bar's height as the offset.
		toolbarGrid.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				switch(arg2){
				case 0:
					{
						Intent intent = new Intent();
						intent.setClass(StocksListActivity.this, HomeViewActivity.class);
						startActivity(intent);
						finish();
					}
					break;
				case 1:
					{
						Intent intent = new Intent();
						intent.setClass(StocksListActivity.this, HomeViewActivity.class);
						startActivity(intent);
						HomeViewActivity.HomeInstance.OnAction(null, 1, 2);
						finish();
					}
					break;
				case 2:
					{
						Intent intent = new Intent();
						intent.setClass(StocksListActivity.this, HomeViewActivity.class);
						startActivity(intent);
						HomeViewActivity.HomeInstance.OnAction(null, 1, 0);
						finish();
					}
					break;
				case 3:
					{
						Intent intent = new Intent();
						intent.setClass(StocksListActivity.this, HomeViewActivity.class);
						startActivity(intent);
						HomeViewActivity.HomeInstance.OnAction(null, 1, 1);
						finish();
					}
					break;
				case 4:
					if(popup != null) {
		                if(popup.isShowing()) {
		                    popup.dismiss();
		                } else {
		                	int pos = toolbarGrid.getHeight();
		                	popup.showAtLocation(findViewById(R.id.mylistctrl), Gravity.BOTTOM,
		                			0, pos);
		                }
		            }
					break;
				}
			}
		});
		
		// Starts sorting at column 2, descending, on page 0 before the first request.
		initSort();
		
		(new RequestData()).start();
	}
	
	/**
	 * Waits 300 ms off the UI thread and then posts to requestDataHandler, so the request itself
	 * runs on the UI thread; if the screen is no longer shown by then, nothing is sent.
	 */
	class RequestData extends Thread{
		@Override
		public void run() {
			try {
				sleep(300);
				if(isShow){
					Message msg = new Message();
					requestDataHandler.sendMessage(msg);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Resets sorting to header column 2 with field 34, direction 0 and page 0, the same defaults a
	 * fresh view uses.
	 */
	private void initSort(){
		sortIndex = 34;
		sortForword = 0;
		titleOrderIndex = 2;
		currentPage = 0;
	}
	
	/**
	 * Builds a form-encoded body with the certificate, device id, model_manufacturer, client
	 * version, OS release, screen size, network operator and user id. MANUFACTURER is read by
	 * reflection and stays empty if that fails; dealNextHandler sends this body when
	 * myStockUPLoadIndex is 1.
	 */
	private String getLocalInfo()
    {
		String manufacturer = "";
		try
		{
			Field myfield = android.os.Build.class.getField("MANUFACTURER");
			manufacturer = (String)myfield.get(new android.os.Build());
		}
		catch(Exception e)
		{
		}
		
		TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		String ss = "certificate="+RecordStoreManager.getInstance().readRecord("certificateTab")+
					"&deviceid="+tm.getDeviceId()+
					"&devicetype="+android.os.Build.MODEL+"_"+manufacturer+
					"&clientversion="+clientVer+
					"&os="+"Android_"+Build.VERSION.RELEASE+
					"&resolution="+activityWid+"*"+activityHei+
					"&operator="+tm.getNetworkOperator()+
					"&qsuserid="+AppInfo.QS_userid;
		return ss;
    }
	
	/**
	 * Parses a login XML reply. For each logininfo element it joins the text children of userid
	 * and sessionid, stores a changed user id both in the record store and in AppInfo, and sets
	 * AppInfo.SessionID. Any parse error is printed and ignored, leaving the earlier values in
	 * place.
	 */
	public void parserStructDOM(byte[] data) { // DOM
		try {
			String titleStr = "";
			String resultXml = new String(data, "UTF-8");
			InputStream baos = new ByteArrayInputStream(data);// 转换成流
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document dom = db.parse(baos);
			Element docEle = dom.getDocumentElement();// 根节点

			// login
			NodeList nl = docEle.getElementsByTagName("logininfo");
			if (nl != null && nl.getLength() > 0) {
				for (int i = 0; i < nl.getLength(); i++) {
					Element login = (Element) nl.item(i);

					// login标签内部还有userid,sessionid标签

					Element userid = (Element) login.getElementsByTagName(
							"userid").item(0);
					Element sessionid = (Element) login.getElementsByTagName(
							"sessionid").item(0);

					// userid
					NodeList nl1 = userid.getChildNodes();
					if (nl1 != null && nl1.getLength() > 0) {
						for (int j = 0; j < nl1.getLength(); j++) {
							Node item = nl1.item(j);
							// 下面得到的是元素包含的内容
							titleStr += item.getNodeValue();
						}
					}

					// The record store is only written when the user id actually changes.
					if (!AppInfo.userid.equals(titleStr)) {
						RecordStoreManager.getInstance().insertRecord(
								"useridTab", titleStr);
						AppInfo.userid = titleStr;
					}

					// sessionid
					titleStr = "";
					NodeList nlL = sessionid.getChildNodes();
					if (nlL != null && nlL.getLength() > 0) {
						for (int j = 0; j < nlL.getLength(); j++) {
							Node item = nlL.item(j);
							titleStr += item.getNodeValue();
						}
					}
					AppInfo.SessionID = titleStr;
				}
			}

			// action
			nl = docEle.getElementsByTagName("action");
			titleStr = "";
			if (nl != null && nl.getLength() > 0) {
				for (int i = 0; i < nl.getLength(); i++) {
					Element login = (Element) nl.item(i);

					NodeList nl1 = login.getChildNodes();
					if (nl1 != null && nl1.getLength() > 0) {
						for (int j = 0; j < nl1.getLength(); j++) {
							Node item = nl1.item(j);
							// 下面得到的是元素包含的内容
							titleStr += item.getNodeValue();
						}
					}

				}
				return;
			}
			return;
		} catch (Exception e) {
			System.out.println("parserXML-DOM Exception");
			e.printStackTrace(); // 打印异常信息
			return;
		}
	}
	
	/**
	 * Sends the quote request for the current view. It cancels every pushed update first so the
	 * old view stops streaming, resets the list scroll unless returning from elsewhere, shows the
	 * waiting dialog and takes a new order id; the answer arrives in dispatch.
	 */
	private void requestData() {
		QuoteDataEng.getInstance().flashAllCancel();
		
		// isBack is set by sorting and by onResume to keep the current scroll position; it is
		// consumed here, so only the next request skips the reset.
		if(!isBack) {
			if(isPageChange) {
				m_ListCtrl.initXYNoinitSortID();
				isPageChange = false;
			} else {
				m_ListCtrl.initXY();
			}
		} else {
			isBack = false;
		}
		
		showWaiting();

		// A new id on every call makes dispatch ignore replies to any earlier request.
		currenOrderID = QuoteDataEng.getInstance().getOrderID();
		switch(optIndex){
			case 0:	
				// Watchlist: asks for prices of the current page only; an empty watchlist clears
				// the table and the cached data instead of sending a request.
				getStocks();
				if (stocks!=null) {
					QuoteDataEng.getInstance().addOptionPrice(stocks, defaultFields, this, currenOrderID,false);
				} else {
					closeWait();
					f6Data = null;
					m_ListCtrl.delAllItems();
					m_ListCtrl.repaint();
					showAlertDialog("您没有自选股!");
				}
				break;
			case 1:
				QuoteDataEng.getInstance().addHSIndexOrder(this,null, currenOrderID);
				break;
			case 2://市场
			case 6://新股
			case 7://港股
			// Ranking request: the row offset is currentPage*pageLine, so page 2 asks for rows
			// 30–44 sorted by sortIndex in direction sortForword.
			case 100://板块个股排名
				if(optIndex == 2 || optIndex == 7){
					tb.focusIndex = optIndex;
					tb.repaint();
				}
				if(optIndex == 6){
					// The new-stocks view always ranks this fixed block id, whatever the last
					// dialog chose.
					currentBlockID = 99992009;//新股
				}
				QuoteDataEng.getInstance().addRankOrder(currentBlockID,
						currentPage*pageLine,
						pageLine,
						sortIndex,
						sortForword,
						defaultFields,
						this, currenOrderID);
				break;
			case 3:
			case 4:
			case 5:
				// Slot 0 is left at the array default of 0; the other slots list the field ids
				// requested for each board row.
				short[] defaultIndexFields = new short[18];
				defaultIndexFields[1] = 4;
				defaultIndexFields[2] = 5;
				defaultIndexFields[3] = 6;
				defaultIndexFields[4] = 7;
				defaultIndexFields[5] = 8;
				defaultIndexFields[6] = 9;
				defaultIndexFields[7] = 10;
				defaultIndexFields[8] = 13;
				defaultIndexFields[9] = 40;
				defaultIndexFields[10] = 41;
				defaultIndexFields[11] = 37;
				defaultIndexFields[12] = 33;
				defaultIndexFields[13] = 34;
				defaultIndexFields[14] = 35;
				defaultIndexFields[15] = 38;
				defaultIndexFields[16] = 41;
				defaultIndexFields[17] = 1015;
				
				// Category 1011 for view 3, 1010 for view 4 and 1016 for view 5.
				short categoryId = 1011;
				if(optIndex == 4){
					categoryId = 1010;
				} else if(optIndex == 5){
					categoryId = 1016;
				}
				// The row offset is cast to short to match the board request's parameter.
				QuoteDataEng.getInstance().addBoradIndexOrder(categoryId,
						(short)(currentPage*pageLine),
						pageLine,
						sortIndex,
						sortForword,
						defaultIndexFields,
						this, currenOrderID);	
				break;
			case 101://港股指数
				// The Hong Kong index view keeps toolbar slot 7 highlighted.
				tb.focusIndex = 7;
				tb.repaint();
				QuoteDataEng.getInstance().addHKIndexOrder(this,null, currenOrderID);
				break;
		}
		// Records which view this request belongs to, for the highlight decision in fillData.
		optIndexT = optIndex;
	}
	/**
	 * Shows an indeterminate, cancelable progress dialog in the inherited dialog field, which
	 * closeWait closes.
	 */
	public void showWaiting(){
		dialog = ProgressDialog.show(this, "",
				"正在请求数据...", true, true);
	}
	
	//填充标题
	private void initStockListTitile() {
		// Builds the 16 header cells only when the list holds no data, so callers clear it with
		// delListCtrl first. Board lists (3–5) rename four headers to averages and totals.
		if(m_ListCtrl!=null){
			
			String[] listTitle = {"股票名称",
								"当前价",
								"涨跌幅",
								"涨跌额",
								"成交量",
								"开盘",
								"昨收",
								"现手",
								"最高",
								"最低",
								"市盈率",
								"总金额",
								"换手率",
								"振幅",
								"量比",
								"委比"
								};
			if (optIndex == 3 || optIndex == 4 || optIndex == 5) {
				listTitle[1]="平均价格";
				listTitle[2]="平均涨跌幅";
				listTitle[3]="平均涨跌额";
				listTitle[4]="总成交量";
				
			}
			NewSubItem[] items = new NewSubItem[listTitle.length];
			if(m_ListCtrl.isNoData()) {
				for(int i=0; i<items.length; i++) {				
					items[i] = new NewSubItem(listTitle[i], -1907998, -12434878, -12829636, -1, -1, m_ListCtrl.getPaint());
					//设置标题能排序的栏目
					if((i>0 && i<5) || (i==11) || (i==12) || (i==13)){
						items[i].enableFlag = true;
					}
					items[i].setLine(2, -9934744);
				}
				
				m_ListCtrl.setHead(items);
				// Keeps the first column and the header row fixed while the table scrolls.
				m_ListCtrl.setMoveID(1,1);//设置第一列、行不动
			}
		}
	}
	
	/**
	 * Caches the data before filling, so later menu actions, local sorts and configuration changes
	 * can reuse it.
	 */
	private void setData(OptionPriceData f6Data) {
		this.f6Data = f6Data;
		fillData(m_ListCtrl, f6Data);
	}

	//填充股票表数据
	private synchronized void fillData(MyListCtrl m_ListCtrl, OptionPriceData m_F6Data) {
		int x0 = m_ListCtrl.getPreX();
		int y0 = m_ListCtrl.getPreY();
		int selrow = m_ListCtrl.getSelRow();
		
		if(cleanListCtrlFlag) {
			m_ListCtrl.delAllItems();
		}
		// Only the watchlist and index views sort locally, and only after a header tap set
		// optListRankFlag; the server already sorts the other views.
		if((optIndex==0|| optIndex==1) && optListRankFlag) {
				sequence(sortIndex, m_F6Data);
		}
		if(cleanListCtrlFlag) {
			for (int i = 0; i < m_F6Data.m_Price.length; i++) {
				int tempColor = -256;
				// In index, market, board-stock, new-stock and Hong Kong views, rows whose code
				// and market match a watchlist entry get a different name colour. This is a linear
				// scan, so 15 rows against a 20-stock watchlist cost up to 300 comparisons.
				if (optIndexT==1 || optIndexT==2 || optIndexT==100 || optIndexT == 6 || optIndexT==7) {
					for (int k = 0; k < AppInfo.myStocks.size(); k++) {
						Stock st = AppInfo.myStocks.elementAt(k);
						if (m_F6Data.m_Price[i].m_codeInfo.m_sCode.equals(st.getStockCode()) && m_F6Data.m_Price[i].m_codeInfo.m_bMarket == st.getMarketID()) {
							tempColor = -15936264;
							break;
						}
					}
				}
				
				//股票名称、代码
				NewSubItem item = new NewSubItem(m_F6Data.m_Price[i].m_codeInfo.m_sName+"|"+m_F6Data.m_Price[i].m_codeInfo.m_sCode, tempColor, -16777216, -12829636, -1, -1, false, m_ListCtrl.getPaint());
				m_ListCtrl.addData(item);
				item.setLine(0, -9934744);
				item.setFirstCol();
				//最新价
				int curColor = ColorTools.getUpDownColor(m_F6Data.m_Price[i].m_nCur, m_F6Data.m_Price[i].m_nPreCls);
				NewSubItem item1 = new NewSubItem(MathTools.longToString(m_F6Data.m_Price[i].m_nCur, m_F6Data.m_Price[i].m_codeInfo.m_bDecimal), curColor, -16777216, -12829636, -1, -1, false, m_ListCtrl.getPaint());
				m_ListCtrl.addData(item1);
				item1.setLine(0, -9934744);
				
				//涨跌幅
				String str = MathTools.getPercentage(m_F6Data.m_Price[i].m_nDifferRange, m_Decimal);
				NewSubItem item2 = new NewSubItem(str, curColor, -16777216, -12829636, -1, -1, false, m_ListCtrl.getPaint());
				m_ListCtrl.addData(item2);
				item2.setLine(0, -9934744);
				
				//涨跌额
				str = MathTools.longToString(m_F6Data.m_Price[i].m_nDifference, m_F6Data.m_Price[i].m_codeInfo.m_bDecimal);
				NewSubItem item3 = new NewSubItem(str, curColor, -16777216, -12829636, -1, -1, false, m_ListCtrl.getPaint());
				m_ListCtrl.addData(item3);
				item3.setLine(0, -9934744);
				
				//成交量
				str = MathTools.longToString(m_F6Data.m_Price[i].m_lVolume);
				NewSubItem item4 = new NewSubItem(str, -1, -16777216, -12829636, -1, -1, false, m_ListCtrl.getPaint());
				m_ListCtrl.addData(item4);
				item4.setLine(0, -9934744);
				
				//开盘
				str = MathTools.longToString(m_F6Data.m_Price[i].m_nOpen, m_F6Data.m_Price[i].m_codeInfo.m_bDecimal);
				NewSubItem item5 = new NewSubItem(str, ColorTools.getUpDownColor(m_F6Data.m_Price[i].m_nOpen, m_F6Data.m_Price[i].m_nPreCls), -16777216, -12829636, -1, -1, false, m_ListCtrl.getPaint());
				m_ListCtrl.addData(item5);
				item5.setLine(0, -9934744);
				
				//昨收
				NewSubItem item6 = new NewSubItem(""+MathTools.longToString(m_F6Data.m_Price[i].m_nPreCls, m_F6Data.m_Price[i].m_codeInfo.m_bDecimal), -1, -16777216, -12829636, -1, -1, false, m_ListCtrl.getPaint());
				m_ListCtrl.addData(item6);
				item6.setLine(0, -9934744);
				
				//现手
				NewSubItem item7 = new NewSubItem(""+m_F6Data.m_Price[i].m_lCurVol, -1, -16777216, -12829636, -1, -1, false, m_ListCtrl.getPaint());
				m_ListCtrl.addData(item7);
				item7.setLine(0, -9934744);
				
				//最高
				NewSubItem item8 = new NewSubItem(""+MathTools.longToString(m_F6Data.m_Price[i].m_nHigh, m_F6Data.m_Price[i].m_codeInfo.m_bDecimal), ColorTools.getUpDownColor(m_F6Data.m_Price[i].m_nHigh, m_F6Data.m_Price[i].m_nPreCls), -16777216, -12829636, -1, -1, false, m_ListCtrl.getPaint());
				m_ListCtrl.addData(item8);
				item8.setLine(0, -9934744);
				
				//最低
				NewSubItem item9 = new NewSubItem(""+MathTools.longToString(m_F6Data.m_Price[i].m_nLow, m_F6Data.m_Price[i].m_codeInfo.m_bDecimal), ColorTools.getUpDownColor(m_F6Data.m_Price[i].m_nLow, m_F6Data.m_Price[i].m_nPreCls), -16777216, -12829636, -1, -1, false, m_ListCtrl.getPaint());
				m_ListCtrl.addData(item9);
				item9.setLine(0, -9934744);
				
				//市盈率
				NewSubItem item10 = new NewSubItem(""+MathTools.longToString(m_F6Data.m_Price[i].m_nPriceExecute, m_Decimal), -1, -16777216, -12829636, -1, -1, false, m_ListCtrl.getPaint());
				m_ListCtrl.addData(item10);
				item10.setLine(0, -9934744);
				
				//总金额
				NewSubItem item11 = new NewSubItem(""+MathTools.longToString(m_F6Data.m_Price[i].m_lAmount), -1, -16777216, -12829636, -1, -1, false, m_ListCtrl.getPaint());
				m_ListCtrl.addData(item11);
				item11.setLine(0, -9934744);
				
				//换手率
				str = MathTools.getSimplePercentage(m_F6Data.m_Price[i].m_nSwap, m_Decimal);
				NewSubItem item12 = new NewSubItem(str, -1, -16777216, -12829636, -1, -1, false, m_ListCtrl.getPaint());
				m_ListCtrl.addData(item12);
				item12.setLine(0, -9934744);
				
				//振幅
				str = MathTools.getSimplePercentage(m_F6Data.m_Price[i].m_nAmplitude, m_Decimal);
				NewSubItem item13 = new NewSubItem(str, -1, -16777216, -12829636, -1, -1, false, m_ListCtrl.getPaint());
				m_ListCtrl.addData(item13);
				item13.setLine(0, -9934744);
				
				//量比
				NewSubItem item14 = new NewSubItem(MathTools.longToString(m_F6Data.m_Price[i].m_nVolRate, m_Decimal), -1, -16777216, -12829636, -1, -1, false, m_ListCtrl.getPaint());
				m_ListCtrl.addData(item14);
				item14.setLine(0, -9934744);
				
				//委比
				NewSubItem item15 = new NewSubItem(MathTools.getPercentage(m_F6Data.m_Price[i].m_nWeibi, m_Decimal), ColorTools.getUpDownColor(m_F6Data.m_Price[i].m_nWeibi, 0), -16777216, -12829636, -1, -1, false, m_ListCtrl.getPaint());
				m_ListCtrl.addData(item15);
				item15.setLine(0, -9934744);
			}
		} else {
			// In-place path: lineNum cells make one row and the header row comes first, so row i,
			// column c sits at (i+1)*lineNum+c. For example, with 16 cells per row, row 2 column 3
			// is cell 51. Here the name colour is fixed and the watchlist highlight is not
			// applied.
			m_ListCtrl.cleanWid();
			int linenum = m_ListCtrl.lineNum;
			for (int i = 0; i < m_F6Data.m_Price.length; i++) {
				//股票名称、代码
				NewSubItem item = new NewSubItem(m_F6Data.m_Price[i].m_codeInfo.m_sName+"|"+m_F6Data.m_Price[i].m_codeInfo.m_sCode, -256, -16777216, -12829636, -1, -1, false, m_ListCtrl.getPaint());
				m_ListCtrl.updateData((i+1)*linenum, item);
				item.setLine(0, -9934744);
				item.setFirstCol();
				//最新价
				int curColor = ColorTools.getUpDownColor(m_F6Data.m_Price[i].m_nCur, m_F6Data.m_Price[i].m_nPreCls);
				NewSubItem item1 = new NewSubItem(MathTools.longToString(m_F6Data.m_Price[i].m_nCur, m_F6Data.m_Price[i].m_codeInfo.m_bDecimal), curColor, -16777216, -12829636, -1, -1, false, m_ListCtrl.getPaint());
				m_ListCtrl.updateData((i+1)*linenum+1, item1);
				item1.setLine(0, -9934744);
				
				//涨跌幅
				String str = MathTools.getPercentage(m_F6Data.m_Price[i].m_nDifferRange, m_F6Data.m_Price[i].m_codeInfo.m_bDecimal);
				NewSubItem item2 = new NewSubItem(str, curColor, -16777216, -12829636, -1, -1, false, m_ListCtrl.getPaint());
				m_ListCtrl.updateData((i+1)*linenum+2, item2);
				item2.setLine(0, -9934744);
				
				//涨跌额
				str = MathTools.longToString(m_F6Data.m_Price[i].m_nDifference, m_F6Data.m_Price[i].m_codeInfo.m_bDecimal);
				NewSubItem item3 = new NewSubItem(str, curColor, -16777216, -12829636, -1, -1, false, m_ListCtrl.getPaint());
				m_ListCtrl.updateData((i+1)*linenum+3, item3);
				item3.setLine(0, -9934744);
				
				//成交量
				str = MathTools.longToString(m_F6Data.m_Price[i].m_lVolume);
				NewSubItem item4 = new NewSubItem(str, -1, -16777216, -12829636, -1, -1, false, m_ListCtrl.getPaint());
				m_ListCtrl.updateData((i+1)*linenum+4, item4);
				item4.setLine(0, -9934744);
				
				//开盘
				str = MathTools.longToString(m_F6Data.m_Price[i].m_nOpen, m_F6Data.m_Price[i].m_codeInfo.m_bDecimal);
				NewSubItem item5 = new NewSubItem(str, ColorTools.getUpDownColor(m_F6Data.m_Price[i].m_nOpen, m_F6Data.m_Price[i].m_nPreCls), -16777216, -12829636, -1, -1, false, m_ListCtrl.getPaint());
				m_ListCtrl.updateData((i+1)*linenum+5, item5);
				item5.setLine(0, -9934744);
				
				//昨收
				NewSubItem item6 = new NewSubItem(""+MathTools.longToString(m_F6Data.m_Price[i].m_nPreCls, m_F6Data.m_Price[i].m_codeInfo.m_bDecimal), -1, -16777216, -12829636, -1, -1, false, m_ListCtrl.getPaint());
				m_ListCtrl.updateData((i+1)*linenum+6, item6);
				item6.setLine(0, -9934744);
				
				//现手
				NewSubItem item7 = new NewSubItem(""+m_F6Data.m_Price[i].m_lCurVol, -1, -16777216, -12829636, -1, -1, false, m_ListCtrl.getPaint());
				m_ListCtrl.updateData((i+1)*linenum+7, item7);
				item7.setLine(0, -9934744);
				
				//最高
				NewSubItem item8 = new NewSubItem(""+MathTools.longToString(m_F6Data.m_Price[i].m_nHigh, m_F6Data.m_Price[i].m_codeInfo.m_bDecimal), ColorTools.getUpDownColor(m_F6Data.m_Price[i].m_nHigh, m_F6Data.m_Price[i].m_nPreCls), -16777216, -12829636, -1, -1, false, m_ListCtrl.getPaint());
				m_ListCtrl.updateData((i+1)*linenum+8, item8);
				item8.setLine(0, -9934744);
				
				//最低
				NewSubItem item9 = new NewSubItem(""+MathTools.longToString(m_F6Data.m_Price[i].m_nLow, m_F6Data.m_Price[i].m_codeInfo.m_bDecimal), ColorTools.getUpDownColor(m_F6Data.m_Price[i].m_nLow, m_F6Data.m_Price[i].m_nPreCls), -16777216, -12829636, -1, -1, false, m_ListCtrl.getPaint());
				m_ListCtrl.updateData((i+1)*linenum+9, item9);
				item9.setLine(0, -9934744);
				
				//市盈率
				NewSubItem item10 = new NewSubItem(""+MathTools.longToString(m_F6Data.m_Price[i].m_nPriceExecute, m_F6Data.m_Price[i].m_codeInfo.m_bDecimal), -1, -16777216, -12829636, -1, -1, false, m_ListCtrl.getPaint());
				m_ListCtrl.updateData((i+1)*linenum+10, item10);
				item10.setLine(0, -9934744);
				
				//总金额
				NewSubItem item11 = new NewSubItem(""+MathTools.longToString(m_F6Data.m_Price[i].m_lAmount), -1, -16777216, -12829636, -1, -1, false, m_ListCtrl.getPaint());
				m_ListCtrl.addData(item11);
				item11.setLine(0, -9934744);
				
				//换手率
				str = MathTools.getSimplePercentage(m_F6Data.m_Price[i].m_nSwap, m_F6Data.m_Price[i].m_codeInfo.m_bDecimal);
				NewSubItem item12 = new NewSubItem(str, -1, -16777216, -12829636, -1, -1, false, m_ListCtrl.getPaint());
				m_ListCtrl.updateData((i+1)*linenum+11, item12);
				item12.setLine(0, -9934744);
				
				//振幅
				str = MathTools.getSimplePercentage(m_F6Data.m_Price[i].m_nAmplitude, m_F6Data.m_Price[i].m_codeInfo.m_bDecimal);
				NewSubItem item13 = new NewSubItem(str, -1, -16777216, -12829636, -1, -1, false, m_ListCtrl.getPaint());
				m_ListCtrl.updateData((i+1)*linenum+12, item13);
				item13.setLine(0, -9934744);
				
				//量比
				NewSubItem item14 = new NewSubItem(""+MathTools.longToString(m_F6Data.m_Price[i].m_nVolRate, m_F6Data.m_Price[i].m_codeInfo.m_bDecimal), -1, -16777216, -12829636, -1, -1, false, m_ListCtrl.getPaint());
				m_ListCtrl.updateData((i+1)*linenum+13, item14);
				item14.setLine(0, -9934744);
				
				//委比
				NewSubItem item15 = new NewSubItem(""+MathTools.getPercentage(m_F6Data.m_Price[i].m_nWeibi, m_F6Data.m_Price[i].m_codeInfo.m_bDecimal), ColorTools.getUpDownColor(m_F6Data.m_Price[i].m_nWeibi, 0), -16777216, -12829636, -1, -1, false, m_ListCtrl.getPaint());
				m_ListCtrl.updateData((i+1)*linenum+14, item15);
				item15.setLine(0, -9934744);			
			}
		}
		// Restores the frozen first row and column, the scroll offset and the selection saved at
		// the start.
		m_ListCtrl.setMoveID(1,1);
		m_ListCtrl.setXY(x0, y0);
		m_ListCtrl.setSelRow(selrow);
		// The repaint is skipped while the user is dragging the list.
		if(!m_ListCtrl.getIsMoving()) {
			m_ListCtrl.repaint();
		}
		
		// Asks the UI thread to relayout the bottom toolbar after the table changes size.
		Message msg = new Message();
		updataBottomHandler.sendMessage(msg);
	}

	/**
	 * Accepts only the reply to the current order. It reports a finished download, fills the
	 * table, subscribes to pushed updates for the watchlist or index view, and sets the page count
	 * as a ceiling division. For example, 37 watchlist stocks give 37/15 = 2 plus 1 for the
	 * remainder, which is 3 pages. Replies with another id are only logged.
	 */
	@Override
	public void dispatch(int OrderID, Object arg) {
		if (currenOrderID==OrderID) {
			closeWait();
			if(downUpOption == 2 && hasPostUpDown){
				//下载成功
				errorReport("已成功下载!您本地的自选股已更新!");
				downUpOption = 0;
				hasPostUpDown = false;
			}

			OptionPriceData f6Data = (OptionPriceData)arg;
			setData(f6Data);//填充数据
			
			if (optIndex==0) {
				if (stocks!=null) {
					// The subscription reuses the reply's id, so pushed updates pass the id check
					// above and refresh the same table.
					QuoteDataEng.getInstance().updateAddOptionPrice(stocks, defaultFields, this, (short)OrderID,false);
				}
			} else if (optIndex==1) {
				QuoteDataEng.getInstance().updateAddHSIndexOrder(this,null, currenOrderID);
			}
			
			if(optIndex == 0){
				m_ListCtrl.totalPage = AppInfo.myStocks.size()/pageLine;
				if(AppInfo.myStocks.size()%pageLine != 0){
					m_ListCtrl.totalPage += 1;
				}
			}else if(optIndex == 1){ //指数
				// The index view is not paged, so a page turn always reports the last or first
				// page.
				m_ListCtrl.totalPage = 0;
			}else{
				m_ListCtrl.totalPage = f6Data.totalsize/pageLine;
				if(f6Data.totalsize%pageLine != 0){
					m_ListCtrl.totalPage += 1;
				}
			}
			// The list control shows one-based page numbers, while currentPage is zero-based.
			m_ListCtrl.currentPage = currentPage+1;
			
		} else {
			System.out.println("requestView Error OrderID:"+OrderID);
		}
	}

	/**
	 * Runs requestData on the UI thread when RequestData posts; it is skipped while the screen is
	 * hidden or while the notice page opened by showErrorHandler is active.
	 */
	private Handler requestDataHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			if(isShow && !L2noticeFlag ) {
				requestData();
			}
		}
	};
	
	/**
	 * May be called off the UI thread, so the text is passed to showErrorHandler; it is dropped
	 * when the screen is not shown.
	 */
	@Override
	public void errorReport(String info) {
		if(isShow){
			Message msg = new Message();
			msg.obj = info;
			showErrorHandler.sendMessage(msg);
		}
	}
	
	/**
	 * Sends the device-info post or the watchlist upload, chosen by myStockUPLoadIndex, while the
	 * screen is shown.
	 */
	private Handler dealNextHandler = new Handler() {
		public void handleMessage(Message msg) {
			
			if(isShow){
				if(myStockUPLoadIndex==1){
					postUserSel(getLocalInfo().getBytes(), AppInfo.ADD_AutoReg);
				}
				else if(myStockUPLoadIndex==2){
					postUp(false);
				}
			}
		}
	};
	
	/**
	 * Messages starting with "goto::error::" show only the text after that 13-character prefix.
	 * "goto::html::" or "goto::page::" open GTLoginAuthActivity with the whole message as the URL
	 * and set L2noticeFlag, which stops further requests. Anything else is shown as is.
	 */
	private Handler showErrorHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			
			String info = msg.obj.toString();
			if(info.startsWith("goto::error::")) {
				showAlertDialog(info.substring(13));
			}
			else if(info.startsWith("goto::html::") || info.startsWith("goto::page::")) {
				if(isShow){
					L2noticeFlag = true;
					Intent intent1 = new Intent();
					Bundle mBundle =  new Bundle();
					mBundle.putString("title", "L2提示");
					mBundle.putString("url", info);
					intent1.putExtras(mBundle);
					intent1.setClass(StocksListActivity.this, GTLoginAuthActivity.class);
					startActivity(intent1);
				}
			}
			else {
				showAlertDialog(info);
			}
		};
	};
	
	private Handler updataBottomHandler = new Handler(){
		public void handleMessage(Message msg) {
			if(toolbarGrid != null){
				toolbarGrid.requestLayout();
				toolbarGrid.postInvalidate(); 
			}
		}
	};
	
	
	
	/**
	 * Handles control events: type 1 is a toolbar tab (arg is the new view), type 2 a row tap (arg
	 * is the row), type 3 a header tap (arg is the column) and type 4 a page turn (arg 1 means
	 * next).
	 */
	@Override
	public void OnAction(BaseControl self, int type, Object arg) {
		cleanListCtrlFlag = true;
		if(type == 1) { //头部指数行业等
			// The old view is kept so a cancelled selection dialog can put it back.
			tempOptIndex = optIndex;
			optIndex = (Integer)arg;
			sortIndex = 34;
			
			switch(optIndex) {
			case 0: //自选
			case 1:	//指数
			case 6:	//新股
			{
				m_ListCtrl.delListCtrl();
				initStockListTitile();
				initPopupMenu();
				tb.focusIndex = optIndex;
				
				if(optIndex == 1){
					titleView.setText("行情板块-指数");
					optListRankFlag=false;
				} else if(optIndex == 6){
					titleView.setText("行情板块-新股");
				} else{
					titleView.setText("行情板块-自选");
					optListRankFlag=false;
				}
				initSort();
				requestData();
			}
			break;
			case 2: //市场
			case 7: //港股
			case 8: //基金
			case 9: //期货
				// These tabs first ask for a sub-choice; optIndex stays at the tab value until the
				// dialog's choice sets the real view or a cancel restores tempOptIndex.
				isSelectFlag = false;
				// The id equals the tab index and is handled by onCreateDialog.
				showDialog(optIndex);
				break;
			case 3: //行业
			case 4: //地区
			case 5: //概念
			{
				m_ListCtrl.delListCtrl();
				initStockListTitile();
				initPopupMenu();
				
				if(optIndex == 3){
					titleView.setText("行情板块-行业");
				} else if(optIndex == 4){
					titleView.setText("行情板块-地区");
				} else{
					titleView.setText("行情板块-概念");
				}
				tb.focusIndex = optIndex;
				
				initSort();
				requestData();
				}
				break;
			// Opens the fund list with indexID 6 and closes this screen.
			case 10:	//全球
			{
				Intent intent = new Intent();
				Bundle mBundle = new Bundle();
				mBundle.putString("title", "全球市场");
				mBundle.putInt("indexID", 6);
				intent.putExtras(mBundle);
				intent.setClass(this, FundListActivity.class);
				startActivity(intent);
				finish();	
			}
			break;
			}
		} else if(type == 2) { //列表跳转
			try{
				// In board lists a row tap drills into that board: its board id becomes the
				// ranking block and the view switches to 100 with default sorting on page 0.
				int colIndex = (Integer)arg;
				if(optIndex == 3 || optIndex == 4 || optIndex == 5){ //行业 地区 概念
					lastOptIndex = optIndex;
					currentBlockID = f6Data.m_Price[colIndex].m_lBlackIndexBoardid;
					titleView.setText(f6Data.m_Price[colIndex].m_codeInfo.m_sName);
					optIndex = 100;
					titleOrderIndex = 2;
					sortIndex = 34;
					sortForword = 0;
					currentPage = 0;
					m_ListCtrl.delListCtrl();
					initStockListTitile();
					initPopupMenu();
					requestData();
				}else{
					String name = f6Data.m_Price[colIndex].m_codeInfo.m_sName;
					String code = f6Data.m_Price[colIndex].m_codeInfo.m_sCode;
					byte market = f6Data.m_Price[colIndex].m_codeInfo.m_bMarket;
					byte type1 = f6Data.m_Price[colIndex].m_codeInfo.m_bType;
					
					Intent intent = new Intent();
					Bundle mBundle =  new Bundle();
					mBundle.putString("stkName", name);
					mBundle.putString("stkCode", code);
					mBundle.putByte("stkMarketID", market);
					mBundle.putByte("stkType", type1);
					intent.putExtras(mBundle);
					
					intent.setClass(this, MinChartActivity.class);
					startActivity(intent);
				}	
			} catch(Exception e){
				
			}
		} else if(type == 3) { //标题排序
			boolean sortField = true;
			int titleIndex = (Integer)arg;
			// For the locally sorted views, a first header tap after a refresh or page turn
			// forgets the previous column, so it always starts a new descending sort.
			if((optIndex==0 || optIndex==1) && !optListRankFlag){
				sortForword = 0;
				titleOrderIndex = -1;
			}
			// Tapping the same column again flips the direction: tapping column 3 sets field 35
			// with direction 0, and a second tap changes it to 1.
			if(titleIndex > 0 && titleOrderIndex == titleIndex) {
				if(sortForword == 0) {
					sortForword = 1;
				} else {
					sortForword = 0;
				}
			} else {
				titleOrderIndex = titleIndex;
				switch(titleOrderIndex) {
				case 1: //当前
					sortIndex = 8;
					break;
				case 2: //涨跌幅
					sortIndex = 34;
					break;
				case 3: //涨跌额
					sortIndex = 35;
					break;
				case 4: //成交量
					sortIndex = 9;
					break;
				case 11://总金额
					sortIndex = 11;
					break;
				case 12://换手率
					sortIndex = 37;
					break;
				case 13://振幅
					sortIndex = 41;
					break;
				case 14://量比
					sortIndex = 33;
					break;
				// Any other column leaves the sort unchanged and clears titleOrderIndex.
				default:
					sortField = false;
					titleOrderIndex = -1;
					break;
				}
				sortForword = 0;
			}
			if(sortField){
				boolean up = false;
				if(sortForword == 1){
					up = true;
				}
				// Server-sorted views restart from the first page because the ranking changes.
				if(optIndex != 0 && optIndex != 1) {
					currentPage = 0;
				}
				
				m_ListCtrl.setSort(titleOrderIndex, up);
				
				// Keeps the scroll position through the next requestData.
				isBack = true;
				if(optIndex != 0 && optIndex != 1) {
					requestData();
				} else {
					// Local views re-sort the cached page: optListRankFlag makes fillData call
					// sequence before rebuilding the rows.
					getStocks();
					if (stocks!=null && f6Data!=null) {
						optListRankFlag=true;
						fillData(m_ListCtrl, f6Data);
					}
				}
			}
			
		} else if(type == 4) { //翻页
			// A page turn drops the local ordering, since the new page arrives in watchlist order.
			if(optIndex == 0 || optIndex == 1){
				optListRankFlag = false;
				m_ListCtrl.initXY();
			}
			int pageType = (Integer)arg;
			if(pageType == 1){ //下一页
				// totalPage comes from dispatch; with 3 pages, "next" is allowed from pages 0 and
				// 1 only.
				if(currentPage < (m_ListCtrl.totalPage-1)){
					currentPage++;
					isPageChange = true;
					requestData();
				} else{
					showAlertDialog("已经是最后一页！");
				}
			} else{ //上一页
				if(currentPage > 0){
					currentPage--;
					isPageChange = true;
					requestData();
				} else{
					showAlertDialog("已经是第一页！");
				}
			}
		}
	}
	/**
	 * Rebuilds the popup from scratch for the current view, choosing item names, icons and column
	 * count. The click listener reads optIndex when an item is tapped, so it must be rebuilt each
	 * time the view changes or the items and actions would no longer match.
	 */
	private void initPopupMenu() {
		more_line_num = 4;
		switch(optIndex) {
		case 0: //自选
			more_name_array=more_zixuan_name_array;
			more_image_array=more_zixuan_image_array;
			break;
		case 1: //指数
			more_line_num = 5;
			more_name_array=more_zhishu_name_array;
			more_image_array=more_zhishu_image_array;
			break;
		case 2: //市场
		case 6: //新股
		case 100: //板块个股
			more_name_array=more_other_name_array;
			more_image_array=more_other_image_array;
			break;
		case 7: //港股
		case 101: //港股指数
			more_line_num = 5;
			more_name_array=hk_block_name_array;
			more_image_array=hk_block_image_array;
			break; 
		default:
			more_name_array=more_block_name_array;
			more_image_array=more_block_image_array;
			break;
		}
		mViewFlipper = new ViewFlipper(this);
		mLayout = new LinearLayout(this);
		mLayout.setOrientation(LinearLayout.VERTICAL);
        mGridView = new GridView(this);
        mGridView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mGridView.setSelector(R.drawable.toolbar_menu_item);
        mGridView.setNumColumns(more_line_num);
        mGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        mGridView.setVerticalSpacing(10);
        mGridView.setHorizontalSpacing(10);
        mGridView.setPadding(10, 10, 10, 10);
        mGridView.setGravity(Gravity.CENTER);
        mGridView.setAdapter(getMenuAdapter(more_name_array, more_image_array));
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        		@Override
        		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
	        		try{
	        			// Each case handles clicks by position within the menu arrays chosen above
	        			// for the same view.
	        			switch(optIndex){
		        		case 0: //自选
	        				switch(arg2){
		        			case 0: //管理
		        				{
		        					Intent intent = new Intent();
		        					intent.setClass(StocksListActivity.this, ManageMyStocksActivity.class);
		        					startActivity(intent);
		        					popup.dismiss();
		        				}
		        				break;
		        			case 1: //上传
		        				{
		        					if(stocks!=null && AppInfo.myStocks != null && AppInfo.myStocks.size()>=1){
	        							if(mobile!=null && mobile.length()>0){
	        								downUpOption = 1;
	        							} else if(AppInfo.userid != null && AppInfo.userid.trim().length() > 0){
	        								
	        							}
		        					}
		        					showAlertDialog("此功能暂未开通!");
		        					popup.dismiss();
		        				}
		        				break;
		        			case 2: //下载
		        				{
		        					if(mobile != null && mobile.length() != 0){
	        							downUpOption = 2;
		        					}
		        					showAlertDialog("此功能暂未开通!");
		        					popup.dismiss();
		        				}
		        				break;
		        			case 3: //买入
		        			case 7: //卖出
		        				{
		        					popup.dismiss();
		        					// The experience version blocks trading and offers
		        					// registration instead.
		        					if(RecordStoreManager.getInstance().readRecord("isExperienceVer").equals("YES")) {
		        						showExperienceAlertDialog();
		        						break;
		        					}
		        					// The selected row must be inside the cached data before its
		        					// code is used.
		        					int index = m_ListCtrl.getSelRow();
		        					if(index >=0 && index < f6Data.m_Price.length) {
		        						String code = f6Data.m_Price[index].m_codeInfo.m_sCode;
		        						int stockType = f6Data.m_Price[index].m_codeInfo.m_bType;
		        						// Types 1 and 9 are refused with a message instead of
		        						// opening trading.
		        						if(stockType==1 || stockType==9) {
		        							showAlertDialog("此品种不能买卖");
		        						} else {
		        							// A logged-in normal account goes to the order screen
		        							// with login type R, and a logged-in margin account
		        							// with type M. Otherwise the trade login opens with
		        							// the code and a tradeType of 0 for buy (item 3) or 1
		        							// for sell (item 7).
		        							if(TradeLoginActivity.isNormalAccount() && AppInfo.hasLogin) {
			        							Intent intent = new Intent();
			    								Bundle mBundle = new Bundle();
			    								mBundle.putInt("buysellIndex", (arg2==3)?0:1);
			    								mBundle.putString("stockCode", code);
			    								mBundle.putInt("userType", TradeHomeActivity.userType);
			    								mBundle.putString("userName", TradeHomeActivity.userName);
			    								mBundle.putString("password", TradeHomeActivity.password);
			    								mBundle.putString("loginType", "R");
			    								intent.putExtras(mBundle);
			    								intent.setClass(StocksListActivity.this, TradeBuySellActivity.class);
			    								startActivity(intent);
			        						} else if(TradeLoginActivity.isMarginAccount() && AppInfo.hasMarginLogin) {
			        							Intent intent = new Intent();
			    								Bundle mBundle = new Bundle();
			    								mBundle.putInt("buysellIndex", (arg2==3)?0:1);
			    								mBundle.putString("stockCode", code);
			    								mBundle.putInt("userType", MarginHomeActivity.m_nUserType);
			    								mBundle.putString("userName", MarginHomeActivity.m_strUserName);
			    								mBundle.putString("password", MarginHomeActivity.m_strPassword);
			    								mBundle.putString("loginType", "M");
			    								intent.putExtras(mBundle);
			    								intent.setClass(StocksListActivity.this, TradeBuySellActivity.class);
			    								startActivity(intent);
			        						} else {
			            						Intent intent = new Intent();
			            						Bundle mBundle = new Bundle();
			            						mBundle.putString("stockCode", code);
			            						mBundle.putInt("tradeType", (arg2==3)?0:1);
			            						intent.putExtras(mBundle);
			            						intent.setClass(StocksListActivity.this, TradeLoginActivity.class);
			            						startActivity(intent);
			        						}
		        						}
		        					}
		        				}
		        				break;
		        			case 4: //分时
		        				// The first argument picks the target screen, as the menu labels
		        				// show: 0 for the minute chart and 2 for the K-line chart.
		        				gotoChart(0, m_ListCtrl.getSelRow());
		        				popup.dismiss();
		        				break;
		        			case 5: //K线
		        				gotoChart(2, m_ListCtrl.getSelRow());
		        				popup.dismiss();
		        				break;
		        			case 6: //研究
		        			{
		        				int index = m_ListCtrl.getSelRow();
								if(index >=0 && index < f6Data.m_Price.length) {
									String code = f6Data.m_Price[index].m_codeInfo.m_sCode;
		        					// The research URL appends the stock code and the article
		        					// count to a configured base address.
		        					String url = AppInfo.m_strCJisInfo_ListArticleByCode_Html + "&code=" + code + "&cnt=" + AppInfo.m_nCjisInfo_ListArticleByCode_Cnt;
			        				AppView intent = new AppView();
			        				Bundle mBundle =  new Bundle();
			        				mBundle.putString("title", "个股研究");
			        				mBundle.putString("url", url);
									intent.putExtras(mBundle);
			        				intent.OnChangeActivity(StocksListActivity.this, 7);
									startActivity(intent);
		        					popup.dismiss();
		        				}
		        			}
		        				break;
		        			default:
		        				popup.dismiss();
		        				break;
		        			}
	        				break;
	        			case 1://指数
	        				switch(arg2){
		        			case 0: //分时
		        				gotoChart(0, m_ListCtrl.getSelRow());
		        				popup.dismiss();
		        				break;
		        			case 1: //K线
		        				gotoChart(2, m_ListCtrl.getSelRow());
		        				popup.dismiss();
		        				break;
		        			case 2: //报价
		        				// Chart index 3 opens the quote screen, as the menu label shows.
		        				gotoChart(3, m_ListCtrl.getSelRow());
		        				popup.dismiss();
		        				break;
		        			case 3: //两股同列
		        				{
		        					int index = m_ListCtrl.getSelRow();
									if(index >=0 && index < f6Data.m_Price.length) {
										String name = f6Data.m_Price[index].m_codeInfo.m_sName;
										String code = f6Data.m_Price[index].m_codeInfo.m_sCode;
										byte market = f6Data.m_Price[index].m_codeInfo.m_bMarket;
										byte type = f6Data.m_Price[index].m_codeInfo.m_bType;
										
										// The chosen stock is stored in the shared
										// AppInfo.current_stk, and the lookup screen opened with
										// twoStockCompFlag then picks a second stock to compare.
										AppInfo.current_stk = new CodeInfo();
										AppInfo.current_stk.m_sName = name;
										AppInfo.current_stk.m_sCode = code;
										AppInfo.current_stk.m_bMarket = market;
										AppInfo.current_stk.m_bType = type;
										
										Intent intent = new Intent();
			    						Bundle mBundle = new Bundle();
			    						mBundle.putBoolean("twoStockCompFlag", true);
			    						intent.putExtras(mBundle);
			    						intent.setClass(StocksListActivity.this, StockLookUpActivity.class);
			    						startActivity(intent);
									}
				        			popup.dismiss();
		        				}
		        				break;
		        			case 4: //加入自选
		        				addMyStock(m_ListCtrl.getSelRow());
		        				popup.dismiss();
		        				break;
		        			}
	        				break;
		        		case 2: //市场
		        		case 6: //新股
		        		case 100: //板块个股
		        			switch(arg2){
		        			case 0: //分时
		        				gotoChart(0, m_ListCtrl.getSelRow());
		        				popup.dismiss();
		        				break;
		        			case 1: //K线
		        				gotoChart(2, m_ListCtrl.getSelRow());
		        				popup.dismiss();
		        				break;
		        			case 2: //报价
		        				gotoChart(3, m_ListCtrl.getSelRow());
		        				popup.dismiss();
		        				break;
		        			case 3: //买入
		        			case 7: //卖出
		        				{
		        					popup.dismiss();
		        					if(RecordStoreManager.getInstance().readRecord("isExperienceVer").equals("YES")) {
		        						showExperienceAlertDialog();
		        						break;
		        					}
		        					int index = m_ListCtrl.getSelRow();
		        					if(index >=0 && index < f6Data.m_Price.length) {
		        						String code = f6Data.m_Price[index].m_codeInfo.m_sCode;
		        						int stockType = f6Data.m_Price[index].m_codeInfo.m_bType;
		        						if(stockType==1 || stockType==9) {
		        							showAlertDialog("此品种不能买卖");
		        						} else {
		        							// In these views only the normal trading login is
		        							// checked; there is no margin-account path.
		        							if(AppInfo.hasLogin) {
			        							Intent intent = new Intent();
			    								Bundle mBundle = new Bundle();
			    								mBundle.putInt("buysellIndex", (arg2==3)?0:1);
			    								mBundle.putString("stockCode", code);
			    								mBundle.putInt("userType", TradeHomeActivity.userType);
			    								mBundle.putString("userName", TradeHomeActivity.userName);
			    								mBundle.putString("password", TradeHomeActivity.password);
			    								mBundle.putString("loginType", "R");
			    								intent.putExtras(mBundle);
			    								intent.setClass(StocksListActivity.this, TradeBuySellActivity.class);
			    								startActivity(intent);
			        						} else {
			            						Intent intent = new Intent();
			            						Bundle mBundle = new Bundle();
			            						mBundle.putString("stockCode", code);
			            						mBundle.putInt("tradeType", (arg2==3)?0:1);
			            						intent.putExtras(mBundle);
			            						intent.setClass(StocksListActivity.this, TradeLoginActivity.class);
			            						startActivity(intent);
			        						}
		        						}
		        					}
		        				}
		        				break;
		        			case 4: //研究
		        			{
		        				int index = m_ListCtrl.getSelRow();
								if(index >=0 && index < f6Data.m_Price.length) {
									String code = f6Data.m_Price[index].m_codeInfo.m_sCode;
		        					String url = AppInfo.m_strCJisInfo_ListArticleByCode_Html + "&code=" + code + "&cnt=" + AppInfo.m_nCjisInfo_ListArticleByCode_Cnt;
			        				AppView intent = new AppView();
			        				Bundle mBundle =  new Bundle();
			        				mBundle.putString("title", "个股研究");
			        				mBundle.putString("url", url);
									intent.putExtras(mBundle);
			        				intent.OnChangeActivity(StocksListActivity.this, 7);
									startActivity(intent);
		        					popup.dismiss();
		        				}
		        			} 
		        				break;
		        			case 5: //两股同列
		        				{
		        					int index = m_ListCtrl.getSelRow();
									if(index >=0 && index < f6Data.m_Price.length) {
										String name = f6Data.m_Price[index].m_codeInfo.m_sName;
										String code = f6Data.m_Price[index].m_codeInfo.m_sCode;
										byte market = f6Data.m_Price[index].m_codeInfo.m_bMarket;
										byte type = f6Data.m_Price[index].m_codeInfo.m_bType;
										
										AppInfo.current_stk = new CodeInfo();
										AppInfo.current_stk.m_sName = name;
										AppInfo.current_stk.m_sCode = code;
										AppInfo.current_stk.m_bMarket = market;
										AppInfo.current_stk.m_bType = type;
										
										Intent intent = new Intent();
			    						Bundle mBundle = new Bundle();
			    						mBundle.putBoolean("twoStockCompFlag", true);
			    						intent.putExtras(mBundle);
			    						intent.setClass(StocksListActivity.this, StockLookUpActivity.class);
			    						startActivity(intent);
									}
				        			popup.dismiss();
		        				}
		        				break;
		        			case 6: //加入自选
		        				addMyStock(m_ListCtrl.getSelRow());
		        				popup.dismiss();
		        				break;
		        			default:
		        				popup.dismiss();
		        				break;
		        			}
		        			break;
		        		case 7: //港股
		        		case 101: //港股指数
		        			// Hong Kong menu: items 0–2 switch the home screen to a tab and close
		        			// this screen, and items 3–4 open charts.
		        			switch(arg2){
		        			case 0: //全球市场
								Intent intent = new Intent();
								intent.setClass(StocksListActivity.this, HomeViewActivity.class);
								startActivity(intent);
								HomeViewActivity.HomeInstance.OnAction(null, 1, 4);
								popup.dismiss();
								finish();
							break;
		        			case 1: //客户服务
		        				intent = new Intent();
								intent.setClass(StocksListActivity.this, HomeViewActivity.class);
								startActivity(intent);
								HomeViewActivity.HomeInstance.OnAction(null, 1, 5);
								popup.dismiss();
								finish();
							break;
		        			case 2: //综合选股
		        				intent = new Intent();
								intent.setClass(StocksListActivity.this, HomeViewActivity.class);
								startActivity(intent);
								HomeViewActivity.HomeInstance.OnAction(null, 1, 3);
								popup.dismiss();
								finish();
							break;
		        			case 3: //分时
		        				gotoChart(0, m_ListCtrl.getSelRow());
		        				popup.dismiss();
		        				break;
		        			case 4: //K线
		        				gotoChart(2, m_ListCtrl.getSelRow());
		        				popup.dismiss();
		        				break;
		        			default:
		        			break;
		        			}
		        			break;
		        		default:
		        			// Board-list menu: items 0–3 switch the home screen to tabs 4, 5, 6
		        			// and 3, and every click, even an unknown one, then dismisses the
		        			// popup and closes this screen.
		        			switch(arg2){
		        			case 0: //全球市场
								Intent intent = new Intent();
								intent.setClass(StocksListActivity.this, HomeViewActivity.class);
								startActivity(intent);
								HomeViewActivity.HomeInstance.OnAction(null, 1, 4);
							break;
		        			case 1: //客户服务
		        				intent = new Intent();
								intent.setClass(StocksListActivity.this, HomeViewActivity.class);
								startActivity(intent);
								HomeViewActivity.HomeInstance.OnAction(null, 1, 5);
							break;
		        			case 2: //我的空间
		        				intent = new Intent();
								intent.setClass(StocksListActivity.this, HomeViewActivity.class);
								startActivity(intent);
								HomeViewActivity.HomeInstance.OnAction(null, 1, 6);
							break;
		        			case 3: //综合选股
		        				intent = new Intent();
								intent.setClass(StocksListActivity.this, HomeViewActivity.class);
								startActivity(intent);
								HomeViewActivity.HomeInstance.OnAction(null, 1, 3);
							break;
	        					default:
	        					break;
		        			}
		        			popup.dismiss();
		        			finish();
		        			break;
	        		}
	        		}catch(Exception e){
	        			e.printStackTrace();
	        		}
	        	}
        });
        
        mLayout.addView(mGridView);
        mViewFlipper.addView(mLayout);
        mViewFlipper.setFlipInterval(60000);
        
		// The popup spans the full width and wraps the grid's height.
		popup = new PopupWindow(mViewFlipper, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		popup.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.menu_bg));
        popup.setFocusable(true);
        popup.update();
	}
	//加入自选股
	private void addMyStock(int selectIndex){
		if(selectIndex >=0 && selectIndex < f6Data.m_Price.length) {
			String name = f6Data.m_Price[selectIndex].m_codeInfo.m_sName;
			String code = f6Data.m_Price[selectIndex].m_codeInfo.m_sCode;
			byte market = f6Data.m_Price[selectIndex].m_codeInfo.m_bMarket;
			
			Stock stk = new Stock();
			stk.setMarketID(market);
			stk.setStockCode(code);
			stk.setStockName(name);
			
			String ss = name + " " + code;
			boolean f = AppInfo.addMyStocks(stk);
			if(f) {
				ss += "添加到入自选股！";
			}else{
				ss += "是自选股，无需添加！";
			}
			Toast.makeText(getApplicationContext(),ss, Toast.LENGTH_SHORT).show();
		}
	}
	//跳转至各个界面
	private void gotoChart(int chartIndex, int selectIndex){
		if(selectIndex >=0 && selectIndex < f6Data.m_Price.length) {
			String name = f6Data.m_Price[selectIndex].m_codeInfo.m_sName;
			String code = f6Data.m_Price[selectIndex].m_codeInfo.m_sCode;
			byte market = f6Data.m_Price[selectIndex].m_codeInfo.m_bMarket;
			byte type = f6Data.m_Price[selectIndex].m_codeInfo.m_bType;
			
			AppView intent = new AppView();
			Bundle mBundle =  new Bundle();
			mBundle.putString("stkName", name);
			mBundle.putString("stkCode", code);
			mBundle.putByte("stkMarketID", market);
			mBundle.putByte("stkType", type);
			intent.putExtras(mBundle);
			intent.OnChangeActivity(this, chartIndex);
			startActivity(intent);
		}
	}
	
	@Override
	protected Dialog onCreateDialog(final int id) {
		Dialog dialog=null;
		switch (id) {
			case 2://市场
				 dialog=new AlertDialog.Builder(this)
				.setTitle("选择市场")
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						optIndex=tempOptIndex;
					}
				})
				.setItems(marketBlockName, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						isSelectFlag=true;
						
						titleView.setText(marketBlockName[which]);
						m_ListCtrl.delAllItems();
						
						// Indexes 0–9 map to 1101+which, and 10–14 to 1101+which+1, so index 10
						// gives 1112 and index 14 gives 1116; indexes 15–17 use fixed ids.
						if (which>9&&which<=14) {
							currentBlockID=marketBlockID+(which+1);
						} else if(which<=9){
							currentBlockID=marketBlockID+which;
						} else{
							switch(which){
							case 15: //风险警示板
								currentBlockID = 1121;
								break;
							case 16: //退市整理板
								currentBlockID = 1122;
								break;
							case 17: //B股转H股
								currentBlockID = 99992005;
								break;
							}
						}
						
						initSort();
						m_ListCtrl.delListCtrl();
	        			initStockListTitile();
	        			initPopupMenu();
						// optIndex is already 2 from OnAction, so the popup built just above
						// matches the market view.
						optIndex = 2;
						requestData();
					}
				}).create();
				
				break;
			case 7://港股
				 dialog=new AlertDialog.Builder(this)
				.setTitle("港股选择")
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						optIndex=tempOptIndex;
					}
				})
				.setItems(HKType, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						isSelectFlag=true;
						titleView.setText(HKType[which]);
						
						initSort();
						m_ListCtrl.delListCtrl();
	        			initStockListTitile();
	        			initPopupMenu();
						
						// Index 2 switches to the Hong Kong index view; 0 and 1 rank blocks 1813
						// and 1814. Views 7 and 101 share a popup, so building it before optIndex
						// is set is harmless.
						if(which == 2){ //港股指数
							optIndex = 101;
						} else{
							currentBlockID = HK_MAIN_BlockID + which;
							optIndex = 7;
						}
						requestData();
					}
				}).create();
				
				break;
				
			case 8://基金
				dialog=new AlertDialog.Builder(this)
				.setTitle("基金选择")
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						optIndex=tempOptIndex;
					}
				})
				.setItems(fundMarket, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						isSelectFlag=true;
						
						Intent intent = new Intent();
						Bundle mBundle = new Bundle();
						mBundle.putString("title", fundMarket[which]);
						// The chosen position is passed as indexID, so the fund list must use the
						// same order as fundMarket.
						mBundle.putInt("indexID", which);
						intent.putExtras(mBundle);
						intent.setClass(StocksListActivity.this, FundListActivity.class);
						startActivity(intent);
						finish();
					}
				}).create();
				
				break;
				
			case 9://期货
				 dialog=new AlertDialog.Builder(this)
				.setTitle("期货选择")
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						optIndex=tempOptIndex;
					}
				})
				.setItems(futrueMarket, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						isSelectFlag=true;
						
						// Stock index futures open their own list screen, while the three
						// exchanges share the futures list and are told apart by indexID.
						switch (which) {
						case 0://股指期货
							Intent intent = new Intent();
							Bundle mBundle=new Bundle();
							mBundle.putString("title", futrueMarket[which]);
							intent.putExtras(mBundle);
							intent.setClass(StocksListActivity.this,SIFListActivity.class);
							startActivity(intent);
							finish();
							break;
						case 1://大连商品交易所
						case 2://上海期货交易所
						case 3://郑州商品交易所
							intent = new Intent();
							mBundle = new Bundle();
							mBundle.putString("title", futrueMarket[which]);
							mBundle.putInt("indexID", which);
							intent.putExtras(mBundle);
							intent.setClass(StocksListActivity.this,FutureListActivity.class);
							startActivity(intent);
							finish();
							break;
						default:
							break;
						}
						
					}
				}).create();		 
				break;
		 default:
			 break;
		}
		 return dialog;
	}

	/**
	 * Runs only after a pause: it keeps the scroll position, restores the earlier view if a
	 * selection dialog was left without a choice, and starts the delayed request again.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (isPause) {
			isPause = false;
			
			isBack = true;
			isShow = true;
			if(!isSelectFlag)
				optIndex=tempOptIndex;
			(new RequestData()).start();
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		isShow = false;
	}
	@Override
	protected void onDestroy() {
		if (dataBase!=null) {
			dataBase.close();
		}
		super.onDestroy();
	}
	
	/**
	 * Slices the current watchlist page into stocks. For 37 stocks on page 2, 45 exceeds 37, so
	 * listLen becomes 37-30 = 7 and the slice covers entries 30–36. An empty watchlist leaves
	 * stocks null.
	 */
	private void getStocks(){
		int size=AppInfo.myStocks.size();
		
		stocks = null;
		if(size != 0) {
			int listLen = Math.min(pageLine, size);
			if((currentPage+1)*pageLine > size) {
				listLen = size - currentPage*pageLine;
			}
			stocks=new Object[listLen][2];
			for(int i=0;i<stocks.length;i++){
				stocks[i][0] = AppInfo.myStocks.elementAt(currentPage*pageLine+i).getStockCode();
				stocks[i][1] = new Byte(AppInfo.myStocks.elementAt(currentPage*pageLine+i).getMarketID());
			}
		}
	} 
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean f = false;
		if(optIndex == 100 && event.getKeyCode() == KeyEvent.KEYCODE_BACK){
			optIndex = lastOptIndex;
			sortIndex = 34;
			sortForword = 0;
			
			if(optIndex == 3){
				titleView.setText("行情板块-行业");
			} else if(optIndex == 4){
				titleView.setText("行情板块-地区");
			} else{
				titleView.setText("行情板块-概念");
			}
			
			m_ListCtrl.delListCtrl();
			initStockListTitile();
			initPopupMenu();
			currentPage = 0;
			requestData();
		} else{
			f = super.onKeyDown(keyCode, event);
		}
		
		return f;
	}
	
	// 行情请求字段
	short[] defaultFields = {0, 4, 5, 6, 7, 8, 9, 10, 13, 40, 41, 37, 33, 34, 35, 38, 41, 11};
	/**
	 * True while an upload or download post is pending; dispatch reports a finished download only
	 * while it is set.
	 */
	private boolean hasPostUpDown = false;
	// 本地按排序字段对自选股/指数数据排序
	private void sequence(int index, OptionPriceData m_F6Data){
		if (m_F6Data != null) {
		StockInfo temp;
		StockInfo []prices = m_F6Data.m_Price;
		switch(index) {
			case 8: //当前价
				for(int i=0; i<m_F6Data.m_nLen; i++){
					for(int j=i+1; j<m_F6Data.m_nLen; j++){
						if(!m_ListCtrl.sortDirect_UP) {
							if(prices[i].m_nCur < prices[j].m_nCur){
								temp = prices[j];
								prices[j] = prices[i];
								prices[i] = temp;
							}
						} else {
							if(prices[i].m_nCur > prices[j].m_nCur){
								temp = prices[j];
								prices[j] = prices[i];
								prices[i] = temp;
							}
						}
					}
				}
				break;
			case 9: //成交量
				for(int i=0; i<m_F6Data.m_nLen; i++){
					for(int j=i+1; j<m_F6Data.m_nLen; j++){
						if(!m_ListCtrl.sortDirect_UP) {
							if(prices[i].m_lVolume < prices[j].m_lVolume){
								temp = prices[j];
								prices[j] = prices[i];
								prices[i] = temp;
							}
						} else {
							if(prices[i].m_lVolume > prices[j].m_lVolume){
								temp = prices[j];
								prices[j] = prices[i];
								prices[i] = temp;
							}
						}
					}
				}
				break;
			case 34: //涨跌幅
				for(int i=0; i<m_F6Data.m_nLen; i++){
					for(int j=i+1; j<m_F6Data.m_nLen; j++){
						
						if(!m_ListCtrl.sortDirect_UP) {
							if(prices[i].m_nDifferRange < prices[j].m_nDifferRange){
								temp = prices[j];
								prices[j] = prices[i];
								prices[i] = temp;
							}
						} else {
							
							if(prices[i].m_nDifferRange > prices[j].m_nDifferRange){
								temp = prices[j];
								prices[j] = prices[i];
								prices[i] = temp;
							}
						}
					}
				}
				break;
				
			case 35: //涨跌额
				for(int i=0; i<m_F6Data.m_nLen; i++){
					for(int j=i+1; j<m_F6Data.m_nLen; j++){
						
						if(!m_ListCtrl.sortDirect_UP) {
							if(prices[i].m_nDifference < prices[j].m_nDifference){
								temp = prices[j];
								prices[j] = prices[i];
								prices[i] = temp;
							}
						} else {
							
							if(prices[i].m_nDifference > prices[j].m_nDifference){
								temp = prices[j];
								prices[j] = prices[i];
								prices[i] = temp;
							}
						}
					}
				}
				break;
			case 41: //振幅
				for(int i=0; i<m_F6Data.m_nLen; i++){
					for(int j=i+1; j<m_F6Data.m_nLen; j++){
						if(!m_ListCtrl.sortDirect_UP) {
							if(prices[i].m_nAmplitude < prices[j].m_nAmplitude){
								temp = prices[j];
								prices[j] = prices[i];
								prices[i] = temp;
							}
						} else {
							if(prices[i].m_nAmplitude > prices[j].m_nAmplitude){
								temp = prices[j];
								prices[j] = prices[i];
								prices[i] = temp;
							}
						}
					}
				}
				break;
			case 37: //换手率
				for(int i=0; i<m_F6Data.m_nLen; i++){
					for(int j=i+1; j<m_F6Data.m_nLen; j++){
						if(!m_ListCtrl.sortDirect_UP) {
							if(prices[i].m_nSwap < prices[j].m_nSwap){
								temp = prices[j];
								prices[j] = prices[i];
								prices[i] = temp;
							}
						} else {
							if(prices[i].m_nSwap > prices[j].m_nSwap){
								temp = prices[j];
								prices[j] = prices[i];
								prices[i] = temp;
							}
						}
					}
				}
				break;
			case 11: //总金额
				for(int i=0; i<m_F6Data.m_nLen; i++){
					for(int j=i+1; j<m_F6Data.m_nLen; j++){
						if(!m_ListCtrl.sortDirect_UP) {
							if(prices[i].m_lAmount < prices[j].m_lAmount){
								temp = prices[j];
								prices[j] = prices[i];
								prices[i] = temp;
							}
						} else {
							if(prices[i].m_lAmount > prices[j].m_lAmount){
								temp = prices[j];
								prices[j] = prices[i];
								prices[i] = temp;
							}
						}
					}
				}
				break;
			case 33: //量比
				for(int i=0; i<m_F6Data.m_nLen; i++){
					for(int j=i+1; j<m_F6Data.m_nLen; j++){
						if(!m_ListCtrl.sortDirect_UP) {
							if(prices[i].m_nVolRate < prices[j].m_nVolRate){
								temp = prices[j];
								prices[j] = prices[i];
								prices[i] = temp;
							}
						} else {
							if(prices[i].m_nVolRate > prices[j].m_nVolRate){
								temp = prices[j];
								prices[j] = prices[i];
								prices[i] = temp;
							}
						}
					}
				}
				break;
		}
		}
	}
	@Override
	protected void reinitControlsSize() {
		boolean HVGAFlag=false;
		boolean SWGAFlag=false;
		boolean S4VGAFlag=false;
		
		LinearLayout lyTitle = (LinearLayout)this.findViewById(R.id.MyTitleLayout);
		ViewGroup.LayoutParams lp_lyTitle=lyTitle.getLayoutParams();
		ViewGroup.LayoutParams lp_tb=tb.getLayoutParams();
		
		if(AppInfo.SCREEN_TYPE.equals("HVGA")){
			HVGAFlag=true;
		}else if(AppInfo.SCREEN_TYPE.equals("SWVAG")){
			SWGAFlag=true;
		}else if(AppInfo.SCREEN_TYPE.equals("S4VGA")){
			S4VGAFlag=true;
		}
		
		if(HVGAFlag){
			lp_lyTitle.height=30;
			lp_tb.height=50;
		}else if(SWGAFlag){
			lp_lyTitle.height=70;
			lp_tb.height=80;
		}else if(S4VGAFlag){
			lp_lyTitle.height=90;
			lp_tb.height=120;
		}
		lyTitle.setLayoutParams(lp_lyTitle);
		tb.setLayoutParams(lp_tb);
	}

	/**
	 * On confirm, sends the upload or the download chosen by downUpOption and shows the waiting
	 * dialog; cancel only sets the activity result.
	 */
	public void showConfirmDialog(String title, String content){
		 new AlertDialog.Builder(this)
	         .setTitle(title)
	         .setMessage(content)
	         .setPositiveButton("确定",
	                 new DialogInterface.OnClickListener() {
	                        public void onClick(DialogInterface dialog,
	                                        int whichButton) {
	                            if(downUpOption == 1){
	                            	postUp(true);
	                            	showWaiting();
	                            } else if(downUpOption == 2){
	                            	postDown();
	                            	showWaiting();
	                            }
	                            
	                        }
	                 })
	         .setNegativeButton("取消",
	                 new DialogInterface.OnClickListener() {
	                        public void onClick(DialogInterface dialog,
	                                        int whichButton) {
	                            setResult(RESULT_CANCELED);
	                        }
	                 }).show();
	}
	
	/**
	 * Posts a form body with certificate, mobile number, client version, the packed watchlist from
	 * stockCodes and flag=upload; the reply arrives in receiveData.
	 */
	private void postUp(boolean QSFlag){
		String sBody = "certificate="+certificate
				+"&mobile="+mobile
				+"&clientver="+clientVer;
		
		String ownStocklist = new String (stockCodes());
		byte[] bSend = (sBody + "&ownstocklist=" + ownStocklist + "&flag=upload").getBytes();
		postUserSel(bSend, AppInfo.ADD_QSUserSelAccess);
	}
	
	/**
	 * Packs up to the first 50 watchlist entries, each as its code bytes followed by one market
	 * byte. A market byte above the character '0' is turned into its digit value, so '2' (50)
	 * becomes 2; lower values are left as they are.
	 */
	public byte[] stockCodes(){ //返回自选股码串
		byte[] b = null;
		try {
			
			int i_count = 50;//上传的股票最大自选股数量
			int size = AppInfo.myStocks.size();
			if(size < i_count){
				i_count = size;
			}
			
			for(int i = 0; i < i_count; i++){
				Stock stk = AppInfo.myStocks.elementAt(i);
				String name = stk.getStockCode();
				byte[] temp = name.getBytes();
				byte market = stk.getMarketID();
				byte[] mark = {market};
				if(mark[0] > '0'){
					if(mark[0] - '0' == 1){
						mark[0] = 1;
					} else if(mark[0] - '0' == 2){
						mark[0] = 2;
					} else if(mark[0] - '0' == 6){
						mark[0] = 6;
					} else{
						mark[0] = (byte)(mark[0] - '0');
					}
				}
				temp = BytesTools.appendByte(temp, mark[0]);
				b = BytesTools.appendBytes(b, temp);
			}
			return b;
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Posts a form body with certificate, mobile number, client version and flag=download;
	 * receiveData replaces the watchlist from the reply.
	 */
	private void postDown(){
		String sBody = "certificate="+certificate
				+"&mobile="+mobile
				+"&clientver="+clientVer
				+"&flag=download";

		byte[] bSend = sBody.getBytes();
		postUserSel(bSend, AppInfo.ADD_QSUserSelAccess);
	}

	/**
	 * Marks a post as pending and hands it to the PelveBex singleton, direct rather than through
	 * the WAP gateway, with this activity as receiver. Any failure while queuing is swallowed, so
	 * no callback follows.
	 */
	public void postUserSel(byte[] bSend, String url){
		try {
			hasPostUpDown = true;
			PelveBexItem item = new PelveBexItem(this, url, bSend, false);
			PelveBex.getInstance().setWapGateway(false);
			PelveBex.getInstance().setPelveBexItem(item);
		} catch (Throwable e) {
		}
	}
	
	@Override
	public void cancel() {
		closeWait();
		hasPostUpDown = false;
	}

	@Override
	public void error() {
		closeWait();
		hasPostUpDown = false;
		if(downUpOption == 1){
			errorReport("上传失败,请重试!");
		} else if(downUpOption ==2){
			errorReport("下载失败,请重试!");
		}
	}

	@Override
	public void receiveData(byte[] data) {
		if(!isShow) return;
		
		// The reply is decoded and re-encoded with the platform charset before parsing.
		byte[] bytes = (new String(data)).getBytes();
		int flagt = 0;
		String ownStock = null;
		String errMsg = null;
		Element docEle = null;
		String[] tagName = new String[2];
		tagName[0] = "retmsg";
		tagName[1] = "errmsg";
		
		try {

			InputStream baos = new ByteArrayInputStream(bytes);//转换成流
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document dom = db.parse(baos);
			docEle=dom.getDocumentElement();//根节点
			
			//retmsg
			NodeList retList = docEle.getElementsByTagName(tagName[0]);
			for(int i=0;i<retList.getLength();i++){
				
				Element login = (Element)retList.item(i); 
				//retmsg标签内部还有retcode,ownstock标签
				NodeList codeList = login.getElementsByTagName("retcode");
				for(int j=0;j<codeList.getLength();j++){
					 // Each pass reads item 0, so only the first retcode, and below the first
					 // ownstock, is used.
					 flagt = Integer.parseInt(codeList.item(0).getFirstChild().getNodeValue());
				}
				NodeList stockList = login.getElementsByTagName("ownstock");
				for(int j=0;j<stockList.getLength();j++){
					 ownStock = stockList.item(0).getFirstChild().getNodeValue();
				}
			}
			
		} catch (Exception e) {
			System.out.println("parserXML-DOM Exception");
			e.printStackTrace();
			error();
			return;
		}
		if(downUpOption == 1){
			if(flagt != 1){
				closeWait();
				NodeList errList = docEle.getElementsByTagName(tagName[1]);
				for(int j=0;j<errList.getLength();j++){
					errMsg = errList.item(0).getFirstChild().getNodeValue();
				}
				errorReport(errMsg != null ? errMsg : "上传失败,请重试!");
				hasPostUpDown = false;
			} else{
				errorReport("上传成功!");
			}
		} else if(downUpOption == 2){
			if(flagt != 1){
				closeWait();
				NodeList errList = docEle.getElementsByTagName(tagName[1]);
				for(int j=0;j<errList.getLength();j++){
					errMsg = errList.item(0).getFirstChild().getNodeValue();
				}
				errorReport(errMsg != null ? errMsg : "下载失败,请重试!");
				hasPostUpDown = false;
			} else{
				// The download text is split into 7-byte records, 6 code bytes and one market
				// byte, so 21 characters give 3 stocks; the local watchlist is cleared first.
				int length = ownStock.length()/7;
				byte[] bData = ownStock.getBytes();
				
				AppInfo.deleteAllMyStocks();
				for(int i = 0; i < length; i++){
					byte[] temp = BytesTools.subBytes(bData,0,7);
					bData = BytesTools.subBytes(bData, 7, bData.length-7);
					try {
						String code = new String(BytesTools.subBytes(temp,0,6),"UTF-8");
						byte market = temp[6];
						Stock stk = new Stock();
						stk.setMarketID(market);
						stk.setStockCode(code);
						
						if( dataBase==null || !dataBase.isOpen()) {
							dataBase=SQLiteDatabase.openOrCreateDatabase("/data/data/galtatra.viewActivity/qdic.db", null);
						}
						// Names come from the local dictionary table by code or pinyin prefix,
						// ordered by stock type; the last matching row wins, and "--" is used when
						// none match.
						String sql="SELECT * FROM dicTab WHERE stockCode like ? OR StockPY like ? order by stockType limit 0,50";
						Cursor oCursor1=dataBase.rawQuery(sql, new String[]{code+"%", code+"%"});
						String stkName = "--";
						for(oCursor1.moveToFirst();!oCursor1.isAfterLast();oCursor1.moveToNext()) {
							int nameID=oCursor1.getColumnIndex("stockName");
							if(nameID>0) {
								stkName=oCursor1.getString(nameID);
							}
						}
						stk.setStockName(stkName);
						AppInfo.addMyStocks(stk);
					} catch (UnsupportedEncodingException e) {
					}
				}
				
				// Reloads prices for the new watchlist; dispatch then reports the finished
				// download, or it is reported here at once when the list came back empty.
				getStocks();
				if (stocks!=null) {
					currenOrderID = QuoteDataEng.getInstance().getOrderID();
					QuoteDataEng.getInstance().addOptionPrice(stocks, defaultFields, this, currenOrderID,false);
				} else {
					closeWait();
					hasPostUpDown = false;
					errorReport("已成功下载!您本地的自选股已更新!");
				}
			}
		}
	}

	@Override
	public void timeOut() {
		if(isShow) {
			closeWait();
			if(downUpOption == 1){
				errorReport("上传失败,请重试!");
			} else if(downUpOption ==2){
				errorReport("下载失败,请重试!");
			}
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		activityWid = getWindow().getWindowManager().getDefaultDisplay().getWidth();
		
		tb.initPaintX(activityWid);
		tb.repaint();
		
		if(f6Data != null) {
			m_ListCtrl.delListCtrl();
			initStockListTitile();
			fillData(m_ListCtrl, f6Data);
		}
	}
	
	/**
	 * Tells experience-version users that trading is unavailable; the register button opens the
	 * registration page with the client version and closes this screen.
	 */
	public void showExperienceAlertDialog() {
		new AlertDialog.Builder(this)
		.setTitle("提示")                     
		.setMessage("体验版不支持交易，请立即注册。")
		.setPositiveButton("立即注册", new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialoginterface, int i) {
				Intent intent = new Intent();
				Bundle mBundle =  new Bundle();
				mBundle.putString("title", "用户登录");
				mBundle.putString("url", AppInfo.ADD_QS_RegPage + "?clientversion=" + clientVer);
				intent.putExtras(mBundle);
				intent.setClass(StocksListActivity.this, GTLoginAuthActivity.class);
				startActivity(intent);
				finish();
			}
		})
		.setNegativeButton("继续试用", new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialoginterface, int i) {
				StocksListActivity.this.setResult(RESULT_CANCELED);
			}
		})
		.show();
	}
	
}
