/*
 * Shows the risk disclosure chosen by the status extra and returns whether the user signed it. The
 * chosen title goes to both the title bar and a WebView page built inline. Confirm returns true;
 * cancel and the back key return false, always with RESULT_OK, so the caller must read the contact
 * extra.
 */
package galtatra.viewActivity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import app.GtActivity;

/**
 * 风险揭示书签署:status为'S'(风险警示股票)或'Z'(退市整理期股票),
 * 返回的Intent中boolean "contact"表示是否签署
 */
public class ContactInfoActivity extends GtActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.contact_info_layout);
		// The default is 'S' when there are no extras; extras without the key give getChar's zero
		// char, which also takes the non-'Z' branch.
		char status = 'S';
		Bundle bundle = getIntent().getExtras();
		if (bundle != null)
			status = bundle.getChar("status");

		String title;
		String text;
		if (status == 'Z') {
			title = "退市整理股票风险揭示书";
			text = "退市整理期的股票将在整理期届满后终止上市，其间价格可能大幅波动，终止上市后可能无法交易，"
					+ "投资者可能因此遭受重大损失。买入前请仔细阅读并确认已了解上述风险。";
		} else {
			title = "风险警示股票风险揭示书";
			text = "被实施风险警示的股票存在较大的投资风险，其涨跌幅限制与其他股票不同，并可能被暂停或终止上市。"
					+ "买入前请仔细阅读并确认已了解上述风险。";
		}

		backLogo = (ImageView) findViewById(R.id.backLogo);
		backLogo.setOnTouchListener(this);
		queryLogo = (ImageView) findViewById(R.id.queryLogo);
		queryLogo.setOnTouchListener(this);
		titleView = (TextView) findViewById(R.id.TitleText);
		titleView.setText(title);

		WebView webView = (WebView) findViewById(R.id.webkit);
		webView.loadDataWithBaseURL(null, "<html><body><h3>" + title + "</h3><p>" + text
				+ "</p><p>点击“签署”即表示您已阅读并同意本揭示书。</p></body></html>", "text/html", "utf-8", null);

		findViewById(R.id.confirm).setOnClickListener(this);
		findViewById(R.id.cancel).setOnClickListener(this);
	}

	public void onClick(View v) {
		// Any other view routed here counts as declining.
		back(v.getId() == R.id.confirm);
	}

	/** 返回是否签署 */
	private void back(boolean contact) {
		Intent intent = new Intent();
		intent.putExtra("contact", contact);
		// RESULT_OK even when declined; only the boolean extra carries the answer.
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back answers 'not signed' instead of just closing, so the caller always gets a result.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back(false);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
