/*
 * Checks how ValueVerifier splits an expression at its comparison operator and rebuilds the
 * expression from the two sides.
 */
package com.fr.report.write;

import static org.junit.Assert.*;

import org.junit.Test;

public class ValueVerifierTest {

	@Test
	public void splitsAtTheLongestOperatorAndDoublesASingleEquals() {
		// The split takes the two-character >= rather than stopping at >.
		ValueVerifier v = new ValueVerifier("A1>=5", "too small");
		assertEquals("A1", v.getLeftExpression());
		assertEquals("5", v.getRightExpression());
		assertEquals("A1>=5", v.getExpression());

		v = new ValueVerifier("B2=C2", "");
		assertEquals("B2", v.getLeftExpression());
		assertEquals("C2", v.getRightExpression());
		// A single = is rebuilt as ==.
		assertEquals("B2==C2", v.getExpression());

		// setExpression splits again, and toString shows the Error type with the empty message
		// given at construction.
		v.setExpression("SUM(A1)<3");
		assertEquals("SUM(A1)", v.getLeftExpression());
		assertEquals("[Error] Expression: SUM(A1)<3  Message: ", v.toString());
	}
}
