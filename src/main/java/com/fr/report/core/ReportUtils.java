package com.fr.report.core;

import com.fr.util.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Renders page templates.
 */
public class ReportUtils {

	private static final Pattern KEY = Pattern.compile("\\$\\{([^}]+)\\}");

	private ReportUtils() {
	}

	/**
	 * Writes the class-path resource with every ${key} replaced by the map's value for the key
	 * (empty where it has none).
	 */
	public static void dealWithTemplate(String resource, PrintWriter writer, Map map) throws IOException {
		InputStream in = ReportUtils.class.getResourceAsStream(resource);
		if (in == null) {
			throw new IOException("No template " + resource);
		}
		String text = Utils.inputStreamToString(in);
		in.close();
		Matcher m = KEY.matcher(text);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			m.appendReplacement(sb, Matcher.quoteReplacement(Utils.objectToString(map.get(m.group(1)))));
		}
		m.appendTail(sb);
		writer.print(sb);
	}
}
