/*
 * Turns template type and attribute names into lowercase, underscored form, with a bo., ro. or
 * path. prefix for selects.
 */
package com.lanvebex.CloudViewTemplateBase;

import com.lanvebex.CloudViewTemplateBase.CVTMqlSelectAttributes.Attribute;

import java.util.ArrayList;
import java.util.List;

public class CVTUqlBuilder {
	public static String buildTypeAttr(String mqlName) {
		// "attribute[Part Number]" gives part_number; other names keep their brackets, so
		// "from[EBOM]" gives from[ebom].
		return mqlName.replaceAll("^attribute\\[(.*)\\]$", "$1").toLowerCase().replaceAll("\\s", "_");
	}

	public static String buildType(String type) {
		return buildTypeAttr(type);
	}

	public static List<Attribute> buildBoSelectAttributes(List<Attribute> lAttr) {
		return _build("bo.", lAttr);
	}

	public static List<Attribute> buildRoSelectAttributes(List<Attribute> lAttr) {
		return _build("ro.", lAttr);
	}

	public static List<Attribute> buildPathSelectAttributes(List<Attribute> lAttr) {
		return _build("path.", lAttr);
	}

	/**
	 * Returns a new list and carries each size flag over unchanged.
	 */
	private static List<Attribute> _build(String prefix, List<Attribute> lAttr) {
		List<Attribute> lUql = new ArrayList<>();
		for (Attribute attr : lAttr)
			lUql.add(new Attribute(prefix + buildTypeAttr(attr._attrName), attr._isSizeAttribute));
		return lUql;
	}
}
