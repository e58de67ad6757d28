/*
 * Shared helpers for the trade tests on Robolectric: a fresh TradeStub and logged-out app statics
 * before each test, a login path from the home screen, menu navigation by list position, and
 * readers for dialogs and query lists. Most helpers wait until waiting() sees no wait dialog, so
 * they act only after a request's reply. alert() both reads and dismisses an alert, so tests call
 * it once for each alert they expect, in order.
 */
package trade;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import app.AppInfo;
import galtatra.viewActivity.HomeViewActivity;
import galtatra.viewActivity.R;
import meldalix.control.newlistctrl.MyListCtrl;
import meldalix.tradeActivity.TradeHomeActivity;
import meldalix.tradeActivity.TradeLoginActivity;
import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;
import stubs.TradeStub;
import testsupport.AppTestBase;
import tradeData.TradeHead;
import tradeData.TradeRecord;

/** Trading starts behind the trial gate: a registered user reaches home, opens 交易 and logs in to the stand-in broker. */
abstract class TradeTestBase extends AppTestBase {
	/**
	 * TradeStub must have an account matching these; the transfer tests read
	 * TradeStub.accounts.get(ACCOUNT) directly.
	 */
	static final String ACCOUNT = "10000001", PASSWORD = "111111";

	/**
	 * The broker as its data file has it; the app logged out of trading (its statics outlive a test).
	 */
	@Before
	public void freshBroker() {
		TradeStub.reset();
		TradeRecord.getInstance().close();
		TradeHead.clean();
		AppInfo.hasLogin = AppInfo.hasMarginLogin = false;
		TradeLoginActivity.setS_nCurrentAccountType(-1);
		TradeHomeActivity.DelistingCheck = false;
		// Restores the 20 minutes (20 × 60 × 1000 = 1,200,000 ms) that theTradeTimeoutLogsOut
		// shortens to 500.
		AppInfo.tradeTimeout = 20 * 60 * 1000;
		// Clears Robolectric's record of shown dialogs, so waiting() and alert() see only this
		// test's dialogs.
		ShadowDialog.reset();
	}

	/** The trade login screen, opened from the home screen's 交易, its auth code arrived. */
	static TradeLoginActivity loginScreen() {
		HomeViewActivity home = reachHome();
		home.OnAction(null, 1, 1);
		// next(home) takes the activity that OnAction started, which is the trade login screen.
		TradeLoginActivity login = next(home);
		TextView code = login.findViewById(R.id.checkCodeText);
		// A four-digit auth code shows that the code request has come back; submit() copies it
		// into the security field.
		waitUntil(10000, () -> code.getText().toString().matches("\\d{4}") && !waiting());
		return login;
	}

	/** Types account, password and the shown auth code and confirms. */
	static void submit(TradeLoginActivity login, String account, String password) {
		text(login, R.id.accEditText, account);
		text(login, R.id.pwdEditText, password);
		text(login, R.id.securityEditText, text(login, R.id.checkCodeText));
		login.findViewById(R.id.confirm).performClick();
	}

	/** Logs in as the data file's account; the trade home screen. */
	static TradeHomeActivity login() {
		TradeLoginActivity login = loginScreen();
		submit(login, ACCOUNT, PASSWORD);
		return open(waitForStart(login, 10000));
	}

	/** Opens item pos of a menu list; the screen it starts. */
	static <T extends Activity> T menu(Activity a, int pos) {
		menuClick(a, pos);
		return open(waitForStart(a, 10000));
	}

	static void menuClick(Activity a, int pos) {
		AdapterView<?> list = a.findViewById(R.id.trademenu_catalog);
		list.performItemClick(null, pos, pos);
	}

	/** Whether a wait ("正在请求数据...") is showing. */
	static boolean waiting() {
		Dialog wait = null;
		// getShownDialogs keeps every dialog shown since the reset, dismissed ones too, so only
		// the last ProgressDialog's isShowing decides.
		for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof ProgressDialog) wait = d;
		return wait != null && wait.isShowing();
	}

	/** Waits for an alert (or confirmation), presses its positive button; its message. */
	static String alert() {
		if (!waitUntil(10000, () -> shownAlert() != null && !waiting())) {
			StringBuilder b = new StringBuilder();
			// On timeout the error lists every dialog shown, with + for one still showing and -
			// for one dismissed, to tell a missing alert from one already closed.
			for (Dialog d : ShadowDialog.getShownDialogs()) b.append(d.getClass().getSimpleName()).append(d.isShowing() ? "+ " : "- ");
			throw new AssertionError("no alert: " + b);
		}
		AlertDialog d = shownAlert();
		String m = String.valueOf(shadowOf(d).getMessage());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The 100 ms pause lets the reaction to the pressed button start before the caller's next
		// wait.
		waitFor(100);
		return m;
	}

	/** Data rows of a query list (the header excluded), once the reply has filled it. */
	static int rows(MyListCtrl g) {
		// lineNum is read as cells per line and size() as all cells including the header line: 12
		// cells in lines of 4 give 12 / 4 − 1 = 2 data rows; a lineNum of 0 means no reply yet,
		// counted as 0.
		return g.lineNum == 0 ? 0 : g.size() / g.lineNum - 1;
	}

	/** The cell of data row r under the column titled title. */
	static String cell(MyListCtrl g, int r, String title) {
		// r + 1 skips the header line, and the column is looked up by its title, so tests do not
		// depend on column order.
		return g.getColumnText(r + 1, g.getColumnIndex(title));
	}

	/** The query list of a result screen, once the reply is in. */
	static MyListCtrl list(Activity a) {
		MyListCtrl g = a.findViewById(R.id.QueryResultList);
		// A lineNum above 0 shows that a reply has laid out the header, so a result with no rows
		// still ends the wait.
		waitUntil(10000, () -> !waiting() && g.lineNum > 0);
		return g;
	}

	static String started(Activity a) {
		Intent i = shadowOf(a).peekNextStartedActivity();
		// peekNextStartedActivity leaves the intent in place; the regex keeps only the text after
		// the last dot, e.g. HomeViewActivity.
		return i == null ? null : i.getComponent().getShortClassName().replaceAll(".*\\.", "");
	}

	static View view(Activity a, int id) {
		return a.findViewById(id);
	}
}
