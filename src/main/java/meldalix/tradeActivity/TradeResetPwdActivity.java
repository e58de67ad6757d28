/*
 * Lets a trading user change their trade password. onCreate reads the login parameters from the
 * intent extras and wires the fields, buttons, bottom toolbar and popup menu. The confirm button
 * validates the three entries and opens a confirmation dialog; accepting it shows a progress
 * dialog and sends the request through TradeOper, with this activity as the callback listener. The
 * reply comes back through receiveData, cancel or timeOut, each of which closes the wait. Messages
 * go through a Handler into an alert dialog, so both input checks and server replies are shown the
 * same way.
 */
package meldalix.tradeActivity;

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
import android.view.ViewGroup.LayoutParams;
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

import galtatra.viewActivity.HomeViewActivity;
import galtatra.viewActivity.R;

import tradeData.TradeHead;
import tradeData.TradeOper;
import tradeData.TradeOperCallBackListener;
import tradeData.TradeResultBodyPackBase;

import util.StringTools;

public class TradeResetPwdActivity extends TradeGTActivity implements View.OnClickListener,TradeOperCallBackListener {
	private TextView oldPwd;
	private TextView newPwd;
	private TextView newPwdConfirm;
	private Button cancel;
	private Button confirm ;
	private EditText oldPwdEditText;
	private EditText newPwdEditText;
	private EditText newPwdConfirmEditText;
	
	private int userType;
	private String userName;
	private String password;
	private String m_strOldPwd;
	private String m_strNewPwd;
	private String m_strNewPwdConfirm;
	private TradeOper tradeOper;
	/**
	 * Holds this activity so anonymous dialog listeners can pass it to TradeOper as the callback
	 * listener, where a bare this would be the listener object.
	 */
	private TradeResetPwdActivity instance;

	GridView toolbarGrid;
	/**
	 * Parallel to menu_toolbar_image_array: index i gives the label and icon for toolbar position
	 * i, and the switch in the toolbar click handler depends on this order.
	 */
	String[] menu_toolbar_name_array = { "主页", "自选", "资讯", "交易", "更多" };
	int[] menu_toolbar_image_array = { R.drawable.home, R.drawable.zixuan,
			R.drawable.info, R.drawable.trade, R.drawable.more };

	private ViewFlipper mViewFlipper;
	private LinearLayout mLayout;
	private PopupWindow popup;
	GridView mGridView;
	/** Called when the activity is first created. */
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        
        setContentView(R.layout.trade_resetpwd_layout);
        tradeOper = new TradeOper();
      //顶部左侧返回logo
		backLogo = (ImageView) findViewById(R.id.backLogo);
		backLogo.setOnTouchListener(this);
		//顶部右侧查询logo
		queryLogo = (ImageView) findViewById(R.id.queryLogo);
		queryLogo.setOnTouchListener(this);
        //读取传入的登录参数
		Bundle bundle = getIntent().getExtras();
		// The launching intent must carry extras, since getExtras returns null otherwise and these
		// reads would throw.
		userType = bundle.getInt("userType");
		userName = bundle.getString("userName");
		password = bundle.getString("password");
		String loginType = bundle.getString("loginType");
    	// Only a loginType of exactly "M" selects pack type "M"; null or any other value gives
    	// "R".
    	tradeOper.setPackType((loginType != null && loginType.equals("M")) ? "M" : "R");
     	//原密码
		oldPwd = (TextView) findViewById(R.id.oldPwd);
		oldPwd.setText("原密码：");
		oldPwdEditText = (EditText)findViewById(R.id.oldPwdEditText);
		//新密码
		newPwd = (TextView) findViewById(R.id.newPwd);
		newPwd.setText("新密码：");
		newPwdEditText = (EditText)findViewById(R.id.newPwdEditText);
		//新密码确认
	    newPwdConfirm = (TextView) findViewById(R.id.newPwdConfirm);
	    newPwdConfirm.setText("确认新密码: ");
	    newPwdConfirmEditText = (EditText)findViewById(R.id.newPwdConfirmEditText);
	    //确认按钮
		confirm = (Button)findViewById(R.id.confirm);
		confirm.setOnClickListener(this);
		//取消按钮
		cancel = (Button)findViewById(R.id.concel);
		cancel.setOnClickListener(this);
		//顶部标题栏
		titleView = (TextView)findViewById(R.id.TitleText);
		titleView.setText("修改密码");
		
