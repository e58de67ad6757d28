/*
 * Shared setup for the margin tests. Each test starts with the broker's data reset and the app's
 * trading statics logged out, then logs in to the credit account through Home's 交易 screen and
 * opens menu rows. The helpers wait on dialogs instead of sleeping for fixed times. waiting
 * reports a shown progress dialog, alert presses an alert's positive button once no wait shows,
 * and list waits until the query grid has columns. rows and cell read the grid as a flat run of
 * cells with the header as row 0.
 */
package margin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import app.AppInfo;
import galtatra.viewActivity.HomeViewActivity;
import galtatra.viewActivity.R;
import meldalix.control.newlistctrl.MyListCtrl;
import meldalix.tradeActivity.TradeLoginActivity;
import meldalix.tradeActivity.margin.MarginHomeActivity;
import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;
import stubs.MarginStub;
import stubs.TradeStub;
import testsupport.AppTestBase;
import tradeData.TradeHead;
import tradeData.TradeRecord;

/** Margin trading starts behind the trial gate: a registered user reaches home, opens 交易 and logs in to the credit account. */
abstract class MarginTestBase extends AppTestBase {
	static final String ACCOUNT = "20000001", PASSWORD = "111111";

	/**
	 * The broker as its data files have it; the app logged out of trading (its statics outlive a test).
	 */
	@Before
	public void freshBroker() {
		MarginStub.reset();
		// Trading statics on TradeRecord, TradeHead, AppInfo and TradeLoginActivity outlive a
		// test, so each is put back to the logged-out state here.
		TradeRecord.getInstance().close();
		TradeHead.clean();
		AppInfo.hasLogin = AppInfo.hasMarginLogin = false;
		TradeLoginActivity.setS_nCurrentAccountType(-1);
		AppInfo.tradeTimeout = 20 * 60 * 1000;
		// Clearing recorded dialogs makes the latest-dialog lookups see only this test's dialogs.
		ShadowDialog.reset();
	}

	static MarginStub.Credit credit() {
		// The credit data for ACCOUNT; tests add orders, trades and flows to it before logging in.
		return MarginStub.credits.get(ACCOUNT);
	}

	/** Home's 交易, the login type 信用账户, account, password and the auth code shown; the margin menu. */
	static MarginHomeActivity login() {
		HomeViewActivity home = reachHome();
		home.OnAction(null, 1, 1);
		TradeLoginActivity login = next(home);
		((Spinner) login.findViewById(R.id.spinnerLoginType)).setSelection(1);
		TextView code = login.findViewById(R.id.checkCodeText);
		Spinner accounts = login.findViewById(R.id.spinnerAcc);
		// the credit type's one account type, then the code the broker issued last (one for the normal type may show first)
		waitUntil(10000, () -> {
			TradeStub.Session session = TradeStub.sessions.get(TradeHead.SessionID);
			// The wait's result is not asserted, so after 10 s the login goes ahead with whatever
			// code is shown.
			return accounts.getCount() == 1 && !ShadowDialog.getLatestDialog().isShowing() && session != null
					&& code.getText().toString().equals(session.authCode);
		});
		text(login, R.id.accEditText, ACCOUNT);
		text(login, R.id.pwdEditText, PASSWORD);
		// The security field gets the code text shown on screen.
		text(login, R.id.securityEditText, text(login, R.id.checkCodeText));
		// Clears dialogs just before confirming, so the later dialog checks see only those the
		// login raises.
		ShadowDialog.reset();
		login.findViewById(R.id.confirm).performClick();
		return open(waitForStart(login, 10000));
	}

	/** Opens item pos of a menu list; the screen it starts. */
	static <T extends Activity> T menu(Activity a, int pos) {
		AdapterView<?> list = a.findViewById(R.id.trademenu_catalog);
		// Cleared before the tap so waits and alerts see only dialogs raised by this item.
		ShadowDialog.reset();
		list.performItemClick(null, pos, pos);
		return open(waitForStart(a, 10000));
	}

	/** Whether a wait ("正在请求数据...") is showing. */
	static boolean waiting() {
		// Any shown ProgressDialog counts as a wait.
		for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof ProgressDialog && d.isShowing()) return true;
		return false;
	}

	/** Waits for an alert (or confirmation), presses its positive button; its message. */
	static String alert() {
		// Fails after 10 s if no alert appears or a wait is still showing.
		if (!waitUntil(10000, () -> shownAlert() != null && !waiting())) throw new AssertionError("no alert");
		AlertDialog d = shownAlert();
		String m = String.valueOf(shadowOf(d).getMessage());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// A short pause after the click lets the dialog close before the next step.
		waitFor(100);
		return m;
	}

	/** Confirms an order form: 确定, then the confirmation's 确定; the broker's answer. */
	static String confirm(Activity a) {
		click(a, R.id.confirm);
		// The first alert is the confirmation and its message is dropped; the second alert is the
		// broker's answer.
		alert();
		return alert();
	}

	/** The query list of a result screen, once the reply is in. */
	static MyListCtrl list(Activity a) {
		MyListCtrl g = a.findViewById(R.id.QueryResultList);
		// lineNum > 0 means the columns have arrived. The wait is unchecked, so a reply that never
		// comes reads as 0 rows.
		waitUntil(10000, () -> !waiting() && g.lineNum > 0);
		return g;
	}

	/** Data rows of a query list (the header excluded). */
	static int rows(MyListCtrl g) {
		// size() counts all cells, and dividing by the column count gives rows including the
		// header. For example, 3 columns and 9 cells give 2 data rows; no columns gives 0.
		return g.lineNum == 0 ? 0 : g.size() / g.lineNum - 1;
	}

	/** The cell of data row r under the column titled title. */
	static String cell(MyListCtrl g, int r, String title) {
		// Data row r is grid row r + 1 because row 0 is the header; the column is found by its
		// title.
		return g.getColumnText(r + 1, g.getColumnIndex(title));
	}
}
