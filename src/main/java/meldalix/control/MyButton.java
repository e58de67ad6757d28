/*
 * Draws a button-like control: a background bitmap with a centered brown label. setBtnString
 * stores the label and widens the bitmap to fit the text plus 12px on each side; it should be
 * called before the first paint, which draws btn_String.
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

/**
 * 简单的自定义控件(模仿了Button的效果)
 *
 */

public class MyButton extends BaseControl{

	private String btn_String;
	private Bitmap btn_bg;
	private final int gayX = 12;//偏移量.

	public MyButton(Context context,AttributeSet attrs) {
		super(context,attrs);
		g.setAntiAlias(true);
		g.setTextSize(AppInfo.SIZE_MEDIUM);
		btn_bg = BitmapFactory.decodeResource(getResources(), R.drawable.button_bg);

	}

	/**
	 * @param ss
	 *  把要显示的的字符串传进来，让按钮先把纹理图变大.
	 */
	public void setBtnString(String ss){
		btn_String = ss;
		// For example 80px text needs 104px; the bitmap is only ever stretched, never shrunk, so
		// its width grows to the widest label set.
		int temp = (int)g.measureText(ss)+gayX*2;
		if(temp>btn_bg.getWidth()){
			btn_bg = Bitmap.createScaledBitmap(btn_bg, temp, btn_bg.getHeight(), true);
		}
	}

	@Override
	public void paint(Canvas canvas) {
		super.paint(canvas);
		canvas.drawBitmap(btn_bg, 0f, 0f, g);
		g.setColor(0xff783800);//字体颜色
		g.setTextAlign(Paint.Align.CENTER);
		// The label is centered horizontally on the bitmap, and its baseline places medium-size
		// text vertically centered, raised by 2px.
		canvas.drawText(
				btn_String, 
				btn_bg.getWidth()/2, 
				(btn_bg.getHeight()-AppInfo.SIZE_MEDIUM)/2-g.getFontMetrics().ascent-2, 
				g);
		
	}
}
