package javax.microedition.lcdui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.tordetix.android.Platform;
import com.tordetix.mango.GlobalVar;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.microedition.midlet.MIDlet;

/**
 * Shows a MIDlet's screens in the activity's content layout, alerts as dialogs over them, and
 * text input dialogs. The changes are made on the UI thread.
 */
public class Display {
	private static final Map<MIDlet, Display> displays = new WeakHashMap<MIDlet, Display>();

	/** A screen, or the Alert while its dialog shows. */
	private volatile Displayable current;
	/** The screen in the layout: current again when an alert over it ends. */
	private Displayable screen;
	private Alert alert;
	private AlertDialog alertDialog;
	private AlertDialog inputDialog;

	private Display() {
	}

	/** The one Display of the MIDlet. */
	public static Display getDisplay(MIDlet m) {
		synchronized (displays) {
			Display d = displays.get(m);
			if (d == null) {
				d = new Display();
				displays.put(m, d);
			}
			return d;
		}
	}

	public Displayable getCurrent() {
		return current;
	}

	/**
	 * Makes next current on the UI thread (at once when called there). A screen's view replaces
	 * the layout's content, and an alert showing gives way to it. An Alert shows as a dialog over
	 * the screen. null changes nothing.
	 */
	public void setCurrent(final Displayable next) {
		Platform.invoke(new Runnable() {
			public void run() {
				show(next);
			}
		});
	}

	/**
	 * Asks for a text in a dialog with an editor holding init. OK ends it with the text typed,
	 * cancel or back with init ("" for null); either way listener.onTextInputEnd is called once,
	 * on the UI thread. An input dialog still open ends first, with its own init.
	 */
	public void getInput(final int constraints, final String init,
			final TextInputListener listener) {
		Platform.invoke(new Runnable() {
			public void run() {
				showInput(constraints, init, listener);
			}
		});
	}

	public interface TextInputListener {
		void onTextInputEnd(String text);
	}

	private void show(Displayable next) {
		if (next == null) {
			return;
		}
		if (next instanceof Alert) {
			showAlert((Alert) next);
			return;
		}
		closeAlert();
		screen = next;
		current = next;
		Platform.setCurrentDisplay(next);
		View v = next.getView();
		ViewGroup layout = GlobalVar.GlobalLayout;
		if (v.getParent() == layout && layout.getChildCount() == 1) {
			return;
		}
		if (v.getParent() instanceof ViewGroup) {
			((ViewGroup) v.getParent()).removeView(v);
		}
		layout.removeAllViews();
		layout.addView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * The first command takes the positive button, the second the negative one. Back ends the
	 * alert and fires its first BACK command, if it has one. A touch outside does nothing.
	 */
	private void showAlert(final Alert next) {
		if (next == alert) {
			return;
		}
		closeAlert();
		AlertDialog.Builder builder = next.getBuilder();
		List<Command> cmds = new ArrayList<Command>(next.commands);
		Command back = null;
		for (int i = 0; i < cmds.size(); i++) {
			final Command c = cmds.get(i);
			if (back == null && c.getCommandType() == Command.BACK) {
				back = c;
			}
			DialogInterface.OnClickListener l = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					alertEnded(next, c);
				}
			};
			if (i == 0) {
				builder.setPositiveButton(c.getLabel(), l);
			} else {
				builder.setNegativeButton(c.getLabel(), l);
			}
		}
		final Command backCommand = back;
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				alertEnded(next, backCommand);
			}
		});
		alert = next;
		alertDialog = builder.create();
		alertDialog.setCanceledOnTouchOutside(false);
		current = next;
		Platform.setCurrentDisplay(next);
		alertDialog.show();
	}

	/** The alert's dialog has closed: the screen under it is current, then c goes to its listener. */
	private void alertEnded(Alert a, Command c) {
		if (a != alert) {
			return;
		}
		alert = null;
		alertDialog = null;
		current = screen;
		Platform.setCurrentDisplay(screen);
		if (c != null) {
			a.fireCommand(c);
		}
	}

	/** Closes the alert's dialog, if one shows, without firing a command. */
	private void closeAlert() {
		if (alertDialog != null) {
			AlertDialog d = alertDialog;
			alert = null;
			alertDialog = null;
			d.dismiss();
		}
	}

	private void showInput(int constraints, String init, final TextInputListener listener) {
		if (inputDialog != null) {
			inputDialog.dismiss();
		}
		final String initText = init == null ? "" : init;
		// What the dialog ends with: init, unless OK or the editor's done action sets the text.
		final String[] result = { initText };
		final EditText edit = new EditText(Platform.mainActivity);
		edit.setInputType(TextField.inputType(constraints));
		edit.setImeOptions(EditorInfo.IME_ACTION_DONE);
		edit.setText(initText);
		edit.setSelection(edit.getText().length());
		final AlertDialog dialog = new AlertDialog.Builder(Platform.mainActivity)
				.setView(edit)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						result[0] = edit.getText().toString();
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface d) {
				if (inputDialog == dialog) {
					inputDialog = null;
				}
				listener.onTextInputEnd(result[0]);
			}
		});
		edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					result[0] = edit.getText().toString();
					dialog.dismiss();
					return true;
				}
				return false;
			}
		});
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		inputDialog = dialog;
		dialog.show();
	}
}
