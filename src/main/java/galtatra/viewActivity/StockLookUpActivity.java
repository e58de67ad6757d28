/*
 * Lets the user find a stock by typing a code or pinyin prefix on an in-app popup keyboard, then
 * opens its minute chart, adds it to the watch list, or returns its code to the caller. Intent
 * extras read in onCreate pick the mode: "addFlag", "twoStockCompFlag" or "sell&buy".
 * onTextChanged queries a local SQLite dictionary and fills stockRecoder and the list adapter
 * together, and onItemClick reads stockRecoder by row position, so both must stay in the same
 * order. With empty input in plain mode, the list shows AppInfo.historyStocks instead. dealButton
 * edits the input through inputText and cursorPos, and each edit fires onTextChanged again.
 */
package galtatra.viewActivity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.ViewFlipper;

import app.AppInfo;
import app.GtActivity;
import app.baseclass.AppOper;
import app.baseclass.BaseControl;
import app.baseclass.Stock;

import meldalix.infoActivity.GTinformationActivity;
import meldalix.quoteActivity.MinChartActivity;
import meldalix.quoteActivity.TwoMinChartActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Vector;

/**
 * 个股查询
 */
public class StockLookUpActivity extends GtActivity implements AppOper,OnItemClickListener,TextWatcher
{
	private TextView historyTitle;
	private TextView historyNotice;
	/**
	 * View inflated for the popup keyboard; replaced on each switch between the number and letter
	 * layouts.
	 */
	private View viewForKeyboard;
	private LayoutInflater layout;
	private LinearLayout mLayout; 
	private ViewFlipper mViewFlipper; 
	GridView mGridView;
	private EditText editText;
	ListView listView;
	private Editable inputText;
	private String sellBuy = null; 
	/**
	 * Active popup keyboard: 0 for the number layout, 1 for the letter layout. dealButton uses it
	 * to choose the input rules.
	 */
	private int whichKeyboard=0;
	/**
	 * Button id, time and character index from the last letter-key press; together they drive
	 * multi-tap replacement in dealButton.
	 */
	private int lastPressButtonId=0;
	private long lastPressTime=0;
	private long nowPressTime=0;
	private int index=0;
	/**
	 * Count of characters typed through the popup keyboard. It is kept separately from the
	 * EditText and limits both appends and deletes.
	 */
	private int cursorPos=0;
	private SQLiteDatabase dataBase;
	/**
	 * popup holds the "more" menu above the toolbar; popUP holds the custom keyboard.
	 */
	private PopupWindow popup;
	private PopupWindow popUP;
	//选项菜单
	GridView toolbarGrid;
	//底部菜单选项文字
	String[] menu_toolbar_name_array = {"主页","自选","资讯","交易","更多"};
	//底部菜单图标
	int[] menu_toolbar_image_array = {
			R.drawable.home,R.drawable.zixuan,R.drawable.info,R.drawable.trade,R.drawable.more,
	};
	private boolean addFlag = false;
	private boolean twoStockCompFlag = false;
	/**
	 * Stocks in the same order as the rows currently in listView. onItemClick maps a clicked
	 * position to an element here.
	 */
	private Vector<Stock> stockRecoder = new Vector<Stock>();
	/**
	 * The Handler is created with the activity, so it clears the current list data and refreshes
	 * the adapter on that thread's looper. The null checks cover the case where no list adapter
	 * has been built yet.
	 */
	private Handler clearListHandler = new Handler(){
			public void handleMessage(Message msg) {
				if(data!=null && simperAdapter!=null){
					data.clear();
					simperAdapter.notifyDataSetChanged();
				}
			}
	};
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Mode flags come from the launching intent; with no extras, the screen stays in plain
        // lookup mode.
        Bundle bundle = getIntent().getExtras(); 	
		if(bundle!=null){
			addFlag = bundle.getBoolean("addFlag",false);
			twoStockCompFlag = bundle.getBoolean("twoStockCompFlag", false);
    		sellBuy = bundle.getString("sell&buy");
		}
        setContentView(R.layout.option_stock_input_layout);
        backLogo = (ImageView) findViewById(R.id.backLogo);
        backLogo.setOnTouchListener(this);

