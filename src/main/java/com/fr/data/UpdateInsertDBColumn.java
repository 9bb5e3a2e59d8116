package com.fr.data;

import java.io.Serializable;

/**
 * UpdateInsertDBColumn
 */
public class UpdateInsertDBColumn implements Serializable, Cloneable {

    /**
     * 保存当前值的标记
     *
     */
    public static class SKIP implements Serializable, Cloneable {
        /**
         * Public and mutable; it holds the column's current value.
         */
        public Object currentValue;

        /**
         * 构造函数
         * @param currentValue 数据
         */
        public SKIP(Object currentValue) {
            this.currentValue = currentValue;
        }
    }

    private String columnName;
    private Object columnValue;
    private boolean isKey;
    // 是否跳过未经修改过的字段
    private boolean skipUnmodified;

    /**
     * 构造函数
     *
     * @param columnName  列
     * @param columnValue value或表达式
     * @param isKey       主键
     * @param skipUnmodified     是否跳过未修改的字段
     */
    public UpdateInsertDBColumn(String columnName, Object columnValue, boolean isKey, boolean skipUnmodified) {
        this.columnName = columnName;
        this.columnValue = columnValue;
        this.isKey = isKey;
        this.skipUnmodified = skipUnmodified;
    }

    /**
     * get列名
     *
     * @return get
     */
    public String getColumnName() {
        return columnName;
    }

    /**
     * setColumnName
     *
     * @param columnName columnName
     */
    public void setColumnName(String columnName) {
        this.columnName = columnName;
    }

    /**
     * get columnValue
     *
     * @return get
     */
    public Object getColumnValue() {
        return columnValue;
    }

    /**
     * setColumnValue
     *
     * @param columnValue columnValue
     */
    public void setColumnValue(Object columnValue) {
        this.columnValue = columnValue;
    }

    /**
     * get
     *
     * @return get
     */
    public boolean isKey() {
        return isKey;
    }

    /**
     * set
     *
     * @param key key
     */
    public void setKey(boolean key) {
        isKey = key;
    }

    /**
     * 是否跳过未修改的字段
     *
     * @return 是否
     */
    public boolean isSkipUnmodified() {
        return skipUnmodified;
    }

    /**
     * set
     *
     * @param skipUnmodified 是否跳过未修改的字段
     */
    public void setSkipUnmodified(boolean skipUnmodified) {
        this.skipUnmodified = skipUnmodified;
    }

    /**
     * toString
     *
     * @return 字符串
     */
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        // Key columns get a "* " prefix. A key column id with value 5 prints "* id:5", a plain
        // column name with value Tom prints "name:Tom", and a null value prints as "null".
        buffer.append(isKey ? "* " : "").append(columnName).append(":").append(columnValue);
        return buffer.toString();
    }

    /**
     * clone
     *
     * @return clone
     * @throws CloneNotSupportedException 异常
     */
    public Object clone() throws CloneNotSupportedException {
        // Shallow copy: the clone shares columnValue with the original, so a mutable value changed
        // through one is seen through the other.
        return super.clone();
    }
}
