// Stand-in for the CloudView query API, which can't be had here: only what the converter calls.
package com.lanvebex.cv.query.expand;

import com.lanvebex.cv.query.QueryType;

import java.util.List;

public interface ExpandQueryParamInterface {
	void setLabel(String label);

	void setRootPhysicalID(String physicalId);

	void setTypeFilterBo(List<String> types);

	void addSelectBo(String select);

	void setTypeFilterRel(List<String> types);

	void addSelectRel(String select);

	void setExpandIter(String recurseLevel);

	void setIterativeFilterQueryBo(QueryType type, String query);

	void setIterativeFilterQueryRel(QueryType type, String query);

	void setConfigFilter(String configFilter);
}
