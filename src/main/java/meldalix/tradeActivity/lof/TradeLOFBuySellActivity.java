/*
 * Screen for subscribing to or redeeming an exchange-traded money fund, with the mode taken from
 * the buySellIndex extra (0 subscribe, 1 redeem). Typing a six-character fund code makes the
 * watcher send a quantity query through m_TradeOper. receiveData stores the returned table in
 * fundInfo and posts to updateController, which flattens it into tradeInfo and fills the name,
 * available-funds and ceiling fields. Confirm checks that a fund name and an amount are present
 * and shows a summary dialog; on OK, requestOrderData sends the order using the account picked in
 * the spinner and the market code from tradeInfo. Order replies show a notice, and a successful
 * reply resets the form through clean(), with UI work from replies routed through Handlers created
 * with the activity.
 */
package meldalix.tradeActivity.lof;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import app.AppInfo;

import meldalix.tradeActivity.TradeBuySellActivity;
import meldalix.tradeActivity.TradeGTActivity;

import galtatra.viewActivity.HomeViewActivity;
import galtatra.viewActivity.R;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

import tradeData.TradeHead;
import tradeData.TradeOper;
import tradeData.TradeOperCallBackListener;
import tradeData.TradeResultBodyPackBase;

import util.StringTools;

/**
 * 场内货币基金的申购和赎回界面
 * 
 */
