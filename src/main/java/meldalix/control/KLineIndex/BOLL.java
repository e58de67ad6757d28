/*
 * Computes Bollinger bands over the visible page of candles from the KLine chart, then draws them
 * together with the candles and three price labels. setData runs calc, which reads the chart's
 * KData, fills Result with the upper, middle and lower band for each page column, and derives the
 * three scale values. paint then draws the labels in m_rectScales and the bands and candles in
 * m_rect, using the areas given by setRect and the range given by setPaintIndex. getBOLLInfo reads
 * the band values back for one point. calc must run before paint, because m_KData is only assigned
 * there.
 */
package meldalix.control.KLineIndex;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import app.AppInfo;

import dataStructure.KData;

import meldalix.control.KLine;

import java.lang.reflect.Array;

import util.MathFP;
import util.MathTools;

public class BOLL
{
	private KLine m_KChart;
	private KData m_KData;
	// BOLL指标刻度值：[0]-最小 [1]-中间 [2]-最大
	private int[] ScalesOfBOLL;
	private final static int BOLL_SCALES_COUNT = 3;
	// BOLL 波动率，常量
	private final static int BOLL_K = 2;
	// 计算周期，缺省为20
	private final static int nPeriod = 20;
	private final static int Curves_type = 1;
	// [0]-上轨 [1]-中轨 [2]-下轨
	private int[][] Result;

	// 缺省情况下，指标的标题文字
	private String m_sTitleInfo;
	Paint paint = new Paint();
	private IndexExpMA EPMA = new IndexExpMA();
	public BOLL(KLine kchart)
	{
		this.m_KChart = kchart;

		// 设置字体大小
		paint.setTextSize(AppInfo.SIZE_SMALL);
	}

	private Rect m_rectScales = new Rect();
	private Rect m_rect = new Rect();

	public void paint(Canvas canvas)
	{
		// m_KData is assigned only by calc, so this check relies on setData having run first.
		if (m_KChart == null || m_KData.m_KPoints == null)
		{ return; }
		// 绘制Y刻度线
		DrawScalesOfVolume(canvas);

		DrawChart(canvas);

	}

	private int startPos = -1;// 记录前一次开始坐标
	private int length = -1;// 记录前一次画图长度
	/**
	 * Holds the startPos of the last full calc, so Result column 0 is point tempIndex; drawing and
	 * getBOLLInfo subtract it to turn a point index into a Result column.
	 */
	private int tempIndex = -1;// 记录历史

	/**
	 * Moves the visible window without recomputing; drawing reads Result from column startPos -
	 * tempIndex onward, so startPos has to stay inside the range calc covered.
	 */
	public void setPaintIndex(int startPos, int length)
	{
		this.startPos = startPos;
		this.length = length;
	}

	
	private void DrawScalesOfVolume(Canvas canvas)
	{
		int nCount = m_KData.m_KPoints.length;
		if (nCount <= 0) return;

		String str;
		int x = 0;
		int y = 0;

		// The scale value is divided by 10000 in MathFP fixed point and printed with two decimals,
		// so 123400 shows as 12.34.
		str = MathFP.toString(MathFP.div(MathFP.toFP(ScalesOfBOLL[2]),
				MathFP.toFP(10000)), 2);

		x = m_rectScales.right;
		y = m_rectScales.top + 2;
		paint.setAntiAlias(true);
		paint.setTextAlign(Paint.Align.RIGHT);
		paint.setColor(0xffffff00);
		canvas.drawText(str, x, y + paint.getTextSize(), paint);

		str = MathFP.toString(MathFP.div(MathFP.toFP(ScalesOfBOLL[1]),
				MathFP.toFP(10000)), 2);
		x = m_rectScales.right;
		y = m_rectScales.top + m_rectScales.height() / 2;
		canvas.drawText(str, x, y + paint.getTextSize(), paint);

		str = MathFP.toString(MathFP.div(MathFP.toFP(ScalesOfBOLL[0]),
				MathFP.toFP(10000)), 2);
		x = m_rectScales.right;
		// The text size is subtracted here and added back in drawText, so the bottom label's
		// baseline sits 2 pixels above the rect bottom.
		y = (int) (m_rectScales.bottom - paint.getTextSize() - 2);
		canvas.drawText(str, x, y + paint.getTextSize(), paint);
	}

