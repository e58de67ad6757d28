/*
 * Detects gzip data by its two magic bytes and inflates it into a byte array, reading 1 KB at a
 * time until the stream ends.
 */
package util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;

/**
 * GZip解压
 */
public class GZip {
	public boolean isGZip(byte[] b) {
		return b != null && b.length >= 2 && b[0] == (byte) 0x1f && b[1] == (byte) 0x8b;
	}

	public byte[] unGZip(byte[] b) throws IOException {
		GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(b));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toByteArray();
	}
}
