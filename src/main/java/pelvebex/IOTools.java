/*
 * Stream helpers that report failure through their return value instead of throwing: read drains a
 * stream into one array, and write pushes an array out.
 */
package pelvebex;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * InputStream,OutputStream 流的工具类
 */
public class IOTools {
	
	
	/**
	 * 读取 InputStream
	 * @param inStream InputStream 流
	 * @return byte[] 返回读取的数据
	 */
	public static byte[] read(InputStream inStream) {
		byte[] bs;
		
		try {
			bs = new byte[0];
			byte[] data = new byte[128];
			int nRead = 0;
			// Each chunk of up to 128 bytes grows the array, so a 300-byte stream gives 128, 256
			// and then 300 bytes. An empty stream gives a zero-length array, and any exception
			// gives null.
			while ((nRead = inStream.read(data)) != -1) {
				byte [] temp = new byte[bs.length + nRead];
				System.arraycopy(bs, 0, temp, 0, bs.length);
				System.arraycopy(data, 0, temp, bs.length, nRead);
				bs = temp;
			}
			inStream.close();
		}catch (Exception e) {
			bs = null;
		}
		return bs;
	}
	
	
	
	public static boolean write(OutputStream outStream ,byte[] bSend) {
		// The result is true only for a non-null stream whose write did not throw.
		boolean z = false;
		if (outStream != null) {
			try {
				outStream.write(bSend);
				z = true;
			}catch (Exception e) {
				
			}
		}
		return z;
	}
	
}
