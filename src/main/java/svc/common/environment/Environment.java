/*
 * Loads the responders' settings once, when the class is initialised, from svc.properties at the
 * classpath root, and serves lookups with defaults. A missing or unreadable file is only logged
 * and leaves the set empty, so every lookup then returns its default. It also hands out the date
 * format used in the XML responses.
 */
package svc.common.environment;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Properties;
import java.util.TimeZone;

import org.apache.log4j.Logger;

/**
 * The settings of the responders, read once from svc.properties on the classpath.
 */
public final class Environment {

	/**
	 * Must stay above settings: static initialisers run in textual order, and load() logs through
	 * this field, which would still be null otherwise.
	 */
	private static Logger logger = Logger.getLogger(Environment.class);
	private static final Properties settings = load();

	private Environment() {
	}

	private static Properties load() {
		Properties properties = new Properties();
		try (InputStream in = Environment.class.getResourceAsStream("/svc.properties")) {
			if (in == null) {
				logger.error("svc.properties not found on the classpath");
			} else {
				properties.load(in);
			}
		} catch (IOException e) {
			logger.error("svc.properties unreadable", e);
		}
		return properties;
	}

	public static String getProperty(String name, String defaultValue) {
		return settings.getProperty(name, defaultValue);
	}

	/**
	 * The date pattern of the XML responses, in UTC.
	 */
	public static SimpleDateFormat getResponseXMLDateFormat() {
		// A new formatter per call, because SimpleDateFormat is not thread-safe. The literal 'Z'
		// in the default pattern is only true because the zone is forced to UTC next.
		SimpleDateFormat df = new SimpleDateFormat(getProperty("response.date.format", "yyyy-MM-dd'T'HH:mm:ss'Z'"));
		df.setTimeZone(TimeZone.getTimeZone("UTC"));
		return df;
	}
}
