/*
 * Runs the buy and sell order screen. The user types or picks a six-character security code, and
 * the screen asks TradeOper for a quote and the tradable quantity. It then fills in the price
 * ladder, a default price and the maximum count, and submits the order once the user confirms. The
 * market spinner is built from the static userInfo table and decides which order types the
 * order-type spinner offers; the selected type's ID goes out with both quote and order requests.
 * Server replies reach receiveData and are passed to Handlers, which update the views. For a buy
 * under login type R, a delisting-risk check runs before the quote and may route the user to sign
 * an agreement first.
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
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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
import app.baseclass.AppOper;
import app.baseclass.BaseControl;

import galtatra.viewActivity.ContactInfoActivity;
import galtatra.viewActivity.HomeViewActivity;
import galtatra.viewActivity.R;
import galtatra.viewActivity.StockLookUpActivity;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

import tradeData.TradeHead;
import tradeData.TradeOper;
import tradeData.TradeOperCallBackListener;
import tradeData.TradeResultBodyPackBase;

import util.BytesTools;
import util.StringTools;

/**
 * The suppression covers the anonymous Handler fields below, each of which keeps an implicit
 * reference to this activity.
 */
@SuppressLint("HandlerLeak")
public class TradeBuySellActivity extends TradeGTActivity implements View.OnClickListener, TradeOperCallBackListener, AppOper
{
	/**
	 * Request code for the agreement-signing screen. It must differ from the stock-picker request
	 * codes, which reuse buysellIndex (0 or 1).
	 */
	private final int contactInfoRequest = 10;
	/**
	 * Credentials copied from the launching intent. They are passed on with every server request
	 * and to the holdings-query screen.
	 */
	private int userType;
	private String userName, password;
	private Button allCountBtn;
	/**
	 * True while the last request sent was a quote and false after an order is submitted.
	 * receiveData uses it to decide whether quote and order replies close the wait dialog.
	 */
	private boolean quoteRequestFlag = false;
	
	/**
	 * Values of buysellIndex: 0 is the buy form and 1 the sell form. The same number is sent as
	 * the order side and used as the stock-picker request code.
	 */
	private final int BUY_VIEW = 0;
	private final int SELL_VIEW = 1;

	/**
	 * Views for the "more" popup, built in initPopupMenu and toggled by the fifth toolbar item.
	 */
	private LinearLayout mViewLayout;
	private ViewFlipper mViewFlipper;
	private GridView mGridView;
	private LinearLayout mLayout;
	private GridView toolbarGrid;
	private PopupWindow popup;
	private int buysellIndex = 0;

	/**
	 * Set to the most recently created instance in onCreate so other classes can reach this
	 * screen.
	 */
	static public TradeBuySellActivity tradeBSInstans = null;
	private TextView nameTV, buyCountTV;
	private TextView buySellCountTitleTV;
	private EditText trustPriceET, trustCountET;
	private EditText codeET;
	/**
	 * Login type from the intent, defaulting to R. Only R combined with the buy view triggers the
	 * delisting check, and only M switches TradeOper to M packets.
	 */
	private String a_strLoginType = "R";
	/**
	 * Last successful quote table, where row 0 holds field names and later rows hold values.
	 * receiveData sets it, updateControlHandler parses it into tradeInfo, and clean() drops it.
	 */
	private String[][] quoteInfo = null;
	/**
	 * Gate for showWait. It is set true in onCreate and false in onPause.
	 */
	private boolean isShow = true;

	/**
	 * First character of the delisting reply's status field; S and Z are handled. It decides which
	 * agreement sub-category is signed and which digit is appended to TradeHomeActivity.QYXY.
	 */
	private char status;
	/**
	 * Account table set from outside before launch, with field names in row 0 and values in row 1.
	 * onCreate turns its columns into market spinner entries.
	 */
	public static String[][] userInfo; 

	/**
	 * Parallel arrays for the five bottom toolbar items. Item i takes name i and image i, and
	 * click handling is by position.
	 */
	String[] menu_toolbar_name_array = { "主页", "自选", "资讯", "交易", "更多" };
	int[] menu_toolbar_image_array = { R.drawable.home, R.drawable.zixuan, R.drawable.info, R.drawable.trade, R.drawable.more };

