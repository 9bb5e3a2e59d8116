package com.fr.report.script;

import com.fr.base.ColumnRow;
import com.fr.base.FRContext;
import com.fr.base.core.ComparatorUtils;
import com.fr.report.CellElement;
import com.fr.report.Report;
import com.fr.report.WorkSheet;
import com.fr.report.cellElement.Formula;
import com.fr.report.cellElement.core.CellElementAttribute;
import com.fr.report.parameter.Parameter;
import com.fr.report.script.core.FArray;
import com.fr.util.Utils;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

/**
 * Evaluates formula expressions: numbers, 'text' or "text", true/false, $variables, cell
 * references and ranges, + - * /, comparisons, && || ! and the functions SUM, COUNT, AVERAGE,
 * MAX, MIN, IF, LEN, TODAY and DATEDELTA. Errors are thrown as exceptions.
 * <p>
 * With a report, cell references read its cells. In an executed sheet a formula refers to
 * template cells; rewrite turns those references into the executed cells meant from the current
 * cell: the instance in the current row (or column) where there is one, else all instances.
 */
public class Calculator {

	/** token kinds */
	static final String NUMBER = "n", TEXT = "s", NAME = "i", VARIABLE = "v", OPERATOR = "o";

	private static final String[] TWO_CHAR_OPERATORS = {"==", "!=", "<>", ">=", "<=", "&&", "||"};

	/** the result of a formula not evaluated yet in this recalculation */
	public static final Object PENDING = new Object();
	private static final Object CALCULATING = new Object();

	private Map variables = new HashMap();
	private Report report;
	private ColumnRow currentColumnRow = ColumnRow.valueOf(0, 0);
	// template address -> addresses of its executed instances
	private Map instances;

	public Calculator() {
	}

	/**
	 * A calculator over the report's cells, with the parameters the report was executed with as
	 * its variables.
	 */
	public Calculator(Report report) {
		this.report = report;
		if (report instanceof WorkSheet) {
			variables.putAll(((WorkSheet) report).getParameters());
		}
	}

	public void setCurrentColumnRow(ColumnRow columnRow) {
		this.currentColumnRow = columnRow;
	}

	/**
	 * Sets a variable; the name may carry its leading "$".
	 */
	public void set(String name, Object value) {
		variables.put(name.startsWith("$") ? name.substring(1) : name, value);
	}

	public Object eval(String expression) throws Exception {
		Parser parser = new Parser(tokenize(expression));
		Object value = parser.parseOr();
		if (parser.pos < parser.tokens.size()) {
			throw new Exception("Unexpected \"" + parser.peekText() + "\" in: " + expression);
		}
		return value;
	}

	/**
	 * The value of one cell: a formula's result (evaluated first where it is pending), a
	 * parameter's value; nothing for a deleted cell. Without a report there are no cells.
	 */
	protected Object cellValue(ColumnRow columnRow) throws Exception {
		if (report == null) {
			throw new Exception("No report to read cell " + columnRow + " from");
		}
		CellElement ce = report.getCellElement(columnRow.getColumn(), columnRow.getRow());
		if (ce == null || Boolean.TRUE.equals(ce.getAttribute(CellElementAttribute.DEL))) {
			return null;
		}
		Object value = ce.getValue();
		if (value instanceof Formula) {
			calculate(ce);
			if (((Formula) value).getResult() == CALCULATING) {
				throw new Exception("Circular reference at " + columnRow);
			}
			return ((Formula) value).getResult();
		}
		return value instanceof Parameter ? ((Parameter) value).getValue() : value;
	}

	/**
	 * The values of the cells in the rectangle of two corners.
	 */
	protected Object rangeValue(ColumnRow from, ColumnRow to) throws Exception {
		List values = new ArrayList();
		for (int r = Math.min(from.getRow(), to.getRow()); r <= Math.max(from.getRow(), to.getRow()); r++) {
			for (int c = Math.min(from.getColumn(), to.getColumn()); c <= Math.max(from.getColumn(), to.getColumn()); c++) {
				values.add(cellValue(ColumnRow.valueOf(c, r)));
			}
		}
		return new FArray(values);
	}

