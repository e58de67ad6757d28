/*
 * Shows a paged futures quote list for one exchange, chosen by the "indexID" extra, and sends
 * toolbar, menu and list actions to other screens. onCreate builds the views, then setView sets
 * curUrl and bSend and requestData hands them to PelveBex as a new PelveBexItem. The reply comes
 * back through receiveData, which rebuilds the list in fillData and closes the waiting dialog.
 * fillData also stores the page links that page turns (OnAction type 4) load later. A row action
 * of kind "page" replaces the request and sets lastOptIndex, so the back key reloads the market
 * list instead of leaving. netData keeps the last reply so a configuration change can redraw
 * without a new request.
 */
package meldalix.fundActivity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import app.AppInfo;
import app.ColorTools;
import app.GtActivity;
import app.baseclass.AppOper;
import app.baseclass.BaseControl;

import meldalix.control.ToolsBar;
import meldalix.control.newlistctrl.MyListCtrl;
import meldalix.control.newlistctrl.NewSubItem;
import meldalix.quoteActivity.StocksListActivity;

import galtatra.viewActivity.HomeViewActivity;
import galtatra.viewActivity.R;

import pelvebex.PelveBex;
import pelvebex.PelveBexItem;
import pelvebex.ReceiveData;

import util.StringTools;

