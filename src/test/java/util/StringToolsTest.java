/*
 * Checks StringTools' splitting, searching and padding helpers, which treat a delimiter as literal
 * text and keep empty fields.
 */
package util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import org.junit.Test;

public class StringToolsTest {
	@Test
	public void splitUsesTheWholeDelimiterLiterallyAndKeepsEmptyFields() {
		assertEquals("b", StringTools.split("a||b", "||")[1]);
		// A single | run against a doubled one leaves an empty field between them.
		assertArrayEquals(new String[] { "a", "", "c" }, StringTools.split("a||c", "|"));
		assertArrayEquals(new String[] { "0000", "", "ok" }, StringTools.split("0000\0\0ok", "\0"));
		// As a regex, ".." would match any two characters; here it matches nothing, so the string
		// stays whole.
		assertArrayEquals(new String[] { "x.y" }, StringTools.split("x.y", "."+"."));
		assertNull(StringTools.split(null, "|"));
		assertEquals(Arrays.asList("a", "b|c"), StringTools.cutString("a|||b|c", "|||"));
	}

	@Test
	public void stationListSplitsIntoRowsAndColumns() {
		String[][] r = StringTools.split("主站1|http://a|http://b,主站2|http://c|http://d", ",", "|");
		assertEquals(2, r.length);
		assertArrayEquals(new String[] { "主站2", "http://c", "http://d" }, r[1]);
	}

	@Test
	public void positionsAndPadding() {
		assertEquals(2, StringTools.findPos("a?b", "?", 1));
		// findPos counts occurrences from 1 and returns the index of the nth one: the second ? in
		// a?b?c is at 4, and -1 means not found.
		assertEquals(4, StringTools.findPos("a?b?c", "?", 2));
		assertEquals(-1, StringTools.findPos("abc", "?", 1));
		assertEquals("127.0.0.1", StringTools.getLeftString("http://127.0.0.1:8088/x", "//", ":"));
		assertEquals("0012", StringTools.intToString(12, 4));
		// Padding only widens, so a number longer than the width comes back whole.
		assertEquals("12345", StringTools.intToString(12345, 4));
		// All 64 bits are filled, so a leading f gives a negative long.
		assertEquals(0xFEDCBA9876543210L, StringTools.hex2Long("fedcba9876543210"));
	}
}
