/*
 * Draws an intraday minute chart on a black canvas: a price panel with price and average lines and
 * optional m_sRdp bars around its midline, a volume panel, scale labels, a time axis and tappable
 * markers. setData stores a MinData, runs CalcScales to derive the price, m_sRdp and volume
 * scales, then asks for a repaint. paint lays out the rectangles and calls creatImage, which turns
 * the visible points into pixel segments that drawMinChart strokes. Touch events move a crosshair
 * through onPenDown and setPriceTile, whose strings drawTitle shows in the scale strip; taps on
 * markers placed by setInfoMinePos are reported through appOper. setStockType picks the per-market
 * slot count MAX_NUM and the session times that all coordinate math shares.
 */
package meldalix.control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;

import app.AppInfo;
import app.ColorTools;
import app.MarketTime;
import app.baseclass.BaseControl;

import dataStructure.MinData;

import util.MathFP;
import util.MathTools;
import util.Util;

/**
 * 分时控件
 */
public class MinChart extends BaseControl {
	//指标是否做两个图形对比标识
	public boolean IsTwoStocksCompare = false;
	/**
	 * Marker slots, one per entry given to setInfoMinePos, in the same 0 to MAX_NUM range as data
	 * points; null hides markers and disables marker taps.
	 */
	private int[] minePos = null;
	
	/**
	 * Data being shown; the drawing and touch methods return early or draw placeholders while it
	 * is null.
	 */
	private MinData m_MinData;
	/**
	 * When true, creatImage allocates rdpy and drawMinChart draws one bar per point from the price
	 * midline.
	 */
	private boolean isRdp = false;
	public void setIsRdp(boolean isRdp){ this.isRdp = isRdp; }
	//绘图色点
	private int[][] apxy;	
	private int[][] pxy;
	/**
	 * Pairs of {bar top, baseline}; the baseline is the price area's middle row.
	 */
	private int[][] rdpy;
	private int[][] vxy;
	Paint smallPaint = new Paint();
	/**
	 * Only ever set to false, so paint calls initAreaRect on every frame and the layout follows
	 * size changes.
	 */
	boolean initFlag = false;
	/**
	 * Width of the left scale strip, fitted to the text 10000.00 in the small font; the price area
	 * and crosshair box are placed from it.
	 */
	int scalesWid = 0;
	//绘图区域定义
	private Rect m_rectPriceScales = new Rect();
	private Rect m_rectPrice = new Rect();

	private Rect m_rectVolumeTitle = new Rect();
	private Rect m_rectVolumeScales = new Rect();
	private Rect m_rectVolume = new Rect();

	private Rect m_rectTime = new Rect();

	private int m_nPriceLineNum = 5;	//价格水平刻度数量
	private int m_nVolumeLineNum = 3;	//成交量刻度数量

	/**
	 * Price labels from top to bottom; index m_nPriceLineNum / 2 holds the previous close and the
	 * two ends are equally far from it.
	 */
	private long[] ScalesOfPrice = new long[m_nPriceLineNum];
	/**
	 * Top and bottom of the m_sRdp range used to scale rdpy.
	 */
	private int[] ScalesOfRdp = new int[2];
	/**
	 * Volume labels from top to bottom; CalcScales always sets the last one to 0.
	 */
	private long[] ScalesOfVolume = new long[m_nVolumeLineNum];
	/**
	 * Horizontal slots across the price area; beyond this count only the newest MAX_NUM points are
	 * drawn. setMax_Num replaces it per market.
	 */
	private int MAX_NUM = 242;

	/**
	 * Session times of the current market; while null, the axis shows fixed times and
	 * getCurTimeStr uses its built-in session table.
	 */
	private MarketTime pItem = null; 
	/**
	 * Stock type from setStockType; value 9 makes getCurTimeStr start the morning at 9:15.
	 */
	private int type = 2;
	boolean isShowPlumb = false;
	//十字光标所在数据项
	private int m_nPosPlumb = 239;
	//十字光标数据栏文字
	private String[] titleOfPrice = new String[6];
	/**
	 * Row labels of the crosshair box; titleOfPrice must stay at least this long because drawTitle
	 * indexes both by the same i.
	 */
	private String[] pTitle = { "时", "价", "均", "涨", "幅", "量" };

	//是否绘制历史分时标识
	public boolean isHistoryMin = false;
	/**
	 * Vertical offset of the whole layout: 30 in history mode to leave room for the header bar,
	 * otherwise 0.
	 */
	private int top = 0;
	/**
	 * Text placed before 分时 in the history header.
	 */
	public String historyData = "";

	public MinChart(Context context,AttributeSet attrs) {
		super(context,attrs);
		smallPaint.setTextSize(AppInfo.SIZE_SMALL);
		smallPaint.setAntiAlias(true);
		g.setTextSize(AppInfo.SIZE_MEDIUM);
		g.setAntiAlias(true);
		initFlag = false;
		// Measured once here with the small font, which is not changed later.
		scalesWid = (int) smallPaint.measureText("10000.00");
		isHistoryMin = false;
		top = 0;
		isShowPlumb = false;
		//默认不做两个图形对比
		IsTwoStocksCompare = false;
	}

