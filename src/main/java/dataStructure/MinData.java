/*
 * Decodes intraday minute data into minPoints, which always holds at least MaxMinCount entries so
 * a whole day can be indexed; minPointsLen marks how many are filled. A supplementary update
 * (packType 2) keeps the earlier points below its first index and overwrites or appends from
 * there.
 */
package dataStructure;

import util.BytesTools;

/**
 * 分时数据(当日36,历史39):
 * 代码块 | 昨收int | 总量long | 总额long | 指标数1 | 指标号1... | 首点序号short | 点数short
 * | 每点{价格int, 均价int, 成交量long, 红绿柱int}
 * 补充更新(packType 2)从首点序号起覆盖或追加,其前的点保留。
 */
public class MinData {
	/**
	 * Static, so it is shared by every instance; a longer response grows the array past it rather
	 * than being cut.
	 */
	public static int MaxMinCount = 242;
	public byte[] fieldIndexes = new byte[0];
	public CodeInfo m_CodeInfo = new CodeInfo();
	public int preCls;
	public long total_vol, total_sum;
	public int minPointsLen;
	public MinPoint[] minPoints = new MinPoint[0];
	public boolean flag;
	public boolean isHistoryMin;
	byte packType = 1;

	public static class MinPoint {
		public int m_nPrice, m_nAvgPrice;
		public long m_nVol;
		public int m_sRdp;
	}

	public MinData(boolean flag) {
		this.flag = flag;
	}

	public void setIsHistoryMin() {
		isHistoryMin = true;
	}

	public void setPackType(byte packType) {
		this.packType = packType;
	}

	public synchronized void unpack(byte[] data, int start, Object object) {
		CodeInfo code = new CodeInfo();
		int pos = code.unpack(data, start);
		preCls = BytesTools.bytesToInt(data, pos);
		total_vol = BytesTools.bytesToLong(data, pos + 4);
		total_sum = BytesTools.bytesToLong(data, pos + 12);
		pos += 20;
		// A field count byte is followed by that many field numbers.
		byte[] fields = BytesTools.subBytes(data, pos + 1, data[pos]);
		pos += 1 + fields.length;
		int first = BytesTools.bytesToShort(data, pos);
		int n = BytesTools.bytesToShort(data, pos + 2);
		pos += 4;
		// A full response, or a start that is negative or past the points already filled, rebuilds
		// from index 0.
		if (packType != 2 || first < 0 || first > minPointsLen)
			first = 0;
		int len = first + n;
		// e.g. first 100 and n 5 give len 105 but an array of 242; the entries past len stay
		// zeroed.
		MinPoint[] points = new MinPoint[Math.max(len, MaxMinCount)];
		for (int i = 0; i < points.length; i++)
			points[i] = (i < first && i < minPoints.length) ? minPoints[i] : new MinPoint();
		// Each point is 20 bytes: price 4, average 4, volume 8 and the bar value 4.
		for (int i = first; i < len; i++, pos += 20) {
			points[i].m_nPrice = BytesTools.bytesToInt(data, pos);
			points[i].m_nAvgPrice = BytesTools.bytesToInt(data, pos + 4);
			points[i].m_nVol = BytesTools.bytesToLong(data, pos + 8);
			points[i].m_sRdp = BytesTools.bytesToInt(data, pos + 16);
		}
		m_CodeInfo = code;
		fieldIndexes = fields;
		minPoints = points;
		// Use minPointsLen, not minPoints.length, as the filled count.
		minPointsLen = len;
	}
}
