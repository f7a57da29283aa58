/*
 * Relays edits from an Android text field to the game view as insertText and deleteBackward calls.
 * Inline edits are diffed by length: beforeTextChanged saves the old text and afterTextChanged
 * sends the change. In fullscreen input-method mode that path is skipped. On the editor action,
 * the original text is deleted and the whole edited text is sent with a trailing newline.
 */
package com.tordetix.mango;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

class TextInputWraper implements TextWatcher, TextView.OnEditorActionListener {
	private final static Boolean debug = false;
	private GameGLSurfaceView mMainView;
	private String mText;
	/**
	 * Text the view already holds before a fullscreen edit; its length sets how many chars are
	 * deleted.
	 */
	private String mOriginText;
	
	private void LogD(String msg) {
		if(debug)
			Log.d("TextInputFilter", msg);
	}
	
	private Boolean isFullScreenEdit() {
		InputMethodManager imm = (InputMethodManager)mMainView.getTextField().getContext().getSystemService(Context.INPUT_METHOD_SERVICE);		
		return imm.isFullscreenMode();
	}

	public TextInputWraper(GameGLSurfaceView view) {
		mMainView = view;
	}
	
	public void setOriginText(String text) {
		mOriginText = text;
	}
	
	@Override
	public void afterTextChanged(Editable s) {
		// Fullscreen edits are sent once from onEditorAction instead.
		if(this.isFullScreenEdit())
			return;
		
		LogD("afterTextChanged: " + s);
		// Edits are assumed to happen at the end. "ab" to "abcd" inserts "cd", and "ab" to "a"
		// sends one deleteBackward.
		int nModified = s.length() - mText.length(); 
		//insert text
		if(nModified > 0) {
			//assume insert string contiguously
			CharSequence insertText = s.subSequence(mText.length(), s.length());
			mMainView.insertText(insertText.toString());
			LogD("insertText(" + insertText.toString() + ")");
		} else if(nModified < 0) {
			for(; nModified < 0; ++nModified) {
				mMainView.deleteBackward();
				LogD("deleteBackward");
			}
		}
		//set current as old
		mText = s.toString(); 
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		LogD("beforeTextChanged(" + s + ")start: " + start + ",count: " + count + ",after: " + after);
		//save old text
		mText = s.toString();
	}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if(mMainView.getTextField() == v && this.isFullScreenEdit()) {
			int nModified = mOriginText != null ? mOriginText.length() : 0;
			//delete input text first
			for(; nModified > 0; --nModified) {
				mMainView.deleteBackward();
				LogD("deleteBackward");
			}
			//get modified text
			String text = v.getText().toString();
			// An empty or unterminated text gets a newline so the view always receives a
			// terminating line break.
			if(text.compareTo("") == 0)
				text += '\n';
			else if('\n' != text.charAt(text.length() - 1))
				text += '\n';
			
			//insert text
			mMainView.insertText(text);
			LogD("insertText(" + text + ")");
		}
		// Returning false leaves the action to the default handling.
		return false;
	}

}
