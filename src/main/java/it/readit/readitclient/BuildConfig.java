package it.readit.readitclient;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
