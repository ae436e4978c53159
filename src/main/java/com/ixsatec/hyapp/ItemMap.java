/*
 * A label and value pair, both starting as empty strings rather than null.
 */
package com.ixsatec.hyapp;

public class ItemMap {
	public String lab = "";
	public String val = "";
}
