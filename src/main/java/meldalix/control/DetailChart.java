/* Outline: to be written by its owner. */
package meldalix.control;

import android.content.Context;
import android.util.AttributeSet;
import dataStructure.DetailedData;

import app.baseclass.BaseControl;

public class DetailChart extends BaseControl {

	public DetailChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public int getPageLines() {
		return 0;
	}

	public int getTotalSise() {
		return 0;
	}

	public void setData(DetailedData data) {
	}
}
