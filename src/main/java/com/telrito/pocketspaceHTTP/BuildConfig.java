package com.telrito.pocketspaceHTTP;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
