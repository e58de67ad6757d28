/*
 * Shows a screen for moving money between the user's fund accounts and for sweeping all funds into
 * the main account, with a third tool bar entry that opens a fund-flow query screen. Account rows
 * come from a title-row table parsed by AccountItems, first from TradeHomeActivity.accountInfo and
 * later from server replies, and showView builds the spinners and toggles the visible lines for
 * the mode held in curIndex. Pressing confirm validates the input and shows a summary dialog whose
 * OK button sends the request through m_TradeOper, with this activity as the callback. receiveData
 * handles replies by operation code; after a successful transfer or sweep it asks for the account
 * list again, so balances refresh through a handler. Selected spinner positions live in static
 * fields that the spinner listener writes and the click and dialog code read.
 */
package meldalix.tradeActivity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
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

import meldalix.control.ToolsBar;

import galtatra.viewActivity.HomeViewActivity;
import galtatra.viewActivity.R;

import java.util.ArrayList;

import tradeData.TradeHead;
import tradeData.TradeOper;
import tradeData.TradeOperCallBackListener;
import tradeData.TradeResultBodyPackBase;

import util.StringTools;

public class TradeQueryFundsActivity extends TradeGTActivity implements
		OnClickListener, TradeOperCallBackListener, AppOper {

	/**
	 * Spinner positions for the outgoing account, the incoming account and the sweep spinner.
	 * Being static, they keep their values across instances of this activity, so reopening the
	 * screen restores the last choice; the defaults 0 and 1 start the two transfer spinners on
	 * different rows.
	 */
	private static int outSelect = 0;
	private static int inSelect = 1;
	private static int centralSelect = 0;
	
	/**
	 * Values of curIndex: 0 shows the transfer form and 1 the sweep form; both also index
	 * menu_items for the title text.
	 */
	private final int SHOW_2FUND = 0;
	private final int SHOW_CENTRALIZEFUND = 1;
	
	/**
	 * Parallel arrays: a tool bar grid position picks the label and icon at the same index.
	 */
	String menu_toolbar_name_array[] = {
			 "主页", "自选",
            "资讯", "交易", "更多" };
	int menu_toolbar_image_array[] = {R.drawable.home,R.drawable.zixuan,
                  R.drawable.info,R.drawable.trade,R.drawable.more};
	
	private GridView mGridView ,toolbarGrid;
	private LinearLayout mLayout;
	private PopupWindow popup;
	private ViewFlipper mViewFlipper;

	
	/**
	 * Stays -1 until onCreate sets it to 0; OnAction changes it only for tool bar entries 0 and 1.
	 */
	private int curIndex = -1;

	private ToolsBar tb;	
	private Spinner spinnerCentralizeAccount;
	private Spinner spinnerOutAccount;
	private Spinner spinnerInAccount;
	private TextView cenBalance;
	private TextView outBalance;
	private TextView inBalance;
	private TextView moneyType;	
	private EditText accountPasswordET;
	private EditText priceET;
	private Button confirm;	
	
	/**
	 * Same object as this; the confirm dialog's inner listener passes it as the callback for trade
	 * replies.
	 */
	private TradeQueryFundsActivity instance;
	
	private final String[] menu_items = { "资金转账", "资金归集",
			"资金流水" };
	/**
	 * Indexed by an account's numeric currency code: moneyType "0" shows the first name, "1" the
	 * second, "2" the third.
	 */
	private String moneyTypes[]={"人民币","美元","港币"};
	
	/**
	 * Handlers built with no looper argument bind to the thread that constructs the activity, so
	 * the work they run (clearing fields, updating balances, showing dialogs) happens on that
	 * thread even when posted from receiveData.
	 */
	private Handler cleanEditTextHandler=new Handler() {
		@Override
		public void handleMessage(Message msg) {
			clean();
		} //end : handleMessage
	};
	
	/**
	 * Runs after a fresh account list is parsed: redraws the visible balance lines, then clears
	 * the amount and password fields.
	 */
	private Handler updateBalanceHandler1=new Handler() {
		@Override
		public void handleMessage(Message msg) {
			updateBalance();
			clean();
		} //end : handleMessage
		
	};
	
	private Handler showErrorHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {				
			showAlertDialog(msg.obj.toString());
		}//end: handleMessage
	};//end: showErrorHandler 
	

	/**
	 * Used by errorReport for validation notices and for server success messages alike.
	 */
	private Handler alertNoticeHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			showAlertDialog((String) msg.obj);
		}
	};

		
	/**
	 * One fund account row; every field is a raw string from the server table, and moneyType
	 * defaults to "0" so it maps to the first currency name.
	 */
	public class AccountItem{
		public String accountNum="";
		public String accountBank="";
		public String accountType="";
		public String moneyType="0";
		public String curBalance="";
		public String avaBalance="";	
		
		/**
		 * Copies field by field, so the target keeps its identity while taking the other row's
		 * values.
		 */
		public void setItem(AccountItem aci){
			this.accountNum=aci.accountNum;
			this.accountBank=aci.accountBank;
			this.accountType=aci.accountType;
			this.moneyType=aci.moneyType;
			this.curBalance=aci.curBalance;
			this.avaBalance=aci.avaBalance;
		}		
	}
	
	/**
	 * Holds the parsed account rows, their count, and the index of the row whose type column reads
	 * 主.
	 */
	public class AccountItems{
		private AccountItem[] accountItems=null;
		private boolean hasInitialized=false;
		private int length=0;
		private int mainAccountIndex=-1;
		
		/**
		 * Row 0 of info holds column titles and each later row is one account; cells are matched
		 * to fields by their column's title, both listed spellings are accepted, and unknown
		 * titles are ignored. The array is sized only on the first call, so a later table is
		 * written into the same objects; for example a first table of 4 rows yields 3 accounts and
		 * length 3. A null table leaves everything unchanged.
		 */
		public void setAllItems(String [][] info){
			if(info==null){
				return;
			}
			// Sized to the header row; later rows are read against it by column position j.
			String[] titles=new String[info[0].length];
			if(!hasInitialized){
				accountItems=new AccountItem[info.length-1];
				for(int i=0;i<info.length-1;i++){
					accountItems[i]=new AccountItem();
				}
				hasInitialized=true;
				length=accountItems.length;
			}
			for(int i=0;i<info.length;i++){
				String[] strs=info[i];
				for(int j=0;j<strs.length;j++){
					if (i == 0) { // 第一行的数据为标题栏
						titles[j] = info[0][j];// 标题
					} else {
						if (titles[j].equals("资金账号") || titles[j].equals("资金帐号")) {
							accountItems[i - 1].accountNum = strs[j];
						} else if (titles[j].equals("账号名称")
								|| titles[j].equals("帐号名称")) {
							accountItems[i - 1].accountBank = strs[j];
						} else if (titles[j].equals("账户类别")
								|| titles[j].equals("帐户类别")) {
							accountItems[i - 1].accountType = strs[j];
							// If several rows are main, the last one wins; if none is,
							// mainAccountIndex keeps its previous value, -1 on the first parse.
							if(strs[j].equals("主")){
								this.mainAccountIndex=(i-1);
							}
						} else if (titles[j].equals("币种")) {
							accountItems[i - 1].moneyType = strs[j];
						} else if (titles[j].equals("当前余额")) {
							accountItems[i - 1].curBalance = strs[j];
						} else if (titles[j].equals("可用金额")) {
							accountItems[i - 1].avaBalance = strs[j];
						}
					}
				}
			}			
		}

		public int getLength() {
			return length;
		}
		
		public AccountItem getItem(int index){
			// Any index below 0 or at or beyond length falls back to row 0. For example, with
			// length 3, getItem(5) returns the first account.
			int i=(index>=0 && index<length)?index:0;
			return accountItems[i];
		}
		
		/**
		 * With no main row the index is -1, so getItem falls back to row 0.
		 */
		public AccountItem getMainItem(){
			return getItem(this.mainAccountIndex);
		}
		
		/**
		 * Indexes at or past length go to row 0; the stored object is overwritten in place through
		 * AccountItem.setItem.
		 */
		public void setItem(int index,AccountItem accItem){
			int i=(index<length)?index:0;
			accountItems[i].setItem(accItem);
		}
		
	}

	private String userName;

	private String password;

	private int userType;

	/**
	 * Filled in onCreate and refreshed in receiveData; read by showView, onClick, the confirm
	 * dialog, the spinner listener and updateBalance.
	 */
	private AccountItems accounts;
	/**
	 * Copied from accounts.mainAccountIndex once in onCreate; later parses in receiveData do not
	 * change it.
	 */
	private int mainAccount=0;

	/**
	 * Read from the edit fields in onClick and reused when OK is pressed in the confirm dialog.
	 */
	private String accountPassword;

	private String price;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// m_TradeOper must exist before any request or reply; receiveData reads its current
		// operation code.
		super.onCreate(savedInstanceState);
		m_TradeOper = new TradeOper(); // 生成一个交互操作对象
		m_TradeOper.setPackType("R");

		instance = this; 
		setContentView(R.layout.trade_queryfunds_layout);
		backLogo = (ImageView) this.findViewById(R.id.backLogo);
		backLogo.setOnTouchListener(this);
		queryLogo=(ImageView) this.findViewById(R.id.queryLogo);		
		queryLogo.setOnTouchListener(this);
		
		// The launching intent must carry userType, userName and password; they go with every
		// trade request here and to the fund-flow screen.
		Bundle bundle=this.getIntent().getExtras();
		userType=bundle.getInt("userType");
		userName=bundle.getString("userName");
		password=bundle.getString("password");
		
		curIndex = 0; // 默认显示资金转账
		// Parses the account table already loaded by the trade home screen, so the form fills
		// without a server round trip.
		accounts=new AccountItems();
		accounts.setAllItems(TradeHomeActivity.accountInfo);
		this.mainAccount=accounts.mainAccountIndex;
		
		// 初始化弹出菜单
		initPopupMenu();

		// 初始化工具栏
		toolbarGrid = (GridView) findViewById(R.id.GridView_toolbar);
		// 设置工具栏中的按钮行为和样式
		toolbarGrid.setBackgroundResource(R.drawable.bottom_bg);
		// Five columns, one per entry in the tool bar arrays.
		toolbarGrid.setNumColumns(5);
		toolbarGrid.setGravity(Gravity.CENTER);
		toolbarGrid.setHorizontalSpacing(5);
		toolbarGrid.setAdapter(getMenuAdapter(menu_toolbar_name_array,
				menu_toolbar_image_array));
		// Positions 0 to 3 start HomeViewActivity; 1, 2 and 3 also tell its static HomeInstance
		// which section to show through OnAction codes 2, 0 and 1, and each finishes this screen.
		// Position 4 toggles the popup built in initPopupMenu.
		toolbarGrid.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (position == 0) {// 点击了“主页”

                    Intent intent = new Intent();
                    intent.setClass(TradeQueryFundsActivity.this, HomeViewActivity.class);
                    startActivity(intent);
                    finish();
                }
				 else if (position == 1) {// 点击了“自选”
                    Intent intent = new Intent();
                    intent.setClass(TradeQueryFundsActivity.this, HomeViewActivity.class);
                    startActivity(intent);

                    HomeViewActivity.HomeInstance.OnAction(null, 1, 2);
                     finish();
                } else if (position == 2) {// 点击了“资讯”
                    Intent intent = new Intent();
                    intent.setClass(TradeQueryFundsActivity.this, HomeViewActivity.class);
                    startActivity(intent);

                    HomeViewActivity.HomeInstance.OnAction(null, 1, 0);
                    finish();
                } else if (position == 3) {// 点击了“交易”
                    Intent intent = new Intent();
                    intent.setClass(TradeQueryFundsActivity.this, HomeViewActivity.class);
                    startActivity(intent);

                    HomeViewActivity.HomeInstance.OnAction(null, 1, 1);
                    finish();
                } else if (position == 4) {// 点击了“更多”
					if (popup == null)
						return;
					if (popup.isShowing()) {
						popup.dismiss();
					} else {
						// With bottom gravity the y offset lifts the popup by the tool bar height,
						// placing it just above the tool bar.
						int pos = toolbarGrid.getHeight();
						popup.showAtLocation(findViewById(R.id.fundstoolsbar),
											 Gravity.BOTTOM, 0, pos);
					}
				}
			}
		});

		// Three entries in menu_items order; their indexes 0, 1 and 2 arrive as arg in OnAction.
		tb=(ToolsBar)this.findViewById(R.id.fundstoolsbar);		
		
		tb.addData(menu_items[0]);
		tb.addData(menu_items[1]);
		tb.addData(menu_items[2]);
		
		tb.setListener(this);
		spinnerCentralizeAccount=(Spinner)this.findViewById(R.id.spinnerCentralizeAccount);
		cenBalance=(TextView)this.findViewById(R.id.cenBalance);
		spinnerOutAccount=(Spinner)this.findViewById(R.id.spinnerOutAccount);
		outBalance=(TextView)this.findViewById(R.id.outBalance);
		spinnerInAccount=(Spinner)this.findViewById(R.id.spinnerInAccount);
		inBalance=(TextView)this.findViewById(R.id.inBalance);		
		moneyType=(TextView)this.findViewById(R.id.moneyType);		
		accountPasswordET=(EditText)this.findViewById(R.id.accountPasswordET);
		priceET=(EditText)this.findViewById(R.id.priceET);
		confirm=(Button)this.findViewById(R.id.confirm);
		confirm.setOnClickListener(this);
		
		titleView=(TextView)findViewById(R.id.TitleText);
		titleView.setText(menu_items[0]);		
		// curIndex is 0 here, so the transfer form is built first.
		showView();		

       // Posts a message to the inherited reinitControlHandler on every screen type except "WVAG".
       if(!AppInfo.SCREEN_TYPE.equals("WVAG"))
		{
			Message ms = new Message();
			reinitControlHandler.sendMessage(ms);
		 }
	}
 
	/**
	 * Builds the More popup: a four-column grid inside a ViewFlipper, wrapped in a PopupWindow as
	 * wide as its parent.
	 */
	private void initPopupMenu() {
		mViewFlipper = new ViewFlipper(this);

		mLayout = new LinearLayout(this);
		mLayout.setOrientation(LinearLayout.VERTICAL);
		mGridView = new GridView(this);
		mGridView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT));
		mGridView.setSelector(R.drawable.toolbar_menu_item);
		mGridView.setNumColumns(4);
		mGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		mGridView.setVerticalSpacing(10);
		mGridView.setHorizontalSpacing(10);
		mGridView.setPadding(10, 10, 10, 10);
		mGridView.setGravity(Gravity.CENTER);
		// 设置弹出菜单中的按钮样式和行为
		String[] names = { "全球市场", "客户服务", "我的空间","综合选股" };
		
		int icons[] = { R.drawable.zhanghuzhenduan, R.drawable.service_center,
				R.drawable.my_space, R.drawable.zonghexuangu };
		mGridView.setAdapter(getMenuAdapter(names, icons));
		// Every entry starts HomeViewActivity, hands HomeInstance an action code (4, 5, 6, 3 for
		// positions 0 to 3), dismisses the popup and finishes this screen.
		mGridView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
			
				if(position == 0){
					Intent intent = new Intent();
					intent.setClass(TradeQueryFundsActivity.this , HomeViewActivity.class);
					startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 4);
					popup.dismiss();
					finish();
				}
				
				if(position == 1){
					Intent intent = new Intent();
					intent.setClass(TradeQueryFundsActivity.this , HomeViewActivity.class);
					startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 5);
					popup.dismiss();
					finish();
				}
				
				if(position == 2){
					Intent intent = new Intent();
					intent.setClass(TradeQueryFundsActivity.this , HomeViewActivity.class);
					startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 6);
					popup.dismiss();
					finish();
				}
				
				if(position == 3){
					Intent intent = new Intent();
					intent.setClass(TradeQueryFundsActivity.this , HomeViewActivity.class);
					startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 3);
					popup.dismiss();
					finish();	
				}
				
			}
		});
		mLayout.addView(mGridView);
		mViewFlipper.addView(mLayout);
		// 60000 ms is one minute; the flipper holds a single child.
		mViewFlipper.setFlipInterval(60000);
		// 创建弹出窗体
		popup = new PopupWindow(mViewFlipper, LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		popup.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.menu_bg));
		// A focusable popup takes key input while shown.
		popup.setFocusable(true);
		popup.update();
	}
 
	

	/**
	 * Type 1 comes from the tool bar, with arg holding the tapped index as an Integer. Indexes 0
	 * and 1 switch the form and move the tool bar highlight; index 2 leaves curIndex as it is and
	 * opens TradeQueryActivity in fund-flow mode with the login values from onCreate. Every tool
	 * bar tap clears the edit fields first.
	 */
	public void OnAction(BaseControl self, int type, Object arg) {
		if (type == 1) { // 点击 tools bar
			clean();
			int optIndex = ((Integer) arg).intValue();
			switch (optIndex) {
			case 0:
				curIndex = 0;	
				tb.focusIndex=0;
				break;
			case 1:
				curIndex = 1;				
				tb.focusIndex=1;			
				break;				
			}	
			if(optIndex!=2){
				showView();
			}else{
				Intent intent = new Intent();
				Bundle mBundle = new Bundle();
				mBundle.putInt("index", TradeQueryResultActivity.FUNDFLOWING_QUERY);
				mBundle.putInt("userType",userType);
				mBundle.putString("userName", userName);
				mBundle.putString("password", password);
				intent.putExtras(mBundle); 			
				intent.setClass(getApplicationContext(),TradeQueryActivity.class);
				startActivity(intent);
			}
		} // end : type==1
 
	}

	/**
	 * Clears only fields currently shown; any exception is printed and swallowed so the caller
	 * carries on.
	 */
	private void clean(){
		try {
			if(priceET.getVisibility()==View.VISIBLE){
				priceET.setText("");
			}
			if(accountPasswordET.getVisibility()==View.VISIBLE){
				accountPasswordET.setText("");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Rebuilds the form for curIndex. Transfer mode lists every account as (type)number
	 * name(currency) in both spinners, which share one adapter; sweep mode lists only rows typed 主
	 * and takes balance and currency from mainAccount. Each branch shows its own lines, hides the
	 * other's and relabels the confirm button.
	 */
	private void showView() {
		MySpinnerListener mylistener = new MySpinnerListener();
		ArrayAdapter<String> accAdp = null;
		ArrayList<String> accInfo=null;
		StringBuffer sb=null;
		switch(curIndex){
		case SHOW_2FUND:
			accInfo=new ArrayList<String>();
			for(int i=0;i<accounts.getLength();i++){
				sb=new StringBuffer();
				sb.append('(').append(accounts.getItem(i).accountType).append(')');
				sb.append(accounts.getItem(i).accountNum).append(accounts.getItem(i).accountBank);
				// moneyType is parsed as an index into moneyTypes; for example "2" appends the
				// third currency name.
				int moneyIdx=Integer.parseInt(accounts.getItem(i).moneyType);
				sb.append('(').append(moneyTypes[moneyIdx]).append(')');
				accInfo.add(sb.toString());
			}
			accAdp = new ArrayAdapter<String>(this, R.layout.my_simple_spinner_item,
					accInfo);
			accAdp.setDropDownViewResource(R.layout.my_simple_spinner_dropdown_item);
			spinnerOutAccount.setAdapter(accAdp);
			// The listener is attached before setSelection, so the selection restored from
			// outSelect reaches MySpinnerListener, which writes the balance line.
			spinnerOutAccount.setOnItemSelectedListener(mylistener);				
			spinnerOutAccount.setSelection(outSelect, true);
			spinnerInAccount.setAdapter(accAdp);
			spinnerInAccount.setOnItemSelectedListener(mylistener);			
			spinnerInAccount.setSelection(inSelect, true);
			// The label shows the outgoing account's currency, while showConfirmDialog sends the
			// incoming account's code.
			moneyType.setText("货币类型："+moneyTypes[Integer.parseInt(accounts.getItem(this.outSelect).moneyType)]);
			titleView.setText(menu_items[SHOW_2FUND]);
			
			this.findViewById(R.id.centralizeAccountLine).setVisibility(View.GONE);
			this.findViewById(R.id.cenBalanceLine).setVisibility(View.GONE);		
			this.findViewById(R.id.outAccountLine).setVisibility(View.VISIBLE);
			this.findViewById(R.id.outBalanceLine).setVisibility(View.VISIBLE);
			this.findViewById(R.id.inAccountLine).setVisibility(View.VISIBLE);
			this.findViewById(R.id.inBalanceLine).setVisibility(View.VISIBLE);	
			this.findViewById(R.id.priceLine).setVisibility(View.VISIBLE);
			
			
			confirm.setText("资金转账");
			break;
		case SHOW_CENTRALIZEFUND:
			accInfo=new ArrayList<String>();
			for(int i=0;i<accounts.getLength();i++){
				if(accounts.getItem(i).accountType.equals("主")){
					sb=new StringBuffer();
					sb.append('(').append(accounts.getItem(i).accountType).append(')');
					sb.append(accounts.getItem(i).accountNum).append(accounts.getItem(i).accountBank);
					int moneyIdx=Integer.parseInt(accounts.getItem(i).moneyType);
					sb.append('(').append(moneyTypes[moneyIdx]).append(')');
					accInfo.add(sb.toString());
				}
			}
			accAdp = new ArrayAdapter<String>(this, R.layout.my_simple_spinner_item,
					accInfo);
			accAdp.setDropDownViewResource(R.layout.my_simple_spinner_dropdown_item);		
			spinnerCentralizeAccount.setAdapter(accAdp);		
			spinnerCentralizeAccount.setSelection(centralSelect, true);
			
			// With mainAccount at -1, getItem shows row 0's balance.
			this.cenBalance.setText("当前/可用余额："+accounts.getItem(mainAccount).curBalance+"/"+accounts.getItem(mainAccount).avaBalance);
			
			moneyType.setText("货币类型："+moneyTypes[Integer.parseInt(accounts.getItem(mainAccount).moneyType)]);
			titleView.setText(menu_items[SHOW_CENTRALIZEFUND]);
			
			this.findViewById(R.id.centralizeAccountLine).setVisibility(View.VISIBLE);
			this.findViewById(R.id.cenBalanceLine).setVisibility(View.VISIBLE);		
			this.findViewById(R.id.outAccountLine).setVisibility(View.GONE);
			this.findViewById(R.id.outBalanceLine).setVisibility(View.GONE);
			this.findViewById(R.id.inAccountLine).setVisibility(View.GONE);
			this.findViewById(R.id.inBalanceLine).setVisibility(View.GONE);
			this.findViewById(R.id.priceLine).setVisibility(View.GONE);
			
			confirm.setText("资金归集");
			break;		
		}		
	}
	
	/**
	 * Reply from m_TradeOper. The operation code is read before closeWait hides the progress
	 * dialog. Result code "0000" marks success; any other code shows msgCode in an error dialog.
	 */
	@Override
	public void receiveData(TradeHead tradeHead,
			TradeResultBodyPackBase tradeResultBodyPackBase) {
		int index = m_TradeOper.getCurTradeOperType();
		closeWait(); // 关闭等待窗体
		if (tradeResultBodyPackBase != null) {		
			String headCode = tradeResultBodyPackBase.m_sResultCode;
			String msgCode = tradeResultBodyPackBase.m_sResultMsg;
			String[][] info = tradeResultBodyPackBase.m_sData;
			// With no data table, a one-row table is built by splitting the message on NUL
			// characters; setAllItems would read that row as titles only.
			if(info==null){
				info=new String[1][1];
				info[0]=StringTools.split(msgCode, "\0");
			}
			switch(index){
			case 4161://向服务器请求资金账号			
				if (!headCode.equals("0000")) {
					showError(msgCode);
				}else{
					
					// Refreshes the rows in place, then the handler updates balances and clears
					// inputs on its own thread.
					accounts.setAllItems(info);
					Message msg=new Message();
					updateBalanceHandler1.sendMessage(msg);				

				}
				break;
			case 4162://向服务器请求资金转账交易
				// Failure clears the amount and password; success shows the server message and
				// asks for the account list again, whose 4161 reply refreshes the balances.
				if (!headCode.equals("0000")) {
					Message msg=new Message();
					cleanEditTextHandler.sendMessage(msg);	
					showError(msgCode);
				}else{
					errorReport(msgCode);
					m_TradeOper.AskFundsAccount(userType, userName, password, this);
					
				}
				break;
			case 4163://资金归集请求
				if (!headCode.equals("0000")) {
					Message msg=new Message();
					cleanEditTextHandler.sendMessage(msg);	
					showError(msgCode);
				}else{
					errorReport(msgCode);
					m_TradeOper.AskFundsAccount(userType, userName, password, this);
				}
				break;
			}
		}	
	}

	@Override
	public void timeOut() {
		
		
	}

	@Override
	public void cancel() {
		
		
	}

	/**
	 * Transfer checks, in order, that the out and in positions differ, the password is not blank,
	 * and the amount is not blank; the first failure shows a notice and stops. For example, both
	 * spinners on row 0 gives the same-account notice before any field is read. Passing builds a
	 * summary of both accounts, the amount and the incoming account's currency. Sweep needs only
	 * the password and names the main row's currency and number.
	 */
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.confirm){
			switch(curIndex){
			case SHOW_2FUND:	
				if(this.outSelect==this.inSelect){
					errorReport("转入账号不要与转出账号相同");
				}else{
					this.accountPassword=accountPasswordET.getText().toString();
					if(accountPassword==null || accountPassword.trim().length()<1){
						errorReport("请输入密码");
					}else{
						this.price=this.priceET.getText().toString();
						if(price==null || price.trim().length()<1){
							errorReport("请输入转账金额");
						}else{
							StringBuffer sb =new StringBuffer();
							sb.append("资金转账\n");
							AccountItem accoutSelected=accounts.getItem(outSelect);
							sb.append("转出账号：").append(accoutSelected.accountNum).append(accoutSelected.accountBank).append("\n");
							accoutSelected=accounts.getItem(inSelect);
							sb.append("转入账号：").append(accoutSelected.accountNum).append(accoutSelected.accountBank).append("\n");
							sb.append("转账金额：").append(this.price).append("\n");
							sb.append("币        种：").append(moneyTypes[Integer.parseInt(accoutSelected.moneyType)]);
							showConfirmDialog("确认提示",sb.toString());
						}	
					}					
				}
				break;
			case SHOW_CENTRALIZEFUND:
				this.accountPassword=accountPasswordET.getText().toString();
				if(accountPassword==null || accountPassword.trim().length()<1){
					errorReport("请输入密码");
				}else{
					StringBuffer sb =new StringBuffer();
					AccountItem accoutSelected=accounts.getItem(mainAccount);
					sb.append("你确定将所有资金账号上的").
					append(moneyTypes[Integer.parseInt(accoutSelected.moneyType)]).
					append("转移到账号").
					append(accoutSelected.accountNum).
					append("上吗？");
					showConfirmDialog("确认提示",sb.toString());
				}				
				break;
			}
		}
		
	}

	
	/**
	 * One listener serves both transfer spinners and tells them apart by view id; it writes the
	 * balance line for the chosen row and saves the position into the static outSelect or inSelect
	 * read by onClick and the confirm dialog.
	 */
	public class MySpinnerListener implements OnItemSelectedListener {		
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {
    													
			if(parent.getId()==R.id.spinnerOutAccount){
				outBalance.setText("当前/可用余额："+accounts.getItem(position).curBalance+"/"+accounts.getItem(position).avaBalance);
				outSelect=spinnerOutAccount.getSelectedItemPosition();
			}else if(parent.getId()==R.id.spinnerInAccount){
				inBalance.setText("当前/可用余额："+accounts.getItem(position).curBalance+"/"+accounts.getItem(position).avaBalance);
				inSelect=spinnerInAccount.getSelectedItemPosition();
			}
		}

		public void onNothingSelected(AdapterView<?> arg0) {

		}

	}	

	/**
	 * Cancelable indeterminate progress dialog kept in the inherited dialog field; receiveData
	 * calls closeWait when a reply arrives.
	 */
	public void showWaiting(){
		dialog=ProgressDialog.show(this, "", "正在请求数据...", true,true);
	}
	
	/**
	 * Posts through a handler so a caller on any thread can raise the dialog; used for failed
	 * server replies.
	 */
	private void showError(String info){
		Message msg=new Message();
		msg.obj=info;
		showErrorHandler.sendMessage(msg);
	}
	
	public void errorReport(String info){
		Message ms = new Message();
		ms.obj = info;
		alertNoticeHandler.sendMessage(ms);
	}
	
	/**
	 * OK sets RESULT_OK (-1), shows the progress dialog and sends the request with this activity
	 * as the callback, so the reply returns through receiveData. Transfer sends both account
	 * numbers, the saved password and amount, and the incoming account's currency code; sweep
	 * sends the main row's currency. A blank code becomes "0". Cancel only sets RESULT_CANCELED.
	 */
	public void showConfirmDialog(String title, String content) {
		new AlertDialog.Builder(this).setTitle(title).setMessage(content)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						TradeQueryFundsActivity.this.setResult(-1);
						
						showWaiting();						
						String type;
						if(curIndex==SHOW_2FUND){
							AccountItem accountSelect=accounts.getItem(outSelect);
							String sOutFundID=accountSelect.accountNum;
							
							accountSelect=accounts.getItem(inSelect);
							String sInFundID=accountSelect.accountNum;
						
							// accountSelect now refers to the incoming account, so its currency
							// code is the one sent.
							type=accountSelect.moneyType;
							if(type==null || type.trim().equals("")){
								type="0";
							}

							m_TradeOper.AskFundToFund(userType,userName,password,sOutFundID,sInFundID,accountPassword,"",type,price,instance);
							
						}else if(curIndex==SHOW_CENTRALIZEFUND){
							
							AccountItem accountSelect=accounts.getMainItem();
							
							type=accountSelect.moneyType;
							if(type==null || type.trim().equals("")){
								type="0";
							}
							
							m_TradeOper.AskFundsCentralize(userType,userName,password,"-1.0", type, "", accountPassword, instance);
						
						}
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						TradeQueryFundsActivity.this.setResult(RESULT_CANCELED);
					}
				}).show();
	}
	
	/**
	 * Updates only the lines currently shown, reading positions fresh from the spinners; these
	 * locals hide the static fields, which stay unchanged. The sweep line uses mainAccount.
	 */
	public void updateBalance(){
		if(this.findViewById(R.id.cenBalanceLine).getVisibility()==View.VISIBLE){
			this.cenBalance.setText("当前/可用余额："+accounts.getItem(mainAccount).curBalance+"/"+accounts.getItem(mainAccount).avaBalance);
		}
		if(this.findViewById(R.id.outBalanceLine).getVisibility()==View.VISIBLE){
			int outSelect=spinnerOutAccount.getSelectedItemPosition();
			outBalance.setText("当前/可用余额："+accounts.getItem(outSelect).curBalance+"/"+accounts.getItem(outSelect).avaBalance);
			int inSelect=spinnerInAccount.getSelectedItemPosition();
			inBalance.setText("当前/可用余额："+accounts.getItem(inSelect).curBalance+"/"+accounts.getItem(inSelect).avaBalance);	
		}
	}
	
	/**
	 * Sets title bar and tool bar heights by AppInfo.SCREEN_TYPE: HVGA 30 and 50, SWVAG 70 and 80,
	 * S4VGA 90 and 120. Other types keep the layout's heights, though the params are still
	 * reapplied.
	 */
	protected void reinitControlsSize() {

		LinearLayout lyTitle = (LinearLayout) findViewById(R.id.MyTitleLayout);		
		ViewGroup.LayoutParams lp_lyTitle = lyTitle.getLayoutParams();			
		
		ViewGroup.LayoutParams lp_tb = tb.getLayoutParams();
		
		boolean HVGAFlag=false;
		boolean SWGAFlag=false;
		if (AppInfo.SCREEN_TYPE.equals("HVGA")) {
			HVGAFlag = true;
		} else if (AppInfo.SCREEN_TYPE.equals("SWVAG")) {
			SWGAFlag = true;
		} 
		if (HVGAFlag)
		{
		    lp_lyTitle.height =30;
		    lp_tb.height = 50;
		}
		else if (SWGAFlag)
		{
			lp_lyTitle.height =70;
			lp_tb.height = 80;
		}
		else if(AppInfo.SCREEN_TYPE.equals("S4VGA"))
		{
			lp_lyTitle.height =90;
			lp_tb.height = 120;
		}
		
		lyTitle.setLayoutParams(lp_lyTitle);
		
	
		tb.setLayoutParams(lp_tb);	
	
	}
	/**
	 * Measures the display width again after the change and hands it to the tool bar, which then
	 * repaints.
	 */
	public void onConfigurationChanged(Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);
		activityWid = getWindow().getWindowManager().getDefaultDisplay().getWidth();
		tb.initPaintX( activityWid);
		tb.repaint();
	}
}
