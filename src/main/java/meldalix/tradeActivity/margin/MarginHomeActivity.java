/*
 * Presents the margin-trading home menu, routing each tapped row to a buy/sell, repayment,
 * transfer, query, password or bank-transfer screen, and managing a bottom toolbar with a pop-up
 * extra menu. onCreate calls init() before building views, so m_TradeOper exists before any tap,
 * then fills user name and password from the launching intent into static fields. Every menu
 * branch copies those statics into a Bundle for the next activity. The bank-transfer row is the
 * only asynchronous path: it shows a progress dialog, sends AskBank through m_TradeOper, and
 * continues in receiveData. exit() clears the shared login state, and the exit row's confirm
 * dialog calls it.
 */
package meldalix.tradeActivity.margin;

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
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.ViewFlipper;

import app.AppInfo;

import meldalix.tradeActivity.Trade2BankActivity;
import meldalix.tradeActivity.TradeBuySellActivity;
import meldalix.tradeActivity.TradeGTActivity;
import meldalix.tradeActivity.TradeHomeActivity;
import meldalix.tradeActivity.TradeLoginActivity;
import meldalix.tradeActivity.TradeResetPwdActivity;

import galtatra.viewActivity.HomeViewActivity;
import galtatra.viewActivity.R;

import java.util.ArrayList;
import java.util.HashMap;

import tradeData.TradeHead;
import tradeData.TradeOper;
import tradeData.TradeOperCallBackListener;
import tradeData.TradeRecord;
import tradeData.TradeResultBodyPackBase;

import util.StringTools;

/**
 * Acts as its own list click listener and as the trade-operation callback, so AskBank replies
 * arrive in receiveData and timeOut on this instance.
 */
