/*
 * Computes the K, D and J lines of a stochastic indicator for the bars of a KLine chart and draws
 * them into a sub-panel. setData runs calc, which reads the chart's KData and derives a raw value
 * per bar from a nine-bar low/high window. It smooths that value into K and D and takes J from
 * both, clamping all three to 0..100 and keeping their shared extremes in Max and Min. setRect
 * supplies the plot and scale rectangles and setPaintIndex the visible range. paint then draws
 * fixed scale labels and three polylines, and because it reads m_KData, which only calc assigns,
 * setData must run first.
 */
package meldalix.control.KLineIndex;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import app.AppInfo;

import dataStructure.KData;
import dataStructure.KPoints;

import meldalix.control.KLine;

import util.MathTools;

/**
 * KDJ算法
 * (收盘价 - 某一周期内最低价) / (某一周期内最高价 - 某一周期内最低价) * 100
 *
 */
public class KDJ {

	Paint paint = new Paint();
	IndexExpMA ExpMA = new IndexExpMA();

	private Rect m_rect = new Rect();
	private Rect m_rectScales;
	private KData m_KData;
	/**
	 * period1 is the low/high lookback window; period2 and period3 are the smoothing spans of K
	 * and D.
	 */
	private final int period1 = 9, period2 = 3, period3 = 3;
	/**
	 * startPos is the first visible bar, tempPos the bar stored in column 0 of the curves, and
	 * length the number of bars computed and drawn; -1 marks them as not yet set.
	 */
	private int startPos = -1;
	private int tempPos = -1;
	private int length = -1;

	/**
	 * Extremes of K (Max, Min), D (Max1, Min1) and J (Max2, Min2); calc folds them all into Max
	 * and Min for the shared vertical scale.
	 */
	int Max, Min, Max1, Min1, Max2, Min2;
	private String m_sTitleInfo;
	private KLine m_KChart;

	/**
	 * Rows 0, 1 and 2 hold K, D and J, with column 0 being bar tempPos.
	 */
	private int[][] arCurves;
	private long[] rsv;

	public KDJ(KLine KChart) {
		m_KChart = KChart;
		paint.setTextSize(AppInfo.SIZE_SMALL);
	}

	public void paint(Canvas canvas) {
		if (m_KChart == null || m_KData.m_KPoints == null) {
			return;
		}

		DrawScalesOfVolume(canvas);
		DrawChart(canvas);

	}

	public void setPaintIndex(int ps, int len) {
		startPos = ps;
		length = len;
	}

	/**
	 * The labels are fixed at 100 at the top and 50 at mid height, because every K, D and J value
	 * is clamped to 0..100.
	 */
	private void DrawScalesOfVolume(Canvas canvas) {
		String str = "100.00";

		paint.setAntiAlias(true);
		paint.setTextAlign(Paint.Align.RIGHT);
		paint.setColor(Color.RED);

		canvas.drawText(str, m_rectScales.right,
				m_rectScales.top + paint.getTextSize() + 2, paint);

		str = "50.00";
		canvas.drawText(str, m_rectScales.right, m_rectScales.top
				+ paint.getTextSize() + 2 + m_rectScales.height() / 2, paint);
	}

	private void DrawChart(Canvas canvas) {
		int w = m_KChart.getLineWidth();

		// Each bar occupies a slot of WW pixels, and MM is the value span mapped onto HH pixels
		// below TOP.
		int HF = (w + 1) / 2;
		int WW = w + 1;
		int MM = Max - Min;
		int HH = m_rect.height() - 2;
		int TOP = m_rect.top;
		int x0, x1, y0, y1;
		paint.setAntiAlias(false);
		paint.setStyle(Paint.Style.STROKE);

		// Step i joins the values of bars i-1 and i, so each line gets length-1 segments; startPos
		// - tempPos shifts into the stored columns, e.g. startPos 120 and tempPos 100 read from
		// column 20.
		for (int i = 1; i < length; i++) {
			x0 = m_rect.left + i * WW;
			x1 = x0 + WW;
			try {
				// Subtracting the value from Max puts larger values nearer the top.
				y0 = TOP
						+ (int) MathTools.getScalePos(Max
								- arCurves[0][startPos - tempPos + (i - 1)],
								MM, HH);
				y1 = TOP
						+ (int) MathTools.getScalePos(
								Max
										- arCurves[0][startPos - tempPos + i],
								MM, HH);

				paint.setColor(Color.WHITE);
				canvas.drawLine(x0, y0, x1, y1, paint);

				y0 = TOP
						+ (int) MathTools.getScalePos(Max
								- arCurves[1][startPos - tempPos + (i - 1)],
								MM, HH);
				y1 = TOP
						+ (int) MathTools.getScalePos(
								Max
										- arCurves[1][startPos - tempPos + i],
								MM, HH);
				paint.setColor(Color.YELLOW);
				canvas.drawLine(x0, y0, x1, y1, paint);

				y0 = TOP
						+ (int) MathTools.getScalePos(Max
								- arCurves[2][startPos - tempPos + (i - 1)],
								MM, HH);
				y1 = TOP
						+ (int) MathTools.getScalePos(
								Max
										- arCurves[2][startPos - tempPos + i],
								MM, HH);
				paint.setColor(Color.MAGENTA);
				canvas.drawLine(x0, y0, x1, y1, paint);
			} catch (Exception e) {
				System.out.println("KDJ Exception arCurves[0] length is:"
						+ "[" + arCurves[0].length + "]i is:[" + i
						+ "]startPosis:[" + startPos + "]tempPos is:[" + tempPos + "]");
			}
		}
	}

