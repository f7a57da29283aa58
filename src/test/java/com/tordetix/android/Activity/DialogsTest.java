/*
 * Each test starts the game activity through GameRun and drives it until it shows an AlertDialog.
 * The test takes that dialog as the latest one Robolectric recorded and clicks its buttons. It
 * then checks the result through "init succ" log lines, native calls gathered by GameRun, started
 * activities and RMS records.
 */
package com.tordetix.android.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.tordetix.android.Platform;
import com.tordetix.mango.ndk.NDKMIDlet;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/** The payment result dialog, the offline dialog and the flow alert. */
@RunWith(GameTestRunner.class)
public class DialogsTest {
	/**
	 * Tests compare this object before and after a call to prove no new dialog appeared.
	 */
	private static AlertDialog latest() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * Counts "init succ" lines under the tag "TAG"; tests compare counts before and after a step
	 * to see that an init happened.
	 */
	private static int initCount() {
		int n = 0;
		for (ShadowLog.LogItem i : ShadowLog.getLogsForTag("TAG")) {
			n += "init succ".equals(i.msg) ? 1 : 0;
		}
		return n;
	}

	@Test
	public void paymentResultDialogShowsEachResult() {
		XuanYuanActivity a = GameRun.start().get();
		// Each row gives the result code, the extra's key and value, and the expected message. For
		// example, code 1 with respCode "01" expects the respMsg "card refused", while "99" and
		// "later" expect an empty message.
		String[][] cases = { { "1", "respCode", "00", "支付成功！" }, { "1", "respCode", "02", "用户取消了支付" },
				{ "1", "respCode", "01", "card refused" },
				{ "1", "respCode", "99", "" }, { "0", "pay_result", "SUCCESS", "支付成功！" },
				{ "0", "pay_result", "fail", "支付失败！" }, { "0", "pay_result", "Cancel", "用户取消了支付" },
				{ "0", "pay_result", "later", "" } };
		for (String[] c : cases) {
			int inits = initCount();
			a.onActivityResult(0, Integer.parseInt(c[0]),
					new Intent().putExtra(c[1], c[2]).putExtra("respMsg", "card refused"));
			AlertDialog d = latest();
			assertEquals(c[2], "支付结果通知", shadowOf(d).getTitle().toString());
			assertEquals(c[2], c[3], shadowOf(d).getMessage().toString());
			// Closing with the negative button must hide the dialog and raise the init count above
			// its value before the result.
			d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			GameRun.idle();
			assertFalse(d.isShowing());
			assertTrue(initCount() > inits);
		}
		AlertDialog last = latest();
		// A null intent and request code 3 must both leave the latest dialog the same object.
		a.onActivityResult(0, 1, null);
		a.onActivityResult(3, Activity.RESULT_OK, new Intent().putExtra("respCode", "00"));
		assertSame(last, latest());
	}

	@Test
	public void offlineDialogOpensSettingsThenInitsTheSdk() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = cm.getActiveNetworkInfo();
		// With no active network the start shows the offline dialog; the saved info is put back
		// before the settings result so init can go on.
		shadowOf(cm).setActiveNetworkInfo(null);
		XuanYuanActivity a = GameRun.start().get();
		AlertDialog d = latest();
		assertEquals("网络未连接,请设置网络", shadowOf(d).getMessage().toString());
		assertEquals(0, initCount());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		GameRun.idle();
		// The positive button starts the system settings for a result with request code 0.
		ShadowActivity.IntentForResult settings = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Settings.ACTION_SETTINGS, settings.intent.getAction());
		assertEquals(0, settings.requestCode);
		shadowOf(cm).setActiveNetworkInfo(online);
		// Even a cancelled settings result leads to an init once the network is back.
		shadowOf(a).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
		GameRun.idle();
		assertTrue(initCount() > 0);
	}

	@Test
	public void flowAlertTickedConfirmIsRemembered() {
		XuanYuanActivity a = GameRun.start().get();
		XuanYuanActivity.showFlowAlert();
		AlertDialog d = latest();
		((CheckBox) ((ViewGroup) shadowOf(d).getView()).getChildAt(1)).setChecked(true);
		GameRun.listen();
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming sends exactly one native event and makes NDKMIDlet.canvas the current display
		// again; the ticked box stores a "flowAlert" record.
		assertEquals(Collections.singletonList("addEvent(1006, 0, false)"), GameRun.nativeCalls());
		assertSame(NDKMIDlet.canvas, Platform.curDisplay);
		assertNotNull(RmsUtil.loadRMSFile("flowAlert"));
		GameRun.listen();
		// With the record stored, showing the alert again opens no new dialog.
		XuanYuanActivity.showFlowAlert();
		assertSame(d, latest());
		assertEquals(Collections.singletonList("addEvent(1006, 0, false)"), GameRun.nativeCalls());
		assertFalse(a.isFinishing());
	}

	@Test
	public void flowAlertUntickedShowsAgainAndQuitFinishes() {
		XuanYuanActivity a = GameRun.start().get();
		XuanYuanActivity.showFlowAlert();
		GameRun.listen();
		latest().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals(Arrays.asList("addEvent(1006, 0, false)"), GameRun.nativeCalls());
		// Unticked, no record is stored, so the next call opens a new dialog.
		assertNull(RmsUtil.loadRMSFile("flowAlert"));
		AlertDialog first = latest();
		XuanYuanActivity.showFlowAlert();
		AlertDialog d = latest();
		assertTrue(d != first && d.isShowing());
		GameRun.listen();
		// The negative button finishes the activity and sends no native calls.
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		GameRun.idle();
		assertTrue(a.isFinishing());
		assertTrue(GameRun.nativeCalls().isEmpty());
	}
}
