/*
 * Runs NanoHTTPD's SimpleWebServer on the given host and port, with root as its web root and its
 * logging turned off.
 */
package com.telrito.pocketspace.network;

import android.content.Context;

import java.io.File;

/**
 * The HTTP server: lists the folders under root and serves their files.
 */
public class SimpleWebServer extends fi.iki.elonen.SimpleWebServer {

	public SimpleWebServer(String host, int port, File root, Context context) {
		super(host, port, root, true);
	}
}