	/**
	 * Evaluates the cell's formula if it is pending in this recalculation: its template text is
	 * rewritten for the cell's place, kept as its content, and evaluated. A formula that cannot be
	 * evaluated gets no result.
	 */
	public void calculate(CellElement ce) {
		Formula formula = (Formula) ce.getValue();
		if (formula.getResult() != PENDING) {
			return;
		}
		formula.setResult(CALCULATING);
		ColumnRow saved = currentColumnRow;
		currentColumnRow = ColumnRow.valueOf(ce.getColumn(), ce.getRow());
		Object result = null;
		try {
			String text = formula.getContent();
			WorkSheet template = report instanceof WorkSheet ? ((WorkSheet) report).getTemplate() : null;
			ColumnRow from = ce.getTemplateColumnRow();
			if (template != null && from != null && template.getCellElement(from.getColumn(), from.getRow()) != null
					&& template.getCellElement(from.getColumn(), from.getRow()).getValue() instanceof Formula) {
				text = ((Formula) template.getCellElement(from.getColumn(), from.getRow()).getValue()).getContent();
			}
			text = rewrite(text.substring(1));
			formula.setContent("=" + text);
			result = eval(text);
		} catch (Exception e) {
			FRContext.getLogger().log(Level.WARNING, "Formula " + formula + " at " + currentColumnRow + ": " + e.getMessage());
		}
		formula.setResult(result);
		currentColumnRow = saved;
	}

	/**
	 * The executed instances of a template cell meant from the current cell: the one in the
	 * current row, else the one in the current column, else all. In a template each cell is its
	 * own instance.
	 */
	public List resolve(ColumnRow templateColumnRow) {
		if (instances == null) {
			instances = new HashMap();
			for (Iterator it = report.cellIterator(); it.hasNext(); ) {
				CellElement ce = (CellElement) it.next();
				ColumnRow key = ce.getTemplateColumnRow() == null ? ColumnRow.valueOf(ce.getColumn(), ce.getRow()) : ce.getTemplateColumnRow();
				List list = (List) instances.get(key);
				if (list == null) {
					instances.put(key, list = new ArrayList());
				}
				list.add(ColumnRow.valueOf(ce.getColumn(), ce.getRow()));
			}
		}
		List all = (List) instances.get(templateColumnRow);
		if (all == null || all.size() < 2) {
			return all == null ? new ArrayList() : all;
		}
		for (int pass = 0; pass < 2; pass++) {
			List same = new ArrayList();
			for (int i = 0; i < all.size(); i++) {
				ColumnRow cr = (ColumnRow) all.get(i);
				if (pass == 0 ? cr.getRow() == currentColumnRow.getRow() : cr.getColumn() == currentColumnRow.getColumn()) {
					same.add(cr);
				}
			}
			if (same.size() == 1) {
				return same;
			}
		}
		return all;
	}

	private boolean isExecuted() {
		return report instanceof WorkSheet && ((WorkSheet) report).getTemplate() != null;
	}

	/**
	 * The expression with its references to template cells turned into the executed cells meant
	 * from the current cell: one address, a range such as B2:B9 for several in a line, or a list.
	 * A reference to a cell with no instance stays as it is; outside an executed sheet nothing
	 * changes.
	 */
	public String rewrite(String expression) throws Exception {
		if (!isExecuted()) {
			return expression;
		}
		List tokens = tokenize(expression);
		StringBuffer sb = new StringBuffer();
		int last = 0;
		for (int i = 0; i < tokens.size(); i++) {
			String[] token = (String[]) tokens.get(i);
			ColumnRow cr = NAME.equals(token[0]) ? toColumnRow(token[1]) : null;
			if (cr == null || isToken(tokens, i + 1, "(")) {
				continue;
			}
			int start = Integer.parseInt(token[3]);
			int end = start + token[2].length();
			List cells = new ArrayList(resolve(cr));
			boolean range = isToken(tokens, i + 1, ":") && i + 2 < tokens.size();
			if (range) {
				String[] to = (String[]) tokens.get(i + 2);
				cells.addAll(resolve(toColumnRow(to[1])));
				end = Integer.parseInt(to[3]) + to[2].length();
				i += 2;
			}
			if (!cells.isEmpty()) {
				sb.append(expression.substring(last, start)).append(addressText(cells, range));
				last = end;
			}
		}
		return sb.append(expression.substring(last)).toString();
	}

