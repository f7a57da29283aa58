package javax.microedition.lcdui;

/**
 * The nature of an alert.
 */
public class AlertType {
	public static final AlertType INFO = new AlertType();

	protected AlertType() {
	}
}
