/*
 * Base for every test class. It routes the JVM's HTTP through the stub server and starts that
 * server once per class. Before each test it undoes what earlier tests left in the shared JVM,
 * since the app keeps state in statics, singletons and threads. startApp and open turn intents
 * into live Robolectric activities. waitUntil, waitFor and waitForStart run the main looper while
 * network threads answer. seedRegisteredUser, startToHome and reachHome build the common path to
 * the home screen.
 */
package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.AppInfo;
import galtatra.viewActivity.CodeList;
import galtatra.viewActivity.HomeViewActivity;
import galtatra.viewActivity.SystemSetActivity;
import pelvebex.PelveBex;
import pelvebex.socket.SocketTools;
import recordStore.RecordStoreManager;
import talriria.QuoteDataEng;
import stubs.StubServer;
import stubs.VersionControlStub;

/** Tests run the app in Robolectric against the stand-in servers of stubs/, as a device behind an HTTP proxy would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	/**
	 * The app's data directory under Robolectric; record.db in it is deleted before each test.
	 */
	public static final File DATA_DIR = new File("/data/data/galtatra.viewActivity");

	@BeforeClass
	public static void startStandIns() throws Exception {
		// Made before anything writes there, as the directory need not exist in a fresh run.
		DATA_DIR.mkdirs();
		// The JVM's standard proxy properties point plain-HTTP connections at the stub server's
		// host and port.
		System.setProperty("http.proxyHost", StubServer.HOST);
		System.setProperty("http.proxyPort", String.valueOf(StubServer.HTTP_PORT));
		StubServer.start();
	}

	/** Each test starts with an empty record store, as after a fresh install, and the stand-ins' own settings. */
	@Before
	public void clearRecords() {
		// Runs first because a code-list thread must finish before record.db is deleted; the store
		// is also closed so its file is not deleted while open.
		freshProcess();
		RecordStoreManager.getInstance().close();
		new File(DATA_DIR, "record.db").delete();
		StubServer.level2Users.clear();
		VersionControlStub.reset();
		// Clears the engine's current item so no refresh from an earlier test keeps posting into
		// this one.
		PelveBex.setPelveBexItem();
	}

	/**
	 * The app's statics and threads outlive a test (all test classes share one JVM): what an earlier test left is
	 * ended here, as if the app's process had started anew. A code-list load still running finishes first (it would
	 * write into the next test's qdic.db); the quote engine drops the earlier screens' orders, its refresh timer and
	 * socket; nobody is signed in to trading and no trade time-out is pending; no screen has quit.
	 */
	private static void freshProcess() {
		// Scans every live thread; each CodeList gets up to 20 s, so a hung load delays the test
		// instead of blocking it for ever.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t instanceof CodeList) {
				// An interrupt ends the wait but is re-asserted on the thread so it is not lost.
				try { t.join(20000); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
			}
		}
		QuoteDataEng.getInstance().setNull();
		QuoteDataEng.isHttpConn = true;
		SocketTools s = SocketTools.instance;
		if (s != null) {
			// The hand-closed flag is set before closeConn, so it is already in place while the
			// connection closes.
			s.isHandClosed = true;
			s.closeConn();
			s.setNull();
		}
		AppInfo.hasLogin = AppInfo.hasMarginLogin = false;
		// A pending trade time-out is cancelled before the field is cleared, so it cannot fire
		// into this test.
		if (AppInfo.disableTradeTask != null) AppInfo.disableTradeTask.cancel();
		AppInfo.disableTradeTask = null;
		AppInfo.activityName = null;
		HomeViewActivity.isExit = SystemSetActivity.isExit = false;
	}

	/** Starts the app from its launcher activity, as the device's launcher does; returns that activity. */
	protected static Activity startApp() {
		Context c = RuntimeEnvironment.getApplication();
		// The package manager's launch intent is what a device launcher sends, so the manifest
		// decides which activity opens.
		Intent i = c.getPackageManager().getLaunchIntentForPackage(c.getPackageName());
		return open(i);
	}

	/** Seeds the records of a user who registered and activated on this phone (the stand-in's first user). */
	protected static void seedRegisteredUser() {
		try {
			String[] user = VersionControlStub.firstUser();
			record(RecordStoreManager.Mobile, user[0]);
			record(RecordStoreManager.Certificate, user[1]);
		} catch (java.io.IOException e) {
			// firstUser can fail with IOException; it is rethrown unchecked so the helpers need no
			// throws clause.
			throw new RuntimeException(e);
		}
		record(RecordStoreManager.ACTIVE_USER_GUIDE, "YES");
		// With the guide marked seen and the trial set to NO, the start takes the registered-user
		// path the start tests expect.
		record(RecordStoreManager.SET_EXPERIENCE, "NO");
	}

	/** A registered user starts the app; returns the home screen's intent once the start has opened it. */
	protected static Intent startToHome() {
		seedRegisteredUser();
		Intent home = waitForStart(startApp(), 15000);
		// Any other screen, or none within 15 s, fails the test with the intent in the message.
		if (home == null || !home.getComponent().getClassName().endsWith(".HomeViewActivity")) {
			throw new AssertionError("the start did not open the home screen: " + home);
		}
		return home;
	}

	/** A registered user starts the app and reaches the home screen, created and resumed. */
	protected static <T extends Activity> T reachHome() {
		return open(startToHome());
	}

	protected static void record(String tab, String value) {
		RecordStoreManager.getInstance().insertRecord(tab, value);
	}

	/** Runs the main looper for the given time, letting stand-in answers arrive from the network threads. */
	protected static void waitFor(long millis) {
		long end = System.currentTimeMillis() + millis;
		// Bounded by wall-clock time. Each pass advances the main looper by 50 ms, then sleeps 20
		// ms of real time so network threads can post their answers. An interrupt ends the wait
		// early.
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try { Thread.sleep(20); } catch (InterruptedException e) { return; }
		}
	}

	/**
	 * Waits (up to timeout ms) until cond holds, running the main looper meanwhile. A condition that throws while the
	 * app is still at work (a table not yet made, a view not yet drawn) counts as not yet; at the timeout it throws.
	 */
	protected static boolean waitUntil(long timeout, java.util.function.BooleanSupplier cond) {
		long end = System.currentTimeMillis() + timeout;
		while (true) {
			// The deadline is read before the condition is tried, so the pass that sees it passed
			// still tries once more. With timeout 0, the first pass usually tries and waits 50 ms;
			// the next sees the deadline gone, tries again and returns false or rethrows.
			boolean last = System.currentTimeMillis() > end;
			try {
				if (cond.getAsBoolean()) return true;
			} catch (RuntimeException e) {
				if (last) throw e;
			}
			if (last) return false;
			waitFor(50);
		}
	}

	/** Waits (up to timeout ms, running the main looper) until the given activity starts another; its intent, or null. */
	protected static Intent waitForStart(Activity from, long timeout) {
		Intent[] started = new Intent[1];
		// getNextStartedActivity removes the intent it returns, so the hit is kept in a
		// one-element array the lambda can write; intents started before the call are not seen
		// again.
		waitUntil(timeout, () -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		return started[0];
	}

	/** The activity started last by the given one, created and resumed. */
	protected static <T extends Activity> T next(Activity from) {
		// Null when nothing was started, since open passes null through.
		return open(shadowOf(from).getNextStartedActivity());
	}

	/** The activity of the intent, created and resumed (null for null). */
	@SuppressWarnings("unchecked")
	protected static <T extends Activity> T open(Intent i) {
		if (i == null) return null;
		try {
			// Loads the class named in the intent's component, so the intent must be explicit; the
			// cast is unchecked, and a mismatch only shows at the caller's assignment.
			Class<T> c = (Class<T>) Class.forName(i.getComponent().getClassName());
			return org.robolectric.Robolectric.buildActivity(c, i).setup().get();
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	protected static String text(Activity a, int id) {
		// The view must be a TextView or a subclass such as EditText, as in the setter below; any
		// other view makes the cast throw.
		return ((android.widget.TextView) a.findViewById(id)).getText().toString();
	}

	protected static void text(Activity a, int id, String s) {
		((android.widget.TextView) a.findViewById(id)).setText(s);
	}

	protected static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** The alert (not a wait dialog) shown last, or null. */
	protected static android.app.AlertDialog shownAlert() {
		android.app.AlertDialog alert = null;
		// ProgressDialog extends AlertDialog, so it is excluded explicitly; of the dialogs still
		// showing, the latest in the shown list wins.
		for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs())
			if (d instanceof android.app.AlertDialog && !(d instanceof android.app.ProgressDialog) && d.isShowing()) alert = (android.app.AlertDialog) d;
		return alert;
	}
}
