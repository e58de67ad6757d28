/*
 * Splash screen that runs the start-up version check and then routes the user onward. onCreate
 * restores the connection type, resets the static flags and creates ParseVersionControl with this
 * activity. Every response arrives in receiveData, and httpRequestType picks the parser: 0 for the
 * version reply, 1 for LoginAuth. Results become string messages posted to requestAuthHandler,
 * which chooses the next screen: an update prompt, authentication, registration or guide pages, or
 * an alert. Errors, timeouts and cancel all open SystemSetActivity with a network notice. OnAction
 * handles "goto::" actions and expands parameter lists in page URLs through getLocalInfo.
 */
package galtatra.viewActivity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;

import app.AppInfo;
import app.GtActivity;
import app.baseclass.AppOper;
import app.baseclass.BaseControl;

import meldalix.control.WaitControl;
import meldalix.infoActivity.GTLoginAuthActivity;

import java.lang.reflect.Field;

import pelvebex.ReceiveData;

import recordStore.RecordStoreManager;

import util.Util;

import versionControl.LoginAuth;
import versionControl.ParseVersionControl;

public class WaitingActivity extends GtActivity implements ReceiveData,AppOper{
	WaitControl waitPage;
	 private ParseVersionControl pv;
	 String manufacturer = "";
	 String deviceid="";
	 String devicetype="";	
	 String client_version="";
	
	 String networkoperator = "";
	 /**
	  * 0 means the version reply is expected and 1 the LoginAuth reply. requestLoginAuth switches
	  * it before creating la, so the next response is parsed by la rather than pv.
	  */
	 private int httpRequestType = 0;
	 private boolean isExit = false;
	 private LoginAuth la;
	 
