/*
 * Keeps the most recently created instance of this page in a static field so other code can reach
 * and close it. On destroy the field is cleared only if it still points to this instance, so an
 * older instance never clears a newer one.
 */
package meldalix.infoActivity;

import android.os.Bundle;

/**
 * 资讯页面: 显示传入的title,加载传入的url (同GTLoginAuthActivity)
 * InfoInstance指向当前打开的资讯页面,个股查询选中股票后关闭它
 */
public class GTinformationActivity extends GTLoginAuthActivity {
	public static GTinformationActivity InfoInstance = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		InfoInstance = this;
	}

	@Override
	protected void onDestroy() {
		if (InfoInstance == this)
			InfoInstance = null;
		super.onDestroy();
	}
}
