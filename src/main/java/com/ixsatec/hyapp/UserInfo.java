/*
 * Holds login state in static fields shared across the whole app process.
 */
package com.ixsatec.hyapp;

public class UserInfo {
	
	public static boolean ifLogin=false;
	public static String cookie="";
	
}
