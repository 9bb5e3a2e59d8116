package com.fr.base;

import com.fr.base.core.BaseXMLUtils;

/**
 * Text encodings for HTML and for attributes read by the browser script.
 */
public class CodeUtils {

	private CodeUtils() {
	}

	/**
	 * Every character above 127, and '[' itself, becomes "[hex]", so the text is plain ASCII. The
	 * browser script turns "[4e2d]" back into the character.
	 */
	public static String cjkEncode(String text) {
		if (text == null) {
			return null;
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c > 127 || c == '[') {
				sb.append('[').append(Integer.toHexString(c)).append(']');
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Escapes the HTML special characters; a line break becomes &lt;br&gt;.
	 */
	public static String htmlEncode(String text) {
		return BaseXMLUtils.xmlAttrEncode(text).replaceAll("&#13;", "").replaceAll("&#10;", "<br>");
	}
}
