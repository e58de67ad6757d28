/*
 * Draws a two-part panel: a list of up to four news titles and a quote summary of the current
 * price plus four titled values. When landFlag is set, the price block is a priceWid-tall square
 * at the top of a priceWid-wide column with the list below it; otherwise the list fills the left
 * side and the price column the right. setStockInfo parses a '^' and '|' delimited string into
 * title/link pairs and setData fills five formatted values with colors; both repaint. Touches are
 * mapped to list rows, and a release on the pressed row passes that row's link to appOper.
 */
package meldalix.control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;

import app.AppInfo;
import app.ColorTools;
import app.baseclass.BaseControl;

import dataStructure.PriceData;

import java.io.InputStream;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import util.MathTools;

/**
 * 资讯内容和行情摘要
 *
 */
public class MinInfoAndPrice extends BaseControl {

	Paint g1 = new Paint(); // 用于绘画价格
	Paint g2 = new Paint(); // 用于绘画股票现价

	/** 价格窗口宽度 */
	private int priceWid = 150;

	/** 价格区涨幅等字符串 */
	String[] title = { "涨幅","今开", "换手", "量比" };

	/** 价格个数 股票现价 涨幅 今开 换手 量比*/
	int priceLen = 5;
	/**
	 * Index 0 holds the current price and indexes 1 to 4 pair with title[0] to title[3];
	 * priceColor uses the same indexing.
	 */
	String[] priceValue = new String[priceLen];
	int[] priceColor = new int[priceLen];
	
	/** 资讯数组 */
	Vector<String> stockInfo = new Vector<String>();
	/** 资讯长度 */
	public int infoLen = 0;

	/**
	 * Set on ACTION_DOWN and cleared on ACTION_UP; while set, the row at pressIndex is drawn with
	 * alpha 100.
	 */
	boolean isPress = false;
	int pressIndex = -1;
	/**当前滚动的价格区的高度*/
	private int currentPriceRectHeight = 50;

	/**
	 * 构造函数。用于解析xml文件时生成组件。
	 * 
	 * @param context
	 * @param attrs
	 */
	public MinInfoAndPrice(Context context, AttributeSet attrs) {
		super(context, attrs);

		g1.setTextSize( AppInfo.SIZE_SMALL);// 行情值
		g1.setAntiAlias(true);
		g.setTextSize( AppInfo.SIZE_MEDIUM);// 标题值
		g.setAntiAlias(true);
		g2.setTextSize( AppInfo.SIZE_LARGE);// 股票现价
		g2.setAntiAlias(true);
		// Each slot shows "--" in yellow until setData fills it.
		for (int i = 0; i < priceLen; i++) {
			priceValue[i] = "--";
			priceColor[i] = Color.YELLOW;
		}
	}

