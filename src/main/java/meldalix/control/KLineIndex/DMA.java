/*
 * Computes and draws a two-line index: the difference between a 10-period and a 50-period
 * exponential average of each K point's m_nCur, and a 10-period exponential average of that
 * difference. setData takes the data from the chart, then fills arCurves and the shared Max/Min
 * range. paint uses that range to draw both lines and two scale labels. setData must run before
 * paint, because paint reads m_KData and only calc assigns it.
 */
package meldalix.control.KLineIndex;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import app.AppInfo;

import dataStructure.KData;

import meldalix.control.KLine;

import util.MathFP;
import util.MathTools;

public class DMA {
	Paint paint = new Paint();
	public IndexExpMA ExpMA = new IndexExpMA();
	private Rect m_rectScales = new Rect();
	private Rect m_rect = new Rect();
	private int startPos = -1;
	private int length = -1;
	private KData m_KData;
	private KLine m_KChart;
	private String m_sTitleInfo;
	private int[][] arCurves;
	int Max, Max1;
	int Min, Min1;
	private static final int SMOOTH_INDEX = 2;

	public DMA(KLine kChart) {
		m_KChart = kChart;
		paint.setTextSize(AppInfo.SIZE_SMALL);
	}

	public void paint(Canvas canvas) {
		if (m_KChart == null || m_KData.m_KPoints == null) {
			return;
		}
		DrawChart(canvas);
		DrawScalesOfVolume(canvas);
	}

	private void DrawScalesOfVolume(Canvas canvas) {
		int nCount = m_KData.m_KPoints.length;
		if (nCount > 0) {
			// The top label is Max divided by 10000 to two decimals; the middle label below
			// divides by 20000, so it shows half that value.
			String str = MathFP.toString(MathFP.div(MathFP.toFP(Max),
					MathFP.toFP(10000)), 2);

			paint.setAntiAlias(true);
			paint.setTextAlign(Paint.Align.RIGHT);
			paint.setColor(Color.RED);
			canvas.drawText(str, m_rectScales.right,
					m_rectScales.top + 2 + paint.getTextSize(), paint);

			str = MathFP.toString(MathFP.div(MathFP.toFP(Max),
					MathFP.toFP(20000)), 2);
			canvas.drawText(str, m_rectScales.right, m_rectScales.top
					+ m_rectScales.height() / 2 + paint.getTextSize(), paint);
		}
	}

	private void DrawChart(Canvas canvas) {
		int lw = m_KChart.getLineWidth();
		int ww = lw + 1;
		// MM is the one value range shared by both lines, so they are drawn on the same vertical
		// scale.
		int MM = (this.Max - this.Min);
		int HH = m_rect.height() - 2;
		int TOP = m_rect.top;
		int x0, x1, y0, y1;
		paint.setAntiAlias(false);
		paint.setStyle(Paint.Style.STROKE);
		// 白线为 DMA 差值，黄线为其平均线
		for (int i = 0; i < length && startPos + i + 1 < arCurves[0].length; i++) {
			// Each step joins point startPos+i to the next point, ww pixels apart; the loop's
			// second condition stops before that next index runs past the curve data.
			x0 = m_rect.left + i * ww;
			x1 = x0 + ww;

			// Values are measured down from Max, so the largest value lands at TOP.
			y0 = TOP
					+ (int) MathTools.getScalePos(this.Max
							- arCurves[0][startPos + i], MM, HH);
			y1 = TOP
					+ (int) MathTools.getScalePos(this.Max
							- arCurves[0][startPos + i + 1], MM, HH);
			paint.setColor(Color.WHITE);
			canvas.drawLine(x0, y0, x1, y1, paint);

			y0 = TOP
					+ (int) MathTools.getScalePos(this.Max
							- arCurves[1][startPos + i], MM, HH);
			y1 = TOP
					+ (int) MathTools.getScalePos(this.Max
							- arCurves[1][startPos + i + 1], MM, HH);
			paint.setColor(Color.YELLOW);
			canvas.drawLine(x0, y0, x1, y1, paint);
		}
	}

	public void setData() {
		calc();
	}

	public void setRect(Rect r, Rect scalesR) {
		m_rect = r;
		m_rectScales = scalesR;
	}

	public void setPaintIndex(int startPos, int length) {
		this.startPos = startPos;
		this.length = length;
	}

	private void calc() {
		m_KData = m_KChart.getKData();

		int nCount = m_KData.m_KPoints.length;
		if (nCount > 0) {
			// Only replaced when still negative, so a value given earlier through setPaintIndex is
			// kept; 120 points with nPageSize 40 give 80, the first point of the last page.
			if (startPos < 0)
				startPos = nCount - m_KData.nPageSize;
			if (length < 0) {
				length = m_KData.nPageSize;
			}
			arCurves = new int[SMOOTH_INDEX][nCount];
			// Row 0 first holds the 10-period average and row 1 the 50-period one. The loop below
			// turns row 0 into their difference, and row 1 is then overwritten with a 10-period
			// average of that difference, so this order must stay.
			ExpMA.calc(m_KData, arCurves[0], nCount, 10);
			ExpMA.calc(m_KData, arCurves[1], nCount, 50);

			for (int i = 0; i < nCount; i++)
				arCurves[0][i] = arCurves[0][i] - arCurves[1][i];
			ExpMA.calc(arCurves[0], arCurves[1], nCount, 10);

			// Max and Min end as the extremes across both rows, giving one range for the shared
			// scale.
			Max = arCurves[0][0];
			Max1 = arCurves[1][0];

			Min = arCurves[0][0];
			Min1 = arCurves[1][0];
			for (int i = 0; i < nCount; i++) {
				if (Max < arCurves[0][i])
					Max = arCurves[0][i];
				if (Min > arCurves[0][i])
					Min = arCurves[0][i];

				if (Max1 < arCurves[1][i])
					Max1 = arCurves[1][i];
				if (Min1 > arCurves[1][i])
					Min1 = arCurves[1][i];
			}
			Max = Math.max(Max, Max1);
			Min = Math.min(Min, Min1);
		}
	}

	public String getTitleInfo() {
		return m_sTitleInfo;
	}
}
