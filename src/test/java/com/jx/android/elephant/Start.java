package com.jx.android.elephant;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import backend.BackendServer;

/**
 * The start (README): the backend stand-in, the app pointed at it, LaunchActivity started as the
 * launcher does; prints the screen reached with its texts and saves target/start.png.
 * Run with: mvn -B test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		BackendServer server = AppDriver.startBackend();
		Activity reached = AppDriver.launch(Long.getLong("start.millis", 8000));
		System.out.println("Screen reached: " + reached.getClass().getName());
		System.out.println("Texts: " + AppDriver.visibleTexts(reached));
		File png = new File("target/start.png");
		AppDriver.screenshot(reached, png);
		System.out.println("Screenshot: " + png.getAbsolutePath());
		server.stop();
	}
}
