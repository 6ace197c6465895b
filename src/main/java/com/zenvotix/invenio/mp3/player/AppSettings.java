/*
 * Compile-time switches and identifiers that turn analytics tracking and a banner ad on, with the
 * ID each uses.
 */
package com.zenvotix.invenio.mp3.player;

public class AppSettings {

    public static final boolean IS_ENABLE_GOOGLE_ANALITICS = true;
    public static final String sGoogleAnalyticsId = "UA-XXXXXXXX-X";

    public static final boolean IS_SHOW_BANNER = true;
    public static final String sAdMobBannerId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";


}
