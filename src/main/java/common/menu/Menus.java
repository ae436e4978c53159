/*
 * Holds one level of a menu tree as an insertion-ordered map from id to Menu, and builds or edits
 * whole trees from XML. load rebuilds the tree from an XML fragment, nesting each menu element
 * under the one that encloses it. update merges a fragment into an existing tree. reset then drops
 * menus whose function id is not authorized, and prunes folders left with no children and no
 * function. find searches this level, then every submenu depth first, and Menu relies on it for
 * parent lookups.
 */
package common.menu;

import com.st.Row;
import com.st.Table;

import java.io.Serializable;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class Menus implements Serializable{
	private static final long serialVersionUID = 1L;
	
	/**
	 * The LinkedHashMap keeps insertion order. sort relies on it to store menus by menuOrder, and
	 * atTop, atBottom and toString follow it.
	 */
	private HashMap<String,Menu> menus=new LinkedHashMap<String,Menu>();
	
	private boolean resetDone=false;
	
	public Menus(){
	}

	public void clearMenus(){
		menus.clear();
		resetDone=false;
	}
	
	public int size(){
		return menus.size();
	}

	/**
	 * Stores the menu under its own id, replacing any menu already stored under that id, and makes
	 * this collection the menu's container.
	 */
	public void addMenu(Menu menu){
		menu.setContainer(this);
		menus.put(menu.getMenuId(), menu);
	}
	
	public void addMenu(String menuId,Menu menu){
		menu.setContainer(this);
		menus.put(menuId, menu);
	}
	
	/**
	 * Returns the removed Menu, or null; the menu's container field keeps its old value.
	 */
	public Object remove(String menuId){
		return menus.remove(menuId);
	}
	
	/**
	 * Rebuilds the map in ascending menuOrder and renumbers it 0 to n-1, so the gaps left by
	 * Menu's move methods disappear; orders 0, 9, 10 become 0, 1, 2.
	 */
	public void sort(){
		List<Menu> ms=new ArrayList<Menu>();
		ms.addAll(menus.values());
		Collections.sort(ms);
		menus.clear();
		int i=0;
		for(Menu m:ms){
			menus.put(m.getMenuId(), m);
			m.setMenuOrder(i++);
		}
	}
	
	/**
	 * Does nothing when no menu in the tree has that id.
	 */
	public void clear(String parentId){
		Menu parent=find(parentId);
		if(parent!=null){
			parent.clearSubMenu();
		}
	}

	/**
	 * Each menu element, nested ones included, is matched by id anywhere in the tree. A new id
	 * creates a menu from all its attributes; an existing one only gets its name changed. Both are
	 * then re-filed by updateParent using the menu's stored parentId. A missing attribute or a
	 * non-numeric order ends the run with false, and elements handled before it stay applied.
	 */
	public boolean update(String menuXML){
		if(menuXML==null || menuXML.trim().isEmpty()){
			return false;
		}
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();	
		try{
			// Rejects DOCTYPE declarations, so the fragment cannot declare entities.
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder db=dbf.newDocumentBuilder();
			// Wrapping the fragment in a menus root lets several top-level menu elements parse as
			// one document.
			Document doc=db.parse(new InputSource(new StringReader("<menus>"+menuXML+"</menus>")));
			NodeList menuList=doc.getDocumentElement().getElementsByTagName("menu");
			for(int i=0;i<menuList.getLength();i++){
				Node node =menuList.item(i);
				NamedNodeMap attributes = node.getAttributes();
				Menu menu=this.find(attributes.getNamedItem("id").getTextContent());
				if(menu==null){
					menu=new Menu(attributes.getNamedItem("id").getTextContent(),
							attributes.getNamedItem("name").getTextContent(),
							Integer.valueOf(attributes.getNamedItem("order").getTextContent()), 
							attributes.getNamedItem("parent_id").getTextContent(),
							this);
					menu.setFuncInfo(attributes.getNamedItem("func_id").getTextContent(),
							attributes.getNamedItem("func_url").getTextContent(),
							attributes.getNamedItem("func_desc").getTextContent());
				}else{
					menu.setMenuName(attributes.getNamedItem("name").getTextContent());
				}
				menu.updateParent();
			}
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * getElementsByTagName lists elements in document order, so an enclosing menu is always
	 * created before its children and find can locate it. Each menu's order is its index in that
	 * list across the whole document. For example, a second top-level menu that follows one with
	 * two children gets 3.
	 */
	public boolean load(String menuXML){
		if(menuXML==null || menuXML.trim().isEmpty()){
			return false;
		}
		menus.clear();
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();	
		try{
			dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder db=dbf.newDocumentBuilder();
			Document doc=db.parse(new InputSource(new StringReader("<menus>"+menuXML+"</menus>")));
			NodeList menuList=doc.getDocumentElement().getElementsByTagName("menu");
			for(int i=0;i<menuList.getLength();i++){
				Node node =menuList.item(i);
				Node parent=node.getParentNode();
				Menu menu=null;
				if(parent!=null && parent.getNodeName().equals("menu")){
					// The parent id comes from the enclosing element's id attribute; any parent_id
					// attribute on the element itself is ignored.
					String parentMenuId=parent.getAttributes().getNamedItem("id").getTextContent();
					menu=new Menu(node.getAttributes().getNamedItem("id").getTextContent(),
							node.getAttributes().getNamedItem("name").getTextContent(),
							i, 
							parentMenuId,
							this);
					Menu parentMenu = this.find(parentMenuId);
					parentMenu.addSubMenu(menu);
				}else{
					menu=new Menu(node.getAttributes().getNamedItem("id").getTextContent(),
							node.getAttributes().getNamedItem("name").getTextContent(),
							i, 
							null,
							this);
					addMenu(menu);
				}
				menu.setFuncInfo(node.getAttributes().getNamedItem("func_id").getTextContent(),
						node.getAttributes().getNamedItem("func_url").getTextContent(),
						node.getAttributes().getNamedItem("func_desc").getTextContent());
			}
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * reset the menu after load(String menuXML) be called<br/>
	 * in order to get authorized functions,user should call this method after logged in system.
	 * @param authorizedFuncs	HashMap with the value type is null or instance of Row. save funcid as the key
	 * @param maxLevel	max tree level
	 */
	public void reset(HashMap<String,Object> authorizedFuncs,int maxLevel){
		if(resetDone){
			return;
		}
		// Iterates a copy, because updateParent removes and re-adds entries in this map and failed
		// menus are removed during the loop. With authorizedFuncs null nothing is filtered.
		// Otherwise a menu with a non-empty funcId survives only if that id is a key, whatever its
		// value. Menus without a funcId always pass here and are judged later by clearInvalidMenu.
		List<Menu> list=new ArrayList<Menu>();
		list.addAll(menus.values());
		boolean authed=authorizedFuncs!=null;
		boolean passed=true;
		for(Menu menu:list){
			passed=true;
			if(menu.getFuncId()!=null && !menu.getFuncId().isEmpty()){
				if(authed){
					passed=authorizedFuncs.containsKey(menu.getFuncId());
				}
			}
			if(passed){
				menu.updateParent();
				// Submenus that load nested under this menu are checked the same way.
				if(menu.getSubMenus()!=null){
					menu.getSubMenus().reset(authorizedFuncs, maxLevel);
				}
			}else{
				menus.remove(menu.getMenuId());
			}
		}
		clearInvalidMenu();
	}
	
	/**
	 * Works bottom-up: children are pruned first and an emptied child collection collapses to
	 * null. A folder whose only child was removed thus becomes a leaf without a funcId and is
	 * removed too. Removal waits until the loop ends, because the map cannot change while its
	 * values are iterated.
	 */
	private void clearInvalidMenu(){
		List<Menu> deleted=new ArrayList<Menu>();
		for(Menu menu:menus.values()){
			if(menu.getSubMenus()!=null){
				menu.getSubMenus().clearInvalidMenu();
				menu.refreshSubMenu();
			}
			if(menu.getSubMenus()==null && (menu.getFuncId()==null || menu.getFuncId().isEmpty())){
				deleted.add(menu);
			}
		}
		if(!deleted.isEmpty()){
			for(Menu menu:deleted){
				remove(menu.getMenuId());
			}
		}
	}
	
	public Menu get(String menuId){
		return menus.get(menuId);
	}
	
	/**
	 * Checks this level first, then each submenu in insertion order, depth first, and returns the
	 * first match or null.
	 */
	public Menu find(String menuId){
		Menu menu=get(menuId);
		if(menu==null){
			Menus sub;
			for(Menu m:menus.values()){
				sub=m.getSubMenus();
				if(sub!=null){
					if( (menu=sub.find(menuId))!=null){
						break;
					}
				}
			}
		}
		return menu;
	}
	
	
	/**
	 * Exports only this level, one row per menu keyed 0, 1, 2 in iteration order; submenus are not
	 * included.
	 */
	public Table toTable(String tableName){
		Table table=new Table();
		table.setTableName(tableName);
		table.setUk("");
		int i=0;
		for(Menu m:this.menus.values()){
			Row r=m.toRow();
			table.put(i++, r);
		}
		return table;
	}
	
	public String toString(){
		StringBuffer buff=new StringBuffer();
		for(Menu menu:menus.values()){
			buff.append(menu.toString());
		}
		return buff.toString();
	}

	/**
	 * Returns the map's live values view, so later adds, removes and sorts show through it.
	 */
	public Collection<Menu> getList(){
		return menus.values();
	}
}
