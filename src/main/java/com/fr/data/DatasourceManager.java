/*
 * Keeps the named connections, table data and dictionaries stored in datasource.xml, plus a list
 * of parent and child relations, and reads and writes them all as one XML element. Each kind lives
 * in its own ListMap keyed by name, and the relations are FalseCondition objects in a plain list.
 * readXML first empties every store and then fills them from child elements, accepting several
 * older tag names. writeXML emits ConnectionMap, TableDataMap, DictMap and Relations in that
 * order, using tag names readXML accepts. The public table data and dictionary getters hand out
 * clones, while internal code reaches the stored objects through the private getStored methods.
 */
package com.fr.data;

import com.fr.base.BaseUtils;
import com.fr.base.FRContext;
import com.fr.base.XMLFileManager;
import com.fr.base.core.BaseXMLUtils;
import com.fr.base.core.NameObject;
import com.fr.base.core.util.ListMap;
import com.fr.data.condition.FalseCondition;
import com.fr.data.core.DataXMLUtils;
import com.fr.data.impl.Connection;
import com.fr.report.io.xml.ReportDeprecatedXMLUtils;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 管理ReportData与数据源的映射关系.
 */
public class DatasourceManager extends XMLFileManager {

    private ListMap nameConnectionMap;// 数据源与数据库关系 String -> Connection

    private ListMap nameTableDataMap;// 数据源与表对象关系 String -> TableData

    private ListMap nameDictionaryMap;// nameDictMap 数据源与映射表关系 String -> Dictionary


    // 关系列表
    private List nameCondition;

    /** 构造函数 **/
    public DatasourceManager() {
        nameConnectionMap = new ListMap();
        nameTableDataMap = new ListMap();
        nameDictionaryMap = new ListMap();
        nameCondition = new ArrayList();
    }

    /**
     * The file this manager is kept in, under resources/ of the env.
     */
    public String fileName() {
        // Returned as a constant, so every instance reports the same file name.
        return "datasource.xml";
    }

    /**
     * 获取关系
     * @return 关系
     **/
    public List getNameCondition(){
        // Returns the live list, not a copy, so changes the caller makes to it show up in the next
        // writeXML.
        return nameCondition;
    }

    /**
     * 设置关系
     * @param condition 关系对象
     */
    public void setNameCondition(FalseCondition condition){
        // Appends rather than replaces: each call adds one more relation, and calling it twice
        // with the same condition stores it twice.
        nameCondition.add(condition);
    }

    /**
     * 获取数据连接名字的遍历器
     * @return 迭代器
     */
    public Iterator getConnectionNameIterator() {

        return nameConnectionMap.keySet().iterator();
    }

    /**
     * 读取数据源(ListMap nameConnectionMap)
     * @param name 数据连接名
     * @return 对应的数据连接
     */
    public Connection getConnection(String name) {

        // Returns the stored connection object itself; no clone is made, unlike getTableData and
        // getDictionary.
        return (Connection) nameConnectionMap.get(name);
    }

    /**
     * 保存链接
     * @param name 连接名
     * @param conn 数据库链接
     */
    public void putConnection(String name, Connection conn) {
    	
        if (conn == null) {
            nameConnectionMap.remove(name);
        }
        nameConnectionMap.put(name, conn);
    }
    
    /**
     * 删除某个连接
     * @param name 数据连接名
     */
    public void removeConnection(String name) {
        nameConnectionMap.remove(name);
    }
    
    /**
     * 清楚所有的链接
     */
    public void clearAllConnection() {
        nameConnectionMap.clear();
    }

    /**
     * 获取数据模型的名字的遍历器
     * @return 迭代器
     */
    public Iterator getTableDataNameIterator() {
        return nameTableDataMap.keySet().iterator();
    }
        
        /**
         * 读取表数据
         * @param name 数据的名字
         * @return 数据
         */
        private TableData getStoredTableData(String name) {
            // Returns the stored object without cloning, for internal reads and type checks such
            // as writeXML and the class-based lookups.
            return (TableData) nameTableDataMap.get(name);
        }
        
