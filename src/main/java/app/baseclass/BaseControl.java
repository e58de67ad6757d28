/*
 * Base for custom views whose subclasses draw in paint and report taps to the AppOper set by
 * setListener. The helpers share one Paint g, and some leave it with a new color, style or
 * anti-alias setting, so later drawing must set what it needs. Touches go through tapCell, which
 * tracks the pressed cell between down and up and repaints so subclasses can highlight it.
 */
package app.baseclass;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 自定义控件基类
 * 子类在paint中绘制,repaint可在任意线程调用
 */
public class BaseControl extends View {
	protected Paint g = new Paint();
	protected boolean landFlag = false;//横屏标志
	protected AppOper appOper;
	protected int pressCell = -1;//tapCell中按下的格子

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

	/** 可见高度: 屏幕给控件定的高度可能超出它所在的区域 */
	protected int getShowHeight() {
		View p = (View) getParent();
		// A parent height of 0 means the parent has not been laid out yet, so the view's own
		// height is used; otherwise the smaller wins, e.g. 800 inside a 600 parent gives 600.
		return p == null || p.getHeight() == 0 ? getHeight() : Math.min(getHeight(), p.getHeight());
	}

	/** 用g涂黑(0,0)-(w,h);之后g为黑色实心 */
	protected void fillBlack(Canvas canvas, int w, int h) {
		g.setColor(Color.BLACK);
		g.setStyle(Paint.Style.FILL);
		canvas.drawRect(0, 0, w, h, g);
	}

	/** 按g的字号,文字在高rowH的行中竖直居中时基线到行顶的距离 */
	protected int getTextGapY(int rowH) {
		// The cast applies before the division, so the gap is truncated. Example: rowH 30, text
		// size 20, ascent -18 gives 10/2 = 5, then 5 + 18 = 23.
		return (int) (rowH - g.getTextSize()) / 2 - g.getFontMetricsInt().ascent;
	}

	/** 用g画不抗锯齿的红色边框;之后g为红色、实心、抗锯齿 */
	protected void drawFrame(Canvas canvas, int left, int top, int right, int bottom) {
		g.setColor(Color.RED);
		g.setStyle(Paint.Style.STROKE);
		g.setAntiAlias(false);
		canvas.drawRect(left, top, right, bottom, g);
		g.setStyle(Paint.Style.FILL);
		g.setAntiAlias(true);
	}

	/**
	 * 点按格子: 按下时记下格子(pressCell)并重绘;抬起时仍在按下的格子上(index>=0)才算点击,
	 * 通知OnAction(this, action, index)
	 */
	protected boolean tapCell(MotionEvent event, int index, int action) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			pressCell = index;
			repaint();
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			// A release fires only on the same cell that was pressed, so sliding off before
			// lifting cancels; index -1, outside any cell, never fires.
			if (index >= 0 && index == pressCell && appOper != null)
				appOper.OnAction(this, action, Integer.valueOf(index));
			pressCell = -1;
			repaint();
		} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
			pressCell = -1;
			repaint();
		}
		// The View's own handling still runs; returning true keeps the rest of the gesture coming
		// to this view.
		super.onTouchEvent(event);
		return true;
	}

	// 画横向虚线,参数为虚线的起始位置,Y坐标,宽度
	public void drawPointRowLine(Canvas canvas, Paint tempP, int xStart, int y, int width) {
		for (int i = xStart; i < xStart + width; i++) {
			// Only pixels with i % 4 == 1 are drawn, giving one-pixel dots four pixels apart,
			// aligned to absolute coordinates rather than to xStart.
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
