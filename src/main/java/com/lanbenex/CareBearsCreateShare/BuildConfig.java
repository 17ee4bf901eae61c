package com.lanbenex.CareBearsCreateShare;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
