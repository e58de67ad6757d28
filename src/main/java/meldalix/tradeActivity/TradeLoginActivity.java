/*
 * Drives the brokerage trading login screen. It builds the account-type and security-type pickers
 * from saved records and launch extras, asks the server for a check code, validates the typed
 * account, password and code, and sends either a normal login or a margin-credit login through a
 * TradeOper. Server replies come back through receiveData, which on success copies the returned
 * user data into static fields of the trade home, margin home and buy/sell activities, updates the
 * remembered-account records and opens the next screen. Network callbacks hand all UI work to
 * Handlers. The pack type of m_TradeOper, "R" or "M", must match the chosen account kind before
 * each request.
 */
package meldalix.tradeActivity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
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

import meldalix.tradeActivity.margin.MarginHomeActivity;

import galtatra.viewActivity.HomeViewActivity;
import galtatra.viewActivity.R;

import java.util.ArrayList;

import tradeData.TradeHead;
import tradeData.TradeOper;
import tradeData.TradeOperCallBackListener;
import tradeData.TradeRecord;
import tradeData.TradeResultBodyPackBase;

import util.StringTools;

/**
 * The Handlers below are anonymous inner classes that hold a reference to this activity; the
 * annotation silences the lint warning about that.
 */
@SuppressLint("HandlerLeak")
public class TradeLoginActivity extends TradeGTActivity implements OnClickListener, TradeOperCallBackListener, AppOper {
    /**
     * Static reference to the most recently created instance, set in onCreate and used as the
     * Context for the security-type adapters.
     */
    public static TradeLoginActivity tradeLoginInstans = null;//实例句柄

    /**
     * Kind of account that last logged in here: -1 before any login, then S_NNORMAL_ACCOUNT or
     * S_NMARGIN_ACCOUNT as set in receiveData. It is static, so it is shared across instances
     * through the accessors below.
     */
    private static int s_nCurrentAccountType = -1;

    private Spinner m_spinnerLoginType;
    private TextView m_textViewLoginType;

    private EditText accET;
    private EditText pwdET;
    private EditText checkET;
    private TextView securityType;
    /**
     * Its checked state decides, after a successful login, whether the account name is stored or a
     * record is deleted.
     */
    private CheckBox saveAccFlag;
    public TextView checkCodeText;
    /**
     * Account-type spinner; its selected position indexes userType to pick the numeric user type
     * sent with a normal login and saved afterwards.
     */
    Spinner accType;
    /**
     * Chooses between check code and dynamic token; mySecurityTypeListener turns its position into
     * bIsSecuredByCheckCode.
     */
    Spinner secuType;

    /**
     * 界面是否在前台
     */
    private boolean isShow = true;

    private ViewFlipper mViewFlipper;

    private LinearLayout mLayout;

    private GridView mGridView;

    private GridView toolbarGrid;

    private PopupWindow popup;

    /**
     * Toolbar labels and the icons in menu_toolbar_image_array are matched by index, so both
     * arrays must keep the same length and order; the toolbar click handler relies on positions 0
     * to 4.
     */
    String[] menu_toolbar_name_array = {"主页", "自选", "资讯", "交易", "更多"};

    int[] menu_toolbar_image_array = {R.drawable.home, R.drawable.zixuan,
            R.drawable.info, R.drawable.trade, R.drawable.more};
    /**
     * Numeric user types sent with a normal login, indexed by the account-type spinner position;
     * for example position 3 sends 3. m_strNormalUserArray has five labels, so only positions 0 to
     * 4 are offered.
     */
    private final int userType[] = {0, 1, 2, 3, 4, 12, 13, 14};

    /**
     * Values for s_nCurrentAccountType. isNormalAccount and isMarginAccount compare against the
     * literals 0 and 1, so these numbers must stay as they are.
     */
    public static final int S_NNOACCOUNT_LOGIN = -1;
    public static final int S_NNORMAL_ACCOUNT = 0;
    public static final int S_NMARGIN_ACCOUNT = 1;

    /**
     * Labels for the account-type spinner in normal mode; the margin list has a single entry, so
     * margin mode always sits at position 0.
     */
    private final String m_strNormalUserArray[] = {"资金账户", "上海A股", "深圳A股", "上海B股", "深圳B股"};
    private final String m_strMarginUserArray[] = {"资金账户"};
    /**
     * Security choices: position 0 is the check code and position 1 the dynamic token, matching
     * the branches in mySecurityTypeListener. Margin mode offers only the check code.
     */
    private final String secrityTypeStr[] = {"验证码", "动态令牌"};
    private final String marginSecurityType[] = {"验证码"};

    // 用户界面选择项索引
    int tradeTypeIndex;

    // 安全控制方式是否为验证码（否则为动态口令）
    Boolean bIsSecuredByCheckCode = true;


    // 用户名
    private String userName = "";

    // 密码
    private String password = "";

    // 当前用户类型
    String curUserType = "";

    // 股票代码
    String stockCode = "";

    // 券商信息
    String secomName = "";

    // 行业标识
    String businesstag = "";
    // 营业部信息
    String departmentName = "";
    // 营业部ID
    String departmentId = "";

    // 验证码标识
    boolean checkCodeFlag = true;

    // 是否已经获取了验证码
    boolean isChecked = false;

