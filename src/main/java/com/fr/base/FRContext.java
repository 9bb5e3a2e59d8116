package com.fr.base;

import com.fr.base.dav.Env;
import com.fr.data.DatasourceManager;
import com.fr.web.schedule.ScheduleManager;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The program's global context: the current env, its managers, the logger and the defaults.
 */
public class FRContext {

	private static Env currentEnv;
	private static Logger logger = Logger.getLogger("com.fr");
	private static DefaultValues defaultValues = new DefaultValues();
	// XMLFileManager class -> the manager loaded from the current env
	private static Map managers = new HashMap();

	private FRContext() {
	}

	public static Env getCurrentEnv() {
		return currentEnv;
	}

	/**
	 * Sets the env; managers loaded from the previous one are dropped.
	 */
	public static synchronized void setCurrentEnv(Env env) {
		currentEnv = env;
		managers.clear();
	}

	/**
	 * The manager of the class, read from its file in the env on first use; an empty manager
	 * where there is no env or no file.
	 */
	private static synchronized XMLFileManager getManager(Class cls) {
		XMLFileManager manager = (XMLFileManager) managers.get(cls);
		if (manager == null) {
			try {
				manager = (XMLFileManager) cls.newInstance();
				manager.readFromEnv();
			} catch (Exception e) {
				logger.log(Level.WARNING, "Cannot load " + cls.getName() + ": " + e.getMessage(), e);
			}
			managers.put(cls, manager);
		}
		return manager;
	}

	public static DatasourceManager getDatasourceManager() {
		return (DatasourceManager) getManager(DatasourceManager.class);
	}

	public static ConfigManager getConfigManager() {
		return (ConfigManager) getManager(ConfigManager.class);
	}

	public static ScheduleManager getScheduleManager() {
		return (ScheduleManager) getManager(ScheduleManager.class);
	}

	public static Logger getLogger() {
		return logger;
	}

	public static DefaultValues getDefaultValues() {
		return defaultValues;
	}
}
