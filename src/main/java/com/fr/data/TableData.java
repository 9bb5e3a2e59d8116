package com.fr.data;

import com.fr.report.parameter.Parameter;

import java.io.PrintWriter;
import java.io.Serializable;

import org.w3c.dom.Element;

/**
 * 表格数据IO接口.
 */
public interface TableData extends Cloneable, Serializable {

	/**
	 * 标签
	 */
	String XML_TAG = "TableData";

	/**
	 * Empty TableData
	 */
	TableData EMPTY_TABLEDATA = new TableData() {
		// Empty table: no columns or rows, hasRow is false for every index, and cell, name and
		// class lookups return null for any index without range checks.
		public int getColumnCount() {
			return 0;
		}

		public String getColumnName(int index) {
			return null;
		}

		public Class getColumnClass(int index) {
			return null;
		}

		public boolean hasRow(int index) {
			return false;
		}

		public int getRowCount() {
			return 0;
		}

		public Object getValueAt(int rIndex, int cIndex) {
			return null;
		}

		public Parameter[] getParameters() {
			// A new empty array is returned on each call, so callers may keep it without sharing
			// state.
			return new Parameter[0];
		}

		public void release() throws Exception {

		}

		// Returns this instead of a copy, so EMPTY_TABLEDATA stays a single shared instance;
		// DatasourceManager.getTableData on it gives back the same object.
		public Object clone() throws CloneNotSupportedException {
			return this;
		}

		public void readXML(Element ele) {

		}

		public void writeXML(PrintWriter writer) {

		}

		/**
		* 序列化版本号
		*/
		private static final long serialVersionUID = 4457423545960500801L;
	};

	/**
	 * 取得列的个数
	 *
	 * @return int
	 * @throws TableDataException 异常
	 */
	public int getColumnCount() throws TableDataException;

	/**
	 * @param columnIndex 列
	 * @return 该列列名
	 * @throws TableDataException 异常
	 */
	public String getColumnName(int columnIndex) throws TableDataException;

	/**
	 * @param columnIndex 列
	 * @return 该列类型
	 * @throws TableDataException 异常
	 */
	public Class getColumnClass(int columnIndex) throws TableDataException;

	/**
	 * 如果有某行，则返回true，否则返回false
	 *
	 * @param rowIndex 行
	 * @return true / false
	 * @throws TableDataException 异常
	 */
	public boolean hasRow(int rowIndex) throws TableDataException;

	/**
	 * 行数
	 *
	 * @return 行数
	 * @throws TableDataException 异常
	 */
	public int getRowCount() throws TableDataException;

	/**
	 * 一个单元格的值
	 *
	 * @param rowIndex 行
	 * @param columnIndex 列
	 * @return 对象值
	 * @throws TableDataException 异常
	 */
	public Object getValueAt(int rowIndex, int columnIndex) throws TableDataException;

	/**
	 * Returns the parameters.
	 *
	 * @return Parameter[]
	 */
	public Parameter[] getParameters();

	/**
	 * release
	 *
	 * @throws Exception 异常
	 */
	public void release() throws Exception;

    /**
     * 读取xml
     *
     * @param ele 元素
     */
	public void readXML(Element ele);

    /**
     * xml输出
     *
     * @param writer 输出流
     */
	public void writeXML(PrintWriter writer);

    /**
     * clone
     *
     * @return clone
     * @throws CloneNotSupportedException 异常
     */
	Object clone() throws CloneNotSupportedException;
}
