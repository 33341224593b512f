package com.garsaza;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
