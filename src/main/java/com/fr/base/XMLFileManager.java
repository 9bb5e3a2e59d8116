package com.fr.base;

import com.fr.base.core.BaseXMLUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A manager kept as an XML file under resources/ of the current env.
 */
public abstract class XMLFileManager implements XMLable {

	/**
	 * The file name, relative to resources/.
	 */
	public abstract String fileName();

	/**
	 * The manager's file in the current env, or null when there is no env.
	 */
	public File getEnvFile() {
		return FRContext.getCurrentEnv() == null ? null
				: new File(FRContext.getCurrentEnv().getPath(), "resources" + File.separator + fileName());
	}

	/**
	 * Reads the file from the env; gives false, and changes nothing, where there is no file.
	 */
	public boolean readFromEnv() throws Exception {
		File file = getEnvFile();
		if (file == null || !file.isFile()) {
			return false;
		}
		InputStream in = new FileInputStream(file);
		try {
			readXML(BaseXMLUtils.readXMLFile(in));
		} finally {
			in.close();
		}
		return true;
	}

	/**
	 * Writes the manager to its file in the env.
	 */
	public void writeToEnv() throws Exception {
		File file = getEnvFile();
		file.getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(file);
		try {
			BaseXMLUtils.writeXMLFile(out, this);
		} finally {
			out.close();
		}
	}

	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
