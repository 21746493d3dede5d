package com.drasavan.ra_54_kyoya;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.app.ProgressDialog;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import shop.ShopServer;

/** Base of the app's tests: the shop's replacement server runs, the app starts as a user starts it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected ShopServer server;

	@Before
	public void startServer() {
		server = new ShopServer();
		server.start();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper and waits for background work until the condition holds. */
	protected static void waitFor(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 20000;
		try {
			while (true) {
				shadowOf(Looper.getMainLooper()).idle();
				if (Boolean.TRUE.equals(condition.call())) return;
				if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
				Thread.sleep(20);
			}
		} catch (AssertionError | RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** True when no progress dialog shows. */
	protected static boolean idle() {
		for (android.app.Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof ProgressDialog && d.isShowing()) return false;
		return true;
	}

	/** Launches SplashActivity and follows it to the loaded top screen. */
	protected TopActivity launch() {
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Intent next = shadowOf(splash).getNextStartedActivity();
		final TopActivity top = Robolectric.buildActivity(TopActivity.class, next).setup().get();
		waitFor(() -> idle());
		return top;
	}

	/** The activity that the given one started last, created and resumed. */
	protected static <T extends Activity> T follow(Activity from, Class<T> type) {
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null || !next.getComponent().getClassName().equals(type.getName()))
			throw new AssertionError("expected " + type.getSimpleName() + " but got " + next);
		return Robolectric.buildActivity(type, next).setup().get();
	}
}
