/*
 * Drives the utilities library through its public calls under Robolectric, each test starting from
 * a fresh resumed activity that Device and LibSettings are bound to. The licence tests depend on
 * the LicenseChecker shown here, which always refuses: it gives NOT_LICENSED when a network is
 * connected and RETRY when not, so goOffline decides which dialog LicenseManager shows. The file
 * tests write real files into a temporary folder and read them back with java.nio. The device test
 * checks package data, connectivity, storage state and the appended log.
 */
package com.telrito.utilities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;

import com.telrito.R;
import com.telrito.pocketspace.Host;
import com.telrito.pocketspace.LibSettingsImplement;
import com.telrito.utilities.encryption.Cryptogram;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** The utilities library's public calls, as a caller makes them. */
@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {
	/**
	 * A new empty directory for every test, deleted afterwards, so files written by one test never
	 * reach another.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	Activity activity;

	/**
	 * Runs before every test; Device.init and the library callback both take the activity, so it
	 * has to be built first.
	 */
	@Before
	public void setUpCaller() throws Exception {
		Host.prepare();
		// setup() takes the activity through create, start and resume, so it can show dialogs and
		// be finished.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		Device.init(activity, true);
		LibSettings.sharedInstance().setDFLibraryCallback(new LibSettingsImplement(activity));
	}

	/**
	 * With no active network, getActiveNetworkInfo gives null, which the licence checker reads as
	 * RETRY and Device.isOnline reads as offline; this holds for the rest of the test.
	 */
	private void goOffline() {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	/**
	 * Clearing the shadow first means an older dialog is never returned; idling the main looper
	 * runs any posted work, so a dialog shown from a posted callback exists before it is read.
	 */
	private AlertDialog checkLicence() {
		ShadowAlertDialog.reset();
		new LicenseManager(activity).doCheck();
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * Overwrites any file of the same name and encodes with the platform default charset, which
	 * read decodes with again.
	 */
	private File file(String name, String content) throws Exception {
		File file = new File(folder.getRoot(), name);
		Files.write(file.toPath(), content.getBytes());
		return file;
	}

	private String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()));
	}

	/**
	 * Robolectric starts with a connected network, so the checker answers NOT_LICENSED and the
	 * unlicensed dialog appears.
	 */
	@Test
	public void refusedLicenceShowsBuyAndQuit() {
		AlertDialog dialog = checkLicence();
		assertEquals(activity.getString(R.string.unlicensed_dialog_title), shadowOf(dialog).getTitle().toString());
		assertEquals(activity.getString(R.string.unlicensed_dialog_body), shadowOf(dialog).getMessage().toString());
		assertEquals(activity.getString(R.string.buy_button), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());

		// The click handler runs only when the looper is idled, so this must happen before the
		// started intent is read.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent store = shadowOf(activity).getNextStartedActivity();
		assertEquals("http://market.android.com/details?id=" + activity.getPackageName(), store.getDataString());

		// The same dialog's negative button quits, which finishes the activity.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	/**
	 * Offline, the refusal reason is RETRY, which gets a retry body and button instead of buy.
	 */
	@Test
	public void licenceThatCannotBeCheckedOffersRetry() {
		goOffline();
		AlertDialog dialog = checkLicence();
		assertEquals(activity.getString(R.string.unlicensed_dialog_retry_body), shadowOf(dialog).getMessage().toString());
		assertEquals(activity.getString(R.string.retry_button), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Retrying runs the check again and shows a new dialog rather than reusing the old one,
		// and the activity is left running.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() != dialog);
		assertFalse(activity.isFinishing());
	}

	@Test
	public void encryptorsRoundTrip() throws Exception {
		// The input is built by hand: each byte is XORed with the key char at i mod 4, so byte 4
		// uses 'k' again, and xor has to undo this repeating key to give the text back.
		String key = "k3y!";
		byte[] xored = "secret text".getBytes();
		for (int i = 0; i < xored.length; i++) {
			xored[i] ^= key.charAt(i % key.length());
		}
		assertEquals("secret text", Encryptors.xor(xored, key));

		File encoded = new File(folder.getRoot(), "encoded");
		// The output is exactly as long as the 14-byte input, so action adds no header or padding;
		// the path-only overload reads the result back as a String.
		Encryptors.action(file("plain", "a line of text").getPath(), key, new FileOutputStream(encoded));
		assertEquals("a line of text".length(), encoded.length());
		assertEquals("a line of text", Encryptors.action(encoded.getPath(), key));

		StringBuilder content = new StringBuilder();
		// 150 letters cycling from a to z, a length that does not fill the last piece.
		for (int i = 0; i < 150; i++) {
			content.append((char) ('a' + i % 26));
		}
		File encrypted = new File(folder.getRoot(), "encrypted");
		Encryptors.encrypt(file("content", content.toString()).getPath(), new FileOutputStream(encrypted));
		File decrypted = new File(folder.getRoot(), "decrypted");
		// true means the header written by encrypt was found.
		assertTrue(Encryptors.decrypt(encrypted.getPath(), new FileOutputStream(decrypted)));
		// The 50 padding chars are not stripped on decryption, so the output is longer than the
		// input.
		assertEquals(200, decrypted.length());
		// the last piece is padded with zeros
		assertEquals(content + new String(new char[50]), read(decrypted));
	}

	@Test
	public void decryptRefusesAFileWithoutTheHeader() throws Exception {
		File out = new File(folder.getRoot(), "out");
		// Only the opening text decides: the next file is accepted though nothing after its header
		// is real ciphertext, while this one, differing in one char, is refused.
		assertFalse(Encryptors.decrypt(file("plain", "V7K_0 is not the header").getPath(), new FileOutputStream(out)));
		assertTrue(Encryptors.decrypt(file("headed", "V7K_0+ is the header").getPath(), new FileOutputStream(out)));
		// A file that does not exist gives false rather than throwing.
		assertFalse(Encryptors.decrypt(new File(folder.getRoot(), "missing").getPath(), new FileOutputStream(out)));
	}

	@Test
	public void cryptogramEncodesAndSplits() {
		// A fixed encoded string has to decode to known text, which pins the encoding; the next
		// line checks a round trip through punctuation, a tab and a newline.
		assertEquals("PAY 2024", Cryptogram.decrypt_string("AEGDDFAEEDBEJGDEBHAECDBFAECDBFAECDBF=="));
		assertEquals("Fade,\tcafe\n", Cryptogram.decrypt_string(Cryptogram.encrypt_string("Fade,\tcafe\n")));
		// Pieces have the given length and the last one may be short; an exact multiple, as on the
		// next line, gives no empty trailing piece.
		assertArrayEquals(new String[] { "abc", "def", "g" }, Cryptogram.str_split("abcdefg", 3));
		assertArrayEquals(new String[] { "ab", "cd" }, Cryptogram.str_split("abcd", 2));
		// 'A' has an even number of set bits, 'C' an odd one, which sets the high bit
		assertEquals("41c3", Cryptogram.stringToHex("AC"));
	}

	@Test
	public void deviceTellsAboutTheDeviceAndWritesTheLog() throws Exception {
		// These values come from the test build's package info.
		assertEquals(activity.getPackageName(), Device.getPackageName());
		assertEquals("1.0", Device.getVerName());
		assertEquals(1, Device.getVerCode());
		assertEquals("5a1d3c7e9b2f4d60", Device.getID());
		// getPixelFromDP multiplies by the display density, so at density 1.5, 10 dp gives 15 px;
		// the 0.001 tolerance allows for float rounding.
		assertEquals(10 * activity.getResources().getDisplayMetrics().density,
				Device.getPixelFromDP(10, activity.getResources()), 0.001);

		// isOnline reads the same active network that goOffline clears.
		assertTrue(Device.isOnline(activity));
		goOffline();
		assertFalse(Device.isOnline(activity));
		// ShadowEnvironment sets what Environment.getExternalStorageState reports; mounted gives
		// true and removed gives false.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertTrue(Device.isMounted());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertFalse(Device.isMounted());

		// The log goes to dir plus mylog.txt, so dir needs its trailing slash.
		String dir = folder.getRoot().getPath() + "/";
		// The second call appends rather than overwrites, which leaves two lines.
		Device.processWriteLog(dir, "first");
		Device.processWriteLog(dir, "second");
		List<String> lines = Files.readAllLines(new File(dir + "mylog.txt").toPath());
		assertEquals(2, lines.size());
		// Each line starts with a bracketed timestamp of day, month name, four-digit year, time to
		// the second and three-digit milliseconds, followed by the message.
		assertTrue(lines.get(1).matches("\\[\\d{1,2} \\w+ \\d{4} \\d\\d:\\d\\d:\\d\\d \\d{3}\\] second"));
	}
}
