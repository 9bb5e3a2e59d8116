package com.fr.report;

import com.fr.base.ColumnRow;
import com.fr.base.FRContext;
import com.fr.base.core.BaseXMLUtils;
import com.fr.data.TableData;
import com.fr.data.UpdateInsertDBColumn;
import com.fr.data.UpdateInsertRow;
import com.fr.data.core.DataUtils;
import com.fr.data.util.function.DataFunction;
import com.fr.report.cellElement.CellExpandAttr;
import com.fr.report.cellElement.Formula;
import com.fr.report.cellElement.core.CellElementAttribute;
import com.fr.report.core.AnDSColumn;
import com.fr.report.core.SizeList;
import com.fr.report.parameter.Parameter;
import com.fr.report.parameter.ReportParameterAttr;
import com.fr.report.script.Calculator;
import com.fr.report.script.Primitive;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * One report sheet: its cells, row heights and column widths, and its web, write and GUI
 * settings. An executed sheet also keeps its template and the parameters it was executed with.
 */
public class WorkSheet implements Report, Cloneable {

	private String name = "Sheet1";
	// row << 24 | column -> CellElement, so the cells iterate row by row
	private TreeMap cells = new TreeMap();
	private SizeList rowHeightList = new SizeList(19);
	private SizeList columnWidthList = new SizeList(72);
	private ReportWebAttr reportWebAttr = new ReportWebAttr();
	private ReportWriteAttr reportWriteAttr = new ReportWriteAttr();
	private ReportGUIAttr reportGUIAttr = new ReportGUIAttr();

	private WorkSheet template;
	private Map parameters = new HashMap();

	public String getName() {
		return name;
	}

	private static Long key(int column, int row) {
		return new Long(((long) row << 24) | column);
	}

	public void addCellElement(CellElement cellElement, boolean override) {
		Long key = key(cellElement.getColumn(), cellElement.getRow());
		if (override || !cells.containsKey(key)) {
			cells.put(key, cellElement);
		}
	}

	public CellElement getCellElement(int column, int row) {
		return (CellElement) cells.get(key(column, row));
	}

	public void removeCellElement(int column, int row) {
		cells.remove(key(column, row));
	}

	/**
	 * Puts the cells again under their present places, after their places changed.
	 */
	protected void rebuildCells() {
		List list = new ArrayList(cells.values());
		cells.clear();
		for (int i = 0; i < list.size(); i++) {
			addCellElement((CellElement) list.get(i), true);
		}
	}

	public Iterator cellIterator() {
		return new ArrayList(cells.values()).iterator();
	}

	public int getRowCount() {
		int count = 0;
		for (Iterator it = cells.values().iterator(); it.hasNext(); ) {
			CellElement ce = (CellElement) it.next();
			count = Math.max(count, ce.getRow() + ce.getRowSpan());
		}
		return count;
	}

	public int getColumnCount() {
		int count = 0;
		for (Iterator it = cells.values().iterator(); it.hasNext(); ) {
			CellElement ce = (CellElement) it.next();
			count = Math.max(count, ce.getColumn() + ce.getColumnSpan());
		}
		return count;
	}

	public SizeList getRowHeightList() {
		return rowHeightList;
	}

	public SizeList getColumnWidthList() {
		return columnWidthList;
	}

	public int getRowHeight(int row) {
		return rowHeightList.get(row);
	}

	public int getColumnWidth(int column) {
		return columnWidthList.get(column);
	}

	public ReportGUIAttr getReportGUIAttr() {
		return reportGUIAttr;
	}

	public ReportWebAttr getReportWebAttr() {
		return reportWebAttr;
	}

	public ReportWriteAttr getReportWriteAttr() {
		return reportWriteAttr;
	}

	/**
	 * A sheet has none: the parameters belong to its workbook.
	 */
	public ReportParameterAttr getReportParameterAttr() {
		return null;
	}

	/**
	 * The template sheet this one was executed from; null for a template.
	 */
	public WorkSheet getTemplate() {
		return template;
	}

	/**
	 * The parameters of the last execution or recalculation.
	 */
	public Map getParameters() {
		return parameters;
	}

