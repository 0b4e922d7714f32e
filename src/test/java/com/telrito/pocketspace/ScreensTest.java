/*
 * Drives the screens around the servers from a main screen built after Host.prepare. Settings are
 * typed in and read back from shared preferences, and the folder chooser is walked item by item.
 * The sharing list gets three fake share targets, and the sponsor and rating dialogs are answered
 * with their buttons. Dialogs and toasts are read from Robolectric's shadows, and tap idles the
 * main looper so each button's work is done before the next assertion.
 */
package com.telrito.pocketspace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telrito.iap.IabHelper;
import com.telrito.pocketspaceFTP.R;
import com.telrito.utilities.LibSettings;
import com.telrito.utilities.Sharing;
import com.telrito.utilities.SponsorManager;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The screens beside the servers: settings, folder chooser, sharing, sponsor and rating prompt. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	MainActivity main;

	@Before
	public void openMainScreen() throws Exception {
		Host.prepare();
		// the rating prompt is asked once a process until it is answered
		ReflectionHelpers.setStaticField(SponsorManager.class, "prompting", false);
		// Built after the reset, so its rating prompt is the latest dialog when each test starts,
		// and the rating tests rely on this.
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private SharedPreferences prefs() {
		return main.getSharedPreferences(Constants.getStorageKey(), Context.MODE_PRIVATE);
	}

	private SettingActivity openSettings() {
		main.setting(null);
		// setting only records the start intent; building SettingActivity from that intent gives
		// it what the app sent.
		return Robolectric.buildActivity(SettingActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	private static AlertDialog tap(AlertDialog dialog, int button) {
		// performClick posts its work, and idling runs it. The latest dialog is returned because a
		// button may open the next one.
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void settingsAreKeptAndReadByTheMainScreen() throws Exception {
		SettingActivity settings = openSettings();
		CheckBox guest = (CheckBox) settings.findViewById(R.id.guest_checkbox);
		EditText username = (EditText) settings.findViewById(R.id.username);
		EditText password = (EditText) settings.findViewById(R.id.password);
		EditText rootDir = (EditText) settings.findViewById(R.id.root_dir);
		// A fresh install starts in guest mode with the account fields locked.
		assertTrue(guest.isChecked());
		assertFalse(username.isEnabled());

		guest.setChecked(false);
		assertTrue(username.isEnabled() && password.isEnabled());
		username.setText("alice");
		password.setText("secret");
		String root = folder.getRoot().getPath();
		rootDir.setText(root);
		// Each field is stored as soon as its text changes, with no save step.
		assertFalse(prefs().getBoolean(Constants.KEY_IS_GUEST, true));
		assertEquals("alice", prefs().getString(Constants.KEY_USERNAME, ""));
		assertEquals("secret", prefs().getString(Constants.KEY_PASSWORD, ""));
		assertEquals(root, prefs().getString(Constants.KEY_ROOT_PATH, ""));

		// Clearing a field shows its error toast and leaves the stored value unchanged, as the
		// check on alice below shows.
		username.setText("");
		assertEquals(settings.getString(R.string.setting_error_username), ShadowToast.getTextOfLatestToast());
		password.setText("");
		assertEquals(settings.getString(R.string.setting_error_password), ShadowToast.getTextOfLatestToast());
		rootDir.setText("");
		assertEquals(settings.getString(R.string.choose_dir_error), ShadowToast.getTextOfLatestToast());
		assertEquals("alice", prefs().getString(Constants.KEY_USERNAME, ""));

		// Starting with an account hides the username and password line; the second tap stops the
		// server again.
		main.findViewById(R.id.serverOnOffBtn).performClick();
		assertEquals(View.GONE, main.findViewById(R.id.username_password).getVisibility());
		main.findViewById(R.id.serverOnOffBtn).performClick();

		guest.setChecked(true);
		assertEquals("guest", username.getText().toString());
		assertTrue(prefs().getBoolean(Constants.KEY_IS_GUEST, false));
	}

	@Test
	public void chosenFolderBecomesTheRootFolder() throws Exception {
		SettingActivity settings = openSettings();
		File target = folder.newFolder("pictures");
		settings.chooseDir(null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("/", shadowOf(dialog).getTitle().toString());
		// Dropping the leading slash and splitting gives one name per level, for example [tmp,
		// junit1, pictures]. Each click opens a new dialog, so dialog is fetched again.
		for (String name : target.getPath().substring(1).split("/")) {
			shadowOf(dialog).clickOnItem(Arrays.asList(shadowOf(dialog).getItems()).indexOf(name));
			dialog = ShadowAlertDialog.getLatestAlertDialog();
		}
		// In any folder below the root, row 0 is "..", so this moves up to the parent before
		// pictures is opened again.
		shadowOf(dialog).clickOnItem(0);
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(target.getParent(), shadowOf(dialog).getTitle().toString());
		shadowOf(dialog).clickOnItem(Arrays.asList(shadowOf(dialog).getItems()).indexOf("pictures"));
		tap(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);

		assertEquals(target.getPath(), ((EditText) settings.findViewById(R.id.root_dir)).getText().toString());
		assertEquals(target.getPath(), prefs().getString(Constants.KEY_ROOT_PATH, ""));

		// An empty path is refused with the error toast.
		settings.onChooseDirectory("");
		assertEquals(settings.getString(R.string.choose_dir_error), ShadowToast.getTextOfLatestToast());
	}

	private static ResolveInfo app(String packageName, String activity, String label) {
		// Only the package, activity name and label are set; the row title comes from the label.
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = packageName;
		info.activityInfo.name = activity;
		info.activityInfo.applicationInfo = new ApplicationInfo();
		info.activityInfo.applicationInfo.packageName = packageName;
		info.activityInfo.applicationInfo.nonLocalizedLabel = label;
		return info;
	}

	@Test
	public void suggestingSendsTheStoreLinkToThePickedApp() {
		// Three plain-text share targets; the middle one carries Facebook's package so its
		// separate text can be checked.
		shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"),
				Arrays.asList(app("org.chat", "org.chat.Share", "Chat"),
						app("com.facebook.katana", "com.facebook.Share", "Facebook"),
						app("org.mail", "org.mail.Compose", "Mail")));
		main.suggestApp(null);
		Sharing sharing = Robolectric.buildActivity(Sharing.class, shadowOf(main).getNextStartedActivity()).setup().get();
		ListView list = sharing.getListView();
		assertEquals(3, list.getAdapter().getCount());
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("Facebook", ((TextView) row.findViewById(R.id.title)).getText().toString());
		assertTrue(((ImageView) row.findViewById(R.id.icon)).getDrawable() != null);

		String link = main.getString(R.string.sharing_link) + main.getPackageName();
		String[] texts = new String[3];
		for (int i = 0; i < 3; i++) {
			// Each row click starts a send intent from Sharing, which is taken off the shadow
			// before the next click.
			list.performItemClick(null, i, i);
			Intent sent = shadowOf(sharing).getNextStartedActivity();
			assertEquals(Intent.ACTION_SEND, sent.getAction());
			assertEquals(main.getString(R.string.sharing_title), sent.getStringExtra(Intent.EXTRA_SUBJECT));
			texts[i] = sent.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
		}
		// The generic app gets sharing_content with its placeholder replaced, and Facebook gets
		// the bare link. The mail app gets a text that holds the link but no markup.
		assertEquals(main.getString(R.string.sharing_content).replace("____LINK____", link), texts[0]);
		assertEquals(link, texts[1]);
		assertTrue(texts[2].startsWith("Share files") && texts[2].contains(link) && !texts[2].contains("<"));
	}

	@Test
	public void unpaidSponsorChangesNothing() {
		// With no purchase marked, OK on the sponsor prompt leaves sponsoring off and the ads and
		// button visible.
		main.findViewById(R.id.sponsor_btn).performClick();
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.sponsor_title), shadowOf(prompt).getTitle().toString());
		tap(prompt, AlertDialog.BUTTON_POSITIVE);
		assertFalse(SponsorManager.sharedInstance().isSponsored());
		assertEquals(View.VISIBLE, main.findViewById(R.id.adView).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.sponsor_btn).getVisibility());
	}

	@Test
	public void paidSponsorHidesAdsUntilConsumed() {
		// Marks the build's sponsor SKU as paid, so the purchase started by the sponsor button
		// succeeds.
		IabHelper.markPaid(LibSettings.sharedInstance().getCallback().getSponsorSKU());
		main.findViewById(R.id.sponsor_btn).performClick();
		tap(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		assertTrue(SponsorManager.sharedInstance().isSponsored());
		assertTrue(prefs().getBoolean(SponsorManager.KEY_SPONSORED_FLAG, false));
		assertFalse(prefs().getString(SponsorManager.KEY_SPONSORED, "").contains("5a1d3c7e9b2f4d60"));
		assertEquals(View.GONE, main.findViewById(R.id.adView).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.sponsor_btn).getVisibility());

		// A new main screen reads the stored state, so the ads stay hidden after a restart, and
		// the settings screen hides its sponsor button too.
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(View.GONE, main.findViewById(R.id.adView).getVisibility());
		assertEquals(View.GONE, openSettings().findViewById(R.id.sponsor_btn).getVisibility());

		final int[] bought = new int[1];
		SponsorManager.SponsorManagerCallback callback = new SponsorManager.SponsorManagerCallback() {
			public void SponsorManagerDidBought() {
				bought[0]++;
			}
		};
		// Two prepare calls, each followed by a second of main-looper time, must report the
		// purchase through the callback only once in all.
		SponsorManager.sharedInstance().prepare(main, true, callback);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		SponsorManager.sharedInstance().prepare(main, true, callback);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(1, bought[0]);
	}

	@Test
	public void ratingLaterAsksAgainAndNoStopsAsking() {
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.rating_title), shadowOf(prompt).getTitle().toString());
		// Later, the neutral button, keeps the prompt coming on the next main screen.
		tap(prompt, AlertDialog.BUTTON_NEUTRAL);
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.rating_title), shadowOf(prompt).getTitle().toString());
		// No ends the prompts. The reset clears the shadow's latest dialog, so a null afterwards
		// means the new screen showed none.
		tap(prompt, AlertDialog.BUTTON_NEGATIVE);
		ShadowAlertDialog.reset();
		Robolectric.buildActivity(MainActivity.class).setup();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void ratingYesOpensTheStorePageAndStopsAsking() {
		// Yes opens the store page for the app's own package through a market: view intent.
		tap(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		Intent store = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=" + main.getPackageName(), store.getDataString());
		ShadowAlertDialog.reset();
		Robolectric.buildActivity(MainActivity.class).setup();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
