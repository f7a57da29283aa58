/*
 * Builds RadioBoxGroup and CheckBoxGroup items and ticks their widgets with performClick. The
 * tests check that ticks, getSelectedIndex, isSelected and the flag arrays agree in both
 * directions, including after inserts, deletes and appends. box() finds the widget for element i
 * either as a direct child of the item view's second child or, when that child is a ListView, as
 * the row its adapter builds. The last test lays out a whole Form made through FormCallback and
 * scrolls it, to show that every row of a multiple choice list is laid out and can be ticked.
 */
package com.tordetix.android.lcdui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.ScrollView;

import com.tordetix.android.Activity.FormCallback;
import com.tordetix.android.Activity.GameRun;
import com.tordetix.android.Activity.GameTestRunner;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.TextField;

import org.junit.Test;
import org.junit.runner.RunWith;

/** Exclusive and multiple choice items as a user ticks them. */
@RunWith(GameTestRunner.class)
public class ChoiceItemsTest {
	private static final String[] ABC = { "a", "b", "c" };

	@Test
	public void ticksShowInSelectionAndSelectionShowsTicks() {
		GameRun.start();
		RadioBoxGroup r = new RadioBoxGroup("One", ABC, null);
		assertTrue(box(r, 0).isChecked() && r.isSelected(0));
		box(r, 2).performClick();
		assertEquals(2, r.getSelectedIndex());
		assertTrue(r.isSelected(2));
		assertFalse(r.isSelected(0));
		boolean[] flags = new boolean[3];
		// Fills flags and returns how many are ticked, here 1.
		assertEquals(1, r.getSelectedFlags(flags));
		assertArrayEquals(new boolean[] { false, false, true }, flags);
		r.setSelectedFlags(new boolean[] { false, true, false });
		assertTrue(box(r, 1).isChecked() && !box(r, 2).isChecked());
		r.setSelectedIndex(0, true);
		assertTrue(box(r, 0).isChecked() && !box(r, 1).isChecked());

		CheckBoxGroup c = new CheckBoxGroup("Many", ABC, null);
		assertEquals(-1, c.getSelectedIndex());
		box(c, 2).performClick();
		box(c, 1).performClick();
		// With elements 1 and 2 ticked, the group reports 1.
		assertEquals(1, c.getSelectedIndex());
		assertTrue(c.isSelected(2));
		assertFalse(c.isSelected(0));
		flags = new boolean[] { true, true, true, true };
		// Entries past the group's three elements are set false, so the fourth true becomes false.
		// The return value 2 counts the ticked elements.
		assertEquals(2, c.getSelectedFlags(flags));
		assertArrayEquals(new boolean[] { false, true, true, false }, flags);
		c.setSelectedIndex(1, false);
		assertFalse(box(c, 1).isChecked());
		c.setSelectedFlags(new boolean[] { true, false, true });
		assertTrue(box(c, 0).isChecked() && box(c, 2).isChecked());
	}

	@Test
	public void radioSelectionFollowsPositionsAfterEdits() {
		GameRun.start();
		RadioBoxGroup r = new RadioBoxGroup("One", ABC, null);
		// After the delete and the append the elements are b, c, d. The selection then follows
		// these new positions.
		r.delete(0);
		r.append("d", null);
		box(r, 1).performClick();
		assertEquals(1, r.getSelectedIndex());
		box(r, 2).performClick();
		assertTrue(r.isSelected(2) && !r.isSelected(1));
		boolean[] flags = { true, true, true };
		assertEquals(1, r.getSelectedFlags(flags));
		assertArrayEquals(new boolean[] { false, false, true }, flags);
		r.setSelectedFlags(new boolean[] { true, false, false });
		assertTrue(box(r, 0).isChecked() && r.getSelectedIndex() == 0);
		r.deleteAll();
		// An emptied group reports 0 ticked and clears every flag it is given.
		assertEquals(0, r.getSelectedFlags(flags));
		assertArrayEquals(new boolean[3], flags);
	}

