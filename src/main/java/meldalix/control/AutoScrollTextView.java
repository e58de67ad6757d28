/*
 * Draws its own text at an x offset that run moves one pixel left every delay milliseconds,
 * rescheduling itself while isStarting is true. init snapshots the text, width and paint, so call
 * it after setting the text; until then onDraw draws nothing. Touches map the x position back to
 * an entry of strs, which must match the displayed text.
 */
package meldalix.control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.TextView;

import app.baseclass.AppOper;

import java.util.Vector;

/**
 * 跑马灯: 文字从右向左循环滚动
 * addStr加入的各项首尾相接组成setText的文字; 点击某项: OnAction(null, 4, 该项序号)
 */
public class AutoScrollTextView extends TextView implements Runnable {
	private AppOper appOper;
	private Vector<String> strs = new Vector<String>();//跑马灯各项
	private String text = "";
	private Paint paint;
	private float textLength = 0f;//文字长度
	private float viewWidth = 0f;
	private float step = 0f;//文字已移动的距离
	private float y = 0f;
	private boolean isStarting = false;
	private final int delay = 30;//滚动间隔(毫秒)

	public AutoScrollTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setListener(AppOper listener) {
		appOper = listener;
	}

	/**
	 * 量取文字,从控件右边开始滚动
	 */
	public void init(WindowManager windowManager) {
		paint = getPaint();
		paint.setColor(getCurrentTextColor());
		text = getText().toString();
		textLength = paint.measureText(text);
		viewWidth = getWidth();
		// Width is 0 before layout, so the display width stands in.
		if (viewWidth == 0 && windowManager != null)
			viewWidth = windowManager.getDefaultDisplay().getWidth();
		step = 0f;
	}

	public void startScroll() {
		// The guard stops a second call from posting a parallel callback that would double the
		// speed.
		if (!isStarting) {
			isStarting = true;
			postDelayed(this, delay);
		}
	}

	public void stopScroll() {
		isStarting = false;
		removeCallbacks(this);
	}

	public void clearStr() {
		strs.removeAllElements();
	}

	public void addStr(String s) {
		strs.add(s);
	}

	public void run() {
		if (!isStarting)
			return;
		step += 1f;
		// 文字全部移出左边后从右边重新开始
		if (step > viewWidth + textLength)
			step = 0f;
		invalidate();
		postDelayed(this, delay);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops the ticks so a detached view does not keep rescheduling itself.
		stopScroll();
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (paint == null)
			return;
		// Ascent is negative, so subtracting ascent and descent and halving places the text's box
		// at the vertical center.
		y = (getHeight() - paint.ascent() - paint.descent()) / 2;
		canvas.drawText(text, viewWidth - step, y, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN && paint != null) {
			// 点击位置在文字中的偏移,逐项累加长度找出所在的项
			float pos = event.getX() - (viewWidth - step);
			float end = 0f;
			for (int i = 0; pos >= 0 && i < strs.size(); i++) {
				end += paint.measureText(strs.elementAt(i));
				// e.g. items 100 and 80 px wide with offset 130 select item 1.
				if (pos < end) {
					if (appOper != null)
						appOper.OnAction(null, 4, Integer.valueOf(i));
					break;
				}
			}
		}
		// Always consumes the touch, so TextView's own touch handling never runs.
		return true;
	}
}
