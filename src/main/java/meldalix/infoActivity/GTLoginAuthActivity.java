/*
 * Hosts a WebView login and registration page and runs the page's custom "goto::" links as native
 * actions: navigation, fetching XML commands, opening the SMS composer, and polling the server to
 * activate the phone number. Link targets are rewritten by appending device and account fields
 * drawn from AppInfo and RecordStoreManager, but only for the host the page came from. Network
 * replies reach receiveData, which uses requestType to choose between parsing an XML command
 * document and reading an activation retcode. Results that change the screen go through Handlers
 * to changePage, which can open HomeViewActivity and finish this activity.
 */
package meldalix.infoActivity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.AppInfo;
import app.GtActivity;

import galtatra.viewActivity.HomeViewActivity;
import galtatra.viewActivity.R;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.security.SecureRandom;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import pelvebex.PelveBex;
import pelvebex.PelveBexItem;
import pelvebex.ReceiveData;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import talriria.QuoteDataEng;

import recordStore.RecordStoreManager;

import util.Util;

import versionControl.LoginAuth;

public class GTLoginAuthActivity extends GtActivity implements ReceiveData {

	/**
	 * Periodic activation request; firstActive creates it and stopTimer cancels it and sets it to
	 * null, so each activation round gets a new task.
	 */
	private LoginTask loginTask;
	WebView browser;
	/**
	 * Random id made by randNum for one-key registration; it goes into the SMS body and is later
	 * sent as randid so the server can match the message.
	 */
	String sendContent;
	private java.util.Timer timer;
	/**
	 * Set only after a successful activation; changePage then attaches a success notice and starts
	 * requestLoginAuth before going home.
	 */
	boolean regSuccessFlag = false;
	/**
	 * Chooses between the one-key path (poll by randid, mobile read from the reply) and the manual
	 * path (poll by userInputPhone).
	 */
	private boolean oneKeyFlag = false;
	/**
	 * Set just before the one-key SMS composer opens, so that onResume can start activation
	 * polling when the user comes back.
	 */
	private boolean sendSmsFlag = false;
	String userInputPhone = "";
	// 打开本页的地址所在的主机：页面链接只有发往它时才带上个人信息
	private String pageHost;

	/**
	 * Tells receiveData how to read the next reply; requestHttpXML sets HTTP_XML and firstActive
	 * sets HTTP_REG.
	 */
	private final int HTTP_XML = 0;
	private final int HTTP_REG = 1;
	private int requestType = HTTP_XML;

	String manufacturer = "";
	String deviceid = "";
	String devicetype = "";
	String client_version = "";
	String networkoperator = "";

