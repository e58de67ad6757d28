/*
 * Decodes the best bid and best ask queues; each side is a price, a total order count and the
 * individual order volumes, and the shared helper readQueue reads both lists.
 */
package dataStructure;

import util.BytesTools;

/**
 * L2买卖队列(83): 买一/卖一价位上排队的各笔委托量。
 * 代码块 | 昨收int | 买一价int | 买一委托总笔数int | 笔数short | 每笔委托量long
 * | 卖一价int | 卖一委托总笔数int | 笔数short | 每笔委托量long
 */
public class L2LastTradeOrderQueueData {
	public CodeInfo m_codeInfo = new CodeInfo();
	public int m_nPreCls;
	public int m_nBuyPrice, m_nBuyTotal;
	public long[] m_lBuyQueue = new long[0];
	public int m_nSellPrice, m_nSellTotal;
	public long[] m_lSellQueue = new long[0];

	public void setPackType(byte packType) {
	}

	public synchronized void unpack(byte[] data, int start, Object object) {
		CodeInfo code = new CodeInfo();
		int pos = code.unpack(data, start);
		m_nPreCls = BytesTools.bytesToInt(data, pos);
		pos += 4;
		m_nBuyPrice = BytesTools.bytesToInt(data, pos);
		m_nBuyTotal = BytesTools.bytesToInt(data, pos + 4);
		m_lBuyQueue = readQueue(data, pos + 8);
		// Skips the price, total and count (10 bytes) plus 8 per order; e.g. 3 orders advance 34
		// bytes to the sell side.
		pos += 10 + m_lBuyQueue.length * 8;
		m_nSellPrice = BytesTools.bytesToInt(data, pos);
		m_nSellTotal = BytesTools.bytesToInt(data, pos + 4);
		m_lSellQueue = readQueue(data, pos + 8);
		// Code info is set last, after both sides have parsed.
		m_codeInfo = code;
	}

	private static long[] readQueue(byte[] data, int pos) {
		// A count short is followed by that many 8-byte volumes; a count of 0 gives an empty
		// array.
		long[] q = new long[BytesTools.bytesToShort(data, pos)];
		for (int i = 0; i < q.length; i++)
			q[i] = BytesTools.bytesToLong(data, pos + 2 + i * 8);
		return q;
	}
}
