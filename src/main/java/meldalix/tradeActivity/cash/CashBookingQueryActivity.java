/* Outline: to be written by its owner. */
package meldalix.tradeActivity.cash;

import meldalix.tradeActivity.TradeGTActivity;

public class CashBookingQueryActivity extends TradeGTActivity {
}
