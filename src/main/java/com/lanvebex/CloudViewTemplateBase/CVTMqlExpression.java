/*
 * Holds one parsed comparison: an attribute name, an operator and values, stored as given with no
 * copy or check. The iterative-filter parser builds it with a one-element value list.
 */
package com.lanvebex.CloudViewTemplateBase;

import java.util.List;

public class CVTMqlExpression {
	private final String _attributeName;
	private final CVTMqlEnum.CVTMqlOp _operator;
	private final List<String> _value;

	public CVTMqlExpression(String attributeName, CVTMqlEnum.CVTMqlOp operator, List<String> value) {
		_attributeName = attributeName;
		_operator = operator;
		_value = value;
	}

	public String getAttributeName() {
		return _attributeName;
	}

	public CVTMqlEnum.CVTMqlOp getOperator() {
		return _operator;
	}

	public List<String> getValue() {
		return _value;
	}
}
