/*
 * One K-line bar; klineType is package-private and set by KData.unpack from the response header.
 */
package dataStructure;

/**
 * K线的一根: 日期为YYYYMMDDhhmmss,价格*10000,换手率%*100
 */
public class KPoints {
	public long m_nDate;
	public int m_nOpen, m_nHigh, m_nLow, m_nCur, m_nAvg5, m_nAvg10, m_nAvg20, m_nSwap;
	public long m_nVol;
	byte klineType;

	/** K线周期: 0x21日 0x22 1分 0x23 5分 0x24 15分 0x25 30分 0x26 60分 0x27周 0x28月 */
	public byte getKlineType() {
		return klineType;
	}
}
