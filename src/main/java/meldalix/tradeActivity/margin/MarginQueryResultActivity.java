/*
 * Shows the results of margin-account queries as a paged list and lets the user act on them.
 * onCreate reads the query type and credentials from the Intent extras. It then picks a layout in
 * showView, sets the title, builds the bottom toolbar and the popup menu, and calls queryStock,
 * which sends the request that matches the query type through m_TradeOper. receiveData gets each
 * reply and either fills the list through initList and updates the paging flag, or, for cancel
 * replies, shows an alert whose confirm button clears the list and queries again. OnAction handles
 * tab switches, row double-clicks (which return a result to the caller and finish) and page turns,
 * and all of them share m_nQueryType, m_nCurrentPage and m_bHasNextPage.
 */
package meldalix.tradeActivity.margin;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import app.AppInfo;
import app.baseclass.AppOper;
import app.baseclass.BaseControl;

import meldalix.control.ToolsBar;
import meldalix.control.newlistctrl.MyListCtrl;
import meldalix.control.newlistctrl.NewSubItem;
import meldalix.tradeActivity.TradeGTActivity;

import galtatra.viewActivity.HomeViewActivity;
import galtatra.viewActivity.R;

import tradeData.TradeHead;
import tradeData.TradeOper;
import tradeData.TradeOperCallBackListener;
import tradeData.TradeResultBodyPackBase;

import util.StringTools;

/**
 * Implements TradeOperCallBackListener so m_TradeOper can deliver replies and timeouts here. It
 * implements AppOper so the list control and the tool bar can report events to OnAction. It
 * implements View.OnClickListener for the two cancel buttons that showView wires up.
 */
