/*
 * An Intent whose target screen is chosen by a numeric view index. OnChangeActivity sets the
 * component class from the index; the intent is only configured here, not started.
 */
package app;

import android.content.Context;
import android.content.Intent;

import app.baseclass.AppOper;
import app.baseclass.BaseControl;

import meldalix.infoActivity.GTinformationActivity;
import meldalix.quoteActivity.DetailChartActivity;
import meldalix.quoteActivity.KLineActivity;
import meldalix.quoteActivity.L2CancleOrderActivity;
import meldalix.quoteActivity.L2DKPActivity;
import meldalix.quoteActivity.L2tradeorderqueueActivity;
import meldalix.quoteActivity.MinChartActivity;
import meldalix.quoteActivity.PriceChartActivity;

import galtatra.viewActivity.HomeViewActivity;

/**
 * The AppOper callback OnAction is left empty, so this type is used only for screen switching.
 */
public class AppView extends Intent implements AppOper
{
	public static final int MIN_CHART = 0;    	// 分时图
	public static final int INFO_CHART = 1;     // 资讯
	public static final int KLINE_CHART = 2;    // K线图
	public static final int PRICE_CHART = 3;    // 分价图
	public static final int TRADE_DETAILE = 4;  // 逐笔成交
	public static final int ZHUBI = 5;          // 买卖队列       
	public static final int DKP = 6;	        // 大盘盘面
	public static final int YANJIU = 7;	        // 研究
	public static final int HOME = 8;	        // 主页
	public static final int CANCLE_ORDER = 9;	//撤单排队
	

	@Override
	public void OnAction(BaseControl self, int type, Object arg)
	{

	}

	/**
	 * Both INFO_CHART and YANJIU open GTinformationActivity. An index with no branch leaves the
	 * intent's current component unchanged.
	 */
	public void OnChangeActivity(Context self, int activityIndex)
	{
		if (activityIndex == MIN_CHART)
		{
			setClass(self, MinChartActivity.class);

		}
		else if (activityIndex == INFO_CHART||activityIndex == YANJIU)
		{
			setClass(self, GTinformationActivity.class);
		}
		
		else if (activityIndex == KLINE_CHART)
		{
			setClass(self, KLineActivity.class);
		}
		else if (activityIndex == PRICE_CHART)
		{
			setClass(self, PriceChartActivity.class);
		}
		else if (activityIndex == TRADE_DETAILE)
		{
			setClass(self, DetailChartActivity.class);
		}
		else if (activityIndex == ZHUBI)
		{
			setClass(self, L2tradeorderqueueActivity.class);
		}
		else if (activityIndex == DKP)
		{
			setClass(self, L2DKPActivity.class);
		}
		else if (activityIndex ==CANCLE_ORDER)
		{
			setClass(self, L2CancleOrderActivity.class);
		}
		else if (activityIndex ==HOME)
		{
			setClass(self, HomeViewActivity.class);
		}
	}

	

}
