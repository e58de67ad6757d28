/*
 * Decodes a level-2 cancellation ranking, parsing the orders into a local array under the object
 * lock before publishing it.
 */
package dataStructure;

import util.BytesTools;

/**
 * L2撤单排名(84): 请求类型1为委卖撤单,2为委买撤单;按撤单量从大到小。
 * 代码块 | 类型1 | 当日该方向撤单总笔数int | 笔数short | 每笔{时间int(HHMMSS), 价格int, 撤单量long}
 */
public class L2CancleOrderQueueData {
	public CodeInfo m_codeInfo = new CodeInfo();
	public byte m_bType;
	public int m_nTotal;
	public int m_nLen;
	public CancleOrder[] m_Orders = new CancleOrder[0];

	/** 一笔撤单 */
	public static class CancleOrder {
		public int m_nTime, m_nPrice;
		public long m_lVol;
	}

	/**
	 * Pack type is ignored; each response replaces the whole ranking.
	 */
	public void setPackType(byte packType) {
	}

	public synchronized void unpack(byte[] data, int start, Object object) {
		CodeInfo code = new CodeInfo();
		int pos = code.unpack(data, start);
		m_bType = data[pos];
		m_nTotal = BytesTools.bytesToInt(data, pos + 1);
		CancleOrder[] orders = new CancleOrder[BytesTools.bytesToShort(data, pos + 5)];
		pos += 7;
		// Each record is 16 bytes: 4 for time, 4 for price and 8 for volume.
		for (int i = 0; i < orders.length; i++, pos += 16) {
			CancleOrder o = orders[i] = new CancleOrder();
			o.m_nTime = BytesTools.bytesToInt(data, pos);
			o.m_nPrice = BytesTools.bytesToInt(data, pos + 4);
			o.m_lVol = BytesTools.bytesToLong(data, pos + 8);
		}
		// Published after the loop, so m_nLen always equals the length of m_Orders.
		m_codeInfo = code;
		m_Orders = orders;
		m_nLen = orders.length;
	}
}