    // 是否记住账号
    private String savaAcc = "";

    /**
     * Labels for the login-type spinner; position 0 selects a normal account and any other
     * position selects a margin account.
     */
    private final String m_strloginTypeArray[] = {"普通证券账户", "融资融券信用账户"};
    /**
     * These two flags decide which login request onClick sends and which records receiveData
     * writes. The spinner listener always sets them to opposite values, but launch extras may set
     * both or neither.
     */
    private boolean m_bIsMarginUser = false;
    private boolean m_bIsNormalUser = true;

    // 上一个界面
    private String m_strPrePage = "";


    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fresh TradeOper for this screen; its pack type is set below from the saved login type
        // or the extras, and the spinner listener switches it later.
        m_TradeOper = new TradeOper();

        isShow = true;
        setContentView(R.layout.trade_login_layout);
        tradeLoginInstans = this;

        tradeTypeIndex = -1;

        m_spinnerLoginType = (Spinner) findViewById(R.id.spinnerLoginType);
        ArrayList<String> m_arrayListloginTypeInfo = new ArrayList<String>();
        for (int i = 0; i < m_strloginTypeArray.length; i++) {
            m_arrayListloginTypeInfo.add(m_strloginTypeArray[i]);
        }
        ArrayAdapter<String> m_arrayAdaterLoginType = new ArrayAdapter<String>(this, R.layout.my_simple_spinner_item, m_arrayListloginTypeInfo);
        m_arrayAdaterLoginType.setDropDownViewResource(R.layout.my_simple_spinner_dropdown_item);
        m_spinnerLoginType.setAdapter(m_arrayAdaterLoginType);

        // The saved login-type index selects the spinner entry and the pack type. For example, a
        // record of "1" selects the margin entry and gives pack type "M", while "0" gives "R". The
        // record must hold a number for parseInt to succeed.
        String a_strUserType = TradeRecord.getInstance().getRecord(TradeRecord.RECORD_USERLOGIN_TYPE);
        if (a_strUserType != null && a_strUserType.trim().length() > 0) {
            int a_nUserType = Integer.parseInt(a_strUserType);
            m_spinnerLoginType.setSelection(a_nUserType);
            m_TradeOper.setPackType(a_nUserType == 0 ? "R" : "M");
        }

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();

        // Launch extras override the fields one by one; a missing key resets the field to empty
        // (or -1 for tradeType), so the field initializers never carry through.
        if (bundle != null) {
            if (bundle.containsKey("tradeType")) {
                // tradeType decides where a successful login leads: 0 or 1 opens the buy/sell
                // screen with that index, and a negative value opens the trade or margin home
                // screen.
                tradeTypeIndex = bundle.getInt("tradeType");
            } else {
                tradeTypeIndex = -1;
            }

            if (bundle.containsKey("stockCode")) {
                stockCode = bundle.getString("stockCode");
            } else {
                stockCode = "";
            }

            if (bundle.containsKey("curUserType")) {
                curUserType = bundle.getString("curUserType");
            } else {
                curUserType = "";
            }

            if (bundle.containsKey("userName")) {
                userName = bundle.getString("userName");
            } else {
                userName = "";
            }

            if (bundle.containsKey("secomName")) {
                secomName = bundle.getString("secomName");
            } else {
                secomName = "";
            }

            if (bundle.containsKey("businesstag")) {
                businesstag = bundle.getString("businesstag");
            } else {
                businesstag = "";
            }

            if (bundle.containsKey("departmentName")) {
                departmentName = bundle.getString("departmentName");
            } else {
                departmentName = "";
            }

            if (bundle.containsKey("departmentId")) {
                departmentId = bundle.getString("departmentId");
            } else {
                departmentId = "";
            }

            if (bundle.containsKey("savaAcc")) {
                savaAcc = bundle.getString("savaAcc");
            } else {
                savaAcc = "";
            }

            // getBoolean returns false when the key is absent. If both flags are true, the normal
            // branch runs last, so the label reads normal and the pack type ends as "R".
            m_bIsMarginUser = bundle.getBoolean("marginUser");
            m_bIsNormalUser = bundle.getBoolean("normalUser");
            if (m_bIsMarginUser) {
                ((TextView) findViewById(R.id.loginTypeTextView)).setText("信用证券账户登录");
                m_TradeOper.setPackType("M");
            }
            if (m_bIsNormalUser) {
                ((TextView) findViewById(R.id.loginTypeTextView)).setText("普通证券账户登录");
                m_TradeOper.setPackType("R");
            }

            // When the caller fixed the account kind, the login-type spinner is hidden so the user
            // cannot switch it.
            if (m_bIsMarginUser || m_bIsNormalUser) {
                findViewById(R.id.spinnerLoginType).setVisibility(View.GONE);
            }
            else {
                findViewById(R.id.spinnerLoginType).setVisibility(View.VISIBLE);
            }

            if (bundle.containsKey("prePage")) {
                m_strPrePage = bundle.getString("prePage");
            } else {
                // Only a bundle without prePage gets "homePage"; with no bundle at all the field
                // stays empty. In both cases onKeyDown uses the superclass handling.
                m_strPrePage = "homePage";
            }
        }

