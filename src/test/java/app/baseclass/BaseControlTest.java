/*
 * Starts an activity showing an anonymous BaseControl whose paint counts calls, calls repaint on a
 * separate thread and runs the main looper, then checks that the view was invalidated and that
 * drawing it calls paint.
 */
package app.baseclass;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Canvas;
import android.os.Looper;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Robolectric smoke: a control repainted from a worker thread is drawn through paint() on the UI thread. */
@RunWith(RobolectricTestRunner.class)
public class BaseControlTest {
	@Test
	public void repaintFromAWorkerThreadReachesPaint() throws Exception {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		final AtomicInteger painted = new AtomicInteger();
		final BaseControl c = new BaseControl(a, null) {
			@Override
			public void paint(Canvas canvas) {
				painted.incrementAndGet();
			}
		};
		a.setContentView(c);
		shadowOf(Looper.getMainLooper()).idle();
		// Clears the invalidation left by the first layout, so the later check sees only the one
		// from repaint.
		shadowOf(c).clearWasInvalidated();
		Thread t = new Thread(c::repaint);
		t.start();
		t.join();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(c).wasInvalidated());
		// Resets the count so only the explicit draw is measured.
		painted.set(0);
		c.draw(new Canvas(android.graphics.Bitmap.createBitmap(10, 10, android.graphics.Bitmap.Config.ARGB_8888)));
		assertTrue(painted.get() > 0);
	}
}
