/* Outline: to be written by its owner. */
package meldalix.tradeActivity.margin;

import meldalix.tradeActivity.TradeGTActivity;

public class MarginQueryActivity extends TradeGTActivity {
}