    /**
     * 取表数据
     * @param name 数据的名字
     * @return 数据
     */
    public TableData getTableData(String name) {

        TableData tableData = getStoredTableData(name);
        try {
            // A clone is returned so the caller can change it without altering the stored table
            // data; a null stored value gives null.
            return tableData == null ? null : (TableData) tableData.clone();
        } catch (CloneNotSupportedException e) {
            // On a failed clone the warning is logged and the method falls through to return null,
            // the same result as for a missing entry.
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
        }
        return null;
    }
    
    /**
     * 存储表
     * @param name 数据的名字
     * @param tableData 数据
     */
    public void putTableData(String name, TableData tableData) {
        if (tableData == null) {
            nameTableDataMap.remove(name);
        }

        nameTableDataMap.put(name, tableData);
    }

    /**
     * 重命名TableData, 不能覆盖已经存在的TableData
     * @param oldName 数据的名字
     * @param newName 新的名字
     * @return 是否成功
     */
    public boolean renameTableData(String oldName, String newName) {
        // Runs only when oldName exists and newName is free, so an existing entry is never
        // overwritten; otherwise it returns false with no change. The value is put at the old
        // name's index so it keeps its place in the map's order.
        if (nameTableDataMap.containsKey(oldName) && !nameTableDataMap.containsKey(newName)) {
                // 获取index
                int index = nameTableDataMap.indexOf(oldName);
                // 必须按正确顺序添加
                nameTableDataMap.put(index, newName, nameTableDataMap.get(oldName));
                return true;
            }
            return false;
        }
    
    /**
     * 删除某个数据模型
     * @param name 数据的名字
     */
    public void removeTableData(String name) {
        nameTableDataMap.remove(name);
    }
    
    /**
     * 删除所有的数据模型
     */
    public void clearAllTableData() {
        nameTableDataMap.clear();
    }

    /**
     * 删除已经存在的某一类型的数据模型
     * 需要增加鉴定的类型
     * @param clazz 需要删除的类型
     */
    public void clearAllTableData(Class clazz) {
    	// A null class leaves the map unchanged.
    	if (clazz == null) {
    	    return;
    	}
    	// Matching names are collected first and removed in a second loop, so the map is not
    	// changed while its key iterator is still running.
    	List list = new ArrayList();
    	String name;
    	Iterator it = getTableDataNameIterator();
    	while (it.hasNext()) {
    		name = (String) it.next();
                    TableData tableData = getStoredTableData(name);
    		// isInstance also matches subclasses, and a null stored value never matches.
    		if (clazz.isInstance(tableData)) {
    			list.add(name);
    		}
    	}
    	for (int i = 0; i < list.size(); i++) {
    		// Appending "" turns the list item back into a String for removeTableData.
    		removeTableData((list.get(i) + ""));
    	}
    }
    
    /**
     * 获取已经存在的某一类型的数据名
     * @param clazz 类型
     * @return 返回名字
     */
    public String[] getTableDataNames(Class clazz) {
        // Returns null for a null class, whereas getDictionarys returns an empty array in that
        // case.
        if (clazz == null) {
            return null;
        }
        List list = new ArrayList();
        String name;
    	Iterator it = getTableDataNameIterator();
    	while (it.hasNext()) {
    		name = (String) it.next();
                TableData tableData = getStoredTableData(name);
                if (clazz.isInstance(tableData)) {
                        list.add(name);
                }
    	}
        // Names come out in key-set iteration order; with no match the array has length zero.
        String[] names = new String[list.size()];
        list.toArray(names);
        return names;
    }

    /**
     * 获取已有的映射的Iterator
     * @return 迭代器
     */
    public Iterator getDictionaryNameIterator() {

        return nameDictionaryMap.keySet().iterator();
    }
        
        /**
         * 读取映射
         * @param name 映射的名字
         * @return 映射
         */
        private Dictionary getStoredDictionary(String name) {
            return (Dictionary) nameDictionaryMap.get(name);
        }
    
