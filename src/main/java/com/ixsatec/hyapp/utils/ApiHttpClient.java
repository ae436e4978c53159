/*
 * Sends GET requests to API_URL plus a relative path, for example "ps/42", using one shared
 * AsyncHttpClient. The response goes to the caller's handler. API_URL is public and not final, so
 * changing it affects every later call.
 */
package com.ixsatec.hyapp.utils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * Asynchronous calls of the app service (hyService).
 */
public class ApiHttpClient {
	public static String API_URL = "http://203.0.113.26:8080/hyService/";
	private static final AsyncHttpClient client = new AsyncHttpClient();

	public static void get(String partUrl, RequestParams params, AsyncHttpResponseHandler handler) {
		client.get(API_URL + partUrl, params, handler);
	}
}
