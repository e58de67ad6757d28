/*
 * Stand-in for the info server (资讯): answers from the editable data file stubs/data/info.txt, read at every request.
 *   POST /notice                          the home ticker XML (version-control <MaDeng>): every notice line,
 *                                         <infos><size/><lasttime/></infos> and one <info><title/><url/></info> each.
 *   GET  /mobile/                         the info main page (AppInfo.m_strCjisInfo_MainPage): one link a column.
 *   GET  /mobile/listArticle.php?type=T&cnt=N               the newest N articles of column T (HTML list).
 *   GET  /mobile/article.php?id=I                            one article.
 *   POST /mobile/listArticleByCode.php?code=C               the articles on stock C as text: rows "title|time|column|url"
 *                                         joined by "^" (the minute chart's news box).
 *   GET  /mobile/listArticleByCode_HTML.php?code=C&cnt=N    the same as an HTML list (个股研究).
 *   GET  /info/NAME, /mobile/NAME.php     the page line NAME (about, msgbox, myspace, headline, f10, ...).
 * The /mobile/ requests are the app's http://info.example/mobile/... addresses, arriving through the HTTP proxy.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class InfoStub {
	static void register() {
		StubServer.context("/notice", InfoStub::notice);
		StubServer.context("/mobile/", InfoStub::mobile);
		StubServer.context("/info/", InfoStub::page);
	}

	static void notice(HttpExchange ex) throws IOException {
		VersionControlStub.params(ex);
		List<String[]> notices = lines("notice");
		StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<notice><infos>");
		VersionControlStub.element(b, "size", String.valueOf(notices.size()));
		VersionControlStub.element(b, "lasttime", notices.stream().map(n -> n[1]).max(Comparator.naturalOrder()).orElse(""));
		b.append("</infos>\n");
		for (String[] n : notices) {
			b.append("<info>");
			VersionControlStub.element(b, "title", n[2]);
			VersionControlStub.element(b, "url", n[3]);
			b.append("</info>\n");
		}
		StubServer.reply(ex, "text/xml; charset=UTF-8", b.append("</notice>\n").toString().getBytes(StandardCharsets.UTF_8));
	}

	static void mobile(HttpExchange ex) throws IOException {
		Map<String, String> p = VersionControlStub.params(ex);
		String name = ex.getRequestURI().getPath().substring("/mobile/".length());
		int cnt = Integer.parseInt(p.getOrDefault("cnt", "10"));
		String code = p.getOrDefault("code", "");
		switch (name) {
		case "":
			StringBuilder b = new StringBuilder("<ul>");
			for (String[] t : lines("type"))
				b.append("<li><a href=\"/mobile/listArticle.php?&type=").append(t[1]).append("&cnt=10\">").append(t[2]).append("</a></li>");
			html(ex, "资讯报告", b.append("</ul>").toString());
			break;
		case "listArticle.php":
			html(ex, typeName(p.getOrDefault("type", "")), list(articles(a -> a[2].equals(p.getOrDefault("type", "")), cnt)));
			break;
		case "listArticleByCode_HTML.php":
			html(ex, "个股研究 " + code, list(articles(a -> a[3].equals(code), cnt)));
			break;
		case "listArticleByCode.php":
			StringBuilder t = new StringBuilder();
			for (String[] a : articles(x -> x[3].equals(code), cnt))
				t.append(t.length() > 0 ? "^" : "").append(a[5]).append('|').append(a[4]).append('|').append(typeName(a[2]))
						.append("|http://127.0.0.1:8088/mobile/article.php?id=").append(a[1]);
			String text = t.toString();
			StubServer.reply(ex, "text/plain; charset=UTF-8", text.getBytes(StandardCharsets.UTF_8));
			break;
		case "article.php":
			List<String[]> a = articles(x -> x[1].equals(p.getOrDefault("id", "")), 1);
			if (a.isEmpty()) notFound(ex);
			else html(ex, a.get(0)[5], "<p>" + a.get(0)[4] + " " + typeName(a.get(0)[2]) + "</p>" + a.get(0)[6]);
			break;
		default:
			page(ex, name.replace(".php", ""), p);
		}
	}

	static void page(HttpExchange ex) throws IOException {
		page(ex, ex.getRequestURI().getPath().substring("/info/".length()), VersionControlStub.params(ex));
	}

	static void page(HttpExchange ex, String name, Map<String, String> p) throws IOException {
		for (String[] pg : lines("page")) {
			if (!pg[1].equalsIgnoreCase(name)) continue;
			String body = pg[3].replace("{code}", p.getOrDefault("code", ""));
			for (String[] t : lines("type"))
				body = body.replace("{list:" + t[1] + "}", list(articles(a -> a[2].equals(t[1]), 10)));
			html(ex, pg[2], body);
			return;
		}
		notFound(ex);
	}

	/** Articles matching the filter, newest first, at most cnt. */
	static List<String[]> articles(java.util.function.Predicate<String[]> filter, int cnt) throws IOException {
		return lines("article").stream().filter(filter).sorted((x, y) -> y[4].compareTo(x[4])).limit(cnt).collect(Collectors.toList());
	}

	static String list(List<String[]> articles) {
		if (articles.isEmpty()) return "<p>暂无资讯内容！</p>";
		StringBuilder b = new StringBuilder("<ul>");
		for (String[] a : articles)
			b.append("<li><a href=\"/mobile/article.php?id=").append(a[1]).append("\">").append(a[5]).append("</a> ").append(a[4], 0, 8).append("</li>");
		return b.append("</ul>").toString();
	}

	static String typeName(String type) throws IOException {
		for (String[] t : lines("type")) if (t[1].equals(type)) return t[2];
		return "资讯";
	}

	static void html(HttpExchange ex, String title, String body) throws IOException {
		String page = "<html><head><meta charset=\"UTF-8\"><title>" + title + "</title></head><body><h3>" + title + "</h3>" + body + "</body></html>";
		StubServer.reply(ex, "text/html; charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
	}

	static void notFound(HttpExchange ex) throws IOException {
		ex.sendResponseHeaders(404, -1);
		ex.close();
	}

	/** The data lines of one kind, split at "|" (the last field keeps any further "|"). */
	static List<String[]> lines(String kind) throws IOException {
		List<String[]> out = new ArrayList<>();
		for (String line : Files.readAllLines(new File(StubServer.dataDir(), "info.txt").toPath(), StandardCharsets.UTF_8)) {
			if (line.startsWith(kind + "|")) out.add(line.split("\\|", kind.equals("article") ? 7 : kind.equals("notice") ? 4 : kind.equals("page") ? 4 : 3));
		}
		return out;
	}
}
