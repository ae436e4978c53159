/*
 * Sends a shipping request to a SOAP web service through GetInfoFromWebService and pulls the
 * acceptance number out of its nested XML reply. The reply is parsed twice, because the text of
 * the first callServiceReturn element is itself an XML document whose addFhxqResult elements hold
 * the result. A parse failure is only printed, so it ends in the same WebServiceException as an
 * empty result.
 */
package com.ixsatec.hyapp;

import com.st.WebServiceException;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class WyfhService {

	/*
	 * 我要发货
	 */
	public String getWyfhInfo(String name,String phone,String cargo,String from,String to) throws WebServiceException {
	// Names in args and values in argv pair up by position: name, mobile, hwmc, fhaddr, toaddr,
	// code.
	GetInfoFromWebService gw = new GetInfoFromWebService(
				 "http://203.0.113.54/kpxt/dsxt.asmx?wsdl,NameSpace=http://platform.org/,"
				 + "method=addFhxq,args={name,mobile,hwmc,fhaddr,toaddr,code},"
				 // 逗号是参数的分隔符，输入中的逗号换成全角逗号
				 + "argv={" + name.replace(',', '，') + "," + phone + "," + cargo.replace(',', '，') + ","
				 + from.replace(',', '，') + "," + to.replace(',', '，') + "," + "ACCESS_CODE}", 0, null);
		String result= gw.connect();
		StringBuffer info = new StringBuffer();
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// 禁止DOCTYPE，防止外部实体注入；解析器不支持时忽略
		try {
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException e) {
		}
		try {
		
			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(new InputSource(new StringReader(result)));
			
			//XML返回多层
			NodeList nl = doc.getElementsByTagName("callServiceReturn");
			// If there is no callServiceReturn element, item(0) is null; the resulting exception
			// is caught below and leaves info empty.
			doc = db.parse(new InputSource(new StringReader(nl.item(0).getTextContent())));
			nl = doc.getElementsByTagName("addFhxqResult");	
			
			// The text of every matching element is joined together; with a single element this is
			// just the acceptance number.
			for(int j= 0; j < nl.getLength(); j ++){
				info.append(nl.item(j).getTextContent());
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		} 
		// 没有取到受理号即为受理失败
		if (info.length() == 0) {
			throw new WebServiceException("服务器出现问题,请联系管理员!");
		}
		return info.toString();
	}

}
