/*
 * Static fields are shared, process-wide settings, so a change applies to every request packed
 * afterwards.
 */
package dataStructure;

/**
 * 请求包头的当前值(QuoteData在打包时读取)
 */
public class DefHash {
	/** 包类型,不能为0(0是socket心跳) */
	public static byte m_nPackType = 1;
	public static byte m_nMark = 2;
	/** 1全量请求,2补充更新 */
	public static byte m_nMinPackType = 1;
	public static byte m_nRequestType;
	public static byte m_nLanguage;
	/** 指数列表请求未给指标时使用的指标 */
	public static short[] defaultFields = { 0, 4, 5, 6, 7, 8, 9, 10, 13, 40, 41, 37, 33, 34, 35, 38, 41, 11 };
}
