/*
 * Holds a command's label and type, such as BACK or STOP, for the screens that show commands.
 */
package javax.microedition.lcdui;

public class Command {
	public static final int BACK = 2;
	public static final int STOP = 6;

	private final String label;
	private final int commandType;

	public Command(String label, int commandType, int priority) {
		this.label = label;
		this.commandType = commandType;
	}

	public String getLabel() {
		return label;
	}

	public int getCommandType() {
		return commandType;
	}
}
