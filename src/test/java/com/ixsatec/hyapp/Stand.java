package com.ixsatec.hyapp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;

import com.ixsatec.hyapp.utils.ApiHttpClient;

import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import stubs.StubServer;

/**
 * Starts the stand-in once, on the port the test JVM's http.proxyPort names, and points the
 * app's endpoint settings at it.
 */
public class Stand {
	static final int PORT = Integer.getInteger("http.proxyPort");
	private static StubServer stub;

	static synchronized StubServer start() throws IOException {
		if (stub == null) {
			stub = new StubServer(PORT, new File("stubs/data"));
		}
		CommService.outEndPointURL = "http://127.0.0.1:" + PORT + "/gateway/dkhmx/dkhmx/services/ComService";
		ApiHttpClient.API_URL = "http://127.0.0.1:" + PORT + "/hyService/";
		return stub;
	}

	/** Whether a screen has shown its progress dialog, that is, started a request. */
	static boolean requested() {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof CustomProgressDialog) {
				return true;
			}
		}
		return false;
	}

	/** Runs the main looper until cond holds, for ten seconds at most. */
	static void waitFor(BooleanSupplier cond) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}
}
