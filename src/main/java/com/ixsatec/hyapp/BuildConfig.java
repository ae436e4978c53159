package com.ixsatec.hyapp;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
}
