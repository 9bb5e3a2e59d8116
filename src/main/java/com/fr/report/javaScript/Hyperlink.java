package com.fr.report.javaScript;

import com.fr.base.FRContext;
import com.fr.report.cellElement.Formula;
import com.fr.report.parameter.Parameter;
import com.fr.report.script.Calculator;
import com.fr.util.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;

/**
 * A link to a URL with parameters. The URL may start with "#(servletURL)", which the caller
 * replaces by the servlet's address.
 */
public class Hyperlink implements JavaScript {

	private String url;
	private String target;
	private Parameter[] parameters;

	public Hyperlink(String url, String target, Parameter[] parameters) {
		this.url = url;
		this.target = target;
		this.parameters = parameters;
	}

	public String getURL() {
		return url;
	}

	public String getTarget() {
		return target;
	}

	public Parameter[] getParameters() {
		return parameters;
	}

	/**
	 * The URL with every parameter appended as name=value. A Formula value is evaluated with the
	 * report's original parameters (the maps of the list) as its $variables.
	 */
	public String createURL(HttpServletRequest req, List originalParameters) {
		Calculator calculator = new Calculator();
		for (int i = 0; originalParameters != null && i < originalParameters.size(); i++) {
			for (Iterator it = ((Map) originalParameters.get(i)).entrySet().iterator(); it.hasNext(); ) {
				Map.Entry entry = (Map.Entry) it.next();
				calculator.set(String.valueOf(entry.getKey()), entry.getValue());
			}
		}
		StringBuffer sb = new StringBuffer(url);
		for (int i = 0; i < parameters.length; i++) {
			Object value = parameters[i].getValue();
			try {
				if (value instanceof Formula) {
					value = calculator.eval(((Formula) value).getContent().substring(1));
				}
				sb.append(sb.indexOf("?") < 0 ? '?' : '&').append(URLEncoder.encode(parameters[i].getName(), "UTF-8"))
						.append('=').append(URLEncoder.encode(Utils.objectToString(value), "UTF-8"));
			} catch (Exception e) {
				FRContext.getLogger().log(Level.WARNING, e.getMessage(), e);
			}
		}
		return sb.toString();
	}

	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
