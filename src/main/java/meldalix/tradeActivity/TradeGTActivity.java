/*
 * Base for trade screens: it holds the shared TradeOper and calls its cancelNet, when one exists,
 * each time the screen finishes.
 */
package meldalix.tradeActivity;

import android.os.Bundle;

import app.TradeActivity;

import tradeData.TradeOper;

public class TradeGTActivity extends TradeActivity {
	protected TradeOper m_TradeOper;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}  
	
	@Override
	public void finish() {
		if(m_TradeOper!=null)
			m_TradeOper.cancelNet();
		super.finish();
	}
	
}
