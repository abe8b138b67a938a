// Stand-in for the obfuscated log4j configurator de.a.a.a.a.b (android-logging-log4j style, not
// served on Maven Central). a(path) = the log file, a(level) = the root level, a(name, level) = the
// level of one logger, a() = apply: a rolling log file plus Android's logcat.
package de.a.a.a.a;

import android.util.Log;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.RollingFileAppender;
import org.apache.log4j.j;
import org.apache.log4j.spi.LoggingEvent;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

public class b {
	private String fileName = "android-log4j.log";
	private j rootLevel = j.f;
	private final Map<String, j> levels = new LinkedHashMap<String, j>();

	public void a(String logFilePath) {
		fileName = logFilePath;
	}

	public void a(j level) {
		rootLevel = level;
	}

	public void a(String loggerName, j level) {
		levels.put(loggerName, level);
	}

	public void a() {
		Logger root = Logger.getRootLogger();
		LogManager.getLoggerRepository().resetConfiguration();
		root.setLevel(levelOf(rootLevel));
		for (Map.Entry<String, j> entry : levels.entrySet())
			Logger.getLogger(entry.getKey()).setLevel(levelOf(entry.getValue()));
		PatternLayout layout = new PatternLayout("%d - [%p::%c::%C] - %m%n");
		try {
			File parent = new File(fileName).getParentFile();
			if (parent != null)
				parent.mkdirs();
			RollingFileAppender file = new RollingFileAppender(layout, fileName);
			file.setMaxBackupIndex(5);
			file.setMaximumFileSize(512 * 1024);
			root.addAppender(file);
		} catch (IOException ex) {
			Log.e("log4j", "Cannot open log file " + fileName, ex);
		}
		root.addAppender(new LogcatAppender());
	}

	private static Level levelOf(j level) {
		return level == j.c ? Level.ERROR : Level.DEBUG;
	}

	private static class LogcatAppender extends AppenderSkeleton {
		@Override
		protected void append(LoggingEvent event) {
			String tag = event.getLoggerName();
			String message = event.getRenderedMessage();
			Throwable t = event.getThrowableInformation() == null ? null : event.getThrowableInformation().getThrowable();
			int priority = event.getLevel().isGreaterOrEqual(Level.ERROR) ? Log.ERROR
					: event.getLevel().isGreaterOrEqual(Level.WARN) ? Log.WARN
					: event.getLevel().isGreaterOrEqual(Level.INFO) ? Log.INFO : Log.DEBUG;
			Log.println(priority, tag, t == null ? String.valueOf(message) : message + "\n" + Log.getStackTraceString(t));
		}

		@Override
		public void close() {
		}

		@Override
		public boolean requiresLayout() {
			return false;
		}
	}
}