    /**
     * 读取映射并复制一份
     * @param name 映射的名字
     * @return 映射
     */
    public Dictionary getDictionary(String name) {

        Dictionary dictionary = getStoredDictionary(name);
        try {
            // As with getTableData, a clone is returned, and a failed clone is logged and yields
            // null.
            return dictionary == null ? null : (Dictionary) dictionary.clone();
        } catch (CloneNotSupportedException e) {
            FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
        }
        return null;
    }

    /**
     * 保存映射
     * @param name 数据的名字
     * @param dictionary 数据
     */
    public void putDictionary(String name, Dictionary dictionary) {
        if (dictionary == null) {
            nameDictionaryMap.remove(name);
        }
        nameDictionaryMap.put(name, dictionary);
    }

    /**
     * 重命名Map, 不能覆盖已有的Map
     * @param oldName 原始名字
     * @param newName 新的名字
     * @return 是否成功
     */
    public boolean renameDictionary(String oldName, String newName) {
        // Same rule as renameTableData: returns false and changes nothing when oldName is missing
        // or newName is taken.
        if (nameDictionaryMap.containsKey(oldName) && !nameDictionaryMap.containsKey(newName)) {
            // 获取index
            int index = nameDictionaryMap.indexOf(oldName);
            // 必须按正确顺序添加
            nameDictionaryMap.put(index, newName, nameDictionaryMap.get(oldName));
            return true;
        }
        return false;
    }
    
    /**
     * 移除一个映射
     * @param name 映射的名字
     */
    public void removeDictionary(String name) {
        nameDictionaryMap.remove(name);
    }
    
    /**
     * 删除所有的映射
     */
    public void clearAllDictionary() {
        nameDictionaryMap.clear();
    }

    /**
     * 获得某一类型的映射
     * @param dictClass 映射类型
     * @return 返回所有此类型的映射
     */
    public Dictionary[] getDictionarys(Class dictClass) {
        // A null class gives an empty array rather than null.
        if (dictClass == null) {
    	    return new Dictionary[0];
        }
        List list = new ArrayList();
        String dictName;
        Dictionary dict;
        Iterator it = getDictionaryNameIterator();
        while (it.hasNext()) {
            dictName = (String) it.next();
            dict = getStoredDictionary(dictName);
            if (dictClass.isInstance(dict)) {
                // Collects the stored dictionary objects themselves, not clones or names, so
                // changes to them alter what this manager holds.
                list.add(dict);
            }
        }
        Dictionary[] dicts = new Dictionary[list.size()];
        list.toArray(dicts);
        return dicts;
    }
    
    /**
     * 清除掉某一类型的映射
     * @param dictClass 类型
     */
    public void clearAllDictionary(Class dictClass) {
        if (dictClass == null) {
            return;
        }
        // Same two-pass removal as clearAllTableData(Class): names are gathered while iterating,
        // then removed afterwards.
        List list = new ArrayList();
    	String name;
    	Iterator it = getDictionaryNameIterator();
    	while (it.hasNext()) {
                    name = (String) it.next();
                    Dictionary dict = getStoredDictionary(name);
    		if (dictClass.isInstance(dict)) {
                        list.add(name);
    		}
    	}
    	for (int i = 0; i < list.size(); i++) {
    		removeDictionary((list.get(i) + ""));
    	}
    }

    /**
     * 读取xml文件
     * @param ele 元素
     */
    public void readXML(Element ele) {
        // Connections, table data, dictionaries and relations are cleared first, so the element
        // replaces them all.
        clearAllConnection();
        clearAllTableData();
        clearAllDictionary();
        nameCondition.clear();
        // Only element children are read; text and other nodes between them are skipped.
        NodeList list = ele.getChildNodes();
        for (int i = 0; i < list.getLength(); i++) {
            Node node = list.item(i);
            if (node instanceof Element) {
                Element el = (Element) node;
                String name = el.getTagName();

                // Each tag pair is an older and a newer name for the same section, and both go to
                // the same reader; tags not listed here are ignored.
                if ("ConnectionMap".equals(name) || "DatasourceMap".equals(name)) {
                    readDatasourceMap(el);
                } else if ("TableDataMap".equals(name)) {
                    readTableDataMap(el);
                } else if ("DictMap".equals(name) || "MapMap".equals(name)) {
                    readDictionaryMap(el);
                } else if ("Relations".equals(name)) {
                    readRelationsList(el);
                } else if ("Databases".equals(name)){
                    // Databases is another connection format, where the name sits on a
                    // DatabaseAttr child instead of on the element itself.
                    readDatabases(el);
                } else if (name.equals("NamedDatasource")) {
                    // A NamedDatasource element yields one name and table data pair, stored
                    // straight into the table data map; a null result is skipped.
                    NameObject namedDatasource = ReportDeprecatedXMLUtils.readNamedDatasource_2006_02(el);
                    if (namedDatasource != null) {
                        nameTableDataMap.put(namedDatasource.getName(), namedDatasource.getObject());
                    }
                }
            }
        }
    }

