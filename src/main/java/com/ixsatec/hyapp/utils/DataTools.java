/*
 * Turns an HTTP status into a message for the user. 0 means no connection, 404 and anything from
 * 500 up have their own text, and any other status, such as 403, gives "请求失败（403）".
 */
package com.ixsatec.hyapp.utils;

public class DataTools {

	/**
	 * 按HTTP状态码给出提示，0 表示没有连上服务器
	 */
	public static String getErrorMessage(int status) {
		if (status == 0) {
			return "网络连接失败，请检查网络设置";
		} else if (status == 404) {
			return "请求的服务不存在";
		} else if (status >= 500) {
			return "服务器出现问题，请稍后重试";
		}
		return "请求失败（" + status + "）";
	}
}
