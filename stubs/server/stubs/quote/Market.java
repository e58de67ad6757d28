/*
 * Stand-in support (quote): the market of the quote stand-in, read from the editable file stubs/data/market.txt
 * (its head comment describes every line kind). Everything the quote replies carry is computed here from that
 * file: the day's figures and minute points from the day's trades up to the market time, K-lines from the daily
 * bars (weeks/months aggregated, minute periods from today's minute points), block/board/index-list membership
 * from the file's filter rules, selection-model results from the file's rules, the code-list versions.
 */
package stubs.quote;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Market {
	public static final int SCALE = 10000; // prices on the wire are value*10000

	public static class Trade { public int time; public long price, vol, amount; public byte flag; }
	public static class Bar { public long date; public long open, high, low, close, vol; } // date yyyyMMddHHmm
	public static class Level { public long price, vol; public long[] orders = new long[0]; }
	public static class Cancel { public char side; public int time; public long price, vol; }

	public static class Inst {
		public String code, name, py;
		public int market, type, dec;
		public long pre;
		public Map<String, String> kv = new HashMap<>();
		public List<Trade> trades = new ArrayList<>();
		public List<Bar> bars = new ArrayList<>();
		public Level[] bid = new Level[10], ask = new Level[10];
		public List<Cancel> cancels = new ArrayList<>();
		public List<String[]> news = new ArrayList<>();

		public double num(String key) { String v = kv.get(key); return v == null ? 0 : Double.parseDouble(v); }
	}

	/** A set of instruments chosen by filters: type=, market=, code= (prefixes), list= (codes); all must hold. */
	public static class Group {
		public long id; public int category; public String code, name; public Map<String, String> filter = new HashMap<>();
	}

	public static class Model { public int id, dir; public String name; public short[] fields; public List<String[]> where = new ArrayList<>(); public int sort; public boolean asc; }
	public static class Dir { public int id, parent; public String name; }
	public static class Delisted { public int market, type, version; public String code, name, py; }

	public int date;            // yyyyMMdd
	public Integer fixedNow;    // HHMMSS, null = live (wall clock)
	public String serverId = "";
	public int codeVersion = 1, rawVersion = 1;
	public long[] l2Class = { 1000000, 200000, 40000 };
	public String level2Notice = "";
	public final Map<String, Inst> insts = new LinkedHashMap<>();
	public final Map<Long, Group> blocks = new LinkedHashMap<>();
	public final List<Group> boards = new ArrayList<>();
	public final Map<Integer, Group> indexLists = new HashMap<>();
	public final List<Dir> dirs = new ArrayList<>();
	public final List<Model> models = new ArrayList<>();
	public final List<Delisted> delisted = new ArrayList<>();

	public static Market load(File f) throws IOException {
		Market m = new Market();
		List<String> lines = Files.readAllLines(f.toPath(), StandardCharsets.UTF_8);
		for (int pass = 0; pass < 2; pass++) // stock lines first, so the others may come in any order
			for (String raw : lines) {
				int hash = raw.indexOf('#');
				String line = (hash >= 0 ? raw.substring(0, hash) : raw).trim();
				if (line.isEmpty() || line.startsWith("stock ") != (pass == 0)) continue;
				String[] t = line.split("\\s+");
				try {
					m.parse(t, line);
				} catch (RuntimeException e) {
					throw new IOException("market file: bad line: " + raw, e);
				}
			}
		for (Inst s : m.insts.values()) m.flagTrades(s);
		return m;
	}

	private void parse(String[] t, String line) {
		switch (t[0]) {
		case "date": date = Integer.parseInt(t[1]); break;
		case "now": fixedNow = t[1].equals("live") ? null : Integer.valueOf(t[1]); break;
		case "server": serverId = t[1]; break;
		case "codelist": codeVersion = Integer.parseInt(t[1]); rawVersion = Integer.parseInt(t[2]); break;
		case "l2class": for (int i = 0; i < 3; i++) l2Class[i] = Long.parseLong(t[i + 1]); break;
		case "level2notice": level2Notice = line.substring(line.indexOf(t[1])); break;
		case "stock": {
			Inst s = new Inst();
			s.code = t[1]; s.market = Integer.parseInt(t[2]); s.type = Integer.parseInt(t[3]); s.dec = Integer.parseInt(t[4]);
			s.name = t[5]; s.py = t[6]; s.pre = price(t[7]);
			for (int i = 8; i < t.length; i++) { String[] kv = t[i].split("=", 2); s.kv.put(kv[0], kv[1]); }
			insts.put(s.code, s);
			break;
		}
		case "delisted": {
			Delisted d = new Delisted();
			d.market = Integer.parseInt(t[1]); d.type = Integer.parseInt(t[2]); d.code = t[3]; d.name = t[4]; d.py = t[5];
			d.version = Integer.parseInt(t[6]);
			delisted.add(d);
			break;
		}
		case "trades": {
			Inst s = inst(t[1]);
			for (int i = 2; i < t.length; i++) {
				String[] p = t[i].split("/");
				Trade tr = new Trade();
				tr.time = Integer.parseInt(p[0]); tr.price = price(p[1]); tr.vol = Long.parseLong(p[2]);
				tr.amount = p.length > 3 ? Long.parseLong(p[3]) : tr.price * tr.vol / SCALE;
				s.trades.add(tr);
			}
			break;
		}
		case "bar": {
			Bar b = new Bar();
			b.date = Long.parseLong(t[2]) * 10000; b.open = price(t[3]); b.high = price(t[4]); b.low = price(t[5]);
			b.close = price(t[6]); b.vol = Long.parseLong(t[7]);
			inst(t[1]).bars.add(b);
			break;
		}
		case "book": {
			Inst s = inst(t[1]);
			Level l = new Level();
			l.price = price(t[3]); l.vol = Long.parseLong(t[4]);
			if (t.length > 5) l.orders = Arrays.stream(t[5].split(",")).mapToLong(Long::parseLong).toArray();
			(t[2].charAt(0) == 'B' ? s.bid : s.ask)[Integer.parseInt(t[2].substring(1)) - 1] = l;
			break;
		}
		case "cancel": {
			Cancel c = new Cancel();
			c.side = t[2].charAt(0); c.time = Integer.parseInt(t[3]); c.price = price(t[4]); c.vol = Long.parseLong(t[5]);
			inst(t[1]).cancels.add(c);
			break;
		}
		case "news": {
			String rest = line.substring(line.indexOf(t[2]) + t[2].length()).trim();
			int sp = rest.lastIndexOf(' ');
			inst(t[1]).news.add(new String[] { t[2], rest.substring(0, sp).trim(), rest.substring(sp + 1) });
			break;
		}
		case "block": case "board": case "indexlist": {
			Group g = new Group();
			int i = 1;
			g.id = Long.parseLong(t[i++]);
			if (t[0].equals("board")) { g.category = Integer.parseInt(t[i++]); g.code = t[i++]; }
			if (!t[0].equals("indexlist")) g.name = t[i++];
			for (; i < t.length; i++) { String[] kv = t[i].split("=", 2); g.filter.put(kv[0], kv[1]); }
			if (t[0].equals("block")) blocks.put(g.id, g);
			else if (t[0].equals("board")) boards.add(g);
			else indexLists.put((int) g.id, g);
			break;
		}
		case "dir": {
			Dir d = new Dir();
			d.id = Integer.parseInt(t[1]); d.parent = Integer.parseInt(t[2]); d.name = t[3];
			dirs.add(d);
			break;
		}
		case "model": {
			Model md = new Model();
			md.id = Integer.parseInt(t[1]); md.dir = Integer.parseInt(t[2]); md.name = t[3];
			for (int i = 4; i < t.length; i++) {
				String[] kv = t[i].split("=", 2);
				if (kv[0].equals("fields")) {
					String[] f = kv[1].split(",");
					md.fields = new short[f.length];
					for (int j = 0; j < f.length; j++) md.fields[j] = Short.parseShort(f[j]);
				} else if (kv[0].equals("where")) {
					for (String c : kv[1].split(",")) {
						String[] p = c.split("(?<=\\d)(?=[<>=])|(?<=[<>=])(?=-?\\d)");
						md.where.add(new String[] { p[0], p[1], p[2] });
					}
				} else if (kv[0].equals("sort")) {
					md.asc = kv[1].endsWith(":asc");
					md.sort = Integer.parseInt(kv[1].split(":")[0]);
				}
			}
			models.add(md);
			break;
		}
		default: throw new IllegalArgumentException("unknown line kind " + t[0]);
		}
	}

	private Inst inst(String code) {
		Inst s = insts.get(code);
		if (s == null) throw new IllegalArgumentException("no stock line for " + code);
		return s;
	}

	static long price(String s) { return Math.round(Double.parseDouble(s) * SCALE); }

	/** Trade direction by the tick rule: up-tick B (active buy), down-tick S, unchanged keeps the last; the first is F. */
	private void flagTrades(Inst s) {
		byte last = 'F';
		long prev = -1;
		for (Trade t : s.trades) {
			if (prev >= 0 && t.price > prev) last = 'B';
			else if (prev >= 0 && t.price < prev) last = 'S';
			t.flag = last;
			prev = t.price;
		}
	}

	// ------------------------------------------------------------------ time

	/** The market time, HHMMSS. */
	public int now() {
		if (fixedNow != null) return fixedNow;
		LocalTime t = LocalTime.now();
		return t.getHour() * 10000 + t.getMinute() * 100 + t.getSecond();
	}

	/** Minute-point index of a time (0 = 09:30, 120 = 11:30, 121 = 13:00, 241 = 15:00). */
	public static int minuteIndex(int hhmmss) {
		int t = hhmmss / 10000 * 60 + hhmmss / 100 % 100;
		if (t < 570) return 0;
		if (t <= 690) return t - 570;
		if (t < 780) return 120;
		if (t <= 900) return 121 + t - 780;
		return 241;
	}

	public static int minuteTime(int index) {
		int t = index <= 120 ? 570 + index : 780 + index - 121;
		return t / 60 * 100 + t % 60;
	}

	// ------------------------------------------------------------------ the day's figures

	/** What has happened today up to the market time. */
	public class Day {
		public final Inst s;
		public final List<Trade> trades = new ArrayList<>();
		public long open, high, low, cur, vol, amount, lastVol, outVol;
		public int time;
		public long[] mPrice = new long[0], mAvg = new long[0], mVol = new long[0], mRdp = new long[0];

		Day(Inst s, int now) {
			this.s = s;
			for (Trade t : s.trades) if (t.time <= now) trades.add(t);
			cur = s.pre;
			time = now;
			for (Trade t : trades) {
				if (open == 0) { open = high = low = t.price; }
				high = Math.max(high, t.price);
				low = Math.min(low, t.price);
				cur = t.price;
				vol += t.vol;
				amount += t.amount;
				lastVol = t.vol;
				time = t.time;
				if (t.flag == 'B') outVol += t.vol;
			}
			int n = now >= 92500 ? minuteIndex(now) + 1 : 0;
			mPrice = new long[n]; mAvg = new long[n]; mVol = new long[n]; mRdp = new long[n];
			int k = 0;
			long price = open != 0 ? open : s.pre, cumVol = 0, cumAmount = 0, sumPrice = 0;
			for (int i = 0; i < n; i++) {
				for (; k < trades.size() && minuteIndex(trades.get(k).time) <= i; k++) {
					Trade t = trades.get(k);
					price = t.price;
					mVol[i] += t.vol;
					cumVol += t.vol;
					cumAmount += t.amount;
				}
				mPrice[i] = price;
				sumPrice += price;
				// an index's average line is the mean of its minute prices; a stock's is amount/volume
				mAvg[i] = s.type == 1 ? sumPrice / (i + 1) : cumVol > 0 ? cumAmount * SCALE / cumVol : price;
				mRdp[i] = price - (i > 0 ? mPrice[i - 1] : s.pre);
			}
		}

		/** Today's bar (null before the first trade). */
		public Bar bar() {
			if (trades.isEmpty()) return null;
			Bar b = new Bar();
			b.date = (long) date * 10000; b.open = open; b.high = high; b.low = low; b.close = cur; b.vol = vol;
			return b;
		}
	}

	public Day day(Inst s) { return new Day(s, now()); }

	/** Daily bars before today, then today's. */
	public List<Bar> dailyBars(Day d) {
		List<Bar> all = new ArrayList<>();
		for (Bar b : d.s.bars) if (b.date / 10000 < date) all.add(b);
		all.sort(Comparator.comparingLong(b -> b.date));
		Bar today = d.bar();
		if (today != null) all.add(today);
		return all;
	}

	/** K-line bars of a period (0x21 day, 0x22..0x26 1/5/15/30/60 minutes, 0x27 week, 0x28 month). */
	public List<Bar> kBars(Day d, int kType) {
		if (kType >= 0x22 && kType <= 0x26) {
			int span = new int[] { 1, 5, 15, 30, 60 }[kType - 0x22];
			List<Bar> out = new ArrayList<>();
			Bar b = null;
			int curSlot = -1;
			for (int i = 0; i < d.mPrice.length; i++) {
				// a bar closes every span minutes from 09:30 and from 13:00; the opening minute joins the first
				int slot = i <= 120 ? Math.max(0, i - 1) / span : 1000 + Math.max(0, i - 122) / span;
				if (b == null || slot != curSlot) {
					if (b != null) out.add(b);
					b = new Bar();
					b.open = b.high = b.low = d.mPrice[i];
					curSlot = slot;
				}
				b.high = Math.max(b.high, d.mPrice[i]);
				b.low = Math.min(b.low, d.mPrice[i]);
				b.close = d.mPrice[i];
				b.vol += d.mVol[i];
				b.date = (long) date * 10000 + minuteTime(i);
			}
			if (b != null) out.add(b);
			return out;
		}
		List<Bar> days = dailyBars(d);
		if (kType != 0x27 && kType != 0x28) return days;
		List<Bar> out = new ArrayList<>();
		Bar b = null;
		long key = -1;
		for (Bar x : days) {
			LocalDate ld = LocalDate.parse(String.valueOf(x.date / 10000), DateTimeFormatter.BASIC_ISO_DATE);
			long k = kType == 0x27 ? ld.toEpochDay() - ld.getDayOfWeek().getValue() : x.date / 1000000;
			if (b == null || k != key) {
				if (b != null) out.add(b);
				b = new Bar();
				b.open = x.open; b.high = x.high; b.low = x.low;
				key = k;
			}
			b.high = Math.max(b.high, x.high);
			b.low = Math.min(b.low, x.low);
			b.close = x.close;
			b.vol += x.vol;
			b.date = x.date;
		}
		if (b != null) out.add(b);
		return out;
	}

	/** The minute points of a past day, drawn through the daily bar: open, the nearer extreme, the other, close. */
	public long[][] historyMinutes(Day d, int yyyymmdd) {
		if (yyyymmdd == date) return new long[][] { d.mPrice, d.mAvg, d.mVol, d.mRdp };
		Bar bar = null;
		for (Bar b : d.s.bars) if (b.date / 10000 == yyyymmdd) bar = b;
		if (bar == null) return new long[][] { {}, {}, {}, {} };
		long[] knots = bar.close >= bar.open ? new long[] { bar.open, bar.low, bar.high, bar.close }
				: new long[] { bar.open, bar.high, bar.low, bar.close };
		int n = 242;
		long[] p = new long[n], a = new long[n], v = new long[n], r = new long[n];
		long sum = 0;
		for (int i = 0; i < n; i++) {
			double x = i * 3.0 / (n - 1);
			int seg = Math.min(2, (int) x);
			p[i] = Math.round(knots[seg] + (knots[seg + 1] - knots[seg]) * (x - seg));
			sum += p[i];
			a[i] = sum / (i + 1);
			v[i] = bar.vol / n;
			r[i] = i > 0 ? p[i] - p[i - 1] : 0;
		}
		return new long[][] { p, a, v, r };
	}

	// ------------------------------------------------------------------ fields

	/** The value of a quote field (see dataStructure.StockInfo for the field numbers and scales). */
	public long field(Day d, int f) {
		Inst s = d.s;
		if (f >= 12 && f <= 31) return level(s, (f - 12) / 5, (f - 12) % 5);
		if (f >= 400 && f <= 419) return level(s, (f - 400) / 5, (f - 400) % 5 + 5);
		List<Bar> days;
		switch (f) {
		case 2: return date;
		case 3: return d.time;
		case 4: return s.pre;
		case 5: return d.open;
		case 6: return d.high;
		case 7: return d.low;
		case 8: return d.cur;
		case 9: return d.vol;
		case 10: return d.lastVol;
		case 11: return d.amount;
		case 32: return d.outVol;
		case 33: { // 量比: volume per minute today over the 5-day average per minute
			long avg = avgVol(d, 5);
			int minutes = Math.max(1, d.mPrice.length - 1);
			return avg == 0 ? 0 : d.vol * 240L * SCALE / minutes / avg;
		}
		case 34: return s.pre == 0 ? 0 : (d.cur - s.pre) * 10000 / s.pre;
		case 35: return d.cur - s.pre;
		case 36: {
			int n = d.mPrice.length;
			long p5 = n > 5 ? d.mPrice[n - 6] : s.pre;
			return p5 == 0 ? 0 : (d.cur - p5) * 10000 / p5;
		}
		case 37: return s.num("float") == 0 ? 0 : Math.round(d.vol * 10000 / s.num("float"));
		case 38: case 39: {
			long b = 0, a = 0;
			for (int i = 0; i < 5; i++) { b += level(s, 1, i); a += level(s, 3, i); }
			if (f == 39) return Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, (b - a) * 100)); // 手*10000
			return a + b == 0 ? 0 : (b - a) * 10000 / (a + b);
		}
		case 40: return s.num("eps") <= 0 ? 0 : Math.round(d.cur / s.num("eps"));
		case 41: return s.pre == 0 ? 0 : (d.high - d.low) * 10000 / s.pre;
		case 42: return d.mAvg.length > 0 ? d.mAvg[d.mAvg.length - 1] : d.cur;
		case 43: return avgVol(d, 5);
		case 2000: return weekEndPre(d);
		case 2001: case 2021: return d.cur - weekEndPre(d);
		case 2002: days = thisWeek(d); return days.isEmpty() ? 0 : days.get(0).open;
		case 2003: {
			long v = 0;
			for (Bar b : thisWeek(d)) v += b.vol;
			return s.num("float") == 0 ? 0 : Math.round(v * 10000 / s.num("float"));
		}
		case 2010: case 2011: {
			days = dailyBars(d);
			int n = 0;
			for (int i = Math.max(1, days.size() - 10); i < days.size(); i++) {
				long c = days.get(i).close - days.get(i - 1).close;
				if (f == 2010 ? c > 0 : c < 0) n++;
			}
			return n;
		}
		case 2020: { // 周增减量, in hands
			List<Bar> w = kBars(d, 0x27);
			return w.size() < 2 ? 0 : (w.get(w.size() - 1).vol - w.get(w.size() - 2).vol) / 100;
		}
		case 2031: return s.news.size();
		case 2041: case 2042: {
			days = dailyBars(d);
			int back = f == 2041 ? 5 : 10;
			if (days.size() <= back) return 0;
			long c = days.get(days.size() - 1 - back).close;
			return (d.cur - c) * 10000 / c;
		}
		case 2043: return d.cur;
		default: return 0;
		}
	}

	/** group 0 bid price, 1 bid volume, 2 ask price, 3 ask volume; level 0..9. */
	static long level(Inst s, int group, int level) {
		Level l = (group < 2 ? s.bid : s.ask)[level];
		return l == null ? 0 : group % 2 == 0 ? l.price : l.vol;
	}

	private long avgVol(Day d, int n) {
		List<Bar> bars = new ArrayList<>();
		for (Bar b : d.s.bars) if (b.date / 10000 < date) bars.add(b);
		if (bars.isEmpty()) return 0;
		long v = 0;
		int k = Math.min(n, bars.size());
		for (int i = bars.size() - k; i < bars.size(); i++) v += bars.get(i).vol;
		return v / k;
	}

	private List<Bar> thisWeek(Day d) {
		List<Bar> w = kBars(d, 0x27), days = dailyBars(d), out = new ArrayList<>();
		if (w.isEmpty()) return out;
		int n = days.size();
		// the last week bar's days are the trailing days after the previous week's last date
		long from = w.size() > 1 ? w.get(w.size() - 2).date : 0;
		for (int i = 0; i < n; i++) if (days.get(i).date > from) out.add(days.get(i));
		return out;
	}

	private long weekEndPre(Day d) {
		List<Bar> w = kBars(d, 0x27);
		return w.size() > 1 ? w.get(w.size() - 2).close : d.s.pre;
	}

	// ------------------------------------------------------------------ groups

	public boolean in(Group g, Inst s) {
		for (Map.Entry<String, String> e : g.filter.entrySet()) {
			List<String> vals = Arrays.asList(e.getValue().split(","));
			switch (e.getKey()) {
			case "type": if (!vals.contains(String.valueOf(s.type))) return false; break;
			case "market": if (!vals.contains(String.valueOf(s.market))) return false; break;
			case "list": if (!vals.contains(s.code)) return false; break;
			case "code": if (vals.stream().noneMatch(s.code::startsWith)) return false; break;
			default: throw new IllegalArgumentException("unknown filter " + e.getKey());
			}
		}
		return true;
	}

	public List<Inst> members(Group g) {
		List<Inst> out = new ArrayList<>();
		if (g != null) for (Inst s : insts.values()) if (in(g, s)) out.add(s);
		return out;
	}

	public Group board(long id) {
		for (Group g : boards) if (g.id == id) return g;
		return null;
	}

	/** A selection model's rule: every "FIELD op VALUE" (op <, <=, >, >=, =) holds. */
	public boolean matches(Model m, Day d) {
		for (String[] c : m.where) {
			long v = field(d, Integer.parseInt(c[0])), x = Long.parseLong(c[2]);
			boolean ok;
			switch (c[1]) {
			case "<": ok = v < x; break;
			case "<=": ok = v <= x; break;
			case ">": ok = v > x; break;
			case ">=": ok = v >= x; break;
			default: ok = v == x;
			}
			if (!ok) return false;
		}
		return true;
	}

	// ------------------------------------------------------------------ code list

	/** One code-list entry as of a version. */
	public static class Entry { public int op = 1, market, type; public String code, name, py; }

	/** The code list as of a version (stock lines with since=V count from V; was=NAME/PY@V names before V). */
	public List<Entry> codeList(int version) {
		List<Entry> out = new ArrayList<>();
		for (Inst s : insts.values()) {
			if (since(s) > version) continue;
			Entry e = entry(s);
			String was = s.kv.get("was");
			if (was != null && Integer.parseInt(was.split("@")[1]) > version) {
				e.name = was.split("@")[0].split("/")[0];
				e.py = was.split("@")[0].split("/")[1];
			}
			out.add(e);
		}
		for (Delisted d : delisted) {
			if (d.version <= version) continue;
			Entry e = new Entry();
			e.market = d.market; e.type = d.type; e.code = d.code; e.name = d.name; e.py = d.py;
			out.add(e);
		}
		return out;
	}

	/** The changes from a client's version to the current one: op 1 add, 2 change, 3 delete. */
	public List<Entry> codeUpdate(int clientVersion) {
		List<Entry> out = new ArrayList<>();
		if (clientVersion >= codeVersion) return out;
		for (Inst s : insts.values()) {
			String was = s.kv.get("was");
			if (since(s) > clientVersion) out.add(entry(s));
			else if (was != null && Integer.parseInt(was.split("@")[1]) > clientVersion) {
				Entry e = entry(s);
				e.op = 2;
				out.add(e);
			}
		}
		for (Delisted d : delisted) {
			if (d.version <= clientVersion) continue;
			Entry e = new Entry();
			e.op = 3; e.market = d.market; e.type = d.type; e.code = d.code; e.name = d.name; e.py = d.py;
			out.add(e);
		}
		return out;
	}

	private static int since(Inst s) { return s.kv.containsKey("since") ? Integer.parseInt(s.kv.get("since")) : 1; }

	private static Entry entry(Inst s) {
		Entry e = new Entry();
		e.market = s.market; e.type = s.type; e.code = s.code; e.name = s.name; e.py = s.py;
		return e;
	}
}