public class MarginHomeActivity extends TradeGTActivity implements
		AdapterView.OnItemClickListener, TradeOperCallBackListener {

	/**
	 * Row positions in m_strListArray; each value equals the index of the matching label, so
	 * reordering either list breaks the switch in onItemClick.
	 */
	private final int MARGIN_TRADE_BUY = 0;
	private final int MARGIN_TRADE_SELL = 1;
	private final int MARGIN_FUND = 2;
	private final int MARGIN_STOCK = 3;
	private final int MARGIN_BUY_STOCK_TO_STOCK = 4;
	private final int MARGIN_SELL_STOCK_TO_FUND = 5;
	private final int MARGIN_STOCK_TO_STOCK = 6;
	private final int MARGIN_FUND_TO_FUND = 7;
	private final int MARGIN_COLLATERAL_TRANSFER = 8;
	private final int MARGIN_TRUST_CANCLE = 9;
	private final int MARGIN_TRUST_QUERY = 10;
	private final int MARGIN_TRADE_QUERY = 11;
	private final int MARGIN_FUNDFLOWING_QUERY = 12;
	private final int MARGIN_CAPITAL_QUERY = 13;
	private final int MARGIN_MYSTOCK_QUERY = 14;
	private final int MARGIN_CONTRACT_QUERY = 15;
	private final int MARGIN_OBSOLETE_QUERY = 16;
	private final int MARGIN_UNDERLYING_QUERY = 17;
	private final int MARGIN_COLLATERAL_QUERY = 18;
	private final int MARGIN_TRADE_2_BANK = 19;
	private final int MARGIN_MODIFY_PASSWORD = 20;
	private final int MARGIN_SWITCH_TO_NORMAL_ACCOUNT = 21;
	private final int MARGIN_EXIT_TRADE = 22;
	/**
	 * Static so other margin screens and exit() can read or clear the session without a reference
	 * to this activity.
	 */
	public static String m_strUserName;
	public static String m_strPassword;
	public static int m_nUserType;
	/**
	 * Filled only by a successful bank query in receiveData; m_strUserInfoArray is handed by
	 * reference to the buy/sell, stock-to-stock and collateral-transfer screens.
	 */
	public static String[][] m_strBankInfoArray;
	public static String[][] m_strUserInfoArray;
	private ImageView backLogo;
	private ImageView queryLogo;
	private TextView titleView;
	/**
	 * Twenty-three labels, one per constant from MARGIN_TRADE_BUY (0) to MARGIN_EXIT_TRADE (22).
	 */
	private final String[] m_strListArray = { "买入委托", "卖出委托", "融资买入", "融券卖出",
			"买券还券", "卖券还款", "现券还券", "现金还款", "担保品划转", "委托撤单", "委托查询", "成交查询", "资金流水",
			"信用资金查询", "信用持仓查询", "未平仓合约查询", "已平仓合约查询", "标的证券查询", "担保品查询", "银证转账",
			"修改密码", "股票交易入口", "退出交易" };
	/**
	 * Toolbar labels and icons are matched by index, so both arrays must stay the same length
	 * (five, matching setNumColumns(5)).
	 */
	private String[] menu_toolbar_name_array = { "主页", "自选", "资讯", "交易", "更多" };
	private int[] menu_toolbar_image_array = { R.drawable.home,
			R.drawable.zixuan, R.drawable.info, R.drawable.trade,
			R.drawable.more };
	private ListView listView;
	private GridView toolbarGrid;
	private PopupWindow popup;
	private ViewFlipper mViewFlipper;
	private GridView mGridView;
	private LinearLayout mLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sets the pack type and account type before any view or click handler can use
		// m_TradeOper.
		this.init();
		isShow = true;
		setContentView(R.layout.marginhome_menu_layout);

		// With extras present, user type is forced to 6; name and password keep their earlier
		// static values when the keys are absent, so returning from another screen without
		// credentials keeps the session.
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {// 获得跳转时的一些参数数据
			String message = bundle.getString("message");
			if (message.length() > 0) {
				showAlertDialog(message);
			}
			m_nUserType = 6;
			m_strUserName = bundle
					.containsKey("userName") ? bundle.getString("userName")
					: m_strUserName;
			m_strPassword = bundle
					.containsKey("password") ? bundle.getString("password")
					: m_strPassword;
		}
		backLogo = (ImageView) findViewById(R.id.backLogo);
		backLogo.setOnTouchListener(this);
		queryLogo = (ImageView) findViewById(R.id.queryLogo);
		queryLogo.setOnTouchListener(this);
		titleView = (TextView) findViewById(R.id.TitleText);
		titleView.setText("融资融券交易");

		initPopupMenu();
		toolbarGrid = (GridView) findViewById(R.id.GridView_toolbar);
		toolbarGrid.setBackgroundResource(R.drawable.bottom_bg);
		toolbarGrid.setNumColumns(5);
		toolbarGrid.setGravity(Gravity.CENTER);
		toolbarGrid.setHorizontalSpacing(5);
		toolbarGrid.setAdapter(getMenuAdapter(menu_toolbar_name_array,
				menu_toolbar_image_array));
		// Positions 0 to 2 open HomeViewActivity and close this screen; position 3 does nothing
		// here; position 4 toggles the pop-up menu.
		toolbarGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				if (arg2 == 0) {
					Intent intent = new Intent();
					intent.setClass(MarginHomeActivity.this,
							HomeViewActivity.class);
					startActivity(intent);
					finish();
				} else if (arg2 == 1) {
					Intent intent = new Intent();
					intent.setClass(MarginHomeActivity.this,
							HomeViewActivity.class);
					startActivity(intent);
					// Forwards the action codes (1, 2) to the static HomeInstance after the start
					// request; position 2 does the same with (1, 0).
					HomeViewActivity.HomeInstance.OnAction(null, 1, 2);
					finish();
				} else if (arg2 == 2) {
					Intent intent = new Intent();
					intent.setClass(MarginHomeActivity.this,
							HomeViewActivity.class);
					startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 0);
					finish();
				}
				if (arg2 == 4 && popup != null) {
					if (popup.isShowing()) {
						popup.dismiss();
					} else {
						// The y offset equals the toolbar height, so with BOTTOM gravity the
						// pop-up opens just above the toolbar instead of covering it.
						int pos = toolbarGrid.getHeight();
						popup.showAtLocation(
								findViewById(R.id.trademenu_catalog),
								Gravity.BOTTOM, 0, pos);
					}
				}

			}
		});
		// The size-adjust message is skipped only for the "WVAG" screen type; every other type
		// posts to the inherited reinitControlHandler.
		if (!AppInfo.SCREEN_TYPE.equals("WVAG")) {
			Message ms = new Message();
			reinitControlHandler.sendMessage(ms);
		}

		// The catalog list is also the anchor view that the toolbar uses to place the pop-up.
		listView = (ListView) findViewById(R.id.trademenu_catalog);
		listView.setAdapter(getListAdapter(m_strListArray));
		listView.setOnItemClickListener(this);
	}

	/**
	 * Account type 1 is set here, while exit() sets it to -1, so the login screen can tell a
	 * margin session from a logged-out state.
	 */
	private void init() {
		m_TradeOper = new TradeOper();
		m_TradeOper.setPackType("M");
		TradeLoginActivity.setS_nCurrentAccountType(1);
	}

	/**
	 * Wraps each label in a one-key map ("itemText") bound to R.id.item_text; an empty array gives
	 * an empty list.
	 */
	private SimpleAdapter getListAdapter(String[] menuNameArray) {
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < menuNameArray.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("itemText", menuNameArray[i]);
			listItem.add(map);
		}
		SimpleAdapter simperAdapter = new SimpleAdapter(this, listItem,
				R.layout.item_list_light, new String[] { "itemText" },
				new int[] { R.id.item_text });
		return simperAdapter;
	}

	/**
	 * Builds the pop-up once: a four-column grid inside a vertical layout inside a ViewFlipper,
	 * wrapped in a full-width PopupWindow.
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
		// Four labels paired with four icons by index; grid position n maps to the n-th branch in
		// the listener below.
		mGridView.setAdapter(getMenuAdapter(new String[] { "全球市场", "客户服务",
				"我的空间", "综合选股" }, new int[] { R.drawable.zhanghuzhenduan,
				R.drawable.service_center, R.drawable.my_space,
				R.drawable.zonghexuangu }));
		// Each branch opens HomeViewActivity, sends an action code (4, 5, 6 or 3) to HomeInstance,
		// dismisses the pop-up, and then finishes this activity.
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				if (arg2 == 0) {
					Intent intent = new Intent();
					intent.setClass(MarginHomeActivity.this,
							HomeViewActivity.class);
					startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 4);
					popup.dismiss();
					finish();
				}
				if (arg2 == 1) {
					Intent intent = new Intent();
					intent.setClass(MarginHomeActivity.this,
							HomeViewActivity.class);
					startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 5);
					popup.dismiss();
					finish();
				}
				if (arg2 == 2) {
					Intent intent = new Intent();
					intent.setClass(MarginHomeActivity.this,
							HomeViewActivity.class);
					startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 6);
					popup.dismiss();
					finish();
				}
				if (arg2 == 3) {
					Intent intent = new Intent();
					intent.setClass(MarginHomeActivity.this,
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
		// The flipper holds a single child, so the interval has no visible effect unless more
		// views are added.
		mViewFlipper.setFlipInterval(60000);
		popup = new PopupWindow(mViewFlipper, ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		popup.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.menu_bg));
		// Focusable lets the pop-up take key and outside-touch events; update() applies the
		// changed settings.
		popup.setFocusable(true);
		popup.update();
	}

	/**
	 * Maps the tapped row position to a destination; every branch except the bank transfer and
	 * exit rows starts an activity right away.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		switch (position) {
		case MARGIN_TRADE_BUY:
		// Both rows open the plain buy/sell screen with buysellIndex 0 or 1 and loginType "M",
		// with an empty stock code so none is preselected.
		case MARGIN_TRADE_SELL:
			Intent intent = new Intent();
			Bundle mBundle = new Bundle();
			mBundle.putInt("buysellIndex", position);
			mBundle.putInt("userType", m_nUserType);
			mBundle.putString("userName", m_strUserName);
			mBundle.putString("password", m_strPassword);
			mBundle.putString("stockCode", "");
			mBundle.putString("loginType", "M");
			intent.putExtras(mBundle);
			intent.setClass(this, TradeBuySellActivity.class);
			TradeBuySellActivity.userInfo = m_strUserInfoArray;
			startActivity(intent);
			break;
		case MARGIN_FUND:
		case MARGIN_STOCK:
		case MARGIN_BUY_STOCK_TO_STOCK:
		// Four rows share one screen and differ only in buysellIndex.
		case MARGIN_SELL_STOCK_TO_FUND: {
			intent = new Intent();
			mBundle = new Bundle();
			mBundle.putInt("userType", m_nUserType);
			mBundle.putString("userName", m_strUserName);
			mBundle.putString("password", m_strPassword);
			// Rebases position to 0 to 3: for example MARGIN_STOCK (3) gives 1 and
			// MARGIN_SELL_STOCK_TO_FUND (5) gives 3.
			mBundle.putInt("buysellIndex", position - 2);
			intent.putExtras(mBundle);
			intent.setClass(this, MarginBuySellActivity.class);
			// Passes the user-info array through a static field of the target class, not through
			// the Bundle.
			MarginBuySellActivity.userInfo = m_strUserInfoArray;
			startActivity(intent);
			break;
		}
		case MARGIN_STOCK_TO_STOCK: {// 现券还券
			intent = new Intent();
			mBundle = new Bundle();
			mBundle.putInt("userType", m_nUserType);
			mBundle.putString("userName", m_strUserName);
			mBundle.putString("password", m_strPassword);
			intent.putExtras(mBundle);
			intent.setClass(this, MarginStockToStockActivity.class);
			MarginStockToStockActivity.m_strUserInfoArray = m_strUserInfoArray;
			startActivity(intent);
			break;
		}
		case MARGIN_FUND_TO_FUND: {// 现金还款
			intent = new Intent();
			mBundle = new Bundle();
			mBundle.putInt("userType", m_nUserType);
			mBundle.putString("userName", m_strUserName);
			mBundle.putString("password", m_strPassword);
			intent.putExtras(mBundle);
			intent.setClass(this, MarginCashToCashActivity.class);
			startActivity(intent);
			break;
		}
		case MARGIN_COLLATERAL_TRANSFER: {// 担保品划转
			intent = new Intent();
			mBundle = new Bundle();
			mBundle.putInt("userType", m_nUserType);
			mBundle.putString("userName", m_strUserName);
			mBundle.putString("password", m_strPassword);
			intent.putExtras(mBundle);
			intent.setClass(this, MarginCollateralTransferActivity.class);
			MarginCollateralTransferActivity.m_strUserInfoArray = m_strUserInfoArray;
			startActivity(intent);
			break;
		}
		// Query rows differ in queryType and in the target: cancel, capital, holdings, contract,
		// underlying and collateral go to MarginQueryResultActivity, while trust, turnover,
		// fund-flow and obsolete go to MarginQueryActivity.
		case MARGIN_TRUST_CANCLE:
		{
			intent = new Intent();
			Bundle a_bundle = new Bundle();
			a_bundle.putInt("queryType", MarginQueryResultActivity.MARGIN_QUERY_TRUST_CANCEL);
			a_bundle.putString("userName", m_strUserName);
			a_bundle.putString("password", m_strPassword);
			a_bundle.putInt("userType", m_nUserType);
			intent.putExtras(a_bundle);
			intent.setClass(this, MarginQueryResultActivity.class);
			startActivity(intent);
			break;
		}
		case MARGIN_TRUST_QUERY:
		{
			intent = new Intent();
			Bundle a_bundle = new Bundle();
			a_bundle.putInt("queryType", MarginQueryResultActivity.MARGIN_QUERY_TRUST_QUERY);
			a_bundle.putString("userName", m_strUserName);
			a_bundle.putString("password", m_strPassword);
			a_bundle.putInt("userType", m_nUserType);
			intent.putExtras(a_bundle);
			intent.setClass(this, MarginQueryActivity.class);
			startActivity(intent);

			break;
		}
		case MARGIN_TRADE_QUERY:
		{
			intent = new Intent();
			Bundle a_bundle = new Bundle();
			a_bundle.putInt("queryType", MarginQueryResultActivity.MARGIN_QUERY_TURNOVER_QUERY);
			a_bundle.putString("userName", m_strUserName);
			a_bundle.putString("password", m_strPassword);
			a_bundle.putInt("userType", m_nUserType);
			intent.putExtras(a_bundle);
			intent.setClass(this, MarginQueryActivity.class);
			startActivity(intent);

			break;
		}
		case MARGIN_FUNDFLOWING_QUERY: // 资金流水
		{
			intent = new Intent();
			Bundle a_bundle = new Bundle();
			a_bundle.putInt("queryType", MarginQueryResultActivity.MARGIN_QUERY_FUNDFLOWING_QUERY);
			a_bundle.putString("userName", m_strUserName);
			a_bundle.putString("password", m_strPassword);
			a_bundle.putInt("userType", m_nUserType);
			intent.putExtras(a_bundle);
			intent.setClass(this, MarginQueryActivity.class);
			startActivity(intent);

			break;
		}
		case MARGIN_CAPITAL_QUERY: {
			intent = new Intent();
			Bundle a_bundle = new Bundle();
			a_bundle.putInt("queryType", MarginQueryResultActivity.MARGIN_QUERY_CAPTIAL);
			a_bundle.putString("userName", m_strUserName);
			a_bundle.putString("password", m_strPassword);
			a_bundle.putInt("userType", m_nUserType);
			intent.putExtras(a_bundle);
			intent.setClass(this, MarginQueryResultActivity.class);
			startActivity(intent);

			break;
		}
		case MARGIN_MYSTOCK_QUERY: {
			intent = new Intent();
			Bundle a_bundle = new Bundle();
			a_bundle.putInt("queryType", MarginQueryResultActivity.MARGIN_QUERY_MYSTOCK);
			a_bundle.putString("userName", m_strUserName);
			a_bundle.putString("password", m_strPassword);
			a_bundle.putInt("userType", m_nUserType);
			intent.putExtras(a_bundle);
			intent.setClass(this, MarginQueryResultActivity.class);
			startActivity(intent);

			break;
		}
		case MARGIN_CONTRACT_QUERY: {
			intent = new Intent();
			Bundle a_bundle = new Bundle();
			a_bundle.putInt("queryType", MarginQueryResultActivity.MARGIN_QUERY_CONTRACT);
			a_bundle.putString("userName", m_strUserName);
			a_bundle.putString("password", m_strPassword);
			a_bundle.putInt("userType", m_nUserType);
			intent.putExtras(a_bundle);
			intent.setClass(this, MarginQueryResultActivity.class);
			startActivity(intent);

			break;
		}
		case MARGIN_OBSOLETE_QUERY: {
			intent = new Intent();
			Bundle a_bundle = new Bundle();
			a_bundle.putInt("queryType", MarginQueryResultActivity.MARGIN_QUERY_OBSOLETE);
			a_bundle.putString("userName", m_strUserName);
			a_bundle.putString("password", m_strPassword);
			a_bundle.putInt("userType", m_nUserType);
			intent.putExtras(a_bundle);
			intent.setClass(this, MarginQueryActivity.class);
			startActivity(intent);

			break;
		}
		case MARGIN_UNDERLYING_QUERY: {
			intent = new Intent();
			Bundle a_bundle = new Bundle();
			a_bundle.putInt("queryType", MarginQueryResultActivity.MARGIN_QUERY_UNDERLYING);
			a_bundle.putString("userName", m_strUserName);
			a_bundle.putString("password", m_strPassword);
			a_bundle.putInt("userType", m_nUserType);
			intent.putExtras(a_bundle);
			intent.setClass(this, MarginQueryResultActivity.class);
			startActivity(intent);
			break;
		}
		case MARGIN_COLLATERAL_QUERY: {
			// 担保品查询
			intent = new Intent();
			Bundle a_bundle = new Bundle();
			a_bundle.putInt("queryType", MarginQueryResultActivity.MARGIN_QUERY_COLLATERAL);
			a_bundle.putString("userName", m_strUserName);
			a_bundle.putString("password", m_strPassword);
			intent.putExtras(a_bundle);
			intent.setClass(this, MarginQueryResultActivity.class);
			startActivity(intent);
			break;
		}
		// No screen opens yet; receiveData starts Trade2BankActivity once the bank reply succeeds.
		case MARGIN_TRADE_2_BANK:// 银证转账
			showWaiting();
			// Passes user type 6 directly and this activity as callback listener.
			m_TradeOper.AskBank(6, m_strUserName, m_strPassword, this);
			break;
		case MARGIN_MODIFY_PASSWORD: {
			intent = new Intent();
			Bundle mBundle1 = new Bundle();
			mBundle1.putInt("userType", m_nUserType);
			mBundle1.putString("userName", m_strUserName);
			mBundle1.putString("password", m_strPassword);
			mBundle1.putString("loginType", "M");
			intent.putExtras(mBundle1);
			intent.setClass(this, TradeResetPwdActivity.class);
			startActivity(intent);

			break;
		}
		// Leaves the margin screen for normal stock trading: goes to login with normalUser and
		// prePage set if AppInfo.hasLogin is false, otherwise straight to TradeHomeActivity; this
		// screen then finishes.
		case MARGIN_SWITCH_TO_NORMAL_ACCOUNT: {// 股票交易入口
			intent = new Intent();
			Bundle mBundle2 = new Bundle();
			if (!AppInfo.hasLogin) {
				mBundle2.putBoolean("normalUser", true);
				mBundle2.putString("prePage", "marginHome");
				intent.putExtras(mBundle2);
				intent.setClass(this, TradeLoginActivity.class);
			} else {
				intent.setClass(this, TradeHomeActivity.class);
			}
			startActivity(intent);
			this.finish();
			break;
		}
		// Exiting is deferred to the confirm dialog; only its positive button clears the session.
		case MARGIN_EXIT_TRADE: {// 退出交易
			showConfirmDialog("提示", "您是否要退出交易系统?");
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Runs when a trade operation replies; a null body only closes the waiting dialog.
	 */
	@Override
	public void receiveData(TradeHead tradeHead,
			TradeResultBodyPackBase tradeResultBodyPackBase) {
		String[][] data = null;
		// Read before the reply is processed to know which request this answers; only code 4111 is
		// handled, and every other code is ignored.
		int index = m_TradeOper.getCurTradeOperType();
		String headCode = "";
		String msgCode = "";
		closeWait();
		if (tradeResultBodyPackBase != null) {
			headCode = tradeResultBodyPackBase.m_sResultCode;
			msgCode = tradeResultBodyPackBase.m_sResultMsg;
			data = tradeResultBodyPackBase.m_sData;
			// Without a data table, the message is split on NUL characters into a single row, so
			// data is non-null for every later step.
			if (data == null) {
				data = new String[1][];
				data[0] = StringTools.split(msgCode, "\0");
			}
			switch (index) {
			case 4111:
				// "0000" is the success code: the bank table is stored in m_strBankInfoArray for
				// Trade2BankActivity to read, and the screen is started with loginType "M".
				if (headCode.equals("0000")) {
					closeWait();
					m_strBankInfoArray = data;
					Intent intent = new Intent();
					Bundle mBundle = new Bundle();
					mBundle.putInt("userType", m_nUserType);
					mBundle.putString("userName", m_strUserName);
					mBundle.putString("password", m_strPassword);
					mBundle.putString("loginType", "M");
					intent.putExtras(mBundle);
					intent.setClass(this, Trade2BankActivity.class);
					startActivity(intent);
				} else {
					// Goes through showErrorHandler so the alert is built on the thread that owns
					// that handler.
					showError(msgCode);
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * On timeout the progress dialog is dismissed and nothing else happens; the tapped row can
	 * simply be tapped again.
	 */
	@Override
	public void timeOut() {
		closeWait();
	}

	/**
	 * Left empty: a cancelled request needs no cleanup here.
	 */
	@Override
	public void cancel() {
	}

	/**
	 * Wraps the text as msg.obj; the handler calls toString() on it, so the info passed here must
	 * not be null.
	 */
	private void showError(String info) {
		Message msg = new Message();
		msg.obj = info;
		showErrorHandler.sendMessage(msg);
	}

	/**
	 * Indeterminate and cancelable by the user; the dialog is kept in the inherited field so
	 * closeWait can dismiss it.
	 */
	private void showWaiting() {
		dialog = ProgressDialog.show(this, "", "正在请求数据...", true, true);
	}

	/**
	 * Adjusts only the title bar height by screen type; types not listed keep the height from the
	 * layout.
	 */
	@Override
	protected void reinitControlsSize() {
		LinearLayout lyTitle = (LinearLayout) this
				.findViewById(R.id.MyTitleLayout);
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
	 * Created during construction, so it is bound to the looper of the thread that builds the
	 * activity.
	 */
	private Handler showErrorHandler = new Handler() {
		public void handleMessage(Message msg) {
			showAlertDialog(msg.obj.toString());
		}
	};

	/**
	 * Static so it can reset the session without an instance: clears both login flags, user type,
	 * credentials and user info, then resets TradeHead and TradeRecord.
	 */
	public static void exit() {
		AppInfo.hasMarginLogin = false;
		AppInfo.hasLogin = false;
		m_nUserType = 0;
		m_strUserName = "";
		m_strPassword = "";
		m_strUserInfoArray = null;
		TradeHead.clean();
		// finalized() is called before close() on the shared TradeRecord, and this order is kept.
		TradeRecord.getInstance().finalized();
		TradeRecord.getInstance().close();
		// -1 marks no active account, undoing the 1 set in init().
		TradeLoginActivity.setS_nCurrentAccountType(-1);
	}

	/**
	 * Builds a two-button dialog; only the positive button logs out, while the negative button
	 * just sets RESULT_CANCELED.
	 */
	private void showConfirmDialog(String title, String content) {
		new AlertDialog.Builder(this)
				.setTitle(title)
				.setMessage(content)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {// 添加确定按钮
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// 点击"确定"按钮之后的操作
								setResult(RESULT_OK);
								// The record is written before exit(), because exit() finalizes
								// and closes TradeRecord.
								TradeRecord.getInstance().addRecord(TradeRecord.RECORD_USERLOGIN_TYPE, "1");
								// Clears the static session before finishing and returning home,
								// so no later screen sees stale credentials.
								exit();
								MarginHomeActivity.this.finish();
								Intent intent = new Intent();
								intent.setClass(MarginHomeActivity.this,
										HomeViewActivity.class);
								startActivity(intent);
							}
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {// 添加取消按钮
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// 点击"取消"按钮之后的操作
								setResult(RESULT_CANCELED);
							}
						}).show();
	}
}
