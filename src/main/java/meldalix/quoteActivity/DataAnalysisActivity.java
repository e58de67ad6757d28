/*
 * Browses a tree of stock-selection directories fetched from QuoteDataEng. Opening a directory
 * pushes the current id onto preDirs and requests the new one; Back pops an id and requests it
 * again. Replies arrive through dispatch, are matched by order id and posted to showListHandler,
 * which fills the list and closes the wait dialog. Choosing a leaf opens SelectStockModelActivity
 * with its id, the current directory and its name.
 */
package meldalix.quoteActivity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import app.GtActivity;
import app.baseclass.QuoteDataInterface;

import dataStructure.DataSelDirData;

import galtatra.viewActivity.R;

import java.util.Vector;

import talriria.QuoteDataEng;

/**
 * 综合选股目录: 浏览选股目录,点击子目录进入下一级,点击选股模型进入选股结果
 */
public class DataAnalysisActivity extends GtActivity implements QuoteDataInterface {

	ListView listView;
	short dirId;// 当前目录
	/**
	 * Order id of the latest request. Replies carrying any other id are ignored, so a late reply
	 * for an abandoned directory cannot overwrite the list.
	 */
	private short currenOrderID;
	Vector<Short> preDirs = new Vector<Short>();// 进入过的上级目录

	/**
	 * ids, names and isDir are parallel arrays indexed by list position, and they are replaced
	 * together on each reply.
	 */
	short[] ids;
	String[] names;
	boolean[] isDir;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.data_analysis_layout);

		backLogo = (ImageView) findViewById(R.id.backLogo);
		backLogo.setOnTouchListener(this);
		queryLogo = (ImageView) findViewById(R.id.queryLogo);
		queryLogo.setOnTouchListener(this);
		titleView = (TextView) findViewById(R.id.TitleText);
		titleView.setText("综合选股");

		listView = (ListView) findViewById(R.id.ListView_catalog);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The clicked position indexes isDir and ids directly. This relies on those arrays
				// matching the adapter, which is set from names in the same handler call.
				if (isDir[position]) {
					preDirs.addElement(Short.valueOf(dirId));
					dirId = ids[position];
					requestData();
				} else {
					Intent intent = new Intent();
					Bundle mBundle = new Bundle();
					mBundle.putShort("indexID", ids[position]);
					mBundle.putShort("preID", dirId);
					mBundle.putString("title", names[position]);
					intent.putExtras(mBundle);
					intent.setClass(DataAnalysisActivity.this, SelectStockModelActivity.class);
					startActivity(intent);
					// 选股结果的返回键会重新打开本目录
					finish();
				}
			}
		});

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// Without extras, dirId stays 0, and that is the directory requested first.
			dirId = bundle.getShort("indexID");
		}
		requestData();
	}

	private void requestData() {
		dialog = ProgressDialog.show(this, "", "正在请求数据...", true, true);
		// Cancels earlier engine requests before taking a new order id, so only the newest
		// directory request is expected back.
		QuoteDataEng.getInstance().flashAllCancel();
		currenOrderID = QuoteDataEng.getInstance().getOrderID();
		QuoteDataEng.getInstance().addStockSlecDataDir(dirId, this, currenOrderID);
	}

	@Override
	public void dispatch(int OrderID, Object arg) {
		if (currenOrderID == OrderID && arg instanceof DataSelDirData) {
			// 行情引擎复用同一个对象,先取出本目录的内容
			DataSelDirData dir = (DataSelDirData) arg;
			Message msg = new Message();
			// The three arrays travel as one Object[], so the handler assigns them in a single
			// step on the UI thread.
			msg.obj = new Object[] { dir.ids.clone(), dir.names.clone(), dir.isDir.clone() };
			showListHandler.sendMessage(msg);
		}
	}

	private Handler showListHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Object[] o = (Object[]) msg.obj;
			ids = (short[]) o[0];
			names = (String[]) o[1];
			isDir = (boolean[]) o[2];
			listView.setAdapter(new ArrayAdapter<String>(DataAnalysisActivity.this, R.layout.item_list, R.id.item_text, names));
			closeWait();
		}
	};

	@Override
	public void errorReport(String info) {
		Message msg = new Message();
		msg.obj = info;
		showErrorHandler.sendMessage(msg);
	}

	private Handler showErrorHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String info = msg.obj.toString();
			// Strips the 13-character "goto::error::" prefix; for example, "goto::error::timeout"
			// shows "timeout".
			if (info.startsWith("goto::error::")) {
				info = info.substring(13);
			}
			showAlertDialog(info);
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 返回上一级目录
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && !preDirs.isEmpty()) {
			// Pops the most recent parent, so Back retraces the click path one level at a time.
			// With preDirs empty, the key falls through to the default handling.
			dirId = preDirs.remove(preDirs.size() - 1).shortValue();
			requestData();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
