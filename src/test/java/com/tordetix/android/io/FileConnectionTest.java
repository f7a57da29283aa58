package com.tordetix.android.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.tordetix.android.Activity.GameTestRunner;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileConnectionImpl;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowStatFs;

/** File connections on files and folders the test makes. */
@RunWith(GameTestRunner.class)
public class FileConnectionTest {
	/**
	 * A fresh folder is made for each test and removed after it.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void filesAndFolders() throws Exception {
		String dir = tmp.getRoot().getPath();
		FileConnection f = open("file://" + dir + "/save.dat");
		assertFalse(f.exists());
		f.create();
		assertTrue(f.exists() && !f.isDirectory());
		assertEquals(0, f.fileSize());
		write(f, f.openOutputStream(), "hello world");
		// Writing at offset 6 overwrites only the "w", and the file keeps its length.
		write(f, f.openOutputStream(6), "W");
		assertEquals("hello World", read(f));
		// A plain output stream writes from the start and the file ends where the writing stops:
		// "hi" leaves 2 bytes.
		write(f, f.openOutputStream(), "hi");
		assertEquals("hi", read(f));
		assertEquals(2, f.fileSize());
		assertEquals("save.dat", f.getName());
		assertEquals(dir, f.getPath());
		assertEquals("file://" + dir + "/save.dat", f.getURL());
		// Arguments are block count, free blocks and available blocks, with 4096-byte blocks.
		// Available size is 1000000 × 4096 = 4096000000.
		ShadowStatFs.registerStats(dir, 2000000, 1500000, 1000000);
		assertEquals(4096000000L, f.availableSize());

		// A URL ending in "/" names a folder, and getName drops the slash.
		FileConnection d = open("file://" + dir + "/saves/");
		d.mkdir();
		assertTrue(d.isDirectory());
		assertEquals("saves", d.getName());
		FileConnection a = open("file://" + dir + "/saves/a.txt");
		a.create();
		open("file://" + dir + "/saves/c.txt").create();
		// rename takes a bare name in the same folder, and the connection follows the file to its
		// new URL.
		a.rename("b.txt");
		assertTrue(a.exists());
		assertEquals("file://" + dir + "/saves/b.txt", a.getURL());
		// Listing or sizing a file, not a folder, throws IOException.
		assertThrows(IOException.class, a::list);
		assertThrows(IOException.class, () -> a.directorySize(false));
		assertFalse(new File(dir, "saves/a.txt").exists());
		assertEquals(List.of("b.txt", "c.txt"), names(d));
		FileConnection b = open("file://" + dir + "/saves/b.txt");
		assertTrue(b.exists());
		// Deletes through a second connection to the same file.
		b.delete();
		assertEquals(List.of("c.txt"), names(d));
		f.delete();
		assertFalse(f.exists());
	}

	@Test
	public void offsetStreamsDataStreamsAndBarePaths() throws Exception {
		File file = new File(tmp.getRoot(), "new.dat");
		FileConnection f = open("file://" + file.getPath());
		// Writing at offset 2 of a missing file creates it, leaving 4 bytes with "ab" at the end.
		write(f, f.openOutputStream(2), "ab");
		assertEquals(4, file.length());
		assertEquals("ab", new String(Files.readAllBytes(file.toPath()), "UTF-8").substring(2));

		DataOutputStream out = f.openDataOutputStream();
		out.writeInt(0x01020304);
		// Closing the connection ends the data stream, and the int can then be read back.
		f.close();
		DataInputStream in = f.openDataInputStream();
		assertTrue(f.isOpen());
		assertEquals(0x01020304, in.readInt());
		f.close();
		assertFalse(f.isOpen());
		// Once the connection is closed, its input stream throws on read.
		assertThrows(IOException.class, in::read);

		// With no folder in the URL, both path and name are "x.txt".
		FileConnection bare = open("file://x.txt");
		assertEquals("x.txt", bare.getPath());
		assertEquals("x.txt", bare.getName());
	}

	@Test
	public void filteredListsAndSizes() throws Exception {
		File dir = tmp.newFolder("d");
		Files.write(new File(dir, "a.txt").toPath(), new byte[22]);
		Files.write(new File(dir, ".h.txt").toPath(), new byte[10]);
		Files.write(new File(dir, "b.dat").toPath(), new byte[10]);
		new File(dir, "sub").mkdir();
		Files.write(new File(dir, "sub/c.txt").toPath(), new byte[8]);
		FileConnection d = open("file://" + dir + "/");
		// "*.txt" skips b.dat and the sub folder. The hidden ".h.txt" is listed only when the
		// second argument is true.
		assertEquals(List.of("a.txt"), Collections.list(d.list("*.txt", false)));
		assertEquals(Set.of("a.txt", ".h.txt"), Set.copyOf(Collections.list(d.list("*.txt", true))));
		// Without subfolders: 22 + 10 + 10 = 42, with the hidden file counted. With them,
		// sub/c.txt adds 8 for 50.
		assertEquals(42, d.directorySize(false));
		assertEquals(50, d.directorySize(true));
		// Stats registered for the root also cover d inside it. Total is 2000000 × 4096 =
		// 8192000000, and used is (2000000 − 1500000) × 4096 = 2048000000.
		ShadowStatFs.registerStats(tmp.getRoot().getPath(), 2000000, 1500000, 1000000);
		assertEquals(8192000000L, d.totalSize());
		assertEquals(2048000000L, d.usedSize());
	}

	@Test
	public void truncatePermissionsAndMovingTheConnection() throws Exception {
		File dir = tmp.newFolder("d");
		File a = new File(dir, "a.txt");
		Files.write(a.toPath(), new byte[22]);
		FileConnection d = open("file://" + dir + "/");
		// The name is taken relative to the connection's current folder.
		d.setFileConnection("a.txt");
		assertEquals("file://" + a, d.getURL());
		// Cuts the 22-byte file to 5 bytes.
		d.truncate(5);
		assertEquals(5, a.length());
		d.setReadable(false);
		d.setWritable(false);
		Set<PosixFilePermission> p = Files.getPosixFilePermissions(a.toPath());
		assertFalse(p.contains(PosixFilePermission.OWNER_READ) || p.contains(PosixFilePermission.OWNER_WRITE));
		// ".." moves back to the parent folder, whose URL ends in "/".
		d.setFileConnection("..");
		assertEquals("file://" + dir + "/", d.getURL());
		assertTrue(d.isDirectory());
	}

	private static FileConnection open(String url) {
		return new FileConnectionImpl(url, Connector.READ_WRITE);
	}

	private static void write(FileConnection f, OutputStream out, String s) throws IOException {
		out.write(s.getBytes("UTF-8"));
		// The connection must count as open while its stream is live.
		assertTrue(f.isOpen());
		f.close();
	}

	private static String read(FileConnection f) throws IOException {
		InputStream in = f.openInputStream();
		String s = new String(in.readAllBytes(), "UTF-8");
		f.close();
		return s;
	}

	private static List<String> names(FileConnection d) throws IOException {
		@SuppressWarnings("unchecked")
		List<String> l = Collections.list(d.list());
		// Sorted, so the comparison does not depend on the order the file system returns.
		Collections.sort(l);
		return l;
	}
}
