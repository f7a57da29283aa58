/*
 * Shows a multiple-choice list as a title TextView above a ListView whose rows are CheckBox
 * widgets. The adapter holds the CheckBox objects themselves and hands them back as row views, so
 * checked state lives in the widgets, and every query reads it back through the adapter.
 * numOfItems counts elements alongside the adapter; insert, delete and deleteAll each update both
 * and then notify the list. Image and font arguments are accepted but not stored.
 */
package com.tordetix.android.lcdui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Objects;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class CheckBoxGroup extends GroupItem
{

	private LinearLayout view;
	private int fitPolicy;
	private MIDlet midlet;
	private int numOfItems = 0;
	private int highlightedItemIndex = -1;
	private TextView titleView;

	private ListView listView;
	/**
	 * getView ignores convertView and returns the stored CheckBox, so each row is always the same
	 * widget instance and keeps its checked state across redraws; this override never inflates the
	 * layout resource.
	 */
	private ArrayAdapterEx<CheckBox> checkBoxAdpt = 
			new ArrayAdapterEx<CheckBox>(MIDlet.DEFAULT_ACTIVITY, 
					MIDlet.DEFAULT_TOOLKIT.getResourceId("layout.textviewcontent")) {
		@Override
		public final View getView(final int position, final View convertView, final ViewGroup parent) {

			return this.getItem(position);
		}

	};
	
	public CheckBoxGroup(String label) 
	{
		super(label);
		// Widgets are built with DEFAULT_ACTIVITY as their context, so the view exists before init
		// supplies a midlet.
		listView = new ListView(MIDlet.DEFAULT_ACTIVITY);
		listView.setAdapter(checkBoxAdpt);
		titleView = new TextView(MIDlet.DEFAULT_ACTIVITY);
		MIDlet.DEFAULT_TOOLKIT.setDefaultTypeface(titleView);
		view = new LinearLayout(MIDlet.DEFAULT_ACTIVITY);
		view.setOrientation(LinearLayout.VERTICAL);
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		titleView.setText(label);
		view.addView(titleView);
		view.addView(listView);
	}

	public CheckBoxGroup(String label, String[] stringElements, Image[] imageElements) 
	{
		this(label);

		// A non-null imageElements must be at least as long as stringElements, otherwise indexing
		// throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < stringElements.length; ++i)
		{
			if (imageElements == null)
			{
				append(stringElements[i], null);
			}
			else
			{
				append(stringElements[i], imageElements[i]);
			}
		}
	}

	@Override
	public int append(String stringPart, Image imagePart)
	{
		insert(numOfItems, stringPart, imagePart);
		// insert has already incremented numOfItems, so the new element's index is one less; with
		// 3 items, append inserts at 3 and returns 3.
		return numOfItems - 1;
	}

	@Override
	public void insert(int elementNum, String stringPart, Image imagePart)
	{
		// elementNum equal to the count appends at the end; with 2 items the valid positions are 0
		// to 2.
		if ((elementNum < 0) || (elementNum > numOfItems))
		{
			throw new IndexOutOfBoundsException();
		}

		// Checked before the CheckBox is built, so a null label adds nothing and leaves the count
		// unchanged.
		Objects.requireNonNull(stringPart);

		CheckBox checkBox = new CheckBox(MIDlet.DEFAULT_ACTIVITY);
		checkBox.setText(stringPart);
		checkBoxAdpt.insert(checkBox, elementNum);
		numOfItems++;
		checkBoxAdpt.notifyDataSetChanged();
	}

	@Override
	public void delete(int elementNum)
	{
		// There is no range check: an out-of-range getItem throws from the adapter's list before
		// numOfItems is decremented.
		checkBoxAdpt.remove(checkBoxAdpt.getItem(elementNum));
		numOfItems--;
		checkBoxAdpt.notifyDataSetChanged();
	}

	@Override
	public void deleteAll()
	{
		numOfItems = 0;
		highlightedItemIndex = -1;
		checkBoxAdpt.clear();
		checkBoxAdpt.notifyDataSetChanged();
	}

	@Override
	public Image getImage(int elementNum)
	{
		return null;
	}

	@Override
	public String getString(int elementNum)
	{
		return checkBoxAdpt.getItem(elementNum).getText().toString();
	}

	@Override
	public void set(int elementNum, String stringPart, Image imagePart)
	{
		checkBoxAdpt.getItem(elementNum).setText( stringPart );
	}

	@Override
	public boolean isSelected(int elementNum)
	{
		return checkBoxAdpt.getItem(elementNum).isChecked();
	}

	@Override
	public int size()
	{
		// Reads the adapter count rather than numOfItems; the two agree as long as only these
		// methods change the adapter.
		return checkBoxAdpt.getCount();
	}

	@Override
	public int getSelectedIndex()
	{
		// Returns the lowest checked index, or -1 when none is checked; with boxes 1 and 3 checked
		// it returns 1.
		for (int i = 0; i < numOfItems; i++)
		{
			if (checkBoxAdpt.getItem(i).isChecked())
			{
				return i;
			}
		}
		return -1;
	}

	@Override
	public int getSelectedFlags(boolean[] selectedArray_return)
	{
		Objects.requireNonNull(selectedArray_return);
		if (selectedArray_return.length < numOfItems)
		{
			throw new IllegalArgumentException();
		}

		int i;
		int numSelected = 0;
		// Fills the whole array and sets slots past numOfItems to false; a 5-slot array over 3
		// items [T,F,T] becomes [T,F,T,F,F] and returns 2.
		for (i = 0; i < selectedArray_return.length; i++)
		{
			selectedArray_return[i] = (i < numOfItems) ? checkBoxAdpt.getItem(i).isChecked() : false;
			numSelected += selectedArray_return[i] ? 1 : 0;
		}

		return numSelected;
	}

	@Override
	public void setSelectedIndex(int elementNum, boolean selected)
	{
		checkBoxAdpt.getItem(elementNum).setChecked( selected );
	}

	@Override
	public void setSelectedFlags(boolean[] selectedArray)
	{
		Objects.requireNonNull(selectedArray);
		if (selectedArray.length < numOfItems)
		{
			throw new NullPointerException();
		}
		if (numOfItems == 0)
		{
			return;
		}

		// Only support single selection from the array: the first flagged item, else the first item.
		int selectedIndex = -1;
		// Boxes are only ever checked here, never cleared, so boxes checked earlier stay checked;
		// flags [F,T,T] check box 1 only.
		for (int i = 0; i < numOfItems; i++)
		{
			if (selectedArray[i])
			{
				selectedIndex = i;
				setSelectedIndex(i, true);
				break;
			}
		}

		if (selectedIndex == -1)
		{
			// With no flag set, box 0 is checked.
			setSelectedIndex(0, true);
		}
	}

	@Override
	public void setFitPolicy(int fitPolicy)
	{
		this.fitPolicy = fitPolicy;
	}

	@Override
	public int getFitPolicy()
	{
		return fitPolicy;
	}

	@Override
	public void setFont(int elementNum, Font font)
	{
	}

	@Override
	public Font getFont(int elementNum)
	{
		return null;
	}

	@Override
	public void dispose() 
	{

	}

	@Override
	public View getView() {
		return view;
	}

	@Override
	public void init(MIDlet midlet, ViewGroup parent)
	{
		this.midlet = midlet;
	}

}
