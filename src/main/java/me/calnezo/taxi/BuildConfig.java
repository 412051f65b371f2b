package me.calnezo.taxi;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
