package com.fr.web.core.monitor;

import com.fr.base.FRContext;
import com.fr.base.XMLFileManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.logging.Level;

/**
 * Watches the files of the config, datasource and schedule managers and reloads a manager whose
 * file changed.
 */
public class ConfigFileMonitor {

	/** how often the files are looked at, in milliseconds */
	private static final long PERIOD = 2000;

	private static Timer timer;
	// file path -> its modification time when last seen
	private static Map modified = new HashMap();

	private ConfigFileMonitor() {
	}

	public static synchronized void initConfigFileMonitor() {
		destroyConfigFileMonitor();
		modified.clear();
		check();
		timer = new Timer("config-file-monitor", true);
		timer.schedule(new TimerTask() {
			public void run() {
				check();
			}
		}, PERIOD, PERIOD);
	}

	public static synchronized void destroyConfigFileMonitor() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	private static synchronized void check() {
		XMLFileManager[] managers = {FRContext.getConfigManager(), FRContext.getDatasourceManager(), FRContext.getScheduleManager()};
		for (int i = 0; i < managers.length; i++) {
			File file = managers[i].getEnvFile();
			if (file == null) {
				continue;
			}
			Long time = new Long(file.lastModified());
			Long seen = (Long) modified.put(file.getPath(), time);
			if (seen != null && !seen.equals(time)) {
				try {
					managers[i].readFromEnv();
					FRContext.getLogger().info("Reloaded " + file);
				} catch (Exception e) {
					FRContext.getLogger().log(Level.WARNING, "Cannot reload " + file + ": " + e.getMessage(), e);
				}
			}
		}
	}
}
