package com.fr.report;

import java.io.Serializable;

/**
 * GUI settings of a report: whether its cells may be edited in the write view.
 */
public class ReportGUIAttr implements Cloneable, Serializable {

	private boolean editable = true;

	public boolean isEditable() {
		return editable;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}
}
