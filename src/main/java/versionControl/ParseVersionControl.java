/*
 * Fetches the app's server configuration and applies it to global state. The constructor restores
 * saved settings and the quote-server list from the record store, picks the active quote server,
 * derives the config request URL from it, then starts the thread. run() posts the certificate and
 * mobile number through the network engine with the given ReceiveData listener. parserStructDOM()
 * then takes the XML reply and copies each known tag into AppInfo, QuoteDataEng and this object's
 * update fields, and rebuilds the market trading-hours list.
 */
package versionControl;

import app.AppInfo;
import app.MarketTime;

import dataStructure.MinData;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Random;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import pelvebex.PelveBex;
import pelvebex.PelveBexItem;
import pelvebex.ReceiveData;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import talriria.QuoteDataEng;

import recordStore.RecordStoreManager;

import util.StringTools;

public class ParseVersionControl extends Thread {
	
	/**
	 * Used only if the constructor fails before deriving the address from the chosen quote server.
	 */
	private String url = "http://203.0.113.10:8889/v2authctrl";
	private ReceiveData receiveListener = null;
	
	/**
	 * Set only by parserStructDOM from the Update, UpdateUrl and UpdateMsg tags; they stay empty
	 * until a reply is parsed.
	 */
	public String updateFlag = "";
	public String updateNoticeInfo = "";
	public String updateUrl = "";
	
