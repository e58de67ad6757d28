/*
 * Stand-in for the fund, futures and global-index table service (version control <FundMarket> = /fund,
 * <TableInfo> = /tableinfo). Answers the app's FundData XML table (a <table> with <page>, <rowtitle> and
 * <row>s of <col>s), computed from stubs/data/funds.txt, which is read at every request:
 *   POST /fund       ctype=navlist&pagesize=N&fundtype=shangzheng|shenzheng|open|close|lof|etf[&pageno=P]
 *   POST /tableinfo  reskey=index[&pageno=P]                               (全球指数)
 *   POST /tableinfo  reskey=futures&shichang=dalian|shanghai|zhengzhou[&pageno=P]   (one row a product)
 *   POST /tableinfo  reskey=futures&shichang=M&code=PRODUCT[&pageno=P]             (that product's contracts)
 * Parameters may come in the body or the query. Pages are zero-based; prevpage/nextpage and the product rows'
 * action ("page::URL") are full links back to this service.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FundStub {
	static final String UP = "FF0000", DOWN = "00FF00", PLAIN = "FFFFFF", NAME = "FFFF00";

	static void register() {
		StubServer.context("/fund", FundStub::handle);
		StubServer.context("/tableinfo", FundStub::handle);
	}

	static void handle(HttpExchange ex) throws IOException {
		Map<String, String> p = new LinkedHashMap<>();
		parse(ex.getRequestURI().getRawQuery(), p);
		parse(new String(StubServer.readAll(ex.getRequestBody()), StandardCharsets.UTF_8), p);
		String host = ex.getRequestHeaders().getFirst("Host");
		String base = "http://" + (host != null ? host : StubServer.HOST + ":" + StubServer.HTTP_PORT) + ex.getRequestURI().getPath();
		Data d = Data.load();
		Table t;
		if (ex.getRequestURI().getPath().startsWith("/fund")) {
			t = funds(d, p.getOrDefault("fundtype", "open"));
		} else if ("futures".equals(p.get("reskey"))) {
			String market = p.getOrDefault("shichang", "");
			t = p.containsKey("code") ? contracts(d, market, p.get("code")) : products(d, market, base);
		} else {
			t = indexes(d);
		}
		int size = p.containsKey("pagesize") ? Integer.parseInt(p.get("pagesize")) : d.pageSize;
		int page = Integer.parseInt(p.getOrDefault("pageno", "0"));
		StubServer.reply(ex, "text/xml; charset=UTF-8", t.xml(size, page, d.refresh, base, p).getBytes(StandardCharsets.UTF_8));
	}

	static Table funds(Data d, String type) {
		Table t = new Table("基金名称", "基金代码", "单位净值", "累计净值", "涨跌", "增长率");
		for (String[] f : d.lines("fund")) {
			boolean in = type.equals("shangzheng") ? f[1].equals("sh") : type.equals("shenzheng") ? f[1].equals("sz") : f[0].equals(type);
			if (!in) continue;
			BigDecimal nav = new BigDecimal(f[4]), pre = new BigDecimal(f[6]);
			String c = color(nav, pre);
			t.row("", new String[] { f[3], NAME }, new String[] { f[2], PLAIN }, new String[] { f[4], c }, new String[] { f[5], PLAIN },
					new String[] { nav.subtract(pre).toPlainString(), c }, new String[] { percent(nav, pre), c });
		}
		return t;
	}

	static Table indexes(Data d) {
		Table t = new Table("指数名称", "最新", "涨跌", "涨跌幅", "地区");
		for (String[] f : d.lines("index")) {
			BigDecimal cur = new BigDecimal(f[2]), pre = new BigDecimal(f[3]);
			String c = color(cur, pre);
			t.row("", new String[] { f[0], NAME }, new String[] { f[2], c }, new String[] { cur.subtract(pre).toPlainString(), c },
					new String[] { percent(cur, pre), c }, new String[] { f[4], PLAIN });
		}
		return t;
	}

	/** One row a product of the market: its main (most traded) contract's price, the product's total volume and open interest. */
	static Table products(Data d, String market, String base) {
		Table t = new Table("品种", "主力合约", "最新价", "涨跌", "涨跌幅", "成交量", "持仓量");
		Map<String, List<String[]>> byProduct = new LinkedHashMap<>();
		for (String[] f : d.lines("futures")) {
			if (f[0].equals(market)) byProduct.computeIfAbsent(f[1], k -> new ArrayList<>()).add(f);
		}
		for (List<String[]> cs : byProduct.values()) {
			String[] main = cs.get(0);
			long vol = 0, oi = 0;
			for (String[] f : cs) {
				vol += Long.parseLong(f[6]);
				oi += Long.parseLong(f[7]);
				if (Long.parseLong(f[6]) > Long.parseLong(main[6])) main = f;
			}
			BigDecimal cur = new BigDecimal(main[4]), pre = new BigDecimal(main[5]);
			String c = color(cur, pre);
			t.row("page::" + base + "?reskey=futures&shichang=" + market + "&code=" + main[1], new String[] { main[2], NAME },
					new String[] { main[3], PLAIN }, new String[] { main[4], c }, new String[] { cur.subtract(pre).toPlainString(), c },
					new String[] { percent(cur, pre), c }, new String[] { String.valueOf(vol), PLAIN }, new String[] { String.valueOf(oi), PLAIN });
		}
		return t;
	}

	static Table contracts(Data d, String market, String product) {
		Table t = new Table("合约", "最新价", "涨跌", "涨跌幅", "成交量", "持仓量", "昨结算");
		for (String[] f : d.lines("futures")) {
			if (!f[0].equals(market) || !f[1].equals(product)) continue;
			BigDecimal cur = new BigDecimal(f[4]), pre = new BigDecimal(f[5]);
			String c = color(cur, pre);
			t.row("", new String[] { f[3], NAME }, new String[] { f[4], c }, new String[] { cur.subtract(pre).toPlainString(), c },
					new String[] { percent(cur, pre), c }, new String[] { f[6], PLAIN }, new String[] { f[7], PLAIN }, new String[] { f[5], PLAIN });
		}
		return t;
	}

	static String color(BigDecimal cur, BigDecimal pre) {
		int s = cur.compareTo(pre);
		return s > 0 ? UP : s < 0 ? DOWN : PLAIN;
	}

	static String percent(BigDecimal cur, BigDecimal pre) {
		return cur.subtract(pre).multiply(BigDecimal.valueOf(100)).divide(pre, 2, RoundingMode.HALF_UP).toPlainString() + "%";
	}

	static void parse(String s, Map<String, String> p) {
		if (s == null) return;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) p.put(kv.substring(0, i).trim(), java.net.URLDecoder.decode(kv.substring(i + 1).trim(), StandardCharsets.UTF_8));
		}
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
	}

	/** A table: head texts and rows of {text, colour} cells, each row with its action. */
	static class Table {
		final String[] head;
		final List<String> actions = new ArrayList<>();
		final List<String[][]> rows = new ArrayList<>();

		Table(String... head) {
			this.head = head;
		}

		void row(String action, String[]... cells) {
			actions.add(action);
			rows.add(cells);
		}

		/** The page of the rows (zero-based), with links to the neighbouring pages carrying the request's other parameters. */
		String xml(int size, int page, int refresh, String base, Map<String, String> req) {
			size = Math.max(1, size);
			int count = Math.max(1, (rows.size() + size - 1) / size);
			page = Math.max(0, Math.min(page, count - 1));
			int from = page * size, to = Math.min(rows.size(), from + size);
			StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
			b.append("<table selcolor=\"3C3C3C\" border=\"1\" bordercolor=\"5E5E5E\">\n");
			b.append("<page pagecount=\"").append(count).append("\" size=\"").append(to - from).append("\" curindex=\"").append(page)
					.append("\" refresh=\"").append(refresh).append("\" prevpage=\"").append(page > 0 ? esc(link(base, req, page - 1)) : "")
					.append("\" nextpage=\"").append(page < count - 1 ? esc(link(base, req, page + 1)) : "").append("\"/>\n");
			b.append("<rowtitle bgcolor=\"000000\">");
			for (int i = 0; i < head.length; i++) {
				b.append("<col text=\"").append(esc(head[i])).append("\" txtcolor=\"FFFFFF\" align=\"").append(i == 0 ? "left" : "right").append("\"/>");
			}
			b.append("</rowtitle>\n");
			for (int r = from; r < to; r++) {
				b.append("<row action=\"").append(esc(actions.get(r))).append("\">");
				for (String[] c : rows.get(r)) {
					b.append("<col text=\"").append(esc(c[0])).append("\" txtcolor=\"").append(c[1]).append("\"/>");
				}
				b.append("</row>\n");
			}
			return b.append("</table>\n").toString();
		}

		static String link(String base, Map<String, String> req, int page) {
			StringBuilder q = new StringBuilder();
			for (Map.Entry<String, String> e : req.entrySet()) {
				if (!e.getKey().equals("pageno")) q.append(q.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
			}
			return base + "?" + q + (q.length() > 0 ? "&" : "") + "pageno=" + page;
		}
	}

	/** stubs/data/funds.txt: records by kind (fields after the kind), and the settings. */
	static class Data {
		final Map<String, List<String[]>> records = new HashMap<>();
		int pageSize = 8, refresh = 30;

		static Data load() throws IOException {
			Data d = new Data();
			for (String line : Files.readAllLines(new File(StubServer.dataDir(), "funds.txt").toPath(), StandardCharsets.UTF_8)) {
				line = line.trim();
				if (line.isEmpty() || line.startsWith("#")) continue;
				String[] f = line.split("\\|", -1);
				String[] rest = new String[f.length - 1];
				System.arraycopy(f, 1, rest, 0, rest.length);
				if (f[0].equals("pagesize")) d.pageSize = Integer.parseInt(rest[0]);
				else if (f[0].equals("refresh")) d.refresh = Integer.parseInt(rest[0]);
				else d.records.computeIfAbsent(f[0], k -> new ArrayList<>()).add(rest);
			}
			return d;
		}

		List<String[]> lines(String kind) {
			return records.getOrDefault(kind, new ArrayList<>());
		}
	}
}
