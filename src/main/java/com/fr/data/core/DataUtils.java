/*
 * Static helpers for the data layer. They read JDBC result set columns into report values, build
 * simple SELECT statements, find table data by name or by a connection:table pair, clone maps, and
 * encode dictionary values as tagged strings and back. The only shared state is the cached
 * OracleTypes class. The five-argument getResultSetObject calls the three-argument one, then adds
 * re-encoding and null-to-Primitive.NULL mapping on top of its type switch.
 */
package com.fr.data.core;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.base.Inter;
import com.fr.base.core.BaseCoreConstants;
import com.fr.base.core.ComparatorUtils;
import com.fr.base.core.FRCoreContext;
import com.fr.base.core.util.ListMap;
import com.fr.data.DatasourceManager;
import com.fr.data.TableData;
import com.fr.data.TableDataException;
import com.fr.data.core.db.SQLTable;
import com.fr.data.core.db.dml.Select;
import com.fr.data.impl.Connection;
import com.fr.data.impl.DBTableData;
import com.fr.data.impl.DatabaseConnection;
import com.fr.data.util.function.DataFunction;
import com.fr.report.script.Primitive;
import com.fr.report.script.core.FunctionHelper;
import com.fr.util.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

public class DataUtils {

	
	private DataUtils() {
		
	}

	/**
	 * Loaded on first use by calculateOracleType and kept for later calls.
	 */
	static Class oracleTypesClass;
	
	/**
	 * 获取 Oracle的类型
	 * @param type 类型名称
	 * @return 类型, 找不到时返回 -10
	 */
	public static int calculateOracleType(String type){
		try {
			if (oracleTypesClass == null) {
				oracleTypesClass = loadClass("oracle.jdbc.OracleTypes");
			}
			// Reads the public static int field named by the upper-cased type, so "cursor" reads
			// OracleTypes.CURSOR. Any Exception, such as an unknown field or a null type, yields
			// -10. A missing driver class comes out of loadClass as a NoClassDefFoundError, which
			// this catch does not take.
			return oracleTypesClass.getDeclaredField(type.toUpperCase()).getInt(oracleTypesClass);
		} catch (Exception exp){
		}
		
		return -10;
	}
	
	/**
	 * 获取数据分析函数名称
	 * @param fun 数据分析函数
	 * @return 名称字符串
	 */
	public static String getFunctionDisplayName(DataFunction fun){
		if (fun == null){
			return "";
		}
		
		String name = fun.getClass().getName();
		String ss = "Function";
		
		// Takes the simple class name and drops its last eight characters, the length of
		// "Function". Example: a.b.SumFunction gives SumFunction, then Sum, and the lookup key
		// DataFunction-Sum.
		int index = name.lastIndexOf(".");
		
		if (index != -1){
			index ++;
		} else {
			index = 0;
		}
		
		StringBuffer key = new StringBuffer("DataFunction-");
		key.append(name.substring(index, name.length() - ss.length()));
		
		return Inter.getLocText(key.toString());
	}
	
	/**
	 * 获取map的副本
	 * @param m 原map
	 * @return 副本
	 */
	public static Map cloneMap(Map m) throws CloneNotSupportedException{
		if (m == null){
			return null;
		}
		
		if (m instanceof HashMap) {
			return (Map)((HashMap)m).clone();
		} else if (m instanceof Hashtable) {
			return (Map)((Hashtable)m).clone();
		} else if (m instanceof ListMap) {
			return (Map)((ListMap)m).clone();
		}
		
		//非FR类没有公开cloneMap.采用反射机制调用clone克隆方法
		try {
			// Other map types are cloned through a reflective clone call. If that fails, no copy
			// can be made and CloneNotSupportedException is thrown.
			Method classMethod = Utils.getDeclaredMethod(m.getClass(), "clone", new Class[0]);
			classMethod.setAccessible(true);
			return (Map)classMethod.invoke(m);
		} catch(Exception exp){
			exp.printStackTrace();
		}
		
		throw new CloneNotSupportedException(m.getClass().getName());
	}
	
