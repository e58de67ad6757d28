/*
 * Stand-in: the quote server. Answers the app's binary quote frames (talriria.QuoteData) over HTTP
 * (POST /v2cnservice, reply = the reply frames back to back) and over the socket on 127.0.0.1:8110 (handshake:
 * a 24-byte seed, the client's 62-byte answer checked against the seed, result FFFFFFFF; a heartbeat every 5 s;
 * pushes: every request with the push flag is answered again whenever the market changes, until cancelled).
 * Every reply is computed from the editable market file stubs/data/market.txt (re-read when it changes) by
 * stubs/quote/Market and stubs/quote/Replies. Level-2 replies (80, 81, 83, 84, 90) go only to userids in
 * StubServer.level2Users (HTTP: the query's userid; socket: the handshake's userid), others get the Level-2 notice.
 */
package stubs;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

import stubs.quote.CodeListFiles;
import stubs.quote.Market;
import stubs.quote.Replies;

public class QuoteStub {
	private static Market market;
	private static long stamp = -1;

	static File dataFile() {
		return new File(StubServer.dataDir(), "market.txt");
	}

	/** The market, re-read when its file has changed. */
	public static synchronized Market market() {
		File f = dataFile();
		if (market == null || f.lastModified() != stamp) {
			try {
				market = Market.load(f);
				stamp = f.lastModified();
			} catch (IOException e) {
				if (market == null) throw new RuntimeException(e);
				e.printStackTrace();
			}
		}
		return market;
	}

	/** The stand-in market's current price of a code (0 when it has no such code). */
	public static double price(String code) {
		Market m = market();
		Market.Inst s = m.insts.get(code);
		return s == null ? 0 : m.day(s).cur / (double) Market.SCALE;
	}

	/** Changes whenever what the market shows may have changed: the file, or (market time "live") a trade becoming due. */
	static long version() {
		Market m = market();
		long v = stamp, now = m.now();
		for (Market.Inst s : m.insts.values())
			for (Market.Trade t : s.trades) if (t.time <= now) v++;
		return v;
	}

	static void register() throws IOException {
		StubServer.context("/v2cnservice", ex -> {
			byte[] body = StubServer.readAll(ex.getRequestBody());
			Replies replies = new Replies(market(), isLevel2(query(ex.getRequestURI().getRawQuery(), "userid")));
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			for (Replies.Request r : Replies.split(body)) {
				byte[] a = replies.answer(r);
				if (a != null) out.write(a);
			}
			StubServer.reply(ex, "application/octet-stream", out.toByteArray());
		});
		ServerSocket server = new ServerSocket(StubServer.QUOTE_SOCKET_PORT, 50, InetAddress.getByName(StubServer.HOST));
		Thread t = new Thread(() -> {
			while (true) {
				try {
					Socket s = server.accept();
					new Thread(() -> serve(s), "quote-socket").start();
				} catch (IOException e) {
					return;
				}
			}
		}, "quote-accept");
		t.setDaemon(true);
		t.start();
		checkRawFiles();
	}

	static boolean isLevel2(String userid) {
		return userid != null && StubServer.level2Users.contains(userid);
	}

	private static String query(String q, String key) {
		if (q != null)
			for (String p : q.split("&"))
				if (p.startsWith(key + "=")) return p.substring(key.length() + 1);
		return null;
	}

	// ------------------------------------------------------------------ the socket

