package meldalix.tradeActivity.margin;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;

import meldalix.control.DateOperateView;
import meldalix.tradeActivity.TradeToolbarActivity;

import galtatra.viewActivity.R;

import java.util.Calendar;

/**
 * 信用交易委托查询、成交查询、资金流水、已平仓合约查询的日期范围选择
 */
public class MarginQueryActivity extends TradeToolbarActivity implements View.OnClickListener {
	private static final int DATE_DIALOG_ID_FROM = 0;
	private static final int DATE_DIALOG_ID_TO = 1;

	private int m_nQueryType;
	private int m_nUserType;
	private String m_strUserName;
	private String m_strPassword;
	private DateOperateView datefrom;
	private DateOperateView dateto;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.margin_trade_query_layout);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			m_nQueryType = bundle.getInt("queryType");
			m_nUserType = bundle.getInt("userType");
			m_strUserName = bundle.getString("userName");
			m_strPassword = bundle.getString("password");
		}
		String a_strTitle = "委托查询";
		if (m_nQueryType == MarginQueryResultActivity.MARGIN_QUERY_TURNOVER_QUERY) {
			a_strTitle = "成交查询";
		} else if (m_nQueryType == MarginQueryResultActivity.MARGIN_QUERY_FUNDFLOWING_QUERY) {
			a_strTitle = "资金流水";
		} else if (m_nQueryType == MarginQueryResultActivity.MARGIN_QUERY_OBSOLETE) {
			a_strTitle = "已平仓合约查询";
		}
		initTitleAndToolbar(a_strTitle, R.id.tradeQueryLayout);

		// 默认查询最近7天
		datefrom = (DateOperateView) findViewById(R.id.dateFrom);
		Calendar calendar = Calendar.getInstance();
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
		findViewById(R.id.confirm).setOnClickListener(this);
	}

	public void onClick(View v) {
		Intent intent = new Intent();
		Bundle a_bundle = new Bundle();
		a_bundle.putInt("queryType", m_nQueryType);
		a_bundle.putInt("userType", m_nUserType);
		a_bundle.putString("userName", m_strUserName);
		a_bundle.putString("password", m_strPassword);
		a_bundle.putString("from", datefrom.getDate());
		a_bundle.putString("to", dateto.getDate());
		intent.putExtras(a_bundle);
		intent.setClass(this, MarginQueryResultActivity.class);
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
		DateOperateView v = id == DATE_DIALOG_ID_FROM ? datefrom : dateto;
		((DatePickerDialog) dialog).updateDate(v.getYear(), v.getMonth(), v.getDay());
	}
}
