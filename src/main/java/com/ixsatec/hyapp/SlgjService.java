/*
 * Calls a web service through GetInfoFromWebService with the slh and phone spliced into its
 * configuration string, then parses the reply in three passes because each layer carries the next
 * as XML text. Each table element becomes one map from its child element names, lower-cased, to
 * their text, plus an xh entry holding its 1-based position. Anything thrown while building or
 * connecting passes to the caller; parse errors are printed and return whatever rows were built so
 * far.
 */
package com.ixsatec.hyapp;

import com.st.WebServiceException;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class SlgjService {
	public ArrayList<HashMap<String, Object>> getSlgjInfo(String slh,
			String phone) throws WebServiceException {
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		GetInfoFromWebService gw = new GetInfoFromWebService(
				"http://10.128.40.54/kpxt/dsxt.asmx?wsdl,NameSpace=http://platform.org/,method=trackFhxqWlgj,args={fhxqslh,mobile,queryType,code},argv={"
						+ slh + "," + phone + ",out,YOUR_SERVICE_CODE}", 0, null);
		String result = gw.connect();
		Document doc;
		StringBuffer info=new StringBuffer();
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setExpandEntityReferences(false);
		try {
			DocumentBuilder db = dbf.newDocumentBuilder();
			doc = db.parse(new InputSource(new StringReader(result)));
			NodeList nl = doc.getElementsByTagName("callServiceReturn");
			// 返回结果中内嵌了一层XML文本，需要再次解析
			doc = db.parse(new InputSource(new StringReader(nl.item(0)
					.getTextContent())));
			NodeList nl1=doc.getElementsByTagName("trackFhxqWlgjResult");
			// The text of every trackFhxqWlgjResult is joined into one string, which is parsed as
			// the third document.
			for(int i=0;i<nl1.getLength();i++){
				Node node1=nl1.item(i);
				info.append(node1.getTextContent()) ;
			}
			doc=db.parse(new InputSource(new StringReader(info.toString())));
			nl=doc.getElementsByTagName("table");
			for (int i = 0; i < nl.getLength(); i++) {
				Node node = nl.item(i);
				NodeList tl = node.getChildNodes();
				HashMap<String, Object> map = new HashMap<String, Object>();
				Node n;
				for (int j = 0, k = tl.getLength(); j < k; j++) {
					n = tl.item(j);
					// Text nodes such as whitespace between elements are skipped. Example:
					// <table><SJ>x</SJ><MS>y</MS></table> at index 0 gives {sj=x, ms=y, xh=1}.
					if (n == null || n.getNodeType() != Node.ELEMENT_NODE)
						continue;
					map.put(n.getNodeName().toLowerCase(), n.getTextContent());
				}
				map.put("xh", i + 1);
				list.add(map);
			}

			return list;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
}
