/*
 * Stand-in for the broker's trade server (version control <Trade> = /trade): a small broker speaking the app's
 * trade protocol (TradeProtocol). Its accounts, securities, funds and bookings come from the editable data file
 * stubs/data/accounts.txt (read at the first request and by reset()); every answer is computed from that state as
 * it changes: login with the auth code (39, 07), quotes and limits (31, 32), orders that fill at the stand-in
 * market's price (QuoteStub.price, else the previous close) when the limit reaches it or stay open (01), cancel
 * (21, 02), entrust / turnover / fund-flow / allocation queries by date and page (05, 06, 11, 09), funds and
 * holdings (20, 03), bank transfers and their flow (12, 13, 33), sub-accounts (49, 50, 51), password change (08),
 * open-end funds (41-48, 55), exchange money funds (31/32/01 with sides F7/F8), cash bookings (26, 25, 24),
 * the delisting check and risk-agreement signing (23, s1).
 * A session (the head's SessionID) is issued by the first request and bound to the account at login.
 * Tests call reset() to start from the data file again. MarginStub (/rzrq) reuses answer() and the state.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import stubs.TradeProtocol.Reply;
import stubs.TradeProtocol.Request;

public class TradeStub {

	/** One line of the data file: a kind and its fields. */
	public static List<String[]> lines = new ArrayList<>();
	public static final Map<String, Account> accounts = new LinkedHashMap<>();
	public static final Map<String, String[]> securities = new LinkedHashMap<>(), funds = new LinkedHashMap<>();
	public static final Map<String, String> companies = new LinkedHashMap<>();
	public static final Map<String, Session> sessions = new HashMap<>();
	static int nextOrder;
	static final Random random = new Random();

	public static class Session {
		public String id, authCode;
		public int pageSize = 15;
		/** The account logged in on /trade; credit: the one logged in on /rzrq (MarginStub). */
		public Account account, credit;
	}

	public static class Position {
		public String code;
		public long qty, avail;
		public double cost;
	}

	public static class Order {
		public String no, date, time, code, side, holder, status;
		public double price;
		public long qty, filled;
	}

	public static class FundOrder {
		public String no, date, code, dst, side, status;
		public double amount;
	}

	public static class Account {
		public String id, password, name, signed, notice;
		/** Shareholder codes by market (沪A, 深A, ...). */
		public final Map<String, String> holders = new LinkedHashMap<>();
		public double cash, frozen;
		public final Map<String, Position> positions = new LinkedHashMap<>();
		public final List<Order> orders = new ArrayList<>();
		/** 成交: date, time, code, name, side, price, qty, amount, no. */
		public final List<String[]> trades = new ArrayList<>();
		/** 资金流水: date, business, amount, balance, note. */
		public final List<String[]> flows = new ArrayList<>();
		/** bank lines of the data file (mutable: the balance is field 9). */
		public final List<String[]> banks = new ArrayList<>();
		/** 转账流水: date, time, bank, business, amount, state, bank code. */
		public final List<String[]> bankFlows = new ArrayList<>();
		/** 辅助资金账户: account, name, currency, balance, password. */
		public final List<String[]> subs = new ArrayList<>();
		/** fund code -> shares, available shares, dividend method. */
		public final Map<String, double[]> fundHoldings = new LinkedHashMap<>();
		public final List<FundOrder> fundOrders = new ArrayList<>();
		/** 预约: code, name, date, amount. */
		public final List<String[]> bookings = new ArrayList<>();

		/** The market (沪A ...) of one of this account's shareholder codes, or null. */
		public String marketOf(String holder) {
			for (Map.Entry<String, String> e : holders.entrySet()) if (e.getValue().equals(holder)) return e.getKey();
			return null;
		}
	}

	static void register() {
		StubServer.context("/trade", TradeStub::handle);
	}

	static void handle(HttpExchange ex) throws IOException {
		Request r = TradeProtocol.parse(StubServer.readAll(ex.getRequestBody()));
		Session s = session(r);
		Reply rep = answer(r, s, s.account);
		StubServer.reply(ex, "application/octet-stream", TradeProtocol.pack(r, s.id, rep));
	}

	/** Reloads the data file: the broker as it starts. */
	public static synchronized void reset() {
		lines = read("accounts.txt");
		accounts.clear();
		securities.clear();
		funds.clear();
		companies.clear();
		sessions.clear();
		nextOrder = 1001;
		for (String[] f : lines) {
			switch (f[0]) {
			case "account": {
				Account a = account(new Account(), f);
				a.cash = Double.parseDouble(f[5]);
				a.signed = f[6];
				a.notice = f[7];
				accounts.put(a.id, a);
				break;
			}
			case "security": securities.put(f[1], f); break;
			case "fund": funds.put(f[1], f); break;
			case "company": companies.put(f[1], f[2]); break;
			default:
			}
		}
		for (String[] f : lines) {
			Account a = accounts.get(f.length > 1 ? f[1] : "");
			if (a == null) continue;
			switch (f[0]) {
			case "holding": hold(a, f); break;
			case "bank": a.banks.add(f.clone()); break;
			case "subaccount": a.subs.add(new String[] { f[2], f[3], f[4], f[5], f[6] }); break;
			case "fundholding": {
				double shares = Double.parseDouble(f[3]);
				a.fundHoldings.put(f[2], new double[] { shares, shares, Double.parseDouble(f[4]) });
				break;
			}
			case "fundorder": {
				FundOrder o = new FundOrder();
				o.no = f[2];
				o.date = f[3];
				o.code = f[4];
				o.dst = "";
				o.side = f[5];
				o.amount = Double.parseDouble(f[6]);
				o.status = f[7];
				a.fundOrders.add(o);
				break;
			}
			case "booking": a.bookings.add(new String[] { f[2], f[3], f[4], f[5] }); break;
			default:
			}
		}
	}

	/** The lines of a data file in stubs/data but blank ones and comments, split at "|" (this one's and MarginStub's). */
	static List<String[]> read(String name) {
		List<String[]> l = new ArrayList<>();
		try {
			for (String line : Files.readAllLines(new File(StubServer.dataDir(), name).toPath(), StandardCharsets.UTF_8))
				if (!line.trim().isEmpty() && !line.startsWith("#")) l.add(line.split("\\|", -1));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return l;
	}

	/** Fields 1-4 of an account line (also a credit line of MarginStub): id, password, name, market:holder,... */
	static <A extends Account> A account(A a, String[] f) {
		a.id = f[1];
		a.password = f[2];
		a.name = f[3];
		for (String h : f[4].split(",")) a.holders.put(h.split(":")[0], h.split(":")[1]);
		return a;
	}

	/** A holding line (also a creditholding line): code, quantity (all available), cost. */
	static void hold(Account a, String[] f) {
		Position p = new Position();
		p.code = f[2];
		p.qty = p.avail = Long.parseLong(f[3]);
		p.cost = Double.parseDouble(f[4]);
		a.positions.put(p.code, p);
	}

	/** The lines of a kind in the data file. */
	public static List<String[]> lines(String kind) {
		List<String[]> l = new ArrayList<>();
		for (String[] f : lines) if (f[0].equals(kind)) l.add(f);
		return l;
	}

	/** The session of a request: the one its SessionID names, else a new one. */
	public static synchronized Session session(Request r) {
		if (accounts.isEmpty()) reset();
		Session s = sessions.get(r.sessionId);
		if (s == null) {
			s = new Session();
			s.id = String.format("%016d", (random.nextLong() & Long.MAX_VALUE) % 10000000000000000L);
			sessions.put(s.id, s);
		}
		int size = TradeProtocol.pageSize(r);
		if (size > 0) s.pageSize = size;
		return s;
	}

	/** Answers one request for account a (null before login) of session s. */
	public static synchronized Reply answer(Request r, Session s, Account a) {
		String tc = r.transCode;
		if (tc.equals("39")) {
			s.authCode = String.format("%04d", random.nextInt(10000));
			return Reply.table("", "验证码").row(s.authCode);
		}
		if (tc.equals("07")) return login(r, s);
		if (a == null) return new Reply("9001", "您尚未登录或登录已超时，请重新登录");
		String pwd = tc.equals("13") ? a.password : r.field(2);
		if (!tc.equals("08") && !pwd.equals(a.password)) return new Reply("1001", "交易密码错误");
		Reply rep;
		switch (tc) {
		case "31": case "32": rep = quote(r, a, tc.equals("31")); break;
		case "01": rep = order(r, a); break;
		case "21": rep = orders(a, true); break;
		case "05": rep = between(orders(a, false), r.field(4), r.field(5)); break;
		case "02": rep = cancel(a, r.field(3)); break;
		case "06": rep = between(table(a.trades, "成交日期", "成交时间", "证券代码", "证券名称", "买卖标志", "成交价格", "成交数量", "成交金额", "成交编号"), r.field(4), r.field(5)); break;
		case "11": rep = between(table(a.flows, "日期", "业务名称", "发生金额", "资金余额", "备注"), r.field(3), r.field(4)); break;
		case "09": rep = between(allocations(a), r.field(3), r.field(4)); break;
		case "20": rep = funds(a); break;
		case "03": rep = holdings(a); break;
		case "12": rep = banks(a); break;
		case "13": rep = transfer(r, a); break;
		case "33": rep = bankFlows(r, a); break;
		case "49": rep = subAccounts(a); break;
		case "50": rep = subTransfer(a, r.field(3), r.field(4), r.field(5), r.field(8)); break;
		case "51": rep = centralize(a, r.field(4), r.field(6)); break;
		case "08": rep = changePassword(a, r.field(2), r.field(3)); break;
		case "41": rep = fundCompanies(); break;
		case "42": rep = fundProducts(r.field(3), r.field(5)); break;
		case "43": rep = fundOrder(r, a); break;
		case "44": rep = fundCancel(a, r.field(4), r.field(5)); break;
		case "45": rep = fundHoldings(a, r.field(4)); break;
		case "46": rep = between(fundOrders(a, r.field(3).equals("1") ? "已报" : null), r.field(4), r.field(5)); break;
		case "47": rep = between(fundOrders(a, "已确认"), r.field(3), r.field(4)); break;
		case "48": rep = dividend(a, r.field(4), r.field(5)); break;
		case "55": rep = fundAccounts(a); break;
		case "23": rep = delisting(a, r.field(5), r.field(7)); break;
		case "s1": rep = sign(a, r.field(4)); break;
		case "26": rep = reserveDates(); break;
		case "25": rep = table(a.bookings, "产品代码", "产品名称", "预约日期", "预约金额"); break;
		case "24": rep = reserve(a, r.field(3), r.field(4), r.field(5), r.field(6)); break;
		default: return new Reply("9002", "不支持的业务：" + tc);
		}
		return rep.page(r, s.pageSize);
	}

	// ---- login ----

	static Reply login(Request r, Session s) {
		String type = r.field(0), user = r.field(1);
		Account a = null;
		for (Account x : accounts.values()) {
			if (type.equals("0") ? x.id.equals(user) : user.equals(x.holders.get(new String[] { "", "沪A", "深A", "沪B", "深B" }[Integer.parseInt(type) % 5])))
				a = x;
		}
		if (r.field(3).equals("3")) return new Reply("1004", "该账户未开通动态令牌");
		if (r.field(3).equals("2") && (s.authCode == null || !s.authCode.equals(r.field(4)))) return new Reply("1003", "验证码错误");
		s.authCode = null;
		if (a == null) return new Reply("1002", "账号不存在");
		if (!a.password.equals(r.field(2))) return new Reply("1001", "交易密码错误");
		s.account = a;
		return loginTable(a);
	}

	/** The login reply: 资金账号, the shareholder codes by market, 股东名称, 签约服务, 弹出公告. */
	public static Reply loginTable(Account a) {
		List<String> t = new ArrayList<>(), v = new ArrayList<>();
		t.add("资金账号");
		v.add(a.id);
		t.addAll(a.holders.keySet());
		v.addAll(a.holders.values());
		t.add("股东名称");
		v.add(a.name);
		t.add("签约服务");
		v.add(a.signed);
		t.add("弹出公告");
		v.add(a.notice);
		return Reply.table("登录成功", t.toArray(new String[0])).row(v.toArray());
	}

	// ---- market ----

	/** The stand-in market's current price of a security: QuoteStub.price when it knows the code, else the previous close. */
	public static double price(String code) {
		double p = QuoteStub.price(code);
		return p > 0 ? p : Double.parseDouble(securities.get(code)[4]);
	}

	static String money(double v) {
		return String.format("%.2f", v);
	}

	static double round(double v) {
		return Math.round(v * 100) / 100.0;
	}

	static String today() {
		return new SimpleDateFormat("yyyyMMdd").format(new Date());
	}

	static String now() {
		return new SimpleDateFormat("HH:mm:ss").format(new Date());
	}

	/** 市场代码 of a market name: 沪A 1, 深A 2, 沪B 3, 深B 4. */
	static int marketCode(String market) {
		return List.of("沪A", "深A", "沪B", "深B").indexOf(market) + 1;
	}

	static boolean moneyFund(String[] sec) {
		return sec[5].equals("money");
	}

	/** 31 (buy) / 32 (sell): the quote, limits and the quantity one may buy or sell. */
	static Reply quote(Request r, Account a, boolean buy) {
		String[] sec = securities.get(r.field(3));
		if (sec == null) return new Reply("1010", "证券代码不存在");
		double p = price(sec[1]), pre = Double.parseDouble(sec[4]);
		double at = p;
		try {
			at = Double.parseDouble(r.field(5));
		} catch (NumberFormatException e) {
			// no price typed: the market's
		}
		Position pos = a.positions.get(sec[1]);
		long canBuy = at <= 0 ? 0 : moneyFund(sec) ? (long) a.cash : (long) (a.cash / at) / 100 * 100;
		Reply rep = Reply.table("", "股票代码", "股票名称", "市场代码", "市场类别", "卖1价", "卖2价", "卖3价", "卖1量", "卖2量", "卖3量",
				"买1价", "买2价", "买3价", "买1量", "买2量", "买3量", "最近价格", "当前价", "昨收盘", "涨幅", "涨停", "跌停",
				buy ? "可买数量" : "可用股数", "可用资金");
		return rep.row(sec[1], sec[2], marketCode(sec[3]), sec[3], money(p), money(p + 0.01), money(p + 0.02), 120, 350, 800,
				money(p - 0.01), money(p - 0.02), money(p - 0.03), 200, 460, 900, money(p), money(p), money(pre),
				String.format("%.2f%%", (p - pre) / pre * 100), money(pre * 1.1), money(pre * 0.9),
				buy ? canBuy : pos == null ? 0 : pos.avail, money(a.cash));
	}

	/** 01: an order. Stock orders fill at the market price when the limit reaches it, else stay open; F7/F8 buy / redeem a money fund at 1.00. */
	static Reply order(Request r, Account a) {
		String holder = r.field(1), side = r.field(4);
		String[] sec = securities.get(r.field(3));
		if (sec == null) return new Reply("1010", "证券代码不存在");
		if (!sec[3].equals(a.marketOf(holder))) return new Reply("1011", "股东代码与证券市场不符");
		long qty;
		double limit;
		try {
			qty = Long.parseLong(r.field(5));
			limit = Double.parseDouble(r.field(6));
		} catch (NumberFormatException e) {
			return new Reply("1012", "委托数量或价格错误");
		}
		boolean buy = side.equals("0") || side.equals("F7");
		Position pos = a.positions.get(sec[1]);
		if (qty <= 0) return new Reply("1012", "委托数量错误");
		Order o = new Order();
		o.no = String.valueOf(nextOrder++);
		o.date = today();
		o.time = now();
		o.code = sec[1];
		o.side = side.equals("0") ? "买入" : side.equals("1") ? "卖出" : buy ? "申购" : "赎回";
		o.holder = holder;
		o.qty = qty;
		if (side.startsWith("F")) {
			if (!moneyFund(sec)) return new Reply("1013", "该证券不是场内货币基金");
			if (buy ? qty > a.cash : pos == null || qty > pos.avail) return new Reply("1014", buy ? "可用资金不足" : "可用份额不足");
			if (!buy) pos.avail -= qty;
			o.price = 1.0;
			fill(a, o, 1.0);
			return Reply.table(o.side + "委托成功", "委托编号").row(o.no);
		}
		double p = price(sec[1]), pre = Double.parseDouble(sec[4]);
		boolean market = !r.field(7).equals("0");
		if (qty % 100 != 0 && buy) return new Reply("1015", "买入数量必须为100股的整数倍");
		if (!market && (limit > round(pre * 1.1) || limit < round(pre * 0.9))) return new Reply("1016", "委托价格超出涨跌停限制");
		o.price = market ? p : limit;
		if (buy && o.price * qty > a.cash) return new Reply("1017", "可用资金不足");
		if (!buy && (pos == null || qty > pos.avail)) return new Reply("1018", "可用股数不足");
		a.orders.add(o);
		if (!buy) pos.avail -= qty;
		if (market || (buy ? limit >= p : limit <= p)) {
			fill(a, o, p);
		} else {
			o.status = "未成交";
			if (buy) {
				a.cash = round(a.cash - o.price * qty);
				a.frozen = round(a.frozen + o.price * qty);
			}
		}
		return Reply.table("委托成功", "委托编号").row(o.no);
	}

	/** Fills order o at price p: moves cash and shares, records the trade and the fund flow. */
	static void fill(Account a, Order o, double p) {
		if (!a.orders.contains(o)) a.orders.add(o);
		boolean buy = o.side.equals("买入") || o.side.equals("申购");
		double amount = round(p * o.qty);
		Position pos = position(a, o.code);
		if (buy) {
			pos.cost = (pos.cost * pos.qty + amount) / (pos.qty + o.qty);
			pos.qty += o.qty;
			pos.avail += o.qty;
			a.cash = round(a.cash - amount);
		} else {
			pos.qty -= o.qty;
			if (pos.qty == 0) a.positions.remove(o.code);
			a.cash = round(a.cash + amount);
		}
		o.filled = o.qty;
		o.status = "已成交";
		String name = securities.get(o.code)[2];
		a.trades.add(new String[] { today(), now(), o.code, name, o.side, money(p), String.valueOf(o.qty), money(amount), "C" + o.no });
		flow(a, "证券" + o.side, buy ? -amount : amount, name);
	}

	/** The account's position in a code, a new empty one if it holds none. */
	static Position position(Account a, String code) {
		Position pos = a.positions.get(code);
		if (pos == null) {
			pos = new Position();
			pos.code = code;
			a.positions.put(code, pos);
		}
		return pos;
	}

	static void flow(Account a, String business, double amount, String note) {
		a.flows.add(new String[] { today(), business, money(amount), money(a.cash + a.frozen), note });
	}

	/** 21 (open orders only, cancellable) / 05 (all orders). */
	static Reply orders(Account a, boolean open) {
		Reply rep = open
				? Reply.table("", "委托序号", "证券代码", "证券名称", "买卖标志", "委托价格", "委托数量", "股东代码", "市场名称")
				: Reply.table("", "委托日期", "委托时间", "证券代码", "证券名称", "买卖标志", "委托价格", "委托数量", "成交数量", "委托状态", "委托序号");
		for (Order o : a.orders) {
			String name = securities.get(o.code)[2];
			if (open && o.status.equals("未成交"))
				rep.row(o.no, o.code, name, o.side, money(o.price), o.qty, o.holder, securities.get(o.code)[3]);
			else if (!open)
				rep.row(o.date, o.time, o.code, name, o.side, money(o.price), o.qty, o.filled, o.status, o.no);
		}
		return rep;
	}

	/** 02: cancels an open order and gives back what it froze. */
	static Reply cancel(Account a, String no) {
		for (Order o : a.orders) {
			if (!o.no.equals(no)) continue;
			if (!o.status.equals("未成交")) return new Reply("1020", "该委托已" + o.status + "，不能撤单");
			o.status = "已撤单";
			if (o.side.equals("买入")) {
				a.frozen = round(a.frozen - o.price * o.qty);
				a.cash = round(a.cash + o.price * o.qty);
			} else {
				a.positions.get(o.code).avail += o.qty;
			}
			return new Reply("0000", "撤单成功");
		}
		return new Reply("1021", "委托不存在");
	}

	static Reply table(List<String[]> rows, String... titles) {
		Reply rep = Reply.table("", titles);
		for (String[] row : rows) rep.row((Object[]) row);
		return rep;
	}

	/** Keeps the rows whose first column (a yyyyMMdd date) lies in [from, to]; empty bounds are open. */
	static Reply between(Reply rep, String from, String to) {
		for (int i = rep.rows.size() - 1; i > 0; i--) {
			String d = rep.rows.get(i)[0];
			if (!from.isEmpty() && d.compareTo(from) < 0 || !to.isEmpty() && d.compareTo(to) > 0) rep.rows.remove(i);
		}
		return rep;
	}

	static Reply allocations(Account a) {
		Reply rep = Reply.table("", "配号日期", "证券代码", "证券名称", "起始配号", "配号数量");
		for (String[] f : lines("allot")) if (f[1].equals(a.id)) rep.row(f[2], f[3], f[4], f[5], f[6]);
		return rep;
	}

	static double marketValue(Account a) {
		double v = 0;
		for (Position p : a.positions.values()) v += p.qty * price(p.code);
		return round(v);
	}

	/** 20: 资金查询. */
	static Reply funds(Account a) {
		double mv = marketValue(a);
		return Reply.table("", "币种", "资金余额", "可用资金", "冻结资金", "股票市值", "总资产")
				.row("人民币", money(a.cash + a.frozen), money(a.cash), money(a.frozen), money(mv), money(a.cash + a.frozen + mv));
	}

	/** 03: 持股查询. */
	static Reply holdings(Account a) {
		Reply rep = Reply.table("", "证券代码", "证券名称", "股票余额", "可用股数", "成本价", "当前价", "最新市值", "浮动盈亏", "股东代码", "市场名称");
		for (Position p : a.positions.values()) {
			String[] sec = securities.get(p.code);
			double now = price(p.code);
			rep.row(p.code, sec[2], p.qty, p.avail, String.format("%.3f", p.cost), money(now), money(now * p.qty),
					money((now - p.cost) * p.qty), a.holders.get(sec[3]), sec[3]);
		}
		return rep;
	}

	// ---- bank ----

	/** 12: the account's banks. bank line: bank|acct|code|name|bank account|currency|in pwd flag|out pwd flag|bank pwd|balance */
	static Reply banks(Account a) {
		Reply rep = Reply.table("", "银行代码", "银行名称", "银行账号", "币种", "转入密码", "转出密码", "密码标志", "资金账户");
		for (String[] b : a.banks) rep.row(b[2], b[3], b[4], b[5], b[6], b[7], b[6], a.id);
		return rep;
	}

	/** 13: bank (direction 1) to securities, or back (0); the password flags say which passwords are checked. */
	static Reply transfer(Request r, Account a) {
		String[] bank = null;
		for (String[] b : a.banks) if (b[2].equals(r.field(3)) && b[4].equals(r.field(4))) bank = b;
		if (bank == null) return new Reply("2001", "银行账号不存在");
		boolean in = r.field(5).equals("1");
		int flag = Integer.parseInt(in ? bank[6] : bank[7]);
		if ((flag & 1) != 0 && !r.field(2).equals(a.password)) return new Reply("2002", "资金密码错误");
		if ((flag & 2) != 0 && !r.field(6).equals(bank[8])) return new Reply("2003", "银行密码错误");
		double amount;
		try {
			amount = Double.parseDouble(r.field(7));
		} catch (NumberFormatException e) {
			return new Reply("2004", "转账金额错误");
		}
		double bankBalance = Double.parseDouble(bank[9]);
		if (amount <= 0 || amount > (in ? bankBalance : a.cash)) return new Reply("2005", in ? "银行余额不足" : "可取资金不足");
		bank[9] = money(bankBalance + (in ? -amount : amount));
		a.cash = round(a.cash + (in ? amount : -amount));
		String business = in ? "银行转证券" : "证券转银行";
		a.bankFlows.add(new String[] { today(), now(), bank[3], business, money(amount), "成功", bank[2] });
		flow(a, business, in ? amount : -amount, bank[3]);
		return new Reply("0000", "转账成功");
	}

	/** 33: the transfers with one bank, by date. */
	static Reply bankFlows(Request r, Account a) {
		Reply rep = Reply.table("", "日期", "时间", "银行名称", "业务类型", "发生金额", "状态");
		for (String[] f : a.bankFlows) if (f[6].equals(r.field(3))) rep.row(f[0], f[1], f[2], f[3], f[4], f[5]);
		return between(rep, r.field(6), r.field(7));
	}

	// ---- sub-accounts (多银行划转); the main account (主) holds the account's cash ----

	static Reply subAccounts(Account a) {
		Reply rep = Reply.table("", "资金账号", "账号名称", "账户类别", "币种", "当前余额", "可用金额");
		rep.row(a.id, a.name, "主", "0", money(a.cash + a.frozen), money(a.cash));
		for (String[] s : a.subs) rep.row(s[0], s[1], "辅", s[2], s[3], s[3]);
		return rep;
	}

	static String[] sub(Account a, String id) {
		for (String[] s : a.subs) if (s[0].equals(id)) return s;
		return null;
	}

	/** 50: moves money from one of the account's accounts to another (password of the account paying). */
	static Reply subTransfer(Account a, String out, String in, String pwd, String amountText) {
		String[] from = sub(a, out), to = sub(a, in);
		if (from == null && !out.equals(a.id) || to == null && !in.equals(a.id) || out.equals(in)) return new Reply("2010", "资金账号错误");
		if (!pwd.equals(from == null ? a.password : from[4])) return new Reply("2011", "资金账户密码错误");
		double amount = Double.parseDouble(amountText);
		double have = from == null ? a.cash : Double.parseDouble(from[3]);
		if (amount <= 0 || amount > have) return new Reply("2012", "可用金额不足");
		if (from == null) a.cash = round(a.cash - amount); else from[3] = money(have - amount);
		if (to == null) a.cash = round(a.cash + amount); else to[3] = money(Double.parseDouble(to[3]) + amount);
		flow(a, "资金调拨", from == null ? -amount : to == null ? amount : 0, out + "→" + in);
		return new Reply("0000", "资金转账成功");
	}

	/** 51: moves every sub-account's money of a currency to the main account. */
	static Reply centralize(Account a, String currency, String pwd) {
		if (!pwd.equals(a.password)) return new Reply("2011", "资金账户密码错误");
		double sum = 0;
		for (String[] s : a.subs) {
			if (!s[2].equals(currency)) continue;
			sum += Double.parseDouble(s[3]);
			s[3] = money(0);
		}
		a.cash = round(a.cash + sum);
		flow(a, "资金归集", sum, "");
		return new Reply("0000", "资金归集成功，共归集" + money(sum) + "元");
	}

	static Reply changePassword(Account a, String old, String pwd) {
		if (!old.equals(a.password)) return new Reply("1001", "原交易密码错误");
		if (pwd.length() < 6) return new Reply("1005", "新密码至少6位");
		a.password = pwd;
		return new Reply("0000", "密码修改成功");
	}

	// ---- open-end funds ----
	// fund line: fund|code|name|company|NAV|state|minimum subscription|minimum holding|risk (高/低)

	static Reply fundCompanies() {
		Reply rep = Reply.table("", "公司代码", "公司名称");
		companies.forEach((k, v) -> rep.row(k, v));
		return rep;
	}

	static Reply fundProducts(String company, String code) {
		Reply rep = Reply.table("", "基金代码", "基金名称", "公司代码", "基金净值", "基金状态", "个人最低认购金额", "最低持有份额");
		for (String[] f : funds.values())
			if (code.isEmpty() ? company.isEmpty() || f[3].equals(company) : f[1].equals(code)) rep.row(f[1], f[2], f[3], f[4], f[5], f[6], f[7]);
		if (!code.isEmpty() && rep.count() == 0) return new Reply("3001", "基金代码不存在");
		return rep;
	}

	/** 43: 认购 (0) / 申购 (1) by amount, 赎回 (2) / 转换 (3) by shares; the order waits for the fund's confirmation and can be cancelled meanwhile. */
	static Reply fundOrder(Request r, Account a) {
		String side = r.field(3), code = r.field(5), dst = r.field(6);
		String[] f = funds.get(code);
		if (f == null) return new Reply("3001", "基金代码不存在");
		double amount;
		try {
			amount = Double.parseDouble(r.field(7));
		} catch (NumberFormatException e) {
			return new Reply("3002", "委托数量错误");
		}
		if (amount <= 0) return new Reply("3002", "委托数量错误");
		double[] h = a.fundHoldings.get(code);
		if (side.equals("0") || side.equals("1")) {
			if (!f[5].equals(side.equals("0") ? "认购期" : "正常")) return new Reply("3003", "该基金当前不能" + (side.equals("0") ? "认购" : "申购"));
			if (amount < Double.parseDouble(f[6])) return new Reply("3004", "低于个人最低认购金额" + f[6] + "元");
			if (amount > a.cash) return new Reply("3005", "可用资金不足");
			if (f[8].equals("高") && !r.field(9).equals("1")) return new Reply("6013", "该基金风险等级较高，超出您的风险承受能力，是否继续？");
			a.cash = round(a.cash - amount);
			a.frozen = round(a.frozen + amount);
		} else {
			if (h == null || amount > h[1]) return new Reply("3006", "可用份额不足");
			if (side.equals("3")) {
				String[] to = funds.get(dst);
				if (to == null || !to[3].equals(f[3]) || dst.equals(code)) return new Reply("3007", "不能转换为该基金");
				if (to[8].equals("高") && !r.field(9).equals("1")) return new Reply("6013", "转入基金风险等级较高，超出您的风险承受能力，是否继续？");
			}
			h[1] -= amount;
		}
		FundOrder o = new FundOrder();
		o.no = String.valueOf(nextOrder++);
		o.date = today();
		o.code = code;
		o.dst = dst;
		o.side = side;
		o.amount = amount;
		o.status = "已报";
		a.fundOrders.add(o);
		return Reply.table(new String[] { "认购", "申购", "赎回", "转换" }[Integer.parseInt(side)] + "委托已提交", "委托编号").row(o.no);
	}

	/** 44: cancels a fund order that is not confirmed yet. */
	static Reply fundCancel(Account a, String code, String no) {
		for (FundOrder o : a.fundOrders) {
			if (!o.no.equals(no)) continue;
			if (!o.code.equals(code)) return new Reply("3013", "委托编号与基金代码不符");
			if (!o.status.equals("已报")) return new Reply("3010", "该委托" + o.status + "，不能撤单");
			o.status = "已撤";
			if (o.side.equals("0") || o.side.equals("1")) {
				a.cash = round(a.cash + o.amount);
				a.frozen = round(a.frozen - o.amount);
			} else {
				a.fundHoldings.get(o.code)[1] += o.amount;
			}
			return new Reply("0000", "撤单成功");
		}
		return new Reply("3011", "委托不存在");
	}

	/** 45: fund holdings (one fund when a code is given). */
	static Reply fundHoldings(Account a, String code) {
		Reply rep = Reply.table("", "基金代码", "基金名称", "基金公司代码", "基金净值", "基金份额", "可用份额", "市值", "分红方式");
		a.fundHoldings.forEach((c, h) -> {
			String[] f = funds.get(c);
			if (code.isEmpty() || c.equals(code))
				rep.row(c, f[2], f[3], f[4], money(h[0]), money(h[1]), money(h[0] * Double.parseDouble(f[4])), h[2] == 0 ? "红利转投" : "现金分红");
		});
		if (!code.isEmpty() && rep.count() == 0) return new Reply("3012", "您未持有该基金");
		return rep;
	}

	/** 46 (status null: all, "已报": cancellable) / 47 ("已确认"). */
	static Reply fundOrders(Account a, String status) {
		Reply rep = Reply.table("", "委托日期", "基金代码", "基金名称", "基金公司代码", "基金公司名称", "业务名称", "委托份额", "委托编号", "状态");
		for (FundOrder o : a.fundOrders) {
			String[] f = funds.get(o.code);
			if (status == null || status.equals(o.status))
				rep.row(o.date, o.code, f[2], f[3], companies.get(f[3]), new String[] { "认购", "申购", "赎回", "转换" }[Integer.parseInt(o.side)],
						money(o.amount), o.no, o.status);
		}
		return rep;
	}

	/** 48: dividend method (0 红利转投, 1 现金分红) of a fund held. */
	static Reply dividend(Account a, String code, String method) {
		double[] h = a.fundHoldings.get(code);
		if (h == null) return new Reply("3012", "您未持有该基金");
		h[2] = Double.parseDouble(method);
		return new Reply("0000", "分红方式已设置为" + (h[2] == 0 ? "红利转投" : "现金分红"));
	}

	static Reply fundAccounts(Account a) {
		Reply rep = Reply.table("", "基金公司代码", "基金公司名称", "基金账号", "开户日期", "状态");
		for (String[] f : lines("fundaccount")) if (f[1].equals(a.id)) rep.row(f[2], companies.get(f[2]), f[3], f[4], "正常");
		return rep;
	}

	// ---- delisting risk and agreements; security line: security|code|name|market|previous close|kind|status -/S/Z|delisting date|notice ----

	/** 23: queryType 1 checks one code, 0 the account's holdings; "1000" when none is at risk. */
	static Reply delisting(Account a, String code, String queryType) {
		Reply rep = Reply.table("", "证券代码", "市场类别", "证券名称", "状态", "退市日期", "提示信息", "剩余天数");
		for (String[] s : securities.values()) {
			if (s[6].equals("-") || !(queryType.equals("1") ? s[1].equals(code) : a.positions.containsKey(s[1]))) continue;
			long days = 0;
			try {
				days = (new SimpleDateFormat("yyyyMMdd").parse(s[7]).getTime() - new SimpleDateFormat("yyyyMMdd").parse(today()).getTime()) / 86400000L;
			} catch (java.text.ParseException e) {
				// no date: 0 days
			}
			rep.row(s[1], s[3], s[2], s[6], s[7], s[8], days);
		}
		return rep.count() == 0 ? new Reply("1000", "无退市风险证券") : rep;
	}

	/** s1: signs the risk agreement (JSGF 风险警示 -> "4:", TSZLB 退市整理 -> "3:"). */
	static Reply sign(Account a, String sub) {
		String mark = sub.equals("JSGF") ? "4:" : sub.equals("TSZLB") ? "3:" : null;
		if (mark == null) return new Reply("1030", "协议类别错误");
		if (!a.signed.contains(mark)) a.signed += mark;
		return new Reply("0000", "协议签署成功");
	}

	// ---- cash bookings (现金理财预约取款); product line: cashproduct|code|name ----

	/** 26: the next five working days. */
	static Reply reserveDates() {
		Reply rep = Reply.table("", "预约日期");
		java.util.Calendar c = java.util.Calendar.getInstance();
		while (rep.count() < 5) {
			c.add(java.util.Calendar.DAY_OF_MONTH, 1);
			int d = c.get(java.util.Calendar.DAY_OF_WEEK);
			if (d != java.util.Calendar.SATURDAY && d != java.util.Calendar.SUNDAY) rep.row(new SimpleDateFormat("yyyyMMdd").format(c.getTime()));
		}
		return rep;
	}

	/** 24: op 0 books, 1 changes the amount, 2 cancels the booking of a product on a date. */
	static Reply reserve(Account a, String op, String code, String date, String amountText) {
		String name = null;
		for (String[] p : lines("cashproduct")) if (p[1].equals(code)) name = p[2];
		if (name == null) return new Reply("4001", "产品代码不存在");
		String[] booking = null;
		for (String[] b : a.bookings) if (b[0].equals(code) && b[2].equals(date)) booking = b;
		if (op.equals("2")) {
			if (booking == null) return new Reply("4002", "预约不存在");
			a.bookings.remove(booking);
			return new Reply("0000", "预约已撤销");
		}
		double amount;
		try {
			amount = Double.parseDouble(amountText);
		} catch (NumberFormatException e) {
			return new Reply("4003", "预约金额错误");
		}
		if (amount <= 0 || amount > a.cash) return new Reply("4004", "预约金额超过可用资金");
		if (op.equals("0")) {
			if (booking != null) return new Reply("4005", "该日期已有预约");
			a.bookings.add(new String[] { code, name, date, money(amount) });
			return new Reply("0000", "预约取款成功");
		}
		if (booking == null) return new Reply("4002", "预约不存在");
		booking[3] = money(amount);
		return new Reply("0000", "预约修改成功");
	}
}
