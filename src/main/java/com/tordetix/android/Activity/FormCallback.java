/*
 * Builds MIDP lcdui forms for a native caller through static methods, and reports user actions
 * back through the native NotifyResumeUI. Every form from Form_Create shares one command listener.
 * Pressing any command stores its label in lastFormSelection, puts the canvas back on screen and
 * notifies the native side. The direct-input path stores the entered text in the same field. Item
 * accessors find items by position, so callers must know each item's type and index.
 */
package com.tordetix.android.Activity;

import com.tordetix.mango.GlobalVar;
import com.tordetix.mango.ndk.NDKMIDlet;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public class FormCallback {
	/**
	 * Written by command presses and by direct text input, and read through Form_GetLastSelection.
	 * It stays null until the first event and each event overwrites it.
	 */
	private static String lastFormSelection;
	/**
	 * A single listener serves all forms. Because the inner class is not static, it needs an
	 * enclosing FormCallback instance.
	 */
	private static CommandListenerImpl cli = new FormCallback().new CommandListenerImpl();
	public static Form Form_Create(String title) {
		Form f = new Form(title);
		f.setCommandListener(cli);
		return f;
	}
	public static void Form_AppendTextField(Form f, String title, String text, int maxSize, int constraints){
		f.append(new TextField(title, text, maxSize, constraints));
	}
	public static void Form_AppendTextFieldWithBtn(Form f, String title, String text, int maxSize, int constraints, 
			boolean valid, String buttonLabel){
		f.append(new TextField(title, text, maxSize, constraints, valid, buttonLabel));
	}
	public static void Form_AppendWappage(Form f, String url){
		f.setUrl(url);
	}
	public static void Form_AppendWappageWithMessage(Form f, String url, String mes){
		f.setUrl(url);
		f.setLoadMsg(mes);
	}
	
	public static void Form_AddCommand(Form f, String label, int commandType, int priority) {
		f.addCommand(new Command(label,commandType,priority));
	}
	
	public static void Form_Show(Form f) {
		NDKMIDlet.display.setCurrent(f);
	}
	
	public static String Form_GetFieldText(Form f, int index) {
		// The item at index must be a TextField, or the cast throws ClassCastException. A null
		// string is returned as "".
		TextField field = (TextField)f.get(index); 
		String fieldtext = field.getString();
		if (fieldtext == null) {
			fieldtext = "";
		}
		
		return fieldtext;
	}
	public static void Form_SetTextField(Form f, int index, String value) {
		TextField field = (TextField)f.get(index);
		// A null value leaves the field's current text unchanged.
		if(value!=null){
			field.setString(value);
		}
	}
	
	public static String Form_GetLastSelection() {
		return lastFormSelection;
	}
	
	public static void Form_AppendChoiceGroup(Form f, String title, int controlType, String[] elements) {
		f.append(new ChoiceGroup(title,controlType,elements,null));
	}
	
	public static void Form_SetChoiceSelection (Form f, int index, boolean[] choice) {
		ChoiceGroup choiceItem = (ChoiceGroup) f.get(index);
		choiceItem.setSelectedFlags(choice);
	}
	
	public static boolean[] Form_GetChoiceSelection (Form f, int index) {
		ChoiceGroup choiceItem = (ChoiceGroup) f.get(index);
		// The array length matches the item count, and getSelectedFlags fills it in place.
		boolean[] ret = new boolean[choiceItem.size()];
		choiceItem.getSelectedFlags(ret);
		return ret;
	}
	
	public static void Form_InsertStringItem(Form f, int index, String title, String text){
		f.insert(index, new StringItem(title, text));
	}
	
	public static int Form_GetTextFieldCaretPosition(Form f, int index){
		TextField field = (TextField)f.get(index);
		return field.getCaretPosition();
	}
	
	// Colors and geometry are accepted for the native caller but not used here
	public static void Form_DirectGetInput2(int constraints, String initValue, int textColor, int textBackColor, int x, int y, int w, int h) {
		GlobalVar.formBackAction = true;
		NDKMIDlet.display.getInput(constraints,initValue,new Display.TextInputListener() {

			@Override
			public void onTextInputEnd(String data) {
				// The typed text goes into the same field as command labels, so
				// Form_GetLastSelection returns whichever came last.
				lastFormSelection = data;
				NotifyResumeUI();
			}

		});
	}
	
	public static native void NotifyResumeUI();
	
	private class CommandListenerImpl implements CommandListener {

		@Override
		public void commandAction(Command cmd, Displayable d) {
			// The label is stored before NotifyResumeUI runs, so it is already set when the native
			// side is notified.
			lastFormSelection = cmd.getLabel();
			NDKMIDlet.display.setCurrent(NDKMIDlet.canvas);
			NotifyResumeUI();
		}
	}
	

}
