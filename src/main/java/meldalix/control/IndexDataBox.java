/* Outline: to be written by its owner. */
package meldalix.control;

import android.content.Context;
import android.util.AttributeSet;
import app.baseclass.QuoteDataInterface;

import app.baseclass.BaseControl;

public class IndexDataBox extends BaseControl implements QuoteDataInterface {
	public boolean isInit;

	public IndexDataBox(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void cancleOrder() {
	}

	public void dispatch(int OrderID, Object arg) {
	}

	public void errorReport(String info) {
	}
}
