package javax.microedition.lcdui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import javax.microedition.midlet.MIDlet;

/**
 * A part of a Form, shown by an Android view of its own.
 */
public abstract class Item {
	protected final String label;
	/** The form that holds this item, set when it is appended or inserted. */
	Form form;

	protected Item(String label) {
		this.label = label;
	}

	/** The view that shows this item in its form. */
	public abstract View getView();

	/** Called when the item is added to a form; parent is the layout its view goes in. */
	public void init(MIDlet midlet, ViewGroup parent) {
	}

	/** Releases what the item holds beyond its view. */
	public void dispose() {
	}

	/** A vertical layout holding the label, when there is one, for the item's other views. */
	protected LinearLayout createLabelledLayout() {
		LinearLayout view = new LinearLayout(MIDlet.DEFAULT_ACTIVITY);
		view.setOrientation(LinearLayout.VERTICAL);
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		if (label != null && label.length() > 0) {
			TextView labelView = new TextView(MIDlet.DEFAULT_ACTIVITY);
			labelView.setText(label);
			MIDlet.DEFAULT_TOOLKIT.setDefaultTypeface(labelView);
			view.addView(labelView);
		}
		return view;
	}
}
