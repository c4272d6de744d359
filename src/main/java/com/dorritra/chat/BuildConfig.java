package com.dorritra.chat;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
