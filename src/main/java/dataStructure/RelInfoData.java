/*
 * Decodes a function byte and a length-prefixed UTF-8 text body.
 */
package dataStructure;

import util.BytesTools;

/**
 * 相关信息: 功能号1 | 长度int | UTF-8文本(功能1为信息地雷XML)
 */
public class RelInfoData {
	public byte function;
	public String xmlData;

	public void setPackType(byte packType) {
	}

	public void unpack(byte[] data, int start, Object object) {
		function = data[start];
		try {
			// The text starts after the 1-byte function and the 4-byte length.
			xmlData = new String(data, start + 5, BytesTools.bytesToInt(data, start + 1), "UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
		}
	}
}
