/*
 * readXML turns one or more table elements, as FormatRS.getFormat writes them, into Tables. The
 * text is read as UTF-8, its XML declaration is removed and it is wrapped in one root. Each
 * table's name and uk attributes, and each row's child elements as name-to-text pairs, fill a
 * Table. XML errors become a WebServiceException, while stream errors pass through as IOException.
 */
package com.st;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import com.eltato.webservice.Utils;

/**
 * Reads what FormatRS.getFormat writes, one or more table elements, back into Tables.
 */
public class XMLParse {

	public static Tables readXML(InputStream is) throws IOException, WebServiceException {
		// Only a declaration at the very start, after optional whitespace, is removed. Left in
		// place, it would sit after "<tables>", where the parser rejects it.
		String xml = Utils.streamToString(is).replaceFirst("^\\s*<\\?xml[^>]*>", "");
		Tables tables = new Tables();
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder db = dbf.newDocumentBuilder();
			// Several tables side by side are wrapped in one root so that they parse together.
			NodeList nl = db.parse(new InputSource(new StringReader("<tables>" + xml + "</tables>")))
					.getElementsByTagName("table");
			for (int i = 0; i < nl.getLength(); i++) {
				Element t = (Element) nl.item(i);
				Table tb = new Table();
				// getAttribute returns "" for a missing attribute, so a table without uk is keyed
				// by position.
				tb.setTableName(t.getAttribute("name"));
				tb.setUk(t.getAttribute("uk"));
				// Row elements are found at any depth inside the table element.
				NodeList rows = t.getElementsByTagName("row");
				for (int j = 0; j < rows.getLength(); j++) {
					Row row = new Row();
					// Only element children are taken, so whitespace between tags is skipped.
					for (Node c = rows.item(j).getFirstChild(); c != null; c = c.getNextSibling()) {
						if (c.getNodeType() == Node.ELEMENT_NODE) {
							row.put(c.getNodeName(), c.getTextContent());
						}
					}
					// Keyed as FormatRS.getTable keys them: "1", "2", … without uk.
					tb.put(tb.getUk().isEmpty() ? String.valueOf(j + 1) : row.get(tb.getUk()), row);
				}
				tables.put(tb.getTableName(), tb);
			}
		} catch (SAXException | ParserConfigurationException e) {
			throw new WebServiceException(e.getMessage());
		}
		return tables;
	}
}
