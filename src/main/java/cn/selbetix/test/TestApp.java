/*
 * Android tests that exercise CipherService: they print the MD5 hex of a string, encrypt a short
 * byte array, and round-trip a password through encryption and decryption, failing only when a
 * call throws.
 */
package cn.selbetix.test;

import android.test.AndroidTestCase;

import cn.selbetix.service.CipherService;

public class TestApp extends AndroidTestCase {
	CipherService cipherService = new CipherService();

	public void testMd5() {
		try {
			System.out.println(cipherService.md5("selbetix"));
		} catch (Exception e) {
			fail(e.toString());
		}
	}

	public void testByteEncriptCipher() {
		try {
			cipherService.byteEncrypt("123456", "abc".getBytes());
		} catch (Exception e) {
			fail(e.toString());
		}
	}

	public void testByteDecriptCipher() {
		try {
			byte[] data = cipherService.byteDecrypt("123456",
					cipherService.byteEncrypt("123456", "123456".getBytes()));

			System.out.println(new String(data));
		} catch (Exception e) {
			fail(e.toString());
		}
	}
}
