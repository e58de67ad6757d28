/*
 * Shows the trading home screen: a list of sixteen trade functions, a five-button bottom toolbar
 * and a popup grid of four more destinations, each of which starts another activity or sends an
 * asynchronous request. Login details arrive in the starting intent and are kept in static fields,
 * and the trade screens launched from here get them back through their own bundles. Each onCreate
 * asks for delisting stocks until one reply succeeds. That request and the fund and bank queries
 * all report to receiveData, which branches on the operation type held by the shared TradeOper.
 * Alerts go through Handlers and a flag that keeps one open at a time, and exit() clears the
 * static login state.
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
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.ViewFlipper;

import app.AppInfo;

import meldalix.tradeActivity.cash.CashManageHomeActivity;
import meldalix.tradeActivity.margin.MarginHomeActivity;

import galtatra.viewActivity.HomeViewActivity;
import galtatra.viewActivity.R;

import java.util.ArrayList;
import java.util.HashMap;

import tradeData.TradeHead;
import tradeData.TradeOper;
import tradeData.TradeOperCallBackListener;
import tradeData.TradeRecord;
import tradeData.TradeResultBodyPackBase;

import util.StringTools;

/**
 *  交易主页
 */
@SuppressLint("HandlerLeak")
public class TradeHomeActivity extends TradeGTActivity implements AdapterView.OnItemClickListener,TradeOperCallBackListener
{
   ListView listView;
   GridView mGridView;
   private LinearLayout mLayout;
   
   private ViewFlipper mViewFlipper;
   private PopupWindow popup;
   GridView toolbarGrid;
   /**
    * Order matters: onItemClick switches on the list position, so position 0 is the first entry
    * here and 15, the last, opens the exit confirmation; inserting an entry shifts every case
    * after it.
    */
   private final java.lang.String menu_items[] = {"买入委托", "卖出委托", "委托撤单","委托查询", "成交查询" ,"资金查询","持股查询","配号查询","资金流水","银证转账","多银行划转","修改密码","开放式基金","现金理财","信用交易入口","退出交易"};
   /**
    * Parallel to menu_toolbar_image_array by index; the toolbar click handler acts on positions 0,
    * 1, 2 and 4, so position 3, this trade screen, does nothing.
    */
   String menu_toolbar_name_array[] = { "主页", "自选","资讯","交易","更多" };

   //定义数组来存放Button图片
   int menu_toolbar_image_array[] = 
                   {
	     R.drawable.home,
		 R.drawable.zixuan,
		 R.drawable.info,
		 R.drawable.trade,
		 R.drawable.more,
                   };
   
   // 退市股票是否已检测标记
   public static boolean DelistingCheck = false;
   public static String[][] DelistingStocks;
	
   /**
    * Login details copied from the starting intent in onCreate; being static, they outlive this
    * instance until exit() resets them to 0 and empty strings.
    */
   public static int userType = 0;

   public static String userName = "";
   
   public static String password = "";
   
   public static TradeHomeActivity tradeHomeInstance;
   
   public static String QYXY;
  
   /**
    * Given to TradeBuySellActivity through its static field before a buy or sell screen starts;
    * exit() nulls it.
    */
   public static String[][] userInfo;

   /**
    * Filled by the receiveData branch that opens Trade2BankActivity; exit() nulls it.
    */
   public static String[][] bankInfo;
   
   
   /**
    * Filled by the receiveData branch that opens TradeQueryFundsActivity.
    */
   public static String[][] accountInfo;
   
   /**
    * The no-argument Handler binds to the looper of the thread creating the activity, so showError
    * can post from receiveData and the alert still opens on that thread.
    */
   private Handler showErrorHandler = new Handler() {
	
	@Override
	public void handleMessage(Message msg) {
		showAlertDialog(msg.obj.toString());
	}
   };
   
   /**
    * Separate handler for the delisting alert; it shows its message the same way as
    * showErrorHandler.
    */
   private Handler delistingStockShowHandler = new Handler() {

	@Override
	public void handleMessage(Message msg) {
		showAlertDialog(msg.obj.toString());
	}
};
   
   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      
      // One TradeOper per screen instance; it carries every request sent from here and supplies
      // the operation type that receiveData branches on.
      m_TradeOper = new TradeOper();
      m_TradeOper.setPackType("R");
      TradeLoginActivity.setS_nCurrentAccountType(0);
      
