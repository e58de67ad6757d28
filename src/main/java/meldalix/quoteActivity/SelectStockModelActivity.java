/*
 * Shows a stock-screening result as a scrollable table and lets the user act on the selected row.
 * requestData asks the shared QuoteDataEng for a result for the fixed block and the index passed
 * in the intent, with this activity as the callback. dispatch hands each StockSlecData to setData,
 * which builds the heading row once and has fillData rebuild every row. In both the heading and
 * each row, the columns follow the result's non-zero field indexes, with a name cell before them
 * and a code cell after them, so the two always have the same number of cells. A bottom toolbar
 * moves to the home screens or opens a popup of per-stock actions, all keyed on the list's
 * selected row. Errors reach the UI thread through a Handler, and onResume requests the data again
 * after a pause unless a notice page was opened.
 */
package meldalix.quoteActivity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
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
import dataStructure.StockInfo;
import dataStructure.StockSlecData;

import meldalix.control.newlistctrl.MyListCtrl;
import meldalix.control.newlistctrl.NewSubItem;
import meldalix.infoActivity.GTLoginAuthActivity;
import meldalix.tradeActivity.TradeBuySellActivity;
import meldalix.tradeActivity.TradeHomeActivity;
import meldalix.tradeActivity.TradeLoginActivity;
import meldalix.tradeActivity.margin.MarginHomeActivity;

import galtatra.viewActivity.HomeViewActivity;
import galtatra.viewActivity.R;
import galtatra.viewActivity.StockLookUpActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import talriria.QuoteDataEng;

import util.MathTools;

/**
 * Implements QuoteDataInterface so the quote engine can deliver results to dispatch and failures
 * to errorReport, and AppOper so the list control can report row actions to OnAction.
 */
public class SelectStockModelActivity extends GtActivity implements QuoteDataInterface, AppOper {

	private ViewFlipper mViewFlipper;
	private LinearLayout mLayout;
	GridView mGridView;
	private PopupWindow popup;
	ListView listView;

	/**
	 * Static handle to the most recently created instance, assigned in onCreate, so other classes
	 * can reach this screen.
	 */
	public static SelectStockModelActivity stkListInstance = null;
	MyListCtrl m_ListCtrl;

	/**
	 * Fixed block id passed with every addStockSlecData request, together with curIndex.
	 */
	private final long blockID = 1110;
	/**
	 * Read from the "indexID" extra and sent with each request. When it is non-zero, Back opens
	 * DataAnalysisActivity instead of the default behaviour.
	 */
	short curIndex;
	/**
	 * Read from the "preID" extra and passed back as "indexID" when Back returns to
	 * DataAnalysisActivity.
	 */
	short preIndex;

	/**
	 * The last result shown. The popup actions, addMyStock, gotoChart and OnAction all use a list
	 * row number as an index into its stockInfos. It stays null until the first dispatch.
	 */
	StockSlecData stockSlecData;

	GridView toolbarGrid;
	/**
	 * Parallel to menu_toolbar_image_array. The order of the entries gives toolbar positions 0 to
	 * 4, and the five entries match setNumColumns(5) below.
	 */
	String[] menu_toolbar_name_array = { "主页", "自选", "资讯", "交易", "更多" };
	int[] menu_toolbar_image_array = { R.drawable.home, R.drawable.zixuan, R.drawable.info, R.drawable.trade, R.drawable.more};

