/*
 * Screen for converting shares of one fund into another fund. The user types or picks an outgoing
 * and an incoming six-digit fund code; each complete code starts a lookup, and a confirmed
 * conversion is sent as an order. Lookups and orders go through the shared m_TradeOper, whose
 * replies reach receiveData, which hands data and errors to Handlers that update the widgets.
 * outOrIn records which field the current lookup is for, and it is posted back with the reply: an
 * out-fund reply fills the name, company and available shares, while an in-fund reply is accepted
 * only when its company matches companyId. The in fund can be looked up only after the out fund
 * name is filled, and the order can be confirmed only once both names and an amount are present.
 */
package meldalix.tradeActivity;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.view.WindowManager;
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

import galtatra.viewActivity.HomeViewActivity;
import galtatra.viewActivity.R;

import java.util.Hashtable;

import tradeData.TradeHead;
import tradeData.TradeOper;
import tradeData.TradeOperCallBackListener;
import tradeData.TradeResultBodyPackBase;

import util.StringTools;

/**
 * 基金转换页面
 */
@SuppressLint("HandlerLeak")
public class TradeFundTransferActivity extends TradeGTActivity implements View.OnClickListener,
		TradeOperCallBackListener, AppOper {

	/**
	 * Session values read from the launching intent's extras and passed to every trade request and
	 * to the selection screens; they keep their defaults when no extras are given.
	 */
	private int userType = 0;
	private String userName = "";
	private String password = "";
	/**
	 * Company code of the outgoing fund; it starts as "1" and is replaced from each successful
	 * out-fund lookup. It is sent to the in-fund selection screen and with the order, and is
	 * compared against the in-fund reply.
	 */
	private String companyId = "1";

	/**
	 * Request codes for startActivityForResult: onActivityResult writes the picked code into the
	 * out field for REQUEST_0 and into the in field for any other code.
	 */
	private final int REQUEST_0 = 0;
	private final int REQUEST_1 = 1;

	private LinearLayout mLayout;
	private GridView mGridView;
	private PopupWindow popup;
	private ViewFlipper mViewFlipper;

	private GridView toolbarGrid;

	private final String[] menu_toolbar_name_array = new String[] { "主页",
			"自选", "资讯", "交易", "更多" };
	private final int[] menu_toolbar_image_array = new int[] {
			R.drawable.home, R.drawable.zixuan, R.drawable.info,
			R.drawable.trade, R.drawable.more, };

	private TextView maxTransferTV;// 可转换份额 输出TextView

	private EditText outFundCodeET;
	private EditText inFundCodeET;
	private EditText transferAmountET;// 输入转换份额

	private Button allButton;

	private Button outSelectButton;// 选择按钮
	private Button inSelectButton;// 选择按钮

	private TextView outFundNameTV;
	private TextView inFundNameTV;

	private Button confirm;// 确认
	private Button cancle;// 取消

	private int outOrIn = 0;// 查询请求的类型：0 转出基金，1 转入基金

	/**
	 * Rows of the last successful lookup reply, with row 0 holding field names; updateController
	 * reads them and rebuilds tradeInfo as a map from field name to value.
	 */
	private String[][] fundInfo;
	private Hashtable<String, String> tradeInfo = new Hashtable<String, String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			userType = bundle.getInt("userType");
			userName = bundle.getString("userName");
			password = bundle.getString("password");
		}

		setContentView(R.layout.trade_fundtransfer_layout);

		// One TradeOper is shared by lookups and orders; every request method calls cancelNet on
		// it before sending.
		m_TradeOper = new TradeOper();
		m_TradeOper.setPackType("R");

		backLogo = (ImageView) this.findViewById(R.id.backLogo);
		queryLogo = (ImageView) this.findViewById(R.id.queryLogo);
		backLogo.setOnTouchListener(this);
		queryLogo.setOnTouchListener(this);

		titleView = (TextView) this.findViewById(R.id.TitleText);
		titleView.setText("基金转换");

		outFundCodeET = (EditText) findViewById(R.id.outFundCodeET);
		outFundNameTV = (TextView) findViewById(R.id.outFundNameTV);

		inFundCodeET = (EditText) findViewById(R.id.inFundCodeET);
		inFundNameTV = (TextView) findViewById(R.id.inFundNameTV);

		maxTransferTV = (TextView) findViewById(R.id.maxTransferTV);
		transferAmountET = (EditText) findViewById(R.id.transferAmountET);

		outSelectButton = (Button) findViewById(R.id.outSelectButton);
		inSelectButton = (Button) findViewById(R.id.inSelectButton);
		allButton = (Button) findViewById(R.id.allButton);
		confirm = (Button) findViewById(R.id.confirm);
		cancle = (Button) findViewById(R.id.cancle);

		outSelectButton.setOnClickListener(this);
		inSelectButton.setOnClickListener(this);
		allButton.setOnClickListener(this);
		confirm.setOnClickListener(this);
		cancle.setOnClickListener(this);

		// Codes are capped at six characters, the length at which the watchers fire a lookup.
		outFundCodeET.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				6) });
		inFundCodeET.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				6) });
		// Any setText on these fields, including the one in onActivityResult, runs the watchers
		// and so can start a lookup.
		inFundCodeET.addTextChangedListener(inWatcher);
		outFundCodeET.addTextChangedListener(outWatcher);

		// popup

		initPopupMenu();

		// 底部tabbar

		toolbarGrid = (GridView) findViewById(R.id.GridView_toolbar);
		toolbarGrid.setBackgroundResource(R.drawable.bottom_bg);
		toolbarGrid.setNumColumns(5);
		toolbarGrid.setGravity(Gravity.CENTER);
		toolbarGrid.setHorizontalSpacing(5);
		toolbarGrid.setAdapter(getMenuAdapter(menu_toolbar_name_array,
				menu_toolbar_image_array));

		// Positions 0 to 3 open HomeViewActivity and finish this screen; positions 1 to 3 also
		// call OnAction on HomeInstance with 2, 0 and 1 respectively. Position 4 toggles the popup
		// menu.
		toolbarGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (position == 0) {
					Intent intent = new Intent();
					intent.setClass(TradeFundTransferActivity.this,
							HomeViewActivity.class);
					TradeFundTransferActivity.this.startActivity(intent);
					TradeFundTransferActivity.this.finish();
				} else if (position == 1) {
					Intent intent = new Intent();
					intent.setClass(TradeFundTransferActivity.this,
							HomeViewActivity.class);
					TradeFundTransferActivity.this.startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 2);
					TradeFundTransferActivity.this.finish();
				} else if (position == 2) {
					Intent intent = new Intent();
					intent.setClass(TradeFundTransferActivity.this,
							HomeViewActivity.class);
					TradeFundTransferActivity.this.startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 0);
					TradeFundTransferActivity.this.finish();
				} else if (position == 3) {
					Intent intent = new Intent();
					intent.setClass(TradeFundTransferActivity.this,
							HomeViewActivity.class);
					TradeFundTransferActivity.this.startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 1);
					TradeFundTransferActivity.this.finish();
				} else if (position == 4) {
					if (popup != null) {
						if (popup.isShowing()) {
							popup.dismiss();
						} else {
							// Offsetting by the toolbar height puts the popup's bottom edge just
							// above the toolbar instead of over it.
							int pos = toolbarGrid.getHeight();
							popup.showAtLocation(
									TradeFundTransferActivity.this
											.findViewById(R.id.scrollView),
									Gravity.BOTTOM, 0, pos);
						}
					}
				}
			}
		});
		// For screen types other than "WVAG", an empty message is posted to the inherited
		// reinitControlHandler.
		if (!AppInfo.SCREEN_TYPE.equals("WVAG")) {
			Message ms = new Message();
			reinitControlHandler.sendMessage(ms);
		}
	}

	/**
	 * Builds the focusable popup behind the toolbar's last item: a four-column grid inside a
	 * LinearLayout, which is the only child of a ViewFlipper. Each grid item opens
	 * HomeViewActivity, calls OnAction on HomeInstance with 4, 5, 6 or 3 by position, dismisses
	 * the popup and finishes this screen.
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

		String[] menu_itemname_array = new String[] { "全球市场", "客户服务", "我的空间",
				"综合选股" };
		int[] menu_icon_array = new int[] { R.drawable.zhanghuzhenduan,
				R.drawable.service_center, R.drawable.my_space,
				R.drawable.zonghexuangu, };

		mGridView.setAdapter(getMenuAdapter(menu_itemname_array, menu_icon_array));
		mGridView.setOnItemClickListener(new GridView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (position == 0) {
					Intent intent = new Intent();
					intent.setClass(TradeFundTransferActivity.this,
							HomeViewActivity.class);
					TradeFundTransferActivity.this.startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 4);
					popup.dismiss();
					TradeFundTransferActivity.this.finish();
				}

				if (position == 1) {
					Intent intent = new Intent();
					intent.setClass(TradeFundTransferActivity.this,
							HomeViewActivity.class);
					TradeFundTransferActivity.this.startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 5);
					popup.dismiss();
					TradeFundTransferActivity.this.finish();
				}

				if (position == 2) {
					Intent intent = new Intent();
					intent.setClass(TradeFundTransferActivity.this,
							HomeViewActivity.class);
					TradeFundTransferActivity.this.startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 6);
					popup.dismiss();
					TradeFundTransferActivity.this.finish();
				}

				if (position == 3) {
					Intent intent = new Intent();
					intent.setClass(TradeFundTransferActivity.this,
							HomeViewActivity.class);
					TradeFundTransferActivity.this.startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 3);
					popup.dismiss();
					TradeFundTransferActivity.this.finish();
				}
			}
		});

		mLayout.addView(mGridView);

		mViewFlipper.addView(mLayout);
		mViewFlipper.setFlipInterval(60000);

		popup = new PopupWindow(mViewFlipper,
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		popup.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.menu_bg));
		popup.setFocusable(true);
		popup.update();
	}

	@Override
	public void OnAction(BaseControl self, int iType, Object param) {

	}

	/**
	 * Receives replies to m_TradeOper requests along with the current operation type. Data rows
	 * come from m_sData. When that is null, the message is split on "\0" into a single row, kept
	 * only if it has at least two fields: "a\0b" gives the row {"a","b"}, while a message without
	 * a separator leaves info null.
	 */
	@Override
	public void receiveData(TradeHead tradeHead,
			TradeResultBodyPackBase tradeResultBody) {
		int index = m_TradeOper.getCurTradeOperType();
		String headCode = null;
		String msgCode = null;
		String[][] info = null;
		if (tradeResultBody != null) {
			headCode = tradeResultBody.m_sResultCode;
			msgCode = tradeResultBody.m_sResultMsg;
			info = tradeResultBody.m_sData;

			if (info == null) {
				info = new String[1][];
				info[0] = StringTools.split(msgCode, "\0");
				if (info[0] != null && info[0].length < 2) {
					info = null;
				}
			}
		}
		switch (index) {
		// 4115 and 4118 are handled alike as lookup replies: on code "0000" with data, the rows go
		// to fundInfo and outOrIn is posted to updateController to say which field they belong to.
		case 4115: {
			closeWait();
			if (!headCode.equals("0000")) {
				showError(msgCode);
			} else {
				if (info != null) {
					try {
						fundInfo = info;
						Message ms = new Message();
						ms.obj = outOrIn;
						updateController.sendMessage(ms);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}

			break;
		}

		case 4118: {
			closeWait();
			if (!headCode.equals("0000")) {
				showError(msgCode);
			} else {
				if (info != null) {
					try {
						fundInfo = info;
						Message ms = new Message();
						ms.obj = outOrIn;
						updateController.sendMessage(ms);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}
			break;
		}

		// This branch treats the reply as an order result. "0000" clears the form and shows the
		// message when data came back; "6013" asks for a second confirmation that resends through
		// requestOrderDataNoRisk; any other code is shown as an error.
		case 4116: {
			closeWait();
			if (headCode.equals("0000")) {
				try {
					clean();
					if (info != null) {
						showError(msgCode);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (headCode.equals("6013")) {
				showRiskConfirm(msgCode);
			} else {
				showError(msgCode);
			}

			break;
		}
		}
	}

	/**
	 * Drops the lookup rows and posts the "clean" marker, so updateController empties every field
	 * on its own thread.
	 */
	private void clean() {
		fundInfo = null;
		Message ms = new Message();
		ms.obj = "clean";
		updateController.sendMessage(ms);
	}

	@Override
	public void timeOut() {

	}

	@Override
	public void cancel() {

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.allButton:
			// Copies the available shares from the last out-fund lookup into the amount field.
			this.transferAmountET.setText(maxTransferTV.getText());
			break;
		case R.id.cancle:
			finish();
			break;
		// Names are filled only by successful lookups, so checking the names rather than the code
		// fields requires both funds to have been looked up. A summary of codes, names and amount
		// goes to a confirm dialog with risk false, so confirming calls requestOrderData.
		case R.id.confirm:
			StringBuffer sb = new StringBuffer();
			String outFundName = (String) this.outFundNameTV.getText();
			String inFundName = (String) this.inFundNameTV.getText();

			if (outFundName == null || outFundName.trim().length() < 1) {
				showAlertDialog("请输入正确的转出基金代码");
			} else {
				if (inFundName == null || inFundName.trim().length() < 1) {
					showAlertDialog("请输入正确的转入基金代码");
				} else {
					String transfer = this.transferAmountET.getText()
							.toString();
					if (transfer == null || transfer.trim().length() < 1) {
						showAlertDialog("请输入转换份额");
					} else {
						sb.append("基金操作 ：基金转换");
						sb.append("\n转出基金代码："
								+ outFundCodeET.getText().toString());
						sb.append("\n转出基金名称：" + this.outFundNameTV.getText());

						sb.append("\n转入基金代码："
								+ inFundCodeET.getText().toString());
						sb.append("\n转入基金名称：" + this.inFundNameTV.getText());
						sb.append("\n转换份额："
								+ this.transferAmountET.getText().toString());

						showConfirmDialog("请确认您的操作", sb.toString(), false);
					}
				}
			}
			break;
		case R.id.outSelectButton:
			// Keeps the soft keyboard hidden whenever this window regains focus, as on return from
			// the selection screen.
			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			Intent intent = new Intent();
			Bundle a_bundle = new Bundle();
			// Opens the share query as a picker; its result comes back under REQUEST_0 and fills
			// the out-fund code.
			a_bundle.putInt("index", TradeQueryResultActivity.FUND_SHARE_QUERY);
			a_bundle.putString("sell&buy", "fundTransferSelect");

			a_bundle.putInt("userType", userType);
			a_bundle.putString("userName", userName);
			a_bundle.putString("password", password);

			intent.putExtras(a_bundle);

			intent.setClass(this, TradeQueryResultActivity.class);
			startActivityForResult(intent, REQUEST_0);
			break;
		case R.id.inSelectButton:
			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

			// The in-fund picker needs the out fund first, because it is passed companyId, which
			// comes from the out-fund lookup.
			String outCode = (String) this.outFundNameTV.getText();
			if (outCode == null || outCode.trim().length() < 1) {
				showAlertDialog("请先输入正确的转出基金代码");
			} else {
				Intent intent2 = new Intent();
				Bundle a_bundle2 = new Bundle();
				a_bundle2.putInt("index", TradeQueryResultActivity.FUND_TRANSFER_IN);
				a_bundle2.putString("sell&buy", "fundTransferSelect");
				a_bundle2.putString("companyId", this.companyId);

				a_bundle2.putInt("userType", userType);
				a_bundle2.putString("userName", userName);
				a_bundle2.putString("password", password);

				intent2.putExtras(a_bundle2);
				intent2.setClass(this, TradeQueryResultActivity.class);
				startActivityForResult(intent2, REQUEST_1);
			}
			break;
		}

	}

	/**
	 * Routes the risk prompt through riskConfirmHandler, so the dialog is built on that handler's
	 * thread and not inside the reply callback.
	 */
	private void showRiskConfirm(String msg) {
		Message ms = new Message();
		ms.obj = msg;
		riskConfirmHandler.sendMessage(ms);
	}

	private Handler riskConfirmHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			showConfirmDialog("提示", msg.obj.toString(), true);
		}

	};

	/**
	 * Sends the same order as requestOrderData but with curOperType "1". It is reached only when
	 * the user accepts the prompt shown for a "6013" reply.
	 */
	private void requestOrderDataNoRisk() {
		showWaiting();

		m_TradeOper.cancelNet();

		try {
			String fromCcfNo = this.outFundCodeET.getText().toString();
			String toCcfNo = this.inFundCodeET.getText().toString();
			String cpNo = this.companyId;
			String transferNum = this.transferAmountET.getText().toString();
			String curCode = "";
			String curOperType = "1";
			String txPwd = "0";
			String kHNO = "";
			m_TradeOper.AskFundOrder(this.userType, this.userName,
					this.password, "3", cpNo, fromCcfNo, toCcfNo, transferNum,
					curCode, curOperType, txPwd, kHNO, this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows a yes/no dialog. Yes sets the result to -1 (Activity.RESULT_OK) and sends the order,
	 * with risk choosing requestOrderDataNoRisk over requestOrderData. No only sets the result to
	 * 0 (RESULT_CANCELED).
	 */
	public void showConfirmDialog(String title, String strInfo,
			final boolean risk) {
		final boolean riskFlag = risk;
		new AlertDialog.Builder(this)
				.setTitle(title)
				.setMessage(strInfo)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								TradeFundTransferActivity.this.setResult(-1);
								if (riskFlag) {
									requestOrderDataNoRisk();
								} else {
									requestOrderData();
								}
							}
						})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						TradeFundTransferActivity.this.setResult(0);
					}
				}).show();
	}

	/**
	 * Sends the conversion order built from the current field values with curOperType "0".
	 * cancelNet first drops any pending lookup, and the reply comes back to receiveData.
	 */
	private void requestOrderData() {
		showWaiting();

		m_TradeOper.cancelNet();

		try {
			String fromCcfNo = this.outFundCodeET.getText().toString();
			String toCcfNo = this.inFundCodeET.getText().toString();
			String cpNo = this.companyId;
			String transferNum = this.transferAmountET.getText().toString();
			String curCode = "";
			String curOperType = "0";
			String txPwd = "0";
			String kHNO = "";
			m_TradeOper.AskFundOrder(this.userType, this.userName,
					this.password, "3", cpNo, fromCcfNo, toCcfNo, transferNum,
					curCode, curOperType, txPwd, kHNO, this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Takes the code picked on a selection screen when it returns RESULT_OK with data; any other
	 * result is ignored.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null) {
			switch (resultCode) {
			case Activity.RESULT_OK:
				String fundCode = data.getExtras().getString("fundCode");
				// Left-pads with zeros to six digits: "1234" gives less = 2 and "001234". The
				// setText below then runs the field's watcher, which starts the lookup because the
				// length is six.
				if (fundCode.length() < 6) {
					int less = 6 - fundCode.length();
					fundCode = "000000".substring(0, less).concat(fundCode);
				}
				if (fundCode != null) {
					if (requestCode == REQUEST_0) {
						outFundCodeET.setText(fundCode);
					} else {
						inFundCodeET.setText(fundCode);
					}
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Runs on the thread that created this Handler. A "clean" message empties the form; any other
	 * message carries outOrIn as an Integer and reads fundInfo.
	 */
	private Handler updateController = new Handler() {
		public void handleMessage(Message ms) {
			if (!"clean".equals(ms.obj)) {
				// Row 0 seeds each field name with "", then each later row overwrites values by
				// column, so the last row wins. For example,
				// {{"基金名称","可用份额"},{"A","100"},{"B","200"}} leaves 基金名称=B and 可用份额=200.
				tradeInfo.clear();
				// 第一行为字段名，其余行按字段名存入
				for (int i = 0; i < fundInfo.length; i++) {
					String[] temp = (String[]) fundInfo[i];
					for (int j = 0; j < temp.length; j++) {
						if (i < 1) {
							tradeInfo.put(temp[j], "");
						} else {
							tradeInfo.put(fundInfo[0][j], temp[j]);
						}
					}
				}
				// Out-fund reply: stores the company code and shows the name and available shares.
				// It returns early so the in-fund branch is not checked.
				if (ms.obj != null && ((Integer) ms.obj).intValue() == 0) {
					if (tradeInfo != null && tradeInfo.size() > 0) {
						companyId = tradeInfo.get("基金公司代码");
						outFundNameTV.setText(tradeInfo.get("基金名称"));
						maxTransferTV
								.setText(tradeInfo.get("可用份额"));
					}
					return;
				}
				// In-fund reply: the name is shown only when its "公司代码" equals companyId from the
				// out fund. Otherwise the name is cleared and an error is shown, which keeps
				// confirm blocked.
				if (ms.obj != null && ((Integer) ms.obj).intValue() == 1) {
					if (tradeInfo != null && tradeInfo.size() > 0) {
						if (companyId.equals(tradeInfo
								.get("公司代码"))) {
							inFundNameTV
									.setText(tradeInfo.get("基金名称"));
						} else {
							inFundNameTV.setText("");
							showError("不能转换为该基金");
						}
					}
				}

			} else {
				// Cancels any pending request and clears every field; clearing the two code fields
				// also runs their watchers.
				m_TradeOper.cancelNet();
				outFundCodeET.setText("");
				outFundNameTV.setText("");
				inFundNameTV.setText("");
				inFundCodeET.setText("");
				maxTransferTV.setText("");
				transferAmountET.setText("");
			}
		}
	};

	/**
	 * Looks up the out fund once six characters are present. resetFlag records that the current
	 * text started a lookup, so the next edit cancels it and clears every dependent field,
	 * including the in code. For example, typing the sixth digit sends a request; deleting one
	 * digit then clears the fields and, at length five, sends nothing.
	 */
	private TextWatcher outWatcher = new TextWatcher() {
		boolean resetFlag = false;

		@Override
		public void afterTextChanged(Editable s) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (resetFlag) {
				m_TradeOper.cancelNet();

				outFundNameTV.setText("");
				// Clearing the in code here also runs inWatcher.
				inFundCodeET.setText("");
				inFundNameTV.setText("");
				maxTransferTV.setText("");
				transferAmountET.setText("");
			}

			resetFlag = false;

			if (s.length() == 6) {
				outOrIn = 0;
				requestQuote();
				resetFlag = true;
			}
		}
	};

	/**
	 * Uses the same pattern for the in fund but clears only its own name and the amount. A
	 * six-character code is looked up only when the out fund name is already filled; otherwise an
	 * alert is shown and resetFlag stays false.
	 */
	private TextWatcher inWatcher = new TextWatcher() {
		boolean resetFlag = false;

		@Override
		public void afterTextChanged(Editable s) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (resetFlag) {
				m_TradeOper.cancelNet();

				inFundNameTV.setText("");
				transferAmountET.setText("");
			}

			resetFlag = false;

			if (s.length() == 6) {
				String outFundName = (String) outFundNameTV.getText();
				if (outFundName == null || outFundName.trim().length() < 1) {
					showAlertDialog("请先输入正确的转出基金代码");
				} else {
					outOrIn = 1;
					requestQuote();
					resetFlag = true;
				}
			}
		}
	};

	/**
	 * Shows alerts on this handler's thread; showError posts to it from receiveData and from
	 * updateController.
	 */
	private Handler showErrorHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			showAlertDialog(msg.obj.toString());
		}

	};

	/**
	 * outOrIn must be set before calling. It picks the request here and is posted back with the
	 * reply to updateController. cancelNet is called first, so the earlier request is dropped
	 * before the new one is sent.
	 */
	private void requestQuote() {

		showWaiting();

		m_TradeOper.cancelNet();
		if (outOrIn == 0) { // 请求基金info的
			String fundCode = this.outFundCodeET.getText().toString();
			m_TradeOper.AskFundRequest(this.userType, this.userName,
					this.password, "", fundCode, 0, 0, this);
		} else if (outOrIn == 1) {
			String fundCode = this.inFundCodeET.getText().toString();
			m_TradeOper.AskFundProductsRequest(this.userType, this.userName,
					this.password, "", "", fundCode, 0, 0, this);
		}
	}

	/**
	 * Opens a cancelable progress dialog stored in the inherited dialog field; receiveData closes
	 * it with closeWait.
	 */
	public void showWaiting() {
		dialog = ProgressDialog.show(this, "", "正在请求数据...", true, true);
	}

	private void showError(String info) {
		Message ms = new Message();
		ms.obj = info;
		showErrorHandler.sendMessage(ms);
	}

	/**
	 * Sets the title bar height for the "HVGA", "SWVAG" and "S4VGA" screen types; any other type
	 * keeps the layout's own height.
	 */
	@Override
	protected void reinitControlsSize() {
		LinearLayout lyTitle = (LinearLayout) findViewById(R.id.MyTitleLayout);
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
