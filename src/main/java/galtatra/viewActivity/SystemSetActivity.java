/*
 * Builds the system settings screen: a seven-row list whose rows open single-choice dialogs,
 * refresh stock codes, pick a quote station or show the app version, plus a bottom toolbar and
 * popup menu that jump to HomeViewActivity tabs. onCreate restores the saved settings from the
 * "systemTab" record and builds the station list from AppInfo.ADD_Quotes before the list is wired.
 * Each confirmed dialog updates a field, and sometimes AppInfo, then rewrites the whole record
 * through savaSetResult. Picking the station row sends a server-id request through QuoteDataEng;
 * the matching reply arrives in dispatch and is posted to serverUpdateHandler, which relabels the
 * open station dialog. Confirming a different station restarts the socket thread and creates a
 * ParseVersionControl that receiveData then feeds.
 */
package galtatra.viewActivity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import app.AppInfo;
import app.GtActivity;
import app.baseclass.AppOper;
import app.baseclass.BaseControl;
import app.baseclass.QuoteDataInterface;

import java.util.ArrayList;
import java.util.HashMap;

import pelvebex.ReceiveData;
import pelvebex.socket.SocketReceive;
import pelvebex.socket.SocketTools;

import talriria.QuoteDataEng;

import recordStore.RecordStoreManager;

import util.StringTools;

import versionControl.ParseVersionControl;

/**
 * 系统设置
 * 
 */
public class SystemSetActivity extends GtActivity implements QuoteDataInterface, AppOper, SocketReceive, ReceiveData {
	/**
	 * Static flag that onCreate clears and onDestroy sets; receiveData drops incoming bytes while
	 * it is true.
	 */
	public static boolean isExit = false;

	ListView listParaSet;
	ListView listViewSet;
	
	GridView toolbarGrid; // 底层工具栏
	/**
	 * Aliases of this for the anonymous listeners below, where a bare this would be the listener
	 * object.
	 */
	final QuoteDataInterface quoteDI = this;
	final Activity selfActivity = this;
	final AppOper selfAppOper = this;
	final SocketReceive selfSocketReceive = this;
	final ReceiveData selfReceiveData = this;
	private short currentOrderID; // 服务站点请求ID
	private PopupWindow popup; //导航菜单
    private ParseVersionControl pv;
    
	/**
	 * List row indexes; they must follow the order of names_view, and each dialog row uses its
	 * index minus one as its row in zhanghongdielv.
	 */
	private int CODE_REFRESH_POS = 0; // 代码刷新
	private int TRADE_QUIT_POS = 1; // 交易退出时间
	private int ZHANG_DIE_POS = 2; // 涨跌颜色
	private int NET_SETTING_POS = 3; // 网络设置
	private int STATION_POS = 4; // 选择站点
	private int SPEED_POS = 5; // 测速
	private int VERSION_POS = 6; // 版本信息
	/**
	 * Last station dialog shown; serverUpdateHandler reads it to relabel the rows.
	 */
	private AlertDialog stationDialog = null;
	/**
	 * Labels shown in the station dialog, one per entry of station; the entry at stationIndex gets
	 * the server id appended after a reply.
	 */
	private ArrayList<String> stationInfo = new ArrayList<String>();
	
	/**
	 * Station names; onCreate replaces this array when AppInfo.ADD_Quotes is set.
	 */
	String[] station = {"北京站点1"};
	
	/**
	 * This and the next four settings are option indexes into the matching zhanghongdielv row, not
	 * raw values.
	 */
	private int tradeQuitTime = 1; // 交易退出时间
	private int colorStyle = AppInfo.styleColor; // 涨跌颜色
	private int stationIndex = 0;	//用户选择的站点
	private int connType = 0;	//后台用户选择网络类型
	private int testSpeed = 0; 
	private int messagePush = 1;

	// 设置项目名称
	private final String[] names_view = { "手动初始化行情", "交易退出时间", "涨跌颜色设置", "网络设置", "站点选择", "测速", "版本信息"};