	@Test
	public void editingElementsAndIndexErrors() {
		GameRun.start();
		GroupItem[] groups = { new RadioBoxGroup("One", new String[] { "a", "c" }, null),
				new CheckBoxGroup("Many", new String[] { "a", "c" }, null) };
		for (GroupItem g : groups) {
			// Starting from a, c: the insert gives a b c, the append returns index 3, set renames
			// element 0 to A, and delete(3) leaves A b c.
			g.insert(1, "b", null);
			assertEquals(3, g.append("d", null));
			g.set(0, "A", null);
			g.delete(3);
			assertEquals(3, g.size());
			assertEquals("A b c", g.getString(0) + " " + g.getString(1) + " " + g.getString(2));
			// Index 4 is past the end of a three-element group.
			assertThrows(IndexOutOfBoundsException.class, () -> g.insert(4, "x", null));
			assertThrows(IndexOutOfBoundsException.class, () -> g.insert(-1, "x", null));
			assertThrows(NullPointerException.class, () -> g.insert(0, null, null));
			g.deleteAll();
			assertEquals(0, g.size());
			// After deleteAll, an append lands at index 0.
			assertEquals(0, g.append("z", null));
			assertEquals("z", g.getString(0));
		}
		CheckBoxGroup c = (CheckBoxGroup) groups[1];
		// The group now holds one element, so index 1 is out of range.
		assertThrows(IndexOutOfBoundsException.class, () -> c.delete(1));
		// A flag array shorter than the group is an IllegalArgumentException for the getter, but a
		// NullPointerException for the setter.
		assertThrows(IllegalArgumentException.class, () -> c.getSelectedFlags(new boolean[0]));
		assertThrows(NullPointerException.class, () -> c.setSelectedFlags(new boolean[0]));
		// No flag set: the first element is ticked.
		c.setSelectedFlags(new boolean[] { false });
		assertTrue(c.isSelected(0));
	}

	@Test
	public void everyRowOfAManyChoiceGroupShowsOnALongForm() {
		GameRun.start();
		String[] perks = { "Maps", "Keys", "Scrolls", "Pets", "Friends" };
		// Six text fields come first, so the choice group is item 6 of the form.
		Form f = FormCallback.Form_Create("Hero Setup");
		for (String name : new String[] { "Name", "Title", "Motto", "Home", "Clan", "Oath" }) {
			FormCallback.Form_AppendTextField(f, name, null, 12, TextField.ANY);
		}
		FormCallback.Form_AppendChoiceGroup(f, "Perks", ChoiceGroup.MULTIPLE, perks);
		FormCallback.Form_AddCommand(f, "OK", 4, 1);
		FormCallback.Form_AddCommand(f, "Back", Command.BACK, 1);
		FormCallback.Form_Show(f);
		// Runs pending main-thread work so the form is laid out before it is measured.
		GameRun.idle();
		Item group = f.get(6);
		// The ListView is the item view's second child, and the form's ScrollView sits three
		// parents above it.
		ListView list = (ListView) ((ViewGroup) group.getView()).getChildAt(1);
		ScrollView scroll = (ScrollView) list.getParent().getParent().getParent();
		// The form is taller than the screen; every row of the list is laid out within it.
		assertTrue(scroll.getChildAt(0).getHeight() > scroll.getHeight());
		// All five rows are children of the list, not only those a screen could hold.
		assertEquals(perks.length, list.getChildCount());
		for (int i = 0; i < perks.length; i++) {
			View row = box(group, i);
			// The row view box() gets from the adapter must be the one placed in the list, shown,
			// and inside the list's height.
			assertTrue(perks[i], row.getParent() == list && row.isShown()
					&& row.getBottom() <= list.getHeight());
		}
		// The form scrolls to the last row, which the user ticks.
		scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
		// Lets the scroll and any re-layout finish before the last row is checked.
		GameRun.idle();
		CompoundButton last = box(group, 4);
		// True only if some part of the last row is on screen after scrolling.
		assertTrue(last.getGlobalVisibleRect(new Rect()));
		last.performClick();
		// One flag per element: only the fifth row is ticked.
		assertArrayEquals(new boolean[] { false, false, false, false, true },
				FormCallback.Form_GetChoiceSelection(f, 6));
	}

	/** The widget the user ticks: a radio button, or the check box a list row shows. */
	private static CompoundButton box(Item g, int i) {
		ViewGroup list = (ViewGroup) ((ViewGroup) g.getView()).getChildAt(1);
		if (list instanceof ListView) {
			// Passing no view to reuse lets the adapter give the row view for element i.
			return (CompoundButton) ((ListView) list).getAdapter().getView(i, null, list);
		}
		return (CompoundButton) list.getChildAt(i);
	}
}
