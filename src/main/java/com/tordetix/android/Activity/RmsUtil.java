package com.tordetix.android.Activity;

import com.tordetix.android.Platform;
import com.tordetix.mango.ResManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Small records kept as files under Platform.baseDir.
 */
public class RmsUtil {
	private static File recordFile(String name) {
		return new File(Platform.baseDir, name + ".rms");
	}

	/** The saved bytes, or null when the record was never saved or can't be read. */
	public static byte[] loadRMSFile(String name) {
		File file = recordFile(name);
		if (!file.exists()) {
			return null;
		}
		try {
			return ResManager.getBytesFromInput(new FileInputStream(file));
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static void saveRMSFile(String name, byte[] data) {
		FileOutputStream os = null;
		try {
			os = new FileOutputStream(recordFile(name));
			os.write(data);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
