package com.eltato.common;

/**
 * onAppend is called once per new node, after the node is added and before its children are
 * loaded.
 */
public interface ITreeHandler<T> {
	/**
	 * 实现这个接口的方法，决定树形结构的显示方式，一般是逐层求合计
	 * 
	 * @param level
	 *            当前的等级，从上至下递增，0开如
	 * @param fieldName
	 *            树形，当前等级的名称
	 * @param fieldValue
	 *            树形，当前等级的值
	 * @param parent
	 *            当前节点的父节点
	 * @param current
	 *            当前节点
	 */
	public void onAppend(int level, String fieldName, Object fieldValue, Tree<T> parent,
			Tree<T> current);
}
