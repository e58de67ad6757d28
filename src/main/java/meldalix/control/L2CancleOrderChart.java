/* Outline: to be written by its owner. */
package meldalix.control;

import android.content.Context;
import android.util.AttributeSet;
import dataStructure.L2CancleOrderQueueData;

import app.baseclass.BaseControl;

public class L2CancleOrderChart extends BaseControl {
	public String title;

	public L2CancleOrderChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setData(L2CancleOrderQueueData data) {
	}
}
