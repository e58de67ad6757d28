package app;

/**
 * 交易界面基类
 */
public class TradeActivity extends GtActivity {
	/** 交易界面是否在前台 */
	public static boolean isShow;
}
