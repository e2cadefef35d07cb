package com.lanvebex.CloudViewTemplateBase;

import java.util.ArrayList;
import java.util.List;

public class CVTMqlIterFilterPerType {
	private final CVTMqlEnum.CVTMqlCond _condition;
	private final String _typeName;
	private final CVTMqlEnum.CVTMqlOp _operator;
	private final String _value;
	private final List<CVTMqlNode> _nodes = new ArrayList<>();

	public CVTMqlIterFilterPerType(CVTMqlEnum.CVTMqlCond condition, String typeName, CVTMqlEnum.CVTMqlOp operator,
			String value) {
		_condition = condition;
		_typeName = typeName;
		_operator = operator;
		_value = value;
	}

	public CVTMqlEnum.CVTMqlCond getCondition() {
		return _condition;
	}

	public String getTypeName() {
		return _typeName;
	}

	public CVTMqlEnum.CVTMqlOp getOperator() {
		return _operator;
	}

	public String getValue() {
		return _value;
	}

	public List<CVTMqlNode> listNode() {
		return _nodes;
	}
}
