package javax.microedition.lcdui;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A screen of the MIDP layer. Display puts its Android view in the game's content layout.
 */
public abstract class Displayable {
	protected final List<Command> commands = new ArrayList<Command>();
	protected CommandListener listener;

	public void addCommand(Command cmd) {
		if (!commands.contains(cmd)) {
			commands.add(cmd);
		}
	}

	public void setCommandListener(CommandListener l) {
		listener = l;
	}

	/** Calls the listener as if the user had chosen cmd. */
	protected void fireCommand(Command cmd) {
		if (listener != null) {
			listener.commandAction(cmd, this);
		}
	}

	/** The Android view that shows this screen, made on the UI thread when it is first shown. */
	public abstract View getView();
}
