/*
 * Draws a quote summary of 17 labelled values and a ten-level order book from PriceData. paint
 * sizes text and rows from the shown height and landFlag. drawSummary lays out labels in cols
 * columns, taking values from getSummaryValues and getSummaryColors, which both index by position
 * in title. drawBook draws twenty levels around a dotted divider. setData and paint are
 * synchronized, and every value falls back to "--" before data is set.
 */
package meldalix.control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import app.AppInfo;
import app.ColorTools;
import app.baseclass.BaseControl;

import dataStructure.PriceData;
import dataStructure.StockInfo;

import util.MathTools;

/**
 * 十档报价: 行情摘要和十档买卖盘
 * 竖屏摘要在上、买卖盘在下;横屏买卖盘在左(宽leftPriceWid)、摘要在右
 */
public class PriceChart extends BaseControl {

	private PriceData m_PriceData;
	/** 买卖盘区的宽度 */
	private int leftPriceWid = 320;

	String[] title = { "现价", "涨跌", "涨幅", "时间", "今开", "昨收", "最高", "最低", "均价",
			"量比", "现手", "总量", "换手", "金额", "委比", "委差", "外盘" };
	String[] sellTitle = { "卖十", "卖九", "卖八", "卖七", "卖六", "卖五", "卖四", "卖三", "卖二", "卖一" };
	String[] buyTitle = { "买一", "买二", "买三", "买四", "买五", "买六", "买七", "买八", "买九", "买十" };

