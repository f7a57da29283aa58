package com.tordetix.android.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.tordetix.android.Platform;
import com.tordetix.mango.GameGLSurfaceView;
import com.tordetix.mango.GlobalVar;
import com.tordetix.mango.ndk.NDKMIDlet;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(GameTestRunner.class)
public class StartTest {
	@Test
	public void gameStarts() {
		XuanYuanActivity a = GameRun.start().get();
		ViewGroup content = a.findViewById(100);
		assertNotNull(content);
		assertTrue(new File(a.getFilesDir(), GlobalVar.ESSENTIAL_FILE_LIST).exists());
		assertTrue(GameRun.nativeCalls().toString(), GameRun.nativeCalls().get(0).startsWith("phonemodel("));
		assertTrue(com.tordetix.android.MangoApplication.instance.getMIDlet() instanceof NDKMIDlet);
		assertEquals(NDKMIDlet.canvas, Platform.curDisplay);
		ViewGroup game = (ViewGroup) content.getChildAt(0);
		assertTrue(game.getChildAt(1) instanceof GameGLSurfaceView);
		assertTrue(game.getChildAt(1).isAttachedToWindow());
	}
}