	/**
	 * 构造方法
	 * @param receiver
	 */
	public ParseVersionControl(ReceiveData receiver) {
		receiveListener = receiver;
		try {
			int testSpeed = 0;
			// The systemTab record is a "|"-separated list: slot 0 is the auto-logout choice, 1
			// the style colour, 3 the quote address and 4 the speed-test flag. A malformed record
			// is caught below, so fields parsed before the failure keep their new values.
			String setSS = RecordStoreManager.getInstance().readRecord("systemTab");
			if (setSS != null && !setSS.equals("null") && !setSS.equals("")) {
				try {
					String[] st = StringTools.split(setSS, "|");
					testSpeed = Integer.parseInt(st[4]);
					AppInfo.styleColor = Integer.parseInt(st[1]);
					AppInfo.ADD_Quote = st[3];
					/*判断 自动退出时间*/
					int timeIndex = Integer.parseInt(st[0]);
					// For example slot 0 = "1" gives 20 * 60 * 1000 = 1,200,000 ms. Any index
					// other than 0 to 2 sets the timeout to 0.
					switch (timeIndex) {
					case 0:// 10分钟
						AppInfo.tradeTimeout = 10 * 60 * 1000;
						break;
					case 1:// 20分钟
						AppInfo.tradeTimeout = 20 * 60 * 1000;
						break;
					case 2:// 30分钟
						AppInfo.tradeTimeout = 30 * 60 * 1000;
						break;
					default:// 永不退出
						AppInfo.tradeTimeout = 0;
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			try {
				// 查询配置文件
				String ss = RecordStoreManager.getInstance().readRecord(
						"quoteaddTab");
				// 判断 配置文件
				if (ss != null && !ss.equals("null") && !ss.equals("")) {// 有配置文件
					// The saved record has the form "current||list". The list part is split on ","
					// into rows and on "|" into columns, with column 1 the primary address and
					// column 2 the backup.
					AppInfo.ADD_Quotes = StringTools.split(
							StringTools.split(ss, "||")[1], ",", "|");
				} else {// 无配置文件 本地默认
					// With no saved record, the first built-in primary address is used. A default
					// list with one site is written, so the next start takes the branch above.
					AppInfo.ADD_Quote = AppInfo.ADD_Quotes[0][1];

					ss = AppInfo.ADD_Quote
							+ "||"
							+ "武汉主站1|"
							+ "http://203.0.113.10:8088/v2cnservice?"
							+ "|http://203.0.113.20:8088/v2cnservice?";

					RecordStoreManager.getInstance().insertRecord("quoteaddTab",
							ss);
				}
				// When slot 4 is 0 or the record is missing, one row is picked at random and its
				// primary address is used. This overrides any address read from systemTab.
				if (testSpeed==0) {//自动测速
					Random random = new Random();
					int tempInt = random.nextInt(AppInfo.ADD_Quotes.length);
					AppInfo.ADD_Quote = AppInfo.ADD_Quotes[tempInt][1];
				}
			} catch (Exception e) {
			}

			int index = AppInfo.ADD_Quote.indexOf(":", 5);
			url = AppInfo.ADD_Quote.substring(0, index) + ":8889/v2authctrl";
			
		} catch (Exception e) {
		}
		// All errors above are swallowed, so the thread always starts, using whatever url holds at
		// this point.
		start();
	}

	/**
	 * 发出请求 获取版控内容
	 */
	public void run() {
		PelveBex.setPelveBexItem();// 初始化网络引擎

		String strMobile = RecordStoreManager.getInstance().readRecord(
				"mobileTab");
		// The record store can hand back the text "null" for an empty record, so it is treated as
		// blank.
		if (strMobile.compareToIgnoreCase("null") == 0) {
			strMobile = "";
		}
		String strCert = RecordStoreManager.getInstance().readRecord(
				"certificateTab");

		if (strCert.compareToIgnoreCase("null") == 0) {
			strCert = "";
		}
		String sSend = "&certificate=" + strCert + "&mobile=" + strMobile;
		// The request body is the fixed version parameters plus "&certificate=…&mobile=…". The
		// reply goes to receiveListener, not to this thread.
		PelveBexItem item = new PelveBexItem(receiveListener, url,
				("ver=zt_android_3.5.2&SevLstVer=9&CodeVer=9&custom=1234"
						+ sSend).getBytes(), false,
				false);
		PelveBex.getInstance().setWapGateway(false);// 通过http 服务器连接
		PelveBex.getInstance().setPelveBexItem(item);// 发送请求
	}

	/**
	 * 解析数据
	 * @param data
	 */
	public void parserStructDOM(byte data[]) {
		byte buffer[];
		// The bytes are decoded and re-encoded with the platform default charset before parsing.
		String str = new String(data);
		buffer = str.getBytes();

		try {

			InputStream baos = new ByteArrayInputStream(buffer);
			// 得到DOM解析器的工厂实例
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// 禁止解析外部实体
			try {
				// External general and parameter entities are switched off when the parser
				// supports those features. An unsupported feature is ignored and parsing still
				// goes ahead.
				dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception ex) {
			}
			dbf.setExpandEntityReferences(false);
			// 从DOM工厂中获得DOM解析器
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document dom = db.parse(baos);

			// 取得根节点
			Element docEle = dom.getDocumentElement();

			// 处理业务逻辑
			String[] tagName = { "Quote", "Info", "Headline", "MyFeed",
					"MySelInfo", "MySpace", "ServiceCenter", "StockResearch",
					"FundMarket", "TableInfo","PositionAnalysis",
					"F10", "TradeList", "AuthLogin", 
					"Login",	"Update", "UpdateUrl", "UpdateMsg", 
					"UserSelAccess","MaDeng","ConnectionType","SyncTime",

					"LogoMsg", "QSActiveReg", "QSAuthLogin", 
					"QSActivate","AutoReg","QSUserSelAccess","Trade","SmsRegContent",
					"TableInfo","RzrqTrade","lastlogin","PushSev","NotificationBox"};
			int i, j, k;
			// The flag is set once the document parses, before any tag is processed, even if later
			// tags are missing.
			AppInfo.IsVersionControl = true; // 初始化账号是否成功

			for (i = 0; i < tagName.length; i++) {
				NodeList nl = null;
				String titleStr = "";
				nl = docEle.getElementsByTagName(tagName[i]);
				if (nl != null && nl.getLength() > 0) {
					// The values of the direct child nodes of every element with this name are
					// joined. Repeated tags are therefore merged into one string.
					for (k = 0; k < nl.getLength(); k++) {
						Element item = (Element) nl.item(k);

						NodeList nl1 = item.getChildNodes();

						if (nl1 != null && nl1.getLength() > 0) {
							for (j = 0; j < nl1.getLength(); j++) {
								Node item1 = nl1.item(j);
								titleStr += item1.getNodeValue();
							}
						}
					}// for (k = 0; k < nl.getLength(); k++)
				switch (i) {
				case 0:// 获取行情地址
					AppInfo.ADD_Quotes = StringTools.split(titleStr.trim(), ",",
							"|");
					if (AppInfo.ADD_Quotes != null) {
						int rel = -1;
						for (j = 0; j < AppInfo.ADD_Quotes.length; j++) {
							// The current address is kept if it matches a row's primary or backup
							// column, and that row's primary becomes active. Otherwise the first
							// row's primary is used. The choice and the raw list are saved as
							// "current||list" for the constructor.
							if (AppInfo.ADD_Quote.equals(AppInfo.ADD_Quotes[j][1])
									|| AppInfo.ADD_Quote
											.equals(AppInfo.ADD_Quotes[j][2])) {
								rel = j;
								break;
							}
						}
						if (rel < 0)
							AppInfo.ADD_Quote = AppInfo.ADD_Quotes[0][1];
						else
							AppInfo.ADD_Quote = AppInfo.ADD_Quotes[rel][1];
					}// end if
					String ss = AppInfo.ADD_Quote + "||" + titleStr;
					RecordStoreManager.getInstance()
							.insertRecord("quoteaddTab", ss);
					break;
				case 1:// 信息点
					AppInfo.ADD_Info = titleStr.trim();
					if (AppInfo.ADD_Info.endsWith("?")) {
						AppInfo.ADD_Info += "gtinf=";
					} else
						AppInfo.ADD_Info += "?gtinf=";
					break;

				case 2:// 个股资讯

					AppInfo.ADD_Headline = titleStr.trim();
					if (AppInfo.ADD_Headline.endsWith("?")) {
						AppInfo.ADD_Headline += "gtinf=";
					} else if (AppInfo.ADD_Headline.indexOf("?") <= 0) {
						AppInfo.ADD_Headline += "?gtinf=";
					}
					break;
				case 3:// 我的自选

					AppInfo.ADD_MyFeed = titleStr.trim();
					if (AppInfo.ADD_MyFeed.endsWith("?")) {
						AppInfo.ADD_MyFeed += "gtinf=";
					} else if (AppInfo.ADD_MyFeed.indexOf("?") <= 0) {
						AppInfo.ADD_MyFeed += "?gtinf=";
					}
					break;
				case 4:// 自选股表头
					AppInfo.ADD_MySelInfo = titleStr.trim();
					if (AppInfo.ADD_MySelInfo.endsWith("?")) {
						AppInfo.ADD_MySelInfo += "gtinf=";
					} else if (AppInfo.ADD_MySelInfo.indexOf("?") <= 0) {
						AppInfo.ADD_MySelInfo += "?gtinf=";
					}
					break;
				case 5:// 我的空间

					AppInfo.ADD_MySpace = titleStr.trim();
					if (AppInfo.ADD_MySpace.endsWith("?")) {
						AppInfo.ADD_MySpace += "gtinf=";
					} else
						AppInfo.ADD_MySpace += "?gtinf=";
					break;
				case 6:// 客户服务中心

					AppInfo.ADD_ServiceCenter = titleStr.trim();
					if (AppInfo.ADD_ServiceCenter.endsWith("?")) {
						AppInfo.ADD_ServiceCenter += "gtinf=";
					} else
						AppInfo.ADD_ServiceCenter += "?gtinf=";
					break;
				case 7:// 证券研究

					AppInfo.ADD_StockResearch = titleStr.trim();
					if (AppInfo.ADD_StockResearch.endsWith("?")) {
						AppInfo.ADD_StockResearch += "gtinf=";
					} else
						AppInfo.ADD_StockResearch += "?gtinf=";
					break;
				case 8:// 基金开放式
					AppInfo.ADD_Fund = titleStr.trim();
					break;
				case 9:// 期货

					AppInfo.ADD_Feture = titleStr.trim();
					break;
				case 10:// 持仓分析
					AppInfo.ADD_PositionAnalysis = titleStr.trim();
					if (AppInfo.ADD_PositionAnalysis.endsWith("?")) {
						AppInfo.ADD_PositionAnalysis += "gtinf=";
					} else
						AppInfo.ADD_PositionAnalysis += "?gtinf=";
					break;
				case 11:// F10
					AppInfo.ADD_StockInfoF10 = titleStr.trim();
					// No parameter name is added here; the address only has to end with "?".
					if (!AppInfo.ADD_StockInfoF10.endsWith("?")) {
						AppInfo.ADD_StockInfoF10 += "?";
					}
					break;
				case 12:// 成交列表
					AppInfo.ADD_TradeList = titleStr.trim();
					break;
				case 13:// 登录状态验证 地址
					AppInfo.ADD_LoginAuth = titleStr.trim();
					break;
				case 14:// 登录
					AppInfo.ADD_LoginIn = titleStr.trim();
					break;
				case 15:// 升级信息
					updateFlag = titleStr.trim();
					break;
				case 16:// 升级信息
					updateUrl = titleStr.trim();
					break;
				case 17:// 升级信息
					updateNoticeInfo = titleStr.trim();
					break;
				case 18:
					AppInfo.ADD_UserSelAccess = titleStr.trim();
					break;
				case 19:// 首页公告
					AppInfo.ADD_Home_Notice = titleStr.trim();
					break;
				case 20:// 连接方式
						// On Wi-Fi the non-HTTP connection is always used, whatever the server
						// says. Otherwise only the value "net" selects it.
						if (AppInfo.wifiState) {
							QuoteDataEng.isHttpConn = false;
						}else if ("net".equals(titleStr.trim())) {
							QuoteDataEng.isHttpConn = false;
						} else
							QuoteDataEng.isHttpConn = true;
					System.out.println("QuoteDataEng.isHttpConn="+QuoteDataEng.isHttpConn);
					break;
				case 21:// 同步时间
					String text = titleStr.trim();
					try {
						Calendar calendar = Calendar.getInstance();
						int hour = calendar.get(Calendar.HOUR_OF_DAY); // 小时
						int min = calendar.get(Calendar.MINUTE); // 分钟
						// Characters 8–9 of the text are the hour and 10–11 the minute. For a
						// server time of 14:30 and a local time of 14:25 the offset is
						// (14-14)*60+30-25 = 5 minutes. Short or non-numeric text leaves the old
						// offset.
						int syncHour = Integer.parseInt(text.substring(8, 10));
						int SyncMin = Integer.parseInt(text.substring(10, 12));
						AppInfo.m_iOffsetMinute = (syncHour - hour) * 60 + SyncMin
								- min;
					} catch (Exception ex) {
					}
					break;
				case 22:// 关于
					AppInfo.ADD_Home_ABOUT = titleStr.trim();
					break;
				case 23:// 注册
					AppInfo.ADD_QS_RegPage = titleStr.trim();
					break;
				case 24:
					AppInfo.ADD_QS_AuthLogin = titleStr.trim();
					break;
				case 25:// 激活
					AppInfo.ADD_QS_ActiveReg = titleStr.trim();
					break;
				case 26:		
					AppInfo.ADD_AutoReg = titleStr.trim();
					break;
				case 27:
					AppInfo.ADD_QSUserSelAccess = titleStr.trim();
					break;
				case 28:
					AppInfo.ADD_Trade = titleStr.trim();
					break;
				case 29://短信重新激活 客服电话
					// Unlike the other tags, this text is stored without trimming.
					AppInfo.msgContent = titleStr;
					
				    break;
				case 30://登录页广告、登录设置、指标融合
					AppInfo.ADD_TableInfo = titleStr.trim();
					break;
				case 31://融资融券
					AppInfo.ADD_MarginTrade = titleStr.trim();
					break;
				case 32://上次登录 交易账号
					AppInfo.LAST_LOGIN = titleStr.trim();
					break;
				case 33://PushSev
					AppInfo.PUSH_SERVER = titleStr.trim();
					break;
				case 34://通知广播，客服电话
					AppInfo.msgBoxInfo = titleStr.trim();
					break;
				}// end switch
				} // if (nl != null && nl.getLength() > 0)
			}// end for

			// Both TradingHours and Market elements must be present. Otherwise the method returns
			// here and marketTimeVec keeps its earlier contents.
			NodeList nl = docEle.getElementsByTagName("TradingHours");
			if (nl != null && nl.getLength() > 0) {
				NodeList nl1 = docEle.getElementsByTagName("Market");
				if (nl1 == null || nl1.getLength() <= 0) {
					return;
				}
			} else {
				return;
			}
			NodeList nl1 = docEle.getElementsByTagName("Market");
			String fo, fc, ms, mId, so, sc;
			// The list is cleared only after both tags are confirmed, so each reply replaces the
			// old markets rather than adding to them.
			AppInfo.marketTimeVec.removeAllElements();
			for (i = 0; i < nl1.getLength(); i++) {
				Element item = (Element) nl1.item(i);
				NamedNodeMap nmap = item.getAttributes();
				// Each Market must carry all six attributes. A missing one throws outside the
				// inner try, and the outer catch ends the loop with only the markets read so far.
				fo = nmap.getNamedItem("firstopen").getNodeValue();
				fc = nmap.getNamedItem("firstclose").getNodeValue();
				ms = nmap.getNamedItem("midscale").getNodeValue();
				mId = nmap.getNamedItem("id").getNodeValue();
				so = nmap.getNamedItem("secondopen").getNodeValue();
				sc = nmap.getNamedItem("secondclose").getNodeValue();
				try {

					MarketTime mt = new MarketTime(Integer.parseInt(mId),
							Integer.parseInt(fo), Integer.parseInt(fc),
							Integer.parseInt(ms), Integer.parseInt(so),
							Integer.parseInt(sc));
					// MaxMinCount only ever grows, so it keeps the largest per-market count seen
					// across replies.
					MinData.MaxMinCount = Math.max(MinData.MaxMinCount,
							mt.maxMinCount);
					AppInfo.marketTimeVec.add(mt);
				} catch (Exception ex) {
				}
			}
		} catch (Exception e) {
			System.out.println("parserXML-DOM Exception");
			e.printStackTrace();
		}

	}
}
