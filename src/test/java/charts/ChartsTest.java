package charts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Instrumentation;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.AppInfo;
import dataStructure.KData;
import dataStructure.KPoints;
import galtatra.viewActivity.R;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import meldalix.control.DetailChart;
import meldalix.control.KLine;
import meldalix.control.KLineIndex.BOLL;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import recordStore.RecordStoreManager;
import util.MathTools;
import stubs.QuoteStub;
import stubs.StubServer;
import stubs.quote.Market;
import testsupport.AppTestBase;

/** The chart screens (minute, two stocks, K-line, price, details, Level-2), opened from the search, against the quote stand-in. */
public class ChartsTest extends AppTestBase {

	/** A canvas that records the texts (with their places) and the lines (with their colours) a control draws. */
	static class Drawn extends Canvas {
		final List<String> texts = new ArrayList<>();
		final List<float[]> at = new ArrayList<>();
		final List<float[]> lines = new ArrayList<>();

		Drawn(View v) {
			super(Bitmap.createBitmap(Math.max(v.getWidth(), 1), Math.max(v.getHeight(), 1), Bitmap.Config.ARGB_8888));
			v.draw(this);
		}

		@Override
		public void drawText(String text, float x, float y, Paint paint) {
			texts.add(text);
			at.add(new float[] { x, y });
		}

		@Override
		public void drawLine(float x0, float y0, float x1, float y1, Paint paint) {
			lines.add(new float[] { x0, y0, x1, y1, paint.getColor() });
		}

		float[] at(String text) {
			return at.get(texts.indexOf(text));
		}

		/** The text drawn right after the given one (a value after its label); null if the label or its value is not drawn. */
		String after(String text) {
			int i = texts.indexOf(text);
			return i < 0 || i + 1 >= texts.size() ? null : texts.get(i + 1);
		}

		String text() {
			return String.join("|", texts);
		}
	}

	static Drawn drawn(Activity a, int id) {
		return new Drawn(a.findViewById(id));
	}

