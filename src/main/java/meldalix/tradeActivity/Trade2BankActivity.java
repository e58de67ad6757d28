/*
 * Runs the screen that moves money between a bank account and the trading account, and starts a
 * query of past transfers. onCreate reads the login data from the intent extras and builds the
 * bank list from a static table: the margin table when loginType is "M", the regular one
 * otherwise. The tool bar's OnAction sets curIndex to one of three modes, and showView reshapes a
 * single shared form for that mode. In the two transfer modes, confirm checks the amount and the
 * passwords that the chosen bank's flag requires, asks the user to confirm, and sends the request
 * through m_TradeOper; receiveData then reports the outcome. Query mode instead opens
 * TradeQueryResultActivity with a date range, while the bottom grid and the popup menu navigate
 * back to HomeViewActivity.
 */
package meldalix.tradeActivity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import app.AppInfo;
import app.baseclass.AppOper;
import app.baseclass.BaseControl;

import meldalix.control.DateOperateView;
import meldalix.control.ToolsBar;
import meldalix.tradeActivity.margin.MarginHomeActivity;

import galtatra.viewActivity.HomeViewActivity;
import galtatra.viewActivity.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Vector;

import tradeData.TradeHead;
import tradeData.TradeOper;
import tradeData.TradeOperCallBackListener;
import tradeData.TradeResultBodyPackBase;

import util.StringTools;

public class Trade2BankActivity extends TradeGTActivity implements View.OnClickListener,TradeOperCallBackListener, AppOper
{
	/**
	 * One row of the bank table as parsed by createItems. Every field is the raw cell string and
	 * stays null when the table has no column with the matching title.
	 */
	private class BankItem
	{
		public String bankID = null;
		public String bankName = null;
		public String bankCode = null;
		/**
		 * Besides being shown through getMoneyType, this value is passed through Integer.parseInt
		 * in showConfirmDialog, so a transfer needs it to be numeric.
		 */
		public String moneyType = null; // 0:人民币 1:美金 2:港币
		public String in = null; // 转入密码标志 0：不输入密码 1：输入资金密码
									// 2：输入银行密码 3：输入资金和银行密码
		public String out = null; // 转出密码标志 0：不输入密码 1：输入资金密码
									// 2：输入银行密码 3：输入资金和银行密码
		public String passwordID = null;
		/**
		 * The fund account shown in the confirmation text; it is sent as the account of the
		 * transfer and as "userName" for the query.
		 */
		public String account = null;
	}

	/**
	 * The three mode values double as indexes into items and as tool bar positions, so their order
	 * must match items and the order of tb.addData.
	 */
	private final int SHOW_2_STOCK = 0;
	private final int SHOW_2_BANK = 1;
	private final int SHOW_2_REQUEST = 2;
	// date dialog
	private final int DATE_DIALOG_ID_FROM = 1;
	private final int DATE_DIALOG_ID_TO = 2;
	/**
	 * in and out are compared against these four flags in setPasswordLayout and onClick; any other
	 * flag value matches none of the branches.
	 */
	public static final String PASSWORD_NULL = "0"; // 密码标志 0：不输入密码
	public static final String PASSWORD_ONLY = "1"; // 密码标志 1：输入资金密码
	public static final String BANKPASSWORD_ONLY = "2"; // 密码标志 2：输入银行密码
	public static final String PASSWORD_BOTH = "3"; // 密码标志 3：输入资金和银行密码
	/**
	 * Set in onCreate and handed to AskBank2Bank as the callback listener, because inside the
	 * dialog's anonymous listener "this" is not the activity.
	 */
	private Trade2BankActivity instance = null;

	private ViewFlipper mViewFlipper; // 滑动

	/**
	 * Its order matches the spinner's item order, because showView builds the adapter from this
	 * array; that is why spinner positions are used as indexes here.
	 */
	private BankItem[] bItems;

	// 用户信息
	private int userType;
	private String userName;
	/**
	 * The login password from the extras, forwarded to the query screen; onClick's transfer branch
	 * has a local variable of the same name that hides this field.
	 */
	private String password;

	// 控件
	private ToolsBar tb;
	private Spinner spinnerBankName;
	private TextView bankName;
	private TextView moneyType;
	private TextView priceName;
	private EditText priceEditText;
	private TextView passwordName;
	private EditText passwordEditText;
	private TextView bankPassword;
	private EditText bankPasswordEditText;
	private DateOperateView datefrom;
	private DateOperateView dateto;
	private Button confirm;
	private PopupWindow popup;
	private LinearLayout mLayout;
	GridView mGridView,toolbarGrid;

