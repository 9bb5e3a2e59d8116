package com.fr.base;

import com.fr.base.dav.Env;

import java.util.logging.Logger;

/**
 * The program's global context: the current env, the logger and the defaults.
 */
public class FRContext {

	private static Env currentEnv;
	private static Logger logger = Logger.getLogger("com.fr");
	private static DefaultValues defaultValues = new DefaultValues();

	private FRContext() {
	}

	public static Env getCurrentEnv() {
		return currentEnv;
	}

	public static void setCurrentEnv(Env env) {
		currentEnv = env;
	}

	public static Logger getLogger() {
		return logger;
	}

	public static DefaultValues getDefaultValues() {
		return defaultValues;
	}
}
