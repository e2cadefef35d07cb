/*
 * Turns a request described in XML into parameters for an expand query or a fetch query, and
 * writes them into the parameter interface the caller passes in. Each build overload parses the
 * stream with CVTTemplateParser into a list of string maps and checks how many maps came back. It
 * then hands the maps to the matching _translate overload. That method checks the function,
 * version and label keys and pushes roots, type filters, select attributes, recursion level and
 * filters into the interface. Iterative filters written in MQL are parsed into a CVTMqlIterFilter
 * and rewritten as UQL text by a recursive walk that appends everything into one StringBuilder.
 */
package com.lanvebex.CloudViewTemplate;

import com.lanvebex.CloudViewTemplateBase.CVTException;
import com.lanvebex.CloudViewTemplateBase.CVTMqlEnum;
import com.lanvebex.CloudViewTemplateBase.CVTMqlExpression;
import com.lanvebex.CloudViewTemplateBase.CVTMqlIterFilter;
import com.lanvebex.CloudViewTemplateBase.CVTMqlIterFilterPerType;
import com.lanvebex.CloudViewTemplateBase.CVTMqlNode;
import com.lanvebex.CloudViewTemplateBase.CVTMqlParser;
import com.lanvebex.CloudViewTemplateBase.CVTMqlSelectAttributes.Attribute;
import com.lanvebex.CloudViewTemplateBase.CVTTemplateParser;
import com.lanvebex.CloudViewTemplateBase.CVTUqlBuilder;
import com.lanvebex.cv.query.QueryType;
import com.lanvebex.cv.query.expand.ExpandQueryParamInterface;
import com.lanvebex.cv.query.fetch.FetchQueryParamInterface;
import com.lanvebex.parser.iterativeFilterMql.CVTMqlIterFilterParser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CloudViewTemplateConverter {
	/**
	 * Not final because build for expand may replace it with an in-memory copy after reading it
	 * for logging.
	 */
	private InputStream _in;
	private final long _idRequest;

	private static final Logger logger = LoggerFactory.getLogger(CloudViewTemplateConverter.class);

	public CloudViewTemplateConverter(InputStream in, long idRequest) {
		_in = in;
		_idRequest = idRequest;
	}

	public void build(ExpandQueryParamInterface expand_query_param_interface) throws CVTException {
		// Only when trace logging is enabled, the whole stream is read into a string so it can be
		// logged. Reading consumes the stream, so _in is swapped for a ByteArrayInputStream over
		// the same UTF-8 bytes, and the parser below still sees the full content. If reading
		// throws an IOException, nothing is logged and _in is left as it is.
		if (logger.isTraceEnabled()) {
			// read xml file to transform it in String
			String mqlInXml = null;
			try {
				mqlInXml = IOUtils.toString(_in, StandardCharsets.UTF_8.name());
				logger.debug("[{}][MQL_TO_UQL] Beginning of reading of MQL in XML {}", _idRequest, mqlInXml);
				_in = new ByteArrayInputStream(mqlInXml.getBytes(StandardCharsets.UTF_8));
			} catch (IOException e) {
				// nothing to display the file content
			}
		}
		List<Map<String, String>> lMapInXmql = new CVTTemplateParser(_in, _idRequest).parse();

		if (lMapInXmql == null)
			throw new CVTException("CVTErrorCatalog", "LMapNullPointer", "lMapInXmql");
		// An expand takes exactly one map; zero maps or several maps both throw LMapBadSize.
		if (lMapInXmql.size() != 1)
			throw new CVTException("CVTErrorCatalog", "LMapBadSize", "lMapInXmql");

		_translate(lMapInXmql.get(0), expand_query_param_interface);
		logger.debug("[{}][MQL_TO_UQL] End of reading of MQL in XML.", _idRequest);
	}

	/**
	 * Unlike the expand overload, this one makes no trace copy and accepts one or more maps. Each
	 * map is translated in order into the same interface, so several fetch entries can build up in
	 * one request.
	 */
	public void build(FetchQueryParamInterface fetch_query_param_interface) throws CVTException {
		List<Map<String, String>> lMapInXmql = new CVTTemplateParser(_in, _idRequest).parse();
		if (lMapInXmql == null)
			throw new CVTException("CVTErrorCatalog", "LMapNullPointer", "lMapInXmql");
		if (lMapInXmql.isEmpty())
			throw new CVTException("CVTErrorCatalog", "LMapBadSize", "lMapInXmql");

		for (Map<String, String> map : lMapInXmql) {
			_translate(map, fetch_query_param_interface);
		}
	}

	/**
	 * Except for filterContent, each key read here is dereferenced without a null check, so the
	 * map must contain all of them. Empty values are rejected or skipped, as each step below
	 * shows.
	 */
	private void _translate(Map<String, String> mapInXmql, ExpandQueryParamInterface expand_query_param_interface)
	throws CVTException {
		logger.debug("[{}][MQL_TO_UQL] Beginning of conversion from MQL to UQL.", _idRequest);
		// get the UEL function
		String function = mapInXmql.get("function");
		// Only these three function names are accepted; any other value, null included, throws
		// NotSupportedFuncVersion.
		if (!("expand_set_bus_config".equals(function)) && !("expand_set").equals(function)
				&& !"expand_bus".equals(function))
			throw new CVTException("CVTErrorCatalog", "NotSupportedFuncVersion", mapInXmql.get("function"), function);

		// get uel version
		String version = mapInXmql.get("version");
		// Expand accepts version "1.0" or "2.0.0", while the fetch path accepts only "1.0".
		if ( !("1.0").equals(version) && !("2.0.0").equals(version))
			throw new CVTException("CVTErrorCatalog", "NotSupportedFuncVersion", mapInXmql.get("function"), version);

		// get label
		String label = mapInXmql.get("label");
		if (label.isEmpty())
			throw new CVTException("CVTErrorCatalog", "NoParserDefined");
		expand_query_param_interface.setLabel(label);

		// get rootIds
		String rootids = mapInXmql.get("rootids");
		if (rootids.isEmpty())
			throw new CVTException("CVTErrorCatalog", "ExpandWithNoRoot");
		// Only the first physical id from the parsed root list becomes the expand root; any
		// further ids are dropped.
		String physical_id = _getPhysicalIdsOfRootQuery(rootids);
		expand_query_param_interface.setRootPhysicalID(physical_id);

		// get type pattern
		String typepattern = mapInXmql.get("typepattern");
		if (typepattern.isEmpty())
			throw new CVTException("CVTErrorCatalog", "ExpandWithNoTypePattern");
		// A type filter is set only when the pattern yields at least one type, so an empty result
		// leaves the interface's filter untouched.
		List<String> lType = _getSelectBoTypes(typepattern);
		if (lType.size() != 0)
			expand_query_param_interface.setTypeFilterBo(lType);

		// get select attributes
		String selectbo = mapInXmql.get("selectbo");
		if (selectbo.isEmpty())
			throw new CVTException("CVTErrorCatalog", "ExpandWithNoSelectBoAttr");
		List<Attribute> lAttrInCvt = _getSelectBoAttrs(selectbo);

		// Size attributes are rejected in an expand, whereas the fetch path routes them to
		// addSizeSelect.
		for (Attribute attribute : lAttrInCvt) {
			if (attribute._isSizeAttribute)
				throw new CVTException("CVTErrorCatalog", "NotSupportedAttributeSize");
			expand_query_param_interface.addSelectBo(attribute._attrName);
		}

		// get relationship pattern
		String relpattern = mapInXmql.get("relpattern");
		if (relpattern.isEmpty())
			throw new CVTException("CVTErrorCatalog", "ExpandWithNoRelPattern");
		lType = _getSelectRelTypes(relpattern);
		if (lType.size() != 0)
			expand_query_param_interface.setTypeFilterRel(lType);

		String selectrel = mapInXmql.get("selectrel");
		if (selectrel.isEmpty())
			throw new CVTException("CVTErrorCatalog", "ExpandWithNoSelectRelAttr");
		lAttrInCvt = _getSelectRoAttrs(selectrel);

		for (Attribute attribute : lAttrInCvt) {
			if (attribute._isSizeAttribute)
				throw new CVTException("CVTErrorCatalog", "NotSupportedAttributeSize");
			expand_query_param_interface.addSelectRel(attribute._attrName);
		}

		// recurse
		String recurseLevel = mapInXmql.get("recurselevel");
		// The value "all" means no limit, so setExpandIter is not called; any other string, for
		// example "3", is passed on without being checked.
		if (recurseLevel.compareTo("all") != 0) {
			expand_query_param_interface.setExpandIter(recurseLevel);
		}

		String fixedpoints = mapInXmql.get("fixedpointsids");
		// Fixed points are not supported, so any non-empty value throws and carries the ids in the
		// error.
		if (!fixedpoints.isEmpty())
			throw new CVTException("CVTErrorCatalog", "NotSupportedFixedPoints", fixedpoints);

		// Transform iterative filter
		String where_filter_bo = mapInXmql.get("wherebo");
		// The filter text is turned into UTF-8 bytes and parsed by CVTMqlIterFilterParser, which
		// fills mqlIterFilter. The result is then rewritten as UQL for business objects (isRel
		// false). An IOException is swallowed and leaves no filter set. Any other exception, a
		// CVTException from the translation included, is wrapped as NotSupportedIterFilter with
		// the original message.
		if (!where_filter_bo.isEmpty()) {
			try {
				logger.debug("[{}][MQL_TO_UQL] Parse iterative filter on bo: {}", _idRequest, where_filter_bo);
				InputStream in = new ByteArrayInputStream(where_filter_bo.getBytes(StandardCharsets.UTF_8));
				CVTMqlIterFilter mqlIterFilter = new CVTMqlIterFilter();
				CVTMqlIterFilterParser.parse(in, _idRequest, mqlIterFilter);
				String uql_with_iterfilter = _translateMqlIterFilter(mqlIterFilter, false);
				expand_query_param_interface.setIterativeFilterQueryBo(QueryType.UQL, uql_with_iterfilter);
			}
			catch (IOException e) {
				// ignored: no iterative filter is set
			}
			catch (Exception e) {
				logger.debug("[{}][MQL_TO_UQL] exception raised during parsing of MQL describing iterative filter.",
						_idRequest);
				throw new CVTException("CVTErrorCatalog", "NotSupportedIterFilter", e.getMessage());
			}
		} else {
			logger.debug("[{}][MQL_TO_UQL] No iterative filter on bo.", _idRequest);
		}

		String where_filter_rel = mapInXmql.get("whererel");
		// Same steps as for the business-object filter, except that isRel true makes the UQL use
		// the reltypes taxonomy and the ro. attribute prefix.
		if (!where_filter_rel.isEmpty()) {
			try {
				logger.debug("[{}][MQL_TO_UQL] Parse iterative filter on rel {}", _idRequest, where_filter_rel);
				InputStream in = new ByteArrayInputStream(where_filter_rel.getBytes(StandardCharsets.UTF_8));
				CVTMqlIterFilter mqlIterFilter = new CVTMqlIterFilter();
				CVTMqlIterFilterParser.parse(in, _idRequest, mqlIterFilter);
				String uql_with_iterfilter = _translateMqlIterFilter(mqlIterFilter, true);
				expand_query_param_interface.setIterativeFilterQueryRel(QueryType.UQL, uql_with_iterfilter);
			}
			catch (IOException e) {
				// ignored: no iterative filter is set
			}
			catch (Exception e) {
				logger.debug("[{}][MQL_TO_UQL] exception raised during parsing of MQL describing iterative filter.",
						_idRequest);
				throw new CVTException("CVTErrorCatalog", "NotSupportedIterFilter", e.getMessage());
			}
		} else {
			logger.debug("[{}][MQL_TO_UQL] No iterative filter on rel.", _idRequest);
		}

		String configFilter = mapInXmql.get("filterContent");
		// filterContent is the only optional key here; if it is null or empty, no config filter is
		// set.
		if (configFilter != null && !(configFilter.isEmpty())) {
			expand_query_param_interface.setConfigFilter(configFilter);
		}

		logger.debug("[{}][MQL_TO_UQL] End of conversion from MQL to UQL.", _idRequest);
	}

	/**
	 * Every non-empty map adds one simple fetch, plus one semantic-relation fetch for
	 * query_bus_set_sr. Both share the same root ids.
	 */
	private void _translate(Map<String, String> mapInXmql, FetchQueryParamInterface fetch_query_param_interface)
	throws CVTException {
		// get the MQL function
		String function = mapInXmql.get("function");
		// These functions produce no fetch; the map is skipped with nothing added to the
		// interface.
		if (("add_set").equals(function) || ("delete_set").equals(function)) {
			return;
		}

		if (!("query_bus_set").equals(function) && !("query_bus").equals(function)
				&& !("query_connection_set").equals(function) && !("query_connection").equals(function)
				&& !("query_bus_set_sr").equals(function)) {
			throw new CVTException("CVTErrorCatalog", "NotSupportedFuncVersion", mapInXmql.get("function"), function);
		}

		// get uel version
		String version = mapInXmql.get("version");
		if ("1.0".equals(version) == false) {
			throw new CVTException("CVTErrorCatalog", "NotSupportedFuncVersion", mapInXmql.get("function"), version);
		}

		// get label
		String label = mapInXmql.get("label");
		if (label.isEmpty())
			throw new CVTException("CVTErrorCatalog", "NoParserDefined");

		FetchQueryParamInterface.SimpleFetchInterface simple_fetch_interface = null;

		// Business-object sets create a simple fetch with the flag true and business-object select
		// attributes. Size attributes go to addSizeSelect and all others go to addSelect.
		if (("query_bus_set").equals(function) == true || ("query_bus_set_sr").equals(function) == true) {
			simple_fetch_interface = fetch_query_param_interface.addSimple(label, true);

			// get the list of select attributes
			String sSelectAttr = mapInXmql.get("select");
			if (sSelectAttr == null || sSelectAttr.isEmpty() == true) {
				throw new CVTException("CVTErrorCatalog", "FetchWithNoSelect");
			}

			List<Attribute> lSelectAttr = _getSelectBoAttrs(sSelectAttr);
			for (Attribute attribute : lSelectAttr) {
				if (attribute._isSizeAttribute == true) {
					simple_fetch_interface.addSizeSelect(attribute._attrName);
				} else {
					simple_fetch_interface.addSelect(attribute._attrName);
				}
			}
		} else if (("query_connection_set").equals(function)) {
			// Connection sets pass false and use relationship select attributes, but otherwise
			// match the business-object branch.
			simple_fetch_interface = fetch_query_param_interface.addSimple(label, false);

			// get the list of select attributes
			String sSelectAttr = mapInXmql.get("select");
			if (sSelectAttr == null || sSelectAttr.isEmpty() == true) {
				throw new CVTException("CVTErrorCatalog", "FetchWithNoSelect");
			}

			List<Attribute> lSelectAttr = _getSelectRoAttrs(sSelectAttr);
			for (Attribute attribute : lSelectAttr) {
				if (attribute._isSizeAttribute == true) {
					simple_fetch_interface.addSizeSelect(attribute._attrName);
				} else {
					simple_fetch_interface.addSelect(attribute._attrName);
				}
			}
		} else {
			// query_bus and query_connection get past the function check above but reach this
			// branch, so they throw the same NotSupportedFuncVersion error.
			throw new CVTException("CVTErrorCatalog", "NotSupportedFuncVersion", mapInXmql.get("function"), function);
		}

		FetchQueryParamInterface.SimpleFetchInterface sr_fetch_interface = null;
		// For query_bus_set_sr a second fetch is added under labelSR, which is not checked for
		// null or empty. It selects path attributes and, below, receives every root id the simple
		// fetch receives.
		if (("query_bus_set_sr").equals(function) == true) {
			String labelSR = mapInXmql.get("labelSR");
			sr_fetch_interface = fetch_query_param_interface.addSemanticRelation(labelSR);

			// get semantic relation selectable attributes
			String sSelectPath = mapInXmql.get("selectpath");
			if (sSelectPath == null || sSelectPath.isEmpty() == true) {
				throw new CVTException("CVTErrorCatalog", "FetchSRWithNoSelectPath");
			}

			List<Attribute> lSelectPath = _getSelectPathAttrs(sSelectPath);
			for (Attribute attrSelectPath : lSelectPath) {
				sr_fetch_interface.addSelect(attrSelectPath._attrName);
			}
		}

		// get rootIds
		String rootids = mapInXmql.get("rootids");
		if (rootids.isEmpty())
			throw new CVTException("CVTErrorCatalog", "FetchWithNoRoot");
		// Unlike the expand path, all root ids are used here, each added in list order to the
		// simple fetch and, when present, to the semantic-relation fetch.
		List<String> lRootIds = CVTMqlParser.getPhysicalIds(rootids);
		for (String rootPhysId : lRootIds) {
			simple_fetch_interface.addRootPhysicalID(rootPhysId);
			if (sr_fetch_interface != null) {
				sr_fetch_interface.addRootPhysicalID(rootPhysId);
			}
		}
	}

	/**
	 * Only the first id is returned, because an expand takes a single root.
	 */
	private static String _getPhysicalIdsOfRootQuery(String sRootIds) {
		List<String> lPhysicalId = CVTMqlParser.getPhysicalIds(sRootIds);

		// return the first element of the list
		return lPhysicalId.get(0);
	}

	private static List<Attribute> _getSelectBoAttrs(String sSelectBo) {
		return CVTUqlBuilder.buildBoSelectAttributes(CVTMqlParser.getSelectAttributes(sSelectBo));
	}

	private static List<Attribute> _getSelectRoAttrs(String sSelectRel) {
		return CVTUqlBuilder.buildRoSelectAttributes(CVTMqlParser.getSelectAttributes(sSelectRel));
	}

	private static List<Attribute> _getSelectPathAttrs(String sSelectPath) {
		return CVTUqlBuilder.buildPathSelectAttributes(CVTMqlParser.getSelectAttributes(sSelectPath));
	}

	/**
	 * The business-object and relationship variants both call getSelectTypes; they differ only in
	 * which interface setter their caller uses.
	 */
	private static List<String> _getSelectBoTypes(String sSelectBo) {
		return CVTMqlParser.getSelectTypes(sSelectBo);
	}

	private static List<String> _getSelectRelTypes(String sSelectRel) {
		return CVTMqlParser.getSelectTypes(sSelectRel);
	}

	/**
	 * Builds the UQL query of an iterative filter.
	 *
	 * @param isRel true for a filter on relationships, false for a filter on business objects
	 */
	private String _translateMqlIterFilter(CVTMqlIterFilter mqlIterFilter, boolean isRel) {
		// Each per-type entry appends its AND/OR prefix, then the taxonomy term, then its
		// translated nodes, all in one string. For example, an entry with condition OR, type T and
		// isRel true writes "OR flattenedtaxonomies:reltypes/" + buildType(T) + " ", and its nodes
		// follow. An entry with any other condition gets no prefix.
		StringBuilder sb = new StringBuilder();
		for (int index = 0; index < mqlIterFilter.size(); ++index) {
			CVTMqlIterFilterPerType mqlIterFilterPerType = mqlIterFilter.get(index);
			CVTMqlEnum.CVTMqlCond condition = mqlIterFilterPerType.getCondition();
			if (condition == CVTMqlEnum.CVTMqlCond.AND) {
				sb.append("AND ");
			} else if (condition == CVTMqlEnum.CVTMqlCond.OR) {
				sb.append("OR ");
			}

			sb.append("flattenedtaxonomies:");
			if (isRel) {
				sb.append("rel");
			}
			sb.append("types/");
			String typeOrTaxoName = mqlIterFilterPerType.getTypeName();
			sb.append(CVTUqlBuilder.buildType(typeOrTaxoName));
			sb.append(" ");

			List<CVTMqlNode> nodelist = mqlIterFilterPerType.listNode();
			if (nodelist != null) {
				for (int i = 0; i < nodelist.size(); i++) {
					_translateMqlNode(nodelist.get(i), isRel, sb);
				}
			}
		}
		logger.debug("[{}][MQL_TO_UQL] UQL: {}", _idRequest, sb.toString());
		return sb.toString();
	}

	/**
	 * A node with an expression writes its condition, then "[bo." or "[ro." with the built
	 * attribute name and "]", then the operator's UQL form, the values and a space, then its
	 * subnodes. For operator NE with values v1 and v2 on business objects, the output is "NOT
	 * [bo." + buildTypeAttr(attr) + "]" + op.getUql() + "(v1 OR v2) ". An empty value list writes
	 * nothing after the operator. A node with no expression only groups its subnodes in
	 * parentheses.
	 */
	private void _translateMqlNode(CVTMqlNode node, boolean isRel, StringBuilder sb) {
		// write the condition
		CVTMqlEnum.CVTMqlCond condition = node.getCondition();
		_translateMqlEnumCond(condition, sb);

		CVTMqlExpression mqlExpr = node.getExpression();
		if (mqlExpr == null) {
			// no expression, case where the node is
			// followed immediately by a second node
			sb.append("(");
			_translateMqlSubCond(node, isRel, sb);
			sb.append(")");

		} else {
			if (mqlExpr.getOperator() == CVTMqlEnum.CVTMqlOp.NE) {
				sb.append("NOT ");
			}
			sb.append("[");
			// first write the attr name
			if (!isRel) {
				sb.append("bo.");
			}
			else {
				sb.append("ro.");
			}
			String attr = mqlExpr.getAttributeName();
			sb.append(CVTUqlBuilder.buildTypeAttr(attr));
			List<String> values = mqlExpr.getValue();

			sb.append("]");

			CVTMqlEnum.CVTMqlOp op = mqlExpr.getOperator();
			sb.append(op.getUql());

			if (values.size() == 1) {
				String firstval = values.get(0);
				sb.append(firstval);
			} else if (values.size() > 1) {
				sb.append("(").append(String.join(" OR ", values)).append(")");
			}

			sb.append(" ");

			_translateMqlSubCond(node, isRel, sb);

		}
	}

	/**
	 * The recursion goes as deep as the nodes are nested; a null or empty subnode list writes
	 * nothing.
	 */
	private void _translateMqlSubCond(CVTMqlNode node, boolean isRel, StringBuilder sb) {
		List<CVTMqlNode> sublist = node.getSubNodeList();
		if (sublist != null && sublist.size() != 0) {
			// recursive call for the list of subnodes
			for (int i = 0; i < sublist.size(); i++)
				_translateMqlNode(sublist.get(i), isRel, sb);
		}
	}

	/**
	 * Any condition other than AND or OR writes nothing, so the node is appended with no connector
	 * before it.
	 */
	private void _translateMqlEnumCond(CVTMqlEnum.CVTMqlCond condition, StringBuilder sb) {
		if (condition == CVTMqlEnum.CVTMqlCond.AND) {
			sb.append("AND ");
		} else if (condition == CVTMqlEnum.CVTMqlCond.OR) {
			sb.append("OR ");
		}
	}

}
