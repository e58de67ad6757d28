/*
 * Computes and draws a four-line directional index over a window made of the last page of K points
 * plus attchPointLength_High earlier points. setData runs calc: RunTR and RunDM fill the raw range
 * and movement arrays, which are smoothed by a 7-period simple average and turned into up and down
 * DI, DX, ADX and ADXR. The four result arrays share one Max/Min range and are collected in
 * arCurves. paint draws those lines over the page starting at startPos and writes two fixed scale
 * labels. setData must come before paint, since paint reads m_KData.
 */
package meldalix.control.KLineIndex;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import app.AppInfo;

import dataStructure.KData;

import meldalix.control.KLine;

import util.MathTools;

public class DMI {
	Paint paint = new Paint();
	public IndexExpMA ExpMA = new IndexExpMA();
	private int[] arTR;
	private int[] arTRN;
	private int[] arDMUp;
	private int[] arDMUpN;
	private int[] arDMDown;
	private int[] arDMDownN;
	private int[] arDX;
	private int[] arDIUp;
	private int[] arDIDown;
	private int[] arADX;
	private int[] arADXR;
	private int[][] arCurves;

	private Rect m_rectScales = new Rect();
	private Rect m_rect = new Rect();
	/**
	 * Index of the first K point to draw; negative until setPaintIndex or calc sets it.
	 */
	private int startPos = -1;
	private int length = -1;
	/** 曲线数组第attchPointLength_High项对应的K线 */
	private int calcPos;

	private KData m_KData;
	private KLine m_KChart;
	private String m_sTitleInfo;
	int Max, Max1, Max2, Max3;
	int Min, Min1, Min2, Min3;

	private static final int SMOOTH_INDEX = 1;
	private static final int SMOOTH_DAY = 7;

