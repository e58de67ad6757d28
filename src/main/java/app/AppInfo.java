/*
 * Holds the process-wide state that every screen shares: size tables for each screen class, the
 * active font sizes, service addresses, login session fields, the watch list, the recent-view
 * history and the trade idle timer. GtActivity writes the screen type and font sizes here, and it
 * reads the login flags and timer fields. The watch list lives in memory and is written to the
 * "optionTab" record on every change, in a code,name,market| form that initMyStocks parses back.
 * The URL builders read the session fields at call time, so they reflect whatever login is
 * current.
 */
package app;

import app.baseclass.Stock;

import dataStructure.CodeInfo;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import recordStore.RecordStoreManager;

import util.StringTools;

public class AppInfo
{
	public final static byte kChartIndex = 0;

	// 1080X1920
	public final static int FONT_SIZE_SMALL_1080X1920 = 30; // 字体大小
	public final static int FONT_SIZE_MEDIUM_1080X1920 = 50; // 字体大小
	public final static int FONT_SIZE_LARGE_1080X1920 = 70; // 字体大小
	public final static int TITLE_HEIGHT_1080X1920 = 90; // 标题栏高度
	public final static int TABLEBAR_HEIGHT_S4 = 80; // tab标题栏高度
	public final static int TOOLSBAR_HEIGHT_1080x1920 = 120; // 工具栏高度
	public final static int MINCHART_PRICEANDINFO_1020X1920 = 250; // 分时图上面价格和信息区的高度

	// 720X1280
	public final static int FONT_SIZE_SMALL_720X1280 = 20; // 字体大小
	public final static int FONT_SIZE_MEDIUM_720X1280 = 30; // 字体大小
	public final static int FONT_SIZE_LARGE_720X1280 = 40; // 字体大小
	public final static int TITLE_HEIGHT_720X1280 = 70; // 标题栏高度
	public final static int TABLEBAR_HEIGHT_720X1280 = 50; // tab标题栏高度
	public final static int TOOLSBAR_HEIGHT_720x1280 = 80; // 工具栏高度
	public final static int MINCHART_PRICEANDINFO_720X1280 = 200; // 分时图上面价格和信息区的高度

	// 320X480
	public final static int FONT_SIZE_SMALL_320X480 = 12; // 字体大小
	public final static int FONT_SIZE_MEDIUM_320X480 = 15; // 字体大小
	public final static int FONT_SIZE_LARGE_320X480 = 22; // 字体大小
	public final static int TITLE_HEIGHT_320X480 = 30; // 标题栏高度
	public final static int TABLEBAR_HEIGHT_320X480 = 20; // tab标题栏高度
	public final static int TOOLSBAR_HEIGHT_320X480 = 50; // 工具栏高度
	public final static int MINCHART_PRICEANDINFO_320X480 = 120; // 分时图上面价格和信息区的高度

	public final static String OS_NAME = "Android"; // 平台名称 
	public static final String APP_Version = "zt_android_3.5.2"; // 版本
	public static final String APP_Version_SL = "zt_android_zt01_1.0.0.1_001"; // 版本
	
	public static final String QVGA_SCREEN = "QVGA";
	public static final String HVGA_SCREEN = "HVGA";
	public static final String WVGA_SCREEN = "WVAG";
	public static final String SWVGA_SCREEN = "SWVAG";
	public static final String S4VGA_SCREEN = "S4VGA";
	
	/**
	 * GtActivity overwrites this only when the shorter screen side is at most 320 or at least 540,
	 * so a side of 321–539 keeps this default.
	 */
	public static String SCREEN_TYPE = WVGA_SCREEN; // 设备屏幕大小类型