	private static boolean isToken(List tokens, int index, String text) {
		return index < tokens.size() && OPERATOR.equals(((String[]) tokens.get(index))[0]) && text.equals(((String[]) tokens.get(index))[1]);
	}

	/**
	 * One address; or the range of the cells where they fill it (always for a range); or a list.
	 */
	private static String addressText(List cells, boolean range) {
		int minColumn = Integer.MAX_VALUE, minRow = Integer.MAX_VALUE, maxColumn = -1, maxRow = -1;
		StringBuffer list = new StringBuffer();
		for (int i = 0; i < cells.size(); i++) {
			ColumnRow cr = (ColumnRow) cells.get(i);
			minColumn = Math.min(minColumn, cr.getColumn());
			minRow = Math.min(minRow, cr.getRow());
			maxColumn = Math.max(maxColumn, cr.getColumn());
			maxRow = Math.max(maxRow, cr.getRow());
			list.append(i > 0 ? "," : "").append(cr);
		}
		if (minColumn == maxColumn && minRow == maxRow) {
			return ColumnRow.valueOf(minColumn, minRow).toString();
		}
		if (range || (maxColumn - minColumn + 1) * (maxRow - minRow + 1) == cells.size()) {
			return ColumnRow.valueOf(minColumn, minRow) + ":" + ColumnRow.valueOf(maxColumn, maxRow);
		}
		return list.toString();
	}

	/**
	 * The instances of the expression's first reference to a template cell that has several; none
	 * outside an executed sheet.
	 */
	public List getExpandedColumnRows(String expression) {
		List places = new ArrayList();
		ColumnRow saved = currentColumnRow;
		currentColumnRow = ColumnRow.valueOf(-1, -1);
		try {
			List tokens = tokenize(expression);
			for (int i = 0; isExecuted() && i < tokens.size() && places.isEmpty(); i++) {
				String[] token = (String[]) tokens.get(i);
				ColumnRow cr = NAME.equals(token[0]) ? toColumnRow(token[1]) : null;
				List all = cr == null ? null : resolve(cr);
				if (all != null && all.size() > 1) {
					places.addAll(all);
				}
			}
		} catch (Exception e) {
			// an expression that cannot be read is evaluated once, and fails there
		}
		currentColumnRow = saved;
		return places;
	}

	/**
	 * Splits an expression into tokens, each {kind, text, source text, start offset}.
	 */
	static List tokenize(String s) throws Exception {
		List tokens = new ArrayList();
		int i = 0;
		while (i < s.length()) {
			char c = s.charAt(i);
			int start = i;
			String kind;
			String text = null;
			if (Character.isWhitespace(c)) {
				i++;
				continue;
			} else if (Character.isDigit(c) || (c == '.' && i + 1 < s.length() && Character.isDigit(s.charAt(i + 1)))) {
				while (i < s.length() && (Character.isDigit(s.charAt(i)) || s.charAt(i) == '.')) {
					i++;
				}
				kind = NUMBER;
			} else if (c == '\'' || c == '"') {
				int end = s.indexOf(c, i + 1);
				if (end < 0) {
					throw new Exception("Unclosed text in: " + s);
				}
				text = s.substring(i + 1, end);
				i = end + 1;
				kind = TEXT;
			} else if (c == '$' || Character.isLetter(c) || c == '_') {
				i++;
				while (i < s.length() && (Character.isLetterOrDigit(s.charAt(i)) || s.charAt(i) == '_')) {
					i++;
				}
				kind = c == '$' ? VARIABLE : NAME;
			} else {
				kind = OPERATOR;
				i++;
				for (int k = 0; k < TWO_CHAR_OPERATORS.length; k++) {
					if (s.startsWith(TWO_CHAR_OPERATORS[k], start)) {
						i = start + 2;
					}
				}
				if (i == start + 1 && "+-*/=<>!(),:".indexOf(c) < 0) {
					throw new Exception("Unexpected \"" + c + "\" in: " + s);
				}
			}
			String source = s.substring(start, i);
			tokens.add(new String[]{kind, text == null ? source : text, source, String.valueOf(start)});
		}
		return tokens;
	}

