/*
 * Runs the SMS observer against an in-memory SMS provider and checks which alert each new message
 * leaves. The test starts the game and registers the provider under the "sms" authority. It then
 * initialises the observer with a main-looper handler and sends a change while the table is empty,
 * which must show nothing. Each message goes in through the content resolver, and after the looper
 * idles the newest alert must carry the sender as its title and the body as its message. After
 * uninit, a further insert must leave the last alert in place.
 */
package com.tordetix.mango.SMS;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.tordetix.android.Activity.GameRun;
import com.tordetix.android.Activity.GameTestRunner;
import com.tordetix.android.Activity.XuanYuanActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** The newest SMS shows in an alert while the observer is on. */
@RunWith(GameTestRunner.class)
public class SMSObserverTest {
	/** The SMS provider, as far as the observer reads it; an insert notifies its URI, as the system's does. */
	public static class SmsProvider extends ContentProvider {
		/**
		 * The provider's only store, made in onCreate, so the test's rows are lost when the
		 * provider is.
		 */
		private SQLiteDatabase db;

		@Override
		public boolean onCreate() {
			db = SQLiteDatabase.create(null);
			// SQLite fills the INTEGER PRIMARY KEY _id itself, so inserts only need to give
			// address, body and date.
			db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY, address TEXT, body TEXT, date INTEGER)");
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The URI is ignored, so every query under the authority reads the one table with the
			// caller's projection, selection and order.
			return db.query("sms", projection, selection, args, null, null, order);
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			long id = db.insert("sms", null, values);
			// The notification goes out on the URI that was inserted to, after the row is stored,
			// so a listener that queries on it already sees the new row.
			getContext().getContentResolver().notifyChange(uri, null);
			return ContentUris.withAppendedId(uri, id);
		}

		/**
		 * The test never updates or deletes, so these change no rows and report 0.
		 */
		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}
	}

	@Test
	public void newestMessageShowsInAnAlertUntilUninit() {
		XuanYuanActivity a = GameRun.start().get();
		Robolectric.setupContentProvider(SmsProvider.class, "sms");
		ContentResolver cr = a.getContentResolver();
		// The handler is on the main looper, the one GameRun.idle lets run, so observer work waits
		// for the idle calls.
		SMSObserver.init(a, new Handler(Looper.getMainLooper()));
		// A change while the table is empty must not raise an alert.
		cr.notifyChange(Uri.parse("content://sms"), null);
		GameRun.idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		AlertDialog first = receive(cr, "95555", "Balance 10", 1000);
		assertEquals("95555", shadowOf(first).getTitle());
		assertEquals("Balance 10", shadowOf(first).getMessage());
		// A later date with a new dialog object shows that each message gets a fresh alert.
		AlertDialog newest = receive(cr, "10086", "Code 1234", 3000);
		assertNotSame(first, newest);
		assertEquals("10086", shadowOf(newest).getTitle());
		assertEquals("Code 1234", shadowOf(newest).getMessage());

		SMSObserver.uninit();
		// Once uninit has run, the insert dated 5000 raises nothing, so the latest dialog is still
		// the one from 3000.
		assertSame(newest, receive(cr, "10010", "Later", 5000));
	}

	/**
	 * Stores one inbox row, lets queued work run, and returns the latest alert, which is an older
	 * one if none was shown.
	 */
	private static AlertDialog receive(ContentResolver cr, String address, String body, long date) {
		ContentValues v = new ContentValues();
		v.put("address", address);
		v.put("body", body);
		v.put("date", date);
		cr.insert(Uri.parse("content://sms/inbox"), v);
		GameRun.idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}
}
