/*
 * Stand-in support (quote): turns one quote request frame into its reply frame, computed from the Market.
 * Request frame: len:int32 | packType | mark | minPackType | push:int16 | version | requestType | language |
 * orderID:int16 | fields. Reply frame: len:int32 (9 + payload) | packType 1 | mark 2 | minPackType | 0:int16 |
 * version 5 | requestType | language | orderID | payload; a payload over 4 KB goes gzip-compressed (the bytes after
 * the mark). Payload layouts are those the app's dataStructure classes read (see their class comments).
 */
package stubs.quote;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import stubs.quote.Market.Bar;
import stubs.quote.Market.Day;
import stubs.quote.Market.Inst;

public class Replies {
	/** One request frame, split up. */
	public static class Request {
		public final byte[] frame;
		public final int minPack, push, type, language;
		public final short orderId;
		final ByteBuffer in;

		public Request(byte[] frame) {
			this.frame = frame;
			in = ByteBuffer.wrap(frame);
			in.position(6);
			minPack = in.get();
			push = in.getShort();
			in.get();
			type = in.get() & 0xff;
			language = in.get();
			orderId = in.getShort();
		}

		String code() {
			byte[] b = new byte[6];
			in.get(b);
			return new String(b, StandardCharsets.US_ASCII).trim();
		}

		short[] shorts(int n) {
			short[] f = new short[n];
			for (int i = 0; i < n; i++) f[i] = in.getShort();
			return f;
		}
	}

	/** Splits a stream of request frames. */
	public static List<Request> split(byte[] body) {
		List<Request> out = new ArrayList<>();
		ByteBuffer b = ByteBuffer.wrap(body);
		while (b.remaining() >= 5) {
			int len = b.getInt(b.position());
			byte[] f = new byte[5 + len];
			b.get(f);
			if (f[4] != 0) out.add(new Request(f)); // packType 0 is the socket's acknowledgement/heartbeat
		}
		return out;
	}

	static final int[] LEVEL2 = { 80, 81, 83, 84, 90 };

	private final Market m;
	private final boolean level2;

	public Replies(Market m, boolean level2) {
		this.m = m;
		this.level2 = level2;
	}

	/** The reply frame, or null (a cancel has none). */
	public byte[] answer(Request r) throws IOException {
		if (r.type == 17) return null;
		for (int t : LEVEL2)
			if (t == r.type && !level2) return error(r, m.level2Notice);
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		DataOutputStream o = new DataOutputStream(bo);
		String err = payload(r, o);
		if (err != null) return error(r, err);
		return frame(r, r.type, bo.toByteArray());
	}

	/** The type-16 error packet for the request's order: a skipped byte, then the UTF-8 message. */
	public static byte[] error(Request r, String msg) {
		byte[] t = msg.getBytes(StandardCharsets.UTF_8);
		byte[] p = new byte[t.length + 1];
		System.arraycopy(t, 0, p, 1, t.length);
		return frame(r, 16, p);
	}

