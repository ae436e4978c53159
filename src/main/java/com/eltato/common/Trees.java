/*
 * Builds a multi-level tree from flat rows: each row descends one level per named field, reusing
 * the child whose key equals that field's value and creating it otherwise. Every new node is
 * reported to an ITreeHandler with its parent, so the handler can build per-level totals, and each
 * node's children keep insertion order.
 */
package com.eltato.common;

import com.eltato.webservice.Utils;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.List;

public class Trees<T> implements Serializable {
	private static final long serialVersionUID = 1L;
	private Tree<T> parent = null;
	private LinkedHashMap<Object, Tree<T>> treeList = null;

	public Trees(Tree<T> parent) {
		this.parent = parent;
		this.treeList = new LinkedHashMap<Object, Tree<T>>();
	}

	public Tree<T> getParent() {
		return this.parent;
	}

	/**
	 * Example with fields a,b and rows (x,1),(x,2),(y,1): the top level gets x and y, x gets
	 * children 1 and 2, and the handler runs five times.
	 */
	public void load(List<T> data, ITreeHandler<T> handler, String... fields) throws IllegalArgumentException,
			IllegalAccessException, NoSuchFieldException, SecurityException {
		int level = 0;
		for (T d : data) {
			load1(this, level, d, handler, fields);
		}
	}

	@SuppressWarnings("unchecked")
	private void load1(Trees<T> root, int level, T data, ITreeHandler<T> handler, String... fields)
			throws IllegalArgumentException, IllegalAccessException, NoSuchFieldException, SecurityException {
		if (level < fields.length && data != null) {
			Tree<T> t = null;
			String fn = fields[level];
			Field field = data.getClass().getDeclaredField(fn);
			field.setAccessible(true);
			Object key = field.get(data);
			t = root.treeList.get(key);
			// Before a new child is added, the parent's value is replaced with the result of
			// Utils.cloneObject on it, so onAppend sees the parent holding that result.
			if (t == null) {
				// 拷贝数据
				if (root.parent != null) {
					root.parent.setValue((T) Utils.cloneObject(root.parent.getValue()));
				}
				t = new Tree<T>(data);
				root.getTreeList().put(key, t);
				// 外部数据处理
				handler.onAppend(level, fn, key, root.parent, t);
				// 进入到下一层
				load1(t.getChildren(), level + 1, data, handler, fields);
			} else {
				// 直接进入下一层
				load1(t.getChildren(), level + 1, data, handler, fields);
			}
		}
	}

	public LinkedHashMap<Object, Tree<T>> getTreeList() {
		return this.treeList;
	}

	public boolean isEmpty() {
		return this.treeList.isEmpty();
	}

	@Override
	public String toString() {
		String s;
		if (this.treeList.isEmpty()) {
			s = "";
		} else {
			s = "";
			for (Tree<T> t : this.treeList.values()) {
				s += t + "\n";
			}
		}
		return s;
	}
}