	private void DrawChart(Canvas canvas)
	{
		// 先画BOLL
		int lw = m_KChart.getLineWidth();// 线宽
		// Each column is ww = lw + 1 pixels wide, and the candle uses w, half of that rounded up:
		// lw 5 gives ww 6 and w 3.
		int w = ((lw + 1) / 2);// K线内部的宽
		int ww = lw + 1;// 外部宽
		int MAX, MIN, MM, HH, TOP;
		MAX = ScalesOfBOLL[2];
		MIN = ScalesOfBOLL[0];
		MM = MAX - MIN;
		HH = m_rect.height() - 2;// 高度有些误差，避免出界，减去2个像素
		TOP = m_rect.top;

		int x0 = 0;
		int y0 = 0;
		int x1 = 0;
		int y1 = 0;

		paint.setAntiAlias(false);
		paint.setStyle(Paint.Style.STROKE);
		int color;
		int left = 0;
		int nPreColse = 0;
		// Starts at 1 because each band segment joins column i - 1 to column i, drawn from x0 =
		// left + i * ww to x0 + ww.
		for (int i = 1; i < length; i++)
		{
			left = m_rect.left;
			try{
				x0 = left + i * ww;
	
				x1 = x0 + ww;
				// The Result column is startPos - tempIndex + i, so after setPaintIndex shifts
				// startPos the bands stay on the same points as the candles; the value's distance
				// below MAX is passed with range MM and height HH, and the result is added to TOP.
				y0 = TOP
						+ (int) (MathTools.getScalePos(MAX
								- this.Result[0][this.startPos - this.tempIndex
										+ i - 1], MM, HH));
				y1 = TOP
						+ (int) (MathTools.getScalePos(
								MAX - this.Result[0][this.startPos
										- this.tempIndex + i], MM, HH));
				// Upper band red, middle band blue, lower band green.
				paint.setColor(0xffff0000);
				canvas.drawLine(x0, y0, x1, y1, paint);
	
				y0 = TOP
						+ (int) (MathTools.getScalePos(MAX
								- this.Result[1][this.startPos - this.tempIndex
										+ i - 1], MM, HH));
				y1 = TOP
						+ (int) (MathTools.getScalePos(
								MAX - this.Result[1][this.startPos
										- this.tempIndex + i], MM, HH));
				paint.setColor(0xff008bf8);
				canvas.drawLine(x0, y0, x1, y1, paint);
	
				y0 = TOP
						+ (int) (MathTools.getScalePos(MAX
								- this.Result[2][this.startPos - this.tempIndex
										+ i - 1], MM, HH));
				y1 = TOP
						+ (int) (MathTools.getScalePos(
								MAX - this.Result[2][this.startPos
										- this.tempIndex + i], MM, HH));
				paint.setColor(0xff339900);
				canvas.drawLine(x0, y0, x1, y1, paint);
				
				// 再画K线
				// color
				if (i > 0)
				{
					nPreColse = m_KData.m_KPoints[startPos + i - 1].m_nCur;
				}
				else
				{
					nPreColse = m_KData.m_KPoints[startPos + i].m_nCur;
				}
				// A candle is red only when its close is at least both its own open and the
				// previous close; otherwise it is blue.
				if (m_KData.m_KPoints[startPos + i].m_nCur >= m_KData.m_KPoints[startPos
						+ i].m_nOpen
						&& m_KData.m_KPoints[startPos + i].m_nCur >= nPreColse)
				{
					color = 0xffff0000;
				}
				else
				{
					color = 0xff008bf8;
				}
				// The open tick runs left of the wick and the close tick right of it, with the
				// wick at x0 + w.
				x0 = x0 + 1;
				x1 = x0 + w;
				y0 = TOP
						+ (int) (MathTools.getScalePos(
								MAX - m_KData.m_KPoints[startPos + i].m_nOpen,
								MM, HH));
				y1 = y0;
				paint.setColor(color);
				canvas.drawLine(x0 + 1, y0, x1, y1, paint);
	
				y0 = TOP
						+ (int) (MathTools.getScalePos(
								MAX - m_KData.m_KPoints[startPos + i].m_nCur,
								MM, HH));
				y1 = y0;
				paint.setColor(color);
				canvas.drawLine(x1, y0, x1 + w - 1, y1, paint);
	
				x0 = x0 + w;
				x1 = x0;
				y0 = TOP
						+ (int) (MathTools.getScalePos(
								MAX - m_KData.m_KPoints[startPos + i].m_nHigh,
								MM, HH));
				y1 = TOP
						+ (int) (MathTools.getScalePos(
								MAX - m_KData.m_KPoints[startPos + i].m_nLow,
								MM, HH));
				paint.setColor(color);
				canvas.drawLine(x0, y0, x1, y1, paint);
			}catch(Exception e){
				System.out.println("BOLL Exception" +
						" Result length is:["+this.Result[0].length+"]"+
						"startPos is:["+this.startPos+"]"+
						"tempIndexis:["+this.tempIndex+"]"+
						"i is:["+i+"]");
			}
		}
	}
	/**
	 * 当K线的数据发生变化时调用此函数来重新计算
	 */
	public void setData()
	{
		// 重新计算指标
		calc();
	}

