package com.fr.report.core;

import com.fr.base.ColumnRow;
import com.fr.report.CellElement;
import com.fr.report.WorkSheet;
import com.fr.report.cellElement.CellExpandAttr;
import com.fr.report.cellElement.core.CellElementAttribute;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * An executed sheet of the write view, whose expanded rows (or columns) can be appended and
 * deleted.
 */
public class FormReport extends WorkSheet {

	/**
	 * The cell at the address, which must come from an expanding data column of the template.
	 */
	private CellElement expandingCell(ColumnRow cr) throws FormException {
		CellElement ce = getCellElement(cr.getColumn(), cr.getRow());
		ColumnRow from = ce == null ? null : ce.getTemplateColumnRow();
		CellElement templateCell = from == null || getTemplate() == null ? null : getTemplate().getCellElement(from.getColumn(), from.getRow());
		if (templateCell == null || templateCell.getExpandingColumn() == null) {
			throw new FormException("Cell " + cr + " does not expand, so its row or column cannot be appended or deleted");
		}
		return ce;
	}

	/**
	 * Inserts after the cell's row (or column) a copy of it whose expanding cells are empty.
	 */
	public void appendData(ColumnRow cr) throws FormException {
		boolean down = expandingCell(cr).getExpandDirection() == CellExpandAttr.DOWN;
		int line = down ? cr.getRow() : cr.getColumn();
		List copies = new ArrayList();
		for (Iterator it = cellIterator(); it.hasNext(); ) {
			CellElement ce = (CellElement) it.next();
			int at = down ? ce.getRow() : ce.getColumn();
			if (at > line) {
				ce.setColumnRow(down ? ce.getColumn() : ce.getColumn() + 1, down ? ce.getRow() + 1 : ce.getRow());
			} else if (at == line) {
				CellElement copy = ce.deriveCellElement(down ? ce.getColumn() : line + 1, down ? line + 1 : ce.getRow());
				copy.removeAttribute(CellElementAttribute.ORIGINAL);
				copy.removeAttribute(CellElementAttribute.DEL);
				ColumnRow from = ce.getTemplateColumnRow();
				if (from != null && getTemplate().getCellElement(from.getColumn(), from.getRow()).getExpandingColumn() != null) {
					copy.setValue(null);
				}
				copies.add(copy);
			}
		}
		SizeList sizes = down ? getRowHeightList() : getColumnWidthList();
		sizes.insert(line + 1, sizes.get(line));
		rebuildCells();
		for (int i = 0; i < copies.size(); i++) {
			addCellElement((CellElement) copies.get(i), true);
		}
	}

	/**
	 * Marks the cells of the cell's row (or column) deleted.
	 */
	public void deleteData(ColumnRow cr) throws FormException {
		boolean down = expandingCell(cr).getExpandDirection() == CellExpandAttr.DOWN;
		for (Iterator it = cellIterator(); it.hasNext(); ) {
			CellElement ce = (CellElement) it.next();
			if (down ? ce.getRow() == cr.getRow() : ce.getColumn() == cr.getColumn()) {
				ce.setAttribute(CellElementAttribute.DEL, Boolean.TRUE);
			}
		}
	}
}
