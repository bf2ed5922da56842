package com.weldarix.tymarket;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