	public Report execute(Map parameters) throws Exception {
		return executeInto(parameters, new WorkSheet());
	}

	/**
	 * Fills the result from this template: parameter cells take their values, every row (or
	 * column) holding an expanding data column becomes one row (or column) per data row (once,
	 * its expanding cells empty, where there is none), and then the formulas are evaluated.
	 */
	protected WorkSheet executeInto(Map parameters, WorkSheet result) throws Exception {
		result.name = name;
		result.reportWebAttr = reportWebAttr;
		result.reportWriteAttr = reportWriteAttr;
		result.reportGUIAttr = reportGUIAttr;
		result.template = this;
		result.parameters = parameters == null ? new HashMap() : parameters;
		Map tableDatas = new HashMap();
		int[] rowCounts = new int[getRowCount()];
		int[] columnCounts = new int[getColumnCount()];
		Arrays.fill(rowCounts, -1);
		Arrays.fill(columnCounts, -1);
		for (Iterator it = cells.values().iterator(); it.hasNext(); ) {
			CellElement ce = (CellElement) it.next();
			AnDSColumn ds = ce.getExpandingColumn();
			int[] counts = ce.getExpandDirection() == CellExpandAttr.DOWN ? rowCounts : columnCounts;
			int index = ce.getExpandDirection() == CellExpandAttr.DOWN ? ce.getRow() : ce.getColumn();
			if (ds != null && counts[index] < 0) {
				counts[index] = Math.max(1, tableData(tableDatas, ds.getDSName(), result.parameters).getRowCount());
			}
		}
		int[] rowStarts = starts(rowCounts);
		int[] columnStarts = starts(columnCounts);
		for (int r = 0; r < rowCounts.length; r++) {
			for (int i = rowStarts[r]; i < rowStarts[r + 1]; i++) {
				result.rowHeightList.set(i, rowHeightList.get(r));
			}
		}
		for (int c = 0; c < columnCounts.length; c++) {
			for (int i = columnStarts[c]; i < columnStarts[c + 1]; i++) {
				result.columnWidthList.set(i, columnWidthList.get(c));
			}
		}
		for (Iterator it = cells.values().iterator(); it.hasNext(); ) {
			CellElement ce = (CellElement) it.next();
			int r = ce.getRow();
			int c = ce.getColumn();
			Object value = executedValue(ce.getValue(), tableDatas, result.parameters);
			for (int i = rowStarts[r]; i < rowStarts[r + 1]; i++) {
				for (int j = columnStarts[c]; j < columnStarts[c + 1]; j++) {
					CellElement copy = ce.deriveCellElement(j, i);
					copy.setTemplateColumnRow(ColumnRow.valueOf(c, r));
					// a span over expanding rows or columns covers all their executed ones
					copy.setSpan(columnCounts[c] < 0 ? columnStarts[c + ce.getColumnSpan()] - j : ce.getColumnSpan(),
							rowCounts[r] < 0 ? rowStarts[r + ce.getRowSpan()] - i : ce.getRowSpan());
					AnDSColumn ds = ce.getExpandingColumn();
					if (ds != null) {
						int dataRow = ce.getExpandDirection() == CellExpandAttr.DOWN ? i - rowStarts[r] : j - columnStarts[c];
						TableData td = tableData(tableDatas, ds.getDSName(), result.parameters);
						copy.setValue(td.getRowCount() == 0 ? null : columnValue(td, ds.getColumnName(), dataRow));
					} else if (value != ce.getValue()) {
						copy.setValue(value);
					}
					result.addCellElement(copy, true);
				}
			}
		}
		result.recalculate(result.parameters);
		return result;
	}

	/**
	 * Where each template row (or column) starts among the executed ones, with one more entry for
	 * the end; a count below 0 means one row that does not expand.
	 */
	private static int[] starts(int[] counts) {
		int[] starts = new int[counts.length + 1];
		for (int i = 0; i < counts.length; i++) {
			starts[i + 1] = starts[i] + (counts[i] < 0 ? 1 : counts[i]);
		}
		return starts;
	}