      // Static flag shared through TradeGTActivity: set here and in onRestart, cleared in onPause.
      TradeGTActivity.isShow = true;
      setContentView(R.layout.tradehome_menu_layout);
      
	   Bundle bundle = this.getIntent().getExtras();
	   if(bundle != null)
	   {
		   String message = bundle.getString("message");
		   if(message != null && message.length() > 0)
		   {
			   showAlertDialog(message);
		   }
		   
		   // Each value is replaced only when the bundle holds its key, so a launch without
		   // credentials keeps those from an earlier launch.
		   userType = bundle.containsKey("userType") ? bundle.getInt("userType") : userType;
		   userName = bundle.containsKey("userName") ? bundle.getString("userName") : userName;
		   password = bundle.containsKey("password") ? bundle.getString("password") : password;
	   }
	   
	   tradeHomeInstance = this;
	   // The delisting query runs on every creation until a successful reply sets DelistingCheck;
	   // exit() does not reset that flag.
	   if (!DelistingCheck)
		   requestData();
	   
      backLogo = (ImageView) findViewById(R.id.backLogo);
      backLogo.setOnTouchListener(this);
      queryLogo =  (ImageView) findViewById(R.id.queryLogo);
      queryLogo.setOnTouchListener(this);
      titleView = (TextView) findViewById(R.id.TitleText);
      titleView.setText("委托交易");
      
      //主功能弹出菜单
      initPopupMenu();
      
