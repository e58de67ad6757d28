/*
 * Fixed-point arithmetic on long values with 16 fraction bits, so 1.0 is 65536; mul and div fall
 * back to BigInteger when the fast path could overflow.
 */
package util;

import java.math.BigInteger;

/**
 * 定点数运算(long,16位小数)
 */
public class MathFP {
	private static final int FRAC = 16;
	private static final long LIMIT = 1L << 31;

	public static long toFP(long v) {
		return v << FRAC;
	}

	public static long toLong(long fp) {
		return fp >> FRAC;
	}

	public static long add(long a, long b) {
		return a + b;
	}

	public static long sub(long a, long b) {
		return a - b;
	}

	/** (a*b)>>16,乘积超出long时用BigInteger */
	public static long mul(long a, long b) {
		// Both factors below 2^31 in magnitude keep the product below 2^62, so it fits in a long.
		if (a > -LIMIT && a < LIMIT && b > -LIMIT && b < LIMIT)
			return (a * b) >> FRAC;
		return BigInteger.valueOf(a).multiply(BigInteger.valueOf(b)).shiftRight(FRAC).longValue();
	}

	/** (a<<16)/b,移位超出long时用BigInteger */
	public static long div(long a, long b) {
		// Shifting left and back gives a again only when no high bits were lost.
		if (a == ((a << FRAC) >> FRAC))
			return (a << FRAC) / b;
		return BigInteger.valueOf(a).shiftLeft(FRAC).divide(BigInteger.valueOf(b)).longValue();
	}

	public static long sqrt(long fp) {
		if (fp <= 0)
			return 0;
		// Scaling by 65536 before the root gives sqrt(v)*65536: 4.0 (262144) yields 131072, which
		// is 2.0.
		return (long) Math.sqrt((double) fp * (1L << FRAC));
	}

	/**
	 * 四舍五入为decimals位小数的字符串
	 */
	public static String toString(long fp, int decimals) {
		if (decimals < 0)
			decimals = 0;
		boolean neg = fp < 0;
		long a = neg ? -fp : fp;
		long ip = a >> FRAC;
		long scale = 1;
		for (int i = 0; i < decimals; i++)
			scale *= 10;
		// Adding half of 65536 rounds: 1.5 (98304) at two decimals gives fraction 50, so "1.50"; a
		// fraction that rounds up to the scale carries into the integer part.
		long frac = ((a & 0xFFFF) * scale + (1L << (FRAC - 1))) >> FRAC;
		if (frac >= scale) {
			ip++;
			frac -= scale;
		}
		StringBuffer sb = new StringBuffer();
		if (neg && (ip != 0 || frac != 0))
			sb.append('-');
		sb.append(ip);
		if (decimals > 0) {
			String f = String.valueOf(frac);
			sb.append('.');
			for (int i = f.length(); i < decimals; i++)
				sb.append('0');
			sb.append(f);
		}
		return sb.toString();
	}

	public static String toString(long fp, String code) {
		return toString(fp, 2);
	}
}
