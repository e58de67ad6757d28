/*
 * Draws the best ask and bid order queues plus two trade lists, all trades and large trades, from
 * three data sets that arrive independently. Each setData overload replaces one of them and
 * repaints; the setters and paint are synchronized, so a draw sees a consistent set. paint splits
 * the area by landFlag and hands rectangles to drawQueue and drawTrades, which both use rowHei and
 * the shared paint g. Price decimals come from whichever data set is present, through getDecimal.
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

import dataStructure.DetailPageData;
import dataStructure.DetailedData;
import dataStructure.L2LastNTrancData;
import dataStructure.L2LastTradeOrderQueueData;

import util.MathTools;

/**
 * L2逐笔成交和买卖队列: 卖一/买一价位上排队的委托,逐笔成交,大单
 * 竖屏队列在上、两张成交表在下;横屏成交表在左(宽m_iNTranceWid)、队列在右
 */
public class L2tradeorderqueue extends BaseControl {

	private DetailedData m_Detailed;
	private L2LastNTrancData m_LastNTranc;
	private L2LastTradeOrderQueueData m_Queue;
	/** 成交表区的宽度 */
	private int m_iNTranceWid = 320;
	/** 每行高度 */
	private int rowHei;
	/** 队列每行的委托笔数 */
	private int queueCols = 4;

	public L2tradeorderqueue(Context context, AttributeSet attrs) {
		super(context, attrs);
		g.setTextSize(AppInfo.SIZE_SMALL);
		g.setAntiAlias(true);
		// Row height is 1.5 times the small text size.
		rowHei = AppInfo.SIZE_SMALL * 3 / 2;
	}

	public void setM_iNTranceWid(int wid) {
		m_iNTranceWid = wid;
	}

	public synchronized void setData(DetailedData data) {
		m_Detailed = data;
		repaint();
	}

	public synchronized void setData(L2LastNTrancData data) {
		m_LastNTranc = data;
		repaint();
	}

	public synchronized void setData(L2LastTradeOrderQueueData data) {
		m_Queue = data;
		repaint();
	}

