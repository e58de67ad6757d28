/*
 * Drives a fund subscription or purchase order screen, chosen by the `buySellIndex` extra. Typing
 * a full six-digit fund code, or picking one via `TradeQueryResultActivity`, sends a quote
 * request. Its reply fills the fund fields and, once per cycle, triggers an available-funds
 * request. Confirm shows a summary dialog, then sends the order. A "6013" reply raises a second
 * dialog that resends the order with the tenth argument of `AskFundOrder` set to "1" instead of
 * "0". `receiveData` passes its results to handlers created with the activity, so widget changes
 * run on that handler thread.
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
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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

@SuppressLint("HandlerLeak")
public class TradeFundBuyActivity extends TradeGTActivity  implements OnClickListener,TradeOperCallBackListener,AppOper {
	private EditText fundCodeET;
	private TextView fundNameTV;
	private TextView fundStateTV;
	private TextView fundNetTV;
	private TextView fundAvailableTV;
	private TextView purchaseAmountTV;//认购金额/申购金额
	private EditText purchaseAmountET;
	private TextView miniShareTV;
	private TextView miniMoneyTV;
	private Button confirm;
	private Button cancle;
	private Button selectButton;
	
	/**
	 * Taken from the launching intent's extras and passed unchanged into every `TradeOper` request
	 * and into the fund-code picker.
	 */
	private int userType = 0;
	private String userName = "";
	private String password = "";
	/**
	 * 0 selects subscription (认购) and 1 selects purchase (申购). Only these two values set a title
	 * or send an order.
	 */
	private int buySellIndex = 0;
	/**
	 * Replaced by the "公司代码" field of each quote reply and sent with the order.
	 */
	private String companyId = "1";
	
	/**
	 * Last reply table: row 0 holds field names and row 1 their values. It is written in
	 * `receiveData` and read by `updateController`.
	 */
	private String[][] fundInfo;
	/**
	 * Used as the callback inside `updateController`, where `this` would be the Handler rather
	 * than the activity.
	 */
	private TradeFundBuyActivity instance;
	
	/**
	 * Request code for the fund-code picker. `onActivityResult` does not check it.
	 */
	private final int REQUEST_0 = 0;

	private ViewFlipper mViewFlipper;//弹出菜单
	private LinearLayout mLayout;
	private PopupWindow popup;
	private GridView mGridView;	
	private GridView toolbarGrid;
	private final String[] menu_toolbar_name_array ={"主页","自选","资讯","交易","更多"};
	private final int[] menu_toolbar_image_array ={R.drawable.home,R.drawable.zixuan,R.drawable.info
			,R.drawable.trade,R.drawable.more};
	
	/**
	 * Keeps the available-funds request to one per cycle. It is cleared after the first quote and
	 * set again only when an order succeeds with data.
	 */
	private boolean reqFund = true;
	
	/**
	 * Shows the risk prompt with `risk` true, so pressing OK resends through
	 * `requestOrderDataNoRisk`.
	 */
	private Handler riskConfirmHandler =  new Handler(){
		@Override
		public void handleMessage(Message msg) {
			showConfirmDialog("提示", msg.obj.toString(), true);
		}		
	};
	
	/**
	 * Maps each field name in `fundInfo` row 0 to its row 1 value. It is rebuilt on every
	 * non-clean message.
	 */
	private Hashtable<String,String> tradeInfo= new Hashtable<String,String>();
	
	/**
	 * Message obj "clean" resets the form, "ask_fund" shows available funds, and any other value
	 * (null from 4115) shows the quote fields.
	 */
	Handler updateController = new Handler(){
		@Override
		public void handleMessage(Message ms) {
			if(!"clean".equals(ms.obj)){
			tradeInfo.clear();
			// Row 0 puts every field with an empty value, then row 1 overwrites it by column. For
			// a table {{"基金名称","基金净值"},{"X","1.02"}} the map becomes 基金名称→X and 基金净值→1.02. Rows
			// past 1 are ignored.
			for(int i=0;i<fundInfo.length;i++){
				for(int j=0;j<fundInfo[i].length;j++){
					if(i<1){
						tradeInfo.put(fundInfo[i][j], "");//获取字段
					}
					else if(i == 1) tradeInfo.put(fundInfo[0][j], fundInfo[i][j]);  //获取数据
				}
			}
			if(ms.obj != null && ms.obj.equals("ask_fund")){
				if(tradeInfo != null && tradeInfo.size() > 0){
					fundAvailableTV.setText(tradeInfo.get("可用资金"));
				}
			}
			else{
				if(tradeInfo != null && tradeInfo.size() > 0){
					fundNameTV.setText(tradeInfo.get("基金名称"));
					// `requestOrderData` sends this value, so the order goes to the company from
					// the latest quote.
					companyId = tradeInfo.get("公司代码");
					fundNetTV.setText(tradeInfo.get("基金净值"));
					fundStateTV.setText(tradeInfo.get("基金状态"));
					miniMoneyTV.setText(tradeInfo.get("个人最低认购金额"));
					miniShareTV.setText(tradeInfo.get("最低持有份额"));
					// Chains the available-funds request after the first quote. Its reply arrives
					// as case 4100 with "ask_fund".
					if(reqFund) {
						showWaiting();
						m_TradeOper.AskFund(userType, userName, password,instance);
						reqFund = false;
					}
				}
			}
			}
			else{
				// `clean()` nulls `fundInfo` before sending this message, so this branch must not
				// read it. Emptying `fundCodeET` also runs the watcher.
				m_TradeOper.cancelNet();
				fundCodeET.setText("");
				fundNameTV.setText("");
				fundStateTV.setText("");
				fundNetTV.setText("");
				fundAvailableTV.setText("");
				miniMoneyTV.setText("");
				miniShareTV.setText("");
				purchaseAmountET.setText("");
			}
		}	
	};
	
	/**
	 * Treats a complete code as a new lookup and any later edit as invalidating the loaded quote.
	 */
	private TextWatcher watcher = new TextWatcher(){
		// True when the previous change produced a full code for which a quote was requested.
		boolean resetFlag = false;
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Example: "000001" requests a quote and sets the flag. Deleting one digit leaves 5
			// characters, so the pending request is cancelled and the quote fields are cleared.
			// `fundAvailableTV` stays as it was.
			if(resetFlag){
				m_TradeOper.cancelNet();
				fundNameTV.setText("");
				fundStateTV.setText("");
				fundNetTV.setText("");
				miniMoneyTV.setText("");
				miniShareTV.setText("");
				purchaseAmountET.setText("");
			}
			resetFlag = false;		
			// The six-character `LengthFilter` makes 6 the largest length, so this fires only on a
			// complete code.
			if(s.length() == 6){
				requestQuote();
				resetFlag = true;
			}
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {
		}
		@Override
		public void afterTextChanged(Editable s) {
			
		}	
	};
	
	/**
	 * Shows `showError` text in an alert on the handler thread. `receiveData` also uses it for
	 * success messages.
	 */
	private Handler showErrorHandler =  new Handler(){
		@Override
		public void handleMessage(Message msg) {
			showAlertDialog(msg.obj.toString());
		}		
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without extras, the defaults stay in effect: user type 0, empty credentials and
		// subscription mode.
		Bundle bundle = this.getIntent().getExtras();
		if(bundle != null){
			userType = bundle.getInt("userType");
			userName = bundle.getString("userName");
			password = bundle.getString("password");
			buySellIndex = bundle.getInt("buySellIndex");
		}
		setContentView(R.layout.trade_fundbuy_layout);
		m_TradeOper = new TradeOper();
		m_TradeOper.setPackType("R");
		instance = this;
		
		backLogo = (ImageView) findViewById(R.id.backLogo);
		queryLogo = (ImageView) findViewById(R.id.queryLogo);
		// 注册监听事件
		backLogo.setOnTouchListener(this);
		queryLogo.setOnTouchListener(this);
		titleView = (TextView) findViewById(R.id.TitleText);

		fundCodeET = (EditText) findViewById(R.id.fundCodeET);
		fundNameTV = (TextView) findViewById(R.id.fundNameTV);
		fundStateTV = (TextView) findViewById(R.id.fundStateTV);
		fundNetTV = (TextView) findViewById(R.id.fundNetTV);
		fundAvailableTV = (TextView) findViewById(R.id.fundAvailableTV);
		miniShareTV = (TextView) findViewById(R.id.miniShareTV);
		miniMoneyTV = (TextView) findViewById(R.id.miniMoneyTV);
		purchaseAmountTV = (TextView) findViewById(R.id.purchaseAmountTV);
		purchaseAmountET = (EditText)findViewById(R.id.purchaseAmountET);
		selectButton = (Button) findViewById(R.id.selectButton);
		confirm = (Button) findViewById(R.id.confirm);
		cancle = (Button) findViewById(R.id.cancle);
		selectButton.setOnClickListener(this);
		confirm.setOnClickListener(this);
		cancle.setOnClickListener(this);
		
		// An index other than 0 or 1 leaves the title and amount label as set in the layout.
		switch(buySellIndex){
		case 0:
			titleView.setText("基金认购");
			purchaseAmountTV.setText("认购金额：");
			break;
		case 1:
			titleView.setText("基金申购");
			purchaseAmountTV.setText("申购金额：");
			break;
		default:
			break;
		}
		
		// Caps the code at six characters, which the watcher relies on to detect a complete code.
		fundCodeET.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });
		fundCodeET.addTextChangedListener(watcher);
		purchaseAmountET.setFilters(new InputFilter[] { new InputFilter.LengthFilter(9) });
		initPopupMenu();
		toolbarGrid = (GridView) findViewById(R.id.GridView_toolbar);
		toolbarGrid.setBackgroundResource(R.drawable.bottom_bg);
		toolbarGrid.setNumColumns(5);
		toolbarGrid.setGravity(Gravity.CENTER);
		toolbarGrid.setHorizontalSpacing(5);
		toolbarGrid.setAdapter(this.getMenuAdapter(menu_toolbar_name_array, menu_toolbar_image_array));
		toolbarGrid.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions 0 to 3 open `HomeViewActivity` and close this screen. Positions 1 to 3
				// also pass a tab number to `HomeViewActivity.HomeInstance.OnAction`.
				if (position == 0) {
            		Intent intent = new Intent();
					intent.setClass(TradeFundBuyActivity.this, HomeViewActivity.class);
					startActivity(intent);
					finish();
				} else if (position == 1) {
            		Intent intent = new Intent();
					intent.setClass(TradeFundBuyActivity.this, HomeViewActivity.class);
					startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 2);
					finish();
				} else if (position == 2) {
            		Intent intent = new Intent();
					intent.setClass(TradeFundBuyActivity.this, HomeViewActivity.class);
					startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 0);
					finish();
				} else if (position == 3) {
            		Intent intent = new Intent();
					intent.setClass(TradeFundBuyActivity.this, HomeViewActivity.class);
					startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 1);
					finish();
				} else if (position == 4) {
					if (popup != null) {
						if (popup.isShowing()) {
							popup.dismiss();
						} else {
							// Offsetting by the toolbar height places the bottom-anchored popup
							// just above the toolbar.
							int pos = toolbarGrid.getHeight();
							popup.showAtLocation(findViewById(R.id.scrollView),
									Gravity.BOTTOM, 0, pos);
						}
					}
				}
			}			
		});
		// The title-size handler is skipped only for the "WVAG" screen type.
		if(!AppInfo.SCREEN_TYPE.equals("WVAG")) {
			Message ms = new Message();
			reinitControlHandler.sendMessage(ms);
		}
	}
	
	/**
	 * 配置弹出菜单
	 */
	private void initPopupMenu(){
		// Builds the "more" menu: a four-column grid inside a `ViewFlipper` hosted by a focusable
		// `PopupWindow`, which toolbar item 4 toggles.
		mViewFlipper = new ViewFlipper(this);		
		mLayout = new LinearLayout(this);
		mLayout.setOrientation(LinearLayout.VERTICAL);		
		mGridView = new GridView(this);
		mGridView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
		mGridView.setSelector(R.drawable.toolbar_menu_item);
		mGridView.setNumColumns(4);//GridView列数
		mGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		mGridView.setVerticalSpacing(10);
		mGridView.setHorizontalSpacing(10);
		mGridView.setPadding(10, 10, 10, 10);
		mGridView.setGravity(Gravity.CENTER);			
		mGridView.setAdapter(this.getMenuAdapter(
                new String[] { "全球市场", "客户服务", "我的空间","综合选股"},
                new int[] { R.drawable.zhanghuzhenduan,R.drawable.service_center,R.drawable.my_space,R.drawable.zonghexuangu}));		
		mGridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {		
				// Each item opens `HomeViewActivity` with its own `OnAction` number (4, 5, 6, 3),
				// then dismisses the popup and finishes.
				if (position==0) {
            		Intent intent = new Intent();
					intent.setClass(TradeFundBuyActivity.this, HomeViewActivity.class);
					startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 4);
					popup.dismiss();
					finish();
				}
				if (position==1) {
            		Intent intent = new Intent();
					intent.setClass(TradeFundBuyActivity.this, HomeViewActivity.class);
					startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 5);
					popup.dismiss();
					finish();
				}
				if (position==2) {
            		Intent intent = new Intent();
					intent.setClass(TradeFundBuyActivity.this, HomeViewActivity.class);
					startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 6);
					popup.dismiss();
					finish();
				}
				if (position==3) {
            		Intent intent = new Intent();
					intent.setClass(TradeFundBuyActivity.this, HomeViewActivity.class);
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
		// 构建PopupWindow弹出菜单
		popup = new PopupWindow(mViewFlipper,LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);
		// 警告:需要为PopupWindow指定Background才能获得焦点
		popup.setBackgroundDrawable(getResources().getDrawable(R.drawable.menu_bg));
		popup.setFocusable(true);// 使菜单组件获取焦点
		popup.update();
	}
	
	public void OnAction(BaseControl self, int nAction, Object other) {
	}

	/**
	 * Dispatches on the type of the operation `TradeOper` last ran rather than on `tradeHead`.
	 * Each request method cancels the previous call first, which keeps them matched.
	 */
	public void receiveData(TradeHead tradeHead, TradeResultBodyPackBase tradeResultBodyPackBase) {
		int index = m_TradeOper.getCurTradeOperType();
		String headCode = null;
		String msgCode = null;
		String[][] info = null;
		if(tradeResultBodyPackBase!=null){
		 headCode = tradeResultBodyPackBase.m_sResultCode;
		 msgCode = tradeResultBodyPackBase.m_sResultMsg;
		 info = tradeResultBodyPackBase.m_sData;
		 // With no data table, the result message split on NUL characters becomes a one-row table.
		 // If it has fewer than two fields, `info` is left null so nothing is shown.
		 if (info == null) {
				info = new String[][] { StringTools.split(msgCode, "\0") };
				if (info[0] != null && info[0].length < 2)
					info = null;
			}
		}
		switch (index) {
		case 4100: // AskFund
			closeWait();
			// Any code other than "0000" is shown as an error and the table is ignored.
			if(!headCode.equals("0000")){
				showError(msgCode);
				break;
			}
			if(info!=null){
				try{
					// Stored before sending so the handler builds `tradeInfo` from this reply. The
					// "ask_fund" tag makes it update only the available-funds field.
					fundInfo = info;
					Message ms = new Message();
					ms.obj = "ask_fund";
					updateController.sendMessage(ms);
				}
				catch(Exception e){
					e.printStackTrace();
				}
			}
			break;
		case 4115: // AskFundProductsRequest
			closeWait();
			if(!headCode.equals("0000")){
				showError(msgCode);
				break;
			}
			if(info!=null){
				try{
					fundInfo = info;
					Message ms = new Message();
					updateController.sendMessage(ms);
				}
				catch(Exception e){
					e.printStackTrace();
				}
			}
			break;
		case 4116: // AskFundOrder
			closeWait();
			if(!headCode.equals("0000")){
				// "6013" asks the user to confirm risk. Accepting resends the order through
				// `requestOrderDataNoRisk`.
				if(headCode.equals("6013")) showRiskConfirm(msgCode);
				else showError(msgCode);
			}
			else {
				try{
					// After a successful order, the form is cleared. If the reply carried data,
					// the next quote fetches available funds again, and the server's message is
					// shown.
					clean();
					if(info!=null){
						reqFund = true;
						showError(msgCode);
					}
				}
				catch(Exception e){
					e.printStackTrace();
				}
			}
			break;
		default:
			break;
		}	
	}
	
	public void onClick(View v) {
		int viewId = v.getId();
		switch(viewId){
		case R.id.confirm:
			StringBuffer sb = new StringBuffer();
			// An empty fund name means no quote has loaded for the current code, so no order is
			// built.
			String fundName = (String) fundNameTV.getText();
			if(fundName==null||fundName.trim().length()<1){
				showAlertDialog("请输入正确的基金代码");
				break;
			}
			String purchase = purchaseAmountET.getText().toString();
			if(purchase==null||purchase.trim().length()<1){
				showAlertDialog(buySellIndex == 0 ? "请输入认购金额" : "请输入申购金额");
				break;
			}
			// Builds the summary for the confirm dialog, for example
			// "基金操作：认购\n基金代码：000001\n基金名称：X\n认购金额：1000".
			sb.append("基金操作：");
			sb.append(buySellIndex == 0 ? "认购" : "申购");
			sb.append("\n基金代码：" + fundCodeET.getText().toString());
			sb.append("\n基金名称：" + fundNameTV.getText());
			if(buySellIndex == 0){
				sb.append("\n认购金额：" + purchaseAmountET.getText().toString());
			}
			else if(buySellIndex == 1){
				sb.append("\n申购金额：" + purchaseAmountET.getText().toString());
			}
			showConfirmDialog("请确认您的操作", sb.toString(), false);
			break;
		case R.id.cancle:
			finish();
			break;
		case R.id.selectButton:
			// Hides the soft keyboard before the picker opens. The chosen code comes back through
			// `onActivityResult`.
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			Intent intent = new Intent();  
			Bundle bundle = new Bundle(); 
			bundle.putInt("index", TradeQueryResultActivity.FUND_CODE_QUERY);
			bundle.putString("sell&buy", "fundBuySelect");
			bundle.putInt("userType", userType);
			bundle.putString("userName", userName);
			bundle.putString("password", password);
			intent.putExtras(bundle);
			intent.setClass(TradeFundBuyActivity.this, TradeQueryResultActivity.class); 
			startActivityForResult(intent,REQUEST_0);
			break;
		}
	}
	
	private void showRiskConfirm(String msgCode){
		Message msg = new Message();
		msg.obj = msgCode;
		riskConfirmHandler.sendMessage(msg);
	}
	
	/**
	 * Identical to `requestOrderData` except that the tenth `AskFundOrder` argument is "1". It is
	 * sent only after the user accepts the "6013" risk prompt.
	 */
	private void requestOrderDataNoRisk(){ //二次提交
		showWaiting();
		m_TradeOper.cancelNet();
		try {
			if(buySellIndex == 0){
				m_TradeOper.AskFundOrder(userType, userName, password, "0", companyId,fundCodeET.getText().toString(),"",
						purchaseAmountET.getText().toString(),"","1","0","",this);
			}
			else if(buySellIndex == 1){
				m_TradeOper.AskFundOrder(userType, userName, password, "1", companyId,fundCodeET.getText().toString(),"",
						purchaseAmountET.getText().toString(),"","1","0","",this);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * `risk` decides which order request the OK button sends. It is copied into a final local so
	 * the listener can read it.
	 */
	public void showConfirmDialog(String title, String content,boolean risk){
		final boolean riskFlag = risk;
		new AlertDialog.Builder(this)
		.setTitle(title)
		.setMessage(content)
		.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						// Marks the activity result for its caller: OK when the user accepts and
						// CANCELED when they decline.
						setResult(RESULT_OK);
						if(riskFlag){
							requestOrderDataNoRisk();
						}
						else
						requestOrderData();
					}
				})
		.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						setResult(RESULT_CANCELED);
					}
				}).show();
	}
	
	private void requestOrderData(){
		showWaiting();
		// Cancelling first stops a pending quote or funds reply from arriving after the order,
		// since `receiveData` dispatches on the latest operation type.
		m_TradeOper.cancelNet();
		try {
			// The fourth argument carries the mode: "0" for subscription and "1" for purchase.
			if(buySellIndex == 0){
				m_TradeOper.AskFundOrder(userType, userName, password, "0", companyId,fundCodeET.getText().toString(),"",
						purchaseAmountET.getText().toString(),"","0","0","",this);
			}
			else if(buySellIndex == 1){
				m_TradeOper.AskFundOrder(userType, userName, password, "1", companyId,fundCodeET.getText().toString(),"",
						purchaseAmountET.getText().toString(),"","0","0","",this);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(data!= null){
			switch(resultCode){
			case RESULT_OK:
				String fundCode =  data.getExtras().getString("fundCode");
				// Left-pads the picked code to six digits: "123" gives less = 3, so "000" + "123"
				// = "000123". Setting it then runs the watcher, which requests a quote.
				if(fundCode.length() < 6){
					int less = 6 - fundCode.length();
					fundCode = "000000".substring(0, less).concat(fundCode);
				}
				if(fundCode != null)
				fundCodeET.setText(fundCode);
				break;
			default:		
				break;
			}
		}
	}

	/**
	 * Nulls the table, then has `updateController` clear the form fields on the handler thread.
	 */
	private void clean(){
		fundInfo = null;
		Message ms = new Message();
		ms.obj = "clean";
		updateController.sendMessage(ms);
	}
	
	public void timeOut() {		
	}

	public void cancel() {		
	}
	
	/**
	 * 询价
	 */
	private void requestQuote(){
		// Shows the waiting dialog and cancels any pending call before asking for product details
		// of the code. The reply is handled as case 4115.
		showWaiting();
		m_TradeOper.cancelNet();
		String fundCode = fundCodeET.getText().toString();
		m_TradeOper.AskFundProductsRequest(userType, userName, password, "",
				"", fundCode, 0, 0, this);
	}
	
	/**
	 * Cancelable, indeterminate dialog stored in the inherited `dialog` field. `receiveData`
	 * closes it with `closeWait`.
	 */
	public void showWaiting(){
		dialog = ProgressDialog.show(this, "", "正在请求数据...", true, true);
	}
	
	/**
	 * Routes the text through `showErrorHandler` so the alert is built on the handler thread.
	 */
	private void showError(String info){
		Message msg = new Message();
		msg.obj = info;
		showErrorHandler.sendMessage(msg);
	}
	
	@Override
	protected void reinitControlsSize() {
		LinearLayout lyTitle = (LinearLayout) findViewById(R.id.MyTitleLayout);
		ViewGroup.LayoutParams lp_lyTitle = lyTitle.getLayoutParams();

		// Sets the title bar height for "HVGA", "SWVAG" and "S4VGA". Any other screen type keeps
		// the height from the layout.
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
