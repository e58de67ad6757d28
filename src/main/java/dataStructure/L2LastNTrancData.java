package dataStructure;

import util.BytesTools;

/**
 * L2大单(81): 只含成交额不小于大单标准的成交,格式同DetailedData:
 * 代码块 | 昨收int | 当日大单总笔数int | 本页首笔序号int | 笔数short | 每笔{时间int, 价格int, 成交量long, 性质1}
 */
public class L2LastNTrancData {
	public CodeInfo m_codeInfo = new CodeInfo();
	public int m_nPreCls;
	public int m_nTotal;
	public int m_nStartPos;
	public int m_nLen;
	public DetailedData.Detail[] m_Details = new DetailedData.Detail[0];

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
		for (int i = 0; i < details.length; i++)
			pos = DetailedData.unpackDetail(details[i] = new DetailedData.Detail(), data, pos);
		m_codeInfo = code;
		m_Details = details;
		m_nLen = details.length;
	}
}
