/*
 * Draws a pie chart and a table of buy and sell amounts for each order-size class from
 * L2TransStatData. paint picks the layout from landFlag, sizes a square pie area capped by
 * peiChartAreaWid, and gives drawTable the remaining rectangle. Both helpers read the same m_Data
 * and share the paint g, so each sets its own style, colour and alignment before drawing. setData
 * and paint are synchronized, so the data is never replaced mid-draw.
 */
package meldalix.control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import app.AppInfo;
import app.ColorTools;
import app.baseclass.BaseControl;

import dataStructure.L2TransStatData;

import util.MathTools;

/**
 * L2成交统计: 各类单(特大单/大单/中单/小单)主动买卖成交额的饼图和统计表
 * 竖屏饼图在上、表格在下;横屏饼图在左、表格在右
 */
public class L2DKPChart extends BaseControl {

	private L2TransStatData m_Data;
	/** 饼图区域的边长 */
	private int peiChartAreaWid = 320;

	String[] className = { "特大单", "大单", "中单", "小单" };
	String[] colTitle = { "", "买入", "卖出", "净额" };
	/** 饼图颜色: 买入为红色系,卖出为绿色系,按类从深到浅 */
	int[] buyColor = { 0xFFFF0000, 0xFFFF6060, 0xFFFF9999, 0xFFFFCCCC };
	int[] sellColor = { 0xFF008800, 0xFF00BB00, 0xFF33EE33, 0xFF99FF99 };

	public L2DKPChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		g.setTextSize(AppInfo.SIZE_SMALL);
		g.setAntiAlias(true);
	}

	public void setPeiChartAreaWid(int wid) {
		peiChartAreaWid = wid;
	}

	public synchronized void setData(L2TransStatData data) {
		m_Data = data;
		repaint();
	}

	@Override
	public synchronized void paint(Canvas canvas) {
		try {
			int w = getWidth();
			int h = getShowHeight();
			fillBlack(canvas, w, h);

			int side;
			if (landFlag) {
				// In landscape, side is limited to half the width so the table keeps at least
				// half. For example, w 800 and h 400 give min(320, 400, 400) = 320.
				side = Math.min(Math.min(peiChartAreaWid, h), w / 2);
				drawPei(canvas, 0, 0, side);
				drawTable(canvas, side, 0, w - side, h);
			} else {
				// In portrait, the pie takes at most three fifths of the height and is centred
				// horizontally. For example, w 480 and h 500 give min(320, 480, 300) = 300, placed
				// at x 90.
				side = Math.min(Math.min(peiChartAreaWid, w), h * 3 / 5);
				drawPei(canvas, (w - side) / 2, 0, side);
				drawTable(canvas, 0, side, w, h - side);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 饼图: 8块,依次为各类买入额和各类卖出额 */
	private void drawPei(Canvas canvas, int x, int y, int side) {
		// A tenth of the side is left as margin on every edge of the oval.
		int gap = side / 10;
		RectF oval = new RectF(x + gap, y + gap, x + side - gap, y + side - gap);
		long total = 0;
		if (m_Data != null) {
			// Sell amounts are read with the buy array's length, so both arrays are expected to be
			// as long.
			for (int i = 0; i < m_Data.m_lBuyAmount.length; i++)
				total += m_Data.m_lBuyAmount[i] + m_Data.m_lSellAmount[i];
		}
		g.setStyle(Paint.Style.FILL);
		// With no data or a zero total, the pie is a grey disc; this also avoids dividing by zero
		// below.
		if (total <= 0) {
			g.setColor(Color.DKGRAY);
			canvas.drawOval(oval, g);
			return;
		}
		// Slices start at 12 o'clock (-90 degrees) and run clockwise: all buy classes first, then
		// all sell classes. For example, buys of 30 and sells of 70 out of 100 give buy slices
		// summing to 108 degrees.
		float start = -90;
		int n = Math.min(m_Data.m_lBuyAmount.length, className.length);
		for (int k = 0; k < 2; k++) {
			for (int i = 0; i < n; i++) {
				long v = k == 0 ? m_Data.m_lBuyAmount[i] : m_Data.m_lSellAmount[i];
				float sweep = (float) (360.0 * v / total);
				g.setColor(k == 0 ? buyColor[i] : sellColor[i]);
				canvas.drawArc(oval, start, sweep, true, g);
				start += sweep;
			}
		}
	}

	/** 统计表: 每类的买入额、卖出额和净额,及色块图例 */
	private void drawTable(Canvas canvas, int x, int y, int wid, int hei) {
		// Row height is the smaller of an even split into class count + 2 rows and twice the text
		// size.
		int rowH = Math.min(hei / (className.length + 2), (int) (g.getTextSize() * 2));
		int gapY = getTextGapY(rowH);
		int colW = wid / 4;
		g.setStyle(Paint.Style.FILL);
		g.setColor(Color.YELLOW);
		g.setTextAlign(Paint.Align.LEFT);
		canvas.drawText("成交统计", x + 5, y + gapY, g);
		g.setTextAlign(Paint.Align.RIGHT);
		g.setColor(Color.LTGRAY);
		for (int i = 1; i < colTitle.length; i++)
			canvas.drawText(colTitle[i], x + colW * (i + 1) - 5, y + rowH + gapY, g);
		for (int i = 0; i < className.length; i++) {
			int ry = y + rowH * (i + 2);
			int cy = ry + gapY;
			// The legend is two stacked squares half the text size: the buy colour above the row's
			// middle, the sell colour below it.
			int box = (int) g.getTextSize() / 2;
			g.setColor(buyColor[i]);
			canvas.drawRect(x + 2, ry + rowH / 2 - box, x + 2 + box, ry + rowH / 2, g);
			g.setColor(sellColor[i]);
			canvas.drawRect(x + 2, ry + rowH / 2, x + 2 + box, ry + rowH / 2 + box, g);
			g.setTextAlign(Paint.Align.LEFT);
			g.setColor(Color.YELLOW);
			canvas.drawText(className[i], x + 4 + box, cy, g);
			// The class name and legend still show when a row has no data.
			if (m_Data == null || i >= m_Data.m_lBuyAmount.length)
				continue;
			long buy = m_Data.m_lBuyAmount[i];
			long sell = m_Data.m_lSellAmount[i];
			g.setTextAlign(Paint.Align.RIGHT);
			g.setColor(ColorTools.getUpColor());
			canvas.drawText(MathTools.longToString(buy), x + colW * 2 - 5, cy, g);
			g.setColor(ColorTools.getUpDownColor(0, 1));
			canvas.drawText(MathTools.longToString(sell), x + colW * 3 - 5, cy, g);
			g.setColor(ColorTools.getUpDownColor(buy, sell));
			// Net is buy minus sell, printed as a minus sign plus the absolute value. For example,
			// buy 300 and sell 500 give "-" followed by 200 formatted.
			canvas.drawText((buy < sell ? "-" : "") + MathTools.longToString(Math.abs(buy - sell)), x + colW * 4 - 5, cy, g);
		}
		g.setTextAlign(Paint.Align.LEFT);
	}
}
