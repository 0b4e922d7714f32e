/*
 * Exposes one static instance of each generated resource class from the FTP package's R, giving
 * code in this package a single handle for resource lookups.
 */
package com.telrito.pocketspace;

import com.telrito.pocketspaceFTP.R;

public class MyR {
	public static R.string string = new R.string();
	public static R.layout layout = new R.layout();
	public static R.menu menu = new R.menu();
	public static R.raw raw = new R.raw();
	public static R.id id = new R.id();
	public static R.drawable drawable = new R.drawable();
	public static R.color color = new R.color();
	public static R.dimen dimen = new R.dimen();
}
