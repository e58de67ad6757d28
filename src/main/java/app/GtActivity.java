/*
 * A base Activity for tab screens. On create it either redirects to WaitingActivity, when startup
 * has not finished, or sizes its fonts by screen class and checks the network once. On start it
 * restarts a shared trade idle timer, whose task posts to the jump handler; the handler records
 * the account type and closes both trade home screens. It also routes shared title-bar touches and
 * prevents alert dialogs from stacking.
 */
package app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import meldalix.tradeActivity.TradeHomeActivity;
import meldalix.tradeActivity.TradeLoginActivity;
import meldalix.tradeActivity.margin.MarginHomeActivity;

import galtatra.viewActivity.R;
import galtatra.viewActivity.StockLookUpActivity;
import galtatra.viewActivity.WaitingActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import talriria.QuoteDataEng;

import tradeData.TradeRecord;

/**
 * 一般tab页的界面基类
 *
 */
public class GtActivity extends Activity implements View.OnTouchListener {
	/**
	 * Set right after an alert is shown and cleared by its OK button or by cancelling. While it is
	 * true, showAlertDialog drops new messages.
	 */
	protected boolean dialogShowFlag= false ; //判断弹出框是否显示
	/** 弹出框被返回键等取消时清除dialogShowFlag,与确定按钮一样 */
	protected final DialogInterface.OnCancelListener clearDialogShowFlag = new DialogInterface.OnCancelListener() {
		public void onCancel(DialogInterface dialog) {
			dialogShowFlag = false;
		}
	};
	/**
	 * Captured in onCreate from the default display; this is the full screen, not the content
	 * area.
	 */
	protected int activityWid = 0, activityHei = 0;
	protected boolean isShow = true;
	protected boolean isPause = false;
	protected boolean L2noticeFlag = false;
	protected ImageView backLogo;
	protected ImageView queryLogo;
	protected TextView titleView;
	protected ProgressDialog dialog;
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(!AppInfo.loadingActiviyFlag)
		{
			Intent intent = new Intent();
			intent.setClass(this, WaitingActivity.class);
			startActivity(intent);
			finish();
		}else{
			// Must run before any content view is set, which is why it is placed in the base
			// onCreate ahead of subclass layout work.
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			
			Window win = getWindow();
			activityWid = win.getWindowManager().getDefaultDisplay().getWidth();
			activityHei = win.getWindowManager().getDefaultDisplay().getHeight();
			// The shorter side picks the class. For example, 720x1280 gives 720, which is SWVGA
			// with the 720x1280 sizes. Values from 321 to 539 match no branch and keep the
			// previous type and sizes.
			int scale = Math.min(activityHei, activityWid);
			if (scale <= 320) {
				AppInfo.SCREEN_TYPE = AppInfo.HVGA_SCREEN;
				AppInfo.SIZE_LARGE = AppInfo.FONT_SIZE_LARGE_320X480;
				AppInfo.SIZE_MEDIUM = AppInfo.FONT_SIZE_MEDIUM_320X480;
				AppInfo.SIZE_SMALL = AppInfo.FONT_SIZE_SMALL_320X480; 
			} else {
				if(scale>=540&&scale<1080){
					AppInfo.SCREEN_TYPE = AppInfo.SWVGA_SCREEN;
					AppInfo.SIZE_LARGE = AppInfo.FONT_SIZE_LARGE_720X1280;
					AppInfo.SIZE_MEDIUM = AppInfo.FONT_SIZE_MEDIUM_720X1280;
					AppInfo.SIZE_SMALL = AppInfo.FONT_SIZE_SMALL_720X1280;
				}else if(scale>=1080){
					AppInfo.SCREEN_TYPE = AppInfo.S4VGA_SCREEN;
					AppInfo.SIZE_LARGE = AppInfo.FONT_SIZE_LARGE_1080X1920;
					AppInfo.SIZE_MEDIUM = AppInfo.FONT_SIZE_MEDIUM_1080X1920;
					AppInfo.SIZE_SMALL = AppInfo.FONT_SIZE_SMALL_1080X1920;
				}
			}
			isShow = true;
			L2noticeFlag=false;
			isPause = false;
			if (!AppInfo.TestNetState)// 如果未检测过网络的情况下，进入分时页面自动检测网络状态
			{
				AppInfo.TestNetState = true;
				// The returned flag is not used; only AppInfo.mobileState and AppInfo.wifiState
				// are updated.
				checkNetworkInfo();
			}
		}
	}
	
	// 弹出alert提示框
	public void showAlertDialog(String content) {
		// Any progress dialog is closed first, so it does not stay over the alert.
		closeWait();
		if(!dialogShowFlag)
		{
		    new AlertDialog.Builder(this)
		    .setTitle("提示")  
		    .setMessage(content)
		    .setPositiveButton("确定", new DialogInterface.OnClickListener()
		    {  
		       @Override
		      public void onClick(DialogInterface dialog, int whichButton)
		      {  
		    	  setResult(RESULT_OK); 
		    	  dialogShowFlag = false;
		      }  
		    }).setOnCancelListener(clearDialogShowFlag).show(); 
		   dialogShowFlag = true;
		}
}

	// 得到menu adapter
	protected SimpleAdapter getMenuAdapter(String[] menuNameArray,int[] imageResourceArray){
		// imageResourceArray must be at least as long as menuNameArray, or the loop throws.
		ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < menuNameArray.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("itemImage", imageResourceArray[i]);
			map.put("itemText", menuNameArray[i]);
			data.add(map);
		}
		
		// Falls back to item_menu for the default WVGA type.
		int layout_id = R.layout.item_menu;
		if (AppInfo.SCREEN_TYPE.equals(AppInfo.HVGA_SCREEN)) {
			  layout_id = R.layout.item_menu_320x240;
	    }   else if (AppInfo.SCREEN_TYPE.equals(AppInfo.SWVGA_SCREEN))
	    {
		  layout_id = R.layout.item_menu_720x1280;
		} else if (AppInfo.SCREEN_TYPE.equals(AppInfo.S4VGA_SCREEN))
		{
			layout_id = R.layout.item_menu_1080x1920;
		}
	 
		SimpleAdapter simperAdapter = new SimpleAdapter(this, data,
				layout_id, new String[] { "itemImage", "itemText" },
				new int[] { R.id.item_image, R.id.item_text });
		return simperAdapter;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (v.getId() == R.id.backLogo) {
			// Fakes a back key so the back logo goes through the same onKeyDown handling as the
			// hardware key.
			KeyEvent backKey = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
			onKeyDown(KeyEvent.KEYCODE_BACK, backKey);
		
		} else if (v.getId() == R.id.queryLogo) {
			// The search screen opens only when version control is on.
			if(AppInfo.IsVersionControl)
			{
				Intent intent = new Intent();
				intent.setClass(this, StockLookUpActivity.class);
				startActivity(intent);
			}
		} 
		else if (v.getId() == R.id.addStock) 
		{
			Intent intent = new Intent();
			Bundle mBundle = new Bundle();  
			// The add button opens the same lookup screen as search; it differs only by this
			// extra.
			mBundle.putBoolean("addFlag", true);//压入数据  
			intent.putExtras(mBundle); 
			intent.setClass(this, StockLookUpActivity.class);
			startActivity(intent);
		}
		// The touch is never consumed, so other listeners still receive it.
		return false;
	}

	@Override
	protected void onPause() {
		isPause = true;
		// Cancels all pending quote refreshes every time any screen pauses.
		QuoteDataEng.getInstance().flashAllCancel();
		super.onPause();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
	}

	@Override
	protected void onStart() {
		super.onStart();
		boolean isLogin = false;
		if (AppInfo.hasLogin || AppInfo.hasMarginLogin)//一般交易登陆或者融资融券登陆,这里还去不到分开的状态
		{
			isLogin = true;
		}
		String thisName = getClass().getSimpleName();
		// These two screens only record their name and never touch the trade timer.
		if (thisName.equals("WaitingActivity") || thisName.equals("GTLoginAuthActivity")) {
			AppInfo.activityName = thisName;
		}else if (!thisName.equals(AppInfo.activityName)) {
			if (AppInfo.disableTradeTask != null) {
				// Cancelling before the reset makes each screen change restart the full timeout.
				AppInfo.disableTradeTask.cancel();
				AppInfo.disableTradeTask = null;
			}
			
			AppInfo.activityName = thisName;
			if (AppInfo.timer == null) {
				// One Timer is shared by all screens; purge discards the cancelled tasks it still
				// holds.
				AppInfo.timer = new Timer();
			} else {
				AppInfo.timer.purge();
			}
			
			// With the default 1,200,000 ms and a login active, the exit fires 20 minutes after
			// the last screen change.
			if (isLogin && AppInfo.tradeTimeout != 0) {
				if (AppInfo.disableTradeTask == null) {
					// A new task is always built here, because a cancelled TimerTask cannot be
					// scheduled again.
					AppInfo.disableTradeTask = new TimerTask() {
						@Override
						public void run() {
							// 交易超时，通知退出交易
							Message message = new Message();
							message.what = 1;
							// run executes on the Timer thread, so it posts to the handler to do
							// the exit work on the thread that created the handler.
							jump.sendMessage(message);
						}
					};
				}
				AppInfo.timer.schedule(AppInfo.disableTradeTask, AppInfo.tradeTimeout);
			}
		}
	}
	/**
	 * Handler：交易超时后记录账户类型并退出交易界面
	 */
	public Handler jump = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Stores "1" for a margin account and "0" otherwise, before closing both trade home
			// screens.
			if (TradeLoginActivity.isMarginAccount()) {
				TradeRecord.getInstance().addRecord(TradeRecord.RECORD_USERLOGIN_TYPE, "1");
			} else {
				TradeRecord.getInstance().addRecord(TradeRecord.RECORD_USERLOGIN_TYPE, "0");
			}
			TradeHomeActivity.exit();
			MarginHomeActivity.exit();
		}
	};
	
	/**
	 * 关闭progress
	 */
	public void closeWait() {
		// Does nothing when no progress dialog exists or it is not showing.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
	
	
	
	/**
	 * 横竖屏切换时，需要重新分配控件的大小和位置
	 */
	protected void reinitControlsSize() {}
	
	/**
	 * Lets a resize be requested by message; the actual work is done by the subclass override of
	 * reinitControlsSize.
	 */
	public Handler reinitControlHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			reinitControlsSize();
		}
	};
	
	/*
	 * 检测当前网络状态
	 */
	private boolean checkNetworkInfo() {
		// Returns true only when neither mobile data nor Wi-Fi is connected or connecting.
		boolean resulte = false;

		ConnectivityManager conMan = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);

		// mobile 3G Data Network
		NetworkInfo mobileInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// A null NetworkInfo means the device lacks that network type; the null state then counts
		// as not connected.
		NetworkInfo.State mobile = mobileInfo != null ? mobileInfo.getState() : null;

		// wifi
		NetworkInfo wifiInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo.State wifi = wifiInfo != null ? wifiInfo.getState() : null;


		if (mobile == NetworkInfo.State.CONNECTED || mobile == NetworkInfo.State.CONNECTING) {
			AppInfo.mobileState = true;
		} else {
			AppInfo.mobileState = false;
		}
		if (wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING) {
			AppInfo.wifiState = true;
		} else {
			AppInfo.wifiState = false;
		}
		if (!AppInfo.wifiState && !AppInfo.mobileState) {
			resulte = true;
		}
		return resulte;
	}
}
