/*
 * Computes three relative-strength series (periods 6, 12 and 24) from bar closes and draws them as
 * white, yellow and magenta lines over a window of bars, with the top value and midpoint labelled
 * on a scale area. setData runs calc, which reads the chart's data and sets the window if it is
 * unset or bars were appended. It builds the series only the first time or after an append, then
 * takes one Max/Min range over all three series in the window. paint uses m_rectScales, m_KData
 * and Max/Min, so setRect and setData must run before it.
 */
package meldalix.control.KLineIndex;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import app.AppInfo;

import dataStructure.KData;

import meldalix.control.KLine;

import java.lang.reflect.Array;

import util.MathFP;
import util.MathTools;

public class RSI {

	private KLine m_KChart;
	private KData m_KData;

	private String m_sTitleInfo;
	
	/**
	 * Rows 0, 1 and 2 hold the series for period1, period2 and period3, one value per bar of the
	 * whole data set.
	 */
	int[][] RSI;
	/**
	 * Per-bar rise and fall of the close; the MA arrays are reused for each period, so every row
	 * is copied out before the next period overwrites them.
	 */
	int[] arUp;
	int[] arDown;
	int[] arUpMA;
	int[] arDownMA;
	int UpSum;
	int DownSum;
	/**
	 * Shared vertical range of all three lines within the window, used for scaling and for the
	 * labels.
	 */
	int Max;
	int Min;

	int Max1;
	int Min1;
	int Max2;
	int Min2;
	int Max3;
	int Min3;

	int period1 = 6;
	int period2 = 12;
	int period3 = 24;
	
	public IndexExpMA ExpMA = new IndexExpMA();
	
	Paint paint = new Paint();

	private Rect m_rect = new Rect();
	private Rect m_rectScales;
	//画线的起点和长度。
	private int startPos = -1;
	private int length = -1;

	public RSI(KLine mChart) {
		m_KChart = mChart;
		paint.setTextSize(AppInfo.SIZE_SMALL);
	}

	public void setPaintIndex(int startPos, int length ){
		this.startPos = startPos;
		this.length = length;
	}
	public void paint(Canvas canvas) {

		if (m_KChart == null || m_KData.m_KPoints == null) {
			return;
		}
		DrawScalesOfVolume(canvas);
		DrawChart(canvas);
	}

	/** 绘制左侧表标 */
	private void DrawScalesOfVolume(Canvas canvas) {
		String text = "";

		text += String.valueOf(Max);
		paint.setAntiAlias(true);
		paint.setTextAlign(Paint.Align.RIGHT);
		paint.setColor(Color.RED);
		canvas.drawText(text, m_rectScales.right, m_rectScales.top
				+ paint.getTextSize() + 2, paint);
		// --------------
		text = MathFP.toString(MathFP.div(MathFP.toFP(Max + Min), MathFP.toFP(2)), 2);
		canvas.drawText(text, m_rectScales.right, m_rectScales.top
				+ paint.getTextSize() + 2 + m_rectScales.height() / 2, paint);

	}
	
	private void DrawChart(Canvas canvas) {
		int i, x0, x1, y0, y1;
		int lw = m_KChart.getLineWidth();
		// Each bar step is the line width plus a one-pixel gap.
		int ww = lw + 1;

		int TOP = m_rect.top;
		int HH = m_rect.height() - 2;
		// Subtracting a value from Max measures it down from the top, so higher readings plot
		// higher; MM of range is spread over HH pixels.
		int MM = Max - Min;
		paint.setAntiAlias(false);
		paint.setStyle(Paint.Style.STROKE);

		// Starts at 1 because each segment joins bar i-1 to bar i.
		for (i = 1; i < length; ++i) {
			try {
				x0 = m_rect.left + i * ww ;
				x1 = x0 + ww;
				y0 = TOP + (int) MathTools.getScalePos(Max - RSI[0][startPos + i-1], MM,HH);
				y1 = TOP + (int) MathTools.getScalePos(Max - RSI[0][startPos + i], MM,HH);
				paint.setColor(Color.WHITE);
				canvas.drawLine(x0, y0, x1, y1, paint);

				y0 = TOP + (int) MathTools.getScalePos(Max - RSI[1][startPos + i-1], MM,HH);
				y1 = TOP + (int) MathTools.getScalePos(Max - RSI[1][startPos + i], MM,HH);
				paint.setColor(Color.YELLOW);
				canvas.drawLine(x0, y0, x1, y1, paint);

				y0 = TOP + (int) MathTools.getScalePos(Max - RSI[2][startPos + i-1], MM,HH);
				y1 = TOP + (int) MathTools.getScalePos(Max - RSI[2][startPos + i], MM,HH);
				paint.setColor(Color.MAGENTA);
				canvas.drawLine(x0, y0, x1, y1, paint);
			} catch (Exception e) {
				System.out.println("Exception RSI length is:[" + RSI[0].length
						+ "startPos is:[" + startPos + "] i is:[" + i + "]");
			}
		}
	}
	