    private void readRelationsList(Element ele) {
        NodeList list = ele.getChildNodes();
        for (int i = 0; i < list.getLength(); i++) {
            Node node = list.item(i);
            if (node instanceof Element) {
                Element el = (Element) node;
                String name = el.getTagName();
                if ("Relation".equals(name)) {
                    // Each attribute defaults to the empty string when absent, so a Relation with
                    // no attributes still adds a condition of four empty strings.
                    String selfData = "";
                    String selfField = "";
                    String fatherData = "";
                    String fatherField = "";
                    String attr;
                    if ((attr = BaseUtils.getAttrValue(el, "selfData")) != null) {
                        selfData = attr;
                    }
                    if ((attr = BaseUtils.getAttrValue(el, "selfField")) != null) {
                        selfField = attr;
                    }
                    if ((attr = BaseUtils.getAttrValue(el, "fatherData")) != null) {
                        fatherData = attr;
                    }
                    if ((attr = BaseUtils.getAttrValue(el, "fatherField")) != null) {
                        fatherField = attr;
                    }
                    FalseCondition fCon = new FalseCondition(selfData, selfField, fatherData, fatherField);
                    // Relations are appended in document order, and duplicates are kept.
                    nameCondition.add(fCon);
                }
            }
        }
    }

    private void readDatasourceMap(Element ele) {
        NodeList list = ele.getChildNodes();
        for (int i = 0; i < list.getLength(); i++) {
            Node node = list.item(i);
            if (node instanceof Element) {
                Element el = (Element) node;
                String name = el.getTagName();

                if ("Connection".equals(name) || "Datasource".equals(name)) {
                    String connectionName = null;
                    String attr;
                    if ((attr = BaseUtils.getAttrValue(el, "name")) != null) {
                        connectionName = attr;
                    }
                    // An entry without a name attribute is skipped, and so is one whose connection
                    // reads back as null.
                    if (connectionName != null) {
                        Connection con = DataXMLUtils.readXMLConnection(el);
                        if (con != null) {
                            putConnection(connectionName, con);
                        }
                    }
                }
            }
        }

    }

    /**
     * 从Database元素中读取数据连接, 名字取自DatabaseAttr的name属性
     * @param ele 元素
     */
    private void readDatabases(Element ele){
        NodeList list = ele.getChildNodes();
        for (int i = 0; i < list.getLength(); i++) {
            Node node = list.item(i);
            if (node instanceof Element) {
                Element element = (Element) node;
                String tag = element.getTagName();
                if ("Database".equals(tag)) {
                    String name = null;
                    NodeList cList = element.getChildNodes();
                    for (int j = 0; j < cList.getLength(); j++) {
                        Node cNode = cList.item(j);
                        if (cNode instanceof Element) {
                            Element child = (Element) cNode;
                            String childTag = child.getNodeName();
                            String attr;
                            if ("DatabaseAttr".equals(childTag)) {
                                // If several DatabaseAttr children carry a name, the last one
                                // wins; the whole Database element, not the child, is handed to
                                // readXMLConnection.
                                if ((attr = BaseUtils.getAttrValue(child, "name")) != null) {
                                    name = attr;
                                }
                            }
                        }
                    }
                    // A Database with no named DatabaseAttr child is skipped.
                    if (name != null) {
                        putConnection(name, DataXMLUtils.readXMLConnection(element));
                    }
                }
            }
        }
    }

