package javax.microedition.io.file;

import android.os.StatFs;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.Enumeration;
import java.util.Vector;
import java.util.regex.Pattern;

public class FileConnectionImpl implements FileConnection {

	String url;
	File file;
	OutputStream os;
	InputStream is;
	DataInputStream dis;
	DataOutputStream dos;

	public FileConnectionImpl(String url, int mode) {
		this.url = url;
		// strip the "file://" prefix
		String uri = url.substring(7);
		file = new File(uri);
	}

	@Override
	public long availableSize() {
		StatFs stat = new StatFs(getPath());
		// The cast widens the block count to long before the multiply, so large volumes do not
		// overflow int; getPath() gives the folder holding the file, e.g. "/sdcard/data" for
		// "/sdcard/data/a.txt".
		return (long) stat.getAvailableBlocks()*stat.getBlockSize();
	}

	@Override
	public boolean canRead() {
		return file.canRead();
	}

	@Override
	public boolean canWrite() {
		return file.canWrite();
	}

	@Override
	public void close() throws IOException {
		// Each field is closed and then nulled, so isOpen() turns false and a second close() skips
		// that stream.
		if (this.dos != null) {
			this.dos.close();
			this.dos = null;
		}
		if (this.dis != null) {
			this.dis.close();
			this.dis = null;
		}
		if (this.os != null) {
			this.os.close();
			this.os = null;
		}
		if (this.is != null) {
			this.is.close();
			this.is = null;
		}		
	}

	@Override
	public void create() throws IOException {
		file.createNewFile();
	}

	@Override
	public long directorySize(boolean includeSubDirs) throws IOException {
		long size = 0;
		for (Enumeration names = list(); names.hasMoreElements();) {
			File f = new File(file, (String) names.nextElement());
			if (f.isFile()) {
				size += f.length();
			} else if (includeSubDirs) {
				size += new FileConnectionImpl("file://" + f.getPath(), 0).directorySize(true);
			}
		}
		return size;
	}

	@Override
	public void delete() throws IOException {
		if (!file.delete()) {
			throw new IOException("cannot delete " + url);
		}
	}

	@Override
	public boolean exists() {
		return file.exists();
	}

	@Override
	public long fileSize() throws IOException {
		return file.length();
	}

	@Override
	public String getName() {
		String path = file.getName();
		int ix = path.lastIndexOf('/');
		if (ix == -1) {
			return path;
		} else {
			return path.substring(ix);
		}
	}

	@Override
	public String getPath() {
		// Returns everything before the last '/', e.g. "/sdcard/a/b.txt" gives "/sdcard/a"; a path
		// with no '/' comes back whole.
		String fpath = file.getPath();
		int ix = fpath.lastIndexOf('/');
		if (ix  == -1) {
			return fpath;
		} else {
			return fpath.substring(0, ix);
		}
	}

	@Override
	public String getURL() {
		return url;
	}

	@Override
	public boolean isDirectory() {
		return file.isDirectory();
	}

	@Override
	public boolean isHidden() {
		return file.isHidden();
	}

	@Override
	public boolean isOpen() {
		return this.dis != null || this.dos != null ||
		       this.os != null || this.is != null;
	}

	@Override
	public long lastModified() {
		return file.lastModified();
	}

	@Override
	public Enumeration list() throws IOException {
		String[] list = file.list();
		// null for a plain file or a folder that can't be read
		if (list == null) {
			throw new IOException("not a readable directory: " + url);
		}
		Vector vlist = new Vector(list.length);
		for (int i = 0; i < list.length; i++) {
			vlist.addElement(list[i]);
		}
		return vlist.elements();
	}

	@Override
	public Enumeration list(String filter, boolean includeHidden) throws IOException {
		// '*' matches any run of characters; the rest of filter is taken literally.
		Pattern pattern = Pattern.compile("\\Q" + filter.replace("*", "\\E.*\\Q") + "\\E");
		Vector vlist = new Vector();
		for (Enumeration names = list(); names.hasMoreElements();) {
			String name = (String) names.nextElement();
			// A name passes only if it is not hidden (or includeHidden is set) and the whole name
			// matches, e.g. filter "*.txt" accepts "a.txt" but not "a.txt.bak", and ".b.txt" only
			// with includeHidden.
			if ((includeHidden || !name.startsWith(".")) && pattern.matcher(name).matches()) {
				vlist.addElement(name);
			}
		}
		return vlist.elements();
	}

	@Override
	public void mkdir() throws IOException {
		file.mkdir();
	}

	@Override
	public DataInputStream openDataInputStream() throws IOException {
		// openInputStream() also sets is, so both fields hold streams over the same file and
		// close() shuts both.
		return (this.dis = new DataInputStream(openInputStream()));
	}

	@Override
	public DataOutputStream openDataOutputStream() throws IOException {
		return (this.dos = new DataOutputStream(openOutputStream()));
	}

	@Override
	public InputStream openInputStream() throws IOException {
		return (this.is = new FileInputStream(file));
	}

	@Override
	public OutputStream openOutputStream() throws IOException {
		return (this.os = new FileOutputStream(file));
	}

	@Override
	public OutputStream openOutputStream(long byteOffset) throws IOException {
		// Unlike openOutputStream(), RandomAccessFile in "rw" mode does not truncate the file, and
		// writing starts at byteOffset.
		RandomAccessFile raf = new RandomAccessFile(file, "rw");
		raf.seek(byteOffset);
		return (this.os = new RandomAccessFileOutputStream(raf));
	}

	@Override
	public void rename(String newName) throws IOException {
		// The new name is resolved in the current file's folder; moveTo runs only after the rename
		// succeeded, so on failure file and url stay unchanged.
		File newFile = new File(getPath(), newName);
		if (!file.renameTo(newFile)) {
			throw new IOException("cannot rename " + url + " to " + newName);
		}
		moveTo(newFile);
	}

	@Override
	public void setFileConnection(String fileName) throws IOException {
		// ".." moves to the parent folder, any other name to a child of the current path; the
		// target need not exist.
		moveTo(fileName.equals("..") ? file.getParentFile() : new File(file, fileName));
	}

	/** Points this connection at f, its URL ending in "/" for a folder. */
	private void moveTo(File f) {
		file = f;
		// A target that does not exist is not a directory, so its URL gets no trailing '/'.
		url = "file://" + f.getPath() + (f.isDirectory() ? "/" : "");
	}

	@Override
	public void setHidden(boolean val) throws IOException {
	}

	@Override
	public void setReadable(boolean val) throws IOException {
		file.setReadable(val);
	}

	@Override
	public void setWritable(boolean val) throws IOException {
		file.setWritable(val);
	}

	@Override
	public long totalSize() {
		StatFs stat = new StatFs(getPath());
		return (long) stat.getBlockCount()*stat.getBlockSize();
	}

	@Override
	public void truncate(long byteOffset) throws IOException {
		// An offset at or past the end leaves the file as it is.
		try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
			// For a 100-byte file, offset 40 cuts it to 40 bytes and offset 150 keeps all 100.
			raf.setLength(Math.min(byteOffset, raf.length()));
		}
	}

	@Override
	public long usedSize() {
		StatFs stat = new StatFs(getPath());
		// Free blocks are subtracted here, whereas availableSize() counts available blocks.
		return (long) (stat.getBlockCount() - stat.getFreeBlocks())*stat.getBlockSize();
	}

}
