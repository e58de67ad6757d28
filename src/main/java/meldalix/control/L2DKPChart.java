/* Outline: to be written by its owner. */
package meldalix.control;

import android.content.Context;
import android.util.AttributeSet;
import dataStructure.L2TransStatData;

import app.baseclass.BaseControl;

public class L2DKPChart extends BaseControl {

	public L2DKPChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPeiChartAreaWid(int wid) {
	}

	public void setData(L2TransStatData data) {
	}
}
