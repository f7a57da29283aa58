package com.tordetix.mango.animate;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * zlib decompression of the compressed blocks in pip files.
 */
public class Zip {

	private Zip() {
	}

	/**
	 * Inflates a zlib stream (with its header and checksum).
	 * 
	 * @param data the compressed bytes
	 * @return all the inflated bytes
	 * @throws IOException when the data is not a valid zlib stream or ends before the stream does
	 */
	public static byte[] inflate(byte[] data) throws IOException {
		Inflater inflater = new Inflater();
		try {
			inflater.setInput(data);
			ByteArrayOutputStream out = new ByteArrayOutputStream(Math.max(64, data.length * 4));
			byte[] chunk = new byte[8192];
			while (!inflater.finished()) {
				int n = inflater.inflate(chunk);
				if (n > 0) {
					out.write(chunk, 0, n);
				} else if (inflater.needsDictionary()) {
					throw new IOException("file corrupt: zlib preset dictionary");
				} else if (inflater.needsInput()) {
					throw new IOException("file corrupt: zlib data truncated");
				}
			}
			return out.toByteArray();
		} catch (DataFormatException e) {
			IOException io = new IOException("file corrupt: " + e.getMessage());
			io.initCause(e);
			throw io;
		} finally {
			inflater.end();
		}
	}
}
