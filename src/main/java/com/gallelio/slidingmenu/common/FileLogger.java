package com.gallelio.slidingmenu.common;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 本地日志文件：上传日志、错误日志（崩溃信息）和只留在本地的调试日志
 * <p>
 * The files live in BonConstants.BASE_DIR. Logging never throws: a write or read that fails
 * (no SD card, for instance) is dropped.
 */
public class FileLogger {

	private static final String LOG_FILE = "app.log";
	private static final String ERROR_LOG_FILE = "error.log";
	private static final String SELF_LOG_FILE = "self.log";

	/**
	 * Appends a line to the log that readAndClearLog hands over for upload.
	 */
	public static void appendLog(String line) {
		append(LOG_FILE, line);
	}

	/**
	 * Appends a crash report to the error log that readAndClearErrorLog hands over for upload.
	 */
	public static void appendErrorLog(String log) {
		append(ERROR_LOG_FILE, log);
	}

	/**
	 * Appends a line to the debug log, which is kept on the device and never uploaded.
	 */
	public static void appendSelfLog(String line) {
		append(SELF_LOG_FILE, line);
	}

	/**
	 * The whole upload log, then deletes it; null when there is none.
	 */
	public static String readAndClearLog() {
		return readAndClear(LOG_FILE);
	}

	/**
	 * The whole error log, then deletes it; null when there is none.
	 */
	public static String readAndClearErrorLog() {
		return readAndClear(ERROR_LOG_FILE);
	}

	private static synchronized void append(String name, String text) {
		OutputStream out = null;
		try {
			File dir = new File(BonConstants.BASE_DIR);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			out = new FileOutputStream(new File(dir, name), true);
			out.write((text + "\n").getBytes("UTF-8"));
		} catch (IOException e) {
			// dropped
		} finally {
			close(out);
		}
	}

	private static synchronized String readAndClear(String name) {
		File file = new File(BonConstants.BASE_DIR, name);
		if (!file.exists()) {
			return null;
		}
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			int len;
			while ((len = in.read(buf)) != -1) {
				buffer.write(buf, 0, len);
			}
			close(in);
			in = null;
			file.delete();
			return buffer.toString("UTF-8");
		} catch (IOException e) {
			return null;
		} finally {
			close(in);
		}
	}

	public static void close(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				// ignored
			}
		}
	}
}
