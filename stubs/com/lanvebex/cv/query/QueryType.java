// Stand-in for the CloudView query API, which can't be had here: only what the converter uses.
package com.lanvebex.cv.query;

public enum QueryType {
	UQL
}
