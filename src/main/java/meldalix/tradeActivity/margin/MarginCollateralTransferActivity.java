/*
 * Runs a screen that moves collateral stock between a margin account and a normal account, in
 * either direction. onCreate splits the static m_strUserInfoArray into margin and normal account
 * lists for two spinners. A stock code comes either from MarginQueryResultActivity via
 * onActivityResult or from six typed characters caught by the text watcher; both paths call
 * requestQuote, and confirming the dialog sends the order through requestOrderData. Replies from
 * m_TradeOper reach receiveData, which hands them to updateControlHandler or alertNoticeHandler,
 * so the widgets change only inside those handlers. The handlers share state with the rest through
 * m_strTableInfoArray, m_hashTradeInfo and the m_bIfStockCodeManual flag.
 */
package meldalix.tradeActivity.margin;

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

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

import tradeData.TradeHead;
import tradeData.TradeOper;
import tradeData.TradeOperCallBackListener;
import tradeData.TradeResultBodyPackBase;

import util.StringTools;

/**
 * Implements the trade callback so that replies and timeouts from m_TradeOper arrive in
 * receiveData and timeOut, and implements the click listener so that the confirm and cancel
 * buttons share one onClick.
 */
public class MarginCollateralTransferActivity extends TradeGTActivity implements TradeOperCallBackListener, View.OnClickListener 
{

	private LinearLayout mViewLayout;
	private PopupWindow popup;
	private LinearLayout mLayout;
	private ViewFlipper mViewFlipper;
	private GridView mGridView;
	
	/**
	 * Must be filled before this activity is created, because onCreate reads its length with no
	 * null check; row 0 holds the account-type names and each later row holds account numbers in
	 * the same column order.
	 */
	public static String[][] m_strUserInfoArray;
	/**
	 * Entries look like "深A:0012345", and each index equals the matching spinner position, so a
	 * selected position can index this array directly.
	 */
	private String[] m_strMarginAccountArray;
	private String[] m_strNormalAccountArray;
	/**
	 * Position 0 or 1 of this array drives the query type, the quote request variant and the order
	 * type code throughout the class.
	 */
	private String[] m_strTransferTypeArray;

	private Spinner m_spinnerMarginAccount;
	private Spinner m_spinnerNormalAccount;
	private Spinner m_spinnerTransferType;
	private TextView m_TextViewStockName;
	private TextView m_TextViewMaxAmount;
	private EditText m_EditTextStockCode;
	private EditText m_EditTextTransferAmount;

	private String m_strUserName;
	private String m_strPassword;

	private GridView toolbarGrid;
	/**
	 * What codes for updateControlHandler: CLEAN empties the four input and display fields, and
	 * UPDATE loads m_strTableInfoArray into the screen.
	 */
	private final int HANDLER_COMMAND_CLEAN = 0;
	private final int HANDLER_COMMAND_UPDATE = 1;

