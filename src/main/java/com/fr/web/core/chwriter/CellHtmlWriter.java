package com.fr.web.core.chwriter;

import com.fr.report.CellElement;
import com.fr.report.Report;
import com.fr.web.core.html.Tag;

/**
 * Turns a cell into its td tag.
 */
public interface CellHtmlWriter {

	public Tag cell2Tag(CellElement ce, Report report);
}
