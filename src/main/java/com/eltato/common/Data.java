/*
 * Computes rowspan values for a list by reflection, so that a run of consecutive items whose key
 * fields are all equal is shown as one merged cell; isSame supplies the null-aware comparison.
 */
package com.eltato.common;

import java.lang.reflect.Field;
import java.util.List;

public class Data {
	/**
	 * 生成标签RowSpan的辅助方法，调用该方法生成后，遍历该List即可以
	 * <td rowspan=<span th:text='${friend.rowSpan}'></span>>代替</td>
	 * 
	 * @param <T>列表必须是同一个类型
	 * @param list
	 *            列表项
	 * @param rowSpanFieldName
	 *            需要生成合并信息的列表项字段名称
	 * @param keyFields
	 *            控制合并的字段名称
	 * @throws Exception
	 */
	public static <T> void doRowSpan(List<T> list, String rowSpanFieldName,
			String... keyFields) throws Exception {
		if (list == null || list.isEmpty()) {
			return;
		}
		Object[] last = new Object[keyFields.length];
		T obj = null;
		Field[] fields = new Field[keyFields.length];
		int lastRowSpan = 1;
		Field rowSpanField = null;
		Object o = null;
		int lastIndx = list.size() - 1, i;
		for (i = 0; i < keyFields.length; i++) {
			obj = list.get(lastIndx);
			fields[i] = obj.getClass().getDeclaredField(keyFields[i]);
			fields[i].setAccessible(true);
			last[i] = fields[i].get(obj);
			if (i == 0) {
				rowSpanField = obj.getClass().getDeclaredField(rowSpanFieldName);
				rowSpanField.setAccessible(true);
				o = obj;
			}
		}
		Object io;
		// Walks backwards, keeping o as the item just below the current one: a match gives o zero
		// and grows the run, and a change gives o the run length. Example with keys A,A,B: B gets
		// 1, the second A gets 0, the first A gets 2.
		for (int n = list.size() - 2; n >= 0; n--) {
			obj = list.get(n);
			boolean same = true;
			for (i = 0; i < keyFields.length; i++) {
				io = fields[i].get(obj);
				if (!isSame(last[i], io)) {
					last[i] = io;
					same = false;
				}
			}
			if (same) {
				rowSpanField.set(o, 0);
				lastRowSpan++;
			} else {
				rowSpanField.set(o, lastRowSpan);
				lastRowSpan = 1;
			}
			o = obj;
		}
		// 设置上一个rowSpan
		rowSpanField.set(o, lastRowSpan);
	}

	/**
	 * True when both are null or equals holds; one null alone gives false.
	 */
	public static boolean isSame(Object a, Object b) {
		boolean result = false;
		if (a == null && b == null) {
			result = true;
		} else if (a != null && b != null) {
			result = a.equals(b);
		}
		return result;
	}
}
