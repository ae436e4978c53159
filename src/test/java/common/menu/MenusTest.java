/*
 * Builds menu XML with a small helper and checks, on a two-level tree, finding, reordering within
 * a group, printing and table output, then the pruning that reset does against a map of authorised
 * function ids.
 */
package common.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;

public class MenusTest {

	/**
	 * Every menu gets order 0, func_url '/' plus its id and an empty func_desc; a null children
	 * string gives a self-closing element, any other string is nested inside.
	 */
	private static String menu(String id, String name, String parent, String func, String children) {
		String attrs = "<menu id='" + id + "' name='" + name + "' order='0' parent_id='" + parent + "' func_id='" + func
				+ "' func_url='/" + id + "' func_desc=''";
		return children == null ? attrs + "/>" : attrs + ">" + children + "</menu>";
	}

	private static List<String> ids(Menus menus) {
		List<String> ids = new ArrayList<String>();
		for (Menu m : menus.getList()) {
			ids.add(m.getMenuId());
		}
		return ids;
	}

	@Test
	public void loadFindAndMove() {
		Menus root = new Menus();
		assertTrue(root.load(menu("1", "系统", "", "", menu("11", "用户", "", "F11", null) + menu("12", "角色", "", "F12", null)
				+ menu("13", "日志", "", "F13", null)) + menu("2", "报表", "", "F2", null)));
		Menu role = root.find("12");
		// The children here carry an empty parent_id, yet the parent name comes out as the
		// enclosing menu's, so parentage follows the XML nesting.
		assertEquals("系统", role.getParentName());
		Menus group = root.get("1").getSubMenus();

		assertTrue(role.moveUp());
		assertEquals("[12, 11, 13]", ids(group).toString());
		assertFalse(role.moveUp());
		assertTrue(role.moveDown());
		assertEquals("[11, 12, 13]", ids(group).toString());
		root.find("13").moveBefore("11");
		assertEquals("[13, 11, 12]", ids(group).toString());
		root.find("13").moveAfter("11");
		assertEquals("[11, 13, 12]", ids(group).toString());
		// With null as target, 11 moves to the end of its group: [11, 13, 12] becomes [13, 12,
		// 11].
		root.find("11").moveAfter(null);
		assertEquals("[13, 12, 11]", ids(group).toString());
		assertFalse(root.find("11").moveDown());

		assertTrue(root.toString().startsWith("<menu id='1' name='系统' type='popup' parent_id='' order='0' "));
		// A printed child sits on a new tab-indented line with parent_id filled from its enclosing
		// menu; groups print as popup, leaves as button.
		assertTrue(root.toString().contains("\n\t<menu id='13' name='日志' type='button' parent_id='1' order='0' func_id='F13'"));
		assertEquals("报表", root.toTable("menus").get(1).get("menu_name"));
		Menu help = new Menu("3", "帮助", 9, null, root);
		help.addSubMenu(new Menu("31", "关于", 0, "3", root));
		root.addMenu(help);
		assertTrue(root.toString().contains("<menu id='3' name='帮助' type='popup' parent_id='' order='9' func_id='' func_url='' func_desc=''>"));
		// Unclosed XML makes load return false.
		assertFalse(root.load("<menu id='x'"));
	}

	@Test
	public void resetKeepsAuthorisedFunctionsAndDropsEmptiedGroups() {
		Menus root = new Menus();
		// children first, so that update leaves every menu at the top until reset places it
		assertTrue(root.update(menu("11", "用户", "1", "F11", null) + menu("12", "角色", "1", "F12", null)
				+ menu("21", "日报", "2", "F21", null) + menu("1", "系统", "", "", null) + menu("2", "报表", "", "", null)));
		assertEquals(5, root.size());
		HashMap<String, Object> authorised = new HashMap<String, Object>();
		authorised.put("F11", null);
		root.reset(authorised, 2);

		// Group 2 is dropped because its only child's function is not authorised, and 12 goes for
		// the same reason, leaving group 1 with 11 alone.
		assertEquals("[1]", ids(root).toString());
		assertEquals("[11]", ids(root.get("1").getSubMenus()).toString());
		assertNull(root.find("12"));
		assertEquals(1, root.toTable("menus").size());

		Menus loaded = new Menus();
		assertTrue(loaded.load(menu("1", "系统", "", "", menu("11", "用户", "", "F11", null) + menu("12", "角色", "", "F12", null))));
		// The same pruning applies to a tree built by load.
		loaded.reset(authorised, 2);
		assertEquals("[11]", ids(loaded.get("1").getSubMenus()).toString());
	}
}