	/**
	 * A cell address such as "B12", or null when the name is not one.
	 */
	static ColumnRow toColumnRow(String name) {
		return name.matches("[A-Za-z]{1,3}[0-9]+") ? ColumnRow.valueOf(name) : null;
	}

	private class Parser {
		private List tokens;
		private int pos = 0;
		// while skipping, a branch is parsed but not evaluated
		private boolean skipping = false;

		Parser(List tokens) {
			this.tokens = tokens;
		}

		private String peekText() {
			return pos < tokens.size() ? ((String[]) tokens.get(pos))[1] : "";
		}

		private boolean isOperator(String op) {
			return pos < tokens.size() && OPERATOR.equals(((String[]) tokens.get(pos))[0]) && op.equals(peekText());
		}

		private void expect(String op) throws Exception {
			if (!isOperator(op)) {
				throw new Exception("Expected \"" + op + "\" but found \"" + peekText() + "\"");
			}
			pos++;
		}

		Object parseOr() throws Exception {
			Object value = parseAnd();
			while (isOperator("||")) {
				pos++;
				boolean wasSkipping = skipping;
				boolean left = skipping || toBoolean(value);
				skipping = wasSkipping || left;
				Object right = parseAnd();
				skipping = wasSkipping;
				value = skipping ? null : Boolean.valueOf(left || toBoolean(right));
			}
			return value;
		}

		Object parseAnd() throws Exception {
			Object value = parseComparison();
			while (isOperator("&&")) {
				pos++;
				boolean wasSkipping = skipping;
				boolean left = !skipping && toBoolean(value);
				skipping = wasSkipping || !left;
				Object right = parseComparison();
				skipping = wasSkipping;
				value = skipping ? null : Boolean.valueOf(left && toBoolean(right));
			}
			return value;
		}

		Object parseComparison() throws Exception {
			Object value = parseAdditive();
			String[] ops = {"==", "=", "!=", "<>", ">=", "<=", ">", "<"};
			for (int k = 0; k < ops.length; k++) {
				if (isOperator(ops[k])) {
					pos++;
					Object right = parseAdditive();
					value = skipping ? null : Boolean.valueOf(compare(ops[k], value, right));
					k = -1;
				}
			}
			return value;
		}

		Object parseAdditive() throws Exception {
			Object value = parseMultiplicative();
			while (isOperator("+") || isOperator("-")) {
				String op = ((String[]) tokens.get(pos++))[1];
				Object right = parseMultiplicative();
				if (skipping) {
					value = null;
				} else if ("+".equals(op) && (value instanceof String || right instanceof String)) {
					value = Utils.objectToString(value) + Utils.objectToString(right);
				} else {
					BigDecimal a = toBigDecimal(value);
					BigDecimal b = toBigDecimal(right);
					value = toNumber("+".equals(op) ? a.add(b) : a.subtract(b));
				}
			}
			return value;
		}

