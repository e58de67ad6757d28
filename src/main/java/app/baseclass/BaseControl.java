package app.baseclass;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 自定义控件基类
 * 子类在paint中绘制,repaint可在任意线程调用
 */
public class BaseControl extends View {
	protected Paint g = new Paint();
	protected boolean landFlag = false;//横屏标志
	protected AppOper appOper;

	public BaseControl(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		paint(canvas);
	}

	public void paint(Canvas canvas) {
	}

	/** 重绘,可在非UI线程调用 */
	public void repaint() {
		postInvalidate();
	}

	public void setListener(AppOper listener) {
		appOper = listener;
	}

	public void setScreenLandFlag(boolean flag) {
		landFlag = flag;
		repaint();
	}

	// 画横向虚线,参数为虚线的起始位置,Y坐标,宽度
	public void drawPointRowLine(Canvas canvas, Paint tempP, int xStart, int y, int width) {
		for (int i = xStart; i < xStart + width; i++) {
			if (i % 4 == 1) {
				canvas.drawLine(i, y, i + 1, y, tempP);
			}
		}
	}

	// 画纵向虚线,参数为X坐标,虚线的起始位置,高度
	public void drawPointColLine(Canvas canvas, Paint tempP, int x, int yStart, int height) {
		for (int i = yStart; i < yStart + height; i++) {
			if (i % 4 == 1) {
				canvas.drawLine(x, i, x, i + 1, tempP);
			}
		}
	}
}
