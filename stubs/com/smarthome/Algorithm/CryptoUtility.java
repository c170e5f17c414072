package com.smarthome.Algorithm;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the controller maker's password cipher: AES with the key cut or padded to 16
 * bytes, so a password under 16 bytes encrypts to one 16-byte block and decrypts back to itself.
 */
public class CryptoUtility {

	public static byte[] Encrypt(byte[] key, byte[] data, int len) throws Exception {
		return cipher(Cipher.ENCRYPT_MODE, key).doFinal(data, 0, len);
	}

	public static byte[] Decrypt(byte[] key, byte[] data, int len) throws Exception {
		return cipher(Cipher.DECRYPT_MODE, key).doFinal(data, 0, len);
	}

	private static Cipher cipher(int mode, byte[] key) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(Arrays.copyOf(key, 16), "AES"));
		return cipher;
	}
}
