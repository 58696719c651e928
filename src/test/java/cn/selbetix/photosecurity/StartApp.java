package cn.selbetix.photosecurity;

import android.widget.ListView;

import cn.selbetix.service.FileService;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Starts the app: MainActivity under Robolectric on the folder -Dfolder names, printing the rows it lists. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		// The canonical path turns "." or a relative -Dfolder into an absolute folder before
		// listing.
		FileService.setCurrPath(new File(System.getProperty("folder", ".")).getCanonicalPath());
		ListView list = (ListView) Robolectric.setupActivity(MainActivity.class).findViewById(R.id.listView);
		for (int i = 0; i < list.getCount(); i++) {
			System.out.println(list.getItemAtPosition(i));
		}
	}
}