	/**
	 * The value a template value has in every executed copy: a parameter's value, a function's
	 * result over its data column, or the value itself.
	 */
	private static Object executedValue(Object value, Map tableDatas, Map parameters) throws Exception {
		if (value instanceof Parameter) {
			Parameter p = (Parameter) value;
			return parameters.containsKey(p.getName()) ? parameters.get(p.getName()) : p.getValue();
		} else if (value instanceof AnDSColumn && ((AnDSColumn) value).getFunction() != null) {
			AnDSColumn ds = (AnDSColumn) value;
			DataFunction function = ds.getFunction();
			function.reset();
			TableData td = tableData(tableDatas, ds.getDSName(), parameters);
			for (int i = 0; i < td.getRowCount(); i++) {
				function.addData(columnValue(td, ds.getColumnName(), i));
			}
			return function.getResult();
		}
		return value;
	}

	/**
	 * The table data of that name from the datasource manager, with the parameters set, read once
	 * per execution.
	 */
	private static TableData tableData(Map tableDatas, String name, Map parameters) throws Exception {
		TableData td = (TableData) tableDatas.get(name);
		if (td == null) {
			td = DataUtils.getClonedTableData(FRContext.getDatasourceManager(), name);
			Parameter[] ps = td.getParameters();
			for (int i = 0; i < ps.length; i++) {
				if (parameters.containsKey(ps[i].getName())) {
					ps[i].setValue(parameters.get(ps[i].getName()));
				}
			}
			tableDatas.put(name, td);
		}
		return td;
	}

	/**
	 * The value in the named column (case does not matter) of a data row; SQL NULL gives null.
	 */
	private static Object columnValue(TableData td, String columnName, int row) throws Exception {
		for (int i = 0; i < td.getColumnCount(); i++) {
			if (td.getColumnName(i).equalsIgnoreCase(columnName)) {
				Object value = td.getValueAt(row, i);
				return value == Primitive.NULL ? null : value;
			}
		}
		throw new Exception("The table data has no column \"" + columnName + "\"");
	}

	/**
	 * One row per instance of the configured row's most expanded cell. A ColumnRow value gives
	 * the value of its instance in that row (a formula's result), wrapped in SKIP where its column
	 * skips unmodified values and the cell has no ORIGINAL; a Parameter gives its value; a
	 * deleted (DEL) cell makes the row a delete.
	 */
	public UpdateInsertRow[] dealWithUpdateInsertRow(UpdateInsertRow row) {
		Calculator calculator = new Calculator(this);
		calculator.setCurrentColumnRow(ColumnRow.valueOf(-1, -1));
		List places = null;
		for (int j = 0; j < row.getUpdateInsertDBColumnCount(); j++) {
			Object value = row.getUpdateInsertDBColumn(j).getColumnValue();
			List all = value instanceof ColumnRow ? calculator.resolve((ColumnRow) value) : null;
			if (all != null && (places == null || all.size() > places.size())) {
				places = all;
			}
		}
		if (places == null) {
			places = Collections.singletonList(ColumnRow.valueOf(-1, -1));
		}
		UpdateInsertRow[] rows = new UpdateInsertRow[places.size()];
		for (int k = 0; k < rows.length; k++) {
			calculator.setCurrentColumnRow((ColumnRow) places.get(k));
			rows[k] = new UpdateInsertRow();
			rows[k].setTableName(row.getTableName());
			for (int j = 0; j < row.getUpdateInsertDBColumnCount(); j++) {
				UpdateInsertDBColumn column = row.getUpdateInsertDBColumn(j);
				Object value = column.getColumnValue();
				if (value instanceof ColumnRow) {
					List found = calculator.resolve((ColumnRow) value);
					ColumnRow cr = found.size() == 1 ? (ColumnRow) found.get(0) : null;
					CellElement ce = cr == null ? null : getCellElement(cr.getColumn(), cr.getRow());
					value = ce == null ? null : ce.getValue();
					value = value instanceof Formula ? ((Formula) value).getResult() : value;
					if (ce != null && Boolean.TRUE.equals(ce.getAttribute(CellElementAttribute.DEL))) {
						rows[k].setDoDelete(true);
					}
					if (ce != null && column.isSkipUnmodified() && ce.getAttribute(CellElementAttribute.ORIGINAL) == null) {
						value = new UpdateInsertDBColumn.SKIP(value);
					}
				} else if (value instanceof Parameter) {
					String name = ((Parameter) value).getName();
					value = parameters.containsKey(name) ? parameters.get(name) : ((Parameter) value).getValue();
				}
				rows[k].addUpdateInsertDBColumn(new UpdateInsertDBColumn(column.getColumnName(), value, column.isKey(), column.isSkipUnmodified()));
			}
		}
		return rows;
	}

