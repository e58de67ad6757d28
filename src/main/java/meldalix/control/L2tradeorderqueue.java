/* Outline: to be written by its owner. */
package meldalix.control;

import android.content.Context;
import android.util.AttributeSet;
import dataStructure.DetailedData;
import dataStructure.L2LastNTrancData;
import dataStructure.L2LastTradeOrderQueueData;

import app.baseclass.BaseControl;

public class L2tradeorderqueue extends BaseControl {

	public L2tradeorderqueue(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setM_iNTranceWid(int wid) {
	}

	public void setData(DetailedData data) {
	}

	public void setData(L2LastNTrancData data) {
	}

	public void setData(L2LastTradeOrderQueueData data) {
	}
}
