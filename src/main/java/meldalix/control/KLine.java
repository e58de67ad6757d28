/*
 * Draws a candlestick chart view with a price area, a volume area and one switchable indicator
 * area (MACD, KDJ, RSI or BOLL), and turns touches into scrolling, zooming, a crosshair and button
 * actions. setData stores the KData and feeds it to the volume object and the current indicator.
 * The first paint lays out every rectangle; each paint then recomputes the price scales for the
 * visible window and draws frame, candles, scales, averages, volume, indicator and crosshair panel
 * in that order. Drawing, touch handling and the long-press MoveThread all share m_nPosStart
 * (first visible bar), m_nKLineWidth and m_nPosPlumb (crosshair bar). Results of the period and
 * history buttons leave through appOper.OnAction.
 */
package meldalix.control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import app.AppInfo;
import app.ColorTools;
import app.baseclass.BaseControl;

import dataStructure.KData;
import dataStructure.PanelExData;

import meldalix.control.KLineIndex.BOLL;
import meldalix.control.KLineIndex.KDJ;
import meldalix.control.KLineIndex.MACD;
import meldalix.control.KLineIndex.RSI;
import meldalix.control.KLineIndex.VOLUME;

import util.MathFP;
import util.MathTools;

/**
 * Registers itself as the listener of its own GestureDetector; of the listener callbacks, only
 * onLongPress does any work.
 */
public class KLine extends BaseControl implements GestureDetector.OnGestureListener{
	/**
	 * Width of the left scale column, measured from sample text in the small paint; the price,
	 * volume and indicator areas all start one pixel to the right of it.
	 */
	int  scalesWid=0;	   
	private KData m_KData;
    
    private Rect m_rectPriceTitle = new Rect();    //价格走势图标题区域
    private Rect m_rectPriceScales = new Rect();
    private Rect m_rectPrice = new Rect();         //价格走势图区域
    private Rect m_rectVolumeTitle = new Rect();   //成交量标题区域
    private Rect m_rectVolumeScales = new Rect();
    private Rect m_rectVolume = new Rect();
    private Rect m_rectTime = new Rect();
    private Rect m_rectMacdScales = new Rect();
    private Rect m_rectMacd = new Rect();
    private Rect m_rectHisMin=new Rect();//历史分时按钮
    private Rect m_rectPeroid=new Rect();//周期按钮
    private BOLL m_BOLL;

	private int m_Column;
    
    /**
     * Number of price scale labels; it must stay declared before ScalesOfPrice, because field
     * initializers run top to bottom and size that array from it.
     */
    private int m_nPriceLineNum = 5;      
    private int m_nVolumeLineNum = 3;
    /**
     * Holds one price per scale label after CalcScales, highest at index 0 and lowest at the last
     * index.
     */
    private long[] ScalesOfPrice = new long[m_nPriceLineNum];
    /**
     * Index of the leftmost visible bar in m_KData.m_KPoints.
     */
    private int m_nPosStart;    //开始点位置
    /**
     * Index of the bar under the crosshair; while the crosshair is hidden, drawAvgPriceValue moves
     * it to the last bar, so the title values follow the newest bar.
     */
    private int m_nPosPlumb;    //鹰眼图点位置
    /**
     * m_nHigh and m_nLow are copied from the crosshair bar by setPriceData.
     */
    public  int m_nHigh;
    public  int m_nLow;
    /**
     * Set to the top of the price area each time initAreaRect runs.
     */
    public  int offsetY;
    /**
     * Current candle body width in pixels; each bar takes this width plus one pixel of gap.
     */
    private int m_nKLineWidth = 5;
    /**
     * Base width that vertical swipes multiply by curTime (1 to 3), giving widths of 5, 10 or 15.
     */
    private int tempKLineWidth = 5;
  
    Paint smallPaint = new Paint();
    /**
     * Set by resetScalesWid; when true, the crosshair panel puts each title and value on one row
     * instead of two.
     */
    private boolean smallLandFlag=false;
    
    /**
     * Height of one text strip. gapTextY centres small text in it; with a small text size of 16,
     * for example, the gap is (22-16)/2 = 3.
     */
    private int textHei = 22;
    private  int gapTextY = (textHei-AppInfo.SIZE_SMALL)/2;

    /**
     * Stays false until the first paint lays out the rectangles; setting it back to false makes
     * the next paint run the layout again.
     */
    public boolean initFlag = false;
	private VOLUME volume;
	private MACD m_MACD;
	private KDJ m_KDJ;
	private RSI m_RSI;
	/**
	 * In portrait, taps cycle through 1 to 4; in landscape, through 0 to 4, where 0 shows volume
	 * in the shared lower area.
	 */
	private int  zIndex = 1;//0表示VOL,1表示MACD,2KDJ，3RSI，4BOLL
	
	/**
	 * Sizes the text paints, measures the scale column and creates the GestureDetector. The chart
	 * starts on the MACD indicator.
	 */
	public KLine(Context context, AttributeSet attrs) {
		super(context, attrs);

		smallPaint.setTextSize(AppInfo.SIZE_SMALL);
		smallPaint.setAntiAlias(true);
		g.setTextSize(AppInfo.SIZE_MEDIUM);
		g.setAntiAlias(true);
		initFlag = false;

	    scalesWid = (int)smallPaint.measureText("10000.000");	 
	    zIndex = 1;
	    gestureListener = new GestureDetector(this);
	} 
    
	/**
	 * Landscape starts on the volume view (0) and portrait on MACD (1).
	 */
	@Override
	public void setScreenLandFlag(boolean landFlagT) {
		super.setScreenLandFlag(landFlagT);
		
		if(landFlagT){
			zIndex = 0;
		}else{
			zIndex = 1;
		}
	}

