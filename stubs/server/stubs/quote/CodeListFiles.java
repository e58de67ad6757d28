/*
 * Stand-in support (quote): writes the app's preset code list, res/raw/axqver and res/raw/axqdic, from the market
 * file, as of the file's "codelist CURRENT RAW" raw version, so the app's first run and the stand-in's type-1
 * update (RAW -> CURRENT) stay in step. Run after editing the market file's stocks:
 *   mvn -o -q test-compile -Dbuild.dir=/tmp/b && java -cp /tmp/b/test-classes stubs.quote.CodeListFiles
 * axqver: 2-byte length (4), then the version as int32. axqdic: 38-byte records
 * market:1 | type:1 | code:6 | name:24 | pinyin:6, text UTF-8 zero-padded.
 */
package stubs.quote;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;

public class CodeListFiles {
	public static byte[] version(Market m) {
		return ByteBuffer.allocate(6).putShort((short) 4).putInt(m.rawVersion).array();
	}

	public static byte[] dictionary(Market m) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (Market.Entry e : m.codeList(m.rawVersion)) {
			out.write(e.market);
			out.write(e.type);
			out.write(Replies.fixed(e.code, 6));
			out.write(Replies.fixed(e.name, 24));
			out.write(Replies.fixed(e.py, 6));
		}
		return out.toByteArray();
	}

	public static void main(String[] args) throws IOException {
		Market m = Market.load(new File(args.length > 0 ? args[0] : "stubs/data/market.txt"));
		File dir = new File(args.length > 1 ? args[1] : "res/raw");
		Files.write(new File(dir, "axqver").toPath(), version(m));
		Files.write(new File(dir, "axqdic").toPath(), dictionary(m));
		System.out.println("wrote " + dir + "/axqver (version " + m.rawVersion + ") and axqdic (" + m.codeList(m.rawVersion).size() + " entries)");
	}
}
