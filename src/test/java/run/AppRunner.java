package run;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import galtatra.viewActivity.R;
import recordStore.RecordStoreManager;
import stubs.VersionControlStub;
import testsupport.AppTestBase;

/**
 * The start: runs the app in Robolectric from its launcher activity against the stand-ins (stubs/), as a phone
 * behind an HTTP proxy would, and lets a person use it with lines on standard input:
 *   tap X Y        touch the screen (window pixels; the screen dump gives each view's centre)
 *   drag X1 Y1 X2 Y2  slide a finger from one point to the other (a press, moves along the line, a release)
 *   press TEXT     press the showing dialog's button or list item with that text, or the screen's view with it
 *   key NAME       a key: back, menu, enter, del, ... (KEYCODE_ names)
 *   type TEXT      type into the focused (or the first) text field
 *   wait [MS]      let the app run (default 1000 ms)
 *   shot FILE      a PNG of the screen under target/
 *   look           print the screen again
 *   link URL       follow a link of the page the screen's WebView shows
 *   rotate land|port  turn the phone
 *   quit
 * It prints the current screen (its views with text, and where they are) and any dialog or toast as they come.
 * The record store stays in /data/data/galtatra.viewActivity between runs, as on a phone; the argument "fresh"
 * starts as after a new install; "registered" first writes the records a registered, activated user has on the
 * phone (the stand-in's first user in stubs/data/versioncontrol.txt; its activation always refuses, so only this
 * gets past the trial gate, as the tests do). A WebView loads nothing here: a page it opens is fetched and its
 * text printed, and the page counts as loaded (onPageFinished); "link URL" follows a link of it. Not a test: main runs the session through JUnitCore (surefire owns stdin).
 */
public class AppRunner {
	public static void main(String[] args) {
		// An argument such as fresh becomes the property apprunner.fresh=true, which run() reads
		// back with Boolean.getBoolean.
		for (String a : args) System.setProperty("apprunner." + a, "true");
		System.setProperty("robolectric.useRealSpinnerSelection", "true"); // setSelection calls back only on a change, as on a phone
		Result r = JUnitCore.runClasses(Session.class);
		for (org.junit.runner.notification.Failure f : r.getFailures()) System.out.println(f.getTrace());
		// Exits with 1 when the session threw, so a script can tell a failed run from one that
		// ended normally.
		System.exit(r.wasSuccessful() ? 0 : 1);
	}

