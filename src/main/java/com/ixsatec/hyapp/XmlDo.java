/*
 * Reads and edits XML text by plain string searching, with no parser. Each method walks the tags
 * from left to right and cuts consumed text off the front of the working string. The GetItem
 * overloads read element values: one fills a map, one stores a single tag and its value in an
 * ItemMap and returns the remaining text, and one returns only the value. SetItem copies the text
 * up to a named element and replaces its content, or appends a new element when the name is not
 * found.
 */
package com.ixsatec.hyapp;

import java.util.Map;

public class XmlDo {
	public static String GetItem(String xml, String word, Map<String, String> map) {
		while (xml.indexOf("<") >= 0) {
			
			/*如果找的到xml取节点名*/
			String lab = xml.substring(xml.indexOf("<") + 1);

			/*如果是搜索标记已在xml结束标记处，就是说指定标记的父级*/
			while (lab.substring(0, 1) == "\\") {
				lab = lab.substring(lab.indexOf("<") + 1);
			}
			/*如果搜索父级取节点名*/
			lab = lab.substring(0, lab.indexOf(">"));
			/*从xml开头下到此节点*/
			String val = "";

			// Drops everything through the opening tag, so xml now starts at the element's
			// content.
			xml = xml.substring(xml.indexOf("<" + lab + ">") + lab.length() + 2);

			/*如果是属性标记取节点名*/
			if (lab.indexOf(" ") > 0)
				lab = lab.substring(0, lab.indexOf(" "));

			/*判断xml标记*/
			if (word == "" || lab.compareToIgnoreCase(word) == 0) {
				// A tag ending in '/' closes itself and has no content.
				if (lab.indexOf('/') == lab.length() - 1)
					val = "";
				else
					val = xml.substring(0, xml.indexOf("</" + lab + ">"));

				if (word != "" && val.indexOf("<") >= 0) {
					// Content that holds further tags is searched again with an empty word, so its
					// children go into the map under their own names instead of the parent's name.
					GetItem(val, "", map);

				} else {
					map.put(lab, val);
				}

				/*删除已使用的xml内容，自闭合标记已删除*/
				if (lab.indexOf('/') != lab.length() - 1)
					xml = xml.substring(xml.indexOf("</" + lab + ">") + lab.length() + 3);
				if (word != "")/*取指定标记*/{
					return xml;
				}

			}

		}
		return "";
	}

	public static String GetItem(String xml, String word, ItemMap item) {
		while (xml.indexOf("<") >= 0) {
			
			/*如果找到xml取节点名*/
			String lab = xml.substring(xml.indexOf("<") + 1);

			/*如果是搜索标记已在xml结束标记处，就是说指定标记的父级*/
			while (lab.substring(0, 1) == "\\") {
				lab = lab.substring(lab.indexOf("<") + 1);
			}
			/*如果搜索父级取节点名*/
			lab = lab.substring(0, lab.indexOf(">"));
			/*从xml开头下到此节点*/
			String val = "";
			xml = xml.substring(xml.indexOf("<" + lab + ">") + lab.length() + 2);

			/*如果是属性标记取节点名*/
			if (lab.indexOf(" ") > 0)
				lab = lab.substring(0, lab.indexOf(" "));

			/*判断xml标记*/
			if (word == "" || lab.compareToIgnoreCase(word) == 0) {
				if (lab.indexOf('/') == lab.length() - 1)
					val = "";
				else
					val = xml.substring(0, xml.indexOf("</" + lab + ">"));

				item.lab = lab;
				item.val = val;

				/*删除已使用的xml内容，自闭合标记已删除*/
				if (lab.indexOf('/') != lab.length() - 1)
					xml = xml.substring(xml.indexOf("</" + item.lab + ">") + item.lab.length() + 3);
				// Returns the text after the matched element, so a caller can pass it back in to
				// read the next match.
				return xml;
			}

		}
		item.lab = "";
		item.val = "";
		return "";
	}

	public static String GetItem(String xml, String word) {
		ItemMap item = new ItemMap();
		GetItem(xml, word, item);
		// Returns "" when no element matches, because the ItemMap overload then clears val.
		return item.val;
	}

	public static String SetItem(String xml, String word, String value) {
		String rxml = "";
		while (xml.indexOf("<") >= 0) {
			
			/*如果找到xml取节点名*/
			String lab = xml.substring(xml.indexOf("<") + 1);

			/*如果是搜索标记已在xml结束标记处，就是说指定标记的父级*/
			while (lab.substring(0, 1) == "\\") {
				lab = lab.substring(lab.indexOf("<") + 1);
			}
			/*如果搜索父级取节点名*/
			lab = lab.substring(0, lab.indexOf(">"));
			/*从xml开头下到此节点并保存*/
			rxml += xml.substring(0, xml.indexOf("<" + lab + ">") + lab.length() + 2);

			/*删除已使用的xml内容*/
			xml = xml.substring(xml.indexOf("<" + lab + ">") + lab.length() + 2);

			/*如果是属性标记取节点名*/
			if (lab.indexOf(" ") > 0)
				lab = lab.substring(0, lab.indexOf(" "));

			if (lab.compareToIgnoreCase(word) == 0) {
				// Keeps the original closing tag and everything after it, so only the content is
				// replaced: "<a>1</a><b/>" with word "a" and value "2" gives "<a>2</a><b/>".
				rxml += value + xml.substring(xml.indexOf("</" + lab + ">"));
				return rxml;
			}
		}

		// Reached only when no tag matched word; the new element is appended after the text
		// collected so far.
		rxml += "<" + word + ">" + value + "</" + word + ">";
		return rxml;
	}
}
