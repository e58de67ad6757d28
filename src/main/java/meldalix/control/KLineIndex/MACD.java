/*
 * Computes MACD for every bar of a KLine chart and draws it as a histogram around a dotted zero
 * line, with DIF and DEA lines on top. setData runs calc, which fills five rows over all bars: two
 * close-price EMAs, their difference DIF, DEA as a 9-period EMA of DIF, and the doubled DIF - DEA
 * histogram. setPaintIndex then picks the visible range and recomputes its extremes. The scale
 * labels and the vertical mapping in paint rely on those extremes, so setData must come before
 * setPaintIndex.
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

/**
 * MACD算法
 * DIF为12周期与26周期收盘价EMA之差，DEA为DIF的9周期EMA
 */
public class MACD {

	/**
	 * Row of arCurves holding DIF; rows 3 and 4 hold DEA and the histogram.
	 */
	private static final int SMOOTH_INDEX = 2;
	private KData m_KData;
	Paint paint = new Paint();
	/**
	 * Max and Min bound the histogram, Max1 and Min1 the DIF and DEA lines, and Max2 and Min2 DEA
	 * alone until getMaxMin merges them.
	 */
	int Max, Min, Max1, Min1, Max2, Min2;
	private Rect m_rectScales = new Rect();
	private Rect m_rect = new Rect();

	private KLine m_KChart;
	public IndexExpMA ExpMA = new IndexExpMA();

	private int[][] arCurves;

	private int startPos = -1;
	private int m_length = -1;

	public MACD(KLine kChart) {
		m_KChart = kChart;
		paint.setTextSize(AppInfo.SIZE_SMALL);
	}

	public void paint(Canvas canvas) {
		if (m_KChart == null) {
			return;
		}

		DrawScalesOfVolume(canvas);
		DrawChart(canvas);

	}

	private void DrawScalesOfVolume(Canvas canvas) {
		paint.setAntiAlias(true);
		// Values are divided by 10000 and printed with two decimals, e.g. a Max1 of 12345 shows as
		// about 1.23.
		String str = MathFP.toString(
				MathFP.div(MathFP.toFP(Max1), MathFP.toFP(10000L)), 2);

		paint.setColor(Color.rgb(0, 139, 248));

		paint.setTextAlign(Paint.Align.RIGHT);
		canvas.drawText(str, m_rectScales.right,
				m_rectScales.top + 2 + paint.getTextSize(), paint);

		String str1 = MathFP.toString(MathFP.div(MathFP.toFP(Min1),
				MathFP.toFP(10000L)), 2);

		canvas.drawText(str1, m_rectScales.right, m_rectScales.top
				+ m_rectScales.height() + 2, paint);

	}

	private void DrawChart(Canvas canvas) {
		int w = m_KChart.getLineWidth();
		int HF = (w + 1) / 2;
		int WW = w + 1;
		// Histogram and line extremes are merged so every series fits one scale; MM is the total
		// span from Min through zero to Max.
		Max = Math.max(Max, Max1);
		Min = Math.min(Min, Min1);
		int HH = m_rect.height() - 2;
		int TOP = m_rect.top;
		int LEFT = m_rect.left;
		int MM = Math.abs(Max) + Math.abs(Min);
		// zeroHeight is the pixel offset of value zero below TOP, which gives the baseline y.
		int zeroHeight = (int) MathTools.getScalePos(MM - Math.abs(Min), MM, HH);
		int y = 0;
		int y0;
		int y1;
		int x0 = 0;
		int x1;
		y = TOP + zeroHeight;
		paint.setAntiAlias(false);
		paint.setStyle(Paint.Style.STROKE);

		paint.setColor(Color.WHITE);
		// The zero line is drawn even when no curves exist yet.
		drawPointRowLine(canvas, paint, LEFT + 1, y, m_rect.right - 2 - LEFT);
		if (arCurves == null) {
			return;
		}
		for (int i = 1; i < m_length; i++) {
			try {
				// Histogram bars sit HF pixels into each slot, near its middle.
				x0 = LEFT + i * WW + HF;
				// Positive bars rise in red from the baseline; non-positive bars are drawn in
				// green, with their height offset by |Min| in the same way.
				if (arCurves[4][startPos + i] > 0) {
					zeroHeight = arCurves[4][startPos + i]
							+ Math.abs(Min);
					y0 = TOP
							+ (int) MathTools.getScalePos(
									MM - zeroHeight, MM, HH);
					paint.setColor(Color.RED);
					canvas.drawLine(x0, y, x0, y0, paint);
				} else {
					zeroHeight = Math.abs(Min)
							- Math.abs(arCurves[4][startPos + (i)]);
					y0 = TOP
							+ (int) MathTools.getScalePos(
									MM - zeroHeight, MM, HH);
					paint.setColor(Color.rgb(0, 128, 0));
					canvas.drawLine(x0, y, x0, y0, paint);
				}

				// The DIF and DEA lines join bars i-1 and i from the slot's left edge; the indices
				// are absolute because the rows span all bars.
				x0 = LEFT + i * WW;
				y0 = TOP
						+ (int) MathTools.getScalePos(Max
								- arCurves[SMOOTH_INDEX][startPos + (i - 1)], MM,
								HH);
				x1 = x0 + WW;
				y1 = TOP
						+ (int) MathTools.getScalePos(Max
								- arCurves[SMOOTH_INDEX][startPos + i], MM, HH);

				paint.setColor(Color.WHITE);
				canvas.drawLine(x0, y0, x1, y1, paint);

				y0 = TOP
						+ (int) MathTools.getScalePos(Max
								- arCurves[3][startPos + (i - 1)], MM, HH);
				y1 = TOP
						+ (int) MathTools.getScalePos(Max
								- arCurves[3][startPos + i], MM, HH);

				paint.setColor(Color.YELLOW);
				canvas.drawLine(x0, y0, x1, y1, paint);

			} catch (Exception e) {
				System.out.println("MACD Exception i is:[" + i + "]startPos is:["
						+ startPos + "] arCurves length is:["
						+ arCurves[0].length + "]");
			}
		}
	}

