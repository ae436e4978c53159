/*
 * Drives PscxActivity, opened from the pscx tile, against the local StubServer. An empty ydh field
 * is refused before any request. A known number fills pslist and adds one history entry. An
 * unknown number leaves the history as it was, and tapping the stored entry puts its number back
 * in ydh. Replies arrive asynchronously, so each check waits in Stand.waitFor, which idles the
 * main looper until the condition holds.
 */
package com.ixsatec.hyapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DeliveryTest {

	@Test
	public void deliveryQueryListsRowsAndKeepsHistory() throws Exception {
		Stand.start();
		MainActivity1 home = Robolectric.buildActivity(MainActivity1.class).setup().get();
		home.findViewById(R.id.pscx).performClick();
		PscxActivity screen = Robolectric.buildActivity(PscxActivity.class, shadowOf(home).getNextStartedActivity())
				.setup().get();
		EditText ydh = (EditText) screen.findViewById(R.id.ydh);

		screen.findViewById(R.id.pscxbutton).performClick();
		assertEquals("请输入运单号!", ShadowToast.getTextOfLatestToast());
		// No CustomProgressDialog was shown, so the empty-field check happens before any request
		// starts.
		assertFalse(Stand.requested());

		ydh.setText("123456789012345678");
		screen.findViewById(R.id.pscxbutton).performClick();
		ListView rows = (ListView) screen.findViewById(R.id.pslist);
		Stand.waitFor(() -> rows.getAdapter() != null);
		assertEquals(2, rows.getAdapter().getCount());
		// populateItems makes the ListView create its row views, so getChildAt(0) returns a row
		// instead of null.
		shadowOf(rows).populateItems();
		assertEquals("皖A12345", ((TextView) rows.getChildAt(0).findViewById(R.id.cph)).getText().toString());
		ListView history = (ListView) screen.findViewById(R.id.pscxhis);
		assertEquals(1, history.getAdapter().getCount());

		ydh.setText("000000000000000000");
		screen.findViewById(R.id.pscxbutton).performClick();
		Stand.waitFor(() -> "未查询出配送信息，请确认运单号是否正确".equals(ShadowToast.getTextOfLatestToast()));
		// The count is still one, so the failed query must not be added to pscxhis.
		assertEquals(1, history.getAdapter().getCount());
		shadowOf(history).performItemClick(0);
		assertEquals("123456789012345678", ydh.getText().toString());
	}
}
