/*
 * Checks a login against a SOAP web service in two calls. The first asks whether the account
 * exists and yields a user name; the second sends that name with the password as returned by
 * MD5Util.MD5. Both replies are unwrapped by getInfo. checkUser returns a two-element array
 * holding a Boolean success flag and either the confirmed user name or a message to show the user.
 */
package com.ixsatec.hyapp;

import com.ixsatec.hyapp.utils.MD5Util;
import com.st.WebServiceException;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class CheckLogin {
	public Object[] checkUser(String userName, String psw) throws WebServiceException {
		Object[] obj = new Object[2];
		boolean boolFlag;
		String info;

		// Only the MD5Util.MD5 form of the password is sent, never the typed text.
		psw = MD5Util.MD5(psw);
		// 逗号和大括号是服务描述的分隔符，含有它们的帐号无法传给服务
		if (userName.matches(".*[,{}].*")) {
			obj[0] = false;
			obj[1] = "没有该帐号信息，\n请联系管理员！";
			return obj;
		}
		GetInfoFromWebService wsdl = new GetInfoFromWebService("http://10.128.40.36:8080/axis2/services/OfficeWebService?wsdl,NameSpace=http://officeWebService,"
				+ "method=checkUserExist,args={info},argv={" + userName + "}", 0, null);
		info = wsdl.connect();
		String user = this.getInfo(info);
		// getInfo returns an empty string both when the reply holds no return values and when
		// parsing fails; either case is reported as an unknown account.
		if (user.equals("")) {
			boolFlag = false;
			info = "没有该帐号信息，\n请联系管理员！";
		} else {
			wsdl = new GetInfoFromWebService("http://10.128.40.36:8080/axis2/services/OfficeWebService?wsdl,NameSpace=http://officeWebService,"
					+ "method=checkUserInfo,args={username,psw},argv={" + user + "," + psw + "}", 0, null);
			info = wsdl.connect();
			info = getInfo(info);
			// Any reply containing "yes" counts as success, and the name from the first call, not
			// the typed one, is returned.
			if (info.indexOf("yes") > -1) {
				boolFlag = true;
				info = user;
			} else {
				boolFlag = false;
				info = "帐号或者密码不正确，\n请检查后重新输入！";
			}
		}
		obj[0] = boolFlag;
		obj[1] = info;
		return obj;
	}

	/**
	 * The reply is parsed twice: the text of each callServiceReturn element is itself an XML
	 * document, and its ns:return texts are appended in order. On any exception, whatever was
	 * collected so far is returned, possibly "".
	 */
	private String getInfo(String info) {
		StringBuffer xmlInfo = new StringBuffer();
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		DocumentBuilder db;
		NodeList nl;
		NodeList nl1;
		try {
			db = dbf.newDocumentBuilder();
			Document doc = db.parse(new InputSource(new StringReader(info)));
			nl = doc.getElementsByTagName("callServiceReturn");
			for (int i = 0; i < nl.getLength(); i++) {
				doc = db.parse(new InputSource(new StringReader(nl.item(i).getTextContent())));
				nl1 = doc.getElementsByTagName("ns:return");
				for (int j = 0; j < nl1.getLength(); j++) {
					xmlInfo.append(nl1.item(j).getTextContent());
				}
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return xmlInfo.toString();
	}
}
