/*
 * One select: the attribute name with any ".size" suffix removed, and whether that suffix was
 * there.
 */
package com.lanvebex.CloudViewTemplateBase;

public class CVTMqlSelectAttributes {
	public static class Attribute {
		public final String _attrName;
		public final boolean _isSizeAttribute;

		public Attribute(String attrName, boolean isSizeAttribute) {
			_attrName = attrName;
			_isSizeAttribute = isSizeAttribute;
		}
	}
}