	/**
	 * Evaluates every formula, each once, those it refers to first.
	 */
	public void recalculate(Map parameters) throws Exception {
		if (parameters != null) {
			this.parameters = parameters;
		}
		Calculator calculator = new Calculator(this);
		List formulas = new ArrayList();
		for (Iterator it = cells.values().iterator(); it.hasNext(); ) {
			CellElement ce = (CellElement) it.next();
			if (ce.getValue() instanceof Formula) {
				((Formula) ce.getValue()).setResult(Calculator.PENDING);
				formulas.add(ce);
			}
		}
		for (int i = 0; i < formulas.size(); i++) {
			calculator.calculate((CellElement) formulas.get(i));
		}
	}

	/**
	 * Reads a Report element: its name, RowHeight, ColumnWidth, settings and C (cell) children.
	 */
	public void readXML(Element ele) {
		if (ele.hasAttribute("name")) {
			name = ele.getAttribute("name");
		}
		NodeList list = ele.getChildNodes();
		for (int i = 0; i < list.getLength(); i++) {
			Node node = list.item(i);
			String tag = node.getNodeName();
			if ("C".equals(tag)) {
				CellElement ce = new CellElement(0, 0);
				ce.readXML((Element) node);
				addCellElement(ce, true);
			} else if ("RowHeight".equals(tag)) {
				rowHeightList = SizeList.parse(node.getTextContent());
			} else if ("ColumnWidth".equals(tag)) {
				columnWidthList = SizeList.parse(node.getTextContent());
			} else if ("ReportWebAttr".equals(tag)) {
				reportWebAttr.readXML((Element) node);
			} else if ("ReportWriteAttr".equals(tag)) {
				reportWriteAttr.readXML((Element) node);
			} else if ("ReportGUIAttr".equals(tag)) {
				reportGUIAttr.setEditable(!"false".equals(((Element) node).getAttribute("editable")));
			}
		}
	}

	public void writeXML(PrintWriter writer) {
		writer.println("<Report name=\"" + BaseXMLUtils.xmlAttrEncode(name) + "\">");
		writer.println("<RowHeight>" + rowHeightList + "</RowHeight>");
		writer.println("<ColumnWidth>" + columnWidthList + "</ColumnWidth>");
		if (reportWebAttr.getBackground() != null) {
			reportWebAttr.writeXML(writer);
		}
		writer.println("<ReportGUIAttr editable=\"" + reportGUIAttr.isEditable() + "\"/>");
		reportWriteAttr.writeXML(writer);
		for (Iterator it = cells.values().iterator(); it.hasNext(); ) {
			((CellElement) it.next()).writeXML(writer);
		}
		writer.println("</Report>");
	}

	/**
	 * A copy whose cells can be changed without changing this sheet's.
	 */
	public Object clone() throws CloneNotSupportedException {
		WorkSheet sheet = (WorkSheet) super.clone();
		sheet.cells = new TreeMap();
		for (Iterator it = cells.values().iterator(); it.hasNext(); ) {
			CellElement ce = (CellElement) it.next();
			sheet.addCellElement(ce.deriveCellElement(ce.getColumn(), ce.getRow()), true);
		}
		sheet.rowHeightList = (SizeList) rowHeightList.clone();
		sheet.columnWidthList = (SizeList) columnWidthList.clone();
		return sheet;
	}
}
