package com.tordetix.android.lcdui;

import android.content.Context;
import android.widget.ArrayAdapter;

/**
 * An ArrayAdapter that starts empty; subclasses make the row views.
 */
public class ArrayAdapterEx<T> extends ArrayAdapter<T> {

	public ArrayAdapterEx(Context context, int resource) {
		super(context, resource);
	}
}
