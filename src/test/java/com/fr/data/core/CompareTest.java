/*
 * Tests how Compare evaluates each family of operators, and its XML round trip.
 */
package com.fr.data.core;

import static org.junit.Assert.*;

import com.fr.TestXML;
import com.fr.report.parameter.Parameter;
import com.fr.report.script.Primitive;
import com.fr.report.script.core.FArray;

import org.junit.Test;

public class CompareTest {

	private static FArray array(Object a, Object b) {
		// Builds an FArray of two values for the list and equality cases.
		return new FArray(new Object[]{a, b});
	}

	@Test
	public void evalPerOperatorFamily() {
		// equality takes an array's first element and a parameter's value
		assertTrue(new Compare(Compare.EQUALS, array(new Integer(3), "x")).eval(new Double(3)));
		assertTrue(new Compare(Compare.NOT_EQUAL, new Parameter("p", "a")).eval("b"));
		// order
		assertTrue(new Compare(Compare.GREATER_THAN, new Integer(3)).eval(new Integer(5)));
		assertFalse(new Compare(Compare.LESS_THAN_OR_EQUAL, new Integer(3)).eval(new Integer(5)));
		// texts
		assertTrue(new Compare(Compare.BEGINS_WITH, "ab").eval("abc"));
		assertTrue(new Compare(Compare.NOT_END_WITH, "ab").eval("abc"));
		assertTrue(new Compare(Compare.CONTAINS, "b").eval("abc"));
		// lists
		assertTrue(new Compare(Compare.IN, "a, b").eval("b"));
		// IN against an array checks whether the value is a member, here Integer 1 in [x, 1].
		assertTrue(new Compare(Compare.IN, array("x", new Integer(1))).eval(new Integer(1)));
		assertFalse(new Compare(Compare.NOT_IN, array("x", "y")).eval("y"));
		assertTrue(new Compare(Compare.NOT_IN, "x,y").eval("z"));
		// NOFILTER passes everything, "null" means no value
		assertTrue(new Compare(Compare.NOT_EQUAL, "nofilter").eval("anything"));
		// The text "NULL" becomes the Primitive.NULL singleton.
		assertSame(Primitive.NULL, new Compare(Compare.EQUALS, "NULL").getValue());
		assertTrue(new Compare(Compare.EQUALS, null).eval(null));
	}

	@Test
	public void xmlRoundTrip() throws Exception {
		Compare[] compares = {new Compare(Compare.IN, "a,b"), new Compare(Compare.LESS_THAN, new Double(2.5)),
				new Compare(Compare.EQUALS, new Parameter("p", new Integer(7)))};
		for (int i = 0; i < compares.length; i++) {
			// Starting from EQUALS and an empty string shows that readXML sets both the operator
			// and the value.
			Compare read = new Compare(Compare.EQUALS, "");
			read.readXML(TestXML.written(compares[i], "Compare"));
			assertEquals(compares[i].getOp(), read.getOp());
			assertEquals(compares[i].getValue().toString(), read.getValue().toString());
			// The value class is compared too, so a Double or a Parameter must not come back as
			// text.
			assertEquals(compares[i].getValue().getClass(), read.getValue().getClass());
		}
	}
}
