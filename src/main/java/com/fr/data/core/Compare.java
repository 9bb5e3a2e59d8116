/*
 * Holds one filter condition, an operator code plus a right-hand value, and tests left-hand values
 * against it. setValue turns null and the text "null" or "nofilter" into the Primitive.NULL and
 * Primitive.NOFILTER markers. eval resolves parameters and formula results before it applies the
 * operator. readXML and writeXML store the condition as a Compare element with an op attribute and
 * one child element for the value, and two conditions are equal when both operator and value
 * match.
 */
package com.fr.data.core;

import com.fr.base.BaseUtils;
import com.fr.base.ColumnRow;
import com.fr.base.core.ComparatorUtils;
import com.fr.report.cellElement.Formula;
import com.fr.report.core.AnDSColumn;
import com.fr.report.io.xml.ReportXMLUtils;
import com.fr.report.parameter.Parameter;
import com.fr.report.script.Primitive;
import com.fr.report.script.core.FArray;

import java.io.PrintWriter;
import java.io.Serializable;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Compare implements Serializable, Cloneable{
	
	/**
	 * Operator codes are stored in op and written as the op attribute; a code outside 0 to 13
	 * makes eval return true for every input.
	 */
	public static final int EQUALS = 0;
	public static final int NOT_EQUAL = 1;
	public static final int GREATER_THAN = 2;
	public static final int GREATER_THAN_OR_EQUAL = 3;
	public static final int LESS_THAN = 4;
	public static final int LESS_THAN_OR_EQUAL = 5;
	public static final int BEGINS_WITH = 6;
	public static final int NOT_BEGIN_WITH = 7;
	public static final int ENDS_WITH = 8;
	public static final int NOT_END_WITH = 9;
	public static final int CONTAINS = 10;
	public static final int NOT_CONTAIN = 11;
	public static final int IN = 12;
	public static final int NOT_IN = 13;

	public static final String XML_TAG = "Compare";

	private int op;
	private Object value;
	
	public Compare(int op, Object value){
		this.setOp(op);
		this.setValue(value);
	}

	
	public int getOp() {
		return op;
	}

	public void setOp(int op) {
		this.op = op;
	}

	public Object getValue() {
		return value;
	}

	//这里需要判断是否是null和 nofilter.
	public void setValue(Object value) {
		// The test goes by toString, so any value whose text is "NULL" or "NoFilter" in any letter
		// case becomes the matching marker, not only String values.
		if (value == null || value.toString().equalsIgnoreCase("null")) {
			this.value = Primitive.NULL;
		} else if (value.toString().equalsIgnoreCase("nofilter")) {
			this.value = Primitive.NOFILTER;
		} else {
			this.value = value;
		}
	}
	
	public boolean equals(Object obj){
		if (obj == null || !(obj instanceof Compare)){
			return false;
		}
		
		Compare compare = (Compare)obj;
		
		return compare.getOp() == this.getOp()
							&& ComparatorUtils.equals(compare.getValue(), this.getValue());
	}
	/**
	 * 判断当前左值 根据操作符,是否比较结果为 true
	 * @param leftValue 左值
	 * @return 为true,表示比较的结果通过.
	 */
	public boolean eval(Object leftValue){
		Object rightValue = this.getValue();

		// A Parameter is resolved to its current value on each call, so the stored value stays the
		// Parameter itself.
		if (rightValue instanceof Parameter) {
			rightValue = ((Parameter) rightValue).getValue();
		}
		
		if (leftValue instanceof Formula) {
			leftValue = ((Formula) leftValue).getResult();
		}
		
		if (leftValue == null) {
			leftValue = Primitive.NULL;
		}

		if (rightValue == null) {
			rightValue = Primitive.NULL;
		}

		// NOFILTER on either side passes every operator, including the negated ones.
		if (rightValue == Primitive.NOFILTER || leftValue == Primitive.NOFILTER) {
			return true;
		}

		switch (this.getOp()) {
			case EQUALS:
				// For equality an FArray stands for its first element, so a right value of [3, 4]
				// matches a left value of 3 only; an empty array is compared as null.
				if (rightValue instanceof FArray) {
					if (((FArray)rightValue).length() > 0) {
						rightValue = ((FArray)rightValue).elementAt(0);
					} else {
						rightValue = null;
					}
				}
				return ComparatorUtils.equals(leftValue, rightValue);

			case NOT_EQUAL:
				if (rightValue instanceof FArray) {
					if (((FArray)rightValue).length() > 0) {
						rightValue = ((FArray)rightValue).elementAt(0);
					} else {
						rightValue = null;
					}
				}
				return !ComparatorUtils.equals(leftValue, rightValue);

			case GREATER_THAN:
				return ComparatorUtils.compare(leftValue, rightValue) > 0;

			case GREATER_THAN_OR_EQUAL:
				return ComparatorUtils.compare(leftValue, rightValue) >= 0;

			case LESS_THAN:
				return ComparatorUtils.compare(leftValue, rightValue) < 0;

			case LESS_THAN_OR_EQUAL:
				return ComparatorUtils.compare(leftValue, rightValue) <= 0;

			case BEGINS_WITH:
				// Both sides are matched as text, so a left value of 12345 begins with a right
				// value of 12.
				if (leftValue == null || rightValue == null) {
					return false;
				}
				return leftValue.toString().startsWith(rightValue.toString());

			case NOT_BEGIN_WITH:
				if (leftValue == null || rightValue == null) {
					return false;
				}
				return ! leftValue.toString().startsWith(rightValue.toString());

			case ENDS_WITH:
				if (leftValue == null || rightValue == null) {
					return false;
				}
				return leftValue.toString().endsWith(rightValue.toString());

			case NOT_END_WITH:
				if (leftValue == null || rightValue == null) {
					return false;
				}
				return ! leftValue.toString().endsWith(rightValue.toString());

			case CONTAINS :
				if (leftValue == null || rightValue == null) {
					return false;
				}
				return  leftValue.toString().indexOf(rightValue.toString()) != -1 ;

			case NOT_CONTAIN:
				if (leftValue == null || rightValue == null) {
					return false;
				}
				return  leftValue.toString().indexOf(rightValue.toString()) == -1 ;

			// An FArray is searched element by element. If no element matches, or the value is not
			// an array, both sides must be Strings and the right one is read as a comma list.
			// Example: left "b" and right "a, b ,c" split into "a", " b ", "c"; trimming makes the
			// second one equal, so the result is true.
			case IN:
				if (rightValue instanceof FArray) {
					FArray array = (FArray)rightValue;
					int len = array.length();
					for (int i = 0; i < len; i++) {
						if (ComparatorUtils.equals(leftValue,array.elementAt(i))) {
							return true;
						}
					}
				}
				if (leftValue == null || rightValue == null || !(leftValue instanceof String) || !(rightValue instanceof String)) {
					return false;
				}
				String[] values = rightValue.toString().split(",");
				for (int i = 0; i< values.length;i++) {
					if (ComparatorUtils.equals(leftValue,values[i].trim())) {
						return true;
					}
				}
				return false;

			case NOT_IN:
				// Unlike IN, an FArray gives the final answer here, and the comma list is used for
				// any left value, not only for Strings.
				if (rightValue instanceof FArray) {
					FArray array = (FArray)rightValue;
					int len = array.length();
					for (int i = 0; i < len; i++) {
						if (ComparatorUtils.equals(leftValue, array.elementAt(i))) {
							return false;
						}
					}
					return true;
				}
				if (leftValue == null || rightValue == null) {
					return false;
				}
				String[] notVal = rightValue.toString().split(",");
				for (int i = 0; i< notVal.length;i++) {
					if (ComparatorUtils.equals(leftValue, notVal[i].trim())) {
						return false;
					}
				}
				return true;
		}
		
		return true;
	}

	/**
	 * The op attribute is applied only if present. Each recognised child element replaces the
	 * value, so with several children the last one wins; a ColumnRow missing its column or row
	 * attribute takes 0 for it.
	 */
	public void readXML(Element dom){
		String attr = null;

		if ((attr = BaseUtils.getAttrValue(dom, "op")) != null){
			this.setOp(Integer.parseInt(attr));
		}
		
		NodeList nodeList = dom.getChildNodes();
		
		for (int i = 0, len = nodeList.getLength(); i < len; i++) {
			Node node = nodeList.item(i);
			//有可能是Element
			if (node instanceof Element) {
				Element ele = (Element)node;
				String tagName = ele.getNodeName();
				if (tagName.equals("ColumnRow")) {
					int col = 0;
					int row = 0;
					if ((attr = BaseUtils.getAttrValue(ele, "column")) != null){
						col = Integer.parseInt(attr);
					}
					if ((attr = BaseUtils.getAttrValue(ele, "row")) != null){
						row = Integer.parseInt(attr);
					}
					
					this.setValue(ColumnRow.valueOf(col, row));
				} else if (tagName.equals("AnDSColumn")){
					AnDSColumn dsColumn = new AnDSColumn();
					dsColumn.readXML(ele);
					this.setValue(dsColumn);
				} else if ("Parameter".equals(tagName)) {
					Parameter parameter = ReportXMLUtils.readParameter(ele);
					this.setValue(parameter);
				} else if ("Object".equals(tagName) || "O".equals(tagName)) {
					Object obj = ReportXMLUtils.readObject(ele);
					this.setValue(obj);
				} 
			}
		}
	}	
	
	/**
	 * Writes the value in the same child forms readXML recognises; values other than ColumnRow,
	 * Parameter or AnDSColumn go through ReportXMLUtils.writeObject.
	 */
	public void writeXML(PrintWriter writer){
		writer.println("<" + XML_TAG + " op=\"" + getOp() + "\">");
		Object o = this.getValue();
		if (o instanceof ColumnRow) {
			ColumnRow cr = (ColumnRow)o;
			writer.println("<ColumnRow column=\"" + cr.getColumn() + "\" row=\"" + cr.getRow() + "\"" + "/>");
		} else if (o instanceof Parameter) {
			ReportXMLUtils.writeParameter(writer, (Parameter)o);
		} else if (o instanceof AnDSColumn) {
			AnDSColumn dsColumn = (AnDSColumn)o;
			dsColumn.writeXML(writer);
		} else {
			ReportXMLUtils.writeObject(writer, this.getValue());
		}
		
		writer.println("</" + XML_TAG + ">");
	}	
	
	/**
	 * Object.clone copies the fields only, so the clone shares the same value object with this
	 * one.
	 */
	public Object clone() throws CloneNotSupportedException {
		 return super.clone();
	}
}
