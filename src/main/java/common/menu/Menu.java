/*
 * Models one node of a menu tree, along with the operations that reorder it among its siblings or
 * move it under another parent. Each node keeps two links into Menus objects. root is the
 * top-level collection, used to look up any node by id. container is the collection that holds the
 * node now, and Menus.addMenu sets it. Every move follows the same steps: respace the sibling
 * orders, shift this node's order into a gap, then let the sibling collection sort and renumber.
 * toString exports the node as nested XML, and toRow exports it as a flat column map.
 */
package common.menu;

import com.st.Row;
import com.eltato.webservice.Utils;

import java.io.Serializable;
import java.util.Collection;
import java.util.Properties;

/**
 * Instances compare by menuOrder alone, so siblings with equal order tie, and Collections.sort,
 * being stable, keeps them in their current order.
 */
public class Menu implements Serializable,Comparable<Menu> {
	public static final String MENU_TYPE_BUTTON="button";
	public static final String MENU_TYPE_POPUP="popup";
	private static final long serialVersionUID = 1L;
	//* PRIMARY KEY *=============================
	private String menuId = null;
	//*===========================================
	private String menuName = null;
	private int menuOrder = 0;
	
	private String parentId = null;
	
	private String funcId = "";
	private String funcUrl = "";
	private String funcDesc = "";
	//* INTERFACE ================================
	private boolean visible=false;
	private boolean selected=false;
	/**
	 * Null means a leaf, and getMenuType then reports button. Any non-null collection reports
	 * popup, even an empty one.
	 */
	private Menus subMenus = null;
	/**
	 * Top-level collection that updateParent, getParentName and the move methods search through
	 * find to reach the parent.
	 */
	private Menus root=null;
	/**
	 * Collection that holds this node now. atTop, atBottom and the move methods read it, so the
	 * node must have been added to a Menus first.
	 */
	private Menus container=null;
	private String parentName=null;
	//* CUSTOM PROPERTIES *======================
	private Properties properties=null;
	//*==========================================
	
	public Menu(){
		properties=new Properties();
	}

	public void clearSubMenu(){
		subMenus = null;
	}
	
	/**
	 * Collapses an emptied child collection to null, so the node becomes a button again and
	 * clearInvalidMenu can treat it as a leaf.
	 */
	public void refreshSubMenu() {
		if (subMenus != null && subMenus.size() <= 0) {
			subMenus = null;
		}
	}
	
	/**
	 * root must be the top-level collection of the tree this node will live in, since parent
	 * lookups go through it.
	 */
	public Menu(String menuId, String menuName, int menuOrder, String parentId,Menus root) {
		this();
		this.menuId = Utils.trim(menuId, "");
		this.menuName = Utils.trim(menuName, "");
		this.menuOrder = menuOrder;
		this.parentId = Utils.trim(parentId, "");
		this.root=root;
	}
	
	public void setFuncInfo(String funcId, String funcUrl, String funcDesc) {
		this.funcId = Utils.trim(funcId, "");
		this.funcUrl = Utils.trim(funcUrl, "");
		this.funcDesc = Utils.trim(funcDesc, "");
	}
	
	public String getMenuId() {
		return menuId;
	}

	public void setMenuId(String menuId) {
		this.menuId = menuId;
	}

	public String getMenuName() {
		return menuName;
	}

	public void setMenuName(String menuName) {
		this.menuName = menuName;
	}

	public int getMenuOrder() {
		return menuOrder;
	}

