package com.cyderix.hippopotamus;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
