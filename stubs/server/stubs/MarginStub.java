/*
 * Stand-in for the broker's margin (融资融券) trade server (version control <RzrqTrade> = /rzrq): the same broker as
 * TradeStub, the same protocol (TradeProtocol, PackType "M"), the same sessions, securities and prices. Its credit
 * accounts (cash, collateral holdings, financing and stock-lending contracts, quotas) come from the editable data
 * file stubs/data/margin.txt (read at the first margin request and by reset()); every answer is computed from that
 * state as it changes: login (67, with TradeStub's auth code 39); quotes with what each margin side may trade (31,
 * 32); margin orders (61: 融资买入 10, 融券卖出 21, 买券还券 22, 卖券还款 11 fill at the market price when the limit
 * reaches it, else stay open; 现券还券 23, 现金还款 12 and 担保品划入 1 / 划出 2 act at once); cancel (62, 19); contracts
 * (63), credit assets (64), orders (65), turnover (66), underlying and collateral lists (68, 72, 69), repayment info
 * (70), credit or normal-account holdings (71). The normal requests the margin screens reuse (01 担保品买卖, 03, 11,
 * 12, 13, 33, 08) are answered by TradeStub.answer for the credit account.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;

import static stubs.TradeStub.between;
import static stubs.TradeStub.flow;
import static stubs.TradeStub.marketCode;
import static stubs.TradeStub.money;
import static stubs.TradeStub.now;
import static stubs.TradeStub.position;
import static stubs.TradeStub.round;
import static stubs.TradeStub.table;
import static stubs.TradeStub.today;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubs.TradeProtocol.Reply;
import stubs.TradeProtocol.Request;
import stubs.TradeStub.Account;
import stubs.TradeStub.Order;
import stubs.TradeStub.Position;
import stubs.TradeStub.Session;

/**
 * Keeps every credit account, collateral ratio and underlying entry in static maps that load()
 * fills in two passes over the data lines: the first builds accounts and tables, and the second
 * attaches holdings, contracts and bank rows to accounts the first pass created. answer() and
 * reset() hold the TradeStub.class lock, so margin requests change this state one at a time.
 * answer() loads the data on first use, checks the session's credit account and the trade password
 * (not for codes 13 and 08), then dispatches by transaction code; the query replies that reach its
 * end are paged with the session's page size. Each pass through open() accrues interest on the
 * open contracts it returns and moves their accrual date to today, so financeDebt, margin and
 * capital include interest up to the current day. An order that fills settles at once in fill();
 * one left open holds cash or available shares until cancel() gives them back.
 */
public class MarginStub {
	public static final Map<String, Credit> credits = new LinkedHashMap<>();
	/** 担保证券: code -> 折算率. */
	public static final Map<String, Double> collateral = new LinkedHashMap<>();
	/** 标的证券: code -> {融资保证金比例, 融券保证金比例, 券源}. */
	public static final Map<String, double[]> underlying = new LinkedHashMap<>();
	static double financeRate, lendRate;
	static int nextOrder;

	/** A financing (融资) or stock-lending (融券) contract. */
	public static class Contract {
		public String no, date, kind, code, order = "", closed = "", from;
		public long qty, left;
		public double price, principal, interest, interestPaid;

		boolean open() {
			return closed.isEmpty();
		}
	}

	/** A credit account: a broker account with its normal account, quotas and contracts. */
	public static class Credit extends Account {
		public String normal;
		public double financeQuota, lendQuota;
		public final List<Contract> contracts = new ArrayList<>();
	}

	static void register() {
		StubServer.context("/rzrq", MarginStub::handle);
	}

	static void handle(HttpExchange ex) throws IOException {
		Request r = TradeProtocol.parse(StubServer.readAll(ex.getRequestBody()));
		Session s = TradeStub.session(r);
		Reply rep = answer(r, s);
		StubServer.reply(ex, "application/octet-stream", TradeProtocol.pack(r, s.id, rep));
	}

	/** Reloads both data files: the broker as it starts. */
	public static void reset() {
		synchronized (TradeStub.class) {
			TradeStub.reset();
			load();
		}
	}