	public void onCreate(Bundle savedInstanceState){
		
		AppInfo.loadingActiviyFlag = true;
		
		super.onCreate(savedInstanceState);
		isExit = false;
		setContentView(R.layout.waiting_layout);

		// A missing, "null" or empty record is seeded from the current AppInfo.connType. Otherwise
		// the stored number replaces it, and a parse failure keeps the old value. A true wifiState
		// then forces type 0 whatever was stored.
		String ss = RecordStoreManager.getInstance().readRecord("connTypeTab");		
		if(ss == null || ss.equals("null") || ss.equals("")){
			ss = "" + AppInfo.connType;
			RecordStoreManager.getInstance().insertRecord("connTypeTab",ss);	
			
		}else{
			try{			
				AppInfo.connType = Integer.parseInt(ss);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		
		if(AppInfo.wifiState){
			AppInfo.connType = 0;
		}
		
		AppInfo.QS_userid = RecordStoreManager.getInstance().readRecord("QSuseridTab");
		waitPage =(WaitControl) findViewById(R.id.mywait);
		
		// Flags are cleared before the version request is created, so nothing from an earlier
		// session leaks into this check.
		initStaticPara();
		pv = new ParseVersionControl(this);
		
		httpRequestType = 0;	
		// The initial orientation sets the landscape flag; onConfigurationChanged keeps it in step
		// afterwards.
		if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
			waitPage.setScreenLandFlag(false);	
		}else{
			waitPage.setScreenLandFlag(true);			
		}
		
		if(AppInfo.SCREEN_TYPE.equals("HVGA")){
	    	Message ms1 = new Message(); 
	    	reinitControlHandler.sendMessage(ms1); 
		}
	}
	
	public void cancel(){
		if(!isExit){
			Intent intent = new Intent();
			intent.putExtra("notice", "网络出现故障，请检查网络");
			intent.setClass(WaitingActivity.this,SystemSetActivity.class);
			startActivity(intent);
			finish();
		}
	}
	
	private Handler requestAuthHandler = new Handler(){
		public void handleMessage(Message msg){
			// "2" and "3" are update flags and are forwarded with the notice and URL that pv
			// parsed. The two routing keys also move the wait page to infoIndex 1. Any other text
			// is shown as an alert.
			if("2".equals(msg.obj) || "3".equals(msg.obj)){
				Intent intent = new Intent();
				Bundle mBundle = new Bundle(); 
				mBundle.putString("flag",msg.obj.toString());
				mBundle.putString("noticeInfo",pv.updateNoticeInfo);
				mBundle.putString("updateUrl",pv.updateUrl);
				intent.putExtras(mBundle);
		    	intent.setClass(WaitingActivity.this,UpdateAppActivity.class);
		    	startActivity(intent);
		    	finish();
			}else if("requestLoginAuth".equals(msg.obj)){
				waitPage.infoIndex = 1;
				requestLoginAuth();
			}else if("AX_oldReg".equals(msg.obj)){
				waitPage.infoIndex = 1;
				changeToReg();
			}else{
				showAlertDialog((String) msg.obj);
			}
		}
	};
	
	/**
	 * Three-way choice. A guide record that is missing, "null" or "NO" opens the user guide in
	 * "userguide" mode. Otherwise a stored experience value other than "YES" opens the
	 * registration page in GTLoginAuthActivity. A missing, "null" or "YES" value opens the guide
	 * in "experience" mode. The splash always finishes afterwards.
	 */
	private void changeToReg(){
		String isUserGuideChked = RecordStoreManager.getInstance().readRecord("showUserGuide");
		
		if (isUserGuideChked == null || isUserGuideChked.equals("null")
				|| isUserGuideChked.equals("NO")) {
			Intent intent = new Intent();
			intent.setClass(WaitingActivity.this,UserGuideActivity.class);
			Bundle mBundle = new Bundle();   
			mBundle.putString("flag","userguide");
			intent.putExtras(mBundle);
			startActivity(intent);
			
		} else {
			
			String isSetExperience = RecordStoreManager.getInstance().readRecord("isExperienceVer");
			if (isSetExperience != null && !isSetExperience.equals("null")
					&& !isSetExperience.equals("YES")) {
				Intent intent = new Intent();         
				Bundle mBundle = new Bundle();  
				mBundle.putString("title", "用户登录");
				mBundle.putString("url", AppInfo.ADD_QS_RegPage+"?clientversion="+"zt_android_3.5.2"); 
				intent.putExtras(mBundle); 
				intent.setClass(WaitingActivity.this,GTLoginAuthActivity.class);
				startActivity(intent);
			}else{	
				Intent intent = new Intent();
				intent.setClass(WaitingActivity.this,UserGuideActivity.class);
				Bundle mBundle = new Bundle();   
				mBundle.putString("flag","experience");
				intent.putExtras(mBundle);
				startActivity(intent);
			}
		}
		
		finish();		
	}
	
	public void showAlertDialog(String content) {
		closeWait();
		// dialogShowFlag keeps repeated errors from stacking alerts; OK finishes the splash with
		// RESULT_OK and clears the flag.
		if(!dialogShowFlag){
			new AlertDialog.Builder(this).setTitle("提示").setMessage(content)
			.setPositiveButton("确定",new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int whichButton){
					WaitingActivity.this.setResult(RESULT_OK);
					WaitingActivity.this.finish();
					dialogShowFlag = false;
				}
			}).show();
			
			dialogShowFlag = true;
		}
	}


	
	public void error() {
		if(!isExit){
			Intent intent = new Intent();
			intent.putExtra("notice", "网络出现故障，请检查网络");
			intent.setClass(WaitingActivity.this,SystemSetActivity.class);
			startActivity(intent);
			finish();
		}
	}
	
	public void receiveData(byte[] data) {
		if(!isExit){	
			if(httpRequestType == 0){
				if(pv == null || data == null) return;
				pv.parserStructDOM(data);
				// A forced or optional update wins over everything else and skips all the account
				// checks below.
				if(pv.updateFlag.equals("2") || pv.updateFlag.equals("3")){
					Message ms = new Message(); 
					ms.obj = pv.updateFlag;
					requestAuthHandler.sendMessage(ms);
				}else{
					//请求用户身份验证
					try{
						Message ms = new Message(); 
						String mobile = RecordStoreManager.getInstance().readRecord("mobileTab");
						//判断用户级别
						String userType = RecordStoreManager.getInstance().readRecord("userTypeTab");
						// A user already stored as level 1 goes straight to authentication; only
						// the exact string "goto::reinit::1" qualifies, which already excludes ""
						// and "null".
						if(!"".equals(userType) && !"null".equals(userType) && "goto::reinit::1".equals(userType)){
							AppInfo.Level2Flag = true;
							ms.obj = "requestLoginAuth";
						}else{
							// Without a stored mobile number the user is sent to registration or
							// the guide.
							if("".equals(mobile) || "null".equals(mobile)){
								ms.obj = "AX_oldReg";
							}else{
								
								// Here the version reply itself is inspected as XML text. retcode
								// "1" means the session is valid: sessionid is saved, then a
								// stored user id leads to authentication and none leads home. Any
								// other retcode leads to changeToReg.
								String sData=new String(data,"UTF-8");
								
								if(Util.getLeaf(sData,"retmsg") != null){
									String retcode = Util.getLeaf(sData, "retcode");
									if (retcode != null && retcode.equals("1")){
										AppInfo.QS_SessionID = Util.getLeaf(sData,"sessionid");
										AppInfo.userid=RecordStoreManager.getInstance().readRecord("useridTab");
										if("null".equals(AppInfo.userid)){
											AppInfo.userid = "";
										}
										if(AppInfo.userid != null && AppInfo.userid.length() > 0){
											ms.obj = "requestLoginAuth";

											requestAuthHandler.sendMessage(ms);
											
											return;
										}
										// Acts as if level 0 were chosen: the record becomes
										// "goto::reinit::0" and HomeViewActivity opens.
										OnAction(null, 0, "goto::reinit::0");
										
										return;
									}else{

										changeToReg();
										
										return;
									}
								}
							}
						}
						// Shared send for the branches that only set ms.obj; the branches above
						// that return early have already navigated or posted.
						requestAuthHandler.sendMessage(ms);
					}catch (Exception e) {
						// A decoding or record-store failure is only printed, so the splash stays
						// on screen.
						e.printStackTrace();
					}
				}				
			}else if(httpRequestType == 1){				
				if(la == null || data == null) return;
				la.parserStructDOM(data);
			}			
		}
	}
	
	/**
	 * Same query as the update screen, but the dialog is skipped and httpRequestType is set first
	 * so receiveData routes the reply to la.
	 */
	private void requestLoginAuth(){
		String manufacturer = "";
		httpRequestType = 1;
    	try{         
        	Field manu_field = android.os.Build.class.getField("MANUFACTURER");                   
        	manufacturer = (String)manu_field.get(new android.os.Build());                  
        }
        catch(Exception e)  
        { 
        	
        }
		AppInfo.userid = RecordStoreManager.getInstance().readRecord("useridTab");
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
	public void timeOut() {
		if(!isExit){
			// Repainting stops before leaving so the wait animation does not keep drawing.
			waitPage.isRepaint = false;
			Intent intent = new Intent();
			intent.putExtra("notice", "网络出现故障，请检查网络");
			intent.setClass(WaitingActivity.this,SystemSetActivity.class);
			startActivity(intent);
			finish();
		}
	}
	public void OnAction(BaseControl self, int type, Object arg){	
		if(type == 0){
			String action = arg.toString();
			if(action.startsWith("goto::home")){				
				waitPage.isRepaint = false;
				Intent intent = new Intent();
				intent.setClass(WaitingActivity.this,HomeViewActivity.class);
				startActivity(intent);		
				finish();
			}else if(action.startsWith("goto::reinit")){	
				RecordStoreManager.getInstance().insertRecord("userTypeTab",action);	
				if(action.startsWith("goto::reinit::1")){		
					AppInfo.Level2Flag = true;
					int rel = -1;
					if (AppInfo.ADD_Quotes != null) {
						for (int j = 0; j < AppInfo.ADD_Quotes.length; j++) {
							if (AppInfo.ADD_Quote.equals(AppInfo.ADD_Quotes[j][1])
									|| AppInfo.ADD_Quote.equals(AppInfo.ADD_Quotes[j][2])) {
								rel = j;
								break;
							}
						}
					}
					if (rel < 0) {
						AppInfo.ADD_Quote = AppInfo.ADD_Quotes[0][2];
					} else {
						AppInfo.ADD_Quote = AppInfo.ADD_Quotes[rel][2];
					}
					
				}
				waitPage.isRepaint = false;
				Intent intent = new Intent();
				intent.setClass(WaitingActivity.this,HomeViewActivity.class);
				startActivity(intent);						
				finish();
			}else if(action.startsWith("goto::page::") || (action.startsWith("http://"))){
				waitPage.isRepaint = false;
		    	Intent intent = new Intent();         
				Bundle mBundle = new Bundle();  
				mBundle.putString("title", "用户登录");
				if(action.startsWith("http://")){
					mBundle.putString("url", action);
				}else{
					String tempURL = action.substring(12); 
					int pos = tempURL.indexOf("?");
					if(pos > 0){
						String content = tempURL.substring(pos + 1);
						int paraPos = content.indexOf("::");
						
						if(paraPos >= 0){
							String para = content.substring(paraPos + 2);
							content = content.substring(0, paraPos) + this.getLocalInfo(para);
						}
						mBundle.putString("url", tempURL.substring(0, pos) + "?" + content);
					}else{
						mBundle.putString("url", tempURL); 
					}
				}						
				intent.putExtras(mBundle); 		
		    	intent.setClass(WaitingActivity.this,GTLoginAuthActivity.class);
		    	startActivity(intent);
		    	finish();
			}else if(action.startsWith("goto::error::")){
				Message ms = new Message();
				ms.obj = action.substring(13);
				requestAuthHandler.sendMessage(ms);
			}
		}
	}
	
	 /**
	  * Stops repainting and resets the message index so the wait control starts over next time.
	  */
	 protected void onDestroy(){
		 waitPage.isRepaint = false;
		 waitPage.infoIndex = 0;
		 isExit = true;
		 super.onDestroy(); 
	 }
	
	 @Override
	 public void onConfigurationChanged(Configuration newConfig) {   
	  super.onConfigurationChanged(newConfig);    
	  if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
		  waitPage.setScreenLandFlag(true);		
	  }else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
		  waitPage.setScreenLandFlag(false);           
	  }     
	 }
	 
	 private void initStaticPara (){
		 AppInfo.IsVersionControl = false ;
		 AppInfo.Level2Flag = false;
		 AppInfo.hasLogin = false ;
		 AppInfo.TestNetState = false ;
		 AppInfo.mobileState = false;
		 AppInfo.wifiState = false;
		}
	 
	 /**
	  * Each requested name is found with indexOf, so the list can use any separator. Fragments are
	  * appended in this fixed order, each with a leading "&", whatever order they are listed in. A
	  * null or empty list gives "". The device id, type and operator are also cached in the
	  * fields.
	  */
	 private String getLocalInfo(String para){
			String content = "";
			
			if(para != null && (para.length() > 0)){
				if(para.indexOf("userid") >= 0){
					content += "&userid=" + AppInfo.userid;
				}
				if(para.indexOf("sessionid") >= 0){
					content += "&sessionid=" + AppInfo.SessionID;
				}
				if(para.indexOf("deviceid") >= 0){
					deviceid = ((TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
					content += "&deviceid=" + deviceid;
				}
				
				if(para.indexOf("devicetype") >= 0){
					devicetype = Build.MODEL + "_" + Build.MANUFACTURER;
					content += "&devicetype=" + devicetype;
				}
				
				if(para.indexOf("os") >= 0){
					content += "&os=" + "Android" + "_" + Build.VERSION.RELEASE;
				}
				
				if(para.indexOf("clientversion") >= 0){
					content += "&clientversion=" + "zt_android_3.5.2";
				}
				
				if(para.indexOf("resolution") >= 0){
					content += "&resolution=" + activityWid + "*" + activityHei;
				}
				
				if(para.indexOf("operator") >= 0){
					networkoperator = ((TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperator();
					content += "&operator=" + networkoperator;
				}
			}
			
			return content;
		}

}