	@RunWith(RobolectricTestRunner.class)
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public static class Session {
		/**
		 * Controllers in start order, with the screen on top last. The loop ends when this is
		 * empty, meaning the app finished its last screen.
		 */
		private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
		/**
		 * Controllers already paused and stopped because a screen opened over them, so they are
		 * neither stopped twice nor left stopped.
		 */
		private final Set<ActivityController<? extends Activity>> stopped = new HashSet<>();
		/** A screen started for a result: the screen that started it and the request. */
		private final Map<ActivityController<? extends Activity>, Object[]> callers = new HashMap<>();
		/**
		 * The overlay printed most recently, kept so the same dialog is not printed again on every
		 * poll.
		 */
		private View shownDialog;
		/**
		 * How many toasts have been printed so far, compared against Robolectric's running count.
		 */
		private int toasts;
		/**
		 * Set when the current command has already printed output, so the screen is not printed a
		 * second time.
		 */
		private boolean printed;
		/**
		 * lastIdle is the wall-clock time the looper was last advanced. lastFrame is the last time
		 * the windows were drawn.
		 */
		private long lastIdle = System.currentTimeMillis(), lastFrame;
		/**
		 * A bitmap reused across draws, recreated only when the screen size changes, for example
		 * after a rotation.
		 */
		private Bitmap frame;

		@Test
		public void run() throws Exception {
			if (Boolean.getBoolean("apprunner.fresh")) new File(AppTestBase.DATA_DIR, "record.db").delete();
			AppTestBase.startStandIns();
			if (Boolean.getBoolean("apprunner.registered")) {
				String[] user = VersionControlStub.firstUser();
				RecordStoreManager r = RecordStoreManager.getInstance();
				r.insertRecord(RecordStoreManager.Mobile, user[0]);
				r.insertRecord(RecordStoreManager.Certificate, user[1]);
				r.insertRecord(RecordStoreManager.ACTIVE_USER_GUIDE, "YES");
				r.insertRecord(RecordStoreManager.SET_EXPERIENCE, "NO");
			}
			BlockingQueue<String> lines = new LinkedBlockingQueue<>();
			// The reader thread turns end of input, or a read error, into a final quit, so the
			// session always ends. It is a daemon so it never keeps the JVM alive.
			Thread reader = new Thread(() -> {
				try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
					for (String l; (l = in.readLine()) != null;) lines.add(l);
				} catch (Exception e) {
					// end of input
				}
				lines.add("quit");
			});
			reader.setDaemon(true);
			reader.start();
			Context c = RuntimeEnvironment.getApplication();
			open(c.getPackageManager().getLaunchIntentForPackage(c.getPackageName()));
			System.out.println("命令: tap X Y | drag X1 Y1 X2 Y2 | press TEXT | key back | type TEXT | wait [MS] | rotate land|port | shot FILE | look | quit");
			look();
			while (!stack.isEmpty()) {
				// Polling with a 50 ms timeout lets the app keep running and follow() keep
				// noticing changes while no input arrives.
				String line = lines.poll(50, TimeUnit.MILLISECONDS);
				idle();
				if (line != null) {
					line = line.trim();
					if (line.equals("quit")) break;
					if (line.isEmpty()) continue;
					// Cleared before each command so that only output from this command counts.
					printed = false;
					try {
						// An unknown command is echoed with ?, and an exception from a command is
						// printed with ! without ending the session.
						if (!command(line)) System.out.println("? " + line);
					} catch (Exception e) {
						System.out.println("! " + e);
					}
					idle();
					// After a command the screen is printed, unless follow() already printed a
					// change or the command printed something itself.
					if (!follow() && !printed) look();
				} else {
					follow();
				}
			}
			System.out.println(stack.isEmpty() ? "== 程序已退出" : "== 结束");
		}

