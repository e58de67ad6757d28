/*
 * Checks the stock code list kept in qdic.db and the server id shown in Settings, as the app
 * fetches them from the stub quote server. The query helper reads the app's database file
 * directly, so the test sees whatever the app has written. The same helper also runs the UPDATE
 * statements that roll the list back, so that Settings has an update to fetch.
 */
package quote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListView;
import galtatra.viewActivity.R;
import galtatra.viewActivity.SystemSetActivity;
import java.io.File;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import stubs.QuoteStub;
import testsupport.AppTestBase;

/** The code list (qdic.db) and the station's server id, as Home and Settings fetch them. */
public class SettingsQuoteTest extends AppTestBase {

	private static String query(String sql) {
		// Opens and closes the database on every call, so each poll reads the app's latest writes.
		// The first column of every row is joined, each followed by ';'. No rows gives an empty
		// string.
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(DATA_DIR, "qdic.db").getPath(), null);
		try (Cursor c = db.rawQuery(sql, null)) {
			StringBuilder b = new StringBuilder();
			while (c.moveToNext()) b.append(c.getString(0)).append(';');
			return b.toString();
		} finally {
			db.close();
		}
	}

	private static void click(SystemSetActivity set, int row) {
		ListView rows = set.findViewById(R.id.viewSet_catalog);
		// Hands the row's own view from the adapter to performItemClick, so the list's click
		// handler gets a real view for that row.
		rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, row);
	}

	@Test
	public void codeListLoadsOnFirstRunThenUpdatesAtHomeAndFromSettings() {
		// Deleting the database makes the app load the list again from its bundled copy on first
		// run, before fetching the update.
		new File(DATA_DIR, "qdic.db").delete();
		reachHome();
		String latest = "00000003";
		assertTrue(waitUntil(15000, () -> query("SELECT codeListVerison FROM versionTab").equals(latest + ";")));
		// from res/raw (version 1), then the update to version 3: 603190 added, 000002 renamed, 600001 deleted
		assertEquals("浦发银行|PFYH;", query("SELECT stockName||'|'||StockPY FROM dicTab WHERE stockCode='600000'"));
		assertEquals("新华精工;", query("SELECT stockName FROM dicTab WHERE stockCode='603190'"));
		assertEquals("万科A|WKA;", query("SELECT stockName||'|'||StockPY FROM dicTab WHERE stockCode='000002'"));
		assertEquals("", query("SELECT stockName FROM dicTab WHERE stockCode='600001'"));

		// Rolling back the version and one name gives the Settings row a real update to fetch and
		// apply.
		query("UPDATE versionTab SET codeListVerison='00000002'");
		query("UPDATE dicTab SET stockName='万科' WHERE stockCode='000002'");
		SystemSetActivity set = Robolectric.buildActivity(SystemSetActivity.class).setup().get();
		click(set, 0); // 手动初始化行情
		assertTrue(waitUntil(15000, () -> query("SELECT codeListVerison FROM versionTab").equals(latest + ";")));
		assertEquals("万科A;", query("SELECT stockName FROM dicTab WHERE stockCode='000002'"));
	}

	@Test
	public void stationRowShowsTheServerId() {
		reachHome();
		SystemSetActivity set = Robolectric.buildActivity(SystemSetActivity.class).setup().get();
		click(set, 4); // 站点选择
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		String id = QuoteStub.market().serverId;
		// The station dialog's first item ends with the server id once the fetch completes, so the
		// test waits for that suffix.
		assertTrue(waitUntil(15000, () -> String.valueOf(d.getListView().getAdapter().getItem(0)).endsWith(" " + id)));
	}
}
