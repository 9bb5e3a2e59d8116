package com.fr.report.javaScript;

import java.io.Serializable;

/**
 * An action run in the browser, such as following a hyperlink.
 */
public interface JavaScript extends Cloneable, Serializable {
}