	/**
	 * Tool bar labels and screen titles, indexed by curIndex.
	 */
	private String[] items = new String[]
	{ "银行转证券", "证券转银行", "转账查询" };
	// 当前类型
	private int curIndex = -1;

	private boolean isMargin;
	/**
	 * Names and icons must have the same length and order; the click position picks both the entry
	 * and the navigation target.
	 */
	String[] menu_toolbar_name_array = new String[]
	{ "主页", "自选", "资讯", "交易", "更多" };
	int[] menu_toolbar_image_array = new int[]
	{ R.drawable.home, R.drawable.zixuan, R.drawable.info, R.drawable.trade,
			R.drawable.more };

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The pack type is first set to "R" and then set again on the line below once loginType
		// has been read.
		m_TradeOper = new TradeOper();
		m_TradeOper.setPackType("R");
		instance = this;
		this.setContentView(R.layout.trade_2bank_layout);
		backLogo = (ImageView) findViewById(R.id.backLogo);
		backLogo.setOnTouchListener(this);
		queryLogo = (ImageView) findViewById(R.id.queryLogo);
		queryLogo.setOnTouchListener(this);
		Bundle bundle = this.getIntent().getExtras();
		userType = bundle.getInt("userType");
		userName = bundle.getString("userName");
		password = bundle.getString("password");

