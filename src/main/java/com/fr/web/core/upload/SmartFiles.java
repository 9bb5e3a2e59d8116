/*
 * Holds an upload's files in the order added. addFile is package-private, so only code in this
 * package, such as SmartUpload, can add them.
 */
package com.fr.web.core.upload;

import java.util.ArrayList;
import java.util.List;

/**
 * The files of an upload.
 */
public class SmartFiles {

	private List files = new ArrayList();

	void addFile(SmartFile file) {
		files.add(file);
	}

	public int getCount() {
		return files.size();
	}

	public SmartFile getFile(int index) {
		return (SmartFile) files.get(index);
	}
}
