/*
 * Shows two index quotes, side by side in portrait or stacked in landscape, fed by a subscription
 * to QuoteDataEng. Setting isInit makes the next paint call requestData, which drops any previous
 * subscription and registers a new one under a fresh order id, with this control as the receiver.
 * The engine answers through dispatch, which ignores other order ids, matches entries to the two
 * codes and replaces infos in one step before repainting. cancleOrder is public so the owner can
 * end updates.
 */
package meldalix.control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;

import app.AppInfo;
import app.ColorTools;
import app.baseclass.BaseControl;
import app.baseclass.QuoteDataInterface;

import dataStructure.OptionPriceData;
import dataStructure.StockInfo;

import talriria.QuoteDataEng;

import util.MathTools;

/**
 * 首页指数信息: 上证指数和深证成指,实时刷新
 * isInit为true时在下次绘制时(重新)订阅; 点击: OnAction(this, 2, 0上证/1深证)
 */
public class IndexDataBox extends BaseControl implements QuoteDataInterface {
	public boolean isInit = false;//为true时重新订阅指数数据

	private final String[] names = { "上证指数", "深证成指" };
	/**
	 * Each row pairs a code with a Byte that is passed to addOptionPrice. Row order matches names
	 * and infos.
	 */
	private final Object[][] indexs = { { "1A0001", Byte.valueOf((byte) 1) }, { "399001", Byte.valueOf((byte) 2) } };
	// 昨收,今开,最高,最低,现价,成交量,成交额,涨跌幅,涨跌额
	private final short[] fields = { 4, 5, 6, 7, 8, 9, 11, 34, 35 };
	private StockInfo[] infos = new StockInfo[2];
	/**
	 * -1 means no active subscription; cancleOrder relies on this.
	 */
	private short orderID = -1;

	public IndexDataBox(Context context, AttributeSet attrs) {
		super(context, attrs);
		g.setAntiAlias(true);
	}

	/**
	 * 订阅指数数据
	 */
	private void requestData() {
		// Cancelling first keeps at most one active order per control.
		cancleOrder();
		orderID = QuoteDataEng.getInstance().getOrderID();
		QuoteDataEng.getInstance().addOptionPrice(indexs, fields, this, orderID, true);
	}

	/**
	 * 解除订阅
	 */
	public void cancleOrder() {
		if (orderID != -1) {
			QuoteDataEng.getInstance().cancelOrder(orderID, true);
			orderID = -1;
		}
	}

	public void dispatch(int OrderID, Object arg) {
		// OrderID is narrowed to short before comparing, because orderID is stored as a short.
		if ((short) OrderID != orderID || !(arg instanceof OptionPriceData))
			return;
		OptionPriceData data = (OptionPriceData) arg;
		// A fresh array is filled and then assigned whole, so paint never sees a half-updated
		// pair. An index missing from the reply shows as "--".
		StockInfo[] temp = new StockInfo[2];
		for (int i = 0; i < data.m_nLen && i < data.m_Price.length; i++) {
			StockInfo si = data.m_Price[i];
			for (int j = 0; j < indexs.length; j++) {
				// Matching by code rather than by position lets the reply list the indexes in any
				// order.
				if (si != null && si.m_codeInfo != null && indexs[j][0].equals(si.m_codeInfo.m_sCode))
					temp[j] = si;
			}
		}
		infos = temp;
		repaint();
	}

	public void errorReport(String info) {
	}

	private boolean isFirst(float x, float y) {
		// 竖屏左右排列,横屏上下排列
		return landFlag ? y < getHeight() / 2 : x < getWidth() / 2;
	}

	@Override
	public void paint(Canvas canvas) {
		// isInit is cleared before requesting, so the subscription is made once and not on every
		// frame.
		if (isInit) {
			isInit = false;
			requestData();
		}
		try {
			int w = getWidth(), h = getHeight();
			fillBlack(canvas, w, h);
			for (int i = 0; i < 2; i++) {
				// In portrait, box i takes the i-th half of the width; in landscape, the i-th half
				// of the height. For example, 400 pixels wide in portrait gives boxes at x 0 and x
				// 200, each 200 wide.
				int left = landFlag ? 0 : i * w / 2;
				int top = landFlag ? i * h / 2 : 0;
				int bw = landFlag ? w : w / 2;
				int bh = landFlag ? h / 2 : h;
				if (i == pressCell) {
					g.setColor(0xFF431C00);
					canvas.drawRect(left, top, left + bw, top + bh, g);
				}
				drawFrame(canvas, left, top, left + bw - 1, top + bh - 1);

				String cur = "--", diff = "--", range = "--";
				int color = Color.WHITE;
				StockInfo si = infos[i];
				if (si != null) {
					byte dec = si.m_codeInfo.m_bDecimal;
					cur = MathTools.longToString(si.m_nCur, dec);
					diff = MathTools.longToString(si.m_nDifference, dec);
					range = MathTools.getPercentage(si.m_nDifferRange, (byte) 2);
					color = ColorTools.getUpDownColor(si.m_nCur, si.m_nPreCls);
				}
				// 第一行: 名称 现价; 第二行: 涨跌 涨幅
				int lineH = bh / 2;
				g.setTextSize(AppInfo.SIZE_MEDIUM);
				g.setColor(Color.YELLOW);
				canvas.drawText(names[i], left + 4, top + lineH - 4, g);
				g.setColor(color);
				// The current value is placed flush right by subtracting its measured width rather
				// than changing the alignment.
				canvas.drawText(cur, left + bw - 4 - g.measureText(cur), top + lineH - 4, g);
				g.setTextSize(AppInfo.SIZE_SMALL);
				canvas.drawText(diff, left + 4, top + bh - 6, g);
				canvas.drawText(range, left + bw - 4 - g.measureText(range), top + bh - 6, g);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch in the first half counts as box 0 and the rest as box 1, so there is no dead
		// zone.
		return tapCell(event, isFirst(event.getX(), event.getY()) ? 0 : 1, 2);
	}
}