public class FutureListActivity extends GtActivity implements AppOper,
		ReceiveData {

	/**
	 * -1 means the list shows the exchange chosen at start; 1 means a row's "page" action was
	 * followed, which onKeyDown checks to decide between reloading the exchange list and leaving
	 * the screen.
	 */
	private int lastOptIndex = -1;
	private LinearLayout mLayout;
	private ViewFlipper mViewFlipper;
	private PopupWindow popup;
	private MyListCtrl m_ListCtrl;
	private String curUrl = AppInfo.ADD_Feture;
	/**
	 * Replaced in onCreate by the "indexID" extra; setView maps 1, 2 and 3 to an exchange.
	 */
	private int optionIndex = 1;
	private ToolsBar tb;
	private GridView toolbarGrid;
	private GridView mGridView;
	String[] menu_toolbar_name_array = { "主页", "自选", "资讯", "交易", "更多" };

	int[] menu_toolbar_image_array = { R.drawable.home, R.drawable.zixuan,
			R.drawable.info, R.drawable.trade, R.drawable.more };

	long currentBlockID = 0;

	/**
	 * Request body sent with curUrl; requestData does nothing while it is null.
	 */
	private byte[] bSend;

	private int pageCount;// 总页数

	private int curIndex;// 当前页码

	private int refreshTime;// 刷新间隔

	private String nextPage;// 下一页

	private String prePage;// 上一页

	/**
	 * Query parts split from the server's next and previous page links; both stay null when the
	 * reply has no such link.
	 */
	private byte[] nextSend;

	private byte[] preSend;

	private PelveBexItem item;
	
	/**
	 * Holds the last reply that parsed without an exception, since fillData assigns it only at its
	 * very end; row selection reads row actions from it.
	 */
	FundData fData = null;

	String []fundMarket = {"上证基金","深证基金","开放式基金","封闭式基金","LOF","ETF"};
	/**
	 * Index 0 opens SIFListActivity; indexes 1 to 3 reopen this activity and match setView's cases
	 * for dalian, shanghai and zhengzhou.
	 */
	String []futrueMarket = {"股指期货","大连商品交易所","上海期货交易所","郑州商品交易所"};
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fundandfurture_layout);
		// The display width is used to give a one-column list the full screen width.
		activityWid = getWindow().getWindowManager().getDefaultDisplay()
				.getWidth();
		backLogo = (ImageView) findViewById(R.id.backLogo);
		backLogo.setOnTouchListener(this);

		queryLogo = (ImageView) findViewById(R.id.queryLogo);
		queryLogo.setOnTouchListener(this);

		titleView = (TextView) findViewById(R.id.TitleText);

		m_ListCtrl = (MyListCtrl) findViewById(R.id.fundMarketList);
		m_ListCtrl.setListener(this);

		tb = (ToolsBar) findViewById(R.id.mytoolsbar);
		// Index 3 is the fourth entry added below, "期货", which is the market this screen shows.
		tb.focusIndex = 3;
		tb.addData("自选");
		tb.addData("指数");
		tb.addData("基金");
		tb.addData("期货");
		tb.setListener(this);
		// The popup must exist before the bottom toolbar's "更多" entry can show it; that case skips
		// the toggle while popup is null.
		initPopupMenu();
		toolbarGrid = (GridView) findViewById(R.id.GridView_toolbar);
		toolbarGrid.setBackgroundResource(R.drawable.bottom_bg);
		toolbarGrid.setNumColumns(5);
		toolbarGrid.setGravity(Gravity.CENTER);
		toolbarGrid.setHorizontalSpacing(5);
		toolbarGrid.setAdapter(getMenuAdapter(menu_toolbar_name_array,
				menu_toolbar_image_array));
		toolbarGrid.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				switch (arg2) {
				case 0:// '主页'
					Intent intent = new Intent();
					intent.setClass(FutureListActivity.this,
							HomeViewActivity.class);
					FutureListActivity.this.startActivity(intent);
					FutureListActivity.this.finish();
					break;
				case 1:// 自选
				{
					intent = new Intent();
					intent
							.setClass(FutureListActivity.this,
									HomeViewActivity.class);
					FutureListActivity.this.startActivity(intent);
					// The static HomeViewActivity.HomeInstance receives the target here; in this
					// listener the third argument is 2 for 自选, 0 for 资讯 and 1 for 交易, as in the
					// case comments.
					HomeViewActivity.HomeInstance.OnAction(null,1,2);
					FutureListActivity.this.finish();
				}
					break;
				case 2:// 资讯
				{
					intent = new Intent();
					intent
							.setClass(FutureListActivity.this,
									HomeViewActivity.class);
					FutureListActivity.this.startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null,1,0);
					FutureListActivity.this.finish();
				}
					break;
				case 3:// 交易
				{
					intent = new Intent();
					intent
							.setClass(FutureListActivity.this,
									HomeViewActivity.class);
					FutureListActivity.this.startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null,1,1);
					FutureListActivity.this.finish();
				}
					break;
				case 4:// 更多
					if (popup != null) {
						if (popup.isShowing()) {
							popup.dismiss();
						} else {
							// Using the toolbar height as the y offset from the bottom places the
							// popup just above the bottom toolbar.
							int pos = toolbarGrid.getHeight();
							popup.showAtLocation(
									findViewById(R.id.fundMarketList),
									Gravity.BOTTOM, 0, pos);
						}
					}
					break;
				default:
					break;
				}
			}
		});
		// Every screen type other than "WVAG" posts an empty message to reinitControlHandler;
		// reinitControlsSize below sets the heights for HVGA, SWVAG and S4VGA.
		if (!AppInfo.SCREEN_TYPE.equals("WVAG")) {
			Message ms = new Message();
			reinitControlHandler.sendMessage(ms);
		}
		
		// The extras are required: without a bundle this line throws. A missing "indexID" reads as
		// 0, which matches no case in setView.
		Bundle bundle = getIntent().getExtras();
		int which= bundle.getInt("indexID"); 
		String title = bundle.getString("title");
		titleView.setText(title);
		optionIndex = which;
		setView();
		requestData();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 2:
			dialog = new AlertDialog.Builder(this).setTitle("基金选择").setItems(
					fundMarket, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog2, int which) {
							Intent intent = new Intent();
							Bundle mBundle = new Bundle();
							// The chosen fund market's label and index go to FundListActivity, and
							// this screen finishes.
							mBundle.putString("title", fundMarket[which]);
							mBundle.putInt("indexID", which);
							intent.putExtras(mBundle);
							intent.setClass(FutureListActivity.this,
									FundListActivity.class);
							FutureListActivity.this.startActivity(intent);
							FutureListActivity.this.finish();
						}

					}).create();
			break;
		case 3:
			dialog = new AlertDialog.Builder(this).setTitle("期货选择").setItems(
					futrueMarket, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog2, int which) {
							Intent intent;
							Bundle mBundle;
							// The stock index futures entry opens SIFListActivity with only a
							// title; the three exchanges reopen this activity with their index,
							// which setView turns into a market.
							switch(which){
							case 0:
								intent = new Intent();
								mBundle = new Bundle();
								mBundle.putString("title", futrueMarket[which]);
								intent.putExtras(mBundle);
								intent.setClass(FutureListActivity.this,
										SIFListActivity.class);
								FutureListActivity.this.startActivity(intent);
								FutureListActivity.this.finish();
								break;
							case 1:
							case 2:
							case 3:
								intent = new Intent();
								mBundle = new Bundle();
								mBundle.putString("title", futrueMarket[which]);
								mBundle.putInt("indexID", which);
								intent.putExtras(mBundle);
								intent.setClass(FutureListActivity.this,
										FutureListActivity.class);
								FutureListActivity.this.startActivity(intent);
								FutureListActivity.this.finish();
								break;
							}
						}

					}).create();
			break;
		}
		return dialog;
	}

	/**
	 * Builds the first request for the current exchange; for example optionIndex 2 gives
	 * "reskey=futures&shichang=shanghai". Any other value leaves market null, and string
	 * concatenation writes it as "null".
	 */
	private void setView(){
		String market = null;
		switch(optionIndex){
		case 1:
			market = "dalian";
			break;
		case 2:
			market = "shanghai";
			break;
		case 3:
			market = "zhengzhou";
			break;
		}
		String temp = "reskey=futures" + "&shichang="+market; 
		bSend = temp.getBytes();
		curUrl = AppInfo.ADD_Feture;
	}
	/**
	 * findPos gives a position pos: the bytes from pos on become the request body, and the text
	 * before pos-1 becomes the URL, so the character at pos-1, expected to be the separator sub,
	 * is dropped.
	 */
	private void setSend(String strUrl, String sub) {
		if (strUrl == null || strUrl.length() < 1) {
			return;
		}
		String temp = strUrl;
		int pos = StringTools.findPos(temp, sub, 1);
		bSend = temp.substring(pos).getBytes();
		curUrl = strUrl.substring(0, pos - 1);
	}

	byte[] netData = null;
	/**
	 * Each call replaces the PelveBex request with a new item for curUrl and bSend. The answer
	 * arrives through the ReceiveData callbacks, and every callback closes the waiting dialog.
	 * netData is cleared first, so a configuration change during the wait does not redraw stale
	 * data.
	 */
	private void requestData() {
		if (bSend != null) {
			showWaiting();
			try {
				netData = null;
				PelveBex.setPelveBexItem();
				// item is kept so setAuotRefresh can tell whether PelveBex has since switched to
				// another request.
				item = new PelveBexItem(this, curUrl, bSend, false);
				PelveBex.getInstance().setWapGateway(false);
				PelveBex.getInstance().setPelveBexItem(item);
			} catch (Exception e) {
				System.out.println("FundConnection run");
			}
		}
	}

	/**
	 * When a call passes all checks, the interval t is handed to PelveBex. Calls are ignored once
	 * auto refresh is already on and when t is zero or negative.
	 */
	public void setAuotRefresh(int t) {
		// This returns early when PelveBex has switched to another request since this item was sent.
		if (item != PelveBex.getInstance().ITEM) {// 存在连接切换
			return;
		}
		if (PelveBex.getInstance().ITEM.isAutoRefresh()) {
			return;
		}
		if (t <= 0) {
			return;
		}
		PelveBex.getInstance().setAutoRefreshTime(t);
	}

	public int getRefreshTime() {
		return refreshTime;
	}

	/**
	 * Unpacks one reply and rebuilds the list. Any exception, such as a page or border value that
	 * parseInt cannot read, stops the rebuild at that point and is printed. repaint still runs,
	 * and the fData field keeps the previous reply.
	 */
	private synchronized void fillData(byte[] bData) {
		netData = bData;
		try {
			// This local shadows the field, and it is copied to the field only after every step
			// succeeds.
			FundData fData = new FundData();
			fData.unpack(bData);
			String[] text = fData.node.getHeadRowCols("text");
			int[] txtcolor = fData.node.getHeadRowColsColor("txtcolor");
			String[] align = fData.node.getHeadRowCols("align");
			int bgColor = ColorTools.ColorTools_HexToColor(fData.node
					.getRowTitle("bgcolor"));
			int listselColor = ColorTools.ColorTools_HexToColor(fData.node
					.getTable("selcolor"));
			int border = Integer.parseInt(fData.node.getTable("border"));
			int bordercolor = ColorTools.ColorTools_HexToColor(fData.node
					.getTable("bordercolor"));
			int pagecount = Integer.parseInt(fData.node.getPage("pagecount"));
			int pagesize = Integer.parseInt(fData.node.getPage("size"));
			int curindex = Integer.parseInt(fData.node.getPage("curindex"));
			int refresh = Integer.parseInt(fData.node.getPage("refresh"));
			// The server interval is stored on the request item. setAuotRefresh(30) only reaches
			// PelveBex when this item is still the current one and auto refresh is not yet on.
			item.setAutoRefleshTime(refresh);
			setAuotRefresh(30);
			String pre = fData.node.getPage("prevpage");
			String next = fData.node.getPage("nextpage");
			setPageData(pagecount, pagesize, curindex, refresh, pre, next);
			initStockListTitile(text, txtcolor, bgColor, listselColor,
					bordercolor, align);
			// The selected row and scroll position are read before initXY and delAllItems reset
			// them, and restored after the rows are re-added, so a refresh keeps the user's place.
			int selrow = m_ListCtrl.getSelRow();
			m_ListCtrl.initXY();
			int x0 = m_ListCtrl.getPreX();// 获得横向
			int y0 = m_ListCtrl.getPreY();// 获得纵向
			m_ListCtrl.delAllItems();
			m_ListCtrl.cleanWid();
			String[] ss = new String[text.length];

			int[] is = new int[text.length];
			String[] action = new String[pagesize];

			// Rows are added cell by cell in one flat sequence, with pagesize rows taken from the
			// page block. Each row's colour array must be at least as long as its text array, or
			// the loop throws and the catch ends the rebuild.
			for (int i = 0; i < pagesize; i++) {
				String[] Data = fData.node.getRowCols(i, "text");
				int[] RowColor = fData.node.getRowColsColor(i, "txtcolor");
				action[i] = fData.node.getRow(i, "action");
				for (int j = 0; j < Data.length; j++) {
					NewSubItem Item = new NewSubItem(Data[j], RowColor[j],
							bgColor, -12829636, -1, -1, m_ListCtrl
									.getPaint());
					Item.setLine(border, bordercolor);
					m_ListCtrl.addData(Item);
				}
			}
			if (m_ListCtrl.lineNum == 1) {
				m_ListCtrl.setItemWidth(0, activityWid);
				m_ListCtrl.setMoveID(1, 0);
			} else {
				m_ListCtrl.setMoveID(1, 1);
			}
			m_ListCtrl.setXY(x0, y0);// ListControl的初始化在前，此处增加了移动一下横向的功能
			m_ListCtrl.setSelRow(selrow);
			 this.fData = fData;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		m_ListCtrl.repaint();
	}

	/**
	 * The header is built only when the list reports no data, so it is set up after delListCtrl or
	 * on first load, and a plain refresh keeps the existing header.
	 */
	private void initStockListTitile(String[] text, int[] titleColor,
			int titelBgColor, int listCtrlSel, int bordercolor, String[] align) {
		if (m_ListCtrl == null || text == null || titleColor == null) {
			return;
		}
		NewSubItem[] items = new NewSubItem[text.length];
		if (m_ListCtrl.isNoData()) {
			for (int i = 0; i < items.length; i++) {
				items[i] = new NewSubItem(text[i], titleColor[i], titelBgColor,
						listCtrlSel, -1, -1, m_ListCtrl.getPaint());
				// Header cells use a fixed border width of 2, while data rows use the server's
				// border value.
				items[i].setLine(2, bordercolor);
			}
			m_ListCtrl.setHead(items);
			if (items.length == 1) {
				m_ListCtrl.setItemWidth(0, activityWid);
				m_ListCtrl.setMoveID(1, 0);
			} else {
				m_ListCtrl.setMoveID(1, 1);
			}
		}
	}

	private void setPageData(int pagecount, int size, int curindex,
			int refresh, String pre, String next) {
		pageCount = pagecount;
		m_ListCtrl.totalPage = pageCount;
		curIndex = curindex;
		// The server's index starts at 0 while the list shows pages from 1; for example curindex 0
		// is shown as page 1 of pagecount.
		m_ListCtrl.currentPage = curIndex + 1;
		refreshTime = refresh;
		nextPage = next;
		getNextPageLink(next, "?");
		getPrePageLink(pre, "?");
	}

	/**
	 * Both links are cleared first, so a reply without a previous link leaves preSend and prePage
	 * null. Otherwise the link is split the same way as in setSend.
	 */
	private void getPrePageLink(String strUrl, String sub) {
		preSend = null;
		prePage = null;
		if (strUrl == null || strUrl.length() < 1) {
			return;
		}
		String temp = strUrl;
		int pos = StringTools.findPos(temp, sub, 1);
		preSend = temp.substring(pos).getBytes();
		prePage = strUrl.substring(0, pos - 1);
	}

	private void getNextPageLink(String strUrl, String sub) {
		nextSend = null;
		nextPage = null;
		if (strUrl == null || strUrl.length() < 1) {
			return;
		}
		String temp = strUrl;
		int pos = StringTools.findPos(temp, sub, 1);
		nextSend = temp.substring(pos).getBytes();
		nextPage = strUrl.substring(0, pos - 1);
	}

	public void errorReport(String info) {
		showAlertDialog(info);
	}

	/**
	 * type 1 is a toolbar tab with its index, type 2 a selected list row with its index, and type
	 * 4 a page turn where 1 means next and any other value means previous.
	 */
	public void OnAction(BaseControl self, int type, Object arg) {
		if (type == 1) {// 工具栏点击
			int tempIndex = ((Integer) arg).intValue();
			switch (tempIndex) {
			case 0:// 自选
				Intent intent = new Intent();
				intent.setClass(FutureListActivity.this, HomeViewActivity.class);
				FutureListActivity.this.startActivity(intent);
				HomeViewActivity.HomeInstance.OnAction(null,1,2);
				FutureListActivity.this.finish();
				break;
			case 1:
				// 指数
				intent = new Intent();
				intent.setClass(FutureListActivity.this, HomeViewActivity.class);
				FutureListActivity.this.startActivity(intent);
				HomeViewActivity.HomeInstance.changeToIndexList();
				FutureListActivity.this.finish();
				break;
			case 2:
			case 3:
				// Tabs 2 and 3 open the fund and futures pickers from onCreateDialog, whose ids
				// equal these indexes.
				showDialog(tempIndex);
			}
		} else if (type == 2) {// 列表行选中
			int selIndex = ((Integer) arg).intValue();
			if (fData != null) {
				// Only rows whose action string getAction splits into kind "page" are followed.
				// The list is emptied and the row's link becomes the new request, and lastOptIndex
				// marks it so back returns to the exchange list.
				String curl = fData.node.getRow(selIndex, "action");
				if (curl == null || curl.length() < 1) {
					return;
				}
				String[] action = fData.getAction(curl);
				if (action[0].equals("page")) {
					if (m_ListCtrl != null) {
						m_ListCtrl.delAllItems();
						m_ListCtrl.delListCtrl();
					}
					lastOptIndex = 1;
					setSend(action[1], "?");
					requestData();
				}
			}
		}

		else if (type == 4) {// 翻页
			int temp = ((Integer) arg).intValue();
			if (temp == 1) {
				// Checked against the last reply's page data; for example with pageCount 5 and
				// curIndex 4, next shows the last-page alert instead of sending.
				if (curIndex < pageCount - 1) {
					curUrl = nextPage;
					bSend = nextSend;
					requestData();
				} else {
					showAlertDialog("已经是最后一页！");
				}
			} else {
				if (curIndex > 0) {
					curUrl = prePage;
					bSend = preSend;
					requestData();
				} else {
					showAlertDialog("已经是第一页！");
				}
			}
		}
	}

	/**
	 * Builds the "更多" popup: a four-column grid of four entries in a vertical layout inside a
	 * ViewFlipper. Each entry dismisses the popup, passes its target code to HomeInstance and
	 * finishes this screen.
	 */
	private void initPopupMenu() {
		mViewFlipper = new ViewFlipper(this);
		mLayout = new LinearLayout(this);
		mLayout.setOrientation(LinearLayout.VERTICAL);
		mGridView = new GridView(this);
		mGridView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT));
		mGridView.setSelector(R.drawable.toolbar_menu_item);
		mGridView.setNumColumns(4);
		mGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		mGridView.setVerticalSpacing(10);
		mGridView.setHorizontalSpacing(10);
		mGridView.setPadding(10, 10, 10, 10);
		mGridView.setGravity(Gravity.CENTER);
		mGridView.setAdapter(getMenuAdapter(new String[] { "全球市场", "客户服务",
				"我的空间", "综合选股", },
				new int[] { R.drawable.zhanghuzhenduan,
						R.drawable.service_center, R.drawable.my_space,
						R.drawable.zonghexuangu }));
		mGridView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				if (arg2 == 0) {// 全球市场
					Intent intent = new Intent();
					intent.setClass(FutureListActivity.this,
							HomeViewActivity.class);
					FutureListActivity.this.startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null,1,4);
					popup.dismiss();
					FutureListActivity.this.finish();
				}
				if (arg2 == 1) {// 客户服务
					Intent intent = new Intent();
					intent.setClass(FutureListActivity.this,
							HomeViewActivity.class);
					FutureListActivity.this.startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null,1,5);
					popup.dismiss();
					FutureListActivity.this.finish();
				}
				if (arg2 == 2) {// 我的空间
					Intent intent = new Intent();
					intent.setClass(FutureListActivity.this,
							HomeViewActivity.class);
					FutureListActivity.this.startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null,1,6);
					popup.dismiss();
					FutureListActivity.this.finish();
				}
				if (arg2 == 3) {// 综合选股
					Intent intent = new Intent();
					intent.setClass(FutureListActivity.this,
							HomeViewActivity.class);
					FutureListActivity.this.startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null,1,3);
					popup.dismiss();
					FutureListActivity.this.finish();
				}
			}
		});
		mLayout.addView(mGridView);
		mViewFlipper.addView(mLayout);
		mViewFlipper.setFlipInterval(1000 * 60);
		popup = new PopupWindow(mViewFlipper, LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		popup.setBackgroundDrawable(getResources().getDrawable(R.drawable.menu_bg));// 设置背景
		// A focusable popup takes key and touch input while it is shown.
		popup.setFocusable(true);
		popup.update();
	}

	public void showWaiting() {
		// The waiting dialog is stored in the inherited dialog field; it has no title, shows
		// indeterminate progress and can be cancelled.
		dialog = ProgressDialog.show(this, "", "正在请求数据...", true, true);
	}

	@Override
	protected void onRestart() {
		requestData();
		super.onRestart();
	}

	public void cancel() {
		closeWait();
	}

	public void error() {
		closeWait();
	}

	/**
	 * The list is filled before the waiting dialog closes.
	 */
	public void receiveData(byte[] data) {
		fillData(data);
		closeWait();
	}

	public void timeOut() {
		closeWait();
	}

	/**
	 * The back key is always handled here and returns false. After a row drill-down it rebuilds
	 * the exchange request with setView and reloads; otherwise it opens StocksListActivity and
	 * finishes. Other keys go to the superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (lastOptIndex > 0) {
				if (m_ListCtrl != null) {
					m_ListCtrl.delAllItems();
					m_ListCtrl.delListCtrl();
				}
				lastOptIndex = -1;
				setView();
				requestData();
				return false;
			} else {
				Intent intent = new Intent();
				intent.setClass(FutureListActivity.this, StocksListActivity.class);
				startActivity(intent);
				finish();
				return false;
			}
		} 
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		// This is the same no-argument reset that requestData makes before sending, done here when
		// the screen leaves the foreground.
		PelveBex.setPelveBexItem();
		super.onPause();
	}

	@Override
	protected void reinitControlsSize() {
		boolean HVGAFlag = false;
		boolean SWGAFlag = false;
		boolean S4VGAFlag = false;
		LinearLayout lyTitle = (LinearLayout) findViewById(R.id.MyTitleLayout);
		ViewGroup.LayoutParams lp_lyTitle = lyTitle.getLayoutParams();
		ViewGroup.LayoutParams lp_tb = tb.getLayoutParams();
		if (AppInfo.SCREEN_TYPE.equals("HVGA")) {
			HVGAFlag = true;
		} else if (AppInfo.SCREEN_TYPE.equals("SWVAG")) {
			SWGAFlag = true;
		} else if (AppInfo.SCREEN_TYPE.equals("S4VGA")) {
			S4VGAFlag = true;
		}
		if (HVGAFlag) {
			lp_lyTitle.height = 30;
			lp_tb.height = 50;
		} else if (SWGAFlag) {
			lp_lyTitle.height = 70;
			lp_tb.height = 80;
		} else if (S4VGAFlag) {
			lp_lyTitle.height = 90;
			lp_tb.height = 120;
		}
		lyTitle.setLayoutParams(lp_lyTitle);
		tb.setLayoutParams(lp_tb);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// After a rotation the width changes, so the toolbar is laid out again. The cached reply
		// is redrawn with the new width without a network request, unless a request is still
		// pending and netData is null.
		activityWid = getWindow().getWindowManager().getDefaultDisplay()
				.getWidth();

		tb.initPaintX(activityWid);
		tb.repaint();
		if(netData != null)
			fillData(netData);
	}
}
