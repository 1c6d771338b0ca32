/*
 * Sets up log4j for the plugin, with the log directory held in a system property and the root
 * logger level chosen by index, both saved in an Eclipse preference store. configure applies the
 * defaults first, then the stored preferences, then parses the XML configuration and adds the
 * plugin appender.
 */
package cern.fesa.plugin.utils;

import cern.fesa.plugin.core.FesaPluginAppender;

import java.net.URL;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.xml.DOMConfigurator;
import org.eclipse.jface.preference.IPreferenceStore;

/**
 * This class contains configuration options for log manager. 
 * 
 */
public class LoggingConfig {
	private static final String HOME_DIR_SYS_PROP = "user.home";
	private static final String LOG_DIRECTORY_PROP = "fesaLog.directory";
	private static final String LOG_LEVEL_PROP = "fesaLog.level";
	
	/**
	 * Parallel to LOG_LEVELS: the string at index i names the level at the same index, so a
	 * string's index can be passed straight to setLogLevel.
	 */
	private static final String[] LOG_LEVEL_STRINGS = { Level.FATAL.toString(),
		Level.ERROR.toString(), Level.WARN.toString(),
		Level.INFO.toString(), Level.DEBUG.toString(), Level.TRACE.toString(),
		Level.OFF.toString() };
	
	private static final Level[] LOG_LEVELS = { Level.FATAL, Level.ERROR,
		Level.WARN, Level.INFO, Level.DEBUG, Level.TRACE, Level.OFF };

	/**
	 *  Set INFO log level by default i.e. dont log DEBUG and TRACE messages
	 */
	private static final int DEFAULT_LEVEL = 3;

	public String[] getLevelsAsString() {
		return LOG_LEVEL_STRINGS;
	}

	/**
	 * logLevel indexes LOG_LEVELS, so it must be 0 to 6; for example, 3 selects INFO.
	 */
	public void setLogLevel(final int logLevel) {
		Logger.getRootLogger().setLevel(LOG_LEVELS[logLevel]);
	}

	public void setLogLevel(final int logLevel,
			final IPreferenceStore prefs) {
		prefs.setValue(LOG_LEVEL_PROP, logLevel);
		setLogLevel(logLevel);
	}

	public void setLogDirectory(final String aDirectory,
			IPreferenceStore prefs) {
		prefs.setValue(LOG_DIRECTORY_PROP, aDirectory);
		setLogDirectory(aDirectory);
	}

	public void setLogDirectory(final String aDirectory) {
		System.setProperty(LOG_DIRECTORY_PROP, aDirectory);
	}

	/**
	 * Falls back to the user home directory when the property is unset.
	 */
	public String getLogDirectory() {
		return System.getProperty(LOG_DIRECTORY_PROP, System
				.getProperty(HOME_DIR_SYS_PROP));
	}
	
	public void configure (final URL url,IPreferenceStore prefs){
		setDefaultLogConfig(prefs);
		String logDir = ".";
		if (prefs != null) {
			logDir = prefs.getString(LOG_DIRECTORY_PROP);
		}
		// The directory goes into a system property before the XML is parsed, because log4j
		// substitutes system properties in its configuration.
		setLogDirectory(logDir);
		DOMConfigurator.configure(url);
		// Register the plugin's own appender on the root logger
		Logger.getRootLogger().addAppender(new FesaPluginAppender());
		
		// With no store the index stays 0, which is FATAL; a store returns the default set above
		// unless another value was saved.
		int logLevel = 0;
		if (prefs != null) {
			logLevel = prefs.getInt(LOG_LEVEL_PROP);
		}
		setLogLevel(logLevel);
	}
	
	public int getLevelIndex() {
		Level currentLevel = Logger.getRootLogger().getLevel();
		for (int i = 0; i < LOG_LEVELS.length; i++) {
			if (currentLevel.equals(LOG_LEVELS[i])) {
				return i;
			}
		}
		return 0;
	}
	/**
	 * Set default log configuration.
	 */
	public void setDefaultLogConfig(IPreferenceStore prefs) {

		// Get user home directory and set it as default log directory
		final String dir = System.getProperty(HOME_DIR_SYS_PROP);
		if (prefs != null) {
			prefs.setDefault(LOG_DIRECTORY_PROP, dir);
		}
		setLogDirectory(dir);
		setLogLevel(DEFAULT_LEVEL);
		if (prefs != null) {
			prefs.setDefault(LOG_LEVEL_PROP, DEFAULT_LEVEL);
		}
	}
	
}
