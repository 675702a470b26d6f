/*
 * Robolectric test of ElistViewAdapter, which shows a start and an end time as two groups of an
 * ExpandableListView. It checks that the date and time pickers in an open group's child rewrite
 * that group's time in both the adapter and the array SerializableTool reads back. Both groups are
 * opened, so the screen must be tall enough to lay out all four rows.
 */
package com.quaridex.litetunestree;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.DatePicker;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.TimePicker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

import standin.Host;

@RunWith(RobolectricTestRunner.class)
public class TimeListTest {

	/** A screen tall enough to show both groups open. */
	@Test
	@Config(qualifiers = "h3000dp")
	public void pickerChangesRewriteTheExpandedGroupAndAreSaved() {
		// The app's data folder, as the device would have it, with nothing saved yet.
		File data = new File("/data/data/com.quaridex.litetunestree");
		data.mkdirs();
		// Removes any earlier save so that readObject can only return what this test's picker
		// changes write.
		new File(data, "seriali.txt").delete();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ExpandableListView list = new ExpandableListView(activity);
		ElistViewAdapter adapter = new ElistViewAdapter(activity, "2026-1-1 8:0", "2026-1-1 9:0");
		list.setAdapter(adapter);
		activity.setContentView(list);

		// Group 1 is "Ends"; with only it open, rows are group 0, group 1 and its child, so
		// getChildAt(1) is the Ends header.
		list.expandGroup(1);
		// waitFor runs the main looper, which the list needs before it lays out the child and its
		// pickers.
		Host.waitFor("the group and its pickers", 2000, () -> list.findViewById(R.id.time_pick) != null);
		TextView groupTime = (TextView) list.getChildAt(1).findViewById(R.id.timeview);
		assertEquals("Ends", ((TextView) list.getChildAt(1).findViewById(R.id.start_group)).getText());
		assertEquals("2026-1-1 9:0", groupTime.getText());

		((DatePicker) list.findViewById(R.id.date_pick)).updateDate(2027, 2, 4);
		((TimePicker) list.findViewById(R.id.time_pick)).setHour(7);
		((TimePicker) list.findViewById(R.id.time_pick)).setMinute(5);
		// DatePicker months are zero-based, so month 2 gives "3"; hour and minute are not padded,
		// giving "7:5".
		String[] expected = { "2026-1-1 8:0", "2027-3-4 7:5" };
		assertArrayEquals(expected, adapter.getGroupTime());
		assertArrayEquals(expected, new SerializableTool().readObject());

		// The header text is checked only after notifyDataSetChanged and looper runs that let the
		// list rebind it.
		adapter.notifyDataSetChanged();
		Host.waitFor("the group to show its new time", 2000, () -> "2027-3-4 7:5".equals(
				((TextView) list.getChildAt(1).findViewById(R.id.timeview)).getText().toString()));

		// With both groups open, the Starts pickers rewrite the Starts time.
		list.expandGroup(0);
		// Four rows means both headers and both children, so row 1 is now the Starts child.
		Host.waitFor("both groups open", 2000, () -> list.getChildCount() == 4);
		((DatePicker) list.getChildAt(1).findViewById(R.id.date_pick)).updateDate(2026, 0, 2);
		((TimePicker) list.getChildAt(1).findViewById(R.id.time_pick)).setHour(6);
		((TimePicker) list.getChildAt(1).findViewById(R.id.time_pick)).setMinute(0);
		expected[0] = "2026-1-2 6:0";
		assertArrayEquals(expected, adapter.getGroupTime());
		// Leaves no saved file behind for other tests in the same JVM.
		new File(data, "seriali.txt").delete();
		data.delete();
	}
}