	/**
	 * 给出表名称,产生select语句
	 * @param tableName 表名称
	 * @return select语句
	 */
	public static String createSelectSQL(String tableName) {
		return createSelectSQL(null, tableName, null);
	}

	/**
	 * 给出select语句的schema和表名称
	 * @param schema schema
	 * @param tableName 表名称
	 * @return select语句
	 */
	public static String createSelectSQL(String schema, String tableName) {
		return createSelectSQL(schema, tableName, null);
	}

	
	/**
	 * 给出Select语句的schema,表名,列名称
	 * @param schema 数据库schema
	 * @param tableName 表格数据名称
	 * @param columnNames 列名
	 * @return Select语句
	 */
	public static String createSelectSQL(String schema, String tableName, String columnNames[]) {
		// A null table name gives null. A non-empty schema is joined with a dot, so schema S and
		// table T give S.T before the column names are added in order.
		if (tableName == null) return null;

		String tn = tableName;
		if (schema != null && schema.length() != 0) 
			tn = schema + "." + tn;

		Select sql = new Select(tn);
		int n = columnNames == null ? 0 : columnNames.length;
		
		for (int i = 0; i < n; i ++){
			sql.addColumnName(columnNames[i]);
		}
		
		return sql.toNormalSQLString();
	}
	
	/**
	 * 获取ResultSet中的值, 并按编码转换字符串
	 * @param rs ResultSet
	 * @param type 类型
	 * @param index 索引
	 * @param oldEncoding 旧的编码集
	 * @param newEncoding 新的编码集
	 * @return 当前Object
	 * @throws SQLException sql异常
	 */
	public static Object getResultSetObject(ResultSet rs, int type, int index,
		String oldEncoding, String newEncoding) throws SQLException {
		Object obj = getResultSetObject(rs, type, index);
		// Without an old encoding, or for non-String values, the value is returned as read, except
		// that null becomes Primitive.NULL.
		if (oldEncoding == null || oldEncoding.length() <=0 || !(obj instanceof String)){
			return obj == null ? Primitive.NULL : obj;
		}

		try {
			// The string is turned into bytes in the old encoding and decoded with the new one, or
			// with the platform default when none is given. If an encoding is unsupported, the
			// warning is logged and the string comes back as first read, because obj is assigned
			// only after the conversion succeeds.
			if (newEncoding == null || newEncoding.length() <= 0){
				obj = new String(((String)obj).getBytes(oldEncoding));
			} else {
				obj = new String(((String)obj).getBytes(oldEncoding), newEncoding);
			}

			return obj == null ? Primitive.NULL : obj;
		} catch (UnsupportedEncodingException exp) {
			FRContext.getLogger().log(Level.WARNING, exp.getMessage(), exp);
		}

		return obj == null ? Primitive.NULL : obj;
	}
	
	public static TableData getClonedTableData(DatasourceManager manager,String tableName) throws Exception{
		// A registered table data is returned as a clone; only when none exists is the name read
		// as connection:table.
		TableData td = manager.getTableData(tableName);
		
		if (td != null){
			return (TableData)td.clone();
		}
		
		String connectionName = null, table = null;
		
		int colon = -1;
		
		if (tableName != null){
			// The name is split at the first colon, so "db:ORDERS" gives connection db and table
			// ORDERS. A name with no colon, or a null name, skips the search and ends in the
			// exception below.
			colon = tableName.indexOf(":");
		}
		
		if (colon != -1){
			connectionName = tableName.substring(0, colon);
			table = tableName.substring(colon + 1);
		}		
		
		if (connectionName != null && table != null){
			Iterator it = manager.getConnectionNameIterator();
			while(it.hasNext()){
				String name = (String)(it.next());
				Connection conn = manager.getConnection(name);
				if (conn instanceof DatabaseConnection){
					DatabaseConnection dc = (DatabaseConnection)conn;
	                if (name.equals(connectionName)){
						SQLTable[] sts = FRCoreContext.getDatabaseSQLTables(dc);
						for (int i = 0; i < sts.length; i++){
							// The table must exactly match a name listed for the database
							// connection; the new DBTableData selects from that bare name, with no
							// schema prefix.
							if (ComparatorUtils.equals(table, sts[i].getName())){
								return new DBTableData(dc, DataUtils.createSelectSQL(sts[i].getName()));
							}
						}
					}
				}
			}
		}
		
		if (td == null){
			throw new Exception("No such tabledata with name \"" + tableName + "\".");
		}
		
		return td;
	}
	
