/*
 * Runs a screen for booking a cash withdrawal against a fund code, chaining three trade requests
 * through one TradeOper. When the code spinner reports a selection, a reserve-date query is sent.
 * Its reply fills the date spinner and then starts an available-funds query, whose reply fills the
 * balance label. Confirm validates the input, shows a summary dialog and submits the order.
 * receiveData routes every reply by the operation type that TradeOper reports, caches the result
 * tables and hands UI updates to Handlers keyed by string tags.
 */
package meldalix.tradeActivity.cash;

import android.annotation.SuppressLint;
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

import meldalix.tradeActivity.TradeGTActivity;

import galtatra.viewActivity.HomeViewActivity;
import galtatra.viewActivity.R;

import tradeData.TradeHead;
import tradeData.TradeOper;
import tradeData.TradeOperCallBackListener;
import tradeData.TradeResultBodyPackBase;

import util.StringTools;

@SuppressLint("HandlerLeak")
public class CashBookingActivity extends TradeGTActivity implements
		View.OnClickListener, TradeOperCallBackListener {
	// 底部导航菜单
	private ViewFlipper mViewFlipper;
	private LinearLayout mLayout;// 单个主页菜单
	private GridView mGridView;// 显示菜单的图标和文字
	private PopupWindow popup;

	private GridView toolbarGrid;

	// tabbar menu string
	private final String[] menu_toolbar_name_array = { "主页", "自选",
			"资讯", "交易", "更多" };
	/**
	 * Parallel to menu_toolbar_name_array: index i gives the icon for the i-th of the five toolbar
	 * cells, and onItemClick branches on that same index.
	 */
	private final int[] menu_toolbar_image_array = { R.drawable.home,
			R.drawable.zixuan, R.drawable.info, R.drawable.trade,
			R.drawable.more };

	private Button cancle, confirm;

	private Spinner cashCodeSpinner, cashDateSpinner;
	private TextView cashNameTV, cashAvailableTV;
	private EditText cashAmountET;

	private int userType = 0;// 交易类型
	private String userName = "";// 资金账号
	private String password = "";// 交易密码

	/**
	 * Used as the Context inside the anonymous Handler below, where a bare this would mean the
	 * Handler.
	 */
	private CashBookingActivity instance = this;

	/**
	 * cashName and cashCode are parallel arrays: the code spinner shows cashCode, and the selected
	 * position indexes cashName for the label.
	 */
	private String[] cashName = new String[] { "金中投聚金利" };
	private String[] cashCode = new String[] { "A60008" };

	/**
	 * Result tables from the date and fund queries. Row 0 holds the column headers, and later rows
	 * hold values looked up by header position.
	 */
	private String[][] dateInfo = null;
	private String[][] fundInfo = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without extras, the type stays 0 and the account and password stay empty strings, and
		// those values go into every request.
		Bundle b = getIntent().getExtras();
		if (b != null) {
			userType = b.getInt("userType");
			userName = b.getString("userName");
			password = b.getString("password");
		}
		setContentView(R.layout.cash_booking_layout);

		// One TradeOper serves all three requests, so getCurTradeOperType in receiveData tells
		// which reply has arrived.
		m_TradeOper = new TradeOper();
		m_TradeOper.setPackType("R");

		backLogo = (ImageView) findViewById(R.id.backLogo);
		queryLogo = (ImageView) findViewById(R.id.queryLogo);
		backLogo.setOnTouchListener(this);
		queryLogo.setOnTouchListener(this);
		
		titleView = (TextView) findViewById(R.id.TitleText);
		titleView.setText("预约取款");
		
		cashNameTV = (TextView) findViewById(R.id.cashNameTV);
		cashCodeSpinner = (Spinner) findViewById(R.id.cashCodeSpinner);
		cashDateSpinner = (Spinner) findViewById(R.id.cashDateSpinner);
		cashAvailableTV = (TextView) findViewById(R.id.cashAvailableTV);
		cashAmountET = (EditText) findViewById(R.id.cashAmountET);

		confirm = (Button) findViewById(R.id.confirm);
		cancle = (Button) findViewById(R.id.cancle);

		confirm.setOnClickListener(this);
		cancle.setOnClickListener(this);

		// 添加选择监听
		cashCodeSpinner.setOnItemSelectedListener(myListener);
		// 使用ArrayAdapter加装数据
		ArrayAdapter<String> allKAdp = new ArrayAdapter<String>(this,
				R.layout.my_simple_spinner_item, cashCode);
		allKAdp.setDropDownViewResource(R.layout.my_simple_spinner_dropdown_item);
		// Setting the adapter gives the spinner an initial selection, which fires myListener and
		// starts the date query without user action.
		cashCodeSpinner.setAdapter(allKAdp);

		// 底部导航
		initPopupMenu();
		toolbarGrid = (GridView) findViewById(R.id.GridView_toolbar);
		toolbarGrid.setBackgroundResource(R.drawable.bottom_bg);
		toolbarGrid.setNumColumns(5);
		toolbarGrid.setGravity(Gravity.CENTER);
		toolbarGrid.setHorizontalSpacing(5);
		toolbarGrid.setAdapter(getMenuAdapter(menu_toolbar_name_array,
				menu_toolbar_image_array));
		toolbarGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Cell 0 only returns home. Cells 1 to 3 also call OnAction on the shared
				// HomeViewActivity instance with a different last argument, and cell 4 toggles the
				// popup menu instead of leaving.
				if (arg2 == 0) {
					Intent intent = new Intent();
					intent.setClass(CashBookingActivity.this, HomeViewActivity.class);
					startActivity(intent);
					finish();
				}
				else if (arg2 == 1) {
					Intent intent = new Intent();
					intent.setClass(CashBookingActivity.this, HomeViewActivity.class);
					startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 2);
					finish();
				} 
				else if (arg2 == 2) {
					Intent intent = new Intent();
					intent.setClass(CashBookingActivity.this, HomeViewActivity.class);
					startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 0);
					finish();
				} 
				else if (arg2 == 3) {
					Intent intent = new Intent();
					intent.setClass(CashBookingActivity.this, HomeViewActivity.class);
					startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 1);
					finish();
				} 
				else if (arg2 == 4) {
					if(popup != null)
					{
						if(popup.isShowing())
						{
							popup.dismiss();
						}
						else
						{
							// Passing the toolbar height as the y offset with BOTTOM gravity
							// places the popup just above the toolbar.
							int pos = toolbarGrid.getHeight();
							popup.showAtLocation(findViewById(R.id.scrollView), Gravity.BOTTOM, 0, pos);
						}
					}
				}

			}
		});

		// Screen types other than WVAG post to the inherited reinitControlHandler to trigger size
		// adjustment.
		if (!AppInfo.SCREEN_TYPE.equals("WVAG")) {
			Message ms = new Message();
			reinitControlHandler.sendMessage(ms);
		}
	}

	/**
	 * Builds the "more" popup once: a four-column grid inside a LinearLayout inside a ViewFlipper.
	 * Each item dismisses the popup, opens the home activity, calls OnAction with its own code and
	 * finishes this screen.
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

		mGridView
				.setAdapter(getMenuAdapter(new String[] { "全球市场",
						"客户服务", "我的空间", "综合选股" },
						new int[] { R.drawable.zhanghuzhenduan,
								R.drawable.service_center, R.drawable.my_space,
								R.drawable.zonghexuangu}));

		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				if (arg2 == 0) {
					Intent intent = new Intent();
					intent.setClass(CashBookingActivity.this, HomeViewActivity.class);
					startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 4);
					popup.dismiss();

					finish();
				}
				if (arg2 == 1) {
					Intent intent = new Intent();
					intent.setClass(CashBookingActivity.this, HomeViewActivity.class);
					startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 5);
					popup.dismiss();

					finish();
				}
				if (arg2 == 2) {
					Intent intent = new Intent();
					intent.setClass(CashBookingActivity.this, HomeViewActivity.class);
					startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 6);
					popup.dismiss();

					finish();
				}
				if (arg2 == 3) {
					Intent intent = new Intent();
					intent.setClass(CashBookingActivity.this, HomeViewActivity.class);
					startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 3);
					popup.dismiss();

					finish();
				}
			}
		});

		mLayout.addView(mGridView);

		mViewFlipper.addView(mLayout);
		mViewFlipper.setFlipInterval(60000);// 每界面60s自动切换间隔
		popup = new PopupWindow(mViewFlipper, ViewGroup.LayoutParams.FILL_PARENT,// 实例化popwindow
				ViewGroup.LayoutParams.WRAP_CONTENT);
		popup.setBackgroundDrawable(this.getResources().getDrawable(
				R.drawable.menu_bg));
		popup.setFocusable(true);
		popup.update();
	}

	@Override
	public void receiveData(TradeHead tradeHead,
			TradeResultBodyPackBase tradeResultBodyPackBase) {
		// The operation type is read from TradeOper, not from the reply, so it names whichever
		// request was issued last.
		int index = m_TradeOper.getCurTradeOperType();
		String headCode = null, msgCode = null;
		String[][] info = null;
		if (tradeResultBodyPackBase != null) {
			headCode = tradeResultBodyPackBase.m_sResultCode;
			msgCode = tradeResultBodyPackBase.m_sResultMsg;
			info = tradeResultBodyPackBase.m_sData;
			// When the reply has no table, the message is split on NUL characters into a single
			// row. If that row has fewer than two fields, info becomes null and the success
			// branches below skip their update.
			if (info == null) {
				info = new String[][] { StringTools.split(msgCode, "\0") };
				if (info[0] != null && info[0].length < 2) {
					info = null;
				}
			}
		}
		switch (index) {
		// 可预约日期查询
		case 4168:

			closeWait();
			m_TradeOper.cancelNet();

			// "0000" marks success. Any other code shows the message through showErrorHandler.
			if (headCode.equals("0000")) {
				if (info != null) {
					try {
						dateInfo = info;

						Message ms = new Message();
						ms.obj = "date";
						updateControlHandler.sendMessage(ms);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else {
				showError(msgCode);
			}

			break;
		// 资金查询
		case 4100:

			closeWait();
			m_TradeOper.cancelNet();

			if (headCode.equals("0000")) {
				if (info != null) {
					try {
						fundInfo = info;

						Message ms = new Message();
						ms.obj = "fund";
						updateControlHandler.sendMessage(ms);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			} else {
				showError(msgCode);
			}

			break;
		// 预约取款提交
		case 4166:

			closeWait();
			m_TradeOper.cancelNet();

			// On success the cached tables and input fields are cleared, and the server message is
			// shown as a notice.
			if (headCode.equals("0000")) {
				try {							
					clean();

					Message ms = new Message();
					ms.obj = msgCode;
					alertNoticeHandler.sendMessage(ms);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				showError(msgCode);
			}

			break;
		default:
			break;
		}
	}

	/**
	 * Clears both cached tables, then posts "clean" so the balance and amount fields are emptied
	 * on the Handler's thread.
	 */
	private void clean() {
		dateInfo = null;
		fundInfo = null;
		
		Message ms = new Message();
		ms.obj = "clean";
		updateControlHandler.sendMessage(ms);
	}

	/**
	 * Called only after the date spinner is filled, so the date query and fund query never run at
	 * the same time on m_TradeOper.
	 */
	private void requestFund() {
		showWaiting();
		// 查询可用资金
		m_TradeOper.AskFund(userType, userName, password, this);
	}

	@Override
	public void onClick(View v) {

		int viewId = v.getId();
		switch (viewId) {
		case R.id.confirm:
			StringBuffer sb = new StringBuffer();

			// A null selection means no dates have been loaded, because the date spinner has no
			// adapter until the date reply arrives.
			if (cashDateSpinner.getSelectedItem() == null) {
				showAlertDialog("请选择预约日期");

				return;
			}
			String date = cashDateSpinner.getSelectedItem().toString();
			String amount = cashAmountET.getText().toString();

			// Whitespace-only input is rejected, but the untrimmed text is what requestOrderData
			// sends.
			if (amount == null || amount.trim().length() < 1) {
				showAlertDialog("请输入预约金额");

				return;
			}

			// For date D and amount 100, the dialog reads "预约日期：D" on one line and "预约金额：100元" on
			// the next.
			sb.append("预约日期：" + date).append("\n预约金额：" + amount + "元");

			showConfirmDialog("请确认您的操作", sb.toString());

			break;
		case R.id.cancle:

			finish();

			break;
		default:
			break;
		}
	}

	/**
	 * Only the positive button submits. It sets RESULT_OK and sends the order. The negative button
	 * only sets RESULT_CANCELED and leaves the form as it is.
	 */
	public void showConfirmDialog(String title, String content) {
		new AlertDialog.Builder(this).setTitle(title).setMessage(content)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						CashBookingActivity.this.setResult(RESULT_OK);
						requestOrderData();

					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						CashBookingActivity.this.setResult(RESULT_CANCELED);

					}
				}).show();
	}

	/**
	 * These Handlers are created with the activity on the main thread, so handleMessage updates
	 * views there whatever thread receiveData runs on.
	 */
	private Handler alertNoticeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			showAlertDialog((String) msg.obj);
		}
	};

	// 请求预约取款提交
	private void requestOrderData() {
		showWaiting();

		try {
			// Sends the order with a fixed "0" argument and with the current code, date and amount
			// text read from the views at the moment of submission.
			m_TradeOper
					.askReserveOrder(userType, userName, password, "0",
							cashCodeSpinner.getSelectedItem().toString(),
							cashDateSpinner.getSelectedItem().toString(),
							cashAmountET.getText().toString(), this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private AdapterView.OnItemSelectedListener myListener = new AdapterView.OnItemSelectedListener() {
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {

			// Every selection, including the initial one, updates the name label and reloads the
			// dates for that code.
			if (position >= 0) {
				cashNameTV.setText(cashName[position]);
			}
			requestDate();
		}

		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

	@Override
	public void cancel() {

	}

	@Override
	public void timeOut() {

	}

	// 获取预约取款可预约日期
	private void requestDate() {
		// cancelNet is called on the shared TradeOper before the date query is sent.
		showWaiting();
		m_TradeOper.cancelNet();
		String fundCode = cashCodeSpinner.getSelectedItem().toString();
		m_TradeOper.askReserveDateQuery(userType, userName, password, fundCode,
				1, 10, this);
	}

	private Handler updateControlHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if ("date".equals(msg.obj)) {
				// Scans header row 0 for the "预约日期" column. For example, a table of a header row
				// plus two data rows gives a two-entry date array taken from that column.
				int j = 0;
				for (; j < dateInfo[0].length; j++) {
					if (dateInfo[0][j].equals("预约日期")) {
						break;
					}
				}
				int size = dateInfo.length;
				String[] date = new String[size - 1];
				for (int i = 0; i < size - 1; i++) {
					date[i] = dateInfo[i + 1][j];
				}
				// 使用ArrayAdapter加装数据
				ArrayAdapter<String> allKAdp = new ArrayAdapter<String>(
						instance, R.layout.my_simple_spinner_item, date);
				allKAdp.setDropDownViewResource(R.layout.my_simple_spinner_dropdown_item);
				cashDateSpinner.setAdapter(allKAdp);
				// Fund query starts only after the dates are shown, chaining the second request
				// onto the first reply.
				requestFund();
			} else if ("fund".equals(msg.obj)) {
				// Finds the "可用资金" column in the header row and shows the value from the first
				// data row only. A table with just the header row leaves the label unchanged.
				int j = 0;
				for (; j < fundInfo[0].length; j++) {
					if (fundInfo[0][j].equals("可用资金")) {
						break;
					}
				}
				if (fundInfo.length > 1) {
					cashAvailableTV.setText(fundInfo[1][j]);
				}
			} else if ("clean".equals(msg.obj)) {
				cashAvailableTV.setText("");
				cashAmountET.setText("");
			}
		}
	};

	/**
	 * Stores the progress dialog in the inherited dialog field. Each reply case in receiveData
	 * calls closeWait before handling the result.
	 */
	public void showWaiting() {
		dialog = ProgressDialog.show(this, "", "正在请求数据...", true, true);
	}

	private Handler showErrorHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			CashBookingActivity.this.showAlertDialog(msg.obj.toString());
		}
	};

	/**
	 * Sends the error text through showErrorHandler so the alert is built in that Handler's
	 * handleMessage.
	 */
	private void showError(String info) {
		Message msg = new Message();
		msg.obj = info;
		showErrorHandler.sendMessage(msg);
	}

	@SuppressLint("HandlerLeak")
	@Override
	protected void reinitControlsSize() {
		LinearLayout lyTitle = (LinearLayout) this
				.findViewById(R.id.MyTitleLayout);
		ViewGroup.LayoutParams lp_lyTitle = lyTitle.getLayoutParams();
		// Only HVGA, SWVAG and S4VGA get a fixed title height of 30, 70 or 90. Any other screen
		// type keeps the height from the layout.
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
