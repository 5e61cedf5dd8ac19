package com.ralvanix.cardgame;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
