package margin;

import org.junit.Test;

public class ScratchTest extends MarginTestBase {
	@Test
	public void t() {
		long t0 = System.currentTimeMillis();
		Object h = login();
		System.out.println("DBG home=" + h + " t=" + (System.currentTimeMillis() - t0) + " alert=" + (shownAlert() == null ? null : org.robolectric.Shadows.shadowOf(shownAlert()).getMessage()));
	}
}