	static void touch(View v, float x, float y, int action) {
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	static void tap(View v, float x, float y) {
		touch(v, x, y, MotionEvent.ACTION_DOWN);
		touch(v, x, y, MotionEvent.ACTION_UP);
	}

	static void swipe(View v, float fromY, float toY) {
		touch(v, 50, fromY, MotionEvent.ACTION_DOWN);
		touch(v, 50, toY, MotionEvent.ACTION_UP);
	}

	/** Taps the grid's item of that name. */
	static void pick(GridView g, String name) {
		for (int i = 0; i < g.getAdapter().getCount(); i++) {
			if (name.equals(((Map<?, ?>) g.getAdapter().getItem(i)).get("itemText"))) {
				g.performItemClick(g.getAdapter().getView(i, null, g), i, i);
				return;
			}
		}
		fail("no item " + name);
	}

	static void toolbar(Activity a, String name) {
		pick(a.findViewById(R.id.GridView_toolbar), name);
	}

	static PopupWindow latestPopup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** Opens the toolbar's popup ("L2" or "更多") and taps its item. */
	static void popup(Activity a, String menu, String item) {
		toolbar(a, menu);
		PopupWindow p = latestPopup();
		assertTrue(p.isShowing());
		pick((GridView) ((ViewGroup) ((ViewGroup) p.getContentView()).getChildAt(0)).getChildAt(0), item);
	}

	static String screen(Intent i) {
		return i == null ? null : i.getComponent().getShortClassName().replaceAll(".*\\.", "");
	}

	/** The screen the given one opened, created and resumed. */
	static <T extends Activity> T moved(Activity from, String to) {
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(to, screen(i));
		return open(i);
	}

	/** The title bar's search: types the code and picks the first row; the chart screen it opens. */
	static <T extends Activity> T search(Activity from, String code) {
		touch(from.findViewById(R.id.queryLogo), 1, 1, MotionEvent.ACTION_DOWN);
		Activity look = next(from);
		((EditText) look.findViewById(R.id.StockInput)).setText(code);
		ListView list = look.findViewById(R.id.ListView_Stock_LookUp);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		return next(look);
	}

	static String title(Activity a) {
		return ((TextView) a.findViewById(R.id.TitleText)).getText().toString();
	}

	/** Waits until the screen's reply has arrived: the title comes from the reply, then the view has drawn once more. */
	static void loaded(Activity a, String title) {
		assertTrue(title(a), waitUntil(10000, () -> title(a).equals(title)));
		waitFor(300);
	}

	static <T extends Activity> T minChart(String code, String title) {
		T min = search(reachHome(), code);
		loaded(min, title);
		return min;
	}

	static String price(long p) {
		return String.format("%.2f", p / 10000.0);
	}

	@Test
	public void minuteChartShowsPriceNewsInfoMinesAndIndexBars() {
		Activity min = minChart("600000", "浦发银行 600000");
		// the price box, and the stock's news from the info stand-in; a tap on a headline opens it
		Drawn box = drawn(min, R.id.myMinInfoAndPrice);
		assertEquals(String.format("%.2f", QuoteStub.price("600000")), box.texts.get(box.texts.indexOf("涨幅:") - 1));
		// (the list is asked of the info server; the quote server answers the same request when the 15 s refresh
		// re-sends it, from its own market file, so the box shows whichever came last)
		List<String> fromInfo = Arrays.asList("浦发银行：董事会决议公告", "浦发银行发布年度业绩快报");
		List<String> fromQuote = Arrays.asList("浦发银行：关于召开年度股东大会的通知", "浦发银行发布普惠金融新举措");
		List<String> titles = box.texts.subList(0, 2);
		assertTrue(titles.toString(), titles.equals(fromInfo) || titles.equals(fromQuote));
		float[] news = box.at(titles.get(1));
		tap(min.findViewById(R.id.myMinInfoAndPrice), news[0] + 5, news[1] - 3);
		Intent info = shadowOf(min).getNextStartedActivity();
		assertEquals("个股资讯", info.getStringExtra("title"));
		assertTrue(info.getStringExtra("url").startsWith((titles.equals(fromInfo) ? "http://127.0.0.1:8088/mobile/article.php?id=2"
				: "http://127.0.0.1:8088/info/article?id=1002") + "&userid=" + AppInfo.userid));

		// the stand-in's two info mines of the day, as "*" over the chart; a tap opens the first
		Drawn chart = drawn(min, R.id.myminchart);
		assertEquals(2, chart.texts.stream().filter("*"::equals).count());
		float[] mine = chart.at("*");
		tap(min.findViewById(R.id.myminchart), mine[0] + 2, mine[1] - 5);
		info = shadowOf(min).getNextStartedActivity();
		assertEquals("GTinformationActivity", screen(info));
		assertEquals("信息地雷", info.getStringExtra("title"));
		assertTrue(info.getStringExtra("url").startsWith("http://127.0.0.1:8088/info/article?id=1001&userid=" + AppInfo.userid));
		assertEquals(0, chart.lines.stream().filter(l -> l[4] == Color.GREEN).count());

		// an index (searched from the chart's title bar) draws red bars up and green bars down from the middle,
		// one a minute; it has no news, so its box says so (the count of the stock before is not kept)
		Activity index = search(min, "1A0001");
		loaded(index, "上证指数 1A0001");
		List<float[]> bars = drawn(index, R.id.myminchart).lines.stream()
				.filter(l -> l[0] == l[2] && (l[4] == Color.RED || l[4] == Color.GREEN)).collect(Collectors.toList());
		float middle = bars.get(bars.size() - 1)[3];
		assertEquals(242, bars.stream().filter(l -> l[3] == middle).count());
		assertTrue(bars.stream().anyMatch(l -> l[4] == Color.RED && l[1] < middle));
		assertTrue(bars.stream().anyMatch(l -> l[4] == Color.GREEN && l[1] > middle));
		assertEquals("暂无资讯内容！", drawn(index, R.id.myMinInfoAndPrice).texts.get(0));
	}

	@Test
	public void theInfoMineListIsOfTheStockShownWhenOpenedAgain() {
		Activity min = minChart("600000", "浦发银行 600000");
		popup(min, "更多", "信息地雷");
		AlertDialog list = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(2, list.getListView().getCount());
		list.dismiss();
		// a search from the chart switches it to the other stock too; back on it, it asks for that stock's data
		search(min, "600519");
		new Instrumentation().callActivityOnPause(min);
		new Instrumentation().callActivityOnResume(min);
		assertTrue(waitUntil(10000, () -> drawn(min, R.id.myminchart).texts.stream().filter("*"::equals).count() == 1));
		popup(min, "更多", "信息地雷");
		list = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(1, list.getListView().getCount());
		assertEquals("贵州茅台：关于经销商大会的公告", list.getListView().getAdapter().getItem(0));
	}

	@Test
	public void twoStocksCompared() {
		Activity min = minChart("600000", "浦发银行 600000");
		popup(min, "更多", "两股同列");
		Activity look = moved(min, "StockLookUpActivity");
		assertEquals("两股同列", title(look));
		((EditText) look.findViewById(R.id.StockInput)).setText("000001");
		ListView list = look.findViewById(R.id.ListView_Stock_LookUp);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Activity two = next(look);
		assertEquals("TwoMinChartActivity", two.getClass().getSimpleName());
		assertTrue(waitUntil(10000, () -> drawn(two, R.id.myminchart2).text().contains("平安银行")));
		assertTrue(drawn(two, R.id.myminchart).text().contains("浦发银行"));
		assertEquals("两股同列", title(two));
	}

	@Test
	public void kLineEachPeriodAndIndicatorAndHistoryMinute() {
		Activity min = minChart("600000", "浦发银行 600000");
		toolbar(min, "K线");
		Activity k = moved(min, "KLineActivity");
		loaded(k, "浦发银行 600000");
		// a tap in the indicator panel walks MACD, KDJ, RSI, BOLL and back to MACD
		View kl = k.findViewById(R.id.mykline);
		String[] indicators = { "DIF:", "K:", "RSI6:", "M:", "DIF:" };
		for (String name : indicators) {
			Drawn d = drawn(k, R.id.mykline);
			assertTrue(name + " in " + d.text(), d.texts.stream().anyMatch(t -> t.startsWith(name)));
			float[] at = d.at(d.texts.stream().filter(t -> t.startsWith(name)).findFirst().get());
			tap(kl, kl.getWidth() / 2, at[1] + 20);
		}

		// the crosshair on a bar, then 历史分时: that day's minute chart in a popup
		tap(kl, kl.getWidth() / 2, 100);
		Drawn cross = drawn(k, R.id.mykline);
		float[] his = cross.at("历史分时");
		tap(kl, his[0], his[1] - 5);
		assertTrue(waitUntil(10000, () -> latestPopup() != null && latestPopup().isShowing()));
		View hisChart = ((ViewGroup) ((ViewGroup) latestPopup().getContentView()).getChildAt(0)).getChildAt(0);
		Drawn h = new Drawn(hisChart);
		assertTrue(h.text(), h.texts.contains(cross.after("时:") + "分时"));
		latestPopup().dismiss();

		// each period from the 周期 dialog
		String[] periods = { "日K线", "1分钟K线", "5分钟K线", "15分钟K线", "30分钟K线", "60分钟K线", "周K线", "月K线" };
		// the first bar's label (the chart shows the latest bars that fit): a day, or a time for minute periods
		String[] firstBar = { "20240329", "141000", "93500", "94500", "100000", "103000", "20240315", "20240329" };
		for (int i = 0; i < periods.length; i++) {
			Drawn d = drawn(k, R.id.mykline);
			float[] button = d.at("周期");
			tap(k.findViewById(R.id.mykline), button[0], button[1] - 20);
			waitFor(100);
			ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
			assertEquals(Arrays.asList(periods), Arrays.asList(dialog.getItems()).stream().map(String::valueOf).collect(Collectors.toList()));
			dialog.clickOnItem(i);
			k = moved(k, "KLineActivity");
			Activity kk = k;
			assertTrue(periods[i], waitUntil(10000, () -> drawn(kk, R.id.mykline).text().contains("M5 ")));
			assertEquals(periods[i], firstBar[i], drawn(k, R.id.mykline).texts.get(3));
		}
	}

	/** BOLL: the mean of the 20 closes ending at each bar (fewer at the data's start), two deviations of that window each side. */
	@Test
	public void bollBandsOverTheTwentyClosesEndingAtEachBar() {
		KData data = new KData();
		data.m_KPoints = new KPoints[30];
		for (int i = 0; i < 30; i++) {
			data.m_KPoints[i] = new KPoints();
			data.m_KPoints[i].m_nCur = 70000 + 1000 * i;
		}
		data.nPageSize = 25; // the page starts at bar 5
		KLine chart = new KLine(RuntimeEnvironment.getApplication(), null);
		chart.setData(data);
		BOLL boll = new BOLL(chart);
		boll.setData();
		// bar 10: bars 0-10, mean 7.50, deviation 3162; bar 29: bars 10-29, mean 8.95, deviation 5766
		int[][] expected = { { 10, 75000, 81324, 68676 }, { 29, 89500, 101032, 77968 } };
		for (int[] e : expected) {
			String[] values = { MathTools.longToString(e[1], (byte) 2), MathTools.longToString(e[2], (byte) 2), MathTools.longToString(e[3], (byte) 2) };
			assertEquals(Arrays.asList(values), Arrays.asList(boll.getBOLLInfo(e[0])));
		}
	}

	/** The volume panel's scale shows on the K-line's first draw (data set before the layout); with no bars yet
	 * (a minute period before the open) the chart still draws its 周期 button. */
	@Test
	public void volumeShowsOnTheFirstDrawAndAnEmptyChartItsPeriodButton() {
		KData data = new KData();
		data.m_KPoints = new KPoints[30];
		for (int i = 0; i < 30; i++) {
			data.m_KPoints[i] = new KPoints();
			data.m_KPoints[i].m_nVol = 1000 * (i + 1);
		}
		data.nPageSize = 25;
		KLine chart = new KLine(RuntimeEnvironment.getApplication(), null);
		chart.setData(data);
		chart.layout(0, 0, 480, 800);
		Drawn d = new Drawn(chart);
		assertTrue(d.text(), d.texts.contains(MathTools.longToString(30000L)));

		data = new KData();
		data.m_KPoints = new KPoints[0];
		chart.setData(data);
		d = new Drawn(chart);
		assertTrue(d.text(), d.texts.contains("周期"));
	}

	@Test
	public void pricePanelShowsTheQuoteAndTenLevels() {
		Activity min = minChart("600000", "浦发银行 600000");
		popup(min, "L2", "十档报价");
		Activity p = moved(min, "PriceChartActivity");
		loaded(p, "浦发银行 600000");
		Drawn d = drawn(p, R.id.myPrice);
		Market.Inst s = QuoteStub.market().insts.get("600000");
		assertEquals(String.format("%.2f", QuoteStub.price("600000")), d.after("现价"));
		assertEquals(price(s.pre), d.after("昨收"));
		assertEquals(price(s.ask[0].price), d.after("卖一"));
		assertEquals(price(s.bid[0].price), d.after("买一"));
		assertEquals(price(s.ask[1].price), d.after("卖二"));
	}

	@Test
	public void detailsPageBackAndForth() {
		Activity min = minChart("600000", "浦发银行 600000");
		popup(min, "更多", "明细");
		Activity det = moved(min, "DetailChartActivity");
		loaded(det, "浦发银行 600000");
		DetailChart chart = det.findViewById(R.id.myDetail);
		int lines = chart.getPageLines();
		assertTrue(chart.getTotalSise() > 3 * lines);
		List<String> newest = rows(det);
		assertEquals(lines, newest.size());
		swipe(chart, 50, 300); // down: the page before
		List<String> older = page(det);
		assertEquals(lines, older.size());
		assertTrue(older.get(lines - 1) + " < " + newest.get(0), older.get(lines - 1).compareTo(newest.get(0)) <= 0);
		swipe(chart, 50, 300);
		List<String> oldest = page(det);
		assertTrue(oldest.get(lines - 1).compareTo(older.get(0)) <= 0);
		swipe(chart, 300, 50); // up: the page after
		assertEquals(older, page(det));
		swipe(chart, 300, 50);
		assertEquals(newest, page(det));
		Dialog wait = ShadowAlertDialog.getLatestDialog();
		swipe(chart, 300, 50); // at the newest page already: no request
		assertSame(wait, ShadowAlertDialog.getLatestDialog());
	}

	/** The times of the detail rows drawn. */
	static List<String> rows(Activity det) {
		List<String> times = new ArrayList<>();
		for (String t : drawn(det, R.id.myDetail).texts)
			if (t.matches("\\d\\d:\\d\\d:\\d\\d")) times.add(t);
		return times;
	}

	/** Waits for the page asked for (the wait dialog closes), then its rows. */
	static List<String> page(Activity det) {
		assertTrue(waitUntil(10000, () -> !((ProgressDialog) ShadowAlertDialog.getLatestDialog()).isShowing()));
		waitFor(300);
		return rows(det);
	}

	@Test
	public void levelTwoScreensShowTheNoticeThenDataForASubscriber() {
		Activity min = minChart("600000", "浦发银行 600000");
		String[][] screens = { { "逐笔成交", "L2tradeorderqueueActivity", "共" }, { "成交统计", "L2DKPActivity", "特大单" },
				{ "个股撤单", "L2CancleOrderActivity", "委买撤单" } };
		for (String[] s : screens) {
			popup(min, "L2", s[0]);
			min = moved(min, s[1]);
			Intent notice = waitForStart(min, 10000);
			assertEquals(s[0], "GTLoginAuthActivity", screen(notice));
			assertEquals("L2提示", notice.getStringExtra("title"));
			assertTrue(notice.getStringExtra("url").startsWith("goto::html::<html>"));
		}
		StubServer.level2Users.add(AppInfo.userid);
		Market.Inst stock = QuoteStub.market().insts.get("600000");
		popup(min, "L2", "逐笔成交");
		Activity queue = moved(min, "L2tradeorderqueueActivity");
		assertTrue(waitUntil(10000, () -> drawn(queue, R.id.myL2tradeorderqueue).text().contains("共" + stock.ask[0].orders.length + "笔")));
		assertTrue(drawn(queue, R.id.myL2tradeorderqueue).texts.contains(String.valueOf(stock.ask[0].orders[0])));
		assertNull(shadowOf(queue).getNextStartedActivity());

		popup(queue, "L2", "成交统计");
		Activity dkp = moved(queue, "L2DKPActivity");
		assertTrue(waitUntil(10000, () -> drawn(dkp, R.id.myL2dkpChart).after("小单").matches("[0-9.]+万?")));

		popup(dkp, "L2", "个股撤单");
		Activity cancel = moved(dkp, "L2CancleOrderActivity");
		assertTrue(waitUntil(10000, () -> drawn(cancel, R.id.myL2CancleOrderChart).texts.contains("1")
				&& drawn(cancel, R.id.myL2CancleOrderChart2).texts.contains("1")));
		assertNull(shadowOf(cancel).getNextStartedActivity());
	}

	@Test
	public void addToWatchList() {
		Activity min = minChart("601168", "西部矿业 601168");
		toolbar(min, "加入自选");
		assertEquals("西部矿业 601168添加到入自选股！", ShadowToast.getTextOfLatestToast());
		assertTrue(read("optionTab").contains("601168,西部矿业,1|"));
		popup(min, "更多", "十档报价");
		Activity p = moved(min, "PriceChartActivity");
		toolbar(p, "加入自选");
		assertEquals("西部矿业 601168是自选股，无需添加！", ShadowToast.getTextOfLatestToast());
	}

	static String read(String tab) {
		return RecordStoreManager.getInstance().readRecord(tab);
	}

	/** The chart screen the given one moved to, closing itself. */
	static <T extends Activity> T hop(Activity from, String to) {
		T next = moved(from, to);
		assertTrue(from.isFinishing());
		return next;
	}

	@Test
	public void toolbarAndPopupsMoveBetweenCharts() {
		Activity a = minChart("600000", "浦发银行 600000");
		popup(a, "L2", "十档报价");
		a = moved(a, "PriceChartActivity");
		popup(a, "更多", "明细");
		a = hop(a, "DetailChartActivity");
		popup(a, "更多", "个股撤单");
		a = hop(a, "L2CancleOrderActivity");
		popup(a, "更多", "K线");
		a = hop(a, "KLineActivity");
		popup(a, "L2", "L2明细");
		a = hop(a, "DetailChartActivity");
		toolbar(a, "分时");
		a = hop(a, "MinChartActivity");
		assertEquals("600000", a.getIntent().getStringExtra("stkCode"));
		popup(a, "更多", "主页");
		hop(a, "HomeViewActivity");
	}

	@Test
	public void trialRefusesTradeAndLevelTwo() {
		record("showUserGuide", "YES");
		Activity guide = open(waitForStart(startApp(), 15000));
		guide.findViewById(R.id.Button_TRY).performClick();
		Activity home = next(guide);
		Activity a = search(home, "600000");
		loaded(a, "浦发银行 600000");
		for (String item : new String[] { "买入", "卖出" }) {
			popup(a, "更多", item);
			AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("体验版不支持交易，请立即注册。", shadowOf(alert).getMessage().toString());
			assertNull(shadowOf(a).getNextStartedActivity());
			alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // 继续试用
			waitFor(100);
		}
		// each Level-2 screen asks nothing of the stand-in (which would answer with its notice page)
		String[][] screens = { { "逐笔成交", "L2tradeorderqueueActivity" }, { "成交统计", "L2DKPActivity" },
				{ "个股撤单", "L2CancleOrderActivity" } };
		AlertDialog alert = null;
		for (String[] s : screens) {
			popup(a, "L2", s[0]);
			a = moved(a, s[1]);
			alert = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("体验版不支持Level2数据，请立即注册。", shadowOf(alert).getMessage().toString());
			waitFor(1000);
			assertNull(shadowOf(a).getNextStartedActivity());
		}
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // 立即注册
		waitFor(100);
		Intent reg = shadowOf(a).getNextStartedActivity();
		assertEquals("GTLoginAuthActivity", screen(reg));
		assertEquals("http://127.0.0.1:8088/qsreg?clientversion=zt_android_3.5.2", reg.getStringExtra("url"));
		assertTrue(a.isFinishing());
	}
}
