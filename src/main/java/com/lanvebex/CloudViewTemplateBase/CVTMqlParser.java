/*
 * Splits template strings into physical ids, type names and select attributes, each as a list in
 * input order.
 */
package com.lanvebex.CloudViewTemplateBase;

import com.lanvebex.CloudViewTemplateBase.CVTMqlSelectAttributes.Attribute;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CVTMqlParser {
	private static final Pattern SELECT = Pattern.compile("(?:[^\\s\\[]|\\[[^\\]]*\\])+");

	public static List<String> getPhysicalIds(String rootids) {
		// Returns a fixed-size list, so add or remove throws; "A1, A2 A3" gives [A1, A2, A3].
		return Arrays.asList(rootids.trim().split("[,\\s]+"));
	}

	public static List<String> getSelectTypes(String pattern) {
		List<String> lType = new ArrayList<>();
		for (String type : pattern.split(","))
			lType.add(type.trim());
		// Any "*" entry turns the whole result into a new empty list.
		return lType.contains("*") ? new ArrayList<>() : lType;
	}

	public static List<Attribute> getSelectAttributes(String selects) {
		List<Attribute> lAttr = new ArrayList<>();
		for (Matcher m = SELECT.matcher(selects); m.find();) {
			String select = m.group();
			boolean isSize = select.endsWith(".size");
			// Selects split on whitespace outside brackets; "from[EBOM].size" gives from[EBOM]
			// with the size flag set.
			lAttr.add(new Attribute(isSize ? select.substring(0, select.length() - 5) : select, isSize));
		}
		return lAttr;
	}
}
