/*
 * Sends HTTP GET or form-encoded POST requests and returns the response body either as text or,
 * through XMLParse, as parsed Tables. Each call opens its own HttpURLConnection and disconnects it
 * in a finally block once the response has been read, so an instance holds only the server type
 * chosen at construction.
 */
package com.eltato.webservice;

import com.st.Tables;
import com.st.WebServiceException;
import com.st.XMLParse;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;

public class HttpClient {
	public static final String DATA_TYPE_TABLE = "com.eltato.table";

	public static final String DATA_TYPE_NORMAL = null;

	/**
	 * Shared by all instances; maps the table data type's prefix and suffix keys to the opening
	 * and closing table tags.
	 */
	private static HashMap<String, String> context = new HashMap<String, String>();
	static {
		context.put(DATA_TYPE_TABLE + ".prefix", "<table>");
		context.put(DATA_TYPE_TABLE + ".suffix", "</table>");
	}

	public static final String SERVICE_TYPE_AXIS2 = "axis2";

	private String serverType = null;

	public HttpClient(String serverType) {
		this.serverType = serverType;
	}

	/**
	 * The response is parsed as XML only when the server type equals SERVICE_TYPE_AXIS2; any other
	 * type returns the raw body as a string. The return expression reads the whole stream before
	 * the finally block disconnects.
	 */
	public Object get(String url) throws IOException, WebServiceException {
		HttpURLConnection connection = null;
		try {
			URL u;
			try {
				u = new URL(url);
			} catch (MalformedURLException e) {
				throw e;
			} catch (IOException e) {
				throw e;
			}
			try {
				connection = (HttpURLConnection) u.openConnection();
				connection.setRequestMethod("GET");
				connection.connect();
				if (serverType.equals(SERVICE_TYPE_AXIS2)) {
					return XMLParse.readXML(connection.getInputStream());
				} else {
					return Utils.streamToString(connection.getInputStream());
				}
			} catch (MalformedURLException e) {
				throw e;
			} catch (IOException e) {
				throw e;
			}
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	public Object post(String url, String paras, String... values) throws IOException, WebServiceException {
		HttpURLConnection connection = null;
		try {
			URL u;
			try {
				u = new URL(url);
			} catch (MalformedURLException e) {
				throw e;
			} catch (IOException e) {
				throw e;
			}
			try {
				connection = (HttpURLConnection) u.openConnection();
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				connection.setDoInput(true);
				connection.connect();
				// Parameter names come from the comma-separated paras and pair with values by
				// position, stopping at the shorter list; only the values are URL-encoded as
				// UTF-8. Example: paras "a,b" with values "1","x y" gives a=1&b=x+y, the leading
				// ampersand dropped by substring(1). When paras is null or blank no body is
				// written.
				if (paras != null && !paras.trim().isEmpty()) {
					String outData = "";
					String s[] = paras.split(",");
					for (int i = 0; i < s.length && i < values.length; i++) {
						outData += "&" + s[i] + "=" + URLEncoder.encode(values[i], "utf-8");
					}
					outData = outData.substring(1);
					OutputStream out = connection.getOutputStream();
					out.write(outData.getBytes());
					out.flush();
				}
				return Utils.streamToString(connection.getInputStream());
			} catch (MalformedURLException e) {
				throw e;
			} catch (IOException e) {
				throw e;
			}
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}

	}

	/**
	 * Sends the same form body as post but always parses the response through XMLParse, whatever
	 * the server type.
	 */
	public Tables postAsTables(String url, String paras, String... values) throws IOException, WebServiceException {
		HttpURLConnection connection = null;
		try {
			URL u;
			try {
				u = new URL(url);
			} catch (MalformedURLException e) {
				throw e;
			} catch (IOException e) {
				throw e;
			}
			try {
				connection = (HttpURLConnection) u.openConnection();
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				connection.setDoInput(true);
				connection.connect();
				if (paras != null && !paras.trim().isEmpty()) {
					String outData = "";
					String s[] = paras.split(",");
					for (int i = 0; i < s.length && i < values.length; i++) {
						outData += "&" + s[i] + "=" + URLEncoder.encode(values[i], "utf-8");
					}
					outData = outData.substring(1);
					OutputStream out = connection.getOutputStream();
					out.write(outData.getBytes());
					out.flush();
				}
				return XMLParse.readXML(connection.getInputStream());
			} catch (MalformedURLException e) {
				throw e;
			} catch (IOException e) {
				throw e;
			}
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}

	}
}
