/*
 * Builds quote reply packets by hand with a DataOutputStream and feeds them to the unpack methods
 * of StockInfo, MinData and KData. The values are written big-endian. Each helper appends one
 * packet to the shared buffer, and take() hands the bytes back and empties the buffer for the next
 * packet. MinData and KData are unpacked twice: first as a full pack (type 1), then as a
 * supplementary pack (type 2) that merges into what is already held.
 */
package quote;

import static org.junit.Assert.assertEquals;

import dataStructure.KData;
import dataStructure.MinData;
import dataStructure.StockInfo;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import org.junit.Test;
import util.MathTools;

/** The reply layouts the dataStructure classes read, including the supplementary (pack type 2) rules. */
public class UnpackTest {
	private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	private final DataOutputStream o = new DataOutputStream(bytes);

	private void code(String code, String name) throws IOException {
		// Pads the code with NUL bytes and cuts it to exactly 6 bytes. After it come three fixed
		// bytes and the name, written as its UTF-8 length in 2 bytes followed by the bytes
		// themselves.
		o.write((code + "\0\0\0\0\0\0").substring(0, 6).getBytes());
		o.write(new byte[] { 1, 2, 2 });
		byte[] n = name.getBytes("UTF-8");
		o.writeShort(n.length);
		o.write(n);
	}

	private byte[] take() {
		byte[] b = bytes.toByteArray();
		// Resetting the buffer means the next helper starts a new packet rather than continuing
		// this one.
		bytes.reset();
		return b;
	}

	@Test
	public void stockRowFieldByField() throws IOException {
		// Three filler bytes stand for the header, which is why unpack is told to start at offset
		// 3.
		o.write(new byte[3]); // a payload starts where the header ends
		code("600000", "浦发银行");
		// Each pair is a field id and its value. Each is written as a 2-byte id and an 8-byte
		// value, after a 2-byte count of the pairs.
		long[][] fields = { { 8, 70800 }, { 12, 70700 }, { 17, 1500 }, { 22, 70900 }, { 31, 800 }, { 404, 70200 },
				{ 419, 99 }, { 9, 5000000000L }, { 1015, 10110001 }, { 777, 5 } };
		o.writeShort(fields.length);
		for (long[] f : fields) { o.writeShort((int) f[0]); o.writeLong(f[1]); }
		// A trailing byte that is not part of the row. The unpack must stop before it, returning
		// b.length − 1 as the offset after the row.
		o.write(9); // what follows the row
		byte[] b = take();
		StockInfo s = new StockInfo();
		assertEquals(b.length - 1, s.unpack(b, 3));
		assertEquals("600000 浦发银行 2", s.m_codeInfo.m_sCode + " " + s.m_codeInfo.m_sName + " " + s.m_codeInfo.m_bDecimal);
		assertEquals(70800, s.m_nCur);
		assertEquals(5000000000L, s.m_lVolume);
		assertEquals(10110001, s.m_lBlackIndexBoardid);
		// 12-16 bid prices 1-5, 17-21 bid volumes, 22-26 ask prices, 27-31 ask volumes; 400-419 likewise for 6-10
		assertEquals(70700, s.m_nBuyPrice[0]);
		assertEquals(1500, s.m_lBuyVol[0]);
		assertEquals(70900, s.m_nSellPrice[0]);
		assertEquals(800, s.m_lSellVol[4]);
		assertEquals(70200, s.m_nBuyPrice[9]);
		assertEquals(99, s.m_lSellVol[9]);
	}

	/**
	 * A minute packet holds the code, an int, two longs, three bytes, the index of the first point
	 * and the point count. Each point has an int price, another int, a long volume, and −price as
	 * its last int, which the test reads back as m_sRdp.
	 */
	private byte[] minutes(int first, int... prices) throws IOException {
		code("1A0001", "上证指数");
		o.writeInt(30000000);
		o.writeLong(1000);
		o.writeLong(2000);
		o.write(new byte[] { 2, 1, 4 });
		o.writeShort(first);
		o.writeShort(prices.length);
		for (int p : prices) { o.writeInt(p); o.writeInt(p); o.writeLong(10); o.writeInt(-p); }
		return take();
	}

	@Test
	public void minuteUpdateOverwritesFromItsFirstPoint() throws IOException {
		MinData m = new MinData(false);
		m.setPackType((byte) 1);
		// A full pack replaces all the points, giving 3.
		m.unpack(minutes(0, 100, 101, 102), 0, null);
		assertEquals(3, m.minPointsLen);
		m.setPackType((byte) 2);
		// A supplementary pack writes from index 2 onward. Points 0 and 1 keep 100 and 101, and
		// points 2 and 3 become 112 and 113, so the length grows to 4.
		m.unpack(minutes(2, 112, 113), 0, null);
		assertEquals(4, m.minPointsLen);
		assertEquals("100 101 112 113", m.minPoints[0].m_nPrice + " " + m.minPoints[1].m_nPrice + " " + m.minPoints[2].m_nPrice
				+ " " + m.minPoints[3].m_nPrice);
		assertEquals(-113, m.minPoints[3].m_sRdp);
		assertEquals(2, m.fieldIndexes.length);
		// A later full pack replaces everything again, shrinking the length to 1.
		m.setPackType((byte) 1);
		m.unpack(minutes(0, 90), 0, null);
		assertEquals(1, m.minPointsLen);
	}

	/**
	 * A K-line packet holds the code, the K-line type byte 0x21, the page size, the attached count
	 * and the bar count. Each bar has a date code from dateTimeCodeC2S of the day times 1000000,
	 * seven ints and a long set to the day's last two digits, and a trailing 0.
	 */
	private byte[] bars(int pageSize, int attached, long... dates) throws IOException {
		code("600000", "浦发银行");
		o.write(0x21);
		o.writeShort(pageSize);
		o.writeShort(attached);
		o.writeShort(dates.length);
		for (long d : dates) {
			o.writeInt(MathTools.dateTimeCodeC2S(d * 1000000));
			for (int i = 0; i < 7; i++) o.writeInt((int) (d % 100));
			o.writeLong(d % 100);
			o.writeInt(0);
		}
		return take();
	}

	@Test
	public void kLineUpdateReplacesTheLastBarAndAppends() throws IOException {
		KData k = new KData();
		k.setPackType((byte) 1);
		k.unpack(bars(2, 1, 20240605, 20240606, 20240607), 0, null);
		assertEquals(3, k.m_KPoints.length);
		// The bar's date is read back as the day followed by six zeros, so the date code converts
		// both ways.
		assertEquals(20240605000000L, k.m_KPoints[0].m_nDate);
		assertEquals(0x21, k.m_KPoints[0].getKlineType());
		// The attached count of 1 goes to attchPointLength_High.
		assertEquals(1, k.attchPointLength_High);
		k.setPackType((byte) 2);
		// The update starts with the same day as the last bar, so it replaces that bar and appends
		// one. That gives 4 bars with appendLength 1, while the page size of 0 leaves nPageSize at
		// the earlier 2.
		k.unpack(bars(0, 0, 20240607, 20240610), 0, null);
		assertEquals(4, k.m_KPoints.length);
		assertEquals(1, k.appendLength);
		assertEquals(2, k.nPageSize);
		assertEquals(20240610000000L, k.m_KPoints[3].m_nDate);
	}
}