	@Override
	public void paint(Canvas canvas) {
		try {
			g.setColor(Color.LTGRAY);
			g.setStyle(Paint.Style.STROKE);
			g.setAntiAlias(false);// 画线段是边固定，需要使用关闭抗锯齿

			// Landscape layout: a line at y = priceWid closes the price square, and a line at x =
			// priceWid - 1 bounds the column holding both parts.
			if (landFlag) {
				canvas.drawLine(0, priceWid, priceWid - 1, priceWid, g); // 价格窗口下边
				canvas.drawLine(priceWid - 1, 1, priceWid - 1, getHeight(), g); // 资讯窗口右边
				g.setAntiAlias(true);
				
				// 绘制资讯信息
				drawLandInfo(canvas);
				// 绘制价格信息
				drawLandPriceInfo(canvas);
			} else {
				// Portrait layout: the list spans x from 0 to getWidth() - priceWid and the price
				// column takes the rest.
				canvas.drawLine(0, 1, getWidth(), 1, g); // 资讯窗口上边
				canvas.drawLine(getWidth() - priceWid, 1, getWidth() - priceWid, getHeight(), g); // 价格窗口左边
				g.setAntiAlias(true);

				// 绘制资讯信息
				drawInfo(canvas);
				// 绘制价格信息
				drawPriceInfo(canvas);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 绘制资讯信息 */
	private void drawInfo(Canvas canvas) {

		g.setColor(Color.YELLOW);
		g.setAntiAlias(true);

		/** 资讯每条信息的高度 */
		int tempH;
		/** 字体位于资讯窗口居中显示调整间距 */
		int gapH;

		/** 如果资讯长度为0 */
		if (infoLen == 0) {
			canvas.drawText("暂无资讯内容！", 0, getHeight() / 2, g);
		} else {
			// Rows share the height evenly; for example height 200 with 4 items gives 50px rows,
			// and with 20px text gapH = 15, so the baseline i * 50 - ascent + 15 centers each
			// title in its row.
			tempH = getHeight() / infoLen;
			gapH = (int) (tempH - g.getTextSize()) / 2;

			// 绘制每条资讯描述显示
			g.setStyle(Paint.Style.STROKE);
			for (int i = 0; i < infoLen; i++) {
				// 绘制资讯描述，按下的条目半透明显示
				if (isPress && i == pressIndex) {
					g.setAlpha(100);
				} else {
					g.setAlpha(255);
				}
				// stockInfo stores title/link pairs, so the title of row i is at index i * 2; it
				// is cut to the list width minus 4.
				canvas.drawText(getStrByWid(g, stockInfo.elementAt(i * 2), getWidth() - priceWid - 4), 0 , (i * tempH)
						- g.getFontMetricsInt().ascent + gapH, g);

			}
		}

		// 绘制分割线
		if (infoLen > 1) {
			g.setColor(Color.LTGRAY);
			g.setStyle(Paint.Style.STROKE);

			tempH = getHeight() / infoLen;
			for (int i = 1; i < infoLen; i++) {
				canvas.drawLine(0, i * tempH, getWidth() - priceWid, i * tempH, g);
			}
		}
	}

	/** 横屏绘制资讯信息 */
	private void drawLandInfo(Canvas canvas) {
		g.setColor(Color.YELLOW);
		g.setAntiAlias(true);
		// The list gets the height left below the price square; the infoLen > 1 check keeps an
		// empty list from dividing by zero, and dividing by 1 would change nothing.
		int tempH= ( getHeight() - priceWid);
		if(infoLen>1)
			tempH=tempH/infoLen;
		/** 字体位于资讯窗口居中显示调整间距 */
		int gapH;

		/** 如果资讯长度为0 */
		if (infoLen == 0) {
			canvas.drawText("暂无资讯内容！", 0, priceWid + (( getHeight() - priceWid) / 2), g);
		} else {
			gapH = (int) (tempH - g.getTextSize()) / 2;

			// 绘制每条资讯描述显示
			g.setStyle(Paint.Style.STROKE);
			for (int i = 0; i < infoLen; i++) {
				// 绘制资讯描述，按下的条目半透明显示
				if (isPress && i == pressIndex) {
					g.setAlpha(100);
				} else {
					g.setAlpha(255);
				}
				canvas.drawText(getStrByWid(g, stockInfo.elementAt(i * 2), priceWid - 2), 0  ,
						priceWid + (i * tempH) - g.getFontMetricsInt().ascent + gapH, g);
			}
		}
		// 绘制分割线
		if (infoLen > 1) {
			g.setColor(Color.LTGRAY);
			g.setStyle(Paint.Style.STROKE);
			
			for (int i = 1; i < infoLen; i++) {
				canvas.drawLine(0, priceWid + i * tempH, priceWid-1, priceWid + i * tempH, g);
			}
		}

	}
	
	/**
	 * Sets the height of the top current-price strip and fixes the price column width at 120.
	 */
	public void setPriceBigHeight(int h){
		this.currentPriceRectHeight = h;
		priceWid = 120;
	}
	public void setPriceWidth(int w, int h){
		this.priceWid = w;
		this.currentPriceRectHeight = h;
	}
	
	/** 绘制价格信息 */
	private void drawPriceInfo(Canvas canvas) {
		// 计算信息的参数
		int gapY = (int) (((getHeight() -  currentPriceRectHeight) / 4 - g1.getTextSize())) / 2; // 调整小字体的y间距
		// The space below the current-price strip is split into four rows; for example height 250
		// with a 50px strip gives tempH 50, and with 18px text gapY = 16, so row i has its
		// baseline at 50 + 18 + (i - 1) * 50 + 16.
		int tempH = (getHeight() -  currentPriceRectHeight) / 4; // 每条记录占的高度
		int satrtX = getWidth() - priceWid; //开始x坐标

		for (int i = 0; i < priceLen; i++) {
			// 值
			if (i == 0) {
				g2.setColor(priceColor[i]);
				g2.setTextAlign(Paint.Align.CENTER);
				// The current price is centered horizontally in the column; with a 50px strip and
				// 30px text the baseline is (50 - 30) / 2 + 30 = 40, centering it vertically.
				canvas.drawText(priceValue[i],priceWid / 2 + satrtX, (float) (currentPriceRectHeight - g2.getTextSize()) / 2
						+ g2.getTextSize(), g2);
			} else {
				// 标题
				g1.setTextAlign(Paint.Align.LEFT);
				g1.setColor(Color.YELLOW);
				// title has no entry for the current price, so value i uses label i - 1.
				canvas.drawText(title[i - 1] + ":", satrtX + 5, currentPriceRectHeight + g1.getTextSize()
						+ (i - 1) * tempH + gapY, g1);
				// 值
				g1.setColor(priceColor[i]);
				g1.setTextAlign(Paint.Align.RIGHT);
				canvas.drawText(priceValue[i], getRight()-5, currentPriceRectHeight 
						+ g1.getTextSize() + (i - 1) * tempH + gapY, g1);
			}
		}
	}
	
	/** 绘制横屏价格信息 */
	private void drawLandPriceInfo(Canvas canvas) {
		// 计算信息的参数
		int gapY = (int) (((priceWid -  currentPriceRectHeight) / 4 - g1.getTextSize())) / 2; // 调整小字体的y间距
		// In landscape the price square is priceWid tall, so priceWid replaces getHeight() in the
		// row split.
		int tempH = (priceWid -  currentPriceRectHeight) / 4; // 每条记录占的高度
		int satrtX = 0; //开始x坐标

		for (int i = 0; i < priceLen; i++) {
			// 值
			if (i == 0) {
				g2.setColor(priceColor[i]);
				g2.setTextAlign(Paint.Align.CENTER);
				canvas.drawText(priceValue[i],priceWid / 2 + satrtX, (float) (currentPriceRectHeight - g2.getTextSize()) / 2
						+ g2.getTextSize(), g2);
			} else {
				// 标题
				g1.setTextAlign(Paint.Align.LEFT);
				g1.setColor(Color.YELLOW);
				canvas.drawText(title[i - 1] + ":", satrtX + 5, currentPriceRectHeight + g1.getTextSize()
						+ (i - 1) * tempH + gapY, g1);
				// 值
				g1.setColor(priceColor[i]);
				g1.setTextAlign(Paint.Align.RIGHT);
				canvas.drawText(priceValue[i], satrtX + priceWid - 5, currentPriceRectHeight 
						+ g1.getTextSize() + (i - 1) * tempH + gapY, g1);
			}
		}
	}

	/**
	 * A null priceData only triggers a repaint. If a conversion throws, slots set before it keep
	 * their new values and later ones keep the old.
	 */
	public void setData(PriceData priceData) {
		if (priceData != null) {
			try {
				// 现价
				priceValue[0] = MathTools.longToString(priceData.stockInfo.m_nCur,
						priceData.stockInfo.m_codeInfo.m_bDecimal);
				// The current price and the change percent are both colored by comparing the
				// current price to the previous close; the open is compared to the previous close,
				// while turnover and volume ratio are always white.
				priceColor[0] = ColorTools.getUpDownColor(priceData.stockInfo.m_nCur, priceData.stockInfo.m_nPreCls);
		
				// 涨幅
				priceValue[1] = MathTools.getPercentage(priceData.stockInfo.m_nDifferRange, priceData.stockInfo.m_codeInfo.m_bDecimal);
				priceColor[1] = ColorTools.getUpDownColor(priceData.stockInfo.m_nCur, priceData.stockInfo.m_nPreCls);
				
				// 今开
				priceValue[2] = MathTools.longToString(priceData.stockInfo.m_nOpen,
						priceData.stockInfo.m_codeInfo.m_bDecimal);
				priceColor[2] = ColorTools.getUpDownColor(priceData.stockInfo.m_nOpen, priceData.stockInfo.m_nPreCls);
			
				
				// 换手
				priceValue[3] = MathTools.getSimplePercentage(priceData.stockInfo.m_nSwap,
						priceData.stockInfo.m_codeInfo.m_bDecimal);
				priceColor[3] = Color.WHITE;	
				
				// 量比
				priceValue[4] = MathTools.longToString(priceData.stockInfo.m_nVolRate,
						priceData.stockInfo.m_codeInfo.m_bDecimal);
				priceColor[4] = Color.WHITE;	

				repaint();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		repaint();
	}

	/**
	 * Empty content is ignored and the previous list stays. infoLen is capped at 4, so only the
	 * first four pairs are drawn or clickable, though stockInfo keeps them all.
	 */
	public void setStockInfo(String content) {
		if (content.length() > 0) {
			stockInfo = parseCjisInfo(content);
			infoLen = stockInfo.size() / 2;
			if (infoLen > 4) {
				infoLen = 4;
			}
			repaint();
		}
	}

	/**
	 * 把字符串strData里面的分隔符strRowItem和strColItem略去， 产生一个字符串数组
	 * 
	 * @param strData
	 *            字符串数据
	 * @param strRowItem
	 *            行分隔符
	 * @param strColItem
	 *            列分隔符
	 * @return 返回字符串数组
	 */
	public static String[][] split(String strData, String strRowItem, String strColItem) {
		// Splits into rows first, then each row into columns, giving a ragged array.
		String[] strArr = split(strData, strRowItem);
		int nLen = strArr.length;
		String[][] strRet = new String[nLen][];
		for (int i = 0; i < nLen; i++) {
			strRet[i] = split(strArr[i], strColItem);
		}
		return strRet;
	}

	/**
	 * 将字符串strData中的分隔符略去 获得一个字符串数组
	 * 
	 * @param strData
	 *            原始字符串
	 * @param strItem
	 *            分隔符
	 * @return 字符串数组列表
	 */
	public static String[] split(String strData, String strItem) {
		// Each separator found ends one item; text after the last separator becomes one more item.
		// For example "a|b|c" gives count 2, items "a" and "b", then nEnd 3 < 4 adds "c"; "a|b|"
		// stops at two items; "" gives an empty array.
		int nLen = getCount(strData, strItem);
		String[] sRet = new String[nLen];

		int nStart = 0;
		int nEnd = 0;
		for (int i = 0; i < nLen; i++) {
			nEnd = strData.indexOf(strItem, nStart);
			sRet[i] = strData.substring(nStart, nEnd);
			nStart = nEnd + strItem.length();
		}
		if (nEnd < strData.length() - 1) // 如果最后一项不是分隔符
		{
			String[] sTemp = new String[nLen + 1];
			System.arraycopy(sRet, 0, sTemp, 0, nLen);
			sTemp[nLen] = strData.substring(nStart);
			sRet = sTemp;
		}
		return sRet;
	}

	public static int getCount(String strData, String strSub) {
		int nRet = 0;
		int nStart = 0;

		while (true) {
			int nEnd = strData.indexOf(strSub, nStart);
			if (nEnd < 0) {
				return nRet;
			}
			nStart = nEnd + strSub.length();
			nRet++;
		}
	}

	public Vector<String> parseCjisInfo(String content) {
		Vector<String> info = new Vector<String>();

		// '^' separates records and '|' separates fields within a record.
		String strRowItem = "^";
		String strColItem = "|";
		String[][] eData = split(content, strRowItem, strColItem);
		int nlen = eData.length;
		if (nlen > 0) {
			/* 解析之后放到一个vector中 */
			for (int i = 0; i < nlen; i++) {
				// Field 0 is the title and field 3 the link, so each record needs at least four
				// fields or this indexing throws out of setStockInfo.
				info.add(eData[i][0]); // 资讯描述
				info.add(eData[i][3]); // 连接地址
			}
		}
		return info;
	}

	// DOM方式解析
	public Vector<String> parserStructDOM(InputStream is) {

		// Builds a flat list: each stockinfo element adds title, link and date, and each more
		// element, appended after all of them, adds title and link, so the stride is not the pair
		// layout used by parseCjisInfo. On any exception, what was collected so far is returned.
		Vector<String> info = new Vector<String>();
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// 不解析外部实体
			dbf.setExpandEntityReferences(false);
			try {
				dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (ParserConfigurationException e) {
				// 解析器不支持这些特性时按默认方式解析
			}
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document dom = null;
			dom = db.parse(is);
			// 得到XML的根元素
			Element docEle = dom.getDocumentElement();

			// 返回该根元素的所有名为stockinfo的子节点
			NodeList nl = docEle.getElementsByTagName("stockinfo");

			// 每条记录
			if (nl != null && nl.getLength() > 0) {
				for (int i = 0; i < nl.getLength(); i++) {
					// 得到第i个记录项
					Element item = (Element) nl.item(i);

					// 获取标题title元素，并取出其下的文本内容
					Element title = (Element) item.getElementsByTagName("title").item(0);
					Element link = (Element) item.getElementsByTagName("url").item(0);
					Element date = (Element) item.getElementsByTagName("date").item(0);

					String titleStr = "";
					// All child node values are joined so text split across several nodes comes
					// out whole; the date, by contrast, takes only the first child.
					NodeList nl1 = title.getChildNodes();
					if (nl1 != null && nl1.getLength() > 0) {
						for (int j = 0; j < nl1.getLength(); j++) {
							Node item1 = (Node) nl1.item(j);
							titleStr += item1.getNodeValue();
						}
					}

					String linkStr = "";
					NodeList nlL = link.getChildNodes();
					if (nlL != null && nlL.getLength() > 0) {
						for (int j = 0; j < nlL.getLength(); j++) {
							Node itemL = (Node) nlL.item(j);
							linkStr += itemL.getNodeValue();
						}
					}
					String dateStr = "";
					NodeList nlD = date.getChildNodes();
					if (nlD != null && nlD.getLength() > 0) {
						Node itemL = (Node) nlD.item(0);
						dateStr = itemL.getNodeValue();
					}
					info.add(titleStr); // 标题
					info.add(linkStr); // 连接
					info.add(dateStr); // 时间
				}
			}

			nl = docEle.getElementsByTagName("more");
			// 每条记录
			if (nl != null && nl.getLength() > 0) {
				for (int i = 0; i < nl.getLength(); i++) {
					// 得到第i个记录项
					Element item = (Element) nl.item(i);

					// 获取标题title元素，并取出其下的文本内容
					Element title = (Element) item.getElementsByTagName("title").item(0);
					Element link = (Element) item.getElementsByTagName("url").item(0);

					String titleStr = "";
					NodeList nl1 = title.getChildNodes();
					if (nl1 != null && nl1.getLength() > 0) {
						for (int j = 0; j < nl1.getLength(); j++) {
							Node item1 = (Node) nl1.item(j);
							titleStr += item1.getNodeValue();
						}
					}

					String linkStr = "";
					NodeList nlL = link.getChildNodes();
					if (nlL != null && nlL.getLength() > 0) {
						for (int j = 0; j < nlL.getLength(); j++) {
							Node itemL = (Node) nlL.item(j);
							linkStr += itemL.getNodeValue();
						}
					}

					info.add(titleStr); // 标题
					info.add(linkStr); // 连接
				}
			}
		} catch (Exception e) {
			System.out.println("parserXML-DOM Exception");
			e.printStackTrace();
		}
		return info;
	}

	/**
	 * 根据宽度返回资讯内容中的一部分，能显示完即可，超出部分以省略号结尾。
	 * 
	 * @param tempP
	 *            要显示的地方，计算时方便参照写入的字体样式
	 * @param src
	 *            来源
	 * @param wid
	 *            预计显示的长度
	 * @return
	 */
	private String getStrByWid(Paint tempP, String src, int wid) {
		// m reserves room for one wide character plus the ellipsis; for example with wid 200 and m
		// 30, characters are added until the prefix reaches 170px and then "…" is appended.
		int curWid = (int) tempP.measureText(src);
		int m = (int) tempP.measureText("汉…");
		String tempS = "";
		if (curWid > wid) {
			for (int i = 0; i < src.length(); i++) {
				tempS += src.charAt(i);
				if (tempP.measureText(tempS) >= wid - m) {
					tempS += "…";
					break;
				}
			}
		} else {
			tempS = src;
		}

		return tempS;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		float x = event.getX();
		float y = event.getY();

		// Row height matches the drawing code; in landFlag mode y is shifted by priceWid so
		// touches inside the price square give y <= 0 and are ignored.
		int hei = getHeight();
		if (infoLen != 0)
			hei = getHeight() / infoLen;
		int wid = getWidth() - priceWid;
		if (landFlag) {
			if (infoLen != 0)
				hei = (getHeight() - priceWid) / infoLen;
			wid = getWidth();
			y -= priceWid;
		}

		if (x < wid && y > 0) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				isPress = true;
				// The row is y divided by row height; for example y 120 with 50px rows gives row
				// 2.
				pressIndex = (int) (y / hei);
				repaint();
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				// A click fires only when release falls on the same row as the press and the row
				// is within the shown items; the link is the odd entry after that row's title.
				if (pressIndex == (int) (y / hei) && pressIndex >= 0 && pressIndex < infoLen) {
					if (appOper != null) {
						appOper.OnAction(this, 1, stockInfo.elementAt(pressIndex * 2 + 1));
					}
				}
				pressIndex = -1;
				isPress = false;
				repaint();
			}
			repaint();
		}
		super.onTouchEvent(event);
		// 返回true以便继续接收后续的触摸事件
		return true;
	}
}
