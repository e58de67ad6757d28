/*
 * String helpers built on literal, not regex, substring search: splitting into arrays or a Vector,
 * extracting between markers, hex parsing, finding positions and zero padding.
 */
package util;

import java.util.Vector;

/**
 * 字符串工具类
 */
public class StringTools {

	/**
	 * 按分隔符(整串匹配,非正则)拆分字符串,保留空字段
	 * @return s为null时返回null
	 */
	public static String[] split(String s, String delim) {
		if (s == null)
			return null;
		Vector v = cutString(s, delim);
		String[] result = new String[v.size()];
		v.copyInto(result);
		return result;
	}

	/**
	 * 先按行分隔符拆分,再将每行按列分隔符拆分
	 */
	public static String[][] split(String s, String rowDelim, String colDelim) {
		String[] rows = split(s, rowDelim);
		if (rows == null)
			return null;
		String[][] result = new String[rows.length][];
		for (int i = 0; i < rows.length; i++) {
			result[i] = split(rows[i], colDelim);
		}
		return result;
	}

	/**
	 * 按分隔符拆分字符串,返回String的Vector
	 */
	public static Vector cutString(String s, String delim) {
		Vector v = new Vector();
		if (s == null)
			return v;
		if (delim == null || delim.length() == 0) {
			v.addElement(s);
			return v;
		}
		int pos = 0;
		int i;
		// Every delimiter yields a field, so "a,,b," split on "," gives "a", "", "b", ""; an empty
		// delimiter returns the whole string as one field.
		while ((i = s.indexOf(delim, pos)) >= 0) {
			v.addElement(s.substring(pos, i));
			pos = i + delim.length();
		}
		v.addElement(s.substring(pos));
		return v;
	}

	/**
	 * 取第一个after之后,下一个before之前的字符串
	 */
	public static String getLeftString(String s, String after, String before) {
		if (s == null)
			return null;
		int start = s.indexOf(after);
		// When after is missing, extraction starts at 0, and a missing before runs to the end:
		// "k=v;x" with "=" and ";" gives "v".
		start = start < 0 ? 0 : start + after.length();
		int end = s.indexOf(before, start);
		if (end < 0)
			end = s.length();
		return s.substring(start, end);
	}

	/**
	 * 无符号十六进制串转long(最多16位)
	 */
	public static long hex2Long(String hex) {
		long v = 0;
		for (int i = 0; i < hex.length(); i++) {
			int d = Character.digit(hex.charAt(i), 16);
			if (d < 0)
				throw new NumberFormatException(hex);
			// Beyond 16 digits the earliest digits shift out; a 16-digit value with a high first
			// digit comes out negative.
			v = (v << 4) | d;
		}
		return v;
	}

	public static byte[] stringToBytes(String s) {
		// Uses the platform default charset.
		return s.getBytes();
	}

	/**
	 * 返回第nth(从1开始)个sub之后的位置,找不到返回-1
	 */
	public static int findPos(String s, String sub, int nth) {
		int pos = 0;
		// An nth of 0 returns 0; findPos("a,b,c", ",", 2) returns 4.
		for (int n = 0; n < nth; n++) {
			int i = s.indexOf(sub, pos);
			if (i < 0)
				return -1;
			pos = i + sub.length();
		}
		return pos;
	}

	/**
	 * 整数左补0到width位
	 */
	public static String intToString(int v, int width) {
		String s = String.valueOf(v);
		while (s.length() < width) {
			s = "0" + s;
		}
		return s;
	}
}