	static void load() {
		List<String[]> lines = TradeStub.read("margin.txt");
		credits.clear();
		collateral.clear();
		underlying.clear();
		nextOrder = 6001;
		for (String[] f : lines) {
			switch (f[0]) {
			case "credit": {
				Credit a = TradeStub.account(new Credit(), f);
				a.normal = f[5];
				a.cash = Double.parseDouble(f[6]);
				a.financeQuota = Double.parseDouble(f[7]);
				a.lendQuota = Double.parseDouble(f[8]);
				a.notice = f[9];
				credits.put(a.id, a);
				break;
			}
			case "collateral": collateral.put(f[1], Double.parseDouble(f[2])); break;
			case "underlying": underlying.put(f[1], new double[] { Double.parseDouble(f[2]), Double.parseDouble(f[3]), Double.parseDouble(f[4]) }); break;
			case "rate": financeRate = Double.parseDouble(f[1]); lendRate = Double.parseDouble(f[2]); break;
			default:
			}
		}
		for (String[] f : lines) {
			Credit a = credits.get(f.length > 1 ? f[1] : "");
			if (a == null) continue;
			switch (f[0]) {
			case "creditholding": TradeStub.hold(a, f); break;
			case "contract": {
				Contract c = new Contract();
				c.no = c.order = f[2];
				c.date = c.from = date(f[3]);
				c.kind = f[4];
				c.code = f[5];
				c.qty = c.left = Long.parseLong(f[6]);
				c.price = Double.parseDouble(f[7]);
				c.closed = f[8].isEmpty() ? "" : date(f[8]);
				c.principal = c.kind.equals("融资") ? round(c.qty * c.price) : 0;
				if (!c.open()) c.left = 0;
				if (!c.open()) c.principal = 0;
				a.contracts.add(c);
				break;
			}
			case "bank": a.banks.add(f.clone()); break;
			default:
			}
		}
	}

	/** Answers one margin request of session s. */
	public static Reply answer(Request r, Session s) {
		synchronized (TradeStub.class) {
			if (credits.isEmpty()) load();
			String tc = r.transCode;
			if (tc.equals("39")) return TradeStub.answer(r, s, null);
			if (tc.equals("67")) return login(r, s);
			Credit a = (Credit) s.credit;
			if (a == null) return new Reply("9001", "您尚未登录或登录已超时，请重新登录");
			if (!tc.equals("13") && !tc.equals("08") && !r.field(2).equals(a.password)) return new Reply("1001", "交易密码错误");
			Reply rep;
			switch (tc) {
			case "31": case "32": return quote(r, s, a);
			case "01":
				if (!collateral.containsKey(r.field(3))) return new Reply("5001", "该证券不是担保证券，不能在信用账户买卖");
				return TradeStub.answer(r, s, a);
			case "61": return order(r, a);
			case "62": return cancel(a, r.field(3));
			case "19": return cancelAll(a);
			case "63": rep = contracts(a, r.field(3).equals("2"), r.field(4).equals("2"), r.field(5), r.field(6)); break;
			case "64": return capital(a);
			case "65": rep = between(orders(a, r.field(6).equals("1")), r.field(4), r.field(5)); break;
			case "66": rep = between(table(a.trades, "成交日期", "成交时间", "证券代码", "证券名称", "买卖标志", "成交价格", "成交数量", "成交金额", "成交编号"), r.field(4), r.field(5)); break;
			case "68": rep = underlyingList(true); break;
			case "72": rep = underlyingList(false); break;
			case "69": rep = collateralList(r.field(3)); break;
			case "70": return payment(a);
			case "71": rep = stocks(a, r.field(3), r.field(4).equals("PTGFCX")); break;
			default: return TradeStub.answer(r, s, a);
			}
			return rep.page(r, s.pageSize);
		}
	}

	// ---- login ----

	static Reply login(Request r, Session s) {
		Credit a = credits.get(r.field(1));
		if (r.field(3).equals("3")) return new Reply("1004", "该账户未开通动态令牌");
		if (r.field(3).equals("2") && (s.authCode == null || !s.authCode.equals(r.field(4)))) return new Reply("1003", "验证码错误");
		s.authCode = null;
		if (a == null) return new Reply("1002", "信用账户不存在");
		if (!a.password.equals(r.field(2))) return new Reply("1001", "交易密码错误");
		s.credit = a;
		List<String> t = new ArrayList<>(), v = new ArrayList<>();
		t.add("信用资金账号");
		v.add(a.id);
		t.addAll(a.holders.keySet());
		v.addAll(a.holders.values());
		Account normal = TradeStub.accounts.get(a.normal);
		if (normal != null) {
			for (Map.Entry<String, String> h : normal.holders.entrySet()) {
				t.add("普通" + h.getKey());
				v.add(h.getValue());
			}
		}
		t.add("股东名称");
		v.add(a.name);
		t.add("弹出公告");
		v.add(a.notice);
		return Reply.table("登录成功", t.toArray(new String[0])).row(v.toArray());
	}

