/*
 * Decodes one page of trades into m_Details, parsing into locals under the object lock and
 * publishing them only at the end.
 */
package dataStructure;

import util.BytesTools;

/**
 * 一页成交(成交明细DetailedData 38/80, L2大单L2LastNTrancData 81):
 * 代码块 | 昨收int | 当日总笔数int | 本页首笔序号int | 笔数short
 * | 每笔{时间int(HHMMSS), 价格int, 成交量long, 性质1('B'主动买,'S'主动卖,'F'平盘)}
 * 按时间先后排列。
 */
public class DetailPageData {
	public CodeInfo m_codeInfo = new CodeInfo();
	public int m_nPreCls;
	/** 当日总笔数 */
	public int m_nTotal;
	/** 本页第一笔在当日中的序号(从0起) */
	public int m_nStartPos;
	public int m_nLen;
	public DetailedData.Detail[] m_Details = new DetailedData.Detail[0];

	/**
	 * Pack type is ignored; every response replaces the whole page.
	 */
	public void setPackType(byte packType) {
	}

	public synchronized void unpack(byte[] data, int start, Object object) {
		CodeInfo code = new CodeInfo();
		int pos = code.unpack(data, start);
		m_nPreCls = BytesTools.bytesToInt(data, pos);
		m_nTotal = BytesTools.bytesToInt(data, pos + 4);
		m_nStartPos = BytesTools.bytesToInt(data, pos + 8);
		DetailedData.Detail[] details = new DetailedData.Detail[BytesTools.bytesToShort(data, pos + 12)];
		pos += 14;
		// Each trade is 17 bytes: 4 for time, 4 for price, 8 for volume and 1 for the flag.
		for (int i = 0; i < details.length; i++, pos += 17) {
			DetailedData.Detail d = details[i] = new DetailedData.Detail();
			d.m_nTime = BytesTools.bytesToInt(data, pos);
			d.m_nPrice = BytesTools.bytesToInt(data, pos + 4);
			d.m_lVol = BytesTools.bytesToLong(data, pos + 8);
			d.m_bFlag = data[pos + 16];
		}
		// Assigned last, so a body that throws mid-parse leaves the previous page intact.
		m_codeInfo = code;
		m_Details = details;
		// m_nLen always equals the length of m_Details after a parse.
		m_nLen = details.length;
	}
}
