package javax.microedition.io.file;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;

import javax.microedition.io.StreamConnection;

/**
 * A connection to a file or directory (JSR-75). The stream methods and close come from
 * StreamConnection.
 */
public interface FileConnection extends StreamConnection {

	boolean isOpen();

	/** An output stream writing from byteOffset on, keeping the file's other bytes. */
	OutputStream openOutputStream(long byteOffset) throws IOException;

	long totalSize();

	long availableSize();

	long usedSize();

	long directorySize(boolean includeSubDirs) throws IOException;

	long fileSize() throws IOException;

	boolean canRead();

	boolean canWrite();

	boolean isHidden();

	void setReadable(boolean readable) throws IOException;

	void setWritable(boolean writable) throws IOException;

	void setHidden(boolean hidden) throws IOException;

	/** The names in this directory. */
	Enumeration list() throws IOException;

	/** The names in this directory that match filter. */
	Enumeration list(String filter, boolean includeHidden) throws IOException;

	void create() throws IOException;

	void mkdir() throws IOException;

	boolean exists();

	boolean isDirectory();

	void delete() throws IOException;

	void rename(String newName) throws IOException;

	void truncate(long byteOffset) throws IOException;

	void setFileConnection(String fileName) throws IOException;

	String getName();

	String getPath();

	String getURL();

	long lastModified();
}
