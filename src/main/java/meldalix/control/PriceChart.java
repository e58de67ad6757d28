/* Outline: to be written by its owner. */
package meldalix.control;

import android.content.Context;
import android.util.AttributeSet;
import dataStructure.PriceData;

import app.baseclass.BaseControl;

public class PriceChart extends BaseControl {

	public PriceChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setLeftPriceWid(int wid) {
	}

	public void setData(PriceData data) {
	}
}
