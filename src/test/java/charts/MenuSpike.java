package charts;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.PopupWindow;
import galtatra.viewActivity.R;
import java.util.Map;
import org.junit.Test;
import testsupport.AppTestBase;

public class MenuSpike extends AppTestBase {
	static Activity fresh(Class<?> c) {
		Intent i = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), c);
		i.putExtra("stkCode", "600000").putExtra("stkMarketID", (byte) 1).putExtra("stkName", "浦发银行").putExtra("stkType", (byte) 2);
		i.putExtra("stkCode2", "000001").putExtra("stkMarketID2", (byte) 2).putExtra("stkType2", (byte) 2);
		return open(i);
	}

	@Test
	public void menus() {
		reachHome();
		Class<?>[] screens = { meldalix.quoteActivity.MinChartActivity.class, meldalix.quoteActivity.TwoMinChartActivity.class,
				meldalix.quoteActivity.PriceChartActivity.class, meldalix.quoteActivity.DetailChartActivity.class,
				meldalix.quoteActivity.KLineActivity.class, meldalix.quoteActivity.L2tradeorderqueueActivity.class,
				meldalix.quoteActivity.L2DKPActivity.class, meldalix.quoteActivity.L2CancleOrderActivity.class };
		for (Class<?> c : screens) {
			Activity a = fresh(c);
			GridView bar = a.findViewById(R.id.GridView_toolbar);
			int n = bar.getAdapter().getCount();
			for (int t = 0; t < n; t++) {
				String tname = (String) ((Map<?, ?>) bar.getAdapter().getItem(t)).get("itemText");
				a = fresh(c);
				bar = a.findViewById(R.id.GridView_toolbar);
				PopupWindow before = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
				bar.performItemClick(bar.getAdapter().getView(t, null, bar), t, t);
				PopupWindow p = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
				if (p != null && p != before && p.isShowing()) {
					GridView g = (GridView) ((ViewGroup) ((ViewGroup) p.getContentView()).getChildAt(0)).getChildAt(0);
					int m = g.getAdapter().getCount();
					for (int k = 0; k < m; k++) {
						String name = (String) ((Map<?, ?>) g.getAdapter().getItem(k)).get("itemText");
						Activity b = fresh(c);
						GridView bar2 = b.findViewById(R.id.GridView_toolbar);
						bar2.performItemClick(bar2.getAdapter().getView(t, null, bar2), t, t);
						PopupWindow p2 = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
						GridView g2 = (GridView) ((ViewGroup) ((ViewGroup) p2.getContentView()).getChildAt(0)).getChildAt(0);
						try {
							g2.performItemClick(g2.getAdapter().getView(k, null, g2), k, k);
						} catch (Throwable e) { System.out.println("MENU EXC " + e); }
						waitFor(50);
						Intent i = shadowOf(b).getNextStartedActivity();
						android.app.AlertDialog ad = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
						System.out.println("MENU " + c.getSimpleName() + " " + tname + "/" + name + " -> " + (i == null ? null : i.getComponent().getShortClassName() + " " + i.getExtras()) + " fin=" + b.isFinishing());
					}
				} else {
					waitFor(50);
					Intent i = shadowOf(a).getNextStartedActivity();
					System.out.println("MENU " + c.getSimpleName() + " " + tname + " -> " + (i == null ? null : i.getComponent().getShortClassName() + " " + i.getExtras()) + " fin=" + a.isFinishing());
				}
			}
		}
	}
}