	// ---- what the account owes and may borrow ----

	static long days(String from, String to) {
		try {
			SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");
			return Math.max(0, (f.parse(to).getTime() - f.parse(from).getTime()) / 86400000L);
		} catch (ParseException e) {
			return 0;
		}
	}

	/** Adds the interest due since the contract's last accrual. */
	static Contract accrue(Contract c) {
		String today = today();
		if (c.open()) {
			double base = c.kind.equals("融资") ? c.principal : c.left * c.price;
			c.interest = round(c.interest + base * (c.kind.equals("融资") ? financeRate : lendRate) * days(c.from, today) / 360);
		}
		c.from = today;
		return c;
	}

	static List<Contract> open(Credit a, String kind, String code) {
		List<Contract> l = new ArrayList<>();
		for (Contract c : a.contracts)
			if (c.open() && c.kind.equals(kind) && (code == null || c.code.equals(code))) l.add(accrue(c));
		return l;
	}

	/** What the account owes on financing: principal and interest. */
	public static double financeDebt(Credit a) {
		double d = 0;
		for (Contract c : open(a, "融资", null)) d += c.principal + c.interest;
		return round(d);
	}

	static double lendDebt(Credit a) {
		double d = 0;
		for (Contract c : open(a, "融券", null)) d += c.left * TradeStub.price(c.code) + c.interest;
		return round(d);
	}

	static long shortLeft(Credit a, String code) {
		long n = 0;
		for (Contract c : open(a, "融券", code)) n += c.left;
		return n;
	}

	static double marketValue(Account a) {
		double v = 0;
		for (Position p : a.positions.values()) v += p.qty * TradeStub.price(p.code);
		return round(v);
	}

	static double assets(Credit a) {
		return round(a.cash + a.frozen + marketValue(a));
	}

	/** 可用保证金 (see the data file's head). */
	static double margin(Credit a) {
		double m = a.cash;
		for (Position p : a.positions.values()) m += p.qty * TradeStub.price(p.code) * collateral.getOrDefault(p.code, 0.0);
		for (Contract c : open(a, "融资", null)) m -= c.principal * ratios(c.code)[0] + c.interest;
		for (Contract c : open(a, "融券", null)) m -= c.left * TradeStub.price(c.code) * ratios(c.code)[1] + c.interest;
		return round(Math.max(0, m));
	}

	static double financeRoom(Credit a, String code) {
		double used = 0;
		for (Contract c : open(a, "融资", null)) used += c.principal;
		return Math.max(0, Math.min(a.financeQuota - used, margin(a) / ratios(code)[0]));
	}

	static double lendRoom(Credit a, String code) {
		double used = 0;
		for (Contract c : open(a, "融券", null)) used += c.left * c.price;
		return Math.max(0, Math.min(a.lendQuota - used, margin(a) / ratios(code)[1]));
	}

	static long lots(double amount, double price) {
		return price <= 0 ? 0 : (long) (amount / price) / 100 * 100;
	}

	// ---- quotes ----

	/** 31 / 32: TradeStub's quote, with what the margin side (01 融资买入, 05 买券还券, 04 融券卖出) may trade. */
	static Reply quote(Request r, Session s, Credit a) {
		Reply rep = TradeStub.answer(r, s, a);
		String side = r.field(6), code = r.field(3);
		if (rep.rows == null || !List.of("01", "05", "04").contains(side)) return rep;
		double p = TradeStub.price(code);
		try {
			if (!r.field(5).isEmpty()) p = Double.parseDouble(r.field(5));
		} catch (NumberFormatException e) {
			// no usable price typed: the market price
		}
		double[] u = underlying.get(code);
		long n;
		if (side.equals("05")) n = Math.min(lots(a.cash, p), shortLeft(a, code));
		else if (u == null) n = 0;
		else if (side.equals("01")) n = lots(financeRoom(a, code), p);
		else n = Math.min(lots(lendRoom(a, code), p), (long) u[2]);
		String[] titles = rep.rows.get(0);
		for (int i = 0; i < titles.length; i++)
			if (titles[i].equals("可买数量") || titles[i].equals("可用股数")) rep.rows.get(1)[i] = String.valueOf(n);
		return rep;
	}