	public DMI(KLine kChart) {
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

	public void setPaintIndex(int startPos, int length) {
		this.startPos = startPos;
		this.length = length;
	}

	private void DrawScalesOfVolume(Canvas canvas) {
		int nCount = m_KData.m_KPoints.length;
		if (nCount > 0) {
			paint.setAntiAlias(true);
			paint.setTextAlign(Paint.Align.RIGHT);
			paint.setColor(Color.RED);
			// Both labels are fixed texts at the top and middle of the scale area, not values
			// taken from Max or Min.
			canvas.drawText("100", m_rectScales.right,
					m_rectScales.top + 2 + paint.getTextSize(), paint);

			canvas.drawText("50", m_rectScales.right, m_rectScales.top
					+ m_rectScales.height() / 2 + 2 + paint.getTextSize(), paint);
		}
	}

	private void DrawChart(Canvas canvas) {
		int lw = m_KChart.getLineWidth();
		int y0, y1;
		int x = (lw + 1) / 2;
		int ww = lw + 1;

		int MM = (this.Max - this.Min);
		int HH = m_rect.height() - 2;
		int TOP = m_rect.top;

		paint.setAntiAlias(false);
		paint.setStyle(Paint.Style.STROKE);

		// Starts at 1 because each segment joins point i-1 to point i. The index startPos -
		// calcPos + attchPointLength_High + i is where K point startPos + i sits in the window;
		// with startPos equal to calcPos and attchPointLength_High 20 it reads index 20 + i.
		for (int i = 1; i < length; i++) {
			int x0 = m_rect.left + i * ww;
			int x1 = x0 + ww;

			// Rows 0 to 3 are up DI, down DI, ADX and ADXR, drawn white, green, blue and yellow,
			// all measured down from the shared Max.
			y0 = TOP
					+ (int) MathTools.getScalePos(this.Max
							- arCurves[0][startPos - calcPos + m_KData.attchPointLength_High + i - 1], MM, HH);
			y1 = TOP
					+ (int) MathTools.getScalePos(this.Max
							- arCurves[0][startPos - calcPos + m_KData.attchPointLength_High + i], MM, HH);
			paint.setColor(Color.WHITE);
			canvas.drawLine(x0, y0, x1, y1, paint);

			y0 = TOP
					+ (int) MathTools.getScalePos(this.Max
							- arCurves[1][startPos - calcPos + m_KData.attchPointLength_High + i - 1], MM, HH);
			y1 = TOP
					+ (int) MathTools.getScalePos(this.Max
							- arCurves[1][startPos - calcPos + m_KData.attchPointLength_High + i], MM, HH);
			paint.setColor(Color.rgb(0, 128, 0));
			canvas.drawLine(x0, y0, x1, y1, paint);

			y0 = TOP
					+ (int) MathTools.getScalePos(this.Max
							- arCurves[2][startPos - calcPos + m_KData.attchPointLength_High + i - 1], MM, HH);
			y1 = TOP
					+ (int) MathTools.getScalePos(this.Max
							- arCurves[2][startPos - calcPos + m_KData.attchPointLength_High + i], MM, HH);
			paint.setColor(Color.BLUE);
			canvas.drawLine(x0, y0, x1, y1, paint);

			y0 = TOP
					+ (int) MathTools.getScalePos(this.Max
							- arCurves[3][startPos - calcPos + m_KData.attchPointLength_High + i - 1], MM, HH);
			y1 = TOP
					+ (int) MathTools.getScalePos(this.Max
							- arCurves[3][startPos - calcPos + m_KData.attchPointLength_High + i], MM, HH);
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

	private void calc() {
		m_KData = m_KChart.getKData();
		// With 200 points, nPageSize 60 and attchPointLength_High 20, nCount is 80 and calcPos is
		// 140, so the window covers points 120 to 199.
		int nCount = m_KData.attchPointLength_High + m_KData.nPageSize;
		// Curves are rebuilt on every setData call, so they follow the current data.
		if (nCount > 0) {
			calcPos = m_KData.m_KPoints.length - m_KData.nPageSize;
			if (this.startPos < 0)
				this.startPos = calcPos;
			if (length < 0) {
				length = m_KData.nPageSize;
			}
			this.arTR = new int[nCount];
			this.arTRN = new int[nCount];
			this.arDMUp = new int[nCount];
			this.arDMUpN = new int[nCount];
			this.arDMDown = new int[nCount];
			this.arDMDownN = new int[nCount];
			this.arDIUp = new int[nCount];
			this.arDIDown = new int[nCount];
			this.arDX = new int[nCount];
			this.arADXR = new int[nCount];
			this.arADX = new int[nCount];

			// The raw range and movement arrays must be filled before the 7-period simple averages
			// below smooth them.
			RunTR(nCount);
			RunDM(nCount);
			ExpMA.ccMathMA(this.arTR, this.arTRN, nCount, SMOOTH_DAY);
			ExpMA.ccMathMA(this.arDMUp, this.arDMUpN, nCount, SMOOTH_DAY);
			ExpMA.ccMathMA(this.arDMDown, this.arDMDownN, nCount, SMOOTH_DAY);
			for (int i = 0; i < nCount; i++) {
				// A zero smoothed range sets both DI values to 100 instead of dividing.
				if (this.arTRN[i] == 0) {
					this.arDIDown[i] = 100;
					this.arDIUp[i] = 100;
				} else {
					// A smoothed up movement of 30 over a smoothed range of 120 gives 25.
					this.arDIUp[i] = (this.arDMUpN[i] * 100) / this.arTRN[i];
					this.arDIDown[i] = (this.arDMDownN[i] * 100)
							/ this.arTRN[i];
				}

				// DX is the DI gap as a percent of the DI sum: 25 and 15 give 10 * 100 / 40 = 25.
				// If both DI values are 0, the sum is 0 and ccSafeDividePercent returns 100.
				this.arDX[i] = ExpMA.ccSafeDividePercent(
						Math.abs(arDIUp[i] - arDIDown[i]),
						Math.abs(arDIUp[i] + arDIDown[i]), 100);
			}

			ExpMA.ccMathMA(this.arDX, this.arADX, nCount, SMOOTH_DAY);
			this.arADXR[0] = arADX[0];
			// ADXR averages ADX with the value SMOOTH_DAY points earlier. Up to the first seven
			// entries have no such point and pair with arADX[0] instead.
			for (int i = 0; i < Math.min(nCount, SMOOTH_DAY); i++) {
				this.arADXR[i] = (arADX[i] + arADX[0]) / 2;
			}
			for (int i = SMOOTH_DAY; i < nCount; i++) {
				this.arADXR[i] = (arADX[i] + arADX[i - SMOOTH_DAY]) / 2;
			}
			// Max and Min become the extremes across all four lines, so they share one scale.
			this.Max = this.arDIUp[0];
			this.Max1 = this.arDIDown[0];
			this.Max2 = this.arADX[0];
			this.Max3 = this.arADXR[0];

			this.Min = this.arDIUp[0];
			this.Min1 = this.arDIDown[0];
			this.Min2 = this.arADX[0];
			this.Min3 = this.arADXR[0];

			for (int i = 0; i < nCount; i++) {
				if (this.Max < this.arDIUp[i])
					this.Max = this.arDIUp[i];
				if (this.Max1 < this.arDIDown[i])
					this.Max1 = this.arDIDown[i];
				if (this.Max2 < this.arADX[i])
					this.Max2 = this.arADX[i];
				if (this.Max3 < this.arADXR[i])
					this.Max3 = this.arADXR[i];

				if (this.Min > this.arDIUp[i])
					this.Min = this.arDIUp[i];
				if (this.Min1 > this.arDIDown[i])
					this.Min1 = this.arDIDown[i];
				if (this.Min2 > this.arADX[i])
					this.Min2 = this.arADX[i];
				if (this.Min3 > this.arADXR[i])
					this.Min3 = this.arADXR[i];
			}
			this.Max = Math.max(this.Max, this.Max1);
			this.Max = Math.max(this.Max, this.Max2);
			this.Max = Math.max(this.Max, this.Max3);

			this.Min = Math.min(this.Min, this.Min1);
			this.Min = Math.min(this.Min, this.Min2);
			this.Min = Math.min(this.Min, this.Min3);

			// Each row refers to an array computed above, so arCurves and the named fields hold
			// the same data.
			arCurves = new int[4][nCount];
			arCurves[0] = this.arDIUp;
			arCurves[1] = this.arDIDown;
			arCurves[2] = this.arADX;
			arCurves[3] = this.arADXR;
		}
	}

	private void RunTR(int nCount) {
		// The window's first point has no previous close in this computation, so its range is just
		// high minus low.
		this.arTR[0] = this.m_KData.m_KPoints[calcPos - m_KData.attchPointLength_High].m_nHigh
				- this.m_KData.m_KPoints[calcPos - m_KData.attchPointLength_High].m_nLow;
		for (int i = 1; i < nCount; i++) {

			int Price = Math.abs(this.m_KData.m_KPoints[calcPos - m_KData.attchPointLength_High + i].m_nHigh
					- this.m_KData.m_KPoints[calcPos - m_KData.attchPointLength_High + i].m_nLow);
			int Price1 = Math.abs(this.m_KData.m_KPoints[calcPos - m_KData.attchPointLength_High + i].m_nHigh
					- this.m_KData.m_KPoints[calcPos - m_KData.attchPointLength_High + i - 1].m_nCur);
			int Price2 = Math.abs(this.m_KData.m_KPoints[calcPos - m_KData.attchPointLength_High + i].m_nLow
					- this.m_KData.m_KPoints[calcPos - m_KData.attchPointLength_High + i - 1].m_nCur);

			// TR is the largest of the point's high-low span and the distances from the previous
			// m_nCur to this point's high and low.
			Price = Math.max(Price, Price1);
			this.arTR[i] = Math.max(Price, Price2);
		}
	}

	private void RunDM(int nCount) {
		this.arDMDown[0] = this.arDMUp[0] = 0;
		for (int i = 1; i < nCount; i++) {
			this.arDMDown[i] = this.arDMUp[i] = 0;

			// High and Low are the changes in m_nHigh and m_nLow from the previous point.
			int High = this.m_KData.m_KPoints[calcPos - m_KData.attchPointLength_High + i].m_nHigh
					- this.m_KData.m_KPoints[calcPos - m_KData.attchPointLength_High + i - 1].m_nHigh;
			int Low = this.m_KData.m_KPoints[calcPos - m_KData.attchPointLength_High + i].m_nLow
					- this.m_KData.m_KPoints[calcPos - m_KData.attchPointLength_High + i - 1].m_nLow;
			// Up movement counts only when the high rose and the low did not fall at least as far,
			// and down movement follows the mirror rule. With High +3 and Low -5, arDMUp stays 0
			// and arDMDown is 5.
			if (High <= 0 || (Low < 0 && Math.abs(High) - Math.abs(Low) <= 0))
				;
			else {
				this.arDMUp[i] = Math.abs(High);
			}

			if (Low >= 0 || (High > 0 && Math.abs(Low) - Math.abs(High) <= 0))
				;
			else {
				this.arDMDown[i] = Math.abs(Low);
			}
		}
	}

	public String getTitleInfo() {
		return m_sTitleInfo;
	}
}
