package javax.microedition.lcdui;

import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.tordetix.android.Platform;

import javax.microedition.midlet.MIDlet;

/**
 * An editable text with a label, optionally with a button beside it that reports a command of
 * its own label to the listener of the form holding the field.
 */
public class TextField extends Item {
	public static final int ANY = 0;
	public static final int EMAILADDR = 1;
	public static final int NUMERIC = 2;
	public static final int PHONENUMBER = 3;
	public static final int URL = 4;
	public static final int DECIMAL = 5;
	public static final int PASSWORD = 0x10000;
	public static final int CONSTRAINT_MASK = 0xFFFF;

	/** MIDP's Command.SCREEN: the type of the command the button reports. */
	private static final int SCREEN = 1;

	private final LinearLayout view;
	private final EditText edit;
	/** The field's text, kept in step with the editor so any thread can read it. */
	private volatile String text;

	/** maxSize > 0 limits the text to that many characters (longer text is cut). */
	public TextField(String label, String text, int maxSize, int constraints) {
		super(label);
		this.text = text == null ? "" : text;
		view = createLabelledLayout();
		edit = new EditText(MIDlet.DEFAULT_ACTIVITY);
		edit.setInputType(inputType(constraints));
		if (maxSize > 0) {
			edit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxSize) });
		}
		MIDlet.DEFAULT_TOOLKIT.setDefaultTypeface(edit);
		edit.setText(this.text);
		this.text = edit.getText().toString();
		edit.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				TextField.this.text = s.toString();
			}
		});
		view.addView(edit, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * The field with a button labelled buttonLabel beside it, enabled when valid. A click reports
	 * the command (buttonLabel, SCREEN, 0) to the listener of the form holding the field.
	 */
	public TextField(String label, String text, int maxSize, int constraints, boolean valid,
			String buttonLabel) {
		this(label, text, maxSize, constraints);
		final Command cmd = new Command(buttonLabel, SCREEN, 0);
		view.removeView(edit);
		LinearLayout row = new LinearLayout(MIDlet.DEFAULT_ACTIVITY);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.addView(edit, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		Button button = new Button(MIDlet.DEFAULT_ACTIVITY);
		button.setText(buttonLabel);
		button.setEnabled(valid);
		button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (form != null) {
					form.fireCommand(cmd);
				}
			}
		});
		row.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		view.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public String getString() {
		return text;
	}

	/** Sets the text (null clears it); the editor changes on the UI thread. */
	public void setString(String s) {
		final String value = s == null ? "" : s;
		text = value;
		Platform.invoke(new Runnable() {
			public void run() {
				edit.setText(value);
			}
		});
	}

	/** The cursor's position in the text, 0 when the editor has none. */
	public int getCaretPosition() {
		int pos = edit.getSelectionEnd();
		return pos < 0 ? 0 : pos;
	}

	@Override
	public View getView() {
		return view;
	}

	/** The Android input type for MIDP constraints: the constraint, then the PASSWORD flag. */
	static int inputType(int constraints) {
		int type;
		switch (constraints & CONSTRAINT_MASK) {
		case EMAILADDR:
			type = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
			break;
		case NUMERIC:
			type = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED;
			break;
		case PHONENUMBER:
			type = InputType.TYPE_CLASS_PHONE;
			break;
		case URL:
			type = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI;
			break;
		case DECIMAL:
			type = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED
					| InputType.TYPE_NUMBER_FLAG_DECIMAL;
			break;
		default:
			type = InputType.TYPE_CLASS_TEXT;
			break;
		}
		if ((constraints & PASSWORD) != 0) {
			if ((type & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_TEXT) {
				type = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
			} else {
				type = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD;
			}
		}
		return type;
	}
}