	/**
	 * Enabling installs a filter that returns null, which accepts every edit. Disabling installs
	 * one that blocks all edits. Either call replaces every existing filter on the field,
	 * including the length-9 limit set in onCreate.
	 */
	private void setTrustPriceEnable(boolean a_bEnable)
	{
		if (a_bEnable)
			trustPriceET.setFilters(new InputFilter[] { new InputFilter(){
						public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend){
							return null;
						}}});
						else
							trustPriceET.setFilters(new InputFilter[] { new InputFilter(){
								public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
									// A deletion arrives with an empty source, so the replaced
									// span dest[dstart,dend) is returned and the text stays. An
									// insertion returns "" and adds nothing. Example: deleting "5"
									// from "12.5" returns "5", so the field still reads 12.5.
									if (source.length() < 1)
										return dest.subSequence(dstart, dend);
									return "";
								}
					}});
	}
	/**
	 * Order-type labels and the IDs sent to the server, paired by index; the second Shanghai entry
	 * sends 4. Shanghai A offers three types, Shenzhen A six, and every other market only the
	 * limit order with ID 0. Position 0 is the limit order in all three lists.
	 */
	private final String[] shTrade = { "限价委托", "五档即时成交剩余撤销", "五档即时成交剩余转限" };
	private final String[] shTradeID = { "0", "4", "7" };
	private final String[] szTrade = { "限价委托", "对手方最优价格委托", "本方最优价格委托", "即时成交剩余撤销委托", "五档即时成交剩余撤销", "全额成交或撤销委托" };
	private final String[] szTradeID = { "0", "1", "2", "3", "4", "5" };
	private Vector<String> marketName = new Vector<String>();
	private final String[] stTrade = { "限价委托" };
	private final String[] stTradeID = { "0" };
	/**
	 * Maximum buyable or available share count from the last quote. It is shown in buyCountTV,
	 * copied into the count field by the all-count button, and is "0" when the quote lacks the
	 * field.
	 */
	private String allCount = "";
	/**
	 * ID array matching the entries now in the order-type spinner. It stays null until a market is
	 * selected; meanwhile orders send type 0 and quotes send 00.
	 */
	private String[] current_TrustID = null;

	/**
	 * Replaces the order-type spinner's entries with the given labels, using the app's own spinner
	 * layouts.
	 */
	private void initTrustType(String[] a_strType)
	{
		ArrayAdapter<String> allKAdp = new ArrayAdapter<String>(this,R.layout.my_simple_spinner_item, a_strType);
		allKAdp.setDropDownViewResource(R.layout.my_simple_spinner_dropdown_item);
		trustType.setAdapter(allKAdp);
	}

	/**
	 * Called from the confirm dialog. Clearing quoteRequestFlag makes the 4110 reply close the
	 * wait dialog. Any request in flight is cancelled before sending. The order type is the ID at
	 * the spinner's position, and buysellIndex is sent as the side, "0" or "1". A failure while
	 * building or sending the request is only printed.
	 */
	private void requestOrderData()
	{
		showWaiting();
		quoteRequestFlag = false;
		String a_strSeactSn = "";
		String a_strAppointSn = "";
		m_TradeOper.cancelNet();
		try
		{
			String a_strTradeType = "0";
			if (current_TrustID != null)
				a_strTradeType = current_TrustID[trustType.getSelectedItemPosition()];

			m_TradeOper.AskBuySal(getMarketTypeID(), getMarketID(),
								  password, codeET.getText().toString(), "" + buysellIndex,
								  trustCountET.getText().toString(), trustPriceET.getText().toString(), a_strTradeType,
								  a_strSeactSn, a_strAppointSn, "0", this);
		} catch (Exception e)
		{
			e.printStackTrace();

		}
	}
	private String tempStkCode = "";
	/**
	 * Returns the text after the first colon of the selected market entry, which onCreate builds
	 * as name:value. Example: "沪A:A1" gives "A1". No selection, or an entry of one character or
	 * less, gives "". An entry without a colon is returned whole, because indexOf gives -1.
	 */
	private String getMarketID()
	{
		Object a_selected = marketType.getSelectedItem();
		String a_strTemp = a_selected == null ? null : a_selected.toString();
		String a_strResult = "";
		if (a_strTemp != null && a_strTemp.trim().length() > 1)
		{
			int i = a_strTemp.indexOf(":");
			a_strResult = a_strTemp.substring(i + 1);
		}
		return a_strResult;

	}
	/**
	 * Market code from the last quote as an int, or 0 when absent or blank. A non-numeric value
	 * throws NumberFormatException, which requestOrderData's catch absorbs.
	 */
	private int getMarketTypeID()
	{
		int a_iResult = 0;
		String a_strTemp = tradeInfo.get("市场代码");
		if (a_strTemp != null && a_strTemp.trim().length() > 0)
			a_iResult = Integer.parseInt(a_strTemp);
		return a_iResult;

	}
	/**
	 * TradeOper is created first because the listeners and text watcher installed below call it.
	 * Its pack type stays R unless the intent's login type is exactly M.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		m_TradeOper = new TradeOper();
		m_TradeOper.setPackType("R");
		isShow = true;
		this.setContentView(R.layout.trade_buysell_layout);
		tradeBSInstans = this;
		mViewLayout = (LinearLayout) this.findViewById(R.id.TradeBuySell);
		Bundle extras = getIntent().getExtras();
		tempStkCode = "";
		if (extras != null)
		{
			// Without extras, buysellIndex stays 0 (buy) and the credentials stay null.
			buysellIndex = extras.getInt("buysellIndex");
			userType = extras.getInt("userType");
			userName = extras.getString("userName");
			password = extras.getString("password");
			tempStkCode = extras.getString("stockCode");
			a_strLoginType = extras.getString("loginType", "R");
			m_TradeOper.setPackType(a_strLoginType!=null && a_strLoginType.equals("M")?"M":"R");
		}
		Button btnConfirm = (Button) this.findViewById(R.id.confirm);
		btnConfirm.setOnClickListener(this);
		Button btnCancle = (Button) this.findViewById(R.id.cancle);
		btnCancle.setOnClickListener(this);
		nameTV = (TextView) this.findViewById(R.id.nameTextView);
		trustPriceET = (EditText) this.findViewById(R.id.trustPriceEditText);
		// Leaving the price field re-requests the quote, because the quantity request carries the
		// price. closeWait runs first because requestQuote opens a new progress dialog.
		trustPriceET.setOnFocusChangeListener(new View.OnFocusChangeListener(){
			@Override
			public void onFocusChange(View v, boolean hasFocus)
			{
				if (!hasFocus)
				{
					closeWait();
					requestQuote();
				}
				
			}});

		trustCountET = (EditText) this.findViewById(R.id.trustCountEditText);
		buyCountTV = (TextView) this.findViewById(R.id.buyCountTextView);
		codeET = (EditText) this.findViewById(R.id.codeEditText);
		if (tempStkCode.length() > 0)
		{
			// The prefill happens before the watcher is attached a few lines below, so it does not
			// start a request by itself.
			codeET.setText(tempStkCode);
		}
		// The watcher starts a lookup only when the code length is exactly six, which this filter
		// also caps.
		codeET.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });
		codeET.addTextChangedListener(watcher);

		Button btnSelectStock = (Button) this.findViewById(R.id.selectButton);
		btnSelectStock.setOnClickListener(this);
		buySellCountTitleTV = (TextView) this.findViewById(R.id.countTitleTextView);
		allCountBtn = (Button) this.findViewById(R.id.allCount);
		// Fills the count field from allCount after conversion by BytesTools.StringToInt.
		allCountBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				trustCountET.setText(BytesTools.StringToInt(allCount));
				trustCountET.postInvalidate();
			}
		});
		// The price filter set here is replaced every time setTrustPriceEnable runs.
		trustPriceET.setFilters(new InputFilter[] { new InputFilter.LengthFilter(9) });
		trustCountET.setFilters(new InputFilter[] { new InputFilter.LengthFilter(9) });

		trustType = (Spinner)this.findViewById(R.id.spinnerTrustType);

		
		marketType = (Spinner)this.findViewById(R.id.spinnerMarketType);
		marketType.setOnItemSelectedListener(myListener);
		
		trustType.setOnItemSelectedListener(myTrustTypeListener);
		
		//初始化上A，上B，深A，深B
		ArrayList<String> a_vTypeText = new ArrayList<String>();
		// Column 0 is skipped, as is any column whose header is null or one of the listed
		// non-account fields. Each remaining column adds "header:value" to the spinner and the
		// header to marketName, so spinner position i matches marketName element i. An exception
		// midway keeps the entries added so far.
		if (userInfo != null)
		{
			marketName.removeAllElements();
			try
			{
				String[][] str = userInfo;

				for (int i = 0; i < str[0].length; i++)
				{
					if (i>0)
					{
					 String tt = str[0][i];
					 // 非股东账号的字段不作为市场选项
					 if (tt == null || (tt.trim().equals("牛卡号") || tt.trim().equals("资金账号")
					 		||tt.trim().equals("股东身份证") ||tt.trim().equals("股东名称") 
					 		||tt.trim().equals("信用资金账号")
					 		||tt.trim().equals("弹出公告") ||tt.trim().equals("功能入口") 
					 		||tt.trim().equals("客户号") ||tt.trim().equals("营业部内码")
					 		||tt.trim().equals("普通深A") ||tt.trim().equals("普通深B")
					 		||tt.trim().equals("普通沪A") ||tt.trim().equals("普通沪B")
					 		||tt.trim().equals("签约服务")))
					 							continue;
						
						// Example: header 沪A with value A1 gives the entry "沪A:A1", from which
						// getMarketID later takes A1.
						a_vTypeText.add(tt+":"+str[1][i]);
						marketName.add(tt);
						
					}
					
				}
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		ArrayAdapter<String> allKAdp = new ArrayAdapter<String>(this, R.layout.my_simple_spinner_item, a_vTypeText);
		allKAdp.setDropDownViewResource(R.layout.my_simple_spinner_dropdown_item);
		marketType.setAdapter(allKAdp);

		backLogo = (ImageView) this.findViewById(R.id.backLogo);
		backLogo.setOnTouchListener(this);
		queryLogo = (ImageView) this.findViewById(R.id.queryLogo);
		queryLogo.setOnTouchListener(this);
		titleView = (TextView) this.findViewById(R.id.TitleText);

		// Index 0 shows the buy title, and 1 shows the sell title with the sellable-count label.
		// Any other index keeps the layout's texts.
		if (buysellIndex == 0)
		{
			titleView.setText("买入委托");
		} else if (buysellIndex == 1)
		{
			titleView.setText("卖出委托");
			buySellCountTitleTV.setText("可用股数：");
		}

		initPopupMenu();
		toolbarGrid = (GridView) findViewById(R.id.GridView_toolbar);
		toolbarGrid.setBackgroundResource(R.drawable.bottom_bg);
		toolbarGrid.setNumColumns(5);
		toolbarGrid.setGravity(Gravity.CENTER);
		toolbarGrid.setHorizontalSpacing(5);
		toolbarGrid.setAdapter(this.getMenuAdapter(menu_toolbar_name_array,menu_toolbar_image_array));
		// Position 0 opens HomeViewActivity. Positions 1 to 3 also call OnAction with codes 2, 0
		// and 1 on the static HomeInstance, right after startActivity returns. Each path finishes
		// this screen.
		toolbarGrid.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int position,long id)
			{
				if (position == 0)
				{
					Intent intent = new Intent();
					intent.setClass(TradeBuySellActivity.this,HomeViewActivity.class);
					TradeBuySellActivity.this.startActivity(intent);
					TradeBuySellActivity.this.finish();
				} else if (position == 1)
				{
					Intent intent = new Intent();
					intent.setClass(TradeBuySellActivity.this,HomeViewActivity.class);
					TradeBuySellActivity.this.startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 2);
					TradeBuySellActivity.this.finish();
				} else if (position == 2)
				{
					Intent intent = new Intent();
					intent.setClass(TradeBuySellActivity.this,HomeViewActivity.class);
					TradeBuySellActivity.this.startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 0);
					TradeBuySellActivity.this.finish();
				} else if (position == 3)
				{
					Intent intent = new Intent();
					intent.setClass(TradeBuySellActivity.this,HomeViewActivity.class);
					TradeBuySellActivity.this.startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 1);
					TradeBuySellActivity.this.finish();
				} else if (position == 4)
				{
					// The popup is shown at the bottom, offset upward by the toolbar's height so
					// it sits above it; a second tap dismisses it.
					if (popup != null)
					{
						if (popup.isShowing())
						{
							popup.dismiss();
						} else
						{
							int leftClose = toolbarGrid.getHeight();
							popup.showAtLocation(
									findViewById(R.id.scrollView),
									Gravity.BOTTOM, 0, leftClose);
						}
					}
				}

			}

		});
		
		// Every SCREEN_TYPE except WVAG posts a message to reinitControlHandler.
		if (!AppInfo.SCREEN_TYPE.equals("WVAG"))
		{
			Message ms = new Message();
			reinitControlHandler.sendMessage(ms);
		}
	}
	/**
	 * Builds the "more" popup as a four-column grid inside a ViewFlipper inside a PopupWindow.
	 * Each of the four items opens HomeViewActivity, calls OnAction with code 4, 5, 6 or 3,
	 * dismisses the popup and finishes. The background drawable together with focusable lets the
	 * popup take key events and close on outside touches.
	 */
	private void initPopupMenu()
	{
		// 界面控制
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
		mGridView.setAdapter(getMenuAdapter(new String[] { "全球市场", "客户服务", "我的空间", "综合选股" },
				new int[] { R.drawable.zhanghuzhenduan,R.drawable.service_center,R.drawable.my_space,R.drawable.zonghexuangu }));
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int position,long id)
			{
			
				if (position == 0)
				{
					Intent intent = new Intent();
					intent.setClass(TradeBuySellActivity.this,HomeViewActivity.class);
					TradeBuySellActivity.this.startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 4);
					popup.dismiss();
					TradeBuySellActivity.this.finish();
				}
				
				if (position == 1)
				{
					Intent intent = new Intent();
					intent.setClass(TradeBuySellActivity.this,HomeViewActivity.class);
					TradeBuySellActivity.this.startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 5);
					popup.dismiss();
					TradeBuySellActivity.this.finish();
				}
				if (position == 2)
				{
					Intent intent = new Intent();
					intent.setClass(TradeBuySellActivity.this,HomeViewActivity.class);
					TradeBuySellActivity.this.startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 6);
					popup.dismiss();
					TradeBuySellActivity.this.finish();
				}
				if (position == 3)
				{
					Intent intent = new Intent();
					intent.setClass(TradeBuySellActivity.this,HomeViewActivity.class);
					TradeBuySellActivity.this.startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 3);
					popup.dismiss();
					TradeBuySellActivity.this.finish();
				}
				
			}

		});
		mLayout.addView(mGridView);

		mViewFlipper.addView(mLayout);
		mViewFlipper.setFlipInterval(60000);

		popup = new PopupWindow(mViewFlipper, ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		popup
				.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.menu_bg));
		popup.setFocusable(true);
		popup.update();

	}

	/**
	 * Confirm checks the stock code stored in tradeInfo by the last quote, not the text in codeET,
	 * so a code without a successful quote is rejected. Price and count must be non-blank, and the
	 * price check applies even when the field is hidden. Only then does the summary dialog open.
	 */
	public void onClick(View v)
	{
		if (v.getId() == R.id.confirm)
		{
			StringBuffer sb = new StringBuffer();
			sb.append("股东代码： " + (marketType.getSelectedItem() == null ? "" : marketType.getSelectedItem()) + "\n");
			sb.append("买卖方向： " + titleView.getText() + "\n");
			String stockID = tradeInfo.get("股票代码");
			if (stockID == null || stockID.trim().length() < 1)
			{
				showAlertDialog("请输入正确的证券代码");
				return;
			}
			String price = trustPriceET.getText().toString();
			if (price == null || price.trim().length() < 1)
			{
				showAlertDialog("请输入正确的交易价格");
				return;
			}
			String size = trustCountET.getText().toString();
			String type = trustType.getSelectedItem().toString();
			if (size == null || size.trim().length() < 1)
			{
				showAlertDialog("请输入正确的交易数量");
				return;
			}
			String stockName = tradeInfo.get("股票名称");
			if (stockName == null)
				stockName = "";
			sb.append("证券代码： " + stockID + "\n");
			sb.append("证券名称： " + stockName + "\n");
			if (current_TrustID != null)
			{
				int pos = trustType.getSelectedItemPosition();
				// 只有限价委托显示委托价格
				if ("0".equals(current_TrustID[pos]))
					sb.append("委托价格： " + price + "\n");
			}
			sb.append("委托数量： " + size + "\n");
			sb.append("委托类型： " + type + "\n");
			showConfirmDialog("请确认您的操作", sb.toString());
		}
		if (v.getId() == R.id.cancle)
		{
			finish();
		}
		// Hides the soft keyboard. Buy opens StockLookUpActivity; sell opens the holdings query
		// with the credentials and pack type. The request code is buysellIndex, so
		// onActivityResult can tell it apart from contactInfoRequest (10).
		if (v.getId() == R.id.selectButton)
		{
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			if (buysellIndex == BUY_VIEW)
			{
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("sell&buy", "sell&buy");
				intent.putExtras(bundle);
				intent.setClass(this, StockLookUpActivity.class);
				startActivityForResult(intent, buysellIndex);
			} else if (buysellIndex == SELL_VIEW)
			{
				Intent intent = new Intent();
				Bundle a_bundle = new Bundle();
				a_bundle.putInt("index", TradeQueryResultActivity.STOCKS_HOLD_QUERY);
				a_bundle.putString("sell&buy", "sell&buy");
				a_bundle.putInt("userType", userType);
				a_bundle.putString("userName", userName);
				a_bundle.putString("password", password);
				a_bundle.putString("loginType", m_TradeOper.getPackType());
				intent.putExtras(a_bundle);
				intent.setClass(this, TradeQueryResultActivity.class);
				startActivityForResult(intent, buysellIndex);
			}
		}
	}

	/**
	 * Results without data are ignored. A picked code written to codeET fires the watcher, and six
	 * characters start a new lookup. For the agreement screen, RESULT_OK with contact true sends
	 * the signing request with sub-category JSGF for status S, TSZLB for Z and "" otherwise; the
	 * 4166 reply then records the signing and quotes again.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{

		if (data != null)
		{
			if (requestCode == buysellIndex)
			{// 买入与卖出股票选择

				switch (resultCode)
				{
				case RESULT_OK:
					String str = data.getExtras().getString("StockCode");
					if (str != null)
					{
						codeET.setText(str);
					}
					break;
				default:
					break;
				}
			}
			else if(requestCode == contactInfoRequest)
			{
				boolean signFlag = data.getExtras().getBoolean("contact");
	            switch (resultCode) 
	            {
	                case RESULT_OK:
	                    
	                	if(signFlag == true)
	            		{
	            			String subCategory = "";
	            			if(status == 'S')
	            			{
	            				subCategory = "JSGF";
	            			}
	            			else if(status == 'Z')
	            			{
	            				subCategory = "TSZLB";
	            			}
	            			
	            				
	            			m_TradeOper.askSignContact(userType, userName, password, "ZTZQ", subCategory, "QDDZXY", this);
	            		}
	                	break;
	                default:
	            }
			}
		}

	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// While isShow is false, showWait no longer closes the wait dialog.
		isShow = false;
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Cancels pending network work before TradeOper is released.
		m_TradeOper.cancelNet();
		m_TradeOper = null;
	}

	/**
	 * TradeOper callback; it only posts to showWait, which closes the wait dialog while isShow is
	 * true.
	 */
	public void dispatch(int OrderID, Object arg) {
		Message msg = new Message();
		showWait.sendMessage(msg);
	}

	public void OnAction(BaseControl self, int type, Object arg)
	{
	}

	private void fillData()
	{
	}

	/**
	 * Opens an indeterminate, cancelable progress dialog and stores it in dialog, overwriting the
	 * previous reference. Callers that may re-request call closeWait first.
	 */
	public void showWaiting()
	{
		dialog = ProgressDialog.show(this, "", "正在请求数据...", true, true);
	}

	/**
	 * trustType holds the order types for the selected market; marketType holds the account
	 * entries built in onCreate.
	 */
	Spinner trustType, marketType;
	
	/**
	 * Only position 0, the limit order in every list, enables and shows the price field; other
	 * types hide it and show the market-order label. A change re-requests the quote whenever any
	 * code is entered, because the quote carries the type ID.
	 */
	private Spinner.OnItemSelectedListener myTrustTypeListener = new Spinner.OnItemSelectedListener()
	{
	    public void onItemSelected(AdapterView<?> arg0, View view, int position, long id)
		{
	    	if ( position == 0)
	    	{
	    		setTrustPriceEnable(true);
	    		trustPriceET.setVisibility(View.VISIBLE);
	    		findViewById(R.id.shijiaweituo).setVisibility(View.GONE);
	    	}
	    	else
	    	{
	    		setTrustPriceEnable(false);
	    		trustPriceET.setVisibility(View.GONE);
	    		findViewById(R.id.shijiaweituo).setVisibility(View.VISIBLE);
	    	}
	    	
	    	if(codeET.getText().toString().length()>0)
	    	{
	    		closeWait();
	    		requestQuote();
	    	}
		}
	    public void onNothingSelected(AdapterView<?> arg0)
		{
	    }
	};

	/**
	 * Picks the order-type list from the first two characters of the selected market name.
	 * Example: "深A" gives the six Shenzhen types with IDs 0 to 5. Positions outside marketName do
	 * nothing.
	 */
	private Spinner.OnItemSelectedListener myListener = new Spinner.OnItemSelectedListener() 
	{

		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) 
		{
			if (position >= 0 && position < marketName.size())
			{
				String[] a_strMarketType = null;
				String type = marketName.elementAt(position);
				if (type != null && !type.equals(""))
				{
					if (type.substring(0, 2).equals("沪A"))
					{
						a_strMarketType = shTrade;
						current_TrustID = shTradeID;
					} else if (type.substring(0, 2).equals("深A"))
					{
						a_strMarketType = szTrade;
						current_TrustID = szTradeID;
					} else
					{
						a_strMarketType = stTrade;
						current_TrustID = stTradeID;
					}
				}

				initTrustType(a_strMarketType);
			}
		}

		public void onNothingSelected(AdapterView<?> parent)
		{
		}
	};

	private Handler showWait = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (isShow)
			{
				fillData();
				closeWait();
			}
		}
	};

	/**
	 * TradeOper error callback. The text is posted to alertNoticeHandler so the dialog is built in
	 * handleMessage.
	 */
	public void errorReport(String info)
	{
		Message ms = new Message();
		ms.obj = info;
		alertNoticeHandler.sendMessage(ms);
	}

	private Handler alertNoticeHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			showAlertDialog((String) msg.obj);
		}
	};

	public void cancel()
	{
	}

	/**
	 * Scans the header row for 股票名称 and posts its value. updateControlHandler reads msg.obj only
	 * to test for "clean", so this re-renders from quoteInfo and tradeInfo.
	 */
	public void setBuySellInfo(String[][] str, boolean refresh)
	{
		if(str == null)
			return;
		
		for(int i=0; i<str[0].length; i++)
		{
			String key = str[0][i];
			if("股票名称".equals(key))
			{
				Message ms = new Message();
				ms.obj = str[1][i];
				updateControlHandler.sendMessage(ms);
			}
		}
	}

	/**
	 * Field name to value map from the last quote. Confirm validation, getMarketTypeID and the
	 * ladder display read it.
	 */
	private Hashtable<String, String> tradeInfo = new Hashtable<String, String>(225);
	/**
	 * Column order of the quote's header row, so value columns map back to field names by index.
	 */
	private Vector<String> infoKeys = new Vector<String>();

	/**
	 * Runs after a successful order. Emptying codeET in the handler fires the watcher, which
	 * cancels network work and resets the ladder; a length of 0 starts no new request.
	 */
	private void clean()
	{
		quoteInfo = null;
		Message ms = new Message();
		ms.obj = "clean";
		updateControlHandler.sendMessage(ms);
	}

	/**
	 * Parses quoteInfo into tradeInfo and redraws the form. Each value row overwrites by column,
	 * so with several rows the last row wins. A "clean" message wipes the fields first.
	 */
	private Handler updateControlHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if ("clean".equals(msg.obj))
			{
				infoKeys.removeAllElements();
				tradeInfo.clear();
				codeET.setText("");
				nameTV.setText("");
				trustPriceET.setText("");
				trustCountET.setText("");
				buyCountTV.setText("");
			}

			// 第一行为字段名，其余行为对应的值
			String[][] str = quoteInfo;
			if (str != null)
			{
				infoKeys.removeAllElements();
				tradeInfo.clear();
				for (int i = 0; i < str.length; i++)
				{
					String[] ss = str[i];
					for (int j = 0; j < ss.length; j++)
					{
						if (i < 1)
						{
							infoKeys.addElement(ss[j]);
							tradeInfo.put(ss[j], "");
						} else
							tradeInfo.put(infoKeys.elementAt(j), ss[j]);
					}
				}
			}

			// Selects the market entry matching the quote's market category, and 三板A falls back to
			// the 深A entry. A changed selection runs myListener, which rebuilds the order-type
			// list.
			if (tradeInfo != null && tradeInfo.size() > 0)
			{
				if (marketType != null)
				{
					int i = marketName.indexOf(tradeInfo.get("市场类别"));
					if (i >= 0)
						marketType.setSelection(i);
					else if ("三板A".equals(tradeInfo.get("市场类别")))
					{
						i = marketName.indexOf("深A");
						if (i >= 0)
							marketType.setSelection(i);
					}
				}

				nameTV.setText(tradeInfo.get("股票名称"));
				// A default price is filled only when the field is empty. Buying takes the best
				// ask, then 最近价格, then the previous close, skipping values of 0.0, 0.00 or 0.000;
				// selling takes the best bid, then 当前价, then the previous close. Example: buying
				// with 卖1价 0.00 and 最近价格 12.34 fills 12.34.
				if (trustPriceET.getText().length() == 0)
				{
					String a_strBuyPrice = "";
					if (buysellIndex == BUY_VIEW)
					{
						a_strBuyPrice = tradeInfo.get("卖1价");
						if (a_strBuyPrice.equals("0.0") || a_strBuyPrice.equals("0.00") || a_strBuyPrice.equals("0.000"))
						{
							
							a_strBuyPrice = tradeInfo.get("最近价格");
							if (a_strBuyPrice.equals("0.0") || a_strBuyPrice.equals("0.00") || a_strBuyPrice.equals("0.000"))
							{
								a_strBuyPrice = tradeInfo.get("昨收盘");
							}
						}
					} else if (buysellIndex == SELL_VIEW)
					{
						a_strBuyPrice = tradeInfo.get("买1价");
						if (a_strBuyPrice.equals("0.0") || a_strBuyPrice.equals("0.00") || a_strBuyPrice.equals("0.000"))
						{
							a_strBuyPrice = tradeInfo.get("当前价");
							if (a_strBuyPrice.equals("0.0") || a_strBuyPrice.equals("0.00") || a_strBuyPrice.equals("0.000"))
							{
								a_strBuyPrice = tradeInfo.get("昨收盘");
							}
						}
						
					}
					trustPriceET.setText(a_strBuyPrice);
					// Filling the price resets its filter; it is locked again unless the limit
					// order is selected.
					setTrustPriceEnable(trustType.getSelectedItemPosition()==0);
				}
				// Missing quantity fields count as "0" for both the display and the all-count
				// button.
				if (buysellIndex == BUY_VIEW)
				{
					buySellCountTitleTV.setText("可买数量：");
					String cangwei = tradeInfo.get("可买数量");
					if (cangwei == null)
						cangwei = "0";
					allCount = cangwei;

					buyCountTV.setText(cangwei);
				} else if (buysellIndex == SELL_VIEW)
				{
					buySellCountTitleTV.setText("可用股数：");
					String chicang = tradeInfo.get("可用股数");
					if (chicang == null)
						chicang = "0";
					allCount = chicang;

					buyCountTV.setText(chicang);
				}
				// Each ladder line is "label  price  size". A missing price, or one starting with
				// 0.00, shows "--", and a missing size shows "--" too. Example: 卖1价 10.50 and 卖1量
				// 300 give "卖一   10.50  300".
				String str_left;
				String str_right;
				str_left = "卖一 ";
				str_right = tradeInfo.get("卖1价");
				String str_size = tradeInfo.get("卖1量");
				if (str_right == null || str_right.startsWith("0.00"))
					str_right = "--";
				if (str_size == null)
					str_size = "--";
					
				TextView sellPrice1TextView = (TextView) TradeBuySellActivity.this.findViewById(R.id.sellPrice1TextView);
				sellPrice1TextView.setText(str_left + "  " + str_right + "  " + str_size);
				
				str_left = "买一 ";
				str_right = tradeInfo.get("买1价");
				str_size = tradeInfo.get("买1量");
				if (str_right == null || str_right.startsWith("0.00"))
					str_right = "--";
				if (str_size == null)
					str_size = "--";
				TextView buyPrice1TextView = (TextView) TradeBuySellActivity.this.findViewById(R.id.buyPrice1TextView);				
				buyPrice1TextView.setText(str_left + "  " + str_right + "  " + str_size);
				
				str_left = "卖二 ";
				str_right = tradeInfo.get("卖2价");
				str_size = tradeInfo.get("卖2量");
				if (str_right == null || str_right.startsWith("0.00"))
					str_right = "--";
				if (str_size == null)
					str_size = "--";
				
				TextView sellPrice2TextView = (TextView) TradeBuySellActivity.this.findViewById(R.id.sellPrice2TextView);
				sellPrice2TextView.setText(str_left + "  " + str_right+ "  " + str_size);
					
				str_left = "买二 ";
				str_right = tradeInfo.get("买2价");
				str_size = tradeInfo.get("买2量");
				if (str_right == null || str_right.startsWith("0.00"))
					str_right = "--";
				if (str_size == null)
					str_size = "--";
				
				TextView buyPrice2TextView = (TextView) TradeBuySellActivity.this.findViewById(R.id.buyPrice2TextView);
				buyPrice2TextView.setText(str_left + "  " + str_right+ "  " + str_size);
				
				str_left = "卖三 ";
				str_right = tradeInfo.get("卖3价");
				str_size = tradeInfo.get("卖3量");
				if (str_right == null || str_right.startsWith("0.00"))
					str_right = "--";
				if (str_size == null)
					str_size = "--";
				
				TextView sellPrice3TextView = (TextView) TradeBuySellActivity.this.findViewById(R.id.sellPrice3TextView);
				sellPrice3TextView.setText(str_left + "  " + str_right+ "  " + str_size);
				
				str_left = "买三 ";
				str_right = tradeInfo.get("买3价");
				str_size = tradeInfo.get("买3量");
				if (str_right == null || str_right.startsWith("0.00"))
					str_right = "--";
				if (str_size == null)
					str_size = "--";
				
				TextView buyPrice3TextView = (TextView) TradeBuySellActivity.this.findViewById(R.id.buyPrice3TextView);
				buyPrice3TextView.setText(str_left + "  " + str_right+ "  " + str_size);
				
				// The latest price comes from 最近价格 on the buy form and 当前价 on the sell form.
				str_left = "最新";
				if (buysellIndex == BUY_VIEW) {
					str_right = tradeInfo.get("最近价格");
				} else if (buysellIndex == SELL_VIEW) {
					str_right = tradeInfo.get("当前价");
				}
				if (str_right == null || str_right.startsWith("0.00"))
					str_right = "--";
				
				TextView curTextView = (TextView) TradeBuySellActivity.this.findViewById(R.id.curTextView);
				curTextView.setText(str_left + "  " + str_right);
				
				str_left = "涨幅";
				str_right = tradeInfo.get("涨幅");
				if (str_right == null || str_right.startsWith("0.00"))
					str_right = "--";
				
				TextView riseTextView = (TextView) TradeBuySellActivity.this.findViewById(R.id.riseTextView);				
				riseTextView.setText(str_left + "  " + str_right);
				
				str_left = "涨停";
				str_right = tradeInfo.get("涨停");
				if (str_right == null || str_right.startsWith("0.00"))
					str_right = "--";
				
				TextView riseStopTextView = (TextView) TradeBuySellActivity.this.findViewById(R.id.riseStopTextView);				
				riseStopTextView.setText(str_left + "  " + str_right);
				
				str_left = "跌停";
				str_right = tradeInfo.get("跌停");
				if (str_right == null || str_right.startsWith("0.00"))
					str_right = "--";
				
				TextView fallStopTextView = (TextView) TradeBuySellActivity.this.findViewById(R.id.fallStopTextView);				
				fallStopTextView.setText(str_left + "  " + str_right);
			}

			mViewLayout.postInvalidate();

		}
	};

	/**
	 * Lets receiveData start a new quote through handleMessage instead of calling requestQuote
	 * directly.
	 */
	private Handler requestQuoteHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			requestQuote();
		}
	};

	/**
	 * Asks for the buyable (buy) or sellable (sell) quantity. The request carries the code, the
	 * account from the market entry, the price, side "00" and the order type ID, which is "00"
	 * when no market is chosen. The flag is set and earlier requests are cancelled first.
	 * setAutoRefreshTime(15) follows every request.
	 */
	private void requestQuote()
	{
		showWaiting();
		quoteRequestFlag = true;
		m_TradeOper.cancelNet();
		String strCode = codeET.getText().toString();
		String a_strStkHlodeCode = getMarketID();
		String strPrice = trustPriceET.getText().toString();
		String a_strSide = "00";
		String a_strOrderByType = "00";

		if (current_TrustID != null)
			a_strOrderByType = current_TrustID[trustType.getSelectedItemPosition()];

		if (buysellIndex == BUY_VIEW)
		{
			m_TradeOper.AskBuyNum(userType, userName, password, strCode,
					a_strStkHlodeCode, strPrice, a_strSide, a_strOrderByType,
					false, this);
		} else if (buysellIndex == SELL_VIEW)
		{
			m_TradeOper.AskSalNum(userType, userName, password, strCode,
					a_strStkHlodeCode, strPrice, a_strSide, a_strOrderByType,
					false, this);
		}
		
		m_TradeOper.setAutoRefreshTime(15);
	}

	/**
	 * Any edit cancels network work and resets the quote state and the ladder to "--". Only at
	 * exactly six characters does a lookup start, with the price unlocked and the order type reset
	 * to limit. Login R on the buy form runs the delisting check first; every other case quotes
	 * directly.
	 */
	private TextWatcher watcher = new TextWatcher()
	{
		public void onTextChanged(CharSequence s, int start, int before,
				int count)
		{
			m_TradeOper.cancelNet();
			infoKeys.removeAllElements();
			tradeInfo.clear();
			nameTV.setText("");
			trustPriceET.setText("");
			trustCountET.setText("");
			buyCountTV.setText("");
			
			TextView sellPrice1TextView = (TextView) TradeBuySellActivity.this.findViewById(R.id.sellPrice1TextView);
			sellPrice1TextView.setText("卖一" + "  " + "--" + "  " + "--");
			TextView buyPrice1TextView = (TextView) TradeBuySellActivity.this.findViewById(R.id.buyPrice1TextView);				
			buyPrice1TextView.setText("买一" + "  " + "--" + "  " + "--");
			
			TextView sellPrice2TextView = (TextView) TradeBuySellActivity.this.findViewById(R.id.sellPrice2TextView);
			sellPrice2TextView.setText("卖二" + "  " + "--"+ "  " + "--");
				
			TextView buyPrice2TextView = (TextView) TradeBuySellActivity.this.findViewById(R.id.buyPrice2TextView);
			buyPrice2TextView.setText("买二" + "  " + "--"+ "  " + "--");
			
			TextView sellPrice3TextView = (TextView) TradeBuySellActivity.this.findViewById(R.id.sellPrice3TextView);
			sellPrice3TextView.setText("卖三" + "  " + "--"+ "  " + "--");
			
			TextView buyPrice3TextView = (TextView) TradeBuySellActivity.this.findViewById(R.id.buyPrice3TextView);
			buyPrice3TextView.setText("买三" + "  " + "--"+ "  " + "--");
			
			TextView curTextView = (TextView) TradeBuySellActivity.this.findViewById(R.id.curTextView);
			curTextView.setText("最新" + "  " + "--");
			
			TextView riseTextView = (TextView) TradeBuySellActivity.this.findViewById(R.id.riseTextView);				
			riseTextView.setText("涨幅" + "  " + "--");
			
			TextView riseStopTextView = (TextView) TradeBuySellActivity.this.findViewById(R.id.riseStopTextView);				
			riseStopTextView.setText("涨停" + "  " + "--");
			
			TextView fallStopTextView = (TextView) TradeBuySellActivity.this.findViewById(R.id.fallStopTextView);				
			fallStopTextView.setText("跌停" + "  " + "--");	
			
			if (s.length() == 6)
			{
				setTrustPriceEnable(true);
				trustType.setSelection(0);
				closeWait();
				if(a_strLoginType.equals("R") && buysellIndex == BUY_VIEW)
					requestDelistingCheck(codeET.getText().toString());
				else
					requestQuote();
			} 
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after)
		{
		}

		public void afterTextChanged(Editable s)
		{
		}
	};

	public void timeOut()
	{
		closeWait();
	}

	/**
	 * Branches on the operation type TradeOper last sent, not on the reply content. A reply
	 * without a data table gets one row split from the message on NUL characters. Exceptions are
	 * printed and swallowed.
	 */
	public void receiveData(TradeHead tradeHead, TradeResultBodyPackBase tradeResultBodyPackBase)
	{
		closeWait();
		try
		{
			int index = m_TradeOper.getCurTradeOperType();
			if(tradeResultBodyPackBase != null)
			{
				String headCode = tradeResultBodyPackBase.m_sResultCode;
				String msgCode = tradeResultBodyPackBase.m_sResultMsg;

				String[][] info = tradeResultBodyPackBase.m_sData;
				if(info==null)
				{
					info = new String[][]{StringTools.split(msgCode, "\000")};
				}

				switch(index)
				{
				// Success stores the table and posts a redraw; any other result code shows the
				// server message.
				case 4108: // 行情及可买卖数量应答
				case 4109:
				{
					m_TradeOper.cancelNet();
					if (this.quoteRequestFlag)
						closeWait();
					
					if (headCode.equals("0000") || headCode.equals("0000"))
					{	
						if (info != null)
						{
							quoteInfo = info;
							Message ms = new Message();
							updateControlHandler.sendMessage(ms);
						}
					}else{
						Message ms = new Message();
						ms.obj = msgCode;
						alertNoticeHandler.sendMessage(ms);
					}
				}
					break;
					// Success wipes the form through clean() and shows the server message; failure
					// shows the message only.
					case 4110: // 委托应答
					{
						m_TradeOper.cancelNet();
						if (!quoteRequestFlag)
							closeWait();
						
						if (headCode.equals("0000") || headCode.equals("0000"))
						{			
							clean();
							if (info != null)
							{
								Message ms = new Message();
								ms.obj = msgCode;
								alertNoticeHandler.sendMessage(ms);
							}
						}else{
							Message ms = new Message();
							ms.obj = msgCode;
							alertNoticeHandler.sendMessage(ms);
						}
					}break;
					
					// A failure code, or a runtime exception while reading the reply, falls back
					// to a plain quote, so the code can still be traded.
					case 4165: // 退市风险检查应答
					{   
						m_TradeOper.cancelNet();
						
						if(!headCode.equals("0000"))
						{
							Message ms = new Message();						
							requestQuoteHandler.sendMessage(ms);
							
							break;
						}
						
						try
						{
							doCheckDelisting(info);
						}
						catch (RuntimeException ex)
						{
							ex.printStackTrace();
							Message ms = new Message();
							requestQuoteHandler.sendMessage(ms);
						}
					}break;
					
					// Appends the digit doCheckDelisting looks for, 4 for S and 3 for Z, so later
					// checks of that kind stop asking to sign. Then it quotes again.
					case 4166: // 签署协议应答
					{   
						m_TradeOper.cancelNet();
						if(!headCode.equals("0000"))
						{
							Message ms = new Message();						
							ms.obj = msgCode;
							this.alertNoticeHandler.sendMessage(ms);
							
							break;
						}
						
						if (status == ('S'))
						{
							
							TradeHomeActivity.QYXY += "4:";
						}
						else if(status == ('Z'))
						{
							TradeHomeActivity.QYXY += "3:";
						}
						
						Message ms = new Message();						
						requestQuoteHandler.sendMessage(ms);
					}break;
				}
			}
		}catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * OK sets RESULT_OK and submits the order; cancel only sets RESULT_CANCELED and keeps the
	 * form.
	 */
	public void showConfirmDialog(String title, String message)
	{
		new AlertDialog.Builder(this).setTitle(title).setMessage(message)
				.setPositiveButton("确定", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						setResult(RESULT_OK);
						requestOrderData();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						setResult(RESULT_CANCELED);
					}
				}).show();
	}
	
	/**
	 * Sets the title bar height per screen type in pixels: HVGA 30, SWVAG 70, S4VGA 90. Other
	 * types keep the layout's height.
	 */
	protected void reinitControlsSize()
	{
		LinearLayout lyTitle = (LinearLayout)findViewById(R.id.MyTitleLayout);
		ViewGroup.LayoutParams lp_lyTitle = lyTitle.getLayoutParams();
		if (AppInfo.SCREEN_TYPE.equals("HVGA"))
			lp_lyTitle.height = 30;
		else if (AppInfo.SCREEN_TYPE.equals("SWVAG"))
			lp_lyTitle.height = 70;
		else if (AppInfo.SCREEN_TYPE.equals("S4VGA"))
			lp_lyTitle.height = 90;
		lyTitle.setLayoutParams(lp_lyTitle);
	}
	
	// 根据所输入的股票代码检查退市风险
	private void requestDelistingCheck(String stockCode)
	{
		showWaiting();
		m_TradeOper.cancelNet();
		m_TradeOper.askDelistingStock(userType, userName, password, "", "",
				stockCode, "", "1", this);
	}
	
	/**
	 * Reads the status from row 1, column 3. For S, an existing 4 in QYXY gives no message,
	 * otherwise a signing prompt. For Z, an existing 3 shows column 5 as a warning, otherwise a
	 * signing prompt. Any other status leaves the message empty. Example: S with QYXY "4:" posts
	 * "", and the handler goes straight to requestQuote.
	 */
	private void doCheckDelisting(String[][] info)
	{
		if (info != null)
		{
			String alertMsg = "";
			
			status = info[1][3].charAt(0);
			switch (status)
			{
				case 'S': // 实施风险警示
		            if (TradeHomeActivity.QYXY.indexOf("4") != -1)
		            {
		            	signOrNot = false;
		            }
		            else
		            {
		            	alertMsg = "该股票被实施风险警示，需签署风险警示揭示书后方可买入！是否签署协议";
		            	signOrNot = true;
		            }
		            break;
		        case 'Z':// 退市整理期
		            if (TradeHomeActivity.QYXY.indexOf("3") != -1)
		            {
		            	alertMsg = info[1][5];
		            	signOrNot = false;
		            }
		            else
		            {
		            	alertMsg = "该股票存在退市风险，需签署风险揭示书后方可买入！是否签署协议";
		            	signOrNot = true;
		            }
		            break;
	            default:
	            	break;
			}
			
			Message msg = new Message();						
			msg.obj = alertMsg;
			delistingStockShowHandler.sendMessage(msg);
		}
	}
	
	/**
	 * An empty message quotes at once. Otherwise signOrNot, set just before posting, chooses
	 * between the signing prompt and the plain warning.
	 */
	private Handler delistingStockShowHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			String msgStr = msg.obj.toString();
			if(msgStr.length() == 0)
			{
				requestQuote();
			}
			else if(signOrNot == true)
			{
				showSignDelistingAlertDialog(msg.obj.toString());
			}
			else
			{
				showWarningInfoAlertDialog(msg.obj.toString());
			}
		}
	};
	
	/**
	 * OK re-requests the quote so the user can continue after reading the warning.
	 */
	public void showWarningInfoAlertDialog(String message)
	{
		closeWait();
		// Only one of these dialogs is shown at a time. The flag is cleared by the dialog's
		// button or by cancelling it.
		if(!dialogShowFlag)
		{
			new AlertDialog.Builder(this).setTitle("提示").setMessage(message)
				.setPositiveButton("确定", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						setResult(RESULT_OK);
						requestQuote();
						dialogShowFlag = false;
					}
				}).setOnCancelListener(clearDialogShowFlag).show();
			
			dialogShowFlag = true;
		}
	}
	
	/**
	 * OK opens the agreement screen through jumpHandler; cancel quotes again without signing.
	 */
	public void showSignDelistingAlertDialog(String message)
	{
		closeWait();
		if(!dialogShowFlag)
		{
			new AlertDialog.Builder(this).setTitle("提示").setMessage(message)
			.setPositiveButton("确定", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int whichButton)
				{
					setResult(RESULT_OK);
					Message msg = new Message();
					jumpHandler.sendMessage(msg);
					dialogShowFlag = false;
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int whichButton)
				{
					setResult(RESULT_CANCELED);
					requestQuote();
					dialogShowFlag = false;
				}
			}).setOnCancelListener(clearDialogShowFlag).show();
		
			dialogShowFlag = true;
		}
	}
	
	/**
	 * Passes status as the "status" extra. The result comes back to onActivityResult under
	 * contactInfoRequest.
	 */
	private Handler jumpHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putChar("status", status);
			intent.putExtras(bundle);
			intent.setClass(TradeBuySellActivity.this, ContactInfoActivity.class);
			TradeBuySellActivity.this.startActivityForResult(intent, contactInfoRequest);
		}
	};
	/**
	 * Set by doCheckDelisting before it posts the message, and read by delistingStockShowHandler.
	 */
	private boolean signOrNot = false;  // 是否需要签署风险揭示书
}