		//创建下面功能转换的弹出式菜单
		initPopupMenu();
		
		//创建工具条菜单
		toolbarGrid = (GridView)findViewById(R.id.GridView_toolbar);
		toolbarGrid.setBackgroundResource(R.drawable.bottom_bg);
		toolbarGrid.setNumColumns(5);
		toolbarGrid.setGravity(Gravity.CENTER);
		toolbarGrid.setHorizontalSpacing(5);
		toolbarGrid.setAdapter(getMenuAdapter(menu_toolbar_name_array,menu_toolbar_image_array));
		toolbarGrid.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions 0 to 3 all start HomeViewActivity and finish this one; positions 1, 2
				// and 3 also call OnAction on the static HomeInstance with a last argument of 2, 0
				// and 1, so HomeInstance must be set by then.
				switch (position) {
				case 0:
					Intent intent = new Intent();
					intent.setClass(TradeResetPwdActivity.this, HomeViewActivity.class);
					startActivity(intent);
					finish();
					break;
				case 1:
					Intent intent2 = new Intent();
					intent2.setClass(TradeResetPwdActivity.this, HomeViewActivity.class);
					startActivity(intent2);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 2);
					finish();
					break;
				case 2:
					Intent intent3 = new Intent();
					intent3.setClass(TradeResetPwdActivity.this, HomeViewActivity.class);
					startActivity(intent3);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 0);
					finish();
					break;
				case 3:
					Intent intent4 = new Intent();
					intent4.setClass(TradeResetPwdActivity.this, HomeViewActivity.class);
					startActivity(intent4);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 1);
					finish();
					break;
				case 4:
					if (popup != null) {
						if (popup.isShowing())
							popup.dismiss();
						else {
							// With Gravity.BOTTOM the y offset counts up from the bottom edge, so
							// an offset equal to the toolbar height places the popup just above
							// the toolbar.
							int pos = toolbarGrid.getHeight();
							// 在工具条上方显示弹出菜单
							popup.showAtLocation(findViewById(R.id.tradePwdView),
									Gravity.BOTTOM, 0, pos);
						}
					}
					break;
				default:
					break;
				}
			}
		});
        // Posts an empty message to the inherited reinitControlHandler for every screen type
        // except "WVAG".
        if(!AppInfo.SCREEN_TYPE.equals("WVAG")){
        	Message ms = new Message();
        	reinitControlHandler.sendMessage(ms);
        }
        
    }
    /**
     * 初始化弹出式菜单
     */
    @SuppressWarnings("deprecation")
	private void initPopupMenu(){
    	// Builds the popup content as a ViewFlipper holding a LinearLayout, which holds a
    	// four-column GridView.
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
		String[] menu_name_array = { "全球市场", "客户服务", "我的空间", "综合选股"};
    	int[] menu_image_array = {R.drawable.zhanghuzhenduan, R.drawable.service_center, R.drawable.my_space, R.drawable.zonghexuangu};
        mGridView.setAdapter(getMenuAdapter(menu_name_array, menu_image_array));
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	@Override
        	public void onItemClick(AdapterView<?> parent, View view, int position,
        			long id) {
        		// Positions 0, 1, 2 and 3 call OnAction with a last argument of 4, 5, 6 and 3;
        		// each dismisses the popup before finishing this activity.
        		if (position == 0) {
        			Intent intent = new Intent();
        			intent.setClass(TradeResetPwdActivity.this,
        					HomeViewActivity.class);
        			startActivity(intent);
        			HomeViewActivity.HomeInstance.OnAction(null, 1, 4);
        			popup.dismiss();
        			finish();
        		}

        		if (position == 1) {
        			Intent intent = new Intent();
        			intent.setClass(TradeResetPwdActivity.this,
        					HomeViewActivity.class);
        			startActivity(intent);
        			HomeViewActivity.HomeInstance.OnAction(null, 1, 5);

        			popup.dismiss();
        			finish();
        		}
        		if (position == 2) {
        			Intent intent = new Intent();
        			intent.setClass(TradeResetPwdActivity.this,
        					HomeViewActivity.class);
        			startActivity(intent);
        			HomeViewActivity.HomeInstance.OnAction(null, 1, 6);
        			popup.dismiss();
        			finish();
        		}

        		if (position == 3) {
        			Intent intent = new Intent();
        			intent.setClass(TradeResetPwdActivity.this,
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
        // The flip interval is in milliseconds, so 60000 is one minute.
        mViewFlipper.setFlipInterval(60000);
        popup = new PopupWindow(mViewFlipper, LayoutParams.FILL_PARENT , LayoutParams.WRAP_CONTENT);
        popup.setBackgroundDrawable(getResources().getDrawable(R.drawable.menu_bg));
        // Making the popup focusable, with a background drawable set, lets it take key input such
        // as back to dismiss it.
        popup.setFocusable(true);
		popup.update();
    }
    
	@Override
	public void onClick(View v) {
		// The only other view registered with this listener is the cancel button, so any
		// non-confirm click clears the fields.
		if(v.getId() == R.id.confirm){
			//点击确认，校验输入后弹出确认对话框
		    m_strOldPwd = oldPwdEditText.getText().toString();
			m_strNewPwd = newPwdEditText.getText().toString();
			m_strNewPwdConfirm = newPwdConfirmEditText.getText().toString();
			// Each check trims only for the test, so whitespace-only input such as "  " trims to
			// length 0 and is rejected, while the stored value keeps its spaces.
			if (m_strOldPwd == null || m_strOldPwd.trim().length() < 1) {
				errorReport("请填写原密码!");
				return;
			}
			if (m_strNewPwd == null || m_strNewPwd.trim().length() < 1) {
				errorReport("请填写新密码!");
				return;
			}
			if (m_strNewPwdConfirm == null || m_strNewPwdConfirm.trim().length() < 1) {
				errorReport("请填写确认新密码!");
				return;
			}
			// The comparison is on the untrimmed text, so "abc" and "abc " do not match; a
			// mismatch clears all three fields, including the old password.
			if (!m_strNewPwd.equals(m_strNewPwdConfirm)) {
				errorReport("新密码输入不一致, 请重新输入!");
				clean();
				return;
			}
			// The content argument is an empty string, so the dialog shows only the title
			// question.
			showConfirmDialog("确认要修改您的交易密码?","");//确认修改
		}else{
			//点击取消，清空输入
			clean();
		}
	}	
	
	
	
	/**
	 * 修改交易密码确认
	 *@param title
	 *@param content
	 */
	public void showConfirmDialog(String title,String content){
		new AlertDialog.Builder(this)
		.setTitle(title)
		.setMessage(content)
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// The result is set to OK when the user confirms, before the request is sent or
				// answered.
				TradeResetPwdActivity.this.setResult(RESULT_OK);
				showWaiting();
				//发送申请修改交易密码协议
				tradeOper.AskChangePass(userType,userName,m_strOldPwd, m_strNewPwd,instance);
			}
		})
		.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				//取消按钮事件
				TradeResetPwdActivity.this.setResult(RESULT_CANCELED);
			}
		}).show();
	} 
	
	public void showWaiting(){
		 // The dialog is stored in the inherited dialog field; the last argument makes it
		 // cancelable by the user.
		 dialog = ProgressDialog.show(this, "", "正在请求数据...",
	        		true, true);
	}
	
	/**
	 * The Handler is bound to the thread that constructs the activity, so showAlertDialog runs
	 * there whichever thread calls errorReport.
	 */
	private Handler alertNoticeHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
				showAlertDialog((String) msg.obj);
		}
	};
	
	/**
	 * Both the input checks in onClick and the server reply in receiveData report through here.
	 */
	public void errorReport(String info){
		Message ms = new Message();
		ms.obj = info;
		alertNoticeHandler.sendMessage(ms);
	}
	
	@Override
	public void showAlertDialog(String content){
		// Closing the wait first keeps the progress dialog from staying on screen under the alert.
		this.closeWait();
		new AlertDialog.Builder(this)
		    .setTitle("提示")
		    .setMessage(content)
		    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
			  public void onClick(DialogInterface dialog, int whichButton) {
				TradeResetPwdActivity.this.setResult(RESULT_OK);
			  }
		   }).show();
	}
	
	/**
	 * 清空EditText
	 */
	private void clean(){
		try {
			// Only visible fields are cleared; any exception is printed and swallowed, so clean
			// never throws.
			if(oldPwdEditText.getVisibility() == View.VISIBLE)
				oldPwdEditText.setText("");
			if(newPwdEditText.getVisibility() == View.VISIBLE)
				newPwdEditText.setText("");
			if(newPwdConfirmEditText.getVisibility() == View.VISIBLE)
				newPwdConfirmEditText.setText("");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 界面适应
	 */
	@Override
	protected void reinitControlsSize() {
		LinearLayout lyTitle=(LinearLayout) findViewById(R.id.MyTitleLayout);
		ViewGroup.LayoutParams lp_lyTitle=lyTitle.getLayoutParams();
		// Heights are in pixels: HVGA gives 30, SWVAG 70 and S4VGA 90, and any other screen type
		// keeps the layout's own height.
		if (AppInfo.SCREEN_TYPE.equals("HVGA")) {
			lp_lyTitle.height = 30;
        }
        else if (AppInfo.SCREEN_TYPE.equals("SWVAG")) {
        	lp_lyTitle.height = 70;
        }
        else if (AppInfo.SCREEN_TYPE.equals("S4VGA")) {
        	lp_lyTitle.height = 90;
        }
		lyTitle.setLayoutParams(lp_lyTitle);
	}
	@Override
	public void cancel() {
	      this.closeWait();
	}

	@Override
	public void timeOut() {
		this.closeWait();
	}

	@Override
	public void receiveData(TradeHead tradeHead,TradeResultBodyPackBase tradeResultBodyPackBase) {
		// The operation type is read from tradeOper before the reply is handled, and it selects
		// the branch below.
		int index = tradeOper.getCurTradeOperType();
		this.closeWait();
		// A null body only closes the wait, so the user sees no message.
		if (tradeResultBodyPackBase != null){
			String headCode = tradeResultBodyPackBase.m_sResultCode;
			String msgCode = tradeResultBodyPackBase.m_sResultMsg;
			String[][] tt = new String[1][];
			if (tradeResultBodyPackBase.m_sData == null) {
				tt[0] = StringTools.split(msgCode, "\0");
			}
			//根据当前交易操作类型处理
			switch (index) {
			// Only operation type 4103 is handled, and its server message is shown whether or not
			// the result code is "0000"; other types are ignored.
			case 4103:
				if(headCode.equals("0000")){
					// On result code "0000" the confirmed new password, already checked equal to
					// the new one, replaces the static password held by TradeHomeActivity.
					TradeHomeActivity.password = m_strNewPwdConfirm;
				}
				//显示提示信息
				errorReport(msgCode);
				break;
			default:
				break;
			}
		}
	}
	
}
