/*
 * Abstract base for items that list choices, each element a string with an optional image,
 * following MIDP's Choice. ChoiceGroup builds a check-box subclass for MULTIPLE or a radio
 * subclass otherwise, and forwards its calls to it.
 */
package com.tordetix.android.lcdui;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;

/**
 * An item that shows a list of choices, as MIDP's Choice describes them.
 */
public abstract class GroupItem extends Item {

	protected GroupItem(String label) {
		// The label goes to Item; ChoiceGroup passes its own label here as well.
		super(label);
	}

	public abstract int append(String stringPart, Image imagePart);

	public abstract void insert(int elementNum, String stringPart, Image imagePart);

	public abstract void delete(int elementNum);

	public abstract void deleteAll();

	public abstract Image getImage(int elementNum);

	public abstract String getString(int elementNum);

	public abstract void set(int elementNum, String stringPart, Image imagePart);

	public abstract boolean isSelected(int elementNum);

	public abstract int size();

	public abstract int getSelectedIndex();

	/**
	 * As in MIDP's Choice, this fills the array with each element's selected state and returns how
	 * many are selected.
	 */
	public abstract int getSelectedFlags(boolean[] selectedArray_return);

	public abstract void setSelectedIndex(int elementNum, boolean selected);

	public abstract void setSelectedFlags(boolean[] selectedArray);

	public abstract void setFitPolicy(int fitPolicy);

	public abstract int getFitPolicy();

	public abstract void setFont(int elementNum, Font font);

	public abstract Font getFont(int elementNum);
}
