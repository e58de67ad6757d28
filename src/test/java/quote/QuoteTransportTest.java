/*
 * Tests the QuoteDataEng singleton against the stub quote server. A Screen stands for a quote
 * screen and collects the engine's dispatch and errorReport callbacks. Before each test the quote
 * address is pointed at the local stub on port 8088 and the user id is set. After each test the
 * engine is reset and HTTP mode restored, so no order or connection mode carries over to the next
 * test.
 */
package quote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;
import app.AppInfo;
import app.baseclass.QuoteDataInterface;
import dataStructure.DetailedData;
import dataStructure.L2LastNTrancData;
import dataStructure.L2LastTradeOrderQueueData;
import galtatra.viewActivity.R;
import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.List;
import java.util.TimerTask;
import meldalix.quoteActivity.PriceChartActivity;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import pelvebex.socket.SocketTools;
import stubs.QuoteStub;
import stubs.StubServer;
import talriria.QuoteDataEng;
import testsupport.AppTestBase;

/** Quote requests go out as the screens send them and come back through dispatch / errorReport. */
public class QuoteTransportTest extends AppTestBase {
	/** Stands for a quote screen: keeps what QuoteDataEng hands it. */
	static class Screen implements QuoteDataInterface {
		/**
		 * These lists are copy-on-write because the engine adds to them from its own threads while
		 * the test thread polls them in waitUntil.
		 */
		final List<Object> data = new CopyOnWriteArrayList<>();
		final List<String> errors = new CopyOnWriteArrayList<>();
		public void dispatch(int orderID, Object arg) { data.add(arg); }
		public void errorReport(String info) { errors.add(info); }
	}

	@Before
	public void station() {
		AppInfo.ADD_Quote = "http://127.0.0.1:8088/v2cnservice?";
		AppInfo.userid = "10001";
	}

	@After
	public void close() {
		// setNull drops the engine and its orders. isHttpConn is set back to true because one test
		// switches it to the socket.
		QuoteDataEng.getInstance().setNull();
		QuoteDataEng.isHttpConn = true;
	}

	private static String priceScreenTitle(String code, byte market) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), PriceChartActivity.class);
		i.putExtra("stkCode", code);
		i.putExtra("stkMarketID", market);
		i.putExtra("stkName", "");
		Activity price = open(i);
		TextView title = price.findViewById(R.id.TitleText);
		// The title starts with a space until the quote arrives and fills in the name. The wait's
		// outcome is not checked, so a timeout shows up as a mismatched title in the caller's
		// assert.
		waitUntil(15000, () -> !title.getText().toString().startsWith(" "));
		return title.getText().toString();
	}

	@Test
	public void priceScreenGetsItsQuoteOverHttpAndOverTheSocket() {
		reachHome();
		assertEquals("招商银行 600036", priceScreenTitle("600036", (byte) 1));
		// With isHttpConn false the next request goes through SocketTools, and afterwards the
		// socket must report that it is connected.
		QuoteDataEng.isHttpConn = false; // as version control's <ConnectionType>net</ConnectionType> sets it
		assertEquals("上证指数 1A0001", priceScreenTitle("1A0001", (byte) 1));
		assertTrue(SocketTools.instance.isOK());
	}

	/** In trading hours the HTTP timer sends the refreshed orders again, also behind one that is not refreshed. */
	@Test
	public void theTimerResendsRefreshedOrdersBehindOthers() throws Exception {
		Calendar now = Calendar.getInstance();
		// Shifts the app's clock so it reads 10:00 and falls in trading hours. For example, at
		// 14:30 the offset is 600 − 870 = −270 minutes.
		AppInfo.m_iOffsetMinute = 600 - now.get(Calendar.HOUR_OF_DAY) * 60 - now.get(Calendar.MINUTE); // 10:00
		try {
			Screen server = new Screen(), list = new Screen();
			QuoteDataEng eng = QuoteDataEng.getInstance();
			// The server-id order is added first and is not refreshed. The index list order comes
			// after it and is refreshed, which is the case the timer must still resend.
			eng.addServerIdOrder(server, eng.getOrderID());
			eng.addHSIndexOrder(list, null, eng.getOrderID());
			assertTrue(waitUntil(15000, () -> !list.data.isEmpty()));
			// Clears the first reply so that only data from the resend can end the wait below.
			list.data.clear();
			// Reads the private timer task by reflection and runs it once, instead of waiting for
			// its schedule.
			Field timer = QuoteDataEng.class.getDeclaredField("aTimerTask");
			timer.setAccessible(true);
			((TimerTask) timer.get(eng)).run();
			assertTrue(waitUntil(15000, () -> !list.data.isEmpty()));
		} finally {
			// Restores the clock offset even when an assert fails, so later tests see the real
			// time.
			AppInfo.m_iOffsetMinute = 0;
		}
	}

	@Test
	public void levelTwoGoesToSubscribersOthersGetTheNotice() {
		Screen s = new Screen();
		QuoteDataEng eng = QuoteDataEng.getInstance();
		// one POST carrying three Level-2 frames: each comes back as an error packet of its own
		eng.addL2UniZhuBi("600000", (byte) 1, -1, (short) 20, -1, (short) 20, s, eng.getOrderID(), eng.getOrderID(), eng.getOrderID());
		// Without a Level-2 subscription each of the three frames comes back as its own error, all
		// carrying the market's Level-2 notice, and no data is dispatched.
		assertTrue(waitUntil(15000, () -> s.errors.size() == 3));
		for (String e : s.errors) assertEquals(QuoteStub.market().level2Notice, e);
		assertTrue(s.data.isEmpty());

		// Registering user 10001 as a subscriber makes the stub answer with data. flashAllCancel
		// first drops the earlier orders so their errors cannot arrive on the new screen.
		StubServer.level2Users.add("10001");
		Screen paid = new Screen();
		eng.flashAllCancel();
		eng.addL2UniZhuBi("600000", (byte) 1, -1, (short) 20, -1, (short) 20, paid, eng.getOrderID(), eng.getOrderID(), eng.getOrderID());
		assertTrue(waitUntil(15000, () -> paid.data.size() == 3));
		assertTrue(paid.errors.isEmpty());
		// The three replies decode into a 20-tick DetailedData, an L2LastNTrancData and an order
		// queue. The queue must have buy entries and an ask price above its bid price.
		DetailedData ticks = (DetailedData) paid.data.stream().filter(o -> o instanceof DetailedData).findFirst().get();
		assertEquals(20, ticks.m_nLen);
		assertTrue(paid.data.stream().anyMatch(o -> o instanceof L2LastNTrancData));
		L2LastTradeOrderQueueData queue = (L2LastTradeOrderQueueData) paid.data.stream()
				.filter(o -> o instanceof L2LastTradeOrderQueueData).findFirst().get();
		assertTrue(queue.m_lBuyQueue.length > 0 && queue.m_nSellPrice > queue.m_nBuyPrice);
	}
}
