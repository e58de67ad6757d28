/*
 * Shared static helpers for list-screen tests, built on AppTestBase's waitUntil. A MyListCtrl is
 * read as a flat run of cells lineNum wide, with the header as its first row. Dialogs are found
 * through ShadowDialog, and toolbar and popup items are tapped by adapter position. Every helper
 * that acts also idles the main looper, so the next screen or state is in place when it returns.
 */
package lists;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import galtatra.viewActivity.R;
import meldalix.control.newlistctrl.MyListCtrl;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import testsupport.AppTestBase;

/** Helpers for the list screens: the grid's cells, alerts, list dialogs, the title bar's back arrow, the 更多 popup. */
abstract class ListsTestBase extends AppTestBase {

	/** Data rows (the header excluded). */
	static int rows(MyListCtrl g) {
		// Example: 27 cells with a lineNum of 3 give 9 rows, and dropping the header leaves 8. A
		// lineNum of 0 is checked first so the division never runs by zero.
		return g.lineNum == 0 ? 0 : g.size() / g.lineNum - 1;
	}

	/** Cell text of data row r (0 = first under the header); row -1 is the header. */
	static String cell(MyListCtrl g, int r, int c) {
		// Offsetting by one skips the header row, so r = -1 reads the header itself.
		return g.getColumnText(r + 1, c);
	}

	static String column(MyListCtrl g, int c) {
		StringBuilder b = new StringBuilder();
		// Joins the column's data cells with commas for use in failure messages.
		for (int r = 0; r < rows(g); r++) b.append(r > 0 ? "," : "").append(cell(g, r, c));
		return b.toString();
	}

	/** Waits until the grid shows n data rows whose first cell of row 0 starts with first (null: any). */
	static MyListCtrl waitRows(MyListCtrl g, int n, String first) {
		// On timeout the message reports the row count and first cell actually seen.
		if (!waitUntil(10000, () -> rows(g) == n && (first == null || cell(g, 0, 0).startsWith(first))))
			throw new AssertionError("rows " + rows(g) + " first " + (rows(g) > 0 ? cell(g, 0, 0) : "-") + ", wanted " + n + " " + first);
		return g;
	}

	/** Column c of the data rows read as numbers (a trailing % dropped) is in the given order. */
	static void assertSorted(MyListCtrl g, int c, boolean descending) {
		// Starting from an extreme lets the first row always pass. -Double.MAX_VALUE is used
		// because Double.MIN_VALUE is the smallest positive value.
		double prev = descending ? Double.MAX_VALUE : -Double.MAX_VALUE;
		for (int r = 0; r < rows(g); r++) {
			// A cell that is not a number after dropping % makes parseDouble throw
			// NumberFormatException.
			double v = Double.parseDouble(cell(g, r, c).replace("%", ""));
			// Equal neighbours are accepted in either order.
			if (descending ? v > prev : v < prev) throw new AssertionError("column " + c + " not sorted: " + column(g, c));
			prev = v;
		}
	}

	static String title(Activity a) {
		return ((TextView) a.findViewById(R.id.TitleText)).getText().toString();
	}

	/** The latest alert (not a wait dialog) that the screen shows, waiting for it. */
	protected static AlertDialog shownAlert() {
		Dialog[] a = new Dialog[1];
		// The one-element array lets the lambda store the dialog it saw. ProgressDialog extends
		// AlertDialog, so it is excluded explicitly, and the dialog must be showing.
		waitUntil(3000, () -> (a[0] = ShadowDialog.getLatestDialog()) instanceof AlertDialog && !(a[0] instanceof ProgressDialog) && a[0].isShowing());
		// After a timeout the last dialog seen is checked again, so a missing alert fails here.
		if (!(a[0] instanceof AlertDialog) || a[0] instanceof ProgressDialog) throw new AssertionError("no alert; latest dialog " + a[0]);
		return (AlertDialog) a[0];
	}

	/** The message of the latest alert; confirms it (the screens show one alert at a time). */
	static String alert() {
		AlertDialog d = shownAlert();
		String m = shadowOf(d).getMessage().toString();
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling runs whatever the confirm button posted before the caller continues.
		shadowOf(Looper.getMainLooper()).idle();
		return m;
	}

	/** Picks item i of the latest list dialog (market, Hong Kong, fund or futures choice). */
	static void choose(String dialogTitle, int i) {
		AlertDialog d = shownAlert();
		assertEquals(dialogTitle, shadowOf(d).getTitle().toString());
		// Idling lets the item's handler start the next screen before the test reads it.
		shadowOf(d).clickOnItem(i);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void click(AdapterView<?> v, int pos) {
		v.performItemClick(v.getAdapter().getView(pos, null, v), pos, pos);
	}

	/** Taps item pos of the 更多 popup (opened from the bottom toolbar when not showing). */
	static void more(Activity a, int pos) {
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		if (p == null || !p.isShowing()) {
			// Toolbar position 4 opens the popup.
			click((GridView) a.findViewById(R.id.GridView_toolbar), 4);
			p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		}
		click((GridView) ((LinearLayout) ((ViewFlipper) p.getContentView()).getChildAt(0)).getChildAt(0), pos);
	}

	/** The title bar's back arrow. */
	static void back(Activity a) {
		// Only a down event is sent, so the back arrow acts on ACTION_DOWN.
		a.findViewById(R.id.backLogo).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
	}

	/** Class name of the screen the activity started last (consumed), or null. */
	static String started(Activity a) {
		Intent i = shadowOf(a).getNextStartedActivity();
		// The same last-dot stripping as elsewhere gives the short class name.
		return i == null ? null : i.getComponent().getShortClassName().replaceAll(".*\\.", "");
	}
}
