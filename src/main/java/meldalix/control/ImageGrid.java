/* Outline: to be written by its owner. */
package meldalix.control;

import android.content.Context;
import android.util.AttributeSet;
import android.graphics.Bitmap;

import app.baseclass.BaseControl;

public class ImageGrid extends BaseControl {

	public ImageGrid(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void initIamge(Bitmap[] bmps) {
	}
}
