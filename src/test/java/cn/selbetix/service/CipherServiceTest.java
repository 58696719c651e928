/*
 * Exercises CipherService directly, without Robolectric: byte arrays must decrypt back with the
 * same password, and only a file that went through fileEncrypt counts as cipher, while a
 * zero-filled or empty file does not. isCipher must not leave the file open. A wrong password must
 * fail both checkPassword and fileDecrypt without changing the file's bytes.
 */
package cn.selbetix.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CipherServiceTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private CipherService cipher = new CipherService();

	/**
	 * Writes the given bytes to a new, uniquely named temporary file.
	 */
	private File photo(byte[] data) throws Exception {
		File file = tmp.newFile();
		Files.write(file.toPath(), data);
		return file;
	}

	@Test
	public void bytesComeBackWithThePassword() throws Exception {
		byte[] data = "照片 bytes".getBytes("UTF-8");
		byte[] encrypted = cipher.byteEncrypt("123456", data);
		assertFalse(java.util.Arrays.equals(data, encrypted));
		assertArrayEquals(data, cipher.byteDecrypt("123456", encrypted));
	}

	@Test
	public void onlyAFileWithTheHeaderIsCipher() throws Exception {
		File plain = photo(new byte[100]);
		File empty = photo(new byte[0]);
		File encrypted = photo(new byte[100]);
		// Same file as source and target, so the header and cipher text replace its 100 zero
		// bytes.
		cipher.fileEncrypt("123456", encrypted, encrypted);

		assertFalse(cipher.isCipher(plain));
		assertFalse(cipher.isCipher(empty));
		assertTrue(cipher.isCipher(encrypted));
	}

	@Test
	public void checkingAFileLeavesItClosed() throws Exception {
		File file = photo(new byte[100]);
		cipher.isCipher(file);
		// Each entry in /proc/self/fd is a link to something this process holds open, so resolving
		// it to the photo's path means a leaked handle; the check works only on Linux.
		for (File fd : new File("/proc/self/fd").listFiles()) {
			assertFalse(fd.getCanonicalPath().equals(file.getCanonicalPath()));
		}
	}

	@Test
	public void aWrongPasswordIsRefusedAndChangesNothing() throws Exception {
		File file = photo(new byte[] { 1, 2, 3 });
		cipher.fileEncrypt("123456", file, file);
		byte[] encrypted = Files.readAllBytes(file.toPath());

		assertTrue(cipher.checkPassword("123456", "SELBETIX", file));
		assertFalse(cipher.checkPassword("654321", "SELBETIX", file));
		// The failing decrypt must throw before it writes anything, as the byte comparison below
		// checks.
		assertThrows(Exception.class, () -> cipher.fileDecrypt("654321", file, file));
		assertArrayEquals(encrypted, Files.readAllBytes(file.toPath()));
	}
}
