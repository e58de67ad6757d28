/*
 * Trade-detail page that only adds a flag telling whether it serves the level-2 request.
 */
package dataStructure;

/**
 * 成交明细(L1 38 / L2逐笔 80),格式见DetailPageData
 */
public class DetailedData extends DetailPageData {
	public boolean isLevel2;

	/** 一笔成交 */
	public static class Detail {
		public int m_nTime, m_nPrice;
		public long m_lVol;
		public byte m_bFlag;
	}

	public DetailedData(boolean isLevel2) {
		this.isLevel2 = isLevel2;
	}
}
