/*
 * Describes one row change against a table: a table name, an ordered list of UpdateInsertDBColumn
 * entries and a flag marking the row for deletion. Columns are appended in order and read back by
 * index. toString renders the table name, then the column names and values through the two shared
 * mappers. clone builds a new column list holding a clone of each column.
 */
package com.fr.data;

import com.fr.base.core.BaseCoreUtils;
import com.fr.base.core.Mapper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * UpdateInsertRowValue 专门为UpdateInsertConnection保存的含有Value或表达式对象，有key的概念
 *
 */
public class UpdateInsertRow implements Cloneable, Serializable {

    /**
     * Defaults to the empty string, so a row whose name was never set prints no table name.
     */
    private String tableName = "";
    private List columnList;
    private boolean doDelete = false;
    // 为BaseCoreUtils.map() 构造Mapper引用
    private static Mapper toName = new Mapper() {
        // Ignores the index and list arguments and returns only the column name; the cast assumes
        // every list item is an UpdateInsertDBColumn.
        public Object map(int i, Object obj, List list) {
            return ((UpdateInsertDBColumn) obj).getColumnName();
        }
    };
    private static Mapper toValue = new Mapper() {
        // Same as toName, but yields the column value.
        public Object map(int i, Object obj, List list) {
            return ((UpdateInsertDBColumn) obj).getColumnValue();
        }
    };

    /**
     * 构造函数
     */
    public UpdateInsertRow() {
        columnList = new ArrayList();
    }

    /**
     * get
     *
     * @return get
     */
    public String getTableName() {
        return tableName;
    }

    /**
     * setTableName
     *
     * @param tableName tableName
     */
    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    /**
     * 获取要修改列配置个数
     *
     * @return int
     */
    public int getUpdateInsertDBColumnCount() {
        return columnList.size();
    }

    /**
     * 添加UpdateInsertDBColumn信息
     *
     * @param column UpdateInsertDBColumn
     */
    public void addUpdateInsertDBColumn(UpdateInsertDBColumn column) {
        columnList.add(column);
    }

    /**
     * 获取指定索引的UpdateInsertDBColumn
     *
     * @param index 索引位置
     * @return get
     */
    public UpdateInsertDBColumn getUpdateInsertDBColumn(int index) {
        // The index must run from 0 to the column count minus 1; otherwise the ArrayList throws
        // IndexOutOfBoundsException.
        return (UpdateInsertDBColumn) columnList.get(index);
    }

    /**
     * 移除UpdateInsertDBColumn
     */
    public void removeUpdateInsertDBColumns() {
        columnList.clear();
    }

    /**
     * 是否是删除
     *
     * @return 是否
     */
    public boolean isDoDelete() {
        return doDelete;
    }

    /**
     * 设置删除
     *
     * @param doDelete 删除
     */
    public void setDoDelete(boolean doDelete) {
        this.doDelete = doDelete;
    }

    /**
     * toString
     *
     * @return 字符串
     */
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(tableName);
        // With no columns only the table name is returned, e.g. a row for table t with no columns
        // gives "t".
        if (getUpdateInsertDBColumnCount() > 0) {
            buffer.append("(");
            buffer.append(BaseCoreUtils.join(BaseCoreUtils.map(columnList, toName), ", "));
            buffer.append(") values(");
            buffer.append(BaseCoreUtils.join(BaseCoreUtils.map(columnList, toValue), ", "));
            buffer.append(")");
        }
        return buffer.toString();
    }

    /**
     * clone
     *
     * @return clone
     * @throws CloneNotSupportedException 异常
     */
    public Object clone() throws CloneNotSupportedException {
        UpdateInsertRow row = (UpdateInsertRow) super.clone();
        int size = getUpdateInsertDBColumnCount();
        // A fresh list means adding or removing columns on the copy leaves the original alone;
        // each column is cloned too, but UpdateInsertDBColumn.clone is shallow, so the column
        // value objects are shared.
        row.columnList = new ArrayList(size);
        for (int i = 0; i < size; i++) {
            row.columnList.add(getUpdateInsertDBColumn(i).clone());
        }
        return row;
    }
}