@SuppressLint("HandlerLeak")
public class TradeLOFBuySellActivity extends TradeGTActivity implements
		View.OnClickListener, TradeOperCallBackListener {

	/**
	 * Login data read from the intent extras in onCreate; all three go into the quantity queries,
	 * and password also goes into the order request.
	 */
	private int userType = 0;
	private String userName = "";
	private String password = "";
	/** 申购(0) 赎回（1） */
	private int buySellIndex = 0;

	private EditText fundCodeET, purchaseAmountET;
	Spinner marketType;
	private TextView fundNameTV, fundAvailableTV, buyCeilingTV, ceilingYuan,
			purchaseYuan, ceilingTypeTV, purchaseTypeTV;
	private Button allButton, confirm, cancle;
	/**
	 * Last quantity-query result table: row 0 holds column names and row 1 the matching values;
	 * updateController ignores any later rows.
	 */
	private String[][] fundInfo;

	private GridView toolbarGrid;

	/** 底部菜单按钮名和对应图 */
	private final String[] menu_toolbar_name_array = { "主页", "自选", "资讯", "交易",
			"更多" };
	/**
	 * Parallel to menu_toolbar_name_array: the drawable at each index belongs to the label at the
	 * same index, and the toolbar click handler acts on that index.
	 */
	private final int[] menu_toolbar_image_array = { R.drawable.home,
			R.drawable.zixuan, R.drawable.info, R.drawable.trade,
			R.drawable.more };

	private PopupWindow popup;
	private ViewFlipper mViewFlipper;
	private LinearLayout mLayout;
	private GridView mGridView;

	/**
	 * Account names kept in the same order as the spinner items built in onCreate, so an index
	 * found here is a valid spinner position.
	 */
	private Vector<String> marketName = new Vector<String>();
	/**
	 * Shows the string carried in msg.obj as an alert; receiveData posts here for order replies so
	 * the dialog is built on the thread that created this Handler.
	 */
	private Handler alertNoticeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String tips = (String) msg.obj;
			showAlertDialog(tips);
		}

	};

	/**
	 * Column name to value map flattened from fundInfo; read for the labels and for the 市场代码 used
	 * by getMarketTypeID.
	 */
	private Hashtable<String, String> tradeInfo = new Hashtable<String, String>();
	/**
	 * Two modes keyed on msg.obj: the string "clean" resets the form, and anything else (including
	 * null, as posted by receiveData) rebuilds tradeInfo from fundInfo and refreshes the labels.
	 */
	Handler updateController = new Handler() {
		public void handleMessage(Message ms) {
			if (!"clean".equals(ms.obj)) {
				int i, j;
				tradeInfo.clear();
				// Row 0 seeds every column name with an empty value, then row 1 overwrites each by
				// index, so a column with no value in row 1 shows as empty. Example:
				// {{"股票名称","可用资金"},{"X","100"}} gives 股票名称=X and 可用资金=100.
				for (i = 0; i < fundInfo.length; i++) {
					String[] temp = fundInfo[i];
					for (j = 0; j < temp.length; j++) {
						if (i < 1)
							tradeInfo.put(temp[j], "");
						else if (i == 1)
							tradeInfo.put(fundInfo[0][j], temp[j]);
					}
				}
				if (tradeInfo != null && tradeInfo.size() > 0) {
					if (marketType != null) {
						// The reply's market name is looked up in marketName; because marketName
						// shares its order with the spinner adapter, the index found selects the
						// matching account.
						int pos = marketName
								.indexOf(tradeInfo.get("市场类别"));
						if (pos >= 0)
							marketType.setSelection(pos);
						else{
							// A 三板A market has no account of its own in the list, so the 深A
							// account is selected instead when present.
							if("三板A".equals(tradeInfo.get("市场类别"))){
								pos = marketName
										.indexOf("深A");
								if (pos >= 0)
									marketType.setSelection(pos);
							}
						}
					}
					fundNameTV.setText(tradeInfo.get("股票名称"));
					fundAvailableTV.setText(tradeInfo.get("可用资金"));
					// The ceiling label shows the buyable quantity when subscribing and the
					// available shares when redeeming.
					if (buySellIndex == 0)
						buyCeilingTV.setText(tradeInfo.get("可买数量"));
					else
						buyCeilingTV.setText(tradeInfo.get("可用股数"));
				}
			} else {
				// Drops any pending request before clearing. Clearing fundCodeET also fires the
				// watcher, which clears the same fields again but sends nothing because the code
				// is then empty.
				m_TradeOper.cancelNet();
				fundCodeET.setText("");
				fundNameTV.setText("");
				fundAvailableTV.setText("");
				buyCeilingTV.setText("");
				purchaseAmountET.setText("");
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 获取传递过来的数据并建立界面
		Bundle bundle = this.getIntent().getExtras();
		// Without extras the defaults stay: subscription mode and empty credentials.
		if (bundle != null) {
			userType = bundle.getInt("userType");
			userName = bundle.getString("userName");
			password = bundle.getString("password");
			buySellIndex = bundle.getInt("buySellIndex");
		}

		setContentView(R.layout.lof_buysell_layout);

		m_TradeOper = new TradeOper();
		m_TradeOper.setPackType("R");

		// 画面控件初始化
		backLogo = (ImageView) findViewById(R.id.backLogo);
		queryLogo = (ImageView) findViewById(R.id.queryLogo);
		backLogo.setOnTouchListener(this);
		queryLogo.setOnTouchListener(this);
		titleView = (TextView) findViewById(R.id.TitleText);
		marketType = (Spinner) findViewById(R.id.spinnerMarketType);
		fundCodeET = (EditText) findViewById(R.id.fundCodeET);
		fundNameTV = (TextView) findViewById(R.id.fundNameTV);
		fundAvailableTV = (TextView) findViewById(R.id.fundAvailableTV);
		ceilingTypeTV = (TextView) findViewById(R.id.ceilingTypeTV);
		buyCeilingTV = (TextView) findViewById(R.id.buyCeilingTV);
		ceilingYuan = (TextView) findViewById(R.id.ceilingYuan);
		allButton = (Button) findViewById(R.id.allCount);
		purchaseTypeTV = (TextView) findViewById(R.id.purchaseTypeTV);
		purchaseAmountET = (EditText) findViewById(R.id.purchaseAmountET);
		purchaseYuan = (TextView) findViewById(R.id.purchaseYuan);
		confirm = (Button) findViewById(R.id.confirm);
		cancle = (Button) findViewById(R.id.cancle);
		allButton.setOnClickListener(this);
		confirm.setOnClickListener(this);
		cancle.setOnClickListener(this);

		// 初始化市场类型选框（选项为“账户名:账户代码”）
		ArrayList<String> accInfo = new ArrayList<String>();
		// userInfo is read as a two-row table of column names and values. Column 0 and the listed
		// non-account columns are skipped, and each remaining column becomes an item "name:value".
		// Example: column 深A with value A01 yields the item 深A:A01, which getMarketID later splits
		// back to A01.
		if (TradeBuySellActivity.userInfo != null) {
			marketName.removeAllElements();
			// A malformed table is logged. Items added before the failure stay, and accInfo and
			// marketName remain aligned because both are appended together.
			try {
				String[][] temp = TradeBuySellActivity.userInfo;
				for (int j = 0; j < temp[0].length; j++) {
					if(j>0){
						String key = temp[0][j];
						if (key != null
								&& (key.trim().equals("牛卡号")
										|| key.trim().equals("资金账号")
										|| key.trim().equals("股东身份证")
										|| key.trim().equals("股东名称")
										|| key.trim().equals("信用资金账号")
										|| key.trim().equals("弹出公告")
										|| key.trim().equals("功能入口")
										|| key.trim().equals("客户号")
										|| key.trim().equals("营业部内码")
										|| key.trim().equals("普通深A")
										|| key.trim().equals("普通深B")
										|| key.trim().equals("普通沪A")
										|| key.trim().equals("普通沪B")
										|| key.trim().equals(
												"签约服务")))
							continue;
						if (key != null) {
							accInfo.add(key + ":" + temp[1][j]);
							marketName.add(key);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		ArrayAdapter<String> allKAdp = new ArrayAdapter<String>(this,
				R.layout.my_simple_spinner_item, accInfo);
		allKAdp.setDropDownViewResource(R.layout.my_simple_spinner_dropdown_item);
		marketType.setAdapter(allKAdp);

		// Only the labels change here; elsewhere buySellIndex also picks the query, the side code
		// and the ceiling field.
		switch (buySellIndex) {
		case 0:
			titleView.setText("场内货币基金申购");
			ceilingTypeTV.setText("申购上限：");
			purchaseTypeTV.setText("申购金额：");
			ceilingYuan.setText("元");
			purchaseYuan.setText("元");
			break;
		case 1:
			titleView.setText("场内货币基金赎回");
			ceilingTypeTV.setText("赎回上限：");
			purchaseTypeTV.setText("赎回份额：");
			ceilingYuan.setText("份");
			purchaseYuan.setText("份");
			break;
		}

		// Six characters is also the length at which the watcher sends a query, so the filter caps
		// input at exactly the triggering length.
		fundCodeET.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				6) });
		fundCodeET.addTextChangedListener(watcher);
		purchaseAmountET
				.setFilters(new InputFilter[] { new InputFilter.LengthFilter(9) });

		initPopupMenu();
		// 底部快速菜单按钮初始化
		this.toolbarGrid = (GridView) findViewById(R.id.GridView_toolbar);
		toolbarGrid.setBackgroundResource(R.drawable.bottom_bg);
		toolbarGrid.setNumColumns(5);
		toolbarGrid.setGravity(Gravity.CENTER);
		toolbarGrid.setHorizontalSpacing(5);
		toolbarGrid.setAdapter(getMenuAdapter(menu_toolbar_name_array,
				menu_toolbar_image_array));
		// Index 0 opens the home screen. Indexes 1 to 3 open it and call OnAction with third
		// arguments 2, 0 and 1. Index 4 toggles the extra menu popup. The first four all finish
		// this activity.
		toolbarGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				if (arg2 == 0) {
					Intent intent = new Intent();
					intent.setClass(TradeLOFBuySellActivity.this,
							HomeViewActivity.class);
					startActivity(intent);
					finish();
				} else if (arg2 == 1) {
					Intent intent = new Intent();
					intent.setClass(TradeLOFBuySellActivity.this,
							HomeViewActivity.class);
					startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 2);
					finish();
				} else if (arg2 == 2) {
					Intent intent = new Intent();
					intent.setClass(TradeLOFBuySellActivity.this,
							HomeViewActivity.class);
					startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 0);
					finish();
				} else if (arg2 == 3) {
					Intent intent = new Intent();
					intent.setClass(TradeLOFBuySellActivity.this,
							HomeViewActivity.class);
					startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 1);
					finish();
				} else if (arg2 == 4) {
					if (popup != null) {
						if (popup.isShowing()) {
							popup.dismiss();
						} else {
							// The popup is anchored to the bottom with a vertical offset equal to
							// the toolbar height, so it sits just above the toolbar.
							int pos = toolbarGrid.getHeight();
							popup.showAtLocation(
									findViewById(R.id.scrollView),
									Gravity.BOTTOM, 0, pos);
						}
					}
				}
			}
		});

		// Every screen type except WVAG posts an empty message to the inherited
		// reinitControlHandler.
		if (!AppInfo.SCREEN_TYPE.equals("WVAG")) {
			Message ms = new Message();
			this.reinitControlHandler.sendMessage(ms);
		}
	}

	/**
	 * Builds the four-item popup opened from toolbar index 4: a grid inside a LinearLayout inside
	 * a ViewFlipper, wrapped in a focusable PopupWindow.
	 */
	private void initPopupMenu() {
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
		mGridView.setAdapter(getMenuAdapter(new String[] { "全球市场",
				"客户服务", "我的空间", "综合选股" }, new int[] { R.drawable.zhanghuzhenduan,
				R.drawable.service_center, R.drawable.my_space,
				 R.drawable.zonghexuangu }));
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Each item opens the home screen, passes its own OnAction code (4, 5, 6, 3 for
				// positions 0 to 3), dismisses the popup and finishes.
				if (position == 0) {
					Intent intent = new Intent();
					intent.setClass(TradeLOFBuySellActivity.this,
							HomeViewActivity.class);
					startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 4);
					popup.dismiss();
					finish();
				}
				if (position == 1) {
					Intent intent = new Intent();
					intent.setClass(TradeLOFBuySellActivity.this,
							HomeViewActivity.class);
					startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 5);
					popup.dismiss();
					finish();
				}
				if (position == 2) {
					Intent intent = new Intent();
					intent.setClass(TradeLOFBuySellActivity.this,
							HomeViewActivity.class);
					startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 6);
					popup.dismiss();
					finish();
				}
				if (position == 3) {
					Intent intent = new Intent();
					intent.setClass(TradeLOFBuySellActivity.this,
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
		mViewFlipper.setFlipInterval(60000);
		popup = new PopupWindow(mViewFlipper, ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		popup.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.menu_bg));
		popup.setFocusable(true);
		popup.update();
	}

	/**
	 * Callback for m_TradeOper replies; getCurTradeOperType tells which request this reply
	 * answers, and any type other than the three handled ones is ignored.
	 */
	@Override
	public void receiveData(TradeHead tradeHead,
			TradeResultBodyPackBase tradeResultBodyPack) {
		int index = this.m_TradeOper.getCurTradeOperType();

		String headCode = null;
		String msgCode = null;
		String[][] info = null;
		if (tradeResultBodyPack != null) {
			headCode = tradeResultBodyPack.m_sResultCode;
			msgCode = tradeResultBodyPack.m_sResultMsg;
			info = tradeResultBodyPack.m_sData;
			// With no data table, the result message is split on NUL characters into a one-row
			// table; fewer than two fields means no extra information, so info is reset to null.
			if (info == null) {
				info = new String[][] { StringTools.split(msgCode,
						"\0") };
				if (info[0] != null && info[0].length < 2)
					info = null;
			}
		}

		switch (index) {
		// 可申购/可赎回数量查询
		case 4108:
		case 4109:
			// Quantity reply: any result code other than 0000 shows msgCode as an error. Otherwise
			// the table is stored and updateController is posted with a null obj, so it refreshes
			// rather than cleans.
			this.closeWait();
			if (!headCode.equals("0000")) {
				this.showError(msgCode);
			} else {
				if (info != null) {
					try {
						this.fundInfo = info;
						Message ms = new Message();
						this.updateController.sendMessage(ms);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			break;
		// 申购/赎回委托
		case 4110:
			// Order reply: on success the form is reset and msgCode is shown only when it carried
			// extra fields; on failure msgCode is always shown.
			m_TradeOper.cancelNet();
			this.closeWait();
			if (headCode.equals("0000") || headCode.equals("0000")) {
				this.clean();
				if (info != null) { // 有特殊提示信息
					Message ms = new Message();
					ms.obj = msgCode;
					this.alertNoticeHandler.sendMessage(ms);
				}
			} else {
				Message ms = new Message();
				ms.obj = msgCode;
				this.alertNoticeHandler.sendMessage(ms);
			}
			break;
		}
	}

	@Override
	public void timeOut() {
	}

	@Override
	public void cancel() {

	}

	/**
	 * Only confirm and cancel are handled here; cancel finishes the activity.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.confirm:
			StringBuffer sb = new StringBuffer();
			String fundName = (String) fundNameTV.getText();

			// An empty fund name means no quantity reply has filled the form yet, so the code is
			// treated as not valid.
			if (fundName == null || fundName.trim().length() < 1) {
				showAlertDialog("请输入正确的基金代码");
			} else {
				String purchase = purchaseAmountET.getText().toString();

				if (purchase == null || purchase.trim().length() < 1)
					showAlertDialog(buySellIndex == 0 ? "请输入申购金额" : "请输入赎回金额");
				else {
					// Summary text for the confirmation dialog lists operation, code, name and
					// amount, one per line.
					sb.append("基金操作：");
					sb.append(buySellIndex == 0 ? "申购" : "赎回");
					sb.append("\n基金代码：" + fundCodeET.getText().toString());
					sb.append("\n基金名称：" + fundNameTV.getText());
					if (buySellIndex == 0)
						sb.append("\n申购金额："
								+ purchaseAmountET.getText().toString());
					else if (buySellIndex == 1)
						sb.append("\n赎回金额："
								+ purchaseAmountET.getText().toString());

					showConfirmDialog("请确认您的操作", sb.toString());
				}
			}
			break;
		case R.id.cancle:
			finish();
			break;
		}
	}

	/**
	 * OK records RESULT_OK and sends the order; Cancel records RESULT_CANCELED and sends nothing.
	 */
	public void showConfirmDialog(String title, String content) {
		new AlertDialog.Builder(this)
				.setTitle(title)
				.setMessage(content)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								setResult(RESULT_OK);
								requestOrderData();
							}
						})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						setResult(RESULT_CANCELED);
					}
				}).show();
	}

	/**
	 * Sends the order: F7 for subscription, F8 for redemption, with fixed price "1.0", order type
	 * "0" and empty seat and appointment serials. Any earlier request is cancelled first. The
	 * market type comes from tradeInfo as filled by the last quantity reply.
	 */
	private void requestOrderData() {
		showWaiting();
		String fundCode = fundCodeET.getText().toString();
		String seatSn = "";
		String appointSn = "";
		m_TradeOper.cancelNet();

		String side;
		if (buySellIndex == 0) { // 申购
			side = "F7";
		} else {
			side = "F8";
		}
		// Exceptions from building or sending the request, including a non-numeric 市场代码 parsed by
		// getMarketTypeID, are logged here.
		try {
			String tradeTypeID = "0";
			m_TradeOper.AskBuySal(getMarketTypeID(),
					getMarketID(), password, fundCode,
					side, purchaseAmountET.getText().toString(), "1.0",
					tradeTypeID, seatSn, appointSn, "0", this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Called after a successful order; the reset itself runs in updateController.
	 */
	private void clean() {
		fundInfo = null;
		Message ms = new Message();
		ms.obj = "clean";
		this.updateController.sendMessage(ms);
	}

	private TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Any edit invalidates the shown quote: the pending request is dropped and the
			// dependent fields are cleared, including the amount.
			m_TradeOper.cancelNet();
			fundNameTV.setText("");
			fundAvailableTV.setText("");
			buyCeilingTV.setText("");
			purchaseAmountET.setText("");
			// A query goes out only at six characters; closeWait dismisses an earlier progress
			// dialog before requestQuote opens a new one.
			if (s.length() == 6) {
				closeWait();
				requestQuote();
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	/**
	 * Returns the text after the first colon of the selected spinner item, so "深A:A01" gives
	 * "A01". No selection, or a trimmed text of one character or less, gives "". Without a colon,
	 * indexOf returns -1 and the whole text is returned.
	 */
	private String getMarketID() {
		String id = "";
		Object selected = marketType.getSelectedItem();
		String temp = selected == null ? null : selected.toString();
		if (temp != null && temp.trim().length() > 1) {
			int i = temp.indexOf(":");
			id = temp.substring(i + 1);
		}
		return id;
	}

	/**
	 * Parses 市场代码 from the last quantity reply; a missing or blank value gives 0.
	 */
	private int getMarketTypeID() {
		int id = 0;
		String temp = tradeInfo.get("市场代码");
		if (temp != null && temp.trim().length() > 0) {
			id = Integer.parseInt(temp);
		}
		return id;
	}

	/**
	 * Sends AskBuyNum with side F7 when subscribing, or AskSalNum with side F8 when redeeming, for
	 * the typed code and the selected account. When called from the watcher the amount field has
	 * just been cleared, so strPrice is empty.
	 */
	private void requestQuote() {
		showWaiting();
		m_TradeOper.cancelNet();
		String fundCode = fundCodeET.getText().toString();
		String strStkHolderCode = getMarketID();
		String strPrice = purchaseAmountET.getText().toString();
		String strOrderType = "0";
		String strSide;
		if (buySellIndex == 0) {
			strSide = "F7";
			m_TradeOper.AskBuyNum(userType, userName, password, fundCode,
					strStkHolderCode, strPrice, strSide, strOrderType, false,
					this);
		} else if (buySellIndex == 1) {
			strSide = "F8";
			m_TradeOper.AskSalNum(userType, userName, password, fundCode,
					strStkHolderCode, strPrice, strSide, strOrderType, false,
					this);
		}
	}

	/**
	 * Indeterminate, cancelable progress dialog stored in the inherited dialog field; receiveData
	 * calls closeWait when a reply arrives.
	 */
	public void showWaiting() {
		dialog = ProgressDialog.show(this,"","正在请求数据...", true, true);
	}

	/**
	 * Shows msg.obj as an alert; showError posts here so errors from receiveData reach the dialog
	 * through this Handler.
	 */
	private Handler showErrorHandler = new Handler() {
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
	 * Sets the title bar height for HVGA (30), SWVAG (70) and S4VGA (90); other screen types keep
	 * the layout's height.
	 */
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

}
