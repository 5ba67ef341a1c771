package com.zennolin.speedtest.utils;

/**
 * This is our app Constant class(keys etc.)
 */


public class AppConstants {

    /**
     * Every AppLog call is gated on this flag; set it false to silence them all at once.
     */
    public static boolean isLogEnable = true;

    //Preference keys
    public static String PING_KEY="ping";
    public static String DOWNLOAD_KEY="download";
    public static String UPLOAD_KEY="upload";
    /**
     * The unit preference is stored under "speed", not "unit".
     */
    public static String UNIT_KEY="speed";
    public static String ACTIVE_KEY="active";
    public static String INTERVAL_KEY="interval";
    public static String DIALOG_KEY="dialog";
    //selection language key values
    public static String LANG_KEY="lang";

    /**
     * These action names are kept as spelled; senders and receivers must use the same strings.
     */
    public static String BROAD_CAST = "broadcarst";
    public static String BROAD_SETTING = "broadcarstSetting";


    /**
     * Keys for the fragment flags
     */
    public static String Frag_key_1="fragment_1";
    public static String Frag_key_2="fragment_2";
    public static String Frag_key_3="fragment_3";

}