	public void setRect(Rect r, Rect scalesR)
	{
		this.m_rect = r;
		this.m_rectScales = scalesR;
	}

	
	/**
	 * Recomputes only on first use or when points were appended. The page is then the last
	 * nPageSize points, and startPos and tempIndex both move to its start, so Result column i is
	 * point startPos + i.
	 */
	private void calc()
	{
		m_KData = m_KChart.getKData();
		int nCount = m_KData.nPageSize;
		if (nCount <= 0) { return; }
		if (Result != null && m_KData.appendLength <= 0){
			return;			
		}
		
		if(length <0){
			length = m_KData.nPageSize;
		}
		if(startPos<0 || m_KData.appendLength > 0)
		{
			startPos = m_KData.m_KPoints.length - m_KData.nPageSize;
			tempIndex = this.startPos;
		}
		
		Result = new int[3][nCount];
		ScalesOfBOLL = new int[3];
		
		int i = 0;
		int j = 0;
		long Sum = 0;
		// 计算中轨（移动平均）: 以每根K线为止的 nPeriod 个收盘价的均值，数据开头不足 nPeriod 个时取已有的
		for (i = Math.max(0, startPos - nPeriod); i < startPos; i++)
			Sum += m_KData.m_KPoints[i].m_nCur;
		// The loop above seeded the sum with up to nPeriod closes before startPos; each step adds
		// the new close and drops the one nPeriod back, so the sum covers the window ending at
		// startPos + i. Example: startPos 5 seeds points 0..4, then i 0 adds point 5 and divides
		// by 6.
		for (i = 0; i < nCount; i++)
		{
			Sum += m_KData.m_KPoints[startPos + i].m_nCur;
			if (startPos + i - nPeriod >= 0)
				Sum -= m_KData.m_KPoints[startPos + i - nPeriod].m_nCur;
			Result[1][i] = (int) (Sum / Math.min(nPeriod, startPos + i + 1));
		}
		
		for (i = 0; i < nCount; i++)
		{
			long max = 0;
			// n matches the middle band's divisor, so near the start of the data the deviation
			// uses the same short window.
			int n = Math.min(nPeriod, startPos + i + 1);
			// 同一窗口内的点与中轨之差
			for (j = startPos + i + 1 - n; j <= startPos + i; j++){
					long r = m_KData.m_KPoints[j].m_nCur - Result[1][i];
					max += r * r;
			}
			// 方差
			max = max / n;
			// 波动
			int arsd = (int) Math.sqrt(max);
			// This is the population standard deviation, truncated to int by the cast; the bands
			// sit BOLL_K = 2 deviations either side, so middle 1000 with deviation 15 gives 1030
			// and 970.
			Result[0][i] = Result[1][i] + BOLL_K * arsd;
			Result[2][i] = Result[1][i] - BOLL_K * arsd;
		}

		// The range spans all three bands and the page's highs and lows, so every candle fits
		// inside the scale.
		int BOLLMax = 0;
		int BOLLMin = Result[2][0];

		for (i = 0; i < nCount; i++)
		{
			if (BOLLMax < Result[0][i])
				BOLLMax = Result[0][i];
			if (BOLLMax < Result[1][i])
				BOLLMax = Result[1][i];
			if (BOLLMax < Result[2][i])
				BOLLMax = Result[2][i];
			if (BOLLMax < m_KData.m_KPoints[startPos + i].m_nHigh)
				BOLLMax = m_KData.m_KPoints[startPos + i].m_nHigh;
			if (BOLLMin > Result[0][i])
				BOLLMin = Result[0][i];
			if (BOLLMin > Result[1][i])
				BOLLMin = Result[1][i];
			if (BOLLMin > Result[2][i])
				BOLLMin = Result[2][i];
			if (BOLLMin > m_KData.m_KPoints[startPos + i].m_nLow)
				BOLLMin = m_KData.m_KPoints[startPos + i].m_nLow;
		}

		for (i = 0; i < BOLL_SCALES_COUNT; i++)
		{
			// The span is divided by 2 before multiplying, so it is truncated: max 1050 and min
			// 1000 give 1000, 1025, 1050, while max 1001 and min 1000 give 1000 for all three.
			ScalesOfBOLL[i] = (BOLLMax - BOLLMin)
					/ (BOLL_SCALES_COUNT - 1) * i
					+ BOLLMin;
		}
	}

	/**
	 * pos is an absolute point index, and subtracting tempIndex gives the Result column; returns
	 * middle, upper and lower in that order, each through MathTools.longToString with 2.
	 */
	public String[] getBOLLInfo(int pos)
	{
		String[] ss =
		{ MathTools.longToString(Result[Curves_type][pos-this.tempIndex], (byte) 2),
				MathTools.longToString(Result[0][pos-this.tempIndex], (byte) 2),
				MathTools.longToString(Result[2][pos-this.tempIndex], (byte) 2) };
		return ss;
	}

	/**
	 * Takes the square root of the absolute value in MathFP fixed point and truncates it back to
	 * int.
	 */
	private int sqrt(long source)
	{
		return (int) MathFP.toLong(MathFP.sqrt(MathFP.toFP(Math.abs(source))));
	}

}
