/*
 * Stand-in for the version-control server and the broker's sign-in services (a plain stand-in that lets the
 * app run), answering from the editable settings file stubs/data/versioncontrol.txt, read at every request:
 *   POST /v2authctrl  ver=..&certificate=C&mobile=M  -> <versioncontrol> with one element a setting (TAG=VALUE
 *                     lines), <TradingHours> from the market lines, <SyncTime> (now), and for a mobile
 *                     <retmsg>/<retcode>/<sessionid>: retcode 1 when mobile and certificate are a user line.
 *                     Setting reachable=no answers 502 Bad Gateway, as a proxy does for a host it can't reach.
 *   POST /authlogin   deviceid=..&userid=U&qsuserid=..  -> <logininfo><userid/><sessionid/></logininfo><action/>:
 *                     U when given, else the userid of the mobile last signed in at /v2authctrl; action
 *                     goto::reinit::1 (Level-2) only for users in StubServer.level2Users, else goto::reinit::0,
 *                     or the setting authaction when it is not empty.
 *   POST /qsactivate  the registration activation poll: the gate that ends the trial; it always refuses.
 * Tests change a setting for one test with set(key, value); reset() (AppTestBase, before each test) drops them.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class VersionControlStub {
	private static final Map<String, String> overrides = new ConcurrentHashMap<>();
	private static volatile String lastMobile = "";

	static void register() {
		StubServer.context("/v2authctrl", VersionControlStub::versionControl);
		StubServer.context("/authlogin", VersionControlStub::authLogin);
		StubServer.context("/qsactivate", VersionControlStub::activate);
	}

	/** Changes a setting (a tag, or reachable / authaction) until reset(). */
	public static void set(String key, String value) {
		overrides.put(key, value);
	}

	public static void reset() {
		overrides.clear();
		lastMobile = "";
	}

	/** The first user line of the settings: {mobile, certificate, userid}. */
	public static String[] firstUser() throws IOException {
		return settings().users.get(0);
	}

	static void versionControl(HttpExchange ex) throws IOException {
		Map<String, String> p = params(ex);
		Settings s = settings();
		if ("no".equals(s.tags.get("reachable"))) {
			ex.sendResponseHeaders(502, -1);
			ex.close();
			return;
		}
		StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<versioncontrol>\n");
		for (Map.Entry<String, String> e : s.tags.entrySet()) {
			if (Character.isUpperCase(e.getKey().charAt(0)) || e.getKey().equals("lastlogin")) element(b, e.getKey(), e.getValue());
		}
		element(b, "SyncTime", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
		b.append("<TradingHours>");
		for (String[] m : s.markets) {
			b.append("<Market id=\"").append(m[0]).append("\" firstopen=\"").append(m[1]).append("\" firstclose=\"").append(m[2])
					.append("\" midscale=\"").append(m[3]).append("\" secondopen=\"").append(m[4]).append("\" secondclose=\"").append(m[5])
					.append("\"/>");
		}
		b.append("</TradingHours>\n");
		String mobile = p.getOrDefault("mobile", "");
		if (!mobile.isEmpty()) {
			String[] user = s.user(mobile);
			boolean ok = user != null && user[1].equals(p.getOrDefault("certificate", ""));
			if (ok) lastMobile = mobile;
			element(b, "retmsg", ok ? "验证成功" : "手机号未注册或证书无效，请重新注册");
			element(b, "retcode", ok ? "1" : "0");
			element(b, "sessionid", ok ? session() : "");
		}
		StubServer.reply(ex, "text/xml; charset=UTF-8", b.append("</versioncontrol>\n").toString().getBytes(StandardCharsets.UTF_8));
	}

	static void authLogin(HttpExchange ex) throws IOException {
		Map<String, String> p = params(ex);
		Settings s = settings();
		String userid = p.getOrDefault("userid", "");
		if (userid.isEmpty() || userid.equals("null")) {
			String[] user = s.user(lastMobile);
			userid = user != null ? user[2] : "";
		}
		String action = s.tags.getOrDefault("authaction", "");
		if (action.isEmpty()) action = StubServer.level2Users.contains(userid) ? "goto::reinit::1" : "goto::reinit::0";
		StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<authlogin>");
		element(b, "retcode", "1");
		b.append("<logininfo>");
		element(b, "userid", userid);
		element(b, "sessionid", session());
		b.append("</logininfo>");
		element(b, "action", action);
		StubServer.reply(ex, "text/xml; charset=UTF-8", b.append("</authlogin>\n").toString().getBytes(StandardCharsets.UTF_8));
	}

	static void activate(HttpExchange ex) throws IOException {
		params(ex);
		StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<activate>");
		element(b, "retcode", "0");
		element(b, "errmsg", "激活未成功，请稍后再试或联系客服。");
		StubServer.reply(ex, "text/xml; charset=UTF-8", b.append("</activate>\n").toString().getBytes(StandardCharsets.UTF_8));
	}

	static String session() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	static void element(StringBuilder b, String tag, String text) {
		b.append('<').append(tag).append('>').append(text.replace("&", "&amp;").replace("<", "&lt;")).append("</").append(tag).append(">\n");
	}

	static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> p = new LinkedHashMap<>();
		for (String q : new String[] { ex.getRequestURI().getRawQuery(), new String(StubServer.readAll(ex.getRequestBody()), StandardCharsets.UTF_8) }) {
			if (q == null) continue;
			for (String kv : q.split("&")) {
				int i = kv.indexOf('=');
				if (i > 0) p.put(kv.substring(0, i).trim(), URLDecoder.decode(kv.substring(i + 1).trim(), StandardCharsets.UTF_8));
			}
		}
		return p;
	}

	static Settings settings() throws IOException {
		Settings s = new Settings();
		for (String line : Files.readAllLines(new File(StubServer.dataDir(), "versioncontrol.txt").toPath(), StandardCharsets.UTF_8)) {
			line = line.trim();
			int i = line.indexOf('=');
			if (line.startsWith("#") || i <= 0) continue;
			String key = line.substring(0, i).trim(), value = line.substring(i + 1).trim();
			if (key.equals("market")) s.markets.add(value.split("\\|"));
			else if (key.equals("user")) s.users.add(value.split("\\|"));
			else s.tags.put(key, value);
		}
		s.tags.putAll(overrides);
		return s;
	}

	static class Settings {
		final Map<String, String> tags = new LinkedHashMap<>();
		final List<String[]> markets = new ArrayList<>(), users = new ArrayList<>();

		String[] user(String mobile) {
			for (String[] u : users) if (u[0].equals(mobile)) return u;
			return null;
		}
	}
}
