/*
 * Sends log lines to logcat, to a file, or to both, under two static switches that both start off,
 * so nothing is logged until setDDMSDebug or setFileDebug turns one on. File writes are
 * synchronized so lines from different threads do not interleave. Every file error is swallowed,
 * so logging never throws into its caller.
 */
package selnevik.vms.log;

import android.util.Log;
import selnevik.vms.util.Util;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The app's log: to logcat when DDMS debug is on, appended to a file in the external logs folder
 * when file debug is on.
 */
public class LogUploader {

	private static final String LOG_FILE_NAME = "vms_log.txt";

	private static boolean ddmsDebug = false;
	private static boolean fileDebug = false;

	public static boolean isDDMSDebug() {
		return ddmsDebug;
	}

	public static void setDDMSDebug(boolean debug) {
		ddmsDebug = debug;
	}

	public static void setFileDebug(boolean debug) {
		fileDebug = debug;
	}

	public static void addLog(String tag, String msg) {
		if (ddmsDebug) {
			// String.valueOf turns a null message into the text "null".
			Log.d(tag, String.valueOf(msg));
		}
		if (fileDebug) {
			writeToFile(tag, String.valueOf(msg));
		}
	}

	public static void addLog(String tag, Throwable t) {
		if (ddmsDebug) {
			Log.e(tag, String.valueOf(t), t);
		}
		if (fileDebug) {
			StringWriter trace = new StringWriter();
			// A null throwable still writes a line, with the tag and an empty trace.
			if (t != null) {
				t.printStackTrace(new PrintWriter(trace));
			}
			writeToFile(tag, trace.toString());
		}
	}

	public static void clearLogFile() {
		File file = getLogFile();
		if (file != null && file.exists()) {
			file.delete();
		}
	}

	private static File getLogFile() {
		try {
			// Any failure to find the logs folder yields null, which makes file logging skip
			// quietly.
			File dir = Util.getExtLogsDir();
			return dir == null ? null : new File(dir, LOG_FILE_NAME);
		} catch (Throwable t) {
			return null;
		}
	}

	private static synchronized void writeToFile(String tag, String msg) {
		File file = getLogFile();
		if (file == null) {
			return;
		}
		FileWriter writer = null;
		try {
			// Opens the file in append mode, so the log grows across runs until clearLogFile
			// deletes it.
			writer = new FileWriter(file, true);
			writer.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()) + " " + tag + ": "
					+ msg + "\n");
			// This close is repeated in finally, so the writer is still closed when write throws.
			writer.close();
		} catch (Throwable t) {
			// the log must never break its caller
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (Throwable t) {
					// the log must never break its caller
				}
			}
		}
	}
}
