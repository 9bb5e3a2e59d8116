package com.fr.base.core;

/**
 * Core context: registration bytes and class loading.
 */
public class FRCoreContext {

	private FRCoreContext() {
	}

	/**
	 * The registration bytes a licence would supply. This program has no licence store, so there
	 * are none and every view carries the unregistered notice.
	 */
	public static byte[] getBytes() {
		return null;
	}

	/**
	 * Loads a class through the context class loader, or this class's loader without one.
	 */
	public static Class classForName(String name) throws ClassNotFoundException {
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		return Class.forName(name, true, loader == null ? FRCoreContext.class.getClassLoader() : loader);
	}
}
