/*
 * Lets the user walk the folder tree through a chain of list dialogs and report one folder. Each
 * show call sets currentDir, rebuilds the shared entries list and opens a new dialog; a tapped row
 * comes back to onClick, which looks its index up in that same list and calls show again. OK
 * passes the absolute path of currentDir at that moment to the Result.
 */
package com.telrito.iap;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Folder chooser: shows the folders of the current folder and a way up; opening one lists its
 * folders, and OK hands the current folder's path to the Result.
 */
public class DialogChooseDirectory implements DialogInterface.OnClickListener {

	public interface Result {
		void onChooseDirectory(String dir);
	}

	private static final String PARENT = "..";

	Context context;
	Result result;
	File currentDir;
	/**
	 * Rebuilt by every show call, and row indexes must match it. For example, a folder with
	 * subfolders b and a gives [.., a, b], so row 2 opens b.
	 */
	List<String> entries = new ArrayList<String>();

	public DialogChooseDirectory(Context context, Result result, String startDir) {
		this.context = context;
		this.result = result;
		show(new File(startDir));
	}

	private void show(File dir) {
		currentDir = dir;
		entries.clear();
		// Only a folder that has a parent gets the ".." row, so at "/" the list holds just
		// folders.
		if (dir.getParentFile() != null) {
			entries.add(PARENT);
		}
		List<String> folders = new ArrayList<String>();
		// listFiles gives null when the folder can't be listed, which leaves only the ".." row.
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isDirectory()) {
					folders.add(file.getName());
				}
			}
		}
		Collections.sort(folders);
		entries.addAll(folders);

		new AlertDialog.Builder(context)
				.setTitle(dir.getAbsolutePath())
				.setItems(entries.toArray(new String[0]), this)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						result.onChooseDirectory(currentDir.getAbsolutePath());
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.show();
	}

	/** Opens the folder that was tapped. */
	public void onClick(DialogInterface dialog, int which) {
		String entry = entries.get(which);
		show(PARENT.equals(entry) ? currentDir.getParentFile() : new File(currentDir, entry));
	}
}
