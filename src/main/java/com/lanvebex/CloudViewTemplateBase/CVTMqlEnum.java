/*
 * Conditions that join terms, and comparison operators; the where-clause parser picks operators by
 * declaration index, so keep their order.
 */
package com.lanvebex.CloudViewTemplateBase;

public class CVTMqlEnum {
	public enum CVTMqlCond {
		AND, OR
	}

	public enum CVTMqlOp {
		EQ(":"), NE(":"), LT("<"), LE("<="), GT(">"), GE(">=");

		private final String _uql;

		CVTMqlOp(String uql) {
			_uql = uql;
		}

		public String getUql() {
			return _uql;
		}
	}
}