	public void setData(KLine kChart) {
		m_KChart = kChart;
		calc();
	}

	public void setPaintIndex(int ps, int len) {
		startPos = ps;
		m_length = len;
		getMaxMin();
	}

	public void setRect(Rect rect, Rect Scales) {
		m_rect = rect;
		m_rectScales = Scales;
	}

	private void calc() {
		if (m_KChart == null) {
			return;
		}
		m_KData = m_KChart.getKData();

		if (m_KData == null || m_KData.m_KPoints == null) {
			return;
		}
		int nCount = m_KData.m_KPoints.length;
		if (m_length < 0) {
			m_length = m_KData.nPageSize;
		}
		// After an append the visible window jumps to the last page.
		if (startPos < 0 || m_KData.appendLength > 0) {
			startPos = m_KData.m_KPoints.length - m_KData.nPageSize;
		}
		// If the rows are already computed and nothing was appended, the cached rows stay valid.
		if (nCount <= 0 || (arCurves != null && m_KData.appendLength <= 0)) {
			return;
		}

		arCurves = new int[5][nCount];
		ExpMA.calc(m_KData, arCurves[0], nCount, 12);// 12周期收盘价的EMA
		ExpMA.calc(m_KData, arCurves[1], nCount, 26);// 26周期收盘价的EMA
		for (int i = 0; i < nCount; i++) {
			arCurves[2][i] = arCurves[0][i] - arCurves[1][i];// 12-26周期的DIF快慢线的分离
		}
		ExpMA.calc(arCurves[2], arCurves[3], nCount, 9);// DIF的9周期EMA即为DEA
		for (int i = 0; i < nCount; i++) {
			// The histogram is twice DIF minus DEA: DIF 150 and DEA 100 give 100.
			arCurves[4][i] = (arCurves[2][i] - arCurves[3][i]) * 2;// MACD柱
		}

	}

	/**
	 * Scans only the visible bars startPos..startPos+m_length-1, and does nothing before the first
	 * calc.
	 */
	private void getMaxMin() {
		if (arCurves == null) {
			return;
		}
		Max = Math.abs(arCurves[4][0]);
		Min = arCurves[4][0];
		Max1 = arCurves[SMOOTH_INDEX][0];
		Max2 = arCurves[3][0];
		Min1 = arCurves[SMOOTH_INDEX][0];
		Min2 = arCurves[3][0];
		for (int i = 0; i < m_length; i++) {
			if (Max < arCurves[4][startPos + i]) {
				Max = arCurves[4][startPos + i];
			}
			if (Min > arCurves[4][startPos + i]) {
				Min = arCurves[4][startPos + i];
			}
			if (Max1 < arCurves[SMOOTH_INDEX][startPos + i]) {
				Max1 = arCurves[SMOOTH_INDEX][startPos + i];
			}
			if (Max2 < arCurves[3][startPos + i]) {
				Max2 = arCurves[3][startPos + i];
			}
			if (Min1 > arCurves[SMOOTH_INDEX][startPos + i]) {
				Min1 = arCurves[SMOOTH_INDEX][startPos + i];
			}
			if (Min2 > arCurves[3][startPos + i]) {
				Min2 = arCurves[3][startPos + i];
			}
		}
		Max1 = Math.max(Max1, Max2);
		Min1 = Math.min(Min1, Min2);
	}

	/**
	 * nPos is an absolute bar index; returns an empty string until calc has run.
	 */
	public String getDIFInfo(int nPos) {
		if (arCurves == null) {
			return "";
		}
		return MathTools.longToString(arCurves[SMOOTH_INDEX][nPos], (byte) 2);
	}

	public String getDEAInfo(int nPos) {
		if (arCurves == null) {
			return "";
		}
		return MathTools.longToString(arCurves[3][nPos], (byte) 2);
	}

	public String getMACDInfo(int nPos) {
		if (arCurves == null) {
			return "";
		}
		return MathTools.longToString(arCurves[4][nPos], (byte) 2);
	}

	// 画虚线,参数为虚线的起始位置,宽度,Y坐标
	public void drawPointRowLine(Canvas canvas, Paint tempP, int xStart,
			int yHeight, int width) {
		// Only x values leaving remainder 1 mod 4 draw a one-pixel segment, e.g. xStart 1 draws at
		// 1, 5 and 9, giving a dotted line.
		for (int i = xStart; i < xStart + width; i++) {
			if (i % 4 == 1) {
				canvas.drawLine(i, yHeight, i + 1, yHeight, tempP);
			}
		}
	}
}
