package com.tordetix.android.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import cn.uc.gamesdk.UCGameSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLog;

/** Account and payment through the SDK; login and charge run on worker threads. */
@RunWith(GameTestRunner.class)
public class AccountPaymentTest {
	/** The first native call starting with prefix, waited for at most 5 s. */
	private static String awaitCall(String prefix) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(5)) {
			for (String call : GameRun.nativeCalls()) {
				if (call.startsWith(prefix)) {
					return call;
				}
			}
		}
		throw new AssertionError("no " + prefix);
	}

	/** Waits at most 5 s for the order logged when the SDK answers a payment unpaid. */
	private static void awaitOrder(String order) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(5)) {
			GameRun.idle();
			for (ShadowLog.LogItem i : ShadowLog.getLogsForTag("TAG")) {
				if (i.msg.equals("callback orderInfo = " + order + "'payWay':'0''payWayName':''")) {
					return;
				}
			}
		}
		throw new AssertionError("no order " + order);
	}

	@Test
	public void loginLogoutAndRoleDataReachTheSdk() throws Exception {
		XuanYuanActivity a = GameRun.start().get();
		a.UCLogin();
		assertTrue(awaitCall("loginResult(").matches("loginResult\\(0, sid-\\d+, \\)"));
		GameRun.listen();
		XuanYuanActivity.loginOther(false);
		assertTrue(awaitCall("loginResult(").matches("loginResult\\(0, sid-\\d+, \\)"));
		GameRun.listen();
		UCGameSdk.defaultSdk().logout(a, null); // as the SDK's own account menu does
		assertEquals("loginResult(-1, , )", awaitCall("loginResult("));

		a.ucSdkSubmitExtendData("r1", "hero", "9", "s_12", "zone 12");
		try {
			a.ucSdkSubmitExtendData("r2", "hero", "9", "s12", "zone 12");
			fail();
		} catch (ArrayIndexOutOfBoundsException e) {
			// the zone id is "_" and a number
		}

		XuanYuanActivity.setUserInfo("uc:77", 1);
		XuanYuanActivity.setUserInfo("nick", 2);
		assertEquals("uc:77", XuanYuanActivity.accountId);
	}

	@Test
	public void chargesReachPayAndComeBackUnpaid() throws Exception {
		XuanYuanActivity a = GameRun.start().get();
		a.UC3Charge("cp-1\n9\nhttp://127.0.0.1/notify\nx\nsig1", "6", "uc:42");
		awaitOrder("'orderId':'cp-1''orderAmount':'6.0'");
		XuanYuanActivity.setUserInfo("uc:42", 1);
		XuanYuanActivity.chargeOther("cp-2\n3\nhttp://127.0.0.1/notify\nx\nsig2", 300);
		awaitOrder("'orderId':'cp-2''orderAmount':'3.0'");
		try {
			a.UC3Charge("cp-3\n1", "1", "uc:42");
			fail();
		} catch (ArrayIndexOutOfBoundsException e) {
			// the callback info has five lines
		}
	}
}
