package com.oblalio.utils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;

import javax.servlet.http.HttpServletRequest;

/**
 * Helpers of the web console back-end: HTML and JavaScript text, form
 * controls, request parameters and bean properties set by name.
 */
public class Utils {

	/**
	 * The text with the characters that mean something in HTML written as entities.
	 */
	public static String stringToHTMLString(String s) {
		if (s == null)
			return "";
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/**
	 * The text made safe for an HTML attribute value in either kind of quotes.
	 */
	public static String encode(String s) {
		return stringToHTMLString(s).replace("'", "&#39;");
	}

	/**
	 * Doubles each backslash, so the text keeps them inside a JavaScript string.
	 */
	public static String replaceBackSlashes(String s) {
		return s == null ? "" : s.replace("\\", "\\\\");
	}

	/**
	 * A CSS size without its unit: "350px" gives "350".
	 */
	public static String replacePx(String size) {
		return size.endsWith("px") ? size.substring(0, size.length() - 2) : size;
	}

	/**
	 * The text as a literal replacement for String.replaceAll.
	 */
	public static String quoteForRerExp(String s) {
		return Matcher.quoteReplacement(s == null ? "" : s);
	}

	/**
	 * The time of day now as HH:mm:ss.
	 */
	public static String getCurrentTime() {
		return new SimpleDateFormat("HH:mm:ss").format(new Date());
	}

	/**
	 * The number the text holds, or -1 when it holds none.
	 */
	public static int stringToInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return -1;
		}
	}

	public static boolean isValidQuestionType(String type) {
		for (int i = 0; i < Constants.validQuestionTypes.length; i++) {
			if (Constants.validQuestionTypes[i].equals(type))
				return true;
		}
		return false;
	}

	/**
	 * An HTML select with one option per value, the given one selected.
	 *
	 * @param attributes further attributes of the select element
	 * @param enabled false gives a disabled select
	 */
	public static String generateSelect(String name, String[] values, String[] labels,
	                                    String selected, String attributes, boolean enabled) {
		StringBuilder sb = new StringBuilder("<select name=\"" + encode(name) + "\" id=\"" + encode(name) + "\" "
				+ attributes + (enabled ? "" : " disabled") + ">\n");
		for (int i = 0; values != null && i < values.length; i++) {
			sb.append("<option value=\"" + encode(values[i]) + "\""
					+ (values[i].equals(selected) ? " selected" : "") + ">"
					+ stringToHTMLString(labels[i]) + "</option>\n");
		}
		return sb.append("</select>").toString();
	}

	public static String generateTextInput(String name, String value, String size, String maxLength) {
		return "<input type=\"text\" name=\"" + encode(name) + "\" id=\"" + encode(name) + "\" value=\""
				+ encode(value) + "\" size=\"" + size + "\" maxlength=\"" + maxLength + "\">";
	}

	/**
	 * The request parameters as DataBlocks of name and (first) value.
	 */
	public static List populateRequestParams(HttpServletRequest request) {
		List ret = new ArrayList();
		for (Enumeration names = request.getParameterNames(); names.hasMoreElements(); ) {
			DataBlock param = new DataBlock();
			param.setName((String) names.nextElement());
			param.setContent(request.getParameter(param.getName()));
			ret.add(param);
		}
		return ret;
	}

	/**
	 * Calls set+name(content) on the bean for each DataBlock that has such a setter.
	 */
	public static void invokeSetters(Object bean, List params)
			throws InvocationTargetException, IllegalAccessException {
		for (Iterator it = params.iterator(); it.hasNext(); ) {
			DataBlock param = (DataBlock) it.next();
			invokeSetter(bean, param.getName(), param.getContent());
		}
	}

	/**
	 * Calls set+name(value) on the bean; a bean without that setter is left as it is.
	 */
	public static void invokeSetter(Object bean, String name, String value)
			throws InvocationTargetException, IllegalAccessException {
		try {
			Method setter = bean.getClass().getMethod("set" + name, String.class);
			setter.invoke(bean, value);
		} catch (NoSuchMethodException e) {
		}
	}

	/**
	 * The value of get+name() on the bean, or null without that getter.
	 */
	public static String invokeGetter(Object bean, String name)
			throws InvocationTargetException, IllegalAccessException {
		try {
			return (String) bean.getClass().getMethod("get" + name).invoke(bean);
		} catch (NoSuchMethodException e) {
			return null;
		}
	}

	/**
	 * Sets the job attributes from the name=value pairs of one block of a job
	 * definition; a pair that fails to set is reported and skipped.
	 */
	public static void invokeJobAtributesSetters(Object attributes, List values) {
		for (Iterator it = values.iterator(); it.hasNext(); ) {
			DataBlock pair = (DataBlock) it.next();
			try {
				invokeSetter(attributes, pair.getName(), pair.getContent());
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
	}
}
