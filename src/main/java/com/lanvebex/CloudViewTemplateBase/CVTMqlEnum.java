package com.lanvebex.CloudViewTemplateBase;

public class CVTMqlEnum {
	public enum CVTMqlCond {
		AND, OR
	}

	public enum CVTMqlOp {
		EQ, NE, LT, LE, GT, GE
	}
}
