/*
 * Converts JDBC ResultSet rows either into a Table of Row maps or straight into an XML string of
 * table, row and column elements, and turns a built Table back into the same XML. getColumn writes
 * one row element from any String-keyed map, which is why a Row can be passed to it directly, and
 * modifyStr escapes each value.
 */
package com.st;

import java.sql.Clob;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 将ResultSet转换为xml格式
 * tablename 为输出的table的name属性
 * uk 为Row中作为唯一标识的键名称
 * 提供如下接口：
 * 
 * getFormat(String tablname, String uk, ResultSet );
 * getFormat(Table );
 * 另使用工具类： Table Row 自定义创建属于自己的table
 * */
public class FormatRS {
	// ResultSet->Row table
	public Table getTable(String tablename, String uk, ResultSet rs) {
		// Column names are lowercased, so uk must be given in lowercase to match a key; with an
		// empty uk rows are keyed by the strings 1, 2, 3 in read order, and a repeated uk value
		// replaces the earlier row. On SQLException the rows read so far are returned.
		if (uk == null) uk = "";
		Table tb = new Table();
		tb.setTableName(tablename);
		tb.setUk(uk);
		try {
			ResultSetMetaData rsmd = rs.getMetaData();
			int j = 1;
			while (rs.next()) {
				Row row = new Row();
				for (int i = 1; i <= rsmd.getColumnCount(); i++) {
					Object value = rs.getObject(i);
					String name = rsmd.getColumnName(i).toLowerCase();
					row.put(name, value);
				}
				if (uk == null || uk.isEmpty()) {
					tb.put(String.valueOf(j), row);
					j++;
				} else tb.put(row.get(uk), row);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return tb;
	}

	public String getFormat(String tablname, String uk, ResultSet rs) {
		if (uk == null) uk = "";
		StringBuffer returnValue = new StringBuffer();
		try {
			returnValue.append("<table name=\"").append(tablname).append("\"").append(" uk=\"").append(uk).append(
					"\">");
			ResultSetMetaData rsmd = rs.getMetaData();
			// The map is reused for every row, each column overwriting its own key, and as a
			// HashMap its element order need not follow column order. Null becomes empty text and
			// a Clob its full content. On SQLException the partial text is returned without the
			// closing tag.
			HashMap<String, Object> map = new HashMap<String, Object>();
			while (rs.next()) {
				for (int i = 1; i <= rsmd.getColumnCount(); i++) {
					Object value = rs.getObject(i);
					String name = rsmd.getColumnName(i);
					if (value == null) map.put(name, "");
					else if (value instanceof Clob) {
						Clob cv = (Clob) value;
						if (cv.length() <= 0) map.put(name, "");
						else map.put(name, cv.getSubString(1L, (int) cv.length()));
					} else map.put(name, value.toString());
				}
				returnValue.append(getColumn(map));
			}
			returnValue.append("</table>");
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return returnValue.toString();
	}

	private StringBuffer getColumn(HashMap<String, Object> map) {
		StringBuffer s = new StringBuffer();
		s.append("<row>");
		Iterator<Map.Entry<String, Object>> iter = map.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, Object> ele = iter.next();
			String name = ele.getKey().toLowerCase();
			Object value = ele.getValue();
			String sv;
			s.append("<").append(name) //
					.append(">");
			if (value == null) sv = "";
			else if (value instanceof Clob) {
				Clob cv = (Clob) value;
				try {
					sv = cv.getSubString(1L, (int) cv.length());
				} catch (SQLException e) {
					e.printStackTrace();
					sv = "";
				}
			} else sv = value.toString();
			sv = modifyStr(sv);
			s.append(sv) //
					.append("</").append(name).append(">");
		}
		s.append("</row>");
		return s;
	}

	private String modifyStr(String str) {
		// Ampersands go first so the entities added for <, > and " are not escaped again. Example:
		// a<b&c becomes a&lt;b&amp;c.
		return str.replaceAll("&", "&amp;") //
				.replaceAll("<", "&lt;") //
				.replaceAll(">", "&gt;") //
				.replaceAll("\"", "&quot;");
	}

	public String getFormat(Table tb) {
		// Unlike the ResultSet version, an empty table yields an empty string rather than an empty
		// table element.
		if (tb == null || tb.isEmpty()) return "";
		StringBuffer returnValue = new StringBuffer();
		returnValue.append("<table name=\"").append(tb.getTableName()).append("\"").append(" uk=\"").append(tb.getUk()).append("\">");
		for (Row row : tb.values()) {
			returnValue.append(getColumn(row));
		}
		returnValue.append("</table>");
		return returnValue.toString();
	}

}
