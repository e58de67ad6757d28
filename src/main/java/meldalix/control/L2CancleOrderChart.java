/*
 * Draws a ranking of cancelled orders: a title line with the total count, a column header, then up
 * to rowCount rows of rank, time, price and volume. The height is split evenly into rowCount + 2
 * rows to make room for the title and header. setData and paint are synchronized, so the data
 * cannot be swapped mid-draw; the owner sets title directly as a public field.
 */
package meldalix.control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import app.AppInfo;
import app.baseclass.BaseControl;

import dataStructure.L2CancleOrderQueueData;

import util.MathTools;

/**
 * L2撤单排名: 标题(委买撤单/委卖撤单)和按撤单量排列的撤单表
 */
public class L2CancleOrderChart extends BaseControl {
	public String title = "";

	private L2CancleOrderQueueData m_Data;
	/** 表格显示的行数(请求长度15) */
	private int rowCount = 15;

	String[] colTitle = { "序号", "时间", "价格", "撤单量" };

	public L2CancleOrderChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		g.setTextSize(AppInfo.SIZE_SMALL);
		g.setAntiAlias(true);
	}

	public synchronized void setData(L2CancleOrderQueueData data) {
		m_Data = data;
		repaint();
	}

	@Override
	public synchronized void paint(Canvas canvas) {
		try {
			int w = getWidth();
			// For example, 340 pixels over 17 rows gives 20-pixel rows.
			int rowH = getHeight() / (rowCount + 2);
			// 行高不够时缩小字体,避免文字重叠
			g.setTextSize(Math.min(AppInfo.SIZE_SMALL, rowH * 9 / 10));
			fillBlack(canvas, w, getHeight());

			int gapY = getTextGapY(rowH);
			// 标题栏
			g.setColor(Color.YELLOW);
			g.setTextAlign(Paint.Align.LEFT);
			canvas.drawText(title, 5, gapY, g);
			if (m_Data != null) {
				g.setTextAlign(Paint.Align.RIGHT);
				canvas.drawText("共" + m_Data.m_nTotal + "笔", w - 5, gapY, g);
			}
			// 表头
			int colW = w / 4;
			g.setColor(Color.LTGRAY);
			for (int i = 0; i < colTitle.length; i++) {
				g.setTextAlign(i == 0 ? Paint.Align.LEFT : Paint.Align.RIGHT);
				// The header sits in row 1. Column 0 is left-aligned and the others are
				// right-aligned inside their column edge.
				canvas.drawText(colTitle[i], i == 0 ? 5 : colW * (i + 1) - 5, rowH + gapY, g);
			}
			g.setColor(Color.RED);
			g.setAntiAlias(false);
			canvas.drawLine(0, rowH, w, rowH, g);
			drawFrame(canvas, 0, 0, w - 1, getHeight() - 1);

			if (m_Data == null)
				return;
			byte dec = m_Data.m_codeInfo.m_bDecimal;
			// Never draws more than rowCount rows, however many orders arrive.
			int n = Math.min(m_Data.m_Orders.length, rowCount);
			for (int i = 0; i < n; i++) {
				L2CancleOrderQueueData.CancleOrder o = m_Data.m_Orders[i];
				// Data starts at row 2, below the title and header.
				int y = rowH * (i + 2) + gapY;
				g.setColor(Color.WHITE);
				g.setTextAlign(Paint.Align.LEFT);
				// Rank is the array position plus one, so the order of m_Orders sets the ranking.
				canvas.drawText(String.valueOf(i + 1), 5, y, g);
				g.setTextAlign(Paint.Align.RIGHT);
				canvas.drawText(MathTools.getTime(o.m_nTime), colW * 2 - 5, y, g);
				canvas.drawText(MathTools.longToString(o.m_nPrice, dec), colW * 3 - 5, y, g);
				g.setColor(Color.YELLOW);
				canvas.drawText(MathTools.longToString(o.m_lVol), colW * 4 - 5, y, g);
			}
			g.setTextAlign(Paint.Align.LEFT);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
