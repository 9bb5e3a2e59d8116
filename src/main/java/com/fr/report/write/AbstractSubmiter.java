package com.fr.report.write;

import com.fr.base.XMLable;
import com.fr.report.Report;

import java.util.Map;

/**
 * Writes the data of a submitted form somewhere, such as a database table.
 */
public abstract class AbstractSubmiter implements XMLable {

	public AbstractSubmiter() {
	}

	/**
	 * Submits the report's data; parameterMap holds the request's parameters.
	 */
	public abstract void execute(Report report, Map parameterMap) throws Exception;

	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