	private static void serve(Socket sock) {
		Map<Short, Replies.Request> pushes = new LinkedHashMap<>();
		try (Socket s = sock) {
			DataInputStream in = new DataInputStream(s.getInputStream());
			OutputStream out = s.getOutputStream();
			byte[] seed = new byte[24];
			new Random().nextBytes(seed);
			out.write(ByteBuffer.allocate(30).putInt(25).put((byte) 1).put((byte) 0).put(seed).array());
			out.flush();
			// the client's answer: 62 bytes (its length field says 0x21, but 62 bytes follow the first 4)
			byte[] hello = new byte[62];
			in.readFully(hello);
			boolean ok = Arrays.equals(Arrays.copyOfRange(hello, 6, 38), expected(seed));
			long userid = ByteBuffer.wrap(hello, 38, 8).getLong();
			out.write(ByteBuffer.allocate(10).putInt(5).put((byte) 1).put((byte) 0).putInt(ok ? 0xFFFFFFFF : 0xFFFFFFF1).array());
			out.flush();
			if (!ok) return;
			boolean level2 = isLevel2(String.valueOf(userid));
			Thread ticker = new Thread(() -> tick(s, out, pushes, level2), "quote-push");
			ticker.setDaemon(true);
			ticker.start();
			while (true) {
				int len = in.readInt();
				byte type = in.readByte();
				byte[] rest = new byte[Math.max(0, len)];
				in.readFully(rest);
				if (type == 0) continue; // the client's acknowledgement
				byte[] frame = ByteBuffer.allocate(5 + rest.length).putInt(len).put(type).put(rest).array();
				for (Replies.Request r : Replies.split(frame)) {
					if (r.type == 17) {
						ByteBuffer b = ByteBuffer.wrap(r.frame, 14, r.frame.length - 14);
						synchronized (pushes) {
							for (int i = b.getShort(); i > 0; i--) pushes.remove(b.getShort());
						}
						continue;
					}
					byte[] a = new Replies(market(), level2).answer(r);
					if (a == null) continue;
					synchronized (pushes) {
						if (r.push == 1 && a[10] != 16 && r.type != 1 && r.type != 5 && r.type != 39) pushes.put(r.orderId, r);
					}
					send(out, a);
				}
			}
		} catch (IOException e) {
			// the client went away
		}
	}

	/** Heartbeats every 5 s; pushes every subscribed order again when the market has changed. */
	private static void tick(Socket s, OutputStream out, Map<Short, Replies.Request> pushes, boolean level2) {
		long seen = version(), beat = System.currentTimeMillis();
		try {
			while (!s.isClosed()) {
				Thread.sleep(500);
				if (System.currentTimeMillis() - beat >= 5000) {
					send(out, new byte[5]);
					beat = System.currentTimeMillis();
				}
				long v = version();
				if (v == seen) continue;
				seen = v;
				Replies replies = new Replies(market(), level2);
				Replies.Request[] subs;
				synchronized (pushes) {
					subs = pushes.values().toArray(new Replies.Request[0]);
				}
				for (Replies.Request r : subs) send(out, replies.answer(new Replies.Request(r.frame)));
			}
		} catch (IOException | InterruptedException e) {
			// closed
		}
	}

	private static void send(OutputStream out, byte[] b) throws IOException {
		synchronized (out) {
			out.write(b);
			out.flush();
		}
	}

	/** What the client must answer to a seed: 16 big-endian shorts seed[i] * v[i], v = "CLIENT_ID" + seed[16..22]. */
	static byte[] expected(byte[] seed) {
		byte[] v = new byte[16];
		System.arraycopy("CLIENT_ID".getBytes(), 0, v, 0, 9);
		System.arraycopy(seed, 16, v, 9, 7);
		ByteBuffer b = ByteBuffer.allocate(32);
		for (int i = 0; i < 16; i++) b.putShort((short) ((seed[i] & 0xff) * (v[i] & 0xff)));
		return b.array();
	}

	/** Warns when res/raw's preset code list is out of step with the market file (see stubs.quote.CodeListFiles). */
	private static void checkRawFiles() {
		try {
			File raw = new File("res/raw");
			if (!raw.isDirectory()) return;
			Market m = market();
			if (!Arrays.equals(Files.readAllBytes(new File(raw, "axqver").toPath()), CodeListFiles.version(m))
					|| !Arrays.equals(Files.readAllBytes(new File(raw, "axqdic").toPath()), CodeListFiles.dictionary(m)))
				System.err.println("QuoteStub: res/raw/axqver|axqdic are out of step with " + dataFile() + "; run stubs.quote.CodeListFiles");
		} catch (IOException e) {
			System.err.println("QuoteStub: " + e);
		}
	}
}