	static byte[] frame(Request r, int type, byte[] payload) {
		ByteBuffer h = ByteBuffer.allocate(8);
		h.put((byte) r.minPack).putShort((short) 0).put((byte) 5).put((byte) type).put((byte) r.language).putShort(r.orderId);
		byte[] body = new byte[8 + payload.length];
		System.arraycopy(h.array(), 0, body, 0, 8);
		System.arraycopy(payload, 0, body, 8, payload.length);
		if (payload.length > 4096) {
			try {
				ByteArrayOutputStream z = new ByteArrayOutputStream();
				GZIPOutputStream g = new GZIPOutputStream(z);
				g.write(body);
				g.close();
				body = z.toByteArray();
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
		ByteBuffer f = ByteBuffer.allocate(6 + body.length);
		f.putInt(1 + body.length).put((byte) 1).put((byte) 2).put(body);
		return f.array();
	}

	// ------------------------------------------------------------------ payloads

	/** Writes the payload; returns an error text instead when the request can't be answered. */
	private String payload(Request r, DataOutputStream o) throws IOException {
		ByteBuffer in = r.in;
		switch (r.type) {
		case 1: { // code list update against the client's version
			byte[] v = new byte[in.getShort()];
			in.get(v);
			int client = v.length == 4 ? ByteBuffer.wrap(v).getInt() : 0;
			List<Market.Entry> nodes = m.codeUpdate(client);
			o.writeShort(4);
			o.writeInt(Math.max(client, m.codeVersion));
			o.writeShort(nodes.size());
			for (Market.Entry e : nodes) {
				o.writeByte(e.op);
				o.writeByte(e.market);
				o.writeByte(e.type);
				o.write(fixed(e.code, 6));
				o.write(fixed(e.name, 24));
				o.write(fixed(e.py, 6));
			}
			return null;
		}
		case 2: { // monitor: the indexes of the markets asked for
			byte[] markets = new byte[in.getShort()];
			in.get(markets);
			List<Inst> rows = new ArrayList<>();
			for (Inst s : m.insts.values())
				for (byte mk : markets) if (s.type == 1 && s.market == mk) rows.add(s);
			rows(o, rows, Replies.DEFAULT);
			return null;
		}
		case 5: // server id, then a NUL and one more byte (the client drops the last byte, the screen cuts at the NUL)
			o.write(m.serverId.getBytes(StandardCharsets.UTF_8));
			o.writeShort(0);
			return null;
		case 32: {
			int n = in.getShort();
			List<Inst> rows = new ArrayList<>();
			for (int i = 0; i < n; i++) {
				Inst s = m.insts.get(r.code());
				in.get();
				if (s != null) rows.add(s);
			}
			rows(o, rows, r.shorts(in.getShort()));
			return null;
		}
		case 33: {
			Inst s = find(r);
			if (s == null) return noStock();
			in.get();
			row(o, m.day(s), r.shorts(in.getShort()));
			return null;
		}
		case 34: case 35: return kLine(r, o);
		case 36: case 39: return minutes(r, o);
		case 38: case 80: case 81: return details(r, o);
		case 40: {
			long block = in.getLong();
			int first = in.getInt();
			int count = in.getShort(), sort = in.getShort(), mode = in.get();
			short[] fields = r.shorts(in.getShort());
			Market.Group g = m.blocks.containsKey(block) ? m.blocks.get(block) : m.board(block);
			List<Day> days = sorted(m.members(g), sort, mode == 1);
			o.writeLong(block);
			o.writeInt(days.size());
			page(o, days, first, count, fields);
			return null;
		}
		case 42: {
			int category = in.getShort(), first = in.getShort(), count = in.getShort(), sort = in.getShort(), mode = in.get();
			short[] fields = r.shorts(in.getShort());
			List<Market.Group> boards = new ArrayList<>();
			for (Market.Group g : m.boards) if (g.category == category) boards.add(g);
			List<long[]> vals = new ArrayList<>();
			for (Market.Group g : boards) vals.add(boardValues(g, fields, sort));
			List<Integer> order = new ArrayList<>();
			for (int i = 0; i < boards.size(); i++) order.add(i);
			Comparator<Integer> c = Comparator.comparingLong(i -> vals.get(i)[fields.length]);
			order.sort(mode == 1 ? c : c.reversed());
			o.writeShort(boards.size());
			int to = Math.min(boards.size(), first + count);
			o.writeShort(Math.max(0, to - first));
			for (int k = first; k < to; k++) {
				Market.Group g = boards.get(order.get(k));
				codeBlock(o, g.code, 0, 1, 2, g.name);
				o.writeShort(fields.length);
				for (int j = 0; j < fields.length; j++) {
					o.writeShort(fields[j]);
					o.writeLong(vals.get(order.get(k))[j]);
				}
			}
			return null;
		}
		case 43: case 45: case 46:
			rows(o, m.members(m.indexLists.get(r.type)), r.shorts(in.getShort()));
			return null;
		case 44: {
			Inst s = find(r);
			if (s == null) return noStock();
			in.get();
			int function = in.get();
			StringBuilder x = new StringBuilder("<infos>");
			if (function == 1)
				for (String[] n : s.news)
					x.append("<stockinfo><title>").append(esc(n[1])).append("</title><url>").append(esc(n[2]))
							.append("</url><date>").append(n[0]).append("</date></stockinfo>");
			else
				for (String[] n : s.news) x.append(n[1]).append('|').append(n[0]).append("||").append(n[2]).append('^');
			String text = function == 1 ? x.append("</infos>").toString() : x.substring(7);
			byte[] b = text.getBytes(StandardCharsets.UTF_8);
			o.writeByte(function);
			o.writeInt(b.length);
			o.write(b);
			return null;
		}
		case 83: {
			Inst s = find(r);
			if (s == null) return noStock();
			codeBlock(o, s);
			o.writeInt((int) s.pre);
			for (Market.Level l : new Market.Level[] { s.bid[0], s.ask[0] }) {
				long[] q = l == null ? new long[0] : l.orders;
				o.writeInt(l == null ? 0 : (int) l.price);
				o.writeInt(q.length);
				o.writeShort(q.length);
				for (long v : q) o.writeLong(v);
			}
			return null;
		}
		case 84: {
			int side = in.get();
			Inst s = find(r);
			if (s == null) return noStock();
			in.get();
			int last = in.getInt(), count = in.getShort();
			char want = side == 2 ? 'B' : 'S'; // type 2 is the buy side (委买撤单), 1 the sell side
			int now = m.now();
			List<Market.Cancel> list = new ArrayList<>();
			for (Market.Cancel c : s.cancels) if (c.side == want && c.time <= now) list.add(c);
			list.sort(Comparator.comparingLong((Market.Cancel c) -> c.vol).reversed());
			int from = Math.max(0, last), to = Math.min(list.size(), from + count);
			codeBlock(o, s);
			o.writeByte(side);
			o.writeInt(list.size());
			o.writeShort(Math.max(0, to - from));
			for (int i = from; i < to; i++) {
				o.writeInt(list.get(i).time);
				o.writeInt((int) list.get(i).price);
				o.writeLong(list.get(i).vol);
			}
			return null;
		}
		case 90: {
			Inst s = find(r);
			if (s == null) return noStock();
			Day d = m.day(s);
			long[][] v = new long[4][6];
			for (Market.Trade t : d.trades) {
				int c = t.amount >= m.l2Class[0] ? 0 : t.amount >= m.l2Class[1] ? 1 : t.amount >= m.l2Class[2] ? 2 : 3;
				if (t.flag == 'F') continue;
				int side = t.flag == 'B' ? 0 : 1;
				v[c][side] += t.vol;
				v[c][2 + side] += t.amount;
				v[c][4 + side]++;
			}
			codeBlock(o, s);
			o.writeShort(4);
			for (long[] c : v) {
				for (int i = 0; i < 4; i++) o.writeLong(c[i]);
				o.writeInt((int) c[4]);
				o.writeInt((int) c[5]);
			}
			return null;
		}
		case 112: {
			long block = in.getLong();
			int type = in.getShort();
			Market.Model md = null;
			for (Market.Model x : m.models) if (x.id == type) md = x;
			if (md == null) return "goto::error::没有该选股模型";
			List<Day> hits = new ArrayList<>();
			for (Inst s : m.members(m.blocks.get(block))) {
				Day d = m.day(s);
				if (m.matches(md, d)) hits.add(d);
			}
			int sortField = md.sort;
			Comparator<Day> c = Comparator.comparingLong(d -> m.field(d, sortField));
			hits.sort(md.asc ? c : c.reversed());
			o.writeShort(md.fields.length);
			for (short f : md.fields) o.writeShort(f);
			o.writeShort(hits.size());
			for (Day d : hits) row(o, d, md.fields);
			return null;
		}
		case 113: {
			int dir = in.getShort();
			List<Object[]> items = new ArrayList<>();
			for (Market.Dir d : m.dirs) if (d.parent == dir && d.id != dir) items.add(new Object[] { d.id, 1, d.name });
			for (Market.Model md : m.models) if (md.dir == dir) items.add(new Object[] { md.id, 0, md.name });
			o.writeShort(items.size());
			for (Object[] it : items) {
				o.writeShort((Integer) it[0]);
				o.writeByte((Integer) it[1]);
				text(o, (String) it[2]);
			}
			return null;
		}
		default:
			return "goto::error::不支持的请求类型" + r.type;
		}
	}

	static final short[] DEFAULT = { 4, 5, 6, 7, 8, 9, 10, 11, 33, 34, 35, 37 };

	private String kLine(Request r, DataOutputStream o) throws IOException {
		ByteBuffer in = r.in;
		Inst s = find(r);
		if (s == null) return noStock();
		in.get();
		int kType = in.get(), start, pageIndex = 0, pageSize, attachedWanted = 0;
		if (r.type == 35) {
			pageIndex = in.getShort();
			pageSize = in.getShort();
			start = -1;
		} else {
			start = in.getInt();
			pageIndex = in.getShort();
			pageSize = in.getShort();
			int nf = in.get();
			in.position(in.position() + nf); // fields
			int n = in.get();
			for (int i = 0; i < n; i++) {
				in.get();
				attachedWanted = Math.max(attachedWanted, in.get() & 0xff);
			}
		}
		Day d = m.day(s);
		List<Bar> bars = m.kBars(d, kType);
		int from, to, attached = 0;
		if (start != -1) { // bars from that date/time on (a supplementary update), or up to it
			long at = unpackDate(start);
			int k = 0;
			while (k < bars.size() && bars.get(k).date < at) k++;
			if (r.minPack == 2) { from = k; to = bars.size(); }
			else { to = Math.min(bars.size(), k + 1); from = Math.max(0, to - pageSize); }
		} else {
			to = Math.max(0, bars.size() - pageIndex * pageSize);
			from = Math.max(0, to - pageSize);
		}
		if (r.minPack != 2) {
			attached = Math.min(attachedWanted, from);
		}
		codeBlock(o, s);
		o.writeByte(kType);
		o.writeShort(to - from);
		o.writeShort(attached);
		o.writeShort(to - from + attached);
		for (int i = from - attached; i < to; i++) {
			Bar b = bars.get(i);
			o.writeInt(packDate(b.date));
			o.writeInt((int) b.open);
			o.writeInt((int) b.high);
			o.writeInt((int) b.low);
			o.writeInt((int) b.close);
			o.writeInt(ma(bars, i, 5));
			o.writeInt(ma(bars, i, 10));
			o.writeInt(ma(bars, i, 20));
			o.writeLong(b.vol);
			o.writeInt(s.num("float") == 0 ? 0 : (int) Math.round(b.vol * 10000 / s.num("float")));
		}
		return null;
	}

	private static int ma(List<Bar> bars, int i, int n) {
		if (i + 1 < n) return 0;
		long sum = 0;
		for (int k = i - n + 1; k <= i; k++) sum += bars.get(k).close;
		return (int) (sum / n);
	}

	/** yyyyMMddHHmm to the packed form year<<20 | month<<16 | day<<11 | hour<<6 | minute. */
	static int packDate(long d) {
		int ymd = (int) (d / 10000), hm = (int) (d % 10000);
		return (ymd / 10000) << 20 | (ymd / 100 % 100) << 16 | (ymd % 100) << 11 | (hm / 100) << 6 | hm % 100;
	}

	static long unpackDate(int p) {
		return ((long) (p >>> 20) * 10000 + (p >>> 16 & 0xf) * 100 + (p >>> 11 & 0x1f)) * 10000 + (p >>> 6 & 0x1f) * 100 + (p & 0x3f);
	}

	private String minutes(Request r, DataOutputStream o) throws IOException {
		ByteBuffer in = r.in;
		Inst s = find(r);
		if (s == null) return noStock();
		in.get();
		Day d = m.day(s);
		long[][] pts;
		int first = 0;
		if (r.type == 39) {
			pts = m.historyMinutes(d, (int) (unpackDate(in.getInt()) / 10000));
			in.getInt();
		} else {
			int last = in.getShort();
			pts = new long[][] { d.mPrice, d.mAvg, d.mVol, d.mRdp };
			if (r.minPack == 2 && last > 0) first = Math.min(last, pts[0].length);
		}
		byte[] fields = new byte[in.get()];
		in.get(fields);
		codeBlock(o, s);
		long vol = 0, sum = 0;
		for (long v : pts[2]) vol += v;
		if (r.type == 36) { vol = d.vol; sum = d.amount; }
		o.writeInt((int) s.pre);
		o.writeLong(vol);
		o.writeLong(sum);
		o.writeByte(fields.length);
		o.write(fields);
		o.writeShort(first);
		o.writeShort(pts[0].length - first);
		for (int i = first; i < pts[0].length; i++) {
			o.writeInt((int) pts[0][i]);
			o.writeInt((int) pts[1][i]);
			o.writeLong(pts[2][i]);
			o.writeInt((int) pts[3][i]);
		}
		return null;
	}

	/** 38 L1 details (trades merged into 3-second snapshots), 80 L2 tick-by-tick, 81 L2 big trades. */
	private String details(Request r, DataOutputStream o) throws IOException {
		ByteBuffer in = r.in;
		Inst s = find(r);
		if (s == null) return noStock();
		in.get();
		int last = in.getInt(), count = in.getShort();
		Day d = m.day(s);
		List<Market.Trade> list = new ArrayList<>();
		for (Market.Trade t : d.trades) {
			if (r.type == 81 && t.amount < m.l2Class[1]) continue;
			Market.Trade prev = list.isEmpty() ? null : list.get(list.size() - 1);
			if (r.type == 38 && prev != null && prev.time / 10 * 10 + prev.time % 10 / 3 * 3 == t.time / 10 * 10 + t.time % 10 / 3 * 3) {
				Market.Trade merged = new Market.Trade();
				merged.time = t.time; merged.price = t.price; merged.vol = prev.vol + t.vol; merged.flag = t.flag;
				list.set(list.size() - 1, merged);
			} else list.add(t);
		}
		int from = last < 0 ? Math.max(0, list.size() - count) : Math.min(last, list.size());
		int to = Math.min(list.size(), from + count);
		codeBlock(o, s);
		o.writeInt((int) s.pre);
		o.writeInt(list.size());
		o.writeInt(from);
		o.writeShort(to - from);
		for (int i = from; i < to; i++) {
			Market.Trade t = list.get(i);
			o.writeInt(t.time);
			o.writeInt((int) t.price);
			o.writeLong(t.vol);
			o.writeByte(t.flag);
		}
		return null;
	}

	// ------------------------------------------------------------------ rows

	private List<Day> sorted(List<Inst> insts, int field, boolean asc) {
		List<Day> days = new ArrayList<>();
		for (Inst s : insts) days.add(m.day(s));
		Comparator<Day> c = Comparator.comparingLong(d -> m.field(d, field));
		days.sort(asc ? c : c.reversed());
		return days;
	}

	private void page(DataOutputStream o, List<Day> days, int first, int count, short[] fields) throws IOException {
		int to = Math.min(days.size(), first + count);
		o.writeShort(Math.max(0, to - first));
		for (int i = first; i < to; i++) row(o, days.get(i), fields);
	}

	private void rows(DataOutputStream o, List<Inst> insts, short[] fields) throws IOException {
		o.writeShort(insts.size());
		for (Inst s : insts) row(o, m.day(s), fields);
	}

	/** A StockInfo row: code block, then {field, value} for each field asked (0, the code and name, is in the block). */
	private void row(DataOutputStream o, Day d, short[] fields) throws IOException {
		codeBlock(o, d.s);
		int n = 0;
		for (short f : fields) if (f != 0) n++;
		o.writeShort(n);
		for (short f : fields) {
			if (f == 0) continue;
			o.writeShort(f);
			o.writeLong(m.field(d, f));
		}
	}

	/** A board's values: volumes and amounts summed over its members, the rest averaged; 1015 is its id. Last: the sort key. */
	private long[] boardValues(Market.Group g, short[] fields, int sort) {
		List<Inst> members = m.members(g);
		long[] v = new long[fields.length + 1];
		for (int j = 0; j <= fields.length; j++) {
			int f = j < fields.length ? fields[j] : sort;
			if (f == 1015) { v[j] = g.id; continue; }
			long sum = 0;
			for (Inst s : members) sum += m.field(m.day(s), f);
			boolean total = f == 9 || f == 10 || f == 11 || f == 32;
			v[j] = total || members.isEmpty() ? sum : sum / members.size();
		}
		return v;
	}

	private Inst find(Request r) {
		return m.insts.get(r.code());
	}

	private static String noStock() {
		return "goto::error::没有该证券的行情";
	}

	private static void codeBlock(DataOutputStream o, Inst s) throws IOException {
		codeBlock(o, s.code, s.market, s.type, s.dec, s.name);
	}

	private static void codeBlock(DataOutputStream o, String code, int market, int type, int dec, String name) throws IOException {
		o.write(fixed(code, 6));
		o.writeByte(market);
		o.writeByte(type);
		o.writeByte(dec);
		text(o, name);
	}

	private static void text(DataOutputStream o, String s) throws IOException {
		byte[] b = s.getBytes(StandardCharsets.UTF_8);
		o.writeShort(b.length);
		o.write(b);
	}

	/** UTF-8, zero-padded or cut to n bytes. */
	public static byte[] fixed(String s, int n) {
		byte[] b = s.getBytes(StandardCharsets.UTF_8), out = new byte[n];
		System.arraycopy(b, 0, out, 0, Math.min(n, b.length));
		return out;
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;");
	}
}