	/**
	 * Parallel to menu_toolbar_image_array by index, and the index is the position that the
	 * toolbar click listener switches on.
	 */
	private String[] menu_toolbar_name_array = {"主页", "自选", "资讯", "交易", "更多"};
	private int[] menu_toolbar_image_array = { R.drawable.home, R.drawable.zixuan, R.drawable.info, R.drawable.trade, R.drawable.more};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.margin_collateral_transferlayout);
		m_TradeOper = new TradeOper();
		m_TradeOper.setPackType("M");
		
		m_strTransferTypeArray = new String[]{"担保品划入", "担保品划出"};

		mViewLayout = (LinearLayout)findViewById(R.id.marginCollateralTransfer);

		// The user name and password kept here go into every quote and order request and are
		// passed on to the query screen.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null)
		{
			m_strUserName = bundle.getString("userName");
			m_strPassword = bundle.getString("password");
		}

		backLogo = (ImageView)findViewById(R.id.backLogo);
		backLogo.setOnTouchListener(this);
		queryLogo = (ImageView)findViewById(R.id.queryLogo);
		queryLogo.setOnTouchListener(this);
		titleView = (TextView)findViewById(R.id.TitleText);
		titleView.setText("担保品划转");

		initPopupMenu();
		toolbarGrid = (GridView)findViewById(R.id.GridView_toolbar);
		toolbarGrid.setBackgroundResource(R.drawable.bottom_bg);
		toolbarGrid.setNumColumns(5);
		toolbarGrid.setGravity(Gravity.CENTER);
		toolbarGrid.setHorizontalSpacing(5);
		toolbarGrid.setAdapter(getMenuAdapter(menu_toolbar_name_array,menu_toolbar_image_array));
		toolbarGrid.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if(position==0)
				{
					Intent intent=new Intent();
					intent.setClass(MarginCollateralTransferActivity.this, HomeViewActivity.class);
					startActivity(intent);
					finish();
				}
				else if(position==1)
				{
					Intent intent=new Intent();
					intent.setClass(MarginCollateralTransferActivity.this, HomeViewActivity.class);
					startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 2);
					finish();
				}
				else if(position==2)
				{
					Intent intent=new Intent();
					intent.setClass(MarginCollateralTransferActivity.this, HomeViewActivity.class);
					startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 0);	
					finish();
				}
				else if(position==3)
				{
					Intent intent=new Intent();
					intent.setClass(MarginCollateralTransferActivity.this, HomeViewActivity.class);
					startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 1);
					finish();
				}
				else if(position==4)
				{
					if(popup!=null)
					{
						if (popup.isShowing()) {
							popup.dismiss();
						} else {
							// With Gravity.BOTTOM, a positive y offset lifts the popup by the
							// toolbar's height, so it opens just above the toolbar.
							int pos = toolbarGrid.getHeight();
							popup.showAtLocation(findViewById(R.id.scrollView), Gravity.BOTTOM, 0, pos); 
						}
					}
				}
				
			}});
		
		
		Button a_buttonConfirm = (Button)findViewById(R.id.confirm);
		a_buttonConfirm.setOnClickListener(this);
		Button buttonCancel = (Button)findViewById(R.id.cancle);
		buttonCancel.setOnClickListener(this);
		Button a_buttonSelectCollateral = (Button) findViewById(R.id.selectButton);
		a_buttonSelectCollateral.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				// Clears the current fields before leaving, so that values from an earlier stock
				// do not stay on screen if nothing is picked.
				clean();
				// The number depends only on the transfer direction: 6 for position 0 and 5 for
				// position 1. It is sent as both the "queryType" extra and the request code, but
				// onActivityResult does not read the request code.
				int a_nQueryType = 6;
				if (m_spinnerTransferType.getSelectedItemPosition() == 1)
				{
					a_nQueryType = 5;
				}
				Intent intent=new Intent();
				Bundle a_bundle = new Bundle();
				a_bundle.putInt("queryType", a_nQueryType);
				a_bundle.putString("userName", m_strUserName);
				a_bundle.putString("password", m_strPassword);
				intent.putExtras(a_bundle);
				intent.setClass(MarginCollateralTransferActivity.this, MarginQueryResultActivity.class);
				startActivityForResult(intent, a_nQueryType);
			}
		});

		m_spinnerMarginAccount = (Spinner)findViewById(R.id.spinnerMarginAccount);
		m_spinnerNormalAccount = (Spinner)findViewById(R.id.spinnerNormalAccount);
		m_spinnerTransferType = (Spinner)findViewById(R.id.transferType);

		ArrayList<String> a_transferTypeList = new ArrayList<String>();
		for (int i = 0; i < m_strTransferTypeArray.length; ++i)
		{
			a_transferTypeList.add(m_strTransferTypeArray[i]);
		}
		ArrayAdapter<String> allKAdp = new ArrayAdapter<String>(this, R.layout.my_simple_spinner_item , a_transferTypeList);
		allKAdp.setDropDownViewResource(R.layout.my_simple_spinner_dropdown_item);
		m_spinnerTransferType.setAdapter(allKAdp);

		ArrayList<String> a_marginAccount = new ArrayList<String>();
		ArrayList<String> a_normalAccount = new ArrayList<String>();
		Vector<String> a_keys = new Vector<String>();
		// the first row holds the account type names, the following rows the account numbers
		for (int i = 0; i < m_strUserInfoArray.length; ++i)
		{
			String[] a_strArray = m_strUserInfoArray[i];
			if (i == 0)
			{
				for (int j = 0; j < a_strArray.length; ++j)
				{
					a_keys.add(a_strArray[j]);
				}
			}
			else
			{
				for (int j = 0; j < a_strArray.length; ++j)
				{
					// Each cell is matched to its header by column index. Only the four margin
					// keys and the four "普通" keys are kept, so other columns are dropped. For
					// example, headers {"深A","普通深A"} with row {"001","009"} give the margin entry
					// "深A:001" and the normal entry "普通深A:009".
					final String a_key = a_keys.elementAt(j);
					if (a_key.equals("深A") || a_key.equals("深B") || 
							a_key.equals("沪A") || a_key.equals("沪B"))
					{
						a_marginAccount.add(a_key + ":" + a_strArray[j]);
					}
					else if (a_key.equals("普通深A") || a_key.equals("普通深B") || 
							a_key.equals("普通沪A") || a_key.equals("普通沪B"))
					{
						a_normalAccount.add(a_key + ":" + a_strArray[j]);
					}
				}
			}
		}

		// Copies the lists into the arrays that mirror the spinner adapters, which the market
		// lookups and the account-ID getters read by selected position.
		m_strMarginAccountArray = new String[a_marginAccount.size()];
		m_strNormalAccountArray = new String[a_normalAccount.size()];
		a_marginAccount.toArray(m_strMarginAccountArray);
		a_normalAccount.toArray(m_strNormalAccountArray);

		allKAdp = new ArrayAdapter<String>(this, R.layout.my_simple_spinner_item , a_marginAccount);
		allKAdp.setDropDownViewResource(R.layout.my_simple_spinner_dropdown_item);
		m_spinnerMarginAccount.setAdapter(allKAdp);
		allKAdp = new ArrayAdapter<String>(this, R.layout.my_simple_spinner_item , a_normalAccount);
		allKAdp.setDropDownViewResource(R.layout.my_simple_spinner_dropdown_item);
		m_spinnerNormalAccount.setAdapter(allKAdp);

		m_EditTextStockCode = (EditText)findViewById(R.id.codeEditText);
		// The six-character limit works with the watcher's length > 5 test, so a quote is
		// requested only once a full six-character code has been typed.
		m_EditTextStockCode.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
		m_EditTextStockCode.addTextChangedListener(watcher);
		m_TextViewStockName = (TextView)findViewById(R.id.textViewStockName);
		m_TextViewMaxAmount = (TextView)findViewById(R.id.textViewMaxAmount);
		m_EditTextTransferAmount = (EditText)findViewById(R.id.transferAmount);
		Button a_selectAll = (Button)findViewById(R.id.allcount);
		a_selectAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				// Copies the available quantity only when one is shown, so tapping this before a
				// stock is loaded leaves the amount untouched.
				if (m_TextViewMaxAmount.getText() != null && !m_TextViewMaxAmount.getText().equals(""))
				{
					m_EditTextTransferAmount.setText(m_TextViewMaxAmount.getText());
				}
			}
		});
		
		// An empty message goes to the inherited reinitControlHandler for every screen type except
		// "WVAG".
		if(!AppInfo.SCREEN_TYPE.equals("WVAG"))
		{
			Message ms=new Message();
			reinitControlHandler.sendMessage(ms);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// Clearing the flag before the code field is filled makes the text watcher skip this one
		// programmatic change; the picked stock's information is requested once, below.
		m_bIfStockCodeManual = false;
		// A null result, such as a canceled pick, changes nothing except that the manual flag
		// stays cleared.
		if (data != null)
		{
			String a_strStockCode = data.getStringExtra("stockCode");
			m_EditTextStockCode.setText(a_strStockCode);
			// Drops the previous stock's reply data, so "市场代码" and the other values stay empty
			// until the new quote arrives.
			m_hashTradeInfo.clear();
			if (a_strStockCode != null && a_strStockCode.length() > 0)
			{
				requestQuote(a_strStockCode);
			}
			String strStockName = data.getStringExtra("stockName");
			m_TextViewStockName.setText(strStockName);
			String strMaxQty = data.getStringExtra("maxQty");
			m_TextViewMaxAmount.setText(strMaxQty);
			String a_strMarketType = data.getStringExtra("stockMarket");
			// Selects the first account whose "type:number" entry contains the returned market
			// name; if none matches, the current selection stays.
			for (int i = 0; i < m_strMarginAccountArray.length; ++i)
			{
				if (m_strMarginAccountArray[i].contains(a_strMarketType))
				{
					m_spinnerMarginAccount.setSelection(i);
					break;
				}
			}
			for (int i = 0; i < m_strNormalAccountArray.length; ++i)
			{
				if (m_strNormalAccountArray[i].contains(a_strMarketType))
				{
					m_spinnerNormalAccount.setSelection(i);
					break;
				}
			}
		}
	}

	public void onClick(View v)
	{
		if (v.getId() == R.id.confirm)
		{
			StringBuffer sb = new StringBuffer();
			String size = m_EditTextTransferAmount.getText().toString();
			// Only a blank amount is rejected here; any other text is sent unchanged as the order
			// quantity.
			if (size == null || size.trim().length() < 1)
			{
				showAlertDialog("请输入正确的划转数量");
				return ;
			}
			sb.append("证券名称：" + m_TextViewStockName.getText() + "\n");
			sb.append("划转金额： " + size + "\n");
			// The direction label is read by spinner position, so it matches the type code that
			// requestOrderData derives from the same position.
			sb.append("划转方向： " + m_strTransferTypeArray[m_spinnerTransferType.getSelectedItemPosition()] + "\n");
			showConfirmDialog("请确认您的操作", sb.toString());
		}
		if (v.getId() == R.id.cancle)
		{
			// Stops any pending network request before the fields are emptied, so a late reply
			// does not refill the cleared screen.
			m_TradeOper.cancelNet();
			clean();
		}
	}
	
	public void receiveData(TradeHead tradeHead, TradeResultBodyPackBase tradeResultBodyPackBase)
    {
    	try 
    	{
    		// The current operation type tells which outstanding request this reply answers;
    		// replies of any other type are ignored.
    		int index = m_TradeOper.getCurTradeOperType();
    		if (tradeResultBodyPackBase != null)
    		{
    			final String headCode = tradeResultBodyPackBase.m_sResultCode;
    			final String msgCode = tradeResultBodyPackBase.m_sResultMsg;
    			String[][] info = tradeResultBodyPackBase.m_sData;
    			// With no data table, the message text is split on "\0" into a single row, so
    			// later steps always get a non-null table.
    			if (info == null)
    			{
    				info = new String[1][];
					info[0] = StringTools.split(msgCode, "\0");
    			}
    			switch (index) 
	    		{
	    			// reply to the transfer order
	    			case 4146:
	    				closeWait();
	    				if (headCode.equals("0000") || headCode.equals("0000"))
	    				{
	    					// A successful order clears the form, and alertNoticeHandler then
	    					// clears it again before it shows the server's message.
	    					clean();
		    				if(info != null)
		    				{
		    					Message ms = new Message();
		    					ms.obj = msgCode;
		    					alertNoticeHandler.sendMessage(ms);
		    				}
	    				}
	    				else
	    				{
							Message ms = new Message();
							ms.obj = msgCode;
							alertNoticeHandler.sendMessage(ms);
						}
	    				break;
	    			// reply to the stock information request
	    			case 4154:
	    				closeWait();
		    			if (headCode.equals("0000") || headCode.equals("0000"))
		    			{
		    				if (info != null)
		    				{
		    					Message ms = new Message();
		    					ms.what = HANDLER_COMMAND_UPDATE;
		    					// The table is stored in the field before the message is sent,
		    					// because the handler reads the field rather than the message.
		    					m_strTableInfoArray = info;
		    					updateControlHandler.sendMessage(ms);
		    				}
		    			}
		    			else
		    			{
		    				// A failed quote also cancels the refresh request so it does not keep
		    				// retrying, and the user sees the server's message.
		    				m_TradeOper.cancelNet();
		    				Message ms = new Message();
		    				ms.obj = msgCode;
		    				alertNoticeHandler.sendMessage(ms);
		    			}
	    				break;
	    			default:
    					break;
    			}
    		}
    	} 
    	catch (Exception e) 
    	{
    		// Any exception while handling a reply is only printed, so the screen stays as it was.
    		e.printStackTrace();
    	}
    }
	
    public void timeOut() 
    {
		closeWait();
	}
	
    public void cancel()
    {
	}
	
    private void showWaiting()
	{
		// Indeterminate and cancelable; it is stored in the inherited dialog field, and closeWait
		// is called on handled replies and on timeout.
		dialog = ProgressDialog.show(this, "","正在请求数据...", true, true);
	}
    
    // requests the stock information once a full code has been typed in by hand
    TextWatcher watcher = new TextWatcher() 
	{
		public void onTextChanged(CharSequence s, int start, int before, int count) 
		{
		    String strContent = s.toString();
		    // When the flag is cleared, the first change is skipped and the flag is set again.
		    // After onActivityResult sets the code, no second quote is sent, but the next typed
		    // change is treated as manual.
		    if (m_bIfStockCodeManual && strContent.length() > 5)
		    {
				requestQuote(strContent);
		    }
		    else
		    {
		    	m_bIfStockCodeManual = true;
		    }
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) 
		{
			
		}
		
		@Override
		public void afterTextChanged(Editable s) 
		{
			
		}
	};
    
    /**
     * Hands the latest quote table from receiveData to the UPDATE case of updateControlHandler.
     */
    private String[][] m_strTableInfoArray = null;
	/**
	 * Maps column headers from the latest quote reply to the values of its last data row;
	 * getMarketTypeID reads "市场代码" from it when an order is built.
	 */
	private Hashtable<String, String> m_hashTradeInfo = new Hashtable<String, String>(225);
	/**
	 * Column headers of the latest reply in column order, used to turn a data cell's index j back
	 * into its key.
	 */
	private Vector<String> m_vectorInfoKeys = new Vector<String>();
	
	private Handler updateControlHandler = new Handler() 
    {
		public void handleMessage(Message msg) 
		{
			switch (msg.what) 
			{
				case HANDLER_COMMAND_CLEAN:
				{
					// Setting the code to "" fires the watcher with length 0, which sets the
					// manual flag back to true.
					m_EditTextStockCode.setText("");
					m_TextViewMaxAmount.setText("");
					m_TextViewStockName.setText("");
					m_EditTextTransferAmount.setText("");
					break;
				}
				case HANDLER_COMMAND_UPDATE:
				{
					String[][] info = m_strTableInfoArray;
					if (info != null)
					{
						// Rebuilds from scratch, so keys from an earlier stock whose reply had
						// other columns do not linger.
						m_vectorInfoKeys.removeAllElements();
						m_hashTradeInfo.clear();
						for (int i = 0; i < info.length; ++i)
						{
							String[] str = info[i];
							for (int j = 0; j < str.length; ++j)
							{
								// Row 0 adds each header with an empty value, and later rows
								// overwrite by column. For example, {{"证券名称","可用股数"},{"X","1000"}}
								// gives 证券名称→X and 可用股数→1000, and if there are several data rows
								// the last one wins.
								if (i < 1)
								{
									m_vectorInfoKeys.addElement(str[j]);
									m_hashTradeInfo.put(str[j], "");
								} 
								else
								{
									m_hashTradeInfo.put(m_vectorInfoKeys.elementAt(j), str[j]);
								}
							}
						}
					}
					if (m_hashTradeInfo != null && m_hashTradeInfo.size() > 0)
					{
						m_TextViewStockName.setText(m_hashTradeInfo.get("证券名称"));
						m_TextViewMaxAmount.setText(m_hashTradeInfo.get("可用股数"));
						
						// Same account preselection as in onActivityResult, this time using the
						// exchange name from the quote reply.
						String a_strMarketType = m_hashTradeInfo.get("交易所名称");
						for (int i = 0; i < m_strMarginAccountArray.length; ++i)
						{
							if (m_strMarginAccountArray[i].contains(a_strMarketType))
							{
								m_spinnerMarginAccount.setSelection(i);
								break;
							}
						}
						for (int i = 0; i < m_strNormalAccountArray.length; ++i)
						{
							if (m_strNormalAccountArray[i].contains(a_strMarketType))
							{
								m_spinnerNormalAccount.setSelection(i);
								break;
							}
						}
					}
				}
				default:
					break;
			}
			// Runs after every message, whether CLEAN or UPDATE.
			mViewLayout.postInvalidate();
		}
	};
    
    private Handler alertNoticeHandler = new Handler() 
    {
		public void handleMessage(Message msg) 
		{
			// Every notice first empties the input fields, so after a success or a failure the
			// user starts from a blank form.
			clean();
			showAlertDialog((String)msg.obj);
		}
	};
	
	public void showConfirmDialog(String title, String content)
	{
		new AlertDialog.Builder(this).setTitle(title) 
				.setMessage(content) 
				.setPositiveButton("确定", new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int whichButton) 
					{
						// Records the result for whoever started this screen for a result; only
						// the OK button sends the order.
						MarginCollateralTransferActivity.this.setResult(RESULT_OK);
						requestOrderData();
					}
				}) 
				.setNegativeButton("取消", new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int whichButton) 
					{
						MarginCollateralTransferActivity.this.setResult(RESULT_CANCELED);
					}
				}).show();
	}
    
	@Override
	protected void reinitControlsSize() 
	{
		
		LinearLayout ly = (LinearLayout)findViewById(R.id.MyTitleLayout);
		ViewGroup.LayoutParams lp = ly.getLayoutParams();
		
		// The title bar height is set for three screen types; for any other type the layout's
		// height is written back unchanged.
		if(AppInfo.SCREEN_TYPE.equals("HVGA"))
		{
			lp.height = 30;
		}
		else if(AppInfo.SCREEN_TYPE.equals("SWVAG"))
		{
			lp.height = 70;
		}
		else if(AppInfo.SCREEN_TYPE.equals("S4VGA"))
		{
			lp.height = 90;
		}
		
		ly.setLayoutParams(lp);
		
	}
	
	private boolean m_bIfStockCodeManual = true;
	
	/**
	 * Builds a four-item grid inside a ViewFlipper as the popup that toolbar position 4 toggles.
	 */
	private void initPopupMenu()
    {
    	//设置PopupWindow对象   
    		
    		mViewFlipper = new ViewFlipper(this);
        	
    		mLayout = new LinearLayout(this);
            mLayout.setOrientation(LinearLayout.VERTICAL);
            
            mGridView=new GridView(this);   
            mGridView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
            mGridView.setSelector(R.drawable.toolbar_menu_item);
            mGridView.setNumColumns(4);     
            mGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);   
            mGridView.setVerticalSpacing(10);   
            mGridView.setHorizontalSpacing(10);   
            mGridView.setPadding(10,10,10,10);   
            mGridView.setGravity(Gravity.CENTER); 
            String[] menu_name_array = {"全球市场","客户服务","我的空间","综合选股"};
            int[] menu_image_array = { R.drawable.zhanghuzhenduan,R.drawable.service_center,R.drawable.my_space,
    		  R.drawable.zonghexuangu};
            mGridView.setAdapter(getMenuAdapter(menu_name_array,menu_image_array));
            mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
  				@Override
  				public void onItemClick(AdapterView<?> parent, View view, int position,
  						long id) 
  				{
					// Each item opens HomeViewActivity, calls OnAction with its own third argument
					// (4, 5, 6 or 3), closes the popup and finishes this screen.
					if(position==0)
					{
								Intent intent=new Intent();
								intent.setClass(MarginCollateralTransferActivity.this, HomeViewActivity.class);
			  					startActivity(intent);
			  					HomeViewActivity.HomeInstance.OnAction(null, 1, 4);
								popup.dismiss();
			  					finish();
					}
					if(position==1)
					{
						Intent intent=new Intent();
						intent.setClass(MarginCollateralTransferActivity.this, HomeViewActivity.class);
  					startActivity(intent);
  					HomeViewActivity.HomeInstance.OnAction(null, 1, 5);
						popup.dismiss();
  					finish();
					}
					if(position==2)
					{
						Intent intent=new Intent();
						intent.setClass(MarginCollateralTransferActivity.this, HomeViewActivity.class);
  					startActivity(intent);
  					HomeViewActivity.HomeInstance.OnAction(null, 1, 6);
						popup.dismiss();
  					finish();
					}
					if(position==3)
					{
						Intent intent=new Intent();
						intent.setClass(MarginCollateralTransferActivity.this, HomeViewActivity.class);  				
  					startActivity(intent);
  					HomeViewActivity.HomeInstance.OnAction(null, 1, 3);
						popup.dismiss();
  					finish();
					}
  				}});
            mLayout.addView(mGridView);
            mViewFlipper.addView(mLayout);
            mViewFlipper.setFlipInterval(60000);
    		
    		// Full width and content height; setFocusable(true) makes the popup take input focus
    		// while it is shown.
    		popup = new PopupWindow(mViewFlipper , ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);  
    		popup.setBackgroundDrawable(getResources().getDrawable(R.drawable.menu_bg));    
    		popup.setFocusable(true);   
    		popup.update();		
    }
	
    private void requestQuote(String code)
	{
		// Cancels any earlier request first, so only the newest code's reply updates the screen.
		showWaiting();
		m_TradeOper.cancelNet();
		// Direction position 1 sends an empty query kind and position 0 sends "PTGFCX"; the rest
		// of the arguments are the same.
		if (m_spinnerTransferType.getSelectedItemPosition() == 1)
		{
			m_TradeOper.AskMarginStockRequest(m_strUserName, m_strPassword, code, "", 0, 0, this);	
		}
		else
		{
			m_TradeOper.AskMarginStockRequest(m_strUserName, m_strPassword, code, "PTGFCX", 0, 0, this);
		}
		m_TradeOper.setAutoRefreshTime(15);
	}
	
	private void requestOrderData()
	{
		showWaiting();
		m_TradeOper.cancelNet();
		try
		{
			// Order type "1" for position 0 and "2" for position 1, taken from the same spinner
			// that the confirm dialog describes.
			String a_strType = "1";
			if (m_spinnerTransferType.getSelectedItemPosition() == 1)
			{
				a_strType = "2";
			}
			// The market type comes from the last quote reply, and the two account IDs come from
			// the selected spinner entries with their "type:" prefix removed.
			m_TradeOper.AskMarginOrder(getMarketTypeID(), getMarginMarketID(), m_strPassword, m_EditTextStockCode.getText().toString(), a_strType, m_EditTextTransferAmount.getText().toString(), getMarketID(),"0","","",this);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	private String getMarketID() 
	{
		// Returns the text after the first colon, so "普通深A:009" gives "009"; an entry that is one
		// character or less after trimming gives "".
		String a_strMarketID = m_strNormalAccountArray[m_spinnerNormalAccount.getSelectedItemPosition()];
		if (a_strMarketID != null && a_strMarketID.trim().length() > 1)
		{
			int i = a_strMarketID.indexOf(":");
			return a_strMarketID.substring(i + 1);
		}
		else
		{
			return "";
		}
	}
	
	public String getMarginMarketID() 
	{
		// Works the same way on the margin list, so "深A:001" gives "001".
		String a_strMarketID = m_strMarginAccountArray[m_spinnerMarginAccount.getSelectedItemPosition()];
		if (a_strMarketID != null && a_strMarketID.trim().length() > 1)
		{
			int i = a_strMarketID.indexOf(":");
			return a_strMarketID.substring(i + 1);
		}
		else
		{
			return "";
		}
	}
	
	private int getMarketTypeID()
	{
		// Returns 0 when no quote has loaded the key. A non-numeric value makes parseInt throw,
		// which requestOrderData's catch prints, and then no order is sent.
		String id = m_hashTradeInfo.get("市场代码");
		if (id != null && id.trim().length() > 0)
		{
			return Integer.parseInt(id);
		}
		return 0;
	}
	
	private void clean()
	{
		// Routed through updateControlHandler so the fields are cleared by that handler, like the
		// other widget updates, even when clean is called from receiveData.
		Message ms=new Message();
		ms.what = HANDLER_COMMAND_CLEAN;
		updateControlHandler.sendMessage(ms);
	}
}
