/*
 * Runs a screen for choosing how a fund pays its dividends. The user types a six-digit fund code
 * or picks one from a query screen, and the screen then requests the fund's quote and shows its
 * name and net value. On confirmation it sends the chosen dividend method. Typing the sixth digit
 * triggers requestQuote. receiveData then stores the reply rows in fundInfo, and updateController
 * turns them into the tradeInfo header-to-value map that the confirm button checks. A successful
 * dividend reply calls clean, which clears the form. UI changes go through Handlers created with
 * the activity.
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

import galtatra.viewActivity.HomeViewActivity;
import galtatra.viewActivity.R;

import java.util.ArrayList;
import java.util.Hashtable;

import tradeData.TradeHead;
import tradeData.TradeOper;
import tradeData.TradeOperCallBackListener;
import tradeData.TradeResultBodyPackBase;

import util.StringTools;

/**
 * The class holds anonymous Handler subclasses, which is what this lint suppression covers.
 */
@SuppressLint("HandlerLeak")
public class TradeFundDividendActivity extends TradeGTActivity implements
        View.OnClickListener, TradeOperCallBackListener, AppOper {

    private EditText fundCodeET;
    private TextView fundNameTV;
    private TextView fundNetTV;
    private Spinner dividendSpinner;
    private Button selectButton;
    private Button confirm;
    private Button cancle;
    private GridView mGridView;
    private ViewFlipper mViewFlipper;
    private LinearLayout mLayout;
    private GridView toolbarGrid;
    private PopupWindow popup;

    // 用户相关信息
    private int userType = 0;
    /**
     * Credentials are copied from the launching intent and passed to every TradeOper request and
     * to the fund picker.
     */
    private String userName = "";
    private String password = "";
    /**
     * Starts as "1" until a quote reply fills it from the fund-company-code column. If that column
     * is absent, Hashtable.get returns null and companyId becomes null.
     */
    private String companyId = "1";
    // 基金分红方式
    private final String[] dividendWay = { "红利转投", "现金分红" };
    /**
     * The picker is launched with this request code, but onActivityResult only checks the result
     * code.
     */
    private final int REQUEST_0 = 0; // 基金选择
    // 菜单名称
    private final String[] menu_toolbar_name_array = { "主页", "自选", "资讯", "交易",
            "更多", };
    // 菜单图标
    private final int[] menu_toolbar_image_array = { R.drawable.home,
            R.drawable.zixuan, R.drawable.info, R.drawable.trade,
            R.drawable.more, };

    /**
     * Maps each column header of the latest quote reply to its value. When it is empty, no fund is
     * loaded and the confirm button refuses to continue.
     */
    private Hashtable<String, String> tradeInfo;

    /**
     * 构造方法
     */
    public TradeFundDividendActivity() {
        tradeInfo = new Hashtable<String, String>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing extras leave the defaults in place. A bundle without a "userName" or "password"
        // key makes that field null.
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            userType = bundle.getInt("userType");
            userName = bundle.getString("userName");
            password = bundle.getString("password");
        }
        setContentView(R.layout.trade_funddividend_layout);
        m_TradeOper = new TradeOper();
        m_TradeOper.setPackType("R");

        backLogo = (ImageView) findViewById(R.id.backLogo);
        queryLogo = (ImageView) findViewById(R.id.queryLogo);
        // The OnTouchListener passed here is this activity, so the onTouch handling is inherited.
        backLogo.setOnTouchListener(this);
        queryLogo.setOnTouchListener(this);

        // 设置title
        titleView = (TextView) findViewById(R.id.TitleText);
        titleView.setText("基金分红设置");

        fundCodeET = (EditText) findViewById(R.id.fundCodeET);
        fundNameTV = (TextView) findViewById(R.id.fundNameTV);
        fundNetTV = (TextView) findViewById(R.id.fundNetTV);
        dividendSpinner = (Spinner) findViewById(R.id.dividendsSpinner);
        selectButton = (Button) findViewById(R.id.selectButton);
        confirm = (Button) findViewById(R.id.confirm);
        cancle = (Button) findViewById(R.id.cancle);

        selectButton.setOnClickListener(this);
        confirm.setOnClickListener(this);
        cancle.setOnClickListener(this);

        // 设置基金代码输入框最多输入6位字符
        fundCodeET.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
                6) });
        // The length filter caps input at six characters, so reaching length six is the watcher's
        // cue to request a quote.
        fundCodeET.addTextChangedListener(watcher);

        // 设置分红下拉框
        ArrayList<String> sellInfo = new ArrayList<String>();
        // The spinner position later indexes dividendWay and is sent as the method number, so the
        // list order must match the array.
        for (int i = 0; i < dividendWay.length; i++) {
            sellInfo.add(dividendWay[i]);
        }
        ArrayAdapter<String> adp = new ArrayAdapter<String>(this,
                R.layout.my_simple_spinner_item, sellInfo);
        adp.setDropDownViewResource(R.layout.my_simple_spinner_dropdown_item);
        dividendSpinner.setAdapter(adp);

        // 其它菜单
        initPopupMenu();
        toolbarGrid = (GridView) findViewById(R.id.GridView_toolbar);
        toolbarGrid.setBackgroundResource(R.drawable.bottom_bg);
        toolbarGrid.setNumColumns(5);
        toolbarGrid.setGravity(Gravity.CENTER);
        toolbarGrid.setHorizontalSpacing(5);
        toolbarGrid.setAdapter(getMenuAdapter(menu_toolbar_name_array,
                menu_toolbar_image_array));
        toolbarGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Each navigation item starts HomeViewActivity and finishes this screen. Positions
                // 1 to 3 also call OnAction on the static HomeViewActivity.HomeInstance right
                // after startActivity, so they depend on that instance already being set. Position
                // 0 only starts the activity.
                if (position == 0) { // 首页
                    Intent intent = new Intent();
                    intent.setClass(TradeFundDividendActivity.this,
                            HomeViewActivity.class);
                    startActivity(intent);
                    finish();
                } else if (position == 1) { // 自选
                    Intent intent = new Intent();
                    intent.setClass(TradeFundDividendActivity.this,
                            HomeViewActivity.class);
                    startActivity(intent);
                    HomeViewActivity.HomeInstance.OnAction(null, 1, 2);
                    finish();
                } else if (position == 2) { // 资讯
                    Intent intent = new Intent();
                    intent.setClass(TradeFundDividendActivity.this,
                            HomeViewActivity.class);
                    startActivity(intent);
                    HomeViewActivity.HomeInstance.OnAction(null, 1, 0);
                    finish();
                } else if (position == 3) { // 交易
                    Intent intent = new Intent();
                    intent.setClass(TradeFundDividendActivity.this,
                            HomeViewActivity.class);
                    startActivity(intent);
                    HomeViewActivity.HomeInstance.OnAction(null, 1, 1);
                    finish();
                } else if (position == 4) { // 更多
                    if (popup != null) {
                        if (popup.isShowing()) {
                            popup.dismiss();
                        } else {
                            // Gravity.BOTTOM with a y offset equal to the toolbar height places
                            // the popup's bottom edge just above the toolbar. For example, an
                            // 80-pixel toolbar lifts the popup 80 pixels from the bottom of the
                            // window.
                            int pos = toolbarGrid.getHeight();
                            popup.showAtLocation(
                                    findViewById(R.id.scrollView),
                                    Gravity.BOTTOM, 0, pos);
                        }
                    }
                }
            }
        });

        // Posts an empty message to reinitControlHandler, declared outside this class, for every
        // screen type except "WVAG".
        if (!AppInfo.SCREEN_TYPE.equals("WVAG")) {
            Message ms = new Message();
            reinitControlHandler.sendMessage(ms);
        }

    }

    // 更多
    private void initPopupMenu() {
        // Builds the "more" popup: a four-column grid inside a vertical LinearLayout, which is the
        // only child of a ViewFlipper wrapped in a PopupWindow.
        mViewFlipper = new ViewFlipper(this);
        mLayout = new LinearLayout(this);
        mLayout.setOrientation(LinearLayout.VERTICAL);
        mGridView = new GridView(this);
        mGridView.setLayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        mGridView.setSelector(R.drawable.toolbar_menu_item); // 设置选中项的样式
        mGridView.setNumColumns(4);
        mGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        mGridView.setVerticalSpacing(10);
        mGridView.setHorizontalSpacing(10);
        mGridView.setPadding(10, 10, 10, 10);
        mGridView.setGravity(Gravity.CENTER);
        String moreList[] = { "全球市场", "客户服务", "我的空间", "综合选股" };
        int moreListImg[] = { R.drawable.zhanghuzhenduan,
                R.drawable.service_center, R.drawable.my_space,
                R.drawable.zonghexuangu, };
        mGridView.setAdapter(getMenuAdapter(moreList, moreListImg));
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Each item opens the home activity with its own OnAction argument, then dismisses
                // the popup before finishing so the window is not left attached.
                if (position == 0) { // 全球市场
                    Intent intent = new Intent();
                    intent.setClass(TradeFundDividendActivity.this,
                            HomeViewActivity.class);
                    startActivity(intent);
                    HomeViewActivity.HomeInstance.OnAction(null, 1, 4);
                    popup.dismiss();
                    finish();
                }
                if (position == 1) { // 客户服务
                    Intent intent = new Intent();
                    intent.setClass(TradeFundDividendActivity.this,
                            HomeViewActivity.class);
                    startActivity(intent);
                    HomeViewActivity.HomeInstance.OnAction(null, 1, 5);
                    popup.dismiss();
                    finish();
                }
                if (position == 2) { // 我的空间
                    Intent intent = new Intent();
                    intent.setClass(TradeFundDividendActivity.this,
                            HomeViewActivity.class);
                    startActivity(intent);
                    HomeViewActivity.HomeInstance.OnAction(null, 1, 6);
                    popup.dismiss();
                    finish();
                }
                if (position == 3) { // 综合选股
                    Intent intent = new Intent();
                    intent.setClass(TradeFundDividendActivity.this,
                            HomeViewActivity.class);
                    startActivity(intent);
                    HomeViewActivity.HomeInstance.OnAction(null, 1, 3);
                    popup.dismiss();
                    finish();
                }
            }
        });
        this.mLayout.addView(mGridView);
        mViewFlipper.addView(mLayout);
        mViewFlipper.setFlipInterval(60000);
        popup = new PopupWindow(mViewFlipper,
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        popup.setBackgroundDrawable(this.getResources().getDrawable(
                R.drawable.menu_bg));
        // A focusable popup receives key events such as Back while it is shown.
        popup.setFocusable(true);
        popup.update();
    }

    @Override
    public void OnAction(BaseControl self, int type, Object arg) {

    }

    @Override
    /**
     * 数据接收
     */
    public void receiveData(TradeHead tradeHead,
            TradeResultBodyPackBase tradeResultBodyPackBase) {
        // Chooses the branch by the type of the last request issued through m_TradeOper, not by
        // anything read from the reply.
        int index = m_TradeOper.getCurTradeOperType();
        String headCode = null;
        String msgCode = null;
        String sData[][] = null;
        if (tradeResultBodyPackBase != null) {
            headCode = tradeResultBodyPackBase.m_sResultCode;
            msgCode = tradeResultBodyPackBase.m_sResultMsg;
            sData = tradeResultBodyPackBase.m_sData;
            // When the reply carries no table, the result message is split on NUL characters into
            // a single row. A split with fewer than two parts is treated as no data.
            if (sData == null) {
                sData = new String[1][1];
                sData[0] = StringTools.split(msgCode, "\0");
                if (sData[0] != null && sData[0].length < 2) {
                    sData = null;
                }
            }
        }
        switch (index) {
        case 4118: // 请求基金信息返回
            // The wait dialog is closed before checking the code, so it goes away on both success
            // and error.
            closeWait();
            // Any result code other than "0000" is shown as an error using the server's message.
            if (!headCode.equals("0000")) {
                showError(msgCode);
            } else {
                if (sData != null) {
                    try {
                        // fundInfo is written here and read later by updateController once the
                        // posted message is handled.
                        fundInfo = sData;
                        Message ms = new Message();
                        updateController.sendMessage(ms);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            break;
        case 4121:// 基金分红设置返回
            closeWait();
            if (!headCode.equals("0000")) {
                showError(msgCode);
            } else {
                try {
                    // On success the form is cleared, and the server's message is still sent
                    // through showError so the user sees it in an alert.
                    clean();
                    if (msgCode != null) {
                        showError(msgCode);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            break;

        }
    }

    /**
     * Row 0 holds column headers, and each later row holds values in the same column order.
     */
    private String[][] fundInfo;

    Handler updateController = new Handler() {
        @Override
        public void handleMessage(Message ms) {
            // A message whose obj is "clean" resets the form, and any other message rebuilds
            // tradeInfo from fundInfo. Example: {{"基金名称","基金净值"},{"X","1.02"}} first puts both
            // headers with "" and then maps 基金名称 to X and 基金净值 to 1.02. With several data rows,
            // the last row's values win.
            if (!"clean".equals(ms.obj)) {
                tradeInfo.clear();
                for (int i = 0; i < fundInfo.length; i++) {
                    String a[] = fundInfo[i];
                    for (int j = 0; j < a.length; j++) {
                        if (i < 1) {
                            tradeInfo.put(a[j], "");
                        } else {
                            tradeInfo.put(fundInfo[0][j], a[j]);
                        }
                    }
                }
                if (tradeInfo != null && tradeInfo.size() > 0) {
                    fundNameTV.setText(tradeInfo.get("基金名称"));
                    companyId = tradeInfo.get("基金公司代码");
                    fundNetTV.setText(tradeInfo.get("基金净值"));
                }
            } else {
                // Setting the code to "" fires the watcher. If a quote had been requested, its
                // resetFlag is true, so it also cancels the network call and clears tradeInfo. The
                // length is then zero, so no new request starts.
                m_TradeOper.cancelNet();
                fundCodeET.setText("");
                fundNameTV.setText("");
                fundNetTV.setText("");
            }
        }
    };

    /**
     * 清空显示内容 *
     */
    private void clean() {
        // fundInfo is dropped here, and the clean branch of the handler never reads it.
        fundInfo = null;
        Message ms = new Message();
        ms.obj = "clean";
        updateController.sendMessage(ms);
    }

    @Override
    public void timeOut() {

    }

    @Override
    public void cancel() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // Hides the soft keyboard and opens the query screen in fund-share mode, tagged
        // "dividendSelect" and carrying the credentials. The chosen code comes back in
        // onActivityResult.
        case R.id.selectButton:
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            Intent intent = new Intent();
            Bundle b = new Bundle();
            b.putInt("index", TradeQueryResultActivity.FUND_SHARE_QUERY);
            b.putString("sell&buy", "dividendSelect");
            b.putInt("userType", userType);
            b.putString("userName", userName);
            b.putString("password", password);
            intent.putExtras(b);
            intent.setClass(this, TradeQueryResultActivity.class);
            startActivityForResult(intent, REQUEST_0);
            break;
        case R.id.confirm:
            StringBuffer sb = new StringBuffer();
            String fundName = tradeInfo.get("基金名称");
            // A blank or absent fund name means no quote has loaded for the current code, so the
            // order is not offered.
            if (fundName == null || fundName.trim().length() < 1) {
                showAlertDialog("请输入正确的基金代码");
            } else {
                // The same spinner position that picks the text shown here is sent by
                // requestOrderData.
                int pos = dividendSpinner.getSelectedItemPosition();
                String way = dividendWay[pos];
                sb.append("基金操作：分红设置");
                sb.append("\n基金代码：" + fundCodeET.getText().toString());
                sb.append("\n基金名称：" + fundNameTV.getText());
                sb.append("\n设置分红方式：" + way);
                showConfirmDialog("请确认您的操作", sb.toString());
            }
            break;
        case R.id.cancle:
            finish();
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent intent) {
        // Only a RESULT_OK reply with data is used. Codes shorter than six digits are left-padded
        // with zeros, so "1234" gives less = 2 and becomes "00" + "1234" = "001234". Putting that
        // in the field fires the watcher, which requests the quote.
        if (intent != null) {
            String fundCode;
            switch (resultCode) {
            case RESULT_OK:
                fundCode = intent.getExtras().getString("fundCode");
                if (fundCode.length() < 6) {
                    int less = 6 - fundCode.length();
                    fundCode = "000000".substring(0, less).concat(fundCode);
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
     * Confirming records RESULT_OK and sends the dividend request, while cancelling records
     * RESULT_CANCELED. The screen stays open either way.
     */
    public void showConfirmDialog(String title, String message) {
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        setResult(RESULT_OK);
                        requestOrderData();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        setResult(RESULT_CANCELED);
                    }
                }).show();
    }

    private TextWatcher watcher = new TextWatcher() {
        // resetFlag is true once a six-character code has triggered a request. Example: typing the
        // sixth digit requests a quote and sets the flag. Deleting a digit then cancels the
        // request, clears the fund fields and resets the flag without a new request. Retyping the
        // digit requests the quote again.
        boolean resetFlag = false;

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
            if (resetFlag) {
                m_TradeOper.cancelNet();
                tradeInfo.clear();
                fundNameTV.setText("");
                fundNetTV.setText("");
            }
            resetFlag = false;
            if (s.length() == 6) {
                // Each new code resets the dividend choice to the first entry.
                dividendSpinner.setSelection(0);
                requestQuote();
                resetFlag = true;
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * 请求数据
     */
    private void requestOrderData() {
        // Shows the wait dialog and cancels any pending request before sending the company id,
        // code and spinner position, with this activity as the callback. An exception is only
        // printed.
        showWaiting();
        m_TradeOper.cancelNet();
        try {
            int pos = dividendSpinner.getSelectedItemPosition();
            m_TradeOper.AskFundDividenMethod(userType, userName, password,
                    companyId, fundCodeET.getText().toString(), pos, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 基金报价 *
     */
    private void requestQuote() {
        showWaiting();
        // Cancels any request still in flight so that a reply for an older code does not arrive
        // after this one is sent.
        m_TradeOper.cancelNet();
        String fundCode = fundCodeET.getText().toString();
        m_TradeOper.AskFundRequest(userType, userName, password, "", fundCode,
                0, 0, this);
    }

    /**
     * 显示等待 *
     */
    public void showWaiting() {
        // Shows an indeterminate progress dialog that the user can cancel, stored in dialog, which
        // is declared outside this class.
        dialog = ProgressDialog.show(this, "", "正在请求数据...", true, true);
    }

    private Handler showErrorHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The alert is built when this handler processes the message, not on the thread that
            // called showError.
            showAlertDialog(msg.obj.toString());
        }
    };

    /**
     * 显示错误信息 *
     */
    private void showError(String info) {
        // receiveData reports errors through here, so its alerts are posted as messages instead of
        // being shown directly.
        Message msg = new Message();
        msg.obj = info;
        showErrorHandler.sendMessage(msg);
    }

    @Override
    protected void reinitControlsSize() {
        // Sets the title bar height in pixels for three named screen types. Any other type keeps
        // the height from the layout.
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
}
