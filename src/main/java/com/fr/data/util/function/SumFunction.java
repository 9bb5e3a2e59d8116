package com.fr.data.util.function;

import com.fr.report.script.Calculator;

import java.math.BigDecimal;

/**
 * The sum of the numbers added; other values are left out.
 */
public class SumFunction implements DataFunction {

	private BigDecimal sum = BigDecimal.ZERO;

	public void reset() {
		sum = BigDecimal.ZERO;
	}

	public void addData(Object data) {
		if (data instanceof Number) {
			sum = sum.add(new BigDecimal(data.toString()));
		}
	}

	public Object getResult() {
		return Calculator.toNumber(sum);
	}
}
