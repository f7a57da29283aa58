package javax.microedition.io.file;

import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * An OutputStream that writes into a RandomAccessFile from its current file pointer on
 * (FileConnectionImpl.openOutputStream(long) seeks first). Bytes past the written range are kept;
 * writing past the end grows the file. Closing the stream closes the file.
 */
class RandomAccessFileOutputStream extends OutputStream {

	private final RandomAccessFile file;

	RandomAccessFileOutputStream(RandomAccessFile file) {
		this.file = file;
	}

	@Override
	public void write(int b) throws IOException {
		file.write(b);
	}

	/** Writes the bytes in one call rather than one at a time. */
	@Override
	public void write(byte[] b, int off, int len) throws IOException {
		file.write(b, off, len);
	}

	@Override
	public void close() throws IOException {
		file.close();
	}
}
