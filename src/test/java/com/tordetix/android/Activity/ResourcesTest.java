/*
 * Covers the essential-file refresh at startup and resource lookup. writeList writes a list in
 * DataOutputStream form (a count, then per name a UTF string and two ints) and creates empty files
 * next to it. When the list is older than the installed package, startup deletes files it names
 * and replaces the list. A list newer than the install leaves everything as it was. Lookups prefer
 * a non-empty local file over the packaged asset, and getResourceId turns "type.name" into an R
 * field, failing with specific messages.
 */
package com.tordetix.android.Activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.tordetix.android.MangoApplication;
import com.tordetix.android.Platform;
import com.tordetix.mango.GlobalVar;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import shaft.android.uc.R;

/** Essential file refresh and resource lookup. */
@RunWith(GameTestRunner.class)
public class ResourcesTest {
	private static final String[] LISTED = { "map.etf", "ui.dat" };
	private static final String[] FILES = { "map_Android5.etf.gz", "ui.dat", "map.etf", "keep.dat" };

	/** An essential list of LISTED in the files dir, and FILES beside it. */
	private static File writeList(File dir) throws IOException {
		// The list goes in the app's files directory under GlobalVar.ESSENTIAL_FILE_LIST, beside
		// the files it names.
		File list = new File(dir, GlobalVar.ESSENTIAL_FILE_LIST);
		DataOutputStream out = new DataOutputStream(new FileOutputStream(list));
		out.writeInt(LISTED.length);
		for (String name : LISTED) {
			out.writeUTF(name);
			out.writeInt(1);
			out.writeInt(2);
		}
		out.close();
		for (String name : FILES) {
			new File(dir, name).createNewFile();
		}
		return list;
	}

	@Test
	public void newerInstallDeletesListedFilesAndRecopiesTheList() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		File dir = app.getFilesDir();
		File list = writeList(dir);
		// Dates the list 60 seconds before the package file, so it counts as older than the
		// install.
		list.setLastModified(new File(app.getApplicationInfo().sourceDir).lastModified() - 60000);
		GameRun.start();
		for (int i = 0; i < FILES.length; i++) {
			// The expected state: listed ui.dat goes; for listed map.etf, map_Android5.etf.gz goes
			// while map.etf stays; unlisted keep.dat stays.
			assertEquals(FILES[i], i >= 2, new File(dir, FILES[i]).exists());
		}
		// The list now holds the same four zero bytes the packaged copy returns further down.
		assertArrayEquals(new byte[4], Files.readAllBytes(list.toPath()));
		// a list newer than the install is kept, and so are the files it names
		byte[] mine = Files.readAllBytes(writeList(dir).toPath());
		GameRun.start();
		for (String name : FILES) {
			assertTrue(name, new File(dir, name).exists());
		}
		assertArrayEquals(mine, Files.readAllBytes(list.toPath()));
	}

	@Test
	public void localFileWinsOverPackagedAsset() throws Exception {
		XuanYuanActivity a = GameRun.start().get();
		File local = new File(a.getFilesDir(), GlobalVar.ESSENTIAL_FILE_LIST);
		// A non-empty local file is returned as is. An empty one falls back to the packaged asset,
		// and an unknown name gives null.
		Files.write(local.toPath(), "local".getBytes());
		assertArrayEquals("local".getBytes(), Platform.findResource(GlobalVar.ESSENTIAL_FILE_LIST));
		Files.write(local.toPath(), new byte[0]);
		assertArrayEquals(new byte[4], Platform.findResource(GlobalVar.ESSENTIAL_FILE_LIST));
		assertNull(Platform.findResource("none.bin"));

		MangoApplication app = MangoApplication.instance;
		assertEquals(R.layout.textviewcontent, app.getResourceId("layout.textviewcontent"));
		// Each bad name must throw with its message prefix: an unknown type, an unknown field, and
		// a name with neither.
		String[][] bad = { { "lay.textviewcontent", "no class" }, { "layout.none", "no field" }, { ".", "no resource" } };
		for (String[] b : bad) {
			try {
				app.getResourceId(b[0]);
				fail(b[0]);
			} catch (RuntimeException e) {
				assertTrue(e.getMessage(), e.getMessage().startsWith(b[1]));
			}
		}
	}
}
