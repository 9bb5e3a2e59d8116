/*
 * Writes one configured row template to a named database table, through a connection looked up by
 * the stored data source name. readXML and readOldXML fill dbName and updateInsertRow from XML,
 * and writeXML emits the same Attributes/Column layout back. execute opens the connection, tries
 * to turn off auto-commit and hands off to commitToDB. commitToDB asks the report to expand the
 * template into concrete rows, builds one SUID statement set per row, then runs the sets in order
 * and either commits once or rolls back. clone gives the copy its own UpdateInsertRow from
 * updateInsertRow.clone().
 */
package com.fr.report.write;

import com.fr.base.BaseUtils;
import com.fr.base.ColumnRow;
import com.fr.base.core.BaseXMLUtils;
import com.fr.base.core.ComparatorUtils;
import com.fr.data.UpdateInsertDBColumn;
import com.fr.data.UpdateInsertRow;
import com.fr.data.core.DataUtils;
import com.fr.data.core.db.DBUtils;
import com.fr.data.core.db.dml.Delete;
import com.fr.data.core.db.dml.Insert;
import com.fr.data.core.db.dml.Select;
import com.fr.data.core.db.dml.Update;
import com.fr.data.core.db.dml.Where;
import com.fr.data.impl.NameDatabaseConnection;
import com.fr.report.Report;
import com.fr.report.core.FormException;
import com.fr.report.io.xml.ReportXMLUtils;
import com.fr.report.parameter.Parameter;
import com.fr.report.script.Primitive;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 向数据库更新一行数据的工具类.
 * 通过FineReport内置connection直接更新, 而非JDBC映射关系更新.
 *
 */
public class BuiltInSQLSubmiter extends AbstractSubmiter {

	/** 数据库名称 */
	private String dbName = null;
	/** 更新行 */
	private UpdateInsertRow updateInsertRow = new UpdateInsertRow();
	
	/**
	 * 默认构造函数
	 *
	 */
	public BuiltInSQLSubmiter() {
		super();
	}

	/**
	 * 
	 * @return 数据库名
	 */
	public String getDBName() {
		return dbName;
	}

	/**
	 * 
	 * @param dbName 数据库名
	 */
	public void setDBName(String dbName) {
		this.dbName = dbName;
	}
	
	public UpdateInsertRow getUpdateInsertRow() {
		return updateInsertRow;
	}
	
	/**
	 * 根据模板定义的属性执行提交到数据库操作
	 * @param report 本单元格所在报表
	 * @param parameterMap 参数集
	 * 
	 * @exception Exception 执行提交时发生错误
	 */
	public void execute(Report report, Map parameterMap) throws Exception {

		Connection conn = null;
		// The connection is resolved by dbName, and a failure to create it is rethrown as a
		// FormException that carries that name and the cause's message.
		NameDatabaseConnection ndc = new NameDatabaseConnection(dbName);
		try {
			conn = ndc.createConnection();
		}catch (Exception e) {
			DBUtils.closeConnection(conn);
			throw new FormException("can't connect to Database: " + this.dbName + "\n" +e.getMessage(), e);
		}
		
		// If auto-commit cannot be turned off, each statement commits on its own, so the rollback
		// in commitToDB cannot undo rows already written; commitToDB checks getAutoCommit before
		// committing.
		try {
			conn.setAutoCommit(false);
		} catch (SQLException exp) {
			// 设置失败时忽略, 继续提交
		}
		
		// Any failure while building or running statements is wrapped in a FormException, and the
		// connection is closed in every case after commitToDB has committed or rolled back.
		try {
			commitToDB(conn, report);
		} catch (Exception exp) {
			throw new FormException("submiter error happens.\n" + exp.getMessage(), exp);
		} finally {
			DBUtils.closeConnection(conn);
		}
	}
	
