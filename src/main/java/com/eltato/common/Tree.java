package com.eltato.common;

import java.io.Serializable;

/**
 * A node of Trees: one value and the nodes below it.
 */
public class Tree<T> implements Serializable {
	private static final long serialVersionUID = 1L;
	private T value = null;
	private Trees<T> children = null;

	public Tree(T value) {
		this.value = value;
		this.children = new Trees<T>(this);
	}

	public T getValue() {
		return this.value;
	}

	public void setValue(T value) {
		this.value = value;
	}

	public Trees<T> getChildren() {
		return this.children;
	}

	@Override
	public String toString() {
		// The children follow on their own lines, one tab deeper per level.
		String s = String.valueOf(this.value);
		if (!this.children.isEmpty()) {
			s += "\n\t" + this.children.toString().trim().replace("\n", "\n\t");
		}
		return s;
	}
}
