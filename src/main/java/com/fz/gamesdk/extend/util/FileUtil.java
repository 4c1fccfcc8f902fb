package com.fz.gamesdk.extend.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class FileUtil {

	/**
	 * The MD5 of the file's bytes in hex; "" when it can't be read.
	 */
	public static String getFileMD5(File file) {
		if (file == null || !file.isFile()) {
			return "";
		}
		try (InputStream in = new FileInputStream(file)) {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) > 0) {
				digest.update(buffer, 0, len);
			}
			return MD5Util.toHex(digest.digest());
		} catch (Exception e) {
			LogDebugger.exception(e);
			return "";
		}
	}

	/**
	 * Writes the text to the file, creating its parent folders; true when written.
	 */
	public static boolean writerFile(String path, String content) {
		try {
			File file = new File(path);
			File parent = file.getParentFile();
			if (parent != null && !parent.exists()) {
				parent.mkdirs();
			}
			try (OutputStream out = new FileOutputStream(file)) {
				out.write(("" + content).getBytes(StandardCharsets.UTF_8));
			}
			return true;
		} catch (Exception e) {
			LogDebugger.exception(e);
			return false;
		}
	}
}
