package com.fr.report.cellElement;

import com.fr.data.Dictionary;
import com.fr.report.script.Calculator;

/**
 * Shows a value as its dictionary's value for it; a value the dictionary does not have is shown
 * as it is.
 */
public class DictPresent implements Present {

	private Dictionary dictionary;

	public DictPresent(Dictionary dictionary) {
		this.dictionary = dictionary;
	}

	public Dictionary getDictionary() {
		return dictionary;
	}

	public Object present(Object value, Calculator calculator) {
		Object shown = dictionary == null ? null : dictionary.get(value);
		return shown == null ? value : shown;
	}
}
