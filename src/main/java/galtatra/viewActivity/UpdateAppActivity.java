/*
 * Shows an upgrade prompt whose kind, link and text come from the intent extras "flag",
 * "updateUrl" and "noticeInfo". Confirm opens the link with a VIEW intent and closes the screen.
 * Cancel either closes the screen or, for the optional-upgrade flag "2", starts login
 * authentication. That request puts up a progress dialog and creates a LoginAuth with this
 * activity as listener, so receiveData, error and timeOut close that dialog. OnAction then turns
 * "goto::" action strings into the next screen. isExit stops callbacks that arrive after onDestroy
 * from touching the activity.
 */
package galtatra.viewActivity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.AppInfo;
import app.GtActivity;
import app.baseclass.AppOper;
import app.baseclass.BaseControl;

import meldalix.infoActivity.GTLoginAuthActivity;

import java.lang.reflect.Field;

import pelvebex.ReceiveData;

import recordStore.RecordStoreManager;

import versionControl.LoginAuth;

public class UpdateAppActivity extends GtActivity  implements ReceiveData,View.OnClickListener,AppOper{
	TextView noticeInfoTV;
	String updateUrl = "";
	Button cancle;
	/**
	 * Keeps "1" when no extras arrive; then neither label branch below applies, and cancel simply
	 * finishes.
	 */
	String updateFlag = "1";
	private boolean isExit = false;
	private LoginAuth la;
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); //隐藏标题 
    	setContentView(R.layout.update_layout);
    	
    	String noticeInfo = "";
    	Bundle bundle=this.getIntent().getExtras();
    	if(bundle != null){
    		updateFlag = bundle.getString("flag");
    		updateUrl = bundle.getString("updateUrl");
    		noticeInfo = bundle.getString("noticeInfo");
    	}
    	isExit = false;
    	
    	noticeInfoTV = (TextView)this.findViewById(R.id.updateInfoTv);
    	cancle = (Button)this.findViewById(R.id.cancle);
    	// "2" is an optional upgrade with a cancel label, "3" a forced one with an exit label; an
    	// empty notice is replaced by default text for that case.
    	if(updateFlag.equals("2")){
    		cancle.setText("取消");
    		if(noticeInfo.equals("")){
    			noticeInfo = "现在有最新程序,是否升级?";	
    		}
    	}else if(updateFlag.equals("3")){
    		cancle.setText("退出");
    		if(noticeInfo.equals("")){
    			noticeInfo = "程序无法正常使用,必须升级!";
    		}
    	}
    	noticeInfoTV.setText(noticeInfo);
		cancle.setOnClickListener(this);
	    Button confim = (Button)this.findViewById(R.id.confirm);
	    confim.setOnClickListener(this);
	    
	    // On every screen type except "WVAG", resizing is deferred through the inherited
	    // reinitControlHandler instead of running inside onCreate.
	    if(!AppInfo.SCREEN_TYPE.equals("WVAG")){
	    	Message ms = new Message(); 
	    	reinitControlHandler.sendMessage(ms); 
	    }	    
	}
	public void cancel(){
		
	}
	
	public void error() {
		if(!isExit){
			closeWait();
			
		}
	}

	/**
	 * The wait dialog is always closed first; the response is only parsed once requestLoginAuth
	 * has created la, so data arriving earlier is dropped.
	 */
	public void receiveData(byte[] data) {
		if(!isExit){
			closeWait();
			
			if(data == null || la == null) return;
			
			if(data != null) la.parserStructDOM(data);
			
		}

	}

	public void timeOut() {
		if(!isExit){
			closeWait();
			
		}
	}
	
	protected void onDestroy(){
		isExit = true;
		super.onDestroy();
	}
	
	public void showWaiting(){
	   	dialog = ProgressDialog.show(this, "", "正在请求数据...", true, true);
	}
	
	/**
	 * Heights are raw pixel values chosen per screen type; any other type keeps the height from
	 * the layout file.
	 */
	protected void reinitControlsSize(){
		//模拟title
		LinearLayout   lyTitle = (LinearLayout)findViewById(R.id.MyTitleLayout);
		
		ViewGroup.LayoutParams lp_lyTitle = lyTitle.getLayoutParams();
		if(AppInfo.SCREEN_TYPE.equals("HVGA")){
			lp_lyTitle.height = 30;
		}else if(AppInfo.SCREEN_TYPE.equals("SWVAG")){
			lp_lyTitle.height = 70;
		}else if(AppInfo.SCREEN_TYPE.equals("S4VGA")){
			lp_lyTitle.height = 90;
		} 
		
		lyTitle.setLayoutParams(lp_lyTitle);
    }
	
	/**
	 * Builds a query such as
	 * "deviceid=D&devicetype=MODEL_MANUFACTURER&os=Android_R&...&resolution=W*H&operator=O&userid=U&qsuserid=Q",
	 * keeps it in AppInfo.localInfo and hands it to a new LoginAuth. The dialog is shown first so
	 * the callbacks above can close it.
	 */
	private void requestLoginAuth(){	
		showWaiting();
		String manufacturer = "";
    	// Any failure in the reflective lookup leaves manufacturer empty, so devicetype becomes
    	// "MODEL_".
    	try{         
        	Field manu_field = android.os.Build.class.getField("MANUFACTURER");                   
        	manufacturer = (String)manu_field.get(new android.os.Build());                  
        }
        catch(Exception e)  
        { 
        	
        }
		AppInfo.userid = RecordStoreManager.getInstance().readRecord("useridTab");
		// The record store can return the text "null"; it is turned into an empty user id.
		if("null".equals(AppInfo.userid)){
			AppInfo.userid = "";
		}

		TelephonyManager tm = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
		String ss = "deviceid=" + tm.getDeviceId() +
		"&devicetype=" + Build.MODEL+ "_" + manufacturer +
		"&os=Android_" + Build.VERSION.RELEASE +
		"&clientversion=zt_android_3.5.2" +
		"&resolution=" + activityWid + "*" + activityHei +
		"&operator=" + tm.getNetworkOperator() +
		"&userid=" + AppInfo.userid +
		"&qsuserid=" + AppInfo.QS_userid;
		AppInfo.localInfo = ss;
	    la = new LoginAuth(this,ss);	
	    la.setListener(this);
	   
	}
	
	private Handler requestAuthHandler = new Handler(){
		public void handleMessage(Message msg){
			String content = (String) msg.obj;
			showAlertDialog(content);
		}
	};
	
	public void onClick(View v) {
		if (v.getId() == R.id.confirm) {
			Intent viewIntent =new Intent("android.intent.action.VIEW",Uri.parse(updateUrl));  
			startActivity(viewIntent); 
			finish();
		} else if (v.getId() == R.id.cancle) {
			// Only an optional upgrade may continue without updating; a forced upgrade or unknown
			// flag just closes.
			if(updateFlag.equals("2")){
				requestLoginAuth();
			}else{
				finish();
			}
			
		}

	}
	
	public void OnAction(BaseControl self, int type, Object arg){	
		if(type == 0){
			String action = arg.toString();
			if(action.startsWith("goto::home")){
				Intent intent = new Intent();
				intent.setClass(UpdateAppActivity.this,HomeViewActivity.class);
				startActivity(intent);
				finish();
			}else if(action.startsWith("goto::reinit")){	
				// The full action string is persisted; WaitingActivity later compares this record
				// with "goto::reinit::1" to skip straight to authentication.
				RecordStoreManager.getInstance().insertRecord("userTypeTab",action);	
				// Level 1 reinit normalises ADD_Quote to column 2 of the first row whose column 1
				// or 2 matches it. Example: if it equals row 3 column 1, it becomes row 3 column
				// 2; with no match it falls back to row 0 column 2.
				if(action.startsWith("goto::reinit::1")){
					AppInfo.Level2Flag = true;
					int rel = -1;
					if(AppInfo.ADD_Quotes != null){
						for(int j = 0; j < AppInfo.ADD_Quotes.length; j++){
							if(AppInfo.ADD_Quote.equals(AppInfo.ADD_Quotes[j][1]) || AppInfo.ADD_Quote.equals(AppInfo.ADD_Quotes[j][2])){
								rel = j;
								break;
							}	
						}
					}	
					 if(rel < 0){
						 AppInfo.ADD_Quote = AppInfo.ADD_Quotes[0][2];
					 }else{
						 AppInfo.ADD_Quote = AppInfo.ADD_Quotes[rel][2];
					 }
										
				}
				Intent intent = new Intent();
				intent.setClass(UpdateAppActivity.this,HomeViewActivity.class);
				startActivity(intent);
				finish();
			}else if(action.startsWith("goto::page::") || (action.startsWith("http://"))){
		    	Intent intent = new Intent();         
				Bundle mBundle = new Bundle();  
				mBundle.putString("title", "用户登录");
				if(action.startsWith("http://")){
					mBundle.putString("url", action);
				}else{
					// Strips the 12-character "goto::page::" prefix to leave the target URL.
					mBundle.putString("url", action.substring(12)); 
				}
				intent.putExtras(mBundle); 
		    	intent.setClass(UpdateAppActivity.this,GTLoginAuthActivity.class);
		    	startActivity(intent);
		    	finish();
			}else if(action.startsWith("goto::error::")){
				Message ms = new Message();
				// Strips the 13-character "goto::error::" prefix; the remaining text is shown
				// through requestAuthHandler as an alert.
				ms.obj = action.substring(13);
				requestAuthHandler.sendMessage(ms);	
			}
		}
	}

}
