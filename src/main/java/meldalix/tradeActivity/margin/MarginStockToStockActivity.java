/*
 * Runs a trade-entry screen that submits one margin order with a stock as the settling item. The
 * user types a code or picks one from MarginQueryResultActivity, and chooses a holder account from
 * a spinner built from the static user-info table. Each six-character code or account change sends
 * a quote request through the inherited TradeOper. receiveData stores the reply in
 * m_strQuoteInfoArray, and updateControlHandler unpacks it into tradeInfo on the UI thread to show
 * the name and available count. The confirm button reads tradeInfo, so a quote reply must arrive
 * before an order can be built; the confirm dialog then calls requestOrderData.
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
 * 融资融券->现券还券
 */
public class MarginStockToStockActivity extends TradeGTActivity implements View.OnClickListener, TradeOperCallBackListener {
    private EditText m_EditTextStockCode;
    private TextView m_TextViewStockName;
    private Button m_ButtonSelectStock;
    private TextView m_TextViewStockMaxCount;
    private EditText m_EditTextTradeSize;

    private LinearLayout mViewLayout;
    private Spinner marketType;

    /**
     * Taken from the launching intent's extras and passed on to the stock picker and to the server
     * requests; the password goes to both quote and order requests, the user name only to the
     * quote and the picker.
     */
    private String m_strUserName;
    private String m_strPassword;
    /**
     * Row 0 holds column names and row 1 the matching values; onCreate reads it once to fill the
     * account spinner, so it must be assigned before this activity starts, and later changes do
     * not rebuild the spinner.
     */
    public static String[][] m_strUserInfoArray;

    private GridView toolbarGrid;
    private String[] menu_toolbar_name_array = {"主页", "自选", "资讯", "交易", "更多"};
    private int[] menu_toolbar_image_array = {R.drawable.home, R.drawable.zixuan, R.drawable.info,
            R.drawable.trade, R.drawable.more};

    /**
     * Written by receiveData, unpacked by updateControlHandler and set to null by clean, which
     * stops a later "clean" message from refilling the form with the old reply.
     */
    private String[][] m_strQuoteInfoArray = null;
    // 报价信息，是一个Hashtable类型
    private Hashtable<String, String> tradeInfo = new Hashtable<String, String>(225);

    /**
     * Header keys in column order, so a data cell at index j is stored under
     * infoKeys.elementAt(j).
     */
    private Vector<String> infoKeys = new Vector<String>();
    /**
     * Holds the spinner keys at the same indices as the "key:value" adapter items, which lets
     * updateControlHandler turn a market name from a quote into a spinner position.
     */
    private Vector<String> marketName = new Vector<String>();