	/**
	 * Stacks the regions from the top: scale strip and price area take two thirds of the height
	 * left after two small-text rows, then a volume title row, a volume area half as tall as the
	 * price area, and the time row. Example with height 400, no header and SIZE_SMALL 16: the
	 * strip ends at (400 - 40) / 3 * 2 = 240, the price area spans rows 1 to 239, the title 239 to
	 * 259, volume 259 to 378 and the time row 378 to 398.
	 */
	private void initAreaRect() { //初始化绘图区域
		int curHei = getHeight();
		int curWid = getWidth();
		// History mode shifts everything down 30 pixels for the title bar painted at the end of
		// paint.
		if (isHistoryMin) {
			top = 30;
			curHei = curHei - top;
		}
		m_rectPriceScales.set(0, top + 1, scalesWid, top + (curHei - (AppInfo.SIZE_SMALL + 4) * 2) / 3 * 2);
		m_rectPrice.set(scalesWid + 1, top + 1, curWid - 1, top + m_rectPriceScales.height());

		m_rectVolumeTitle.set(scalesWid + 1, m_rectPrice.bottom, getRight(), m_rectPrice.bottom + AppInfo.SIZE_SMALL + 4);
		m_rectVolumeScales
				.set(0, m_rectVolumeTitle.bottom, scalesWid, m_rectVolumeTitle.bottom + m_rectPriceScales.height() / 2);
		m_rectVolume.set(m_rectPrice.left, m_rectVolumeScales.top, curWid - 1, m_rectVolumeScales.top
				+ m_rectVolumeScales.height());
		m_rectTime.set(m_rectVolumeTitle.left, m_rectVolume.bottom, curWid, m_rectVolume.bottom + AppInfo.SIZE_SMALL + 4);
	}

