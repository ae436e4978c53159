/*
 * Calls a web method through GetInfoFromWebService with the given number and unwraps a nested XML
 * reply into a list of maps. The reply is parsed in layers. Text inside callServiceReturn elements
 * is parsed as XML, and the GetYDCXInfoResult text found there is joined. That joined text is
 * parsed once more, and each Table element becomes one map. Parse errors are printed and the rows
 * gathered so far are returned, possibly none. A WebServiceException from connect is not caught
 * and reaches the caller.
 */
package com.ixsatec.hyapp;

import com.st.WebServiceException;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class YdcxService {

	public ArrayList<HashMap<String, Object>> getYdcxInfo(String ydh) throws WebServiceException {

		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();

		GetInfoFromWebService gw = new GetInfoFromWebService(
				"http://203.0.113.54/kpxt/jzxzz.asmx?wsdl,NameSpace=http://platform.org/,method=GetYDCXInfo,args={ydfwh,code},argv={"
						+ ydh + ",YOUR_SERVICE_CODE}", 0, null);

		String result = gw.connect();
		// Collects GetYDCXInfoResult text from every callServiceReturn element before the final
		// parse.
		StringBuffer info = new StringBuffer();
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// 不展开实体引用，防止外部实体注入
		dbf.setExpandEntityReferences(false);
		setParserFeature(dbf, "http://xml.org/sax/features/external-general-entities", false);
		setParserFeature(dbf, "http://xml.org/sax/features/external-parameter-entities", false);
		setParserFeature(dbf, "http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		dbf.setXIncludeAware(false);
		try {
			DocumentBuilder db = dbf.newDocumentBuilder();
			// The same DocumentBuilder is reused for every parse in this method.
			Document doc = db.parse(new InputSource(new StringReader(result)));
			NodeList nl = doc.getElementsByTagName("callServiceReturn");
			for (int i = 0; i < nl.getLength(); i++) {
				Document doc2 = db.parse(new InputSource(new StringReader(nl.item(i)
						.getTextContent())));
				NodeList nl2 = doc2.getElementsByTagName("GetYDCXInfoResult");
				for (int j = 0; j < nl2.getLength(); j++) {
					info.append(nl2.item(j).getTextContent());
				}
			}

			Document doc2 = db
					.parse(new InputSource(new StringReader(info.toString())));
			NodeList nl2 = doc2.getElementsByTagName("Table");
			for (int j = 0; j < nl2.getLength(); j++) {
				Node table = nl2.item(j);
				NodeList tl = table.getChildNodes();
				HashMap<String, Object> map = new HashMap<String, Object>();
				for (int m = 0, n = tl.getLength(); m < n; m++) {
					Node node = tl.item(m);
					if (node != null && node.getNodeType() == Node.ELEMENT_NODE) {
						// Keys are lowercased, so two children whose names differ only by case map
						// to one key, and the later one wins.
						map.put(node.getNodeName().toLowerCase(),
								node.getTextContent());
					}
				}
				// A Table with no element children still adds an empty map.
				list.add(map);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return list;

	}

	/**
	 * A feature the parser rejects only prints its exception, so the remaining settings are still
	 * applied.
	 */
	private static void setParserFeature(DocumentBuilderFactory dbf, String name, boolean value) {
		try {
			dbf.setFeature(name, value);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		}
	}

}
