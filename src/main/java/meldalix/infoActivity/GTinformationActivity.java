/* Outline: to be written by its owner. */
package meldalix.infoActivity;

import app.GtActivity;

public class GTinformationActivity extends GtActivity {
	public static GTinformationActivity InfoInstance;
}
