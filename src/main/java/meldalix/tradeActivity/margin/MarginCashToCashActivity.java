/*
 * Runs a margin cash-repayment screen. On start it asks the trade layer for the financing table.
 * Results come back through receiveData, which looks at the current operation type and hands work
 * to two Handlers: updateControlHandler fills or clears the fields, and alertNoticeHandler shows
 * notices. The confirm button opens a confirmation dialog, and its OK sends a repayment order for
 * the chosen currency. Once an order succeeds, the fields are cleared, and the success dialog's OK
 * asks for the table again, so the figures refresh after each repayment.
 */
package meldalix.tradeActivity.margin;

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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import app.AppInfo;

import meldalix.tradeActivity.TradeGTActivity;

import galtatra.viewActivity.HomeViewActivity;
import galtatra.viewActivity.R;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

import tradeData.TradeHead;
import tradeData.TradeOper;
import tradeData.TradeOperCallBackListener;
import tradeData.TradeResultBodyPackBase;

import util.StringTools;

public class MarginCashToCashActivity extends TradeGTActivity implements
		View.OnClickListener, TradeOperCallBackListener
{
	private ViewFlipper mViewFlipper;
	private LinearLayout mViewLayout;
	private LinearLayout mLayout;
	private GridView mGridView;
	private TextView m_TextViewMaxFund;// 最大还款
	private TextView m_TextViewShouldPaymentFund;// 融资金额
	private TextView m_TextViewShouldPaymentInterest;// 融资利息
	private TextView m_TextViewExpense;// 费用
	private TextView m_TextViewMustPaymentFund;// 必须偿还
	private EditText m_EditTextPaymentFund;// 还款金额

	private Spinner m_spinnerMoneyType;

	private final int HANDLER_COMMAND_CLEAN = 0;
	private final int HANDLER_COMMAND_UPDATE = 1;
	private final int HANDLER_COMMAND_PAYMENT_SUCESS = 2;

	private String m_strUserName;
	private String m_strPassword;
	private String[] m_strMoneyTypeArray;
	private String[] m_strPayBackTypeArray;
	private PopupWindow popup;// 更多工具条
	private GridView toolbarGrid;// 工具条
	/**
	 * 工具条文字
	 */
	private String[] menu_toolbar_name_array = new String[]
	{   "主页", "自选", "资讯", "交易", "更多" };

	/**
	 * 工具条图像数组
	 */
	private int[] menu_toolbar_image_array = new int[]
	{   R.drawable.home, R.drawable.zixuan, R.drawable.info, R.drawable.trade,
			R.drawable.more };

	/**
	 * Holds field name to value for the current table; it is filled by the update handler and read
	 * back by the Chinese header names below.
	 */
	private Hashtable<String, String> m_hashTradeInfo = new Hashtable<String, String>(
			225);
	/**
	 * Header names in column order, so a column index of a data row maps to its field name.
	 */
	private Vector<String> m_vectorInfoKeys = new Vector<String>();
	/**
	 * Set in receiveData just before the update message is sent; the handler reads it later on its
	 * own thread.
	 */
	private String[][] m_strTableInfoArray = null; // 刷新显示的界面的

	/**
	 * Builds the widgets, reads the login extras, wires the buttons and toolbars, and ends by
	 * requesting the financing table, so a waiting dialog is up as soon as the screen opens.
	 */
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.margin_cash_to_cash_layout);
		m_strPayBackTypeArray = new String[]
		{   "全部归还", "仅还本金", "仅还利息" };
		m_TradeOper = new TradeOper();
		m_TradeOper.setPackType("M");
		mViewLayout = (LinearLayout) findViewById(R.id.marginCashToCash);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null)
		{
			m_strUserName = bundle.getString("userName");
			m_strPassword = bundle.getString("password");
		}
		ArrayList<String> a_ArrayListPayBackType = new ArrayList<String>();
		for (int i = 0; i < m_strPayBackTypeArray.length; i++)
		{
			a_ArrayListPayBackType.add(m_strPayBackTypeArray[i]);
		}
		ArrayAdapter<String> adapterMoneyType = new ArrayAdapter<String>(this,
				R.layout.my_simple_spinner_item, a_ArrayListPayBackType);
		adapterMoneyType.setDropDownViewResource(R.layout.my_simple_spinner_dropdown_item);
		// The currency spinner stays hidden until a table with data arrives, and then the update
		// handler gives it the currency list.
		m_spinnerMoneyType = (Spinner) findViewById(R.id.spinnerMoneyType);
		m_spinnerMoneyType.setVisibility(View.GONE);
		Button btnConfirm = (Button) findViewById(R.id.confirm);
		btnConfirm.setOnClickListener(this);
		Button btnCancle = (Button) findViewById(R.id.cancle);
		btnCancle.setOnClickListener(this);
		m_TextViewMaxFund = (TextView) findViewById(R.id.maxAvailableFund);// 最大还款
		m_TextViewShouldPaymentFund = (TextView) findViewById(R.id.shouldPaymentFund);// 融资金额
		m_TextViewShouldPaymentInterest = (TextView) findViewById(R.id.shouldPaymentInterest);// 融资利息
		m_TextViewExpense = (TextView) findViewById(R.id.expense);// 费用
		m_TextViewMustPaymentFund = (TextView) findViewById(R.id.mustPaymentFund);// 必须偿还
		m_EditTextPaymentFund = (EditText) findViewById(R.id.paymentFund);// 还款金额输入框
		Button a_selectAll = (Button) findViewById(R.id.allCount);
		a_selectAll.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Copies the must-pay figure into the amount box only once the table has filled
				// that figure.
				if(m_TextViewMustPaymentFund.getText() != null && !m_TextViewMustPaymentFund.getText().equals(""))
				{
					m_EditTextPaymentFund.setText(m_TextViewMustPaymentFund.getText());
				}
			}
		});
		backLogo = (ImageView) findViewById(R.id.backLogo);
		backLogo.setOnTouchListener(this);
		queryLogo = (ImageView) findViewById(R.id.queryLogo);
		queryLogo.setOnTouchListener(this);
		titleView = (TextView) findViewById(R.id.TitleText);
		titleView.setText("现金还款");
		initPopupMenu();

		toolbarGrid = (GridView) findViewById(R.id.GridView_toolbar);
		toolbarGrid.setBackgroundResource(R.drawable.bottom_bg);
		toolbarGrid.setNumColumns(5);
		toolbarGrid.setGravity(Gravity.CENTER);
		toolbarGrid.setHorizontalSpacing(5);
		toolbarGrid.setAdapter(getMenuAdapter(menu_toolbar_name_array,
				menu_toolbar_image_array));
		toolbarGrid.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view,
			                        int position, long id)
			{
				// Positions follow menu_toolbar_name_array; items 1 to 3 start the home screen,
				// then call its OnAction on the static instance before this activity finishes.
				if (position == 0)// 进入主框架
				{
					Intent intent = new Intent();
					intent.setClass(MarginCashToCashActivity.this,
							HomeViewActivity.class);
					MarginCashToCashActivity.this.startActivity(intent);
					MarginCashToCashActivity.this.finish();
				} else if (position == 1)// 进入自选股菜单页面
				{
					Intent intent = new Intent();
					intent.setClass(MarginCashToCashActivity.this,
							HomeViewActivity.class);
					MarginCashToCashActivity.this.startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 2);
					MarginCashToCashActivity.this.finish();
				} else if (position == 2)// 进入资讯菜单
				{
					Intent intent = new Intent();
					intent.setClass(MarginCashToCashActivity.this,
							HomeViewActivity.class);
					MarginCashToCashActivity.this.startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 0);
					MarginCashToCashActivity.this.finish();
				} else if (position == 3)// 交易
				{
					Intent intent = new Intent();
					intent.setClass(MarginCashToCashActivity.this,
							HomeViewActivity.class);
					MarginCashToCashActivity.this.startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 1);
					MarginCashToCashActivity.this.finish();
				} else if (position == 4)// 更多
				{
					if (popup != null)
					{
						if (popup.isShowing())
						{
							popup.dismiss();
						} else
						{
							// Using the toolbar height as the bottom offset puts the popup just
							// above the toolbar.
							int pos = toolbarGrid.getHeight();
							popup.showAtLocation(
									findViewById(R.id.scrollView),
									Gravity.BOTTOM, 0, pos);
						}
					}
				}
			}
		});
		// Sends an empty message to reinitControlHandler for every screen type except "WVAG".
		if (!AppInfo.SCREEN_TYPE.equals("WVAG"))
		{
			Message ms = new Message();
			reinitControlHandler.sendMessage(ms);
		}
		askMarginPayment();
	}

	/**
	 * Success messages carry HANDLER_COMMAND_PAYMENT_SUCESS and get the dialog whose OK
	 * re-requests the table; every other message text goes to the String overload of
	 * showAlertDialog.
	 */
	private Handler alertNoticeHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			if (msg.what == HANDLER_COMMAND_PAYMENT_SUCESS)
			{
				showAlertDialog(msg);
			} else
			{
				showAlertDialog(msg.obj.toString());
			}
		}
	};


	/**
	 * Closes the waiting dialog first so the notice is not hidden behind it; any failure while
	 * building the dialog is printed and swallowed.
	 */
	public void showAlertDialog(Message msg)
	{
		try
		{
			closeWait();
			// dialogShowFlag keeps notices from stacking; it is cleared by this dialog's OK button
			// or by cancelling the dialog.
			if (!dialogShowFlag)
			{
				new AlertDialog.Builder(this).setTitle("提示").setMessage(
						msg.obj.toString()).setPositiveButton("确定",
						new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog,
							                    int whichButton)
							{
								MarginCashToCashActivity.this.setResult(AlertDialog.BUTTON_POSITIVE);
								MarginCashToCashActivity.this.dialogShowFlag = false;
								// Fetches the table again after the user acknowledges, so the
								// shown figures match the state after repayment.
								askMarginPayment();
							}
						}).setOnCancelListener(clearDialogShowFlag).show();
				dialogShowFlag = true;
			}
		} catch (Throwable e)
		{
			System.out.println("MarginCashToCashActivity showAlertDialog:" + e.toString());
		}
	}

	/**
	 * Confirm only checks that the amount is not blank before asking for confirmation; cancel
	 * drops any pending network request and empties the amount box.
	 */
	public void onClick(View v)
	{
		if (v.getId() == R.id.confirm)
		{
			StringBuffer sb = new StringBuffer();
			String size = m_EditTextPaymentFund.getText().toString();
			// Whitespace-only input such as "  " trims to length 0 and is rejected with a notice.
			if (size == null || size.trim().length() < 1)
			{
				showAlertDialog("请输入正确的还款金额");
				return;
			}
			// The currency shown is the one selected in the spinner, which the order is sent for.
			sb.append("还款币种："
					+ m_spinnerMoneyType.getSelectedItem() + "\n");

			sb.append("还款金额： " + size + "\n");
			showConfirmDialog("请确认您的操作", sb.toString());
		}
		if (v.getId() == R.id.cancle)
		{
			m_TradeOper.cancelNet();
			m_EditTextPaymentFund.setText("");
		}
	}

	/**
	 * Builds the "more" popup: a four-column grid inside a one-child ViewFlipper, wrapped in a
	 * focusable PopupWindow with a background drawable.
	 */
	private void initPopupMenu()
	{
		mViewFlipper = new ViewFlipper(this);
		mLayout = new LinearLayout(this);
		mLayout.setOrientation(LinearLayout.VERTICAL);
		mGridView = new GridView(this);
		mGridView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		mGridView.setSelector(R.drawable.toolbar_menu_item);
		mGridView.setNumColumns(4);
		mGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		mGridView.setVerticalSpacing(10);
		mGridView.setHorizontalSpacing(10);
		mGridView.setPadding(10, 10, 10, 10);
		mGridView.setGravity(Gravity.CENTER);
		mGridView.setAdapter(getMenuAdapter(new String[]
		{   "全球市场", "客户服务", "我的空间", "综合选股"}, new int[]
		{   R.drawable.zhanghuzhenduan, R.drawable.service_center,
				R.drawable.my_space, R.drawable.zonghexuangu}));
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view,
			                        int position, long id)
			{
				// Each item starts the home screen, passes a different last argument to OnAction,
				// dismisses the popup and finishes this activity.
				if (position == 0)// 5-全球市场
				{
					Intent intent = new Intent();
					intent.setClass(MarginCashToCashActivity.this,
							HomeViewActivity.class);
					MarginCashToCashActivity.this.startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 4);
					popup.dismiss();
					MarginCashToCashActivity.this.finish();
				}
				if (position == 1)// 6-客户服务
				{
					Intent intent = new Intent();
					intent.setClass(MarginCashToCashActivity.this,
							HomeViewActivity.class);
					MarginCashToCashActivity.this.startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 5);
					popup.dismiss();
					MarginCashToCashActivity.this.finish();
				}
				if (position == 2)// 7-我的空间
				{
					Intent intent = new Intent();
					intent.setClass(MarginCashToCashActivity.this,
							HomeViewActivity.class);
					MarginCashToCashActivity.this.startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 6);
					popup.dismiss();
					MarginCashToCashActivity.this.finish();
				}

				if (position == 3)// 4-综合选股
				{
					Intent intent = new Intent();
					intent.setClass(MarginCashToCashActivity.this,
							HomeViewActivity.class);
					MarginCashToCashActivity.this.startActivity(intent);
					HomeViewActivity.HomeInstance.OnAction(null, 1, 3);
					popup.dismiss();
					MarginCashToCashActivity.this.finish();
				}
			}
		});
		mLayout.addView(mGridView);
		mViewFlipper.addView(mLayout);

		mViewFlipper.setFlipInterval(60000);

		popup = new PopupWindow(mViewFlipper, ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		popup.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.menu_bg));
		popup.setFocusable(true);
		popup.update();

	}

	/**
	 * Nothing is sent until the user taps OK, which calls requestOrderData; cancel only sets the
	 * result.
	 */
	public void showConfirmDialog(String title, String content)
	{
		new AlertDialog.Builder(this).setTitle(title).setMessage(content)
				.setPositiveButton("确定", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						MarginCashToCashActivity.this.setResult(AlertDialog.BUTTON_POSITIVE);
						requestOrderData();
					}
				}).setNegativeButton("取消",
						new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog,
							                    int whichButton)
							{
								MarginCashToCashActivity.this.setResult(RESULT_CANCELED);
							}
						}).show();
	}

	/**
	 * The dialog is indeterminate and cancelable, and is stored in the inherited field that
	 * closeWait closes.
	 */
	private void showWaiting()
	{
		dialog = ProgressDialog
				.show(this, "", "正在请求数据...", true, true);
	}


	/**
	 * Changes only the title bar height, to 30, 70 or 90 for the three named screen types; any
	 * other type keeps the height from the layout.
	 */
	@Override
	protected void reinitControlsSize()
	{
		LinearLayout lyTitle = (LinearLayout) findViewById(R.id.MyTitleLayout);
		android.view.ViewGroup.LayoutParams lp_lyTitle;
		lp_lyTitle = lyTitle.getLayoutParams();
		if (AppInfo.SCREEN_TYPE.equals("HVGA"))
		{
			lp_lyTitle.height = 30;

		} else if (AppInfo.SCREEN_TYPE.equals("SWVAG"))
		{
			lp_lyTitle.height = 70;

		} else if (AppInfo.SCREEN_TYPE.equals("S4VGA"))
		{
			lp_lyTitle.height = 90;
		}
		lyTitle.setLayoutParams(lp_lyTitle);
	}

	/**
	 * Callback from TradeOper; the current operation type tells which request this reply belongs
	 * to, and reply types other than the two cases below are ignored.
	 */
	@Override
	public void receiveData(TradeHead tradeHead,
	                        TradeResultBodyPackBase tradeResultBodyPackBase)
	{
		try
		{
			int index = m_TradeOper.getCurTradeOperType();
			if (tradeResultBodyPackBase != null)
			{
				String headCode = tradeResultBodyPackBase.m_sResultCode;
				String msgCode = tradeResultBodyPackBase.m_sResultMsg;
				String[][] info = tradeResultBodyPackBase.m_sData;
				// With no table in the reply, the message is split on "\0" into one row, which the
				// update handler then treats as a header-only table.
				if (info == null)
				{
					info = new String[][]
					{   StringTools.split(msgCode, "\0")};
				}
				Message ms = null;
				switch (index)
				{
				// A "0000" code clears the fields and queues the success notice; any other code
				// queues the server message as a plain notice.
				case 4146:// 还款下单结果
					closeWait();
					if (headCode.equals("0000") || headCode.equals("0000"))
					{
						clean();
						if (info != null)
						{
							ms = new Message();
							ms.obj = msgCode;
							ms.what = HANDLER_COMMAND_PAYMENT_SUCESS;
							alertNoticeHandler.sendMessage(ms);
						}
					} else
					{
						ms = new Message();
						ms.obj = msgCode;
						alertNoticeHandler.sendMessage(ms);
					}
					break;
				// On success the table is stored before the message is sent, because the handler
				// reads it from the field and not from the message.
				case 4153:// 融资还款信息
					closeWait();
					if (headCode.equals("0000") || headCode.equals("0000"))
					{
						ms = new Message();
						ms.what = HANDLER_COMMAND_UPDATE;
						m_strTableInfoArray = info;
						updateControlHandler.sendMessage(ms);
					} else
					{
						ms = new Message();
						ms.obj = msgCode;
						alertNoticeHandler.sendMessage(ms);
					}
					break;
				}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Created in the activity's field initializer, this Handler runs on the thread that built the
	 * activity, so widget changes here stay on that thread.
	 */
	private Handler updateControlHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case HANDLER_COMMAND_CLEAN:
				m_hashTradeInfo.clear();
				m_vectorInfoKeys.removeAllElements();
				m_vectorInfoKeys.removeAllElements();
				m_TextViewMaxFund.setText("");
				m_TextViewMustPaymentFund.setText("");
				m_TextViewShouldPaymentFund.setText("");
				m_TextViewShouldPaymentInterest.setText("");
				m_TextViewExpense.setText("");
				m_EditTextPaymentFund.setText("");
				break;
			// Rebuilds the key list, map and currency array from the stored table.
			case HANDLER_COMMAND_UPDATE: // 生成动态显示的界面
				String[][] info = m_strTableInfoArray;
				int i, j;
				if (info != null)
				{
					m_vectorInfoKeys.removeAllElements();
					m_hashTradeInfo.clear();
					m_strMoneyTypeArray = new String[info.length - 1];
					// 第一行为字段名，其余各行为对应币种的数据
					for (i = 0; i < info.length; i++)
					{
						String[] row = info[i];
						for (j = 0; j < row.length; j++)
						{
							// Every data row writes into the same keys, so the map keeps the last
							// row's values. For example,
							// {{"币种","可还款金额"},{"人民币","100"},{"美金","20"}} gives the currency list
							// [人民币, 美金] and 可还款金额 = "20".
							if (i < 1)
							{
								m_vectorInfoKeys.addElement(row[j]);
								m_hashTradeInfo.put(row[j], "");
							} else
							{
								if (j == 0)
								{
									// Column 0 of each data row is its currency name, kept in row
									// order so it lines up with the spinner positions.
									m_strMoneyTypeArray[i - 1] = row[j];
								}
								m_hashTradeInfo.put(
										m_vectorInfoKeys.elementAt(j), row[j]);
							}
						}
					}

				}
				// A header-only table still passes this check, because each header key maps to "",
				// which leaves the fields blank and the currency list empty.
				if (m_hashTradeInfo != null && m_hashTradeInfo.size() > 0)// 有数据时才显示
				{
					m_TextViewMaxFund.setText(m_hashTradeInfo.get("可还款金额"));
					m_TextViewMustPaymentFund.setText(m_hashTradeInfo
							.get("需还金额"));
					m_TextViewShouldPaymentFund.setText(m_hashTradeInfo
							.get("融资金额"));
					m_TextViewShouldPaymentInterest.setText(m_hashTradeInfo
							.get("融资利息"));
					m_TextViewExpense.setText(m_hashTradeInfo.get("融资费用"));
					m_spinnerMoneyType.setVisibility(View.VISIBLE);
					ArrayList<String> a_ArrayListMoneyType = new ArrayList<String>();
					for (j = 0; j < m_strMoneyTypeArray.length; j++)
					{
						a_ArrayListMoneyType.add(m_strMoneyTypeArray[j]);
					}
					ArrayAdapter<String> allKAdp = new ArrayAdapter<String>(
							MarginCashToCashActivity.this,
							R.layout.my_simple_spinner_item,
							a_ArrayListMoneyType);
					allKAdp.setDropDownViewResource(R.layout.my_simple_spinner_dropdown_item);
					m_spinnerMoneyType.setAdapter(allKAdp);
				}
				break;
			}
			mViewLayout.postInvalidate(); // 刷新界面
		}

	};

	@Override
	public void cancel()
	{

	}

	/**
	 * Only the waiting dialog is closed on timeout; the fields keep their last values.
	 */
	@Override
	public void timeOut()
	{
		closeWait();
	}

	/**
	 * 发送还款下单请求
	 */
	private void requestOrderData()
	{
		showWaiting();
		// Drops any request still in flight before the order goes out.
		m_TradeOper.cancelNet();
		try
		{
			String type = "12";
			// The currency array and the spinner adapter come from the same rows in the same
			// order, so the selected position indexes the array directly.
			String a_strMoneyType = m_strMoneyTypeArray[m_spinnerMoneyType.getSelectedItemPosition()];
			int  a_nMoneyIndex = 0;
			// Matching is by substring: a name holding "人民币" sends 0, "美金" sends 1, "港币" sends 2,
			// and a name matching none keeps 0.
			if(a_strMoneyType.indexOf("人民币") != -1)
			{
				a_nMoneyIndex = 0;
			}
			else if(a_strMoneyType.indexOf("美金") != -1)
			{
				a_nMoneyIndex = 1;
			}
			else if(a_strMoneyType.indexOf("港币") != -1)
			{
				a_nMoneyIndex = 2;
			}			
			// The amount goes out as the typed text, and the currency index as its decimal string,
			// for example "1".
			m_TradeOper.AskMarginOrder(6, m_strUserName, m_strPassword, "",
					type, "0", m_EditTextPaymentFund.getText().toString(), "0","",a_nMoneyIndex+"",
					this);

		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 请求融资信息
	 * 
	 */
	private void askMarginPayment()
	{
		showWaiting();
		m_TradeOper
				.AskMarginPayment(m_strUserName, m_strPassword, "", this);
	}

	/**
	 * Clearing goes through updateControlHandler so the widgets are reset on the handler's thread
	 * and in order with any update message already queued.
	 */
	private void clean()
	{
		Message ms = new Message();
		ms.what = HANDLER_COMMAND_CLEAN;
		updateControlHandler.sendMessage(ms);
	}

}