		private boolean command(String line) throws Exception {
			// Splits off only the command word, so the text for press and type keeps its inner
			// spaces.
			String[] w = line.split("\\s+", 2);
			String arg = w.length > 1 ? w[1] : "";
			Activity a = top();
			Dialog d = dialog();
			View over = overlay(), screen = a.getWindow().getDecorView();
			switch (w[0]) {
			case "tap":
			case "drag":
				String[] xy = arg.split("\\s+");
				// Touches go to the overlay when one is showing, since it sits above the screen
				// and takes the touches.
				View target = over != null ? over : screen;
				float x = Float.parseFloat(xy[0]), y = Float.parseFloat(xy[1]);
				if (w[0].equals("tap")) touch(target, x, y, x, y);
				else touch(target, x, y, Float.parseFloat(xy[2]), Float.parseFloat(xy[3]));
				return true;
			case "rotate":
				if (!arg.equals("land") && !arg.equals("port")) return false;
				// Adds the orientation qualifier, then sends a configuration change to every
				// controller, so the screens underneath are also rebuilt for the new orientation.
				RuntimeEnvironment.setQualifiers("+" + arg);
				for (ActivityController<? extends Activity> c : stack) c.configurationChange();
				return true;
			case "press":
				// Looks for the text in the overlay first, then on the screen below it.
				View v = over != null ? find(over, arg) : null;
				if (v == null) v = find(screen, arg);
				if (v == null) {
					System.out.println("! 没有 \"" + arg + "\"");
					return true;
				}
				click(v);
				return true;
			case "key":
				// Turns back into KEYCODE_BACK. An unknown name yields KEYCODE_UNKNOWN and the
				// command is reported with ?.
				int code = KeyEvent.keyCodeFromString("KEYCODE_" + arg.toUpperCase());
				if (code == KeyEvent.KEYCODE_UNKNOWN) return false;
				// Sends a down and then an up event, to the dialog when one is showing, otherwise
				// to the activity.
				for (int action : new int[] { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP }) {
					KeyEvent e = new KeyEvent(action, code);
					if (d != null) d.dispatchKeyEvent(e);
					else a.dispatchKeyEvent(e);
				}
				return true;
			case "type":
				// Types into the focused field. If that is not a text field, it tries the dialog's
				// first text field and then the screen's.
				View f = screen.findFocus();
				if (!(f instanceof EditText) && d != null) f = firstEdit(d.getWindow().getDecorView());
				if (!(f instanceof EditText)) f = firstEdit(screen);
				if (f == null) {
					System.out.println("! 没有输入框");
					return true;
				}
				f.requestFocus();
				EditText e = (EditText) f;
				// Inserts at the cursor. A selection start of −1, when the field has no cursor, is
				// clamped to 0.
				e.getText().insert(Math.max(0, e.getSelectionStart()), arg);
				return true;
			case "wait":
				// Waiting keeps idling and following every 20 ms, so screens opened during the
				// wait are printed as they come.
				long end = System.currentTimeMillis() + (arg.isEmpty() ? 1000 : Long.parseLong(arg));
				while (System.currentTimeMillis() < end) {
					Thread.sleep(20);
					idle();
					follow();
				}
				return true;
			case "shot":
				shot(screen, over, arg.endsWith(".png") ? arg : arg + ".png");
				printed = true;
				return true;
			case "look":
				return true;
			case "link":
				WebView web = webView(screen);
				// Offers the URL to the page's WebViewClient first, as a real link tap would. It
				// loads the URL only if the client does not take it, and follow() then sees the
				// new page.
				if (web != null && !shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, arg)) web.loadUrl(arg);
				return web != null;
			default:
				return false;
			}
		}

		/** Runs the main looper for the real time gone by and, as a phone's screen does, draws the windows (some controls ask for data when drawn). */
		private void idle() {
			long now = System.currentTimeMillis();
			// Advances the looper by the real time since the last call, at least 1 ms, so timers
			// and posted work fall due as they would on a phone.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(1, now - lastIdle)));
			lastIdle = now;
			// Draws at most once every 100 ms.
			if (now - lastFrame < 100 || stack.isEmpty()) return;
			lastFrame = now;
			View screen = top().getWindow().getDecorView(), over = overlay();
			if (frame == null || frame.getWidth() != screen.getWidth() || frame.getHeight() != screen.getHeight()) {
				// Before the first layout the screen has no size, so drawing waits until it has
				// one.
				if (screen.getWidth() <= 0 || screen.getHeight() <= 0) return;
				frame = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
			}
			Canvas c = new Canvas(frame);
			screen.draw(c);
			if (over != null) over.draw(c);
		}

		private Activity top() {
			return stack.get(stack.size() - 1).get();
		}

		private void open(Intent i) throws Exception {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(i.getComponent().getClassName());
			stack.add(Robolectric.buildActivity(c, i).setup());
			// Zeroing lastFrame makes the idle() below draw the new screen at once.
			lastFrame = 0; // the first frame comes at once
			idle();
		}

		/** Opens what the screens started and closes what finished; true when the screen changed (printed). */
		private boolean follow() throws Exception {
			boolean changed = false;
			// Robolectric keeps one list of started activities for all screens, the last started first: the screen on
			// top started them, and they open in the order started, so the last ends on top.
			List<ShadowActivity.IntentForResult> started = new ArrayList<>();
			// Drains the for-result list together with the plain list, so each start is taken
			// once. Adding at index 0 turns Robolectric's newest-first order into the order the
			// starts were made.
			for (ShadowActivity.IntentForResult s; !stack.isEmpty() && (s = shadowOf(top()).getNextStartedActivityForResult()) != null;) {
				shadowOf(top()).getNextStartedActivity(); // the same start in the list without request codes
				started.add(0, s);
			}
			for (ShadowActivity.IntentForResult s : started) {
				Intent i = s.intent;
				// An intent with no component, such as a view or dial action, is only printed and
				// not opened.
				if (i.getComponent() == null) {
					System.out.println("-- 打开 " + i.getAction() + " " + i.getDataString());
					continue;
				}
				ActivityController<? extends Activity> caller = stack.get(stack.size() - 1);
				// The caller is paused and stopped only the first time something opens over it.
				if (stopped.add(caller)) caller.pause().stop();
				open(i);
				// A request code of 0 or more means the start asked for a result, so the new
				// screen records who gets its result.
				if (s.requestCode >= 0) callers.put(stack.get(stack.size() - 1), new Object[] { caller, s.requestCode });
				changed = true;
			}
			// Walks from the top down so removing an entry does not shift the ones still to be
			// checked.
			for (int k = stack.size() - 1; k >= 0; k--) {
				if (stack.get(k).get().isFinishing()) {
					ActivityController<? extends Activity> c = stack.remove(k);
					if (!stopped.remove(c)) c.pause().stop();
					c.destroy();
					// Only when the finished screen was the top one, and the screen beneath it was
					// stopped, is that screen restarted. It is resumed after the result arrives.
					boolean below = k == stack.size() && k > 0 && stopped.remove(stack.get(k - 1));
					if (below) stack.get(k - 1).restart();
					Object[] caller = callers.remove(c);
					// the result goes to the screen that asked for it, as the system does, before that screen resumes
					if (caller != null && stack.contains(caller[0])) shadowOf(((ActivityController<?>) caller[0]).get())
							.internalCallDispatchActivityResult(null, (Integer) caller[1], shadowOf(c.get()).getResultCode(), shadowOf(c.get()).getResultIntent());
					if (below) stack.get(k - 1).resume();
					changed = true;
				}
			}
			WebView web = stack.isEmpty() ? null : webView(top().getWindow().getDecorView());
			// The WebView's tag holds the URL and the HTML data of the last load seen. The HTML
			// data is compared by identity, so handing over the same HTML again still counts as a
			// new page.
			Object[] load = web == null ? null : new Object[] { shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadData() };
			Object[] seen = load == null ? null : (Object[]) web.getTag(R.id.webkit);
			if (load != null && (seen == null ? load[0] != null || load[1] != null : seen[1] != load[1] || !Objects.equals(seen[0], load[0]))) {
				web.setTag(R.id.webkit, load); // a page loaded from a URL or given as HTML (loadData), whichever is new
				// New HTML data takes priority over the URL and is passed on with a data: prefix.
				page(web, load[1] != null && (seen == null || seen[1] != load[1]) ? "data:" + ((ShadowWebView.LoadData) load[1]).data : (String) load[0]);
			}
			if (changed && !stack.isEmpty()) {
				idle();
				look();
			} else if (!stack.isEmpty()) {
				news();
			}
			return changed;
		}

		/** Prints a dialog that came up and toasts shown since. */
		private void news() {
			View over = overlay();
			// A dialog or popup window is printed only when it differs from the one printed last.
			if (over != null && over != shownDialog) {
				System.out.println(dialog() != null ? "-- 对话框" : "-- 弹出窗口");
				dump(over, "   ");
			}
			shownDialog = over;
			if (ShadowToast.shownToastCount() > toasts) {
				toasts = ShadowToast.shownToastCount();
				System.out.println("-- 提示: " + ShadowToast.getTextOfLatestToast());
			}
		}

		private void look() {
			Activity a = top();
			View decor = a.getWindow().getDecorView();
			System.out.println("== " + a.getClass().getSimpleName() + " (" + decor.getWidth() + "x" + decor.getHeight() + ")");
			dump(decor, "   ");
			printed = true;
			// Clearing shownDialog makes news() print the current overlay again together with the
			// screen.
			shownDialog = null;
			news();
		}

		/** Fetches the page as the WebView would, prints its text and links, and ends the load. */
		private static void page(WebView web, String url) {
			// The data: prefix marks HTML given inline. Anything else is fetched as a URL, and on
			// failure the error text is printed as the page.
			String html = url.startsWith("data:") ? url.substring(5) : null;
			if (html == null) try (InputStream in = new URL(url).openStream()) {
				html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			} catch (Exception e) {
				html = e.toString();
			}
			// Prints the URL only for a fetched page, not for inline HTML.
			System.out.println("-- 网页 " + (html.equals(url.substring(5)) ? "" : url));
			// Drops script and style blocks, turns tags into spaces and collapses whitespace. The
			// result is cut to 400 characters with an ellipsis.
			String text = html.replaceAll("(?s)<(script|style).*?</\\1>", "").replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim();
			System.out.println("   " + (text.length() > 400 ? text.substring(0, 400) + "..." : text));
			Matcher m = Pattern.compile("href=[\"']([^\"']+)").matcher(html);
			while (m.find()) System.out.println("   链接 " + url.replaceAll("^(\\w+://[^/]*).*", "$1") + m.group(1).replaceAll("^\\w+://[^/]*", ""));
			WebViewClient client = shadowOf(web).getWebViewClient();
			if (client == null) return;
			client.onPageStarted(web, url, null);
			m = Pattern.compile("(?s)<title>(.*?)</title>").matcher(html);
			String original = ReflectionHelpers.getField(shadowOf(web), "originalUrl");
			// For the duration of onPageFinished the shadow's originalUrl holds the page title,
			// which is what getTitle() returns. It is set back afterwards so the load history is
			// unchanged.
			if (m.find()) ReflectionHelpers.setField(shadowOf(web), "originalUrl", m.group(1).trim()); // getTitle() gives it
			client.onPageFinished(web, url);
			ReflectionHelpers.setField(shadowOf(web), "originalUrl", original);
		}

		private static WebView webView(View v) {
			// Only a WebView that is shown counts, so a hidden one on the screen is ignored.
			if (v instanceof WebView) return v.isShown() ? (WebView) v : null;
			if (v instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
					WebView w = webView(((ViewGroup) v).getChildAt(i));
					if (w != null) return w;
				}
			}
			return null;
		}

		/** The showing dialog of the screen on top (a stopped screen's windows are hidden under it). */
		private Dialog dialog() {
			Dialog found = null;
			// Of the showing dialogs that belong to the top screen, the last one in the list wins.
			for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing() && onTop(d.getContext())) found = d;
			return found;
		}

		private boolean onTop(Context c) {
			while (c instanceof ContextWrapper && !(c instanceof Activity)) c = ((ContextWrapper) c).getBaseContext();
			return c == top();
		}

		/** The window over the screen: the showing dialog, else the showing popup window (menus, keyboards). */
		private View overlay() {
			Dialog d = dialog();
			if (d != null) return d.getWindow().getDecorView();
			PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			// A popup window counts only while it is showing and belongs to the top screen. Its
			// root view is returned so the whole window is drawn and searched.
			return p != null && p.isShowing() && onTop(p.getContentView().getContext()) ? p.getContentView().getRootView() : null;
		}

		/** The shown views with text, the text fields, the controls that draw themselves and the views with an id that take touches. */
		private void dump(View v, String indent) {
			// A hidden view hides its whole subtree, so nothing under it is printed.
			if (!v.isShown()) return;
			String what = null;
			if (v instanceof TextView && (((TextView) v).getText().length() > 0 || v instanceof EditText)) {
				what = v.getClass().getSimpleName() + " \"" + ((TextView) v).getText().toString().replace('\n', ' ') + "\"";
			} else if (!(v instanceof ViewGroup) && v.getId() != View.NO_ID && (v instanceof ImageView || v.isClickable() || !v.getClass().getName().startsWith("android."))) {
				what = v.getClass().getSimpleName() + " #" + name(v);
			}
			if (what != null) {
				int[] at = new int[2];
				v.getLocationInWindow(at);
				// Prints the view's centre in window pixels, which tap takes as its input. A view
				// at 100,200 of size 80x40 prints @140,220 and, if it is not a text view, 80x40.
				System.out.println(indent + what + " @" + (at[0] + v.getWidth() / 2) + "," + (at[1] + v.getHeight() / 2)
						+ (v instanceof TextView ? "" : " " + v.getWidth() + "x" + v.getHeight()));
			}
			if (v instanceof ViewGroup) {
				ViewGroup g = (ViewGroup) v;
				for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent);
			}
		}

		private static String name(View v) {
			try {
				// Uses the id's resource name, falling back to the number when the id has no
				// resource name.
				return v.getResources().getResourceEntryName(v.getId());
			} catch (Exception e) {
				return String.valueOf(v.getId());
			}
		}

		private static View find(View v, String text) {
			if (!v.isShown()) return null;
			// Compares the trimmed text exactly and returns the first match in depth-first order.
			if (v instanceof TextView && ((TextView) v).getText().toString().trim().equals(text)) return v;
			if (v instanceof ViewGroup) {
				ViewGroup g = (ViewGroup) v;
				for (int i = 0; i < g.getChildCount(); i++) {
					View f = find(g.getChildAt(i), text);
					if (f != null) return f;
				}
			}
			return null;
		}

		private static View firstEdit(View v) {
			if (v instanceof EditText && v.isShown()) return v;
			if (v instanceof ViewGroup) {
				ViewGroup g = (ViewGroup) v;
				for (int i = 0; i < g.getChildCount(); i++) {
					View f = firstEdit(g.getChildAt(i));
					if (f != null) return f;
				}
			}
			return null;
		}

		/** Clicks the view, or the list or grid item it belongs to, or its nearest clickable parent, else touches it. */
		private void click(View v) throws InterruptedException {
			for (View c = v; c != null; c = c.getParent() instanceof View ? (View) c.getParent() : null) {
				ViewParent p = c.getParent();
				// A view inside a list or grid clicks its item by position, which is what the
				// list's handlers receive. Otherwise the nearest clickable view, itself or a
				// parent, gets performClick.
				if (p instanceof AdapterView) {
					AdapterView<?> list = (AdapterView<?>) p;
					int pos = list.getPositionForView(c);
					list.performItemClick(c, pos, list.getItemIdAtPosition(pos));
					return;
				}
				if (c.isClickable()) {
					c.performClick();
					return;
				}
			}
			// A view with nothing clickable gets a tap at its own centre, in coordinates relative
			// to the view itself.
			touch(v, v.getWidth() / 2f, v.getHeight() / 2f, v.getWidth() / 2f, v.getHeight() / 2f); // a view that only listens to touches
		}

		/** A finger pressed at (x1, y1) and lifted at (x2, y2), moving along the line every 20 ms between the two. */
		private void touch(View target, float x1, float y1, float x2, float y2) throws InterruptedException {
			long t = SystemClock.uptimeMillis();
			// A tap has no moves. A drag has 10, each placed along the line; for example, from 0,0
			// to 100,50 the third move lands at 30,15.
			int moves = x1 == x2 && y1 == y2 ? 0 : 10;
			target.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y1, 0));
			for (int m = 1; m <= moves; m++) {
				Thread.sleep(20); // the app times a finger's moves by the clock
				idle();
				target.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * m / moves, y1 + (y2 - y1) * m / moves, 0));
			}
			// A tap is lifted 50 ms after its press. A drag is lifted at the time of its last
			// move.
			target.dispatchTouchEvent(MotionEvent.obtain(t, moves == 0 ? t + 50 : SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x2, y2, 0));
		}

		private static void shot(View decor, View over, String file) throws Exception {
			Bitmap b = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(b);
			decor.draw(c);
			if (over != null) {
				// A dialog sits in the middle; a popup window where its gravity and offsets put it.
				float x = (decor.getWidth() - over.getWidth()) / 2f, y = (decor.getHeight() - over.getHeight()) / 2f;
				if (over.getLayoutParams() instanceof WindowManager.LayoutParams) {
					WindowManager.LayoutParams lp = (WindowManager.LayoutParams) over.getLayoutParams();
					// Left or top gravity places the popup at its x or y offset. Bottom gravity
					// measures y up from the screen's bottom edge.
					if ((lp.gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.LEFT) x = lp.x;
					if ((lp.gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.TOP) y = lp.y;
					if ((lp.gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM) y = decor.getHeight() - over.getHeight() - lp.y;
				}
				c.translate(x, y);
				over.draw(c);
			}
			// The file is written under target/, creating any folders it needs.
			File out = new File("target", file);
			out.getParentFile().mkdirs();
			try (FileOutputStream os = new FileOutputStream(out)) {
				b.compress(Bitmap.CompressFormat.PNG, 100, os);
			}
			System.out.println("-- " + out.getPath());
		}
	}
}
