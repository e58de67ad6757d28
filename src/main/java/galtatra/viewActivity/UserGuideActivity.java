/*
 * First screen that either steps through guide pages in a ViewFlipper or goes straight to the
 * register-or-try screen. Finishing the guide stores that it was seen and swaps to that screen.
 * Register opens the login page with a registration URL; try stores experience mode and opens
 * home. Both finish this activity.
 */
package galtatra.viewActivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ViewFlipper;

import app.AppInfo;
import app.GtActivity;

import meldalix.infoActivity.GTLoginAuthActivity;

import recordStore.RecordStoreManager;

/**
 * 用户引导:flag为userguide时先显示引导页,再选择注册或试用;flag为experience时直接选择
 */
public class UserGuideActivity extends GtActivity implements View.OnClickListener {
	private ViewFlipper pager;
	private Button next;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String flag = "";
		Bundle bundle = this.getIntent().getExtras();
		// Missing extras or a missing flag leave the empty string, which leads to the
		// register-or-try screen.
		if (bundle != null && bundle.getString("flag") != null) {
			flag = bundle.getString("flag");
		}
		if (flag.equals("userguide")) {
			setContentView(R.layout.user_guide_layout);
			pager = (ViewFlipper) findViewById(R.id.awesomepager);
			next = (Button) findViewById(R.id.guideNext);
			next.setOnClickListener(this);
		} else {
			showTryUse();
		}
	}

	/** 注册或试用 */
	private void showTryUse() {
		setContentView(R.layout.tryuse_layout);
		((Button) findViewById(R.id.Button_REG)).setOnClickListener(this);
		((Button) findViewById(R.id.Button_TRY)).setOnClickListener(this);
	}

	public void onClick(View v) {
		if (v.getId() == R.id.guideNext) {
			// Advances one page; when the last page shows, the button reads done, and the next
			// press leaves the guide.
			if (pager.getDisplayedChild() < pager.getChildCount() - 1) {
				pager.showNext();
				if (pager.getDisplayedChild() == pager.getChildCount() - 1) {
					next.setText(R.string.guide_done);
				}
			} else {
				// 引导已看过
				RecordStoreManager.getInstance().insertRecord(RecordStoreManager.ACTIVE_USER_GUIDE, "YES");
				showTryUse();
			}
		} else if (v.getId() == R.id.Button_REG) {
			Intent intent = new Intent();
			Bundle mBundle = new Bundle();
			mBundle.putString("title", "用户登录");
			// The registration URL carries a fixed client-version parameter.
			mBundle.putString("url", AppInfo.ADD_QS_RegPage + "?clientversion=" + "zt_android_3.5.2");
			intent.putExtras(mBundle);
			intent.setClass(UserGuideActivity.this, GTLoginAuthActivity.class);
			startActivity(intent);
			// Finishing here means back from the login page does not return to this screen.
			finish();
		} else if (v.getId() == R.id.Button_TRY) {
			RecordStoreManager.getInstance().insertRecord(RecordStoreManager.SET_EXPERIENCE, "YES");
			Intent intent = new Intent();
			intent.setClass(UserGuideActivity.this, HomeViewActivity.class);
			startActivity(intent);
			finish();
		}
	}
}