		Object parseMultiplicative() throws Exception {
			Object value = parseUnary();
			while (isOperator("*") || isOperator("/")) {
				String op = ((String[]) tokens.get(pos++))[1];
				Object right = parseUnary();
				if (skipping) {
					value = null;
				} else if ("*".equals(op)) {
					value = toNumber(toBigDecimal(value).multiply(toBigDecimal(right)));
				} else {
					BigDecimal divisor = toBigDecimal(right);
					if (divisor.signum() == 0) {
						throw new ArithmeticException("Division by zero");
					}
					value = toNumber(toBigDecimal(value).divide(divisor, MathContext.DECIMAL64));
				}
			}
			return value;
		}

		Object parseUnary() throws Exception {
			if (isOperator("-")) {
				pos++;
				Object value = parseUnary();
				return skipping ? null : toNumber(toBigDecimal(value).negate());
			} else if (isOperator("!")) {
				pos++;
				Object value = parseUnary();
				return skipping ? null : Boolean.valueOf(!toBoolean(value));
			}
			return parsePrimary();
		}

		Object parsePrimary() throws Exception {
			if (pos >= tokens.size()) {
				throw new Exception("Unexpected end of expression");
			}
			String[] token = (String[]) tokens.get(pos++);
			String kind = token[0];
			String text = token[1];
			if (NUMBER.equals(kind)) {
				return toNumber(new BigDecimal(text));
			} else if (TEXT.equals(kind)) {
				return text;
			} else if (VARIABLE.equals(kind)) {
				String name = text.substring(1);
				if (!skipping && !variables.containsKey(name)) {
					throw new Exception("Unknown variable " + text);
				}
				return variables.get(name);
			} else if (OPERATOR.equals(kind) && "(".equals(text)) {
				Object value = parseOr();
				expect(")");
				return value;
			} else if (NAME.equals(kind)) {
				if (isOperator("(")) {
					return parseFunction(text.toUpperCase());
				} else if ("true".equalsIgnoreCase(text) || "false".equalsIgnoreCase(text)) {
					return Boolean.valueOf(text.toLowerCase());
				}
				ColumnRow from = toColumnRow(text);
				if (from == null) {
					throw new Exception("Unknown name " + text);
				}
				if (isOperator(":")) {
					pos++;
					String to = pos < tokens.size() ? ((String[]) tokens.get(pos++))[1] : "";
					if (toColumnRow(to) == null) {
						throw new Exception("Bad range " + text + ":" + to);
					}
					return skipping ? null : rangeValue(from, toColumnRow(to));
				}
				return skipping ? null : cellValue(from);
			}
			throw new Exception("Unexpected \"" + text + "\"");
		}

		Object parseFunction(String name) throws Exception {
			expect("(");
			List args = new ArrayList();
			if ("IF".equals(name)) {
				boolean wasSkipping = skipping;
				Object condition = parseOr();
				boolean test = !wasSkipping && toBoolean(condition);
				expect(",");
				skipping = wasSkipping || !test;
				Object yes = parseOr();
				Object no = Boolean.FALSE;
				skipping = wasSkipping || test;
				if (isOperator(",")) {
					pos++;
					no = parseOr();
				}
				skipping = wasSkipping;
				expect(")");
				return wasSkipping ? null : (test ? yes : no);
			}
			while (!isOperator(")")) {
				if (!args.isEmpty()) {
					expect(",");
				}
				args.add(parseOr());
			}
			pos++;
			return skipping ? null : callFunction(name, args);
		}
	}

