/*
 * All public methods reduce to parseDocument or getElementText; the others are aliases with
 * identical results.
 */
package com.hs.util;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Reads the XML body of a reply. A null body (no ContentLength line arrived) gives an empty
 * Document, so callers find no Return element; a body that is not XML throws.
 */
public class XmlParser {

	/**
	 * Every call builds a new DocumentBuilder. trim drops whitespace before the XML declaration,
	 * which the parser would reject, and any error becomes an unchecked IllegalArgumentException.
	 */
	public Document parseDocument(String xml) {
		try {
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			return xml == null ? builder.newDocument() : builder.parse(new InputSource(new StringReader(xml.trim())));
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
	}

	public Document parse(String xml) {
		return parseDocument(xml);
	}

	// 元素下第一个该标签的文本，没有时为null
	public String getElementText(Element element, String tag) {
		// getElementsByTagName searches all descendants in document order, so the first match may
		// be nested below a direct child; getTextContent joins all text beneath it.
		NodeList list = element.getElementsByTagName(tag);
		return list.getLength() > 0 ? list.item(0).getTextContent() : null;
	}

	public String getValue(Element element, String tag) {
		return getElementText(element, tag);
	}

	public String getTagValue(Element element, String tag) {
		return getElementText(element, tag);
	}

	public String getChildText(Element element, String tag) {
		return getElementText(element, tag);
	}
}
