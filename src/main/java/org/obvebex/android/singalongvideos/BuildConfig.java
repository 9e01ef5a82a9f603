package org.obvebex.android.singalongvideos;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
