/*
 * Drives MainActivity under Robolectric against a temporary folder holding a.jpg and b.png. The
 * helpers stand in for a user: tap a row, press a button in the bar beside the list, or type into
 * the latest password dialog. Each helper then drains the main looper so the list, icons and
 * toasts have settled before anything is asserted. Rows are found by the absolute path stored in
 * each item's map, so the tests never depend on list order. The folder's static current path is
 * set before each launch and read back through FileService to check browsing.
 */
package cn.selbetix.photosecurity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import cn.selbetix.service.CipherService;
import cn.selbetix.service.FileService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File dir;
	private File photo;
	private File other;
	/**
	 * Written into a.jpg for every test; the encrypt and decrypt tests compare against it.
	 */
	private byte[] original = new byte[5000];
	private MainActivity activity;
	private ListView list;

	@Before
	public void makePhotos() throws Exception {
		dir = tmp.newFolder("photos");
		photo = new File(dir, "a.jpg");
		other = new File(dir, "b.png");
		for (int i = 0; i < original.length; i++) {
			original[i] = (byte) (i * 31);
		}
		Files.write(photo.toPath(), original);
		Files.write(other.toPath(), new byte[] { 4, 5, 6 });
		// The current path is static state that the activity reads when it starts, so it must be
		// set before launch.
		FileService.setCurrPath(dir.getAbsolutePath());
		// the cipher task runs at once, so its result reaches the main looper before idle()
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	private void launch() {
		activity = Robolectric.setupActivity(MainActivity.class);
		list = (ListView) activity.findViewById(R.id.listView);
		idle();
	}

	private void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String filename(int position) {
		// Each list item is a Map whose "filename" value is the file's absolute path.
		return (String) ((Map<?, ?>) list.getItemAtPosition(position)).get("filename");
	}

	private int position(File file) {
		for (int i = 0; i < list.getCount(); i++) {
			if (file.getAbsolutePath().equals(filename(i))) {
				return i;
			}
		}
		// Fails the test outright instead of returning -1, which would later give a confusing null
		// child.
		throw new AssertionError(file + " is not listed");
	}

	private View row(File file) {
		// Uses the adapter position as a child index, which holds only while the short list is
		// unscrolled.
		return list.getChildAt(position(file));
	}

	private void tap(int position) {
		list.performItemClick(list.getChildAt(position), position, position);
		idle();
	}

	private void press(int button) {
		// The button bar is the second child of the list's parent; the tests use 0 to encrypt, 1
		// to decrypt and 2 to preview.
		ViewGroup bar = (ViewGroup) ((ViewGroup) list.getParent()).getChildAt(1);
		bar.getChildAt(button).performClick();
		idle();
	}

	private void answer(String password) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.password)).setText(password);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	private int icon(File file) {
		ImageView icon = (ImageView) row(file).findViewById(R.id.filetype);
		// Reports the drawable resource the icon's background was made from, so it can be compared
		// with R.drawable constants.
		return shadowOf(icon.getBackground()).getCreatedFromResId();
	}

	private boolean ticked(File file) {
		return ((CheckBox) row(file).findViewById(R.id.checkBox)).isChecked();
	}

	@Test
	public void startListsTheFolderAndItsPhotos() {
		launch();
		// Three rows, because the current folder is listed as its own first row ahead of the two
		// photos.
		assertEquals(3, list.getCount());
		assertEquals(0, position(dir));
		assertEquals(R.drawable.folder, icon(dir));
		assertEquals(R.drawable.file, icon(photo));
		assertEquals(R.drawable.file, icon(other));
	}

	@Test
	public void browseEntersFoldersAndGoesUpToTheRoot() throws Exception {
		File sub = new File(dir, "sub");
		File nested = new File(sub, "nested");
		nested.mkdirs();
		File inner = new File(sub, "c.JPG");
		Files.write(inner.toPath(), original);
		Files.write(new File(sub, "notes.txt").toPath(), original);
		launch();

		tap(position(sub));
		assertEquals(sub.getAbsolutePath(), FileService.getCurrPath());
		Set<String> names = new HashSet<String>();
		for (int i = 0; i < list.getCount(); i++) {
			names.add(new File(filename(i)).getName());
		}
		// notes.txt is left out while c.JPG, with its upper-case extension, is listed.
		assertEquals(Set.of("sub", "nested", "c.JPG"), names);

		// Row 0 is the current folder, and tapping it goes up one level; the parent then shows
		// itself, sub and both photos.
		tap(0);
		assertEquals(dir.getAbsolutePath(), FileService.getCurrPath());
		assertEquals(4, list.getCount());

		// The cap of 20 taps keeps a broken "up" from looping forever.
		for (int up = 0; up < 20 && !"/".equals(FileService.getCurrPath()); up++) {
			tap(0);
		}
		assertEquals("/", FileService.getCurrPath());
		int rows = list.getCount();
		// At the root, tapping the first row must neither move nor change the listing.
		tap(0);
		assertEquals("/", FileService.getCurrPath());
		assertEquals(rows, list.getCount());
	}

	@Test
	public void tappingAPhotoTicksAndUnticksIt() {
		launch();
		tap(position(photo));
		tap(position(other));
		// scrolled away and back: the row is bound again
		list.getAdapter().getView(position(photo), row(photo), list);
		assertTrue(ticked(photo));
		tap(position(photo));
		assertFalse(ticked(photo));

		// With a.jpg unticked and b.png still ticked, preview must open b.png.
		press(2);
		assertEquals(Uri.fromFile(other), shadowOf(activity).getNextStartedActivity().getData());
	}

	@Test
	public void encryptWritesTheHeaderAndTheCipherText() throws Exception {
		// A separate CipherService builds the expected bytes independently of the activity.
		CipherService cipher = new CipherService();
		launch();
		tap(position(photo));
		press(0);
		answer("secret");

		assertEquals("加密成功!", ShadowToast.getTextOfLatestToast());
		ByteArrayOutputStream expected = new ByteArrayOutputStream();
		// Expected layout: the MD5 text of "SELBETIX" as bytes, then the password encrypted with
		// itself, then the encrypted photo.
		expected.write(cipher.md5("SELBETIX").getBytes());
		expected.write(cipher.byteEncrypt("secret", "secret".getBytes()));
		expected.write(cipher.byteEncrypt("secret", original));
		assertArrayEquals(expected.toByteArray(), Files.readAllBytes(photo.toPath()));
		// Only the encrypted file switches to the encrypted icon.
		assertEquals(R.drawable.encript, icon(photo));
		assertEquals(R.drawable.file, icon(other));

		tap(position(photo));
		press(0);
		answer("other");
		// A second encrypt with another password must leave the already encrypted bytes untouched.
		assertArrayEquals(expected.toByteArray(), Files.readAllBytes(photo.toPath()));
	}

	@Test
	public void decryptNeedsTheRightPassword() throws Exception {
		// Encrypted in place before launch, so the list shows it as encrypted from the start.
		new CipherService().fileEncrypt("secret", photo, photo);
		byte[] encrypted = Files.readAllBytes(photo.toPath());
		launch();

		tap(position(photo));
		press(1);
		answer("wrong");
		assertEquals("操作失败", ShadowToast.getTextOfLatestToast());
		// A wrong password shows the failure toast and leaves the file unchanged.
		assertArrayEquals(encrypted, Files.readAllBytes(photo.toPath()));

		// the photo stays ticked for another try
		press(1);
		answer("secret");
		assertEquals("解密成功", ShadowToast.getTextOfLatestToast());
		assertArrayEquals(original, Files.readAllBytes(photo.toPath()));
		// After decryption the row goes back to the plain file icon.
		assertEquals(R.drawable.file, icon(photo));
	}

	@Test
	public void previewViewsTheTickedPhoto() {
		launch();
		tap(position(photo));
		press(2);

		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Uri.fromFile(photo), intent.getData());
	}

	@Test
	public void buttonsDoNothingWithNothingTicked() {
		launch();
		for (int button = 0; button < 3; button++) {
			press(button);
		}
		// With nothing ticked, no button may open a dialog or start an activity.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