	public void setData() {
		calc();
	}

	public void setRect(Rect r, Rect scalesR) {
		m_rect = r;
		m_rectScales = scalesR;
	} 

	/**
	 * Recomputes only when points exist and either nothing is stored yet or new bars were
	 * appended; otherwise the cached curves stay.
	 */
	private void calc() {
		m_KData = m_KChart.getKData();
		
		int nCount = m_KData.m_KPoints.length;
		if (m_KData.m_KPoints.length <= 0
				|| (arCurves != null && m_KData.appendLength <= 0)) {
			return;
		}

		// On first use or after an append the window moves to the last page, e.g. 250 points with
		// a page size of 100 give startPos 150.
		if (startPos < 0 || tempPos < 0 || m_KData.appendLength > 0) {
			startPos = Math.max(0, m_KData.m_KPoints.length - m_KData.nPageSize);
			tempPos = startPos;
		}
		// length is set once, to one page at most and never more than the number of points.
		if (length < 0) {
			length = Math.min(m_KData.nPageSize, nCount);
		}
		arCurves = new int[3][length];
		LowPrice = QuoteLvKIndex_LLV(m_KData.m_KPoints, nCount, startPos,
				period1);
		HighPrice = QuoteLvKIndex_HHV(m_KData.m_KPoints, nCount, startPos,
				period1);

		arCurves = new int[3][nCount];

		// The first K combines a neutral 50 weighted with (period2 - 1, period2) and the first
		// bar's raw value weighted with (1, period2), both through getScalePos.
		arCurves[0][0] = (int) MathTools.getScalePos(period2 - 1, period2,
				50);
		int RSV = (int) MathTools.getScalePos(m_KData.m_KPoints[startPos].m_nCur
				- LowPrice, HighPrice - LowPrice, 100);
		arCurves[0][0] = arCurves[0][0] + (int) MathTools.getScalePos(1,
				period2, RSV);
		if (arCurves[0][0] > 100) {
			arCurves[0][0] = 100;
		} else if (arCurves[0][0] < 0) {
			arCurves[0][0] = 0;
		}
		int i;
		// Each later K weights the previous K with (period2 - 1, period2) and adds the new RSV
		// weighted with (1, period2); the window for bar startPos + i covers up to period1 bars
		// ending there.
		for (i = 1; i < length; i++) {
			arCurves[0][i] = (int) MathTools.getScalePos(period2 - 1, period2,
					arCurves[0][i - 1]);
			LowPrice = QuoteLvKIndex_LLV(m_KData.m_KPoints, nCount, startPos
					+ i, period1);
			HighPrice = QuoteLvKIndex_HHV(m_KData.m_KPoints, nCount, startPos
					+ i, period1);
			// A flat window has no range to divide by, so RSV falls back to the neutral 50.
			if (HighPrice != LowPrice) {
				RSV = (int) MathTools.getScalePos(m_KData.m_KPoints[startPos + i].m_nCur
						- LowPrice, HighPrice - LowPrice, 100);
			} else {
				RSV = 50;
			}

			arCurves[0][i] = arCurves[0][i] + (int) MathTools.getScalePos(1,
					period2, RSV);
			
			if (arCurves[0][i] > 100) {
				arCurves[0][i] = 100;
			} else if (arCurves[0][i] < 0) {
				arCurves[0][i] = 0;
			}
		}

		// D applies the same smoothing to K with period3, again starting from 50.
		arCurves[1][0] = (int) MathTools.getScalePos(period3 - 1, period3,
				50);
		arCurves[1][0] = arCurves[1][0] + (int) MathTools.getScalePos(1,
				period3, arCurves[0][0]);

		for (i = 1; i < length; i++) {
			arCurves[1][i] = (int) MathTools.getScalePos(period3 - 1, period3,
					arCurves[1][i - 1]);
			arCurves[1][i] = arCurves[1][i] + (int) MathTools.getScalePos(1,
					period3, arCurves[0][i]);
			if (arCurves[1][i] > 100) {
				arCurves[1][i] = 100;
			} else if (arCurves[1][i] < 0) {
				arCurves[1][i] = 0;
			}
		}
		// J is 3K - 2D: K 60 and D 50 give 80, while K 90 and D 70 give 130, which is clamped to
		// 100.
		for (i = 0; i < length; i++) {
			arCurves[2][i] = arCurves[0][i] * period2 - (period2 - 1)
					* arCurves[1][i];
			if (arCurves[2][i] > 100) {
				arCurves[2][i] = 100;
			} else if (arCurves[2][i] < 0) {
				arCurves[2][i] = 0;
			}
		}

		Max = arCurves[0][0];
		Max1 = arCurves[1][0];
		Max2 = arCurves[2][0];
		Min = arCurves[0][0];
		Min1 = arCurves[1][0];
		Min2 = arCurves[2][0];

		for (int j = 1; j < length; j++) {
			if (Max < arCurves[0][j]) {
				Max = arCurves[0][j];
			}
			if (Max1 < arCurves[1][j]) {
				Max1 = arCurves[1][j];
			}
			if (Max2 < arCurves[2][j]) {
				Max2 = arCurves[2][j];
			}
			if (Min > arCurves[0][j]) {
				Min = arCurves[0][j];
			}
			if (Min1 > arCurves[1][j]) {
				Min1 = arCurves[1][j];
			}
			if (Min2 > arCurves[2][j]) {
				Min2 = arCurves[2][j];
			}
		}
		// K, D and J share one vertical scale, so the overall extremes become Max and Min.
		Max = Math.max(Max, Max1);
		Max = Math.max(Max, Max2);
		Min = Math.min(Min, Min1);
		Min = Math.min(Min, Min2);

	}

