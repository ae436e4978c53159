/*
 * Checked exception holding a message, declared by HttpClient's request methods.
 */
package com.st;

/**
 * 可以区别出Web Service返回的错误
 * */
public class WebServiceException extends Exception {
	private static final long serialVersionUID = 1L;

	public WebServiceException(String msg) {
		super(msg);
	}
}
