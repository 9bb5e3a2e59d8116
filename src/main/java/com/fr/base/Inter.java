package com.fr.base;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * Localized texts, read from inter.properties beside this class. An unknown key gives the key.
 */
public class Inter {

	private static Properties texts;

	private Inter() {
	}

	public static String getLocText(String key) {
		if (texts == null) {
			Properties p = new Properties();
			try {
				InputStream in = Inter.class.getResourceAsStream("inter.properties");
				p.load(new InputStreamReader(in, "UTF-8"));
				in.close();
			} catch (IOException e) {
				FRContext.getLogger().warning(e.getMessage());
			}
			texts = p;
		}
		return texts.getProperty(key, key);
	}
}
