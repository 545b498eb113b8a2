package com.norbemex.wisdom.study;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