	// ---- orders ----

	static final Map<String, String> SIDES = Map.of("10", "融资买入", "21", "融券卖出", "22", "买券还券", "11", "卖券还款");

	/** 61: a margin order, a direct repayment or a collateral transfer, by its side. */
	static Reply order(Request r, Credit a) {
		String side = r.field(4);
		if (side.equals("12")) return repayCash(a, r.field(6));
		String[] sec = TradeStub.securities.get(r.field(3));
		if (sec == null) return new Reply("1010", "证券代码不存在");
		String market = a.marketOf(r.field(1));
		if (!sec[3].equals(market)) return new Reply("1011", "股东代码与证券市场不符");
		long qty;
		try {
			qty = Long.parseLong(r.field(5));
		} catch (NumberFormatException e) {
			return new Reply("1012", "委托数量错误");
		}
		if (qty <= 0) return new Reply("1012", "委托数量错误");
		if (side.equals("1") || side.equals("2")) return transfer(a, sec, market, r.field(6), qty, side.equals("1"));
		if (side.equals("23")) return repayStock(a, sec[1], qty);
		String name = SIDES.get(side);
		if (name == null) return new Reply("5002", "不支持的委托类别：" + side);
		boolean buy = side.equals("10") || side.equals("22"), marketOrder = !r.field(7).equals("0");
		double p = TradeStub.price(sec[1]), pre = Double.parseDouble(sec[4]), limit;
		try {
			limit = marketOrder ? p : Double.parseDouble(r.field(6));
		} catch (NumberFormatException e) {
			return new Reply("1012", "委托价格错误");
		}
		if (!marketOrder && (limit > round(pre * 1.1) || limit < round(pre * 0.9))) return new Reply("1016", "委托价格超出涨跌停限制");
		if (!side.equals("11") && qty % 100 != 0) return new Reply("1015", "委托数量必须为100股的整数倍");
		double[] u = underlying.get(sec[1]);
		Position pos = a.positions.get(sec[1]);
		switch (side) {
		case "10":
			if (u == null) return new Reply("5003", "该证券不是融资标的证券");
			if (limit * qty > financeRoom(a, sec[1])) return new Reply("5004", "可融资金额不足");
			break;
		case "21":
			if (u == null) return new Reply("5005", "该证券不是融券标的证券");
			if (qty > u[2]) return new Reply("5006", "券源不足，可融券数量" + (long) u[2]);
			if (limit * qty > lendRoom(a, sec[1])) return new Reply("5007", "可融券额度不足");
			break;
		case "22":
			if (qty > shortLeft(a, sec[1])) return new Reply("5008", "买券数量超过融券负债");
			if (limit * qty > a.cash) return new Reply("1017", "可用资金不足");
			break;
		default:
			if (pos == null || qty > pos.avail) return new Reply("1018", "可用股数不足");
		}
		Order o = new Order();
		o.no = String.valueOf(nextOrder++);
		o.date = today();
		o.time = now();
		o.code = sec[1];
		o.side = name;
		o.holder = r.field(1);
		o.qty = qty;
		o.price = limit;
		a.orders.add(o);
		if (buy ? limit >= p : limit <= p) {
			fill(a, o, p);
		} else {
			o.status = "未成交";
			if (side.equals("22")) {
				a.cash = round(a.cash - limit * qty);
				a.frozen = round(a.frozen + limit * qty);
			} else if (side.equals("11")) {
				pos.avail -= qty;
			}
		}
		return Reply.table(name + "委托成功，委托编号：" + o.no, "委托编号").row(o.no);
	}