      //底部工具栏
      toolbarGrid = (GridView) findViewById(R.id.GridView_toolbar);
      toolbarGrid.setBackgroundResource(R.drawable.bottom_bg);
      toolbarGrid.setNumColumns(5);
      toolbarGrid.setGravity(Gravity.CENTER); 
      toolbarGrid.setHorizontalSpacing(5);
      // Five columns, one per toolbar entry.
      toolbarGrid.setAdapter(getMenuAdapter(menu_toolbar_name_array, menu_toolbar_image_array));
      toolbarGrid.setOnItemClickListener(new AdapterView.OnItemClickListener()  
      {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
                // Positions 0 to 2 all start HomeViewActivity and finish this screen; 1 and 2 also
                // call OnAction on HomeViewActivity.HomeInstance with 2 and 0 as the last
                // argument.
                if(position == 0)
                {
      				Intent intent = new Intent();
      				intent.setClass(TradeHomeActivity.this, HomeViewActivity.class);
      				startActivity(intent);
      				finish();
                }
                else if(position == 1)
                {
      				Intent intent = new Intent();
      				intent.setClass(TradeHomeActivity.this, HomeViewActivity.class);
      				startActivity(intent);
      				HomeViewActivity.HomeInstance.OnAction(null, 1, 2);
      				finish();
        		}
        		else if(position == 2)
                {
      				Intent intent = new Intent();
      				intent.setClass(TradeHomeActivity.this, HomeViewActivity.class);
      				startActivity(intent);
      				HomeViewActivity.HomeInstance.OnAction(null, 1, 0);
      				finish();
        		}
                
                // Position 4 toggles the popup, shown at the bottom raised by the toolbar height:
                // a 96-pixel toolbar puts the popup's lower edge 96 pixels above the bottom.
                if(position == 4)
                {
                	if(popup != null)
                	{
						if(popup.isShowing())
							popup.dismiss();
						else {
							int pos = toolbarGrid.getHeight();
							popup.showAtLocation(findViewById(R.id.trademenu_catalog), Gravity.BOTTOM, 0, pos);
						}
        			
        		}
                }
			}

      });
      
      
     
     //自带listView
     listView =  (ListView) findViewById(R.id.trademenu_catalog);
     // Rows follow menu_items order, which the switch in onItemClick relies on.
     listView.setAdapter(getListAdapter(menu_items));
     listView.setOnItemClickListener(this);
     
     // For any screen type other than WVAG, an empty message is posted to reinitControlHandler and
     // handled from the message queue after onCreate returns.
     if(!AppInfo.SCREEN_TYPE.equals("WVAG"))
   	  {
      	  Message ms = new Message();
      	  reinitControlHandler.sendMessage(ms);
   	  }
      
   }
   

   
   
   //自定义列表显示内容
   private SimpleAdapter getListAdapter(String[] menuNameArray)  
   {
	   // Each name becomes one map under the key itemText, which the adapter binds to
	   // R.id.item_text in item_list_light; an empty array gives an empty list.
	   ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
       //绑定数组到listView，作listView的内容;
       for(int i = 0; i < menuNameArray.length; i++)
       {
           HashMap<String, Object> map = new HashMap<String, Object>();
           map.put("itemText", menuNameArray[i]);
           data.add(map);
       }
       
       SimpleAdapter simperAdapter = new SimpleAdapter(this, data,
    		   R.layout.item_list_light, new String[] {"itemText"},new int[] {R.id.item_text});
       
       return simperAdapter;
   }
   
   
   //主功能弹出菜单模块初始化
	private void initPopupMenu() 
	{
		
		// The grid sits in a vertical LinearLayout inside a ViewFlipper that becomes the popup
		// content; only one child is added, so there is nothing to flip to.
		mViewFlipper=new ViewFlipper(this);
		mLayout=new LinearLayout(this);
		mLayout.setOrientation(LinearLayout.VERTICAL);
		
		String menu_toolbar_items[] = {"全球市场","客户服务","我的空间","综合选股"};
	    
	    // Parallel to menu_toolbar_items by index.
	    int menu_image_array[] = { R.drawable.zhanghuzhenduan,R.drawable.service_center,R.drawable.my_space,R.drawable.zonghexuangu};
		mGridView = new GridView(this);
		mGridView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT)); //设置GridView的布局大小
		mGridView.setSelector(R.drawable.toolbar_menu_item);   // 设置GridView选项的样式
		mGridView.setNumColumns(4);
		mGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		mGridView.setVerticalSpacing(10);  // 设置间隔的高度
		mGridView.setHorizontalSpacing(10);
		mGridView.setPadding(10, 10, 10, 10);
		mGridView.setGravity(Gravity.CENTER); 
        //绑定适配器
		mGridView.setAdapter(getMenuAdapter(menu_toolbar_items,menu_image_array));
        
		// Every position starts HomeViewActivity, calls OnAction with 4, 5, 6 or 3 for positions 0
		// to 3, dismisses the popup and finishes this screen.
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener()  
        {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
		        if(position == 0)
		        {
		        	Intent intent = new Intent();
	  				intent.setClass(TradeHomeActivity.this, HomeViewActivity.class);
	  				startActivity(intent);
	  				HomeViewActivity.HomeInstance.OnAction(null, 1, 4);
	  				popup.dismiss();
	  				finish();
		        }
		        if(position == 1)
		        {
		        	Intent intent = new Intent();
	  				intent.setClass(TradeHomeActivity.this, HomeViewActivity.class);
	  				startActivity(intent);
	  				HomeViewActivity.HomeInstance.OnAction(null, 1, 5);
	  				popup.dismiss();
	  				finish();
		        }
		        if(position == 2)
		        {
		        	Intent intent = new Intent();
	  				intent.setClass(TradeHomeActivity.this, HomeViewActivity.class);
	  				startActivity(intent);
	  				HomeViewActivity.HomeInstance.OnAction(null, 1, 6);
	  				popup.dismiss();
	  				finish();
		        }
                if(position == 3)
                {
                	Intent intent = new Intent();
	  				intent.setClass(TradeHomeActivity.this, HomeViewActivity.class);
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
		
		// Full width, height wrapped to the grid; focusable so the popup takes input focus while
		// shown.
		popup =new PopupWindow(mViewFlipper,ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		popup.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.menu_bg));
		popup.setFocusable(true);
		popup.update();
		
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	{
	
		switch (position)
		{
			case 0:
			case 1:
			{
				Intent intent = new Intent();
				Bundle mBundle = new Bundle();
				
				// The position doubles as buysellIndex, 0 for the buy entry and 1 for the sell
				// entry; stockCode is left empty.
				mBundle.putInt("buysellIndex", position);
				mBundle.putInt("userType",  userType);
	    	    mBundle.putString("userName",  userName);
	    	    mBundle.putString("password",  password);
	    	    mBundle.putString("stockCode",  "");
	    	    mBundle.putString("loginType",  "R");
	    	    
	    	    intent.putExtras(mBundle);
				intent.setClass(TradeHomeActivity.this, TradeBuySellActivity.class);
				// The buy/sell screen gets userInfo through this static field, not through the
				// bundle.
				TradeBuySellActivity.userInfo = userInfo;
				startActivity(intent);
				break;
			}
			case 2:
		   {
			   Intent intent = new Intent();
			
			   Bundle mBundle = new Bundle();
			   // Opens the query result screen in the mode named by
			   // TradeQueryResultActivity.TRUST_CANCEL.
			   mBundle.putInt("index",  TradeQueryResultActivity.TRUST_CANCEL    );
			   mBundle.putInt("userType",  userType);
			   mBundle.putString("userName",  userName);
			   mBundle.putString("password",  password);
			   
			   intent.putExtras(mBundle);
			   intent.setClass(TradeHomeActivity.this, TradeQueryResultActivity.class);
			   startActivity(intent);
    		 
				break;
		   }
			case 3:
			case 4:
			case 7:
			case 8:
		   {
				Intent intent = new Intent();
				Bundle mBundle = new Bundle();
				// Maps list position to the index TradeQueryActivity receives: 3→0, 4→1, 8→2, 7→3,
				// so positions 7 and 8 are swapped relative to list order.
				int index = 0;
				if(position == 3)
					index = 0;
				else if(position == 4)
					index = 1;
				else if(position == 8)
					index = 2;
				else if(position == 7)
					index = 3;
				
				mBundle.putInt("index",  index);
				mBundle.putInt("userType",  userType);
				mBundle.putString("userName",  userName);
				mBundle.putString("password",  password);
				
				intent.putExtras(mBundle);
				intent.setClass(TradeHomeActivity.this, TradeQueryActivity.class);
				startActivity(intent);
		   
					break;
	        }
			case 5:
			case 6:
			{
				Intent intent = new Intent();
				Bundle mBundle = new Bundle();
				// Position 5 sends index 4 and position 6 sends index 5 to the query result
				// screen.
				int index = 4;
				if(position == 5)
					index = 4;
				else 
					index = 5;
				
				mBundle.putInt("index",  index);
				mBundle.putInt("userType",  userType);
				mBundle.putString("userName",  userName);
				mBundle.putString("password",  password);
				
				intent.putExtras(mBundle);
				intent.setClass(TradeHomeActivity.this, TradeQueryResultActivity.class);
				startActivity(intent);
				break;
			}
			// Positions 10 and 9 open no screen at once: they show the waiting dialog and send a
			// request with this as listener, and the reply is handled in receiveData.
			case 10:
			{
				showWaiting();
				m_TradeOper.AskFundsAccount(userType, userName, password, this);
				break;
			}
			case 9:
			{
				showWaiting();
       		    m_TradeOper.AskBank(userType, userName, password, this);
		     
				break;
	        }
			
			case 11:
			{
				Intent intent = new Intent();
				Bundle mBundle = new Bundle();
				mBundle.putInt("userType",  userType);
				mBundle.putString("userName",  userName);
				mBundle.putString("password",  password);
				
				intent.putExtras(mBundle);
				intent.setClass(TradeHomeActivity.this, TradeResetPwdActivity.class);
				startActivity(intent);
				break;
		    }
			
			case 12:
			{
				Intent intent = new Intent();
				Bundle mBundle = new Bundle();
				mBundle.putInt("userType",  userType);
				mBundle.putString("userName",  userName);
				mBundle.putString("password",  password);
				
				intent.putExtras(mBundle);
				intent.setClass(TradeHomeActivity.this, TradeFundHomeActivity.class);
				startActivity(intent);
				break;
		    }
            case 13:
		    {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putInt("userType", userType);
                bundle.putString("userName", userName);
                bundle.putString("password", password);

                intent.putExtras(bundle);
                intent.setClass(TradeHomeActivity.this, CashManageHomeActivity.class);
                startActivity(intent);
                break;
		    }
            case 14:
            {
            	Intent intent = new Intent();
            	Bundle mBundle = new Bundle();
            	// Without a margin login the login screen opens with marginUser and prePage set;
            	// otherwise MarginHomeActivity opens directly. This screen finishes in both cases.
            	if(!AppInfo.hasMarginLogin){
            		mBundle.putBoolean("marginUser", true);
            		mBundle.putString("prePage", "tradeHome");
            		intent.putExtras(mBundle);
            		intent.setClass(TradeHomeActivity.this, TradeLoginActivity.class);
            	}else {
            		intent.setClass(TradeHomeActivity.this, MarginHomeActivity.class);
            	}
            	startActivity(intent);
            	finish();
            	break;
            }
			case 15:
			{
				// Exit happens only after the user confirms in showConfirmDialog.
				showConfirmDialog("提示", "您是否要退出交易系统?");
				break;
	        }
			default:
				break;
		}
	}
	
	
	
	@Override
	protected void onRestart() {
		super.onRestart();
		TradeGTActivity.isShow = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		TradeGTActivity.isShow = false;
	}
	
	/**
	 * Clears both login flags, the static credentials and the user and bank tables, then cleans
	 * TradeHead, finalizes and closes the TradeRecord singleton and sets the current account type
	 * to -1; records must be added before this call.
	 */
	public static void exit() {
		AppInfo.hasLogin = false;
		AppInfo.hasMarginLogin = false;
		userInfo = null;
		bankInfo = null;
		userType = 0;
		userName = "";
		password = "";
		TradeHead.clean();
		TradeRecord.getInstance().finalized();
		TradeRecord.getInstance().close();
		TradeLoginActivity.setS_nCurrentAccountType(-1);
	}


	/**
	 * Called through TradeOperCallBackListener; like timeOut, it only closes the waiting dialog,
	 * with no alert.
	 */
	@Override
	public void cancel() {
		closeWait();
	}

	@Override
	public void receiveData(TradeHead tradeHead,
			TradeResultBodyPackBase tradeResultBodyPackBase)
	{
		// The operation type is read before anything else; a null body returns after the wait
		// dialog is closed, showing nothing.
		int index = m_TradeOper.getCurTradeOperType();
		closeWait();
		
		String[][] info;
		String headCode;
		String msgCode;
		
		if (tradeResultBodyPackBase != null) 
		{
			headCode = tradeResultBodyPackBase.m_sResultCode;
			msgCode = tradeResultBodyPackBase.m_sResultMsg; 
			info = tradeResultBodyPackBase.m_sData;
			// With no data table, info becomes a single row built from msgCode split on the NUL
			// character.
			if(info == null)
				info = new String[][]{StringTools.split(msgCode, new String("\0"))};
		}
		else
		{
			return;
		}
		

		switch(index)
		{
		    // A result code other than 0000 shows the message as an alert and opens nothing; on
		    // 0000 the table goes to accountInfo and TradeQueryFundsActivity opens with the
		    // credentials.
		    case 4161:
		    {
		    	if(!headCode.equals("0000"))
			    {	
			    	
			    	showError(msgCode);
			    	break;
			    }
			    closeWait();
			    accountInfo = info;
                Intent intent = new Intent();
                Bundle mBundle = new Bundle();
                
                mBundle.putInt("userType",  userType);
        	    mBundle.putString("userName",  userName);
        	    mBundle.putString("password",  password);
        	    intent.putExtras(mBundle);
        	    
                intent.setClass(TradeHomeActivity.this, TradeQueryFundsActivity.class);             
                startActivity(intent);	
                

	            break;
		    }
		    // Same pattern: non-0000 shows the message, 0000 stores the table in bankInfo and
		    // opens Trade2BankActivity.
		    case 4111:
		    {
		    	if(!headCode.equals("0000"))
			    {	
			    	showError(msgCode);
			    	break;
			    }
               closeWait();
		       bankInfo = info;
               Intent intent = new Intent();
               Bundle mBundle = new Bundle();
               mBundle.putInt("userType",  userType);
               mBundle.putString("userName",  userName);
               mBundle.putString("password",  password);
                
               intent.putExtras(mBundle);
               
               intent.setClass(TradeHomeActivity.this, Trade2BankActivity.class);
               startActivity(intent);         
               
                
        	    break;
        	}
		    // On 0000 the check is marked done and one line is built per row from row 1 on, using
		    // columns 2, 4 and 6; a three-row table gives two lines, and fewer than two rows leave
		    // only the heading line. Other codes are ignored, so the check repeats on the next
		    // onCreate.
		    case 4165:
		    {
				if(headCode.equals("0000") )	
				{	
					
					// 登录 --> 检测退市股票
					DelistingCheck = true;
					
					StringBuffer alertMsg= new StringBuffer();
					alertMsg.append("退市信息：").append("\n");
        			if(info.length >= 2){
        				for(int i=1; i<info.length; i++) 
        					alertMsg.append(String.format("%1$s",info[i][2])).append("有退市风险！").
        						append("此股票将于").append(String.format("%1$s",info[i][4])).append("退市，").
        						append("离退市还有").append(String.format("%1$s",info[i][6])).
        						append("天").append("\n");
        			}
        			
        			// Posted through the handler so the alert opens on the activity's thread.
        			Message msg = new Message();
        			msg.obj = alertMsg.toString();
        			delistingStockShowHandler.sendMessage(msg);
				}
	        }
            default:
        	    break;		        
        }
	}

	@Override
	public void timeOut() {
		closeWait();
	}

	/**
	 * Posts the text for showErrorHandler, which passes it to showAlertDialog.
	 */
	private void showError(String info)
	{
		Message msg = new Message();
		msg.obj = info;
        showErrorHandler.sendMessage(msg);
	}
	
	
	/**
	 * Indeterminate and cancelable; kept in the inherited dialog field.
	 */
	public void showWaiting()
	{
		dialog=ProgressDialog.show(TradeHomeActivity.this,"", "正在请求数据...", true,true);

	}
	
	
	/**
	 * Title height by screen type: 30 for HVGA, 70 for SWVAG, 90 for S4VGA; any other type keeps
	 * the current height, though the params are set back either way.
	 */
	@Override
    protected void reinitControlsSize() 
    {
	   // 重设“标题”的尺寸
	   LinearLayout lyTitle = (LinearLayout)findViewById(R.id.MyTitleLayout);
	   android.view.ViewGroup.LayoutParams lp_lyTitle = lyTitle.getLayoutParams();
	   if(AppInfo.SCREEN_TYPE.equals("HVGA"))
	   {
		   lp_lyTitle.height = 30;
	   }
	   else if(AppInfo.SCREEN_TYPE.equals("SWVAG"))
	   {
		   lp_lyTitle.height = 70; 
	   }
	   else if(AppInfo.SCREEN_TYPE.equals("S4VGA"))
	   {
		   lp_lyTitle.height = 90;
	   }
	   lyTitle.setLayoutParams(lp_lyTitle);
 
    }
	
	
	//是否退出确认对话框
    private void showConfirmDialog(String title, String content)
    {
        new AlertDialog.Builder(TradeHomeActivity.this)
        .setTitle(title)
        .setMessage(content)
        .setPositiveButton("确定", new DialogInterface.OnClickListener() 
         {
            // The logout record is added before exit(), since exit() finalizes and closes
            // TradeRecord; after finishing, HomeViewActivity is started.
            public void onClick(DialogInterface dialog, int whichButton) 
            {
    	    	    setResult(RESULT_OK);
    	    	    TradeRecord.getInstance().addRecord(TradeRecord.RECORD_USERLOGIN_TYPE, "0");	//日志记录<退出>
    	    	    TradeHomeActivity.exit();
    	    	    finish();
    	    	    
    	    	    Intent intent = new Intent();
    					intent.setClass(TradeHomeActivity.this, HomeViewActivity.class);
    					startActivity(intent);
            	    
            }
         })
        .setNegativeButton("取消", new DialogInterface.OnClickListener() 
        {
            // Cancel only sets the result; the login state stays as it is.
            public void onClick(DialogInterface dialog, int whichButton) 
            {
              setResult(RESULT_CANCELED);
            }
        })
        .show();
    }
	
	/**
	 * cancelNet stops any request in flight on this TradeOper before the delisting query is sent;
	 * its reply arrives in receiveData.
	 */
	private void requestData()
	{
		showWaiting();
	  	m_TradeOper.cancelNet();
	   	m_TradeOper.askDelistingStock(this.userType, this.userName,password,"", "", "", "", "0", this);
	}
	
	@Override
	public void showAlertDialog(String content) {
		closeWait();
		// dialogShowFlag stops a second alert from opening while one is up. The 确定 button or
		// cancelling the alert clears it.
		if(!dialogShowFlag)
		{
			AlertDialog dialog =  new AlertDialog.Builder(TradeHomeActivity.this)
	    	 .setTitle("提示")
	    	 .setMessage(content)
	    	 .setPositiveButton("确定",new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					TradeHomeActivity.this.setResult(RESULT_OK); 
					dialogShowFlag = false;
				}
			})
			.setOnCancelListener(clearDialogShowFlag)
			.show();
			
	         // The alert is resized to 8/9 of the screen width and 3/5 of its height, for example
	         // 720 by 1280 gives 640 by 768.
	         WindowManager m = getWindowManager();
	         Display d       = m.getDefaultDisplay();  // 为获取屏幕宽、高
	         int width       = d.getWidth();
	         int height      = d.getHeight();
             dialog.getWindow().setLayout(width*8/9, height * 3/5); 
             // Set after show, so a call made while this alert is open is skipped and its message
             // is not shown.
             dialogShowFlag = true;
		}
	}

}
