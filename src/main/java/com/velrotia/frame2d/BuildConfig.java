package com.velrotia.frame2d;

public final class BuildConfig {
    public static final boolean DEBUG = false;
}