	@Override
	public void paint(Canvas canvas) {
		if (!initFlag) {
			initAreaRect();
		}
		try {
			g.setColor(Color.BLACK);
			g.setStyle(Paint.Style.FILL);
			canvas.drawRect(0, 0, getWidth(), getHeight(), g);
			drawFrame(canvas);
			
			smallPaint.setColor(Color.RED);
			smallPaint.setTextAlign(Paint.Align.LEFT);
			// Axis labels come from the market's session times when known, otherwise from fixed
			// default times.
			if (pItem != null) {
				canvas.drawText(getScaleMinStr(pItem.firstOpen), m_rectTime.left + 1, m_rectTime.top
						- smallPaint.getFontMetricsInt().ascent + 1, smallPaint);
				smallPaint.setTextAlign(Paint.Align.CENTER);
				canvas.drawText(getScaleMinStr(pItem.midScale), scalesWid + m_rectTime.width() / 2, m_rectTime.top
						- smallPaint.getFontMetricsInt().ascent + 1, smallPaint);
				smallPaint.setTextAlign(Paint.Align.RIGHT);
				canvas.drawText(getScaleMinStr(pItem.secondClose), getWidth() - 1, m_rectTime.top
						- smallPaint.getFontMetricsInt().ascent + 1, smallPaint);
			} else {
				canvas.drawText("9:30", m_rectTime.left + 1, m_rectTime.top - smallPaint.getFontMetricsInt().ascent + 1,
						smallPaint);
				smallPaint.setTextAlign(Paint.Align.CENTER);
				canvas.drawText("13:00", m_rectTime.left + m_rectTime.width() / 2, m_rectTime.top
						- smallPaint.getFontMetricsInt().ascent + 1, smallPaint);
				smallPaint.setTextAlign(Paint.Align.RIGHT);
				canvas.drawText("15:00", m_rectTime.right - 1, m_rectTime.top - smallPaint.getFontMetricsInt().ascent
						+ 1, smallPaint);
			}

			// Reads the scales CalcScales set in setData for the current data.
			creatImage(canvas);
			drawScalesOfPrice(canvas);
			// The crosshair box appears only after a touch; setStockType hides it again.
			if (isShowPlumb) {
				drawTitle(canvas);
			}
			//初始化设置绘制历史分时
			if (isHistoryMin) {
				// Gray outline around the whole view and a filled bar across the 30 reserved
				// pixels, with the title centred in it.
				g.setStyle(Paint.Style.STROKE);
				g.setColor(Color.GRAY);
				canvas.drawRect(0, 0, getRight() - 1, getBottom() - 1, g);
				g.setStyle(Paint.Style.FILL);
				g.setColor(0xFF603012);
				canvas.drawRect(1, 1, getRight() - 1, 28, g);
				Paint tempP = new Paint();
				tempP.setAntiAlias(true);
				tempP.setTextSize(16);
				tempP.setTextAlign(Paint.Align.CENTER);
				tempP.setColor(Color.WHITE);
				canvas.drawText(historyData + "分时", getWidth() / 2, (30 - tempP.getTextSize()) / 2 + tempP.getTextSize()
						- 2, tempP);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Formats an HHMM integer as H:MM, padding minutes under 10: 930 gives 9:30 and 1305 gives
	 * 13:05.
	 */
	private String getScaleMinStr(int iTime) { //得到刻度时间
		int hour = iTime / 100;
		int min = iTime % 100;
		return (min < 10) ? new StringBuilder(String.valueOf(hour)).append(":0").append(min).toString()
				: new StringBuilder(String.valueOf(hour)).append(":").append(min).toString();

	}

	/**
	 * Outlines both panels, splits the price area into quarters with a doubled line at the middle
	 * where the previous close sits, halves the volume area, draws solid centre lines and quarter
	 * lines through drawPointColLine, then the markers. Anti-aliasing is off for the one-pixel
	 * lines and back on for the marker text.
	 */
	private void drawFrame(Canvas canvas) { //绘图边框
		g.setAntiAlias(false);
		g.setStyle(Paint.Style.STROKE);
		g.setColor(Color.RED);
		canvas.drawRect(m_rectPrice, g);
		canvas.drawRect(m_rectVolume, g);
		//水平线
		canvas.drawLine(m_rectPrice.left, m_rectPrice.top + m_rectPrice.height() / 4, m_rectPrice.right, m_rectPrice.top
				+ m_rectPrice.height() / 4, g);
		canvas.drawLine(m_rectPrice.left, m_rectPrice.top + m_rectPrice.height() / 2, m_rectPrice.right, m_rectPrice.top
				+ m_rectPrice.height() / 2, g);
		canvas.drawLine(m_rectPrice.left, m_rectPrice.top + m_rectPrice.height() / 2 + 1, m_rectPrice.right,
				m_rectPrice.top + m_rectPrice.height() / 2 + 1, g);
		canvas.drawLine(m_rectPrice.left, m_rectPrice.top + m_rectPrice.height() / 4 * 3, m_rectPrice.right,
				m_rectPrice.top + m_rectPrice.height() / 4 * 3, g);
		canvas.drawLine(m_rectVolume.left, m_rectVolume.top + m_rectVolume.height() / 2, m_rectVolume.right,
				m_rectVolume.top + m_rectVolume.height() / 2, g);
		//垂直线
		canvas.drawLine(m_rectPrice.left + m_rectPrice.width() / 2, m_rectPrice.top, m_rectPrice.left
				+ m_rectPrice.width() / 2, m_rectPrice.bottom, g);
		canvas.drawLine(m_rectPrice.left + m_rectPrice.width() / 2, m_rectVolume.top, m_rectPrice.left
				+ m_rectPrice.width() / 2, m_rectVolume.bottom, g);

		drawPointColLine(canvas, g, m_rectPrice.left + m_rectPrice.width() / 4, m_rectPrice.top, m_rectPrice.height());
		drawPointColLine(canvas, g, m_rectPrice.left + m_rectPrice.width() / 4, m_rectVolume.top, m_rectVolume
				.height());
		drawPointColLine(canvas, g, m_rectPrice.left + m_rectPrice.width() / 4 * 3, m_rectPrice.top, m_rectPrice
				.height());
		drawPointColLine(canvas, g, m_rectPrice.left + m_rectPrice.width() / 4 * 3, m_rectVolume.top, m_rectVolume
				.height());
		
		//绘制 *
		g.setAntiAlias(true);
		// Each marker goes at left + slot * width / MAX_NUM, clamped inside the price area;
		// onTouchEvent repeats this exact formula for hit testing, so the two must change
		// together.
		if(minePos != null){
			g.setColor(0xffaaaa00);
			int tempX;
			for (int i = 0; i < minePos.length; i++) {
				tempX = m_rectPrice.left + minePos[i] * m_rectPrice.width() / MAX_NUM;
				if (tempX < scalesWid + 5){
					tempX = scalesWid + 5; 
				}
				if (tempX > m_rectPrice.right - 10){
					tempX = m_rectPrice.right - 10;
				}
				canvas.drawText("*", tempX, m_rectPrice.top + AppInfo.SIZE_MEDIUM + 5, g);
			}
		}
	}
	
	/**
	 * Rebuilds the segment buffers on every paint, sized to the full point count, though only
	 * indices from iPos onward are filled and drawn, then hands off to drawMinChart.
	 */
	private synchronized void creatImage(Canvas canvas) {
		if (m_MinData == null)
			return;
		int i, nLen, y0, y1, iPos, x0, x1;
		iPos = 0;
		nLen = m_MinData.minPointsLen;
		if (nLen <= 0)
			return;
		// MM is the span from the top to the bottom price scale; each y is measured from the top
		// value MAX over that span, so it grows downward as the price falls.
		long MM = ScalesOfPrice[0] - ScalesOfPrice[m_nPriceLineNum - 1];
		long MAX = ScalesOfPrice[0];
		int MR = ScalesOfRdp[0] - ScalesOfRdp[1];
		// Only the newest MAX_NUM points are plotted; iPos is the first visible index and x
		// positions count from it.
		if (nLen > MAX_NUM)
			iPos = nLen - MAX_NUM;
		int high = m_rectPrice.height() - 2;
		int width = m_rectPrice.width() - 2;
		int left = m_rectPrice.left + 1;
		int top = m_rectPrice.top + 1;
		apxy = new int[nLen][4];
		pxy = new int[nLen][4];
		vxy = new int[nLen][4];
		if(isRdp)
			rdpy = new int[nLen][2];
		// Each point i draws a segment to point i + 1; the last point has no successor, so after
		// the loop it gets the segment from i - 1 to i.
		if (nLen != 1) {
			for (i = iPos; i < nLen - 1; i++) {
				x0 = left + (int) MathTools.getScalePos(i - iPos, MAX_NUM, width);
				x1 = left + (int) MathTools.getScalePos(i + 1 - iPos, MAX_NUM, width);
				// The average segment is skipped where either end has a zero average, leaving that
				// entry at zeros.
				if (m_MinData.minPoints[i].m_nAvgPrice != 0 && m_MinData.minPoints[i + 1].m_nAvgPrice != 0) {
					y0 = top + (int) MathTools.getScalePos(MAX - m_MinData.minPoints[i].m_nAvgPrice, MM, high);
					y1 = top + (int) MathTools.getScalePos(MAX - m_MinData.minPoints[i + 1].m_nAvgPrice, MM, high);
					apxy[i][0] = x0;
					apxy[i][1] = y0;
					apxy[i][2] = x1;
					apxy[i][3] = y1;
				}
				y0 = top + (int) MathTools.getScalePos(MAX - m_MinData.minPoints[i].m_nPrice, MM, high);
				y1 = top + (int) MathTools.getScalePos(MAX - m_MinData.minPoints[i + 1].m_nPrice, MM, high);
				pxy[i][0] = x0;
				pxy[i][1] = y0;
				pxy[i][2] = x1;
				pxy[i][3] = y1;
				// Volume bars rise from the bottom row of the volume area, scaled against the top
				// volume label ScalesOfVolume[0].
				y0 = m_rectVolume.bottom - 1
						- (int) MathTools.getScalePos(m_MinData.minPoints[i].m_nVol, ScalesOfVolume[0],
								m_rectVolume.height() - 2);
				vxy[i][0] = x0;
				vxy[i][1] = y0;
				vxy[i][2] = x0;
				vxy[i][3] = m_rectVolume.bottom - 1;
				if(isRdp){
						// m_sRdp is scaled against the range MR into a quarter of the price height
						// and measured up from the midline; a negative value yields a bar below
						// it.
						y0 = (int) MathTools.getScalePos(m_MinData.minPoints[i].m_sRdp, MR, high/4);
						rdpy[i][0] = m_rectPrice.height()/2 + top - 1 - y0;
						rdpy[i][1] = m_rectPrice.height()/2 + top - 1;
				}
			}
			// The last point reuses the previous x as its segment start, but its volume bar stands
			// at its own x1.
			i = nLen - 1;
			x0 = left + (int) MathTools.getScalePos(i - 1 - iPos, MAX_NUM, width);
			x1 = left + (int) MathTools.getScalePos(i - iPos, MAX_NUM, width);
			if (m_MinData.minPoints[i - 1].m_nAvgPrice != 0 && m_MinData.minPoints[i].m_nAvgPrice != 0) {
				y0 = top + (int) MathTools.getScalePos(MAX - m_MinData.minPoints[i - 1].m_nAvgPrice, MM, high);
				y1 = top + (int) MathTools.getScalePos(MAX - m_MinData.minPoints[i].m_nAvgPrice, MM, high);
				apxy[i][0] = x0;
				apxy[i][1] = y0;
				apxy[i][2] = x1;
				apxy[i][3] = y1;
			}
			y0 = top + (int) MathTools.getScalePos(MAX - m_MinData.minPoints[i - 1].m_nPrice, MM, high);
			y1 = top + (int) MathTools.getScalePos(MAX - m_MinData.minPoints[i].m_nPrice, MM, high);
			pxy[i][0] = x0;
			pxy[i][1] = y0;
			pxy[i][2] = x1;
			pxy[i][3] = y1;
			y0 = m_rectVolume.bottom
					- 1
					- (int) MathTools.getScalePos(m_MinData.minPoints[i].m_nVol, ScalesOfVolume[0],
							m_rectVolume.height() - 2);
			vxy[i][0] = x1;
			vxy[i][1] = y0;
			vxy[i][2] = x1;
			vxy[i][3] = m_rectVolume.bottom - 1;
			if(isRdp){
				y0 = (int) MathTools.getScalePos(m_MinData.minPoints[i].m_sRdp, MR, high/4);
				rdpy[i][0] = m_rectPrice.height()/2 + top - 1 - y0;
				rdpy[i][1] = m_rectPrice.height()/2 + top - 1;
			}
		} else {
			// A single point becomes a one-pixel horizontal stub at the left edge.
			i = 0;
			x0 = left;
			x1 = left + 1;
			if (m_MinData.minPoints[i].m_nAvgPrice != 0) {
				y0 = top + (int) MathTools.getScalePos(MAX - m_MinData.minPoints[i].m_nAvgPrice, MM, high);
				apxy[i][0] = x0;
				apxy[i][1] = y0;
				apxy[i][2] = x1;
				apxy[i][3] = y0;
			}
			y0 = top + (int) MathTools.getScalePos(MAX - m_MinData.minPoints[i].m_nPrice, MM, high);
			pxy[i][0] = x0;
			pxy[i][1] = y0;
			pxy[i][2] = x1;
			pxy[i][3] = y0;
			y0 = m_rectVolume.bottom - 1
					- (int) MathTools.getScalePos(m_MinData.minPoints[i].m_nVol, ScalesOfVolume[0],
							m_rectVolume.height() - 2);
			vxy[i][0] = x0;
			vxy[i][1] = y0;
			vxy[i][2] = x0;
			vxy[i][3] = m_rectVolume.bottom - 1;
			if(isRdp){
				y0 = (int) MathTools.getScalePos(m_MinData.minPoints[i].m_sRdp, MR, high/4);
				rdpy[i][0] = m_rectPrice.height()/2 + top - 1 - y0;
				rdpy[i][1] = m_rectPrice.height()/2 + top - 1;
			}
		}

		drawMinChart(canvas, nLen);
	}

	/**
	 * Strokes the creatImage buffers for indices iPos to nLen - 1, per point in order: m_sRdp bar,
	 * average segment, price segment, volume bar.
	 */
	private void drawMinChart(Canvas canvas, int nLen) {
		if (m_MinData == null)
			return;
		int i, iPos = 0;
		g.setAntiAlias(false);
		g.setStyle(Paint.Style.STROKE);
		if (nLen > MAX_NUM)
			iPos = nLen - MAX_NUM;
		// Same midline row creatImage used as the bar baseline; bars whose top is at or above it
		// are red, those below green.
		int midPos = m_rectPrice.top + m_rectPrice.height()/2 - 1;
		for (i = iPos; i < nLen; i++) {
			if(isRdp){
				if (rdpy[i][0] <= midPos)
					g.setColor(Color.RED);
				if (rdpy[i][0] > midPos)
					g.setColor(Color.GREEN);
				canvas.drawLine(pxy[i][0], rdpy[i][0], pxy[i][0], rdpy[i][1], g);
			}
			g.setColor(Color.YELLOW);
			// Repeats creatImage's rule so unfilled zero entries are not drawn; the last index
			// never draws an average segment.
			if (m_MinData.minPoints[i].m_nAvgPrice != 0 && i != nLen - 1 && m_MinData.minPoints[i + 1].m_nAvgPrice != 0)
				canvas.drawLine(apxy[i][0], apxy[i][1], apxy[i][2], apxy[i][3], g);
			g.setColor(Color.WHITE);
			try {
				canvas.drawLine(pxy[i][0], pxy[i][1], pxy[i][2], pxy[i][3], g);
			} catch (Exception ignore) {
			}
			g.setColor(Color.YELLOW);
			try {
				canvas.drawLine(vxy[i][0], vxy[i][1], vxy[i][2], vxy[i][3], g);
			} catch (Exception e) {
				e.printStackTrace();
				System.out.println("ArrayIndexOutOfBoundsException :" + vxy.length + "****" + i + "   nLen=" + nLen);
			}
		}
	}

	/**
	 * Derives the price, m_sRdp and volume scales from the newest MAX_NUM points, widened by
	 * maxPriceT and minPriceT when they are positive. The price scale is symmetric about the
	 * previous close so that value lands on the middle line. Any exception leaves the scales as
	 * they were.
	 */
	public void CalcScales(long maxPriceT, long minPriceT) {
		try {
			if (m_MinData == null)
				return;
			long MaxPrice, MinPrice, MaxVolume = 2;
			long MaxPoor;
			int nLen;
			int nMinDatas = m_MinData.minPointsLen;
			int PrevClose = m_MinData.preCls;
			int MaxRdp = 0,MinRdp = 0;
			// Without a previous close the first point's price is used; with no points there is
			// nothing to scale.
			if (PrevClose == 0) {
				if (nMinDatas > 0)
					PrevClose = m_MinData.minPoints[0].m_nPrice;
				else
					return;
			}
			// Starting bounds keep the scale at least 100 units either side of the previous close.
			MaxPrice = PrevClose + 100; // 默认上限
			MinPrice = PrevClose - 100; // 默认下限
			int iPos = 0;
			if (nMinDatas > MAX_NUM)
				iPos = nMinDatas - MAX_NUM;
			for (int i = iPos; i < nMinDatas; i++) {
				// A zero price is filled with the preceding point's price, or the previous close
				// for index 0; this writes into the MinData itself, so drawing and the crosshair
				// see the filled value.
				if (m_MinData.minPoints[i].m_nPrice == 0)
					m_MinData.minPoints[i].m_nPrice = (i == 0) ? PrevClose : m_MinData.minPoints[i - 1].m_nPrice;
				MaxPrice = Math.max(m_MinData.minPoints[i].m_nPrice, MaxPrice);
				MaxPrice = Math.max(m_MinData.minPoints[i].m_nAvgPrice, MaxPrice);
				MinPrice = Math.min(m_MinData.minPoints[i].m_nPrice, MinPrice);
				// Zero averages are left out of the minimum so missing averages do not pull the
				// scale down.
				if (m_MinData.minPoints[i].m_nAvgPrice > 0)
					MinPrice = Math.min(m_MinData.minPoints[i].m_nAvgPrice, MinPrice);
				MaxVolume = Math.max(m_MinData.minPoints[i].m_nVol, MaxVolume);
				MaxRdp = Math.max(m_MinData.minPoints[i].m_sRdp, MaxRdp);
				MinRdp = Math.min(m_MinData.minPoints[i].m_sRdp, MinRdp);
			}
			
			// The m_sRdp range defaults to plus and minus 100 unless some value reaches 100 or
			// -100, in which case the actual extremes are used.
			if(MaxRdp < 100 && MinRdp > -100){
				ScalesOfRdp[0] = 100;
				ScalesOfRdp[1] = -100;
			} else {
				ScalesOfRdp[0] = MaxRdp;
				ScalesOfRdp[1] = MinRdp;
			}

			if (maxPriceT > 0)
				MaxPrice = Math.max(maxPriceT, MaxPrice);
			if (minPriceT > 0)
				MinPrice = Math.min(minPriceT, MinPrice);
			// MaxPoor is the larger distance from the previous close to either extreme. Example:
			// previous close 1000, prices 950 to 1150: MaxPrice 1150, MinPrice stays at the
			// default 900, MaxPoor 150, giving scales 1150, 1075, 1000, 925, 850.
			if ((MaxPrice - PrevClose) > (PrevClose - MinPrice))
				MaxPoor = MaxPrice - PrevClose;
			else
				MaxPoor = PrevClose - MinPrice;

			long mMaxPrice, mPrevClose, mMaxVolume, mnLen;
			int i, j;
			nLen = m_nPriceLineNum / 2;
			ScalesOfPrice[0] = (int) (PrevClose + MaxPoor);
			ScalesOfPrice[nLen] = PrevClose;
			ScalesOfPrice[m_nPriceLineNum - 1] = (int) (PrevClose - MaxPoor);

			mnLen = MathFP.toFP(nLen);
			mMaxPrice = MathFP.toFP(ScalesOfPrice[0]);
			// With five lines nLen is 2, so each loop runs once: index 1 is the top minus MaxPoor
			// / 2 and index 3 the previous close minus MaxPoor / 2, computed with MathFP
			// fixed-point helpers.
			for (i = 1, j = 0; i < nLen; i++) {
				j = (int) (i * MaxPoor);
				ScalesOfPrice[i] = MathFP
						.toLong(MathFP.sub(mMaxPrice, MathFP.div(MathFP.toFP(j), mnLen)));
			}

			mnLen = MathFP.toFP(nLen);
			mPrevClose = MathFP.toFP(ScalesOfPrice[nLen]);
			for (i = 1, j = 0; i < nLen; i++) {
				j = (int) (i * MaxPoor);
				ScalesOfPrice[nLen + i] = MathFP.toLong(MathFP.sub(mPrevClose,
						MathFP.div(MathFP.toFP(j), mnLen)));
			}

			// Volume labels are multiples of MaxVolume / 2 stored top down: a peak of 5000 gives
			// 5000, 2500, 0. MaxVolume starts at 2, so the top label is never 0.
			mMaxVolume = MathFP.toFP(MaxVolume);
			mnLen = MathFP.toFP(m_nVolumeLineNum - 1);
			mMaxVolume = MathFP.div(mMaxVolume, mnLen);
			for (i = 0; i < m_nVolumeLineNum; i++)
				ScalesOfVolume[m_nVolumeLineNum - i - 1] = MathFP.toLong(MathFP.mul(
						mMaxVolume, MathFP.toFP(i)));

		} catch (Exception ignore) {
		}
	}

	/**
	 * Writes the price labels right-aligned against the scale strip, the volume labels, the totals
	 * line and, in compare mode, a faint name and code watermark; without data only placeholder
	 * totals appear.
	 */
	private void drawScalesOfPrice(Canvas canvas) { // 刻度值
		int i, h, y0, y1, x0, nColor, nh;

		if (m_MinData != null) {
			smallPaint.setTextAlign(Paint.Align.RIGHT);
			x0 = m_rectPriceScales.right;
			y0 = m_rectPriceScales.top + 1;
			nh = (int) (smallPaint.getTextSize());
			for (i = 0; i < m_nPriceLineNum; i++) {
				h = (int) MathTools.getScalePos(i, m_nPriceLineNum - 1, m_rectPriceScales.height());
				// Each price label is coloured by ColorTools.getUpDownColor against the middle
				// label, the previous close.
				nColor = ColorTools.getUpDownColor(ScalesOfPrice[i], ScalesOfPrice[m_nPriceLineNum / 2]);
				// Upper labels hang below their grid line, lower ones sit above it and the middle
				// one is centred; indices 1 and 3 get a further half-line nudge, which fits five
				// lines.
				if (i < m_nPriceLineNum / 2)
					y1 = y0 + h + 2;
				else if (i > m_nPriceLineNum / 2)

					y1 = y0 + h - nh - 2;
				else
					y1 = y0 + h - nh / 2;
				if (i == 1) {
					y1 = y1 - nh / 2;
				} else if (i == 3) {
					y1 = y1 + nh / 2;
				}
				smallPaint.setColor(nColor);
				canvas.drawText(MathTools.longToString(ScalesOfPrice[i], m_MinData.m_CodeInfo.m_bDecimal), x0, y1
						- smallPaint.getFontMetrics().ascent, smallPaint);
			}

			y0 = y1 = m_rectVolumeScales.top;
			// Only the top and middle volume labels are drawn, so the bottom 0 is skipped; the
			// middle one is raised half a text height to centre it on its grid line.
			for (i = 0; i < m_nVolumeLineNum - 1; i++) {
				h = (int) MathTools.getScalePos(i, m_nVolumeLineNum - 1, m_rectVolume.height());
				y1 = y0 + h + 2;
				if (i % 2 > 0)
					y1 = (int) (y1 - smallPaint.getTextSize() / 2);
				smallPaint.setColor(Color.YELLOW);
				canvas.drawText(MathTools.longToString(ScalesOfVolume[i]), m_rectVolumeScales.right, y1
						- smallPaint.getFontMetrics().ascent, smallPaint);
			}

			smallPaint.setTextAlign(Paint.Align.LEFT);
			smallPaint.setColor(Color.YELLOW);
			canvas.drawText("总量:"+MathTools.longToString(m_MinData.total_vol) + "  总额:"
					+ MathTools.longToString( m_MinData.total_sum), m_rectVolumeTitle.left + 1, m_rectVolumeTitle.top
					- smallPaint.getFontMetricsInt().ascent + 1, smallPaint);
			//绘制文字到大图，做两个指标之间的比较
			if (IsTwoStocksCompare) {
				Paint tempP = new Paint();
				tempP.setAntiAlias(true);
				int tempSize = m_rectVolume.height()/2 - 5;
				if(tempSize << 3 >= m_rectPrice.width()){
					 tempSize = m_rectPrice.width() >> 3;
				}
				tempP.setTextSize(tempSize);
				tempP.setTextAlign(Paint.Align.CENTER);
				tempP.setColor(0x50ffffff);
				canvas.drawText(new StringBuilder(String.valueOf(m_MinData.m_CodeInfo.m_sName)).append(":").append(
								m_MinData.m_CodeInfo.m_sCode).toString(), m_rectPrice.left + m_rectPrice.width()/2,
							  m_rectPrice.top + m_rectPrice.height()/2 - 10, tempP);
			}
			
		} else {
			smallPaint.setTextAlign(Paint.Align.LEFT);
			smallPaint.setColor(Color.YELLOW);
			canvas.drawText("总量:-- " + " 总额:--", m_rectVolumeTitle.left + 1, m_rectVolumeTitle.top
					- smallPaint.getFontMetricsInt().ascent + 1, smallPaint);
		}

	}

	/**
	 * New data enters here; the scales are recomputed before the repaint because creatImage reads
	 * them.
	 */
	public void setData(MinData minData, long maxPrice, long minPrice) {
		m_MinData = minData;
		CalcScales(maxPrice, minPrice);
		repaint();
	}

	/**
	 * Hides the crosshair and reloads MAX_NUM and pItem for the market; call it before setData,
	 * since CalcScales uses MAX_NUM to pick the visible points.
	 */
	public void setStockType(byte type, byte marketid) {
		isShowPlumb = false;
		this.type = type;
		setMax_Num(marketid);
	}

	/**
	 * Takes the first entry of AppInfo.marketTimeVec whose marketId matches; with no match MAX_NUM
	 * returns to 242 while pItem keeps its earlier value.
	 */
	private void setMax_Num(int marketid) {
		int len = AppInfo.marketTimeVec.size();
		if (len > 0) {
			for (int i = 0; i < len; i++) {
				MarketTime mt = AppInfo.marketTimeVec.elementAt(i);
				if (marketid == mt.marketId) {
					MAX_NUM = mt.maxMinCount;
					pItem = mt;
					return;
				}
			}
		}
		MAX_NUM = 242;
	}
	
	/**
	 * Session bounds in minutes after midnight, defaulting to 9:30, 11:30, 13:00 and 15:00;
	 * setInfoMinePos replaces them from pItem.
	 */
	private int startMin = 570;
	private int midMin1 = 690;
	private int midMin2 = 780;
	private int endMin = 900;
	
	/**
	 * Maps marker times in minutes after midnight onto slots: before the open 0, morning minutes
	 * since the open, lunch break MAX_NUM / 2, afternoon MAX_NUM / 2 plus minutes since the
	 * afternoon open, after the close MAX_NUM. Example with sessions 9:30 to 11:30 and 13:00 to
	 * 15:00 and MAX_NUM 242: 600 gives 30, 800 gives 141. Without pItem the array is kept as
	 * given, as slots.
	 */
	public void setInfoMinePos(int[] pos){
		if(pos != null && pItem != null){
			minePos = new int[pos.length];
			startMin = pItem.firstOpen / 100 * 60 + pItem.firstOpen % 100;
			midMin1 = pItem.firstClose / 100 * 60 + pItem.firstClose % 100;
			midMin2 = pItem.secondOpen / 100 * 60 + pItem.secondOpen % 100;
			endMin = pItem.secondClose / 100 * 60 + pItem.secondClose % 100;
			for (int i = 0; i < pos.length; i++) {
				int temp = pos[i];
				int result;
				if(temp <= startMin){ //开盘前
					result = 0;
				} else if((temp > startMin && temp <= midMin1)
						  || temp>=midMin2 && temp <= endMin){ //交易时段内
					if(temp >= midMin2){ //下午成立
						result = (MAX_NUM/2) + (temp - midMin2); //下午
					} else {
						result = temp - startMin; //上午
					}
					
				} else if(temp > midMin1 && temp <= midMin2){ //午间休市
					result = MAX_NUM/2;
				} else { //收盘后
					result = MAX_NUM;
				}
				
				minePos[i] = result;
			}
		} else {
			minePos = pos;
		}
	}

	/**
	 * Set once a gesture drifts more than 30 pixels from its down point, so the lift is not taken
	 * as a marker tap; tempX and tempY hold that down point, though the marker loop declares its
	 * own int tempX.
	 */
	boolean moveFlag = false;
	float tempX = 0;
	float tempY = 0;
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if(IsTwoStocksCompare){return true;}
		
		float x = event.getX();
		float y = event.getY();
		if (!moveFlag && event.getAction() == MotionEvent.ACTION_UP && minePos != null) {
			for (int i = 0; i < minePos.length; i++) {
				int tempX = m_rectPrice.left + minePos[i] * m_rectPrice.width() / MAX_NUM;
				if (tempX < scalesWid + 5){
					tempX = scalesWid + 5; 
				}
				if (tempX > m_rectPrice.right - 10){
					tempX = m_rectPrice.right - 10;
				}
				// Hit box spans 15 pixels left to 30 right of the star, and 20 above to 10 below
				// its baseline.
				Rect tempRect = new Rect(tempX-15, m_rectPrice.top + AppInfo.SIZE_MEDIUM - 20, tempX + 30, m_rectPrice.top + AppInfo.SIZE_MEDIUM + 10);
				if (tempRect.contains((int) x, (int) y)) {
					if(appOper != null){
						appOper.OnAction(this, 0, i);
					}
					return true;
				}
			}
		} else if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE) {
			if (event.getAction() == MotionEvent.ACTION_MOVE) {
				if (Math.abs(x - tempX) > 30 || Math.abs(y - tempY) > 30) {
					moveFlag = true;
				}
			}
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				tempX = x;
				tempY = y;
				moveFlag = false;
			}

			if (onPenDown(x, y))
				repaint();
		}
		super.onTouchEvent(event);
		return true;
	}

