/*
 * Runs the app's home screen: it picks a portrait or landscape layout, sizes its bars by screen
 * size, and shows three web news tabs, a scrolling ticker, a shortcut grid and an index box.
 * Callbacks from these controls all come back through OnAction, which opens the other screens.
 * Work from other threads reaches the UI through Handlers: onCreate posts the web view setup and
 * the control resizing, receiveData hands ticker bytes to fillData, and a Timer posts to jump when
 * the trade timeout ends. Shared state lives in static AppInfo fields and in the static
 * HomeInstance. onResume and onPause restart the timeout timer and renew or cancel the index
 * subscription.
 */
package galtatra.viewActivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.AppInfo;
import app.AppView;
import app.baseclass.AppOper;
import app.baseclass.BaseControl;
import app.baseclass.QuoteDataInterface;

import cjis.androidpn.ServiceManager;

import dataStructure.OptionPriceData;

import meldalix.control.AutoScrollTextView;
import meldalix.control.ImageGrid;
import meldalix.control.IndexDataBox;
import meldalix.fundActivity.FundListActivity;
import meldalix.infoActivity.GTLoginAuthActivity;
import meldalix.infoActivity.GTinformationActivity;
import meldalix.quoteActivity.DataAnalysisActivity;
import meldalix.quoteActivity.MinChartActivity;
import meldalix.quoteActivity.StocksListActivity;
import meldalix.tradeActivity.TradeHomeActivity;
import meldalix.tradeActivity.TradeLoginActivity;
import meldalix.tradeActivity.margin.MarginHomeActivity;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import pelvebex.PelveBex;
import pelvebex.PelveBexItem;
import pelvebex.ReceiveData;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import talriria.QuoteDataEng;

import recordStore.RecordStoreManager;

import util.StringTools;

import versionControl.LoginAuth;

/**
 * 
 * 程序主启动界面
 * 
 */
public class HomeViewActivity extends Activity implements View.OnTouchListener,ReceiveData,AppOper,QuoteDataInterface{
	/**
	 * Set in onCreate and cleared when the user confirms exit; requestAuthHandler passes it to
	 * LoginAuth, so it must be set before requestAuth runs.
	 */
	public static HomeViewActivity HomeInstance = null;
	/**
	 * Text of the last lasttime element that fillData read.
	 */
	private String madengLastTime="";
	/**
	 * URLs kept in the same order as the ticker items added in fillData, so the index that a
	 * ticker click reports (OnAction type 4) selects the matching URL.
	 */
	private Vector<String> madengURL=new Vector<String>();

	/**
	 * Static, so it spans instances. It is set on destroy and on confirmed exit, and cleared in
	 * onCreate and onResume; userNoticeHandler checks it so ticker data that arrives after exit is
	 * dropped.
	 */
	public static boolean isExit = false;
	/**
	 * Selected news tab, 1 to 3; it survives rotations so setTableBarFocus can restore it on the
	 * new views.
	 */
	private int currentLableIndex=1;
	public static ServiceManager serviceManager = null;//信息推送

	WebView browser;
	Context ctx;
	private ProgressDialog dialog;//提示框
	/**
	 * imageID and bmps both have eight slots; onCreate decodes each drawable into the same index
	 * of bmps before initScreenState hands them to the grid.
	 */
	final int imageID[] = {R.drawable.image0,R.drawable.image1,R.drawable.image2,R.drawable.image3,R.drawable.image4,R.drawable.image5,R.drawable.image6,R.drawable.image7};// 快捷栏图标
	final Bitmap[] bmps = new Bitmap[8];
	protected ImageView queryLogo;
	private ImageView msgBoxLogo;
	ImageView logoIV;//关于图标

	/**
	 * Orientation the current layout was built for (1 portrait, 2 landscape);
	 * onConfigurationChanged rebuilds only when the new value differs.
	 */
	private int lastLand = 0;
	LoginAuth la;

	/**
	 * True from onCreate until the next onResume, which then skips requestData because the first
	 * onPageFinished already sends it. OnAction sets it again before launching screens for a
	 * goto::page action, so coming back does not send another request.
	 */
	boolean IsOncreate=false;

	String infoURL = "";
	/**
	 * When false, the next onPageFinished skips requestData and sets it back to true;
	 * onConfigurationChanged clears it and onCreate sets it.
	 */
	boolean refleshInfo = false;


	/**
	 * Screen size in pixels, read in onCreate and again after each rotation; reinitControlsSize
	 * uses the height for the landscape content area.
	 */
	int activityWid=0;
	int activityHei=0;

	/**
	 * Background of the selected tab; grad_TabBg is used for unselected tabs.
	 */
	GradientDrawable grad_TabSelect = new GradientDrawable(
			GradientDrawable.Orientation.TOP_BOTTOM, new int[] { 0xFF431C00, 0xFF6A2D00 });
	GradientDrawable grad_TabBg = new GradientDrawable(
			GradientDrawable.Orientation.TOP_BOTTOM, new int[] { 0xFF9C320A, 0xFFBC7847 });

	/**
	 * Posted once from onCreate, so the web view and grid are set up after onCreate returns, on
	 * the main thread.
	 */
	private Handler initWebViewHandler = new Handler(){
		public void handleMessage(Message msg) { 
			initWebView();
			initScreenState();
		}
	};

	/**
	 * Posted from onCreate and after each rotation, so the size changes run after the new layout
	 * is in place.
	 */
	private Handler reinitControlHandler = new Handler(){
		public void handleMessage(Message msg) { 
			reinitControlsSize();
		}
	};

	private Handler showWaitHandler = new Handler(){
		public void handleMessage(Message msg) { 
			// CodeList calls OnAction off the UI thread; closing (what == 1) also goes through this handler, so it runs after any show posted before it.
			if(msg.what==1){closeWaiting();return;}
			showWaiting("正在更新股票信息...");
		}
	};