	// 各设置项的选项
	private String[][] zhanghongdielv = {{ "10分钟", "20分钟", "30分钟", "永不退出" }, // 退出时间
										 { "涨红跌绿", "涨绿跌红" },	// 涨跌颜色
										 { "自动尝试", "WEB连接", "Wifi连接" }, // 网络设置
										 station,
										 {"开启","关闭"},		   // 测速
										 {""}};

	String[] menu_toolbar_name_array = { "主页", "自选", "资讯", "交易", "更多"};

	int[] menu_toolbar_image_array = {
			R.drawable.home, 
			R.drawable.zixuan, 
			R.drawable.info, 
			R.drawable.trade,
			R.drawable.more };

	/**
	 * Choice held by whichever single-choice dialog is open; only the confirm button copies it
	 * into a setting.
	 */
	public int tempSelect = 0;

	/* 服务器更新 */
	private Handler serverUpdateHandler = new Handler() {
		public void handleMessage(Message msg) {
			// Runs on the UI thread, so the reply text built in dispatch can safely touch the
			// dialog's list view.
			if (msg != null && stationIndex >= 0 && (msg.obj != null) && stationDialog.isShowing()) {
				stationInfo.set(stationIndex, (String) msg.obj);
				ListView lv = stationDialog.getListView();
				// The adapter is rebuilt over stationInfo and the check mark put back on
				// stationIndex, since the new adapter clears the checked row.
				ArrayAdapter<String> stationAdapter = new ArrayAdapter<String>(selfActivity, R.layout.server_id_item,
						stationInfo);
				lv.setAdapter(stationAdapter);
				lv.setItemChecked(stationIndex, true);
			}
		}
	};