	/**
	 * Touching the scale strip hides the crosshair. Otherwise it takes the first visible point
	 * whose x is at or right of the touch, or the last point when the touch lies past the data,
	 * and refreshes the box text. Returns true whenever data exists, so the caller repaints.
	 */
	private boolean onPenDown(float x, float y) {
		boolean bRet = false;
		if (m_MinData == null)
			return bRet;

		if (x < m_rectPrice.left) {
			isShowPlumb = false;
			bRet = true;
			return bRet;
		}
		int i, nPos;
		int nLen, iPos;
		nLen = m_MinData.minPointsLen;
		iPos = 0;
		if (nLen > MAX_NUM)
			iPos = nLen - MAX_NUM;
		int width = m_rectPrice.width() - 2;
		int left = m_rectPrice.left;
		m_nPosPlumb = nLen - 1;
		for (i = iPos; i < nLen; i++) {
			nPos = left + (int) MathTools.getScalePos(i - iPos, MAX_NUM, width);
			if (nPos >= x) {
				m_nPosPlumb = i;
				break;
			}
		}

		bRet = true;
		isShowPlumb = true;
		setPriceTile(m_nPosPlumb);

		return bRet;
	}

	/**
	 * Turns a point index into a clock string. With pItem, indices up to the morning length from
	 * Util.calcTimeDiffer count from firstOpen, later ones from secondOpen after subtracting that
	 * length plus one. Without it, type 9 uses a 9:15 morning of 135 and others a 9:30 morning of
	 * 120, with the afternoon from 13:00. Example: index 45 gives 10:15, index 121 gives 13:00.
	 */
	private String getCurTimeStr(int nIndex) {
		int nTIndex, nBase;
		if (pItem != null) {
			int nPos = Util.calcTimeDiffer(pItem.firstOpen, pItem.firstClose);
			if (nIndex <= nPos) {
				nBase = pItem.firstOpen;
				nTIndex = nIndex;
			} else {
				nBase = pItem.secondOpen;
				nTIndex = nIndex - nPos - 1;
			}
		} else {
			int nPos = 0;
			if (type == 9) {
				nBase = 915;
				nPos = 135;
			} else {
				nBase = 930;
				nPos = 120;
			}
			if (nIndex <= nPos) {
				nTIndex = nIndex;
			} else {
				nBase = 1300;
				nTIndex = nIndex - nPos - 1;
			}
		}
		int nHour = nBase / 100;
		int nMin = nBase % 100;
		nHour = nHour + nTIndex / 60;
		nMin = nMin + nTIndex % 60;
		// Base minutes and nTIndex % 60 are each under 60, so one carry is enough.
		if (nMin >= 60) {
			nHour = nHour + 1;
			nMin = nMin - 60;
		}
		return (nMin < 10) ? new StringBuilder(String.valueOf(nHour)).append(":").append("0").append(nMin).toString()
				: new StringBuilder(String.valueOf(nHour)).append(":").append(nMin).toString();
	}