	private void commitToDB(Connection conn, Report currentReport) throws SQLException {
		String dbProvider = DBUtils.getDBProvider(conn);
		String tableName = updateInsertRow.getTableName();
		// Column metadata comes from a select on the table; index 0 holds the names and index 1
		// the matching java.sql.Types codes, as parallel arrays read by getColumnType.
		Object[] columnInfo = DBUtils.checkInColumn(conn, DataUtils.createSelectSQL(tableName));
		String[] columnNames = (String[])columnInfo[0];
		int[] columnTypes = (int[])columnInfo[1];

		// The report turns the single template into the rows to submit, and each returned row gets
		// exactly one SUID at the same index.
		UpdateInsertRow[] submitRows = currentReport.dealWithUpdateInsertRow(updateInsertRow);

		SUID[] suids = new SUID[submitRows.length];
		for (int i = 0; i < submitRows.length; i++) {
			SUID suid = new SUID();
			suids[i] = suid;
			UpdateInsertRow submitRow = submitRows[i];
			int dbColumnCount = submitRow.getUpdateInsertDBColumnCount();
			boolean hasCondition = false;

			// Only key columns go into this Where, and the same instance is shared by this row's
			// delete, select and update.
			Where where = new Where(dbProvider);

			for (int j = 0; j < dbColumnCount; j++) {
				UpdateInsertDBColumn column = submitRow.getUpdateInsertDBColumn(j);
				if (column.isKey()) {
					hasCondition = true;
					String columnName = column.getColumnName();
					int columnType = getColumnType(columnNames, columnTypes, columnName);
					Object columnValue = column.getColumnValue();
					// A SKIP key still uses its currentValue, so the row can be located even when
					// unmodified values are being skipped.
					if(columnValue instanceof UpdateInsertDBColumn.SKIP){
						columnValue = ((UpdateInsertDBColumn.SKIP)columnValue).currentValue;
					}
					where.addColumn(columnName, columnType, 0, columnValue);
				}
			}
			
			// A delete row gets only suid.delete, which the execution loop checks first and then
			// moves to the next row.
			if(submitRow.isDoDelete()){
				Delete delete = new Delete(tableName, dbProvider);
				delete.setWhere(where);
				suid.delete = delete;
				continue;
			}
			
			Select select = new Select(tableName, dbProvider, where);
			suid.select = select;

			// With no key column there is nothing to match on, so suid.update stays null and the
			// execution loop goes straight to the insert.
			if (hasCondition) {
				Update update = new Update(tableName, dbProvider, where);
				suid.update = update;
				for (int j = 0; j < dbColumnCount; j++) {
					UpdateInsertDBColumn column = submitRow.getUpdateInsertDBColumn(j);
					if (!column.isKey()) {
						String columnName = column.getColumnName();
						Object columnValue = column.getColumnValue();
						// A SKIP value on a non-key column is left out of the SET list, so an
						// unmodified cell is not rewritten; if every non-key is skipped the
						// execution loop sees an empty set and uses the select instead.
						if(columnValue instanceof UpdateInsertDBColumn.SKIP){
							continue;
						}
						int columnType = getColumnType(columnNames, columnTypes, columnName);
						update.addColumn(columnName, columnType, columnValue);
					}
				}
			}

			Insert insert = new Insert(tableName, dbProvider);
			suid.insert = insert;
			// The insert lists key columns too, with SKIP resolved to currentValue; null,
			// Primitive.NULL and empty strings are left out, so the database supplies those
			// columns itself.
			for (int j = 0; j < dbColumnCount; j++) {
				UpdateInsertDBColumn column = submitRow.getUpdateInsertDBColumn(j);
				Object columnValue = column.getColumnValue();
				if(columnValue instanceof UpdateInsertDBColumn.SKIP){
					columnValue = ((UpdateInsertDBColumn.SKIP)columnValue).currentValue;
				}
				if (columnValue == null || columnValue == Primitive.NULL) {
					continue;
				}
				if ((columnValue instanceof String) && (((String)columnValue).length()==0)) {
					continue;
				}
				String columnName = column.getColumnName();
				int columnType = getColumnType(columnNames, columnTypes, columnName);
				insert.addColumn(columnName, columnType, columnValue);
			}
		}
		
		PreparedStatement ps = null;
		// One statement variable is reused for every step, and done is set only after the commit
		// succeeds; the finally block closes the last statement and rolls back whenever done is
		// still false.
		boolean done = false;
		try{
			for (int i = 0; i < suids.length; i++) {
				SUID suid = suids[i];

				if(suid.delete!=null) {
					// 如果是删除语句
					ps = suid.delete.createPreparedStatement(conn);
					if (ps != null) {
						ps.executeUpdate();
					}
					DBUtils.closeStatement(ps);
					continue;
				}
				
				// Insert is the default, and only the update or select outcome below can turn it
				// off.
				boolean insertFlag = (suid.insert != null); // 默认insert!
				
				// 执行update. 根据返回结果设置是否执行insert命令.
				if (suid.update != null) {
					// With an empty SET list the update cannot run, so existence is checked with
					// the select instead. For example, key id=5 with every other column skipped: a
					// found row means nothing is written, otherwise the row is inserted.
					if (suid.update.isEmptySet() && suid.select != null) {
						ps = suid.select.createPreparedStatement(conn);
						if (ps != null) {
							ResultSet set = ps.executeQuery();
							insertFlag = (!set.next());
						}
						DBUtils.closeStatement(ps);
					} else {
						ps = suid.update.createPreparedStatement(conn);
						if (ps != null) {
							// An update count of 0 means no row matched the keys, so the row is
							// inserted instead; a count of 1 means it already existed and was
							// updated.
							int rv = ps.executeUpdate();
							insertFlag = (rv<=0);
						}
						DBUtils.closeStatement(ps);
					}
				}
				
				// 根据情况判断是否需要执行insert命令
				if(insertFlag) {
					// Every non-delete SUID gets an insert when it is built, so insertFlag can
					// only be true here when suid.insert is set.
					ps = suid.insert.createPreparedStatement(conn);
					if (ps != null) {
						ps.executeUpdate();
					}
					DBUtils.closeStatement(ps);
				}
			}
			
			// Commit only when auto-commit is off; otherwise each statement has already committed
			// on its own.
			if(!conn.getAutoCommit()){
				conn.commit();
			}
			done = true;
		} finally {
			DBUtils.closeStatement(ps);
			if(!done){
				DBUtils.rollback(conn);
			}
		}
	}

