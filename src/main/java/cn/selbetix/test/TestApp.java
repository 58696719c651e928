package cn.selbetix.test;

import android.test.AndroidTestCase;

import cn.selbetix.service.CipherService;

public class TestApp extends AndroidTestCase {
	CipherService cipherService = new CipherService();

	public void TestMd5() {
		try {
			System.out.println(cipherService.md5("selbetix"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void TestByteEncriptCipher() {
		try {
			cipherService.byteEncrypt("123456", "abc".getBytes());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void TestByteDecriptCipher() {
		try {
			byte[] data = cipherService.byteDecrypt("123456",
					cipherService.byteEncrypt("123456", "123456".getBytes()));

			System.out.println(new String(data));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