	/**
	 * These are defaults; GtActivity.onCreate replaces all three with one of the size tables
	 * above, chosen by screen class.
	 */
	public static int SIZE_SMALL = 16;
	public static int SIZE_MEDIUM = 22;
	public static int SIZE_LARGE = 30;
	/**
	 * ColorTools reads this to decide whether a rise is drawn in the first or the second colour.
	 */
	public static int styleColor = 0;// 风格颜色，0-红涨绿跌，1-绿涨红跌
	public static int screenOrientation = 0;// 屏幕方向，0-竖屏，1-横屏
	public static Vector<MarketTime> marketTimeVec = new Vector<MarketTime>();
	/**
	 * Mirrored to the "optionTab" record by addMyStocks, deleteMyStock and deleteAllMyStocks, so
	 * edits made directly to the vector are not stored.
	 */
	public static Vector<Stock> myStocks = new Vector<Stock>();
	/**
	 * Kept only in memory and capped at 20 entries, newest first, by addHistoryStocks.
	 */
	public static Vector<Stock> historyStocks = new Vector<Stock>();
	/**
	 * Until this is true, GtActivity.onCreate sends every screen to WaitingActivity instead of
	 * building it.
	 */
	public static boolean loadingActiviyFlag = false;// 启动界面调用和数据包发送返回标志
	/**
	 * GtActivity sets this before its first network check, so the check runs at most once per
	 * process.
	 */
	public static boolean TestNetState = false;// 网络状态
	public static boolean mobileState = false;
	public static boolean wifiState = false;
	
	public static int progressW = 0;
	public static boolean ifShowPGS = false;
	public static boolean ifNetCancel = false;
	public static int connType = 0;
	
	public static final int TEXT_COLOR = 0xFF783800;// 文本的默认颜色
	public static final int TEXT_GRAY_COLOR = 0xFF999898;// 文本的灰色颜色
	
	public static final int LEN_STOCK_CODE = 6;// 股票代码长度
	
	public static CodeInfo current_stk = null;// 当前选中的股票

	/**
	 * At class load this is split into ADD_Quotes, going by the call's arguments: rows on ',' and
	 * fields on '|'. It holds no comma, so it yields a single row.
	 */
	public static final String versionControlQuotAddStr =
		"武汉主站1|http://203.0.113.1:8088/v2cnservice?|http://203.0.113.2:8088/v2cnservice?";
		
	// 拼接地址
	public static String[][] ADD_Quotes = StringTools.split(AppInfo.versionControlQuotAddStr, ",", "|");// 获取该地址切换列表
	public static String ADD_MarginTrade = ""; // 信用交易地址
	public static String ADD_Trade = ""; 	// 交易地址 
	public static String ADD_Quote = "http://203.0.113.1:8088/v2cnservice";	// 行情地址   
	public static String ADD_Info = "";	// 获取现有系统两个(资讯和F10)的V2C拼别地址
	public static String ADD_Headline = ""; // 获取头条资讯地址
	public static String ADD_MyFeed = ""; // 获取我的底仓地址
	public static String ADD_MySelInfo = ""; // 获取自选资讯地址
	public static String ADD_MySpace = "";// 获取我的账户地址
	public static String ADD_ServiceCenter = "";// 获取服务中心地址
	public static String ADD_StockResearch = "";// 获取股票研究地址
	public static String ADD_StockInfoF10 = ""; // 获取F10地址
	public static String ADD_Fund = "";	// 基金
	public static String ADD_Feture = "";	// 期货和恒生指数地址
	public static String ADD_TableInfo = "";// 获取专家信息地址
	public static String ADD_PositionAnalysis = "";// 获取仓位分析地址
	public static String ADD_QS_RegPage = ""; // 获取券商新用户注册地址
	public static String ADD_QS_ActiveReg = "";// 获取券商新用户激活地址
	public static String ADD_QS_AuthLogin = ""; // 获取券商授权登录地址
	public static String ADD_LoginAuth = ""; // 获取登录验证地址
	public static String ADD_LoginIn = "";// 获取登录地址
	public static String ADD_TradeList = "";// 获取list地址
	public static String ADD_UserSelAccess = "";// 获取IS地址
	public static String ADD_QSUserSelAccess = "";// 获取券商IS地址
	public static String ADD_AutoReg = "";// 获取券商开户地址
	public static String ADD_Home_Notice = "";// 获取试用版公告
	public static String ADD_Home_ABOUT = "";// 关于

	public static String msgContent="DB B";                       //系统消息弹窗是否有数据标识
	
