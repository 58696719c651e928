/*
 * Tests MyCopyFile, run under Robolectric so the application Context it is built with exists,
 * always with 3 as its last constructor argument. download must return the number of bytes written
 * and leave the target identical to the source; a folder as source must make download throw, and
 * an empty source must make the constructor throw.
 */
package cn.selbetix.FileUtils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyCopyFileTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void threadsCopyTheSourceByteForByte() throws Exception {
		// 5 * 1024 + 7 = 5127 bytes, a size divisible by neither 3 nor 1024, so a slip at any
		// split boundary shows up in the comparison.
		byte[] data = new byte[5 * 1024 + 7];
		for (int i = 0; i < data.length; i++) {
			// Offsets the pattern by one every 256 bytes so shifted blocks differ: index 0 gives
			// 0, index 256 gives 1793, which is 1 as a byte.
			data[i] = (byte) (i * 7 + i / 256);
		}
		File source = tmp.newFile("source.jpg");
		Files.write(source.toPath(), data);
		File target = new File(tmp.getRoot(), "target.jpg");

		int copied = new MyCopyFile(RuntimeEnvironment.getApplication(), target, source, 3).download();

		assertEquals(data.length, copied);
		assertArrayEquals(data, Files.readAllBytes(target.toPath()));
	}

	@Test
	public void aSourceThatCannotBeReadFailsTheCopy() throws Exception {
		File folder = tmp.newFolder("photos");
		// Running download through a FutureTask on its own thread wraps whatever it throws in
		// ExecutionException, and the 30-second get turns a hang into a failure.
		FutureTask<Integer> copy = new FutureTask<Integer>(new MyCopyFile(RuntimeEnvironment.getApplication(),
				new File(tmp.getRoot(), "target.jpg"), folder, 3)::download);
		new Thread(copy).start();
		assertThrows(ExecutionException.class, () -> copy.get(30, TimeUnit.SECONDS));
	}

	@Test
	public void anEmptySourceIsRefused() throws Exception {
		File source = tmp.newFile("empty.jpg");
		assertThrows(RuntimeException.class, () -> new MyCopyFile(RuntimeEnvironment.getApplication(),
				new File(tmp.getRoot(), "target.jpg"), source, 3));
	}
}
