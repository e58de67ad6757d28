/*
 * Draws one page of trade details as a three-column table under a yellow header row, and turns
 * vertical swipes into page-turn actions. setData swaps in a DetailedData and repaints; paint and
 * setData are both synchronized, so a page is never swapped mid-draw. Row height comes from the
 * medium text size and fixes how many data rows fit, which getPageLines reports to callers.
 * Between the down and up events of a touch, the press position is kept in downY.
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

import dataStructure.DetailedData;

import util.MathTools;

/**
 * 个股明细: 一页成交明细(时间,价格,成交量)
 * 竖向滑动翻页: 向上滑为后一页(OnAction 0),向下滑为前一页(OnAction 1)
 */
public class DetailChart extends BaseControl {

	private DetailedData m_DetailedData;
	/** 每行高度 */
	private int rowHei;
	/** 按下时的y坐标,用于判断滑动 */
	private float downY = -1;

	String[] title = { "时间", "价格", "成交量" };

	public DetailChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		g.setTextSize(AppInfo.SIZE_MEDIUM);
		g.setAntiAlias(true);
		// Row height is 1.5 times the medium text size; for example, 20 gives 30 pixels.
		rowHei = AppInfo.SIZE_MEDIUM * 3 / 2;
	}

	/** 当前高度可以显示的明细行数(除去标题行),未布局时为0 */
	public int getPageLines() {
		if (getShowHeight() <= rowHei)
			return 0;
		// One row goes to the header. For example, 300 pixels of height with 30-pixel rows gives
		// 10 rows, of which 9 hold details.
		return getShowHeight() / rowHei - 1;
	}

	/** 当日成交总笔数 */
	public int getTotalSise() {
		if (m_DetailedData == null)
			return 0;
		return m_DetailedData.m_nTotal;
	}

	public synchronized void setData(DetailedData data) {
		m_DetailedData = data;
		repaint();
	}

	@Override
	public synchronized void paint(Canvas canvas) {
		try {
			int w = getWidth();
			fillBlack(canvas, w, getShowHeight());

			int gapY = getTextGapY(rowHei);
			int colW = w / 3;
			g.setColor(Color.YELLOW);
			for (int i = 0; i < title.length; i++) {
				g.setTextAlign(i == 0 ? Paint.Align.LEFT : Paint.Align.RIGHT);
				// The first column is left-aligned at x 5; the others are right-aligned 5 pixels
				// inside their column's right edge.
				canvas.drawText(title[i], i == 0 ? 5 : colW * (i + 1) - 5, gapY, g);
			}
			g.setColor(Color.RED);
			g.setAntiAlias(false);
			canvas.drawLine(0, rowHei, w, rowHei, g);
			g.setAntiAlias(true);

			if (m_DetailedData == null)
				return;
			byte dec = m_DetailedData.m_codeInfo.m_bDecimal;
			DetailedData.Detail[] details = m_DetailedData.m_Details;
			// 行数超过一页时显示最新的一页
			int start = Math.max(0, details.length - Math.max(getPageLines(), 1));
			// With 25 details and 9 page lines, start is 16, so indices 16 to 24 are drawn. When
			// no row fits, at least one detail is still drawn.
			for (int i = start; i < details.length; i++) {
				DetailedData.Detail d = details[i];
				// The +1 skips the header row, so the first detail sits just below the red line.
				int y = rowHei * (i - start + 1) + gapY;
				g.setTextAlign(Paint.Align.LEFT);
				g.setColor(Color.WHITE);
				canvas.drawText(MathTools.getTime(d.m_nTime), 5, y, g);
				g.setTextAlign(Paint.Align.RIGHT);
				g.setColor(ColorTools.getUpDownColor(d.m_nPrice, m_DetailedData.m_nPreCls));
				canvas.drawText(MathTools.longToString(d.m_nPrice, dec), colW * 2 - 5, y, g);
				g.setColor(ColorTools.getWind(d.m_bFlag));
				canvas.drawText(MathTools.longToString(d.m_lVol), colW * 3 - 5, y, g);
			}
			g.setTextAlign(Paint.Align.LEFT);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float y = event.getY();
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downY = y;
		} else if (event.getAction() == MotionEvent.ACTION_UP && downY >= 0) {
			float temp = y - downY;
			// Resetting downY makes an UP with no matching DOWN on this control fail the >= 0
			// test.
			downY = -1;
			// 竖向滑动超过高度的五分之一时翻页
			if (getShowHeight() > 0 && getShowHeight() / 5 < Math.abs(temp) && appOper != null) {
				// An upward swipe (negative delta) sends action 0 and a downward one sends 1. For
				// example, a 400-pixel height needs more than 80 pixels of travel.
				appOper.OnAction(this, temp < 0 ? 0 : 1, null);
			}
		}
		super.onTouchEvent(event);
		// Returning true for every event, including ACTION_DOWN, keeps the rest of the gesture
		// coming to this control.
		return true;
	}
}