	/** Fills a margin order at price p: the contract it opens, or what it repays. */
	static void fill(Credit a, Order o, double p) {
		double amount = round(p * o.qty);
		String name = TradeStub.securities.get(o.code)[2];
		switch (o.side) {
		case "融资买入": {
			Position pos = position(a, o.code);
			pos.cost = (pos.cost * pos.qty + amount) / (pos.qty + o.qty);
			pos.qty += o.qty;
			pos.avail += o.qty;
			contract(a, "融资", o, p).principal = amount;
			break;
		}
		case "融券卖出":
			contract(a, "融券", o, p);
			ratios(o.code)[2] -= o.qty;
			a.cash = round(a.cash + amount);
			flow(a, "融券卖出", amount, name);
			break;
		case "买券还券":
			a.cash = round(a.cash - amount);
			flow(a, "买券还券", -amount, name);
			returnShares(a, o.code, o.qty);
			break;
		default: {
			Position pos = a.positions.get(o.code);
			pos.qty -= o.qty;
			pos.avail -= o.qty;
			if (pos.qty == 0) a.positions.remove(o.code);
			a.cash = round(a.cash + amount);
			flow(a, "卖券还款", amount, name);
			double paid = repayFinance(a, amount);
			if (paid > 0) flow(a, "偿还融资", -paid, name);
		}
		}
		o.filled = o.qty;
		o.status = "已成交";
		a.trades.add(new String[] { today(), now(), o.code, name, o.side, money(p), String.valueOf(o.qty), money(amount), "C" + o.no });
	}

	static Contract contract(Credit a, String kind, Order o, double p) {
		Contract c = new Contract();
		c.no = "H" + o.no;
		c.date = c.from = today();
		c.kind = kind;
		c.code = o.code;
		c.order = o.no;
		c.qty = c.left = o.qty;
		c.price = p;
		a.contracts.add(c);
		return c;
	}

	/** Pays financing debt, oldest contract first, interest before principal, from money; what was paid. */
	static double repayFinance(Credit a, double money) {
		double paid = 0;
		for (Contract c : open(a, "融资", null)) {
			double i = Math.min(money - paid, c.interest);
			c.interest = round(c.interest - i);
			c.interestPaid = round(c.interestPaid + i);
			double p = Math.min(money - paid - i, c.principal);
			c.principal = round(c.principal - p);
			paid += i + p;
			if (c.principal == 0 && c.interest == 0) c.closed = today();
		}
		a.cash = round(a.cash - paid);
		return round(paid);
	}

	/** Returns lent shares, oldest contract first; a contract returned in full pays its interest in cash and closes. */
	static void returnShares(Credit a, String code, long qty) {
		ratios(code)[2] += qty;
		for (Contract c : open(a, "融券", code)) {
			long n = Math.min(qty, c.left);
			c.left -= n;
			qty -= n;
			if (c.left == 0) {
				a.cash = round(a.cash - c.interest);
				c.interestPaid = round(c.interestPaid + c.interest);
				c.interest = 0;
				c.closed = today();
			}
		}
	}

	/** 12: 现金还款. */
	static Reply repayCash(Credit a, String amountText) {
		double amount;
		try {
			amount = Double.parseDouble(amountText);
		} catch (NumberFormatException e) {
			return new Reply("5010", "还款金额错误");
		}
		double debt = financeDebt(a);
		if (debt == 0) return new Reply("5011", "没有需要偿还的融资负债");
		if (amount <= 0 || amount > a.cash) return new Reply("5012", "还款金额超过可用资金");
		double paid = repayFinance(a, Math.min(amount, debt));
		flow(a, "直接还款", -paid, "");
		return new Reply("0000", "还款成功，偿还金额" + money(paid) + "元");
	}

	/** 23: 现券还券 with shares held in the credit account. */
	static Reply repayStock(Credit a, String code, long qty) {
		long owed = shortLeft(a, code);
		Position pos = a.positions.get(code);
		if (owed == 0) return new Reply("5013", "没有该证券的融券负债");
		if (qty > owed) return new Reply("5014", "还券数量超过融券负债" + owed);
		if (pos == null || qty > pos.avail) return new Reply("1018", "可用股数不足");
		pos.qty -= qty;
		pos.avail -= qty;
		if (pos.qty == 0) a.positions.remove(code);
		returnShares(a, code, qty);
		return new Reply("0000", "现券还券成功，归还" + qty + "股");
	}