public class MarginQueryResultActivity extends TradeGTActivity implements
		TradeOperCallBackListener, AppOper, View.OnClickListener {
	/**
	 * The query types read from the "queryType" extra. The same value is passed back as the result
	 * code by setResult in OnAction, so a caller can tell which query produced the returned row.
	 */
	public static final int MARGIN_QUERY_FUND_TO_STOCK = 0;
	public static final int MARGIN_QUERY_STOCK_TO_FUND = 1;
	public static final int MARGIN_QUERY_BUY_STOCK_TO_STOCK = 2;
	public static final int MARGIN_QUERY_SELL_STOCK_TO_FUND = 3;
	public static final int MARGIN_QUERY_STOCK_TO_STOCK = 4;
	public static final int MARGIN_QUERY_MARGIN_ACCOUNT_ALL_STOCK = 5;
	public static final int MARGIN_QUERY_NORMAL_ACCOUNT_ALL_STOCK = 6;
	public static final int MARGIN_QUERY_COLLATERAL = 7;
	public static final int MARGIN_QUERY_UNDERLYING = 8;
	public static final int MARGIN_QUERY_TRUST_QUERY = 9;
	public static final int MARGIN_QUERY_TURNOVER_QUERY = 10;
	public static final int MARGIN_QUERY_FUNDFLOWING_QUERY = 11;
	public static final int MARGIN_QUERY_TRUST_CANCEL = 12;
	public static final int MARGIN_QUERY_CAPTIAL = 13;
	public static final int MARGIN_QUERY_CONTRACT = 14;
	public static final int MARGIN_QUERY_OBSOLETE = 15;
	public static final int MARGIN_QUERY_MYSTOCK = 16;

	/**
	 * Stays -1 until onCreate reads the extra. -1 matches no case in any switch below.
	 */
	private int m_nQueryType = -1;

	private String m_strUserName;
	private String m_strPassword;
	private int m_nUserType;
	private String m_strDateFrom;
	private String m_strDateTo;
	protected TextView titleView;
	protected ImageView queryLogo;
	protected ImageView backLogo;
	private MyListCtrl m_ListCtrl;
	/**
	 * One-based page number sent with every paged request. Page turns in OnAction change it, and
	 * the collateral search and the underlying tab switch reset it to 1.
	 */
	private int m_nCurrentPage;
	/**
	 * Rows asked for per request. Every paged request passes this value.
	 */
	private final int m_nPageSize = 15;
	/**
	 * onCreate overwrites this to false. After that only a successful list reply sets it, from
	 * tradeHead.NextPages, and OnAction reads it to decide whether "next page" may send a request.
	 */
	private boolean m_bHasNextPage = true;

	GridView toolbarGrid;
	GridView mGridView;
	private PopupWindow popup;
	private ViewFlipper mViewFlipper;
	private LinearLayout mLayout;

	/**
	 * 显示错误信息的Handler
	 */
	private Handler showErrorHandler = new Handler() {
		// The Handler is built during construction with the no-argument constructor, so it is
		// bound to that thread's looper. showError posts here, so the alert is created on that
		// thread even when showError is called from a reply callback.
		public void handleMessage(Message msg) {
			showAlertDialog(msg.obj.toString());
		}
	};

	/**
	 * Used only for cancel replies. The Message overload of showAlertDialog clears the list and
	 * re-queries once the user confirms.
	 */
	private Handler showConfirmHandler = new Handler() {
		public void handleMessage(Message msg) {
			showAlertDialog(msg);
		}
	};

	// 输入满6位证券代码时查询担保品
	private TextWatcher watcher = new TextWatcher() {
		// Fires a collateral query only when the text length is exactly 6 after a change. For
		// example, typing the sixth digit sends the request with that code as the filter, while a
		// fifth or seventh character sends nothing. The current page number is sent unchanged.
		public void onTextChanged(CharSequence strSqnc, int arg1, int arg2,
				int arg3) {
			String strContent = strSqnc.toString();
			if (strSqnc.length() == 6) {
				showWaiting();
				m_TradeOper.AskMarginCollateralStock(m_strUserName,
						m_strPassword, m_nCurrentPage, m_nPageSize,
						strContent, MarginQueryResultActivity.this);
			}
		}

		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
		}

		public void afterTextChanged(Editable arg0) {
		}
	};

	// 底部
	private String[] menu_toolbar_name_array = { "主页", "自选", "资讯", "交易", "更多" };

	/**
	 * Parallel to menu_toolbar_name_array. Index i of both arrays is toolbar position i, and the
	 * switch in the toolbar click handler relies on this order.
	 */
	int[] menu_toolbar_image_array = { R.drawable.home, R.drawable.zixuan,
			R.drawable.info, R.drawable.trade, R.drawable.more };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Each activity instance gets its own TradeOper. The pack type is set before any request
		// is sent.
		this.m_TradeOper = new TradeOper();
		m_TradeOper.setPackType("M");
		m_nCurrentPage = 1;
		m_bHasNextPage = false;
		// The extras must be present and hold queryType, userName, password and userType. The
		// "from" and "to" extras are optional.
		Bundle a_bundle = this.getIntent().getExtras();
		m_nQueryType = a_bundle.getInt("queryType");
		m_strUserName = a_bundle.getString("userName");
		m_strPassword = a_bundle.getString("password");
		m_nUserType = a_bundle.getInt("userType");
		// A missing date bound becomes an empty string. The date-range requests in queryStock
		// still pass it.
		m_strDateFrom = a_bundle.containsKey("from") ? a_bundle
				.getString("from") : "";
		m_strDateTo = a_bundle.containsKey("to") ? a_bundle.getString("to")
				: "";
		// showView calls setContentView, so it must run before every findViewById that follows.
		showView();
		backLogo = (ImageView) findViewById(R.id.backLogo);
		backLogo.setOnTouchListener(this);
		queryLogo = (ImageView) findViewById(R.id.queryLogo);
		queryLogo.setOnTouchListener(this);
		String a_strTitle = "";
		// Any type not listed leaves the title empty. Types 0 to 4 all share one title.
		switch (m_nQueryType) {
		case MARGIN_QUERY_COLLATERAL:
			a_strTitle = "担保品查询";
			break;
		case MARGIN_QUERY_FUND_TO_STOCK:
		case MARGIN_QUERY_STOCK_TO_FUND:
		case MARGIN_QUERY_BUY_STOCK_TO_STOCK:
		case MARGIN_QUERY_SELL_STOCK_TO_FUND:
		case MARGIN_QUERY_STOCK_TO_STOCK:
			a_strTitle = "证券查询";
			break;
		case MARGIN_QUERY_MARGIN_ACCOUNT_ALL_STOCK:
		case MARGIN_QUERY_NORMAL_ACCOUNT_ALL_STOCK:
			a_strTitle = "持仓查询";
			break;
		case MARGIN_QUERY_UNDERLYING:
			a_strTitle = "融资标的查询";
			break;
		case MARGIN_QUERY_TRUST_QUERY:
			a_strTitle = "委托查询";
			break;
		case MARGIN_QUERY_TURNOVER_QUERY:
			a_strTitle = "成交查询";
			break;
		case MARGIN_QUERY_FUNDFLOWING_QUERY:
			a_strTitle = "资金流水查询";
			break;
		case MARGIN_QUERY_TRUST_CANCEL:
			a_strTitle = "委托撤单";
			break;
		case MARGIN_QUERY_CAPTIAL:
			a_strTitle = "信用资金查询";
			break;
		case MARGIN_QUERY_OBSOLETE:
			a_strTitle = "已平仓合约查询";
			break;
		case MARGIN_QUERY_CONTRACT:
			a_strTitle = "未平仓合约查询";
			break;
		case MARGIN_QUERY_MYSTOCK:
			a_strTitle = "信用持仓查询";
			break;
		default:
			break;
		}
		titleView = (TextView) findViewById(R.id.TitleText);
		titleView.setText(a_strTitle);

		m_ListCtrl = (MyListCtrl) findViewById(R.id.QueryResultList);
		// The list reports row double-clicks (type 2) and page turns (type 4) to OnAction.
		m_ListCtrl.setListener(this);

		// Builds popup before the toolbar handler, whose "more" button shows or hides it.
		initPopupMenu();
		toolbarGrid = (GridView) findViewById(R.id.GridView_toolbar);
		toolbarGrid.setBackgroundResource(R.drawable.bottom_bg);
		toolbarGrid.setNumColumns(5);
		toolbarGrid.setGravity(Gravity.CENTER);
		toolbarGrid.setHorizontalSpacing(5);
		toolbarGrid.setAdapter(getMenuAdapter(menu_toolbar_name_array,
				menu_toolbar_image_array));

		toolbarGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 自定义，点击某项后触发事件
				Intent intent = null;
				// Positions 0 to 3 start HomeViewActivity and finish this activity. Positions 1 to
				// 3 also call OnAction on the static HomeInstance, each with a different third
				// argument. Position 4 toggles the popup.
				switch (position) {

				case 0:// 主页
					intent = new Intent();
					intent.setClass(MarginQueryResultActivity.this,
							HomeViewActivity.class);
					MarginQueryResultActivity.this.startActivity(intent);
					finish();
					break;
				case 1:// 自选
					intent = new Intent();
					intent.setClass(MarginQueryResultActivity.this,
							HomeViewActivity.class);
					MarginQueryResultActivity.this.startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 2);
					finish();
					break;
				case 2:// 资讯
					intent = new Intent();
					intent.setClass(MarginQueryResultActivity.this,
							HomeViewActivity.class);
					MarginQueryResultActivity.this.startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 0);
					finish();
					break;
				case 3:// 交易
					intent = new Intent();
					intent.setClass(MarginQueryResultActivity.this,
							HomeViewActivity.class);
					MarginQueryResultActivity.this.startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 1);
					finish();
					break;
				case 4:// 更多
					if (popup != null) {
						if (popup.isShowing()) {
							popup.dismiss();
						} else {
							// Passing the toolbar height as the y offset with Gravity.BOTTOM
							// places the popup directly above the toolbar.
							int pos = toolbarGrid.getHeight();
							popup.showAtLocation(
									findViewById(R.id.QueryResultList),
									Gravity.BOTTOM, 0, pos);
						}
					}
					break;
				}
			}
		});

		// Posts a message to reinitControlHandler for every screen type except "WVAG".
		if (!AppInfo.SCREEN_TYPE.equals("WVAG")) {
			Message ms = new Message();
			reinitControlHandler.sendMessage(ms);
		}
		// Sends the request for page 1 once all views are wired.
		queryStock();
	}

	public void onClick(View v) {
		// Acts only when the list reports a size of at least 2.
		if (m_ListCtrl != null && m_ListCtrl.size() >= 2) {

			if (v.getId() == R.id.btnTrustCancel) {
				// 汇总所选委托的信息
				StringBuffer sb = new StringBuffer();
				// getSelRow is zero-based over the data rows, while getColumnText row 0 is the
				// header, hence the +1. For example, a selected data row 0 is read from list row
				// 1.
				int a_nRow = m_ListCtrl.getSelRow() + 1;
				int cIndex = m_ListCtrl.getColumnIndex("证券名称");
				String s = m_ListCtrl.getColumnText(a_nRow, cIndex);
				// A missing column shows "***" in the summary rather than "null".
				if (s == null) {
					s = "***";
				}
				sb.append("证券名称: " + s + "\n");
				cIndex = m_ListCtrl.getColumnIndex("买卖标志");
				s = m_ListCtrl.getColumnText(a_nRow, cIndex);
				if (s == null) {
					s = "***";
				}
				sb.append("买卖标志: " + s + "\n");
				cIndex = m_ListCtrl.getColumnIndex("委托价格");
				s = m_ListCtrl.getColumnText(a_nRow, cIndex);
				if (s == null) {
					s = "***";
				}
				sb.append("委托价格: " + s + "\n");
				cIndex = m_ListCtrl.getColumnIndex("委托数量");
				s = m_ListCtrl.getColumnText(a_nRow, cIndex);
				if (s == null) {
					s = "***";
				}
				sb.append("委托数量: " + s + "\n");
				cIndex = m_ListCtrl.getColumnIndex("委托编号");
				s = m_ListCtrl.getColumnText(a_nRow, cIndex);
				if (s == null) {
					s = "***";
				}
				sb.append("委托编号: " + s + "\n");
				// cancelAll is false here, so confirming cancels only the selected order.
				showConfirmDialog("请确认您的撤单操作", sb.toString(), false);
			} else if (v.getId() == R.id.btnTrustCancellAll) {
				showConfirmDialog("请确认您的撤单操作", "您是否撤销所有的委托单?", true);

			}
		}
	}

	@Override
	public void receiveData(TradeHead tradeHead,
			TradeResultBodyPackBase tradeResultBodyPackBase) {
		String headCode = null;
		String msgCode = null;
		String[][] info = null;
		// The reply is dispatched on the type of the operation last started on m_TradeOper, not on
		// anything inside the reply.
		int index = m_TradeOper.getCurTradeOperType();
		if (tradeResultBodyPackBase != null) {
			headCode = tradeResultBodyPackBase.m_sResultCode;
			msgCode = tradeResultBodyPackBase.m_sResultMsg;
			info = tradeResultBodyPackBase.m_sData;
			// 没有data包时从返回信息中拆分
			if (info == null) {
				// Without a data table, the result message is split on NUL into a one-row table.
				// For example, "a\000b" becomes {{"a","b"}}, while "a" has fewer than two fields
				// and becomes null, so initList then does nothing.
				info = new String[][] { StringTools.split(msgCode, "\000") };
				if (info[0] != null && info[0].length < 2) {
					info = null;
				}
			}
		}
		// The list-query replies close the waiting dialog first. On a result code other than
		// "0000" they show the message and repaint, leaving the list as it was.
		switch (index) {
		case 4101:
		case 4147:
		case 4148:
		case 4149:
		case 4150:
		case 4151:
		case 4152:
		case 4154:
		case 4160:
			closeWait();
			if (!headCode.equals("0000")) {
				this.showError(msgCode);
				m_ListCtrl.repaint();
				return;
			}

			initList(info);
			// NextPages "1" means more pages exist. Any other value ends paging forward.
			if (tradeHead.NextPages.equals("1")) {
				m_bHasNextPage = true;
			} else {
				m_bHasNextPage = false;
			}
			// Page buttons are enabled once the user is past page 1 or more pages follow. Nothing
			// here turns them off.
			if (m_nCurrentPage > 1 || m_bHasNextPage) {
				m_ListCtrl.setIsPageChange(true);
			}
			break;
		// Cancel replies do not call closeWait here, because showAlertDialog(Message) does it on
		// the handler thread.
		case 4107:
		case 4145:
			if (!headCode.equals("0000")) {
				this.showError(msgCode);
				return;
			}
			// 等待取消后刷新界面
			final Message a_msg = new Message();
			// The alert text comes from the reply rows concatenated with no separator. Without
			// rows it falls back to a fixed notice when the message is empty, or to the message
			// itself.
			if (info != null) {
				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < info.length; i++) {
					String[] str = info[i];
					for (int j = 0; j < str.length; j++) {
						sb.append(str[j]);
					}
				}
				a_msg.obj = sb.toString();
			} else if (msgCode == null || msgCode.equals("")) {
				a_msg.obj = "撤单委托已提交";
			} else {
				a_msg.obj = msgCode;
			}
			showConfirmHandler.sendMessage(a_msg);

		// Case 4107/4145 falls through into this empty default, which has no effect.
		default:
		}
	}

	/**
	 * Row 0 of info is the column header and rows 1 onward are data. A null table leaves the list
	 * unchanged.
	 */
	private void initList(String[][] info) {
		if (info == null) {
			return;
		}
		if (!m_ListCtrl.isNoData()) {
			m_ListCtrl.delAllItems();
		}
		// The header width comes from row 0, so every data row is expected to have that many
		// cells.
		NewSubItem[] items = new NewSubItem[info[0].length];
		int i;
		// The header is set only if the list reports no data at this point. It also fixes the move
		// IDs.
		if (m_ListCtrl.isNoData()) {
			for (i = 0; i < info[0].length; i++) {
				items[i] = new NewSubItem(info[0][i], -6711144, -1776412,
						-402010, -9934744, -1, m_ListCtrl.getPaint());
				items[i].setLine(2, -4013374);
			}
			m_ListCtrl.setHead(items);
			m_ListCtrl.setMoveID(1, 1);
		}
		// Records the scroll position after initXY and restores it with setXY once the rows are
		// added. This keeps the view position across a page reload.
		m_ListCtrl.initXY();
		int x0 = m_ListCtrl.getPreX();
		int y0 = m_ListCtrl.getPreY();
		// Cells are appended flat, row by row and column by column. The list is left to break them
		// into rows by header width.
		for (i = 1; i < info.length; i++) {
			String[] row = info[i];
			int strColor = -9934744;
			for (int j = 0; j < row.length; j++) {
				NewSubItem item = new NewSubItem(row[j], strColor, -2,
						-402010, -9934744, -1, m_ListCtrl.getPaint());
				item.setLine(2, -4013374);
				m_ListCtrl.addData(item);

			}
		}
		m_ListCtrl.setMoveID(1, 1);
		m_ListCtrl.setXY(x0, y0);
		// Selection is reset to the first data row after every load.
		m_ListCtrl.setSelRow(0);
		m_ListCtrl.repaint();
	}

	@Override
	public void timeOut() {
		closeWait();
	}

	@Override
	public void cancel() {

	}

	/**
	 * 初始化菜单
	 */
	private void initPopupMenu() {
		// Builds the "more" popup as a four-column grid wrapped in a layout and a ViewFlipper. The
		// flipper holds a single child.
		mViewFlipper = new ViewFlipper(MarginQueryResultActivity.this);
		mLayout = new LinearLayout(MarginQueryResultActivity.this);
		mLayout.setOrientation(LinearLayout.VERTICAL);
		mGridView = new GridView(MarginQueryResultActivity.this);
		mGridView.setLayoutParams(new ViewGroup.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		mGridView.setSelector(R.drawable.toolbar_menu_item);
		mGridView.setNumColumns(4);
		mGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		mGridView.setVerticalSpacing(10);
		mGridView.setHorizontalSpacing(10);
		mGridView.setPadding(10, 10, 10, 10);
		mGridView.setGravity(Gravity.CENTER);
		String[] pop_toolbar_name_array = new String[] { "全球市场", "客户服务",
				"我的空间", "综合选股" };
		int[] pop_toolbar_image_array = new int[] { R.drawable.zhanghuzhenduan,
				R.drawable.service_center, R.drawable.my_space,
				R.drawable.zonghexuangu };

		mGridView.setAdapter(getMenuAdapter(pop_toolbar_name_array,
				pop_toolbar_image_array));

		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Each of the four items starts HomeViewActivity, passes a different third
				// argument to HomeInstance.OnAction, dismisses the popup and finishes.
				if (position == 0) {
					Intent intent = new Intent();
					intent.setClass(MarginQueryResultActivity.this,
							HomeViewActivity.class);
					MarginQueryResultActivity.this.startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 4);
					popup.dismiss();
					finish();
				}
				if (position == 1) {
					Intent intent = new Intent();
					intent.setClass(MarginQueryResultActivity.this,
							HomeViewActivity.class);
					MarginQueryResultActivity.this.startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 5);
					popup.dismiss();
					finish();
				}

				if (position == 2) {
					Intent intent = new Intent();
					intent.setClass(MarginQueryResultActivity.this,
							HomeViewActivity.class);
					MarginQueryResultActivity.this.startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 6);
					popup.dismiss();
					finish();
				}
				if (position == 3) {// 综合选股
					Intent intent = new Intent();
					intent.setClass(MarginQueryResultActivity.this,
							HomeViewActivity.class);
					MarginQueryResultActivity.this.startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 3);
					popup.dismiss();
					finish();
				}
			}
		});
		mLayout.addView(mGridView);
		mViewFlipper.addView(mLayout);
		// The interval is in milliseconds, so 60000 is one minute.
		mViewFlipper.setFlipInterval(60000);
		// The popup spans the full width and wraps its content height. It is focusable, so it
		// takes key focus while showing.
		popup = new PopupWindow(mViewFlipper, ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		popup.setBackgroundDrawable(getResources().getDrawable(R.drawable.menu_bg));
		popup.setFocusable(true);
		popup.update();
	}

	@Override
	protected void reinitControlsSize() {
		LinearLayout lyTitle = (LinearLayout) this
				.findViewById(R.id.MyTitleLayout);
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

	@Override
	public void OnAction(BaseControl self, int type, Object arg) {
		// 1: 选项切换, 2: 双击列表行, 4: 翻页
		if (type == 1) {
			// Only the underlying query has the tab bar. Selecting the tab that is already focused
			// does nothing, and a new tab resets to page 1, clears the list and re-queries.
			switch (m_nQueryType) {
			case MARGIN_QUERY_UNDERLYING:
				ToolsBar a_toolsBar = (ToolsBar) findViewById(R.id.mytoolsbar);
				if (a_toolsBar.getFocusIndex() != ((Integer) arg).intValue()) {
					if (((Integer) arg).intValue() == 0) {
						titleView.setText("融资标的查询");
					} else {
						titleView.setText("融券标的查询");
					}
					a_toolsBar.setFocusIndex((Integer) arg);
					m_nCurrentPage = 1;
					m_ListCtrl.delListCtrl();
					queryStock();
				}
				break;
			default:
				break;
			}

		} else if (type == 2) {
			// For these types a double-click does nothing.
			switch (m_nQueryType) {
			case MARGIN_QUERY_COLLATERAL:
			case MARGIN_QUERY_UNDERLYING:
			case MARGIN_QUERY_TRUST_QUERY:
			case MARGIN_QUERY_TURNOVER_QUERY:
			case MARGIN_QUERY_FUNDFLOWING_QUERY:
			case MARGIN_QUERY_TRUST_CANCEL:
			case MARGIN_QUERY_CONTRACT:
			case MARGIN_QUERY_CAPTIAL:
			case MARGIN_QUERY_OBSOLETE:
			case MARGIN_QUERY_MYSTOCK:
				break;

			// Holding queries return the double-clicked row's code, name, available quantity and
			// market to the caller. arg is the zero-based data row, so +1 skips the header.
			case MARGIN_QUERY_MARGIN_ACCOUNT_ALL_STOCK:
			case MARGIN_QUERY_NORMAL_ACCOUNT_ALL_STOCK:
				Intent intent = new Intent();
				int a_nRow = ((Integer) arg).intValue() + 1;
				int a_nColumn = m_ListCtrl.getColumnIndex("证券代码");
				String a_strStockCode = m_ListCtrl
						.getColumnText(a_nRow, a_nColumn);
				intent.putExtra("stockCode", a_strStockCode);
				a_nColumn = m_ListCtrl.getColumnIndex("证券名称");
				String a_strStockName = m_ListCtrl
						.getColumnText(a_nRow, a_nColumn);
				intent.putExtra("stockName", a_strStockName);
				a_nColumn = m_ListCtrl.getColumnIndex("可用股数");
				String a_strMaxQty = m_ListCtrl.getColumnText(a_nRow, a_nColumn);
				intent.putExtra("maxQty", a_strMaxQty);
				// 增加交易所值
				a_nColumn = m_ListCtrl.getColumnIndex("交易所名称");
				String a_strMarket = m_ListCtrl
						.getColumnText(a_nRow, a_nColumn);
				intent.putExtra("stockMarket", a_strMarket);

				setResult(m_nQueryType, intent);
				finish();
				break;
			// Covers types 0 to 4. These return the stock code and the order number of the row.
			default:
				intent = new Intent();
				a_nRow = ((Integer) arg).intValue() + 1;
				a_nColumn = m_ListCtrl.getColumnIndex("证券代码");
				a_strStockCode = m_ListCtrl.getColumnText(a_nRow, a_nColumn);
				intent.putExtra("stockCode", a_strStockCode);

				a_nColumn = m_ListCtrl.getColumnIndex("委托编号");
				String a_strOrderCode = m_ListCtrl.getColumnText(a_nRow,
						a_nColumn);
				intent.putExtra("orderCode", a_strOrderCode);
				setResult(m_nQueryType, intent);
				finish();
				break;
			}

		} else if (type == 4) {
			// An arg of 1 means next page and any other value means previous. Each limit shows an
			// error instead of sending a request.
			if ((Integer) arg == 1) {
				if (m_bHasNextPage) {
					m_nCurrentPage++;
					queryStock();
				} else {
					showError("已到最后一页！");
				}
			} else {
				if (m_nCurrentPage > 1) {
					m_nCurrentPage--;
					queryStock();
				} else {
					showError("已到第一页！");
				}
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		// Dialog id 1 offers five margin actions for the selected row. The stock code is read from
		// the selected row +1 when an item is tapped.
		case 1:
			String[] a_strMarginTradeList = new String[] { "融资买入", "融券卖出",
					"买券还券", "卖券还款", "现券还券" };
			dialog = new AlertDialog.Builder(this).setItems(
					a_strMarginTradeList,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// 获取股票代码
							int a_nRow = m_ListCtrl.getSelRow() + 1;
							int a_nColumn = m_ListCtrl.getColumnIndex("证券代码");
							String a_strStockCode = m_ListCtrl.getColumnText(
									a_nRow, a_nColumn);
							// Items 0 to 3 open MarginBuySellActivity with buysellIndex set to the
							// item position. Item 4 opens MarginStockToStockActivity.
							switch (which) {
							case 0:
							case 1:
							case 2:
							case 3: {
								Intent intent = new Intent();
								Bundle mBundle = new Bundle();
								mBundle.putInt("userType", m_nUserType);
								mBundle.putString("userName", m_strUserName);
								mBundle.putString("password", m_strPassword);
								mBundle.putString("stockCode", a_strStockCode);
								mBundle.putInt("buysellIndex", which);
								intent.putExtras(mBundle);
								intent.setClass(
										MarginQueryResultActivity.this,
										MarginBuySellActivity.class);
								// The static user info is assigned before startActivity, so the
								// new activity sees it when it starts.
								MarginBuySellActivity.userInfo = MarginHomeActivity.m_strUserInfoArray;
								startActivity(intent);
								break;
							}
							case 4: {
								// 现券还券
								Intent intent = new Intent();
								Bundle mBundle = new Bundle();
								mBundle.putInt("userType", m_nUserType);
								mBundle.putString("userName", m_strUserName);
								mBundle.putString("password", m_strPassword);
								mBundle.putString("stockCode", a_strStockCode);
								intent.putExtras(mBundle);
								intent.setClass(
										MarginQueryResultActivity.this,
										MarginStockToStockActivity.class);
								MarginStockToStockActivity.m_strUserInfoArray = MarginHomeActivity.m_strUserInfoArray;
								startActivity(intent);
								break;
							}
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
	 * On confirm, the holder ID is read from the selected row's "信用资金账号" column, falling back to
	 * "股东代码". If both are null, no request is sent.
	 */
	public void showConfirmDialog(String title, String content,
			final boolean cancelAll) {
		new AlertDialog.Builder(this)
				.setTitle(title)
				.setMessage(content)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// RESULT_OK is set before the request, so the caller sees it even
								// if the activity closes before the reply arrives.
								setResult(RESULT_OK);
								showWaiting();
								int a_row = m_ListCtrl.getSelRow() + 1;
								String stockHolderID = m_ListCtrl
										.getColumnText(a_row, m_ListCtrl
												.getColumnIndex("信用资金账号"));
								if (stockHolderID == null) {
									stockHolderID = m_ListCtrl.getColumnText(
											a_row,
											m_ListCtrl.getColumnIndex("股东代码"));
								}
								if (stockHolderID != null) {
									getStockHolderID(
											getMarketName(stockHolderID), false);
									// 获取委托编号
									String orderId = m_ListCtrl.getColumnText(
											a_row,
											m_ListCtrl.getColumnIndex("委托编号"));

									// cancelAll sends one cancel-all request for the user.
									// Otherwise the single-order cancel uses the holder ID in the
									// user-name position, plus the order number.
									if (cancelAll) {
										m_TradeOper.AskTrustCancelAll(6,
												m_strUserName, m_strPassword,
												MarginQueryResultActivity.this);
									} else {
										m_TradeOper.AskMarginCancel(6,
												stockHolderID, m_strPassword,
												orderId,
												MarginQueryResultActivity.this);
									}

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
	 * 显示错误信息
	 * 
	 * @param info
	 */
	private void showError(String info) {
		// Routes through showErrorHandler so the alert is built on the handler's thread.
		Message msg = new Message();
		msg.obj = info;
		showErrorHandler.sendMessage(msg);
	}

	/**
	 * 显示AlertDialog，确认后刷新列表
	 * 
	 * @param msg
	 */
	private void showAlertDialog(Message msg) {
		try {

			// Closes the waiting dialog first, because cancel replies do not close it in
			// receiveData.
			closeWait();
			// dialogShowFlag keeps a second alert from stacking on an open one. Closing the alert
			// clears it, and the alert's confirm button also reloads the list.
			if (!dialogShowFlag) {
				new AlertDialog.Builder(this)
						.setTitle("提示")
						.setMessage(msg.obj.toString())
						.setOnCancelListener(clearDialogShowFlag)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										setResult(RESULT_OK);
										dialogShowFlag = false;
										// 成功后全部刷新界面
										m_ListCtrl.delAllItems();
										m_ListCtrl.delListCtrl();
										queryStock();
									}
								}).show();
				dialogShowFlag = true;
			}
		} catch (Throwable t) {
			System.out.println(t.toString());
		}

	}

	/**
	 * 显示等待对话框
	 */
	private void showWaiting() {
		// The dialog is indeterminate and cancelable (the last two arguments). It is stored in the
		// inherited dialog field.
		dialog = ProgressDialog.show(MarginQueryResultActivity.this, "",
				"正在请求数据...", true, true);
	}

	/**
	 * Shows the waiting dialog, then sends exactly one request chosen by m_nQueryType. Each of the
	 * 17 constants maps to a case. The reply arrives later through receiveData.
	 */
	private void queryStock() {
		showWaiting();
		switch (m_nQueryType) {
		case MARGIN_QUERY_FUND_TO_STOCK:
		case MARGIN_QUERY_UNDERLYING:
			// Type 0 always takes the underlying-stock request. The underlying query takes it only
			// when tab 0 is focused, and otherwise uses askMaginStock.
			boolean a_bFund = false;
			if (m_nQueryType == MARGIN_QUERY_FUND_TO_STOCK) {
				a_bFund = true;
			}
			if (m_nQueryType == MARGIN_QUERY_UNDERLYING) {
				ToolsBar a_toolsBar = (ToolsBar) findViewById(R.id.mytoolsbar);
				if (a_toolsBar.getFocusIndex() == 0) {
					a_bFund = true;
				} else {
					a_bFund = false;
				}
			}
			if (a_bFund) {
				m_TradeOper.AskMarginUnderlyingStock(m_strUserName,
						m_strPassword, m_nCurrentPage, m_nPageSize, "1", this);
			} else {
				m_TradeOper.askMaginStock(m_strUserName, m_strPassword,
						m_nCurrentPage, m_nPageSize, this);
			}
			break;
		case MARGIN_QUERY_STOCK_TO_FUND:
			m_TradeOper.askMaginStock(m_strUserName, m_strPassword,
					m_nCurrentPage, m_nPageSize, this);
			break;
		case MARGIN_QUERY_BUY_STOCK_TO_STOCK:
		case MARGIN_QUERY_CONTRACT:
		case MARGIN_QUERY_OBSOLETE:
			// The query type and contract type strings vary by case. For example,
			// MARGIN_QUERY_OBSOLETE sends ("2","0"), BUY_STOCK_TO_STOCK sends ("1","2") and
			// CONTRACT sends ("1","0").
			String a_strQueryType = "1";
			String a_strContractType = "0";
			if (m_nQueryType == MARGIN_QUERY_OBSOLETE) {
				a_strQueryType = "2";
			}
			if (m_nQueryType == MARGIN_QUERY_BUY_STOCK_TO_STOCK) {
				a_strContractType = "2";
			}
			m_TradeOper.AskMarginContractRequest(m_strUserName, m_strPassword,
					a_strQueryType, a_strContractType, m_strDateFrom,
					m_strDateTo, m_nCurrentPage, m_nPageSize, this);
			break;
		case MARGIN_QUERY_SELL_STOCK_TO_FUND:
		case MARGIN_QUERY_STOCK_TO_STOCK:
		case MARGIN_QUERY_MARGIN_ACCOUNT_ALL_STOCK:
		case MARGIN_QUERY_MYSTOCK:// 信用持仓
			// These four types send the same request with empty filters.
			m_TradeOper.AskMarginStockRequest(m_strUserName, m_strPassword, "",
					"", m_nCurrentPage, m_nPageSize, this);
			break;
		case MARGIN_QUERY_NORMAL_ACCOUNT_ALL_STOCK:
			// 普通证券账户可卖证券持仓
			m_TradeOper.AskMarginStockRequest(m_strUserName, m_strPassword, "",
					"PTGFCX", m_nCurrentPage, m_nPageSize, this);
			break;
		case MARGIN_QUERY_COLLATERAL:
			m_TradeOper.AskMarginCollateralStock(m_strUserName, m_strPassword,
					m_nCurrentPage, m_nPageSize, "", this);
			break;
		case MARGIN_QUERY_TRUST_QUERY:
		case MARGIN_QUERY_TRUST_CANCEL:
			// The order request is sent with 0 for the plain order query and 1 for the cancel
			// view.
			int a_nQueryType = 0;
			if (m_nQueryType == MARGIN_QUERY_TRUST_CANCEL) {
				a_nQueryType = 1;
			}
			m_TradeOper.AskMarginOrderRequest(m_strUserName, m_strPassword,
					m_strDateFrom, m_strDateTo, a_nQueryType, m_nCurrentPage,
					m_nPageSize, this);
			break;
		case MARGIN_QUERY_TURNOVER_QUERY:
			m_TradeOper.AskMarginStrikeRequest(m_strUserName, m_strPassword,
					m_strDateFrom, m_strDateTo, m_nCurrentPage, m_nPageSize,
					this);
			break;
		case MARGIN_QUERY_FUNDFLOWING_QUERY:
			m_TradeOper.AskFundFlowing(6, m_strUserName, m_strPassword,
					m_strDateFrom, m_strDateTo, 0, m_nCurrentPage, m_nPageSize,
					this);
			break;
		case MARGIN_QUERY_CAPTIAL:
			// The capital query takes no page or date arguments.
			m_TradeOper.AskMarginCapital(m_strUserName, m_strPassword, this);
		}
	}

	/**
	 * Chooses one of three layouts by query type. It must run before any view lookup.
	 */
	private void showView() {
		switch (m_nQueryType) {
		case MARGIN_QUERY_COLLATERAL:
			setContentView(R.layout.margin_query_collateral_result_layout);
			// Manual search needs at least 6 characters. It restarts at page 1 and sends the typed
			// code as the collateral filter.
			Button m_buttonSearch = (Button) findViewById(R.id.buttonSearch);
			m_buttonSearch.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					EditText a_EditTextStockCode = (EditText) findViewById(R.id.stockCodeEdt);
					String a_strCode = a_EditTextStockCode.getText().toString();
					if (a_strCode == null || a_strCode.equals("")
							|| a_strCode.length() < 6) {
						showAlertDialog("请输入正确的证券代码");
					} else {
						m_nCurrentPage = 1;

						showWaiting();
						m_TradeOper.AskMarginCollateralStock(m_strUserName,
								m_strPassword, m_nCurrentPage, m_nPageSize,
								a_strCode, MarginQueryResultActivity.this);
					}
				}
			});
			EditText text = (EditText) findViewById(R.id.stockCodeEdt);
			text.addTextChangedListener(watcher);
			break;
		case MARGIN_QUERY_UNDERLYING:
			setContentView(R.layout.margin_query_underlying_result_layout);
			ToolsBar a_toolsBar = (ToolsBar) findViewById(R.id.mytoolsbar);

			// Tab 0 is the financing list and tab 1 the securities-lending list. queryStock and
			// OnAction depend on that order.
			a_toolsBar.addData("融资标的查询");
			a_toolsBar.addData("融券标的查询");
			a_toolsBar.setBackgroundColor(0xffffffff);
			a_toolsBar.setListener(this);
			break;
		default:
			setContentView(R.layout.margin_queryresult_layout);
			// The cancel buttons are visible and wired to onClick only for the cancel view. They
			// are hidden for every other type.
			if (m_nQueryType == MARGIN_QUERY_TRUST_CANCEL) {
				findViewById(R.id.btnLinearLayoput).setVisibility(View.VISIBLE);
				Button btnTrustCancel = (Button) findViewById(R.id.btnTrustCancel);
				btnTrustCancel.setOnClickListener(this);
				Button btnTrustCancellAll = (Button) findViewById(R.id.btnTrustCancellAll);
				btnTrustCancellAll.setOnClickListener(this);
			} else {
				findViewById(R.id.btnLinearLayoput).setVisibility(View.GONE);
			}
			break;
		}
	}

	// 根据资金账号得到市场名称
	private String getMarketName(String holdersID) {
		// Scans the user info rows from index 1 for a cell equal to holdersID and keeps the last
		// matching column. It then returns the row-0 entry at that column. For example, a match in
		// column 3 of row 2 returns row 0, column 3. A match in column 0, no match or missing user
		// info all return null.
		String s = null;
		if (MarginHomeActivity.m_strUserInfoArray == null) {
			return s;
		}

		int cIndex = -1;
		for (int i = 0; i < MarginHomeActivity.m_strUserInfoArray.length; i++) {
			String[] strs = MarginHomeActivity.m_strUserInfoArray[i];
			for (int j = 0; j < strs.length; j++) {
				if (i >= 1 && strs[j].equals(holdersID)) {
					cIndex = j;
				}
			}
		}
		if (cIndex > 0) {
			s = MarginHomeActivity.m_strUserInfoArray[0][cIndex];
		}
		return s;
	}

	// 根据交易所名称得到股东代码
	private String getStockHolderID(String marketID, boolean ifShowIndex) {
		// Maps a market name to a code string. When ifShowIndex is true, the two B markets map to
		// the same codes as their A markets: "沪B" gives "1" instead of "3". Null or unknown names
		// give "0".
		if (marketID == null) {
			return "0";
		} else if (marketID.equals("信用资金账号")) {
			return "6";
		} else if (marketID.equals("沪A")) {
			return "1";
		} else if (marketID.equals("深A")) {
			return "2";
		} else if (marketID.equals("沪B")) {
			return ifShowIndex ? "1" : "3";
		} else if (marketID.equals("深B")) {
			return ifShowIndex ? "2" : "4";
		} else {
			return "0";
		}
	}

}