	private Object callFunction(String name, List args) throws Exception {
		if ("TODAY".equals(name)) {
			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.HOUR_OF_DAY, 0);
			cal.set(Calendar.MINUTE, 0);
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
			return cal.getTime();
		} else if ("LEN".equals(name) && args.size() == 1) {
			return new Integer(Utils.objectToString(args.get(0)).length());
		} else if ("DATEDELTA".equals(name) && args.size() == 2 && args.get(0) instanceof Date) {
			Calendar cal = Calendar.getInstance();
			cal.setTime((Date) args.get(0));
			cal.add(Calendar.DATE, toBigDecimal(args.get(1)).intValue());
			return cal.getTime();
		}
		List values = new ArrayList();
		flatten(args, values);
		BigDecimal sum = BigDecimal.ZERO;
		BigDecimal best = null;
		int numbers = 0;
		for (int i = 0; i < values.size(); i++) {
			BigDecimal n = numberOrNull(values.get(i));
			if (n != null) {
				numbers++;
				sum = sum.add(n);
				if (best == null || ("MAX".equals(name) ? n.compareTo(best) > 0 : n.compareTo(best) < 0)) {
					best = n;
				}
			}
		}
		if ("SUM".equals(name)) {
			return toNumber(sum);
		} else if ("COUNT".equals(name)) {
			return new Integer(values.size());
		} else if ("AVERAGE".equals(name)) {
			return numbers == 0 ? new Integer(0) : toNumber(sum.divide(new BigDecimal(numbers), MathContext.DECIMAL64));
		} else if ("MAX".equals(name) || "MIN".equals(name)) {
			return best == null ? new Integer(0) : toNumber(best);
		}
		throw new Exception("Unknown function " + name + " with " + args.size() + " arguments");
	}

	/**
	 * Collects the values, with arrays opened and empty values left out.
	 */
	private static void flatten(List args, List values) {
		for (int i = 0; i < args.size(); i++) {
			Object v = args.get(i);
			if (v instanceof FArray) {
				FArray array = (FArray) v;
				List elements = new ArrayList();
				for (int k = 0; k < array.length(); k++) {
					elements.add(array.elementAt(k));
				}
				flatten(elements, values);
			} else if (v != null && v != Primitive.NULL && !"".equals(v)) {
				values.add(v);
			}
		}
	}

	private static boolean compare(String op, Object a, Object b) {
		if ("==".equals(op) || "=".equals(op)) {
			return ComparatorUtils.equals(a, b);
		} else if ("!=".equals(op) || "<>".equals(op)) {
			return !ComparatorUtils.equals(a, b);
		}
		int c = ComparatorUtils.compare(a, b);
		return ">".equals(op) ? c > 0 : ">=".equals(op) ? c >= 0 : "<".equals(op) ? c < 0 : c <= 0;
	}

	private static boolean toBoolean(Object value) throws Exception {
		if (value instanceof Boolean) {
			return ((Boolean) value).booleanValue();
		} else if (value instanceof Number) {
			return ((Number) value).doubleValue() != 0;
		} else if (value == null || value == Primitive.NULL) {
			return false;
		} else if ("true".equalsIgnoreCase(value.toString()) || "false".equalsIgnoreCase(value.toString())) {
			return "true".equalsIgnoreCase(value.toString());
		}
		throw new Exception("Not a boolean: " + value);
	}

	private static BigDecimal numberOrNull(Object value) {
		try {
			return value instanceof Number || value instanceof String ? toBigDecimal(value) : null;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * A number's exact value; an empty value counts as 0.
	 */
	private static BigDecimal toBigDecimal(Object value) throws Exception {
		if (value == null || value == Primitive.NULL || "".equals(value)) {
			return BigDecimal.ZERO;
		} else if (value instanceof BigDecimal) {
			return (BigDecimal) value;
		} else if (value instanceof Number || value instanceof String) {
			try {
				return new BigDecimal(value.toString().trim());
			} catch (NumberFormatException e) {
				throw new Exception("Not a number: " + value);
			}
		}
		throw new Exception("Not a number: " + value);
	}

	/**
	 * A whole number as an Integer (or a Long where it does not fit), any other as a Double.
	 */
	public static Number toNumber(BigDecimal value) {
		if (value.signum() == 0 || value.stripTrailingZeros().scale() <= 0) {
			try {
				long l = value.longValueExact();
				return l == (int) l ? (Number) new Integer((int) l) : new Long(l);
			} catch (ArithmeticException e) {
				// too large for a long
			}
		}
		return new Double(value.doubleValue());
	}
}
