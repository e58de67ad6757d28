/*
 * Wraps Blowfish in ECB mode without padding; init must run first and builds both the encrypting
 * and the decrypting cipher from the key, whichever flag is passed.
 */
package util;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 交易协议的Blowfish加解密(ECB),数据不足8字节整数倍时补0
 */
public class Blowfish {
	private Cipher enc;
	private Cipher dec;

	/**
	 * 设置密钥,同一对象既可加密也可解密
	 */
	public void init(boolean encrypt, byte[] key) {
		try {
			SecretKeySpec spec = new SecretKeySpec(key, "Blowfish");
			enc = Cipher.getInstance("Blowfish/ECB/NoPadding");
			enc.init(Cipher.ENCRYPT_MODE, spec);
			dec = Cipher.getInstance("Blowfish/ECB/NoPadding");
			dec.init(Cipher.DECRYPT_MODE, spec);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public byte[] encrypt(byte[] data) {
		// Zero-pads to a multiple of 8 bytes, so 13 bytes become 16; decryption keeps those zeros.
		byte[] b = new byte[(data.length + 7) / 8 * 8];
		System.arraycopy(data, 0, b, 0, data.length);
		try {
			return enc.doFinal(b);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public byte[] decryptBytes(byte[] data) {
		try {
			// Trailing bytes short of a block are ignored: 20 bytes decrypt as 16.
			return dec.doFinal(data, 0, data.length / 8 * 8);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
