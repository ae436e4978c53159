/*
 * Named Table objects in insertion order, looked up by table name.
 */
package com.st;

import java.util.LinkedHashMap;

public class Tables extends LinkedHashMap<String,Table> {
	private static final long serialVersionUID = 1L;

	public Table getTable(String name){
		return get(name);
	}
}
