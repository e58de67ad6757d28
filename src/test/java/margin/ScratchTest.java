package margin;

import galtatra.viewActivity.R;
import meldalix.tradeActivity.margin.MarginBuySellActivity;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class ScratchTest extends MarginTestBase {
	@Test
	public void t() {
		MarginBuySellActivity buy = menu(login(), 2);
		System.out.println("DBG prop " + Boolean.getBoolean("robolectric.useRealSpinnerSelection"));
		text(buy, R.id.codeEditText, "600000");
		for (int i = 0; i < 10; i++) {
			waitFor(500);
			System.out.println("DBG name=" + text(buy, R.id.nameTextView) + " waiting=" + waiting() + " count=" + text(buy, R.id.buyCountTextView) + " dialogs=" + ShadowDialog.getShownDialogs().size());
		}
	}
}
