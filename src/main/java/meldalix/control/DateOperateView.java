/*
 * Horizontal row of a label and a clickable date text. The date is kept as year, zero-based month
 * and day, and is rendered both for display and as a compact request string. A click only calls
 * the listener given to init; only setDate changes the date.
 */
package meldalix.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import util.StringTools;

import java.util.Calendar;

/**
 * 日期行:标签 + 日期(点击弹出日期选择),默认为今天
 */
public class DateOperateView extends LinearLayout {
	private TextView labelView;
	private TextView dateView;
	private int year, month, day;// month从0开始

	public DateOperateView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		labelView = new TextView(context);
		dateView = new TextView(context);
		dateView.setClickable(true);
		dateView.setTextColor(0xFFFFCC00);
		addView(labelView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		// Zero width with weight 1 lets the date take the remaining space.
		addView(dateView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		Calendar c = Calendar.getInstance();
		// Calendar.MONTH is zero-based, matching the stored month.
		setDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
	}

	/**
	 * 设置标签和点击日期时的动作
	 */
	public void init(String label, View.OnClickListener listener) {
		labelView.setText(label);
		dateView.setOnClickListener(listener);
	}

	public void setDate(int year, int month, int day) {
		this.year = year;
		this.month = month;
		this.day = day;
		// Adds 1 to the month and formats month and day to width 2, so month 0 shows as the first
		// month.
		dateView.setText(year + "-" + StringTools.intToString(month + 1, 2) + "-" + StringTools.intToString(day, 2));
	}

	public int getYear() {
		return year;
	}

	public int getMonth() {
		return month;
	}

	public int getDay() {
		return day;
	}

	/**
	 * 发给服务器的日期,yyyyMMdd
	 */
	public String getDate() {
		// Same values with no separators, in the yyyyMMdd form the server takes.
		return year + StringTools.intToString(month + 1, 2) + StringTools.intToString(day, 2);
	}
}