	/**
	 * Stacks the areas from top to bottom: price title, price, volume title (two rows), volume,
	 * indicator, then the time strip. Example in portrait at height 800: (800-110)/4 = 172, and
	 * 172*2+10 = 354, so the price area spans 22 to 376, the volume title 376 to 420, volume 420
	 * to 597 and the indicator 619 to 774.
	 */
	private void initAreaRect() {
		int curHei = getHeight();
		int blockCount = 4;
		// Landscape divides the height into three blocks instead of four, so the price area grows
		// because the indicator no longer has its own row.
		if(landFlag) blockCount = 3;
		m_rectPriceTitle.set(scalesWid+1, 0, getRight(), textHei);               //价格走势图标题区域
		
		// Integer division happens before doubling, so any remainder of the division by blockCount
		// is dropped.
		int priceHei = (curHei - textHei*5)/blockCount*2+10;
		m_rectPriceScales.set(0, m_rectPriceTitle.bottom, scalesWid, m_rectPriceTitle.bottom + priceHei);//价格走势图刻度区域
		m_rectPrice.set(scalesWid+1, m_rectPriceTitle.bottom, getRight()-1, m_rectPriceTitle.bottom + m_rectPriceScales.height());               //价格走势图区域
		
		m_rectVolumeTitle.set(scalesWid+1, m_rectPrice.bottom, getRight(), m_rectPrice.bottom + textHei*2);     //成交量标题区域
		
		// The volume area is half as tall as the price area.
		m_rectVolumeScales.set(0, m_rectVolumeTitle.bottom, scalesWid, m_rectVolumeTitle.bottom + m_rectPriceScales.height()/2);
		m_rectVolume.set(m_rectPrice.left, m_rectVolumeScales.top, getRight()-1, m_rectVolumeScales.top + m_rectVolumeScales.height());                     //成交量区域
		if(!landFlag){
			// In portrait, the indicator box starts one text row below volume, where drawIndex
			// writes its values. It ends half a price height below volume, so it is textHei
			// shorter than the volume box.
			m_rectMacdScales.set(0, m_rectVolume.bottom + textHei, scalesWid, m_rectVolume.bottom + m_rectPriceScales.height()/2);
			m_rectMacd.set(m_rectPrice.left, m_rectMacdScales.top, getRight()-1, m_rectMacdScales.top + m_rectMacdScales.height());
		}else{
			// 横屏时指标区域与成交量区域重叠
			m_rectMacdScales.set(0, m_rectVolumeTitle.bottom, scalesWid, m_rectVolumeTitle.bottom + m_rectPriceScales.height()/2);
			m_rectMacd.set(m_rectPrice.left, m_rectVolumeScales.top, getRight()-1, m_rectVolumeScales.top + m_rectVolumeScales.height());
		}
		
		// The time strip sits just under the indicator area; paint writes the first and last
		// visible dates in it.
		m_rectTime.set(m_rectVolumeTitle.left, m_rectMacd.bottom + 2, getRight(),  m_rectMacd.bottom + textHei);
		
		offsetY = m_rectPrice.top;
		
		// The volume object is created lazily here, in setData and in paint, whichever runs first,
		// and gets the current rectangles.
		if(volume==null)volume=new VOLUME(this);
		volume.setRect(m_rectVolume,m_rectVolumeScales);
	}
	
