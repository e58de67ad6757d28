/* Outline: to be written by its owner. */
package meldalix.tradeActivity;

import meldalix.tradeActivity.TradeGTActivity;

public class TradeFundHomeActivity extends TradeGTActivity {
}
