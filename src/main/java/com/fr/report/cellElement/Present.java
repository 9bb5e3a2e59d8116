package com.fr.report.cellElement;

import com.fr.report.script.Calculator;

import java.io.Serializable;

/**
 * Shows a cell value as another value.
 */
public interface Present extends Cloneable, Serializable {

	public Object present(Object value, Calculator calculator);
}