	/**
	 * Set by the back key while the exit dialog is shown, so onPause keeps the index subscription;
	 * Cancel clears it.
	 */
	boolean noticeQuit=false;
	private Handler userNoticeHandler = new Handler(){
		public void handleMessage(Message msg) { 
			// Runs on the main thread, so fillData may touch the ticker view; it is skipped once
			// isExit is set.
			if(!isExit)fillData(msg.obj);
		}
	};

	/**
	 * 最近一次收到的跑马灯数据
	 */
	byte[] infoData=null;
	IndexDataBox indexDB;//指数信息
	ImageGrid myImageGrid;//快捷栏
	AutoScrollTextView autoScrollTextView;

	/**
	 * 三个栏目
	 */
	TextView tv1;
	TextView tv2;
	TextView tv3;

	/*
	 * 交易超时，注销交易登录
	 */
	public Handler jump = new Handler(){
		// Receives the message from startTimer's task on the Timer thread, so the trade logout
		// runs on the main thread.
		public void handleMessage(Message msg) {
			TradeHomeActivity.exit();
			MarginHomeActivity.exit();
		}
	};



	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Window win = getWindow();
		// requestWindowFeature has to come before setContentView, which is why it precedes the
		// layout choice below.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 隐藏标题

		lastLand = getResources().getConfiguration().orientation;
		IsOncreate=true;
		if (getResources().getConfiguration().orientation ==2) {//横屏
			setContentView(R.layout.main_land);
		} else if (getResources().getConfiguration().orientation ==1) {//竖屏
			setContentView(R.layout.main);
		}
		
		refleshInfo=true;
		isExit=false;
		HomeInstance=this;

		for (int i = 0; i < bmps.length; i++) {
			bmps[i] = BitmapFactory.decodeResource(getResources(), imageID[i]);
		}

		activityWid=win.getWindowManager().getDefaultDisplay().getWidth(); // 屏幕宽（像素，如：480px）
		activityHei=win.getWindowManager().getDefaultDisplay().getHeight(); // 屏幕高（像素，如：800p）
		// The smaller side decides the text sizes. A 320x480 screen gives 320 and the HVGA sizes,
		// 720x1280 gives 720 and the middle sizes, and 1080x1920 gives 1080 and the largest. A
		// value from 321 to 540, such as 480, matches no branch, so AppInfo keeps what it held.
		int scale = (int)Math.min(activityHei,activityWid);

		if(scale<=320){
			AppInfo.SCREEN_TYPE = "HVGA";
			AppInfo.SIZE_LARGE = 22;
			AppInfo.SIZE_MEDIUM = 15;
			AppInfo.SIZE_SMALL = 12;
		}else if(scale>540&&scale<1080){
			AppInfo.SCREEN_TYPE = "SWVAG";
			AppInfo.SIZE_LARGE = 40;
			AppInfo.SIZE_MEDIUM = 30;
			AppInfo.SIZE_SMALL = 20;
		}else if(scale>=1080){
			AppInfo.SCREEN_TYPE = "S4VGA";
			AppInfo.SIZE_LARGE = 70;
			AppInfo.SIZE_MEDIUM = 50;
			AppInfo.SIZE_SMALL = 30;
		}

		logoIV=(ImageView) this.findViewById(R.id.TitleLogo);//关于菜单
		logoIV.setOnTouchListener(this);
		queryLogo=(ImageView) this.findViewById(R.id.queryLogo);//查询菜单
		queryLogo.setOnTouchListener(this);
		msgBoxLogo = (ImageView)this.findViewById(R.id.MessageBoxLogo);//消息盒子菜单
		msgBoxLogo.setOnTouchListener(this);

		browser = (WebView) this.findViewById(R.id.webkit);//显示资讯栏目
		ImageView iv = (ImageView) this.findViewById(R.id.TitleLogo);//关于图标
		iv.setOnTouchListener(this);

		autoScrollTextView=(AutoScrollTextView) findViewById(R.id.myTiker);//跑马灯
		autoScrollTextView.setListener(this);
		// Any last-login text held in AppInfo shows in the ticker until fillData replaces it.
		if(!AppInfo.LAST_LOGIN.trim().equals(""))
			autoScrollTextView.setText(AppInfo.LAST_LOGIN);
		autoScrollTextView.init(getWindowManager());
		autoScrollTextView.startScroll();


		myImageGrid=(ImageGrid)findViewById(R.id.myImageGrid);//快捷栏
		indexDB=(IndexDataBox)findViewById(R.id.myIndexDataBox);//指数信息
		indexDB.setListener(this);