	/**
	 * Fills titleOfPrice for the given index in pTitle order: time, price, average, change from
	 * the previous close (0 when the price is 0), percent change from MathTools.GetRisePer, and
	 * volume. A failure part way keeps the remaining entries from the last call.
	 */
	private void setPriceTile(int m_nPosPlumb) { // 十字光标显示数据
		String str;
		String Std = "";
		try {
			str = getCurTimeStr(m_nPosPlumb);
			titleOfPrice[0] = str;
			str = MathTools.longToString(m_MinData.minPoints[m_nPosPlumb].m_nPrice, m_MinData.m_CodeInfo.m_bDecimal);
			titleOfPrice[1] = str;
			str = MathTools.longToString(m_MinData.minPoints[m_nPosPlumb].m_nAvgPrice, m_MinData.m_CodeInfo.m_bDecimal);
			titleOfPrice[2] = str;
			str = MathTools.longToString(m_MinData.minPoints[m_nPosPlumb].m_nPrice > 0 ? m_MinData.minPoints[m_nPosPlumb].m_nPrice
					- m_MinData.preCls
					: 0, m_MinData.m_CodeInfo.m_bDecimal);
			titleOfPrice[3] = str;
			Std = MathTools.GetRisePer(m_MinData.minPoints[m_nPosPlumb].m_nPrice, m_MinData.preCls);
			titleOfPrice[4] = Std;
			str = MathTools.longToString(m_MinData.minPoints[m_nPosPlumb].m_nVol);
			titleOfPrice[5] = str;
		} catch (Exception ignore) {
		}
	}

