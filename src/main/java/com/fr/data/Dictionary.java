/*
 * Declares a keyed lookup that can also list its contents and be read from and written to XML.
 * EMPTY_DICT is a shared instance holding nothing, and Entry is a simple key and value pair class.
 */
package com.fr.data;

import com.fr.base.XMLable;

import java.io.PrintWriter;
import java.util.Collections;
import java.util.Iterator;

import org.w3c.dom.Element;

/**
 * 字典接口.
 *
 */
public interface Dictionary extends XMLable {

    public String XML_TAG = "Dictionary";

    /**
     * Shared empty dictionary: get always returns null, entrys yields nothing, and XML reading and
     * writing do nothing.
     */
    public static final Dictionary EMPTY_DICT = new Dictionary() {

        private static final long serialVersionUID = 7548882551923111630L;

        @Override
        public Object get(Object key) {
            return null;
        }

        @Override
        public Iterator entrys() {
            return Collections.EMPTY_LIST.iterator();
        }
        @Override
        public void readXML(Element ele) {

        }

        @Override
        public void writeXML(PrintWriter writer) {

        }

        /**
         * clone
         * @return clone
         * @throws CloneNotSupportedException 异常
         */
        public Object clone() throws CloneNotSupportedException {
            return super.clone();
        }
    };

    /**
     * get
     * @param key key
     * @return 返回数据
     */
    Object get(Object key);

    /**
     * 返回iterator
     * @return iterator
     */
    Iterator entrys();

    /**
     * 实现map.entry
     */
    class Entry {
        /**
         * Entry has no setters, so its key and value are fixed once it is built.
         */
        public Object getKey() {
            return key;
        }

        public Object getValue() {
            return value;
        }

        private Object key;
        private Object value;
        public Entry(Object key, Object value) {
            this.key = key;
            this.value = value;
        }
    }
}