	/**
	 * If either login flag is true, GtActivity arms the trade timeout whenever the screen changes.
	 */
	public static boolean hasLogin = false;//台式机的客户端登录是否成功
	public static boolean hasMarginLogin = false;
	public static String localInfo = "";//存储月份天数
	
	/**
	 * getKeyInfo and getCjisInfo append these two values to request URLs as they stand when
	 * called.
	 */
	public static String SessionID = "";		// 一般交易登录成功后，得到sessionId
	public static String userid="";				// 一般交易登录成功后，返回userid
	public static boolean Level2Flag = false;   // Level2Flag为true，可以进行Level2行情业务
	public final static String ENCODING = "UTF-8";// 编码方式简写
	public static String QS_SessionID = "";//pc端登录后这两个应该不使用
	public static String QS_userid="";//
	//资讯信息
	public static String m_strCjisInfo_MainPage				= "http://info.example/mobile/";
	public static String m_strCjisInfo_ListArticle			= "http://info.example/mobile/listArticle.php?";//拼接请求字符串:type//数据类型cnt//需要获取的文章数量
	public static String m_strCJisInfo_ListArticleByCode	= "http://info.example/mobile/listArticleByCode.php?";
	public static String m_strCJisInfo_ListArticleByCode_Html	= "http://info.example/mobile/listArticleByCode_HTML.php?";
	public static String m_strCjisCust_Service				= "http://info.example/mobile/mySpace.php";
	public static String m_strCjisAboutInfo					= "http://info.example/mobile/about.php";
	
	
	//资讯信息发送数据包参数
	public static int m_iOffsetMinute                     = 0;
	public static int m_nCjisInfo_ListArticleByCode_Cnt   = 30;
	
	
	/**
	 * The parameters are appended with no separator of their own, so url must already end in '?'
	 * or '&'. For example, "a?" gives "a?userid=U&sessionid=S&clientversion=zt_android_3.5.2".
	 */
	public static String getKeyInfo(String url)
	{
		return url+"userid="+AppInfo.userid+"&sessionid="+AppInfo.SessionID+"&clientversion="+AppInfo.APP_Version;
	}
	
	
	
	public static String msgBoxInfo = "http://www.broker.example";
    public static boolean IsVersionControl = false;            			//是否版本控制
   
	
	/**
	 * Moves the stock to the front of the history. A match needs the same code, market and type.
	 */
	public static void addHistoryStocks(Stock stk)
	{
		int pos = -1;
		for (int j = 0; j < AppInfo.historyStocks.size(); j++)
		{
			Stock st = AppInfo.historyStocks.elementAt(j);
			if (stk.getStockCode().equals(st.getStockCode())
					&& stk.getMarketID() == st.getMarketID()
					&& stk.getStockType() == st.getStockType())
			{
				pos = j;
				break;
			}
		}
		if (pos >= 0)
		{
			// When a match exists, the stored object is moved to the front and the passed one is
			// dropped.
			stk = AppInfo.historyStocks.elementAt(pos);
			AppInfo.historyStocks.remove(pos);
			
		}
		AppInfo.historyStocks.insertElementAt(stk, 0);
		// After the insert the list holds at most 21 entries. Removing index 20 drops the oldest
		// one; a 21st distinct stock pushes out the one viewed 21 visits ago.
		if (AppInfo.historyStocks.size() > 20)
		{
			AppInfo.historyStocks.remove(20);
		}
		
	}
	
	
	
	// 添加自选股
	public static boolean addMyStocks(Stock stk)
	{
		// Unlike the history, a duplicate here is judged by code and market only; stock type is
		// ignored.
		int i;
		for (i = 0; i < AppInfo.myStocks.size(); i++)
		{
			Stock st = AppInfo.myStocks.elementAt(i);
			if (stk.getStockCode().equals(st.getStockCode())
					&& stk.getMarketID() == st.getMarketID())
			{
				// On a duplicate nothing is added and nothing is written.
				return false;
			}
		}
		AppInfo.myStocks.add(stk);
		// The whole list is written out again on every change, one "code,name,market|" entry per
		// stock, in list order.
		String ss = "";
		for (i = 0; i < AppInfo.myStocks.size(); i++)
		{
			Stock stk1 = AppInfo.myStocks.elementAt(i);
			ss = ss + stk1.getStockCode() + "," + stk1.getStockName() + ","
					+ stk1.getMarketID() + "|";
		}
		RecordStoreManager.getInstance().insertRecord("optionTab", ss);
		return true;
	}

	
	
	
       
