/*
 * Converts between big-endian bytes and ints, shorts and longs, and joins, slices and hex-encodes
 * byte arrays; the append methods always return a new array.
 */
package util;

/**
 * 字节工具类(大端序)
 */
public class BytesTools {

	public static byte[] intToBytes(int v) {
		// Most significant byte first: 0x01020304 becomes {1, 2, 3, 4}.
		return new byte[] { (byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v };
	}

	public static int bytesToInt(byte[] b) {
		return bytesToInt(b, 0);
	}

	public static int bytesToInt(byte[] b, int off) {
		// Each byte is masked with 0xff so a negative byte does not sign-extend into the higher
		// bits.
		return ((b[off] & 0xff) << 24) | ((b[off + 1] & 0xff) << 16) | ((b[off + 2] & 0xff) << 8) | (b[off + 3] & 0xff);
	}

	public static short bytesToShort(byte[] b, int off) {
		return (short) (((b[off] & 0xff) << 8) | (b[off + 1] & 0xff));
	}

	public static long bytesToLong(byte[] b, int off) {
		// The low half is masked to 32 bits so a negative low int does not fill the high half with
		// ones.
		return ((long) bytesToInt(b, off) << 32) | (bytesToInt(b, off + 4) & 0xffffffffL);
	}

	public static byte readByte(byte[] b, int off) {
		return b[off];
	}

	/**
	 * 从off起截取len个字节
	 */
	public static byte[] subBytes(byte[] src, int off, int len) {
		byte[] b = new byte[len];
		System.arraycopy(src, off, b, 0, len);
		return b;
	}

	/** a之后追加b */
	public static byte[] appendByte(byte[] a, byte b) {
		return appendBytes(a, new byte[] { b });
	}

	/** b放在a之前 */
	public static byte[] appendByte(byte b, byte[] a) {
		return appendBytes(new byte[] { b }, a);
	}

	/** 连接两个字节数组,null视为空 */
	public static byte[] appendBytes(byte[] a, byte[] b) {
		if (a == null)
			a = new byte[0];
		if (b == null)
			b = new byte[0];
		byte[] r = new byte[a.length + b.length];
		System.arraycopy(a, 0, r, 0, a.length);
		System.arraycopy(b, 0, r, a.length, b.length);
		return r;
	}

	public static String byte2HexString(byte[] b) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < b.length; i++) {
			// Lowercase, two digits per byte: {0x0A, (byte) 0xFF} gives "0aff".
			String h = Integer.toHexString(b[i] & 0xff);
			if (h.length() < 2)
				sb.append('0');
			sb.append(h);
		}
		return sb.toString();
	}

	public static byte[] HexString2Bytes(String s) {
		// An odd last character is ignored; values above 127 wrap, so "ff" becomes -1.
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		}
		return b;
	}

	/**
	 * 取数字串的整数部分,如"1000.00"返回"1000"
	 */
	public static String StringToInt(String s) {
		if (s == null)
			return "";
		int i = s.indexOf('.');
		// Cuts the text rather than rounding: "-3.7" gives "-3".
		return i >= 0 ? s.substring(0, i) : s;
	}
}
