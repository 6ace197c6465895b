package com.zenvotix.invenio.mp3.player;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
