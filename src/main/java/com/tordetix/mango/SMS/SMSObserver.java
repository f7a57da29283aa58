package com.tordetix.mango.SMS;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import com.tordetix.mango.ndk.NDKMIDlet;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public class SMSObserver {

	  private static SmsContentObserver observer;
	  private static Context ctx_;
	  
		private static class SmsContentObserver extends ContentObserver{

		private Context ctx_;
		public SmsContentObserver(Context context, Handler handler) {
			super(handler);
			ctx_ = context;
		}

		@Override
		public void onChange(boolean selfChange) {
			Uri smsUri = Uri.parse("content://sms");
			// Sorting by date descending puts the newest message in the first row, so only that
			// row is read. Any change under the URI leads here, not only an arrival.
			Cursor cursor = ctx_.getContentResolver().query(smsUri, null, null, null, "date desc");
			if(cursor != null)
			{
				// no messages left (e.g. all deleted): nothing to show
				if (!cursor.moveToNext())
				{
					cursor.close();
					return;
				}
					String address = cursor.getString(cursor.getColumnIndex("address"));
					String body = cursor.getString(cursor.getColumnIndex("body"));
					// The cursor is closed once both columns are copied, before the alert is
					// built.
					cursor.close();
					
					Alert alrt = new Alert(address, body, null, AlertType.INFO);
					alrt.addCommand(new Command("OK",Command.STOP,0));
					alrt.setCommandListener(new CommandListener(){
							
							public void commandAction(Command c, Displayable d) {
							}
					});
					NDKMIDlet.display.setCurrent(alrt);
			}
		}
		
	}

	
	/**
	 * Must run before uninit, which reads the observer and context stored here. A second call
	 * unregisters the stored observer and replaces it.
	 */
	public static void init(Context context, Handler handler)
	{
		if (observer != null)
			uninit();
		observer = new SmsContentObserver(context, handler);
		ctx_ = context;
		
		context.getContentResolver().registerContentObserver(Uri.parse("content://sms"),
				true, observer);
	}
	
	public static void uninit()
	{
		ctx_.getContentResolver().unregisterContentObserver(observer);
	}

}
