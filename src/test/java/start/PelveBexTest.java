/*
 * Runs the PelveBex request engine against loopback HTTP servers made in each test (port 0 lets
 * the system pick a free port) and, last, against the shared instance and the app's server
 * address. Each item carries a Rec, which logs every callback as a string. A test can then assert
 * the exact order of data, timeOut, cancel and error calls the engine made for that item.
 */
package start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import pelvebex.PelveBex;
import pelvebex.PelveBexItem;
import pelvebex.ReceiveData;
import testsupport.AppTestBase;

/** The HTTP engine's rules: cancel only what is still in flight; auto refresh re-posts the current item until it is cleared. */
public class PelveBexTest extends AppTestBase {
	/**
	 * Callbacks arrive on the engine's threads while the test thread polls and reads got, hence
	 * the thread-safe list; data is logged as its text, the other callbacks by name.
	 */
	static class Rec implements ReceiveData {
		final List<String> got = new CopyOnWriteArrayList<>();
		public void receiveData(byte[] data) { got.add(new String(data)); }
		public void timeOut() { got.add("timeOut"); }
		public void cancel() { got.add("cancel"); }
		public void error() { got.add("error"); }
	}

	@Test
	public void replacingCancelsTheItemInFlightButNotOneAnswered() throws Exception {
		HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 5);
		slow.createContext("/", ex -> {
			byte[] body = ex.getRequestBody().readAllBytes();
			// Bodies longer than 4 bytes wait 3000 ms: "slow!" (5 bytes) hangs, while "ok" (2
			// bytes) is echoed at once.
			try { Thread.sleep(body.length > 4 ? 3000 : 0); } catch (InterruptedException e) { }
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		slow.start();
		try {
			String url = "http://127.0.0.1:" + slow.getAddress().getPort() + "/x";
			PelveBex eng = new PelveBex();
			Rec a = new Rec(), b = new Rec();
			eng.setPelveBexItem(new PelveBexItem(a, url, "slow!".getBytes(), false));
			// Gives the slow post time to reach the server, so the first item is really in flight
			// when it is replaced.
			Thread.sleep(300);
			PelveBexItem fast = new PelveBexItem(b, url, "ok".getBytes(), false);
			eng.setPelveBexItem(fast);
			assertTrue(waitUntil(3000, () -> !b.got.isEmpty()));
			assertEquals(fast, eng.ITEM);
			eng.setPelveBexItem(null);
			// Outlasts the slow server's 3000 ms delay, so a late answer for the first item would
			// be logged by now; only its cancel is. Clearing the already answered fast item added
			// no cancel to b.
			Thread.sleep(3500);
			assertEquals(List.of("cancel"), a.got);
			assertEquals(List.of("ok"), b.got);
		} finally {
			slow.stop(0);
		}
	}

	@Test
	public void aFailedAnswerDoesNotStopTheRefresh() throws Exception {
		AtomicInteger posts = new AtomicInteger();
		HttpServer flaky = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 5);
		flaky.createContext("/", ex -> {
			ex.getRequestBody().readAllBytes();
			// Only the first post gets 500 and every later one 200, so a refresh that stopped
			// after the failure would never log "ok".
			ex.sendResponseHeaders(posts.getAndIncrement() == 0 ? 500 : 200, 2);
			ex.getResponseBody().write("ok".getBytes());
			ex.close();
		});
		flaky.start();
		try {
			Rec r = new Rec();
			PelveBex eng = new PelveBex();
			eng.setAutoRefreshTime(1);
			eng.setPelveBexItem(new PelveBexItem(r, "http://127.0.0.1:" + flaky.getAddress().getPort() + "/x", "a".getBytes(), false));
			assertTrue(waitUntil(3500, () -> r.got.size() >= 2));
			eng.setPelveBexItem(null);
			// Checks just the first two entries, as more refreshes may have landed before the item
			// was cleared.
			assertEquals(List.of("error", "ok"), r.got.subList(0, 2));
		} finally {
			flaky.stop(0);
		}
	}

	@Test
	public void autoRefreshRepostsUntilTheItemIsCleared() throws Exception {
		Rec r = new Rec();
		PelveBexItem item = new PelveBexItem(r, "http://127.0.0.1:8088/qsactivate", "mobile=1".getBytes(), false);
		PelveBex.getInstance().setPelveBexItem(item);
		assertTrue(waitUntil(3000, () -> r.got.size() == 1));
		// The item was built without auto refresh; setting a refresh time on the engine turns it
		// on for the current item, as the next assertion shows.
		PelveBex.getInstance().setAutoRefreshTime(1);
		assertTrue(item.isAutoRefresh());
		assertTrue(waitUntil(2500, () -> r.got.size() >= 3));
		PelveBex.setPelveBexItem();
		int n = r.got.size();
		// No new entries during this pause show that the refresh ended with the clear.
		Thread.sleep(1500);
		assertEquals(n, r.got.size());
		assertTrue(r.got.get(0).contains("<retcode>0</retcode>"));
	}
}
