/*
 * Reads whole input streams into byte arrays for packaged assets, record files and HTTP response
 * bodies.
 */
package com.tordetix.mango;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ResManager {
	/** Reads the stream to its end and closes it. */
	public static byte[] getBytesFromInput(InputStream is) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = is.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} finally {
			// Closing in finally releases the stream even when a read throws, so callers never
			// close it themselves.
			is.close();
		}
	}
}
