/*
 * Exercises the screens the native core builds through FormCallback's static calls, made from a
 * thread other than the UI thread. Each test checks what appears on screen, what the core reads
 * back, and what the core is told when the user finishes. onCore runs a batch of calls on a fresh
 * thread, waits for it, then drains the main looper so the UI work it posted has landed before the
 * assertions. all, texts, checkBoxes and button walk the resulting view tree. Results come back
 * through Form_GetLastSelection and through the native calls GameRun captured since listen().
 * After each finished screen, the display is back on NDKMIDlet.canvas.
 */
package com.tordetix.android.Activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.tordetix.android.Platform;
import com.tordetix.mango.GlobalVar;
import com.tordetix.mango.ndk.NDKMIDlet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

/** The screens the native core builds through FormCallback, from its own thread. */
@RunWith(GameTestRunner.class)
public class FormCallbackTest {
	/**
	 * Three choices shared by the exclusive and the multiple choice groups; the selection checks
	 * below address them by index 0 to 2.
	 */
	private static final String[] ABC = { "a", "b", "c" };

	@Test
	public void nativeBuiltFormShowsAndReports() {
		// Builds the activity first, so GlobalVar.GlobalLayout and NDKMIDlet.canvas exist before
		// any form is shown.
		GameRun.start();
		Form f = onCore(() -> {
			Form form = FormCallback.Form_Create("Account");
			FormCallback.Form_AppendTextField(form, "Name", null, 12, TextField.ANY);
			FormCallback.Form_AppendTextFieldWithBtn(form, "Code", "12", 6, TextField.NUMERIC, true, "Send");
			FormCallback.Form_AppendChoiceGroup(form, "Server", ChoiceGroup.EXCLUSIVE, ABC);
			FormCallback.Form_AppendChoiceGroup(form, "Options", ChoiceGroup.MULTIPLE, ABC);
			// Inserting at index 1 puts the string item between Name and Code, so the items become
			// Name 0, Note 1, Code 2, Server 3, Options 4; the index-based calls below rely on
			// that order.
			FormCallback.Form_InsertStringItem(form, 1, "Note", "read me");
			FormCallback.Form_AddCommand(form, "OK", 4, 1);
			FormCallback.Form_AddCommand(form, "Back", Command.BACK, 1);
			FormCallback.Form_AppendWappageWithMessage(form, "http://127.0.0.1/news", "Loading");
			FormCallback.Form_Show(form);
			return form;
		});
		// Form_Show has put the form's view as the layout's first child; onCore has already idled
		// the looper, so it is in place.
		View screen = GlobalVar.GlobalLayout.getChildAt(0);
		assertSame(f, Platform.curDisplay);
		// The order is the title, then each item's label and content in item order (Name's null
		// text shows as "", Code's button as "Send"), then the page's loading message, then one
		// button per command.
		assertEquals(Arrays.asList("Account", "Name", "", "Note", "read me", "Code", "12", "Send",
				"Server", "a", "b", "c", "Options", "Loading", "OK", "Back"), texts(screen));
		WebView web = all(screen, WebView.class).get(0);
		assertEquals("http://127.0.0.1/news", shadowOf(web).getLastLoadedUrl());
		// The loading message is the second child of the web view's parent; it stays visible until
		// the page-finished callback hides it.
		TextView loadMsg = (TextView) ((ViewGroup) web.getParent()).getChildAt(1);
		assertEquals(View.VISIBLE, loadMsg.getVisibility());
		// Robolectric loads no page, so the test fires the client's finish callback itself.
		shadowOf(web).getWebViewClient().onPageFinished(web, "http://127.0.0.1/news");
		assertEquals(View.GONE, loadMsg.getVisibility());

		// The user types and ticks; the core reads it, then changes it.
		List<EditText> edits = all(screen, EditText.class);
		// Index 1 is the Code field, since the Note item holds no EditText.
		edits.get(1).setText("1234");
		edits.get(1).setSelection(2);
		all(screen, RadioButton.class).get(1).performClick();
		// checkBoxes reads the rows through the list's adapter, because all() does not descend
		// into a ListView.
		checkBoxes(screen).get(2).performClick();
		onCore(() -> {
			// The core reads by item index, so the shifted Code, Server and Options sit at 2, 3
			// and 4.
			assertEquals("", FormCallback.Form_GetFieldText(f, 0));
			assertEquals("1234", FormCallback.Form_GetFieldText(f, 2));
			assertEquals(2, FormCallback.Form_GetTextFieldCaretPosition(f, 2));
			assertArrayEquals(new boolean[] { false, true, false }, FormCallback.Form_GetChoiceSelection(f, 3));
			assertArrayEquals(new boolean[] { false, false, true }, FormCallback.Form_GetChoiceSelection(f, 4));
			FormCallback.Form_SetTextField(f, 0, "Li");
			// A null text leaves the field as it was, as the later check for "1234" shows.
			FormCallback.Form_SetTextField(f, 2, null);
			FormCallback.Form_SetChoiceSelection(f, 3, new boolean[] { false, false, true });
			FormCallback.Form_SetChoiceSelection(f, 4, new boolean[] { true, false, true });
			return null;
		});
		assertEquals("Li", edits.get(0).getText().toString());
		assertEquals("1234", edits.get(1).getText().toString());
		// The exclusive group's check moves to index 2, and the multiple group ends with boxes 0
		// and 2 checked.
		assertTrue(all(screen, RadioButton.class).get(2).isChecked());
		assertTrue(checkBoxes(screen).get(0).isChecked() && checkBoxes(screen).get(2).isChecked());

		// A command button, then the field's button, as the user presses them.
		for (String label : new String[] { "OK", "Send" }) {
			onCore(() -> {
				FormCallback.Form_Show(f);
				return null;
			});
			// Listening starts after the form is shown, so only the click's native calls are
			// counted.
			GameRun.listen();
			button(screen, label).performClick();
			assertEquals(label, FormCallback.Form_GetLastSelection());
			assertEquals(Arrays.asList("NotifyResumeUI()"), GameRun.nativeCalls());
			assertSame(NDKMIDlet.canvas, Platform.curDisplay);
			assertSame(NDKMIDlet.canvas.getView(), GlobalVar.GlobalLayout.getChildAt(0));
		}
	}

