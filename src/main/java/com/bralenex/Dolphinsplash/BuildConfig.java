package com.bralenex.Dolphinsplash;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
