/* Outline: to be written by its owner. */
package meldalix.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.WindowManager;
import android.widget.TextView;

import app.baseclass.AppOper;

public class AutoScrollTextView extends TextView {
	public AutoScrollTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setListener(AppOper listener) {
	}

	public void init(WindowManager windowManager) {
	}

	public void startScroll() {
	}

	public void clearStr() {
	}

	public void addStr(String s) {
	}
}
