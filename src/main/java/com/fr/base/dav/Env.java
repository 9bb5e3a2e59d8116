package com.fr.base.dav;

/**
 * The runtime environment: the folder that holds resources/ and reportlets/.
 */
public interface Env {

	public String getPath();
}
