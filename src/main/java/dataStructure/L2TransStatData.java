/*
 * Decodes active buy and sell statistics per trade-size class into six parallel arrays, with each
 * class at the same index in all six.
 */
package dataStructure;

import util.BytesTools;

/**
 * L2成交统计(90): 按单笔成交额分类(0特大单 1大单 2中单 3小单)的主动买/卖统计。
 * 代码块 | 类数short | 每类{买量long, 卖量long, 买额long, 卖额long, 买笔数int, 卖笔数int}
 */
public class L2TransStatData {
	public CodeInfo m_codeInfo = new CodeInfo();
	public long[] m_lBuyVol = new long[0], m_lSellVol = new long[0], m_lBuyAmount = new long[0],
			m_lSellAmount = new long[0];
	public int[] m_nBuyCount = new int[0], m_nSellCount = new int[0];

	public void setPackType(byte packType) {
	}

	public synchronized void unpack(byte[] data, int start, Object object) {
		CodeInfo code = new CodeInfo();
		int pos = code.unpack(data, start);
		int n = BytesTools.bytesToShort(data, pos);
		pos += 2;
		long[] bv = new long[n], sv = new long[n], ba = new long[n], sa = new long[n];
		int[] bc = new int[n], sc = new int[n];
		// Each class takes 40 bytes: four 8-byte longs, then two 4-byte ints.
		for (int i = 0; i < n; i++, pos += 40) {
			bv[i] = BytesTools.bytesToLong(data, pos);
			sv[i] = BytesTools.bytesToLong(data, pos + 8);
			ba[i] = BytesTools.bytesToLong(data, pos + 16);
			sa[i] = BytesTools.bytesToLong(data, pos + 24);
			bc[i] = BytesTools.bytesToInt(data, pos + 32);
			sc[i] = BytesTools.bytesToInt(data, pos + 36);
		}
		// Published only after the whole body parses, so a truncated body leaves the previous
		// statistics.
		m_codeInfo = code;
		m_lBuyVol = bv;
		m_lSellVol = sv;
		m_lBuyAmount = ba;
		m_lSellAmount = sa;
		m_nBuyCount = bc;
		m_nSellCount = sc;
	}
}