	/**
	 * Covers the scale strip with a dark box of two rows per field, label above and value
	 * right-aligned below, then draws the vertical crosshair line through both panels.
	 */
	private void drawTitle(Canvas canvas) {
		int i, nColor, tempx, pw, gapY = 2;

		if (m_MinData != null) {
			pw = (int) (smallPaint.getTextSize()) + 4;
			smallPaint.setStyle(Paint.Style.FILL);
			smallPaint.setColor(0xdd000000);
			canvas.drawRect(0, top + 0, scalesWid, top + pw * 2 * pTitle.length, smallPaint);
			smallPaint.setStyle(Paint.Style.STROKE);
			smallPaint.setColor(Color.YELLOW);
			canvas.drawRect(0, top + 0, scalesWid - 1, top + pw * 2 * pTitle.length, smallPaint);

			for (i = 0; i < pTitle.length; i++) {
				smallPaint.setTextAlign(Paint.Align.LEFT);
				smallPaint.setColor(Color.WHITE);
				canvas.drawText(pTitle[i], 1, top + pw * i * 2 + gapY + smallPaint.getTextSize(), smallPaint);
				// Time is white, volume a fixed blue, the average coloured against the previous
				// close and the other values by the price against it.
				if (i == 0) {
					nColor = Color.WHITE;
				} else if (i == 2) {
					nColor = ColorTools.getUpDownColor(m_MinData.minPoints[m_nPosPlumb].m_nAvgPrice, m_MinData.preCls);
				} else if (i == pTitle.length - 1) {
					nColor = 0xff008bf8;
				} else {
					nColor = ColorTools.getUpDownColor(m_MinData.minPoints[m_nPosPlumb].m_nPrice, m_MinData.preCls);
				}

				smallPaint.setTextAlign(Paint.Align.RIGHT);
				smallPaint.setColor(nColor);
				canvas.drawText(titleOfPrice[i], scalesWid - 1, top + (i * 2 + 1) * pw + smallPaint.getTextSize() + gapY,
						smallPaint);
			}

			tempx = m_rectPrice.left + 1
					+ (int) MathTools.getScalePos(m_nPosPlumb, MAX_NUM, m_rectPrice.width() - 2);
			smallPaint.setColor(Color.WHITE);
			smallPaint.setAntiAlias(false);
			canvas.drawLine(tempx, m_rectPrice.top, tempx, m_rectPrice.bottom, smallPaint);
			canvas.drawLine(tempx, m_rectVolume.top, tempx, m_rectVolume.bottom, smallPaint);
			smallPaint.setAntiAlias(true);
		}
	}
}
