/*
 * Lays out the given bitmaps as a grid of equal cells, draws each one with its name from the
 * home_shortcut_names string array beneath it, and maps a touch to a cell index. initIamge
 * supplies the bitmaps, and their count alone sets the grid: landscape uses one row holding all of
 * them, portrait uses two rows. getCell is the only place cell rectangles are computed, so
 * painting and hit-testing always agree. The highlighted cell is whichever index pressCell holds.
 */
package meldalix.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;

import app.AppInfo;
import app.baseclass.BaseControl;
import galtatra.viewActivity.R;

/**
 * 首页快捷栏: 8个图标,竖屏2行4列,横屏1行8列
 * 点击第i个图标: OnAction(this, 1, i)
 */
public class ImageGrid extends BaseControl {
	/**
	 * Starts empty, so paint and hit-testing do nothing until initIamge is called.
	 */
	private Bitmap[] bmps = new Bitmap[0];
	private String[] names;

	public ImageGrid(Context context, AttributeSet attrs) {
		super(context, attrs);
		names = context.getResources().getStringArray(R.array.home_shortcut_names);
		g.setAntiAlias(true);
	}

	public void initIamge(Bitmap[] bmps) {
		this.bmps = bmps;
	}

	private int getCols() {
		// Portrait rounds up so an odd count still fits: 7 icons give 4 columns, leaving the last
		// cell of row 2 empty.
		return landFlag ? bmps.length : (bmps.length + 1) / 2;
	}

	private Rect getCell(int i) {
		int cols = getCols();
		int rows = landFlag ? 1 : 2;
		// Only reached when bmps is non-empty, so cols is at least 1 here.
		int w = getWidth() / cols;
		int h = getHeight() / rows;
		int x = (i % cols) * w;
		int y = (i / cols) * h;
		return new Rect(x, y, x + w, y + h);
	}

	private int getIndex(float x, float y) {
		for (int i = 0; i < bmps.length; i++) {
			if (getCell(i).contains((int) x, (int) y))
				return i;
		}
		return -1;
	}

	@Override
	public void paint(Canvas canvas) {
		try {
			fillBlack(canvas, getWidth(), getHeight());
			for (int i = 0; i < bmps.length; i++) {
				Rect r = getCell(i);
				if (i == pressCell) {
					g.setColor(0xFF431C00);
					canvas.drawRect(r, g);
				}
				// 图标在格子上部居中,名称在下
				int textH = AppInfo.SIZE_SMALL + 4;
				// The icon is square, sized to what remains of the cell after the text band, minus
				// 4. For example, a 100x120 cell with SIZE_SMALL 20 gives min(100, 96) - 4 = 92.
				int side = Math.min(r.width(), r.height() - textH) - 4;
				if (bmps[i] != null && side > 0) {
					int left = r.centerX() - side / 2;
					int top = r.top + 2;
					canvas.drawBitmap(bmps[i], null, new Rect(left, top, left + side, top + side), g);
				}
				if (names != null && i < names.length) {
					// 格子窄时缩小字体,名称不超出格子
					g.setTextSize(Math.min(AppInfo.SIZE_SMALL, r.width() / Math.max(names[i].length(), 1)));
					g.setColor(Color.WHITE);
					float tw = g.measureText(names[i]);
					canvas.drawText(names[i], r.centerX() - tw / 2, r.bottom - 4, g);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch outside every cell yields index -1.
		return tapCell(event, getIndex(event.getX(), event.getY()), 1);
	}
}
