/*
 * Parses an iterative-filter where clause into per-type groups of expression trees. The whole
 * clause is tokenised first, then recursive-descent helpers share the cursor _pos, and each one
 * consumes what it matches. Each type test, type.kindof[...], starts a new group, and later
 * comparisons or parenthesised groups are appended to the latest group. Leftover text, or a token
 * that fits nowhere, raises IllegalArgumentException naming it.
 */
package com.lanvebex.parser.iterativeFilterMql;

import com.lanvebex.CloudViewTemplateBase.CVTMqlEnum.CVTMqlCond;
import com.lanvebex.CloudViewTemplateBase.CVTMqlEnum.CVTMqlOp;
import com.lanvebex.CloudViewTemplateBase.CVTMqlExpression;
import com.lanvebex.CloudViewTemplateBase.CVTMqlIterFilter;
import com.lanvebex.CloudViewTemplateBase.CVTMqlIterFilterPerType;
import com.lanvebex.CloudViewTemplateBase.CVTMqlNode;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;

public class CVTMqlIterFilterParser {
	/**
	 * \G keeps tokens back to back, so text that can't be tokenised ends matching and is reported;
	 * bracketed parts stay in one word, as in attribute[Part Number].
	 */
	private static final Pattern TOKEN = Pattern
			.compile("\\G\\s*(\\(|\\)|&&|\\|\\||[=!<>]=|<|>|'[^']*'|\"[^\"]*\"|(?:[^\\s()=!<>&|'\"\\[]|\\[[^\\]]*\\])+)");
	private static final Pattern TYPE = Pattern.compile("type\\.kindof\\[(.*)\\]");
	/**
	 * Same order as CVTMqlOp's constants, so an index here picks the enum value.
	 */
	private static final List<String> OPS = Arrays.asList("==", "!=", "<", "<=", ">", ">=");
	private final List<String> _tokens = new ArrayList<>();
	private int _pos;

	public static void parse(InputStream in, long idRequest, CVTMqlIterFilter filter) throws IOException {
		String clause = IOUtils.toString(in, StandardCharsets.UTF_8).trim();
		CVTMqlIterFilterParser p = new CVTMqlIterFilterParser();
		int end = 0;
		for (Matcher m = TOKEN.matcher(clause); m.find(); end = m.end())
			p._tokens.add(m.group(1));
		if (end < clause.length())
			throw new IllegalArgumentException("Unexpected text in MQL where clause: " + clause.substring(end));
		// The clause must open with a type test; its group gets a null condition.
		filter.add(p._perType(null));
		for (CVTMqlCond cond; (cond = p._cond()) != null;) {
			// "type.kindof[Part]==x && color==Red || type.kindof[Doc]==y" gives group Part holding
			// AND color EQ Red, then group Doc joined by OR.
			if (p._startsType())
				filter.add(p._perType(cond));
			else
				filter.get(filter.size() - 1).listNode().add(p._node(cond));
		}
		// Reached when tokens remain that no and/or joins, such as a stray closing parenthesis.
		if (p._pos < p._tokens.size())
			throw p._unexpected();
	}

	private CVTMqlIterFilterPerType _perType(CVTMqlCond cond) {
		// In the parenthesised form the group's nodes sit inside the parentheses; otherwise they
		// come later from parse.
		boolean inParenthesis = _accept("(");
		Matcher type = TYPE.matcher(_peek(0));
		if (!type.matches())
			throw _unexpected();
		_pos++;
		// the type test's operator and value only pick the type
		_op();
		_value();
		CVTMqlIterFilterPerType perType = new CVTMqlIterFilterPerType(cond, type.group(1));
		if (inParenthesis) {
			for (CVTMqlCond next; (next = _cond()) != null;)
				perType.listNode().add(_node(next));
			_expect(")");
		}
		return perType;
	}

	private CVTMqlNode _node(CVTMqlCond cond) {
		if (!_accept("("))
			return new CVTMqlNode(cond, new CVTMqlExpression(_word(), _op(), Collections.singletonList(_value())), null);
		List<CVTMqlNode> subNodes = new ArrayList<>();
		subNodes.add(_node(null));
		for (CVTMqlCond next; (next = _cond()) != null;)
			subNodes.add(_node(next));
		_expect(")");
		return new CVTMqlNode(cond, null, subNodes);
	}

	private boolean _startsType() {
		// Looks two tokens ahead, so "(type.kindof[...]" starts a group while "(current==..."
		// stays a node.
		return TYPE.matcher(_peek(0)).matches() || "(".equals(_peek(0)) && TYPE.matcher(_peek(1)).matches();
	}

	private CVTMqlCond _cond() {
		String token = _peek(0);
		// Accepts && and ||, or the words and/or in any case; anything else, including the empty
		// end token, gives null and consumes nothing.
		CVTMqlCond cond = token.equals("&&") || token.equalsIgnoreCase("and") ? CVTMqlCond.AND
				: token.equals("||") || token.equalsIgnoreCase("or") ? CVTMqlCond.OR : null;
		if (cond != null)
			_pos++;
		return cond;
	}

	private CVTMqlOp _op() {
		int index = OPS.indexOf(_peek(0));
		if (index < 0)
			throw _unexpected();
		_pos++;
		return CVTMqlOp.values()[index];
	}

	private String _value() {
		String value = _word();
		// Strips one pair of enclosing quotes: 'Released' gives Released.
		return value.matches("'.*'|\".*\"") ? value.substring(1, value.length() - 1) : value;
	}

	private String _word() {
		String token = _peek(0);
		// Rejects the empty end token and operator or parenthesis tokens; quoted strings pass.
		if (token.isEmpty() || "()&|=!<>".indexOf(token.charAt(0)) >= 0)
			throw _unexpected();
		_pos++;
		return token;
	}

	private void _expect(String token) {
		if (!_accept(token))
			throw _unexpected();
	}

	private boolean _accept(String token) {
		boolean found = token.equals(_peek(0));
		if (found)
			_pos++;
		return found;
	}

	private String _peek(int offset) {
		// Past the end this gives "", which equals no real token, so lookahead never throws.
		return _pos + offset < _tokens.size() ? _tokens.get(_pos + offset) : "";
	}

	private IllegalArgumentException _unexpected() {
		return new IllegalArgumentException("Unexpected text in MQL where clause: "
				+ (_pos < _tokens.size() ? _tokens.get(_pos) : "end of clause"));
	}
}