		String loginType = bundle.getString("loginType");
		// A missing loginType is treated as a regular account; only "M" selects margin mode.
		isMargin = loginType == null ? false : loginType.equals("M");
		m_TradeOper.setPackType(isMargin ? "M" : "R");
		// 工具栏
		tb = (ToolsBar) findViewById(R.id.mytoolsbar);
		tb.addData(items[0]);
		tb.addData(items[1]);
		tb.addData(items[2]);
		tb.setListener(this);
		// Both the tool bar focus and curIndex start at 0, so the first form shown is
		// bank-to-stock.
		tb.focusIndex = 0;
		curIndex = 0;
		// bItems has to exist before showView runs, since showView fills the spinner from it.
		bItems = createItems((isMargin ? MarginHomeActivity.m_strBankInfoArray
				: TradeHomeActivity.bankInfo));
		// 控件
		bankName = (TextView) findViewById(R.id.bankName);
		spinnerBankName = (Spinner) findViewById(R.id.spinnerBankName);
		// On each bank selection this listener refreshes the currency line and the password rows.
		spinnerBankName.setOnItemSelectedListener(myMoneyTypeListener);
		moneyType = (TextView) findViewById(R.id.moneyType);
		priceName = (TextView) findViewById(R.id.priceName);
		priceEditText = (EditText) findViewById(R.id.priceEditText);
		passwordName = (TextView) findViewById(R.id.password);
		passwordName.setText("资金密码：");
		passwordEditText = (EditText) findViewById(R.id.passwordEditText);
		bankPassword = (TextView) findViewById(R.id.bankPassword);
		bankPassword.setText("银行密码：");
		bankPasswordEditText = (EditText) findViewById(R.id.bankPasswordEditText);
		confirm = (Button) findViewById(R.id.confirm);
		confirm.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.TitleText);
		titleView.setText(items[0]);
		// showView runs only after all form views have been looked up, because it writes to them.
		showView();
		initPopupMenu();
		toolbarGrid = (GridView) findViewById(R.id.GridView_toolbar);
		toolbarGrid.setBackgroundResource(R.drawable.bottom_bg);
		toolbarGrid.setNumColumns(5);
		toolbarGrid.setGravity(Gravity.CENTER);
		toolbarGrid.setHorizontalSpacing(5);
		toolbarGrid.setAdapter(getMenuAdapter(menu_toolbar_name_array,
				menu_toolbar_image_array));
		toolbarGrid.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3)
			{
				// Positions 0 to 3 each start HomeViewActivity and finish this screen. Positions 1
				// to 3 also call OnAction on the static HomeInstance right after startActivity,
				// with type 1 and a page argument of 2, 0 or 1.
				switch (arg2)
				{
				case 0:// 主页
				{
					Intent intent = new Intent();
					intent.setClass(Trade2BankActivity.this,
							HomeViewActivity.class);
					startActivity(intent);
					finish();
					break;
				}
				case 1:// 自选
				{
					Intent intent = new Intent();
					intent.setClass(Trade2BankActivity.this,
							HomeViewActivity.class);
					startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 2);
					finish();
					break;
				}
				case 2:// 资讯
				{
					Intent intent = new Intent();
					intent.setClass(Trade2BankActivity.this,
							HomeViewActivity.class);
					startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 0);
					finish();
					break;
				}
				case 3:// 交易
				{
					Intent intent = new Intent();
					intent.setClass(Trade2BankActivity.this,
							HomeViewActivity.class);
					startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 1);
					finish();
					break;
				}
				case 4:// 更多
				{
					// Position 4 toggles the popup. The y offset is the grid's height, measured
					// from the bottom edge, so the menu opens just above the bottom toolbar.
					if (popup != null)
					{
						if (popup.isShowing())
						{
							popup.dismiss();
						} else
						{
							int pos = toolbarGrid.getHeight();
							popup.showAtLocation(
									findViewById(R.id.mytoolsbar),
									Gravity.BOTTOM, 0, pos);
						}
					}
					break;
				}

				}
			}
		});
		// For every screen type except "WVAG", an empty message is queued to the inherited
		// reinitControlHandler, so that work happens on a later pass of the message loop rather
		// than inside onCreate.
		if (!AppInfo.SCREEN_TYPE.equals("WVAG"))
		{
			Message ms = new Message();
			reinitControlHandler.sendMessage(ms);
		}
	}

	/**
	 * Writes the picked date back into the field. monthOfYear is zero-based, the same as the
	 * Calendar.MONTH value that showView stores.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetFromListener = new DatePickerDialog.OnDateSetListener()
	{
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth)
		{
			datefrom.setDate(year, monthOfYear, dayOfMonth);
		}
	};

	private DatePickerDialog.OnDateSetListener mDateSetToListener = new DatePickerDialog.OnDateSetListener()
	{
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth)
		{
			dateto.setDate(year, monthOfYear, dayOfMonth);
		}
	};

	/**
	 * These are the managed dialogs started by showDialog. Each is created once per id; an unknown
	 * id returns null.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;
		switch (id)
		{
		case DATE_DIALOG_ID_FROM:
			dialog = new DatePickerDialog(this, mDateSetFromListener,
					datefrom.getYear(), datefrom.getMonth(),
					datefrom.getDay());
			break;
		case DATE_DIALOG_ID_TO:
			dialog = new DatePickerDialog(this, mDateSetToListener,
					dateto.getYear(), dateto.getMonth(), dateto.getDay());
			break;
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		switch (id)
		{
		case DATE_DIALOG_ID_FROM:
			((DatePickerDialog) dialog).updateDate(datefrom.getYear(),
					datefrom.getMonth(), datefrom.getDay());
			break;
		case DATE_DIALOG_ID_TO:
			((DatePickerDialog) dialog).updateDate(dateto.getYear(),
					dateto.getMonth(), dateto.getDay());
			break;
		}

	}

	private AdapterView.OnItemSelectedListener myMoneyTypeListener = new AdapterView.OnItemSelectedListener()
	{

		// position indexes bItems. Bank-to-stock uses the in flag and stock-to-bank the out flag;
		// query mode updates only the currency text. A bank with no flag column has null in or
		// out, so setPasswordLayout throws; the exception is caught here and the rows keep their
		// previous visibility.
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id)
		{
			try
			{
				moneyType.setText("货币类型："
						+ getMoneyType(bItems[position].moneyType));
				if (curIndex == SHOW_2_STOCK)
					setPasswordLayout(bItems[position].in);
				else if (curIndex == SHOW_2_BANK)
					setPasswordLayout(bItems[position].out);
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		public void onNothingSelected(AdapterView<?> parent)
		{
		}
	};

	/**
	 * Rebuilds the shared form for the current curIndex; it is called from onCreate and after each
	 * tool bar switch.
	 */
	private void showView()
	{
		switch (curIndex)
		{
		case SHOW_2_STOCK:
		{
			bankName.setText("转账银行：");
			ArrayList<String> accInfo = new ArrayList<String>();
			for (int i = 0; i < bItems.length; i++)
			{
				accInfo.add(bItems[i].bankName);
			}
			ArrayAdapter<String> allKAdp = new ArrayAdapter<String>(
					Trade2BankActivity.this, R.layout.my_simple_spinner_item,
					accInfo);
			allKAdp.setDropDownViewResource(R.layout.my_simple_spinner_dropdown_item);
			// Installing a new adapter resets the spinner. getSelectedItemPosition is negative
			// when the spinner has no items, for example when bItems is empty; the guards below
			// then leave the currency and password rows unchanged.
			spinnerBankName.setAdapter(allKAdp);
			if (spinnerBankName.getSelectedItemPosition() >= 0)
				moneyType.setText("货币类型："
						+ getMoneyType(bItems[spinnerBankName
								.getSelectedItemPosition()].moneyType));
			priceName.setText("转账金额：");
			// The password rows are hidden in query mode, so this call is what brings them back,
			// based on the selected bank's in flag.
			if (spinnerBankName.getSelectedItemPosition() >= 0)
				setPasswordLayout(bItems[spinnerBankName.getSelectedItemPosition()].in);
			titleView.setText(items[SHOW_2_STOCK]);
			findViewById(R.id.moneyTypeLine).setVisibility(View.VISIBLE);
			findViewById(R.id.priceNameLine).setVisibility(View.VISIBLE);
			findViewById(R.id.dateFrom).setVisibility(View.GONE);
			findViewById(R.id.dateTo).setVisibility(View.GONE);
			findViewById(R.id.Trade2BackLayout).postInvalidate();
			break;
		}
		// This branch matches bank-to-stock except that it uses the out flag and a different
		// title.
		case SHOW_2_BANK:
		{
			bankName.setText("转账银行：");
			ArrayList<String> accInfo = new ArrayList<String>();
			for (int i = 0; i < bItems.length; i++)
			{
				accInfo.add(bItems[i].bankName);
			}
			ArrayAdapter<String> allKAdp = new ArrayAdapter<String>(
					Trade2BankActivity.this, R.layout.my_simple_spinner_item,
					accInfo);
			allKAdp.setDropDownViewResource(R.layout.my_simple_spinner_dropdown_item);
			spinnerBankName.setAdapter(allKAdp);
			if (spinnerBankName.getSelectedItemPosition() >= 0)
				moneyType.setText("货币类型："
						+ getMoneyType(bItems[spinnerBankName
								.getSelectedItemPosition()].moneyType));
			priceName.setText("转账金额：");
			if (spinnerBankName.getSelectedItemPosition() >= 0)
				setPasswordLayout(bItems[spinnerBankName.getSelectedItemPosition()].out);
			titleView.setText(items[SHOW_2_BANK]);
			findViewById(R.id.moneyTypeLine).setVisibility(View.VISIBLE);
			findViewById(R.id.priceNameLine).setVisibility(View.VISIBLE);
			findViewById(R.id.dateFrom).setVisibility(View.GONE);
			findViewById(R.id.dateTo).setVisibility(View.GONE);
			findViewById(R.id.Trade2BackLayout).postInvalidate();
			break;
		}
		case SHOW_2_REQUEST:

		{
			titleView.setText(items[SHOW_2_REQUEST]);
			if (spinnerBankName != null)
			{
				// Going back to query mode always reselects the first bank, and that bank's
				// account and IDs drive the query.
				spinnerBankName.setSelection(0);
			}
			// The password rows are hidden outright here. They return only through
			// setPasswordLayout in a transfer mode, and a flag value it does not know leaves them
			// hidden.
			findViewById(R.id.moneyTypeLine).setVisibility(View.GONE);
			findViewById(R.id.priceNameLine).setVisibility(View.GONE);
			findViewById(R.id.passwordLine).setVisibility(View.GONE);
			findViewById(R.id.bankPasswordLine).setVisibility(View.GONE);

			// datefrom and dateto are assigned only in this branch. The date dialogs and the query
			// click are reachable only in this mode, so those fields are set by the time they are
			// used.
			datefrom = (DateOperateView) findViewById(R.id.dateFrom);
			long curTime = System.currentTimeMillis();
			// 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms, so the start date is reset to seven days
			// before now each time query mode is entered.
			long fromTime = curTime - 7 * 24 * 60 * 60 * 1000L; // 7天
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(fromTime);
			datefrom.setDate(calendar.get(Calendar.YEAR),
					calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DAY_OF_MONTH));
			datefrom.init("起始时间：", new View.OnClickListener()
			{
				public void onClick(View v)
				{
					Trade2BankActivity.this.showDialog(DATE_DIALOG_ID_FROM);
				}
			});
			dateto = (DateOperateView) findViewById(R.id.dateTo);
			dateto.init("结束时间：", new View.OnClickListener()
			{
				public void onClick(View v)
				{
					Trade2BankActivity.this.showDialog(DATE_DIALOG_ID_TO);
				}
			});
			findViewById(R.id.dateFrom).setVisibility(View.VISIBLE);
			findViewById(R.id.dateTo).setVisibility(View.VISIBLE);
			findViewById(R.id.Trade2BackLayout).postInvalidate();
			break;
		}

		}
	}

	@Override
	public void onClick(View v)
	{
		// With no bank account there is nothing to transfer or query, so a negative spinner
		// position ends the click here.
		if (v.getId() == R.id.confirm)
		{
			// 没有银行账户时无可转账或查询的账户
			if (spinnerBankName.getSelectedItemPosition() < 0)
				return;
			switch (curIndex)
			{
			// This case has no break, so bank-to-stock falls through and shares the validation and
			// summary code with stock-to-bank.
			case SHOW_2_STOCK:

			case SHOW_2_BANK:
			{
				StringBuffer sb = new StringBuffer();
				String passwordState = "";
				if (curIndex == SHOW_2_STOCK)
				{
					sb.append("银行转证券\n");
					passwordState = bItems[spinnerBankName
							.getSelectedItemPosition()].in;
				} else if (curIndex == SHOW_2_BANK)
				{
					sb.append("证券转银行\n");
					passwordState = bItems[spinnerBankName
							.getSelectedItemPosition()].out;
				}
				String bName = bItems[spinnerBankName
						.getSelectedItemPosition()].bankName;
				String sum = priceEditText.getText().toString();
				String bankPassword = bankPasswordEditText.getText().toString();
				String password = passwordEditText.getText().toString();
				// The amount is rejected only when blank or exactly "."; no other numeric check
				// happens here.
				if (sum == null || sum.trim().length() < 1
						|| sum.trim().equals("."))
					errorReport("请填写金额");
				else
				{
					// Each failed check calls break, which leaves the switch before the
					// confirmation dialog. PASSWORD_NULL and unknown flags skip every password
					// check.
					if (passwordState.equals(PASSWORD_ONLY))
					{
						if (password == null || password.trim().length() < 1)
						{
							errorReport("请输入资金密码");
							break;
						}
					} else if (passwordState.equals(BANKPASSWORD_ONLY))
					{
						if (bankPassword == null
								|| bankPassword.trim().length() < 1)
						{
							errorReport("请输入银行密码");
							break;
						}
					} else if (passwordState.equals(PASSWORD_BOTH))
					{
						if (password == null || password.trim().length() < 1)
						{
							errorReport("请输入资金密码");
							break;
						}
						if (bankPassword == null
								|| bankPassword.trim().length() < 1)
						{
							errorReport("请输入银行密码");
							break;

						}
					}
					// These lines build the text of the confirmation dialog; the request itself is
					// sent only when the user taps OK.
					sb.append("资金帐号： "
							+ bItems[spinnerBankName.getSelectedItemPosition()].account
							+ "\n");
					sb.append("银行： " + bName + "\n");
					sb.append("金额： " + sum + "\n");
					sb.append("币种： "
							+ getMoneyType(bItems[spinnerBankName
									.getSelectedItemPosition()].moneyType)
							+ "\n");

					showConfirmDialog("请确认您的转账操作", sb.toString());
				}
				break;
			}
			case SHOW_2_REQUEST:
			{
				// The "userName" key carries the bank item's fund account, not the login name.
				// "password" here refers to the field, because the local variable of the same name
				// belongs to the earlier case block.
				Intent intent = new Intent();
				Bundle mBundle = new Bundle();
				mBundle.putInt("index", TradeQueryResultActivity.BANK_2_ORDER);
				mBundle.putInt("userType", userType);
				mBundle.putString("userName",
						bItems[spinnerBankName.getSelectedItemPosition()].account);
				mBundle.putString("password", password);
				mBundle.putString("bankID",
						bItems[spinnerBankName.getSelectedItemPosition()].bankID);
				mBundle.putString("bankCode",
						bItems[spinnerBankName.getSelectedItemPosition()].bankCode);
				mBundle.putString("moneyType",
						bItems[spinnerBankName.getSelectedItemPosition()].moneyType);
				mBundle.putString("loginType", isMargin ? "M" : "R");
				mBundle.putString("from", datefrom.getDate());
				mBundle.putString("to", dateto.getDate());
				intent.putExtras(mBundle);
				intent.setClass(Trade2BankActivity.this,
						TradeQueryResultActivity.class);
				startActivity(intent);
				break;
			}
			}
		}
	}

	@Override
	public void cancel()
	{
		closeWait();
	}

	/**
	 * The current operation type tells which request this reply belongs to; only type 4112 is
	 * handled, and a null body is ignored.
	 */
	@Override
	public void receiveData(TradeHead tradeHead,
			TradeResultBodyPackBase tradeResultBodyPackBase)
	{
		int index = m_TradeOper.getCurTradeOperType();
		if (tradeResultBodyPackBase != null)
		{
			String headCode = tradeResultBodyPackBase.m_sResultCode;
			String msgCode = tradeResultBodyPackBase.m_sResultMsg;
			String[][] msgForShow = tradeResultBodyPackBase.m_sData == null ? new String[][]
			{ StringTools.split(msgCode, "\0") } : null;
			switch (index)
			{
			case 4112:
			{
				// Result code "0000" means the request was accepted. Clearing and alerts go
				// through Handlers made on the activity's thread, so they run there whichever
				// thread calls this.
				if (headCode.equals("0000") || headCode.equals("0000"))
				{
					closeWait();
					Message msg = new Message();
					cleanEditTextHandler.sendMessage(msg);
					StringBuffer sb = new StringBuffer();
					sb.append("转账请求已提交。\n");
					sb.append("请查看转账查询，\n");
					sb.append("以确认转账是否成功。\n");
					errorReport(sb.toString());
				} else
				{
					// On failure the server message is shown; errorReport ends in showAlertDialog,
					// which also closes the waiting dialog.
					errorReport(msgCode);
					break;
				}
				break;
			}
			}
		}
	}

	@Override
	public void timeOut()
	{
		closeWait();
	}

	@Override
	public void OnAction(BaseControl self, int type, Object arg)
	{
		// Type 1 carries the selected tool bar index as an Integer. The inputs are cleared first,
		// and an index outside 0 to 2 keeps the current mode but still clears and redraws.
		if (type == 1)
		{
			clean();
			int optIndex = (Integer) arg;
			switch (optIndex)
			{
			case 0:
				curIndex = 0;
				tb.focusIndex = 0;
				break;
			case 1:
				curIndex = 1;
				tb.focusIndex = 1;
				break;
			case 2:
				curIndex = 2;
				tb.focusIndex = 2;
				break;
			}
			showView();
		}
	}

	/**
	 * Turns the raw bank table into items. Row 0 is the header and only supplies column titles;
	 * every later row becomes one BankItem, with each cell routed by its column's title. Columns
	 * with other titles are ignored. For example, {{"银行代码","银行名称"},{"01","A"}} gives one item with
	 * bankID "01" and bankName "A". A table holding only the header gives an empty array, and null
	 * gives an empty array too.
	 */
	private BankItem[] createItems(String info[][])
	{
		Vector<BankItem> items = new Vector<BankItem>();
		if (info != null)
		{
			if (info != null)
			{
				String titles[] = null;
				String strs[];
				for (int i = 0; i < info.length; i++)
				{
					strs = info[i];
					BankItem item = null;
					if (titles == null)
					{
						titles = new String[strs.length];
					}
					for (int j = 0; j < strs.length; j++)
					{
						if (i == 0)
						{
							titles[j] = strs[j];
						} else
						{
							if (j == 0)
							{
								item = new BankItem();
								items.addElement(item);
							}
							if (titles[j].equals("银行代码"))
							{
								item.bankID = strs[j];
							} else if (titles[j].equals("银行名称"))
							{
								item.bankName = strs[j];
							} else if (titles[j].equals("银行账号")
									|| titles[j].equals("银行帐号"))
							{
								item.bankCode = strs[j];
							} else if (titles[j].equals("币种"))
							{
								item.moneyType = strs[j];
							} else if (titles[j].equals("转入密码"))
							{
								item.in = strs[j];
							} else if (titles[j].equals("转出密码"))
							{
								item.out = strs[j];
							} else if (titles[j].equals("密码标志"))
							{
								item.passwordID = strs[j];
							} else if (titles[j].equals("资金账户"))
							{
								item.account = strs[j];
							}
						}
					}
				}
			}
			BankItem[] items1 = new BankItem[items.size()];
			for (int i = 0; i < items1.length; i++)
			{
				items1[i] = items.elementAt(i);
			}
			return items1;
		}
		return new BankItem[0];

	}

	/**
	 * Maps "0" to RMB, "1" to US dollars and "2" to HK dollars; null or any other code gives two
	 * spaces, so for example "5" shows a blank currency.
	 */
	private String getMoneyType(String type)
	{
		return type != null ? (type.equals("0") ? "人民币" : (type.equals("2") ? "港币"
				: (type.equals("1") ? "美金" : "  "))) : "  ";
	}

	/**
	 * The flag must not be null, because equals is called on it; a value outside the four
	 * constants leaves both rows as they were.
	 */
	private void setPasswordLayout(String passwordID)
	{
		if (passwordID.equals(PASSWORD_NULL))
		{
			// password
			findViewById(R.id.passwordLine).setVisibility(View.GONE);
			findViewById(R.id.bankPasswordLine).setVisibility(View.GONE);
		} else if (passwordID.equals(PASSWORD_ONLY))
		{
			findViewById(R.id.passwordLine).setVisibility(View.VISIBLE);
			findViewById(R.id.bankPasswordLine).setVisibility(View.GONE);
		} else if (passwordID.equals(BANKPASSWORD_ONLY))
		{
			findViewById(R.id.passwordLine).setVisibility(View.GONE);
			findViewById(R.id.bankPasswordLine).setVisibility(View.VISIBLE);
		} else if (passwordID.equals(PASSWORD_BOTH))
		{
			findViewById(R.id.passwordLine).setVisibility(View.VISIBLE);
			findViewById(R.id.bankPasswordLine).setVisibility(View.VISIBLE);
		}
	}

	public void showConfirmDialog(String title, String content)
	{
		// The OK handler reads the spinner and the fields at the moment it is clicked, not when
		// the dialog opened.
		new AlertDialog.Builder(Trade2BankActivity.this).setTitle(title)
				.setMessage(content)
				.setPositiveButton("确定", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						Trade2BankActivity.this.setResult(RESULT_OK);
						showWaiting();
						// Direction code: 1 for bank-to-stock and 0 for stock-to-bank;
						// receiveData, timeOut and cancel on instance handle the reply.
						int type = 0;
						if (curIndex == SHOW_2_STOCK)
							type = 1;
						else if (curIndex == SHOW_2_BANK)
							type = 0;
						m_TradeOper
								.AskBank2Bank(
										userType,
										bItems[spinnerBankName
												.getSelectedItemPosition()].account,
										passwordEditText.getText().toString(),
										bItems[spinnerBankName
												.getSelectedItemPosition()].bankID,
										bItems[spinnerBankName
												.getSelectedItemPosition()].bankCode,
										type,
										bankPasswordEditText.getText()
												.toString(), priceEditText
												.getText().toString(),
										Integer.parseInt(bItems[spinnerBankName
												.getSelectedItemPosition()].moneyType),
										instance);
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						Trade2BankActivity.this.setResult(RESULT_CANCELED);
					}
				}).show();
	}

	public void showWaiting()
	{
		// The progress dialog is stored in the inherited dialog field and is cancelable, so the
		// user can dismiss it.
		dialog = ProgressDialog.show(this, "", "正在请求数据...", true, true);
	}

	public void errorReport(String info)
	{
		// The text is posted through alertNoticeHandler, so the alert is built on the handler's
		// thread; the validation messages in onClick use this too.
		Message ms = new Message();
		ms.obj = info;
		alertNoticeHandler.sendMessage(ms);
	}

	@Override
	public void showAlertDialog(String content)
	{
		// Closes any waiting dialog before showing the alert; any Throwable raised while building
		// or showing it is discarded.
		try
		{
			closeWait();
			new AlertDialog.Builder(Trade2BankActivity.this).setTitle("提示")
					.setMessage(content)
					.setPositiveButton("确定", new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog,
								int whichButton)
						{
							Trade2BankActivity.this.setResult(RESULT_OK);
						}
					}).show();
		} catch (Throwable e1)
		{

		}
	}

	private Handler alertNoticeHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			showAlertDialog((String) msg.obj);
		}
	};

	/**
	 * Checks each EditText's own visibility, not the visibility of the row that holds it, when
	 * deciding whether to clear it.
	 */
	private void clean()
	{
		try
		{
			if (priceEditText.getVisibility() == View.VISIBLE)
				priceEditText.setText("");
			if (passwordEditText.getVisibility() == View.VISIBLE)
				passwordEditText.setText("");
			if (bankPasswordEditText.getVisibility() == View.VISIBLE)
				bankPasswordEditText.setText("");
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private Handler cleanEditTextHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			clean();
		}
	};

	private void initPopupMenu()
	{
		// A single-page ViewFlipper holding a four-column grid serves as the popup's content.
		// Items 0 to 3 open HomeViewActivity, pass page arguments 4, 5, 6 and 3 to HomeInstance,
		// then dismiss the popup and finish.
		mViewFlipper = new ViewFlipper(this);
		mLayout = new LinearLayout(this);
		mLayout.setOrientation(LinearLayout.VERTICAL);
		mGridView = new GridView(this);
		mGridView.setLayoutParams(new ViewGroup.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
		mGridView.setSelector(R.drawable.toolbar_menu_item);
		mGridView.setNumColumns(4);
		mGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		mGridView.setVerticalSpacing(10);
		mGridView.setHorizontalSpacing(10);
		mGridView.setPadding(10, 10, 10, 10);
		mGridView.setGravity(Gravity.CENTER);
		mGridView.setAdapter(getMenuAdapter(new String[]
		{ "全球市场", "客户服务", "我的空间", "综合选股" },
				new int[]
				{ R.drawable.zhanghuzhenduan, R.drawable.service_center,
						R.drawable.my_space, R.drawable.zonghexuangu }));
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3)
			{
				if (arg2 == 0)
				{
					Intent intent = new Intent();
					intent.setClass(Trade2BankActivity.this,
							HomeViewActivity.class);
					startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 4);
					popup.dismiss();
					finish();
				}
				if (arg2 == 1)
				{
					Intent intent = new Intent();
					intent.setClass(Trade2BankActivity.this,
							HomeViewActivity.class);
					startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 5);
					popup.dismiss();
					finish();
				}
				if (arg2 == 2)
				{
					Intent intent = new Intent();
					intent.setClass(Trade2BankActivity.this,
							HomeViewActivity.class);
					startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 6);
					popup.dismiss();
					finish();
				}
				if (arg2 == 3)
				{
					Intent intent = new Intent();
					intent.setClass(Trade2BankActivity.this,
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
		popup = new PopupWindow(mViewFlipper,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		popup.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.menu_bg));
		// A focusable popup takes input while it is showing; the background drawable is set
		// alongside it.
		popup.setFocusable(true);
		popup.update();
	}

	// 重定义控件尺寸
	@Override
	protected void reinitControlsSize()
	{
		// Sets fixed heights in pixels for the title bar and tool bar by screen type: HVGA 30/50,
		// "SWVAG" 70/80, S4VGA 90/120. Any other type keeps the heights from the layout.
		boolean HVGAFlag = false;
		boolean SWGAFlag = false;
		boolean S4VGAFlag = false;
		LinearLayout lyTitle = (LinearLayout) findViewById(R.id.MyTitleLayout);

		ViewGroup.LayoutParams lp_lyTitle = lyTitle.getLayoutParams();

		ViewGroup.LayoutParams lp_tb = tb.getLayoutParams();

		if (AppInfo.SCREEN_TYPE.equals("HVGA"))
		{
			HVGAFlag = true;
		} else if (AppInfo.SCREEN_TYPE.equals("SWVAG"))
		{
			SWGAFlag = true;
		} else if (AppInfo.SCREEN_TYPE.equals("S4VGA"))
		{
			S4VGAFlag = true;
		}
		if (HVGAFlag)
		{
			lp_lyTitle.height = 30;
			lp_tb.height = 50;
		} else if (SWGAFlag)
		{
			lp_lyTitle.height = 70;
			lp_tb.height = 80;
		} else if (S4VGAFlag)
		{
			lp_lyTitle.height = 90;
			lp_tb.height = 120;
		}
		lyTitle.setLayoutParams(lp_lyTitle);
		tb.setLayoutParams(lp_tb);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		// After a rotation the tool bar is given the new display width and repainted, so its items
		// follow the new width.
		activityWid = getWindow().getWindowManager().getDefaultDisplay()
				.getWidth();
		tb.initPaintX(activityWid);
		tb.repaint();
	}
}