	private int LowPrice;
	private int HighPrice;

	/**
	 * Finds the lowest low over up to aCycle bars ending at aStartPos. For aStartPos 10 and aCycle
	 * 9 it seeds with bar 10 and scans bars 2..9, and for aStartPos 3 the window is clipped to
	 * bars 0..3. aKCount is not read.
	 */
	private int QuoteLvKIndex_LLV(KPoints[] aPoint, int aKCount,
			int aStartPos, int aCycle) {
		int LowLine;
		int iTempStart;
		iTempStart = aStartPos - aCycle + 1;

		if (iTempStart > 0) {
			LowLine = iTempStart;
		} else {
			LowLine = 0;
		}

		int Result = aPoint[aStartPos].m_nLow;
		for (int i = LowLine; i < aStartPos; i++) {
			if (Result >= aPoint[i].m_nLow) {
				Result = aPoint[i].m_nLow;
			}
		}
		return Result;
	}

	/**
	 * Mirrors the low search, taking highs over the same clipped window.
	 */
	private int QuoteLvKIndex_HHV(KPoints[] aPoint, int aKCount,
			int aStartPos, int aCycle) {
		int HighLine;
		int iTempStart;
		iTempStart = aStartPos - aCycle + 1;

		if (iTempStart > 0) {
			HighLine = iTempStart;
		} else {
			HighLine = 0;
		}

		int Result = aPoint[aStartPos].m_nHigh;
		for (int i = HighLine; i < aStartPos; i++) {
			if (Result <= aPoint[i].m_nHigh) {
				Result = aPoint[i].m_nHigh;
			}
		}
		return Result;
	}

	/**
	 * TempPos is an absolute bar index; subtracting tempPos maps it to the stored column.
	 */
	public String getKInfo(int TempPos) {
		return (arCurves[0][TempPos - tempPos] + "");
	}

	public String getDInfo(int TempPos) {
		return (arCurves[1][TempPos - tempPos] + "");
	}

	public String getJInfo(int TempPos) {
		return (arCurves[2][TempPos - tempPos] + "");
	}
}
