// Stand-in for the CloudView query API, which can't be had here: only what the converter calls.
package com.lanvebex.cv.query.fetch;

public interface FetchQueryParamInterface {
	SimpleFetchInterface addSimple(String label, boolean isBo);

	SimpleFetchInterface addSemanticRelation(String label);

	interface SimpleFetchInterface {
		void addSelect(String select);

		void addSizeSelect(String select);

		void addRootPhysicalID(String physicalId);
	}
}
