/*
 * Where-clause tree node: a leaf has an expression and null sub-nodes, and a parenthesised group
 * has sub-nodes and a null expression. Its condition joins it to the previous node and is null for
 * a group's first sub-node.
 */
package com.lanvebex.CloudViewTemplateBase;

import java.util.List;

public class CVTMqlNode {
	private final CVTMqlEnum.CVTMqlCond _condition;
	private final CVTMqlExpression _expression;
	private final List<CVTMqlNode> _subNodes;

	public CVTMqlNode(CVTMqlEnum.CVTMqlCond condition, CVTMqlExpression expression, List<CVTMqlNode> subNodes) {
		_condition = condition;
		_expression = expression;
		_subNodes = subNodes;
	}

	public CVTMqlEnum.CVTMqlCond getCondition() {
		return _condition;
	}

	public CVTMqlExpression getExpression() {
		return _expression;
	}

	public List<CVTMqlNode> getSubNodeList() {
		return _subNodes;
	}
}