	public void setMenuOrder(int menuOrder) {
		this.menuOrder = menuOrder;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public Menus getContainer() {
		return container;
	}

	/**
	 * Package-private so that only Menus sets it, which keeps container in step with the
	 * collection that actually stores the node.
	 */
	void setContainer(Menus container) {
		this.container = container;
	}

	/**
	 * Leaves the current container first, then joins the parent's submenus. It joins root instead
	 * when parentId is empty or names no menu in the tree. Removal is by menuId, so the node must
	 * be stored in its container under that id.
	 */
	public void updateParent(){
		if(container !=null){
			container.remove(menuId);
		}
		if(parentId==null || parentId.isEmpty()){
			root.addMenu(this);
			return;
		}
		Menu parent=root.find(parentId);
		if(parent==null){
			root.addMenu(this);
		}else{
			parent.addSubMenu(this);
		}
	}

	public String getFuncId() {
		return funcId;
	}

	public void setFuncId(String funcId){
		this.funcId=funcId;
	}
	
	public String getFuncUrl() {
		return funcUrl;
	}

	public void setFuncUrl(String funcUrl) {
		this.funcUrl = funcUrl;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public String getMenuType(){
		return subMenus==null?MENU_TYPE_BUTTON:MENU_TYPE_POPUP;
	}
	
	public Menus getSubMenus() {
		return subMenus;
	}
	
	public void setSubMenus(Menus subMenus) {
		this.subMenus=subMenus;
	}
	
	public String getFuncDesc() {
		return funcDesc;
	}

	public void setFuncDesc(String funcDesc) {
		this.funcDesc = funcDesc;
	}

	/**
	 * The child collection is created on first use, which turns this node from button into popup.
	 * The child's container becomes that collection.
	 */
	public void addSubMenu(Menu menu){
		if(subMenus==null){
			subMenus=new Menus();
		}
		subMenus.addMenu(menu);
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	/**
	 * Looks the parent up through root on every call and stores the result in parentName. Yields
	 * an empty string when there is no parentId, no root, or no menu with that id.
	 */
	public String getParentName() {
		if(parentId==null || parentId.isEmpty()){
			return parentName="";
		}
		if(root==null){
			return parentName="";
		}
		Menu m=root.find(parentId);
		return parentName=(m==null)?"":m.getMenuName();
	}
	
	/**
	 * Finds this node's position by identity in the container's iteration order; true only when it
	 * comes first.
	 */
	public boolean atTop(){
		Collection<Menu> list=container.getList();
		int i=-1;
		for(Menu m:list){
			i++;
			if(m==this){
				break;
			}
		}
		return i==0;
	}

	public boolean atBottom(){
		Collection<Menu> list=container.getList();
		int i=-1;
		for(Menu m:list){
			i++;
			if(m==this){
				break;
			}
		}
		return i==list.size()-1;
	}

	/**
	 * Rewrites orders as multiples of the step. A step of 10 gives 0, 10, 20, which leaves gaps of
	 * 9 for a moved node to land in.
	 */
	private void reorder(Collection<Menu> list,int level){
		int i=0;
		for(Menu menu:list){
			menu.setMenuOrder(i++ * level);
		}
	}
	
	public boolean moveUp(){
		if(atTop()){
			return false;
		}
		Collection<Menu> list=container.getList();
		Menus parent=null;
		// The collection to sort is reached through the parent found in root; that is the parent's
		// submenus, which updateParent made this node's container.
		if(parentId!=null && !parentId.isEmpty()){
			Menu m=root.find(parentId);
			parent=m.subMenus;
		}else{
			parent=root;
		}
		reorder(list,10);
		// Subtracting 11 drops the node just below its previous sibling. With A, B, C at 0, 10,
		// 20, moving C gives 9, so sort yields A, C, B and renumbers them 0, 1, 2.
		menuOrder-=11;
		parent.sort();
		return true;
	}

	public boolean moveDown(){
		if(atBottom()){
			return false;
		}
		Collection<Menu> list=container.getList();
		Menus parent=null;
		if(parentId!=null && !parentId.isEmpty()){
			Menu m=root.find(parentId);
			parent=m.subMenus;
		}else{
			parent=root;
		}
		reorder(list,10);
		// Adding 11 lifts the node just past its next sibling. With A, B, C at 0, 10, 20, moving A
		// gives 11, so sort yields B, A, C.
		menuOrder+=11;
		parent.sort();
		return true;
	}
	
	/**
	 * move this node before the node with given menuId. menuId null or empty means move to the head
	 * @param menuId
	 */
	public void moveBefore(String menuId) {
		Menus parent=null;
		if(parentId!=null && !parentId.isEmpty()){
			Menu m=root.find(parentId);
			parent=m.subMenus;
		}else{
			parent=root;
		}
		if(menuId==null || menuId.isEmpty()){
			// -1 sorts ahead of every sibling whose order is not negative; sort then renumbers all
			// of them from 0.
			menuOrder=-1;
		}	else{
			reorder(parent.getList(),10);
			Menu target=parent.get(menuId);
			// One below the respaced target lands between the target and its predecessor; a target
			// at 20 gives 19. The target must be a direct sibling, because get searches only this
			// level.
			menuOrder=target.menuOrder-1;
		}
		parent.sort();
	}

	/**
	 * move this node after the node with given menuId. menuId null or empty means move to the tail
	 * @param menuId
	 */
	public void moveAfter(String menuId){
		Menus parent=null;
		if(parentId!=null && !parentId.isEmpty()){
			Menu m=root.find(parentId);
			parent=m.subMenus;
		}else{
			parent=root;
		}
		if(menuId==null || menuId.isEmpty()){
			// After a sort the orders run from 0 to size-1, so size*10 exceeds all of them and the
			// node sorts last.
			menuOrder=parent.size()*10;
		}	else{
			reorder(parent.getList(),10);
			Menu target=parent.get(menuId);
			// One above the respaced target puts the node before the next sibling; a target at 20
			// gives 21, ahead of 30.
			menuOrder=target.menuOrder+1;
		}
		parent.sort();
	}
	
	/**
	 * Holds only this node's own fields; submenus are not included, and parent_id carries the tree
	 * link.
	 */
	public Row toRow(){
		Row row=new Row();
		row.put("menu_id", menuId);
		row.put("menu_name", menuName);
		row.put("menu_order", menuOrder);
		row.put("parent_id", parentId);
		row.put("func_id", funcId);
		row.put("func_url", funcUrl);
		row.put("func_desc", funcDesc);
		return row;
	}
	
	/**
	 * Fills a template by plain string replacement. A leaf becomes a self-closing menu element; a
	 * node with children gets an open tag followed by the children's XML.
	 */
	public String toString(){
		String data="";
		if(this.subMenus==null){
			data=("<menu id='${menuId}' name='${menuName}' type='${type}' parent_id='${parentId}' order='${menuOrder}' " +
					"func_id='${funcId}' func_url='${funcUrl}' func_desc='${funcDesc}'/>\n")
					.replace("${menuId}", menuId)
					.replace("${menuName}", menuName)
					.replace("${type}",getMenuType())
					.replace("${parentId}", parentId)
					.replace("${menuOrder}", String.valueOf(menuOrder))
					.replace("${funcId}", funcId)
					.replace("${funcUrl}", funcUrl)
					.replace("${funcDesc}", funcDesc);
		}else{
			data=("<menu id='${menuId}' name='${menuName}' type='${type}' parent_id='${parentId}' order='${menuOrder}' " +
					"func_id='${funcId}' func_url='${funcUrl}' func_desc='${funcDesc}'>\n")
					.replace("${menuId}", menuId)
					.replace("${menuName}", menuName)
					.replace("${type}",getMenuType())
					.replace("${parentId}", parentId)
					.replace("${menuOrder}", String.valueOf(menuOrder))
					.replace("${funcId}", funcId)
					.replace("${funcUrl}", funcUrl)
					.replace("${funcDesc}", funcDesc);
			// Indents the children's output one tab level by prefixing a tab and replacing every
			// newline, then closes the element.
			data+="\t"+subMenus.toString().replace("\n", "\n\t")+"</menu>\n";
		}
		return data;
	}

	@Override
	public int compareTo(Menu o) {
		return Integer.valueOf(this.menuOrder).compareTo(o.menuOrder);
	}

	public Properties getProperties() {
		return properties;
	}

}
