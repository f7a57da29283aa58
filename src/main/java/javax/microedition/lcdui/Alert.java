package javax.microedition.lcdui;

import android.app.AlertDialog;
import android.view.View;

import com.tordetix.android.Platform;

/**
 * A message shown as a dialog over the current screen. Display makes the dialog from the builder
 * and shows the commands as its buttons; the screen under it is current again when it ends.
 */
public class Alert extends Displayable {
	private final AlertDialog.Builder builder;

	/** text, image and type may be null; the image is not shown. */
	public Alert(String title, String alertText, Image alertImage, AlertType alertType) {
		builder = new AlertDialog.Builder(Platform.mainActivity);
		builder.setTitle(title);
		builder.setMessage(alertText);
	}

	/** The builder of the dialog; a view set on it shows in the dialog. */
	public AlertDialog.Builder getBuilder() {
		return builder;
	}

	/** An alert has no view in the layout: Display shows it as a dialog. */
	@Override
	public View getView() {
		return null;
	}
}
