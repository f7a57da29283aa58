/*
 * Builds its whole view once in the constructor: Item's labelled layout with a text view below it
 * in the default typeface.
 */
package javax.microedition.lcdui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import javax.microedition.midlet.MIDlet;

/**
 * A label above a read-only text.
 */
public class StringItem extends Item {
	private final LinearLayout view;

	public StringItem(String label, String text) {
		super(label);
		view = createLabelledLayout();
		TextView textView = new TextView(MIDlet.DEFAULT_ACTIVITY);
		textView.setText(text);
		MIDlet.DEFAULT_TOOLKIT.setDefaultTypeface(textView);
		view.addView(textView);
	}

	/**
	 * Always the same layout, so a form that shows its items again moves this one view rather than
	 * making a new one.
	 */
	@Override
	public View getView() {
		return view;
	}
}
