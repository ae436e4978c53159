/*
 * A String-keyed map holding one record's column values; both getRow methods build and return a
 * new Row without changing this one.
 */
package com.st;

import java.util.HashMap;
import java.util.Map;

/**
 * 从数据库获取表格数据用的类
 * */
public class Row extends HashMap<String,Object> {
	private static final long serialVersionUID = 1L;

	public Row getRow(HashMap<Object,Object> data){
		Row r = new Row();
		for(Map.Entry<Object, Object> entry : data.entrySet()){
	        r.put(String.valueOf(entry.getKey()), entry.getValue());
	    }
		return r;
	}
	public Row getRow(Object[] data,String nameList){
		Row r = new Row();
		// Null is returned when nameList is null or its comma-separated name count differs from
		// the length of data.
		if(nameList==null) {
			r = null;
		}else{
			String name[] = nameList.split(",");
			if(data.length!=name.length) {
				r = null;
			}else{
				for(int i=0,j=data.length;i<j;i++){
					r.put(name[i], data[i]);
				}
			}
		}
		return r;
	}
}
