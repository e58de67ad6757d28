/*
 * Screen for changing a booked cash withdrawal. onCreate reads the account credentials and booking
 * fields from the intent extras, fills the form, builds the bottom toolbar and the "more" popup,
 * then requests fund data. receiveData branches on the current trade operation type: a fund reply
 * fills the available-funds label, and a booking reply clears the form and shows a notice whose OK
 * button opens the booking query list. The modify button checks the amount, asks for confirmation,
 * and only then sends the request. UI changes after a reply are posted as Messages to Handlers
 * instead of being made inside receiveData.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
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

/**
 * 修改预约取款
 */
@SuppressLint("HandlerLeak")
public class CashBookingModifyActivity extends TradeGTActivity implements
		View.OnClickListener, TradeOperCallBackListener {
	
	private TextView cashNameTV;

	private TextView cashCodeTV;

	private TextView cashDateTV;

	private TextView cashAvailableTV;

	private EditText cashAmountET;
	
	private Button modify;
	
	private Button cancle;
	
	private GridView mGridView;
	private LinearLayout mLayout;
	private ViewFlipper mViewFlipper;
	private PopupWindow popup;
	private GridView toolbarGrid;
	/**
	 * Credentials copied from the extras. They are passed to every trade request and forwarded to
	 * the booking query screen.
	 */
	private int userType = 0;
	private String userName = "";
	private String password = "";
	
	/**
	 * Booking fields from the extras. Only the amount is editable; code and date are sent
	 * unchanged with the modify request.
	 */
	private String name = "";
	private String code = "";
	private String date = "";
	private String amount = "";

	/**
	 * Parallel to the image array below; the toolbar click position indexes both.
	 */
	private final String[] menu_toolbar_name_array
	= { "主页", "自选", "资讯", "交易", "更多" };

private final int[] menu_toolbar_image_array 
	= { R.drawable.home, R.drawable.zixuan, R.drawable.info, R.drawable.trade, R.drawable.more };

	/**
	 * Last fund reply. Row 0 holds column labels and row 1 holds the matching values, as read by
	 * updateControlHandler. clean resets it to null.
	 */
	private String[][] fundInfo = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		// Without extras the defaults stay: userType 0 and empty strings.
		if(bundle != null){
			userType = bundle.getInt("userType");
			userName = bundle.getString("userName");
			password = bundle.getString("password");
			
			name = bundle.getString("name");
			code = bundle.getString("code");
			date = bundle.getString("date");
			amount = bundle.getString("amount");
		}
		this.setContentView(R.layout.cash_booking_modify_layout);

		m_TradeOper = new TradeOper();
		m_TradeOper.setPackType("R");
		
		backLogo = (ImageView) this.findViewById(R.id.backLogo);
		queryLogo = (ImageView) this.findViewById(R.id.queryLogo);
		
		// The activity itself receives touch events for both title icons.
		backLogo.setOnTouchListener(this);
		queryLogo.setOnTouchListener(this);
		
		titleView = (TextView) this.findViewById(R.id.TitleText);
		titleView.setText("修改预约取款");
		
		// 初始化界面
		cashNameTV = (TextView)findViewById(R.id.cashNameTV);
		cashCodeTV = (TextView)findViewById(R.id.cashCodeTV);
		cashDateTV = (TextView)findViewById(R.id.cashDateTV);
		cashAvailableTV = (TextView)findViewById(R.id.cashAvailableTV);
		cashAmountET = (EditText)findViewById(R.id.cashAmountET);
		
		modify = (Button)findViewById(R.id.modify);
		cancle = (Button)findViewById(R.id.cancle);
		
		cashNameTV.setText(name);
		cashCodeTV.setText(code);
		cashDateTV.setText(date);
		cashAmountET.setText(amount);
		
		modify.setOnClickListener(this);
		cancle.setOnClickListener(this);
		
		this.initPopupMenu();
		
		toolbarGrid = (GridView) findViewById(R.id.GridView_toolbar);
		toolbarGrid.setBackgroundResource(R.drawable.bottom_bg);
		toolbarGrid.setNumColumns(5);
		toolbarGrid.setGravity(Gravity.CENTER);
		toolbarGrid.setHorizontalSpacing(5);
		toolbarGrid.setAdapter(getMenuAdapter(
				menu_toolbar_name_array, menu_toolbar_image_array));
		toolbarGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Positions 0–4 follow menu_toolbar_name_array. Positions 1–3 open the home screen
				// and then pass a different third argument to OnAction. Every branch except 4
				// finishes this screen.
				if (arg2 == 0) {
					Intent intent = new Intent();
					intent.setClass(CashBookingModifyActivity.this,
							HomeViewActivity.class);
					startActivity(intent);
					finish();
				} else if (arg2 == 1) {
					Intent intent = new Intent();
					intent.setClass(CashBookingModifyActivity.this,
							HomeViewActivity.class);
					startActivity(intent);

					HomeViewActivity.HomeInstance.OnAction(null, 1, 2);

					finish();
				} else if (arg2 == 2) {
					Intent intent = new Intent();
					intent.setClass(CashBookingModifyActivity.this,
							HomeViewActivity.class);
					startActivity(intent);

					HomeViewActivity.HomeInstance.OnAction(null, 1, 0);

					finish();
				} else if (arg2 == 3) {
					Intent intent = new Intent();
					intent.setClass(CashBookingModifyActivity.this,
							HomeViewActivity.class);
					startActivity(intent);

					HomeViewActivity.HomeInstance.OnAction(null, 1, 1);

					finish();
				} else if (arg2 == 4) {
					// Position 4 toggles the popup. The popup is shown at bottom gravity (80) and
					// raised by the toolbar height so it sits just above the toolbar.
					if (popup != null) {
						if (popup.isShowing()) {
							popup.dismiss();
						} else {
							int pos = toolbarGrid.getHeight();
							popup.showAtLocation(
									findViewById(R.id.scrollView), 80,
									0, pos);
						}
					}
				}
			}
		});
		
		// The size adjustment is posted for every screen type except "WVAG".
		if (!AppInfo.SCREEN_TYPE.equals("WVAG")) {
			Message ms = new Message();
			reinitControlHandler.sendMessage(ms);
		}
		
		//查询可用资金
		requestFund();
	}
	
	/**
	 * Builds a single-page popup with a 4-column grid. Each of its 4 entries opens the home screen
	 * with its own OnAction code, dismisses the popup and finishes.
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
		mGridView.setAdapter(getMenuAdapter(
				new String[] {"全球市场", "客户服务", "我的空间", "综合选股"},
				new int[] {R.drawable.zhanghuzhenduan, R.drawable.service_center, R.drawable.my_space, R.drawable.zonghexuangu}));
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				if(arg2 == 0)
				{
					Intent intent = new Intent();
					intent.setClass( CashBookingModifyActivity.this, HomeViewActivity.class);
					startActivity(intent);
					
					HomeViewActivity.HomeInstance.OnAction(null, 1, 4);
					
					popup.dismiss();
					finish();
				}
				if(arg2 == 1)
				{
					Intent intent = new Intent();
					intent.setClass( CashBookingModifyActivity.this, HomeViewActivity.class);
					startActivity(intent);
					
					HomeViewActivity.HomeInstance.OnAction(null, 1, 5);
					
					popup.dismiss();
					finish();
				}
				if(arg2 == 2)
				{
					Intent intent = new Intent();
					intent.setClass( CashBookingModifyActivity.this, HomeViewActivity.class);
					startActivity(intent);
					
					HomeViewActivity.HomeInstance.OnAction(null, 1, 6);
					
					popup.dismiss();
					finish();
				}
				if(arg2 == 3)
				{
					Intent intent = new Intent();
					intent.setClass( CashBookingModifyActivity.this, HomeViewActivity.class);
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
		popup.setBackgroundDrawable(getResources().getDrawable(R.drawable.menu_bg));
		// Focusable so the popup receives key and touch input while it is open.
		popup.setFocusable(true);
		popup.update();
	}
	
	@Override
	public void receiveData(TradeHead tradeHead,
			TradeResultBodyPackBase tradeResultBodyPack) {

		// The branch depends on the operation type stored in m_TradeOper, not on anything carried
		// in the reply.
		int index = m_TradeOper.getCurTradeOperType();
		String headCode = null;
		String msgCode = null;
		String[][] info = null;
		if (tradeResultBodyPack != null) {
			headCode = tradeResultBodyPack.m_sResultCode;
			msgCode = tradeResultBodyPack.m_sResultMsg;
			info = tradeResultBodyPack.m_sData;
			// When the reply has no table, the message is split on "\0" and used as a single row.
			// For example, "a\0b" gives [["a","b"]], while a message with no "\0" gives one field
			// and info becomes null.
			if (info == null) {
				info = new String[1][];
				String[] infos = StringTools.split(msgCode, "\0");
				info[0] = infos;
				if (info[0] != null && info[0].length < 2) {
					info = null;
				}
			}
		}

		switch (index) {
			// 查询资金
			case 4100: {
				// Both branches close the wait dialog and cancel the network operation before
				// checking the result code. Any code other than "0000" shows msgCode as an error.
				this.closeWait();
				m_TradeOper.cancelNet();
				if (!headCode.equals("0000")) {
					showError(msgCode);
				} else {
					if (info != null) {
						try {
							// Stored before the Message is posted, because the handler reads the
							// field rather than the Message.
							fundInfo = info;
							Message ms = new Message();
							ms.obj = "fund";
							updateControlHandler.sendMessage(ms);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				break;
			}
			// 预约取款
			case 4166: {
				this.closeWait();
				m_TradeOper.cancelNet();
				if (!headCode.equals("0000")) {
					showError(msgCode);
				} else {
					try {
						// On success the form is cleared first. The server message then appears in
						// a notice whose OK button leads to the booking list.
						clean();
						Message ms = new Message();
						ms.obj = msgCode;
						alertNoticeHandler.sendMessage(ms);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			}
		}
	}
	
	/**
	 * Empties fundInfo and asks the UI handler to blank the available-funds label and the amount
	 * field.
	 */
	private void clean() {
		fundInfo = null;
		Message msg = new Message();
		msg.obj = "clean";
		updateControlHandler.sendMessage(msg);
	}

	/***
	 * 用来弹出对话框，提示用户
	 */
	private Handler alertNoticeHandler = new Handler() {
		public void handleMessage(Message msg) {
			showAlertDialog(msg);
		}
	};

	private void showAlertDialog(Message msg) {
		try {
			closeWait();
			// dialogShowFlag stops a second notice from stacking on an open one. The OK button or
			// cancelling the notice clears it.
			if (!dialogShowFlag) {
				new AlertDialog.Builder(this).setTitle("提示").setMessage(
						msg.obj.toString()).setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								// Confirming the notice sets RESULT_OK and replaces this screen
								// with the query list.
								setResult(RESULT_OK);
								dialogShowFlag = false;
								//跳转至预约查询列表
								jumpToReserveQuery();
							}
						}).setOnCancelListener(clearDialogShowFlag).show();
				dialogShowFlag = true;
			}
		} catch (Throwable t) {
			System.out.println(t.toString());
		}
	}
	
	//跳转至预约查询列表
	private void jumpToReserveQuery() {
		// Only the credentials are passed on; the booking fields are left behind. finish keeps
		// Back from returning to the completed form.
		Intent intent = new Intent();
		Bundle mBundle = new Bundle();
		mBundle.putInt("userType", userType);
		mBundle.putString("userName", userName);
		mBundle.putString("password", password);
		intent.putExtras(mBundle);
		intent.setClass(this, CashBookingQueryActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * 更新控件，提示用户
	 */
	private Handler updateControlHandler = new Handler() {
		public void handleMessage(Message msg) {
			if ("fund".equals(msg.obj)) {
				int j;
				// Searches the label row for "可用资金". If the label is missing, j ends equal to the
				// row length. Example: [["币种","可用资金"],["RMB","1000.00"]] gives j = 1 and shows
				// "1000.00".
				for (j = 0; j < fundInfo[0].length; j++) {
					if (fundInfo[0][j].equals("可用资金"))
						break;
				}
				// The label is shown only when the column exists, a value row exists and that row
				// is long enough; otherwise the label is left unchanged.
				if (j < fundInfo[0].length && fundInfo.length > 1 && j < fundInfo[1].length)
					cashAvailableTV.setText(fundInfo[1][j]);
			} else if ("clean".equals(msg.obj)) {
				cashAvailableTV.setText("");
				cashAmountET.setText("");
			}
		}
	};
	
	/**
	 * 用来弹出对话框，显示查询出错信息
	 */
	private Handler showErrorHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Uses the String overload of showAlertDialog, not the Message overload defined in
			// this class.
			showAlertDialog(msg.obj.toString());
		}
	};
	
	//请求资金信息
	private void requestFund() {
		showWaiting();
		m_TradeOper.AskFund(userType, userName, password, this);
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		switch (viewId) {
			case R.id.modify:
				//修改判断
				StringBuffer sb = new StringBuffer();
				// The date comes from the extras and cannot be edited here.
				String cashdate = date;
				String cashAmount = cashAmountET.getText().toString();
				// Empty or whitespace-only input is rejected before any dialog or request. Other
				// text goes to the confirmation exactly as typed.
				if (cashAmount == null || cashAmount.trim().length() < 1) {
					showAlertDialog("请输入预约金额");
					return;
				}
				sb.append("预约日期：" + cashdate)
				.append("\n预约金额：" + cashAmount + "元");
				// No request is sent yet; only the dialog's OK button sends it.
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
	 * 弹出确认框
	 * @param title 标题
	 * @param content 确认内容
	 */
	public void showConfirmDialog(String title, String content) {
		// OK sets RESULT_OK and sends the modify request. Cancel only sets RESULT_CANCELED and
		// leaves the form as it is.
		new AlertDialog.Builder(this).setTitle(title).setMessage( content ).setPositiveButton(
			"确定",
			new DialogInterface.OnClickListener() {
				public void onClick( DialogInterface dialog, int whichButton ) {
						setResult(RESULT_OK);
						requestOrderData();
				}
			}).setNegativeButton(
			"取消",
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					setResult(RESULT_CANCELED);

				}
			}).show();
	}
	/**
	 * 修改预约取款
	 */
	private void requestOrderData() {
		showWaiting();
		try {
			// The amount is read from the field again at send time. The reply arrives in
			// receiveData, where the wait dialog is closed.
			m_TradeOper.askReserveOrder(userType, userName, password, "1", code, date, cashAmountET.getText().toString(), this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void timeOut() {

	}

	@Override
	public void cancel() {

	}

	/**
	 * 弹出spinner弹框显示
	 */
	public void showWaiting() {
		// Indeterminate and cancelable; the dialog is kept in the inherited dialog field.
		dialog = ProgressDialog.show( this, "", "正在请求数据...", true, true );
	}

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

		// Sets a fixed title height for three screen types; any other type keeps the layout's
		// height.
		if (AppInfo.SCREEN_TYPE.equals("HVGA")) {

			lp_lyTitle.height = 30;

		} else if (AppInfo.SCREEN_TYPE.equals("SWVAG")) {

			lp_lyTitle.height = 70;

		}

		else if ( AppInfo.SCREEN_TYPE.equals( "S4VGA" )) {
			lp_lyTitle.height = 90;
		}

		lyTitle.setLayoutParams(lp_lyTitle);

	}
}