	/**
	 * Linear search of the parallel metadata arrays by name; a column the table does not report
	 * gets Types.NULL.
	 */
	private int getColumnType(String[] columnNames, int[] columnTypes, String columnName) {
		for (int i = 0; i < columnNames.length; i++) {
			if (ComparatorUtils.equals(columnNames[i], columnName)) {
				return columnTypes[i];
			}
		}
		return Types.NULL;
	}

	/**
	 * read xml.
	 * @param el element
	 */
	public void readXML(Element el) {
		// Starting a fresh row makes reading replace any earlier columns instead of appending to
		// them; dbName keeps its old value when no dsName attribute is present.
		updateInsertRow = new UpdateInsertRow();
		NodeList xmlNode = el.getChildNodes();
		for (int i = 0; i < xmlNode.getLength(); i++) {
			Node node = xmlNode.item(i);
			if (node instanceof Element) {
				Element ele = (Element) node;
				String eleName = ele.getNodeName();
				if ("Attributes".equals(eleName)) {
					String value;
					if ((value = BaseUtils.getAttrValue(ele, "dsName")) != null) {
						setDBName(value);
					}
					if ((value=BaseUtils.getAttrValue(ele, "tableName")) != null) {
						updateInsertRow.setTableName(value);
					}
				} else if ("Column".equals(eleName)) {
					String columnName = null;
					boolean isKey = false;
					boolean skipUnmodified = false;
					String value;
					// A missing name leaves columnName null, and missing isKey or skipUnmodified
					// stay false; Boolean.valueOf yields true only for the text "true", ignoring
					// case.
					if ((value = BaseUtils.getAttrValue(ele, "name")) != null) {
						columnName = value;
					}
					if ((value=BaseUtils.getAttrValue(ele,"isKey")) != null) {
						isKey = Boolean.valueOf(value).booleanValue();
					}
					if((value=BaseUtils.getAttrValue(ele,"skipUnmodified"))!=null) {
						skipUnmodified = Boolean.valueOf(value).booleanValue();
					}
					Object columnValue = this.readColumnValue(ele);
					updateInsertRow.addUpdateInsertDBColumn(new UpdateInsertDBColumn(columnName, columnValue, isKey, skipUnmodified));
				}
			}
		}
	}
	
	/**
	 * Returns the value of the first child element recognised as a cell reference (column and row
	 * default to 0), a Parameter, or an Object/O element. If there is none it returns an empty
	 * string, which commitToDB leaves out of inserts.
	 */
	private Object readColumnValue(Element ele) {
		NodeList xmlNode = ele.getChildNodes();
		for (int i = 0; i < xmlNode.getLength(); i++) {
			Node node = xmlNode.item(i);
			if (node instanceof Element) {
				Element cNode = (Element) node;
				String cNodeName = cNode.getNodeName();
				if ("ColumnRow".endsWith(cNodeName)) {
					int c = 0;
					int r = 0;
					String value;
					if ((value = BaseUtils.getAttrValue(cNode, "column")) != null) {
						c = Integer.parseInt(value);
					}
					if ((value = BaseUtils.getAttrValue(cNode, "row")) != null) {
						r = Integer.parseInt(value);
					}
					return ColumnRow.valueOf(c, r);
				} else if ("Parameter".equals(cNodeName)) {
					return ReportXMLUtils.readParameter(cNode);
				} else if ("Object".equals(cNodeName) || "O".equals(cNodeName)) {
					return ReportXMLUtils.readObject(cNode);
				}
			}
		}
		return "";
	}

