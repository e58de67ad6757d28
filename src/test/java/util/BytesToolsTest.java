/*
 * Checks the BytesTools helpers that build and read quote frames: big-endian numbers read at an
 * offset, appending, prepending and slicing arrays, hex text, and whole-number text.
 */
package util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Quote frames are big-endian both ways. */
public class BytesToolsTest {
	@Test
	public void numbersAreBigEndianAndRoundTrip() {
		assertArrayEquals(new byte[] { 0x12, 0x34, 0x56, 0x78 }, BytesTools.intToBytes(0x12345678));
		byte[] b = BytesTools.appendBytes(new byte[] { 9 }, BytesTools.intToBytes(-2));
		assertEquals(-2, BytesTools.bytesToInt(b, 1));
		// -2 is FF FF FF FE, so its last two bytes, at offset 3, also read back as the short -2.
		assertEquals((short) -2, BytesTools.bytesToShort(b, 3));
		byte[] l = BytesTools.appendBytes(BytesTools.intToBytes(0x01020304), BytesTools.intToBytes(0x80000001));
		// The low half 0x80000001 keeps its top bit without spreading it into the high half, so
		// the long is put together without sign extension.
		assertEquals(0x0102030480000001L, BytesTools.bytesToLong(l, 0));
	}

	@Test
	public void framesAreBuiltByAppendingAndPrepending() {
		// appendByte with the byte first prepends it, and with the array first appends it.
		byte[] f = BytesTools.appendByte((byte) 1, BytesTools.appendByte(new byte[] { 2 }, (byte) 3));
		assertArrayEquals(new byte[] { 1, 2, 3 }, f);
		assertArrayEquals(new byte[] { 2, 3 }, BytesTools.subBytes(f, 1, 2));
		assertArrayEquals(new byte[] { 5 }, BytesTools.appendBytes(null, new byte[] { 5 }));
	}

	@Test
	public void hexRoundTripAndWholeNumberText() {
		byte[] v = { 0, (byte) 0xAB, 0x7F, (byte) 0x80 };
		assertEquals("00ab7f80", BytesTools.byte2HexString(v));
		assertArrayEquals(v, BytesTools.HexString2Bytes("00AB7F80"));
		assertEquals(0, BytesTools.HexString2Bytes("").length);
		// StringToInt drops the fractional part and returns the result as text.
		assertEquals("1000", BytesTools.StringToInt("1000.00"));
		assertEquals("300", BytesTools.StringToInt("300"));
	}
}
