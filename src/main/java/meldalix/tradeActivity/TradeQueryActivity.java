/*
 * Date-range form for trade queries: the user picks a start and end date, and the form launches a
 * result screen with them plus the query type and login extras. The layout, search button, bundle
 * key for the query type and result class come from the constructor, so a subclass reuses the
 * whole flow with its own layout and keys. queryTitle supplies the heading. The date fields are
 * DateOperateView controls edited through two DatePickerDialogs opened by showDialog id.
 */
package meldalix.tradeActivity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;

import meldalix.control.DateOperateView;

import galtatra.viewActivity.R;

import java.util.Calendar;

/**
 * 委托查询、成交查询、资金流水、配号查询的日期范围选择
 */
public class TradeQueryActivity extends TradeToolbarActivity implements View.OnClickListener {
	/**
	 * Ids for showDialog. onCreateDialog treats any id other than DATE_DIALOG_ID_FROM as the
	 * end-date dialog.
	 */
	private static final int DATE_DIALOG_ID_FROM = 0;
	private static final int DATE_DIALOG_ID_TO = 1;
	// 按index(与TradeQueryResultActivity相同)
	private final String[] titles = { "委托查询", "成交查询", "资金流水", "配号查询" };

	// 布局、查询按钮、查询类别的键名和结果界面(信用交易的MarginQueryActivity另有一套)
	private final int layoutId;
	private final int searchId;
	/**
	 * The same key reads the query type from incoming extras and writes it into the result intent.
	 */
	private final String indexKey;
	private final Class<?> resultClass;

	private int index = 0;
	private int userType = 0;
	private String userName = "";
	private String password = "";
	private DateOperateView datefrom;
	private DateOperateView dateto;

	public TradeQueryActivity() {
		this(R.layout.trade_query_layout, R.id.buttonSearch, "index", TradeQueryResultActivity.class);
	}

	protected TradeQueryActivity(int layoutId, int searchId, String indexKey, Class<?> resultClass) {
		this.layoutId = layoutId;
		this.searchId = searchId;
		this.indexKey = indexKey;
		this.resultClass = resultClass;
	}

	/** 查询类别的标题 */
	protected String queryTitle(int index) {
		// index comes straight from the extras and must lie in 0..3 for this table.
		return titles[index];
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layoutId);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			index = bundle.getInt(indexKey);
			userType = bundle.getInt("userType");
			userName = bundle.getString("userName");
			password = bundle.getString("password");
		}
		initTitleAndToolbar(queryTitle(index), R.id.tradeQueryLayout);

		// 默认查询最近7天
		datefrom = (DateOperateView) findViewById(R.id.dateFrom);
		// Calendar.MONTH is 0-based, the same convention DatePicker passes to onDateSet, so both
		// paths hand DateOperateView months in one form.
		Calendar calendar = Calendar.getInstance();
		// The offset is computed as a long: 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms.
		calendar.setTimeInMillis(System.currentTimeMillis() - 7 * 24 * 60 * 60 * 1000L);
		datefrom.setDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		datefrom.init("起始时间：", new View.OnClickListener() {
			public void onClick(View v) {
				showDialog(DATE_DIALOG_ID_FROM);
			}
		});
		dateto = (DateOperateView) findViewById(R.id.dateTo);
		dateto.init("结束时间：", new View.OnClickListener() {
			public void onClick(View v) {
				showDialog(DATE_DIALOG_ID_TO);
			}
		});
		findViewById(searchId).setOnClickListener(this);
	}

	public void onClick(View v) {
		Intent intent = new Intent();
		Bundle mBundle = new Bundle();
		mBundle.putInt(indexKey, index);
		mBundle.putInt("userType", userType);
		mBundle.putString("userName", userName);
		mBundle.putString("password", password);
		// The dates are sent as the strings DateOperateView.getDate formats, read when the button
		// is pressed.
		mBundle.putString("from", datefrom.getDate());
		mBundle.putString("to", dateto.getDate());
		intent.putExtras(mBundle);
		intent.setClass(this, resultClass);
		startActivity(intent);
	}

	private DatePickerDialog.OnDateSetListener mDateSetFromListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			datefrom.setDate(year, monthOfYear, dayOfMonth);
		}
	};

	private DatePickerDialog.OnDateSetListener mDateSetToListener = new DatePickerDialog.OnDateSetListener() {
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			dateto.setDate(year, monthOfYear, dayOfMonth);
		}
	};

	@Override
	protected Dialog onCreateDialog(int id) {
		if (id == DATE_DIALOG_ID_FROM)
			return new DatePickerDialog(this, mDateSetFromListener, datefrom.getYear(), datefrom.getMonth(), datefrom.getDay());
		return new DatePickerDialog(this, mDateSetToListener, dateto.getYear(), dateto.getMonth(), dateto.getDay());
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// onCreateDialog builds each dialog once and Android reuses it. Syncing the picker here
		// each time it opens makes it start from the field's current date.
		DateOperateView v = id == DATE_DIALOG_ID_FROM ? datefrom : dateto;
		((DatePickerDialog) dialog).updateDate(v.getYear(), v.getMonth(), v.getDay());
	}
}
