/*
 * One type's filter group: the type name, the condition joining it to the previous group (null for
 * the first) and its expression nodes.
 */
package com.lanvebex.CloudViewTemplateBase;

import java.util.ArrayList;
import java.util.List;

public class CVTMqlIterFilterPerType {
	private final CVTMqlEnum.CVTMqlCond _condition;
	private final String _typeName;
	private final List<CVTMqlNode> _nodes = new ArrayList<>();

	public CVTMqlIterFilterPerType(CVTMqlEnum.CVTMqlCond condition, String typeName) {
		_condition = condition;
		_typeName = typeName;
	}

	public CVTMqlEnum.CVTMqlCond getCondition() {
		return _condition;
	}

	public String getTypeName() {
		return _typeName;
	}

	/**
	 * Returns the live list; the parser appends nodes to it directly.
	 */
	public List<CVTMqlNode> listNode() {
		return _nodes;
	}
}
