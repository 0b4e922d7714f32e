/*
 * main stores the root folder in a system property and runs run through JUnit, so Robolectric's
 * runner builds the Android host. run passes the main and settings screens through the lifecycle
 * calls Android would make. It then starts the servers and blocks on standard input before
 * stopping them.
 */
package com.telrito.pocketspace;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.telrito.pocketspaceFTP.R;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The start: runs the app with Robolectric as its Android host, then acts as its user. It types the
 * root folder given on the command line into the settings screen, taps Start server, prints the
 * screen, serves until Enter or the end of input, taps Stop server and prints the screen.
 * <pre>mvn -q test-compile exec:java -Dapp.package=com.telrito.pocketspaceFTP -Dexec.args=FOLDER</pre>
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	public static void main(String[] args) {
		// Without an argument, the current working directory is shared.
		System.setProperty("pocketspace.root", args.length > 0 ? args[0] : System.getProperty("user.dir"));
		Result result = new JUnitCore().run(Start.class);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		if (!result.wasSuccessful()) {
			System.err.println("the app stopped with an error");
		}
		// the host's main looper thread would keep the JVM running
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		Host.prepare();
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = main.get();

		activity.setting(null);
		// Main is paused before settings is built and stopped after it, the order Android uses
		// when one activity covers another.
		main.pause();
		ActivityController<SettingActivity> settings = Robolectric
				.buildActivity(SettingActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
		main.stop();
		((EditText) settings.get().findViewById(R.id.root_dir)).setText(System.getProperty("pocketspace.root"));
		// The root path is stored when the text changes, so settings can be closed right after.
		settings.pause();
		main.restart().resume();
		settings.stop().destroy();

		activity.findViewById(R.id.serverOnOffBtn).performClick();
		// the HTTP server starts on its own thread, which hands a failure to the main looper
		Thread.sleep(1000);
		// Idling after the wait runs any failure the HTTP thread posted, so the printed screen
		// shows the real state.
		shadowOf(Looper.getMainLooper()).idle();
		print(activity);
		System.out.println("Serving; press Enter to stop.");
		int c;
		while ((c = System.in.read()) != -1 && c != '\n') {
		}
		// A server that failed has already set the screen back to stopped, where a tap would start
		// it again.
		if (activity.serverStarted) {
			activity.findViewById(R.id.serverOnOffBtn).performClick();
		}
		print(activity);
		main.pause().stop().destroy();
	}

	private static void print(MainActivity activity) {
		for (int id : new int[] { R.id.status, R.id.ftp_ip_address, R.id.http_ip_address, R.id.username_password,
				R.id.serverOnOffBtn }) {
			TextView view = (TextView) activity.findViewById(id);
			// Hidden views are skipped; each printed line is the view's resource name, then its
			// text.
			if (view.isShown()) {
				System.out.println(activity.getResources().getResourceEntryName(id) + ": " + view.getText());
			}
		}
	}
}
