/*
 * Checks two behaviours. Trees.load groups records level by level by the named fields and reports
 * each group to a callback. Data.doRowSpan writes the run length of equal keys into a named int
 * field.
 */
package com.eltato.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class TreesDataTest {

	static class Rec implements Serializable {
		private static final long serialVersionUID = 1L;
		String area;
		String station;
		/**
		 * The field that doRowSpan fills, named by the string "rowSpan".
		 */
		int rowSpan;

		Rec(String area, String station) {
			this.area = area;
			this.station = station;
		}
	}

	@Test
	public void treesGroupRecordsByFieldsAndCopyParentValues() throws Exception {
		Rec east1 = new Rec("east", "A");
		List<Rec> data = Arrays.asList(east1, new Rec("east", "B"), new Rec("west", "C"));
		List<String> appended = new ArrayList<String>();
		// A null parent marks the top level of the tree.
		Trees<Rec> trees = new Trees<Rec>(null);
		trees.load(data, (level, field, value, parent, current) -> appended
				.add(level + ":" + field + "=" + value + (parent == null ? "" : "<" + parent.getValue().area)), "area", "station");

		// Groups appear in data order, and each group's children follow it before the next group.
		// The parent's area is visible from the first level down.
		assertEquals(Arrays.asList("0:area=east", "1:station=A<east", "1:station=B<east", "0:area=west", "1:station=C<west"),
				appended);
		Tree<Rec> east = trees.getTreeList().get("east");
		assertEquals(Arrays.asList("A", "B"), new ArrayList<Object>(east.getChildren().getTreeList().keySet()));
		assertSame(east, east.getChildren().getParent());
		// The leaf holds the original record.
		assertSame(east1, east.getChildren().getTreeList().get("A").getValue());
		// The group node holds a different object, but it still carries the grouping value "east".
		assertNotSame(east1, east.getValue());
		assertEquals("east", east.getValue().area);
	}

	@Test
	public void rowSpanCountsRunsOfEqualKeys() throws Exception {
		List<Rec> rows = Arrays.asList(new Rec("A", "x"), new Rec("A", "x"), new Rec("B", "x"), new Rec("B", "y"));
		Data.doRowSpan(rows, "rowSpan", "area");
		// Sorted by area alone, A,A gives 2,0 and B,B gives 2,0: the first row of each run holds
		// its length and the rest hold 0.
		assertArrayEquals(new int[] { 2, 0, 2, 0 }, rows.stream().mapToInt(r -> r.rowSpan).toArray());
		Data.doRowSpan(rows, "rowSpan", "area", "station");
		// With station added, (B,x) and (B,y) no longer match, so the B run splits into 1,1.
		assertArrayEquals(new int[] { 2, 0, 1, 1 }, rows.stream().mapToInt(r -> r.rowSpan).toArray());
	}
}