	@Test
	public void formRules() {
		GameRun.start();
		// These calls run directly on the test thread, and a null title is accepted.
		Form f = FormCallback.Form_Create(null);
		// maxSize 3 cuts "abcdef" to "abc", and the false flag shows the Go button disabled.
		FormCallback.Form_AppendTextFieldWithBtn(f, "Code", "abcdef", 3, TextField.ANY, false, "Go");
		FormCallback.Form_AppendChoiceGroup(f, "Server", ChoiceGroup.EXCLUSIVE, ABC);
		// maxSize cuts the text; the button shows disabled.
		assertEquals("abc", FormCallback.Form_GetFieldText(f, 0));
		FormCallback.Form_Show(f);
		View screen = GlobalVar.GlobalLayout.getChildAt(0);
		assertFalse(button(screen, "Go").isEnabled());

		// Back fires the form's BACK command; a form without one ignores it.
		f.onBack();
		assertSame(f, Platform.curDisplay);
		// Commands added after Show still appear on the shown screen; of the two, only the
		// BACK-type "Leave" is fired by onBack.
		FormCallback.Form_AddCommand(f, "Stop", Command.STOP, 1);
		FormCallback.Form_AddCommand(f, "Leave", Command.BACK, 1);
		assertTrue(texts(screen).containsAll(Arrays.asList("Stop", "Leave")));
		f.onBack();
		assertEquals("Leave", FormCallback.Form_GetLastSelection());
		assertSame(NDKMIDlet.canvas, Platform.curDisplay);
	}

	@Test
	public void directInputEndsWithTextAndSwallowsOneBack() {
		XuanYuanActivity a = GameRun.start().get();
		onCore(() -> {
			// Opens an input dialog with initial text "old"; the remaining numeric arguments are
			// passed through and are not checked here.
			FormCallback.Form_DirectGetInput2(TextField.ANY, "old", 0xffffff, 0, 0, 0, 100, 20);
			return null;
		});
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		EditText edit = all(d.getWindow().getDecorView(), EditText.class).get(0);
		assertEquals("old", edit.getText().toString());
		edit.setText("new name");
		GameRun.listen();
		// The positive button ends input with one NotifyResumeUI and makes the typed text the last
		// selection.
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(Arrays.asList("NotifyResumeUI()"), GameRun.nativeCalls());
		assertEquals("new name", FormCallback.Form_GetLastSelection());
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
		// The first back release after the dialog is consumed without finishing; the second runs
		// the exit flow once the looper idles.
		assertTrue(a.onKeyUp(KeyEvent.KEYCODE_BACK, back));
		GameRun.idle();
		assertFalse(a.isFinishing());
		a.onKeyUp(KeyEvent.KEYCODE_BACK, back);
		GameRun.idle();
		assertTrue(a.isFinishing());
	}