		// The launching intent may carry a noticeInfo string, shown once as a long toast.
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			String ss = bundle.getString("noticeInfo");//显示传入的提示信息
			if (ss != null && ss.length() > 0) {
				Toast.makeText(getApplicationContext(), ss, Toast.LENGTH_LONG).show();
			}

		}

		tv1 = (TextView) this.findViewById(R.id.table1);//资讯
		tv2 = (TextView) this.findViewById(R.id.table2);//新股
		tv3 = (TextView) this.findViewById(R.id.table3);//自选股

		tv1.setOnTouchListener(this);
		tv2.setOnTouchListener(this);
		tv3.setOnTouchListener(this);

		tv1.setBackgroundDrawable(grad_TabSelect);
		tv2.setBackgroundDrawable(grad_TabBg);
		tv3.setBackgroundDrawable(grad_TabBg);


		// The resize runs for every screen type except WVAG; posting it lets it run after
		// onCreate.
		if (!AppInfo.SCREEN_TYPE.equals("WVAG")) {
			Message ms1 = new Message();
			reinitControlHandler.sendMessage(ms1);
		}
		
		// The network check runs once per process because TestNetState stays true; it only records
		// mobile and wifi state in AppInfo.
		if (!AppInfo.TestNetState) {
			AppInfo.TestNetState = true;
			checkNetworkInfo();//检测网络状态
		}

		Message ms = new Message();
		initWebViewHandler.sendMessage(ms);//初始化资讯页面
		
		//初始化自选股
		AppInfo.initMyStocks();
		// The history list is cleared each time this screen is created.
		AppInfo.historyStocks.removeAllElements();

		CodeList cl = new CodeList(this);
		cl.setLitener(this);
		cl.start();

		startPushService();
	}

	/**
	 * 启动消息推送服务
	 */
	private void startPushService()
	{
		// The systemTab record holds fields separated by '|'; the sixth (index 5) is the push
		// switch and must parse as an integer. With no stored record startPush stays 1, so the
		// service manager is created but not started; only 0 starts it.
		String setSS = RecordStoreManager.getInstance().readRecord("systemTab");
		int startPush = 1;
		if (setSS != null && !setSS.equals("null") && !setSS.equals("")) {
			String[] ss = StringTools.split(setSS, "|");
			startPush = Integer.parseInt(ss[5]);
		}

		serviceManager = new ServiceManager(this);
		serviceManager.setNotificationIcon(R.drawable.notification);//推送通知图标
		if(startPush==0)	serviceManager.startService();//启动推送
	}

	/**
	 * 初始化横屏竖屏时候HOMEView
	 */
	private void initScreenState() {//初始化横竖屏切换时候的状态
		// Any orientation other than landscape (2) is treated as portrait here.
		if (getResources().getConfiguration().orientation !=2) {//竖屏
			indexDB.setScreenLandFlag(false);//指数信息
			myImageGrid.setScreenLandFlag(false);//快捷栏
		} else {
			indexDB.setScreenLandFlag(true);
			myImageGrid.setScreenLandFlag(true);
		}

		// Images and the listener are handed over on every call, so the grid found after a
		// rotation gets them too.
		myImageGrid.initIamge(bmps);	
		setListener(myImageGrid);
		myImageGrid.repaint();
	}


	private void setListener(ImageGrid gv) {
		gv.setListener(this);
	}

	private void reinitControlsSize() {


		boolean HVGAFlag=false;
		boolean SWVGAFlag=false;
		boolean S4VGAFlag=false;


		// Only these three type strings set a flag; any other type leaves every height as the
		// layout file defines it.
		if(AppInfo.SCREEN_TYPE.equals("HVGA")) HVGAFlag=true;
		else if(AppInfo.SCREEN_TYPE.equals("SWVAG")) SWVGAFlag=true;
		else if(AppInfo.SCREEN_TYPE.equals("S4VGA")) S4VGAFlag=true;

		ViewGroup.LayoutParams lp2 = myImageGrid.getLayoutParams();
		ViewGroup.LayoutParams lp3 = indexDB.getLayoutParams();

		LinearLayout lyTitle = (LinearLayout) findViewById(R.id.MyTitleLayout);
		ViewGroup.LayoutParams lp_lyTitle = lyTitle.getLayoutParams();

		LinearLayout lyTable = (LinearLayout) findViewById(R.id.MyTableBar);
		ViewGroup.LayoutParams lp_lyTable = lyTable.getLayoutParams();


		LinearLayout ly_Tiker = (LinearLayout) findViewById(R.id.myTikerLayout);
		ViewGroup.LayoutParams lp_ly_Tiker = ly_Tiker.getLayoutParams();


		// In landscape the content area gets the height left after the grid, the title and a fixed
		// 40 pixels. On HVGA with a 320-pixel-high screen that is 320-80-30-40 = 170, and the
		// index box gets half the height, 160, as its width.
		if (getResources().getConfiguration().orientation ==2) {//横屏
			if(HVGAFlag){
				lp_lyTitle.height = 30;
				lp_lyTable.height = 20;
				lp_ly_Tiker.height = 30;
				lp2.height = 80;
			}
			if(SWVGAFlag){
				lp_lyTitle.height = 70;
				lp_lyTable.height = 50;
				lp_ly_Tiker.height = 70;
				lp2.height = 160;
			}
			if(S4VGAFlag){
				lp_lyTitle.height = 90;
				lp_lyTable.height = 80;
				lp_ly_Tiker.height = 90;
				lp2.height = 200;
			}

			LinearLayout myLayoutLand = (LinearLayout) findViewById(R.id.myLayout);
			ViewGroup.LayoutParams lp4 = myLayoutLand.getLayoutParams();
			lp4.height = activityHei-lp2.height-lp_lyTitle.height-40;
			lp3.width = activityHei/2;
			myLayoutLand.setLayoutParams(lp4);

		}else if (getResources().getConfiguration().orientation ==1) {//竖屏
			if(HVGAFlag){
				lp_lyTitle.height = 30;
				lp_lyTable.height = 20;
				lp_ly_Tiker.height = 30;
				lp2.height = 160;
				lp3.height = 60;//一个scrollview指数信息栏
			}
			if(SWVGAFlag){
				lp_lyTitle.height = 70;
				lp_lyTable.height = 50;
				lp_ly_Tiker.height = 70;
				lp2.height = 320;
				lp3.height = 100;
			}
			if(S4VGAFlag){
				lp_lyTitle.height = 70;
				lp_lyTable.height = 80;
				lp_ly_Tiker.height = 70;
				lp2.height = 400;
				lp3.height = 150;
			}
		}

		// Each changed LayoutParams is set back on its view, so the views lay out again with the
		// new heights.
		lyTitle.setLayoutParams(lp_lyTitle);
		lyTable.setLayoutParams(lp_lyTable);
		ly_Tiker.setLayoutParams(lp_ly_Tiker);

		indexDB.setLayoutParams(lp3);
		myImageGrid.setLayoutParams(lp2);
	}

	/**
	 * 初始化资讯栏目页面
	 */
	private void initWebView() {

		// Tab 1 loads first; setting currentLableIndex here matches the selected background that
		// onCreate gives tab1.
		currentLableIndex=1;
		WebSettings webSettings = browser.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);
		browser.loadUrl(AppInfo.getCjisInfo(1));

		browser.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// 栏目页面内加载，其他链接在资讯页面中打开
				if(!(url.indexOf(AppInfo.ADD_Headline)<0&&url.indexOf(AppInfo.ADD_MySelInfo)<0&&url.indexOf(AppInfo.ADD_MyFeed)<0)){
					view.loadUrl(url + AppInfo.getKeyInfo("&"));
				} else {
					AppView intent1 = new AppView();
					intent1.OnChangeActivity(HomeViewActivity.this, AppView.INFO_CHART);
					Bundle mBundle = new Bundle();
					mBundle.putString("title", "资讯报告");
					mBundle.putString("url", url);
					intent1.putExtras(mBundle);
					startActivity(intent1);
				}
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// Each finished page triggers the ticker request, except the first finish after a
				// rotation, which only re-arms the flag.
				if (refleshInfo)
					requestData();
				else
					refleshInfo = true;
				super.onPageFinished(view, url);

			}
		});
	}

	/**
	 * There is no event-type check, so the action runs on whichever touch event reaches here;
	 * returning false leaves the event unconsumed.
	 */
	public boolean onTouch(View v, MotionEvent event) {//响应资讯栏目和标题图标的触控

		if (v.getId() == R.id.table1) {
			currentLableIndex=1;
			setTableBarFocus(1);
			String s = AppInfo.ADD_Headline;
			String url = AppInfo.getCjisInfo(1);
			browser.loadUrl(url);
		} else if (v.getId() == R.id.table2) {//新股
			String s = AppInfo.ADD_MyFeed;
			String url = AppInfo.getCjisInfo(2);
			browser.loadUrl(url );
			setTableBarFocus(2);
		} else if (v.getId() == R.id.table3) {//自选股
			setTableBarFocus(3);
			String s = AppInfo.ADD_MySelInfo;
			String url = AppInfo.getCjisInfo(3);
			browser.loadUrl(url);
		} else if (v.getId() == R.id.TitleLogo) {//关于菜单
			Intent intent = new Intent();
			Bundle mBundle = new Bundle();
			mBundle.putString("title", "关于");
			String ss = AppInfo.m_strCjisAboutInfo;
			mBundle.putString("url", ss);
			intent.putExtras(mBundle);
			intent.setClass(this, GTLoginAuthActivity.class);
			startActivity(intent);

		}else if (v.getId() == R.id.queryLogo) {//查询菜单
			// When version control is off, the search screen is not opened.
			if(!AppInfo.IsVersionControl) return false;
			Intent intent = new Intent();
			intent.setClass(this, StockLookUpActivity.class);
			startActivity(intent);
		}else if(v.getId() == R.id.MessageBoxLogo){//消息盒子菜单
			Intent intent = new Intent();
			Bundle mBundle = new Bundle();
			mBundle.putString("title", "消息盒子");
			String ss = AppInfo.msgBoxInfo;
			mBundle.putString("url", ss);
			intent.putExtras(mBundle);
			intent.setClass(this, GTLoginAuthActivity.class);
			startActivity(intent);
		}
		return false;
	}


	/**
	 * 切换资讯栏目的选中状态
	 * @param indexS
	 */
	private void setTableBarFocus(int indexS) {
		// Resets all three tabs to the unselected gradient and then selects only the matching one;
		// an index outside 1 to 3 leaves none selected.
		currentLableIndex=indexS;
		tv1.setBackgroundDrawable(grad_TabBg);
		tv2.setBackgroundDrawable(grad_TabBg);
		tv3.setBackgroundDrawable(grad_TabBg);

		if (indexS == 1)
			tv1.setBackgroundDrawable(grad_TabSelect);
		if (indexS == 2)
			tv2.setBackgroundDrawable(grad_TabSelect);
		if (indexS == 3)
			tv3.setBackgroundDrawable(grad_TabSelect);

		tv1.postInvalidate();
		tv2.postInvalidate();
		tv3.postInvalidate();
	}


	/**
	 * 股票列表
	 */
	public void changeToIndexList() {//打开股票列表
		Intent intent=new Intent();
		Bundle mBundle = new Bundle();
		mBundle.putInt("index", 1);
		intent.putExtras(mBundle);
		intent.setClass(this, StocksListActivity.class);
		startActivity(intent);

	}

	/**
	 * 控件事件回调
	 */
	public void OnAction(BaseControl self, int type, Object arg) {
		// The type selects the payload: 0 is a string command, 1 a grid slot, 2 an index box slot,
		// 3 a wait-dialog state and 4 a ticker item index. The casts below assume arg matches the
		// type.
		if (type == 0) {//字符串
			String action = arg.toString();
			if (action.startsWith("goto::home")) {
				Intent intent = new Intent();
				intent.setClass(this, HomeViewActivity.class);
				startActivity(intent);
			} else if (action.startsWith("goto::reinit")) {//重新登陆
				// rel becomes the row of ADD_Quotes whose column 1 or 2 equals the current
				// ADD_Quote, or stays -1.
				int rel = -1;
				if (AppInfo.ADD_Quotes != null) {
					for (int j = 0; j < AppInfo.ADD_Quotes.length; j++) {
						if (AppInfo.ADD_Quote.equals(AppInfo.ADD_Quotes[j][1])
								|| AppInfo.ADD_Quote
								.equals(AppInfo.ADD_Quotes[j][2])) {
							rel = j;
							break;
						}
					}
				}
				// "goto::reinit::1" switches to column 2 of that row and other reinit actions
				// switch to column 1; with no match, row 0 is used. Example: if ADD_Quote equals
				// ADD_Quotes[3][1], "goto::reinit::1" sets it to ADD_Quotes[3][2], and this screen
				// is relaunched.
				if (action.startsWith("goto::reinit::1"))
					if (rel < 0) {
						AppInfo.ADD_Quote = AppInfo.ADD_Quotes[0][2];
					} else {
						AppInfo.ADD_Quote = AppInfo.ADD_Quotes[rel][2];
					}
				else if (rel < 0) {
					AppInfo.ADD_Quote = AppInfo.ADD_Quotes[0][1];
				} else {
					AppInfo.ADD_Quote = AppInfo.ADD_Quotes[rel][1];
				}

				Intent intent = new Intent();
				intent.setClass(this, HomeViewActivity.class);
				startActivity(intent);
			} else if (action.startsWith("goto::page::") || action.startsWith("http://")) {

				IsOncreate=true;
				// The same Intent object is first launched to this screen, then given extras,
				// retargeted to GTLoginAuthActivity and launched again.
				Intent intent = new Intent();
				intent.setClass(this, HomeViewActivity.class);
				startActivity(intent);

				IsOncreate=true;
				Bundle mBundle = new Bundle();
				mBundle.putString("title", "用户登录");
				if(action.startsWith("http://"))mBundle.putString("url", action);
				else{
					String tempURL=action.substring(12);
					int pos=tempURL.indexOf("?");
					if(pos>0){
						String content=tempURL.substring(pos+1);
						int paraPos=content.indexOf("::");
						if(paraPos>=0){
							String para=content.substring(paraPos+2);
						}
						mBundle.putString("url", tempURL.substring(0,pos)+"?"+content);
					}
					else mBundle.putString("url", tempURL);
				}
				intent.putExtras(mBundle);
				intent.setClass(this, GTLoginAuthActivity.class);
				startActivity(intent);
				IsOncreate=true;
			} else if (action.startsWith("goto::error::")) {

			}
		} else if (type == 1) {//整型
			int indexT = (Integer) (arg);
			switch (indexT) {
			case 0://菜单--资讯信息
				Intent intent1 = new Intent();
				Bundle mBundle = new Bundle();
				mBundle.putString("title", "资讯报告");
				String ss = AppInfo.m_strCjisInfo_MainPage;
				mBundle.putString("url", ss);
				intent1.putExtras(mBundle);
				intent1.setClass(this, GTinformationActivity.class);
				startActivity(intent1);
				break;
			case 1://菜单--交易
				// A stored isExperienceVer of YES puts trading behind a register-or-continue
				// dialog. Otherwise normal accounts are checked before margin accounts, and a user
				// who is neither goes to the trade login.
				String isSetExperience = RecordStoreManager.getInstance()
						.readRecord("isExperienceVer");
				if (isSetExperience.equals("YES")) {
					new AlertDialog.Builder(this)
					.setTitle("提示")
					.setMessage("体验版不支持交易，请立即注册。")
					.setPositiveButton("立即注册",
							new DialogInterface.OnClickListener() {

						@Override
						public void onClick(
								DialogInterface arg0,
								int arg1) {
							Intent intent2 = new Intent();
							Bundle mBundle = new Bundle();
							mBundle.putString(
									"title", "用户登录");
							mBundle.putString(
									"url",
									AppInfo.ADD_QS_RegPage
									+ "?clientversion="
									+ "zt_android_3.5.2");

							intent2.putExtras(mBundle);
							intent2.setClass(
									HomeViewActivity.this,
									GTLoginAuthActivity.class);
							startActivity(intent2);
							// After registration starts, this screen is finished.
							finish();
						}
					})
					.setNegativeButton("继续试用",
							new DialogInterface.OnClickListener() {

						@Override
						public void onClick(
								DialogInterface dialog,
								int which) {
							HomeViewActivity.this
							.setResult(0);
						}
					}).show();
				} else if (TradeLoginActivity.isNormalAccount()) {//普通用户
					Intent intent2 = new Intent();
					intent2.setClass(this, TradeHomeActivity.class);
					startActivity(intent2);
				} else if (TradeLoginActivity.isMarginAccount()) {//两融用户
					Intent intent2 = new Intent();
					intent2.setClass(this,
							MarginHomeActivity.class);
					startActivity(intent2);
				} else {
					Intent intent_login = new Intent();
					intent_login.setClass(this,
							TradeLoginActivity.class);
					startActivity(intent_login);
				}

				break;
			case 2://菜单--股票
				Intent intent = new Intent();
				intent.setClass(this, StocksListActivity.class);
				startActivity(intent);
				break;
			case 3://菜单--数据分析
				Intent intent2 = new Intent();
				Bundle mBundle2 = new Bundle();
				mBundle2.putShort("indexID", (short) 0);
				intent2.putExtras(mBundle2);
				intent2.setClass(this, DataAnalysisActivity.class);
				startActivity(intent2);
				break;
			case 4://菜单--基金
				Intent intentFund = new Intent();
				Bundle mfund = new Bundle();
				mfund.putString("title", "全球市场");
				mfund.putInt("indexID", 6);
				intentFund.putExtras(mfund);
				intentFund.setClass(this, FundListActivity.class);
				startActivity(intentFund);
				break;
			case 5://菜单--客户服务
				Intent intent3 = new Intent();
				Bundle mBundle3 = new Bundle();
				mBundle3.putString("title", "客户服务");
				String ss2 = AppInfo.m_strCjisCust_Service;
				mBundle3.putString("url", ss2);
				intent3.putExtras(mBundle3);
				intent3.setClass(this, GTinformationActivity.class);
				startActivity(intent3);
				break;
			case 6://菜单--我的空间
				Intent intent4 = new Intent();
				Bundle mBundle4 = new Bundle();
				mBundle4.putString("title", "我的空间");
				String ss3 = AppInfo.getCjisInfo(4);
				mBundle4.putString("url", ss3);
				intent4.putExtras(mBundle4);
				intent4.setClass(this, GTinformationActivity.class);
				startActivity(intent4);
				break;
			case 7://菜单--设置
				Intent intent5 = new Intent();
				intent5.setClass(this, SystemSetActivity.class);
				startActivity(intent5);
				break;
			default:
			break;
			}
		} else if(type==2){//指数跳转，查看分时图
			QuoteDataEng.getInstance().flashAllCancel();//首先解除分时图的注册
			int tInd=(Integer)arg;
			String name="上证指数";
			String code="1A0001";
			byte market=1;
			byte type2=1;
			// Slot 1 swaps in the 399001 code with market 2; any other slot keeps the 1A0001
			// defaults set above.
			if(tInd==1){
				name="深证成指";
				code="399001";
				market=2;
				type2=1;
			}
			Intent intent =new Intent();//打开分时图
			Bundle mBundle = new Bundle();
			mBundle.putString("stkName", name); //股票名字
			mBundle.putString("stkCode", code);	//股票代码
			mBundle.putByte("stkMarketID",market); //市场代码
			mBundle.putByte("stkType", type2);	//类型
			intent.putExtras(mBundle);
			intent.setClass(this, MinChartActivity.class);
			startActivity(intent);	
		}else if(type==3){
			// A close is queued ahead of any show queued below, so the handler runs both in order.
			showWaitHandler.sendEmptyMessage(1);
			int indexT=(Integer)arg;
			// 1 shows the updating-stocks dialog, 2 closes it at once, and any other value marks
			// the index box for init and repaints it.
			if(indexT==1){
				Message msg = new Message();
				showWaitHandler.sendMessage(msg);
			}else if(indexT==2){

				closeWaiting();
			}else{
				indexDB.isInit=true;
				indexDB.repaint();
			}
		}else if(type==4){//跑马灯点击事件，根据不同的跑马灯项目跳转到不同的URL

			// The click index is used only when it falls inside madengURL and the URL there is
			// non-empty; otherwise the click does nothing.
			int len=madengURL.size();
			int indexT =(Integer)arg;
			if(len>0&&indexT<len){
				String url=madengURL.elementAt(indexT);
				if(url.length()>0){
					Intent intent1 = new Intent();
					Bundle mBundle = new Bundle();
					mBundle.putString("title", "跑马灯信息");
					mBundle.putString("url", url);
					intent1.putExtras(mBundle);
					intent1.setClass(this, GTinformationActivity.class);
					startActivity(intent1);
				}
			}
		}
	}

	/**
	 * 后退键弹出退出确认框
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always shows the exit dialog and returns false; noticeQuit keeps onPause from
		// cancelling the index subscription while the dialog is up.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {//返回键
			noticeQuit = true;
			quitNotice();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}



	protected void onResume() {//程序恢复执行
		// The timeout timer is restarted on every resume; see startTimer.
		stopTimer();
		startTimer();
		// After the first resume, each return to this screen renews the index box and asks for
		// ticker data again.
		if (!IsOncreate) {
			if(indexDB != null){
				indexDB.isInit = true;
				isExit= false;
			}
			requestData();
		} else
			IsOncreate = false;
		super.onResume();
	}


	protected void onDestroy() {//程序退出
		isExit = true;			
		super.onDestroy();
	}

	protected void onPause() {
		// Unless the exit dialog is open, leaving the screen cancels the index subscription;
		// onResume renews it through isInit.
		if (noticeQuit) {
		} else {
			if(indexDB != null)
				indexDB.cancleOrder();//解除订阅
		}
		stopTimer();
		super.onPause();
	}

	private void quitNotice() {//确定退出程序
		ctx = this;
		new AlertDialog.Builder(this).setTitle("退出提示").setMessage("你确定要退出吗?")
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialoginterface, int i) {

				// Quote data, stored records and queued requests are cleared, and isExit is set
				// before finish, so ticker messages still queued are ignored.
				QuoteDataEng.getInstance().setNull();
				RecordStoreManager.getInstance().close();
				isExit = true; 
				TradeHomeActivity.DelistingCheck = false;
				PelveBex.setPelveBexItem();

				// 注销登陆
				TradeHomeActivity.exit();
				MarginHomeActivity.exit();
				HomeInstance = null;

				finish();

			}

		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialoginterface, int i) {
				// Cancelling keeps the app running and lets onPause cancel the subscription again.
				noticeQuit = false;
			}
		}).show();
	}



	public void cancel() {//取消

	}

	public void error() {//出错
		closeWaiting();

	}

	/**
	 * May be called off the main thread; the bytes are posted to userNoticeHandler, which parses
	 * them on the main thread.
	 */
	public void receiveData(byte[] data) {//接受二进制消息
		Message msg = new Message();
		msg.obj=data;
		userNoticeHandler.sendMessage(msg);
	}

	public void timeOut() {//请求消息超时
		closeWaiting();

	}

	private void requestData() {//请求跑马灯数据
		// Builds a request for the home notice address with the key info as its bytes, passing
		// this activity, which implements ReceiveData.
		PelveBexItem item = new PelveBexItem(this, AppInfo.ADD_Home_Notice, AppInfo.getKeyInfo("").getBytes(), false);
		PelveBex.getInstance().setWapGateway(false);
		PelveBex.getInstance().setPelveBexItem(item);
	}


	public void showAlertDialog(String contentStr) {//弹出框
		final String content=contentStr;
		new AlertDialog.Builder(this).setTitle("关于").setMessage(content)
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Pressing OK sets RESULT_OK without closing the screen.
				HomeViewActivity.this.setResult(RESULT_OK);

			}
		}).show();
	}



	/**
	 * 解析xml
	 * @param content
	 */
	private void fillData(Object content) {//用于解析跑马灯Xml

		try{
			byte[] data = (byte[])content;
			// Until requestAuth assigns la, bytes are treated as ticker XML and cached in
			// infoData, so a rotation can refill the new ticker. After that they go to
			// la.parserStructDOM, and the cache is not updated.
			if(la==null){
				infoData=data;
				InputStream baos = new ByteArrayInputStream(data);
				DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
				// 禁止文档类型声明，防止外部实体注入
				try{
					dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
				}catch(Exception e){
					dbf.setExpandEntityReferences(false);
				}
				DocumentBuilder db = dbf.newDocumentBuilder();
				Document dom = db.parse(baos);
				Element docEle = dom.getDocumentElement();

				// titleStr collects an element's text from all of its child nodes and is reset
				// before each new element.
				String titleStr="";
				int i_size=0;

				// When several infos elements exist, the last one that has a size wins; text that
				// is not a number counts as 0.
				NodeList nl=docEle.getElementsByTagName("infos");
				for (int i = 0; i < nl.getLength(); i++) {
					Element item = (Element)nl.item(i);
					Element size = (Element) item.getElementsByTagName("size").item(0);
					Element lasttime = (Element) item.getElementsByTagName("lasttime").item(0);

					if(size!=null){
						NodeList nl1=size.getChildNodes();
						if(nl1!=null&&nl1.getLength()>0){
							for (int j = 0; j < nl1.getLength(); j++) {
								Node item1 = nl1.item(j);
								titleStr+=item1.getNodeValue();
							}	
						}
						try{	
							i_size=Integer.parseInt(titleStr);
						}catch(Exception e){
							i_size=0;
						}
					}	
					titleStr="";
					if(lasttime!=null){
						NodeList nlL=lasttime.getChildNodes();
						if(nlL!=null&&nlL.getLength()>0){
							for (int j = 0; j < nlL.getLength(); j++) {
								Node itemL = nlL.item(j);
								titleStr+=itemL.getNodeValue();
							}	
						}
						madengLastTime=titleStr;	
					}			
				}

				// The ticker and URL list are replaced only when size is positive; otherwise the
				// previous ticker stays.
				if(i_size>0){
					madengURL.removeAllElements();
					Vector<String> ssStr=new Vector<String>();
					nl=docEle.getElementsByTagName("info");
					for (int i = 0; i < nl.getLength(); i++) {
						Element item = (Element)nl.item(i);
						Element title = (Element) item.getElementsByTagName("title").item(0);
						Element urlStr = (Element) item.getElementsByTagName("url").item(0);

						// Each info is read for its first title and first url child.
						NodeList nl1=title.getChildNodes();
						titleStr="";
						if(nl1!=null&&nl1.getLength()>0){
							for (int j = 0; j < nl1.getLength(); j++) {
								Node item1 = nl1.item(j);
								titleStr+=item1.getNodeValue();
							}	
						}
						ssStr.add(titleStr);
						titleStr="";
						NodeList nlL=urlStr.getChildNodes();
						if(nlL!=null&&nlL.getLength()>0){
							for (int j = 0; j < nlL.getLength(); j++) {
								Node itemL = nlL.item(j);
								titleStr+=itemL.getNodeValue();
							}	
						}
						madengURL.add(titleStr);
					}
					// Titles are joined with four spaces and none after the last, so titles A and
					// B give "A    B". The same pieces are added one by one, so ticker item i
					// lines up with madengURL entry i.
					autoScrollTextView.clearStr();
					String tempStr="";
					for(int i=0;i<ssStr.size();i++){
						if(i!=ssStr.size()-1){
							tempStr+=ssStr.elementAt(i)+"    ";
							autoScrollTextView.addStr((ssStr.elementAt(i))+"    ");
						}
						else{
							tempStr+=ssStr.elementAt(i);
							autoScrollTextView.addStr(ssStr.elementAt(i));
						}
					}
					autoScrollTextView.setText(tempStr);
					autoScrollTextView.init(getWindowManager());
					autoScrollTextView.startScroll();
				}
				return;
			}

			la.parserStructDOM(data);
		}catch(Exception e){
			e.printStackTrace();  
			System.out.println("XML parserStructDOM Exception***");  
		}
	}

	/**
	 * 检测网络连接状态
	 * @return 移动网络和wifi都未连接时返回true
	 */
	private boolean checkNetworkInfo() {
		boolean resulte = false;
		ConnectivityManager conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		// 0 and 1 are the mobile and wifi network types. A missing NetworkInfo counts as
		// disconnected, while CONNECTING counts as connected; the result is true only when neither
		// network is up.
		NetworkInfo mobileInfo = conMan.getNetworkInfo(0);
		NetworkInfo wifiInfo = conMan.getNetworkInfo(1);
		NetworkInfo.State mobile = mobileInfo != null ? mobileInfo.getState() : null;
		NetworkInfo.State wifi = wifiInfo != null ? wifiInfo.getState() : null;

		if (mobile == NetworkInfo.State.CONNECTED || mobile == NetworkInfo.State.CONNECTING) {
			AppInfo.mobileState = true;
		} else {
			AppInfo.mobileState = false;
		}

		if (wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING) {
			AppInfo.wifiState = true;
		} else {
			AppInfo.wifiState = false;
		}

		if (AppInfo.wifiState == false && AppInfo.mobileState == false) {
			resulte = true;
		}

		return resulte;
	}


	public void onConfigurationChanged(Configuration newConfig) {//屏幕方向改变 
		super.onConfigurationChanged(newConfig);
		refleshInfo=false;
		int temp = getResources().getConfiguration().orientation;
		// A rotation back to the orientation already laid out is ignored.
		if (temp != lastLand ) {
			if (temp ==2) {// 切换到横屏
				lastLand = temp;

				// setContentView creates fresh views, so the existing WebView is moved into the
				// new layout in place of the fresh one, keeping the loaded page. Every view field
				// below is then looked up again.
				setContentView(R.layout.main_land);
				LinearLayout vT = (LinearLayout) browser.getParent();
				if (vT != null) {
					vT.removeView(browser);
					LinearLayout lyy = (LinearLayout) findViewById(R.id.myLayoutland);
					if (lyy != null) {
						WebView wb = (WebView) findViewById(R.id.webkit);
						lyy.removeView(wb);
						lyy.addView(browser);
					}
				}

			} else if (getResources().getConfiguration().orientation ==1) {

				lastLand = temp;

				setContentView(R.layout.main);// 设置竖屏显示
				LinearLayout lyHome = (LinearLayout) findViewById(R.id.mywebViewLy);
				WebView wb = (WebView) findViewById(R.id.webkit);
				lyHome.removeView(wb);
				LinearLayout vT = (LinearLayout) browser.getParent();
				if (vT != null) {
					vT.removeView(browser);
					lyHome.addView(browser);
				}

			}

			browser.scrollTo(0, 0);//自动滚到顶部

			activityWid = getWindow().getWindowManager().getDefaultDisplay().getWidth(); // 屏幕宽（像素，如：480px）
			activityHei = getWindow().getWindowManager().getDefaultDisplay().getHeight(); // 屏幕高（像素，如：800p）

			ImageView iv = (ImageView) findViewById(R.id.TitleLogo);
			iv.setOnTouchListener(this);

			autoScrollTextView=(AutoScrollTextView) findViewById(R.id.myTiker);
			autoScrollTextView.setListener(this);
			autoScrollTextView.init(getWindowManager());
			autoScrollTextView.startScroll();


			queryLogo=(ImageView) this.findViewById(R.id.queryLogo);
			queryLogo.setOnTouchListener(this);
			msgBoxLogo = (ImageView)this.findViewById(R.id.MessageBoxLogo);
			msgBoxLogo.setOnTouchListener(this);

			myImageGrid=(ImageGrid)findViewById(R.id.myImageGrid);
			indexDB=(IndexDataBox)findViewById(R.id.myIndexDataBox);

			// The new index box must init and send callbacks here, just like the one from
			// onCreate.
			indexDB.isInit=true;
			indexDB.setListener(this);

			tv1 = (TextView) this.findViewById(R.id.table1);
			tv2 = (TextView) this.findViewById(R.id.table2);
			tv3 = (TextView) this.findViewById(R.id.table3);


			tv1.setOnTouchListener(this);
			tv2.setOnTouchListener(this);
			tv3.setOnTouchListener(this);

			// The new tabs start as in onCreate with tab 1 selected; setTableBarFocus at the end
			// restores the saved tab.
			tv1.setBackgroundDrawable(grad_TabSelect);
			tv2.setBackgroundDrawable(grad_TabBg);
			tv3.setBackgroundDrawable(grad_TabBg);

			Message ms1 = new Message();
			reinitControlHandler.sendMessage(ms1);
			// The cached ticker bytes are parsed again into the new ticker through the same
			// handler path as received data.
			if(infoData!=null){
				Message msg = new Message();
				// 发送消息 修改UI的主线程Handeler
				msg.obj = infoData;
				userNoticeHandler.sendMessage(msg);
			}
			initScreenState();
			setTableBarFocus(currentLableIndex);
		}


	}

	public void dispatch(int OrderID, Object arg) {//指数数据接收
		if(arg instanceof OptionPriceData){

		}

	}





	/**
	 * Network errors reuse the progress dialog to show the message.
	 */
	public void errorReport(String info) {//网络错误，提示
		closeWaiting();
		showWaiting("网络连接异常，请稍后再试！");
	}


	public void showWaiting(String ss) {//提示框
		// Closing first means dialog refers only to the dialog now shown, which is indeterminate
		// and cancellable.
		closeWaiting();
		dialog = ProgressDialog.show(this, "", ss, true, true);
	}
	private void closeWaiting() {//关闭提示框
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
	}
	private void stopTimer(){
	}
	/**
	 * 启动交易超时计时
	 */
	private void startTimer(){

    		// Acts only when AppInfo.activityName names another screen, so repeated resumes here
    		// keep the running countdown. It then cancels any pending logout task and creates or
    		// purges the shared Timer. When a login exists and tradeTimeout is nonzero, a new task
    		// posts to jump after that many milliseconds.
    		boolean isLogin = AppInfo.hasLogin|| AppInfo.hasMarginLogin;
    		String thisName = getClass().getSimpleName();
    		if (!thisName.equals(AppInfo.activityName)) {
    			if(AppInfo.disableTradeTask!=null){
    				AppInfo.disableTradeTask.cancel();
    				AppInfo.disableTradeTask=null;
    			}
    			AppInfo.activityName = thisName;	
    			if(AppInfo.timer==null) AppInfo.timer = new Timer();
    			else AppInfo.timer.purge();
    			if(isLogin){
    				// A tradeTimeout of 0 means no logout timer is scheduled.
    				if(AppInfo.tradeTimeout==0) return;
    				if(AppInfo.disableTradeTask==null){
    					AppInfo.disableTradeTask = new TimerTask() {
                			public void run() {
                				Message message = new Message();
                				message.what = 1;
                				jump.sendMessage(message);
                			}
                		};
                	}
                	AppInfo.timer.schedule(AppInfo.disableTradeTask, AppInfo.tradeTimeout);
    			}
    		}



    	}

	public void showWaitingAuth() {//提示框
		dialog = ProgressDialog.show(this, "", "正在重新登录，请等待...", true,true);
	}

	/**
	 * Creates the LoginAuth on the main thread behind a wait dialog; from then on fillData routes
	 * incoming bytes to it.
	 */
	private Handler requestAuthHandler = new Handler() {//重新登录认证
		public void handleMessage(Message msg) {
			showWaitingAuth();
			la = new LoginAuth(HomeInstance, AppInfo.localInfo);
			la.setListener(HomeInstance);
		}
	};

	/**
	 * May be called from any thread, because the work is posted to requestAuthHandler.
	 */
	public void requestAuth() {//请求重新登录认证
		Message msg = new Message();// 发送消息
		requestAuthHandler.sendMessage(msg);
	}


}
