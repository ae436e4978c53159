/*
 * An insertion-ordered map of Row objects keyed by the uk column's value, carrying a table name
 * and uk; toString renders it as XML through FormatRS.
 */
package com.st;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * table can operate many data(row)
 * the row is a map : HashMap<String, Object>
 * */
public class Table extends LinkedHashMap<Object,Row>{
	private static final long serialVersionUID = 1L;
	String tablename;
	String uk;
	
	public Row getRow(String name){
		return get(name);
	}
	public Row getFirstRow(){
		for(Row r : values()) {
			return r;
		}
		return null;
	}
	/**
	 * Fills the supplied tb rather than this table; without uk, rows get Integer keys from 0,
	 * which the String lookup in getRow will not match.
	 */
	public Table getTable(String name,String uk,List<Row> list,Table tb){
		Iterator<Row> iter = list.iterator();
		int i = 0;
		tb.setTableName(name);
		tb.setUk(uk);
		while(iter.hasNext()){
			Row row = iter.next();
			if(uk ==null || uk.isEmpty()) {
				tb.put(i, row);
				i++;
			}else{
				tb.put(row.get(uk), row);
			}
		}
		return tb;
	}
	public String getTableName() {
		return tablename;
	}
	public void setTableName(String tablename) {
		this.tablename = tablename;
	}
	public String getUk() {
		// Never returns null; an unset uk reads as empty.
		return uk==null?"":uk;
	}
	public void setUk(String uk) {
		this.uk = uk==null?"":uk;
	}
	@Override
	public String toString() {
		FormatRS format = new FormatRS();
		return format.getFormat(this);
	}
	public List<Row> getList(String columnName,Object val){
		List<Row> rowList = new ArrayList<Row>();
		// A null val matches rows whose column is null or absent.
		if(val==null){
			for(Row r : values()) {
				if(r.get(columnName)==null) rowList.add(r);
			}
		}else{
			for(Row r : values()) {
				if(val.equals(r.get(columnName))) rowList.add(r);
			}
		}
		
		return rowList;
	}
}