	/**
	 * Counts polling ticks, capped at retryTime; a failed retcode shows an error and stops polling
	 * only once it reaches 5.
	 */
	private int retry = 0;
	private final int retryTime = 5;
	private final int delayTime = 10000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.login_auth_layout);

		// The layout must supply infoWebkit, backLogo and TitleText, and the Intent must carry
		// "title" and "url" extras, or the lines below fail.
		browser = (WebView) findViewById(R.id.infoWebkit);
		regSuccessFlag = false;

		WebSettings webSettings = browser.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);

		sendSmsFlag = false;
		Bundle bundle = this.getIntent().getExtras();

		backLogo = (ImageView) findViewById(R.id.backLogo);
		backLogo.setOnTouchListener(this);
		titleView = (TextView) findViewById(R.id.TitleText);
		titleView.setText(bundle.getString("title"));

		// Reads Build.MANUFACTURER through reflection and ignores any failure, leaving
		// manufacturer empty so devicetype becomes "MODEL_".
		try {
			// 获取厂商信息
			Class<Build> build_class = Build.class;
			Field manu_field = build_class.getField("MANUFACTURER");
			manufacturer = (String) manu_field.get(new Build());

		} catch (Exception e) {

		}
		TelephonyManager tm = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		deviceid = tm.getDeviceId();
		devicetype = android.os.Build.MODEL + "_" + manufacturer;
		client_version = android.os.Build.VERSION.RELEASE;
		networkoperator = tm.getNetworkOperator();

		String url = bundle.getString("url");
		// Keeps the host of the starting page; isPageHost compares link hosts against it before
		// any personal fields are appended.
		pageHost = Uri.parse(url.startsWith("goto::page::") ? url.substring(12) : url).getHost();
		if (url.startsWith("goto::html::")) {
			// 显示本地的HTML代码
			browser.loadData(url.substring(12), "text/html", "utf-8");
		} else if (url.startsWith("goto::page::")) {
			// The personal fields are appended here without a host check, because this URL is the
			// one pageHost was taken from.
			String tempURL = url.substring(12);
			// 有可能带参数，根据参数的含义填充具体内容
			int pos = tempURL.indexOf("?");
			if (pos > 0) {
				String content = tempURL.substring(pos + 1);
				int paraPos = content.indexOf("::");
				if (paraPos >= 0) {
					String para = content.substring(paraPos + 2);
					// 根据参数的标示（比如“userid=&token=&version=::logoff=0”）将个人相关的信息填充到内容中
					String subPara = getLocalInfo(para);
					content = content.substring(0, paraPos);
					content = content + subPara;
				}
				tempURL = tempURL.substring(0, pos);
				tempURL += "?";
				tempURL += content;
			}

			final String tStr = tempURL;
			// Posting runs the load later on the view's queue, after setWebViewClient below has
			// installed the goto:: handling.
			browser.post(new Runnable() {
				public void run() {
					browser.loadUrl(tStr);
				}
			});
		} else{
			final String temp = url;
			browser.post(new Runnable() {
				public void run() {
					browser.loadUrl(temp);
				}
			});			
		} 

		browser.setWebViewClient(new WebViewClient() {

			// Returns true for every link, so the WebView never navigates on its own; plain links
			// are loaded explicitly in the last branch.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				if (url.startsWith("goto::home")) {
					Intent intent = new Intent();
					intent.setClass(GTLoginAuthActivity.this,
							HomeViewActivity.class);
					startActivity(intent);

					GTLoginAuthActivity.this.finish();
				} else if (url.startsWith("goto::reinit")) {
					QuoteDataEng.getInstance().setNull();

					RecordStoreManager.getInstance().insertRecord(
							"userTypeTab", url);

					// Finds the row of ADD_Quotes whose column 1 or 2 matches the current
					// ADD_Quote, so that switching level keeps the same row; -1 means row 0 is
					// used.
					int rel = -1;
					if (AppInfo.ADD_Quotes != null) {
						for (int j = 0; j < AppInfo.ADD_Quotes.length; j++) {
							if (AppInfo.ADD_Quote
									.equals(AppInfo.ADD_Quotes[j][1])
									|| AppInfo.ADD_Quote
											.equals(AppInfo.ADD_Quotes[j][2])) {
								rel = j;
								break;
							}
						}
					}

					// "goto::reinit::1" sets Level2Flag and picks column 2; any other reinit picks
					// column 1.
					if (url.startsWith("goto::reinit::1")) {
						AppInfo.Level2Flag = true;
						if (rel < 0)
							AppInfo.ADD_Quote = AppInfo.ADD_Quotes[0][2];
						else
							AppInfo.ADD_Quote = AppInfo.ADD_Quotes[rel][2];
					} else {

						if (rel < 0)
							AppInfo.ADD_Quote = AppInfo.ADD_Quotes[0][1];
						else
							AppInfo.ADD_Quote = AppInfo.ADD_Quotes[rel][1];
					}

					Intent intent = new Intent();
					intent.setClass(GTLoginAuthActivity.this,
							HomeViewActivity.class);
					startActivity(intent);

					GTLoginAuthActivity.this.finish();
				} else if (url.startsWith("goto::back")) {
					if (browser.canGoBack()) {
						browser.goBack();
					} else {
						GTLoginAuthActivity.this.finish();
					}
				} else if (url.startsWith("goto::close")) {
					GTLoginAuthActivity.this.finish();
				} else if (url.startsWith("goto::xml::http")) {
					// Strips the 11-character "goto::xml::" prefix; the reply is parsed by
					// parserStructDOM. Without a query string the body is "p=p".
					String tempURL = url.substring(11);
					// 有可能带参数，根据参数的含义填充具体内容
					int pos = tempURL.indexOf("?");
					if (pos > 0) {
						String content = tempURL.substring(pos + 1);
						int paraPos = content.indexOf("::");
						if (paraPos >= 0) {
							String para = content.substring(paraPos + 2);
							// 根据参数的标示（比如“userid=&token=&version=::logoff=0”）将个人相关的信息填充到内容中
							String subPara = isPageHost(tempURL) ? getLocalInfo(para) : "";
							content = content.substring(0, paraPos);
							content = content + subPara;
						}
						showWaiting("正在请求数据...");
						requestHttpXML(tempURL.substring(0, pos), content);
					} else {
						showWaiting("正在请求数据...");
						requestHttpXML(tempURL, "p=p");
					}
				} else if (url.startsWith("goto::page::http")
						|| url.startsWith("goto::order::http")) {
					// Strips "goto::page::" (12 characters) or "goto::order::" (13 characters).
					// The personal fields are appended only when isPageHost matches.
					String tempURL = url.substring(12);
					if (url.startsWith("goto::order::http")) {
						tempURL = url.substring(13);
					}
					// 有可能带参数，根据参数的含义填充具体内容
					int pos = tempURL.indexOf("?");
					if (pos > 0) {
						String content = tempURL.substring(pos + 1);
						int paraPos = content.indexOf("::");
						if (paraPos >= 0) {
							String para = content.substring(paraPos + 2);
							// 根据参数的标示（比如“userid=&token=&version=::logoff=0”）将个人相关的信息填充到内容中
							String subPara = isPageHost(tempURL) ? getLocalInfo(para) : "";
							content = content.substring(0, paraPos);
							content = content + subPara;
						}
						tempURL = tempURL.substring(0, pos);
						tempURL += "?";
						tempURL += content;
					}
					view.loadUrl(tempURL);
				} else if (url.startsWith("goto::onekey::")) {

					// Text after "goto::onekey::" is the number to text. The SMS body is
					// AppInfo.msgContent plus a fresh randNum id.
					String ss = url.substring(14);

					if (ss.length() > 0) {
						oneKeyFlag = true;
						sendContent = randNum();

						sendSmsFlag = true;
						sendSms(ss, AppInfo.msgContent + sendContent);
					}

				} else if (url.startsWith("goto::reg")) {
					String ss = url.substring(11);
					GTLoginAuthActivity.this.sendSmsFlag = false;
					if (ss.length() > 0) {
						oneKeyFlag = false;
						sendSms(ss, AppInfo.msgContent);
					}
				} else if (url.startsWith("goto::active")) {
					GTLoginAuthActivity.this.sendSmsFlag = false;
					String ss = url.substring(14);
					if (ss.length() > 0) {
						retry = 0;
						oneKeyFlag = false;
						userInputPhone = ss;
						firstActive();

						showWaiting("正在请求数据...");
					}
				} else if (url.startsWith("mailto:") || url.startsWith("tel:")) {
					// Hands mail and phone links to the system through ACTION_VIEW.
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri
							.parse(url));
					startActivity(intent);
				} else if(url.startsWith("goto::sms::")){
					// "goto::sms::number,body" splits at the first comma; with no comma the whole
					// text is the number and the body is empty.
					String tempURL = url.substring(11);
					int index = tempURL.indexOf(",");
					if(index < 0){
						sendSms(tempURL, "");
					}else{
						sendSms(tempURL.substring(0, index),tempURL.substring(index + 1));
					}
				} else {
					view.loadUrl(url);
				}
				return true;
			}

			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				closeWait();
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			// Closes any open waiting dialog before showing a new one, so each page start leaves a
			// single dialog.
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				closeWait();
				showWaiting("正在请求数据...");
				super.onPageStarted(view, url, favicon);
			}

			// Replaces the title taken from the Intent with the loaded page's own title.
			public void onPageFinished(WebView view, String url) {
				closeWait();
				titleView.setText(browser.getTitle());
				super.onPageFinished(view, url);
			}
		});
		browser.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsConfirm(WebView view, String url,
					String message, JsResult result) {
				return super.onJsConfirm(view, url, message, result);

			}

			@Override
			public boolean onJsPrompt(WebView view, String url, String message,
					String defaultValue, JsPromptResult result) {
				return super.onJsPrompt(view, url, message, defaultValue,
						result);

			}

			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}
		});

		// Posts an empty message to the inherited reinitControlHandler on every screen type except
		// "WVAG".
		if (!AppInfo.SCREEN_TYPE.equals("WVAG")) {
			Message ms = new Message();
			reinitControlHandler.sendMessage(ms);
		}
	}

	/**
	 * 链接是否指向打开本页的主机
	 */
	private boolean isPageHost(String url) {
		// A URL with no host, or a host that differs in more than letter case, is rejected.
		String host = Uri.parse(url).getHost();
		return host != null && host.equalsIgnoreCase(pageHost);
	}

	/**
	 * 根据参数，将相应位置的内容返回
	 * 
	 * @param para
	 *            参数
	 * @return 相应位置的内容
	 */
	private String getLocalInfo(String para) {
		// Each key is found with indexOf anywhere in para, and the matching "&name=value" pairs
		// are appended in the fixed order below, whatever order para lists them in. Null or empty
		// para returns "".
		String content = "";
		if (para != null && para.length() > 0) {
			if (para.indexOf("userid") >= 0) {
				content += "&userid=" + AppInfo.userid;
			}
			if (para.indexOf("sessionid") >= 0) {
				content += "&sessionid=" + AppInfo.SessionID;
			}
			if (para.indexOf("deviceid") >= 0) {
				content += "&deviceid=" + deviceid;
			}
			if (para.indexOf("devicetype") >= 0) {
				content += "&devicetype=" + devicetype;
			}
			if (para.indexOf("os") >= 0) {
				content += "&os=" + "Android" + "_" + client_version;
			}
			if (para.indexOf("clientversion") >= 0) {
				content += "&clientversion=" + "zt_android_zt01_1.0.0.1_001";
			}
			if (para.indexOf("resolution") >= 0) {
				content += "&resolution=" + activityWid + "*"
						+ activityHei;
			}
			if (para.indexOf("operator") >= 0) {
				content += "&operator=" + networkoperator;
			}
			if (para.indexOf("mobile") >= 0) {
				content += "&mobile="
						+ RecordStoreManager.getInstance().readRecord(
								"mobileTab");
			}
			if (para.indexOf("certificate") >= 0) {
				content += "&certificate="
						+ RecordStoreManager.getInstance().readRecord(
								"certificateTab");
			}
			if (para.indexOf("qsuserid") >= 0) {
				content += "&qsuserid="
						+ RecordStoreManager.getInstance().readRecord(
								"QSuseridTab");
			}
			if (para.indexOf("qssessionid") >= 0) {
				content += "&qssessionid=" + AppInfo.QS_SessionID;
			}
		}
		return content;

	}

	/**
	 * Back moves through the WebView history first; only when there is none does the inherited
	 * handling run.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		if ((keyCode == KeyEvent.KEYCODE_BACK) && browser.canGoBack()) {
			browser.goBack();
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	@Override
	protected void onResume() {
		super.onResume();

		try {
			// Runs once after the one-key SMS composer returns: clears the flag, then starts
			// polling with a waiting dialog.
			if (sendSmsFlag) {
				sendSmsFlag = false;

				showWaiting("激活中，请耐心等候...");
				firstActive();
			}
			WebView.enablePlatformNotifications();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		WebView.disablePlatformNotifications();
		super.onPause();
	}

	/**
	 * Sends content as the request body; the reply comes back through this activity's receiveData,
	 * error or timeOut callbacks.
	 */
	private void requestHttpXML(String url, String content) {
		requestType = HTTP_XML;
		PelveBex.setPelveBexItem();
		PelveBexItem item = new PelveBexItem(this, url, content.getBytes(), false,
				false);
		PelveBex.getInstance().setWapGateway(false);
		PelveBex.getInstance().setPelveBexItem(item);

	}

	public void cancel() {

	}

	public void error() {
		closeWait();
	}

	/**
	 * During activation polling the waiting dialog stays open across replies and is closed only on
	 * success or final failure.
	 */
	public void receiveData(byte[] data) {
		if (requestType != HTTP_REG) {
			closeWait();
		}

		if (data != null) {

			// While updateLocal is 1 the next reply belongs to requestLoginAuth: it is read and
			// dropped, and the flag is cleared.
			if (updateLocal == 0) {
				switch (requestType) {
				case HTTP_XML:
					parserStructDOM(data);
					break;

				case HTTP_REG:

					try {
						String sData = new String(data, "UTF-8");
						String retcode = Util.getLeaf(sData, "retcode");

						if (retcode != null) {

							// Success: stops polling, keeps a changed qsuserid, stores the
							// session, certificate and mobile, clears useridTab, then asks
							// changePage to reinit.
							if ("1".equals(retcode)) {
								// 激活成功
								closeWait();

								stopTimer();

								String tStr = Util.getLeaf(sData, "qsuserid");
								if (tStr != null && !tStr.equals(AppInfo.QS_userid)) {
									AppInfo.QS_userid = tStr;

									RecordStoreManager.getInstance().insertRecord("QSuseridTab",
											AppInfo.QS_userid);
								}

								AppInfo.QS_SessionID = Util.getLeaf(sData,
										"sessionid");

								RecordStoreManager.getInstance().insertRecord(
										"certificateTab",
										Util.getLeaf(sData, "certificate"));

								// One-key registration takes the mobile from the reply; manual
								// registration takes the number the user entered.
								if (oneKeyFlag) {
									RecordStoreManager.getInstance()
											.insertRecord("mobileTab",
													Util.getLeaf(sData, "mobile"));
								} else {
									RecordStoreManager.getInstance()
											.insertRecord("mobileTab",
													userInputPhone);
								}

								RecordStoreManager.getInstance().insertRecord(
										"useridTab", "");
								RecordStoreManager.getInstance().insertRecord(
										"isExperienceVer", "NO");
								regSuccessFlag = true;

								Message msg = new Message();
								msg.obj = "goto::reinit::0";
								dealActionHandler.sendMessage(msg);
							} else {
								// Failures before the fifth tick are ignored, so the timer keeps
								// polling; at the cap the errmsg is shown with carriage returns
								// turned into newlines.
								if (retry >= retryTime) {
									closeWait();

									stopTimer();

									String str = Util.getLeaf(sData, "errmsg")
											.replace('\r', '\n');

									Message msg = new Message();
									msg.obj = str;
									regNoticeHandler.sendMessage(msg);
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					break;
				}
			} else {
				updateLocal = 0;
				try {
					String sData = new String(data, "UTF-8");
					Util.getLeaf(sData, "retcode");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}

		}
	}

	public void timeOut() {
		closeWait();
	}

	/**
	 * 解析服务器下发的显示指令XML
	 * 
	 * @param data
	 *            服务器返回的XML数据
	 */
	public void parserStructDOM(byte[] data) {
		Document dom;
		try {
			String titleStr = "";
			InputStream baos = new ByteArrayInputStream(data);
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			try {
				// Turns off external general and parameter entities where the parser supports
				// those features.
				dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (ParserConfigurationException e) {
				// 解析器不支持这些特性时继续使用默认设置
			}
			DocumentBuilder db = dbf.newDocumentBuilder();
			dom = db.parse(baos);

			Element docEle = dom.getDocumentElement();

			// For each logininfo element, the text nodes of its first userid and sessionid are
			// joined; userid is saved to useridTab only when it changed.
			NodeList nl = docEle.getElementsByTagName("logininfo");

			if (nl != null && nl.getLength() > 0) {
				for (int i = 0; i < nl.getLength(); i++) {
					Element item = (Element) nl.item(i);
					Element userid = (Element) item
							.getElementsByTagName("userid").item(0);
					Element sessionid = (Element) item.getElementsByTagName(
							"sessionid").item(0);

					NodeList nl1 = userid.getChildNodes();

					if (nl1 != null && nl1.getLength() > 0) {
						for (int j = 0; j < nl1.getLength(); j++) {
							Node item1 = (Node) nl1.item(j);
							titleStr += item1.getNodeValue();
						}
					}

					if (!AppInfo.userid.equals(titleStr)) {
						RecordStoreManager.getInstance().insertRecord(
								"useridTab", titleStr);
						AppInfo.userid = titleStr;
					}

					titleStr = "";
					NodeList nlL = sessionid.getChildNodes();

					if (nlL != null && nlL.getLength() > 0) {
						for (int j = 0; j < nlL.getLength(); j++) {
							Node itemL = (Node) nlL.item(j);
							titleStr += itemL.getNodeValue();
						}
					}

					AppInfo.SessionID = titleStr;

				}
			}

			// The text of every action element is joined into one string, for example
			// "goto::home", and handed to changePage on the Handler's thread.
			nl = docEle.getElementsByTagName("action");
			titleStr = "";
			if (nl != null && nl.getLength() > 0) {
				for (int i = 0; i < nl.getLength(); i++) {
					Element item = (Element) nl.item(i);

					NodeList nl1 = item.getChildNodes();

					if (nl1 != null && nl1.getLength() > 0) {
						for (int j = 0; j < nl1.getLength(); j++) {
							Node item1 = (Node) nl1.item(j);
							titleStr += item1.getNodeValue();
						}
					}

				}

				// Cleared so that a reinit coming from an XML command is not treated as a fresh
				// activation.
				regSuccessFlag = false;
				Message msg = new Message();
				msg.obj = titleStr;
				dealActionHandler.sendMessage(msg);
			}

		} catch (Exception e) {
			System.out.println("parserXML-DOM Exception");
			e.printStackTrace();
		}
	}

	/**
	 * 根据要求修改界面
	 * 
	 * @param arg
	 *            要求标示
	 */
	private void changePage(String arg) {
		// Handles actions from XML replies and activation. Unlike the link handler, reinit here
		// uses row 0 of ADD_Quotes and does not look for the current row.
		String action = arg;
		if (arg.startsWith("goto::error::")) {
			Message ms = new Message();
			ms.obj = action.substring(13);
			GTLoginAuthActivity.this.requestAuthHandler.sendMessage(ms);
		} else if (action.startsWith("goto::home")) {
			Intent intent = new Intent();
			intent.setClass(this, HomeViewActivity.class);
			this.startActivity(intent);
			this.finish();
		} else if (action.startsWith("goto::reinit")) {
			// 登录成功后面直接返回到首页
			RecordStoreManager.getInstance().insertRecord("userTypeTab", action);
			// 需要重新初始化行情的个股列表
			QuoteDataEng.getInstance().setNull();

			if (action.startsWith("goto::reinit::1")) {
				AppInfo.Level2Flag = true;
				if (AppInfo.ADD_Quotes != null)
					AppInfo.ADD_Quote = AppInfo.ADD_Quotes[0][2];
			} else {

				if (AppInfo.ADD_Quotes != null)
					AppInfo.ADD_Quote = AppInfo.ADD_Quotes[0][1];
			}

			Intent intent = new Intent();

			// requestLoginAuth runs before HomeViewActivity starts, so AppInfo.localInfo and the
			// userid are refreshed first.
			if (regSuccessFlag) {

				Bundle mBundle = new Bundle();
				mBundle.putString("noticeInfo", "注册激活成功!");
				intent.putExtras(mBundle);
				requestLoginAuth();
			}

			intent.setClass(this, HomeViewActivity.class);
			this.startActivity(intent);
			this.finish();
		} else if (action.startsWith("goto::page::http")
				|| action.startsWith("goto::order::http")) {
			String tempURL = action.substring(12);
			if (action.startsWith("goto::order::http")) {
				tempURL = action.substring(13);
			}
			// 有可能带参数，根据参数的含义填充具体内容
			int pos = tempURL.indexOf("?");
			if (pos > 0) {
				String content = tempURL.substring(pos + 1);
				int paraPos = content.indexOf("::");
				if (paraPos >= 0) {
					String para = content.substring(paraPos + 2);
					// 根据参数的标示（比如“userid=&token=&version=::logoff=0”）将个人相关的信息填充到内容中
					String subPara = isPageHost(tempURL) ? getLocalInfo(para) : "";
					content = content.substring(0, paraPos);
					content = content + subPara;
				}
				tempURL = tempURL.substring(0, pos);
				tempURL += "?";
				tempURL += content;
			}
			browser.loadUrl(tempURL);
		} else {
			browser.loadUrl(action);
		}
	}

	/**
	 * Handlers created with this activity pass results from the network callbacks to UI work such
	 * as alerts and page changes.
	 */
	private Handler regNoticeHandler = new Handler() {
		public void handleMessage(Message msg) {
			String str = (String) msg.obj;
			showAlertDialog(str);
		}
	};

	private Handler dealActionHandler = new Handler() {
		public void handleMessage(Message msg) {
			String action = (String) msg.obj;
			changePage(action);
		}
	};

	private Handler requestAuthHandler = new Handler() {
		public void handleMessage(Message msg) {
			String content = (String) msg.obj;
			GTLoginAuthActivity.this.showAlertDialog(content);
		}
	};

	/**
	 * The dialog has no title, spins with no progress value, and can be cancelled by the user; it
	 * is stored in the inherited dialog field that closeWait uses.
	 */
	public void showWaiting(String msg) {
		dialog = ProgressDialog.show(this, "", msg, true, true);
	}

	protected void reinitControlsSize() {

		LinearLayout lyTitle = (LinearLayout) findViewById(R.id.MyTitleLayout);
		ViewGroup.LayoutParams lp_lyTitle = lyTitle.getLayoutParams();
		LinearLayout ly_Tiker = (LinearLayout) findViewById(R.id.myTikerLayout);
		ViewGroup.LayoutParams lp_ly_Tiker = ly_Tiker.getLayoutParams();

		// Only these three screen types change the title and ticker heights; any other type keeps
		// the layout's values.
		if (AppInfo.SCREEN_TYPE.equals("HVGA")) {
			lp_lyTitle.height = 30;
			lp_ly_Tiker.height = 30;
		} else if (AppInfo.SCREEN_TYPE.equals("SWVAG")) {
			lp_lyTitle.height = 70;
			lp_ly_Tiker.height = 70;
		} else if (AppInfo.SCREEN_TYPE.equals("S4VGA")) {
			lp_lyTitle.height = 90;
			lp_ly_Tiker.height = 90;
		}
		lyTitle.setLayoutParams(lp_lyTitle);
		ly_Tiker.setLayoutParams(lp_ly_Tiker);

	}

	/**
	 * Opens the SMS composer with the number and text filled in; the user still has to send it. If
	 * the composer cannot open, an alert is shown.
	 */
	private void sendSms(String phoneNumber, String body) {
		try {
			Intent mmsintent = new Intent(Intent.ACTION_VIEW);
			mmsintent.putExtra("address", phoneNumber);
			mmsintent.putExtra("sms_body", body);
			mmsintent.setType("vnd.android-dir/mms-sms");
			startActivity(mmsintent);
		} catch (Exception e) {
			showAlertDialog("发送短信异常，请检查手机卡！");
		}

	}

	private String randNum() {
		Random r = new SecureRandom();
		// Two values in 0 to 999 are joined, padded with zeros to at least 6 characters, then
		// followed by the current milliseconds. Example: 7 and 42 give "742", which becomes
		// "742000" before the time is added.
		String sRand = "" + r.nextInt(1000) + r.nextInt(1000);
		while (sRand.length() < 6) {
			sRand += "0";
		}

		sRand += System.currentTimeMillis();

		return sRand;
	}

	/**
	 * Cancels any earlier round before starting, because a cancelled Timer or TimerTask cannot be
	 * scheduled again.
	 */
	private void firstActive() {
		stopTimer();
		retry = 0;
		requestType = HTTP_REG;

		if (timer == null)
			timer = new Timer();

		if (loginTask == null)
			loginTask = new LoginTask();

		// One-key waits 10 seconds before the first request and then repeats every 10 seconds;
		// manual starts at once and repeats every 5 seconds.
		if (oneKeyFlag) {
			timer.schedule(loginTask, delayTime, delayTime);
		} else {
			timer.schedule(loginTask, 0, 5000);
		}

	}

	/**
	 * Runs on the Timer's background thread, so it only counts the tick and sends a request; the
	 * reply reaches receiveData.
	 */
	class LoginTask extends TimerTask {

		public void run() {
			if (retry < retryTime) {
				retry++;
			}

			requestData();
		}
	}

	/**
	 * Cancels both the task and the timer and sets them to null, so firstActive makes new ones and
	 * no thread is left after onDestroy.
	 */
	private void stopTimer() {
		if (loginTask != null) {
			loginTask.cancel();
			loginTask = null;
		}
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * Clears the pending request, then posts to AppInfo.ADD_QS_ActiveReg with either the randid or
	 * the entered mobile.
	 */
	private void requestData() {
		PelveBex.getInstance().setPelveBexItem(null);

		String sSend = "";

		if (oneKeyFlag) {
			sSend = "randid=" + sendContent + "&clientver="
					+ "zt_android_3.5.2";
		} else {
			sSend = "mobile=" + userInputPhone + "&clientver="
					+ "zt_android_3.5.2";
		}

		PelveBexItem item = new PelveBexItem(GTLoginAuthActivity.this,
				AppInfo.ADD_QS_ActiveReg, sSend.getBytes(),
				false);
		PelveBex.getInstance().setPelveBexItem(item);

	}

	@Override
	protected void onDestroy() {
		stopTimer();
		super.onDestroy();
	}

	/**
	 * Set to 1 by requestLoginAuth so that receiveData consumes the next reply as the login-auth
	 * answer.
	 */
	private int updateLocal = 0; // 需要更新本地
	private LoginAuth la;

	private void requestLoginAuth() {
		// Builds the device and user query from the stored useridTab (the text "null" becomes
		// empty), stores it in AppInfo.localInfo, and passes it to LoginAuth.
		updateLocal = 1;
		try {
			// 获取厂商信息
			Class<Build> build_class = Build.class;
			Field manu_field = build_class.getField("MANUFACTURER");
			manufacturer = (String) manu_field.get(new Build());

		} catch (Exception e) {

		}

		AppInfo.userid = RecordStoreManager.getInstance().readRecord("useridTab");
		if ("null".equals(AppInfo.userid)) {
			AppInfo.userid = "";
		}

		// 登陆认证
		String ss = "";
		TelephonyManager tm = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		ss += ("deviceid=" + tm.getDeviceId());
		ss += ("&devicetype=" + android.os.Build.MODEL);
		ss += ("&os=" + "Android" + "_" + android.os.Build.VERSION.RELEASE);
		ss += ("&clientversion=" + "zt_android_3.5.2");
		ss += ("&resolution=" + activityWid + "*" + activityHei);
		ss += ("&operator=" + tm.getNetworkOperator());
		ss += ("&userid=" + AppInfo.userid);
		ss += ("&qsuserid=" + AppInfo.QS_userid);
		AppInfo.localInfo = ss;
		la = new LoginAuth(this, ss);
	}

}
