package javax.microedition.lcdui;

import android.view.View;
import android.view.ViewGroup;

import com.tordetix.android.Platform;
import com.tordetix.android.lcdui.CheckBoxGroup;
import com.tordetix.android.lcdui.GroupItem;
import com.tordetix.android.lcdui.RadioBoxGroup;

import javax.microedition.midlet.MIDlet;

/**
 * A choice item: check boxes for MULTIPLE, radio buttons for any other type. The group that
 * shows them answers the calls.
 */
public class ChoiceGroup extends Item {
	public static final int EXCLUSIVE = 1;
	public static final int MULTIPLE = 2;

	private final GroupItem group;

	/** imageElements may be null; else it has an image (or null) for each element. */
	public ChoiceGroup(String label, int choiceType, String[] stringElements, Image[] imageElements) {
		super(label);
		if (choiceType == MULTIPLE) {
			group = new CheckBoxGroup(label, stringElements, imageElements);
		} else {
			group = new RadioBoxGroup(label, stringElements, imageElements);
		}
	}

	public int size() {
		return group.size();
	}

	public int getSelectedFlags(boolean[] selectedArray_return) {
		return group.getSelectedFlags(selectedArray_return);
	}

	/**
	 * The views change on the UI thread, from a copy of the flags.
	 */
	public void setSelectedFlags(boolean[] selectedArray) {
		final boolean[] flags = selectedArray.clone();
		Platform.invoke(new Runnable() {
			public void run() {
				group.setSelectedFlags(flags);
			}
		});
	}

	@Override
	public View getView() {
		return group.getView();
	}

	@Override
	public void init(MIDlet midlet, ViewGroup parent) {
		group.init(midlet, parent);
	}

	@Override
	public void dispose() {
		group.dispose();
	}
}