	public void setData(){
		calc();
	}
	private void calc() {
		int i;

		m_KData = m_KChart.getKData();

		int nCount = m_KData.m_KPoints.length;

		if (nCount <= 0)
			return;

		// After an append the window jumps to the last page; e.g. 300 bars with a page of 100
		// gives startPos 200.
		if (startPos < 0 || m_KData.appendLength >0) {
			startPos = Math.max(0, m_KData.m_KPoints.length - m_KData.nPageSize);
		}
		if (length < 0) {
			length = m_KData.nPageSize;
		}
		
		// The series are not recomputed once they exist, unless new bars were appended.
		if (RSI == null || m_KData.appendLength > 0) {
		int[] dimensions = { 3, nCount };
		RSI = (int[][]) Array.newInstance(int.class, dimensions);
		arUp = new int[nCount];
		arUpMA = new int[nCount];
		arDown = new int[nCount];
		arDownMA = new int[nCount];

		for (i = 1; i < nCount; ++i) {
			// A rise goes to arUp and the size of a fall goes to arDown; bar 0 has no earlier
			// close and is seeded below.
			int dev = m_KData.m_KPoints[i].m_nCur
					- m_KData.m_KPoints[i - 1].m_nCur;
			if (dev > 0) {
				arUp[i] = dev;
				arDown[i] = 0;
			} else {
				arUp[i] = 0;
				arDown[i] = -dev;
			}
		}

		// Up and down are seeded with the same value, the first close divided by the period.
		arUp[0] = arDown[0] = m_KData.m_KPoints[0].m_nCur/period1;
		ExpMA.calc(arUp, arUpMA, nCount, period1);
		ExpMA.calc(arDown, arDownMA, nCount, period1);

		for (i = 0; i < nCount; ++i) {
			// Each value is the up average over the sum of up and down averages, scaled by 100;
			// e.g. up 3 and down 1 give a 3/4 share.
			RSI[0][i] = ExpMA.ccSafeDividePercent(arUpMA[i], arUpMA[i]
					+ arDownMA[i], 100);
		}

		arUp[0] = arDown[0] = m_KData.m_KPoints[0].m_nCur/period2;
		ExpMA.calc(arUp, arUpMA, nCount, period2);
		ExpMA.calc(arDown, arDownMA, nCount, period2);
		for (i = 0; i < nCount; ++i) {
			RSI[1][i] = ExpMA.ccSafeDividePercent(arUpMA[i], arUpMA[i]
					+ arDownMA[i], 100);
		}

		arUp[0] = arDown[0] = m_KData.m_KPoints[0].m_nCur/period3;
		ExpMA.calc(arUp, arUpMA, nCount, period3);
		ExpMA.calc(arDown, arDownMA, nCount, period3);
		for (i = 0; i < nCount; ++i) {
			RSI[2][i] = ExpMA.ccSafeDividePercent(arUpMA[i], arUpMA[i]
					+ arDownMA[i], 100);
		}
		}

		// The range is seeded from bar 0 of the whole series, not from the window start.
		Max = RSI[0][0];
		Min = RSI[0][0];
		Max1 = RSI[1][0];
		Max2 = RSI[2][0];
		Min1 = RSI[1][0];
		Min2 = RSI[2][0];

		for (i = 0; i < length && i < RSI[0].length; ++i) {
			if (Max < RSI[0][startPos + i]) {
				Max = RSI[0][startPos + i];
			}
			if (Min > RSI[0][startPos + i]) {
				Min = RSI[0][startPos + i];
			}
			if (Max1 < RSI[1][startPos + i]) {
				Max1 = RSI[1][startPos + i];
			}
			if (Max2 < RSI[2][startPos + i]) {
				Max2 = RSI[2][startPos + i];
			}
			if (Min > RSI[0][startPos + i]) {
				Min = RSI[0][startPos + i];
			}
			if (Min1 > RSI[1][startPos + i]) {
				Min1 = RSI[1][startPos + i];
			}
			if (Min2 > RSI[2][startPos + i]) {
				Min2 = RSI[2][startPos + i];
			}
		}
		// Merging the three ranges lets all lines share one scale.
		Max = Math.max(Max, Max1);
		Max = Math.max(Max, Max2);

		Min = Math.min(Min, Min1);
		Min = Math.min(Min, Min2);
	}
	public void setRect(Rect rect, Rect scalesRect) {
		m_rect = rect;
		m_rectScales = scalesRect;

	}

	/**
	 * pos is an absolute bar index; the strings come in period order 6, 12, 24.
	 */
	public String[] getRSIInfo(int pos){
		String[] infos = {"","",""};
		infos[0]+=RSI[0][pos];
		infos[1]+=RSI[1][pos];
		infos[2]+=RSI[2][pos];
		return infos;
	}
	
}
