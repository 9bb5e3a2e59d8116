package com.fr.web.core;

import com.fr.base.dav.Env;

import javax.servlet.ServletContext;

/**
 * The env of the web application: its WEB-INF folder.
 */
public class ServerEnv implements Env {

	private ServletContext servletContext;

	public ServerEnv(ServletContext servletContext) {
		this.servletContext = servletContext;
	}

	public ServletContext getServletContext() {
		return servletContext;
	}

	public String getPath() {
		return servletContext.getRealPath("/WEB-INF");
	}
}