	/** 1 / 2: moves shares between the normal account (its shareholder code in the price field) and the credit account. */
	static Reply transfer(Credit a, String[] sec, String market, String normalHolder, long qty, boolean in) {
		Account normal = TradeStub.accounts.get(a.normal);
		if (normal == null || !market.equals(normal.marketOf(normalHolder))) return new Reply("5020", "普通账户股东代码错误");
		Account from = in ? normal : a, to = in ? a : normal;
		Position pos = from.positions.get(sec[1]);
		if (in && !collateral.containsKey(sec[1])) return new Reply("5021", "该证券不是担保证券");
		if (pos == null || qty > pos.avail) return new Reply("1018", (in ? "普通账户" : "信用账户") + "可用股数不足");
		double debt = financeDebt(a) + lendDebt(a);
		if (!in && debt > 0 && (assets(a) - qty * TradeStub.price(sec[1])) / debt < 3) return new Reply("5022", "划出后维持担保比例低于300%，不能划出");
		pos.qty -= qty;
		pos.avail -= qty;
		if (pos.qty == 0) from.positions.remove(sec[1]);
		Position p = position(to, sec[1]);
		p.cost = (p.cost * p.qty + pos.cost * qty) / (p.qty + qty);
		p.qty += qty;
		p.avail += qty;
		return new Reply("0000", "担保品" + (in ? "划入" : "划出") + "成功");
	}

	/** 62: cancels an open order and gives back what it holds. */
	static Reply cancel(Credit a, String no) {
		for (Order o : a.orders) {
			if (!o.no.equals(no)) continue;
			if (!o.status.equals("未成交")) return new Reply("1020", "该委托已" + o.status + "，不能撤单");
			o.status = "已撤单";
			if (o.side.equals("买入") || o.side.equals("买券还券")) {
				a.frozen = round(a.frozen - o.price * o.qty);
				a.cash = round(a.cash + o.price * o.qty);
			} else if (o.side.equals("卖出") || o.side.equals("卖券还款")) {
				a.positions.get(o.code).avail += o.qty;
			}
			return new Reply("0000", "撤单成功");
		}
		return new Reply("1021", "委托不存在");
	}

	/** 19: cancels every open order. */
	static Reply cancelAll(Credit a) {
		int n = 0;
		for (Order o : a.orders)
			if (o.status.equals("未成交") && cancel(a, o.no).code.equals("0000")) n++;
		return n == 0 ? new Reply("1022", "没有可撤销的委托") : new Reply("0000", "已撤销" + n + "笔委托");
	}

	// ---- queries ----

	/** 63: open (未平仓) or closed (已平仓, by 平仓日期) contracts; stock lending only when lendOnly (买券还券's picker). */
	static Reply contracts(Credit a, boolean closed, boolean lendOnly, String from, String to) {
		Reply rep = closed
				? Reply.table("", "平仓日期", "合约编号", "开仓日期", "合约类型", "证券代码", "证券名称", "合约数量", "合约价格", "合约金额", "已付利息", "委托编号")
				: Reply.table("", "合约编号", "开仓日期", "合约类型", "证券代码", "证券名称", "合约数量", "未还数量", "合约金额", "未还金额", "未付利息", "委托编号");
		for (Contract c : a.contracts) {
			if (c.open() == closed || lendOnly && !c.kind.equals("融券")) continue;
			String name = TradeStub.securities.get(c.code)[2];
			double amount = round(c.qty * c.price);
			if (closed) {
				rep.row(c.closed, c.no, c.date, c.kind, c.code, name, c.qty, money(c.price), money(amount), money(c.interestPaid), c.order);
			} else {
				accrue(c);
				double owed = c.kind.equals("融资") ? c.principal : c.left * c.price;
				rep.row(c.no, c.date, c.kind, c.code, name, c.qty, c.left, money(amount), money(owed), money(c.interest), c.order);
			}
		}
		return closed ? between(rep, from, to) : rep;
	}

