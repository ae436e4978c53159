/*
 * Builds SOAP envelopes, posts them over HTTP or HTTPS and returns the raw response text. The
 * callService methods compose a request in different ways: from name and value arrays, from a
 * comma-separated service description, from an XML block, or by wrapping a description in a fixed
 * callService request. All of them go through getSoap, which picks the transport from the URL
 * scheme. Transport failures become WebServiceException with messages meant for the user, and so
 * does a response saying the server could not be reached over HTTP.
 */
package com.ixsatec.hyapp;

import android.text.TextUtils;

import com.st.WebServiceException;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class CommService {
	
	/**
	 * Inside and outside addresses of the same ComService; main below sends to both.
	 */
	public static String inEndPointURL = "http://10.128.3.203:7001/dkhmx/services/ComService";
	public static String outEndPointURL = "https://gateway.example/gateway/dkhmx/dkhmx/services/ComService";

	public String getSoapByHttps(String EndPointURL, String soapRequest, String soapAction) throws WebServiceException {
		
		try {			
			URL url = null;
			HttpsURLConnection urlConn = null;
			OutputStreamWriter out = null;
			InputStreamReader inRead = null;
			boolean closeInFlag = false;
			boolean closeBufFlag = false;
			BufferedReader bufReader = null;
			String soapResponse;
		    try {   
		    	url = new URL(EndPointURL);
		    } 
		    catch (MalformedURLException e) { 
		    	// A malformed address is not thrown; its message is returned in place of a
		    	// response.
		    	soapResponse = e.getMessage();
		    	return soapResponse;
		    } 
			try {
				
		        urlConn = (HttpsURLConnection) url.openConnection();
				urlConn.setUseCaches(false);
				urlConn.setDoInput(true);
				urlConn.setDoOutput(true);
				urlConn.setRequestProperty("Content-Type",
						"application/soap+xml; charset=utf-8");
				// This second call replaces the Content-Type set just above, so the request goes
				// out as text/xml.
				urlConn.setRequestProperty("Content-Type","text/xml; charset=utf-8");
				urlConn.setRequestProperty("SOAPAction", soapAction);
				// The 50 000 ms limit covers only connecting; no read timeout is set here.
				urlConn.setConnectTimeout(50000);
				// Asking for the output stream with doOutput set turns the request into a POST.
				OutputStream os = urlConn.getOutputStream();
				out = new OutputStreamWriter(os, "utf-8");
				out.write(soapRequest);
				out.flush();
				InputStream is = urlConn.getInputStream();
				soapResponse = NetFlag.streamToString(is);
				// A body reporting that the server could not be reached over HTTP is turned into
				// an error. That exception is caught by the generic handler below and rewrapped
				// from its message.
				if(soapResponse.indexOf("could not connect over HTTP to server")>-1){
					throw new WebServiceException("服务器出现问题,请联系管理员!");
				}
			}catch(SocketTimeoutException e)
			{	            	
				// The catches run from specific to general: timeouts and refused connections get
				// their own messages, and anything else keeps its original message.
				throw new WebServiceException("网络连接超时！");
			}
			catch(ConnectException c)
			{
				throw new WebServiceException("本地未打开网络连接!");
			}
			catch (Exception e) {
				throw new WebServiceException(e.getMessage());
			}
			finally
			{
				try
				{
					// Close failures are only printed, so they cannot replace the returned
					// response or the exception already in flight.
					if (out != null) {
						out.close();
					}
					if (closeInFlag) {
						inRead.close();
					}
					if (closeBufFlag) {
						bufReader.close();
					}
			    }
			    catch (Exception exp)
			    {
			    	exp.printStackTrace();
			    }	
			}
			return soapResponse;
		}catch(Throwable th)
		{
			throw th;
		}
	}
	
	
	public String getSoapByHttp(String EndPointURL, String soapRequest, String soapAction) throws WebServiceException {
		
		try {			
			URL url = null;
			HttpURLConnection urlConn = null;
			int oFlag = 0;
			OutputStreamWriter out = null;
			InputStreamReader inRead = null;
			BufferedReader bufReader = null;
			String soapResponse = "";
		    try
		    {   
		    	url = new URL(EndPointURL);
		    }catch (MalformedURLException e) { 
		    	soapResponse = e.getMessage();
		    	return soapResponse;
		    } 
			try
			{
		        urlConn = (HttpURLConnection) url.openConnection();
		        urlConn.setRequestMethod("POST");
		        urlConn.setDoInput(true);
		        urlConn.setDoOutput(true);
		        // The body is encoded to UTF-8 bytes in advance, matching the charset declared in
		        // the headers.
		        byte[] data = soapRequest.getBytes("utf-8");                                   
		        urlConn.setRequestProperty("Content-Type",
							"application/soap+xml; charset=utf-8");
				urlConn.setRequestProperty("Content-Type",
							"text/xml; charset=utf-8");
				urlConn.setRequestProperty("SOAPAction", soapAction);
				// This is 300 000 ms, five minutes, for connecting; reads have no timeout set.
				urlConn.setConnectTimeout(300000);
				
				OutputStream os = urlConn.getOutputStream();
				System.out.println(soapRequest);
				os.write(data);
				
				os.flush();
		
				InputStream is = urlConn.getInputStream();
				inRead = new InputStreamReader(is, "UTF-8");
				bufReader = new BufferedReader(inRead);
				String curLine = "";
				// readLine drops line breaks, so the lines are joined without them: a body
				// "<a>\n</a>" comes back as "<a></a>".
				while ((curLine = bufReader.readLine()) != null)
		        {
					soapResponse = String.valueOf(soapResponse) + curLine;
		        }
				if(soapResponse.indexOf("could not connect over HTTP to server")>-1){
					throw new WebServiceException("服务器出现问题,请联系管理员!");
				}
			}catch(SocketTimeoutException e)
			{
				throw new WebServiceException("网络连接超时！");
			}
			catch(ConnectException c)
			{
				throw new WebServiceException("本地未打开网络连接!");
			}
			catch (Exception e) {
				throw new WebServiceException(e.getMessage());
			}
			finally
			{
				try
				{
					if (oFlag != 0) {
						out.close();
					}
					if (inRead != null) {
						inRead.close();
					}
					if (bufReader != null) {
						bufReader.close();
					}
			    }
			    catch (Exception exp)
			    {
			    	exp.printStackTrace();
			    }	
			}
			return soapResponse;
		}catch(Throwable th)
		{
			throw th;
		}
	}

	public String getSoap(String EndPointURL, String soapRequest, String soapAction) throws WebServiceException {
		if(EndPointURL.substring(0, 5).compareToIgnoreCase("https")==0){ 
			return getSoapByHttps(EndPointURL, soapRequest, soapAction);
		}
		else{		
			return getSoapByHttp(EndPointURL, soapRequest, soapAction);
		}
	}

	/**
	 * Builds a SOAP 1.1 envelope that calls method in NameSpace with one element per parameter,
	 * then sends it through getSoap.
	 */
	public String callServiceSoap(String EndPointURL, String NameSpace, String method, String[] args, String[] argv,
			int style) throws WebServiceException {
		String soapRequest,soapAction;
		soapRequest = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
					+ "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:ns=\"" + NameSpace
					+ "\">\n"+ "<soapenv:Body>\n"
					+ "<ns:"+ method + ">\n";
		// args and argv are paired by index, so argv needs at least as many entries as args or the
		// lookup throws; extra values are ignored.
		for (int i = 0; i < args.length; i++) {
			String p = args[i];
			String v = argv[i];
			// Style 0 prefixes each parameter element with ns:, and any other style leaves it
			// unqualified. Values are HTML-escaped (for example "a<b" becomes "a&lt;b"), while
			// names go in raw.
			if (style == 0) {
				soapRequest += "<ns:" + p + ">" + TextUtils.htmlEncode(v) + "</ns:" + p + ">\n";
			} else {
				soapRequest += "<" + p + ">" + TextUtils.htmlEncode(v) + "</" + p + ">\n";
			}
		}
		soapRequest += "</ns:" + method + ">\n" + "</soapenv:Body>\n"
				+ "</soapenv:Envelope>";
		// SOAPAction is the namespace with exactly one slash before the method: namespace "n" or
		// "n/" with method "m" both give "n/m". An empty namespace makes charAt throw.
		soapAction = NameSpace;
		if (soapAction.charAt(soapAction.length() - 1) != '/') {
			soapAction += "/";
		}
		soapAction += method;
		return getSoap(EndPointURL, soapRequest, soapAction);
	}

	public String callServiceSoapXml(String xml) throws WebServiceException {
		// 从XML中获取SOAP连接的关键数据
		String EndPointURL = XmlDo.GetItem(xml, "EndPointURL");
		String NameSpace = XmlDo.GetItem(xml, "NameSpace");
		String method = XmlDo.GetItem(xml, "Method");
		String style = XmlDo.GetItem(xml, "Style");
		// When GetItem returns null for Style, the namespaced form "0" is used.
		if (style == null) {
			style = "0";
		}
		// Unlike callServiceSoap, this uses the SOAP 1.2 envelope namespace, and the parameter
		// values below are inserted without HTML escaping.
		String soapRequest = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
				+ "<soapenv:Envelope xmlns:soapenv=\"http://www.w3.org/2003/05/soap-envelope\" xmlns:ns=\""
				+ NameSpace + "\">\n" + "<soapenv:Body>\n" + "<ns:" + method + ">\n";
		String args = XmlDo.GetItem(xml, "Params");
		ItemMap item = new ItemMap();
		while (args != "") {
			args = XmlDo.GetItem(args, "", item);
			if (item.lab == "") {
				break;
			}
			if ("0".equals(style)) {
				soapRequest += "<ns:" + item.lab + ">" + item.val + "</ns:"
						+ item.lab + ">\n";
			} else {
				soapRequest += "<" + item.lab + ">" + item.val + "</" + item.lab
						+ ">\n";
			}
		}
		soapRequest += "</ns:" + method + ">\n" + "</soapenv:Body>\n"
				+ "</soapenv:Envelope>";
		String soapAction = NameSpace;
		if (soapAction.charAt(soapAction.length() - 1) != '/') {
			soapAction += "/";
		}
		soapAction += method;
		return getSoap(EndPointURL, soapRequest, soapAction);
	}

	/**
	 * Parses a description in the fixed order "E,NameSpace=N,method=M,args={p,q},argv={1,2}". The
	 * endpoint runs to the first comma, and namespace and method are taken after their first "=".
	 * The lists after "args=" and "argv=" lose their braces and are split on commas, giving E, N,
	 * M, ["p","q"] and ["1","2"] for callServiceSoap. A comma or brace inside a name or value
	 * breaks this split.
	 */
	public String callService(String Url, int style) throws WebServiceException {
		String left = Url;
		String right = left.substring(left.indexOf(",") + 1);
		int p = right.indexOf(",");
		String right2 = right.substring(p + 1);
		String EndPointURL = left.substring(0, left.indexOf(","));
		String NameSpace = right.substring(0, right.indexOf(","));
		NameSpace = NameSpace.substring(NameSpace.indexOf("=") + 1);
		String method = right2.substring(0, right2.indexOf(","));
		method = method.substring(method.indexOf("=") + 1);
		left = right2.substring(right2.indexOf(",") + 1);
		// right keeps everything after the first "}," ("argv={1,2}"), while left is cut to
		// "args={p,q}" including its closing brace.
		right = left.substring(left.indexOf("},") + 2);
		left = left.substring(0, left.indexOf("},") + 1);
		left = left.substring(left.indexOf("=") + 1);
		left = left.substring(1, left.length() - 1);
		right = right.substring(right.indexOf("=") + 1);
		right = right.substring(1, right.length() - 1);
		String[] a = left.split(",");
		String[] b = right.split(",");
		return callServiceSoap(EndPointURL, NameSpace, method, a, b, style);
	}

	/**
	 * Sends the whole description string, HTML-escaped, as the Url parameter of a fixed SOAP 1.2
	 * callService request, together with the style number. It is then up to the service at
	 * EndPointURL to carry out the described call.
	 */
	public String callService2(String EndPointURL, String ParaUrl, int ParaStyle) throws WebServiceException {
		String soapRequest;
		String soapAction;
		String NameSpace = "http://service.eltato.com";
		String method = "callService"; 
		soapRequest = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n"
					+ "<soapenv:Envelope xmlns:soapenv=\"http://www.w3.org/2003/05/soap-envelope\" xmlns:ns=\"" + NameSpace
					+ "\">\n"+ "<soapenv:Body>\n"
					+ "<ns:"+ method + ">\n";
		soapRequest += "<ns:" + "Url" + ">" + TextUtils.htmlEncode(ParaUrl) + "</ns:" + "Url" + ">\n";
		soapRequest += "<ns:" + "style" + ">" + Integer.toString(ParaStyle) + "</ns:" + "style" + ">\n";
		
		soapRequest += "</ns:" + method + ">\n" + "</soapenv:Body>\n"
				+ "</soapenv:Envelope>";
		soapAction = NameSpace;
		if (soapAction.charAt(soapAction.length() - 1) != '/') {
			soapAction += "/";
		}
		soapAction += method;
		return getSoap(EndPointURL, soapRequest, soapAction);
	}	
	
	/**
	 * Sends the same train query twice: through callService2 to the inside endpoint, and as an XML
	 * block through callServiceSoapXml to the outside one. Both responses are discarded.
	 */
	public static void main(String[] args) throws WebServiceException {
		
		CommService comm = new CommService();

		comm.callService2(inEndPointURL, "http://10.128.3.181/kpxt/lcsk.asmx?wsdl,NameSpace=http://platform.org/,method=QuerySHTrain,args={TrainDate},argv={20130808}",0);
		
		String xml = "<EndPointURL>" + outEndPointURL +"</EndPointURL>"+ 
					 "<NameSpace>http://service.eltato.com</NameSpace>"+
					 "<Method>callService</Method>"+
					 "<Params>"+ 
					 "<Url>http://10.128.3.181/kpxt/lcsk.asmx?wsdl,NameSpace=http://platform.org/,method=QuerySHTrain,args={TrainDate},argv={20130808}</Url>"+ 
					 "<Style>0</Style>"+
					 "</Params>";
		
		comm.callServiceSoapXml(xml);
	}

	private static void trustAllHttpsCertificates() throws Exception {
		TrustManager[] trustAllCerts = new TrustManager[1];
		TrustManager tm = new miTM();
		trustAllCerts[0] = tm;
		SSLContext sc = SSLContext.getInstance("SSL");
		sc.init(null, trustAllCerts, null);
		HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
	}
	
	public static class miTM implements TrustManager, X509TrustManager {
		public X509Certificate[] getAcceptedIssuers() {
			return null;
		}		
		public boolean isServerTrusted(
				X509Certificate[] certs) {
				return true;
		}		
		public boolean isClientTrusted(
				X509Certificate[] certs) {
				return true;
		}	   
		public void checkServerTrusted(
				X509Certificate[] certs,String authType)
		throws CertificateException {
		}
		public void checkClientTrusted(
				X509Certificate[] certs,String authType)
		throws CertificateException {
		}
	}
}