        // 切换登录账户类型
        m_spinnerLoginType.setOnItemSelectedListener(new OnItemSelectedListener() {
            // Rebuilds the form for the chosen login type. It clears the account field, refills it
            // from the remembered-account record of that type, swaps the account and security
            // lists, sets the pack type and requests a new check code. Spinner delivers this
            // callback after layout rather than during setOnItemSelectedListener, so it also runs
            // once for the initial selection, and the views looked up later in onCreate are
            // already assigned by then.
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                accET.setText("");
                boolean saveFlag;
                String[] a_strUsrTypeArray;
                String[] securityTypeSelect;
                if (position == 0) {
                    savaAcc = TradeRecord.getInstance().getRecord(TradeRecord.RECORD_TYPE_NORALSAVEFLAG);
                    // The save-flag record holds "true" or "false"; Boolean.parseBoolean treats
                    // null and any other text as false.
                    saveFlag = Boolean.parseBoolean(savaAcc);
                    if (saveFlag) {
                        accET.setText(TradeRecord.getInstance().getRecord(TradeRecord.RECORD_TYPE_USERNAME));
                    }
                    a_strUsrTypeArray = m_strNormalUserArray;
                    securityTypeSelect = secrityTypeStr;
                    m_bIsNormalUser = true;
                    m_bIsMarginUser = false;
                    m_TradeOper.setPackType("R");

                    // isChecked is cleared right after this, so while checkCodeFlag is true every
                    // change of login type asks the server for a new check code.
                    if (!isChecked && checkCodeFlag) {
                        requestData();
                        isChecked = true;
                    }
                    isChecked = false;
                    // The password is cleared on every switch, so the user retypes it for the new
                    // account kind.
                    pwdET.setText("");
                }
                else {
                    savaAcc = TradeRecord.getInstance().getRecord(TradeRecord.RECORD_TYPE_MARGINSAVEFLAG);
                    saveFlag = Boolean.parseBoolean(savaAcc);
                    if (saveFlag) {
                        accET.setText(TradeRecord.getInstance().getRecord(TradeRecord.RECORD_MARGIN_USERNAME));
                    }
                    a_strUsrTypeArray = m_strMarginUserArray;
                    securityTypeSelect = marginSecurityType;
                    m_bIsNormalUser = false;
                    m_bIsMarginUser = true;
                    m_TradeOper.setPackType("M");

                    if (!isChecked && checkCodeFlag) {
                        requestData();
                        isChecked = true;
                    }
                    isChecked = false;
                    pwdET.setText("");
                }

                accType = (Spinner) findViewById(R.id.spinnerAcc);
                ArrayList<String> accInfo = new ArrayList<String>();
                for (int i = 0; i < a_strUsrTypeArray.length; i++) {
                    accInfo.add(a_strUsrTypeArray[i]);
                }
                ArrayAdapter<String> allKAdp = new ArrayAdapter<String>(TradeLoginActivity.this, R.layout.my_simple_spinner_item, accInfo);
                allKAdp.setDropDownViewResource(R.layout.my_simple_spinner_dropdown_item);
                accType.setAdapter(allKAdp);

                // Margin logins always use user type 0; normal logins restore the last saved type
                // and fall back to "0" when none was saved.
                if (m_bIsMarginUser)
                {
                    curUserType = "0";
                }
                else {
                    curUserType = TradeRecord.getInstance().getRecord(TradeRecord.RECORD_TYPE_USERTYPE);
                }
                if (curUserType == null || curUserType.trim().length() < 1)
                    curUserType = "0";

                // Finds the spinner position whose userType value equals the stored type; for
                // example "2" selects position 2. With no match, the spinner keeps its adapter
                // default, position 0.
                for (int i = 0; i < userType.length; i++) {
                    if (userType[i] == Integer.parseInt(curUserType)) {
                        accType.setSelection(i, true);
                        break;
                    }
                }

                secuType = (Spinner) findViewById(R.id.spinnerSecurity);
                secuType.setOnItemSelectedListener(mySecurityTypeListener);
                ArrayList<String> secuInfo = new ArrayList<String>();
                for (int i = 0; i < securityTypeSelect.length; i++) {
                    secuInfo.add(securityTypeSelect[i]);
                }
                // The Context is tradeLoginInstans, which refers to this activity once onCreate
                // has run.
                ArrayAdapter<String> allSecuTypeAdp = new ArrayAdapter<String>(tradeLoginInstans, R.layout.my_simple_spinner_item, secuInfo);
                allSecuTypeAdp.setDropDownViewResource(R.layout.my_simple_spinner_dropdown_item);
                secuType.setAdapter(allSecuTypeAdp);
                // Resetting to position 0 makes mySecurityTypeListener switch back to check-code
                // mode, which is the only choice the margin list offers.
                secuType.setSelection(0);

                securityType = (TextView) findViewById(R.id.securityType);
                // The checkbox mirrors the saved flag of the newly selected account kind.
                saveAccFlag.setChecked(saveFlag);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // 当前用户类型
        if (m_bIsMarginUser)
        {
            // The same user-type rule as in the spinner listener, applied once at start so the
            // account spinner below can be positioned right away.
            curUserType = "0";
        }
        else {
            curUserType = TradeRecord.getInstance().getRecord(TradeRecord.RECORD_TYPE_USERTYPE);
        }
        if (curUserType == null || curUserType.trim().length() < 1)
            curUserType = "0";

        // 券商信息
        if (secomName == null || secomName.trim().length() < 1)
            secomName = TradeRecord.getInstance().getRecord(TradeRecord.RECORD_TYPE_BROKERNAME);

        // 行业标识
        if (businesstag == null || businesstag.trim().length() < 1)
            businesstag = TradeRecord.getInstance().getRecord(TradeRecord.RECORD_TYPE_SELECTDEPARTMENTFLAG);

        // 营业部信息
        if (departmentName == null || departmentName.trim().length() < 1)
            departmentName = TradeRecord.getInstance().getRecord(TradeRecord.RECORD_TYPE_DEPARTMENTNAME);

        // 营业部ID
        if (departmentId == null || departmentId.trim().length() < 1) {
            // Empty broker, tag, department-name and department-id values fall back to the saved
            // records. The id also falls back to "000000", which onClick treats as no department
            // selected.
            departmentId = TradeRecord.getInstance().getRecord(TradeRecord.RECORD_TYPE_DEPARTMENTCODE);

            if (departmentId == null || departmentId.trim().length() < 1) {
                departmentId = "000000";
            }
        }

        // The remembered-account flag is read from the margin or the normal record, depending on
        // the mode, and defaults to "false", so the checkbox starts unchecked when nothing was
        // saved.
        if (savaAcc == null || savaAcc.trim().length() < 1) {
            if (m_bIsMarginUser) {
                savaAcc = TradeRecord.getInstance().getRecord(TradeRecord.RECORD_TYPE_MARGINSAVEFLAG);
            }
            else {
                savaAcc = TradeRecord.getInstance().getRecord(TradeRecord.RECORD_TYPE_NORALSAVEFLAG);
            }
            if (savaAcc == null || savaAcc.trim().length() < 1)
                savaAcc = "false";
        }

        TradeHead.DepartmentId = departmentId;

        businesstag = "0";
        Button btnConfirm = (Button) findViewById(R.id.confirm);
        btnConfirm.setOnClickListener(this);
        Button btnCancle = (Button) findViewById(R.id.cancle);
        btnCancle.setOnClickListener(this);

        checkCodeText = (TextView) findViewById(R.id.checkCodeText);
        // Tapping the code text fetches a new check code. Unlike requestData alone, it alerts the
        // user when no trade address is set.
        checkCodeText.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (AppInfo.ADD_Trade == null || AppInfo.ADD_Trade.trim().length() < 1) {
                    errorReport("交易地址异常，请联系客服！");
                    return;
                } else {
                    requestData();
                }
            }
        });

        accET = (EditText) findViewById(R.id.accEditText);
        pwdET = (EditText) findViewById(R.id.pwdEditText);
        checkET = (EditText) findViewById(R.id.securityEditText);

        saveAccFlag = (CheckBox) findViewById(R.id.recordAcc);
        // 是否记住账号
        boolean saveFlag = Boolean.parseBoolean(savaAcc);

        // The account field is prefilled only for the mode whose flag is set; with neither flag
        // set, nothing is filled.
        saveAccFlag.setChecked(saveFlag);
        if (saveFlag) {
            if (m_bIsMarginUser) {
                accET.setText(TradeRecord.getInstance().getRecord(TradeRecord.RECORD_MARGIN_USERNAME));
            }
            else {
                if (m_bIsNormalUser) {
                    accET.setText(TradeRecord.getInstance().getRecord(TradeRecord.RECORD_TYPE_USERNAME));
                }
            }
        }

        // The lists start in normal mode and switch to the margin lists only when the margin flag
        // came in through the extras.
        String a_strUserTypeArray[] = m_strNormalUserArray;
        String a_strSecurityTypeArray[] = secrityTypeStr;
        if (m_bIsMarginUser) {
            a_strUserTypeArray = m_strMarginUserArray;
            a_strSecurityTypeArray = marginSecurityType;
        }
        accType = (Spinner) findViewById(R.id.spinnerAcc);
        ArrayList<String> accInfo = new ArrayList<String>();
        for (int i = 0; i < a_strUserTypeArray.length; i++) {
            accInfo.add(a_strUserTypeArray[i]);
        }
        ArrayAdapter<String> allKAdp = new ArrayAdapter<String>(this, R.layout.my_simple_spinner_item, accInfo);
        allKAdp.setDropDownViewResource(R.layout.my_simple_spinner_dropdown_item);
        accType.setAdapter(allKAdp);

        // curUserType is already non-empty here; it must parse as an integer, and a value missing
        // from userType leaves the spinner at position 0.
        for (int i = 0; i < userType.length; i++) {
            if (userType[i] == Integer.parseInt(curUserType)) {
                accType.setSelection(i, true);
                break;
            }
        }

        securityType = (TextView) findViewById(R.id.securityType);
        secuType = (Spinner) findViewById(R.id.spinnerSecurity);
        secuType.setOnItemSelectedListener(mySecurityTypeListener);
        ArrayList<String> secuInfo = new ArrayList<String>();
        for (int i = 0; i < a_strSecurityTypeArray.length; i++) {
            secuInfo.add(a_strSecurityTypeArray[i]);
        }
        ArrayAdapter<String> allSecuTypeAdp = new ArrayAdapter<String>(tradeLoginInstans, R.layout.my_simple_spinner_item, secuInfo);
        allSecuTypeAdp.setDropDownViewResource(R.layout.my_simple_spinner_dropdown_item);
        secuType.setAdapter(allSecuTypeAdp);
        secuType.setSelection(0);

        // backLogo, queryLogo, titleView and dialog are not declared in this class, so they come
        // from TradeGTActivity; this activity is registered as the touch listener for the two
        // logos.
        backLogo = (ImageView) findViewById(R.id.backLogo);
        backLogo.setOnTouchListener(this);
        queryLogo = (ImageView) findViewById(R.id.queryLogo);
        queryLogo.setOnTouchListener(this);
        titleView = (TextView) findViewById(R.id.TitleText);
        titleView.setText("委托交易");

        // The popup must exist before the toolbar handler runs, because toolbar position 4 toggles
        // it.
        initPopupMenu();

        toolbarGrid = (GridView)findViewById(R.id.GridView_toolbar);
        toolbarGrid.setBackgroundResource(R.drawable.bottom_bg);
        // Five columns match the five toolbar labels.
        toolbarGrid.setNumColumns(5);
        toolbarGrid.setGravity(Gravity.CENTER);
        toolbarGrid.setHorizontalSpacing(5);
        toolbarGrid.setAdapter(getMenuAdapter(menu_toolbar_name_array, menu_toolbar_image_array));

        //菜单点击响应
        toolbarGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

                if(arg2==0) {
                    Intent intent = new Intent();
                    intent.setClass(TradeLoginActivity.this, HomeViewActivity.class);
                    startActivity(intent);
                    finish();
                }
                else if(arg2==1) {
                    Intent intent = new Intent();
                    intent.setClass(TradeLoginActivity.this, HomeViewActivity.class);
                    startActivity(intent);
                    HomeViewActivity.HomeInstance.OnAction(null, 1, 2);
                    finish();
                }
                else if(arg2==2) {
                    Intent intent = new Intent();
                    intent.setClass(TradeLoginActivity.this, HomeViewActivity.class);
                    startActivity(intent);
                    HomeViewActivity.HomeInstance.OnAction(null, 1, 0);
                    finish();
                }

                if(arg2==4) {
                    if(popup!=null){
                        if(popup.isShowing()){
                            popup.dismiss();
                        }else{
                            // The popup is anchored at the bottom with a y offset equal to the
                            // toolbar height, so it opens just above the toolbar.
                            int pos = toolbarGrid.getHeight();
                            popup.showAtLocation(findViewById(R.id.scrollView), Gravity.BOTTOM, 0, pos);
                        }
                    }
                }
            }
        });

        // checkCodeFlag starts true and isChecked false, so at creation the check-code row is
        // shown and a first code is requested; the else branch hides the row when codes are not in
        // use.
        if (!isChecked && checkCodeFlag) {
            findViewById(R.id.checklinearLayout).setVisibility(View.VISIBLE);
            requestData();
            isChecked = true;
        } else {
            findViewById(R.id.checklinearLayout).setVisibility(View.GONE);
        }

        //如果没有适配则进行适配
        if (!(AppInfo.SCREEN_TYPE.equals("WVAG"))) {
            // Any screen type other than "WVAG" posts an empty message to reinitControlHandler,
            // which comes from TradeGTActivity.
            Message ms = new Message();
            reinitControlHandler.sendMessage(ms);
        }
    }

    //判断当前账户类型是否为普通账户
    public static boolean isNormalAccount() {
        // Reads the static account type written by receiveData; it stays false until a normal
        // login succeeds here or the setter changes the value.
        return s_nCurrentAccountType == 0;
    }

    //判断当前账户类型是否为两融账户
    public static boolean isMarginAccount() {
        return s_nCurrentAccountType == 1;
    }

    public static int getS_nCurrentAccountType() {
        return s_nCurrentAccountType;
    }

    /**
     * Accepts any value; isNormalAccount and isMarginAccount recognize only 0 and 1.
     */
    public static void setS_nCurrentAccountType(int sNCurrentAccountType) {
        s_nCurrentAccountType = sNCurrentAccountType;
    }

    /**
     * Asks the server for a check code; the reply reaches receiveData under operation type 4132.
     * Without a trade address it returns silently and shows no wait dialog.
     */
    private void requestData() {
        if (AppInfo.ADD_Trade == null || AppInfo.ADD_Trade.trim().length() < 1) {
            return;
        } else {
            showWaiting();
            // request验证码
            m_TradeOper.AskAuthCode("0", "4", "0", this);
        }
    }

    /**
     * Builds the overflow menu as a four-column grid, inside a LinearLayout, inside a ViewFlipper,
     * all wrapped in a focusable PopupWindow with its own background drawable.
     */
    private void initPopupMenu() {
        mViewFlipper = new ViewFlipper(this);
        mLayout = new LinearLayout(this);
        mLayout.setOrientation(LinearLayout.VERTICAL);

        mGridView = new GridView(this);
        mGridView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        mGridView.setSelector(R.drawable.toolbar_menu_item);
        mGridView.setNumColumns(4);
        mGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        mGridView.setVerticalSpacing(10);
        mGridView.setHorizontalSpacing(10);
        mGridView.setPadding(10, 10, 10, 10);
        mGridView.setGravity(Gravity.CENTER);

        String[] menuItem = {"全球市场", "客户服务", "我的空间", "综合选股"};
        int[] menuImgId = {R.drawable.zhanghuzhenduan, R.drawable.service_center, R.drawable.my_space, R.drawable.zonghexuangu};

        mGridView.setAdapter(getMenuAdapter(menuItem, menuImgId));
        mGridView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

                if (arg2 == 0) {
                    Intent intent = new Intent();
                    intent.setClass(TradeLoginActivity.this, HomeViewActivity.class);
                    startActivity(intent);
                    HomeViewActivity.HomeInstance.OnAction(null, 1, 4);
                    popup.dismiss();
                    finish();
                }

                if (arg2 == 1) {
                    Intent intent = new Intent();
                    intent.setClass(TradeLoginActivity.this, HomeViewActivity.class);
                    startActivity(intent);
                    HomeViewActivity.HomeInstance.OnAction(null, 1, 5);
                    popup.dismiss();
                    finish();
                }

                if (arg2 == 2) {
                    Intent intent = new Intent();
                    intent.setClass(TradeLoginActivity.this, HomeViewActivity.class);
                    startActivity(intent);
                    HomeViewActivity.HomeInstance.OnAction(null, 1, 6);
                    popup.dismiss();
                    finish();
                }

                if (arg2 == 3) {
                    Intent intent = new Intent();
                    intent.setClass(TradeLoginActivity.this, HomeViewActivity.class);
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
        popup = new PopupWindow(mViewFlipper, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        popup.setBackgroundDrawable(getResources().getDrawable(R.drawable.menu_bg));
        popup.setFocusable(true);
        popup.update();
    }

    /**
     * Whatever the order id and argument, this only posts an empty message, so showWait runs on
     * the main thread.
     */
    public void dispatch(int OrderID, Object arg) {
        Message msg = new Message();
        showWait.sendMessage(msg);
        return;
    }

    private void fillData() {
    }

    /**
     * A Handler made with the no-argument constructor binds to the looper of the thread that
     * creates it, which here is the main thread building the activity, so work posted from
     * callbacks runs on the UI thread. Once onPause has cleared isShow, the dialog is no longer
     * closed from here.
     */
    private Handler showWait = new Handler() {
        public void handleMessage(Message msg) {
            if (isShow) {
                fillData();
                closeWait();
            }
        }
    };

    /**
     * The text is routed through alertNoticeHandler, so the dialog appears on the UI thread
     * whichever thread reports the error.
     */
    public void errorReport(String info) {
        Message ms = new Message();
        ms.obj = info;
        alertNoticeHandler.sendMessage(ms);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // This stops showWait from touching the dialog while the screen is in the background.
        isShow = false;
    }

    public void OnAction(BaseControl self, int type, Object arg) {

    }

    public void showWaiting() {
        // An indeterminate, cancelable progress dialog, kept in the inherited dialog field.
        dialog = ProgressDialog.show(this, "", "正在请求数据...", true, true);
    }

    /**
     * Confirm validates in order: the trade address, the department (only when businesstag is
     * "1"), the account, the password, then the code or token. It stops with an alert at the first
     * failure, then shows the wait dialog and sends the login for the current mode. Cancel returns
     * to HomeViewActivity.
     */
    public void onClick(View v) {

        if (v.getId() == R.id.confirm) {
            if (AppInfo.ADD_Trade == null || AppInfo.ADD_Trade.trim().length() < 1) {
                showAlertDialog("请先选择券商！");
                return;
            }

            if ("1".equals(businesstag)) // 如果是证券行业标识为营业部的券商，必须选择营业部才能下交易
            {
                // "000000" is the fallback id set in onCreate, so it counts as no department
                // chosen.
                if (departmentId == null || departmentId.equals("") || departmentId.equals("000000")) {
                    showAlertDialog("请先选择营业部！");
                    return;
                }
            }

            String accStr = accET.getText().toString();
            String pwdStr = pwdET.getText().toString();
            String checkStr = checkET.getText().toString();

            if (accStr.trim().length() == 0) {
                showAlertDialog("账号不能为空");
                return;
            }
            if (pwdStr.trim().length() == 0) {
                showAlertDialog("密码不能为空");
                return;
            }

            if (checkCodeFlag && (checkStr.trim().length() == 0)) {
                if (bIsSecuredByCheckCode) {
                    showAlertDialog("验证码不能为空");
                } else {
                    showAlertDialog("动态口令不能为空");
                }
                return;
            }

            // 保存账号密码
            showWaiting();
            // Kept for receiveData, which saves the account name and passes both values on to the
            // next screen.
            userName = accStr;
            password = pwdStr;

            // Security mode sent to the server: "0" when no check step is used, "2" for a check
            // code and "3" for a dynamic token.
            String a_strType = "0";

            if (checkCodeFlag) {
                if (bIsSecuredByCheckCode) {
                    a_strType = "2";
                } else {
                    a_strType = "3";
                }
            }

            if (m_bIsMarginUser) {
                m_TradeOper.setPackType("M");
                // Margin logins go through AskCreditAccountMethod with user type 6, the same
                // number receiveData later passes on for margin sessions.
                m_TradeOper.AskCreditAccountMethod(6, accStr, pwdStr, a_strType, checkStr, this);
            } else {
                if (m_bIsNormalUser) {
                    m_TradeOper.setPackType("R");
                    // The spinner position picks the numeric user type; for example position 4
                    // sends 4.
                    m_TradeOper.AskLogin(userType[accType.getSelectedItemPosition()], accStr, pwdStr, a_strType, checkStr, 1, this);
                }
            }
        }

        if (v.getId() == R.id.cancle) {
            Intent intent = new Intent();
            intent.setClass(TradeLoginActivity.this, HomeViewActivity.class);
            startActivity(intent);
            finish();
        }
    }

    public void cancel() {
    }

    /**
     * Handles every server reply; the current operation type of m_TradeOper chooses the branch.
     * Login replies (4097, 4131, 4144) are parsed for two named columns, saved into static state
     * and followed by navigation. Check-code replies (4132) update the code text. A null dataPack
     * is ignored once the wait dialog is closed.
     */
    public void receiveData(TradeHead tradeHead, TradeResultBodyPackBase dataPack) {
        String headCode, msgCode, message;
        String a_strInfoData[][];
        int index = m_TradeOper.getCurTradeOperType();

        // Closed first, so every reply, failures included, removes the wait dialog.
        closeWait();

        if (dataPack != null) {
            headCode = dataPack.m_sResultCode;
            msgCode = dataPack.m_sResultMsg;
            a_strInfoData = dataPack.m_sData;

            // When the reply has no data table, the message is split on NUL characters into a
            // single row, so the parsing below still has rows to read.
            if (a_strInfoData == null) {
                a_strInfoData = new String[][]{StringTools.split(msgCode, "\0")};
            }
            switch (index) {
                case 4097: // 登录相关响应
                case 4131:
                case 4144:
                    if (headCode.equals("0000") || headCode.equals("0000")) {
                        message = "";
                        if (a_strInfoData != null) {
                            int tIndex = -1;
                            // Row 0 holds the column names. The index of the "弹出公告" column is
                            // remembered, and each later row overwrites message with its value
                            // there, so the last row wins. For the "签约服务" column, the value in row
                            // 1 is copied to TradeHomeActivity.QYXY. Example: a header
                            // {"a","弹出公告"} followed by rows {"x","hi"} and {"y","bye"} leaves
                            // message as "bye".
                            for (int i = 0; i < a_strInfoData.length; i++) {
                                String[] temp = a_strInfoData[i];
                                for (int j = 0; j < temp.length; j++) {
                                    if (i == 0) {
                                        if (temp[j].equals("弹出公告")) {
                                            tIndex = j;
                                        } else if (temp[j].equals("签约服务")) {
                                            TradeHomeActivity.QYXY = a_strInfoData[1][j];
                                        }
                                    } else if (tIndex > -1) {
                                        message = temp[tIndex];
                                    }
                                }
                            }
                        }

                        // On success the reply table becomes the session user info. Margin logins
                        // fill MarginHomeActivity and hasMarginLogin; normal logins fill
                        // TradeHomeActivity and hasLogin and also save the chosen user type. Each
                        // mode records the checkbox state under its own flag.
                        if (m_bIsMarginUser) {
                            MarginHomeActivity.m_strUserInfoArray = dataPack.m_sData;
                            AppInfo.hasMarginLogin = true;
                            s_nCurrentAccountType = S_NMARGIN_ACCOUNT;
                            TradeRecord.getInstance().addRecord(TradeRecord.RECORD_TYPE_MARGINSAVEFLAG, String.valueOf(saveAccFlag.isChecked()));
                        }
                        else {
                            if (m_bIsNormalUser) {
                                TradeHomeActivity.userInfo = dataPack.m_sData;
                                AppInfo.hasLogin = true;
                                s_nCurrentAccountType = S_NNORMAL_ACCOUNT;
                                TradeRecord.getInstance().addRecord(TradeRecord.RECORD_TYPE_NORALSAVEFLAG, String.valueOf(saveAccFlag.isChecked()));
                                TradeRecord.getInstance().addRecord(TradeRecord.RECORD_TYPE_USERTYPE, String.valueOf(userType[accType.getSelectedItemPosition()]));
                            }
                        }

                        // The buy/sell screen gets the same table in both modes.
                        TradeBuySellActivity.userInfo = dataPack.m_sData;

                        // With the checkbox ticked, the account name is stored under the record of
                        // the current mode; otherwise a record is deleted by numeric id, 9 in
                        // margin mode and 0 in normal mode.
                        if (saveAccFlag.isChecked()) {
                            if (m_bIsMarginUser) {
                                TradeRecord.getInstance().addRecord(TradeRecord.RECORD_MARGIN_USERNAME, userName);
                            }
                            else {
                                if (m_bIsNormalUser) {
                                    TradeRecord.getInstance().addRecord(TradeRecord.RECORD_TYPE_USERNAME, userName);
                                }
                            }
                        } else {
                            if (m_bIsMarginUser) {
                                TradeRecord.getInstance().deleteRecord(9);
                            }
                            else {
                                if (m_bIsNormalUser) {
                                    TradeRecord.getInstance().deleteRecord(0);
                                }
                            }
                        }

                        // A tradeTypeIndex of 0 or 1 goes to the buy/sell screen with that index,
                        // the stock code and the credentials; a negative index goes to the margin
                        // or trade home screen with the notice message. Any other value opens
                        // nothing, but finish() below still closes this screen.
                        if (tradeTypeIndex == 1 || tradeTypeIndex == 0) {
                            Intent intent = new Intent();
                            Bundle mBundle = new Bundle();
                            mBundle.putInt("buysellIndex", tradeTypeIndex);
                            mBundle.putString("userName", userName);
                            mBundle.putString("password", password);
                            mBundle.putString("stockCode", stockCode);

                            if (m_bIsMarginUser) {
                                // Margin sessions use the fixed user type 6 and carry login type
                                // "M" in the extras.
                                MarginHomeActivity.m_nUserType = 6;
                                MarginHomeActivity.m_strUserName = userName;
                                MarginHomeActivity.m_strPassword = password;
                                TradeBuySellActivity.userInfo = MarginHomeActivity.m_strUserInfoArray;
                                mBundle.putString("loginType", "M");
                                mBundle.putInt("userType", 6);
                                intent.setClass(this, TradeBuySellActivity.class);
                            }
                            else {
                                TradeHomeActivity.userType = userType[accType.getSelectedItemPosition()];
                                TradeHomeActivity.userName = userName;
                                TradeHomeActivity.password = password;
                                TradeBuySellActivity.userInfo = TradeHomeActivity.userInfo;
                                mBundle.putInt("userType", userType[accType.getSelectedItemPosition()]);
                                intent.setClass(this, TradeBuySellActivity.class);
                            }

                            intent.putExtras(mBundle);
                            startActivity(intent);
                        } else {
                            if (tradeTypeIndex < 0) {
                                Intent intent = new Intent();
                                Bundle bundle = new Bundle();
                                bundle.putString("message", message);
                                bundle.putString("userName", userName);
                                bundle.putString("password", password);

                                if (m_bIsMarginUser) {
                                    bundle.putInt("userType", 6);
                                    intent.setClass(this, MarginHomeActivity.class);
                                }
                                else {
                                    bundle.putInt("userType", userType[accType.getSelectedItemPosition()]);
                                    intent.setClass(this, TradeHomeActivity.class);
                                }
                                intent.putExtras(bundle);
                                startActivity(intent);
                            }
                        }

                        finish();
                    } else {
                        closeWait();
                        // Reply code "5015" ends handling with no alert and no new check code.
                        if (headCode.equals("5015"))
                        {
                            return;
                        }

                        // Any other failure clears the typed code and, in check-code mode,
                        // requests a new one, then shows the server message.
                        resetCheckEt();
                        if (bIsSecuredByCheckCode)
                            m_TradeOper.AskAuthCode("0", "4", "0", this);

                        Message ms = new Message();
                        ms.obj = msgCode;
                        alertNoticeHandler.sendMessage(ms);
                    }
                    break;
                case 4132: //获取验证码
                    if (headCode.equals("0000")) {
                        Message ms = new Message();
                        // Row 1, column 0 of the reply holds the code text, which is shown through
                        // requestAuthCodeHandler on the UI thread; a failed reply shows the server
                        // message instead.
                        ms.obj = a_strInfoData[1][0];
                        requestAuthCodeHandler.sendMessage(ms);
                    } else {
                        errorReport(msgCode);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * On a network timeout, closes the wait dialog and reports a connection failure through
     * alertNoticeHandler.
     */
    public void timeOut() {
        closeWait();
        Message ms = new Message();
        ms.obj = "网络连接失败！";
        alertNoticeHandler.sendMessage(ms);
    }

    @Override
    protected void reinitControlsSize() {
        // Sets the title bar height for three named screen types; any other type keeps the height
        // from the layout.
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

    private Handler alertNoticeHandler = new Handler() {
        public void handleMessage(Message tMessage) {
            showAlertDialog((String) tMessage.obj);
        }
    };

    private Handler requestAuthCodeHandler = new Handler() {
        public void handleMessage(Message tMessage) {
            // Shows the check-code text extracted in receiveData.
            checkCodeText.setText((String) tMessage.obj);
        }
    };

    private AdapterView.OnItemSelectedListener mySecurityTypeListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            try {
                if (position == 0) {
                    securityType.setText("验  证  码:");
                    checkCodeText.setVisibility(View.VISIBLE);
                    bIsSecuredByCheckCode = true;
                } else if (position == 1) {
                    securityType.setText("动态口令:");
                    checkCodeText.setVisibility(View.GONE);
                    bIsSecuredByCheckCode = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    /**
     * The clearing goes through a Handler because receiveData calls this from a server callback.
     */
    private void resetCheckEt() {
        Message ms = new Message();
        resetCheckEtHandler.sendMessage(ms);
    }

    private Handler resetCheckEtHandler = new Handler() {
        public void handleMessage(Message tMessage) {
            checkET.setText("");
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Intent intent = new Intent();

            if (m_strPrePage.equals("tradeHome")) {
                intent.setClass(this, TradeHomeActivity.class);
                startActivity(intent);
                finish();
                return true;
            }
            else if (m_strPrePage.equals("marginHome")) {
                intent.setClass(this, MarginHomeActivity.class);
                startActivity(intent);
                finish();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
