/*
 * Decodes a K-line response and either replaces m_KPoints outright or, for a supplementary update,
 * merges the new bars onto the tail of the existing series. Pack type set earlier through
 * setPackType chooses the path; the default 1 always replaces. appendLength tells the caller how
 * many bars the merge added.
 */
package dataStructure;

import util.BytesTools;
import util.MathTools;

/**
 * K线数据(34):
 * 代码块 | K线类型1 | 每页根数short | 附加根数short | 根数short
 * | 每根{日期int(压缩格式,见MathTools.dateTimeCodeS2C), 开,高,低,收,均5,均10,均20 int, 成交量long, 换手率int}
 * 附加根(供指标计算的更早的K线)在前,本页在后。补充更新(packType 2)的K线日期不早于最后一根:
 * 同日期的替换,新的追加,appendLength为追加的根数。
 */
public class KData {
	public CodeInfo m_CodeInfo = new CodeInfo();
	public KPoints[] m_KPoints = new KPoints[0];
	public int nPageSize;
	public int attchPointLength_High;
	public int appendLength;
	/**
	 * Defaults to 1, so unpack replaces unless setPackType has changed it.
	 */
	byte packType = 1;

	public static class AdditionalPointOrder {
		public byte fieldIndex;
		public byte count;

		public AdditionalPointOrder(byte fieldIndex, byte count) {
			this.fieldIndex = fieldIndex;
			this.count = count;
		}
	}

	public void setPackType(byte packType) {
		this.packType = packType;
	}

	public synchronized void unpack(byte[] data, int start, Object object) {
		CodeInfo code = new CodeInfo();
		int pos = code.unpack(data, start);
		byte type = data[pos];
		int pageSize = BytesTools.bytesToShort(data, pos + 1);
		int attached = BytesTools.bytesToShort(data, pos + 3);
		int n = BytesTools.bytesToShort(data, pos + 5);
		pos += 7;
		KPoints[] points = new KPoints[n];
		// Each bar is 44 bytes: a 4-byte date, seven 4-byte prices, an 8-byte volume and a 4-byte
		// turnover.
		for (int i = 0; i < n; i++, pos += 44) {
			KPoints p = points[i] = new KPoints();
			p.klineType = type;
			p.m_nDate = MathTools.dateTimeCodeS2C(BytesTools.bytesToInt(data, pos));
			p.m_nOpen = BytesTools.bytesToInt(data, pos + 4);
			p.m_nHigh = BytesTools.bytesToInt(data, pos + 8);
			p.m_nLow = BytesTools.bytesToInt(data, pos + 12);
			p.m_nCur = BytesTools.bytesToInt(data, pos + 16);
			p.m_nAvg5 = BytesTools.bytesToInt(data, pos + 20);
			p.m_nAvg10 = BytesTools.bytesToInt(data, pos + 24);
			p.m_nAvg20 = BytesTools.bytesToInt(data, pos + 28);
			p.m_nVol = BytesTools.bytesToLong(data, pos + 32);
			p.m_nSwap = BytesTools.bytesToInt(data, pos + 40);
		}
		// With no existing series, even an update takes the replace branch.
		if (packType == 2 && m_KPoints.length > 0) {
			// 保留早于第一根新K线的部分
			int keep = m_KPoints.length;
			// Walks back from the end, dropping old bars dated on or after the first new bar, so a
			// revised last bar is replaced. Example: old D1..D5 and new D5, D6 give keep 4, six
			// bars in all and appendLength 1.
			while (n > 0 && keep > 0 && m_KPoints[keep - 1].m_nDate >= points[0].m_nDate)
				keep--;
			KPoints[] all = new KPoints[keep + n];
			System.arraycopy(m_KPoints, 0, all, 0, keep);
			System.arraycopy(points, 0, all, keep, n);
			// Can be zero or negative: old D1..D5 with a single new D3 keep 2, give 3 bars and
			// appendLength -2.
			appendLength = all.length - m_KPoints.length;
			m_KPoints = all;
		} else {
			// Code info, page size and attached count change only on full replace; an update keeps
			// the earlier ones.
			m_CodeInfo = code;
			nPageSize = pageSize;
			attchPointLength_High = attached;
			appendLength = 0;
			m_KPoints = points;
		}
	}
}