	// 取消自选股
	public static void deleteMyStock(int pos)
	{

		// pos must be in 0..size-1; otherwise Vector.remove throws before storage is touched.
		AppInfo.myStocks.remove(pos);
		String ss = "";
		for (int i = 0; i < AppInfo.myStocks.size(); i++)
		{
			Stock stk1 = AppInfo.myStocks.elementAt(i);
			ss = ss + stk1.getStockCode() + "," + stk1.getStockName() + ","
					+ stk1.getMarketID() + "|";
		}
		RecordStoreManager.getInstance().insertRecord("optionTab", ss);

	}

	

	public static void deleteAllMyStocks()
	{
		myStocks.removeAllElements();
		// Stores an empty record, which initMyStocks treats differently from a missing one.
		RecordStoreManager.getInstance().insertRecord("optionTab", "");
	}

	/*
	 * 初始化自选股 1A0001,上证指数,1|399001,深证成指,2|
	 */
	public static void initMyStocks()
	{
		myStocks.removeAllElements();
		String myStockStr = RecordStoreManager.getInstance().readRecord("optionTab");
		// The two default stocks are used only when no record exists or the stored text is "null".
		if (myStockStr == null||myStockStr.equals("null"))
		{
			myStockStr = "1A0001,上证指数,1|399001,深证成指,2";
		}
		String[] stks = StringTools.split(myStockStr, "|");
		if (stks == null)
		{
			return;
		}
		for (int i = 0; i < stks.length; i++)
		{
			// Skips empty segments, such as the one after the trailing '|' the writers leave.
			if (stks[i] == null||stks[i].equals("null")||stks[i].equals("")) continue;
			String[] temp = StringTools.split(stks[i], ",");
			Stock stk = new Stock();
			stk.setStockCode(temp[0]);
			// A missing name is shown as "--"; the market field is still needed at temp[2].
			if(temp[1]==null)
			{
				stk.setStockName("--");
			}else{
				stk.setStockName(temp[1]);
			}
			
			// The market id is parsed as a byte; a non-numeric field makes Byte.parseByte throw
			// NumberFormatException.
			stk.setMarketID(Byte.parseByte(temp[2]));

			myStocks.add(stk);
		}
	}

    /**
     * 1000*60*20 = 1,200,000 ms. GtActivity schedules no trade timeout when this is 0.
     */
    public static long tradeTimeout = 1000*60*20;	// 交易超时时间，默认20分钟   
	/**
	 * GtActivity.onStart shares this task and timer across all screens, so only one timeout is
	 * pending at a time.
	 */
	public static TimerTask disableTradeTask = null;
	public static Timer timer = null;
	public static String activityName = null;
	public static String LAST_LOGIN = "";
	public static String PUSH_SERVER = "";
	
	
	

	/**
	 * Maps nType to a server type code: 1→3, 2→9, 3→2000, 4→8, and any other value →0.
	 */
	public static String getCjisInfo(int nType)
	{
		String strUrl = m_strCjisInfo_ListArticle;
		String strInfoUrl = "";
		int nInfoType = 0;
		int nInfoPageSize = 10;
		
		nInfoPageSize = 10;
		if (nType==1)
		{
			nInfoType = 3;
		}else if (nType==2){
			nInfoType = 9;
		}
		else if (nType==3){
			nInfoType = 2000;
		}
		
		else if (nType==4){
			// Type 4 returns early, with only the type parameter: no count and no session fields.
			nInfoType = 8;
			
			strInfoUrl = strUrl + "&type="+nInfoType;
			return strInfoUrl;
		}
		
		
		// For example, nType=2 gives base + "&type=9&cnt=10&userid=U&sessionid=S".
		strInfoUrl = strUrl + "&type="+nInfoType + "&cnt="+nInfoPageSize + "&userid="+AppInfo.userid + "&sessionid="+AppInfo.SessionID;
		return strInfoUrl;
	}
	
}