	/**
	 * Reads the layout where dsName and tableName are attributes of el itself rather than of an
	 * Attributes child; every column is created with skipUnmodified false.
	 */
	public void readOldXML(Element el) {
		updateInsertRow = new UpdateInsertRow();
		String value;
		if ((value=BaseUtils.getAttrValue(el,"dsName")) != null) {
			setDBName(value);
		}
		if ((value=BaseUtils.getAttrValue(el,"tableName")) != null) {
			updateInsertRow.setTableName(value);
		}

		NodeList xmlNode = el.getChildNodes();
		for (int i = 0; i < xmlNode.getLength(); i++) {
			Node node = xmlNode.item(i);
			if (node instanceof Element) {
				Element ele = (Element) node;
				String eleName = ele.getNodeName();
				if ("Column".equals(eleName)) {
					String columnName = null;
					boolean isKey = false;
					if ((value = BaseUtils.getAttrValue(ele, "name")) != null) {
						columnName = value;
					}
					if ((value=BaseUtils.getAttrValue(ele,"isKey")) != null) {
						isKey = Boolean.valueOf(value).booleanValue();
					}
					Object columnValue = this.readColumnValue(ele);
					updateInsertRow.addUpdateInsertDBColumn(new UpdateInsertDBColumn(columnName, columnValue, isKey, false));
				}
			}
		}
	}


	/**
	 * write to xml. 
	 * @param writer xml writer
	 */
	public void writeXML(PrintWriter writer) {
		// Writes the Attributes element that readXML looks for; tableName is written only when a
		// row template exists.
		writer.print("<Attributes dsName=\"" + BaseXMLUtils.xmlAttrEncode(getDBName()) + "\"");
		if(updateInsertRow!=null){
			writer.print(" tableName=\"" + BaseXMLUtils.xmlAttrEncode(updateInsertRow.getTableName()) + "\"");
		}
		writer.println(" />");

		if(updateInsertRow!=null){
			int dbColumnCount = updateInsertRow.getUpdateInsertDBColumnCount();
			for (int j = 0; j < dbColumnCount; j++) {
				UpdateInsertDBColumn column = updateInsertRow.getUpdateInsertDBColumn(j);
				// Each Column carries isKey, skipUnmodified and the encoded name, followed by one
				// value child written in a form readColumnValue checks for.
				writer.println("<Column isKey=\"" + column.isKey() + "\"" 
					+ " skipUnmodified=\"" + column.isSkipUnmodified() + "\"" 
					+ " name=\"" + BaseXMLUtils.xmlAttrEncode(column.getColumnName())+ "\">");
				Object columnObject = column.getColumnValue();
				if (columnObject instanceof ColumnRow) {
					ColumnRow cr = (ColumnRow)columnObject;
					writer.println("<ColumnRow column=\"" + cr.getColumn() 
							 + "\"" + " row=\"" + cr.getRow() + "\"" + "/>");
				} else if (columnObject instanceof Parameter) {
					ReportXMLUtils.writeParameter(writer, (Parameter) columnObject);
				} else {
					ReportXMLUtils.writeObject(writer, columnObject);
				}
				writer.println("</Column>");
			}
		}
	}

	/**
	 * For example, dbName "db1" gives "update/insert into db1." followed by the row template's own
	 * text.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("update/insert into ");
		sb.append(dbName);
		sb.append(".");
		if(updateInsertRow!=null){
			sb.append(updateInsertRow);
		}
		return sb.toString();
	}
	
	public Object clone() throws CloneNotSupportedException {
		BuiltInSQLSubmiter cloned = (BuiltInSQLSubmiter)super.clone();
		if(this.updateInsertRow!=null){
			cloned.updateInsertRow = (UpdateInsertRow)this.updateInsertRow.clone();
		}
		return cloned;
	}
	
	// 一行数据对应的查询/更新/插入/删除语句
	private static class SUID {
		private Select select;
		private Update update;
		private Insert insert;
		private Delete delete;
	}
}
