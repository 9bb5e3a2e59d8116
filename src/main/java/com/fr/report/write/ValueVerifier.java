/*
 * Holds one validation rule made of an expression, a message and a severity type. setExpression
 * splits the expression at the first comparison operator it finds into left and right parts,
 * rewriting a lone "=" as "==". The results and the cell references of both sides are set from
 * outside through setters. getSheetColumnRows merges the cell references of both sides, and
 * toString formats the rule with localised labels.
 */
package com.fr.report.write;

import com.fr.base.Inter;
import com.fr.base.SheetColumnRow;
import com.fr.util.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * "值"校验器
 * 
 */
public class ValueVerifier implements Cloneable, Serializable {

	/**
	 * Severity codes stored in type, which defaults to ERROR; toString adds the message for every
	 * type except SUCCESS.
	 */
	public static final int SUCCESS = 0;
	public static final int ERROR = 1;
	public static final int WARNING = 2;

	// 校验表达式
	private String expression = "";
	
	// expression-compare
	private String leftExpression = null;
	private String rightExpression = null;
	
	// 信息类型
	private int type = ERROR;

	// 信息内容
	private String message = "";

	// 表达式计算后结果: 错误与成功
	private Object result; 
	
	// 左
	private Object leftResult;
	// 右
	private Object rightResult;
	
	// 左
	private SheetColumnRow[] leftSheetColumnRows;
	// 右
	private SheetColumnRow[] rightSheetColumnRows;
	
	public ValueVerifier() {
	}

	/**
	 * 构造函数
	 * @param expression 等式或不等式.
	 * @param message 错误(成功)信息内容
	 */
	public ValueVerifier(String expression, String message) {
		setExpression(expression);
		setMessage(message);
	}
	
	/**
	 * 获得等式或不等式.
	 * @return 表达式
	 * 
	 */
	public String getExpression() {
		return expression;
	}
	
	/**
	 * 设置等式或不等式
	 * @param expression 等式
	 * 
	 */
	public void setExpression(String expression) {
		// Both halves are cleared first, so a new expression that has no operator does not keep
		// the halves of the previous one.
		this.expression = expression;
		this.leftExpression = null;
		this.rightExpression = null;
		// 分解表达式
		String operator[] = new String[] { ">=", "<=", "==", ">", "<", "!=", "=" };
		for (int i = 0; i < operator.length; i++) {
			String lrExp[] = Utils.splitString(this.expression, operator[i]);
			if(lrExp==null || lrExp.length!=2){
				continue;
			}
			this.leftExpression = lrExp[0];
			this.rightExpression = lrExp[1];
			if("=".equals(operator[i])){
				this.expression = leftExpression + "==" + rightExpression;
			}
			// If no operator matches, both halves stay null.
			break;
		}
	}

	/**
	 * 获得信息类型
	 * @return 信息类型
	 * 
	 */
	public int getType() {
		return type;
	}

	/**
	 * 设置信息类型
	 * @param type 信息类型
	 * 
	 */
	public void setType(int type) {
		this.type = type;
	}

	/**
	 * 获得信息或错误信息
	 * @return 错误或信息内容
	 * 
	 */
	public String getMessage() {
		return message;
	}

	/**
	 * 设置信息或错误信息
	 * 
	 * @param message 信息内容
	 * 
	 */
	public void setMessage(String message) {
		this.message = message;
	}

	public String getLeftExpression() {
		return leftExpression;
	}
	
	public void setLeftExpression(String leftExpression) {
		this.leftExpression = leftExpression;
	}
	
	public String getRightExpression() {
		return rightExpression;
	}
	
	public void setRightExpression(String rightExpression) {
		this.rightExpression = rightExpression;
	}
	
	public Object getResult() {
		return result;
	}
	
	public void setResult(Object result) {
		this.result = result;
	}

	public Object getLeftResult() {
		return leftResult;
	}
	
	public void setLeftResult(Object leftResult) {
		this.leftResult = leftResult;
	}
	
	public Object getRightResult() {
		return rightResult;
	}
	
	public void setRightResult(Object rightResult) {
		this.rightResult = rightResult;
	}
	
	public SheetColumnRow[] getLeftSheetColumnRows() {
		return leftSheetColumnRows;
	}
	
	public void setLeftSheetColumnRows(SheetColumnRow[] leftSheetColumnRows) {
		this.leftSheetColumnRows = leftSheetColumnRows;
	}
	
	public SheetColumnRow[] getRightSheetColumnRows() {
		return rightSheetColumnRows;
	}
	
	public void setRightSheetColumnRows(SheetColumnRow[] rightSheetColumnRows) {
		this.rightSheetColumnRows = rightSheetColumnRows;
	}
	
	/**
	 * Left references come first, then right; a null or empty side adds nothing, and the result is
	 * never null but may have length 0.
	 */
	public SheetColumnRow[] getSheetColumnRows() {
		List list = new ArrayList();
		SheetColumnRow[] leftSheetColumnRows = getLeftSheetColumnRows();
		if(leftSheetColumnRows!=null && leftSheetColumnRows.length > 0){
			for (int i = 0; i < leftSheetColumnRows.length; i++) {
				list.add(leftSheetColumnRows[i]);
			}
		}
		SheetColumnRow[] rightSheetColumnRows =getRightSheetColumnRows();
		if(rightSheetColumnRows!=null && rightSheetColumnRows.length>0){
			for (int i = 0; i < rightSheetColumnRows.length; i++) {
				list.add(rightSheetColumnRows[i]);
			}
		}
		
		SheetColumnRow[] columnRows = new SheetColumnRow[list.size()];
		list.toArray(columnRows);
		return columnRows;
	}

	public String toString() {
		StringBuffer tem = new StringBuffer();

		tem.append("[");
		// A SUCCESS rule prints as "[Success] Expression: a==b" with localised labels and no
		// message. Other types add "Message: …", and a type that is none of the three constants
		// gets an empty label "[]".
		if (getType() == SUCCESS) {
			tem.append(Inter.getLocText("Success"));
			tem.append("]");
			tem.append(" ");
			tem.append(Inter.getLocText("Expression"));
			tem.append(": ");
			tem.append(expression);
			return tem.toString();
		}
		if (getType() == ERROR) {
			tem.append(Inter.getLocText("Error"));
		} else if (getType() == WARNING) {
			tem.append(Inter.getLocText("Warning"));
		}
		tem.append("]");
		tem.append(" ");
		tem.append(Inter.getLocText("Expression"));
		tem.append(": ");
		tem.append(expression);
		tem.append("  ");
		tem.append(Inter.getLocText("Message"));
		tem.append(": ");
		tem.append(message);
		return tem.toString();
	}

	/**
	 * Object 克隆
	 * 
	 * @return 一个克隆出来的实例
	 * 
	 * @throws CloneNotSupportedException
	 */
	public Object clone() throws CloneNotSupportedException {

		// Object.clone is shallow, so the copy shares the result objects and the SheetColumnRow
		// arrays with this instance.
		return super.clone();
	}
}
