/*
 * Decodes a quote list into m_Price, one StockInfo per row.
 */
package dataStructure;

import util.BytesTools;

/**
 * 行情列表(自选股,指数,排名,板块): 行数short | 每行StockInfo
 */
public class OptionPriceData {
	public StockInfo[] m_Price = new StockInfo[0];
	public int m_nLen;
	/** 排名/板块请求的总行数(用于翻页) */
	public int totalsize;
	byte packType = 1;

	public void setPackType(byte packType) {
		this.packType = packType;
	}

	/** 补充更新(packType 2)也是整表,与全量相同 */
	public void unpack(byte[] data, int start, Object object) {
		int n = BytesTools.bytesToShort(data, start);
		int pos = start + 2;
		StockInfo[] rows = new StockInfo[n];
		for (int i = 0; i < n; i++) {
			rows[i] = new StockInfo();
			// Rows differ in length, so each row's unpack returns where the next one starts.
			pos = rows[i].unpack(data, pos);
		}
		// Replaced only after all rows parse; m_nLen always matches the array's length.
		m_Price = rows;
		m_nLen = n;
	}
}
