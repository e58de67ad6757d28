/*
 * Order-entry screen for four margin trading modes, chosen by the "buysellIndex" extra; the mode
 * sets the title, the default price side, the count shown and the codes sent to the server. A
 * six-digit code, typed or returned from MarginQueryResultActivity, makes the text watcher call
 * requestQuote. The reply reaches receiveData, which stores the rows in quoteInfo and posts to
 * updateControlHandler; that handler rebuilds tradeInfo and fills the quote, price and count
 * fields. Confirm builds a summary from tradeInfo and the fields, and only the dialog's positive
 * button calls requestOrderData. Order replies empty the form through clean(), and Handlers carry
 * the reply work onto the main thread.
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
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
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

import util.BytesTools;
import util.StringTools;

public class MarginBuySellActivity extends TradeGTActivity implements OnClickListener, TradeOperCallBackListener,AppOper {

	/**
	 * Mode codes for buysellIndex, which comes from the launching Intent. Other code also compares
	 * buysellIndex with the literals 0 to 3, so these values must stay 0 to 3.
	 */
	private final int MARGIN_FUND_TO_BUY = 0;

	private final int MARGIN_STOCK_TO_SELL = 1;

	private final int MARGIN_BUY_STOCK_TO_STOCK = 2;

	private final int MARGIN_SELL_STOCK_TO_FUND = 3;

	/**
	 * Order-type ids parallel to their label arrays. Position i of the labels shown in trustType
	 * maps to position i of the ids through current_TrustID, so each pair must keep the same
	 * length and order. Elsewhere only id "0" is treated as a limit order, and it sits at position
	 * 0 of every id array.
	 */
	private final String[] shTradeID = { "0", "4", "7" };

	private final String[] shTrade = { "限价委托", "五档即时成交剩余撤销", "五档即时成交剩余转限" };

	private final String[] szTradeID = { "0", "1", "2", "3", "4", "5" };

	private final String[] szTrade = { "限价委托", "对手方最优价格委托", "本方最优价格委托", "即时成交剩余撤销委托", "五档即时成交剩余撤销", "全额成交或撤销委托" };

	private final String[] stTrade = { "限价委托" };

	private final String[] stTradeID = { "0" };


	/**
	 * Static handle to the most recently created instance, set in onCreate.
	 */
	public static MarginBuySellActivity instance;

	/**
	 * True after requestQuote and false after requestOrderData; receiveData closes the wait dialog
	 * only while it is true.
	 */
	private boolean quoteRequestFlag = false;

	private int buysellIndex = 0;

	/**
	 * Raw rows of the last quote reply. receiveData sets it, updateControlHandler reads it and
	 * clean() sets it to null.
	 */
	private String[][] quoteInfo = null;

	/**
	 * Set only in onCreate and cleared in onPause, so showWait does nothing once the screen has
	 * paused.
	 */
	private boolean isShow = true;

	private LinearLayout mViewLayout;

	Spinner marketType;

	Spinner trustType;

	/**
	 * Account column names parallel to the marketType spinner entries. Spinner position i is index
	 * i here, which myListener and updateControlHandler rely on.
	 */
	private Vector<String> marketName = new Vector<String>();

	private TextView nameTV;

	private EditText trustPriceET;

	private EditText trustCountET;

	private TextView buyCountTV;

   
	private Button allCountBtn;
	
	/**
	 * Last available count from the quote reply; the all-count button copies it into the quantity
	 * field.
	 */
	private String allCount = "";
	
	private Button m_buttonSelectStock;
	
	private EditText codeET;
	
	private String userName;
	private String password;

	private TextView buySellCountTitleTV;

	private LinearLayout orderLine;
	
	private TextView orderCodeText;

	private GridView toolbarGrid;

	private PopupWindow popup;

	private ViewFlipper mViewFlipper;

	private LinearLayout mLayout;

	private GridView mGridView;

	String[] menu_toolbar_name_array = { "主页", "自选", "资讯", "交易", "更多" };

	int[] menu_toolbar_image_array = { R.drawable.home, R.drawable.zixuan, R.drawable.info, R.drawable.trade, R.drawable.more };

	/**
	 * Ids matching the labels now in trustType. While it is null, orders fall back to id "0" and
	 * quotes send a null order type.
	 */
	private String[] current_TrustID = null;

	/**
	 * Quote fields keyed by the column names in the reply's first row. updateControlHandler fills
	 * it, the text watcher and "clean" empty it, and onClick and getMarketTypeID read it.
	 */
	private Hashtable<String, String> tradeInfo = new Hashtable<String, String>(225);

	/**
	 * Column names in reply order, so the value at column j of a data row maps to infoKeys[j].
	 */
	private Vector<String> infoKeys = new Vector<String>();

	private OnItemSelectedListener myTrustTypeListener = new OnItemSelectedListener() {
		// Position 0 holds the limit entry in every label array, so only then is the price field
		// shown and editable; any other position hides it and shows the market-price label
		// instead. A new quote is requested when a code is present because the order type is sent
		// with it.
		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

			if (arg2 == 0) {
				setTrustPriceEnable(true);
				trustPriceET.setVisibility(EditText.VISIBLE);
				findViewById(R.id.shijiaweituo).setVisibility(TextView.GONE);
			} else {
				setTrustPriceEnable(false);
				trustPriceET.setVisibility(EditText.GONE);
				findViewById(R.id.shijiaweituo).setVisibility(TextView.VISIBLE);
			}

			if (codeET.getText().toString().length() > 0) {
				closeWait();
				requestQuote();
			}
		}

		public void onNothingSelected(AdapterView<?> arg0) {

		}
	};

	private OnItemSelectedListener myListener = new OnItemSelectedListener() {
		// Chooses the order-type list from the first two characters of the selected account column
		// name. "沪A" and "深A" get their own lists, and any other name gets the single limit entry.
		public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			// Skips positions outside marketName, which holds one entry per spinner item.
			if (arg2 < 0 || arg2 >= marketName.size()) {
				return;
			}

			String[] ss = (String[]) null;

			String type = marketName.elementAt(arg2);

			if (type != null && !type.equals("")) {
				if (type.substring(0, 2).equals("沪A")) {
					ss = shTrade;
					current_TrustID = shTradeID;
				} else if (type.substring(0, 2).equals("深A")) {
					ss = szTrade;
					current_TrustID = szTradeID;
				} else {
					ss = stTrade;
					current_TrustID = stTradeID;
				}
			}

			// Rebuilding the trustType adapter replaces the labels, so the id array chosen above
			// must match them.
			initTrustType(ss);

		}

		public void onNothingSelected(AdapterView<?> arg0) {
			return;
		}
	};

	/**
	 * Account table shared across screens: row 0 holds the column names and row 1 the values.
	 * onCreate reads it to build the account spinner.
	 */
	public static String[][] userInfo = null;

	private Handler showWait = new Handler() {
		// Runs on the main thread after dispatch posts to it.
		public void handleMessage(Message msg) {
			if (isShow) {
				fillData();
				closeWait();
			}
		}

	};

	private Handler alertNoticeHandler = new Handler() {
		// Shows the text carried in obj as an alert; receiveData and errorReport post server and
		// error messages here.
		public void handleMessage(Message arg0) {
			showAlertDialog((String) arg0.obj);
		}

	};

	private Handler updateControlHandler = new Handler() {
		// Main-thread refresh of the form. When obj is "clean" it first cancels the pending
		// request and resets every field to "--". In every case it then rebuilds tradeInfo from
		// quoteInfo and fills the form. After clean() has set quoteInfo to null, tradeInfo stays
		// empty and the reset fields are left untouched.
		public void handleMessage(Message arg0) {

			if ("clean".equals(arg0.obj)) {
				m_TradeOper.cancelNet();
				infoKeys.removeAllElements();
				tradeInfo.clear();
				codeET.setText("");
				nameTV.setText("");
				trustPriceET.setText("");
				trustCountET.setText("");
				buyCountTV.setText("");

				TextView sellPrice1TextView = (TextView) findViewById(R.id.sellPrice1TextView);
				sellPrice1TextView.setText("卖一" + "  " + "--" + "  " + "--");

				TextView buyPrice1TextView = (TextView) findViewById(R.id.buyPrice1TextView);
				buyPrice1TextView.setText("买一" + "  " + "--" + "  " + "--");

				TextView sellPrice2TextView = (TextView) findViewById(R.id.sellPrice2TextView);
				sellPrice2TextView.setText("卖二" + "  " + "--" + "  " + "--");

				TextView buyPrice2TextView = (TextView) findViewById(R.id.buyPrice2TextView);
				buyPrice2TextView.setText("买二" + "  " + "--" + "  " + "--");

				TextView sellPrice3TextView = (TextView) findViewById(R.id.sellPrice3TextView);
				sellPrice3TextView.setText("卖三" + "  " + "--" + "  " + "--");

				TextView buyPrice3TextView = (TextView) findViewById(R.id.buyPrice3TextView);
				buyPrice3TextView.setText("买三" + "  " + "--" + "  " + "--");

				TextView cur = (TextView) findViewById(R.id.curTextView);
				cur.setText("最新" + "  " + "--");

				TextView cur1 = (TextView) findViewById(R.id.riseTextView);
				cur1.setText("涨幅" + "  " + "--");

				TextView cur2 = (TextView) findViewById(R.id.riseStopTextView);
				cur2.setText("涨停" + "  " + "--");

				TextView cur3 = (TextView) findViewById(R.id.fallStopTextView);
				cur3.setText("跌停" + "  " + "--");
			}


			// first row holds the keys, the following rows the values
			String[][] info = (String[][]) quoteInfo;
			if (info != null) {
				infoKeys.removeAllElements();
				tradeInfo.clear();
				// With several data rows, each row overwrites the one before, so only the last
				// row's values remain. Example: rows {A,B}, {1,2}, {3,4} give A=3 and B=4.
				for (int i = 0; i < info.length; i++) {
					String[] str = info[i];
					for (int j = 0; j < str.length; j++) {
						if (i < 1) {
							infoKeys.addElement(str[j]);
							tradeInfo.put(str[j], "");
						} else {
							tradeInfo.put(infoKeys.elementAt(j), str[j]);
						}
					}
				}
			}

			if (tradeInfo != null) {
				if (tradeInfo != null && tradeInfo.size() > 0) {
					if (marketType != null) {
						// Selects the spinner entry whose name equals the reply's "市场类别" value; no
						// match leaves the selection as it is.
						int pos = marketName.indexOf(tradeInfo.get("市场类别"));
						if (pos >= 0) {
							marketType.setSelection(pos);
						}
					}

					nameTV.setText(tradeInfo.get("股票名称"));
					// A price is filled in only when the field is empty, so a price the user typed
					// survives each refresh.
					if (trustPriceET.getText().length() == 0) {
						String price = "";
						// Buy modes 0 and 2 start from "卖1价" and sell modes 1 and 3 from "买1价". A
						// zero written as "0.0", "0.00" or "0.000" falls back to the mode's
						// last-price key and then to "昨收盘". Example: selling with "买1价" = "0.00"
						// and "当前价" = "10.52" fills 10.52.
						if ((buysellIndex == MARGIN_FUND_TO_BUY) || (buysellIndex == MARGIN_BUY_STOCK_TO_STOCK)) {
							price = tradeInfo.get("卖1价");
							if (price.equals("0.0") || price.equals("0.00") || price.equals("0.000")) {
								price = tradeInfo.get("最近价格");
								if (price.equals("0.0") || price.equals("0.00") || price.equals("0.000")) {
									price = tradeInfo.get("昨收盘");
								}
							}
						} else if ((buysellIndex == MARGIN_SELL_STOCK_TO_FUND)||(buysellIndex == MARGIN_STOCK_TO_SELL)) {
							price = tradeInfo.get("买1价");
							if (price.equals("0.0") || price.equals("0.00") || price.equals("0.000")) {
								price = tradeInfo.get("当前价");
								if (price.equals("0.0") || price.equals("0.00") || price.equals("0.000")) {
									price = tradeInfo.get("昨收盘");
								}
							}
						}

						trustPriceET.setText(price);
						// Reapplies the edit filter because the price field stays read-only unless
						// the first order type is selected.
						setTrustPriceEnable(trustType.getSelectedItemPosition() == 0);
					}

					// The literals 0 to 3 here match the MARGIN_ constants. A missing count is
					// shown as "0" and also stored in allCount.
					if ((buysellIndex == 0) || (buysellIndex == 2)) {
						buySellCountTitleTV.setText("可买数量");
						String count = tradeInfo.get("可买数量");
						if (count == null) {
							count = "0";
						}
						allCount = count;
						buyCountTV.setText(count);
					} else if ((buysellIndex == 3) || (buysellIndex == 1)) {
						buySellCountTitleTV.setText("可用股数");
						String count = tradeInfo.get("可用股数");
						if (count == null) {
							count = "0";
						}
						allCount = count;
						buyCountTV.setText(count);
					}

					String t_title = "卖一 ";
					String s_price = tradeInfo.get("卖1价");
					String s_vol = tradeInfo.get("卖1量");

					// A price that starts with "0.00" counts as absent and shows "--", and a
					// missing volume also shows "--". Example: "0.005" shows "--". The same rule
					// repeats for all three levels on both sides.
					if (s_price == null || s_price.startsWith("0.00")) {
						s_price = "--";
					}

					if (s_vol == null) {
						s_vol = "--";
					}

					TextView sellPrice1TextView = (TextView) findViewById(R.id.sellPrice1TextView);
					sellPrice1TextView.setText(t_title + "  " + s_price + "  " + s_vol);

					t_title = "买一 ";
					s_price = tradeInfo.get("买1价");
					s_vol = tradeInfo.get("买1量");
					if (s_price == null || s_price.startsWith("0.00")) {
						s_price = "--";
					}

					if (s_vol == null) {
						s_vol = "--";
					}

					TextView buyPrice1TextView = (TextView) findViewById(R.id.buyPrice1TextView);
					buyPrice1TextView.setText(t_title + "  " + s_price + "  " + s_vol);

					t_title = "卖二 ";
					s_price = tradeInfo.get("卖2价");
					s_vol = tradeInfo.get("卖2量");
					if (s_price == null || s_price.startsWith("0.00")) {
						s_price = "--";
					}

					if (s_vol == null) {
						s_vol = "--";
					}

					TextView sellPrice2TextView = (TextView) findViewById(R.id.sellPrice2TextView);
					sellPrice2TextView.setText(t_title + "  " + s_price + "  " + s_vol);

					t_title = "买二 ";
					s_price = tradeInfo.get("买2价");
					s_vol = tradeInfo.get("买2量");
					if (s_price == null || s_price.startsWith("0.00")) {
						s_price = "--";
					}

					if (s_vol == null) {
						s_vol = "--";
					}

					TextView buyPrice2TextView = (TextView) findViewById(R.id.buyPrice2TextView);
					buyPrice2TextView.setText(t_title + "  " + s_price + "  " + s_vol);

					t_title = "卖三 ";
					s_price = tradeInfo.get("卖3价");
					s_vol = tradeInfo.get("卖3量");
					if (s_price == null || s_price.startsWith("0.00")) {
						s_price = "--";
					}

					if (s_vol == null) {
						s_vol = "--";
					}

					TextView sellPrice3TextView = (TextView) findViewById(R.id.sellPrice3TextView);
					sellPrice3TextView.setText(t_title + "  " + s_price + "  " + s_vol);

					t_title = "买三 ";
					s_price = tradeInfo.get("买3价");
					s_vol = tradeInfo.get("买3量");
					if (s_price == null || s_price.startsWith("0.00")) {
						s_price = "--";
					}

					if (s_vol == null) {
						s_vol = "--";
					}

					TextView buyPrice3TextView = (TextView) findViewById(R.id.buyPrice3TextView);
					buyPrice3TextView.setText(t_title + "  " + s_price + "  " + s_vol);

					t_title = "最新";
					// Buy modes read "最近价格" and sell modes read "当前价", the same keys the default
					// price falls back to.
					if ((buysellIndex == 0) || (buysellIndex == 2)) {
						s_price = tradeInfo.get("最近价格");
					} else if ((buysellIndex == 3) || (buysellIndex == 1)) {
						s_price = tradeInfo.get("当前价");
					}
					if (s_price == null || s_price.startsWith("0.00")) {
						s_price = "--";
					}
					TextView cur = (TextView) findViewById(R.id.curTextView);
					cur.setText(t_title + "  " + s_price);

					t_title = "涨幅";
					// For these three fields the label text is also the tradeInfo key.
					s_price = tradeInfo.get(t_title);
					if (s_price == null || s_price.startsWith("0.00")) {
						s_price = "--";
					}
					TextView cur1 = (TextView) findViewById(R.id.riseTextView);
					cur1.setText(t_title + "  " + s_price);

					t_title = "涨停";
					s_price = tradeInfo.get(t_title);
					if (s_price == null || s_price.startsWith("0.00")) {
						s_price = "--";
					}
					TextView cur2 = (TextView) findViewById(R.id.riseStopTextView);
					cur2.setText(t_title + "  " + s_price);

					t_title = "跌停";
					s_price = tradeInfo.get(t_title);
					if (s_price == null || s_price.startsWith("0.00")) {
						s_price = "--";
					}
					TextView cur3 = (TextView) findViewById(R.id.fallStopTextView);
					cur3.setText(t_title + "  " + s_price);
				}
			}

			// Asks for a redraw of the whole form layout.
			mViewLayout.postInvalidate();
		}
	};

	/**
	 * Any edit of the code cancels the pending request and clears the quote, the form and the
	 * order line, so no data from an old code stays next to a new one. Text set from onCreate or
	 * onActivityResult passes through here too.
	 */
	private TextWatcher watcher = new TextWatcher() {

		public void onTextChanged(CharSequence strSqnc, int arg1, int arg2, int arg3) {
			m_TradeOper.cancelNet();
			orderLine.setVisibility(LinearLayout.GONE);
			infoKeys.removeAllElements();
			tradeInfo.clear();
			nameTV.setText("");
			trustPriceET.setText("");
			trustCountET.setText("");
			buyCountTV.setText("");

			TextView sellPrice1TextView = (TextView) findViewById(R.id.sellPrice1TextView);
			sellPrice1TextView.setText("卖一" + "  " + "--" + "  " + "--");

			TextView buyPrice1TextView = (TextView) findViewById(R.id.buyPrice1TextView);
			buyPrice1TextView.setText("买一" + "  " + "--" + "  " + "--");

			TextView sellPrice2TextView = (TextView) findViewById(R.id.sellPrice2TextView);
			sellPrice2TextView.setText("卖二" + "  " + "--" + "  " + "--");

			TextView buyPrice2TextView = (TextView) findViewById(R.id.buyPrice2TextView);
			buyPrice2TextView.setText("买二" + "  " + "--" + "  " + "--");

			TextView sellPrice3TextView = (TextView) findViewById(R.id.sellPrice3TextView);
			sellPrice3TextView.setText("卖三" + "  " + "--" + "  " + "--");

			TextView buyPrice3TextView = (TextView) findViewById(R.id.buyPrice3TextView);
			buyPrice3TextView.setText("买三" + "  " + "--" + "  " + "--");

			TextView cur = (TextView) findViewById(R.id.curTextView);
			cur.setText("最新" + "  " + "--");

			TextView cur1 = (TextView) findViewById(R.id.riseTextView);
			cur1.setText("涨幅" + "  " + "--");

			TextView cur2 = (TextView) findViewById(R.id.riseStopTextView);
			cur2.setText("涨停" + "  " + "--");

			TextView cur3 = (TextView) findViewById(R.id.fallStopTextView);
			cur3.setText("跌停" + "  " + "--");

			// a complete six-digit code triggers a new quote request
			if (strSqnc.length() == 6) {
				// Returns to the first (limit) order type and unlocks the price field before
				// asking for the new quote.
				setTrustPriceEnable(true);
				trustType.setSelection(0);
				closeWait();
				requestQuote();
			}
		}

		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
		}

		public void afterTextChanged(Editable arg0) {

		}
	};

	/**
	 * Reads the mode, user name, password and optional stock code from the extras, wires the views
	 * and builds the account list. The stock code is set last, so the watcher it fires finds every
	 * view and the network operation already created.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		// Each screen gets its own operation with pack type "M"; onDestroy cancels it and drops
		// the reference.
		m_TradeOper = new TradeOper();
		m_TradeOper.setPackType("M");
		isShow = true;
		setContentView(R.layout.margin_buysell_layout);
		mViewLayout = (LinearLayout) findViewById(R.id.TradeBuySell);
		Bundle b = getIntent().getExtras();
		String a_strStockCode = "";
		if (b != null) {
			buysellIndex = b.getInt("buysellIndex");
			userName = b.getString("userName");
			password = b.getString("password");
			if(b.containsKey("stockCode")){
				a_strStockCode = b.getString("stockCode");
			}else {
				a_strStockCode = "";
			}
		}

		Button btnConfirm = (Button) findViewById(R.id.confirm);
		btnConfirm.setOnClickListener(this);

		Button btnCancle = (Button) findViewById(R.id.cancle);
		btnCancle.setOnClickListener(this);

		nameTV = (TextView) findViewById(R.id.nameTextView);

		trustPriceET = (EditText) findViewById(R.id.trustPriceEditText);
		// Leaving the price field asks for a new quote, since the price is sent with it.
		trustPriceET.setOnFocusChangeListener(new OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					closeWait();
					requestQuote();
				}
			}
		});

		trustCountET = (EditText) findViewById(R.id.trustCountEditText);

		buyCountTV = (TextView) findViewById(R.id.buyCountTextView);

		codeET = (EditText) findViewById(R.id.codeEditText);
		
		orderLine = (LinearLayout)findViewById(R.id.orderLine);
		orderCodeText = (TextView) findViewById(R.id.orderText);
		
		// The code is limited to 6 characters, the length at which the watcher requests a quote.
		codeET.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });
		codeET.addTextChangedListener(watcher);
		
		buySellCountTitleTV = (TextView) findViewById(R.id.countTitleTextView);

		allCountBtn = (Button)findViewById(R.id.allCount);
		allCountBtn.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				// Converts the last available count and puts it into the quantity field.
				trustCountET.setText(BytesTools.StringToInt(allCount));
				trustCountET.postInvalidate();
			}
		});
		
		m_buttonSelectStock = (Button) findViewById(R.id.selectButton);
		m_buttonSelectStock.setOnClickListener(new OnClickListener() {
			// Opens the query screen with the mode, user name and password. The mode is also the
			// request code, and onActivityResult reads the stock code that comes back.
			public void onClick(View v) {
				Intent intent = new Intent();
				Bundle a_bundle = new Bundle();
				a_bundle.putInt("queryType",buysellIndex);
				a_bundle.putString("userName",userName);
				a_bundle.putString("password", password);
				intent.putExtras(a_bundle);
				intent.setClass(MarginBuySellActivity.this, MarginQueryResultActivity.class);
				startActivityForResult(intent, buysellIndex);
			}
		});
		
		trustPriceET.setFilters(new InputFilter[] { new InputFilter.LengthFilter(9) });

		trustCountET.setFilters(new InputFilter[] { new InputFilter.LengthFilter(9) });

		trustType = (Spinner) findViewById(R.id.spinnerTrustType);

		marketType = (Spinner) findViewById(R.id.spinnerMarketType);

		marketType.setOnItemSelectedListener(myListener);
		trustType.setOnItemSelectedListener(myTrustTypeListener);

		// Each kept column becomes a spinner label "name:value", and its name goes into marketName
		// at the same index. Example: a column "沪A" with value "123" is shown as "沪A:123".
		ArrayList<String> accInfo = new ArrayList<String>();
		if (userInfo != null) {
			marketName.removeAllElements();
			try {
				String[][] temp = userInfo;
				// only shareholder account columns go into the market list
				for (int j = 0; j < temp[0].length; j++) {
					// Column 0 is always skipped, as is any column whose trimmed name is in the
					// list below.
					if (j > 0) {
						String key = temp[0][j];
						if (key != null && ((key.trim().equals("牛卡号")) || (key.trim().equals("资金账号")) || (key.trim().equals("股东身份证")) || (key.trim().equals("股东名称")) || (key.trim().equals("信用资金账号")) || (key.trim().equals("弹出公告")) || (key.trim().equals("功能入口")) || (key.trim().equals("客户号")) || (key.trim().equals("营业部内码")) || (key.trim().equals("普通深A")) || (key.trim().equals("普通深B")) || (key.trim().equals("普通沪A")) || (key.trim().equals("普通沪B")))) {
						} else {
							if (key != null) {
								accInfo.add(key + ":" + temp[1][j]);
								marketName.add(key);
							}
						}
					}
				}
			} catch (Exception e) {
				// An error while reading the table is printed, and the list keeps the columns read
				// before it.
				e.printStackTrace();
			}
		}

		ArrayAdapter<String> allKAdp = new ArrayAdapter<String>(this, R.layout.my_simple_spinner_item, accInfo);
		allKAdp.setDropDownViewResource(R.layout.my_simple_spinner_dropdown_item);
		marketType.setAdapter(allKAdp);

		backLogo = (ImageView) findViewById(R.id.backLogo);
		backLogo.setOnTouchListener(this);
		queryLogo = (ImageView) findViewById(R.id.queryLogo);
		queryLogo.setOnTouchListener(this);

		titleView = (TextView) findViewById(R.id.TitleText);
		orderLine.setVisibility(View.GONE);
		// The title and count label follow the mode; updateControlHandler later rewrites the count
		// label when a reply arrives.
		if (buysellIndex == 0) {
			titleView.setText("融资买入");
			buySellCountTitleTV.setText("可买数量:");
		} else if (buysellIndex == 1) {
			titleView.setText("融券卖出");
			buySellCountTitleTV.setText("可卖数量:");
		} else if (buysellIndex == 2) {
			titleView.setText("买券还券");
			buySellCountTitleTV.setText("可买数量:");
		} else if (buysellIndex == 3) {
			titleView.setText("卖券还款");
			buySellCountTitleTV.setText("可卖数量:");
		}

		initPopupMenu();

		toolbarGrid = (GridView) findViewById(R.id.GridView_toolbar);
		toolbarGrid.setBackgroundResource(R.drawable.bottom_bg);
		toolbarGrid.setNumColumns(5);
		toolbarGrid.setGravity(Gravity.CENTER);
		toolbarGrid.setHorizontalSpacing(5);
		toolbarGrid.setAdapter(getMenuAdapter(menu_toolbar_name_array, menu_toolbar_image_array));
		toolbarGrid.setOnItemClickListener(new OnItemClickListener() {

			// Positions 0 to 3 open the home screen, pass an action index to its instance for
			// positions 1 to 3, and finish this screen. Position 4 shows or hides the extra menu
			// popup above the toolbar.
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				if (arg2 == 0) {
					Intent intent = new Intent();
					intent.setClass(MarginBuySellActivity.this, HomeViewActivity.class);
					startActivity(intent);
					finish();
				} else if (arg2 == 1) {
					Intent intent = new Intent();
					intent.setClass(MarginBuySellActivity.this, HomeViewActivity.class);
					startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 2);
					finish();
				} else if (arg2 == 2) {
					Intent intent = new Intent();
					intent.setClass(MarginBuySellActivity.this, HomeViewActivity.class);
					startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 0);
					finish();
				} else if (arg2 == 3) {
					Intent intent = new Intent();
					intent.setClass(MarginBuySellActivity.this, HomeViewActivity.class);
					startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 1);
					finish();
				} else if (arg2 == 4) {
					if (popup != null) {
						if (popup.isShowing()) {
							popup.dismiss();
						} else {
							int pos = toolbarGrid.getHeight();
							popup.showAtLocation(findViewById(R.id.scrollView), Gravity.BOTTOM, 0, pos);
						}
					}
				}
			}
		});

		// A message is posted to reinitControlHandler for every screen type except "WVAG".
		if (!AppInfo.SCREEN_TYPE.equals("WVAG")) {
			Message ms = new Message();
			reinitControlHandler.sendMessage(ms);
		}

		if(!a_strStockCode.equals("")){
			codeET.setText(a_strStockCode);
		}
	}

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(data != null){
			switch(resultCode){
			case 0:
			case 1:
			case 2:
			case 3:
				String a_strStockCode = data.getStringExtra("stockCode");
				codeET.setText(a_strStockCode);
				if(resultCode == 2){
					String orderCode = data.getStringExtra("orderCode");
					if(orderCode != null){
						orderCodeText.setText(orderCode);
					}
					orderLine.setVisibility(LinearLayout.VISIBLE);
				}
				break;
			default:
			}
		}
	 }
	
	/**
	 * Replaces the price field's filters. The editable filter returns null, so input passes
	 * unchanged, and the locked one keeps the existing text. Setting a new array also drops the
	 * 9-character length filter set in onCreate.
	 */
	private void setTrustPriceEnable(boolean editable) {
		if (editable) {
			trustPriceET.setFilters(new InputFilter[]{new InputFilter() {
				public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
					return null;
				}
			}});
		} else {
			// rejects any typed input while keeping the current text
			trustPriceET.setFilters(new InputFilter[]{new InputFilter() {
				public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
					// An empty source means a deletion, so returning the replaced part of dest
					// keeps it; any insertion is turned into "".
					return source.length() < 1 ? dest.subSequence(dstart, dend) : "";
				}
			}});
		}
	}

	/**
	 * Fills trustType with the labels of the chosen market.
	 */
	private void initTrustType(String[] ss) {
		ArrayAdapter<String> allKAdp = new ArrayAdapter<String>(this, R.layout.my_simple_spinner_item, ss);
		allKAdp.setDropDownViewResource(R.layout.my_simple_spinner_dropdown_item);
		trustType.setAdapter(allKAdp);
	}

	/**
	 * Sends the order. quoteRequestFlag is cleared, any pending quote is cancelled, and the mode's
	 * type code is sent: "10" for mode 0, "21" for 1, "22" for 2 and "11" for 3.
	 */
	private void requestOrderData() {
		showWaiting();
		quoteRequestFlag = false;
		m_TradeOper.cancelNet();
		try {
			String tradeTypeID = "0";
			if (current_TrustID != null) {
				tradeTypeID = current_TrustID[trustType.getSelectedItemPosition()];
			}

			String type = "0";

			String sContractNo = "";
			
			if (buysellIndex == 0) {
				type = "10";
			} else if (buysellIndex == 1) {
				type = "21";
			} else if (buysellIndex == 2) {
				type = "22";
			} else if (buysellIndex == 3) {
				type = "11";
			}

			String price = trustPriceET.getText().toString();

			// non-limit order types send a fixed price when none is entered
			if (!tradeTypeID.equals("0")) {
				// Example: order type id "4" with an empty price field sends "0.5".
				if (price == null || price.equals("")) {
					price = "0.5";
				}
			}
			// The market type comes from the quote's "市场代码" and the holder code from the spinner
			// label, so the market type is 0 unless a quote has filled tradeInfo first.
			m_TradeOper.AskMarginOrder(getMarketTypeID(), getMarketID(), password, codeET.getText().toString(), type, trustCountET.getText().toString(), price, tradeTypeID, sContractNo, "", this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the text after the first ':' of the selected label, that is, the account value.
	 * Example: "沪A:123" gives "123". Without a ':', indexOf gives -1 and the whole label is
	 * returned. A label of one character or less, or no selection, gives "".
	 */
	private String getMarketID() {
		Object selected = marketType.getSelectedItem();
		String temp = selected == null ? null : selected.toString();
		String s = "";
		if (temp != null && temp.trim().length() > 1) {
			int i = temp.indexOf(":");
			s = temp.substring(i + 1);
		}
		return s;
	}

	/**
	 * Parses "市场代码" from the quote; a missing or blank value gives 0.
	 */
	private int getMarketTypeID() {
		String id = tradeInfo.get("市场代码");
		if (id != null && id.trim().length() > 0) {
			return Integer.parseInt(id);
		}
		return 0;
	}

	/**
	 * Builds the four-column extra menu shown by toolbar item 4. Each item opens the home screen
	 * with an action index, closes the popup and finishes this screen. The ViewFlipper holds only
	 * one page.
	 */
	private void initPopupMenu() {


		mViewFlipper = new ViewFlipper(this);

		mLayout = new LinearLayout(this);
		mLayout.setOrientation(LinearLayout.VERTICAL);

		mGridView = new GridView(this);
		mGridView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		mGridView.setSelector(R.drawable.toolbar_menu_item);
		mGridView.setNumColumns(4);
		mGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		mGridView.setVerticalSpacing(10);
		mGridView.setHorizontalSpacing(10);
		mGridView.setPadding(10, 10, 10, 10);
		mGridView.setGravity(Gravity.CENTER);

		String[] name_array = new String[] { "全球市场", "客户服务", "我的空间", "综合选股" };
		int[] image_array = new int[] { R.drawable.zhanghuzhenduan, R.drawable.service_center, R.drawable.my_space, R.drawable.zonghexuangu };
		mGridView.setAdapter(getMenuAdapter(name_array, image_array));
		mGridView.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				if (arg2 == 0) {
					Intent intent = new Intent();
					intent.setClass(MarginBuySellActivity.this, HomeViewActivity.class);
					startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 4);
					popup.dismiss();
					MarginBuySellActivity.this.finish();
				}
				if (arg2 == 1) {
					Intent intent = new Intent();
					intent.setClass(MarginBuySellActivity.this, HomeViewActivity.class);
					startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 5);
					popup.dismiss();
					MarginBuySellActivity.this.finish();
				}
				if (arg2 == 2) {
					Intent intent = new Intent();
					intent.setClass(MarginBuySellActivity.this, HomeViewActivity.class);
					startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 6);
					popup.dismiss();
					MarginBuySellActivity.this.finish();
				}
				if (arg2 == 3) {
					Intent intent = new Intent();
					intent.setClass(MarginBuySellActivity.this, HomeViewActivity.class);
					startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 3);
					popup.dismiss();
					MarginBuySellActivity.this.finish();
				}
			}
		});

		mLayout.addView(mGridView);

		mViewFlipper.addView(mLayout);

		mViewFlipper.setFlipInterval(60000);

		popup = new PopupWindow(mViewFlipper, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		popup.setBackgroundDrawable(getResources().getDrawable(R.drawable.menu_bg));
		popup.setFocusable(true);
		popup.update();
	}

	/**
	 * Posts to showWait so that fillData and closeWait run on the main thread.
	 */
	public void dispatch(int OrderID, Object arg) {
		Message msg = new Message();
		showWait.sendMessage(msg);
	}

	private void fillData() {

	}

	/**
	 * Passes the error text to alertNoticeHandler so it is shown on the main thread.
	 */
	public void errorReport(String info) {
		Message ms = new Message();
		ms.obj = info;
		alertNoticeHandler.sendMessage(ms);
	}

	/**
	 * Clearing isShow stops showWait from touching the form while the screen is paused.
	 */
	protected void onPause() {
		super.onPause();
		isShow = false;
	}

	/**
	 * Cancels the network operation before dropping the reference.
	 */
	protected void onDestroy() {
		super.onDestroy();
		m_TradeOper.cancelNet();
		m_TradeOper = null;
	}

	public void OnAction(BaseControl self, int type, Object arg) {

	}

	/**
	 * Shows an indeterminate, cancelable progress dialog and keeps it in dialog.
	 */
	public void showWaiting() {
		dialog = ProgressDialog.show(this, "", "正在请求数据...", true, true);
	}

	/**
	 * Confirm checks that a quote has set "股票代码" and that a quantity is entered, then builds the
	 * summary. The price line is added only for order id "0", and the order is sent only from the
	 * dialog's positive button. Cancel aborts the pending request and empties the form through
	 * clean().
	 */
	public void onClick(View v) {
		if (v.getId() == R.id.confirm) {
			StringBuffer sb = new StringBuffer();
			sb.append("股东代码： " + (marketType.getSelectedItem() == null ? "" : marketType.getSelectedItem()) + "\n");
			sb.append("买卖方向： " + titleView.getText() + "\n");
			String sID = tradeInfo.get("股票代码");
			if (sID == null || sID.trim().length() < 1) {
				showAlertDialog("请输入正确的证券代码");
				return;
			}

			String price = trustPriceET.getText().toString();

			String size = trustCountET.getText().toString();

			String type = trustType.getSelectedItem().toString();

			if (size == null || size.trim().length() < 1) {
				showAlertDialog("请输入正确的交易数量");
				return;
			}

			String sName = tradeInfo.get("股票名称");
			if (sName == null) {
				sName = "";
			}

			sb.append("证券代码： " + sID + "\n");
			sb.append("证券名称： " + sName + "\n");

			if (current_TrustID != null) {
				int pos = trustType.getSelectedItemPosition();
				if ("0".equals(current_TrustID[pos])) {
					sb.append("委托价格： " + price + "\n");
				}
			}

			sb.append("委托数量： " + size + "\n");
			sb.append("委托类型： " + type + "\n");

			showConfirmDialog("请确认您的操作", sb.toString());
		}

		if (v.getId() == R.id.cancle) {
			m_TradeOper.cancelNet();
			clean();
		}
	}

	public void cancel() {
	}

	/**
	 * Routes a reply by the operation's current type. Replies of type 4108 and 4109 store their
	 * rows and refresh the form. Types 4110 and 4146 empty the form on success and show the server
	 * message in every case. Result code "0000" is success. Without data rows the message is split
	 * on "\0" into a single row. Each branch closes the wait dialog only if the last request was a
	 * quote.
	 */
	public void receiveData(TradeHead head, TradeResultBodyPackBase result) {
		try {
			int index = m_TradeOper.getCurTradeOperType();

			if (result != null) {
				String headCode = result.m_sResultCode;
				String msgCode = result.m_sResultMsg;
				String[][] info = result.m_sData;

				if (info == null) {
					info = new String[][] { StringTools.split(msgCode, "\0") };
				}

				switch (index) {
				case 4108:
				case 4109:
					if (quoteRequestFlag) {
						closeWait();
					}

					if (headCode.equals("0000") || headCode.equals("0000")) {
						if (info != null) {
							quoteInfo = info;
							Message ms = new Message();
							updateControlHandler.sendMessage(ms);
						}
					} else {
						// On failure the pending operation is cancelled before the message is
						// shown.
						m_TradeOper.cancelNet();
						Message ms = new Message();
						ms.obj = msgCode;
						alertNoticeHandler.sendMessage(ms);
					}
					break;
				case 4110:
					if (quoteRequestFlag) {
						closeWait();
					}

					if (headCode.equals("0000") || headCode.equals("0000")) {
						clean();
						if (info != null) {
							Message ms = new Message();
							ms.obj = msgCode;
							alertNoticeHandler.sendMessage(ms);
						}
					} else {
						Message ms = new Message();
						ms.obj = msgCode;
						alertNoticeHandler.sendMessage(ms);
					}
					break;
				case 4146:
					if (quoteRequestFlag) {
						closeWait();
					}

					if (headCode.equals("0000") || headCode.equals("0000")) {
						clean();
						if (info != null) {
							Message ms = new Message();
							ms.obj = msgCode;
							alertNoticeHandler.sendMessage(ms);
						}
					} else {
						Message ms = new Message();
						ms.obj = msgCode;
						alertNoticeHandler.sendMessage(ms);
					}
					break;
				default:
					break;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Looks for the "股票名称" column in row 0 and posts its row-1 value to updateControlHandler. That
	 * handler ignores any obj other than "clean" and redraws from quoteInfo.
	 */
	public void setBuySellInfo(String[][] info, boolean fristRefresh) {
		if (info != null) {
			for (int j = 0; j < info[0].length; j++) {
				String str = info[0][j];
				if ("股票名称".equals(str)) {
					Message ms = new Message();
					ms.obj = info[1][j];
					updateControlHandler.sendMessage(ms);
				}
			}
		}
	}

	/**
	 * Sets quoteInfo to null before posting "clean", so the handler's rebuild step finds nothing
	 * and the form stays empty.
	 */
	private void clean() {
		quoteInfo = null;
		Message ms = new Message();
		ms.obj = "clean";
		updateControlHandler.sendMessage(ms);
	}

	/**
	 * Closes the wait dialog when a request times out.
	 */
	public void timeOut() {
		closeWait();
	}

	/**
	 * Sends a quote and available-count request. Buy modes use AskBuyNum and sell modes use
	 * AskSalNum, each with the code, holder code, the cut price, a side code and the selected
	 * order type. Afterwards the operation's auto-refresh time is set to 15.
	 */
	private void requestQuote() {
		showWaiting();
		quoteRequestFlag = true;
		m_TradeOper.cancelNet();

		String strCode = codeET.getText().toString();

		String strStkHolderCode = getMarketID();

		String strPrice = trustPriceET.getText().toString();
		// The price sent with a quote is cut to 5 characters. The field keeps the typed price.
		// Example: "12.345" is sent as "12.34".
		if(strPrice.length()>5){
			strPrice = strPrice.substring(0, 5);
		}
		// Side codes: "01" for mode 0, "04" for 1, "05" for 2 and "02" for 3.
		String strSide = null;
		switch (buysellIndex) {
		case MARGIN_FUND_TO_BUY:
			strSide = "01";
			break;
		case MARGIN_STOCK_TO_SELL:
			strSide = "04";
			break;
		case MARGIN_BUY_STOCK_TO_STOCK:
			strSide = "05";
			break;
		case MARGIN_SELL_STOCK_TO_FUND:
			strSide = "02";
			break;
		}

		String strOrderType = null;
		// Id of the selected order type; it stays null until a market has been chosen.
		if (current_TrustID != null) {
			strOrderType = current_TrustID[trustType.getSelectedItemPosition()];
		}
		if (buysellIndex == MARGIN_FUND_TO_BUY || buysellIndex == MARGIN_BUY_STOCK_TO_STOCK ) {
			m_TradeOper.AskBuyNum(6, userName, password, strCode, strStkHolderCode, strPrice, strSide, strOrderType, false, this);
		}else if(buysellIndex == MARGIN_STOCK_TO_SELL || buysellIndex == MARGIN_SELL_STOCK_TO_FUND){
			m_TradeOper.AskSalNum(6, userName, password, strCode, strStkHolderCode, strPrice, strSide, strOrderType, false, this);
		}

		m_TradeOper.setAutoRefreshTime(15);
	}

	/**
	 * The positive button sets RESULT_OK and sends the order. The negative button only sets
	 * RESULT_CANCELED and leaves the form as it is.
	 */
	public void showConfirmDialog(String title, String content) {
		new AlertDialog.Builder(this).setTitle(title).setMessage(content).setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				setResult(RESULT_OK);
				requestOrderData();
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				setResult(RESULT_CANCELED);
			}
		}).show();
	}

	@Override
	protected void reinitControlsSize() {
		LinearLayout lyTitle = (LinearLayout)findViewById(R.id.MyTitleLayout);
		ViewGroup.LayoutParams lp_lyTitle = lyTitle.getLayoutParams();
		if(AppInfo.SCREEN_TYPE.equals("HVGA")){
			lp_lyTitle.height = 30;
		}else if(AppInfo.SCREEN_TYPE.equals("SWVAG")){
			lp_lyTitle.height = 70;
		}else if(AppInfo.SCREEN_TYPE.equals("S4VGA")){
			lp_lyTitle.height = 90;
		}
		
		lyTitle.setLayoutParams(lp_lyTitle);
	}

}
