/*
 * One list cell holding its text, colours for the normal, selected and focused states, and its own
 * size. The constructor copies the caller's Paint and measures the width and height from it. draw
 * fills the background by state, draws the text, and optionally adds a bottom line or a border.
 * The position code and first-column mode are set after construction with setPos and setFirstCol.
 */
package meldalix.control.newlistctrl;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * 列表控件的一个单元格
 */
public class NewSubItem {
	public String str;
	public int strColor;//字体颜色
	public int bgColor;//背景色
	public int selBgColor;//选中行背景色
	public int selStrColor;//选中行字体颜色
	public int focusBgColor;//焦点列背景色
	public boolean isFocused;
	public boolean isSeled;
	public boolean enableFlag;//标题能否排序
	public int itemWidth;
	public int itemHeight;
	private int pos;//区域:1可移动,2固定行,3固定列,4固定角
	private int lineType = -1;//-1无线,0底线,其他为边框
	private int lineColor;
	private boolean firstCol = false;//第一列,"名称|代码"两行显示
	private Paint paint;

	public NewSubItem(String str, int strColor, int bgColor, int selBgColor, int selStrColor, int focusBgColor, Paint p) {
		this(str, strColor, bgColor, selBgColor, selStrColor, focusBgColor, false, p);
	}

	public NewSubItem(String str, int strColor, int bgColor, int selBgColor, int selStrColor, int focusBgColor,
			boolean isFocused, Paint p) {
		// A null string becomes "", so measuring here and indexOf in draw never see null.
		this.str = str == null ? "" : str;
		this.strColor = strColor;
		this.bgColor = bgColor;
		this.selBgColor = selBgColor;
		this.selStrColor = selStrColor;
		this.focusBgColor = focusBgColor;
		this.isFocused = isFocused;
		paint = new Paint(p);//私有画笔,对齐和颜色不影响列表控件的画笔
		// Width is the text width plus 10 pixels of padding on each side. Height is twice the text
		// size plus 10, enough for two lines in first-column mode.
		itemWidth = (int) p.measureText(this.str) + 20;
		itemHeight = (int) (2 * p.getTextSize()) + 10;
	}

	public void setPos(int p) {
		pos = p;
	}

	public int getPos() {
		return pos;
	}

	/**
	 * @param type 0为底部分隔线,大于0为边框
	 */
	public void setLine(int type, int color) {
		lineType = type;
		lineColor = color;
	}

	/** 标记为第一列 */
	public void setFirstCol() {
		firstCol = true;
	}

	public void draw(Canvas canvas, int x, int y) {
		// 颜色按RGB使用(忽略alpha),与原J2ME版一致
		paint.setStyle(Paint.Style.FILL);
		// Selection wins over focus, and focus over the plain background.
		if (isSeled)
			paint.setColor(0xFF000000 | selBgColor);
		else if (isFocused)
			paint.setColor(0xFF000000 | focusBgColor);
		else
			paint.setColor(0xFF000000 | bgColor);
		canvas.drawRect(x, y, x + itemWidth, y + itemHeight, paint);

		paint.setColor(0xFF000000 | (isSeled ? selStrColor : strColor));
		Paint.FontMetrics fm = paint.getFontMetrics();
		int sep = str.indexOf('|');
		// In first-column mode, a "|" splits the text into two left-aligned lines, one per half of
		// the cell. Without "|", the text stays on one line.
		if (firstCol && sep >= 0) {
			paint.setTextAlign(Paint.Align.LEFT);
			float lineH = itemHeight / 2f;
			// The baseline centres each line within its half, after a 5-pixel top inset; ascent is
			// negative, so subtracting it adds the text height.
			canvas.drawText(str.substring(0, sep), x + 10, y + 5 + (lineH - 5 - fm.descent - fm.ascent) / 2, paint);
			canvas.drawText(str.substring(sep + 1), x + 10, y + lineH + (lineH - 5 - fm.descent - fm.ascent) / 2, paint);
		} else {
			// For example, height 50 with ascent -15 and descent 4 gives a baseline at y + (50 - 4
			// + 15) / 2 = y + 30.5.
			float baseY = y + (itemHeight - fm.descent - fm.ascent) / 2;
			if (firstCol) {
				paint.setTextAlign(Paint.Align.LEFT);
				canvas.drawText(str, x + 10, baseY, paint);
			} else {
				// Columns other than the first are right-aligned 10 pixels in from the cell's
				// right edge.
				paint.setTextAlign(Paint.Align.RIGHT);
				canvas.drawText(str, x + itemWidth - 10, baseY, paint);
			}
		}

		if (lineType >= 0) {
			paint.setColor(0xFF000000 | lineColor);
			if (lineType == 0) {
				// The bottom line sits one pixel above the cell's lower edge, inside the filled
				// area.
				canvas.drawLine(x, y + itemHeight - 1, x + itemWidth, y + itemHeight - 1, paint);
			} else {
				// The border switches the paint to STROKE, and the next draw sets FILL again
				// first.
				paint.setStyle(Paint.Style.STROKE);
				canvas.drawRect(x, y, x + itemWidth - 1, y + itemHeight - 1, paint);
			}
		}
	}
}