	/** 64: 信用资金查询. */
	static Reply capital(Credit a) {
		double fin = financeDebt(a), lend = lendDebt(a), assets = assets(a), debt = round(fin + lend);
		double finUsed = 0, lendUsed = 0;
		for (Contract c : open(a, "融资", null)) finUsed += c.principal;
		for (Contract c : open(a, "融券", null)) lendUsed += c.left * c.price;
		return Reply.table("", "币种", "资产总值", "负债总额", "净资产", "维持担保比例", "可用资金", "冻结资金", "证券市值", "可用保证金", "融资负债",
				"融券负债", "融资额度", "可用融资额度", "融券额度", "可用融券额度")
				.row("人民币", money(assets), money(debt), money(assets - debt),
						debt == 0 ? "--" : String.format("%.2f%%", assets / debt * 100), money(a.cash), money(a.frozen),
						money(marketValue(a)), money(margin(a)), money(fin), money(lend),
						money(a.financeQuota), money(a.financeQuota - finUsed), money(a.lendQuota),
						money(a.lendQuota - lendUsed));
	}

	/** 65: the credit account's orders (open ones only: the cancel list). */
	static Reply orders(Credit a, boolean open) {
		Reply rep = Reply.table("", "委托日期", "委托时间", "证券代码", "证券名称", "买卖标志", "委托价格", "委托数量", "成交数量", "委托状态", "委托编号", "股东代码");
		for (Order o : a.orders)
			if (!open || o.status.equals("未成交"))
				rep.row(o.date, o.time, o.code, TradeStub.securities.get(o.code)[2], o.side, money(o.price), o.qty, o.filled, o.status, o.no, o.holder);
		return rep;
	}

	/** 68 (融资标的) / 72 (融券标的). */
	static Reply underlyingList(boolean finance) {
		Reply rep = finance ? Reply.table("", "证券代码", "证券名称", "交易所名称", "融资保证金比例")
				: Reply.table("", "证券代码", "证券名称", "交易所名称", "融券保证金比例", "可融券数量");
		underlying.forEach((code, u) -> {
			String[] sec = TradeStub.securities.get(code);
			if (finance) rep.row(code, sec[2], sec[3], money(u[0]));
			else rep.row(code, sec[2], sec[3], money(u[1]), (long) u[2]);
		});
		return rep;
	}

	/** 69: 担保证券 (one code when given). */
	static Reply collateralList(String code) {
		Reply rep = Reply.table("", "证券代码", "证券名称", "交易所名称", "折算率");
		collateral.forEach((c, ratio) -> {
			if (code.isEmpty() || c.equals(code)) rep.row(c, TradeStub.securities.get(c)[2], TradeStub.securities.get(c)[3], money(ratio));
		});
		return rep;
	}

	/** 70: what financing is owed, one row a currency. */
	static Reply payment(Credit a) {
		double principal = 0, interest = 0;
		for (Contract c : open(a, "融资", null)) {
			principal += c.principal;
			interest += c.interest;
		}
		double owed = round(principal + interest);
		return Reply.table("", "币种", "可还款金额", "需还金额", "融资金额", "融资利息", "融资费用")
				.row("人民币", money(Math.min(a.cash, owed)), money(owed), money(principal), money(interest), money(0));
	}

	/** 71: holdings of the credit account, or of the normal account (PTGFCX); one code when given. */
	static Reply stocks(Credit a, String code, boolean normal) {
		Account acc = normal ? TradeStub.accounts.get(a.normal) : a;
		Reply rep = Reply.table("", "证券代码", "证券名称", "股票余额", "可用股数", "成本价", "当前价", "最新市值", "浮动盈亏", "市场代码", "交易所名称", "股东代码");
		for (Position p : acc.positions.values()) {
			if (!code.isEmpty() && !p.code.equals(code)) continue;
			String[] sec = TradeStub.securities.get(p.code);
			double now = TradeStub.price(p.code);
			rep.row(p.code, sec[2], p.qty, p.avail, String.format("%.3f", p.cost), money(now), money(now * p.qty),
					money((now - p.cost) * p.qty), marketCode(sec[3]), sec[3], acc.holders.get(sec[3]));
		}
		if (!code.isEmpty() && rep.count() == 0) return new Reply("5030", (normal ? "普通账户" : "信用账户") + "未持有该证券");
		return rep;
	}

	// ---- small helpers ----

	/** 融资保证金比例, 融券保证金比例, 券源 of a code (1, 1, 0 when it is no underlying). */
	static double[] ratios(String code) {
		return underlying.getOrDefault(code, new double[] { 1, 1, 0 });
	}

	/** A date of the data file: yyyyMMdd, or -N for N days before today. */
	static String date(String d) {
		if (!d.startsWith("-")) return d;
		return new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis() + Long.parseLong(d) * 86400000L));
	}
}
