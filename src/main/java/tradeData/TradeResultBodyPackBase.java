/*
 * Decodes a trade reply body: unpack splits the bytes into records, then into fields, and takes
 * the first record as code and message and the rest as the table.
 */
package tradeData;

import dataStructure.PackBase;

import util.StringTools;

/**
 * 交易应答包体:记录以0x01结束,字段以'\0'结束。
 * 第一条记录为结果码和结果信息,其后为数据表(第0行为列名)。
 */
public class TradeResultBodyPackBase implements PackBase {
	/** 结果码,"0000"为成功 */
	public String m_sResultCode = "";
	/** 结果信息 */
	public String m_sResultMsg = "";
	/** 数据表,第0行为列名;无数据时为null */
	public String[][] m_sData;

	public byte[] pack() {
		return null;
	}

	public void unpack(byte[] bSrc, int start, Object object) {
		// The bytes are decoded with the platform default charset.
		String[] records = StringTools.split(new String(bSrc, start, bSrc.length - start), String.valueOf((char) 0x01));
		// 最后一个0x01之后为空
		int n = records.length;
		if (n > 0 && records[n - 1].length() == 0)
			n--;
		String[][] rows = new String[n][];
		for (int i = 0; i < n; i++) {
			String r = records[i];
			if (r.endsWith("\0"))
				r = r.substring(0, r.length() - 1);
			rows[i] = StringTools.split(r, "\0");
		}
		// Example: "0000\0OK\0" 0x01 "col\0" 0x01 gives code "0000", message "OK" and table
		// {{"col"}}. Extra message fields are joined back with '\0'. Empty input returns here,
		// keeping "" and a null table.
		if (n == 0)
			return;
		m_sResultCode = rows[0][0];
		StringBuffer msg = new StringBuffer();
		for (int i = 1; i < rows[0].length; i++)
			msg.append(i > 1 ? "\0" : "").append(rows[0][i]);
		m_sResultMsg = msg.toString();
		if (n > 1) {
			m_sData = new String[n - 1][];
			System.arraycopy(rows, 1, m_sData, 0, n - 1);
		}
	}

	public int size() {
		return 0;
	}
}
