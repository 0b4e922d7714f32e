/*
 * Lists every activity that accepts a plain-text ACTION_SEND and, when one is tapped, sends it an
 * explicit share intent. onCreate resolves the targets into SharePackage rows for ShareAdapter.
 * onListItemClick builds the message from the LibSettings callback content, with ____LINK____
 * replaced by the app's link. An optional TARGET_MSG extra in the starting intent replaces all
 * generated content.
 */
package com.telrito.utilities;

import android.app.ListActivity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.ListView;

import com.telrito.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Sharing allows user share contents to others
 */
public class Sharing extends ListActivity {

	/** The Constant classTag. */
	private static final String classTag = "Sharing";

	/** KEY for the target message if there is any. */
	public static final String TARGET_MSG = "TARGET_MSG";

	/** The adapter for list view */
	ShareAdapter adapter;

	/** The target msg. */
	String targetMsg = null;

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent startingIntent = getIntent();
		// Null when the caller sent no TARGET_MSG extra, which selects the generated-content path
		// in onListItemClick.
		targetMsg = startingIntent.getStringExtra(TARGET_MSG);

		setTitle(R.string.sharing_via);

		List<SharePackage> shareables = new ArrayList<SharePackage>();

		Intent shareIntent = new Intent(Intent.ACTION_SEND);

		shareIntent.setType("text/plain");

		// Flags 0 applies no extra filtering; if no app matches, the list stays empty.
		List<ResolveInfo> activities = this.getPackageManager().queryIntentActivities(shareIntent, 0);

		for (ResolveInfo ri : activities) {

			shareables.add(new SharePackage(this, ri));
		}
		setListAdapter(adapter = new ShareAdapter(this,
				R.layout.adapter_share, shareables.toArray()));
	}

	/* (non-Javadoc)
	 * @see android.app.ListActivity#onListItemClick(android.widget.ListView, android.view.View, int, long)
	 */
	protected void onListItemClick(ListView l, View v, int position, long id) {

		SharePackage sp = (SharePackage) adapter.getItem(position);

		// The link is the sharing_link string followed by this package name, and it replaces every
		// ____LINK____ token in both the plain and the HTML template.
		String link = getString(R.string.sharing_link)+getPackageName();
		String content=LibSettings.sharedInstance().getCallback().sharingContent();
		content=content.replaceAll(Pattern.quote("____LINK____"), link);
		String htmlContent=LibSettings.sharedInstance().getCallback().sharingHTMLContent();
		htmlContent=htmlContent.replaceAll(Pattern.quote("____LINK____"), link);
		
	

		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		// Naming the chosen package and activity directly sends the intent straight to that target
		// without the system chooser.
		shareIntent.setClassName(sp.packageID, sp.name);
		shareIntent.setType("text/plain");


		if (targetMsg == null) {

			shareIntent.putExtra(Intent.EXTRA_SUBJECT, LibSettings.sharedInstance().getCallback().sharingTitle());


			// Targets are told apart by the lowercased activity class name: names containing
			// "facebook" receive only the link, names containing "mail" receive the HTML template
			// rendered to styled text, and all others receive the plain template; the facebook
			// test is checked first.
			if (sp.name.toLowerCase().contains("facebook")) {	
				shareIntent.putExtra(Intent.EXTRA_TEXT,link);
			} else if (sp.name.toLowerCase().contains("mail")) {
				shareIntent.setType("plain/text");
				Spanned contentMsg = Html.fromHtml(htmlContent);

				shareIntent.putExtra(Intent.EXTRA_TEXT, contentMsg);
			} else {

				shareIntent.putExtra(Intent.EXTRA_TEXT,content);
			}
		} else {

			// A caller-supplied message goes unchanged to every target, with no subject.
			shareIntent.putExtra(Intent.EXTRA_TEXT, targetMsg);
		}

		startActivity(shareIntent);
	}

}
