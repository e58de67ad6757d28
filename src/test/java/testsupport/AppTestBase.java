package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import recordStore.RecordStoreManager;
import stubs.StubServer;

/** Tests run the app in Robolectric against the stand-in servers of stubs/, as a device behind an HTTP proxy would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	public static final File DATA_DIR = new File("/data/data/galtatra.viewActivity");

	@BeforeClass
	public static void startStandIns() throws Exception {
		DATA_DIR.mkdirs();
		System.setProperty("http.proxyHost", StubServer.HOST);
		System.setProperty("http.proxyPort", String.valueOf(StubServer.HTTP_PORT));
		StubServer.start();
	}

	/** Each test starts with an empty record store, as after a fresh install. */
	@Before
	public void clearRecords() {
		RecordStoreManager.getInstance().close();
		new File(DATA_DIR, "record.db").delete();
		StubServer.level2Users.clear();
	}

	protected static void record(String tab, String value) {
		RecordStoreManager.getInstance().insertRecord(tab, value);
	}

	/** Runs the main looper for the given time, letting stand-in answers arrive from the network threads. */
	protected static void waitFor(long millis) {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try { Thread.sleep(20); } catch (InterruptedException e) { return; }
		}
	}

	/** Waits (up to timeout ms) until cond holds, running the main looper meanwhile. */
	protected static boolean waitUntil(long timeout, java.util.function.BooleanSupplier cond) {
		long end = System.currentTimeMillis() + timeout;
		while (!cond.getAsBoolean()) {
			if (System.currentTimeMillis() > end) return false;
			waitFor(50);
		}
		return true;
	}

	/** The activity started last by the given one, created and resumed. */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T next(Activity from) {
		android.content.Intent i = shadowOf(from).getNextStartedActivity();
		if (i == null) return null;
		try {
			Class<T> c = (Class<T>) Class.forName(i.getComponent().getClassName());
			return org.robolectric.Robolectric.buildActivity(c, i).setup().get();
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}
}
