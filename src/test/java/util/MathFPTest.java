/*
 * Checks fixed-point rounding, sign handling and large-value arithmetic, both through MathTools'
 * text formatting and on MathFP directly.
 */
package util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Prices (x10000), percents (x100) and big volumes go through MathFP via MathTools. */
public class MathFPTest {
	@Test
	public void pricesRoundToNearestNotTruncate() {
		assertEquals("12.34", MathTools.longToString(123400, (byte) 2));
		assertEquals("1.23", MathTools.longToString(12300, (byte) 2));
		assertEquals("10.00", MathTools.longToString(99999, (byte) 2)); // 9.9999 carries into the integer part
		assertEquals("0.13", MathFP.toString(MathFP.toFP(1) / 8, 2)); // exact half rounds up
		assertEquals("5", MathFP.toString(MathFP.toFP(5), 0));
		// 80000 at the x10000 scale is 8.0000, printed here with three decimals.
		assertEquals("8.000", MathTools.longToString(80000, (byte) 3));
	}

	@Test
	public void negativeValuesKeepTheirSignAndRoundingZeroHasNone() {
		assertEquals("-0.05", MathTools.longToString(-500, (byte) 2));
		assertEquals("-1.50%", MathTools.getPercentage(-150, (byte) 2));
		assertEquals("+2.25%", MathTools.getPercentage(225, (byte) 2));
		// -1 is the smallest negative fixed-point step; it rounds to zero, which prints with no
		// minus sign.
		assertEquals("0.00", MathFP.toString(-1, 2));
	}

	@Test
	public void mulAndDivDoNotOverflowNearOneTrillion() {
		// 1234567890123 is 12345.67890123 亿 (units of 10^8), rounded to one decimal; 87654321 is
		// 8765.4321 万, giving 8765.4.
		assertEquals("12345.7亿", MathTools.longToString(1234567890123L));
		assertEquals("8765.4万", MathTools.longToString(87654321L));
		// One million squared must come out as exactly one trillion in fixed point.
		assertEquals(MathFP.toFP(1000000000000L), MathFP.mul(MathFP.toFP(1000000), MathFP.toFP(1000000)));
		assertEquals(MathFP.toFP(-250000000000L), MathFP.div(MathFP.toFP(-1000000000000L), MathFP.toFP(4)));
		assertEquals(999999999999L, MathFP.toLong(MathFP.toFP(999999999999L)));
		assertEquals(MathFP.toFP(3), MathFP.sqrt(MathFP.toFP(9)));
	}
}
