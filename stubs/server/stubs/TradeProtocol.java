/*
 * The wire protocol of the app's trade client (tradeData.TradeOper / TradeHead), shared by the stand-in broker
 * TradeStub (/trade) and its margin side MarginStub (/rzrq).
 *   request = "||" + Blowfish(head + body)      (transcodes 98 and 99: "||" + head + body, plain)
 *   reply   = "||" + Blowfish(head + body)      (98 and 99 plain)
 * Blowfish is ECB with the key string TradeOper passes, zero-padded to 8 bytes. The head is 80 bytes of
 * "\0"-terminated fields: SLUTF8 13 C <PackType R|M> <NextPages> <DepartmentId> <SerialNo 24> <TransCode 2>
 * <RecCount 4> <NextPacket> <SessionID 16> <PackLen 4>. A request body is one record of "\0"-terminated fields
 * ended by 0x01; a reply body is the record <ResultCode> <ResultMsg>, then optionally a table: a record of
 * column titles and one record a row. RecCount pages a query: "*NNN" = page 1 of NNN rows, "000N" = page N
 * (of the size asked for on page 1), "0000" = everything; a reply sets NextPages "1" while rows remain.
 * Text is UTF-8.
 */
package stubs;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class TradeProtocol {
	public static final byte[] KEY = "BLOWFISH_KEY_PLACEHOLDER".getBytes(StandardCharsets.UTF_8);
	public static final String NO_SESSION = "0000000000000000";

	/** One request as the client sent it. */
	public static class Request {
		public boolean plain;
		public String packType, nextPages, transCode, recCount, sessionId;
		/** The body's fields, in order. */
		public String[] f;

		/** Field i of the body, "" when absent. */
		public String field(int i) {
			return i < f.length ? f[i] : "";
		}
	}

	/** One reply: result code and message, and a table (row 0 the column titles) or null. */
	public static class Reply {
		public String code, msg;
		public List<String[]> rows;
		public String nextPages = "0";

		public Reply(String code, String msg) {
			this.code = code;
			this.msg = msg;
		}

		/** A successful reply with a table of these column titles (add rows with row()). */
		public static Reply table(String msg, String... titles) {
			Reply r = new Reply("0000", msg);
			r.rows = new ArrayList<>();
			r.rows.add(titles);
			return r;
		}

		public Reply row(Object... cells) {
			String[] s = new String[cells.length];
			for (int i = 0; i < s.length; i++) s[i] = String.valueOf(cells[i]);
			rows.add(s);
			return this;
		}

		/** Number of data rows. */
		public int count() {
			return rows == null ? 0 : rows.size() - 1;
		}

		/** Keeps the page the request asks for (pageSize = the size asked for on page 1); sets nextPages. */
		public Reply page(Request req, int pageSize) {
			if (rows == null || req.recCount.equals("0000") || pageSize <= 0) return this;
			int page = req.recCount.startsWith("*") ? 1 : Integer.parseInt(req.recCount);
			int from = 1 + (page - 1) * pageSize, to = Math.min(rows.size(), from + pageSize);
			List<String[]> kept = new ArrayList<>();
			kept.add(rows.get(0));
			if (from < to) kept.addAll(rows.subList(from, to));
			nextPages = to < rows.size() ? "1" : "0";
			rows = kept;
			return this;
		}
	}

	/** The page size a request asks for on page 1 ("*NNN"), else -1. */
	public static int pageSize(Request req) {
		return req.recCount.startsWith("*") ? Integer.parseInt(req.recCount.substring(1)) : -1;
	}

	public static Request parse(byte[] wire) {
		byte[] b = Arrays.copyOfRange(wire, 2, wire.length);
		Request r = new Request();
		r.plain = new String(b, 0, Math.min(6, b.length), StandardCharsets.ISO_8859_1).equals("SLUTF8");
		if (!r.plain) b = cipher(Cipher.DECRYPT_MODE, b);
		String head = new String(b, 0, 80, StandardCharsets.ISO_8859_1);
		r.packType = head.substring(12, 13);
		r.nextPages = head.substring(14, 15);
		r.transCode = head.substring(48, 50);
		r.recCount = head.substring(51, 55);
		r.sessionId = head.substring(58, 74);
		int len = Integer.parseInt(head.substring(75, 79));
		String body = new String(b, 80, len, StandardCharsets.UTF_8);
		int end = body.indexOf('\u0001');
		if (end >= 0) body = body.substring(0, end);
		if (body.endsWith("\0")) body = body.substring(0, body.length() - 1);
		r.f = body.split("\0", -1);
		return r;
	}

	/** The wire bytes of a reply to req, carrying the given session id. */
	public static byte[] pack(Request req, String sessionId, Reply rep) {
		StringBuilder body = new StringBuilder();
		body.append(rep.code).append('\0').append(rep.msg).append('\0').append('\u0001');
		if (rep.rows != null) {
			for (String[] row : rep.rows) {
				for (String cell : row) body.append(cell).append('\0');
				body.append('\u0001');
			}
		}
		byte[] bb = body.toString().getBytes(StandardCharsets.UTF_8);
		String head = "SLUTF8\0" + "13\0" + "C\0" + req.packType + "\0" + rep.nextPages + "\0" + "000000\0"
				+ "012345678901234567890123\0" + req.transCode + "\0" + String.format("%04d", rep.count()) + "\0"
				+ "0\0" + sessionId + "\0" + String.format("%04d", bb.length) + "\0";
		ByteArrayOutputStream all = new ByteArrayOutputStream();
		all.writeBytes(head.getBytes(StandardCharsets.ISO_8859_1));
		all.writeBytes(bb);
		byte[] out = req.plain ? all.toByteArray() : cipher(Cipher.ENCRYPT_MODE, all.toByteArray());
		ByteArrayOutputStream wire = new ByteArrayOutputStream();
		wire.writeBytes("||".getBytes(StandardCharsets.ISO_8859_1));
		wire.writeBytes(out);
		return wire.toByteArray();
	}

	static byte[] cipher(int mode, byte[] data) {
		try {
			Cipher c = Cipher.getInstance("Blowfish/ECB/NoPadding");
			c.init(mode, new SecretKeySpec(KEY, "Blowfish"));
			return c.doFinal(Arrays.copyOf(data, (data.length + 7) / 8 * 8));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