    private void readTableDataMap(Element ele) {
        NodeList list = ele.getChildNodes();
        for (int i = 0; i < list.getLength(); i++) {

            Node node = list.item(i);
            if (node instanceof Element) {
                Element el = (Element) node;
                String name = el.getTagName();

                if ("TableData".equals(name)) {
                    String tableDataName = null;
                    String attr;
                    if ((attr = BaseUtils.getAttrValue(el, "name")) != null) {
                        tableDataName = attr;
                    }
                    // As in readDatasourceMap, an entry needs a name attribute and a non-null
                    // result to be stored.
                    if (tableDataName != null) {
                        TableData o = DataXMLUtils.readXMLTableData(el);
                        if (o != null) {
                            putTableData(tableDataName, o);
                        }
                    }
                }
            }
        }

    }

    private void readDictionaryMap(Element ele) {
        NodeList list = ele.getChildNodes();
        
        for (int i = 0; i < list.getLength(); i++) {
            Node node = list.item(i);
            if (node instanceof Element) {
                Element el = (Element) node;
                String name = el.getTagName();

                // Dict and Map are two tag names for the same entry; each needs a name attribute
                // and a non-null dictionary to be stored.
                if ("Dict".equals(name) || "Map".equals(name)) {
                    String dictionaryName = null;
                    String attr;
                    if ((attr = BaseUtils.getAttrValue(el, "name")) != null) {
                        dictionaryName = attr;
                    }
                    if (dictionaryName != null) {
                        Dictionary o = DataXMLUtils.readDictionary(el);

                        if (o != null) {
                            putDictionary(dictionaryName, o);
                        }
                    }
                }
            }
        }

    }

    /**
     * 保存xml
     * @param writer 输出流
     */
    public void writeXML(PrintWriter writer) {

        // All four sections are written in this fixed order, even when empty.
        writer.println("<DatasourceManager>");

        writer.println("<ConnectionMap>");
        for (Iterator it = getConnectionNameIterator(); it.hasNext();) {
            String name = (String) it.next();
            Connection con = getConnection(name);
            // Entries whose stored value is null are left out of the output.
            if (con == null) {
                continue;
            }
            DataXMLUtils.writeXMLConnection(writer, con, name);
        }
        writer.println("</ConnectionMap>");
        writer.println("<TableDataMap>");
        for (Iterator it = getTableDataNameIterator(); it.hasNext();) {
            String name = (String) it.next();
            // getStoredTableData writes the stored object directly, avoiding a clone per entry.
            TableData tableData = getStoredTableData(name);
            if (tableData == null) {
                continue;
            }
            DataXMLUtils.writeXMLTableData(writer, tableData, name);
        }
        writer.println("</TableDataMap>");
        writer.println("<DictMap>");
        for (Iterator it = getDictionaryNameIterator(); it.hasNext();) {
            String name = (String) it.next();
            Dictionary dictionary = getStoredDictionary(name);
            if (dictionary == null) {
                continue;
            }
            DataXMLUtils.writeDictionary(writer, dictionary, name);
        }
        writer.println("</DictMap>");

        // 父子关系
        writer.println("<Relations>");
        for (int i = 0; i < nameCondition.size(); i++) {
            // Every item in the list must be a FalseCondition, or this cast fails.
            FalseCondition fc = (FalseCondition) nameCondition.get(i);
            // Each relation becomes one self-closing element with its four attributes XML-encoded;
            // e.g. selfData A, selfField id, fatherData B, fatherField pid gives <Relation
            // selfData="A" selfField="id" fatherData="B" fatherField="pid"/>.
            writer.println("<Relation selfData=\"" + BaseXMLUtils.xmlAttrEncode(fc.getSelfData()) + "\" " +
                    "selfField=\"" + BaseXMLUtils.xmlAttrEncode(fc.getSelfField()) + "\" " +
                    "fatherData=\"" + BaseXMLUtils.xmlAttrEncode(fc.getFatherData()) + "\" " +
                    "fatherField=\"" + BaseXMLUtils.xmlAttrEncode(fc.getFatherField()) + "\"/>");
        }
        writer.println("</Relations>");

        writer.println("</DatasourceManager>");
    }
}
