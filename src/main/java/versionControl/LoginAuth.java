/*
 * Sends a login check and parses its XML reply. The constructor posts params as a plain,
 * non-refreshing item to AppInfo.ADD_LoginAuth through the shared engine, with answers going to
 * receiver. parserStructDOM stores the user id and session id from such a reply in AppInfo and
 * hands any action text to the listener set by setListener.
 */
package versionControl;

import app.AppInfo;
import app.baseclass.AppOper;

import java.io.ByteArrayInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import pelvebex.PelveBex;
import pelvebex.PelveBexItem;
import pelvebex.ReceiveData;

import recordStore.RecordStoreManager;

/**
 * 登录状态验证:把本机信息发送到登录验证地址,应答交给receiver,
 * receiver再调用parserStructDOM解析用户信息和动作
 */
public class LoginAuth {
	private AppOper listener = null;

	/**
	 * 构造方法,发出验证请求
	 * @param receiver 应答接收者
	 * @param params 本机信息
	 */
	public LoginAuth(ReceiveData receiver, String params) {
		PelveBexItem item = new PelveBexItem(receiver, AppInfo.ADD_LoginAuth,
				params.getBytes(), false, false);
		// The gateway setting is changed before the item is handed to the engine.
		PelveBex.getInstance().setWapGateway(false);
		PelveBex.getInstance().setPelveBexItem(item);
	}

	public void setListener(AppOper l) {
		listener = l;
	}

	/**
	 * 解析应答:<logininfo>的userid和sessionid,<action>交给监听者
	 * @param data
	 */
	public void parserStructDOM(byte[] data) {
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// 禁止解析外部实体
			try {
				// If the parser rejects these features, the error is ignored and parsing goes on
				// with its defaults.
				dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception ex) {
			}
			dbf.setExpandEntityReferences(false);
			DocumentBuilder db = dbf.newDocumentBuilder();
			Element docEle = db.parse(new ByteArrayInputStream(data)).getDocumentElement();

			NodeList nl = docEle.getElementsByTagName("logininfo");
			for (int i = 0; i < nl.getLength(); i++) {
				Element item = (Element) nl.item(i);
				String userid = item.getElementsByTagName("userid").item(0).getTextContent();
				// The user id record is written only when the id changes.
				if (!userid.equals(AppInfo.userid)) {
					RecordStoreManager.getInstance().insertRecord("useridTab", userid);
					AppInfo.userid = userid;
				}
				// With several logininfo elements, the session id of the last one stays. A missing
				// tag throws, which is caught below after the earlier values were already set.
				AppInfo.SessionID = item.getElementsByTagName("sessionid").item(0).getTextContent();
			}

			nl = docEle.getElementsByTagName("action");
			if (nl.getLength() > 0) {
				String action = "";
				for (int i = 0; i < nl.getLength(); i++) {
					// All action texts are joined without a separator and delivered in one call.
					action += nl.item(i).getTextContent();
				}
				if (listener != null) {
					listener.OnAction(null, 0, action);
				}
			}
		} catch (Exception e) {
			System.out.println("parserXML-DOM Exception");
			e.printStackTrace();
		}
	}
}
