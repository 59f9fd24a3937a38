/*
 * Base for the app tests: one stub server per test class, started on the port the app reads from
 * the same ini file, plus helpers that start activities, type and wait. Replies reach the
 * activities through handlers on the main looper, which runs only when idled, so tests go through
 * waitFor rather than asserting right after a click.
 */
package com.hs.education;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.hs.util.IniParser;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Starts the server stand-in on the port of assets/hsb.ini (files on the next port) and drives the app from its launcher. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	static StubServer server;
	/**
	 * This counter plus nanoTime keeps each registered name distinct within a run.
	 */
	static int accounts;

	@BeforeClass
	public static void startServer() throws Exception {
		IniParser settings = new IniParser();
		// Read with the app's own IniParser from the source assets, so the app and the stub always
		// agree on the port.
		settings.setContent(new String(Files.readAllBytes(new File("src/main/assets/hsb.ini").toPath()), "UTF-8"));
		int port = Integer.parseInt(settings.getValue("server", "port"));
		server = StubServer.start(port, port + 1, Files.createTempDirectory("stub").toFile());
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/** Runs the main looper until the condition holds, while the app's network threads work. */
	public static void waitFor(BooleanSupplier condition) {
		// A 15 s deadline; each round idles the main looper to deliver posted messages, then
		// sleeps 10 ms so worker threads progress.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	public static void waitForToast(String text) {
		// Only the latest toast counts. If the text is already the latest from an earlier step,
		// the wait ends at once, so consecutive waits need different texts.
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	public static LoginFrame startLogin() {
		return Robolectric.buildActivity(LoginFrame.class).setup().get();
	}

	public static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	/** The next Activity that the given one started, created and shown as the system would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from, Class<T> type) {
		// peek leaves the intent queued and get below consumes it, so each call checks the next
		// start in order.
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertTrue(intent.getComponent().getClassName(), intent.getComponent().getClassName().equals(type.getName()));
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Registers a new account from the login screen and returns the main menu it opens. */
	public static MainBrowser registerNewUser() {
		LoginFrame login = startLogin();
		String name = "user" + (++accounts) + "_" + System.nanoTime() + "@mail.com";
		type(login, R.id.username, name);
		type(login, R.id.userpaswd, "secret");
		login.findViewById(R.id.registerBtn).performClick();
		return next(login, MainBrowser.class);
	}

	public static MyApplication app(Activity activity) {
		return (MyApplication) activity.getApplication();
	}

	public static File dbFile(Activity activity) {
		return new File(activity.getFilesDir(), "hsb2020.db");
	}
}
