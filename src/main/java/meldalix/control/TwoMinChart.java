/*
 * Draws two stacked intraday charts in one view, each with a price pane (white price line, yellow
 * average line), a volume pane with yellow bars, scale labels and a title row, above one shared
 * 9:30–15:00 time axis. setData and setData2 store a MinData, fill that half's scale arrays
 * through CalcScales or CalcScales2, then call repaint. paint lays out the rectangles, draws the
 * frame and time labels, turns each half's points into segment coordinates and draws them, then
 * draws the labels on top. Both halves share the two paints and MAX_NUM but keep their own
 * rectangles, scale arrays and coordinate arrays. Scale arrays must be filled before drawing,
 * because the coordinates are measured against them.
 */
package meldalix.control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import app.AppInfo;
import app.baseclass.BaseControl;

import dataStructure.MinData;

import util.MathFP;
import util.MathTools;

/**
 * A view holding two charts: fields without a 2 suffix belong to the upper chart, fields ending in
 * 2 to the lower one.
 */
public class TwoMinChart extends BaseControl {
	public TwoMinChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Field initializers run before this body, so smallPaint already exists here; it carries
		// the small text and thin lines, while the inherited paint g carries frames and the medium
		// text size.
		smallPaint.setTextSize(AppInfo.SIZE_SMALL);
		smallPaint.setAntiAlias(true);
		g.setTextSize(AppInfo.SIZE_MEDIUM);
		g.setAntiAlias(true);
		initFlag = false;
		// Width of the left price-scale column: the measured width of "10000.00" at the small text
		// size, so labels of that length fit to the left of the plot.
		scalesWid=(int) smallPaint.measureText("10000.00");
	}

	/**
	 * @category 工具变量
	 */
	Paint smallPaint = new Paint();// 小字小线画笔

	/**
	 * Only ever set to false in this class, so initAreaRect runs on every paint and the layout
	 * follows the current view size.
	 */
	boolean initFlag = false;// 是否初始化

	int scalesWid=0;// 价格坐标宽度

	/**
	 * @category 显示区域变量
	 */
	private Rect m_rectPriceScales = new Rect();

	private Rect m_rectPrice = new Rect();

	private Rect m_rectVolumeTitle = new Rect();

	private Rect m_rectVolumeScales = new Rect();

	private Rect m_rectVolume = new Rect();

	private Rect m_rectTime = new Rect();

	private Rect m_rectPriceScales2 = new Rect();

	private Rect m_rectPrice2 = new Rect();

	private Rect m_rectVolumeTitle2 = new Rect();

	private Rect m_rectVolumeScales2 = new Rect();

	private Rect m_rectVolume2 = new Rect();

	private Rect m_rectTime2 = new Rect();

	private int m_nPriceLineNum = 5;

	private int m_nVolumeLineNum = 3;

	private int m_Column;

	/**
	 * Filled by CalcScales from top to bottom: index 0 is the top price, index m_nPriceLineNum / 2
	 * (2) is the reference close, and the last index is the bottom price. The array length follows
	 * m_nPriceLineNum because that field is initialized first.
	 */
	private long[] ScalesOfPrice = new long[m_nPriceLineNum];// 价格坐标数组

	/**
	 * Filled by CalcScales in falling order: index 0 is the largest volume and the last index is
	 * 0.
	 */
	private long[] ScalesOfVolume = new long[m_nVolumeLineNum];// 量坐标数组
	
	private long[] ScalesOfPrice2 = new long[m_nPriceLineNum];// 价格坐标数组

	private long[] ScalesOfVolume2 = new long[m_nVolumeLineNum];// 量坐标数组

	private MinData m_MinData;// 分时数据

	private MinData m_MinData2;// 分时数据

	/**
	 * Number of x slots across the pane; only the last MAX_NUM points are plotted, and each one
	 * takes 1/MAX_NUM of the width, so a short series fills only the left part.
	 */
	private int MAX_NUM = 242;

	private int type = 2;

	private String[] titleOfPrice = new String[6];

	private String[] pTitle = { "时", "价", "均", "涨", "幅", "量" };
	
	/**
	 * One row per point index, holding x0, y0, x1, y1 of the segment from that point to the next;
	 * the pxy and vxy arrays use the same layout.
	 */
	private int[][] apxy;// 均价线

	private int[][] apxy2;// 均价线

	private int[][] pxy;// 实时价格线

	private int[][] pxy2;// 实时价格线

	private int[][] vxy;// 量线

	private int[][] vxy2;// 量线

	/**
	 * @category 初始化显示区域
	 */
	private void initAreaRect() {
		// The height left after one label row, split in half; curHei is also the vertical offset
		// that moves each upper rectangle down to its lower copy.
		int curHei = (getHeight() - (AppInfo.SIZE_SMALL + 4))/2; 
		// 价格坐标
		m_rectPriceScales.set(0, 1, scalesWid, ((curHei
				- (AppInfo.SIZE_SMALL + 4))/3)*2);// 算出右侧坐标宽度
		// 价格框
		m_rectPrice.set(scalesWid + 1, 1, getRight() - 1,
				m_rectPriceScales.height());
		// 量标题
		m_rectVolumeTitle.set(scalesWid + 1, m_rectPrice.bottom,
				getRight(), m_rectPrice.bottom + AppInfo.SIZE_SMALL + 4);
		// 量坐标
		m_rectVolumeScales.set(0, m_rectVolumeTitle.bottom, scalesWid,
				m_rectVolumeTitle.bottom + m_rectPriceScales.height() / 2);
		// 量框
		m_rectVolume.set(m_rectPrice.left, m_rectVolumeScales.top,
				getRight() - 1,
				m_rectVolumeScales.top + m_rectVolumeScales.height());
		// price2位置
		m_rectPriceScales2.set(0, curHei+1, scalesWid, m_rectPriceScales
				.height()+curHei);
		// The lower-chart rectangles copy the upper ones shifted by curHei, so changing an upper
		// rectangle also moves its lower twin.
		m_rectPrice2.set(scalesWid + 1, curHei+1, getRight() - 1,
				m_rectPriceScales.height()+curHei);
		m_rectVolumeTitle2.set(scalesWid + 1, m_rectPrice.bottom+curHei,
				getRight(), m_rectPrice.bottom +curHei+ AppInfo.SIZE_SMALL + 4);
		m_rectVolumeScales2.set(0, m_rectVolumeTitle.bottom + curHei, scalesWid,
				m_rectVolumeTitle.bottom + curHei+m_rectPriceScales.height() / 2);
		m_rectVolume2.set(m_rectPrice.left, m_rectVolumeScales.top + curHei,
				getRight() - 1,
				m_rectVolumeScales.top + curHei+ m_rectVolumeScales.height());
		// 时标
		m_rectTime.set(m_rectVolumeTitle.left, m_rectVolume2.bottom,
				getRight(), m_rectVolume2.bottom + AppInfo.SIZE_SMALL + 4);
	}

	/**
	 * @category 绘制
	 */
	@Override
	public void paint(Canvas canvas) {
		// Draw order matters: background, frame, time labels, lines, then scale text last, so the
		// labels sit on top of the lines.
		if (!initFlag) // 是否第一次初始化
		{
			initAreaRect();// 初始化显示区域
		}
		try {
			// 设置背景色
			g.setColor(Color.BLACK);
			g.setStyle(Paint.Style.FILL);
			canvas.drawRect(0, 0, getWidth(), getHeight(), g);
			// 绘制框架
			drawFrame(canvas);
			// 绘制时标
			smallPaint.setColor(Color.RED);
			smallPaint.setTextAlign(Paint.Align.LEFT);
			// Each time label is placed at its fraction of the axis width (0, 1/4, 1/2, 3/4, 1),
			// with the ends aligned left and right so the text stays inside the view; subtracting
			// the ascent puts the top of the text just below m_rectTime.top.
			canvas.drawText("9:30", m_rectTime.left + 1, m_rectTime.top
					- smallPaint.getFontMetricsInt().ascent + 1, smallPaint);
			smallPaint.setTextAlign(Paint.Align.CENTER);
			canvas
					.drawText("10:30", m_rectTime.left + m_rectTime.width()
							/ 4, m_rectTime.top
							- smallPaint.getFontMetricsInt().ascent + 1,
							smallPaint);
			canvas.drawText("13:00", m_rectTime.left + m_rectTime.width() / 2,
					m_rectTime.top - smallPaint.getFontMetricsInt().ascent + 1,
					smallPaint);
			canvas.drawText("14:00", m_rectTime.left + m_rectTime.width() / 4
					* 3, m_rectTime.top
					- smallPaint.getFontMetricsInt().ascent + 1, smallPaint);
			smallPaint.setTextAlign(Paint.Align.RIGHT);
			canvas.drawText("15:00", m_rectTime.right - 1, m_rectTime.top
					- smallPaint.getFontMetricsInt().ascent + 1, smallPaint);
			// 绘制分时图
			creatImage(canvas);
			// Each creatImage call builds and draws its half; the price labels follow, so they are
			// drawn over the lines.
			creatImage2(canvas);
			// 绘制坐标
			drawScalesOfPrice(canvas);
			drawScalesOfPrice2(canvas);

		} catch (Exception e) {
		}
	}

	/**
	 * @category 绘制分框
	 */
	private void drawFrame(Canvas canvas) {
		// Anti-aliasing is turned off for one-pixel grid lines and turned back on at the end,
		// because g is shared with the text drawing.
		g.setAntiAlias(false);
		g.setStyle(Paint.Style.STROKE);
		// 绘制边框
		g.setColor(Color.RED);
		canvas.drawRect(m_rectPrice, g);
		canvas.drawRect(m_rectVolume, g);
		canvas.drawRect(m_rectPrice2, g);
		canvas.drawRect(m_rectVolume2, g);

		// 绘制中线
		canvas.drawLine(m_rectPrice.left, m_rectPrice.height() / 2,
				m_rectPrice.right, m_rectPrice.height() / 2, g);
		canvas.drawLine(m_rectVolume.left, m_rectVolume.top
				+ m_rectVolume.height() / 2, m_rectVolume.right,
				m_rectVolume.top + m_rectVolume.height() / 2, g);
		canvas.drawLine(m_rectPrice2.left, m_rectPrice2.top
				+ m_rectPrice2.height() / 2, m_rectPrice2.right,
				m_rectPrice2.top + m_rectPrice2.height() / 2, g);
		canvas.drawLine(m_rectVolume2.left, m_rectVolume2.top
				+ m_rectVolume2.height() / 2, m_rectVolume2.right,
				m_rectVolume2.top + m_rectVolume2.height() / 2, g);

		// 绘制列线
		canvas.drawLine(m_rectPrice.left + m_rectPrice.width() / 2,
				m_rectPrice.top,
				m_rectPrice.left + m_rectPrice.width() / 2,
				m_rectPrice.height(), g);
		canvas.drawLine(m_rectPrice.left + m_rectPrice.width() / 2,
				m_rectVolume.top,
				m_rectPrice.left + m_rectPrice.width() / 2,
				m_rectVolume.bottom, g);
		canvas.drawLine(m_rectPrice2.left + m_rectPrice2.width() / 2,
				m_rectPrice2.top,
				m_rectPrice2.left + m_rectPrice2.width() / 2,
				m_rectPrice2.top + m_rectPrice2.height(), g);
		canvas.drawLine(m_rectPrice2.left + m_rectPrice2.width() / 2,
				m_rectVolume2.top,
				m_rectPrice2.left + m_rectPrice2.width() / 2,
				m_rectVolume2.bottom, g);

		// 绘制点式列线
		drawPointColLine(canvas, g, m_rectPrice.left + m_rectPrice.width() / 4,
				m_rectPrice.top, m_rectPrice.height());
		drawPointColLine(canvas, g, m_rectPrice.left + m_rectPrice.width() / 4,
				m_rectVolume.top, m_rectVolume.height());
		drawPointColLine(canvas, g, m_rectPrice.left + m_rectPrice.width() / 4
				* 3, m_rectPrice.top, m_rectPrice.height());
		drawPointColLine(canvas, g, m_rectPrice.left + m_rectPrice.width() / 4
				* 3, m_rectVolume.top, m_rectVolume.height());
		drawPointColLine(canvas, g, m_rectPrice2.left + m_rectPrice2.width() / 4,
				m_rectPrice2.top, m_rectPrice2.height());
		drawPointColLine(canvas, g, m_rectPrice2.left + m_rectPrice2.width() / 4,
				m_rectVolume2.top, m_rectVolume2.height());
		drawPointColLine(canvas, g, m_rectPrice2.left + m_rectPrice2.width() / 4
				* 3, m_rectPrice2.top, m_rectPrice2.height());
		drawPointColLine(canvas, g, m_rectPrice2.left + m_rectPrice2.width() / 4
				* 3, m_rectVolume2.top, m_rectVolume2.height());
		g.setAntiAlias(true);
	}
	//	获取分时图数值
	private void creatImage(Canvas canvas) {
		// Converts the upper chart's points into pixel segments, then draws them. MM is the full
		// price range from the top scale to the bottom scale; subtracting each price from MAX
		// makes higher prices land nearer the top. With 300 points and MAX_NUM 242, iPos is 58, so
		// points 58 to 299 take slots 0 to 241.
		if (m_MinData == null) {
			return;
		}
		int nLen = m_MinData.minPointsLen;
		// After CalcScales, MM is 2 * MaxPoor, at least 200 whenever a reference close was found.
		// If CalcScales returned early, minPointsLen is 0 or less and the loop below never runs.
		long MM = ScalesOfPrice[0] - ScalesOfPrice[m_nPriceLineNum - 1];
		long MAX = ScalesOfPrice[0];
		int iPos = 0;
		if (nLen > MAX_NUM) {
			iPos = nLen - MAX_NUM;
		}
		int high = m_rectPrice.height() - 2;
		int width = m_rectPrice.width() - 2;
		int left = m_rectPrice.left + 1;
		int top = m_rectPrice.top + 1;
		// The arrays are sized nLen and indexed by the point index i, not by i - iPos, so the rows
		// before iPos stay zero.
		apxy = new int[nLen][4];
		pxy = new int[nLen][4];
		vxy = new int[nLen][4];
		// Stops at nLen - 1 because each step draws from point i to point i + 1; the last point
		// has no segment of its own, and its volume bar is not drawn.
		for (int i = iPos; i < nLen - 1; i++) {
			int x0 = left
					+ (int) MathTools.getScalePos(i - iPos, MAX_NUM, width);
			int x1 = left
					+ (int) MathTools
							.getScalePos(i + 1 - iPos, MAX_NUM, width);
			int y0, y1;
			// The average-line segment is stored only when both ends have a non-zero average, and
			// drawMinChart repeats the same test before drawing it.
			if ((m_MinData.minPoints[i].m_nAvgPrice != 0)
					&& (m_MinData.minPoints[i + 1].m_nAvgPrice != 0)) {
				y0 = top
						+ (int) MathTools.getScalePos(MAX
								- m_MinData.minPoints[i].m_nAvgPrice, MM, high);
				y1 = top
						+ (int) MathTools.getScalePos(
								MAX - m_MinData.minPoints[i + 1].m_nAvgPrice,
								MM, high);
				apxy[i][0] = x0;
				apxy[i][1] = y0;
				apxy[i][2] = x1;
				apxy[i][3] = y1;
			}
			y0 = top
					+ (int) MathTools.getScalePos(MAX
							- m_MinData.minPoints[i].m_nPrice, MM, high);
			y1 = top
					+ (int) MathTools.getScalePos(MAX
							- m_MinData.minPoints[i + 1].m_nPrice, MM, high);
			pxy[i][0] = x0;
			pxy[i][1] = y0;
			pxy[i][2] = x1;
			pxy[i][3] = y1;
			// The volume bar is a vertical segment at x0, from just above the pane's bottom edge
			// up to a height scaled against ScalesOfVolume[0], the largest volume in the window.
			y0 = m_rectVolume.bottom
					- 1
					- (int) MathTools.getScalePos(m_MinData.minPoints[i].m_nVol,
							ScalesOfVolume[0], m_rectVolume.height() - 2);
			vxy[i][0] = x0;
			vxy[i][1] = y0;
			vxy[i][2] = x0;
			vxy[i][3] = m_rectVolume.bottom - 1;
		}
		// Drawing is done straight from the arrays just filled, so drawMinChart depends on
		// creatImage having run first in the same paint.
		drawMinChart(canvas);
	}
	//	制作分时图
	private void drawMinChart(Canvas canvas) {
		if (m_MinData == null) {
			return;
		}
		// Draws the stored segments over the same index window as creatImage; the colours are set
		// on each pass because the average line, price line and volume bar take turns using g.
		g.setAntiAlias(false);
		g.setStyle(Paint.Style.STROKE);
		int nLen = m_MinData.minPointsLen;
		int iPos = 0;
		if (nLen > MAX_NUM) {
			iPos = nLen - MAX_NUM;
		}
		for (int i = iPos; i < nLen - 1; i++) {
			g.setColor(Color.YELLOW);
			if ((m_MinData.minPoints[i].m_nAvgPrice != 0)
					&& (m_MinData.minPoints[i + 1].m_nAvgPrice != 0)) {
				canvas.drawLine(apxy[i][0], apxy[i][1], apxy[i][2],
						apxy[i][3], g);
			}
			g.setColor(Color.WHITE);
			canvas.drawLine(pxy[i][0], pxy[i][1], pxy[i][2], pxy[i][3], g);
			g.setColor(Color.YELLOW);
			canvas.drawLine(vxy[i][0], vxy[i][1], vxy[i][2], vxy[i][3], g);
		}
	}
	//	获取分时图数值
	private void creatImage2(Canvas canvas) {
		// Does the same as creatImage for the lower chart, using m_MinData2, ScalesOfPrice2,
		// ScalesOfVolume2 and the lower rectangles.
		if (m_MinData2 == null) {
			return;
		}
		int nLen = m_MinData2.minPointsLen;
		long MM = ScalesOfPrice2[0] - ScalesOfPrice2[m_nPriceLineNum - 1];
		long MAX = ScalesOfPrice2[0];
		int iPos = 0;
		if (nLen > MAX_NUM) {
			iPos = nLen - MAX_NUM;
		}
		int high = m_rectPrice2.height() - 2;
		int width = m_rectPrice2.width() - 2;
		int left = m_rectPrice2.left + 1;
		int top = m_rectPrice2.top + 1;
		apxy2 = new int[nLen][4];
		pxy2 = new int[nLen][4];
		vxy2 = new int[nLen][4];
		for (int i = iPos; i < nLen - 1; i++) {
			int x0 = left
					+ (int) MathTools.getScalePos(i - iPos, MAX_NUM, width);
			int x1 = left
					+ (int) MathTools
							.getScalePos(i + 1 - iPos, MAX_NUM, width);
			int y0, y1;
			if ((m_MinData2.minPoints[i].m_nAvgPrice != 0)
					&& (m_MinData2.minPoints[i + 1].m_nAvgPrice != 0)) {
				y0 = top
						+ (int) MathTools.getScalePos(MAX
								- m_MinData2.minPoints[i].m_nAvgPrice, MM, high);
				y1 = top
						+ (int) MathTools.getScalePos(
								MAX - m_MinData2.minPoints[i + 1].m_nAvgPrice,
								MM, high);
				apxy2[i][0] = x0;
				apxy2[i][1] = y0;
				apxy2[i][2] = x1;
				apxy2[i][3] = y1;
			}
			y0 = top
					+ (int) MathTools.getScalePos(MAX
							- m_MinData2.minPoints[i].m_nPrice, MM, high);
			y1 = top
					+ (int) MathTools.getScalePos(MAX
							- m_MinData2.minPoints[i + 1].m_nPrice, MM, high);
			pxy2[i][0] = x0;
			pxy2[i][1] = y0;
			pxy2[i][2] = x1;
			pxy2[i][3] = y1;
			y0 = m_rectVolume2.bottom
					- 1
					- (int) MathTools.getScalePos(m_MinData2.minPoints[i].m_nVol,
							ScalesOfVolume2[0], m_rectVolume2.height() - 2);
			vxy2[i][0] = x0;
			vxy2[i][1] = y0;
			vxy2[i][2] = x0;
			vxy2[i][3] = m_rectVolume2.bottom - 1;
		}
		drawMinChart2(canvas);
	}
	//	制作分时图
	private void drawMinChart2(Canvas canvas) {
		// Draws the lower chart's stored segments in the same way as drawMinChart.
		if (m_MinData2 == null) {
			return;
		}
		g.setAntiAlias(false);
		g.setStyle(Paint.Style.STROKE);
		int nLen = m_MinData2.minPointsLen;
		int iPos = 0;
		if (nLen > MAX_NUM) {
			iPos = nLen - MAX_NUM;
		}
		int midY=m_rectPrice2.top+m_rectPrice2.height() / 2-1;
		for (int i = iPos; i < nLen - 1; i++) {
			g.setColor(Color.YELLOW);
			if ((m_MinData2.minPoints[i].m_nAvgPrice != 0)
					&& (m_MinData2.minPoints[i + 1].m_nAvgPrice != 0)) {
				canvas.drawLine(apxy2[i][0], apxy2[i][1], apxy2[i][2],
						apxy2[i][3], g);
			}
			g.setColor(Color.WHITE);
			canvas.drawLine(pxy2[i][0], pxy2[i][1], pxy2[i][2], pxy2[i][3], g);
			g.setColor(Color.YELLOW);
			canvas.drawLine(vxy2[i][0], vxy2[i][1], vxy2[i][2], vxy2[i][3], g);
		}
	}

	/**
	 * 计算分时坐标刻度
	 */
	public void CalcScales() {
		// Finds the window's price and volume extremes and builds symmetric price scales around
		// the reference close. MaxPrice and MinPrice start 100 away from the close, so the range
		// is never narrower than ±100 units. Example: close 1000 and a high of 1250 give MaxPoor
		// 250 and scales 1250, 1125, 1000, 875, 750.
		try {
			if (m_MinData == null) {
				return;
			}
			// Starting at 2 keeps the volume step above zero when every volume in the window is 0.
			long MaxVolume = 2;
			long MaxPrice;
			long MinPrice;
			int nMinDatas = m_MinData.minPointsLen;
			int PrevClose = 0;

			PrevClose = m_MinData.preCls;
			// Without a previous close, the first point's price is used as the reference; with no
			// points at all, nothing is calculated and the scale arrays keep their old values.
			if (PrevClose == 0) {
				if (nMinDatas <= 0) {
					return;
				}
				PrevClose = m_MinData.minPoints[0].m_nPrice;
			}

			MaxPrice = PrevClose + 100;
			MinPrice = PrevClose - 100;

			// 寻找点坐标范围
			int iPos = 0;
			if (nMinDatas > MAX_NUM) {
				iPos = nMinDatas - MAX_NUM;
			}
			for (int i = iPos; i < nMinDatas; i++) {
				// Zero prices are overwritten in the MinData passed to setData: with the previous
				// point's price, or with the reference close at index 0. This keeps gaps from
				// pulling the minimum to 0 and lets the line be drawn flat through them.
				if (m_MinData.minPoints[i].m_nPrice == 0) {
					if (i == 0) {
						m_MinData.minPoints[i].m_nPrice = PrevClose;
					} else {
						m_MinData.minPoints[i].m_nPrice = m_MinData.minPoints[i - 1].m_nPrice;
					}
				}
				MaxPrice = Math.max(m_MinData.minPoints[i].m_nPrice, MaxPrice);
				MaxPrice = Math.max(m_MinData.minPoints[i].m_nAvgPrice,
						MaxPrice);
				MinPrice = Math.min(m_MinData.minPoints[i].m_nPrice, MinPrice);
				// Averages count toward the minimum only when positive, since a zero average means
				// none is known; they always count toward the maximum, where a zero cannot win.
				if (m_MinData.minPoints[i].m_nAvgPrice > 0) {
					MinPrice = Math
							.min(m_MinData.minPoints[i].m_nAvgPrice, MinPrice);
				}
				MaxVolume = Math.max(m_MinData.minPoints[i].m_nVol, MaxVolume);
			}
			long MaxPoor;
			// The larger of the two distances from the close sets both halves, so the close always
			// sits on the middle scale line.
			if (((MaxPrice - PrevClose) > (PrevClose - MinPrice))) {
				MaxPoor = MaxPrice - PrevClose;
			} else {
				MaxPoor = PrevClose - MinPrice;
			}
			int nLen = m_nPriceLineNum / 2;
			// 计算价格坐标
			ScalesOfPrice[0] = (int) (PrevClose + MaxPoor);
			ScalesOfPrice[nLen] = PrevClose;
			ScalesOfPrice[m_nPriceLineNum - 1] = (int) (PrevClose - MaxPoor);

			long mnLen;
			long mp;

			// With five lines, nLen is 2 and each loop runs once: the first fills index 1 and the
			// second fills index 3, each one MaxPoor / nLen away from its starting point (the top
			// scale and the close).
			mnLen = MathFP.toFP(nLen);
			mp = MathFP.toFP(ScalesOfPrice[0]);
			for (int i = 1; i < nLen; i++) {
				ScalesOfPrice[i] = MathFP.toLong(MathFP.sub(mp, MathFP.div(
						MathFP.toFP((int) (i * MaxPoor)), mnLen)));
			}

			mnLen = MathFP.toFP(nLen);
			mp = MathFP.toFP(ScalesOfPrice[nLen]);
			for (int i = 1; i < nLen; i++) {
				ScalesOfPrice[nLen + i] = MathFP.toLong(MathFP.sub(mp,
						MathFP.div(MathFP.toFP((int) (i * MaxPoor)), mnLen)));
			}

			// 计算量坐标
			long f = MathFP.toFP(MaxVolume);
			// The volume step is MaxVolume divided into m_nVolumeLineNum - 1 parts; the loop
			// stores step * i from the bottom index up, so index 0 holds about MaxVolume and the
			// last index holds 0.
			long fl = MathFP.toFP(m_nVolumeLineNum - 1);
			f = MathFP.div(f, fl);
			for (int i = 0; i < m_nVolumeLineNum; i++) {
				ScalesOfVolume[m_nVolumeLineNum - i - 1] = MathFP.toLong(MathFP
						.mul(f, MathFP.toFP(i)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 计算分时坐标刻度
	 */
	public void CalcScales2() {
		// Does the same as CalcScales for the lower chart, also overwriting zero prices in
		// m_MinData2 and writing ScalesOfPrice2 and ScalesOfVolume2.
		try {
			if (m_MinData2 == null) {
				return;
			}
			long MaxVolume = 2;
			long MaxPrice;
			long MinPrice;
			int nMinDatas = m_MinData2.minPointsLen;
			int PrevClose = 0;

			PrevClose = m_MinData2.preCls;
			if (PrevClose == 0) {
				if (nMinDatas <= 0) {
					return;
				}
				PrevClose = m_MinData2.minPoints[0].m_nPrice;
			}

			MaxPrice = PrevClose + 100;
			MinPrice = PrevClose - 100;

			// 寻找点坐标范围
			int iPos = 0;
			if (nMinDatas > MAX_NUM) {
				iPos = nMinDatas - MAX_NUM;
			}
			for (int i = iPos; i < nMinDatas; i++) {
				if (m_MinData2.minPoints[i].m_nPrice == 0) {
					if (i == 0) {
						m_MinData2.minPoints[i].m_nPrice = PrevClose;
					} else {
						m_MinData2.minPoints[i].m_nPrice = m_MinData2.minPoints[i - 1].m_nPrice;
					}
				}
				MaxPrice = Math.max(m_MinData2.minPoints[i].m_nPrice, MaxPrice);
				MaxPrice = Math.max(m_MinData2.minPoints[i].m_nAvgPrice,
						MaxPrice);
				MinPrice = Math.min(m_MinData2.minPoints[i].m_nPrice, MinPrice);
				if (m_MinData2.minPoints[i].m_nAvgPrice > 0) {
					MinPrice = Math
							.min(m_MinData2.minPoints[i].m_nAvgPrice, MinPrice);
				}
				MaxVolume = Math.max(m_MinData2.minPoints[i].m_nVol, MaxVolume);
			}
			long MaxPoor;
			if (((MaxPrice - PrevClose) > (PrevClose - MinPrice))) {
				MaxPoor = MaxPrice - PrevClose;
			} else {
				MaxPoor = PrevClose - MinPrice;
			}
			int nLen = m_nPriceLineNum / 2;
			// 计算价格坐标
			ScalesOfPrice2[0] = (int) (PrevClose + MaxPoor);
			ScalesOfPrice2[nLen] = PrevClose;
			ScalesOfPrice2[m_nPriceLineNum - 1] = (int) (PrevClose - MaxPoor);

			long mnLen;
			long mp;

			mnLen = MathFP.toFP(nLen);
			mp = MathFP.toFP(ScalesOfPrice2[0]);
			for (int i = 1; i < nLen; i++) {
				ScalesOfPrice2[i] = MathFP.toLong(MathFP.sub(mp, MathFP.div(
						MathFP.toFP((int) (i * MaxPoor)), mnLen)));
			}

			mnLen = MathFP.toFP(nLen);
			mp = MathFP.toFP(ScalesOfPrice2[nLen]);
			for (int i = 1; i < nLen; i++) {
				ScalesOfPrice2[nLen + i] = MathFP.toLong(MathFP.sub(mp,
						MathFP.div(MathFP.toFP((int) (i * MaxPoor)), mnLen)));
			}

			// 计算量坐标
			long f = MathFP.toFP(MaxVolume);
			long fl = MathFP.toFP(m_nVolumeLineNum - 1);
			f = MathFP.div(f, fl);
			for (int i = 0; i < m_nVolumeLineNum; i++) {
				ScalesOfVolume2[m_nVolumeLineNum - i - 1] = MathFP.toLong(MathFP
						.mul(f, MathFP.toFP(i)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 绘制分时坐标刻度
	 */
	private void drawScalesOfPrice2(Canvas canvas) {
		// Writes the lower chart's labels. Without data, only the title row is drawn, with "--" in
		// place of total volume and total amount.
		if (m_MinData2 == null) {
			smallPaint.setTextAlign(Paint.Align.LEFT);
			smallPaint.setColor(Color.YELLOW);
			canvas.drawText("总量:" + "--" + "  总额:" + "--", m_rectVolumeTitle2.left + 1,
					m_rectVolumeTitle2.top - smallPaint.getFontMetricsInt().ascent + 1, smallPaint);
			return;
		}

		smallPaint.setTextAlign(Paint.Align.RIGHT);
		MathTools.longToString(ScalesOfPrice2[0], m_MinData2.m_CodeInfo.m_bDecimal);
		int x0 = 0, y0 = 0, y1;
		x0 = m_rectPriceScales2.right;
		y0 = m_rectPriceScales2.top + 1;
		int h, nh;

		nh = (int) smallPaint.getTextSize();
		int nColor;	
		// Each price label sits at its fraction of the scale height: the top two labels are moved
		// down 2 px into the pane, the bottom two are moved up by the text height plus 2 px, and
		// the middle label is centred on its line. Red marks prices above the close, green prices
		// below it, and white the close itself.
		for (int i = 0; i < m_nPriceLineNum; i++) {
			h = (int) (MathTools.getScalePos(i, m_nPriceLineNum - 1, m_rectPriceScales2
					.height()));
			if (i < m_nPriceLineNum / 2) {
				y1 = y0 + h + 2;
				nColor = Color.RED;
			} else if (i > m_nPriceLineNum / 2) {
				y1 = y0 + h - nh -2;
				nColor = Color.GREEN;
			} else {
				y1 = y0 + h - nh / 2;
				nColor = Color.WHITE;
			}
			if (i == 1) {
				y1 = y1 - nh / 2;
			} else if (i == 3) {
				y1 = y1 + nh / 2;
			}
			smallPaint.setColor(nColor);
			canvas.drawText(MathTools.longToString(ScalesOfPrice2[i],
					m_MinData2.m_CodeInfo.m_bDecimal), x0, y1
					- smallPaint.getFontMetrics().ascent, smallPaint);
		}
		y0 = m_rectVolumeScales2.top;
		// Only m_nVolumeLineNum - 1 labels are drawn (the maximum and the middle), so the zero at
		// the bottom has no label; the odd index is moved up half a text height so it is centred
		// on the mid line.
		for (int i = 0; i < m_nVolumeLineNum - 1; i++) {
			h = (int) (MathTools.getScalePos(i, m_nVolumeLineNum - 1, m_rectVolume2
					.height()));
			y1 = y0 + h + 2;
			if (i % 2 > 0) {
				y1 = (int) (y1 - smallPaint.getTextSize() / 2);
			}
			smallPaint.setColor(Color.YELLOW);
			canvas.drawText(MathTools.longToString(ScalesOfVolume2[i]),
					m_rectVolumeScales2.right, y1 - smallPaint.getFontMetrics().ascent,
					smallPaint);
		}
		smallPaint.setTextAlign(Paint.Align.LEFT);
		smallPaint.setColor(Color.YELLOW);
		canvas.drawText("总量:" + MathTools.longToString(m_MinData2.total_vol)
				+ "  总额:" + MathTools.longToString(m_MinData2.total_sum), m_rectVolumeTitle2.left + 1,
				m_rectVolumeTitle2.top - smallPaint.getFontMetricsInt().ascent + 1, smallPaint);
		// 标注名称
		Paint tempP = new Paint();
		// The name:code watermark is centred in the price pane, with alpha 0x50 so the lines stay
		// visible through it; its size follows the volume pane height, minus 5.
		tempP.setAntiAlias(true);
		tempP.setTextSize(m_rectVolume2.height()/2- 5);
		tempP.setTextAlign(Paint.Align.CENTER);
		tempP.setColor(0x50FFFFFF);
		canvas.drawText(m_MinData2.m_CodeInfo.m_sName+":"+m_MinData2.m_CodeInfo.m_sCode,
				m_rectPrice2.left+m_rectPrice2.width() / 2, m_rectPrice2.top+m_rectPrice2.height() / 2-10,tempP);
	}
	/**
	 * Writes the upper chart's labels, as drawScalesOfPrice2 does, but its price labels start at y
	 * = 1, which is the top of the upper scale column.
	 */
	private void drawScalesOfPrice(Canvas canvas) {
		if (m_MinData == null) {
			smallPaint.setTextAlign(Paint.Align.LEFT);
			smallPaint.setColor(Color.YELLOW);
			canvas.drawText("总量:" + "--" + "  总额:" + "--", m_rectVolumeTitle.left + 1,
					m_rectVolumeTitle.top - smallPaint.getFontMetricsInt().ascent + 1, smallPaint);
			return;
		}
		smallPaint.setTextAlign(Paint.Align.RIGHT);
		MathTools.longToString(ScalesOfPrice[0], m_MinData.m_CodeInfo.m_bDecimal);
		int x0 = 0, y0 = 0, y1;
		x0 = m_rectPriceScales.right;
		y0 = 1;
		int h, nh;

		nh = (int) smallPaint.getTextSize();
		int nColor;	
		for (int i = 0; i < m_nPriceLineNum; i++) {
			h = (int) (MathTools.getScalePos(i, m_nPriceLineNum - 1, m_rectPriceScales
					.height()));
			if (i < m_nPriceLineNum / 2) {
				y1 = y0 + h + 2;
				nColor = Color.RED;
			} else if (i > m_nPriceLineNum / 2) {
				y1 = y0 + h - nh -2;
				nColor = Color.GREEN;
			} else {
				y1 = y0 + h - nh / 2;
				nColor = Color.WHITE;
			}
			// 1/4,3/4对应坐标调整，原则：不与[0][2][4]重叠
			if (i == 1) {
				y1 = y1 - nh / 2;
			} else if (i == 3) {
				y1 = y1 + nh / 2;
			}
			smallPaint.setColor(nColor);
			canvas.drawText(MathTools.longToString(ScalesOfPrice[i],
					m_MinData.m_CodeInfo.m_bDecimal), x0, y1
					- smallPaint.getFontMetrics().ascent, smallPaint);
		}
		// Gives the volume labels' start relative to the price column's top, matching the price
		// labels, which start at y0 = 1.
		y0 = m_rectVolumeScales.top - m_rectPriceScales.top;
		for (int i = 0; i < m_nVolumeLineNum - 1; i++) {
			h = (int) (MathTools.getScalePos(i, m_nVolumeLineNum - 1, m_rectVolume
					.height()));
			y1 = y0 + h + 2;
			if (i % 2 > 0) {
				y1 = (int) (y1 - smallPaint.getTextSize() / 2);
			}
			smallPaint.setColor(Color.YELLOW);
			canvas.drawText(MathTools.longToString(ScalesOfVolume[i]),
					m_rectVolumeScales.right, y1 - smallPaint.getFontMetrics().ascent,
					smallPaint);
		}
		smallPaint.setTextAlign(Paint.Align.LEFT);
		smallPaint.setColor(Color.YELLOW);
		canvas.drawText("总量:" + MathTools.longToString(m_MinData.total_vol)
				+ "  总额:" + MathTools.longToString(m_MinData.total_sum), m_rectVolumeTitle.left + 1,
				m_rectVolumeTitle.top - smallPaint.getFontMetricsInt().ascent + 1, smallPaint);
		// 标注名称
		Paint tempP = new Paint();
		tempP.setAntiAlias(true);
		tempP.setTextSize(m_rectVolume.height()/2- 5);
		tempP.setTextAlign(Paint.Align.CENTER);
		tempP.setColor(0x50FFFFFF);
		canvas.drawText(m_MinData.m_CodeInfo.m_sName+":"+m_MinData.m_CodeInfo.m_sCode,
				m_rectPrice.left+m_rectPrice.width() / 2, m_rectPrice.top+m_rectPrice.height() / 2-10,tempP);
	}

	/**
	 * 设置分时数据
	 */

	public synchronized void setData(MinData minData) {
		// Storing the data and recalculating the scales happen together under the lock, so the
		// scale arrays match the stored MinData before repaint asks for a redraw.
		m_MinData = minData;
		CalcScales();
		repaint();
	}
	/**
	 * Does the same as setData for the lower chart, through CalcScales2.
	 */
	public synchronized void setData2(MinData minData) {
		m_MinData2 = minData;
		CalcScales2();
		repaint();
	}
	/**
	 * 设置股票类型
	 */
	public void setStockType(byte type) {
		// Stores the type and resets MAX_NUM to 242, the slot count that both charts use for their
		// x spacing and their point window.
		this.type = type;
		MAX_NUM = 242;

	}
}
