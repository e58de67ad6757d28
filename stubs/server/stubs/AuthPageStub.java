/*
 * Stand-in for the broker's user sign-in service (a plain stand-in that lets the app run), read from the editable
 * data file stubs/data/authpage.txt at every request:
 *   GET/POST /qsreg     the registration/login page (version control <QSActiveReg>) that GTLoginAuthActivity shows;
 *                       its links are the app's own actions: goto::xml sign-in, goto::onekey / goto::reg (the SMS
 *                       number of the data file), goto::active (activation polling), goto::home.
 *   POST /qslogin       mobile=M&password=P[&local info]  (the page's goto::xml link) -> XML with <logininfo>
 *                       (userid, a new sessionid) and <action>goto::reinit::1 for users in StubServer.level2Users,
 *                       else goto::reinit::0; a wrong or missing mobile/password gets goto::error::<why>.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class AuthPageStub {
	static void register() {
		StubServer.context("/qsreg", AuthPageStub::page);
		StubServer.context("/qslogin", AuthPageStub::login);
	}

	static String[] line(String kind, String key) throws IOException {
		for (String l : Files.readAllLines(new File(StubServer.dataDir(), "authpage.txt").toPath(), StandardCharsets.UTF_8)) {
			String[] f = l.split("\\|", -1);
			if (!l.startsWith("#") && f[0].equals(kind) && (key == null || f.length > 1 && f[1].equals(key))) return f;
		}
		return null;
	}

	static void page(HttpExchange ex) throws IOException {
		String[] sms = line("sms", null);
		String host = ex.getRequestHeaders().getFirst("Host");
		String login = "goto::xml::http://" + (host != null ? host : StubServer.HOST + ":" + StubServer.HTTP_PORT) + "/qslogin";
		String html = "<html><head><meta charset=\"utf-8\"><title>用户登录</title></head><body>"
				+ "<h3>用户登录</h3><p>手机号 <input id=\"m\"> 密码 <input id=\"p\" type=\"password\"> <button onclick=\"location.href='" + login
				+ "?mobile='+m.value+'&password='+p.value+'::deviceid,qsuserid'\">登录</button></p>"
				+ "<h3>新用户注册</h3><p><a href=\"goto::onekey::" + sms[1] + "\">一键注册</a> <a href=\"goto::reg::" + sms[1] + "\">短信注册</a></p>"
				+ "<p>已发送注册短信？手机号 <input id=\"a\"> <button onclick=\"location.href='goto::active::'+a.value\">激活</button></p>"
				+ "<p><a href=\"goto::home\">继续试用</a></p></body></html>";
		StubServer.reply(ex, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
	}

	static void login(HttpExchange ex) throws IOException {
		Map<String, String> p = params(ex);
		String mobile = p.getOrDefault("mobile", ""), password = p.getOrDefault("password", "");
		String[] user = line("user", mobile);
		StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<qslogin>");
		if (mobile.isEmpty() || password.isEmpty()) {
			element(b, "action", "goto::error::请输入手机号和密码");
		} else if (user == null || !user[2].equals(password)) {
			element(b, "action", "goto::error::手机号或密码错误");
		} else {
			b.append("<logininfo>");
			element(b, "userid", user[3]);
			element(b, "sessionid", java.util.UUID.randomUUID().toString().replace("-", ""));
			b.append("</logininfo>");
			element(b, "action", StubServer.level2Users.contains(user[3]) ? "goto::reinit::1" : "goto::reinit::0");
		}
		StubServer.reply(ex, "text/xml; charset=UTF-8", b.append("</qslogin>\n").toString().getBytes(StandardCharsets.UTF_8));
	}

	static void element(StringBuilder b, String tag, String text) {
		b.append('<').append(tag).append('>').append(text.replace("&", "&amp;").replace("<", "&lt;")).append("</").append(tag).append(">");
	}

	/** The form fields of the request's query and body. */
	static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<>();
		String body = new String(StubServer.readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
		for (String q : new String[] { ex.getRequestURI().getRawQuery(), body }) {
			if (q == null) continue;
			for (String kv : q.split("&")) {
				int i = kv.indexOf('=');
				if (i > 0) p.put(kv.substring(0, i).trim(), URLDecoder.decode(kv.substring(i + 1).trim(), StandardCharsets.UTF_8));
			}
		}
		return p;
	}
}
