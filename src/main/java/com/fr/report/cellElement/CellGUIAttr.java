/*
 * Holds a cell's GUI settings, fixed by the constructor and only read through getters.
 * DEFAULT_CELLGUIATTR is one shared instance of them.
 */
package com.fr.report.cellElement;

import java.io.Serializable;

/**
 * GUI settings of a cell. Editable state: 0 follows the report, 1 editable, 2 not editable.
 */
public class CellGUIAttr implements Cloneable, Serializable {

	/**
	 * The default follows the report's editable state, has no tooltip, shows as text rather than
	 * as an image, and is visible.
	 */
	public static final CellGUIAttr DEFAULT_CELLGUIATTR = new CellGUIAttr(0, null, false, true);

	private int editableState;
	private String tooltipText;
	private boolean showAsImage;
	private boolean visible;

	public CellGUIAttr(int editableState, String tooltipText, boolean showAsImage, boolean visible) {
		this.editableState = editableState;
		this.tooltipText = tooltipText;
		this.showAsImage = showAsImage;
		this.visible = visible;
	}

	public int getEditableState() {
		return editableState;
	}

	public String getTooltipText() {
		return tooltipText;
	}

	public boolean isShowAsImage() {
		return showAsImage;
	}

	public boolean isVisible() {
		return visible;
	}
}