    private AdapterView.OnItemSelectedListener myListener = new AdapterView.OnItemSelectedListener() {
        public void onItemSelected(AdapterView<?> parent, View view,
                                   int position, long id) {
            // Changing the account only requests a new quote when some code is already typed,
            // since the holder id sent comes from the current spinner item.
            if (m_EditTextStockCode.getText().toString().length() > 0) {
                requestQuote();
            }
        }

        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    private TextWatcher watcher = new TextWatcher() {
        public void onTextChanged(CharSequence strSqnc, int start, int before,
                                  int count) {
            // Fires only when the text reaches exactly six characters, so typing the sixth digit,
            // or setting a six-character code from the intent or the picker, sends a quote;
            // clearing the field sends nothing.
            if (strSqnc.length() == 6) {
                requestQuote();
            }
        }

        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Created on the UI thread, so showAlertDialog runs there even when the message is sent from
     * receiveData.
     */
    private Handler alertNoticeHandler = new Handler() {
        public void handleMessage(Message msg) {
            showAlertDialog((String) msg.obj);
        }
    };

    private Handler updateControlHandler = new Handler() {
        public void handleMessage(Message msg) {

            // A "clean" message empties the form first; clean has already nulled
            // m_strQuoteInfoArray, so the block below finds no table and the fields stay empty.
            if ("clean".equals(msg.obj)) {
                infoKeys.removeAllElements();
                tradeInfo.clear();
                m_EditTextStockCode.setText("");
                m_TextViewStockName.setText("");
                m_TextViewStockMaxCount.setText("");
                m_EditTextTradeSize.setText("");
            }

            String[][] info = m_strQuoteInfoArray;

            if (info != null) {
                infoKeys.removeAllElements();
                tradeInfo.clear();

                // The first row becomes the key list with empty values, and each later row
                // overwrites those keys, so with several data rows the last one wins. Example:
                // {{"股票名称","可用股数"},{"A","100"}} gives 股票名称=A and 可用股数=100. A data row needs no
                // more cells than the header row, because elementAt(j) must find a key.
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

            // A reply built from a split message alone has one row, so tradeInfo holds only keys
            // with empty values and the name and count come out blank or "0".
            if (tradeInfo != null && tradeInfo.size() > 0) {

                if (marketType != null) {
                    // Moves the spinner to the account whose key equals the quoted 市场类别; an
                    // unknown market leaves the selection as it is.
                    int pos = marketName.indexOf(tradeInfo.get("市场类别"));
                    if (pos >= 0) {
                        marketType.setSelection(pos);
                    }
                }

                m_TextViewStockName.setText(tradeInfo.get("股票名称"));

                // A missing 可用股数 column shows "0" rather than an empty field, and the all button
                // copies that text into the quantity field.
                String count = tradeInfo.get("可用股数");
                if (count == null) {
                    count = "0";
                }
                m_TextViewStockMaxCount.setText(count);
            }

            mViewLayout.postInvalidate();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.margin_stock_to_stock_layout);
        // Must exist before any listener below can fire, because requestQuote and requestOrderData
        // both call it; pack type "M" is set once here for all requests from this screen.
        m_TradeOper = new TradeOper();
        m_TradeOper.setPackType("M");

        mViewLayout = (LinearLayout) findViewById(R.id.marginStockToStock);

        // Without extras the user name and password stay null and the code stays empty, so nothing
        // is requested at start.
        Bundle bundle = getIntent().getExtras();
        String a_strStockCode = "";
        if (bundle != null) {
            m_strUserName = bundle.getString("userName");
            m_strPassword = bundle.getString("password");

            if (bundle.containsKey("stockCode")) {
                a_strStockCode = bundle.getString("stockCode");
            } else {
                a_strStockCode = "";
            }
        }

        // 确定
        Button confirm = (Button) findViewById(R.id.confirm);
        confirm.setOnClickListener(this);
        // 取消
        Button cancle = (Button) findViewById(R.id.cancle);
        cancle.setOnClickListener(this);

        m_EditTextStockCode = (EditText) findViewById(R.id.codeEditText);
        m_EditTextStockCode.addTextChangedListener(watcher);
        m_TextViewStockName = (TextView) findViewById(R.id.nameTextView);

        m_ButtonSelectStock = (Button) findViewById(R.id.selectButton);
        m_ButtonSelectStock.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Clears the current quote before leaving, so a stale code cannot be confirmed
                // while the picker is open.
                clean();
                // 切换页面
                Intent intent = new Intent();
                Bundle a_bundle = new Bundle();
                a_bundle.putInt("queryType", MarginQueryResultActivity.MARGIN_QUERY_STOCK_TO_STOCK);
                a_bundle.putString("userName", m_strUserName);
                a_bundle.putString("password", m_strPassword);
                intent.putExtras(a_bundle);
                intent.setClass(MarginStockToStockActivity.this, MarginQueryResultActivity.class);
                startActivityForResult(intent, 4);
            }// onClick
        });

        m_TextViewStockMaxCount = (TextView) findViewById(R.id.maxStockCount);

        m_EditTextTradeSize = (EditText) findViewById(R.id.tradeSizeEditText);

        Button btnAll = (Button) findViewById(R.id.allCount);
        btnAll.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                m_EditTextTradeSize.setText(m_TextViewStockMaxCount.getText());
            }
        });

        marketType = (Spinner) findViewById(R.id.spinnerMarketType);
        marketType.setOnItemSelectedListener(myListener);

        ArrayList<String> accInfo = new ArrayList<String>();

        // Column 0 and the listed identity and account columns are skipped; every other named
        // column becomes one spinner item "key:value" and one marketName entry at the same index.
        // If row 1 is missing, the exception is printed and the lists keep whatever was added so
        // far.
        if (m_strUserInfoArray != null) {
            marketName.removeAllElements();
            try {
                String[][] temp = m_strUserInfoArray;
                for (int j = 0; j < temp[0].length; j++) {
                    if (j > 0) {
                        String key = temp[0][j];
                        if (key != null
                                && (key.trim().equals("牛卡号")
                                || key.trim().equals("资金账号")
                                || key.trim().equals("股东身份证")
                                || key.trim().equals("股东名称")
                                || key.trim().equals("信用资金账号")
                                || key.trim().equals("弹出公告")
                                || key.trim().equals("功能入口")
                                || key.trim().equals("客户号")
                                || key.trim().equals("营业部内码")
                        )) {
                            continue;
                        }
                        if (key != null) {
                            accInfo.add(key + ":" + temp[1][j]);
                            marketName.add(key);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The adapter is set after the lists are complete, so spinner positions and marketName
        // indices line up.
        ArrayAdapter<String> allKAdp = new ArrayAdapter<String>(this, R.layout.my_simple_spinner_item, accInfo);
        allKAdp.setDropDownViewResource(R.layout.my_simple_spinner_dropdown_item);
        marketType.setAdapter(allKAdp);

        backLogo = (ImageView) findViewById(R.id.backLogo);
        backLogo.setOnTouchListener(this);
        queryLogo = (ImageView) findViewById(R.id.queryLogo);
        queryLogo.setOnTouchListener(this);
        titleView = (TextView) findViewById(R.id.TitleText);
        titleView.setText("现券还券");

        initPopupMenu();
        toolbarGrid = (GridView) findViewById(R.id.GridView_toolbar);
        toolbarGrid.setBackgroundResource(R.drawable.bottom_bg);
        // 设置一个gridView有多少列
        toolbarGrid.setNumColumns(5);
        // 设置对齐方式
        toolbarGrid.setGravity(Gravity.CENTER);
        toolbarGrid.setHorizontalSpacing(5);
        toolbarGrid.setAdapter(getMenuAdapter(menu_toolbar_name_array, menu_toolbar_image_array));
        // Position 0 only opens the home screen; positions 1 to 3 also call
        // HomeViewActivity.HomeInstance.OnAction with a last argument of 2, 0 or 1, so that static
        // instance must be non-null. Position 4 toggles the popup menu.
        toolbarGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    // 切换页面
                    Intent intent = new Intent();
                    intent.setClass(MarginStockToStockActivity.this,
                            HomeViewActivity.class);
                    startActivity(intent);
                    finish();
                } else if (position == 1) {
                    // 切换页面
                    Intent intent = new Intent();
                    intent.setClass(MarginStockToStockActivity.this,
                            HomeViewActivity.class);
                    startActivity(intent);
                    HomeViewActivity.HomeInstance.OnAction(null,
                            1, 2);
                    finish();
                } else if (position == 2) {
                    // 切换页面
                    Intent intent = new Intent();
                    intent.setClass(MarginStockToStockActivity.this,
                            HomeViewActivity.class);
                    startActivity(intent);
                    HomeViewActivity.HomeInstance.OnAction(null,
                            1, 0);
                    finish();
                } else if (position == 3) {
                    // 切换页面
                    Intent intent = new Intent();
                    intent.setClass(MarginStockToStockActivity.this,
                            HomeViewActivity.class);
                    startActivity(intent);
                    HomeViewActivity.HomeInstance.OnAction(null,
                            1, 1);
                    finish();
                } else if (position == 4) {
                    if (popup != null) {
                        if (popup.isShowing()) {
                            popup.dismiss();
                        } else {
                            // The popup is anchored to the bottom of the scroll view and raised by
                            // the toolbar's height, so it appears just above the toolbar.
                            int pos = toolbarGrid.getHeight();
                            popup.showAtLocation(findViewById(R.id.scrollView),
                                    Gravity.BOTTOM, 0, pos);
                        }
                    }
                }
            }
        });

        // Set after the watcher and spinner are in place, so a six-character code from the intent
        // sends a quote at once.
        if (!a_strStockCode.equals("")) {
            m_EditTextStockCode.setText(a_strStockCode);
        }

        // Every screen type except "WVAG" posts one empty message to the inherited
        // reinitControlHandler.
        if (!AppInfo.SCREEN_TYPE.equals("WVAG")) {
            Message ms = new Message();
            reinitControlHandler.sendMessage(ms);
        }
    }// onCreate

    private ViewFlipper mViewFlipper;
    private LinearLayout mLayout;
    private GridView mGridView;
    private PopupWindow popup;

    /**
     * Builds the four-item menu shown from toolbar position 4: a grid inside a single-page
     * ViewFlipper inside a PopupWindow. Each item opens the home screen, calls
     * HomeInstance.OnAction with 4, 5, 6 or 3, dismisses the popup and finishes.
     */
    private void initPopupMenu() {
        mViewFlipper = new ViewFlipper(this);
        mLayout = new LinearLayout(this);
        mLayout.setOrientation(LinearLayout.VERTICAL);
        // 设置适配器
        mGridView = new GridView(this);
        mGridView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mGridView.setSelector(R.drawable.toolbar_menu_item);
        // 设置一个gridView有多少列
        mGridView.setNumColumns(4);
        // 设置拉伸模式
        mGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        // 设置gridView表格间的间距
        mGridView.setVerticalSpacing(10);
        mGridView.setHorizontalSpacing(10);
        mGridView.setPadding(10, 10, 10, 10);
        // 设置对齐方式
        mGridView.setGravity(Gravity.CENTER);

        mGridView.setAdapter(getMenuAdapter(
                new String[]{"全球市场", "客户服务", "我的空间", "综合选股"},
                new int[]{R.drawable.zhanghuzhenduan, R.drawable.service_center,
                        R.drawable.my_space, R.drawable.zonghexuangu}));
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    // 切换页面
                    Intent intent = new Intent();
                    intent.setClass(MarginStockToStockActivity.this,
                            HomeViewActivity.class);
                    startActivity(intent);
                    HomeViewActivity.HomeInstance.OnAction(null,
                            1, 4);
                    popup.dismiss();
                    finish();
                }
                if (position == 1) {
                    // 切换页面
                    Intent intent = new Intent();
                    intent.setClass(MarginStockToStockActivity.this,
                            HomeViewActivity.class);
                    startActivity(intent);
                    HomeViewActivity.HomeInstance.OnAction(null,
                            1, 5);
                    popup.dismiss();
                    finish();

                }
                if (position == 2) {
                    // 切换页面
                    Intent intent = new Intent();
                    intent.setClass(MarginStockToStockActivity.this,
                            HomeViewActivity.class);
                    startActivity(intent);
                    HomeViewActivity.HomeInstance.OnAction(null,
                            1, 6);
                    popup.dismiss();
                    finish();

                }
                if (position == 3) {
                    // 切换页面
                    Intent intent = new Intent();
                    intent.setClass(MarginStockToStockActivity.this,
                            HomeViewActivity.class);
                    startActivity(intent);
                    HomeViewActivity.HomeInstance.OnAction(null,
                            1, 3);
                    popup.dismiss();
                    finish();

                }
            }

        });

        mLayout.addView(mGridView);
        mViewFlipper.addView(mLayout);
        mViewFlipper.setFlipInterval(60000);
        // Full width and wrapped height, so the popup spans the screen and is only as tall as the
        // grid's rows.
        popup = new PopupWindow(mViewFlipper, ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setBackgroundDrawable(getResources().getDrawable(R.drawable.menu_bg));
        popup.setFocusable(true);
        popup.update();
    }

    /**
     * 请求下单
     */
    private void requestOrderData() {
        showWaiting();
        // 禁止发送
        m_TradeOper.cancelNet();
        // The stock code sent is the one from the quote reply in tradeInfo, not the text field;
        // the quantity is the raw field text, the price is fixed at "0.0", and a bad 市场代码 throws
        // from getMarketTypeID and is printed here.
        try {
            String tradeTypeID = "0";
            String type = "23";
            String sContractNo = "";
            m_TradeOper.AskMarginOrder(getMarketTypeID(), getMarketID(), m_strPassword,
                    tradeInfo.get("股票代码"), type,
                    m_EditTextTradeSize.getText().toString(), "0.0", tradeTypeID,
                    sContractNo, "", MarginStockToStockActivity.this);
        } catch (Exception e) {
            e.printStackTrace();
        }// try
    }// requestOrderData

    /**
     * 请求股票的信息
     */
    private void requestQuote() {
        // Drops any pending request and empties tradeInfo before asking, so confirm has no stock
        // code until this reply arrives.
        showWaiting();
        m_TradeOper.cancelNet();
        infoKeys.removeAllElements();
        tradeInfo.clear();
        String strCode = m_EditTextStockCode.getText().toString();
        String strStkHolderCode = getMarketID();
        String strSide = "00";
        String strOrderType = "R5";
        m_TradeOper.AskSalNum(6, m_strUserName, m_strPassword, strCode,
                strStkHolderCode, "", strSide, strOrderType, false,
                MarginStockToStockActivity.this);
    }// requestQuote

    /**
     * Confirm checks, in order, that a quote supplied a stock code and that the quantity is not
     * blank; the quantity is not checked as a number. Only then is the summary shown, and the
     * order is sent from the dialog.
     */
    @Override
    public void onClick(View v) {
        // 确定
        if (v.getId() == R.id.confirm) {
            StringBuffer sb = new StringBuffer();

            sb.append("股东代码： " + (marketType.getSelectedItem() == null ? "" : marketType.getSelectedItem()) + "\n");
            // 获取证券代码
            String sID = tradeInfo.get("股票代码");
            if (sID == null || sID.trim().length() < 1) {
                showAlertDialog("请输入正确的证券代码");
                return;
            }

            String size = m_EditTextTradeSize.getText().toString();
            if (size == null || size.trim().length() < 1) {
                showAlertDialog("请输入正确的交易数量");
                return;
            }

            // 获取证券名称
            String sName = tradeInfo.get("股票名称");
            if (sName == null) {
                sName = "";
            }

            sb.append("证券代码： " + sID + "\n");
            sb.append("证券名称： " + sName + "\n");
            sb.append("还券数量： " + size + "\n");
            showConfirmDialog("请确认您的操作", sb.toString());
        }// 确定

        // 取消
        if (v.getId() == R.id.cancle) {
            // Cancel drops any pending request and empties the form through clean.
            m_TradeOper.cancelNet();
            clean();
        }
    }// onClick

    /**
     * Request and result codes are not checked; any returned intent fills the code field, and a
     * six-character code then triggers a quote through the watcher.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null) {
            String a_strStockCode = data.getStringExtra("stockCode");
            m_EditTextStockCode.setText(a_strStockCode);
        }
    }

    /**
     * The branch is chosen by the current operation type reported by TradeOper, not by the reply
     * itself. If the reply has no data table, the message text, split by StringTools on the NUL
     * character, becomes a one-row table. Any exception, for example a null result code, is
     * printed and the reply is dropped.
     */
    public void receiveData(final TradeHead tradeHead,
                            final TradeResultBodyPackBase tradeResultBodyPackBase) {
        try {
            final int index = m_TradeOper.getCurTradeOperType();
            if (tradeResultBodyPackBase != null) {
                String headCode = tradeResultBodyPackBase.m_sResultCode;
                String msgCode = tradeResultBodyPackBase.m_sResultMsg;
                String[][] info = tradeResultBodyPackBase.m_sData;
                if (info == null) {
                    info = new String[][]{StringTools.split(msgCode, "\0")};
                }
                switch (index) {
                    case 4109: {
                        closeWait();
                        // Success is result code "0000": the table is stored and the form is
                        // refreshed through updateControlHandler. Any other code cancels
                        // networking and shows the server message.
                        if (headCode.equals("0000") || headCode.equals("0000")) {
                            if (info != null) {
                                m_strQuoteInfoArray = info;
                                Message ms = new Message();
                                updateControlHandler.sendMessage(ms);
                            }
                        } else {
                            // 禁止发送
                            m_TradeOper.cancelNet();

                            Message ms = new Message();
                            ms.obj = msgCode;
                            alertNoticeHandler.sendMessage(ms);
                        }
                    }
                    break;

                    case 4146: {
                        closeWait();

                        // On success the form is cleared before the server message is shown; on
                        // failure the message is shown and the form keeps its values.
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
                    }
                }// switch
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }// receiveData

    @Override
    public void cancel() {
    }// cancel

    /**
     * A timeout only closes the wait dialog; no message is shown and the form keeps its values.
     */
    @Override
    public void timeOut() {
        closeWait();
    }// timeOut

    /**
     * The positive button sets RESULT_OK and sends the order; the negative button sets
     * RESULT_CANCELED and sends nothing.
     */
    public void showConfirmDialog(String title, String content) {
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(content)
                .setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                setResult(RESULT_OK);
                                requestOrderData();
                            }
                        })
                .setNegativeButton("取消",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int whichButton) {
                                setResult(RESULT_CANCELED);
                            }
                        }).show();
    }// showConfirmDialog

    /**
     * Indeterminate and cancelable; it is stored in the inherited dialog field, and closeWait is
     * called from receiveData and timeOut.
     */
    private void showWaiting() {
        dialog = ProgressDialog.show(MarginStockToStockActivity.this, "", "正在请求数据...", true, true);
    }// showWaiting

    private void clean() {
        m_strQuoteInfoArray = null;

        Message ms = new Message();
        ms.obj = "clean";
        updateControlHandler.sendMessage(ms);
    }// clean

    /**
     * Sets a fixed title-bar height for "HVGA", "SWVAG" and "S4VGA"; other screen types keep the
     * layout's height.
     */
    @Override
    protected void reinitControlsSize() {
        LinearLayout lyTitle = (LinearLayout) findViewById(R.id.MyTitleLayout);
        ViewGroup.LayoutParams lp_lyTitle = lyTitle.getLayoutParams();
        if (AppInfo.SCREEN_TYPE.equals("HVGA")) {
            lp_lyTitle.height = 30;
        } else if (AppInfo.SCREEN_TYPE.equals("SWVAG")) {
            lp_lyTitle.height = 70;
        } else if (AppInfo.SCREEN_TYPE.equals("S4VGA")) {
            lp_lyTitle.height = 90;
        }
        lyTitle.setLayoutParams(lp_lyTitle);
    }

    private String getMarketID() {

        Object selected = marketType.getSelectedItem();
        String temp = selected == null ? null : selected.toString();
        String s = "";
        // Returns the text after the first colon of the selected item, which is the value part of
        // "key:value". Example: "K:V123" gives "V123". An item without a colon comes back whole,
        // and a null, empty or one-character item gives "".
        if (temp != null && temp.trim().length() > 1) {
            int i = temp.indexOf(":");
            s = temp.substring(i + 1);
        }

        return s;

    }

    /*获取市场类别*/
    private int getMarketTypeID() {
        String id = tradeInfo.get("市场代码");

        // A missing or blank 市场代码 gives 0; "1" gives 1; text that is not an integer throws
        // NumberFormatException to the caller.
        return id != null && id.trim().length() > 0 ? Integer.parseInt(id) : 0;
    }
}// class
