/*
 * Starts and stops the FTP and HTTP servers through the main screen's button and talks to them
 * over real loopback sockets. Setup writes hello.txt into a temporary share folder, stores it as
 * the root path and types two free ports into the port fields. hasFtp and hasHttp say which
 * servers this build has, and for a missing server the tests check that its port stays closed.
 * After each test the servers are stopped and the screen destroyed, so no port stays bound into
 * the next test.
 */
package com.telrito.pocketspace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.telrito.pocketspace.Constants.POCKET_SPACE_TYPE;
import com.telrito.pocketspaceFTP.R;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

import org.apache.commons.net.ftp.FTPClient;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The servers, started and stopped from the main screen's button, in each of the three builds. */
@RunWith(RobolectricTestRunner.class)
public class ServersBuildTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	ActivityController<MainActivity> controller;
	MainActivity activity;
	boolean hasFtp, hasHttp;
	int ftpPort, httpPort;
	File root;

	@Before
	public void openMainScreen() throws Exception {
		Host.prepare();
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		// Only the HTTP build lacks FTP and only the FTP build lacks HTTP; the both build has both
		// servers.
		hasFtp = Constants.getPocketSpaceType() != POCKET_SPACE_TYPE.TYPE_HTTP;
		hasHttp = Constants.getPocketSpaceType() != POCKET_SPACE_TYPE.TYPE_FTP;

		root = folder.newFolder("share");
		Files.write(new File(root, "hello.txt").toPath(), "hello pocket".getBytes());
		// commit writes synchronously, so the root path is stored before any server starts.
		prefs().edit().putString(Constants.KEY_ROOT_PATH, root.getPath()).commit();
		ftpPort = freePort();
		httpPort = freePort();
		text(R.id.ftp_input_port).setText(String.valueOf(ftpPort));
		text(R.id.http_input_port).setText(String.valueOf(httpPort));
	}

	@After
	public void closeMainScreen() {
		// closingTheMainScreenStopsTheServers has already destroyed the screen, so a second
		// destroy is skipped.
		if (activity.isDestroyed()) {
			return;
		}
		if (activity.serverStarted) {
			tapServerButton();
		}
		controller.pause().stop().destroy();
	}

	private SharedPreferences prefs() {
		return activity.getSharedPreferences(Constants.getStorageKey(), Context.MODE_PRIVATE);
	}

	private TextView text(int id) {
		return (TextView) activity.findViewById(id);
	}

	private void tapServerButton() {
		activity.findViewById(R.id.serverOnOffBtn).performClick();
	}

	private static int freePort() throws Exception {
		// Port 0 asks the system for a free port, which is closed again and left for the app to
		// bind.
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	private static boolean listening(int port) {
		try (Socket socket = new Socket()) {
			// Any connect failure, whether refused or after the 1000 ms timeout, counts as not
			// listening.
			socket.connect(new InetSocketAddress("127.0.0.1", port), 1000);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** The HTTP server starts on its own thread. */
	private static boolean awaitListening(int port) throws Exception {
		// Up to 50 tries 100 ms apart, about five seconds, and then one last check decides.
		for (int i = 0; i < 50 && !listening(port); i++) {
			Thread.sleep(100);
		}
		return listening(port);
	}

	private FTPClient ftp(String user, String password) throws Exception {
		FTPClient client = new FTPClient();
		client.connect("127.0.0.1", ftpPort);
		// A refused login gives null, which ftpAccountLetsOnlyThatAccountIn compares against.
		if (!client.login(user, password)) {
			client.disconnect();
			return null;
		}
		// In passive mode the client opens the data connections for listings and transfers.
		client.enterLocalPassiveMode();
		return client;
	}

	private String errorPopupMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void guestFtpListsDownloadsAndUploads() throws Exception {
		tapServerButton();
		assertEquals(activity.getString(R.string.server_status_running), text(R.id.status).getText().toString());
		// The status text's left drawable must come from R.drawable.on.
		assertEquals(R.drawable.on, shadowOf(text(R.id.status).getCompoundDrawables()[0]).getCreatedFromResId());
		assertEquals(activity.getString(R.string.stop_server), text(R.id.serverOnOffBtn).getText().toString());
		// In the HTTP build the FTP port must stay closed even though the screen reports running.
		if (!hasFtp) {
			assertFalse(listening(ftpPort));
			return;
		}
		assertEquals("ftp://127.0.0.1:" + ftpPort, text(R.id.ftp_ip_address).getText().toString());
		assertEquals(View.VISIBLE, text(R.id.username_password).getVisibility());
		assertTrue(text(R.id.username_password).getText().toString().endsWith(" guest"));

		FTPClient client = ftp("guest", "guest");
		assertEquals(Arrays.asList("hello.txt"), Arrays.asList(client.listNames()));
		ByteArrayOutputStream download = new ByteArrayOutputStream();
		assertTrue(client.retrieveFile("hello.txt", download));
		assertEquals("hello pocket", download.toString());
		// The upload must land in the shared root on disk.
		assertTrue(client.storeFile("up.txt", new ByteArrayInputStream("uploaded".getBytes())));
		client.disconnect();
		assertEquals("uploaded", new String(Files.readAllBytes(new File(root, "up.txt").toPath())));

		// Anonymous is let in as well and sees both files, hello.txt and up.txt.
		client = ftp("anonymous", "me@example.org");
		assertEquals(2, client.listNames().length);
		client.disconnect();
	}

	@Test
	public void ftpAccountLetsOnlyThatAccountIn() throws Exception {
		prefs().edit().putBoolean(Constants.KEY_IS_GUEST, false).putString(Constants.KEY_USERNAME, "alice")
				.putString(Constants.KEY_PASSWORD, "secret").commit();
		tapServerButton();
		if (!hasFtp) {
			assertFalse(listening(ftpPort));
			return;
		}
		assertEquals(View.GONE, text(R.id.username_password).getVisibility());
		// Once an account is set, guest is refused and ftp returns null.
		assertEquals(null, ftp("guest", "guest"));
		FTPClient client = ftp("alice", "secret");
		assertEquals(Arrays.asList("hello.txt"), Arrays.asList(client.listNames()));
		client.disconnect();
	}

	@Test
	public void ftpAccountWithoutPasswordGivesTheErrorPopup() {
		prefs().edit().putBoolean(Constants.KEY_IS_GUEST, false).putString(Constants.KEY_USERNAME, "alice").commit();
		// Clears the rating prompt opened during setup, so the latest dialog is the error popup.
		ShadowAlertDialog.reset();
		tapServerButton();
		// The FTP port stays closed in every build; the popup message is checked only where FTP
		// exists.
		assertFalse(listening(ftpPort));
		if (hasFtp) {
			assertEquals(activity.getString(R.string.server_error_username_password), errorPopupMessage());
		}
	}

	@Test
	public void httpListsAndServesTheRootFolder() throws Exception {
		tapServerButton();
		if (!hasHttp) {
			assertFalse(awaitListening(httpPort));
			return;
		}
		assertTrue(awaitListening(httpPort));
		assertEquals("http://127.0.0.1:" + httpPort, text(R.id.http_ip_address).getText().toString());
		try (InputStream listing = new URL("http://127.0.0.1:" + httpPort + "/").openStream()) {
			assertTrue(new String(listing.readAllBytes()).contains("href=\"/hello.txt\""));
		}
		try (InputStream file = new URL("http://127.0.0.1:" + httpPort + "/hello.txt").openStream()) {
			assertEquals("hello pocket", new String(file.readAllBytes()));
		}
	}

	@Test
	public void withoutWifiNothingStarts() throws Exception {
		Host.setWifi(false);
		tapServerButton();
		assertEquals(activity.getString(R.string.server_connect_WIFI_first), errorPopupMessage());
		assertEquals(activity.getString(R.string.server_status_stopped), text(R.id.status).getText().toString());
		assertFalse(listening(ftpPort));
		// awaitListening gives the HTTP thread its full wait, so a late start would still be
		// caught.
		assertFalse(awaitListening(httpPort));
	}

	@Test
	public void stopFreesThePortsAndStartAgainWorks() throws Exception {
		tapServerButton();
		// The port of a server this build has, with FTP taking precedence.
		int port = hasFtp ? ftpPort : httpPort;
		assertTrue(awaitListening(port));
		tapServerButton();
		assertFalse(listening(ftpPort));
		assertFalse(listening(httpPort));
		assertEquals(activity.getString(R.string.server_status_stopped), text(R.id.status).getText().toString());
		assertEquals(R.drawable.off, shadowOf(text(R.id.status).getCompoundDrawables()[0]).getCreatedFromResId());
		assertEquals(activity.getString(R.string.start_server), text(R.id.serverOnOffBtn).getText().toString());
		// Stopped servers show -- in place of their address.
		assertEquals("--", text(R.id.ftp_ip_address).getText().toString());
		assertEquals("--", text(R.id.http_ip_address).getText().toString());
		assertEquals(View.GONE, text(R.id.username_password).getVisibility());

		tapServerButton();
		// Starting again binds the same port, which shows that stopping released it.
		assertTrue(awaitListening(port));
	}

	@Test
	public void aServerThatCannotStartLeavesAllStopped() throws Exception {
		// Holding the first server's port makes that server's start fail.
		try (ServerSocket taken = new ServerSocket(hasFtp ? ftpPort : httpPort)) {
			tapServerButton();
			// the HTTP server fails on its own thread, which hands the failure to the main thread
			for (int i = 0; i < 50 && activity.serverStarted; i++) {
				// Idling lets the failure posted to the main looper turn the screen back to
				// stopped; the loop waits about five seconds at most.
				Thread.sleep(100);
				shadowOf(Looper.getMainLooper()).idle();
			}
			assertEquals(activity.getString(R.string.server_status_stopped), text(R.id.status).getText().toString());
			assertEquals(activity.getString(R.string.start_server), text(R.id.serverOnOffBtn).getText().toString());
			// The other server must not be left listening.
			assertFalse(listening(hasFtp ? httpPort : ftpPort));
		}
	}

	@Test
	public void closingTheMainScreenStopsTheServers() throws Exception {
		tapServerButton();
		int port = hasFtp ? ftpPort : httpPort;
		assertTrue(awaitListening(port));
		// Destroying the screen must stop the servers; @After then finds it destroyed and returns.
		controller.pause().stop().destroy();
		assertFalse(listening(port));
	}
}