	/**
	 * 获取结果集的Object
	 * @param rs ResultSet
	 * @param type 类型
	 * @param i 索引
	 * @return 对应的Object
	 * @throws SQLException sql异常
	 */
	public static Object getResultSetObject(ResultSet rs, int type, int i)
			throws SQLException {
		// Unlike the five-argument overload, this one can return null on a SQL NULL, for example
		// from the time, CHAR and VARCHAR branches. The integer types instead map null to
		// Primitive.NULL and convert other values through their text into an Integer.
		switch (type) {
		case Types.TINYINT:
		case Types.INTEGER:
		case Types.SMALLINT:
			Object intValue = rs.getObject(i);
			if (intValue == null) {
				return Primitive.NULL;
			}
			return new Integer(intValue.toString());
		// All three time types are read as a Timestamp, so a DATE column also carries a time part.
		case Types.TIMESTAMP:
		case Types.TIME:
		case Types.DATE:
				return rs.getTimestamp(i);
		case Types.CHAR:
			// 这里rtrim一下, 去掉多余空白字符
			String tempString =  rs.getString(i);
			if (tempString != null) {
				// This trims trailing characters at or below 0x20, so "ab  " becomes "ab". A
				// string made only of such characters becomes "".
				for (int n = tempString.length() - 1; n >= 0; n--) {
					if (tempString.charAt(n) > 0x20) {
						return (tempString.substring(0, n + 1));
					}
				}
				return "";
			}

			return tempString;
		case Types.VARCHAR:
		case Types.OTHER:
			return rs.getString(i);
		case Types.LONGVARBINARY:
		case Types.VARBINARY:
		case Types.BINARY:
			// Binary columns are decoded as images; any failure, even an Error, gives the default
			// image instead of propagating.
			try {
				return BaseUtils.readImage(rs.getBinaryStream(i));
			} catch (Throwable e) {
				return BaseCoreConstants.getDefaultImage();
			}
		case Types.BLOB:
			return rs.getBlob(i);
		case Types.CLOB:
		case Types.LONGVARCHAR:
			// The class object is used as a lock, so only one text stream is read at a time
			// across all callers. If no character stream is available, the binary stream is
			// decoded with the platform default charset. A missing stream or an IOException gives
			// "".
			synchronized (DataUtils.class) {
				// 取不到字符流时改用二进制流读取文本
				Reader ir = null;
				try {
					ir = rs.getCharacterStream(i);
				} catch (Throwable t) {
					InputStream isrs = rs.getBinaryStream(i);
					if (isrs != null) {
						ir = new InputStreamReader(isrs);
					}
				}

				if (ir ==null ) return "";
				StringWriter sw;
				try {
					sw = new StringWriter();
					Utils.copyCharTo(ir, sw);
					StringBuffer stringbuffer = sw.getBuffer();
					ir.close();
					sw.close();
					return stringbuffer.toString();
				} catch (IOException e) {
					return "";
				}
			}
		default:
			return rs.getObject(i);
		}
	}
	