	@Override
	public synchronized void paint(Canvas canvas) {
		try {
			int w = getWidth();
			int h = getShowHeight();
			fillBlack(canvas, w, h);

			if (landFlag) {
				// In landscape, the trade lists take at most two thirds of the width, split into
				// two equal columns, and the queue gets the rest.
				int listWid = Math.min(m_iNTranceWid, w * 2 / 3);
				drawTrades(canvas, 0, 0, listWid / 2, h, "逐笔成交", m_Detailed);
				drawTrades(canvas, listWid / 2, 0, listWid / 2, h, "大单", m_LastNTranc);
				drawQueue(canvas, listWid, 0, w - listWid, h);
			} else {
				// In portrait, the queue takes the top two fifths and the trade lists take the
				// remaining height.
				int queueHei = h * 2 / 5;
				drawQueue(canvas, 0, 0, w, queueHei);
				int listWid = Math.min(m_iNTranceWid, w);
				drawTrades(canvas, 0, queueHei, listWid / 2, h - queueHei, "逐笔成交", m_Detailed);
				drawTrades(canvas, listWid / 2, queueHei, listWid / 2, h - queueHei, "大单", m_LastNTranc);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Prefers the queue's code info, then the detail data's, and falls back to 2 when neither is
	 * set. m_LastNTranc is never consulted.
	 */
	private byte getDecimal() {
		if (m_Queue != null)
			return m_Queue.m_codeInfo.m_bDecimal;
		if (m_Detailed != null)
			return m_Detailed.m_codeInfo.m_bDecimal;
		return 2;
	}

	/** 买卖队列: 卖一在上,买一在下,各一行标题和若干行委托量 */
	private void drawQueue(Canvas canvas, int x, int y, int wid, int hei) {
		int gapY = getTextGapY(rowHei);
		// The sell queue goes in the upper half (k 0) and the buy queue in the lower half.
		int half = hei / 2;
		for (int k = 0; k < 2; k++) {
			int top = y + half * k;
			long[] queue = null;
			String head = k == 0 ? "卖一" : "买一";
			// With no queue data, the price stays 0 and goes through longToStringZeroIsLine, and
			// the total shows 0.
			int price = 0, total = 0, preCls = 0;
			if (m_Queue != null) {
				queue = k == 0 ? m_Queue.m_lSellQueue : m_Queue.m_lBuyQueue;
				price = k == 0 ? m_Queue.m_nSellPrice : m_Queue.m_nBuyPrice;
				total = k == 0 ? m_Queue.m_nSellTotal : m_Queue.m_nBuyTotal;
				preCls = m_Queue.m_nPreCls;
			}
			g.setTextAlign(Paint.Align.LEFT);
			g.setColor(Color.YELLOW);
			canvas.drawText(head, x + 5, top + gapY, g);
			// A zero price is drawn white instead of being compared against the previous close.
			g.setColor(price == 0 ? Color.WHITE : ColorTools.getUpDownColor(price, preCls));
			canvas.drawText(MathTools.longToStringZeroIsLine(price, getDecimal()), x + wid / 4, top + gapY, g);
			g.setTextAlign(Paint.Align.RIGHT);
			g.setColor(Color.WHITE);
			canvas.drawText("共" + total + "笔", x + wid - 5, top + gapY, g);
			if (queue == null)
				continue;
			int colW = wid / queueCols;
			// One row of each half goes to the heading. For example, a half of 150 with rowHei 30
			// gives 4 rows, so up to 16 orders at 4 per row.
			int rows = half / rowHei - 1;
			int n = Math.min(queue.length, rows * queueCols);
			g.setColor(k == 0 ? ColorTools.getDownColor() : ColorTools.getUpColor());
			for (int i = 0; i < n; i++) {
				// Orders fill left to right: order i goes to column i % queueCols and row i /
				// queueCols + 1, right-aligned in its column.
				canvas.drawText(String.valueOf(queue[i]), x + colW * (i % queueCols + 1) - 5,
						top + rowHei * (i / queueCols + 1) + gapY, g);
			}
		}
		g.setColor(Color.RED);
		g.setAntiAlias(false);
		// This red line divides the sell half from the buy half.
		canvas.drawLine(x, y + half, x + wid, y + half, g);
		drawFrame(canvas, x, y, x + wid - 1, y + hei - 1);
	}

	/** 成交表: 标题行和最新的若干笔(时间,价格,成交量) */
	private void drawTrades(Canvas canvas, int x, int y, int wid, int hei, String title, DetailPageData page) {
		int gapY = getTextGapY(rowHei);
		g.setTextAlign(Paint.Align.LEFT);
		g.setColor(Color.YELLOW);
		canvas.drawText(title, x + 5, y + gapY, g);
		drawFrame(canvas, x, y, x + wid - 1, y + hei - 1);
		if (page == null)
			return;
		DetailedData.Detail[] details = page.m_Details;
		// One row goes to the title, and start picks the newest entries. For example, 50 details
		// with 6 rows draws indices 44 to 49.
		int rows = hei / rowHei - 1;
		int start = Math.max(0, details.length - rows);
		int colW = wid / 3;
		for (int i = start; i < details.length; i++) {
			DetailedData.Detail d = details[i];
			int cy = y + rowHei * (i - start + 1) + gapY;
			g.setTextAlign(Paint.Align.LEFT);
			g.setColor(Color.WHITE);
			// Only the first five characters of getTime's output are shown.
			canvas.drawText(MathTools.getTime(d.m_nTime).substring(0, 5), x + 3, cy, g);
			g.setTextAlign(Paint.Align.RIGHT);
			g.setColor(ColorTools.getUpDownColor(d.m_nPrice, page.m_nPreCls));
			// Price is right-aligned on the two-thirds mark and volume 3 pixels inside the right
			// edge.
			canvas.drawText(MathTools.longToString(d.m_nPrice, getDecimal()), x + colW * 2, cy, g);
			g.setColor(ColorTools.getWind(d.m_bFlag));
			canvas.drawText(MathTools.longToString(d.m_lVol), x + wid - 3, cy, g);
		}
		g.setTextAlign(Paint.Align.LEFT);
	}
}