	/**
	 * Runs under the same lock as setIndexData, CalcScales and getDataCount. The layout is
	 * computed only once, from the size at the first paint.
	 */
	@Override
	public void paint(Canvas canvas) {
		synchronized (this) {
			if (! initFlag){
				initAreaRect();
				initFlag = true;
			}
	
			try{
				g.setColor(Color.BLACK);
				g.setStyle(Style.FILL);
				// width and height are stored for onTouchEvent and MoveThread, which read them
				// between paints.
				width = getWidth();
				height = getHeight();
				canvas.drawRect(0, 0, getWidth(), getHeight(), g);
				drawFrame(canvas);
				smallPaint.setColor(Color.WHITE);
				smallPaint.setTextAlign(Align.LEFT);
				long date1 = 0, date2 = 0;
		
				if (m_KData !=null){
					CalcScales();
					// n2 is the last visible bar, clamped to the last data index when fewer bars
					// remain than fit.
					int n2 = m_nPosStart + getLineNum() - 1;
					if (n2 > getDataCount() - 1) n2 = getDataCount() - 1;
					if (m_KData.m_KPoints.length > 0){
						// When the type code of the first visible bar is 33, 40 or 39, the dates
						// are formatted with getYMD; otherwise they are formatted with getHMS.
						if ((m_KData.m_KPoints[m_nPosStart].getKlineType() == 33)|| 
								(m_KData.m_KPoints[m_nPosStart].getKlineType() == 40)|| 
								(m_KData.m_KPoints[m_nPosStart].getKlineType() == 39)){
							date1 = MathTools.getYMD(m_KData.m_KPoints[m_nPosStart].m_nDate);
							date2 = MathTools.getYMD(m_KData.m_KPoints[n2].m_nDate);
						}else{
							date1 = MathTools.getHMS(m_KData.m_KPoints[m_nPosStart].m_nDate);
							date2 = MathTools.getHMS(m_KData.m_KPoints[n2].m_nDate);
						}
					}
					// Baseline is top minus ascent plus one, so the text top sits just below the
					// top of the strip. The first date goes at the left and the last at the right.
					canvas.drawText(date1 + "", m_rectTime.left+1, m_rectTime.top - smallPaint.getFontMetricsInt().ascent+1, smallPaint);
					smallPaint.setTextAlign(Align.RIGHT);
					canvas.drawText(date2 + "", m_rectTime.right-1, m_rectTime.top - smallPaint.getFontMetricsInt().ascent+1, smallPaint);
					if (m_KData.m_KPoints.length > 0){
						// Candles, scales and averages have their own try block, so an exception
						// there still lets volume and the indicator draw.
						try{
							drawKChart(canvas);
							// drawScalesOfPrice sets no alignment, so it relies on the RIGHT
							// alignment set just above for the end date.
							drawScalesOfPrice(canvas);
							drawAvgPriceValue(canvas);
						}catch(Exception e){
							e.printStackTrace();
						}
						if(volume==null)volume=new VOLUME(this);
						// In landscape, volume shares its area with the indicator, so it is drawn
						// only when zIndex is 0.
						if(!landFlag || zIndex == 0){
							volume.setRect(m_rectVolume,m_rectVolumeScales);
							volume.paint(canvas);
						}
						drawIndex(canvas);
					}
					// setPriceData must run before drawPanelExData, which shows peData and
					// computes tempX. The indicator-area crosshair line drawn here reuses that
					// tempX.
					if(isShowPlumb){
						setPriceData();
						
						drawPanelExData(canvas);
						
						if(tempX > m_rectPrice.left){
							smallPaint.setColor(Color.WHITE);
							smallPaint.setAntiAlias(false);
							canvas.drawLine(tempX, m_rectMacd.top, tempX, m_rectMacd.bottom, smallPaint);
							smallPaint.setAntiAlias(true);
						}
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}


	  
	/**
	 * Outlines the price and volume boxes, plus the indicator box in portrait. Adds grid lines at
	 * a quarter, half (dotted) and three quarters of the price height, a middle line in volume and
	 * a dotted middle line in the indicator area. Then draws the volume label and the period
	 * button.
	 */
	private void drawFrame(Canvas canvas) {
		g.setAntiAlias(false);
		g.setStyle(Style.STROKE);
		g.setColor(Color.RED);
		canvas.drawRect(m_rectPrice, g);//价格走势图外边框
		//画成交量区域外框
		canvas.drawRect(m_rectVolume, g);
		if(!landFlag)canvas.drawRect(m_rectMacd, g);
		canvas.drawLine(m_rectPrice.left, m_rectPriceTitle.bottom + m_rectPrice.height() / 4, m_rectPrice.right, m_rectPriceTitle.bottom + m_rectPrice.height() / 4, g);
		drawPointRowLine(canvas, g, m_rectPrice.left, m_rectPriceTitle.bottom + m_rectPrice.height() / 2, m_rectPrice.right);
		canvas.drawLine(m_rectPrice.left, m_rectPriceTitle.bottom + m_rectPrice.height() / 4 * 3, m_rectPrice.right, m_rectPriceTitle.bottom + m_rectPrice.height() / 4 * 3, g);
		
		canvas.drawLine(m_rectVolume.left, m_rectVolume.top + m_rectVolume.height() / 2, m_rectVolume.right, m_rectVolume.top + m_rectVolume.height() / 2, g);
		drawPointRowLine(canvas, g, m_rectMacd.left, m_rectMacd.top + m_rectMacd.height() / 2, m_rectMacd.right);
	
		g.setAntiAlias(true);
		smallPaint.setTextAlign(Align.LEFT);
		smallPaint.setColor(0xFFFFFFFE);
		if(!landFlag || zIndex == 0){
			// Adding textHei puts the volume label on the second row of the two-row volume title.
			canvas.drawText("成交量:", m_rectVolumeTitle.left + 1, m_rectVolumeTitle.top - smallPaint.getFontMetricsInt().ascent+gapTextY+textHei, smallPaint);
			// The bound check stops an index past the end when the data shrank since m_nPosPlumb
			// was last set.
			if (m_KData !=null && m_nPosPlumb < m_KData.m_KPoints.length){
				smallPaint.setColor(0xFF008BF8);
				String tempVol = MathTools.longToString(m_KData.m_KPoints[m_nPosPlumb].m_nVol);
				canvas.drawText(tempVol, m_rectVolumeTitle.left + 1+smallPaint.measureText("成交量:"), m_rectVolumeTitle.top - smallPaint.getFontMetricsInt().ascent+gapTextY+textHei, smallPaint);
			}
		}
		
		//周期按钮
		m_rectPeroid.set((int) (m_rectVolumeTitle.right - smallPaint.measureText("周期")*2), m_rectVolumeTitle.top + 4, m_rectPrice.right,m_rectVolumeTitle.top + m_rectVolumeTitle.height()-6);
		// The period button rectangle is rebuilt just above on every frame, two label widths wide
		// at the right of the volume title. onTouchEvent hit-tests ACTION_DOWN against this last
		// painted position.
		smallPaint.setColor(0xFFF2F2F2);
		smallPaint.setStyle(Style.FILL);
		canvas.drawRect(m_rectPeroid, smallPaint);
		
		smallPaint.setColor(0xFF783800);
		smallPaint.setTextAlign(Align.CENTER);
		canvas.drawText("周期", m_rectPeroid.left + m_rectPeroid.width()/2, m_rectPeroid.top + gapTextY*2 - smallPaint.getFontMetricsInt().ascent, smallPaint);
	}
	
	/**
	 * x of the crosshair line; drawPanelExData sets it and paint reuses it for the indicator area.
	 */
	int tempX;
    /**
     * Draws a dark overlay over the top of the scale column with one title/value pair per pTitle
     * entry, a "history" button below it, and the crosshair lines through the price and volume
     * areas.
     */
    private void drawPanelExData(Canvas canvas) {
		if (m_KData != null){
			int his_min_btn = 40;
			
	     	int addy = 1;
	     	int pw = (int)smallPaint.getTextSize() + 2;
	     	// Rows used: seven titles take 14 rows in portrait and 7 in landscape.
	     	int totalHei = pTitle.length * (smallLandFlag?1:2);
	     	
            smallPaint.setStyle(Paint.Style.FILL);
          	smallPaint.setColor(0xDD000000);
	        canvas.drawRect(0, 0, scalesWid, pw*totalHei + his_min_btn, smallPaint);

	        // The history button hit area reaches 10 pixels above and about 20 below the drawn
	        // button, which makes it easier to tap.
	        m_rectHisMin.set(0, pw*totalHei - 10, scalesWid, pw*totalHei + his_min_btn + 20);
	          
	      	smallPaint.setColor(0xFFF2F2F2);
	        canvas.drawRect(1, pw*totalHei + 2, scalesWid-2, pw*totalHei + his_min_btn-4, smallPaint);

            smallPaint.setStyle(Paint.Style.STROKE);
          	smallPaint.setColor(0xFFFFFF00);
          	smallPaint.setAntiAlias(false);
         	
          	canvas.drawRect(0, 0, scalesWid-1, pw*totalHei + his_min_btn-2, smallPaint);
          	smallPaint.setAntiAlias(true);
          	
          	Paint tempP = new Paint();
          	tempP.setAntiAlias(true);
          	tempP.setTextSize(15);
          	tempP.setTextAlign(Align.CENTER);
      	    tempP.setColor(0xFF783800);
          	canvas.drawText("历史分时", scalesWid/2, pw*totalHei + ((float)his_min_btn - tempP.getTextSize())/2 + tempP.getTextSize()-5, tempP);
          	
          	for(int i=0;i<pTitle.length;i++) {
             smallPaint.setTextAlign(Align.LEFT);
             smallPaint.setColor(Color.WHITE);
             // Row i starts at i*2 rows in portrait (i rows in landscape). The value is
             // right-aligned on the following row in portrait, or on the same row in landscape.
             canvas.drawText(pTitle[i], 1,  pw*i*(smallLandFlag?1:2) + addy + smallPaint.getTextSize(), smallPaint);
             
             smallPaint.setTextAlign(Align.RIGHT);
             smallPaint.setColor(peData[i].m_nColor);
                 canvas.drawText(peData[i].m_sContents, scalesWid-1, ((smallLandFlag?0:1) + i*(smallLandFlag?1:2))*pw + smallPaint.getTextSize() + addy, smallPaint);
          	}
          
			// This is the centre of the bar slot, the same x as the candle wick. Example: left
			// 100, start 50, crosshair bar 60, width 5 gives 100+1+10*6+3 = 164.
			tempX = m_rectPrice.left + 1
			+(m_nPosPlumb - m_nPosStart) * (m_nKLineWidth + 1) + (m_nKLineWidth+1)/2;
			// A crosshair bar left of the start, after scrolling, gives an x at or left of the
			// area edge, so no line is drawn.
			if(tempX > m_rectPrice.left){
				smallPaint.setColor(Color.WHITE);
				smallPaint.setAntiAlias(false);
				canvas.drawLine(tempX, m_rectPrice.top, tempX, m_rectPrice.bottom, smallPaint);
				canvas.drawLine(tempX, m_rectVolume.top, tempX, m_rectVolume.bottom, smallPaint);
				smallPaint.setAntiAlias(true);
			}
		}
	}

	/**
	 * Fills the seven panel entries for the crosshair bar. Each price is divided by 10000 and then
	 * formatted with the code's decimal count, and each is coloured up or down against a reference
	 * close. An exception stops the filling, leaving the later entries as they were.
	 */
	private void setPriceData() {
		  try{
				if (m_KData !=null){
					String str;
					// Uses the same type-code rule as paint to choose a date or a time-of-day
					// format.
					if ((m_KData.m_KPoints[m_nPosPlumb].getKlineType() == 33)|| 
							(m_KData.m_KPoints[m_nPosPlumb].getKlineType() == 40)|| 
							(m_KData.m_KPoints[m_nPosPlumb].getKlineType() == 39))
						str = MathTools.getYMD(m_KData.m_KPoints[m_nPosPlumb].m_nDate)+"";
					else
						str = MathTools.getHMS(m_KData.m_KPoints[m_nPosPlumb].m_nDate)+"";

					peData[0] = new PanelExData(pTitle[0],str,Color.WHITE);
					// The reference is the previous bar's close (m_nCur); the first bar has none
					// and uses its own open.
					int iPreColse;
					if (m_nPosPlumb > 0) 
						iPreColse = m_KData.m_KPoints[m_nPosPlumb-1].m_nCur;
					else 
						iPreColse = m_KData.m_KPoints[m_nPosPlumb].m_nOpen;
					
			 	 	int cur = m_KData.m_KPoints[m_nPosPlumb].m_nOpen;
			 	 	str = MathFP.toString(MathFP.div(MathFP.toFP(cur), MathFP.toFP(10000)), m_KData.m_CodeInfo.m_bDecimal);
			 		peData[1] = new PanelExData(pTitle[1],str,ColorTools.getUpDownColor(cur, iPreColse));

			 		// The high and low are also kept in the public m_nHigh and m_nLow.
			 		cur = m_nHigh = m_KData.m_KPoints[m_nPosPlumb].m_nHigh;
			 	 	str = MathFP.toString(MathFP.div(MathFP.toFP(cur), MathFP.toFP(10000)), m_KData.m_CodeInfo.m_bDecimal);
			 		peData[2] = new PanelExData(pTitle[2],str,ColorTools.getUpDownColor(cur, iPreColse));
			 		
			 		cur = m_nLow = m_KData.m_KPoints[m_nPosPlumb].m_nLow;
			 	 	str = MathFP.toString(MathFP.div(MathFP.toFP(cur), MathFP.toFP(10000)), m_KData.m_CodeInfo.m_bDecimal);
			 		peData[3] = new PanelExData(pTitle[3],str,ColorTools.getUpDownColor(cur, iPreColse));

			 		cur = m_KData.m_KPoints[m_nPosPlumb].m_nCur;
			 	 	str = MathFP.toString(MathFP.div(MathFP.toFP(cur), MathFP.toFP(10000)), m_KData.m_CodeInfo.m_bDecimal);
			 		peData[4] = new PanelExData(pTitle[4],str,ColorTools.getUpDownColor(cur, iPreColse));			

			 		// Percentage change of this close against the reference close.
			 		str = MathTools.GetRisePer(cur,iPreColse);
			 		peData[5] = new PanelExData(pTitle[5],str,ColorTools.getUpDownColor(cur, iPreColse));
			 		
			 		// The swap value is divided by 100 rather than 10000 and gets a percent sign.
			 		str = MathFP.toString(MathFP.div(MathFP.toFP(m_KData.m_KPoints[m_nPosPlumb].m_nSwap), MathFP.toFP(100)), m_KData.m_CodeInfo.m_bDecimal)+"%";
			 		peData[6] = new PanelExData(pTitle[6],str,ColorTools.getUpDownColor(cur, iPreColse));
				}
		  }catch(Exception e){
			  e.printStackTrace();
		  }
	}

	/**
	 * Stores the data, hands it to volume and to the indicator selected by zIndex, then repaints
	 * even if that step threw. Before the first paint the rectangles are still empty, which paint
	 * corrects by resetting the volume rect each frame.
	 */
	public void setData(KData kData) {
		synchronized (this) {}
		m_KData = kData;
			try{
				if(volume==null) {
					volume=new VOLUME(this);
					volume.setRect(m_rectVolume,m_rectVolumeScales);
				}
			
				volume.setData(this);
		    	setIndexData();
			}catch(Exception ex){
				System.out.println("KLine setIndexData Exception");
				ex.printStackTrace();
			}
	
		repaint();
	}
	
	/**
	 * Only the indicator for the current zIndex is fed data; a later tap that changes zIndex calls
	 * this again. Case 0 prepares MACD, like case 1.
	 */
	private synchronized void setIndexData(){
		switch(zIndex){
		case 0:
		case 1:
			if(m_MACD==null) {
				m_MACD=new MACD(this);
				m_MACD.setRect(m_rectMacd,m_rectMacdScales);
			}
			m_MACD.setData(this);
			m_MACD.setPaintIndex(m_nPosStart, getLineNum());
			
			break;
		case 2:
			if(m_KDJ==null) {
				m_KDJ=new KDJ(this);
				m_KDJ.setRect(m_rectMacd,m_rectMacdScales);
			}
			m_KDJ.setData();
			m_KDJ.setPaintIndex(m_nPosStart, getLineNum());
			break;
		case 3:
			if(m_RSI==null) {
				m_RSI=new RSI(this);
				m_RSI.setRect(m_rectMacd,m_rectMacdScales);
			}
			m_RSI.setData();
			m_RSI.setPaintIndex(m_nPosStart, getLineNum());
			break;
		case 4:
			if(m_BOLL==null) {
				m_BOLL=new BOLL(this);
				m_BOLL.setRect(m_rectMacd,m_rectMacdScales);
			}
			m_BOLL.setData();
			m_BOLL.setPaintIndex(m_nPosStart, getLineNum());
			break;
		}
	}
	

	/**
	 * True from a long press until the next ACTION_UP; the MoveThread loop runs only while it
	 * stays true.
	 */
	private boolean doMove=false;//按住滑动
	GestureDetector gestureListener;
	/**
	 * Stays -1 until the first paint, so the swipe check in onTouchEvent ignores swipes made
	 * before then.
	 */
	int width = -1;
	int height = -1;
	
	/**
	 * Returning false from these detector callbacks leaves all handling to onTouchEvent.
	 */
	public boolean onDown(MotionEvent e) {
		return false;
	}

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	/**
	 * Each long press starts a new MoveThread fixed at the press position; the next ACTION_UP
	 * clears doMove and ends it.
	 */
	public void onLongPress(MotionEvent e) {
		doMove = true;
		//用局域线程滑动。
		new MoveThread(e.getX(),e.getY()).start();
	}
	
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	public void onShowPress(MotionEvent e) {
	}

	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
	/**
	 * Records whether the last DOWN or MOVE was inside the indicator area, so that only a touch
	 * that both starts and ends there switches the indicator.
	 */
	boolean isInMacdRect = false;
	private final int sfTimes=3;//捻动次数
	/**
	 * Zoom multiplier for tempKLineWidth, kept in 1 to sfTimes.
	 */
	private int  curTime=1;//当前几次
	/**
	 * isCheckSF is true between a DOWN and its UP; checkSFY is the y at the DOWN, used to measure
	 * the vertical swipe.
	 */
	boolean isCheckSF = false;
	float checkSFY;
	
	/**
	 * Feeds the detector first so long presses are seen, then handles in order: the end of a
	 * long-press scroll, a vertical zoom swipe, the period button, the history button, crosshair
	 * movement, and indicator switching. It always returns true, so the view keeps getting the
	 * rest of the gesture.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		gestureListener.onTouchEvent(event);
		float x = event.getX();
		float y = event.getY();
		
		// Ending a long-press scroll also cancels the swipe check, so that UP neither zooms nor
		// switches anything.
		if(doMove && event.getAction()==MotionEvent.ACTION_UP){
			//滑动动作停止。
			doMove = false;
			isCheckSF = false;
		}else{
				if(!isCheckSF&&event.getAction()==MotionEvent.ACTION_DOWN){
					isCheckSF = true;
					checkSFY = y;
				}
				// Upward swipes widen the bars and downward swipes narrow them. Example at height
				// 800: the threshold is 160, and a swipe from y=600 to 400 gives -200, so curTime
				// goes from 1 to 2 and the width becomes 10.
				if(isCheckSF&&event.getAction()==MotionEvent.ACTION_UP){
					isCheckSF = false;
					float temp = y-checkSFY;
					// 竖向滑动超过高度的五分之一时缩放K线宽度
					if(m_KData!=null && height>0 && height/5<Math.abs(temp)){
						if(temp<0){
							curTime++;
							if(curTime>sfTimes){curTime=sfTimes;}
						}else if(temp>0){
							curTime--;
							if(curTime<1)curTime=1;
						}
						m_nKLineWidth=this.tempKLineWidth*curTime;
						// After zooming, the view jumps to the newest bars. A negative start, when
						// fewer bars exist than fit, is clamped to 0 by CalcScales on the next
						// paint.
						m_nPosStart =m_KData.m_KPoints.length - getLineNum();
						
						if(m_MACD!=null) {
							m_MACD.setPaintIndex(m_nPosStart, getLineNum());
						}
						if(m_KDJ!=null) m_KDJ.setPaintIndex(m_nPosStart, getLineNum());
						if(m_RSI!=null) {
							m_RSI.setPaintIndex(m_nPosStart, getLineNum());
						}
						if(m_BOLL!=null) {
							m_BOLL.setPaintIndex(m_nPosStart, getLineNum());
						}
						if(volume!=null) volume.setPaintIndex(m_nPosStart, getLineNum());
						repaint();
						// Returning here skips the button, crosshair and super handling for this
						// UP.
						return true;
					}
				}
				// Action 1 asks the host to choose a period; it fires on DOWN, not on release.
				if(event.getAction()==MotionEvent.ACTION_DOWN
					&&m_rectPeroid.contains((int)x,(int)y)){
					//判断是否点在选择自定义周期的矩形区域内
					if(appOper!=null){
						appOper.OnAction(this, 1, null);
					}
				}else if(event.getAction()==MotionEvent.ACTION_UP&&isShowPlumb
						&&m_rectHisMin.contains((int)x,(int)y)){
					//历史分时按钮
					if(appOper!=null){
						// Action 0 passes the crosshair bar's date, converted by dateTimeCodeC2S,
						// to the host.
						appOper.OnAction(this, 0, MathTools.dateTimeCodeC2S(m_KData.m_KPoints[m_nPosPlumb].m_nDate));
					}
				}else if(event.getAction()==MotionEvent.ACTION_DOWN||event.getAction()==MotionEvent.ACTION_MOVE){
					// Moves outside the indicator area, above its bottom and outside the history
					// button move the crosshair; onPenDown says whether a repaint is needed.
					isInMacdRect = m_rectMacd.contains((int) x, (int) y);
					if(!isInMacdRect&&y<m_rectMacd.bottom&&!m_rectHisMin.contains((int)x,(int)y)){
						if(onPenDown(x, y)) repaint();	//画分时的十字线
					}
				} else {
					// 点击指标区域切换指标
					if(isInMacdRect && m_rectMacd.contains((int) x, (int) y)){
						// Example in portrait: 4 goes to 5, which wraps to 1 and skips the
						// volume-only view 0.
						zIndex++;
						if(zIndex>=5){
							if(landFlag){
								zIndex = 0;
							}else{
								zIndex = 1;
							}
						}
						setIndexData();
						isInMacdRect = false;
						repaint();
					}
				}
				super.onTouchEvent(event);
		}
		return true;
	}
		
	/**
	 * Hides the crosshair when x is in the scale column. Otherwise it picks the first visible slot
	 * whose right edge reaches x: with left 101, slot width 6 and start 50, x=130 fails up to bar
	 * 53 (right edge 125) and picks bar 54 (right edge 131). It returns false when x is past the
	 * last bar, leaving the crosshair unchanged.
	 */
	private boolean onPenDown(float x, float y) {

		if(x < m_rectPrice.left) {
			isShowPlumb = false;
			return true;
		}
		if (m_KData !=null){
			int pos = m_nPosStart;
			int left = m_rectPrice.left + 1;
			int w = (m_nKLineWidth+1) / 2;
			int ww = (m_nKLineWidth+1);
			int nCount = m_KData.m_KPoints.length;
			
			if ((getLineNum() + pos) < getDataCount())
				nCount = pos + getLineNum();
		
			for (int i = pos; i < nCount; i++) {
				if ((i-pos)*ww+left+ww >=x){ 
					m_nPosPlumb = i;
					isShowPlumb = true;
					return true;
				}
			}
			
		}
		
		return false;
	}

	public int getScalesWid() {
		return scalesWid;
	}
    
	
	  /**
	   * Maps each price to y by scaling (MaxPrice - price) over the range of the current scales
	   * into the price height minus 2. It then draws one wick and body per visible bar, followed
	   * by segments of the 5-, 10- and 20-bar averages.
	   */
	  private void drawKChart(Canvas canvas) {
			if (m_KData == null)
				return;			
			g.setAntiAlias(false);
			g.setStyle(Style.STROKE);
			int nCount = m_KData.m_KPoints.length;
			if (nCount <= 0)
				return;
			// CalcScales fills ScalesOfPrice from highest to lowest, so index 0 is the top and the
			// last index the bottom.
			long MaxPrice = ScalesOfPrice[0];
			long MinPrice = ScalesOfPrice[m_nPriceLineNum-1];
			int x0, y0, x1, y1;
			long MM = MaxPrice - MinPrice;
			int nPriceHeight = m_rectPrice.height()-2;
			int left = m_rectPrice.left + 1;
			int top = m_rectPrice.top + 1;
			int w = (m_nKLineWidth+1) / 2;
			int ww = (m_nKLineWidth+1);
			
			// Limits the loop to the bars that fit in the area.
			if (m_nPosStart + getLineNum() < getDataCount())
				nCount = m_nPosStart + getLineNum();
			for (int i = m_nPosStart; i < nCount; i++){
				x0 = (i - m_nPosStart) * ww + left + w;//中间线的x0

				long tempHight =(MaxPrice - m_KData.m_KPoints[i].m_nHigh); 
				
				y0 = top + (int)MathTools.getScalePos(tempHight, MM, nPriceHeight);
				long tempLow =   (MaxPrice - m_KData.m_KPoints[i].m_nLow);
				y1 = top + (int)MathTools.getScalePos(tempLow, MM, nPriceHeight);

				int iPreColse;
				// The first bar compares against its own close, so a flat first bar counts as up.
				if (i > 0)
					iPreColse = m_KData.m_KPoints[i - 1].m_nCur;
				else
					iPreColse = m_KData.m_KPoints[i].m_nCur;

				// A bar counts as up when close >= open and either close >= previous close or
				// close != open. So a flat bar (close == open) below the previous close is drawn
				// in the down colour.
				if ((m_KData.m_KPoints[i].m_nCur >= m_KData.m_KPoints[i].m_nOpen) && 
						((m_KData.m_KPoints[i].m_nCur >= iPreColse) || 
						(m_KData.m_KPoints[i].m_nCur !=	m_KData.m_KPoints[i].m_nOpen))){
					
					//surface up
					g.setAntiAlias(false);
					g.setStyle(Style.STROKE);
					g.setColor(ColorTools.getUpColor());
					canvas.drawLine(x0, y0, x0, y1, g);
		
					//body
					y0 = top + (int)MathTools.getScalePos(MaxPrice
							- m_KData.m_KPoints[i].m_nCur, MM, nPriceHeight);
					int h = top + (int)MathTools.getScalePos(MaxPrice
							- m_KData.m_KPoints[i].m_nOpen, MM, nPriceHeight)-y0;
					
					int barX = (i - m_nPosStart) * ww + left +1;
					// Up bodies are drawn hollow: filled with black, then outlined in the up
					// colour.
					g.setColor(Color.BLACK);
					// A zero-height body, where open equals close in pixels, becomes a horizontal
					// line.
					if (h == 0){	
						g.setColor(ColorTools.getUpColor());
						canvas.drawLine(barX, y0, barX+m_nKLineWidth, y0, g);
					}else{

						g.setStyle(Style.FILL);
						canvas.drawRect(barX, y0, barX+m_nKLineWidth-1, y0+h,g);
						g.setStyle(Style.STROKE);
						g.setColor(ColorTools.getUpColor());
						
						canvas.drawRect(barX, y0, barX+m_nKLineWidth-1, y0+h,g);
					}					
					
				} else {
					//down
					g.setColor(ColorTools.getDownColor());
		
					canvas.drawLine(x0, y0, x0, y1, g);
					
					//body
					y0 = top + (int)MathTools.getScalePos(MaxPrice
							- m_KData.m_KPoints[i].m_nOpen, MM, nPriceHeight);
					int h = top + (int) MathTools.getScalePos(MaxPrice
							- m_KData.m_KPoints[i].m_nCur, MM, nPriceHeight) - y0;

					x1 = (i - m_nPosStart) * ww + left +1;
					if (h == 0){	
						canvas.drawLine(x1, y0, x1+m_nKLineWidth, y0, g);
					}else{
						g.setStyle(Style.FILL);
						
						canvas.drawRect(x1,y0, x1+m_nKLineWidth,y0+h,g);
						g.setStyle(Style.STROKE);
					}	
				
				}

				// x1 is the centre of the next bar, so each average segment joins bar i to bar
				// i+1.
				x1 = x0 +m_nKLineWidth+1;
				
				//五天均线
				if(m_KData.m_KPoints[i].m_nAvg5>0 && i<nCount - 1){

					y0 = top + (int)MathTools.getScalePos(MaxPrice -
							m_KData.m_KPoints[i].m_nAvg5, MM, nPriceHeight);
					y1 = top + (int)MathTools.getScalePos(MaxPrice -
							m_KData.m_KPoints[i+1].m_nAvg5, MM, nPriceHeight);
					g.setColor(Color.WHITE);
					g.setStyle(Style.STROKE);
					canvas.drawLine(x0,y0, x1,y1, g);
				}
				if(m_KData.m_KPoints[i].m_nAvg10>0 && i<nCount - 1){
					y0 = top + (int)MathTools.getScalePos(MaxPrice -
							m_KData.m_KPoints[i].m_nAvg10, MM, nPriceHeight);
					y1 = top + (int)MathTools.getScalePos(MaxPrice -
							m_KData.m_KPoints[i+1].m_nAvg10, MM, nPriceHeight);
					g.setColor(Color.YELLOW);
					g.setStyle(Style.STROKE);
					canvas.drawLine(x0, y0, x1, y1, g);
			
				}
				if(m_KData.m_KPoints[i].m_nAvg20>0 && i<nCount - 1){
					y0 = top + (int)MathTools.getScalePos(MaxPrice -
						m_KData.m_KPoints[i].m_nAvg20, MM, nPriceHeight);
					y1 = top + (int)MathTools.getScalePos(MaxPrice -
						m_KData.m_KPoints[i+1].m_nAvg20, MM, nPriceHeight);
					g.setColor(Color.MAGENTA);
					g.setStyle(Style.STROKE);
					canvas.drawLine(x0, y0,x1,y1, g);

				}

			}
				

		}   
	  
	  /**
	   * Writes one label per scale line at the right edge of the scale column. Labels above the
	   * middle line sit below their y, labels below it sit above, and the middle label is centred
	   * on its line.
	   */
	  private void drawScalesOfPrice(Canvas canvas){
			if (m_KData == null)
				return;
			MathTools.longToString(ScalesOfPrice[0], m_KData.m_CodeInfo.m_bDecimal);
			
			int x0 = m_rectPriceScales.right;
			int y0 = m_rectPriceScales.top;
			int h, y1;
			int nColor = Color.RED;

			int nh = (int)smallPaint.getTextSize();
	
			for (int i = 0; i < m_nPriceLineNum; i++) {
				
				// y offset of label i; with five labels these are 0, 1/4, 1/2, 3/4 and the full
				// height.
				h = (int)MathTools.getScalePos(i,
						ScalesOfPrice.length - 1, m_rectPriceScales.height());
				if (i < m_nPriceLineNum / 2)
					y1 = y0 + h + 2;
				else if (i > m_nPriceLineNum / 2)
					y1 = y0 + h - nh - 2;
				else
					y1 = y0 + h - nh / 2;
				// Labels 1 and 3 are shifted by half a text height, up and down respectively.
				if(i==1)
					y1 -=nh>>1;
				else if(i==3)
					y1 +=nh>>1;
				smallPaint.setColor(nColor);
				canvas.drawText(MathTools.longToString(ScalesOfPrice[i],
						m_KData.m_CodeInfo.m_bDecimal), x0, y1 + nh, smallPaint);
			}
		}
	


	/**
	 * When the start is 0 or new points were appended, it first moves the window to the newest
	 * page. It then finds the highest and lowest of high, low and the three averages over the
	 * visible bars, and spreads m_nPriceLineNum evenly spaced labels from max down to min.
	 */
	public synchronized void CalcScales() {
		int MinPrice, MaxPrice;

		if (m_KData == null)
			return;

		// A start of 0 is treated the same as new data, so the window jumps to the newest bars.
		if (m_nPosStart == 0 || m_KData.appendLength>0) {
			m_nPosStart = m_KData.m_KPoints.length - getLineNum();
		}
		if (m_nPosStart < 0) m_nPosStart = 0;
		int nCount = m_nPosStart + getLineNum();
		if (nCount > getDataCount())
			nCount = getDataCount();
		if (nCount <= 0)
			return;
		MaxPrice = m_KData.m_KPoints[m_nPosStart].m_nHigh;
		MinPrice = m_KData.m_KPoints[m_nPosStart].m_nLow;
		for (int i = m_nPosStart; i < nCount; i++) {
			if (m_KData.m_KPoints[i].m_nHigh > MaxPrice)
				MaxPrice = m_KData.m_KPoints[i].m_nHigh;
			// A low of 0 and averages that are not positive are ignored for the minimum.
			if (m_KData.m_KPoints[i].m_nLow < MinPrice&& 
					m_KData.m_KPoints[i].m_nLow!=0)
				MinPrice = m_KData.m_KPoints[i].m_nLow;
			if (m_KData.m_KPoints[i].m_nAvg5 < MinPrice&& 
					m_KData.m_KPoints[i].m_nAvg5>0)
				MinPrice=m_KData.m_KPoints[i].m_nAvg5;
			if (m_KData.m_KPoints[i].m_nAvg10< MinPrice&& 
					m_KData.m_KPoints[i].m_nAvg10>0)
				MinPrice=m_KData.m_KPoints[i].m_nAvg10;
			if (m_KData.m_KPoints[i].m_nAvg20 < MinPrice&& 
					m_KData.m_KPoints[i].m_nAvg20>0)
				MinPrice=m_KData.m_KPoints[i].m_nAvg20;
					
			if (m_KData.m_KPoints[i].m_nAvg5 > MaxPrice)
				MaxPrice = m_KData.m_KPoints[i].m_nAvg5;
			if (m_KData.m_KPoints[i].m_nAvg10 > MaxPrice)
				MaxPrice = m_KData.m_KPoints[i].m_nAvg10;
			if (m_KData.m_KPoints[i].m_nAvg20 > MaxPrice)
				MaxPrice = m_KData.m_KPoints[i].m_nAvg20;
		}
		
		long m=MathFP.toFP( MaxPrice - MinPrice);
		int nPriceCount = m_nPriceLineNum-1;
		long mnPriceCount =MathFP.toFP( m_nPriceLineNum-1);
		long mMinPrice = MathFP.toFP(MinPrice);

		// Entry k = min + (max-min)/4*(4-k). Example: max 12000, min 10000 gives 12000, 11500,
		// 11000, 10500, 10000.
		for (int i = nPriceCount; i >= 0; i--) {
			ScalesOfPrice[nPriceCount-i] =MathFP.toLong(
					MathFP.add(MathFP.mul(MathFP.div(m, mnPriceCount),MathFP.toFP(i)),  mMinPrice));
		}
	}

	/**
	 * Number of bar slots that fit, capped at the data's page size; for example, width 600 with
	 * bar width 5 gives 100. m_KData must not be null here.
	 */
	public int getLineNum() {
		int i=m_rectPrice.width() / (m_nKLineWidth + 1);
		if (i > m_KData.nPageSize)
			i = m_KData.nPageSize;

		return i;
	}

	/**
	 * Returns 0 when there is no data or no point array.
	 */
	public synchronized int getDataCount(){
		if(m_KData == null || m_KData.m_KPoints == null) return 0;
		return m_KData.m_KPoints.length;
	}
	
	public int getLineWidth(){
		return m_nKLineWidth;
	}
	
	public int getStartPos(){
		return m_nPosStart;
	}

	/**
	 * Hides the crosshair and tells volume to reset its start. volume must already exist, which
	 * setData or the first paint ensure.
	 */
	public void setM_nPosStart(int startPos){
		this.m_nPosStart = startPos;
		isShowPlumb = false;
		volume.initStartPos();
	}
	
	public KData getKData(){
		return m_KData;
	}
	   /**
	    * peData holds one entry per pTitle entry, in the same order, filled by setPriceData.
	    */
	   PanelExData[] peData = new PanelExData[7];
	    boolean isShowPlumb = false;
	    private final String[] pTitle = {"时:","开:","高:","低:","收:","幅:","换:"};

		/**
		 * In landscape, the scale column is made wide enough for a title and value on one row. The
		 * layout only uses the new width when initAreaRect runs again.
		 */
		public void resetScalesWid(boolean landFlagT){
				if(landFlagT){
					scalesWid = (int)smallPaint.measureText("开:10000.000");
					smallLandFlag = true;
				}else{
					smallLandFlag = false;
					scalesWid = (int)smallPaint.measureText("10000.000");
				}
		}
		
		
		/**
		 * For zIndex 1 to 4, paints the selected indicator over the visible range and writes its
		 * three values for the crosshair bar above the area. Each value is placed by measuring the
		 * text already written. zIndex 0 draws nothing here, and errors in the value text are
		 * ignored.
		 */
		private void drawIndex(Canvas canvas){
			// Baseline just above the indicator area, inside the text row that initAreaRect leaves
			// for it.
			int infoY = m_rectMacd.top-gapTextY;
			switch(zIndex){
			case 1:
				if(m_MACD==null) {
					m_MACD=new MACD(this);
				}
				m_MACD.setRect(m_rectMacd,m_rectMacdScales);
				m_MACD.setPaintIndex(m_nPosStart, getLineNum());
				
				 m_MACD.paint(canvas);
				 try {
			        	smallPaint.setTextAlign(Align.LEFT);
			         smallPaint.setColor(Color.WHITE);
			         canvas.drawText("DIF:" + m_MACD.getDIFInfo(m_nPosPlumb), m_rectVolumeTitle.left+1, infoY, smallPaint);
			         String ss = "DIF:" + m_MACD.getDIFInfo(m_nPosPlumb);
			         smallPaint.setColor(Color.YELLOW);
			         canvas.drawText(" DEA:" + m_MACD.getDEAInfo(m_nPosPlumb), m_rectVolumeTitle.left+1+smallPaint.measureText(ss), infoY, smallPaint);
			         ss +=  " DEA:" + m_MACD.getDEAInfo(m_nPosPlumb);
			         smallPaint.setColor(Color.MAGENTA);
			         canvas.drawText(" MACD:" + m_MACD.getMACDInfo(m_nPosPlumb), m_rectVolumeTitle.left+1+smallPaint.measureText(ss), infoY, smallPaint);
					} catch (Exception ex) { }
				 
				 break;
			case 2://KDJ
				if(m_KDJ==null) {
					m_KDJ=new KDJ(this);
					m_KDJ.setRect(m_rectMacd,m_rectMacdScales);
				}
				m_KDJ.setPaintIndex(m_nPosStart, getLineNum());
			         m_KDJ.paint(canvas);
			 	 try {
			        smallPaint.setTextAlign(Align.LEFT);
			         smallPaint.setColor(Color.WHITE);
			         canvas.drawText("K:" + m_KDJ.getKInfo(m_nPosPlumb), m_rectVolumeTitle.left+1, infoY, smallPaint);
			         String ss = "K:" + m_KDJ.getKInfo(m_nPosPlumb);
			         smallPaint.setColor(Color.YELLOW);
			         canvas.drawText(" D:" + m_KDJ.getDInfo(m_nPosPlumb), m_rectVolumeTitle.left+1+smallPaint.measureText(ss), infoY, smallPaint);
			         ss +=  " D:" + m_KDJ.getDInfo(m_nPosPlumb);
			         smallPaint.setColor(Color.MAGENTA);
			         canvas.drawText(" J:" + m_KDJ.getJInfo(m_nPosPlumb), m_rectVolumeTitle.left+1+smallPaint.measureText(ss), infoY, smallPaint);
			   	 } catch (Exception ex) { }
				  break;
			case 3:
				if(m_RSI==null) {
					m_RSI=new RSI(this);
					m_RSI.setRect(m_rectMacd,m_rectMacdScales);
				}
				m_RSI.setPaintIndex(m_nPosStart, getLineNum());
			         m_RSI.paint(canvas);
				 try {
			        	smallPaint.setTextAlign(Align.LEFT);
			         smallPaint.setColor(Color.WHITE);
			         canvas.drawText("RSI6:" + m_RSI.getRSIInfo(m_nPosPlumb)[0], m_rectVolumeTitle.left+1, infoY, smallPaint);
			         String ss = "RSI6:" + m_RSI.getRSIInfo(m_nPosPlumb)[0];
			         smallPaint.setColor(Color.YELLOW);
			         canvas.drawText(" RSI12:" + m_RSI.getRSIInfo(m_nPosPlumb)[1], m_rectVolumeTitle.left+1+smallPaint.measureText(ss), infoY, smallPaint);
			         ss +=  " RSI12:" + m_RSI.getRSIInfo(m_nPosPlumb)[1];
			         smallPaint.setColor(Color.MAGENTA);
			         canvas.drawText(" RSI24:" + m_RSI.getRSIInfo(m_nPosPlumb)[2], m_rectVolumeTitle.left+1+smallPaint.measureText(ss), infoY, smallPaint);
					} catch (Exception ex) { }
				 break;
			case 4:
				if(m_BOLL==null) {
					m_BOLL=new BOLL(this);
					m_BOLL.setRect(m_rectMacd,m_rectMacdScales);
				}
				m_BOLL.setPaintIndex(m_nPosStart, getLineNum());
			         m_BOLL.paint(canvas);
				 try {
			        	smallPaint.setTextAlign(Align.LEFT);
			         smallPaint.setColor(0xFF008BF8);
			         canvas.drawText("M:" + m_BOLL.getBOLLInfo(m_nPosPlumb)[0], m_rectVolumeTitle.left+1, infoY, smallPaint);
			         String ss = "M:" + m_BOLL.getBOLLInfo(m_nPosPlumb)[0];
			         smallPaint.setColor(Color.RED);
			         canvas.drawText(" U:" + m_BOLL.getBOLLInfo(m_nPosPlumb)[1], m_rectVolumeTitle.left+1+smallPaint.measureText(ss), infoY, smallPaint);
			         ss +=  " U:" + m_BOLL.getBOLLInfo(m_nPosPlumb)[1];
			         smallPaint.setColor(0xFF339900);
			         canvas.drawText(" L:" + m_BOLL.getBOLLInfo(m_nPosPlumb)[2], m_rectVolumeTitle.left+1+smallPaint.measureText(ss), infoY, smallPaint);
					} catch (Exception ex) { }
				 break;
			}

		}
	

		/**
		 * Shows the 5-, 10- and 20-bar averages of the crosshair bar at the left, centre and right
		 * of the price title. It runs before the volume and indicator painting, so those read the
		 * same m_nPosPlumb.
		 */
		private void drawAvgPriceValue(Canvas canvas) {
			if(m_KData==null || m_KData.m_KPoints.length==0) return;
			if(!isShowPlumb)
				m_nPosPlumb = m_KData.m_KPoints.length - 1;
			// Vertical padding that centres the small text in the title strip.
			int addh = (int) ((m_rectPriceTitle.height()-smallPaint.getTextSize())/2);
			int x0 = m_rectPriceTitle.left, px = getWidth()/3+5, cx;
			int tx=px;
			cx = (int)smallPaint.measureText("M10:");
			
			String str;
			// Clamps the index to the last bar in case the data shrank.
			m_nPosPlumb = m_nPosPlumb>getDataCount()-1?getDataCount()-1:m_nPosPlumb;
			str = MathTools.longToString(m_KData.m_KPoints[m_nPosPlumb].m_nAvg5, m_KData.m_CodeInfo.m_bDecimal);
			smallPaint.setColor(Color.WHITE);
			smallPaint.setTextAlign(Paint.Align.LEFT);
			canvas.drawText("M5 "+str, x0,m_rectPriceTitle.top + addh+smallPaint.getTextSize(), smallPaint);
			
			str = MathTools.longToString(m_KData.m_KPoints[m_nPosPlumb].m_nAvg10, m_KData.m_CodeInfo.m_bDecimal);
			smallPaint.setColor(Color.YELLOW);
			smallPaint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText("M10 "+str, m_rectPrice.left+m_rectPrice.width()/2, m_rectPriceTitle.top + addh+smallPaint.getTextSize(), smallPaint);
			px=tx;
			
			
			x0 += cx;
			px -= cx;
			x0 += px;
			str = MathTools.longToString(m_KData.m_KPoints[m_nPosPlumb].m_nAvg20, m_KData.m_CodeInfo.m_bDecimal);
			smallPaint.setTextAlign(Paint.Align.RIGHT);
			smallPaint.setColor(Color.MAGENTA);
			canvas.drawText("M20 "+str, getWidth(), m_rectPriceTitle.top + addh+smallPaint.getTextSize(), smallPaint);
			x0 += cx;
		}
		
		 /**
		  * Background loop for a long press: every 200 ms it scrolls one bar while doMove holds,
		  * then updates the paint range of every indicator and volume, and repaints. Only the
		  * press x matters.
		  */
		 private class MoveThread extends Thread{
			 float x,y;
			 public MoveThread(float x, float y){
				 this.x = x;
				 this.y = y;
			 }
			 public void run(){
				while(doMove){
					// The left quarter of the view width, measured from the price area's left
					// edge, scrolls toward older bars; for example, with width 800 this zone is
					// 200 pixels wide.
					if(m_rectPrice.left<x &&x<(m_rectPrice.left + width/4)){//向左移动一根K线
						m_nPosStart--;
						// Older-bar scrolling stops at one page size back from the end of the
						// data.
						if(m_nPosStart < m_KData.m_KPoints.length - m_KData.nPageSize)
							m_nPosStart = m_KData.m_KPoints.length - m_KData.nPageSize;
					}
					if((m_rectPrice.right-width/4)<x && x<m_rectPrice.right){//向右移动一根K线
						m_nPosStart++;
						
						// Newer-bar scrolling stops where the last bar reaches the right edge.
						if (m_nPosStart > m_KData.m_KPoints.length - getLineNum())
							m_nPosStart = m_KData.m_KPoints.length - getLineNum();
					}					
					if(m_MACD!=null) {
						m_MACD.setPaintIndex(m_nPosStart, getLineNum());
					}
					if(m_KDJ!=null) {
						m_KDJ.setPaintIndex(m_nPosStart, getLineNum());
					}
					if(m_RSI!=null) {
						m_RSI.setPaintIndex(m_nPosStart, getLineNum());
					}
					if(m_BOLL!=null) {
						m_BOLL.setPaintIndex(m_nPosStart, getLineNum());
	     			}
					if(volume!=null){
						volume.setPaintIndex(m_nPosStart, getLineNum());
					}
				    repaint();
					try {
						Thread.sleep(200);
					} catch(InterruptedException e) { }		
				}
			} 
		}

		 /*
		   * 取得K线历史数据
		   */
	    public String getHistoryData(){
	    	// Returns the crosshair bar's date, formatted with getYMD, as a string.
	    	return ""+MathTools.getYMD(m_KData.m_KPoints[m_nPosPlumb].m_nDate);
	    }

}
