/*
 * Runs a fund redemption screen. Typing or picking a six-digit fund code asks m_TradeOper for that
 * fund's data, and the reply fills the name, net value and available-share fields. The user then
 * enters a share amount and a redemption way, confirms in a dialog, and an order request is sent
 * with the same credentials. Replies come back through receiveData, which branches on the current
 * operation type and passes rows to updateController, so the fields are written from the handler.
 * fundInfo, tradeInfo and companyId carry the latest fund reply between these steps, and confirm
 * refuses to go on until a reply has put a fund name into tradeInfo.
 */
package meldalix.tradeActivity;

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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import app.baseclass.AppOper;
import app.baseclass.BaseControl;

import galtatra.viewActivity.HomeViewActivity;
import galtatra.viewActivity.R;

import java.util.ArrayList;
import java.util.Hashtable;

import tradeData.TradeHead;
import tradeData.TradeOper;
import tradeData.TradeOperCallBackListener;
import tradeData.TradeResultBodyPackBase;

import util.StringTools;

@SuppressLint("HandlerLeak")
public class TradeFundSellActivity extends TradeGTActivity implements
		OnClickListener, TradeOperCallBackListener, AppOper {

	/**
	 * Credentials read from the launching intent and passed unchanged to every request and to the
	 * fund selection screen.
	 */
	private int userType = 0;
	private String userName = "";
	private String password = "";

	private Button confirm;
	private Button cancle;
	private EditText fundCodeET;
	private TextView fundNameTV;
	private TextView fundNetTV;
	private TextView shareAvailableTV;
	private EditText sellAmountET;
	private Spinner sellSpinner;
	private Button selectButton;
	private Button allButton;

	/**
	 * Spinner labels; the selected index, not the label, is sent as the redemption way in the
	 * order request.
	 */
	private final String[] sellWay = new String[] { "赎回取消", "赎回顺延" };

	/**
	 * Sent with each order; starts as "1" and is replaced from the "基金公司代码" column of each fund
	 * reply that updateController handles.
	 */
	private String companyId = "1";

	private GridView toolbarGrid;
	private final int REQUEST_0 = 0;

	private final String[] menu_toolbar_name_array = new String[] { "主页",
			"自选", "资讯", "交易", "更多" };
	private final int[] menu_toolbar_image_array = new int[] { R.drawable.home,
			R.drawable.zixuan, R.drawable.info, R.drawable.trade,
			R.drawable.more };

	private ViewFlipper mViewFlipper;
	private LinearLayout mLayout;
	private PopupWindow popup;
	private GridView mGridView;

	/**
	 * Column name to value map built from the latest fund reply; empty until a reply arrives, and
	 * cleared when the code is edited after a lookup.
	 */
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
		setContentView(R.layout.trade_fundsell_layout);
		// The pack type is set once, before any request, because every request in this screen goes
		// through this one instance.
		m_TradeOper = new TradeOper();
		m_TradeOper.setPackType("R");
		backLogo = (ImageView) findViewById(R.id.backLogo);
		queryLogo = (ImageView) findViewById(R.id.queryLogo);
		backLogo.setOnTouchListener(this);
		queryLogo.setOnTouchListener(this);

		titleView = (TextView) findViewById(R.id.TitleText);
		titleView.setText("基金赎回");

		fundCodeET = (EditText) findViewById(R.id.fundCodeET);
		fundNameTV = (TextView) findViewById(R.id.fundNameTV);
		fundNetTV = (TextView) findViewById(R.id.fundNetTV);
		shareAvailableTV = (TextView) findViewById(R.id.shareAvailableTV);
		sellAmountET = (EditText) findViewById(R.id.sellAmountET);
		sellSpinner = (Spinner) findViewById(R.id.sellSpinner);
		selectButton = (Button) findViewById(R.id.selectButton);
		allButton=(Button)findViewById(R.id.allButton);
		confirm = (Button) findViewById(R.id.confirm);
		cancle = (Button) findViewById(R.id.cancle);
		selectButton.setOnClickListener(this);
		allButton.setOnClickListener(this);
		confirm.setOnClickListener(this);
		cancle.setOnClickListener(this);

		// Fund codes are capped at six characters; the watcher starts a lookup exactly when the
		// text reaches that length.
		fundCodeET.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });
		fundCodeET.addTextChangedListener(watcher);
		sellAmountET.setFilters(new InputFilter[] { new InputFilter.LengthFilter(9) });

		ArrayList<String> sellInfo = new ArrayList<String>();
		for (int i = 0; i < sellWay.length; i++) {
			sellInfo.add(sellWay[i]);
		}
		ArrayAdapter<String> adp = new ArrayAdapter<String>(this,
				R.layout.my_simple_spinner_item, sellInfo);
		adp.setDropDownViewResource(R.layout.my_simple_spinner_dropdown_item);
		sellSpinner.setAdapter(adp);

		initPopupMenu();
		toolbarGrid = (GridView) findViewById(R.id.GridView_toolbar);
		toolbarGrid.setBackgroundResource(R.drawable.bottom_bg);
		toolbarGrid.setNumColumns(5);
		toolbarGrid.setGravity(Gravity.CENTER);
		toolbarGrid.setHorizontalSpacing(5);
		toolbarGrid.setAdapter(getMenuAdapter(menu_toolbar_name_array,
				menu_toolbar_image_array));

		// Positions 0 to 3 open the home screen, pass a selection to its live instance and finish
		// this screen. Position 4 toggles the extra menu popup, anchored at the bottom and lifted
		// by the toolbar height so it sits above the toolbar.
		toolbarGrid.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				if (position == 0) {
					Intent intent = new Intent();
					intent.setClass(TradeFundSellActivity.this,
							galtatra.viewActivity.HomeViewActivity.class);
					startActivity(intent);
					finish();
				}
				if (position == 1) {
					Intent intent = new Intent();
					intent.setClass(TradeFundSellActivity.this,
							galtatra.viewActivity.HomeViewActivity.class);
					startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 2);
					finish();
				}
				if (position == 2) {
					Intent intent = new Intent();
					intent.setClass(TradeFundSellActivity.this,
							galtatra.viewActivity.HomeViewActivity.class);
					startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 0);
					finish();
				}
				if (position == 3) {
					Intent intent = new Intent();
					intent.setClass(TradeFundSellActivity.this,
							galtatra.viewActivity.HomeViewActivity.class);
					startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 1);
					finish();
				}
				if (position == 4) {
					if (popup != null) {
						if (popup.isShowing()) {
							popup.dismiss();
						} else {
							int pos = toolbarGrid.getHeight();
							popup.showAtLocation(
									TradeFundSellActivity.this
											.findViewById(R.id.scrollView),
									Gravity.BOTTOM, 0, pos);
						}
					}
				}
			}
		});
		// For every screen type except "WVAG", an empty message is posted to the inherited
		// reinitControlHandler.
		if (!AppInfo.SCREEN_TYPE.equals("WVAG")) {
			Message ms = new Message();
			reinitControlHandler.sendMessage(ms);
		}
	}

	/**
	 * Builds the four-item popup opened from the toolbar's last cell. Each item, like the toolbar
	 * cells, opens the home screen with its own selection, dismisses the popup and finishes this
	 * screen.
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

		mGridView.setAdapter(getMenuAdapter(new String[] { "全球市场",
				"客户服务", "我的空间", "综合选股" }, new int[] {
				R.drawable.zhanghuzhenduan, R.drawable.service_center,
				R.drawable.my_space, R.drawable.zonghexuangu }));

		mGridView.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (position == 0) {
					Intent intent = new Intent();
					intent.setClass(TradeFundSellActivity.this,
							galtatra.viewActivity.HomeViewActivity.class);
					startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 4);
					popup.dismiss();
					finish();
				}

				if (position == 1) {
					Intent intent = new Intent();
					intent.setClass(TradeFundSellActivity.this,
							galtatra.viewActivity.HomeViewActivity.class);
					startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 5);
					popup.dismiss();
					finish();
				}

				if (position == 2) {
					Intent intent = new Intent();
					intent.setClass(TradeFundSellActivity.this,
							galtatra.viewActivity.HomeViewActivity.class);
					startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 6);
					popup.dismiss();
					finish();
				}

				if (position == 3) {
					Intent intent = new Intent();
					intent.setClass(TradeFundSellActivity.this,
							galtatra.viewActivity.HomeViewActivity.class);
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

		popup = new PopupWindow(mViewFlipper, ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		popup.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.menu_bg));
		popup.setFocusable(true);
		popup.update();
	}

	@Override
	public void OnAction(BaseControl self, int nMsgDefineID, Object param)
	{

	}

	/**
	 * Handles replies for both kinds of request. When the body carries no data table, the result
	 * message is split on the NUL character into a single row. That row counts as data only if it
	 * has at least two parts; with fewer parts info is set back to null.
	 */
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
				info = new String[1][];
				info[0] = util.StringTools.split(msgCode, "\0");
				if (info[0] != null && info[0].length < 2) {
					info = null;
				}
			}
		}
		switch (index) {
		// Under type 4116, success code "0000" clears the form and shows the reply message only
		// when info is not null; any other code shows the message as an error.
		case 4116:
			// closeWait is called before the result check, so it runs on success and on failure
			// alike.
			closeWait();
			if (headCode.equals("0000")) {
				try {
					clean();
					if (info != null)
					{
						showError(msgCode);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				showError(msgCode);
			}
			break;
		// Under type 4118, success with data stores the rows and posts to updateController;
		// success without data changes nothing.
		case 4118:
			closeWait();
			if (headCode.equals("0000")) {
				try {
					if(info!=null)
					{
						// The rows are stored before the post, so the handler reads this reply's
						// table.
						fundInfo = info;
						Message ms = new Message();
						updateController.sendMessage(ms);
					}					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else
			{
				showError(msgCode);
			}
			break;
		}
	}
	
	private String[][] fundInfo;
	/**
	 * Drops the stored rows and posts the "clean" marker, so updateController blanks the form
	 * instead of rebuilding tradeInfo.
	 */
	private void clean()
	{
		fundInfo = null;
		Message ms = new Message();
		ms.obj = "clean";
		updateController.sendMessage(ms);
	}

	public void timeOut() {

	}

	public void cancel() {

	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.selectButton:
			// Keeps the soft keyboard hidden when the query screen opens; that screen's choice
			// comes back in onActivityResult.
			getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			Intent intent = new Intent();
			Bundle b = new Bundle();
			b.putInt("index", TradeQueryResultActivity.FUND_SHARE_QUERY);
			b.putString("sell&buy", "fundSellSelect");
			b.putInt("userType", userType);
			b.putString("userName", userName);
			b.putString("password", password);
			intent.putExtras(b);
			intent.setClass(this,
					TradeQueryResultActivity.class);
			startActivityForResult(intent, 0);
			break;
		case R.id.allButton:
			// Copies the displayed text as it is, so the amount stays empty until a lookup has
			// filled the available shares.
			sellAmountET.setText(shareAvailableTV.getText());
			break;
		case R.id.confirm:
			StringBuffer sb = new StringBuffer();
			String fundName=tradeInfo.get("基金名称");
			// A fund name in tradeInfo exists only after a successful lookup, so this check
			// rejects a code that was never looked up or was edited since.
			if(fundName== null || fundName.trim().length() < 1){
				showAlertDialog("请输入正确的基金代码");
				return;
			}
			String sell=sellAmountET.getText().toString();
			if(sell==null ||sell.trim().length() < 1){
				showAlertDialog("请输入赎回份额");
				return;	
			}
			// The position indexes sellWay directly, since the spinner holds exactly the entries
			// of sellWay.
			int pos = sellSpinner.getSelectedItemPosition();
			String way = sellWay[pos];
			sb.append("基金操作：赎回");
			sb.append("\n基金代码："+fundCodeET.getText().toString());
			sb.append("\n基金名称："+fundNameTV.getText());
			sb.append("\n赎回份额："+sellAmountET.getText().toString());
			sb.append("\n赎回方式："+way);
			showConfirmDialog("请确认您的操作", sb.toString());
			break;
		case R.id.cancle:
			finish();
			break;
		}
	}

	/**
	 * Only the positive button sends the order. Both buttons set an activity result, which a
	 * caller sees only once this screen finishes.
	 */
	public void showConfirmDialog(String title, String content) {

		new AlertDialog.Builder(this).setTitle(title).setMessage(content)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
						setResult(RESULT_OK);
						requestOrderData();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
						setResult(RESULT_CANCELED);

					}
				}).show();
	}

	private void requestOrderData() {
		showWaiting();
		// cancelNet is called on the shared TradeOper before each new request, here and in
		// requestQuote.
		m_TradeOper.cancelNet();
		try {
			int pos = sellSpinner.getSelectedItemPosition();
			// The spinner position goes out as "0" or "1", and companyId is whatever the last fund
			// reply set, or "1" if none was handled.
			m_TradeOper.AskFundOrder(userType, userName, password, "2",
					companyId, fundCodeET.getText().toString(), "", sellAmountET
							.getText().toString(), Integer.toString(pos), "1",
					"0", "", this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK with data is handled. Writing the code into fundCodeET fires the watcher,
		// which starts the lookup once the code has six characters.
		if (data != null) {
			switch (resultCode) {
			case RESULT_OK:
				String fundCode = data.getExtras().getString("fundCode");
				// pad the code with leading zeros to six digits
				if (fundCode.length() < 6) {
					// Example: "1234" gives less = 2, so "00" is prefixed and the result is
					// "001234".
					int less = 6 - fundCode.length();
					fundCode = ("000000".substring(0, less)).concat(fundCode);
				}
				if (fundCode != null) {
					fundCodeET.setText(fundCode);
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Uses whatever code is in the field; the watcher calls this only when that code has six
	 * characters.
	 */
	private void requestQuote() {
		showWaiting();
		m_TradeOper.cancelNet();
		String fundCode = fundCodeET.getText().toString();
		m_TradeOper.AskFundRequest(userType, userName, password, "", fundCode,
				0, 0, this);
	}

	/**
	 * Rebuilds tradeInfo from fundInfo unless the message carries the "clean" marker, in which
	 * case it blanks the form.
	 */
	Handler updateController = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message ms) {
			if(!"clean".equals(ms.obj))
			{
				tradeInfo.clear();
				// row 0 holds the field names, the following rows their values
				for (int i=0;i<fundInfo.length;i++)
				{
					String[] now=fundInfo[i];
					for (int j=0;j<now.length;j++)
					{
						
						// Row 0 seeds each name with an empty value, and each later row overwrites
						// by column, so with several rows the last one wins. Example:
						// {{"基金名称","可用份额"},{"X","100"}} yields 基金名称→X and 可用份额→100.
						if(i<1){
							tradeInfo.put(now[j], "");
						}else{
							tradeInfo.put(fundInfo[0][j], now[j]);
						}
					}
					
				}

				if (tradeInfo != null && tradeInfo.size() > 0) {
					companyId = tradeInfo.get("基金公司代码");
					fundNameTV.setText(tradeInfo.get("基金名称"));
					fundNetTV.setText(tradeInfo.get("基金净值"));
					shareAvailableTV.setText(tradeInfo.get("可用份额"));
				}
			}else
			{
				// Clearing fundCodeET here fires the watcher again, which clears the same fields
				// once more if a lookup had been started.
				m_TradeOper.cancelNet();
				fundCodeET.setText("");
				fundNameTV.setText("");
				fundNetTV.setText("");
				shareAvailableTV.setText("");
				sellAmountET.setText("");
			}
		}
	};

	public void showWaiting() {
		// The progress dialog is indeterminate and can be cancelled by the user; it is kept in the
		// inherited dialog field.
		dialog = ProgressDialog.show(this, "", "正在请求数据...", true, true);
	}

	/**
	 * resetFlag is true after a lookup starts. The next edit then cancels the request and clears
	 * the fund data shown for the old code before the new text is checked.
	 */
	TextWatcher watcher = new TextWatcher() {

		boolean resetFlag = false;

		public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
			if (resetFlag) {
				m_TradeOper.cancelNet();
				tradeInfo.clear();
				fundNameTV.setText("");
				fundNetTV.setText("");
				shareAvailableTV.setText("");
				sellAmountET.setText("");
			}
			resetFlag = false;
			if (s.length() == 6) {
				// The redemption way goes back to the first option for each newly looked-up fund.
				sellSpinner.setSelection(0);
				requestQuote();
				resetFlag = true;
			}
		}

		public void beforeTextChanged(CharSequence s, int arg1, int arg2,
				int arg3) {

		}

		public void afterTextChanged(Editable s) {

		}
	};

	/**
	 * showError routes alerts through this Handler, so the dialog is shown from the looper of the
	 * thread that created it, whatever thread calls showError.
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
	 * Sets the title bar height for three screen types: HVGA 30, SWVAG 70 and S4VGA 90. Any other
	 * type keeps the layout's height.
	 */
	protected void reinitControlsSize() {
		LinearLayout lyTitle=(LinearLayout)findViewById(R.id.MyTitleLayout);		
		ViewGroup.LayoutParams lp_lyTitle = lyTitle.getLayoutParams();		
		if (AppInfo.SCREEN_TYPE.equals("HVGA")) {			
			lp_lyTitle.height = 30;		
		} else  if (AppInfo.SCREEN_TYPE.equals("SWVAG")) {			
			lp_lyTitle.height = 70;		
		} else if (AppInfo.SCREEN_TYPE.equals("S4VGA")) {			
			lp_lyTitle.height = 90;		
		}		
		lyTitle.setLayoutParams(lp_lyTitle);
	};
}
