package com.zenvolio.activecare;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
