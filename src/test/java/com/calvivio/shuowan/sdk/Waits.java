/*
 * Test helper that pumps the paused Robolectric main looper while background SDK requests run on
 * real threads, so their posted callbacks are delivered.
 */
package com.calvivio.shuowan.sdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Waiting for the SDK's background requests: their callbacks run when the main looper is idled. */
public final class Waits {

	private Waits() {
	}

	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		waitFor("the condition", done);
	}

	/** Idles the main looper until done holds; fails after about ten seconds of real time. */
	public static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
		// Checks before each wait. There are 1000 tries, each 10 ms of real sleep followed by an
		// idle, so fail is reached after about ten seconds; fail throws, which ends the loop.
		for (int turn = 0; !done.getAsBoolean(); turn++) {
			if (turn == 1000) {
				fail("timed out waiting for " + what);
			}
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
