/*
 * A waiting screen that draws a text bitmap, a progress track with a moving point marker, and a
 * button bitmap labelled with one of the infos messages. A thread started in the constructor
 * advances tep every 100 ms and repaints, until isRepaint is cleared or the thread is interrupted.
 */
package meldalix.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import app.AppInfo;
import app.baseclass.BaseControl;

import galtatra.viewActivity.R;

public class WaitControl extends BaseControl implements Runnable{
	int ponit_wid = 0;
	public boolean isRepaint = true;
	int tep = 0;
	/**
	 * Index into infos, so only 0 and 1 are valid.
	 */
	public int infoIndex = 0;
	String[] infos = new String[]{
		"手机初始化","连接服务器"
	};
	Bitmap ditu,zi,lable,point,btn_bg;
	public WaitControl(Context context, AttributeSet attrs) {
		super(context, attrs);
		ditu = BitmapFactory.decodeResource(getResources(),R.drawable.wait_ditu);
		zi = BitmapFactory.decodeResource(getResources(),R.drawable.wait_zi);
		lable = BitmapFactory.decodeResource(getResources(),R.drawable.wait_lable);
		point = BitmapFactory.decodeResource(getResources(),R.drawable.wait_point);
		ponit_wid = point.getWidth();
		btn_bg = BitmapFactory.decodeResource(getResources(), R.drawable.wait_btn);
		infoIndex = 0 ;		
		new Thread(this).start();
	}

	@Override
	public void paint(Canvas canvas) {
		super.paint(canvas);
		int y = 0;
		if(landFlag){
			y = this.getHeight() >> 3;
		}
		// The track and the marker sit at three quarters of the height.
		y = this.getHeight()/4*3;
		canvas.drawBitmap(zi, (this.getWidth()-zi.getWidth())/2, (this.getHeight()/4*3-zi.getHeight())/2, g);
		
		g.setAntiAlias(false);
		g.setStyle(Paint.Style.FILL);            
		g.setColor(0x88452903);
		canvas.drawRect(10, y, 20+1, y+2, g);
		g.setColor(0xFF452903);
		// The bar grows from x 20 to 20 + tep, with the point bitmap at its end.
		canvas.drawRect(20, y, tep+20, y+2, g);
		canvas.drawBitmap(point, tep+20 , getHeight()/4*3 - (point.getHeight()-2)/2, g);
		canvas.drawBitmap(btn_bg, (this.getWidth()-btn_bg.getWidth())/2, getHeight()/4*3+15, g);
		
		g.setTextSize(AppInfo.SIZE_MEDIUM);
		g.setColor(0xffffffff);
		g.setAntiAlias(true);
		g.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(infos[infoIndex],  
				this.getWidth()/2, 
				getHeight()/4*3+13+(btn_bg.getHeight()-AppInfo.SIZE_MEDIUM)/2 + AppInfo.SIZE_MEDIUM,g);
	}

	@Override
	public void run() {
		while(isRepaint){
			try {
				Thread.sleep(100);
				tep++;
				// tep wraps to 0 once it passes width - 10 - point width; width 320 with a
				// 20-pixel point gives a sweep of 291 steps, about 29 seconds.
				if(tep>this.getWidth()-10-ponit_wid){
					tep = 0;
				}
				repaint();
			} catch (InterruptedException e) {
				e.printStackTrace();
				isRepaint = false;
			}
		}
	}
}
