/*
 * Shows one of sixteen trade query screens, such as orders, fills, holdings, fund lists and
 * cancellable orders, in a paged list, and lets the user act on a chosen row. The integer extra
 * "index" selects the query: onCreate reads it and the login extras, sets the title and toolbar,
 * then doRun sends the matching TradeOper request with this activity as listener. Responses come
 * back through receiveData, which fills the list through init or records a cancel outcome. Row
 * clicks and page changes reach OnAction, and dialogs carry confirmed cancels back into TradeOper
 * and reload the list.
 */
package meldalix.tradeActivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import app.AppInfo;
import app.baseclass.AppOper;
import app.baseclass.BaseControl;

import meldalix.control.newlistctrl.MyListCtrl;
import meldalix.control.newlistctrl.NewSubItem;

import galtatra.viewActivity.HomeViewActivity;
import galtatra.viewActivity.R;

import tradeData.TradeHead;
import tradeData.TradeOper;
import tradeData.TradeOperCallBackListener;
import tradeData.TradeResultBodyPackBase;

import util.StringTools;

public class TradeQueryResultActivity extends TradeGTActivity implements
		AppOper, TradeOperCallBackListener {

	/**
	 * Values of the "index" extra; curIndex holds one of them and drives the title, the request
	 * sent in doRun and the row-click behaviour in OnAction.
	 */
	public final static int TRUST_QUERY = 0;
	public final static int TURNOVER_QUERY = 1;
	public final static int FUNDFLOWING_QUERY = 2;
	public final static int ALLOCATION_ID_QUERY = 3;
	public final static int FUNDS_QUERY = 4;
	public final static int STOCKS_HOLD_QUERY = 5;
	public final static int TRUST_CANCEL = 6;
	public final static int BANK_2_ORDER = 7;
	public final static int FUND_TRUST_QUERY = 8;
	public final static int FUND_TURNOVER_QUERY = 9;
	public final static int FUND_SHARE_QUERY = 10;
	public final static int FUND_CODE_QUERY = 11;
	public final static int FUND_COMPANY_QUERY = 12;
	public final static int FUND_ACCOUNT_QUERY = 13;
	public final static int FUND_CANCEL_QUERY = 14;
	public final static int FUND_TRANSFER_IN = 15;
	/**
	 * Query chosen by the caller; fixed for the activity's life, though FUND_CODE_QUERY can switch
	 * to listing one company's products without changing it.
	 */
	private int curIndex;
	/**
	 * One-based page number sent with each paged request; OnAction moves it up or down by one and
	 * a reload after a cancel resets it to 1.
	 */
	private int curPage = 1;
	private final int pageSize = 15;
	/**
	 * Set only from the NextPages field of the last successful list response, and checked before
	 * moving to a later page.
	 */
	private boolean hasNextPage = true;
	private String bankID;
	private String userName;
	private String password;
	private String bankCode;
	private int userType;
	private String moneyType;
	private String dateFrom;
	private String dateTo;
	/**
	 * Row argument for getColumnText, kept from the last row click so showConfirmDialog's OK
	 * handler can read the same row later.
	 */
	private int rowIndex;
	/**
	 * Listener handed to TradeOper inside dialog click handlers, where this would refer to the
	 * anonymous listener rather than the activity.
	 */
	private TradeQueryResultActivity instance;
	private LinearLayout mLayout;
	private ViewFlipper mViewFlipper;
	private MyListCtrl m_ListCtrl;
	GridView mGridView;
	GridView toolbarGrid;
	private PopupWindow popup;
	private String companyId;

	/**
	 * Caller's selection mode; when set, some row clicks return a code through setResult and close
	 * instead of opening trade screens.
	 */
	private String sellBuy;
	String[] menu_toolbar_name_array = { "主页", "自选", "资讯", "交易", "更多" };
	int[] menu_toolbar_image_array = { R.drawable.home, R.drawable.zixuan,
			R.drawable.info, R.drawable.trade, R.drawable.more };
	/**
	 * Company code picked in the FUND_CODE_QUERY company list, reused by page changes while that
	 * company's products are shown.
	 */
	private String productCode;
	private String[] strTradeOper = { "买入", "卖出" };
	/**
	 * Last buy/sell choice; as a field it stays preselected the next time chooseTradeOper opens
	 * its dialog.
	 */
	private int tempSelect = 0;

	/**
	 * Set by a successful cancel response in receiveData and read by the alert's OK button, which
	 * reloads the cancel list and clears it.
	 */
	private boolean cancelOK = false;

	/**
	 * Reads the extras, picks the pack type ("M" only when loginType is "M", otherwise "R"), sets
	 * the title for curIndex and wires the list, popup and toolbar before doRun sends the first
	 * request. For example index 7 (BANK_2_ORDER) also reads the bank ID, bank code and money type
	 * extras that doRun passes to AskBankFlowing.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trade_queryresult_layout);

		instance = this;

		m_TradeOper = new TradeOper();
		m_TradeOper.setPackType("R");
		hasNextPage = false;
		cancelOK = false;
		curPage = 1;
		backLogo = (ImageView) findViewById(R.id.backLogo);
		backLogo.setOnTouchListener(this);
		queryLogo = (ImageView) findViewById(R.id.queryLogo);
		queryLogo.setOnTouchListener(this);
		Bundle bundle = getIntent().getExtras();
		curIndex = bundle.getInt("index");
		userType = bundle.getInt("userType");
		userName = bundle.getString("userName");
		password = bundle.getString("password");
		sellBuy = bundle.getString("sell&buy");
		companyId = bundle.getString("companyId");
		String type = bundle.getString("loginType");
		String title = null;
		String packType = null;
		if (type != null && type.equals("M")) {
			packType = "M";
		} else {
			packType = "R";
		}
		m_TradeOper.setPackType(packType);
		switch (curIndex) {
		case TRUST_QUERY:
			title = "委托查询";
			break;
		case TRUST_CANCEL:
			title = "委托撤单";
			break;
		case TURNOVER_QUERY:
			title = "成交查询";
			break;
		case FUNDFLOWING_QUERY:
			title = "资金流水";
			break;
		case ALLOCATION_ID_QUERY:
			title = "配号查询";
			break;
		case STOCKS_HOLD_QUERY:
			title = "持股查询";
			break;
		case FUNDS_QUERY:
			title = "资金查询";
			break;
		case BANK_2_ORDER:
			title = "银证转账查询";
			bankID = bundle.getString("bankID");
			bankCode = bundle.getString("bankCode");
			moneyType = bundle.getString("moneyType");
			break;
		case FUND_TRUST_QUERY:
			title = "基金委托查询";
			break;
		case FUND_TURNOVER_QUERY:
			title = "基金成交查询";
			break;
		case FUND_SHARE_QUERY:
			title = "基金份额查询";
			break;
		case FUND_CODE_QUERY:
			title = "基金代码查询";
			break;
		case FUND_COMPANY_QUERY:
			title = "基金公司查询";
			break;
		case FUND_ACCOUNT_QUERY:
			title = "基金账号查询";
			break;
		case FUND_CANCEL_QUERY:
			title = "基金委托撤单";
			break;
		case FUND_TRANSFER_IN:
			title = "可转入基金";
			break;
		}

		// Dates may be absent from the extras and stay null; doRun only fills them for the bank
		// transfer query.
		dateFrom = bundle.getString("from");
		dateTo = bundle.getString("to");
		titleView = (TextView) findViewById(R.id.TitleText);
		titleView.setText(title);

		m_ListCtrl = (MyListCtrl) findViewById(R.id.QueryResultList);
		// Registering this activity lets row clicks and page changes from the list reach OnAction.
		m_ListCtrl.setListener(this);

		// The popup must exist before the toolbar handler runs, because item 4 shows or dismisses
		// it.
		initPopupMenu();

		toolbarGrid = (GridView) findViewById(R.id.GridView_toolbar);
		toolbarGrid.setBackgroundResource(R.drawable.bottom_bg);
		toolbarGrid.setNumColumns(5);
		toolbarGrid.setGravity(Gravity.CENTER);
		toolbarGrid.setHorizontalSpacing(5);
		toolbarGrid.setAdapter(getMenuAdapter(menu_toolbar_name_array,
				menu_toolbar_image_array));
		toolbarGrid.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Items 1 to 3 open the home screen and then pass 2, 0 or 1 to the home instance's
				// OnAction; item 0 only opens home.
				switch (arg2) {
				case 0:
					Intent intent = new Intent();
					intent.setClass(TradeQueryResultActivity.this,
							HomeViewActivity.class);
					startActivity(intent);
					finish();
					break;
				case 1:
					intent = new Intent();
					intent.setClass(TradeQueryResultActivity.this,
							HomeViewActivity.class);
					startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 2);
					finish();
					break;
				case 2:
					intent = new Intent();
					intent.setClass(TradeQueryResultActivity.this,
							HomeViewActivity.class);
					startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 0);
					finish();
					break;
				case 3:
					intent = new Intent();
					intent.setClass(TradeQueryResultActivity.this,
							HomeViewActivity.class);
					startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 1);
					finish();
					break;
				case 4:
					if (popup != null) {
						if (popup.isShowing()) {
							popup.dismiss();
							break;
						}
						// Showing at the bottom with the toolbar's height as y offset places the
						// popup just above the toolbar.
						int height = toolbarGrid.getHeight();
						popup.showAtLocation(findViewById(R.id.QueryResultList),
								Gravity.BOTTOM, 0, height);
					}

					break;
				}
			}
		});

		// Screens other than "WVAG" post a message so the base class's handler can resize controls
		// after layout.
		if (!AppInfo.SCREEN_TYPE.equals("WVAG")) {
			Message ms = new Message();
			reinitControlHandler.sendMessage(ms);
		}

		// Sent last, once the list listener and dialogs are ready, so the first response can be
		// shown.
		doRun(curIndex);
	}

	/**
	 * Opens the waiting dialog and sends the request for the given query, always with curPage and
	 * a page size of 15 (the literal 15 equals pageSize). The reply arrives later in receiveData,
	 * timeOut or cancel, each of which closes the dialog.
	 */
	private void doRun(int curIndex) {
		showWaiting();
		switch (curIndex) {
		case TRUST_QUERY:
			m_TradeOper.AskTrust(userType, userName, password, dateFrom,
					dateTo, curPage, 15, this);
			break;
		case TURNOVER_QUERY:
			m_TradeOper.AskTurnover(userType, userName, password, dateFrom,
					dateTo, curPage, 15, this);
			break;
		case FUNDFLOWING_QUERY:
			// This call takes an extra argument, fixed at 1, ahead of the page number.
			m_TradeOper.AskFundFlowing(userType, userName, password, dateFrom,
					dateTo, 1, curPage, 15, this);
			break;
		case ALLOCATION_ID_QUERY:
			m_TradeOper.AskAllocation(userType, userName, password, dateFrom,
					dateTo, curPage, 15, this);
			break;
		case FUNDS_QUERY:
			m_TradeOper.AskFund(userType, userName, password, this);
			break;
		case STOCKS_HOLD_QUERY:
			m_TradeOper.AskHaveStock(userType, userName, password, "", "",
					curPage, 15, this);
			break;
		case TRUST_CANCEL:
			m_TradeOper.AskTrustCancelQuery(userType, userName, password,
					curPage, 15, this);
			break;
		case BANK_2_ORDER:
			// Both dates become empty strings only when both are null; a single missing date is
			// passed on as null.
			if (dateFrom == null && dateTo == null) {
				dateFrom = "";
				dateTo = "";
			}
			m_TradeOper.AskBankFlowing(userType, userName, password, bankID,
					bankCode, moneyType, dateFrom, dateTo, curPage, 15,
					TradeQueryResultActivity.this);
			break;
		case FUND_TRUST_QUERY:
			m_TradeOper.AskFundOrderRequest(userType, userName, password, 0,
					dateFrom, dateTo, "", "", curPage, pageSize, this);
			break;
		case FUND_TURNOVER_QUERY:
			m_TradeOper.AskFundStrikeRequest(userType, userName, password,
					dateFrom, dateTo, "", "", curPage, pageSize, this);
			break;
		case FUND_SHARE_QUERY:
			m_TradeOper.AskFundRequest(userType, userName, password, "", "",
					curPage, pageSize, this);
			break;
		// The code list and the company list send the same company request; OnAction then lets a
		// row of the code list open that company's products.
		case FUND_CODE_QUERY:
			m_TradeOper.AskFundCompanyRequest(userType, userName, password, 0,
					curPage, pageSize, this);
			break;
		case FUND_COMPANY_QUERY:
			m_TradeOper.AskFundCompanyRequest(userType, userName, password, 0,
					curPage, pageSize, this);
			break;
		case FUND_ACCOUNT_QUERY:
			m_TradeOper.AskFundAccountRequest(userType, userName, password, "",
					curPage, pageSize, this);
			break;
		// Same request as FUND_TRUST_QUERY, told apart only by the flag 1 instead of 0.
		case FUND_CANCEL_QUERY:
			m_TradeOper.AskFundOrderRequest(userType, userName, password, 1,
					dateFrom, dateTo, "", "", curPage, pageSize, this);
			break;
		case FUND_TRANSFER_IN:
			// Uses the companyId extra from the launching intent and the same "999" argument as
			// the product drill-down in OnAction.
			m_TradeOper.AskFundProductsRequest(userType, userName, password,
					companyId, "999", "", curPage, pageSize, this);
	default:
		break;
		}
	}

	/**
	 * Fills the list from a table whose row 0 holds the column titles and whose later rows hold
	 * data. The header is built only when the list reports no data, so it is set once per fresh
	 * list. The previous scroll position is kept across the refresh. A null table leaves the list
	 * untouched.
	 */
	private void init(String[][] info) {
		if (info != null) {
			if (!m_ListCtrl.isNoData()) {
				m_ListCtrl.delAllItems();
			}
			NewSubItem[] items = null;
			int colorIndex = -1, i = 0, j = 0;

			items = new NewSubItem[info[0].length];
			if (m_ListCtrl.isNoData()) {
				for (i = 0; i < info[0].length; i++) {
					items[i] = new NewSubItem(info[0][i], -6711144,
							-1776412, -402010,
							-9934744, -1,
							m_ListCtrl.getPaint());
					items[i].setLine(2, -4013374);
					// For the holdings query the column titled "浮动盈亏" is remembered so its value
					// can colour whole rows below.
					if ((curIndex == STOCKS_HOLD_QUERY)
							&& ("浮动盈亏".equals(info[0][i]))) {
						colorIndex = i;
					}
				}
				m_ListCtrl.setHead(items);
				m_ListCtrl.setMoveID(1, 1);
			}
			// 记住原滚动条
			m_ListCtrl.initXY();
			int x = m_ListCtrl.getPreX();
			int y = m_ListCtrl.getPreY();

			String[] s = null;
			// Starts at 1 because row 0 was used as the header; each cell is added in row order as
			// a separate item.
			for (i = 1; i < info.length; i++) {
				s = info[i];
				int strColor = -9934744;
				// colorIndex stays -1 when the header was not rebuilt on this call, and then rows
				// keep the default colour. Example: a cell "12.5" makes its row red, "-3" blue,
				// and "0" or text that does not parse keeps the default.
				if ((curIndex == STOCKS_HOLD_QUERY) && (colorIndex >= 0)) {
					try {
						float fTemp = Float.parseFloat(s[colorIndex]);
						if (fTemp > 0)
							strColor = Color.RED;
						else if (fTemp < 0)
							strColor = Color.BLUE;
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				for (j = 0; j < s.length; j++) {
					NewSubItem item = new NewSubItem(s[j], strColor, -2,
							-402010, -9934744,
							-1, m_ListCtrl.getPaint());
					item.setLine(2, -4013374);
					m_ListCtrl.addData(item);
				}
			}
			m_ListCtrl.setMoveID(1, 1);
			m_ListCtrl.setXY(x, y);
			// Selection goes back to the first row after each refresh, so the old rowIndex no
			// longer names the highlighted row.
			m_ListCtrl.setSelRow(0);
			m_ListCtrl.repaint();
		}
	}

	/**
	 * Builds a four-item grid inside a ViewFlipper and wraps it in a PopupWindow stored in popup.
	 * Each item opens the home screen, passes 4, 5, 6 or 3 to the home instance's OnAction,
	 * dismisses the popup and finishes this activity.
	 */
	private void initPopupMenu() {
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

		String[] menu_name_array = { "全球市场", "客户服务", "我的空间", "综合选股" };
		int[] menu_image_array = { R.drawable.zhanghuzhenduan,
				R.drawable.service_center, R.drawable.my_space,
				R.drawable.zonghexuangu };
		mGridView.setAdapter(getMenuAdapter(menu_name_array, menu_image_array));

		mGridView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				if (arg2 == 0) {
					Intent intent = new Intent();
					intent.setClass(TradeQueryResultActivity.this,
							HomeViewActivity.class);
					startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 4);
					popup.dismiss();
					finish();
				}
				if (arg2 == 1) {
					Intent intent = new Intent();
					intent.setClass(TradeQueryResultActivity.this,
							HomeViewActivity.class);
					startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 5);
					popup.dismiss();
					finish();
				}
				if (arg2 == 2) {
					Intent intent = new Intent();
					intent.setClass(TradeQueryResultActivity.this,
							HomeViewActivity.class);
					startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 6);
					popup.dismiss();
					finish();
				}
				if (arg2 == 3) {
					Intent intent = new Intent();
					intent.setClass(TradeQueryResultActivity.this,
							HomeViewActivity.class);
					startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 3);
					popup.dismiss();
					finish();
				}
			}
		});

		mLayout.addView(mGridView);
		mViewFlipper.addView(mLayout);
		// 轮换时间间隔
		mViewFlipper.setFlipInterval(60000);

		popup = new PopupWindow(mViewFlipper,
				android.view.ViewGroup.LayoutParams.FILL_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);

		popup.setBackgroundDrawable(this.getResources().getDrawable(
				R.drawable.menu_bg));
		// Being focusable lets the popup take touches and keys while shown, so the toolbar's item
		// 4 dismisses it on a second tap.
		popup.setFocusable(true);
		popup.update();
	}

	/**
	 * Handles list notifications: 2 is a row click carrying a zero-based row, and 4 is a page
	 * change. A click with param 0 sets rowIndex to 1. Depending on curIndex it confirms a cancel,
	 * returns a code to the caller, offers buy or sell, or drills into a fund company.
	 */
	public void OnAction(BaseControl self, int Notifies, Object param) {
		// 2: 点击列表行
		if (Notifies == 2) {
			rowIndex = ((Integer) param).intValue() + 1;
			switch (curIndex) {
			case TRUST_QUERY:
				break;
			case TRUST_CANCEL:
				// Builds the confirmation text from the clicked row; a column whose text is null
				// shows as "***". The cancel request itself is sent only from the confirm dialog's
				// OK button.
				StringBuffer sb = new StringBuffer();
				int cIndex = m_ListCtrl.getColumnIndex("证券名称");
				String s = m_ListCtrl.getColumnText(rowIndex, cIndex);
				if (s == null) {
					s = "***";
				}
				sb.append("证券名称: " + s + "\n");
				cIndex = m_ListCtrl.getColumnIndex("买卖标志");
				s = m_ListCtrl.getColumnText(rowIndex, cIndex);
				if (s == null) {
					s = "***";
				}
				sb.append("买卖标志: " + s + "\n");

				cIndex = m_ListCtrl.getColumnIndex("委托价格");
				s = m_ListCtrl.getColumnText(rowIndex, cIndex);
				if (s == null) {
					s = "***";
				}
				sb.append("委托价格: " + s + "\n");

				cIndex = m_ListCtrl.getColumnIndex("委托数量");
				s = m_ListCtrl.getColumnText(rowIndex, cIndex);
				if (s == null) {
					s = "***";
				}
				sb.append("委托数量: " + s + "\n");

				cIndex = m_ListCtrl.getColumnIndex("委托序号");
				s = m_ListCtrl.getColumnText(rowIndex, cIndex);
				if (s == null) {
					s = "***";
				}
				sb.append("委托编号: " + s + "\n");
				showConfirmDialog("请确认您的撤单操作", sb.toString());
				break;
			case FUNDFLOWING_QUERY:
				break;
			case BANK_2_ORDER:
				break;
			case FUNDS_QUERY:
				break;
			case TURNOVER_QUERY:
				break;
			case ALLOCATION_ID_QUERY:
				break;
			case STOCKS_HOLD_QUERY:
				int columnIndex = m_ListCtrl.getColumnIndex("证券代码");
				String stockCode = m_ListCtrl.getColumnText(rowIndex,
						columnIndex);
				// With a selection mode set, the stock code is returned to the caller; otherwise a
				// buy/sell choice opens the trade screen.
				if (sellBuy != null) {
					Intent intent = new Intent();
					intent.putExtra("StockCode", stockCode);
					setResult(Activity.RESULT_OK, intent);
					finish();
				} else {
					chooseTradeOper(stockCode);
				}
				break;
			case FUND_TRUST_QUERY:
				break;
			case FUND_TURNOVER_QUERY:
				break;
			case FUND_SHARE_QUERY:
				// Returns the fund code only for the three selection modes listed; any other mode
				// makes the click do nothing.
				if ((sellBuy != null)
						&& (sellBuy.equals("dividendSelect")
								|| sellBuy.equals("fundSellSelect") || sellBuy.equals("fundTransferSelect"))) {
					Intent intent = new Intent();
					int cIndex1 = m_ListCtrl.getColumnIndex("基金代码");
					String fundCode = m_ListCtrl.getColumnText(rowIndex, cIndex1);
					intent.putExtra("fundCode", fundCode);
					setResult(Activity.RESULT_OK, intent);
					finish();
				}
				break;
			case FUND_CODE_QUERY:
				// 当前为公司列表时，点击后查询该公司的基金产品
				if (m_TradeOper.getCurTradeOperType() == 4114) {
					int cIndex2 = m_ListCtrl.getColumnIndex("公司代码");
					productCode = m_ListCtrl.getColumnText(rowIndex, cIndex2);
					if (productCode == null) {
						productCode = "***";
					}
					String companyName = m_ListCtrl.getColumnText(rowIndex,
							m_ListCtrl.getColumnIndex("公司名称"));
					titleView.setText(companyName);
					showWaiting();
					m_ListCtrl.delAllItems();
					m_ListCtrl.delListCtrl();
					m_TradeOper.cancelNet();
					curPage=1;
					m_TradeOper.AskFundProductsRequest(userType, userName,
									password, productCode, "999", "", curPage,
									pageSize, this);
				}else {
					// In the product list, only the "fundBuySelect" mode returns the clicked fund
					// code to the caller.
					if ((sellBuy != null)
							&& (sellBuy.equals("fundBuySelect"))) {
						Intent intent = new Intent();
						int cIndex3 = m_ListCtrl.getColumnIndex("基金代码");
						String fundCode = m_ListCtrl.getColumnText(rowIndex, cIndex3);
						intent.putExtra("fundCode", fundCode);
						setResult(Activity.RESULT_OK, intent);
						finish();
					}
				}
				break;
			case FUND_COMPANY_QUERY:
				break;
			case FUND_ACCOUNT_QUERY:
				break;
			case FUND_CANCEL_QUERY:
				// Same pattern as the stock cancel: six columns go into the message, with "***"
				// for any missing text, and the request waits for the OK button.
				StringBuffer sb1 = new StringBuffer();
				int cIndex7 = m_ListCtrl.getColumnIndex("基金名称");
				String s7 = m_ListCtrl.getColumnText(rowIndex, cIndex7);
				if (s7 == null) {
					s7 = "***";
				}
				sb1.append("基金名称: " + s7 + "\n");

				cIndex7 = m_ListCtrl.getColumnIndex("基金代码");
				s7 = m_ListCtrl.getColumnText(rowIndex, cIndex7);
				if (s7 == null) {
					s7 = "***";
				}
				sb1.append("基金代码: " + s7 + "\n");

				cIndex7 = m_ListCtrl.getColumnIndex("基金公司名称");
				s7 = m_ListCtrl.getColumnText(rowIndex, cIndex7);
				if (s7 == null) {
					s7 = "***";
				}
				sb1.append("基金公司名称: " + s7 + "\n");

				cIndex7 = m_ListCtrl.getColumnIndex("业务名称");
				s7 = m_ListCtrl.getColumnText(rowIndex, cIndex7);
				if (s7 == null) {
					s7 = "***";
				}
				sb1.append("业务名称: " + s7 + "\n");

				cIndex7 = m_ListCtrl.getColumnIndex("委托份额");
				s7 = m_ListCtrl.getColumnText(rowIndex, cIndex7);
				if (s7 == null) {
					s7 = "***";
				}
				sb1.append("委托份额: " + s7 + "\n");

				cIndex7 = m_ListCtrl.getColumnIndex("委托编号");
				s7 = m_ListCtrl.getColumnText(rowIndex, cIndex7);
				if (s7 == null) {
					s7 = "***";
				}
				sb1.append("委托编号: " + s7 + "\n");
				showConfirmDialog("请确认您的撤单操作", sb1.toString());
				break;
			case FUND_TRANSFER_IN:
				// The fund code is returned only in "fundTransferSelect" mode; any other mode
				// ignores the click.
				if ((sellBuy != null)
						&& (sellBuy.equals("fundTransferSelect"))) {
					Intent intent = new Intent();
					int cIndex9 = m_ListCtrl.getColumnIndex("基金代码");
					String fundCode = m_ListCtrl.getColumnText(rowIndex, cIndex9);
					intent.putExtra("fundCode", fundCode);
					setResult(Activity.RESULT_OK, intent);
					finish();
				}
			default:
				break;
			}
		}

		// 4: 翻页，参数为1时下一页，否则上一页
		if (Notifies == 4) {
			int temp = (Integer) param;
			if (temp == 1) {
				// Example: curPage 1 and hasNextPage true move to page 2 and request rows 16 to 30
				// with the page size of 15.
				if (hasNextPage) {
					curPage++;
					// While a company's products are listed (type 4115), paging repeats the
					// product request for productCode; doRun would go back to the company request.
					if(curIndex==FUND_CODE_QUERY&&m_TradeOper.getCurTradeOperType() == 4115){
						m_TradeOper.AskFundProductsRequest(userType, userName,
								password, productCode, "999", "", curPage,
								pageSize, this);
					}else {
						doRun(curIndex);
					}
				} else {
					showError("已到最后一页！");
				}
			} else {
				// Going back stops at page 1 and shows a message instead of sending a request.
				if (curPage > 1) {
					curPage--;
					if(curIndex==FUND_CODE_QUERY&&m_TradeOper.getCurTradeOperType() == 4115){
						m_TradeOper.AskFundProductsRequest(userType, userName,
								password, productCode, "999", "", curPage,
								pageSize, this);
					}else {
						doRun(curIndex);
					}
				} else {
					showError("已到第一页！");
				}
			}
		}
	}

	/**
	 * TradeOper callback; only the waiting dialog is closed, and the list keeps its rows.
	 */
	@Override
	public void cancel() {
		closeWait();
	}

	/**
	 * TradeOper callback for every response; the branch is chosen by the type of the operation
	 * last sent, not by curIndex. Without a data table the message is split on NUL characters and
	 * used as a one-row table: "a\000b" becomes a header of two columns with no data rows, while a
	 * message with no separator yields no table at all.
	 */
	@Override
	public void receiveData(TradeHead tradeHead,
			TradeResultBodyPackBase tradeResultBodyPackBase) {
		int index = m_TradeOper.getCurTradeOperType();
		String headCode = null;
		String msgCode = null;
		String[][] info = null;
		if (tradeResultBodyPackBase != null) {
			headCode = tradeResultBodyPackBase.m_sResultCode;
			msgCode = tradeResultBodyPackBase.m_sResultMsg;
			info = tradeResultBodyPackBase.m_sData;
			if (info == null) {
				String[] s = StringTools.split(msgCode, "\000");
				info = new String[1][1];
				info[0] = s;
				if (info[0] != null && info[0].length < 2) {
					info = null;
				}
			}
		}
		switch (index) {
		case 4098:
		case 4099:
		case 4100:
		case 4101:
		case 4102:
		case 4106:
		case 4113:
		case 4114:
		case 4115:
		case 4118:
		case 4119:
		case 4120:
		case 4128:
		case 4164:
			// "0000" marks success; a failure shows the message and keeps the current rows.
			if (headCode.equals("0000")) {
				closeWait();
				try {
					init(info);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (tradeHead.NextPages.equals("1")) {
					hasNextPage = true;
				} else {
					hasNextPage = false;
				}
				// Paging is switched on unless this is page 1 with no next page. Example: page 1
				// with NextPages "1", or page 2 with "0", both enable it.
				if (!(curPage <= 1 && !hasNextPage)) {
					m_ListCtrl.setIsPageChange(true);
				}

			} else {
				showError(msgCode);
				m_ListCtrl.repaint();
			}
			break;
		// Replies to the two cancel requests; success sets cancelOK and shows the message followed
		// by every returned cell on its own line.
		case 4107:
		case 4117:
			closeWait();
			if (headCode.equals("0000") || headCode.equals("0000")) {
				cancelOK = true;
				if (info != null) {
					StringBuffer sb = new StringBuffer();
					for (int i = 0; i < info.length; i++) {
						String[] s = info[i];
						for (int j = 0; j < s.length; j++) {
							sb.append("\n").append(s[j]);
						}
					}
					showError(msgCode + sb.toString());
				} else {
					showError("撤单委托已提交");
				}

			} else {
				cancelOK = false;
				showError(msgCode);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void timeOut() {
		closeWait();
	}

	/**
	 * Built during activity construction, so it posts to that thread's looper; showError can
	 * therefore be called from callbacks on other threads.
	 */
	private Handler showErrorHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			showAlertDialog(msg.obj.toString());
		}
	};

	private void showError(String info) {
		Message msg = new Message();
		msg.obj = info;
		showErrorHandler.sendMessage(msg);
	}

	/**
	 * Closes any waiting dialog before showing the message. Its OK button marks the result as OK
	 * and, for the two cancel screens after a successful cancel, clears the list and reloads page
	 * 1 so the cancelled order drops out.
	 */
	public void showAlertDialog(String content) {
		closeWait();
		new AlertDialog.Builder(this)
				.setTitle("提示")
				.setMessage(content)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int whichButton) {

								TradeQueryResultActivity.this
										.setResult(Activity.RESULT_OK);
								switch (curIndex) {
								case TRUST_CANCEL:
									if (cancelOK) {
										m_ListCtrl.delAllItems();
										m_ListCtrl.delListCtrl();
										curPage = 1;
										doRun(TradeQueryResultActivity.TRUST_CANCEL);
										cancelOK = false;
									}
									break;
								case FUND_CANCEL_QUERY:
									if (cancelOK) {
										m_ListCtrl.delAllItems();
										m_ListCtrl.delListCtrl();
										curPage = 1;
										doRun(TradeQueryResultActivity.FUND_CANCEL_QUERY);
										cancelOK = false;
									}
									break;
								default:
									break;
								}

							}
						}).show();
	}

	/**
	 * Each call replaces the stored dialog with a new cancellable one; closeWait acts on the
	 * stored one.
	 */
	public void showWaiting() {
		dialog = ProgressDialog.show(this, "", "正在请求数据...", true, true);
	}

	/**
	 * Confirms a cancel built from the row at rowIndex. OK shows the waiting dialog and sends the
	 * cancel, whose reply reaches receiveData as type 4107 or 4117; Cancel only sets
	 * RESULT_CANCELED.
	 */
	public void showConfirmDialog(String title, String content) {
		new AlertDialog.Builder(this)
				.setTitle(title)
				.setMessage(content)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								TradeQueryResultActivity.this
										.setResult(Activity.RESULT_OK);
								showWaiting();

								switch (curIndex) {
								case TRUST_CANCEL:
									// The account comes from the "资金账号" column, or from "股东代码"
									// when the first column has no text; with neither, no request
									// is sent.
									String stockHolderID = m_ListCtrl
											.getColumnText(rowIndex,
													m_ListCtrl
															.getColumnIndex("资金账号"));
									if (stockHolderID == null) {
										stockHolderID = m_ListCtrl
												.getColumnText(rowIndex,
														m_ListCtrl
																.getColumnIndex("股东代码"));
									}
									if (stockHolderID != null) {
										// The market name is mapped without the index flag, so for
										// example "深A" gives "2" and "深B" gives "4", which are
										// parsed to int for the request.
										String marketID = getStockHolderID(
												m_ListCtrl.getColumnText(
														rowIndex,
														m_ListCtrl
																.getColumnIndex("市场名称")),
												false);
										String orderId = m_ListCtrl
												.getColumnText(rowIndex,
														m_ListCtrl
																.getColumnIndex("委托序号"));
										m_TradeOper.AskTrustCancel(Integer
												.parseInt(marketID),
												stockHolderID, password,
												orderId, instance);
									}
									break;
								case FUND_CANCEL_QUERY:
									// Any pending request is dropped before the fund cancel so its
									// reply cannot be taken for the cancel result.
									m_TradeOper.cancelNet();
									String companyId = m_ListCtrl.getColumnText(rowIndex, m_ListCtrl
											.getColumnIndex("基金公司代码"));
									String fundId = m_ListCtrl.getColumnText(
													rowIndex,
													m_ListCtrl
															.getColumnIndex("基金代码"));
									String orderId = m_ListCtrl.getColumnText(rowIndex, m_ListCtrl
											.getColumnIndex("委托编号"));
									m_TradeOper.AskFundCancel(userType, userName, password, companyId, fundId, orderId, instance);
									break;
								default:
									break;
								}
								
							}
						})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						TradeQueryResultActivity.this.setResult(Activity.RESULT_CANCELED);
					}
				}).show();
	}

	/**
	 * Searches every row after row 0 of the shared user table for holdersID, keeps the column of
	 * the last match and returns the title in row 0 of that column. It returns null when the table
	 * is null, nothing matches, or the match is in column 0.
	 */
	private String getMarketName(String holdersID) {
		String s = null;
		if (TradeHomeActivity.userInfo != null) {
			int cIndex = -1;
			for (int i = 0; i < TradeHomeActivity.userInfo.length; i++) {
				String[] strs = TradeHomeActivity.userInfo[i];
				for (int j = 0; j < strs.length; j++) {
					if (i >= 1) {
						if (strs[j].equals(holdersID)) {
							cIndex = j;
						}
					}
				}
			}

			if (cIndex > 0)
				s = TradeHomeActivity.userInfo[0][cIndex];
		}
		return s;
	}

	/**
	 * 
	 * @param marketID
	 *            市场名称
	 * @return 市场编号
	 */
	private String getStockHolderID(String marketID, boolean ifShowIndex) {
		// Null or any name not listed maps to "0". With ifShowIndex set, the two B markets map to
		// "1" and "2" like the A markets instead of "3" and "4".
		if (marketID == null)
			return "0";
		String stockholderID = "0";

		if (marketID.equals("资金账号")) {
			stockholderID = "0";
		} else if (marketID.equals("沪A")) {
			stockholderID = "1";
		} else if (marketID.equals("深A")) {
			stockholderID = "2";
		} else if (marketID.equals("沪B")) {
			stockholderID = "3";
			if (ifShowIndex)
				stockholderID = "1";
		} else if (marketID.equals("深B")) {
			stockholderID = "4";
			if (ifShowIndex)
				stockholderID = "2";
		}

		return stockholderID;
	}

	// 按屏幕类型调整标题栏高度
	@Override
	protected void reinitControlsSize() {
		// Screen types not listed keep the layout's own title height.
		LinearLayout lyTitle = (LinearLayout) findViewById(R.id.MyTitleLayout);
		android.view.ViewGroup.LayoutParams titleParams = lyTitle
				.getLayoutParams();
		if (AppInfo.SCREEN_TYPE.equals("HVGA")) {
			titleParams.height = 30;
		} else if (AppInfo.SCREEN_TYPE.equals("SWVAG")) {
			titleParams.height = 70;
		} else if (AppInfo.SCREEN_TYPE.equals("S4VGA")) {
			titleParams.height = 90;
		}
		lyTitle.setLayoutParams(titleParams);
	}

	// 选择买卖操作
	private void chooseTradeOper(final String strStockCode) {
		// The dialog preselects tempSelect and updates it on each tap, so OK uses whatever was
		// last chosen.
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setSingleChoiceItems(strTradeOper, tempSelect,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						tempSelect = item;
					}
				});
		dialog.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Opens the trade screen with this screen's login, the tapped stock code
						// and buysellIndex 0 for buy or 1 for sell. loginType is always "R" here,
						// whatever pack type onCreate chose.
						Intent intent = new Intent();
						Bundle mBundle = new Bundle();
						mBundle.putInt("userType", userType);
						mBundle.putString("userName", userName);
						mBundle.putString("password", password);
						mBundle.putString("stockCode", strStockCode);
						mBundle.putString("loginType", "R");
						if (tempSelect == 0)
							mBundle.putInt("buysellIndex", 0);
						else
							mBundle.putInt("buysellIndex", 1);
						intent.putExtras(mBundle);
						intent.setClass(TradeQueryResultActivity.this,
								TradeBuySellActivity.class);
						startActivity(intent);
					}
				});
		dialog.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				});
		dialog.show();
	}

}
