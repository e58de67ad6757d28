/*
 * Sends a request payload to a fixed quote URL through the PelveBex singleton and parses the XML
 * reply. getData drops the fields from the last request, stores the payload and calls run, which
 * configures PelveBex and hands it a PelveBexItem carrying an RData callback. When the reply
 * arrives, RData.receiveData turns the bytes into a string and passes it to parserStructDOM, which
 * reads the text under a fixed list of tag names.
 */
package pelvebex;

import dataStructure.DefaultKData;
import dataStructure.DetailedData;
import dataStructure.MinData;
import dataStructure.RankBoardData;
import dataStructure.RankData;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import talriria.UnPackHead;

public class HttpQuote {
	/**
	 * Read by run on every request: 1 turns the wap gateway on, and any other value turns it off.
	 */
	public static int m_bGprsMode = 0;

	private byte[] bSend;
	String url = "http://203.0.113.34:8889/v2bin?ver=Jk002&SevLstVer=23&CodeVer=23&custom=1234";
	UnPackHead hPack;
	PelveBex ne;

	MinData mData;
	DefaultKData kData;
	RankData rData;
	RankBoardData rbData;
	DetailedData dData;
	/**
	 * run passes this to setAutoDataTime only while it is above zero, so with its starting value
	 * of 15 the call is made.
	 */
	int updatePreTime = 15;
	boolean scroll;

	static HttpQuote instance;

	/**
	 * Every failure in here is swallowed, so a failed setup gives the caller no sign.
	 */
	public void run() {
		try {
			PelveBex.setPelveBexItem();
			if (updatePreTime > 0) {
				PelveBex.getInstance().setAutoDataTime(updatePreTime);
			}
			// bSend is whatever getData stored last, and it is null until getData has been called.
			PelveBexItem ni = new PelveBexItem(new RData(), url, bSend, false, true);
			if (m_bGprsMode == 1) {
				PelveBex.getInstance().setWapGateway(true);
			} else {
				PelveBex.getInstance().setWapGateway(false);
			}
			PelveBex.getInstance().setPelveBexItem(ni);

		} catch (Throwable e) {
		}
	}

	public void getData(byte[] send) {
		try {
			free();
			bSend = send;
			run();
		} catch (Throwable t) {}
	}

	/**
	 * Created on the first call and shared by all later calls.
	 */
	public static HttpQuote getInstance() {
		if (instance == null) {
			instance = new HttpQuote();
		}
		return instance;
	}

	private void free() {
		hPack = null;
		mData = null;
		kData = null;
		rData = null;
		rbData = null;
		dData = null;
	}

	public String parserStructDOM(String content) {
		String titleStr = "";
		try {

			InputStream baos = new ByteArrayInputStream(content.getBytes());
			/** 得到DOM解析器的工厂实例 */
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			/** 禁止解析外部实体 */
			try {
				// With external general and parameter entities turned off, the parser does not
				// fetch entity content from outside the given string. A factory that rejects
				// either feature throws, which is ignored, and parsing goes on with its defaults.
				dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (Exception fe) {
			}
			/** 从DOM工厂中获得DOM解析器 */

			DocumentBuilder db = dbf.newDocumentBuilder();

			/** 把要解析的xml文档读入DOM解析器 */

			Document dom = db.parse(baos);

			Element docEle = dom.getDocumentElement();
			String tagName[] = new String[45];
			tagName[0] = "Update";
			tagName[1] = "UpdateUrl";
			tagName[2] = "SevLstVer";
			tagName[3] = "CodeVer";
			tagName[4] = "Quote";
			tagName[5] = "Trade";
			tagName[6] = "Info";
			tagName[7] = "F10";
			tagName[8] = "HaveMine";
			tagName[9] = "Mine";
			tagName[10] = "MaDeng";
			tagName[11] = "Friend";
			tagName[12] = "Help";
			tagName[13] = "Advisor";
			tagName[14] = "Newone";
			tagName[15] = "TableInfo";
			tagName[16] = "ContactUs";
			tagName[17] = "UserSelAccess";
			tagName[18] = "Branch";
			tagName[19] = "RTComment";
			tagName[20] = "Video";
			tagName[21] = "WapSite";
			tagName[22] = "School";
			tagName[23] = "Education";
			tagName[24] = "Activate";
			tagName[25] = "AuthLongin";
			tagName[26] = "RegHelp";
			tagName[27] = "CustomerService";
			tagName[28] = "SmsRecLog";
			tagName[29] = "Subscription";
			tagName[30] = "ShortKey";
			tagName[31] = "FundMarket";
			tagName[32] = "OpenNav";
			tagName[33] = "FundInfo";
			tagName[34] = "TableInfo2";
			tagName[35] = "HistoryNav";
			tagName[36] = "MyFeed";
			tagName[37] = "PositionAnalysis";
			tagName[38] = "SyncTime";
			tagName[39] = "TradeAnnounce";
			tagName[40] = "TradeList";
			tagName[41] = "ConnectionType";
			tagName[42] = "CM";
			tagName[43] = "CT";
			tagName[44] = "CU";
			System.currentTimeMillis();

			// titleStr is reset for every tag name, so the returned string holds only the text
			// found for the last name, CU. It is empty when that tag is absent or the parse fails.
			for (int i = 0; i < tagName.length; i++) {

				/** 返回文档中名为tagName节点的有多少个 */
				NodeList nl = docEle.getElementsByTagName(tagName[i]);
				titleStr = "";
				if (nl != null && nl.getLength() > 0) {
					for (int k = 0; k < nl.getLength(); k++) {

						/** 得到节点 */
						Element item = (Element) nl.item(k);
						NodeList nl1 = item.getChildNodes();
						if (nl1 != null && nl1.getLength() > 0) {
							for (int j = 0; j < nl1.getLength(); j++) {
								Node item1 = nl1.item(j);
								// Child nodes are appended in document order, so a CU element
								// holding only the text x yields x.
								titleStr += item1.getNodeValue();

							}
						}
					}
				}
			}
		} catch (Exception e) {
			System.out.println("parserXML-DOM Exception");
			e.printStackTrace();
		}

		return titleStr;
	}

	class RData implements ReceiveData {

		public void receiveData(byte[] bData) {
			try {
				// The reply bytes are decoded with the platform default charset.
				String sdata = new String(bData);
				parserStructDOM(sdata);

			} catch (Exception e) {

			}
		}

		public void timeOut() {
			System.out.println("Quote timeout!");
		}

		public void cancel() {
			System.out.println("Quote cancel!");
		}

		public void error() {
		}
	}

}