	public PriceChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		g.setTextSize(AppInfo.SIZE_SMALL);
		g.setAntiAlias(true);
	}

	public void setLeftPriceWid(int wid) {
		leftPriceWid = wid;
	}

	public synchronized void setData(PriceData data) {
		m_PriceData = data;
		repaint();
	}

	@Override
	public synchronized void paint(Canvas canvas) {
		try {
			int w = getWidth();
			int h = getShowHeight();
			fillBlack(canvas, w, h);

			// 17 titles in 2 columns need 9 rows.
			int sumRows = (title.length + 1) / 2;
			// 行高不够时缩小字体,避免文字重叠
			g.setTextSize(Math.min(AppInfo.SIZE_SMALL, (landFlag ? h / 21 : h / (sumRows + 21)) * 9 / 10));
			if (landFlag) {
				int bookWid = Math.min(leftPriceWid, w * 2 / 3);
				// Landscape book rows are h/21: 20 levels plus one row for the divider. The
				// summary gets h/17 per row in a single column.
				drawBook(canvas, 0, 0, bookWid, h / 21);
				drawSummary(canvas, bookWid, 0, w - bookWid, h / title.length, 1);
				g.setColor(Color.RED);
				g.setAntiAlias(false);
				canvas.drawLine(bookWid, 0, bookWid, h, g);
			} else {
				// In portrait, 9 summary rows and 21 book rows share the height. For example, h
				// 600 gives 20-pixel rows, with the book starting at y 180.
				int rowH = h / (sumRows + 21);
				drawSummary(canvas, 0, 0, w, rowH, 2);
				drawBook(canvas, 0, rowH * sumRows, Math.min(leftPriceWid, w), rowH);
				g.setColor(Color.RED);
				g.setAntiAlias(false);
				canvas.drawLine(0, rowH * sumRows, w, rowH * sumRows, g);
			}
			g.setAntiAlias(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 十档买卖盘: 卖十..卖一, 分割线, 买一..买十 */
	private void drawBook(Canvas canvas, int x, int y, int wid, int rowH) {
		StockInfo s = m_PriceData == null ? null : m_PriceData.stockInfo;
		int gapY = getTextGapY(rowH);
		for (int i = 0; i < 20; i++) {
			// Rows 0 to 9 are sell levels in reverse (level 9 down to 0, matching sellTitle), and
			// rows 10 to 19 are buy levels 0 to 9. Buy rows shift down one row (i + 1) to leave
			// room for the divider.
			int level = i < 10 ? 9 - i : i - 10;
			int rowY = y + rowH * (i < 10 ? i : i + 1) + gapY;
			g.setTextAlign(Paint.Align.LEFT);
			g.setColor(Color.YELLOW);
			canvas.drawText(i < 10 ? sellTitle[i] : buyTitle[i - 10], x + 5, rowY, g);
			String price = "--", vol = "--";
			int color = Color.WHITE;
			if (s != null) {
				long p = i < 10 ? s.m_nSellPrice[level] : s.m_nBuyPrice[level];
				long v = i < 10 ? s.m_lSellVol[level] : s.m_lBuyVol[level];
				price = MathTools.longToStringZeroIsLine(p, s.m_codeInfo.m_bDecimal);
				// A zero price leaves the volume as "--" and the row white, so empty levels show
				// no volume.
				if (p != 0) {
					vol = MathTools.longToString(v);
					color = ColorTools.getUpDownColor(p, s.m_nPreCls);
				}
			}
			g.setTextAlign(Paint.Align.RIGHT);
			g.setColor(color);
			canvas.drawText(price, x + wid * 2 / 3 - 5, rowY, g);
			g.setColor(Color.WHITE);
			canvas.drawText(vol, x + wid - 5, rowY, g);
		}
		g.setColor(Color.LTGRAY);
		g.setAntiAlias(false);
		// The divider runs through the middle of row 10, between the sell and buy halves.
		drawPointRowLine(canvas, g, x, y + rowH * 10 + rowH / 2, wid);
		g.setAntiAlias(true);
	}

	/** 行情摘要,cols列 */
	private void drawSummary(Canvas canvas, int x, int y, int wid, int rowH, int cols) {
		String[] value = getSummaryValues();
		int[] color = getSummaryColors();
		int colW = wid / cols;
		int gapY = getTextGapY(rowH);
		for (int i = 0; i < title.length; i++) {
			// Item i goes to column i % cols and row i / cols; with 2 columns, the 17th item sits
			// alone in row 8.
			int cx = x + colW * (i % cols);
			int cy = y + rowH * (i / cols) + gapY;
			g.setTextAlign(Paint.Align.LEFT);
			g.setColor(Color.YELLOW);
			canvas.drawText(title[i], cx + 5, cy, g);
			g.setTextAlign(Paint.Align.RIGHT);
			g.setColor(color[i]);
			canvas.drawText(value[i], cx + colW - 5, cy, g);
		}
	}

	/**
	 * Entries must stay aligned with title: v[k] fills the slot labelled title[k].
	 */
	private String[] getSummaryValues() {
		String[] v = new String[title.length];
		if (m_PriceData == null) {
			for (int i = 0; i < v.length; i++)
				v[i] = "--";
			return v;
		}
		StockInfo s = m_PriceData.stockInfo;
		byte dec = s.m_codeInfo.m_bDecimal;
		v[0] = MathTools.longToString(s.m_nCur, dec);
		v[1] = MathTools.longToString(s.m_nDifference, dec);
		v[2] = MathTools.getPercentage(s.m_nDifferRange, dec);
		v[3] = MathTools.getTime(s.m_nTime);
		v[4] = MathTools.longToString(s.m_nOpen, dec);
		v[5] = MathTools.longToString(s.m_nPreCls, dec);
		v[6] = MathTools.longToString(s.m_nHigh, dec);
		v[7] = MathTools.longToString(s.m_nLow, dec);
		v[8] = MathTools.longToString(s.m_nAvgPrice, dec);
		v[9] = MathTools.longToString(s.m_nVolRate, dec);
		v[10] = MathTools.longToString(s.m_lCurVol);
		v[11] = MathTools.longToString(s.m_lVolume);
		v[12] = MathTools.getSimplePercentage(s.m_nSwap, dec);
		v[13] = MathTools.longToString(s.m_lAmount);
		v[14] = MathTools.getPercentage(s.m_nWeibi, dec);
		// Formatted as a sign plus the absolute value, so longToString always receives a
		// non-negative number.
		v[15] = (s.m_nWeicha < 0 ? "-" : "") + MathTools.longToString((long) Math.abs(s.m_nWeicha));
		v[16] = MathTools.longToString(s.m_lOutVol);
		return v;
	}

	private int[] getSummaryColors() {
		int[] c = new int[title.length];
		for (int i = 0; i < c.length; i++)
			c[i] = Color.WHITE;
		if (m_PriceData != null) {
			StockInfo s = m_PriceData.stockInfo;
			// Current price, change and change rate share one colour, taken from current versus
			// previous close.
			c[0] = c[1] = c[2] = ColorTools.getUpDownColor(s.m_nCur, s.m_nPreCls);
			c[4] = ColorTools.getUpDownColor(s.m_nOpen, s.m_nPreCls);
			c[6] = ColorTools.getUpDownColor(s.m_nHigh, s.m_nPreCls);
			c[7] = ColorTools.getUpDownColor(s.m_nLow, s.m_nPreCls);
			c[8] = ColorTools.getUpDownColor(s.m_nAvgPrice, s.m_nPreCls);
			// Both the order ratio and the order difference are coloured by the sign of m_nWeibi
			// against 0; time, previous close and most volume fields stay white.
			c[14] = c[15] = ColorTools.getUpDownColor(s.m_nWeibi, 0);
			c[16] = ColorTools.getUpColor();
		}
		return c;
	}
}
