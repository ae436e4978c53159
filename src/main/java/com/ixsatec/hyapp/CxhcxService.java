/*
 * Runs the car or container tracking call through GetInfoFromWebService and unwraps the reply
 * twice. The text of the outer callServiceReturn element is itself XML, and the text of its
 * GetCxhInfoResult elements is joined to give the result. A parse failure is printed and returns
 * whatever was gathered, usually an empty string.
 */
package com.ixsatec.hyapp;

import com.st.WebServiceException;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class CxhcxService {

	/*
	 * 车号箱号追踪：type 为"箱号"时按集装箱号查询，否则按车号
	 */
	public String getCxhInfo(String hm, String type) throws WebServiceException {
		// Any type other than "箱号", null included, selects "ch".
		String lx = "箱号".equals(type) ? "xh" : "ch";
		GetInfoFromWebService gw = new GetInfoFromWebService(
				"http://203.0.113.54/kpxt/jzxzz.asmx?wsdl,NameSpace=http://platform.org/,method=GetCxhInfo,args={hm,lx,code},argv={"
						+ hm + "," + lx + ",YOUR_SERVICE_CODE}", 0, null);
		String result = gw.connect();
		StringBuffer info = new StringBuffer();
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// A reply that declares a DOCTYPE fails to parse and gives an empty result.
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder db = dbf.newDocumentBuilder();
			// The reply of the service is XML text inside callServiceReturn.
			NodeList nl = db.parse(new InputSource(new StringReader(result))).getElementsByTagName("callServiceReturn");
			// When there is no callServiceReturn element, item(0) is null, the exception is caught
			// and the result stays empty.
			nl = db.parse(new InputSource(new StringReader(nl.item(0).getTextContent())))
					.getElementsByTagName("GetCxhInfoResult");
			// Several result elements are joined with no separator.
			for (int i = 0; i < nl.getLength(); i++) {
				info.append(nl.item(i).getTextContent());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return info.toString();
	}
}