	/**
	 * 显示Waiting界面
	 */
	private Handler showWaitHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// CodeList calls OnAction off the UI thread; closing (what == 1) also goes through this handler, so it runs after any show posted before it.
			if (msg.what == 1) {
				closeWaiting();
				return;
			}
			showWaiting("正在更新股票信息...");
		}
	};
	
	 /**
	  * Station whose label carries the fetched server id; lastStationIndex stays -1 until the
	  * first switch to a different station.
	  */
	 private int lastStationIndex;
	 private int nowStationIndex;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reset because the flag is static and outlives the previous instance of this screen.
		isExit = false;
		
		//添加网络异常提示
		String noticeMsg = getIntent().getStringExtra("notice");
		if(noticeMsg != null && noticeMsg.length() > 0) {
			Toast.makeText(getApplicationContext(), noticeMsg,
					Toast.LENGTH_SHORT).show();
		}

		setContentView(R.layout.system_set_layout);
		backLogo = (ImageView) this.findViewById(R.id.backLogo);
		backLogo.setOnTouchListener(this);
		queryLogo = (ImageView) this.findViewById(R.id.queryLogo);
		queryLogo.setOnTouchListener(this);
		titleView = (TextView) this.findViewById(R.id.TitleText);
		titleView.setText("系统设置");
		initPopupMenu();
		toolbarGrid = (GridView)findViewById(R.id.GridView_toolbar);
		toolbarGrid.setBackgroundResource(R.drawable.bottom_bg);
		toolbarGrid.setNumColumns(5);
		toolbarGrid.setGravity(Gravity.CENTER); // 显示屏幕居中
		toolbarGrid.setHorizontalSpacing(5); // 设置列间隔
		// 把适配器和数据绑定
		toolbarGrid.setAdapter(getMenuAdapter(menu_toolbar_name_array, menu_toolbar_image_array));
		toolbarGrid.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Toolbar clicks do nothing unless AppInfo.IsVersionControl is set; positions 1 to
				// 3 pass tab values 2, 0 and 1 to HomeViewActivity, and position 0 opens it
				// without one.
				if (AppInfo.IsVersionControl) {
					if (position == 0) {
						Intent intent = new Intent();
						intent.setClass(SystemSetActivity.this, HomeViewActivity.class);
						startActivity(intent);
						SystemSetActivity.this.finish();
					}else if (position == 1) {
						Intent intent = new Intent();
						intent.setClass(SystemSetActivity.this, HomeViewActivity.class);
						startActivity(intent);
						HomeViewActivity.HomeInstance.OnAction(null, 1, 2);
						SystemSetActivity.this.finish();
					}else if (position == 2) {
						Intent intent = new Intent();
						intent.setClass(SystemSetActivity.this, HomeViewActivity.class);
						startActivity(intent);
						HomeViewActivity.HomeInstance.OnAction(null, 1, 0);
						SystemSetActivity.this.finish();
					}else if (position == 3) {
						Intent intent = new Intent();
						intent.setClass(SystemSetActivity.this, HomeViewActivity.class);
						startActivity(intent);
						HomeViewActivity.HomeInstance.OnAction(null, 1, 1);
						SystemSetActivity.this.finish();
					}
					if (position == 4) {
						if (null != popup) {
							if (popup.isShowing()) {
								popup.dismiss();
							} else {
								// 在工具栏上方弹出导航菜单
								int pos = toolbarGrid.getHeight();
								popup.showAtLocation(findViewById(R.id.viewSet_catalog), Gravity.BOTTOM, 0, pos);
								
							}
						}
					}
				}
			}
		});
		
		// The record holds six pipe-separated fields in the order written by savaSetResult; field
		// 3, the station address, is not parsed back here.
		String ss = RecordStoreManager.getInstance().readRecord("systemTab");
		if (ss != null && !ss.equals("null") && !ss.equals("")) {
			// Fields are parsed in order, so if one fails the earlier ones keep their parsed
			// values and the rest keep their defaults.
			try {
				String[] st = StringTools.split(ss, "|");
				tradeQuitTime = Integer.parseInt(st[0]);
				colorStyle = Integer.parseInt(st[1]);
				connType = Integer.parseInt(st[2]);
				testSpeed = Integer.parseInt(st[4]);
				messagePush = Integer.parseInt(st[5]);
			} catch(Exception e) {
				e.printStackTrace();
			}
		} else {
			ss = tradeQuitTime + "|" + colorStyle + "|" + connType + "|" + AppInfo.ADD_Quote + "|" + testSpeed + messagePush;
		}
		
		if(AppInfo.ADD_Quotes != null){
			station = new String[AppInfo.ADD_Quotes.length];
			boolean rel = false;
			for(int i=0; i<station.length; i++){
				station[i] = AppInfo.ADD_Quotes[i][0];
				stationInfo.add(station[i]);
				// The first station whose second or third column equals the current
				// AppInfo.ADD_Quote becomes the selection; rel stops later matches from overriding
				// it, and with no match the index stays 0.
				if(!rel && (AppInfo.ADD_Quote.equals(AppInfo.ADD_Quotes[i][1]) || AppInfo.ADD_Quote.equals(AppInfo.ADD_Quotes[i][2]))){
					stationIndex = i;
					rel = true;
				}
			}
			nowStationIndex = stationIndex;
			lastStationIndex = -1;
			// Needed because the options row still refers to the array that station held when the
			// field was initialised; reassigning station does not update it.
			zhanghongdielv[3] = station;
		}
		

		initSetView();
		// The title-bar resize is requested through the inherited reinitControlHandler, except on
		// the WVAG screen type.
		if(!AppInfo.SCREEN_TYPE.equals("WVAG")) {
			Message ms = new Message();
			reinitControlHandler.sendMessage(ms);
		}
	}
	
	/**
	 * 得到简单适配器
	 * 
	 * @param menuNameArray
	 */
	private SimpleAdapter getListAdapter(String[] menuNameArray) {
		// 生成动态数组，加入数据
		ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		// Each name becomes a one-entry map under "itemText", which the adapter binds to
		// R.id.item_text.
		for (int i = 0; i < menuNameArray.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>(); 
			map.put("itemText", menuNameArray[i]);
			data.add(map);
		}

		// 实例化一个适配器
		SimpleAdapter simperAdapter = new SimpleAdapter(this, data, R.layout.item_list_light,
				new String[] { "itemText" }, new int[] { R.id.item_text }); // 与上面数组中的元素相对应
		return simperAdapter;
	}
	private ViewFlipper mViewFlipper; 
	private LinearLayout mLayout;
	GridView mGridView = null; 
	/**
	 * 初始化创建导航菜单
	 */
	@SuppressWarnings("deprecation")
	private void initPopupMenu() {
		mViewFlipper = new ViewFlipper(this);
		mLayout = new LinearLayout(this);
		mLayout.setOrientation(LinearLayout.VERTICAL);
		
		mGridView = new GridView(this);
		mGridView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		mGridView.setSelector(R.drawable.toolbar_menu_item);
		mGridView.setNumColumns(4);	//设置列数量=4
		mGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		mGridView.setVerticalSpacing(10);
		mGridView.setHorizontalSpacing(10);
		mGridView.setPadding(10, 10, 10, 10);
		mGridView.setGravity(Gravity.CENTER); // 显示屏幕居中
		// Menu positions 0 to 3 pass tab values 4, 5, 6 and 3 to HomeViewActivity.OnAction in the
		// listener below.
		mGridView.setAdapter(getMenuAdapter(new String[] {"全球市场", "客户服务", "我的空间", "综合选股"},
				new int[] {R.drawable.zhanghuzhenduan, R.drawable.service_center, R.drawable.my_space, R.drawable.zonghexuangu}));

		mGridView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Each item opens HomeViewActivity, sends its tab value, dismisses the popup and
				// finishes this screen.
				if (position == 0){
					Intent intent = new Intent();
					intent.setClass(SystemSetActivity.this, HomeViewActivity.class);
					startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 4);
					popup.dismiss();
					SystemSetActivity.this.finish();
				}
				if (position == 1){
					Intent intent = new Intent();
					intent.setClass(SystemSetActivity.this, HomeViewActivity.class);
					startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 5);
					popup.dismiss();
					SystemSetActivity.this.finish();
				}
				if (position == 2){
					Intent intent = new Intent();
					intent.setClass(SystemSetActivity.this, HomeViewActivity.class);
					startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 6);
					popup.dismiss();
					SystemSetActivity.this.finish();
				}
				if (position == 3){
					Intent intent = new Intent();
					intent.setClass(SystemSetActivity.this, HomeViewActivity.class);
					startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 3);
					popup.dismiss();
					SystemSetActivity.this.finish();
				}
			}
		});
		mLayout.addView(mGridView);
		mViewFlipper.addView(mLayout);
		// Sixty-second flip interval; the flipper holds a single layout here.
		mViewFlipper.setFlipInterval(60000); // 设置时间间隔
		popup = new PopupWindow(mViewFlipper,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setBackgroundDrawable(getResources().getDrawable(R.drawable.menu_bg)); 
		popup.setFocusable(true);
		popup.update();
	}
	
	private void initSetView() {
		listViewSet = (ListView) this.findViewById(R.id.viewSet_catalog);		
		listViewSet.setAdapter(getListAdapter(names_view));
		// listView添加监听
		listViewSet.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// With version control off, only rows 0 to 4 respond; speed test and version info
				// are ignored.
				if (AppInfo.IsVersionControl || position < SPEED_POS || position > VERSION_POS) {
					if (position == CODE_REFRESH_POS) {
						// 代码刷新
						String noticeMsg = getIntent().getStringExtra("notice");
						if(noticeMsg != null && noticeMsg.length() > 0) {
							Toast.makeText(getApplicationContext(), "网络异常，无法刷新行情",
									Toast.LENGTH_SHORT).show();
						} else {
							// CodeList reports progress through OnAction on this activity, which
							// shows and closes the waiting dialog.
							CodeList cl = new CodeList(selfActivity);
							cl.setLitener(selfAppOper);
							cl.start();
						}

					} else if (position == TRADE_QUIT_POS) {

						// 交易退出时间设置
						showAlertColor(position - 1, tradeQuitTime);
					} else if (position == ZHANG_DIE_POS) {

						// 涨跌颜色设置
						showAlertColor(position - 1, colorStyle);
					} else if (position == NET_SETTING_POS) {

						// 网络设置
						showAlertColor(position - 1, connType);
					} else if (position == STATION_POS) {

						// 站点选择
						if(stationIndex >= 0){
							stationDialog = showStationDialog(position - 1, stationIndex);	
						}
						// A fresh order id is stored each time, so dispatch only accepts the reply
						// to the latest request; the request is sent even when no dialog is shown.
						currentOrderID = QuoteDataEng.getInstance().getOrderID();							
						QuoteDataEng.getInstance().addServerIdOrder(quoteDI,currentOrderID);
					} else if (position == SPEED_POS) {

					  // 测速
					  showAlertColor(position - 1, testSpeed);
					} else if (position == VERSION_POS) {

					  //版本信息
					  String app_ver = "当前软件版本为: " + getString(R.string.app_version);
					  Toast.makeText(getApplicationContext(), app_ver, Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}
	
	public void showWaiting() {
		dialog = ProgressDialog.show(this, "", "正在请求数据...", true, true);
	}

	// 弹出单选设置框
	private void showAlertColor(final int position, int defaltSelect) {

		// The checked row starts at defaltSelect; radio clicks only change tempSelect, so cancel
		// leaves the setting untouched.
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		tempSelect = defaltSelect;

		dialog.setSingleChoiceItems(zhanghongdielv[position], tempSelect, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int item) {
				tempSelect = item;

			}
		});
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Timeouts are in milliseconds: option 1 gives 1200000, 20 minutes; option 3,
				// never quit, stores 0.
				if (position == 0) {
					tradeQuitTime = tempSelect;
					switch (tempSelect) {
					case 0:
						AppInfo.tradeTimeout = 600000; // 10
						break;
					case 1:
						AppInfo.tradeTimeout = 1200000; // 20
						break;
					case 2:
						AppInfo.tradeTimeout = 1800000; // 30
						break;
					default:
						AppInfo.tradeTimeout = 0; // 不退出
						break;

					}
				}

				if (position == 1) {
					// The colour choice also goes to AppInfo.styleColor so other screens use it,
					// while the network and speed choices are only stored here.
					AppInfo.styleColor = tempSelect;
					colorStyle = tempSelect;
				} else if (position == 2) {
					connType = tempSelect;	
				} else if (position == 4) {
					testSpeed = tempSelect;	
				}

				// Every confirm rewrites the full record, not just the changed field.
				savaSetResult();
			}
		});
		dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		
		dialog.show();
	}
	 
	//根据屏幕大小调整标题栏高度
	protected void reinitControlsSize() {
		// Title-bar heights are set in pixels for three screen types; any other type keeps the
		// height from the layout.
		LinearLayout lyTitle = (LinearLayout)this
				.findViewById(R.id.MyTitleLayout);
		ViewGroup.LayoutParams lp_lyTitle = lyTitle.getLayoutParams();
		if (AppInfo.SCREEN_TYPE.equals("HVGA")) {
			lp_lyTitle.height = 30;
		}
		else if (AppInfo.SCREEN_TYPE.equals("SWVAG")) {
			lp_lyTitle.height = 70;
		}
		else if (AppInfo.SCREEN_TYPE.equals("S4VGA")) {
			lp_lyTitle.height = 90;
		}

		lyTitle.setLayoutParams(lp_lyTitle);

	}
	
	
	public void savaSetResult(){
		// With defaults and styleColor 0 this writes "1|0|0|A|0|1", where A is the current station
		// address; onCreate reads fields 0, 1, 2, 4 and 5 back.
		String ss = tradeQuitTime + "|" + colorStyle + "|" + connType + "|" + AppInfo.ADD_Quote+"|" + testSpeed +"|" + messagePush;
		RecordStoreManager.getInstance().insertRecord("systemTab", ss);
	}
	
    // 服务站点名
	@Override
	public void dispatch(int OrderID, Object content) {
		if (currentOrderID == OrderID) {
			// The reply is cut at its first NUL character, and the server id before it is appended
			// after the selected station's name and a space.
			int index = ((String) content).indexOf(0);
			String serverId = ((String) content).substring(0, index);
			StringBuffer sb = new StringBuffer(15);
			sb.append(station[stationIndex]);
			sb.append(' ');
			sb.append(serverId);
			
			Message message = new Message();
			message.obj = sb.toString();
			serverUpdateHandler.sendMessage(message);
		} else {
			System.out.println("requestView Error OrderID:" + OrderID);
			
		}
	}

	@Override
	public void errorReport(String info) {
		
	}

	@Override
	public void OnAction(BaseControl self, int type, Object value) {
		
		// A close is always queued first; a value of 1 then queues a new waiting dialog, and any
		// other value only closes it.
		showWaitHandler.sendEmptyMessage(1);
		if ((Integer) value == 1) {
			Message msg = new Message();
			showWaitHandler.sendMessage(msg);
		}
	}
	private void closeWaiting() {
		if (null != dialog && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
	
	public void showWaiting(String ss) {
		// Closing first stops the earlier dialog from being left on screen when the dialog field
		// is replaced.
		closeWaiting();
		dialog = ProgressDialog.show(this, "", ss, true, true);
	}
	
	@Override
	protected void onDestroy() {

		isExit = true;
		
		super.onDestroy();
	}

	@Override
	public void process(byte[] data) {
		
	}
	
	@Override
	public void processError(String error) {
		
	}

	@Override
	public void ConnOk() {
		
	}

	  /**
	   * position is the options row passed by the list; only row 3, the station row, applies a
	   * choice on confirm.
	   */
	  private AlertDialog showStationDialog(final int position, int defaltSelect)
	  {
	    AlertDialog.Builder dialog = new AlertDialog.Builder(this);
	    tempSelect = defaltSelect;
	    ArrayAdapter<String> stationAdapter = new ArrayAdapter<String>(this,
	        R.layout.server_id_item, stationInfo);
	    	   
	    dialog.setSingleChoiceItems(stationAdapter, tempSelect, new DialogInterface.OnClickListener()
	    {
	      @Override
	      public void onClick(DialogInterface dialog, int item)
	      {
	        tempSelect = item;
	      }
	    });
	    dialog.setPositiveButton("确定", new DialogInterface.OnClickListener()
	    {
	      @Override
	      public void onClick(DialogInterface dialog, int which)
	      {
	        if (position == 3)
	        {
	          // The station's second column becomes the active quote address; the third column is
	          // only used when matching in onCreate.
	          AppInfo.ADD_Quote = AppInfo.ADD_Quotes[tempSelect][1];
	          stationIndex = tempSelect;
	          // Saved even when the station is unchanged, and before the version-control run below,
	          // which reads the station back from the record.
	          savaSetResult();
	          // Drops the appended server id from the previously labelled station so only one row
	          // carries it.
	          stationInfo.set(nowStationIndex, station[nowStationIndex]);
	          if( nowStationIndex != stationIndex){
                  // A new parser is created before the socket restart so receiveData has one ready
                  // for the data that follows.
                  pv = new ParseVersionControl(selfReceiveData );
                  // 切换站点后重新连接
                  SocketTools.getInstance(selfSocketReceive, selfAppOper).reConnCount = 0;
	              SocketTools.getInstance(selfSocketReceive, selfAppOper).restartThread();
	              lastStationIndex = nowStationIndex;
	              stationInfo.set(lastStationIndex, station[lastStationIndex]);
	              // The new station becomes the one whose label will carry the next server id.
	              nowStationIndex = stationIndex;
	          }
	        }
	      }
	    });
	    dialog.setNegativeButton("取消", new DialogInterface.OnClickListener()
	    {

	      @Override
	      public void onClick(DialogInterface dialog, int which)
	      {
	      }
	    });
	    return dialog.show();
	  }
	  
      //实现ReceiveData接口
    @Override
    public void receiveData(byte[] bData) {
        // Data is dropped after onDestroy, when it is null, or before any station switch has
        // created pv.
        if(!isExit){
            if(bData == null || pv == null){
                return;
            }
        } else {
            return;
        }
        pv.parserStructDOM(bData);
    }

    @Override
    public void timeOut() {
        
    }

    @Override
    public void cancel() {
        
    }

    @Override
    public void error() {
        
    }
}
