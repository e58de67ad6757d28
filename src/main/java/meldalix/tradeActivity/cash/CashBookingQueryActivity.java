/*
 * Lists withdrawal bookings returned by TradeOper as a table whose row 0 holds the column names,
 * and lets the user modify or cancel the checked booking. receiveData posts each reply body to
 * replyHandler, tagged with the current operation type. A result code other than "0000" shows the
 * message. A query reply rebuilds the list. Any other successful reply shows its message and
 * queries again. selected() finds a column by its title, so the rest of the code does not depend
 * on column order.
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
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import meldalix.tradeActivity.TradeToolbarActivity;

import galtatra.viewActivity.R;

import tradeData.TradeHead;
import tradeData.TradeOper;
import tradeData.TradeOperCallBackListener;
import tradeData.TradeResultBodyPackBase;

/**
 * 预约取款查询:列出预约,修改或撤销选中的预约
 */
@SuppressLint("HandlerLeak")
public class CashBookingQueryActivity extends TradeToolbarActivity implements View.OnClickListener,
		TradeOperCallBackListener {
	private int userType = 0;
	private String userName = "";
	private String password = "";
	private ListView bookingList;
	// 预约列表,第0行为列名
	private String[][] bookings;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cash_booking_query_layout);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			userType = bundle.getInt("userType");
			userName = bundle.getString("userName");
			password = bundle.getString("password");
		}
		// TradeOper must exist before requestQuery runs at the end of onCreate.
		m_TradeOper = new TradeOper();
		m_TradeOper.setPackType("R");
		initTitleAndToolbar("预约取款查询", R.id.bookingList);
		bookingList = (ListView) findViewById(R.id.bookingList);
		bookingList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		findViewById(R.id.modifyBooking).setOnClickListener(this);
		findViewById(R.id.cancelBooking).setOnClickListener(this);
		requestQuery();
	}

	private void requestQuery() {
		dialog = ProgressDialog.show(this, "", "正在请求数据...", true, true);
		m_TradeOper.askReserveQuery(userType, userName, password, this);
	}

	/** 选中预约的某列,未选中时为null */
	private String selected(String title) {
		// List positions are 0-based, while bookings has a header row, so row is position + 1.
		// Nothing checked gives -1 + 1 = 0, which is rejected. For example, checked position 2
		// reads bookings[3].
		int row = bookingList.getCheckedItemPosition() + 1;
		if (bookings == null || row < 1 || row >= bookings.length)
			return null;
		for (int j = 0; j < bookings[0].length; j++) {
			if (bookings[0][j].equals(title))
				return bookings[row][j];
		}
		// If the header lacks the title, a checked row yields "" rather than null, so callers
		// treat it as selected with an empty value.
		return "";
	}

	public void onClick(View v) {
		final String code = selected("产品代码");
		// null means no row is checked or no data has loaded yet.
		if (code == null) {
			showAlertDialog("请先选择一条预约");
			return;
		}
		if (v.getId() == R.id.modifyBooking) {
			Intent intent = new Intent();
			Bundle mBundle = new Bundle();
			mBundle.putInt("userType", userType);
			mBundle.putString("userName", userName);
			mBundle.putString("password", password);
			mBundle.putString("name", selected("产品名称"));
			mBundle.putString("code", code);
			mBundle.putString("date", selected("预约日期"));
			mBundle.putString("amount", selected("预约金额"));
			intent.putExtras(mBundle);
			intent.setClass(this, CashBookingModifyActivity.class);
			startActivity(intent);
			// 修改成功后修改界面会重新打开本列表
			finish();
		} else {
			new AlertDialog.Builder(this).setTitle("请确认您的操作")
					.setMessage("撤销预约：" + selected("产品名称") + "\n预约日期：" + selected("预约日期")
							+ "\n预约金额：" + selected("预约金额") + "元")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface d, int which) {
							dialog = ProgressDialog.show(CashBookingQueryActivity.this, "", "正在请求数据...", true, true);
							// code was captured before the dialog opened. Date and amount are read
							// again at confirmation, from whatever row is checked then.
							m_TradeOper.askReserveOrder(userType, userName, password, "2", code,
									selected("预约日期"), selected("预约金额"), CashBookingQueryActivity.this);
						}
					}).setNegativeButton("取消", null).show();
		}
	}

	public void receiveData(TradeHead tradeHead, TradeResultBodyPackBase body) {
		Message msg = new Message();
		// The operation type is read at delivery, and the handler uses it to tell query replies
		// from others.
		msg.what = m_TradeOper.getCurTradeOperType();
		msg.obj = body;
		replyHandler.sendMessage(msg);
	}

	private Handler replyHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			closeWait();
			TradeResultBodyPackBase body = (TradeResultBodyPackBase) msg.obj;
			if (!body.m_sResultCode.equals("0000")) {
				showAlertDialog(body.m_sResultMsg);
			} else if (msg.what == TradeOper.ASK_RESERVEQUERY) {
				bookings = body.m_sData;
				// The list has bookings.length - 1 items; null data gives an empty list. For
				// example, a header plus two bookings gives two items.
				String[] rows = new String[bookings == null ? 0 : bookings.length - 1];
				for (int i = 0; i < rows.length; i++) {
					StringBuffer sb = new StringBuffer();
					// Each item joins "title：value" pairs, one per line, in header order.
					for (int j = 0; j < bookings[0].length; j++)
						sb.append(j > 0 ? "\n" : "").append(bookings[0][j]).append("：").append(bookings[i + 1][j]);
					rows[i] = sb.toString();
				}
				// The single-choice item layout shows the check that CHOICE_MODE_SINGLE and
				// getCheckedItemPosition rely on.
				bookingList.setAdapter(new ArrayAdapter<String>(CashBookingQueryActivity.this,
						android.R.layout.simple_list_item_single_choice, rows));
				if (rows.length == 0)
					showAlertDialog("没有预约记录");
			} else {
				// 撤销成功:提示后刷新列表
				showAlertDialog(body.m_sResultMsg);
				requestQuery();
			}
		}
	};

	/**
	 * Timeout and cancel only close the wait dialog; no message is shown and the list stays as it
	 * was.
	 */
	public void timeOut() {
		closeWait();
	}

	public void cancel() {
		closeWait();
	}
}