	/**
	 * Tags each value with a type suffix so readDictObject can restore it: Integer 5 becomes
	 * "5:I", and a Date becomes its Date_FORMAT1 text plus ":DT". Strings stay untagged, and
	 * numbers of other classes, such as Short, fall through to plain toString.
	 */
	public static String writeDictObject(Object obj) {
		if (obj == null) {
			return "null:null";
		}
		if (obj instanceof String) {
			return (String) obj;
		}
		if (obj instanceof Number) {
			if (obj instanceof Integer) {
				return obj + ":I";
			}
			if (obj instanceof Long) {
				return obj + ":L";
			}
			if (obj instanceof Float) {
				return obj + ":F";
			}
			if (obj instanceof Double) {
				return obj + ":D";
			}
			if (obj instanceof BigInteger) {
				return obj + ":BI";
			}
			if (obj instanceof BigDecimal) {
				return obj + ":BD";
			}
		} else if (obj instanceof Boolean) {
			return obj + ":B";
		} else if (obj instanceof Date) {
			return FunctionHelper.Date_FORMAT1.format((Date) obj) + ":DT";
		}
		return obj.toString();
	}

	public static Object readDictObject(String str) {
		Object obj = str;
		// Only text that contains a colon is decoded. Because strings are written untagged, a
		// string such as "7:I" comes back as Integer 7; a tagged value that does not parse, like
		// "x:I", stays the original string.
		if (str != null && str.matches(".*:.*")) {
			if (str.equals("null:null")) {
				return null;
			}
			try {
				if (str.endsWith(":I")) {
					obj = Integer.valueOf(str.substring(0, str.length() - 2));
				} else if (str.endsWith(":L")) {
					obj = Long.valueOf(str.substring(0, str.length() - 2));
				} else if (str.endsWith(":F")) {
					obj = Float.valueOf(str.substring(0, str.length() - 2));
				} else if (str.endsWith(":D")) {
					obj = Double.valueOf(str.substring(0, str.length() - 2));
				} else if (str.endsWith(":BI")) {
					obj = new BigInteger(str.substring(0, str.length() - 3));
				} else if (str.endsWith(":BD")) {
					obj = new BigDecimal(str.substring(0, str.length() - 3));
				}
			} catch (NumberFormatException e) {
				obj = str;
			}
			// This check runs after the number branches, and ":BI" and ":BD" do not end with ":B".
			// Boolean.valueOf gives true only for "true" in any case, so "yes:B" reads as false.
			if (str.endsWith(":B")) {
				obj = Boolean.valueOf(str.substring(0, str.length() - 2));
			} else if (str.endsWith(":DT")) {
				try {
					obj = FunctionHelper.Date_FORMAT1.parse(str.substring(0, str.length() - 3));
				} catch (ParseException e) {
					obj = str;
				}
			}
		}
		return obj;
	}
	
	/**
	 * 得到TableData中row行column列值。
	 */
	public static Object getTableDataValue(TableData td, int row, int column){
		// Column -1 stands for the 1-based row number, so row 0 gives 1; lower columns give null
		// without releasing the table data. A TableDataException is logged and gives null.
		if (column < -1){
			return null;
		}
		
		Object v = null;
		try{
			v = column == -1 ? new Integer(row + 1) : td.getValueAt(row, column);
		} catch (TableDataException exp){
			FRContext.getLogger().log(Level.WARNING, exp.getMessage(), exp);
		} finally{
			// release runs after every read, including the row-number case and a failed read.
			try{
				td.release();
			} catch (Exception ee){
				ee.printStackTrace();
			}
		}
		
		return v;
	}
	
	/**
	 * 找到专有的列的名字
	 * @param list 已有的列名
	 * @param colName 列名
	 * @return 更改后的列名
	 */
	public static String getOnlyColumnName(List list, String colName){
		// Spaces become underscores, then suffixes from _2 upward are tried: if "order_id" is
		// already listed, "order id" gives "order_id_2". If every suffix up to _1199 is taken, the
		// underscored name is returned even though it is already listed.
		String n = Utils.replaceAllString(colName, " ", "_");
		if (list.contains(n)){
			for (int i = 2 ; i < 1200; i++) {
				String nn=n + "_" + i;
				if (!list.contains(nn)) {
					n = nn;
					break;
				}
			}
		}
		
		return n;
	}
	
	static Class loadClass(String name){
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException ex) {
			throw new NoClassDefFoundError(ex.getMessage());
		}
		
	}
}