	int optIndex = 0;
	long currentBlockID = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selectstockmodel_layout);
		
		// Bundle.getShort returns 0 for a missing key, so an intent without "indexID" leaves
		// curIndex at 0 and Back keeps its default behaviour.
		Bundle bundle = this.getIntent().getExtras();
		curIndex = bundle.getShort("indexID");
		preIndex = bundle.getShort("preID");
		String title = bundle.getString("title");
		
		backLogo = (ImageView)findViewById(R.id.backLogo);
		backLogo.setOnTouchListener(this);

		queryLogo = (ImageView)findViewById(R.id.queryLogo);
		queryLogo.setOnTouchListener(this);

		stkListInstance = this; 
		optIndex = 0;

		// 设置标题
		titleView = (TextView)findViewById(R.id.TitleText); 
		titleView.setText(title);
		
		// 设置控件
		   m_ListCtrl = (MyListCtrl)findViewById(R.id.mylistctrl);
		   // Registers this activity so the list control reports row taps to OnAction.
		   m_ListCtrl.setListener(this);
		   
		   /**
		    * 弹出菜单
		    */
	       initPopupMenu();

		/**
		 * 添加底部菜单
		 */
		toolbarGrid = (GridView) findViewById(R.id.GridView_toolbar);
		toolbarGrid.setBackgroundResource(R.drawable.bottom_bg);
		toolbarGrid.setNumColumns(5);
		toolbarGrid.setGravity(Gravity.CENTER);
		toolbarGrid.setHorizontalSpacing(5);
		toolbarGrid.setAdapter(getMenuAdapter(menu_toolbar_name_array, menu_toolbar_image_array));
		toolbarGrid.setOnItemClickListener(new GridView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				switch (position) {
				case 0:
					
					Intent intent1 = new Intent();
					intent1.setClass(SelectStockModelActivity.this,
							HomeViewActivity.class);
					startActivity(intent1);
					finish();
					break;

				// Positions 1 to 3 each restart HomeViewActivity and differ only in the last
				// argument passed to HomeInstance.OnAction: 2, 0 and 1.
				case 1:
					// 自选
					
					Intent intent = new Intent();
					intent.setClass(SelectStockModelActivity.this,HomeViewActivity.class);
					startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 2);
					finish();
					
					break;
				case 2:
					// 资讯
					
					Intent intent2 = new Intent();
					intent2.setClass(SelectStockModelActivity.this,HomeViewActivity.class);
					startActivity(intent2);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 0);
					finish();

					break;
				case 3:
					
					// 交易
					Intent intent3 = new Intent();
					intent3.setClass(SelectStockModelActivity.this,HomeViewActivity.class);
					startActivity(intent3);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 1);
					finish();

					break;
				case 4:
					
					// Position 4 toggles the action popup: a second tap closes it while it is
					// showing.
					if (popup != null) {
						if (popup.isShowing()) {
							popup.dismiss();
						} else {
							/*
							 * 显示popupWindow view: the anchor view.查找器;瞄准器(即作为popUp
							 * Window的parent) gravity: used to specify the gravity
							 * when positioning the popup window. x: window's x
							 * location offset. y: window's y location offset.
							 */
							int pos = toolbarGrid.getHeight(); // 位置在toolbarGrid之上

							// With Gravity.BOTTOM the y offset is counted up from the bottom of
							// the window. An offset equal to the toolbar height, say 80 px,
							// therefore puts the popup's bottom edge on the toolbar's top edge.
							popup.showAtLocation(SelectStockModelActivity.this
									.findViewById(R.id.mylistctrl),
									Gravity.BOTTOM, 0, pos);
						}
					}
					break;
				}
			}
		});
		
		// Every screen type except "WVAG" sends an empty message to reinitControlHandler.
		if (!AppInfo.SCREEN_TYPE.equals("WVAG"))
		{
			Message ms = new Message();
			reinitControlHandler.sendMessage(ms);
		}
		
		// The list stays empty until the engine calls dispatch with the first result.
		requestData();
	}

	/**
	 * 列表菜单
	 * 
	 * @param menuNameArray
	 * @return
	 */
	private SimpleAdapter getListAdapter(String[] menuNameArray) {

		/**
		 * ArrayList用于设置数据
		 */
		ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();

		// Builds one map per name under the key "itemText", bound to R.id.item_text in
		// R.layout.item_list. An empty array yields an empty adapter.
		for (int i = 0; i < menuNameArray.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("itemText", menuNameArray[i]);
			data.add(map);
		}

		// 参数依次为：上下文,ArrayList,显示的布局,key的名称,空间id
		SimpleAdapter simperAdapter = new SimpleAdapter(this, data,
				R.layout.item_list, new String[] {  "itemText" },
				new int[] {  R.id.item_text });
		return simperAdapter;
	}

	
	/**
	 * request data from server
	 */
	private void requestData() {
		
		// The waiting dialog is closed by setData when a result arrives, or by showErrorHandler
		// when an error comes back.
		showWaiting();
		// flashAllCancel runs on the engine first. Only then is a fresh order id taken and the new
		// request added with this activity as its callback.
		QuoteDataEng.getInstance().flashAllCancel();
		short orderID = QuoteDataEng.getInstance().getOrderID();
		QuoteDataEng.getInstance().addStockSlecData(blockID, curIndex, this, orderID);
		
	}

	// --------------------------------------------------------------------------------------------
	// ------------------------------ Query Data and Show -------------------------------------------
	// --------------------------------------------------------------------------------------------
	/**
	 * @methodName setData
	 * @param f6Data
	 *            void
	 */
	private void setData(StockSlecData f6Data) {
		// Kept so that later row selections can be mapped back to a StockInfo.
		stockSlecData = f6Data;
		m_ListCtrl = (MyListCtrl) findViewById(R.id.mylistctrl);
		m_ListCtrl.setListener(this);
		if (m_ListCtrl != null) {
			// Heading example: fieldIndexes {8, 0, 34} give "股票名称", "当前价", "涨跌幅", "股票代码", which is
			// four columns. fillData then writes four cells per row in the same order.
			Vector<String> listTitle = new Vector<String>();
			listTitle.add("股票名称");
			for (int j = 0; j < stockSlecData.fieldIndexes.length; j++) {
				// Zero entries are skipped here and in fillData by the same test, which keeps the
				// number of heading columns equal to the number of cells per row.
				if (stockSlecData.fieldIndexes[j] != 0) {
					listTitle.addElement(getTitle(stockSlecData.fieldIndexes[j]));
				}
			}
			listTitle.add("股票代码");
			NewSubItem[] items = new NewSubItem[listTitle.size()];// 数组的大小由返回的字段数得出

			// Headings are set only while the list has no data, so later refreshes keep the
			// headings built from the first result.
			if (m_ListCtrl.isNoData()) {
				for (int i = 0; i < items.length; i++) {
					items[i] = new NewSubItem(listTitle.elementAt(i),
							-1907998, -12434878, -12829636, -1,
							-1, m_ListCtrl.getPaint());
					items[i].setLine(2, -9934744);
				}
				m_ListCtrl.setHead(items);
				m_ListCtrl.setMoveID(1, 1);
			}

			fillData(m_ListCtrl, f6Data);
		}
		closeWait();
	}

	/**
	 * 
	 * @param m_ListCtrl
	 * @param stockInfo
	 * @param filedIndex
	 */
	private void addListCtrl(MyListCtrl m_ListCtrl, StockInfo stockInfo, short filedIndex) {

		// Appends exactly one cell for the given field index. Every branch, including default,
		// adds one cell, so the row stays aligned with its heading. Price-like values are scaled
		// by the stock's m_bDecimal through MathTools. Coloured cells get their colour from
		// ColorTools.getUpDownColor(value, reference).
		String str;
		NewSubItem item;
		switch (filedIndex) {
		case 4:
			// 4 昨收
			item = new NewSubItem(""+ MathTools.longToString(stockInfo.m_nPreCls, stockInfo.m_codeInfo.m_bDecimal), -1, -16777216, -12829636, -1, -1, false, m_ListCtrl.getPaint());
			m_ListCtrl.addData(item);
			item.setLine(0, -9934744);
			break;
	
		case 5:
			// 5 今开 涨跌
			str = MathTools.longToString(stockInfo.m_nOpen, stockInfo.m_codeInfo.m_bDecimal);
			// Open, high, low and current price are each coloured by comparing them with the
			// previous close.
			item = new NewSubItem(str, ColorTools.getUpDownColor(stockInfo.m_nOpen, stockInfo.m_nPreCls), -16777216, 
					-12829636, -1, -1, false, m_ListCtrl.getPaint());
			m_ListCtrl.addData(item);
			item.setLine(0, -9934744);
			break;

		case 6:
			// 6 最高 涨跌
			item = new NewSubItem(""+ MathTools.longToString(stockInfo.m_nHigh, stockInfo.m_codeInfo.m_bDecimal), 
					ColorTools.getUpDownColor(stockInfo.m_nHigh, stockInfo.m_nPreCls),-16777216, 
							-12829636, -1, -1, false, m_ListCtrl.getPaint());
			m_ListCtrl.addData(item);
			item.setLine(0, -9934744);
			break;
		
		case 7:
			// 7 最低涨跌
			str = MathTools.longToString(stockInfo.m_nLow, stockInfo.m_codeInfo.m_bDecimal);
			item = new NewSubItem("" + str, 
					ColorTools.getUpDownColor(stockInfo.m_nLow, stockInfo.m_nPreCls), -16777216, 
							-12829636, -1, -1, false, m_ListCtrl.getPaint());
			m_ListCtrl.addData(item);
			item.setLine(0, -9934744);
			break;
	
		case 8:
			// 8 当前涨跌
			item = new NewSubItem(MathTools.longToString(stockInfo.m_nCur, stockInfo.m_codeInfo.m_bDecimal), 
					ColorTools.getUpDownColor(stockInfo.m_nCur, stockInfo.m_nPreCls), -16777216, 
							-12829636, -1, -1, false, m_ListCtrl.getPaint());
			m_ListCtrl.addData(item);
			item.setLine(0, -9934744);
			break;
		
		case 9:	// 成交量
			// Volume and amount use the one-argument longToString, with no decimal scaling. Fields
			// 10 and 43 print the raw number.
			str = MathTools.longToString(stockInfo.m_lVolume);
			item = new NewSubItem(str, -1, -16777216, -12829636, -1, -1, false, m_ListCtrl.getPaint());
			m_ListCtrl.addData(item);
			item.setLine(0, -9934744);
			break;
	
		case 10:	// 现手
			item = new NewSubItem("" + stockInfo.m_lCurVol, -1, -16777216, -12829636, -1, -1, false, m_ListCtrl.getPaint());
			m_ListCtrl.addData(item);
			item.setLine(0, -9934744);
			break;
	
		case 11:	// 成交额
			str = MathTools.longToString(stockInfo.m_lAmount);
			item = new NewSubItem(str, -1, -16777216, -12829636, -1, -1, false, m_ListCtrl.getPaint());
			m_ListCtrl.addData(item);
			item.setLine(0, -9934744);
			break;
	
		case 33:	// 量比
			item = new NewSubItem(MathTools.longToString(stockInfo.m_nVolRate, stockInfo.m_codeInfo.m_bDecimal),
					-1, -16777216, -12829636, -1, -1, false, m_ListCtrl.getPaint());
			m_ListCtrl.addData(item);
			item.setLine(0, -9934744);
			break;
	
		case 34: // 涨跌幅
			str = MathTools.getPercentage(stockInfo.m_nDifferRange, stockInfo.m_codeInfo.m_bDecimal);
			// The change-percent and change-amount cells take their colour from current price
			// against previous close, not from the sign of the shown value.
			item = new NewSubItem(str, ColorTools.getUpDownColor(stockInfo.m_nCur, stockInfo.m_nPreCls), -16777216, 
					-12829636, -1, -1, false, m_ListCtrl.getPaint());
			m_ListCtrl.addData(item);
			item.setLine(0, -9934744);
			break;
	
		case 35:	// 涨跌额
			str = MathTools.longToString(stockInfo.m_nDifference, stockInfo.m_codeInfo.m_bDecimal);
			item = new NewSubItem(str, ColorTools.getUpDownColor(stockInfo.m_nCur, stockInfo.m_nPreCls), -16777216,
					-12829636, -1, -1, false, m_ListCtrl.getPaint());
			m_ListCtrl.addData(item);
			item.setLine(0, -9934744);
			break;
	
		case 36:	// 5分钟涨跌幅
			str = MathTools.getSimplePercentage(stockInfo.m_n5MDifferRange, stockInfo.m_codeInfo.m_bDecimal);
			// The five-minute range is coloured by its own sign, comparing it with 0.
			item = new NewSubItem(str, ColorTools.getUpDownColor(stockInfo.m_n5MDifferRange, 0), -16777216, 
					-12829636, -1, -1, false, m_ListCtrl.getPaint());
			m_ListCtrl.addData(item);
			item.setLine(0, -9934744);
			break;
	
		case 37:	// 换手率
			str = MathTools.getSimplePercentage(stockInfo.m_nSwap, stockInfo.m_codeInfo.m_bDecimal);
			item = new NewSubItem(str, -1, -16777216, -12829636, -1, -1, false, m_ListCtrl.getPaint());
			m_ListCtrl.addData(item);
			item.setLine(0, -9934744);
			break;
	
			case 38: // 委比
			str = MathTools.getSimplePercentage(stockInfo.m_nWeibi, stockInfo.m_codeInfo.m_bDecimal);
			item = new NewSubItem(str, -1, -16777216, -12829636, -1, -1, false, m_ListCtrl.getPaint());
			m_ListCtrl.addData(item);
			item.setLine(0, -9934744);
			break;
	
		case 39: // 委差
			str = MathTools.longToString(stockInfo.m_nWeicha, stockInfo.m_codeInfo.m_bDecimal);
			item = new NewSubItem(str, -1, -16777216, -12829636, -1, -1, false, m_ListCtrl.getPaint());
			m_ListCtrl.addData(item);
			item.setLine(0, -9934744);
			break;
	
			case 40:	// 市盈率
			item = new NewSubItem(MathTools.longToString(stockInfo.m_nPriceExecute, stockInfo.m_codeInfo.m_bDecimal) + "", 
					-1, -16777216, -12829636, -1, -1, false, m_ListCtrl.getPaint());
			m_ListCtrl.addData(item);
			item.setLine(0, -9934744);
			break;
	
		case 41:	// 振幅
			str = MathTools.getSimplePercentage(stockInfo.m_nAmplitude, stockInfo.m_codeInfo.m_bDecimal);
			item = new NewSubItem(str, -1, -16777216, -12829636, -1, -1, false, m_ListCtrl.getPaint());
			m_ListCtrl.addData(item);
			item.setLine(0, -9934744);
			break;
	
		case 43:	// 5日均量
			item = new NewSubItem("" + stockInfo.m_l5DaysAvgVolume, -1, -16777216, -12829636, -1, -1, false, m_ListCtrl.getPaint());
			m_ListCtrl.addData(item);
			item.setLine(0, -9934744);
			break;

		case 2000:	// 周收盘价  
			item = new NewSubItem("" + MathTools.longToString(stockInfo.m_nWeekEndPre, stockInfo.m_codeInfo.m_bDecimal), 
					-1, -16777216, -12829636, -1, -1, false, m_ListCtrl.getPaint());
			m_ListCtrl.addData(item);
			item.setLine(0, -9934744);
			break;
	
		case 2001:	// 周涨跌幅  
			str = MathTools.longToString(stockInfo.m_nWeekUpDown, stockInfo.m_codeInfo.m_bDecimal);
			// Weekly change and weekly open are both coloured by comparing m_nWeekEndPre with
			// m_nWeekOpen, not by the value shown in the cell.
			item = new NewSubItem(str, ColorTools.getUpDownColor(stockInfo.m_nWeekEndPre, stockInfo.m_nWeekOpen), -16777216, 
					-12829636, -1, -1, false, m_ListCtrl.getPaint());
			m_ListCtrl.addData(item);
			item.setLine(0, -9934744);
			
			break;
	
		case 2002:	// 周开盘价  
			str = MathTools.longToString(stockInfo.m_nWeekOpen, stockInfo.m_codeInfo.m_bDecimal);
			item = new NewSubItem(str, ColorTools.getUpDownColor(stockInfo.m_nWeekEndPre, stockInfo.m_nWeekOpen), -16777216, 
					-12829636, -1, -1, false, m_ListCtrl.getPaint());
			m_ListCtrl.addData(item);
			item.setLine(0, -9934744);
			break;
	
		case 2003:	// 周换手率  
			str = MathTools.getSimplePercentage(stockInfo.m_nWeekChange, stockInfo.m_codeInfo.m_bDecimal);
			item = new NewSubItem(str, -1, -16777216, -12829636, -1, -1, false, m_ListCtrl.getPaint());
			m_ListCtrl.addData(item);
			item.setLine(0, -9934744);
			break;
	
		case 2010:	// 上涨天数  
			str = ""+stockInfo.m_nWeekUpDay;
			item = new NewSubItem(str, -1, -16777216, -12829636, -1, -1, false, m_ListCtrl.getPaint());
			m_ListCtrl.addData(item);
			item.setLine(0, -9934744);
			break;
	
		case 2011:	// 下跌天数  
			str = ""+stockInfo.m_nWeekDownDay;
			item = new NewSubItem(str, -1, -16777216, -12829636, -1, -1, false, m_ListCtrl.getPaint());
			m_ListCtrl.addData(item);
			item.setLine(0, -9934744);
			break;
	
		case 2020:	// 周增减量  
			item = new NewSubItem("" + stockInfo.m_nWeekDownNum, -1, -16777216, -12829636, -1, -1, false, m_ListCtrl.getPaint());
			m_ListCtrl.addData(item);
			item.setLine(0, -9934744);
			break;
	
		case 2021:	// 周涨跌幅度
			str = MathTools.longToString(stockInfo.m_nWeekDownFuDu, stockInfo.m_codeInfo.m_bDecimal);
			item = new NewSubItem(str, -1, -16777216, -12829636, -1, -1, false, m_ListCtrl.getPaint());
			m_ListCtrl.addData(item);
			item.setLine(0, -9934744);
			break;
	
		case 2031:	// 关注度  
			str = ""+stockInfo.m_nFocus;
			item = new NewSubItem(str, -1, -16777216, -12829636, -1, -1, false, m_ListCtrl.getPaint());
			m_ListCtrl.addData(item);
			item.setLine(0, -9934744);
			break;
	
		case 2041:	// 5日涨跌
			str = MathTools.getSimplePercentage(stockInfo.m_nFiveDaysUpDown, stockInfo.m_codeInfo.m_bDecimal);
			item = new NewSubItem(str, -1, -16777216, -12829636, -1, -1, false, m_ListCtrl.getPaint());
			m_ListCtrl.addData(item);
			item.setLine(0, -9934744);
			break;
	
		case 2042:	// 10日涨跌
			str = MathTools.getSimplePercentage(stockInfo.m_nTenDaysUpDown, stockInfo.m_codeInfo.m_bDecimal);
			item = new NewSubItem(str, -1, -16777216, -12829636, -1, -1, false, m_ListCtrl.getPaint());
			m_ListCtrl.addData(item);
			item.setLine(0, -9934744);
			break;
	
		case 2043:	// 收盘价
			str = MathTools.longToString(stockInfo.m_nDataSelPrePrice, stockInfo.m_codeInfo.m_bDecimal);
			item = new NewSubItem(str, -1, -16777216, -12829636, -1, -1, false, m_ListCtrl.getPaint());
			m_ListCtrl.addData(item);
			item.setLine(0, -9934744);
			break;

		// Indexes that have a heading in filedsIndexs but no case here, such as 2, 3, 32 and 42,
		// end up in this branch, so their column shows empty cells.
		default:	// 无对应数据的字段，补空白单元格以保持列对齐
			item = new NewSubItem("", -1, -16777216, -12829636, -1, -1, false, m_ListCtrl.getPaint());
			m_ListCtrl.addData(item);
			item.setLine(0, -9934744);
			break;
		}
	}

	/**
	 * Rebuilds every row from the result. The scroll position and selected row are read before
	 * delAllItems and restored after the loop, so a refresh keeps the user's place. The method is
	 * synchronized on the activity, so two calls never interleave their rows.
	 */
	private synchronized void fillData(MyListCtrl m_ListCtrl, StockSlecData m_F6Data) {
			
		int x0, y0, selrow;
			
		x0 = m_ListCtrl.getPreX();
		y0 = m_ListCtrl.getPreY();
		selrow = m_ListCtrl.getSelRow();

		m_ListCtrl.delAllItems();
		StockInfo[] stockInfos = m_F6Data.stockInfos;
		NewSubItem item;
		
		for (int i = 0; i < stockInfos.length; i++) {

				// The first cell joins name and code with "|", e.g. "ABC|123", and setFirstCol
				// marks it as the row's leading column.
				item = new NewSubItem(stockInfos[i].m_codeInfo.m_sName + "|" + stockInfos[i].m_codeInfo.m_sCode,
						-256, -16777216, -12829636, -1, -1, false, m_ListCtrl.getPaint());
				m_ListCtrl.addData(item);
				item.setLine(0, -9934744);
				item.setFirstCol();
				for (int j = 0; j < m_F6Data.fieldIndexes.length; j++) {
					if (m_F6Data.fieldIndexes[j] != 0) {
						addListCtrl(m_ListCtrl, stockInfos[i], m_F6Data.fieldIndexes[j]);
					}
				}

				// The last cell repeats the code to fill the "股票代码" heading column.
				String code = stockInfos[i].m_codeInfo.m_sCode;
				item = new NewSubItem(code, -256, -16777216, -12829636, -1, -1, false, m_ListCtrl.getPaint());
				m_ListCtrl.addData(item);
				item.setLine(0, -9934744);

				// 第一列宽度按标题文字宽度固定
				m_ListCtrl.setItemWidth(0, (int) (m_ListCtrl.getPaint().measureText("股票名称") + 20));
			 
		}	
		// Runs once after all rows are added, so a result with no stockInfos still resets the list
		// and restores its position.
		m_ListCtrl.setMoveID(1, 1);
		m_ListCtrl.setXY(x0, y0);
		m_ListCtrl.setSelRow(selrow);
		m_ListCtrl.repaint();
	}

	
	

	/**
	 * 主要用于实现接口
	 */
	@Override
	public void dispatch(int OrderID, Object arg) {

		// OrderID is not checked, so every StockSlecData delivered is shown. Arguments of any
		// other type are ignored.
		if (arg instanceof StockSlecData) {
			StockSlecData stockSlecData = (StockSlecData) arg;
			setData(stockSlecData);
		}
	}

	@Override
	public void errorReport(String info) {

		/*
		 * ui操作全部要放入主线程才可以运行。通过消息机制，向主线程发送消息，从而让主线程操作ui。
		 */
		Message msg = new Message();
		msg.obj = info;
		showErrorHandler.sendMessage(msg);
	}
	
	/**
	 * Back leaves for DataAnalysisActivity only when this screen was opened with a non-zero index.
	 * Any other key, or Back with index 0, goes to the base class.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		 // BACK键返回数据分析界面
		  if (curIndex!=0 && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			   Intent intent = new Intent();
				Bundle mBundle = new Bundle();
				mBundle.putShort("indexID", preIndex);
				intent.putExtras(mBundle);
				intent.setClass(this, DataAnalysisActivity.class);
				startActivity(intent);
				finish();
				return false;
		  } else {
		   return super.onKeyDown(keyCode, event);
		  }
	}
	
	@Override
	public void OnAction(BaseControl self, int type, Object arg) {   
		// Only type 2 is handled, and arg is the tapped row as an Integer. Opens MinChartActivity
		// with that row's name, code and market. An exception raised here, such as a bad cast, a
		// row outside stockInfos or no result yet, ends the handler without opening anything.
		if(type ==2){   
			try{
				int index = (Integer) arg;
				String name = stockSlecData.stockInfos[index].m_codeInfo.m_sName;
				String code = stockSlecData.stockInfos[index].m_codeInfo.m_sCode;
				byte market = stockSlecData.stockInfos[index].m_codeInfo.m_bMarket;
				Intent intent = new Intent();
				Bundle mBundle = new Bundle();
				mBundle.putString("stkName", name);
				mBundle.putString("stkCode", code);
				mBundle.putByte("stkMarketID", market);
				intent.putExtras(mBundle);
				intent.setClass(this, MinChartActivity.class);
				startActivity(intent);
			}catch(Exception e){
				
			}
		}
	}  

	
	/**
	 * __________________________________________________________________
	 * PopupWindow 
	 * 
	 * 初始化弹出菜单
	 */
	private void initPopupMenu() {
		
		// The popup is built once per activity: a ViewFlipper holds a vertical layout that holds a
		// four-column grid. Its eight items fill two rows.
		mViewFlipper = new ViewFlipper(this);
		mLayout = new LinearLayout(this);
		mLayout.setOrientation(LinearLayout.VERTICAL);
		mGridView = new GridView(this);
		mGridView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		mGridView.setSelector(R.drawable.toolbar_menu_item);
		mGridView.setNumColumns(4);
		mGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		mGridView.setVerticalSpacing(10);
		mGridView.setHorizontalSpacing(10);
		mGridView.setPadding(10, 10, 10, 10);
		mGridView.setGravity(Gravity.CENTER);


		// Parallel to itemImage. The index of each entry is the position handled in the click
		// switch below.
		String[] itemText = {
				"分时", "K线","报价" ,"买入", "研究","两股同列", "加入自选", "卖出"
		};
		int[] itemImage = {
				R.drawable.fenshi,R.drawable.kline, R.drawable.baojia,R.drawable.buy, 
				R.drawable.yanjiu, R.drawable.two_stock_com,R.drawable.jiaruzixuan, R.drawable.sell
		
		};
		
		mGridView.setAdapter(getMenuAdapter(itemText, itemImage));
		mGridView.setOnItemClickListener(new GridView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				switch(position){
				case 0:
					// Menu positions 0, 1 and 2 map to chart indexes 0, 2 and 3, which
					// AppView.OnChangeActivity receives for the selected row.
					gotoChart(0,  m_ListCtrl.getSelRow());
					popup.dismiss();
					break;
				case 1:
					gotoChart(2,  m_ListCtrl.getSelRow());
					popup.dismiss();
					break;
				case 2:
					gotoChart(3,  m_ListCtrl.getSelRow());
					popup.dismiss();
					break;
				// Builds the research URL from the AppInfo base string plus "&code=" and "&cnt="
				// and opens it through AppView with activity index 7. Nothing happens when the
				// selected row is outside the list.
				case 4:
					int index = m_ListCtrl.getSelRow();
					if( index >=0 && index < stockSlecData.stockInfos.length){
						String code = stockSlecData.stockInfos[index].m_codeInfo.m_sCode;					
						String url = AppInfo.m_strCJisInfo_ListArticleByCode_Html+"&code="+code+"&cnt="+AppInfo.m_nCjisInfo_ListArticleByCode_Cnt;
						AppView intent = new AppView();
						Bundle mBundle = new Bundle();
						mBundle.putString("title", "个股研究");
						mBundle.putString("url", url);
						intent.putExtras(mBundle);
						intent.OnChangeActivity(SelectStockModelActivity.this, 7);
						startActivity(intent);
						popup.dismiss();
					}
					break;
				// Buy (3) and sell (7) share this path. The popup is dismissed first because the
				// type check below can return early.
				case 3:
				case 7:
					popup.dismiss();
					 index = m_ListCtrl.getSelRow();
					if( index >=0 && index < stockSlecData.stockInfos.length){
						String code = stockSlecData.stockInfos[index].m_codeInfo.m_sCode;
						int type = stockSlecData.stockInfos[index].m_codeInfo.m_bType;
						// Stocks of type 1 or 9 only get a dialog and never reach a trade screen.
						if(type == 1 || type == 9){
							SelectStockModelActivity.this.showAlertDialog("此品种不能买卖");
							return ;
						}
						// A logged-in normal account is checked before a logged-in margin account.
						// Each one passes its own stored credentials with login type "R" or "M".
						if(TradeLoginActivity.isNormalAccount()&& AppInfo.hasLogin){	

							Intent intent1 = new Intent();
				    		Bundle mBundle = new Bundle();
				    		// Buy (position 3) sends 0 and sell (position 7) sends 1.
				    		mBundle.putInt("buysellIndex",( position==3)?0:1);
				    		mBundle.putString("stockCode", code);
				    		mBundle.putInt("userType",TradeHomeActivity.userType);
				    		mBundle.putString("userName", TradeHomeActivity.userName);
				    		mBundle.putString("password",TradeHomeActivity.password);
				    		mBundle.putString("loginType", "R");				     				     		
				    		intent1.putExtras(mBundle);
				    		intent1.setClass(SelectStockModelActivity.this, TradeBuySellActivity.class);
				    		startActivity(intent1);
						}else if (TradeLoginActivity.isMarginAccount()&& AppInfo.hasMarginLogin){

							Intent intent2 = new Intent();
				    		Bundle mBundle = new Bundle();
				    		mBundle.putInt("buysellIndex",( position==3)?0:1);
				    		mBundle.putString("stockCode", code);
				    		mBundle.putInt("userType",MarginHomeActivity.m_nUserType);
				    		mBundle.putString("userName", MarginHomeActivity.m_strUserName);
				    		mBundle.putString("password",MarginHomeActivity.m_strPassword);
				    		mBundle.putString("loginType", "M");
				     				     		
				    		intent2.putExtras(mBundle);
				    		intent2.setClass(SelectStockModelActivity.this, TradeBuySellActivity.class);
				    		startActivity(intent2);
						}else{

							// Without either login, the code and the buy/sell choice go to
							// TradeLoginActivity as "tradeType".
							Intent intent1 = new Intent();
				    		Bundle mBundle = new Bundle();
				    		mBundle.putString("stockCode", code);
				    		mBundle.putInt("tradeType",( position==3)?0:1);
				     		intent1.putExtras(mBundle);
				    		intent1.setClass(SelectStockModelActivity.this, TradeLoginActivity.class);
				    		startActivity(intent1);
						}
					}
					break;
				case 5:	
					// 两股同列
					index = m_ListCtrl.getSelRow();
					if (index >= 0 && index < stockSlecData.stockInfos.length) {
						/**
						 * 记录当前股票，进入两股同列
						 */
						String name = stockSlecData.stockInfos[index].m_codeInfo.m_sName;
						String code = stockSlecData.stockInfos[index].m_codeInfo.m_sCode;
						byte market = stockSlecData.stockInfos[index].m_codeInfo.m_bMarket;
						byte type = stockSlecData.stockInfos[index].m_codeInfo.m_bType;
						// Replaces the shared AppInfo.current_stk with a new CodeInfo for the
						// selected row before StockLookUpActivity is opened with twoStockCompFlag
						// set to true.
						AppInfo.current_stk = new CodeInfo();
						AppInfo.current_stk.m_sName = name;
						AppInfo.current_stk.m_sCode = code;
						AppInfo.current_stk.m_bMarket = market;
						 AppInfo.current_stk.m_bType = type;
						Intent intent = new Intent();
						Bundle mBundle = new Bundle();
						mBundle.putBoolean("twoStockCompFlag", true);
						intent.putExtras(mBundle);
						intent.setClass(SelectStockModelActivity.this,
								StockLookUpActivity.class);
						startActivity(intent);
					}
					
					popup.dismiss();
					break;
				case 6:
					// The popup closes whether or not the row was valid and whether or not the
					// stock was added.
					addMyStock( m_ListCtrl.getSelRow());
					popup.dismiss();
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

		/**
		 * pop窗体 width : the popup's width. height: the popup's height.
		 */
		popup = new PopupWindow(mViewFlipper, ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// The popup has a background drawable and is focusable, so it takes key focus while it is
		// shown.
		popup.setBackgroundDrawable(getResources().getDrawable(R.drawable.menu_bg));
		popup.setFocusable(true);
		popup.update();
	}

	
	/**
	 * 加入到我的股票
	 * @param selectIndex
	 */
	private void addMyStock(int selectIndex){

		// An index outside stockInfos, such as -1, does nothing. AppInfo.addMyStocks returning
		// true gives the "added" toast, and false gives the "already in the list" toast.
		if( selectIndex >=0 && selectIndex < stockSlecData.stockInfos.length){
			String name = stockSlecData.stockInfos[selectIndex].m_codeInfo.m_sName;
			String code = stockSlecData.stockInfos[selectIndex].m_codeInfo.m_sCode;
			byte market = stockSlecData.stockInfos[selectIndex].m_codeInfo.m_bMarket;
			
	        Stock stk = new Stock();
	        stk.setMarketID(market);
	        stk.setStockCode(code);
	        stk.setStockName(name);
	        	
	        String ss = name+" "+code;

	        if( AppInfo.addMyStocks(stk)){
	        	ss +="添加到入自选股！";
	        }else{
	        	ss +="是自选股，无需添加！";
	        }
	        
	        Toast.makeText(getApplicationContext(), ss, Toast.LENGTH_SHORT).show();

			
		}
		
	}
	
	
	/**
	 * 
	 * @param chartIndex
	 * @param selectIndex
	 */
	private void gotoChart(int chartIndex, int selectIndex){
		
		// An out-of-range row does nothing. Otherwise name, code, market and type go to AppView,
		// and chartIndex picks the target through OnChangeActivity.
		if( selectIndex >=0 && selectIndex < stockSlecData.stockInfos.length){
			String name = stockSlecData.stockInfos[selectIndex].m_codeInfo.m_sName;
			String code = stockSlecData.stockInfos[selectIndex].m_codeInfo.m_sCode;
			byte market = stockSlecData.stockInfos[selectIndex].m_codeInfo.m_bMarket;
			byte type = stockSlecData.stockInfos[selectIndex].m_codeInfo.m_bType;
			AppView intent = new AppView();

			Bundle mBundle = new Bundle();
			mBundle.putString("stkName", name); 
			mBundle.putString("stkCode", code); 
			mBundle.putByte("stkMarketID", market);
			mBundle.putByte("stkType", type);
			intent.putExtras(mBundle);
			intent.OnChangeActivity(this, chartIndex);
			startActivity(intent);
		}
	}
	
	/**
	 * 根据id获取标题名称
	 * @param filedIndex
	 * @return
	 */
	private  String getTitle(short filedIndex){
		// Scans filedsIndexs in order and returns the first heading whose index matches. It
		// returns null when no row matches.
		String result=null;
		for(int k=0;k<filedsIndexs.length;k++){
			Object temp[] = filedsIndexs[k];
			if(((Integer)temp[0]).intValue() == filedIndex){
				result = (String)temp[1];
				break;
			}
		}
		return result;
	}
	
	/**
	 * Each row is {Integer index, heading}. getTitle compares intValue() with the short field
	 * index, so every index here must fit in a short.
	 */
	private final Object filedsIndexs[][]={
			//index 标题
			{Integer.valueOf(2),"日期"},
			{Integer.valueOf(3),"时间"},
			{Integer.valueOf(4),"昨收"},
			{Integer.valueOf(5),"今开"},
			{Integer.valueOf(6),"最高"},
			{Integer.valueOf(7),"最低"},
			{Integer.valueOf(8),"当前价"},
			{Integer.valueOf(9),"成交量"},
			{Integer.valueOf(10),"现手"},
			{Integer.valueOf(11),"成交额"},
			{Integer.valueOf(32),"外盘"},
			{Integer.valueOf(33),"量比"},
			{Integer.valueOf(34),"涨跌幅"},
			{Integer.valueOf(35),"涨跌额"},
			{Integer.valueOf(36),"5分钟涨跌幅"},
			{Integer.valueOf(37),"换手率"},
			{Integer.valueOf(38),"委比"},
			{Integer.valueOf(39),"委差"},
			{Integer.valueOf(40),"市盈率"},
			{Integer.valueOf(41),"振幅"},
			{Integer.valueOf(42),"均价"},
			{Integer.valueOf(43),"5日均量"},
			
			{Integer.valueOf(2000),"周收盘价"},
			{Integer.valueOf(2001),"周涨跌幅"},
			{Integer.valueOf(2002),"周开盘价"},
			{Integer.valueOf(2003),"周 换手率"},
			{Integer.valueOf(2010),"上涨天数"},
			{Integer.valueOf(2011),"下跌天数"},
			{Integer.valueOf(2020),"周增减量"},
			{Integer.valueOf(2021),"周涨跌幅"},
			{Integer.valueOf(2031),"关注度"},
			{Integer.valueOf(2041),"5日涨跌"},
			{Integer.valueOf(2042),"10日涨跌"},
			{Integer.valueOf(2043),"收盘价"},
	};


	/**
	 * Runs on the main thread and sorts each error by its prefix: a plain error dialog, a notice
	 * page, or the raw text in a dialog.
	 */
	private Handler showErrorHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			closeWait();
			
			String info = msg.obj.toString();
			// "goto::error::" is 13 characters long, so substring(13) removes exactly the prefix:
			// "goto::error::Bad code" shows "Bad code".
			if (info.startsWith("goto::error::")) { // 显示服务器返回的基本错误描述
					showAlertDialog(info.substring(13));
			} else if (info.startsWith("goto::html::") || info.startsWith("goto::page::")) {
				
				// While the screen is hidden, html and page messages are dropped. When shown,
				// L2noticeFlag is set so that the return from the notice page does not trigger
				// another request in onResume.
				if (isShow) { // 界面可见时
					// 跳转显示服务器返回网页信息
					L2noticeFlag = true;
					Intent intent = new Intent();
					Bundle mBundle = new Bundle();
					mBundle.putString("title", "L2提示");
					// The whole message, including its prefix, is passed as the url.
					mBundle.putString("url", info);
					intent.putExtras(mBundle);
					intent.setClass(SelectStockModelActivity.this, GTLoginAuthActivity.class);
					startActivity(intent);
				}
			} else {
				showAlertDialog(info);
			}
		}
	};

	/**
	 * The dialog is indeterminate and cancelable, and it is stored in dialog so that closeWait can
	 * dismiss it.
	 */
	public void showWaiting() {
		dialog = ProgressDialog.show(this, "", "正在请求数据...", true, true);
	}
	
    @Override
	protected void onResume() {
    	isShow = true;
    	// A new request is made only when isPause is set and no notice page was opened. isPause is
    	// cleared here, so a later resume requests again only if isPause has been set again.
    	if (isPause && isShow && !L2noticeFlag){
    		isPause = false;
    		requestData();
    	}
		super.onResume();
	}
    
    @Override
    protected void onPause() {
    	// Clearing isShow makes showErrorHandler skip the notice page while the screen is hidden.
    	isShow = false;
    	super.onPause();
    }
    
    @Override
	protected void reinitControlsSize() {
    	LinearLayout lyTitle = (LinearLayout) findViewById(R.id.MyTitleLayout);
        ViewGroup.LayoutParams lp_lyTitle = lyTitle.getLayoutParams();
        // Title bar height is 30 for HVGA, 70 for SWVAG and 90 for S4VGA. Any other type keeps the
        // height already in the layout params, which are applied again unchanged.
        if (AppInfo.SCREEN_TYPE.equals("HVGA")) {
            lp_lyTitle.height = 30;} else 
        if (AppInfo.SCREEN_TYPE.equals("SWVAG")) {
            lp_lyTitle.height = 70;} else
        if (AppInfo.SCREEN_TYPE.equals("S4VGA")) {
        	lp_lyTitle.height = 90;}
        lyTitle.setLayoutParams(lp_lyTitle);
        
	}
}