        historyTitle =(TextView)findViewById(R.id.historyBroser);
        historyNotice =(TextView)findViewById(R.id.historyNotice);
        editText = (EditText)findViewById(R.id.StockInput);
        editText.addTextChangedListener(this);
        // inputText is the EditText's live Editable, so dealButton's append, delete and replace
        // calls change the field directly.
        inputText =  editText.getText();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        
        //为编辑框添加触屏事件,并把键盘的输入类型修改为0 即内容类型为空
        editText.setOnTouchListener(new OnTouchListener(){
			public boolean onTouch(View arg0, MotionEvent arg1) {
			editText.setInputType(0);
			//加载数字键盘的布局文件
			layout = getLayoutInflater();
			viewForKeyboard = layout.inflate(R.layout.keyboard_num, null);
			if(popUP == null){
			//弹出软键盘之后editText接收到的输入应该是数字类型
			whichKeyboard=0;
			popUP = new PopupWindow(viewForKeyboard, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
					}
			popUP.showAtLocation(findViewById(R.id.MyoptoinInputLayout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			return false;
			}
        });
        
        listView= (ListView)findViewById(R.id.ListView_Stock_LookUp);
        listView.setOnItemClickListener(this);
 
        initPopupMenu(); 
        toolbarGrid = (GridView)findViewById(R.id.GridView_toolbar);
        toolbarGrid.setBackgroundResource(R.drawable.bottom_bg);
        toolbarGrid.setNumColumns(5);
        toolbarGrid.setGravity(Gravity.CENTER); 
        toolbarGrid.setHorizontalSpacing(5);
        toolbarGrid.setAdapter(getMenuAdapter(menu_toolbar_name_array, menu_toolbar_image_array));
        toolbarGrid.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// Positions 1 to 3 start the home screen and call
				// HomeViewActivity.HomeInstance.OnAction with 2, 0 and 1. Position 4 toggles the
				// "more" menu and raises it above the toolbar by the toolbar's height.
				switch(position)
				{
					case 0:
						Intent intent = new Intent();
						intent.setClass(StockLookUpActivity.this,HomeViewActivity.class);
						startActivity(intent);
						finish();
					break;
					case 1:
						intent = new Intent();
						intent.setClass(StockLookUpActivity.this,HomeViewActivity.class);
						startActivity(intent);
						HomeViewActivity.HomeInstance.OnAction(null,1,2);
						finish();
					break;
					case 2:
						intent = new Intent();
						intent.setClass(StockLookUpActivity.this,HomeViewActivity.class);
						startActivity(intent);
						HomeViewActivity.HomeInstance.OnAction(null,1,0);
						finish();
					break;
					case 3:
						intent = new Intent();
						intent.setClass(StockLookUpActivity.this,HomeViewActivity.class);
						startActivity(intent);
						HomeViewActivity.HomeInstance.OnAction(null,1,1);
						finish();
					break;
					case 4:
						if(popup != null){
							if (popup.isShowing()) {
								popup.dismiss(); 
							} else {
								int pos = toolbarGrid.getHeight();
								popup.showAtLocation(findViewById(R.id.GridView_toolbar), Gravity.BOTTOM, 0, pos);
							}
						} 
					break;
				}
			}
		});
        titleView=(TextView)findViewById(R.id.TitleText);
        // Add and two-stock modes start with an empty list. Plain mode starts with the browsing
        // history visible.
        if(addFlag)
        	titleView.setText("添加自选");
        else if(twoStockCompFlag)
        	titleView.setText("两股同列");
        else{
        	initHistoryList();
        	setHistoryHide(true);
        	titleView.setText("个股查询");
        }
        // The resize message is sent for every screen type except "WVAG".
        if(!AppInfo.SCREEN_TYPE.equals("WVAG")){
        	Message ms = new Message();
        	reinitControlHandler.sendMessage(ms);
        }
    }
    /**
     * Shows recent stocks as "code     name" rows. In add mode, history entries with market 6 are
     * not put into stockRecoder. An empty history clears the list through clearListHandler.
     */
    private void initHistoryList(){
    	if(AppInfo.historyStocks.size()>0){
    		String[] tem = new String[AppInfo.historyStocks.size()];
    		stockRecoder.removeAllElements();
    		for(int i=0;i<tem.length;i++){
    			Stock stk = AppInfo.historyStocks.elementAt(i);
    			if(!addFlag || stk.getMarketID() != 6){
	    			stockRecoder.add(stk);
	    			tem[i] = stk.getStockCode()+"     "+stk.getStockName();
    			}
    		}
    		listView.setAdapter(getListAdapter(tem));
    	}else{
    		Message ms = new Message();
        	clearListHandler.sendMessage(ms);
    	}
    }
    /**
     * flag true shows the history title, plus the "no history" notice only when
     * AppInfo.historyStocks is empty. flag false hides both.
     */
    private void setHistoryHide(boolean flag){
    	if(flag){
    		historyTitle.setVisibility(TextView.VISIBLE);
    		if(AppInfo.historyStocks.size()==0){
    			historyNotice.setVisibility(TextView.VISIBLE);
    		}else{
        		historyNotice.setVisibility(TextView.GONE);
        	}
    	}else{
    		historyTitle.setVisibility(TextView.GONE);
    		historyNotice.setVisibility(TextView.GONE);
    	}
    }
    SimpleAdapter simperAdapter;
    ArrayList<HashMap<String, Object>> data;
    /**
     * Each call replaces the data and simperAdapter fields, so clearListHandler always clears the
     * most recently built list.
     */
    private SimpleAdapter getListAdapter(String[] menuNameArray){
		data = new ArrayList<HashMap<String, Object>>();
		for(int i=0;i<menuNameArray.length;i++){
			HashMap<String,Object> map = new HashMap<String,Object>();
			map.put("itemText", menuNameArray[i]);
			data.add(map);
		}
		simperAdapter = new SimpleAdapter(this, 
				data, 
				R.layout.item_list, 
				new String[]{"itemText"},        
				new int[]{R.id.item_text }
				);
		
		return simperAdapter;    			
    }
    
	/**
	 * sell&buy mode returns the clicked code to the caller as "StockCode" on the original intent.
	 * Add mode keeps the screen open with an alert when AppInfo.addMyStocks returns false, and
	 * finishes otherwise. Plain mode opens the chart and finishes any open information screen.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		if(stockRecoder != null){
			Stock sr = stockRecoder.elementAt(position);
			if(sellBuy!=null){
				Bundle bundle = new Bundle();
        		bundle.putString("StockCode",sr.getStockCode());
        		getIntent().putExtras(bundle);
        		setResult(RESULT_OK,getIntent());
        		finish();
			}else if(addFlag){
				if(!AppInfo.addMyStocks(sr)){
					String alertInfo = sr.getStockName()+"["+sr.getStockCode()+"] 是自选股, 无需添加!.";
					showAlertDialog(alertInfo);
				}else{
					finish();
				}
			}else{
				gotoMinChart(sr.getStockName(),sr.getStockCode(),sr.getMarketID(),sr.getStockType());
				if(GTinformationActivity.InfoInstance!=null)
					GTinformationActivity.InfoInstance.finish();
			}
		}
	}
	
	/**
	 * Records the stock in the history before leaving. Two-stock mode pairs AppInfo.current_stk
	 * with the clicked stock for TwoMinChartActivity, and only sets the target class when
	 * current_stk is not null. Otherwise an existing MinChartActivity instance is first switched
	 * with changeStock, then the chart is started. This screen finishes in both cases.
	 */
	public void gotoMinChart(String name,String code, byte market,byte type) //跳转到分时界面
	{
		Stock stk = new Stock();
		stk.setMarketID(market);
		stk.setStockName(name);
		stk.setStockCode(code);
		stk.setStockType(type);
		AppInfo.addHistoryStocks(stk);
		
		Intent intent = new Intent();
		Bundle mBundle = new Bundle();
		if(twoStockCompFlag){
			if(AppInfo.current_stk!=null){
				mBundle.putString("stkName",AppInfo.current_stk.m_sName);
				mBundle.putString("stkCode",AppInfo.current_stk.m_sCode);
				mBundle.putByte("stkMarketID", AppInfo.current_stk.m_bMarket);
				mBundle.putByte("stkType", AppInfo.current_stk.m_bType);
				
				mBundle.putString("stkCode2",code);  //点击传来的代码
				mBundle.putByte("stkMarketID2", market);//点击传来的Market
				mBundle.putByte("stkType2", type);//点击传来的Type
				intent.putExtras(mBundle);
				intent.setClass(this,TwoMinChartActivity.class);
			}
		}else{
			mBundle.putString("stkName",name);
			mBundle.putString("stkCode", code); //点击传来的代码
			mBundle.putByte("stkMarketID", market);//点击传来的Market
			mBundle.putByte("stkType", type); //点击传来的Type
			intent.putExtras(mBundle);
			intent.setClass(this, MinChartActivity.class);
			if(MinChartActivity.minInstans!=null){
				MinChartActivity.minInstans.changeStock(code, name, market, type);
			}
		}
		startActivity(intent);
		finish();
	}
	protected void onDestroy()
	{
		// The database is opened lazily on the first non-empty search, so it may still be null
		// here.
		if(dataBase!=null)
			dataBase.close();
		super.onDestroy();
	}
	public void afterTextChanged(Editable s) {}
	public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
	public void onTextChanged(CharSequence s, int start, int before, int count) {
        try{			
			String strContent = s.toString();
			// Clearing the input restores the history list in plain mode. In add and two-stock
			// modes it clears the list and hides the history.
			if(strContent.length()==0){
				if(!addFlag && !twoStockCompFlag){
					initHistoryList();
	        		setHistoryHide(true);
				}else{
					Message ms = new Message();
		        	clearListHandler.sendMessage(ms);
					setHistoryHide(false);
				}
			}else{
				setHistoryHide(false);
				if(strContent.length()>0){
					if (dataBase==null || !dataBase.isOpen())
						dataBase = SQLiteDatabase.openOrCreateDatabase("/data/data/galtatra.viewActivity/qdic.db", null);
					stockRecoder.removeAllElements();
					// 输入内容作为参数绑定, 按代码或拼音前缀匹配
					String[] args = new String[]{strContent+"%", strContent+"%"};
					String sql = "SELECT * FROM dicTab WHERE stockCode like ? OR StockPY like ? order by stockType limit 0,50";
					if(addFlag){
						sql = "SELECT * FROM dicTab WHERE (stockCode like ? OR StockPY like ?) AND marketId <> 6 order by stockType limit 0,50";
					}
					Cursor cursor = dataBase.rawQuery(sql, args);
					cursor.moveToFirst();
						while(cursor.isAfterLast()==false){
							Stock ss = new Stock();
							// Each field is set only when getColumnIndex returns a value above 0,
							// so a column found at index 0 is not copied into the Stock.
							int market = cursor.getColumnIndex("marketId");
							if(market>0)ss.setMarketID((byte)cursor.getInt(market));
							int codeID = cursor.getColumnIndex("stockCode");
							if(codeID>0)ss.setStockCode(cursor.getString(codeID));
							int nameID = cursor.getColumnIndex("stockName");
							if(nameID>0)ss.setStockName(cursor.getString(nameID));
							int typeID = cursor.getColumnIndex("stockType");
							if(typeID>0)ss.setStockType((byte)cursor.getInt(typeID));
							int pinyin = cursor.getColumnIndex("StockPY");
							if(pinyin>0)ss.setStockPinyin(cursor.getString(pinyin));
							stockRecoder.addElement(ss);
							cursor.moveToNext();
						}
						// Rows are built from stockRecoder after it is filled, which keeps the
						// list positions aligned with onItemClick.
						String[] shows = new String[stockRecoder.size()];
						for(int i=0;i<stockRecoder.size();i++)
							shows[i] = stockRecoder.elementAt(i).getStockCode()+"     "+stockRecoder.elementAt(i).getStockName();
						listView.setAdapter(getListAdapter(shows));
						cursor.close();
				}
			}
		}catch (Exception ex) {
			// Any failure is printed and swallowed, and the list keeps whatever adapter it had
			// before.
			String message = ex.toString();
			System.out.println("Check Code Error:["+message+"]"); 
			ex.printStackTrace(); 
		}
	}
	
	
	/**
	 * Builds the "more" menu as a four-column grid inside a ViewFlipper and a focusable
	 * PopupWindow. Items 0 to 3 open the home screen with OnAction arguments 4, 5, 6 and 3, then
	 * close the menu and this screen.
	 */
	private void initPopupMenu(){
		mViewFlipper = new ViewFlipper(this);
		mLayout = new LinearLayout(this);
		mLayout.setOrientation(LinearLayout.VERTICAL);
		mGridView = new GridView(this);
		mGridView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT) );
		mGridView.setSelector(R.drawable.toolbar_menu_item);
		mGridView.setNumColumns(4);
		mGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		mGridView.setVerticalSpacing(10);
		mGridView.setHorizontalSpacing(10);
		mGridView.setPadding(10,10,10,10);
		mGridView.setGravity(Gravity.CENTER);
		String[] items = {	
				"全球市场",
				"客户服务",
				"我的空间",
				"综合选股"
				};
		int[] pics = {
				R.drawable.zhanghuzhenduan,
				R.drawable.service_center,
				R.drawable.my_space,
				R.drawable.zonghexuangu
				};
		mGridView.setAdapter(getMenuAdapter(items, pics));
		mGridView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				if(position == 0){
					Intent intent = new Intent();
					intent.setClass(StockLookUpActivity.this,HomeViewActivity.class);
					startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null,1,4);
					popup.dismiss();
					finish();
				}
				if(position == 1){
					Intent intent = new Intent();
					intent.setClass(StockLookUpActivity.this,HomeViewActivity.class);
					startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null,1,5);
					popup.dismiss();
					finish();
				}
				if(position == 2){
					Intent intent = new Intent();
					intent.setClass(StockLookUpActivity.this,HomeViewActivity.class);
					startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null,1,6);
					popup.dismiss();
					finish();
				}
				if(position == 3){
					Intent intent = new Intent();
					intent.setClass(StockLookUpActivity.this,HomeViewActivity.class);
					startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null,1,3);
					popup.dismiss();
					finish();
				}
			}
		});
		mLayout.addView(mGridView);
		mViewFlipper.addView(mLayout);  
		mViewFlipper.setFlipInterval(60000);
		popup = new PopupWindow(mViewFlipper, LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);     
		popup.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.menu_bg));  
		popup.setFocusable(true);
		popup.update();
	}
	/**
	 * Sets the title bar height to 30, 70 or 90 for HVGA, SWVAG or S4VGA. Any other screen type
	 * keeps the height from the layout.
	 */
	protected void reinitControlsSize() {	
		LinearLayout lyTitle=(LinearLayout)findViewById(R.id.MyTitleLayout);
		LayoutParams lp_lyTitle = lyTitle.getLayoutParams();
		if( AppInfo.SCREEN_TYPE.equals("HVGA") ){
			lp_lyTitle.height=30;
		}
		else if( AppInfo.SCREEN_TYPE.equals("SWVAG")){
			lp_lyTitle.height=70;
		}
		else if( AppInfo.SCREEN_TYPE.equals("S4VGA")){
			lp_lyTitle.height=90;
		}
		lyTitle.setLayoutParams(lp_lyTitle);
	}
	
	/**
	 * Handles clicks on the popup keyboard's buttons. It depends on layout and popUP, which the
	 * EditText touch listener sets before any keyboard can be shown.
	 */
	public void dealButton(View v){
		Button tmpButton = (Button)v;
		int viewId=v.getId();
		switch(viewId){
			// Switching layouts dismisses the current popup and builds a new window around a newly
			// inflated view, rather than changing the view inside the old one.
			case(R.id.to_num):
				if(popUP.isShowing()){
				popUP.dismiss();
				}
				viewForKeyboard = layout.inflate(R.layout.keyboard_num, null);
				whichKeyboard=0;
				popUP = new PopupWindow(viewForKeyboard, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
				popUP.showAtLocation(findViewById(R.id.MyoptoinInputLayout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
			case(R.id.enter_num):
			case(R.id.enter_alp):
				Log.v("Button", "1111");
				if(popUP.isShowing()){
				popUP.dismiss();}
			break;
			case(R.id.to_alp):
				if(popUP.isShowing()){
				popUP.dismiss();
				}
				viewForKeyboard = layout.inflate(R.layout.keyboard_alp, null);
				whichKeyboard=1;
				popUP = new PopupWindow(viewForKeyboard, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
				popUP.showAtLocation(findViewById(R.id.MyoptoinInputLayout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
			case(R.id.delete_num):
			case(R.id.delete_alp):
				// Deletes the character just before cursorPos and moves it back one; nothing
				// happens when no characters have been typed.
				if(cursorPos>=1){
					cursorPos--;
					inputText.delete(cursorPos,cursorPos+1);
				}
			break;
			default:
				String content=tmpButton.getText().toString();
				if(content!=null){
					if(this.whichKeyboard==0){//数字输入法
						// The number layout appends the whole button text, up to 6 characters in
						// total.
						if(cursorPos+content.length()<=6){
							inputText.append(content);
							cursorPos+=content.length();
							}
					}else{//拼音输入法
					Calendar c= Calendar.getInstance();
					nowPressTime=c.getTimeInMillis();
						// The letter layout appends the first character of the button text. The
						// check counts the full text length against a limit of 8, but cursorPos
						// grows by only one per press.
						if(lastPressButtonId!=viewId){
							if(cursorPos+content.length()<=8){
								inputText.append(content.charAt(0));
								lastPressButtonId=viewId;
								cursorPos++;
								lastPressTime=nowPressTime;
								index=0;
							}
						}else{
							// A repeat of the same key within 1000 ms replaces the last character
							// instead of appending. index goes 0, then 2, then back to 0, so
							// repeated quick presses switch between characters 2 and 0 of the
							// button text. A slower repeat appends a new character instead.
							if((nowPressTime-lastPressTime)<=1000){
								// 1秒内连按同一键, 替换最后一个字母
								index=(index+2)%4;
								inputText.replace(cursorPos-1, cursorPos,String.valueOf(content.charAt(index)));
								lastPressTime=nowPressTime;
								}else{
								if(cursorPos+content.length()<=8){
									inputText.append(content.charAt(0));
									cursorPos++;
									lastPressTime=nowPressTime;
									index=0;
									}
								}
							}
					}
				}
			break;
		}
	}
	/**
	 * Back first closes the popup keyboard if it is showing. In sell&buy mode, it then returns
	 * RESULT_OK with the intent unchanged, carrying no "StockCode". Otherwise the key goes to the
	 * default handling.
	 */
	public boolean onKeyDown(int keyCode,KeyEvent event){
		boolean result=true;
		if(keyCode==KeyEvent.KEYCODE_BACK){
			if (popUP!=null&&popUP.isShowing()){
				popUP.dismiss();
				return result;
			}else if (sellBuy!=null){
				this.setResult(RESULT_OK,this.getIntent());
				finish();
				return result;
			}
		}
		result=super.onKeyDown(keyCode, event);
		return result;
	}
	public void OnAction(BaseControl self, int type, Object arg) {}
	public void errorReport(String info) {}
}
