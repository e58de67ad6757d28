/*
 * Shows a paged fund or global-index quote table and lets the user switch markets or pages.
 * onCreate reads "indexID" and "title" from the launching intent, maps the index to a fund type
 * and request URL, and setView encodes the query into bSend. requestData then registers a
 * PelveBexItem with this activity as its ReceiveData receiver. The reply arrives in receiveData,
 * and fillData rebuilds the list. Each response also supplies the previous and next page links
 * that later paging requests reuse. Every path through the bottom toolbar, the popup menu, the top
 * tab bar and the dialogs starts another activity and finishes this one, except the popup toggle
 * and the dialogs themselves.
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

import galtatra.viewActivity.HomeViewActivity;
import galtatra.viewActivity.R;

import pelvebex.PelveBex;
import pelvebex.PelveBexItem;
import pelvebex.ReceiveData;

import talriria.QuoteDataEng;

import util.StringTools;

public class FundListActivity extends GtActivity implements AppOper,
		ReceiveData {

	private MyListCtrl m_ListCtrl;
	private ToolsBar tb;
	/**
	 * The request URL for the next requestData call. onCreate sets it, and OnAction replaces it
	 * with the page link parsed from the last response.
	 */
	private String curUrl = AppInfo.ADD_Fund;
	/**
	 * Rows asked for per page. It goes into every query as "pagesize".
	 */
	private int pageSize = 20;

	/**
	 * These query parameters are rewritten by getSendBytes each time it encodes a matching request
	 * type, so they always hold the last values sent.
	 */
	private String fundtype = "open";
	private String board = "38";
	private String style = "10";
	private String sort = "0";
	private String pageNo = "0";

	private PelveBexItem item;

	/**
	 * bSend is the body of the next request. preSend and nextSend are the query parts split off
	 * the previous and next page links; they stay null when the response gave no such link.
	 */
	private byte bSend[];
	private byte preSend[];
	private byte nextSend[];

	private int pageCount;
	private int curIndex;
	private int refreshTime;

	private String nextPage;
	private String prePage;

	private ViewFlipper mViewFlipper;
	private LinearLayout mLayout;
	private GridView mGridView;
	private PopupWindow popup;
	private GridView toolbarGrid;

	/**
	 * Parallel to menu_toolbar_image_array. Position i in the bottom toolbar shows name i with
	 * image i, and onItemClick switches on that same position.
	 */
	private final String[] menu_toolbar_name_array = { "主页", "自选", "资讯",
			"交易", "更多" };
	int[] menu_toolbar_image_array = { R.drawable.home, R.drawable.zixuan,
			R.drawable.info, R.drawable.trade, R.drawable.more };

	long currentBlockID = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.fundandfurture_layout);
		
		backLogo = (ImageView) findViewById(R.id.backLogo);
		backLogo.setOnTouchListener(this);
		queryLogo = (ImageView) findViewById(R.id.queryLogo);
		queryLogo.setOnTouchListener(this);
		titleView = (TextView) findViewById(R.id.TitleText);
		m_ListCtrl = (MyListCtrl) findViewById(R.id.fundMarketList);
		m_ListCtrl.setListener(this);
		m_ListCtrl.isOmitFontNumFlag = true;
		tb = (ToolsBar) findViewById(R.id.mytoolsbar);
		// Tab 2 is the fund tab, so it starts highlighted. onCreate moves the focus to tab 4 for
		// the global index view.
		tb.focusIndex = 2;
		tb.addData("自选");
		tb.addData("指数");
		tb.addData("基金");
		tb.addData("期货");
		tb.addData("全球");
		tb.setListener(this);

		activityWid = getWindow().getWindowManager().getDefaultDisplay()
				.getWidth();
		this.initPopupMenu();
		/* toolbar */
		toolbarGrid = (GridView) findViewById(R.id.GridView_toolbar);
		toolbarGrid.setBackgroundResource(R.drawable.bottom_bg);
		toolbarGrid.setNumColumns(5);
		toolbarGrid.setGravity(Gravity.CENTER);
		toolbarGrid.setHorizontalSpacing(5);
		toolbarGrid.setAdapter(this.getMenuAdapter(
				menu_toolbar_name_array, menu_toolbar_image_array));
		toolbarGrid.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				switch (position) {
				case 0:
					Intent intent = new Intent();
					intent.setClass(FundListActivity.this,
							HomeViewActivity.class);
					startActivity(intent);
					finish();
					break;
				case 1:
					intent = new Intent();
					intent.setClass(FundListActivity.this,
							HomeViewActivity.class);
					startActivity(intent);
					// HomeInstance is read right after startActivity, so this relies on a
					// HomeViewActivity instance already existing. The third argument selects the
					// tab it shows.
					HomeViewActivity.HomeInstance.OnAction(null, 1, 2);
					finish();
					break;
				case 2:
					intent = new Intent();
					intent.setClass(FundListActivity.this,
							HomeViewActivity.class);
					startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 0);
					finish();
					break;
				case 3:
					intent = new Intent();
					intent.setClass(FundListActivity.this,
							HomeViewActivity.class);
					startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 1);
					finish();
					break;
				case 4:
					if (popup != null) {
						if (popup.isShowing()) {
							popup.dismiss();
						} else {
							// Offsetting the popup by the toolbar's height places it just above
							// the bottom toolbar instead of over it.
							int pos = toolbarGrid.getHeight();
							popup.showAtLocation(
									findViewById(R.id.fundMarketList),
									Gravity.BOTTOM, 0, pos);
						}
					}
					break;
				}
			}

		});

		if (!AppInfo.SCREEN_TYPE.equals("WVAG")) {
			Message ms = new Message();
			reinitControlHandler.sendMessage(ms);
		}

		// The intent must carry extras, because getInt is called on the bundle directly. A missing
		// "indexID" reads as 0, which selects the first fund type.
		Bundle bundle = getIntent().getExtras();
		int which = bundle.getInt("indexID");
		String title = bundle.getString("title");
		titleView.setText(title);
		// Type 1 is the fund navigation list request. Only index 6 changes it, to 4, the keyed
		// table request.
		int type = 1;
		switch (which) {
		case 0:
			fundtype = "shangzheng";
			break;
		case 1:
			fundtype = "shenzheng";
			break;
		case 2:
			fundtype = "open";
			break;
		case 3:
			fundtype = "close";
			break;
		case 4:
			fundtype = "lof";
			break;
		case 5:
			fundtype = "etf";
			break;
		case 6:
			curUrl = AppInfo.ADD_TableInfo;
			type = 4;
			// This path runs after the toolbar was built, so the highlight is moved to tab 4 and
			// the toolbar is re-laid out for the current width and redrawn.
			tb.focusIndex = 4;
			tb.initPaintX(activityWid);
			tb.repaint();
			fundtype = "index";
		}

		// Every non-index view ends up on AppInfo.ADD_Fund; only the index view keeps
		// ADD_TableInfo.
		if (type != 4) {
			curUrl = AppInfo.ADD_Fund;
		}
		setView(type, fundtype);
		requestData();

	}

	/**
	 * Encodes the request body for a view type into bSend without sending it. A selIndex with no
	 * case leaves bSend as it was.
	 */
	private void setView(int selIndex, String fundType) {

		switch (selIndex) {
		case 1:
			bSend = this.getSendBytes(new String[] { String.valueOf(pageSize),
					fundType }, selIndex);
			break;
		case 2:
			bSend = this.getSendBytes(new String[] { String.valueOf(pageSize),
					board, style, sort, pageNo }, selIndex);
			break;
		case 3:
			bSend = this.getSendBytes(new String[] { String.valueOf(pageSize) },
					selIndex);
			break;
		case 4:
			// The index table request is not a ctype query; it sends only the key, for example
			// "reskey=index".
			bSend = ("reskey="+fundType).getBytes();
			break;
		}
	}

	/**
	 * Builds an ampersand-separated query string from args by position and records the parameters
	 * sent in the matching fields. With selIndex 1 and args {"20", "open"} the result is
	 * "ctype=navlist&pagesize=20&fundtype=open". A selIndex with no case returns a zero-length
	 * array.
	 */
	private byte[] getSendBytes(String[] args, int selIndex) {
		String temp = "";

		switch (selIndex) {
		case 1:
			temp = "ctype=navlist&" + "pagesize=" + args[0] + "&fundtype="
					+ args[1];
			fundtype = args[1];
			break;
		case 2:
			temp = "ctype=quote&" + "pagesize=" + args[0] + "&board=" + args[1]
					+ "&style=" + args[2] + "&sort=" + args[3] + "&pageno="
					+ args[4];
			board = args[1];
			style = args[2];
			sort = args[3];
			pageNo = args[4];
			break;
		case 3:
			temp = "ctype=fundcompany&" + "pagesize=" + args[0];
			break;
		case 5:
			temp = "ctype=fundgrade&" + "pagesize=" + args[0] + "&fundtype="
					+ args[1];
			fundtype = args[1];
			break;
		case 6:
			temp = "ctype=fundcommend&" + "pagesize=" + args[0]
					+ "&commendtype=" + args[1];
			break;
		}

		return temp.getBytes();
	}

	/**
	 * Does nothing while bSend is null. Otherwise it opens the waiting dialog, which closes only
	 * through closeWait in receiveData, cancel, error or timeOut. An exception here is only
	 * printed, so a failure inside the try can leave the dialog open.
	 */
	private void requestData() {
		if (bSend != null) {
			this.showWaiting();
			QuoteDataEng.getInstance().flashAllCancel();
			try {

				// The no-argument reset comes before the new item is built, the same call onPause
				// makes.
				PelveBex.setPelveBexItem();
				// The activity is passed as the receiver, so the response comes back through
				// receiveData and the other ReceiveData callbacks.
				item = new PelveBexItem(FundListActivity.this, curUrl, bSend,
						false);
				PelveBex.getInstance().setWapGateway(false);
				PelveBex.getInstance().setPelveBexItem(item);

			} catch (Exception e) {
				System.out.println("FundConnection run");
			}
		}
	}

	@Override
	protected void onPause() {
		PelveBex.setPelveBexItem();
		super.onPause();
	}

	/**
	 * Sets the shared auto-refresh period only when the item PelveBex currently holds is this
	 * activity's own request, it is not already auto-refreshing, and t is positive.
	 */
	public void setAuotRefresh(int t) {
		if (item == PelveBex.getInstance().ITEM) {
			if (!PelveBex.getInstance().ITEM.isAutoRefresh()) {
				if (t > 0) {
					PelveBex.getInstance().setAutoRefreshTime(t);
				}
			}
		}
	}

	public int getRefreshTime() {
		return refreshTime;
	}

	/**
	 * Rebuilds the whole table from one response while keeping the user's scroll position and
	 * selected row. It saves the selection and offsets, clears the rows and widths, adds cells,
	 * then restores them. Any parse failure, such as a missing or non-numeric page attribute
	 * making parseInt throw, is printed and the method skips to the repaint, so the list may be
	 * left partly rebuilt.
	 */
	private synchronized void fillData(byte[] bData) {
		try {
			FundData fData = new FundData();
			fData.unpack(bData);

			String text[] = fData.node.getHeadRowCols("text");
			int headRowColsColor[] = fData.node.getHeadRowColsColor("txtcolor");
			String align[] = fData.node.getHeadRowCols("align");
			int rowTitleBgColor = ColorTools.ColorTools_HexToColor(fData.node
					.getRowTitle("bgcolor"));
			int tableSelColor = ColorTools.ColorTools_HexToColor(fData.node
					.getTable("selcolor"));
			int border = Integer.parseInt(fData.node.getTable("border"));

			int bordercolor = ColorTools.ColorTools_HexToColor(fData.node
					.getTable("bordercolor"));

			int pagecount = Integer.parseInt(fData.node.getPage("pagecount"));
			int pagesize = Integer.parseInt(fData.node.getPage("size"));
			int curindex = Integer.parseInt(fData.node.getPage("curindex"));
			int refresh = Integer.parseInt(fData.node.getPage("refresh"));
			// The server's refresh value is stored on the item, but the call below uses a fixed 30
			// whenever auto-refresh is not already on.
			item.setAutoRefleshTime(refresh);
			setAuotRefresh(30);
			String pre = fData.node.getPage("prevpage");

			String next = fData.node.getPage("nextpage");

			this.setPageData(pagecount, pagesize, curindex, refresh, pre, next);

			// Called before delAllItems, so the header check sees the rows left from the previous
			// response.
			this.initStockListTitile(text, headRowColsColor, rowTitleBgColor,
					tableSelColor, bordercolor, align);
			int selrow = m_ListCtrl.getSelRow();

			m_ListCtrl.initXY();
			int x0 = m_ListCtrl.getPreX();
			int y0 = m_ListCtrl.getPreY();

			m_ListCtrl.delAllItems();
			m_ListCtrl.cleanWid();

			String title[] = new String[text.length];
			int widths[] = new int[text.length];

			// Row count comes from the page "size" attribute, not from the number of rows present.
			// A size larger than the rows sent makes getRowCols fail and the catch ends the
			// rebuild.
			String action[] = new String[pagesize];

			for (int i = 0; i < pagesize; i++) {

				String rowColsText[] = fData.node.getRowCols(i, "text");
				int rowColsTxtColor[] = fData.node.getRowColsColor(i,
						"txtcolor");
				action[i] = fData.node.getRow(i, "action");

				// This local shadows the PelveBexItem field item. Inside the loop, item means the
				// cell, not the request.
				NewSubItem item;
				// Cells are appended in row-major order, one NewSubItem per column, with the text
				// colour taken per cell and the border from the table attributes.
				for (int j = 0; j < rowColsText.length; j++) {
					item = new NewSubItem(rowColsText[j], rowColsTxtColor[j],
							rowTitleBgColor, 0xff3c3c3c, 0xffffffff, 0xffffffff,
							m_ListCtrl.getPaint());
					item.setLine(border, bordercolor);
					m_ListCtrl.addData(item);
				}

			}
			m_ListCtrl.setMoveID(1, 1);

			m_ListCtrl.setXY(x0, y0);
			m_ListCtrl.setSelRow(selrow);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		m_ListCtrl.repaint();
	}

	/**
	 * Builds and installs the header row only while isNoData() reports true. Header cells use a
	 * fixed line width of 2 and the table's selection colour.
	 */
	private void initStockListTitile(String[] text, int titleColor[],
			int titelBgColor, int listCtrlSel, int bordercolor, String[] align) {
		if (m_ListCtrl != null && text != null && titleColor != null) {

			NewSubItem items[] = new NewSubItem[text.length];
			if (m_ListCtrl.isNoData()) {
				for (int i = 0; i < items.length; i++) {

					items[i] = new NewSubItem(text[i], titleColor[i],
							titelBgColor, listCtrlSel, 0xffffffff, 0xffffffff,
							m_ListCtrl.getPaint());
					items[i].setLine(2, bordercolor);
				}
				m_ListCtrl.setHead(items);
				m_ListCtrl.setMoveID(1, 1);
			}
		}
	}

	/**
	 * curindex is zero-based while the list control shows a one-based page, so curindex 0 displays
	 * as page 1 of pagecount.
	 */
	private void setPageData(int pagecount, int size, int curindex,
			int refresh, String pre, String next) {
		pageCount = pagecount;
		m_ListCtrl.totalPage = pageCount;
		curIndex = curindex;
		m_ListCtrl.currentPage = curindex + 1;

		refreshTime = refresh;
		nextPage = next;
		// getNextPageLink resets nextPage itself, so the assignment above is overwritten by the
		// parsed URL part.
		getNextPageLink(next, "?");
		getPrePageLink(pre, "?");
	}

	/**
	 * Splits a page link at the position findPos gives for sub. The text from pos on becomes the
	 * request body, and the text before pos-1 becomes the URL, so the character at pos-1 belongs
	 * to neither. For "list?page=2" with pos just past the "?", prePage is "list" and preSend
	 * holds "page=2". A null or empty link leaves both null.
	 */
	private void getPrePageLink(String strUrl, String sub) {
		preSend = null;
		prePage = null;
		if (strUrl != null) {
			if (strUrl.length() >= 1) {
				String temp = strUrl;
				int pos = StringTools.findPos(temp, sub, 1);
				preSend = temp.substring(pos).getBytes();
				prePage = strUrl.substring(0, pos - 1);

			} else {
				preSend = null;
				prePage = null;
			}
		} else {
			preSend = null;
			prePage = null;
		}
	}

	/**
	 * Same split as getPrePageLink, for the next page. A null or empty link leaves nextSend and
	 * nextPage null.
	 */
	private void getNextPageLink(String strUrl, String sub) {
		nextSend = null;
		nextPage = null;
		if (strUrl != null) {

			if (strUrl.length() >= 1) {
				String temp = strUrl;
				int pos = StringTools.findPos(temp, sub, 1);
				nextSend = temp.substring(pos).getBytes();
				nextPage = strUrl.substring(0, pos - 1);
			}
		}
	}

	public void errorReport(String info) {
		this.showAlertDialog(info);
	}

	@Override
	public void OnAction(BaseControl self, int type, Object arg) {
		if (type == 1) {
			int tempIndex = (Integer) arg;
			switch (tempIndex) {
			case 0:// watchlist
				Intent intent = new Intent();
				intent.setClass(FundListActivity.this, HomeViewActivity.class);
				startActivity(intent);
				HomeViewActivity.HomeInstance.OnAction(null, 1, 2);
				finish();
				
				break;
			case 1:// index list
				intent = new Intent();
				intent.setClass(FundListActivity.this, HomeViewActivity.class);
				startActivity(intent);
				HomeViewActivity.HomeInstance.changeToIndexList();
				finish();
				break;
			case 2:
				// Tabs 2 and 3 open the fund and futures pickers. The id passed to showDialog is
				// the case number in onCreateDialog.
				this.showDialog(tempIndex);
				break;
			case 3:
				this.showDialog(tempIndex);
				break;
			case 4:
				intent = new Intent();
				Bundle mBundle = new Bundle();
				// Relaunching this activity with indexID 6 takes the global index branch of
				// onCreate.
				mBundle.putString("title", "全球指数");
				mBundle.putInt("indexID", 6);
				intent.putExtras(mBundle);
				intent.setClass(FundListActivity.this, FundListActivity.class);
				startActivity(intent);
				finish();

				break;
			}
		} else if (type == 4) {
			int temp = (Integer) arg;
			if (temp == 1) {

				// Paging is bounded by the last response: with pageCount 5 and curIndex 4, 4 < 4
				// fails and the last-page alert shows. Otherwise the parsed link and body become
				// the next request.
				if (curIndex < pageCount - 1) {
					curUrl = nextPage;
					bSend = nextSend;
					requestData();
				} else {
					this.showAlertDialog("已经是最后一页！");
				}
			} else {
				if (curIndex > 0) {
					curUrl = prePage;
					// If the response had no previous link, preSend is null and requestData does
					// nothing.
					bSend = preSend;
					requestData();
				} else {
					this.showAlertDialog("已经是第一页！");
				}
			}
		}
	}

	/**
	 * The position of each name is the indexID sent back to onCreate, so this order must match its
	 * switch: 0 gives shangzheng through 5 giving etf.
	 */
	String fundMarket[] = { "上证基金", "深证基金", "开放式基金", "封闭式基金", "LOF", "ETF" };

	String futrueMarket[] = { "股指期货", "大连商品交易所", "上海期货交易所", "郑州商品交易所" };

	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog alertDialog = null;
		switch (id) {
		case 2:

			alertDialog = new AlertDialog.Builder(FundListActivity.this)
					.setTitle("基金选择")
					.setItems(fundMarket,
							new android.content.DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Intent intent = new Intent();
									Bundle mBundle = new Bundle();
									mBundle.putString("title", fundMarket[which]);
									mBundle.putInt("indexID",which);
									intent.putExtras(mBundle);
									intent.setClass(FundListActivity.this,
											FundListActivity.class);
									startActivity(intent);
									finish();
								}
							})
					.create();

			break;
		case 3:
			alertDialog = new AlertDialog.Builder(FundListActivity.this)
					.setTitle("期货选择")
					.setItems(futrueMarket,
							new android.content.DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Choice 0 opens SIFListActivity with only a title. Choices 1
									// to 3 pass their position as indexID to FutureListActivity.
									switch (which) {
									case 0:
										Intent intent = new Intent();
										Bundle mBundle = new Bundle();
										mBundle.putString("title",
												futrueMarket[which]);
										intent.putExtras(mBundle);
										intent.setClass(FundListActivity.this,
												SIFListActivity.class);
										startActivity(intent);
										finish();
										break;
									case 1:
									case 2:
									case 3:
										intent = new Intent();
										mBundle = new Bundle();
										mBundle.putString("title",
												futrueMarket[which]);
										mBundle.putInt("indexID", which);
										intent.putExtras(mBundle);
										intent.setClass(FundListActivity.this,
												FutureListActivity.class);
										startActivity(intent);
										finish();
										break;
									}
								}
							}).create();
			break;
		}
		return alertDialog;
	}

	/**
	 * Builds the "more" popup once. It is a four-column grid inside a ViewFlipper with a single
	 * page, wrapped in a focusable PopupWindow that the bottom toolbar's last button toggles.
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
				"我的空间", "综合选股" }, new int[] { R.drawable.zhanghuzhenduan,
				R.drawable.service_center, R.drawable.my_space,
				R.drawable.zonghexuangu }));
		mGridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Each of the four positions opens the home screen with its own action code: 4, 5,
				// 6 and 3 in grid order. The popup is dismissed before finishing.
				if (position == 0) {
					Intent intent = new Intent();
					intent.setClass(FundListActivity.this,
							HomeViewActivity.class);
					startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 4);
					popup.dismiss();
					finish();
				}

				if (position == 1) {
					Intent intent = new Intent();
					intent.setClass(FundListActivity.this,
							HomeViewActivity.class);
					startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 5);
					popup.dismiss();
					finish();
				}

				if (position == 2) {
					Intent intent = new Intent();
					intent.setClass(FundListActivity.this,
							HomeViewActivity.class);
					startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 6);
					popup.dismiss();
					finish();

				}
				if (position == 3) {
					Intent intent = new Intent();
					intent.setClass(FundListActivity.this,
							HomeViewActivity.class);
					startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 3);
					popup.dismiss();
					finish();
				}

			}
		});
		mLayout.addView(mGridView);
		mViewFlipper.addView(mLayout);
		mViewFlipper.setFlipInterval(60000);

		popup = new PopupWindow(mViewFlipper,
				android.view.ViewGroup.LayoutParams.FILL_PARENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		popup.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.menu_bg));
		// Making the popup focusable lets it take input while open, so touches and keys go to the
		// popup first.
		popup.setFocusable(true);
		popup.update();
	}

	public void showWaiting() {
		// Stores the dialog in the inherited field that closeWait uses. The last argument makes it
		// cancelable by the user.
		dialog = ProgressDialog.show(this, "", "正在请求数据...", true, true);
	}

	@Override
	protected void onRestart() {
		this.requestData();
		super.onRestart();
	}

	@Override
	public void cancel() {
		closeWait();

	}

	@Override
	public void error() {
		closeWait();

	}

	@Override
	public void receiveData(byte[] data) {
		// The table is rebuilt before the waiting dialog closes. fillData catches its own
		// exceptions, so closeWait still runs after a bad response.
		this.fillData(data);
		this.closeWait();

	}

	@Override
	public void timeOut() {
		closeWait();

	}

	/**
	 * Only three screen types change the title and tab bar heights. Any other SCREEN_TYPE keeps
	 * the heights from the layout.
	 */
	@Override
	protected void reinitControlsSize() {
		boolean HVGAFlag = false;
		boolean SWGAFlag = false;
		boolean S4VGAFlag = false;

		LinearLayout lyTitle = (LinearLayout) findViewById(R.id.MyTitleLayout);
		ViewGroup.LayoutParams lp_lyTitle = lyTitle.getLayoutParams();
		ViewGroup.LayoutParams lp_tb = tb.getLayoutParams();
		// 根据屏幕类型来设置各控件高度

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
		activityWid = getWindow().getWindowManager().getDefaultDisplay()
				.getWidth();
		tb.initPaintX(activityWid);
		tb.repaint();
	}

}
