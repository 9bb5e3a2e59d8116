/*
 * Evaluates expression strings with a Calculator, covering arithmetic, text joining, comparison
 * and logic, variables, built-in functions and inputs that must throw. JUnit makes a new test
 * instance for each method, so each test gets a fresh calculator and variables set in one never
 * reach another.
 */
package com.fr.report.script;

import static org.junit.Assert.*;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;

public class CalculatorTest {

	private Calculator calculator = new Calculator();

	private Object eval(String expression) throws Exception {
		return calculator.eval(expression);
	}

	@Test
	public void arithmeticTextAndComparison() throws Exception {
		assertEquals(new Integer(7), eval("1 + 2 * 3"));
		assertEquals(new Integer(9), eval("(1+2)*3"));
		// Integer operands keep an Integer result, except in division, which yields a Double.
		assertEquals(new Double(3.5), eval("7/2"));
		// Plain double addition gives 0.30000000000000004, so this asserts a result exactly equal
		// to 0.3.
		assertEquals(new Double(0.3), eval("0.1+0.2"));
		assertEquals(new Integer(3), eval("-2+5"));
		// With a text operand, + joins text: 'a'+1 is "a1".
		assertEquals("a1", eval("'a'+1"));
		assertEquals("xy", eval("\"x\"+'y'"));
		assertEquals(Boolean.TRUE, eval("3>=3"));
		assertEquals(Boolean.FALSE, eval("2<>2"));
		// Both = and == test equality, and 2.0==2 compares the numbers by value.
		assertEquals(Boolean.TRUE, eval("'a'='a' && 2.0==2"));
		assertEquals(Boolean.TRUE, eval("1<2 && !(2<1) || false"));
	}

	@Test
	public void variables() throws Exception {
		// A name may be set with or without its $, and either way it is read with $.
		calculator.set("$x", new Integer(5));
		calculator.set("y", "z");
		assertEquals(new Integer(10), eval("$x*2"));
		assertEquals("z", eval("$y"));
	}

	@Test
	public void functions() throws Exception {
		assertEquals(new Integer(6), eval("SUM(1, 2, 3)"));
		// count counts every argument, text included.
		assertEquals(new Integer(3), eval("count(1, 'a', 2)"));
		assertEquals(new Integer(3), eval("AVERAGE(2, 4)"));
		assertEquals(new Integer(5), eval("MAX(1, 5, 3)"));
		assertEquals(new Integer(-1), eval("MIN(1, -1, 3)"));
		// IF evaluates only the chosen branch; 1/0 would otherwise throw, as the last test shows.
		assertEquals("no", eval("IF(1>2, 1/0, 'no')"));
		assertEquals(new Integer(3), eval("LEN('abc')"));
		Calendar today = Calendar.getInstance();
		today.setTime((Date) eval("TODAY()"));
		// TODAY() returns midnight, so hour plus minute is 0.
		assertEquals(0, today.get(Calendar.HOUR_OF_DAY) + today.get(Calendar.MINUTE));
		Date later = (Date) eval("DATEDELTA(TODAY(), 2)");
		today.add(Calendar.DATE, 2);
		assertEquals(today.getTime(), later);
	}

	@Test
	public void badExpressionsThrow() {
		// Each entry must throw: incomplete or unbalanced input, division by zero, an unknown
		// function, an unclosed string, a cell reference with no report, an unset variable and an
		// unknown operator.
		String[] bad = {"1 +", "1/0", "FOO(1)", "'open", "A1", "$unknown", "2 # 3", "(1"};
		for (int i = 0; i < bad.length; i++) {
			try {
				eval(bad[i]);
				fail(bad[i]);
			} catch (Exception expected) {
				// thrown as it should
			}
		}
	}
}
