/*
 * Reads a template XML stream into one string map for each element child of the root, in document
 * order. Each map is keyed by that child's own element children's names and holds their trimmed
 * text.
 */
package com.lanvebex.CloudViewTemplateBase;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class CVTTemplateParser {
	private final InputStream _in;

	public CVTTemplateParser(InputStream in, long idRequest) {
		_in = in;
	}

	public List<Map<String, String>> parse() throws CVTException {
		Element root;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
			root = factory.newDocumentBuilder().parse(_in).getDocumentElement();
		} catch (Exception e) {
			// Any setup or parse failure becomes the catalog's TemplateNotXml message, with the
			// cause's text filled in.
			throw new CVTException("CVTErrorCatalog", "TemplateNotXml", e.getMessage());
		}
		List<Map<String, String>> lMap = new ArrayList<>();
		for (Node call = root.getFirstChild(); call != null; call = call.getNextSibling()) {
			if (call instanceof Element) {
				Map<String, String> map = new HashMap<>();
				for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling())
					if (n instanceof Element)
						map.put(n.getNodeName(), n.getTextContent().trim());
				lMap.add(map);
			}
		}
		return lMap;
	}
}
