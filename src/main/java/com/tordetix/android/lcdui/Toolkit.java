package com.tordetix.android.lcdui;

import android.widget.TextView;

/**
 * What the views of the MIDP layer ask of the host application.
 */
public interface Toolkit {
	void setDefaultTypeface(TextView tv);

	int getResourceId(String name);
}
