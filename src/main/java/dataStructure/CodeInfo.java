/*
 * Decodes the code block that starts most responses and returns the offset just past it, so
 * callers chain the next field from there.
 */
package dataStructure;

import util.BytesTools;

/**
 * 证券代码信息:名称,代码,市场,类别,小数位数
 * 应答中的代码块: 代码6字节(ASCII,补0) | 市场1 | 类别1 | 小数位数1 | 名称(长度short + UTF-8)
 */
public class CodeInfo {
	public String m_sName, m_sCode;
	public byte m_bMarket, m_bType, m_bDecimal;

	public CodeInfo() {
	}

	/** 从pos解出代码块,返回其后的位置 */
	public int unpack(byte[] data, int pos) {
		// The code bytes use the platform default charset; trim drops the zero padding because it
		// removes every character up to a space.
		m_sCode = new String(data, pos, 6).trim();
		pos += 6;
		m_bMarket = BytesTools.readByte(data, pos++);
		m_bType = BytesTools.readByte(data, pos++);
		m_bDecimal = BytesTools.readByte(data, pos++);
		m_sName = readText(data, pos);
		// Skips the 2-byte length and the name; e.g. a 4-byte name whose length sits 9 bytes in
		// returns start + 15.
		return pos + 2 + BytesTools.bytesToShort(data, pos);
	}

	/** 长度short + UTF-8的字符串 */
	static String readText(byte[] data, int pos) {
		try {
			return new String(data, pos + 2, BytesTools.bytesToShort(data, pos), "UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			// A missing UTF-8 charset yields an empty name instead of failing the parse.
			return "";
		}
	}
}
