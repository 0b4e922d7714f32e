/*
 * Checks the main screen against the build the app was packaged as. The build type from Constants
 * must match the package-name suffix. Each test compares the shown fields, the ads and sponsor
 * button, the option menus and the LibSettings callback values with what that type calls for.
 * Every test starts from Host.prepare and a main screen taken through setup, so create, start and
 * resume have already run.
 */
package com.telrito.pocketspace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.telrito.pocketspace.Constants.POCKET_SPACE_TYPE;
import com.telrito.pocketspaceFTP.R;
import com.telrito.utilities.LibSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

/** The main screen in each of the three builds. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityBuildTest {
	MainActivity activity;
	POCKET_SPACE_TYPE type;

	@Before
	public void openMainScreen() throws Exception {
		Host.prepare();
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The build type is read once here, and every expected value below branches on it.
		type = Constants.getPocketSpaceType();
	}

	private int visibility(int id) {
		return activity.findViewById(id).getVisibility();
	}

	@Test
	public void mainScreenShowsTheFieldsOfItsBuild() {
		// A package ending in FTP gives TYPE_FTP and one ending in HTTP gives TYPE_HTTP; anything
		// else means TYPE_BOTH. For example, com.telrito.pocketspaceFTP gives TYPE_FTP.
		assertEquals(type, activity.getPackageName().endsWith("FTP") ? POCKET_SPACE_TYPE.TYPE_FTP
				: activity.getPackageName().endsWith("HTTP") ? POCKET_SPACE_TYPE.TYPE_HTTP : POCKET_SPACE_TYPE.TYPE_BOTH);
		assertEquals(activity.getString(R.string.server_status_stopped), ((TextView) activity.findViewById(R.id.status)).getText().toString());
		assertEquals(activity.getString(R.string.start_server), ((TextView) activity.findViewById(R.id.serverOnOffBtn)).getText().toString());

		// Fields of a missing server are INVISIBLE, not GONE, so they keep their space in the
		// layout. The HTTP build, for example, hides both FTP fields and shows both HTTP ones.
		int ftp = type == POCKET_SPACE_TYPE.TYPE_HTTP ? View.INVISIBLE : View.VISIBLE;
		int http = type == POCKET_SPACE_TYPE.TYPE_FTP ? View.INVISIBLE : View.VISIBLE;
		assertEquals(ftp, visibility(R.id.ftp_input_port_layout));
		assertEquals(ftp, visibility(R.id.ftp_ip_address));
		assertEquals(http, visibility(R.id.http_input_port_layout));
		assertEquals(http, visibility(R.id.http_ip_address));
	}

	@Test
	public void adsAndSponsorButtonShowExceptInTheBothBuild() {
		LinearLayout adView = (LinearLayout) activity.findViewById(R.id.adView);
		// The ad container holds an AdView in every build, even when the container itself is GONE.
		assertTrue(adView.getChildAt(0) instanceof AdView);
		int shown = type == POCKET_SPACE_TYPE.TYPE_BOTH ? View.GONE : View.VISIBLE;
		assertEquals(shown, adView.getVisibility());
		assertEquals(shown, visibility(R.id.sponsor_btn));
	}

	@Test
	public void optionsMenusInflate() {
		assertTrue(activity.onCreateOptionsMenu(new RoboMenu(activity)));
		// SettingActivity is built on its own with no starting intent; its menu only has to
		// inflate.
		assertTrue(Robolectric.buildActivity(SettingActivity.class).setup().get().onCreateOptionsMenu(new RoboMenu(activity)));
	}

	@Test
	public void libSettingsFollowTheBuild() {
		LibSettings.DFLibraryCallback settings = LibSettings.sharedInstance().getCallback();
		// Each row holds the storage path, the sponsor SKU and the billing public key; the both
		// build has an empty key.
		String[] expected = type == POCKET_SPACE_TYPE.TYPE_FTP
				? new String[] { Constants.FTP_STORAGE, "com.telrito.pocketspaceftp.noadv", LibSettingsImplement.base64EncodedPublicKey_FTP }
				: type == POCKET_SPACE_TYPE.TYPE_HTTP
				? new String[] { Constants.HTTP_STORAGE, "com.telrito.pocketspacehttp.noadv", LibSettingsImplement.base64EncodedPublicKey_HTTP }
				: new String[] { Constants.BOTH_STORAGE, "com.telrito.pocketspaceboth.noadv", "" };
		assertEquals(expected[0], settings.getStoragePath());
		assertEquals(expected[1], settings.getSponsorSKU());
		assertEquals(expected[2], settings.getBase64EncodedPublicKey());
		assertEquals(activity.getString(R.string.sharing_title), settings.sharingTitle());
		assertEquals(activity.getString(R.string.sharing_content), settings.sharingContent());
		assertEquals(activity.getString(R.string.sharing_content_html), settings.sharingHTMLContent());
	}
}
