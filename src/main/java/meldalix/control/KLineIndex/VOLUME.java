/*
 * Draws volume bars for a window of chart bars, with right-aligned volume labels on a scale area.
 * paint recomputes first: calc fixes the window from the chart's line count, finds the largest
 * volume in it and turns that into evenly spaced scale values. DrawChart sizes each bar against
 * the top scale value and colours it rise or fall. Any exception in paint is printed and the rest
 * of that paint is skipped.
 */
package meldalix.control.KLineIndex;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import app.AppInfo;
import app.ColorTools;

import dataStructure.KData;

import meldalix.control.KLine;

import util.MathFP;
import util.MathTools;

public class VOLUME{

	private KLine m_KChart;
	private KData m_KData;
	
	Paint paint = new Paint();

	private int  m_nVolumeLineNum= 3;
	/**
	 * Index 0 holds the window's largest volume and the last index holds zero.
	 */
	private long[] ScalesOfVolume = new long[m_nVolumeLineNum];
	private Rect m_rectScales = new Rect();
	private Rect m_rect = new Rect();
	//画线的起点和长度。
	private int startPos = -1;
	private int length = -1;

	public VOLUME(KLine mKChart){
		m_KChart = mKChart;
	}
	public void setRect(Rect rect, Rect scales){
		m_rect = rect;
		m_rectScales = scales;
	}
	public void setPaintIndex(int startPos, int length ){
		this.startPos = startPos;
		this.length = length;
	}
	public void paint(Canvas canvas) {
		try
		{
			calc();
			paint.setAntiAlias(true);
			paint.setTextSize(AppInfo.SIZE_SMALL);
			DrawChart(canvas);
			DrawScalesOfVolume(canvas);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void setTheme(){
		
	}
	private void DrawChart(Canvas canvas){
		if(m_KData == null){
			System.out.println("ERROR DrawChart kChart is NULL");
			return;
		}
		if(length <= 0)
			return;
		int x0,y,h;

		int nLineWidth = m_KChart.getLineWidth();
		int ww = nLineWidth + 1;//每一个矩形的宽度（包括空隙）。
		int w = (nLineWidth+1)/2;//每一的矩形的一半宽度 
		int left = m_rect.left;
		// Stops at the data end, so a short final page draws fewer bars.
		for(int i=startPos; i<startPos+length && i<m_KData.m_KPoints.length; i++){
			int xCenter = (i-startPos) * ww + left + w;
			//Scale 坐标系下的交易量高度。
			h = (int) MathTools.getScalePos(m_KData.m_KPoints[i].m_nVol,
					ScalesOfVolume[0],m_rect.height()-2);
			y = m_rect.bottom - h;
			// Keeps the bar top at least two pixels above the bottom edge.
			if( y>= m_rect.bottom-1 )
				y = m_rect.bottom - 2; 
			
			x0 = (i-startPos) * ww + left + 1;

			Rect bar = new Rect(x0,y,x0+nLineWidth,y+h);
			int nPreColse;
			if (i > 0)
				nPreColse = m_KData.m_KPoints[i-1].m_nCur;
			else
				nPreColse = m_KData.m_KPoints[i].m_nCur;
			// A bar counts as rising when close is at least open and either close is not below the
			// previous close or close differs from open; a flat bar below the previous close
			// counts as falling. Rising bars are outlined, falling ones filled.
			if (m_KData.m_KPoints[i].m_nCur >= m_KData.m_KPoints[i].m_nOpen 
					&& (m_KData.m_KPoints[i].m_nCur >= nPreColse || m_KData.m_KPoints[i].m_nCur != m_KData.m_KPoints[i].m_nOpen) ) {
		        // 涨
				paint.setStyle(Paint.Style.STROKE);
				paint.setColor(ColorTools.getUpColor());
				paint.setAntiAlias(false);
				canvas.drawRect(bar, paint);
			} else {
		        // 跌
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(ColorTools.getDownColor());
				paint.setAntiAlias(false);
				canvas.drawRect(bar, paint);
			}
		}
	}
	private void DrawScalesOfVolume(Canvas canvas) {
		if(m_KChart == null){
			System.out.println("ERROR DrawScalesOfVolume kChart is NULL");
			return;
		}
		int h;
		int y0 = m_rectScales.top ;
		int y;
		//奇数刻度上移半个字高，使文字居中于刻度线。
		for(int i=0; i<m_nVolumeLineNum-1;i++){
			h = (int) MathTools.getScalePos(i, m_nVolumeLineNum-1,m_rectScales.height());
			y = y0 + h+2;
			if (i%2>0) {
				y = (int) (y - paint.getTextSize()/2);
			}
			String str = MathTools.longToString(ScalesOfVolume[i]);
			paint.setTextAlign(Paint.Align.RIGHT);
			paint.setColor(0xff008bf8); //蓝色
			paint.setAntiAlias(true);
			canvas.drawText(str, m_rectScales.right, y + paint.getTextSize() , paint);
		}
	}
	public void setData(KLine kChart){
		m_KChart = kChart;
		calc();
	}
	private void calc(){
		if(m_KChart == null)
			return;
		m_KData = m_KChart.getKData();
		// Length is reset to the chart's line count when unset or when bars were appended.
		if (length <= 0 || (m_KData != null && m_KData.appendLength > 0)) {
			length = m_KChart.getLineNum();
		}
		if(length <= 0)
			return;
		if (m_KData != null && m_KData.m_KPoints != null && (startPos < 0 || m_KData.appendLength >0)) {
			startPos = Math.max(0, m_KData.m_KPoints.length - m_KChart.getLineNum());
		}

		if(startPos >= 0){
		    // 初始化最大交易量。
			long MaxVolume = m_KData.m_KPoints[startPos].m_nVol;
			
			for(int i=startPos; i<startPos + length; i++){
				try{
					long maxVol = m_KData.m_KPoints[i].m_nVol;
					if(maxVol > MaxVolume){
						MaxVolume = maxVol;
					}
				}catch (Exception e) {
					System.out.println("Volume Exception m_KData.m_KPoints length is:["+m_KData.m_KPoints.length+"]i is:["+i+"]startPos is:["+startPos+"]length is:["+length+"]");
				}
			}
			// Scale values are max/(count-1) times i, stored in reverse; e.g. a max of 9000 with
			// three lines gives 9000, 4500, 0, less any MathFP rounding.
			long mMaxVolume = MathFP.toFP(MaxVolume);
			long mvLineNL = MathFP.toFP(m_nVolumeLineNum-1);
			for (int i=0; i<m_nVolumeLineNum; i++){
				ScalesOfVolume[m_nVolumeLineNum-i-1] =
					MathFP.toLong(MathFP.mul(MathFP.div(mMaxVolume, mvLineNL), MathFP.toFP(i)));

			}
		}
	}
	/**
	 * Makes the next calc choose the last page again.
	 */
	public void initStartPos(){
		startPos = -1;
		length = -1;
	}
	
}
