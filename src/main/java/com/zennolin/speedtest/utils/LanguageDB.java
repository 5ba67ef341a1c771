/*
 * Holds English display text as public static String fields: time markers, mode names, WiFi
 * security types, signal-quality words, prompts, validation messages and status lines. The fields
 * are not final, so code can overwrite any of them in place and every later read gets the new
 * text. Nothing in this class reloads or resets them.
 */
package com.zennolin.speedtest.utils;

/**
 * Class to define all Language and respective changes in the application
 *
 */
public class LanguageDB {

    //++++++++++++++  General Words (space based on length) +++++++++++++++++++++++++    //
    public static String strAM = "AM";

    /**
     * AM and PM markers, used when a time is shown in twelve-hour form.
     */
    public static String strPM = "PM";

    /**
     * Names of the two connection modes that the prompts below refer to.
     */
    public static String strPriorityWiFi = "Priority WiFi";

    public static String strAutoBooster = "Auto Booster";

    /**
     * WiFi security labels, running from WEP and Open to the combined WPA/WPA2 PSK mode.
     */
    public static String strWEP = "WEP";

    public static String strOpen = "Open";

    public static String strWPAPSK = "WPA PSK";

    public static String strWPA2PSK = "WPA2 PSK";

    public static String strWPAWPA2PSK = "WPA/WPA2 PSK";

    /**
     * Signal-quality words, declared in this order, although nothing in this class ranks them.
     */
    public static String strPoor = "Poor";

    public static String strAverage = "Average";

    public static String strGood = "Good";

    public static String strStrong = "Strong";

    public static String strWeak = "Weak";

    public static String strExcellent = "Excellent";

    /**
     * Connection-state labels.
     */
    public static String strConnected = "Connected";

    public static String strAuthenticating = "Authenticating";

    public static String strTestingPing = "";

    public static String strSpeedCheckCompleted = "";

    /**
     * Questions that expect a yes or no answer: whether to replace, delete or switch on WiFi.
     */
    public static String strSavePrompt = "This priority is already exists. Do you want to replace it?";

    public static String strDeletePrompt = "Do you want to delete?";

    public static String strWiFiEnablePrompt = "Do you want to switch on the WiFi?";

    /**
     * Validation messages for the location and schedule forms, each naming the field the user
     * still has to fix.
     */
    public static String strEnterLocation = "Please enter your location";

    public static String strAutoBoosterAddLocation = "Location cannot be added in Auto Booster mode. Please switch to Priority WiFi to use this feature.";

    public static String strSavePriorityWiFi = "To set Location you must have at least 1 WiFi in Priority WiFi list. ";

    public static String strEnterValidLocation = "Please enter valid Location.";

    public static String strEnterScheduleName = "Please enter Schedule's name.";

    public static String strEnterValidScheduleName = "Please enter valid schedule's name.";

    public static String strEnterOnTime = "Please enter the switch on time.";

    public static String strEnterOffTime = "Please enter the switch off time.";

    public static String strEnterDifferentOnOffTime = "Please change either the switch on time or switch off time.";

    public static String strSelectRepeatDays = "Please select repeat Schedule.";

    public static String strScheduleNameExists = "Schedule name already exists.";

    /**
     * Titles for the usage periods of a day, a week and a month.
     */
    public static String strTodayUsage = "Today's Usage";

    public static String strWeeklyUsage = "Weekly Usage";

    public static String strMonthlyUsage = "Monthly Usage";

    /**
     * Network status lines shown to the user.
     */
    public static String strOpenNetAvailable = "Open WiFi network is available";

    public static String strWiFiDisable = "WiFi is disable";

    public static String strSearchOpenNet = "Open Net not found. Search again?";

    public static String strHotspotComingSoon = "Coming Soon.";

    public static String strNoNetworkConnection = "No Network Connection.";

    /**
     * Message asking for an SD card before upload speed is checked.
     */
    public static String strSDRequirement = "Please insert sdcard to check uploading speed.";


}
