package com.ixsatec.hyapp;

import com.eltato.webservice.HttpClient;
import com.st.WebServiceException;

import java.io.IOException;

public class HttpUtils {

	/**
	 * The body of a GET, as a String.
	 */
	public static Object get(String url) throws IOException, WebServiceException {
		return new HttpClient("http").get(url);
	}
}
