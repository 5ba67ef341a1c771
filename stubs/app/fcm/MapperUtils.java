/*
 * Stand-in for the messaging SDK's routing keys that MapperActivity compares: the extra's name and
 * one key a destination.
 */
package app.fcm;

public class MapperUtils {

    public static final String keyValue = "click_type";
    public static final String LAUNCH_SPLASH = "launch_splash";
    public static final String gcmAppLaunch = "app_launch";
    public static final String gcmRemoveAds = "remove_ads";
    public static final String gcmFeedbackApp = "feedback";
    public static final String gcmMoreApp = "more_apps";
    public static final String gcmRateApp = "rate_app";
    public static final String gcmShareApp = "share_app";
    public static final String DL_OS_Update = "os_update";
    public static final String SPEED_TEST = "speed_test";
    public static final String RESULT = "result";
    public static final String SETTING = "setting";
}