	@Test
	public void inputEndsOnceWhicheverWayItCloses() {
		GameRun.start();
		// Four ways the dialog can close. Each must end input with exactly one NotifyResumeUI.
		String[] ends = { "done", "cancel", "back", "replaced" };
		for (String how : ends) {
			// Only the back case starts with a null text. Expected selections: done gives the
			// typed "42", back gives "", and cancel and replaced keep the initial "7".
			FormCallback.Form_DirectGetInput2(TextField.NUMERIC, how.equals("back") ? null : "7", 0, 0, 0, 0, 0, 0);
			AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
			EditText edit = all(d.getWindow().getDecorView(), EditText.class).get(0);
			edit.setText("42");
			GameRun.listen();
			if (how.equals("done")) {
				edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
			} else if (how.equals("cancel")) {
				d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			} else if (how.equals("back")) {
				d.onBackPressed();
			} else {
				// Opening a second input while one is shown ends the first; the new dialog is left
				// open.
				FormCallback.Form_DirectGetInput2(TextField.ANY, "next", 0, 0, 0, 0, 0, 0);
			}
			// The case name is the assertion message, so a failure names the way of closing.
			assertEquals(how, Arrays.asList("NotifyResumeUI()"), GameRun.nativeCalls());
			assertEquals(how, how.equals("done") ? "42" : how.equals("back") ? "" : "7",
					FormCallback.Form_GetLastSelection());
		}
	}

	/** Runs c on a thread of its own, as the native core calls from its GL thread; then the UI thread runs. */
	static <T> T onCore(java.util.concurrent.Callable<T> c) {
		// Slot 0 takes the result and slot 1 any throwable, since the lambda can neither throw
		// checked exceptions out nor assign locals.
		Object[] out = new Object[2];
		Thread t = new Thread(() -> {
			try {
				out[0] = c.call();
			} catch (Throwable e) {
				out[1] = e;
			}
		});
		t.start();
		try {
			t.join(10000);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
		// Rethrows failures from the core thread, including failed assertions inside c, on the
		// test thread so JUnit reports them.
		if (out[1] != null) {
			throw new AssertionError(out[1]);
		}
		// Drains the main looper so UI work posted from the core thread runs before the caller
		// asserts.
		GameRun.idle();
		@SuppressWarnings("unchecked")
		T r = (T) out[0];
		return r;
	}

	/**
	 * Collects matches depth-first, checking the view before its children, so the results follow
	 * on-screen order.
	 */
	static <V extends View> List<V> all(View v, Class<V> type) {
		List<V> found = new ArrayList<V>();
		if (type.isInstance(v)) {
			found.add(type.cast(v));
		}
		// ListView children are skipped; their rows are read through the adapter instead.
		if (v instanceof ViewGroup && !(v instanceof ListView)) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				found.addAll(all(((ViewGroup) v).getChildAt(i), type));
			}
		}
		return found;
	}

	/** The visible texts, in order (a check box list's rows are left out). */
	static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		for (TextView t : all(v, TextView.class)) {
			// Hidden views, such as the loading message once it is gone, are left out.
			if (t.getVisibility() == View.VISIBLE) {
				out.add(t.getText().toString());
			}
		}
		return out;
	}

	static List<CheckBox> checkBoxes(View screen) {
		// Takes the first ListView on the screen; its adapter items are the CheckBox views
		// themselves.
		ListView list = all(screen, ListView.class).get(0);
		List<CheckBox> boxes = new ArrayList<CheckBox>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			boxes.add((CheckBox) list.getAdapter().getItem(i));
		}
		return boxes;
	}

	static Button button(View screen, String label) {
		for (Button b : all(screen, Button.class)) {
			if (b.getText().toString().equals(label)) {
				return b;
			}
		}
		// Fails the test when no button has the label, rather than returning null.
		throw new AssertionError("no button " + label);
	}
}
