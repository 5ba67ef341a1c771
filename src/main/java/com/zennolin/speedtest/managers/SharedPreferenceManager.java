/*
 * Reads and writes the app's settings and last test results in the default SharedPreferences of
 * the given Context, with one static getter and setter pair for each key in AppConstants. Every
 * setter opens an editor, puts one value and calls commit(), which writes synchronously before it
 * returns, so a getter called right after it sees the new value. Getters return a default when a
 * key is missing, and each default is chosen per key. The class keeps no state of its own, because
 * the Context picks the store on every call.
 */
package com.zennolin.speedtest.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.zennolin.speedtest.utils.AppConstants;

/**
 * @ddescription: this class is crated for checked for Speeds.
 * * and Clear all the data of the preference.
 */
public class SharedPreferenceManager {

    /**
     * fragment 1
     */
    public static boolean getFragment_1(Context context) {
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Returns false until setFragmet_1 stores a value, and this flag is independent of the
        // other two fragment keys.
        return sharedPreferences.getBoolean(AppConstants.Frag_key_1, false);
    }
    /**
     * show must not be null, because putBoolean takes a primitive and the Boolean is unboxed when
     * it is passed.
     */
    public static void setFragmet_1(Boolean show, Context context){
        final SharedPreferences sharedPreferences=PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor= sharedPreferences.edit();
        editor.putBoolean(AppConstants.Frag_key_1, show);
        // commit() blocks until the write finishes, and its boolean result is not checked here.
        editor.commit();}

    /**
     * fragment 2
     */
    public static boolean getFragment_2(Context context) {
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to false, just like fragment 1, until setFragmet_2 stores a value.
        return sharedPreferences.getBoolean(AppConstants.Frag_key_2, false);
    }
    public static void setFragmet_2(Boolean show, Context context){
        final SharedPreferences sharedPreferences=PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor= sharedPreferences.edit();
        editor.putBoolean(AppConstants.Frag_key_2, show);
        editor.commit();}
    /**
     * fragment 3
     */
    public static boolean getFragment_3(Context context) {
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to false until setFragmet_3 stores a value.
        return sharedPreferences.getBoolean(AppConstants.Frag_key_3, false);
    }
    public static void setFragmet_3(Boolean show, Context context){
        final SharedPreferences sharedPreferences=PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor= sharedPreferences.edit();
        editor.putBoolean(AppConstants.Frag_key_3, show);
        editor.commit();}


    /**
     * Code for ping speed
     */
    public static void setPingSpeed(String speed, Context context){
        final SharedPreferences sharedPreferences=PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor= sharedPreferences.edit();
        // The speed is stored as text exactly as given, so the caller formats it and nothing here
        // parses or checks it.
        editor.putString(AppConstants.PING_KEY, speed);
          editor.commit();
    }
    public static String getPingSpeed(Context context){
        final SharedPreferences sharedPreferences= PreferenceManager.getDefaultSharedPreferences(context);
        // Returns an empty string, not null, when no ping result has been saved yet.
        return sharedPreferences.getString(AppConstants.PING_KEY, "");
    }

    /**
     * Code for download speed
     */

    public static void setDownloadSpeed(String speed, Context context){
        final SharedPreferences sharedPreferences=PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor= sharedPreferences.edit();
        editor.putString(AppConstants.DOWNLOAD_KEY, speed);
        editor.commit();
           }
    public static String getDownloadSpeed(Context context){
        final SharedPreferences sharedPreferences= PreferenceManager.getDefaultSharedPreferences(context);
        // Returns an empty string when no download result has been saved.
        return sharedPreferences.getString(AppConstants.DOWNLOAD_KEY, "");
    }

    /**
     * Code for upload speed
     */
    public static void setUploadSpeed(String speed, Context context){
        final SharedPreferences sharedPreferences=PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor= sharedPreferences.edit();
        editor.putString(AppConstants.UPLOAD_KEY, speed);
        editor.commit();
    }

    public static String getUploadSpeed(Context context){
        final SharedPreferences sharedPreferences= PreferenceManager.getDefaultSharedPreferences(context);
        // Returns an empty string when no upload result has been saved.
        return sharedPreferences.getString(AppConstants.UPLOAD_KEY, "");
    }
    /**
     * Store Speed Unit(Mbps, Kbps etc.)
     */
    public static void setSpeedUnit(String unit, Context context){
        final SharedPreferences sharedPreferences=PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor= sharedPreferences.edit();
        editor.putString(AppConstants.UNIT_KEY, unit);
        editor.commit();

    }
    public static String getSpeedUnit(Context context){
        final SharedPreferences sharedPreferences= PreferenceManager.getDefaultSharedPreferences(context);
        // Returns "Mbps" when no unit is stored, and this is also what it returns after
        // getClearData removes the key.
        return sharedPreferences.getString(AppConstants.UNIT_KEY, "Mbps");
    }

    /**
     * Removes only the unit key, so the speeds, flags, interval and language all stay stored.
     */
    public static  void getClearData(Context context){
        final SharedPreferences sharedPreferences= PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor=sharedPreferences.edit();
        editor.remove(AppConstants.UNIT_KEY);
        editor.commit();
    }
    /**
     * Code for Interval Process
     */
    public static void setIsIntervalActive(boolean isActive, Context context){
        final SharedPreferences sharedPreferences=PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor= sharedPreferences.edit();
        editor.putBoolean(AppConstants.ACTIVE_KEY, isActive);
        editor.commit();
    }
    public static boolean getIsIntervalActive(Context context){
        final SharedPreferences sharedPreferences= PreferenceManager.getDefaultSharedPreferences(context);
        // A missing value reads as true, so interval mode counts as active until false is
        // explicitly stored.
        return sharedPreferences.getBoolean(AppConstants.ACTIVE_KEY, true);
    }

    /**
     * Code for store interval
     */
    public static void setInterval(int interval, Context context){
        final SharedPreferences sharedPreferences=PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor= sharedPreferences.edit();
        // Any int is stored as given, including zero or a negative number.
        editor.putInt(AppConstants.INTERVAL_KEY, interval);
        editor.commit();
    }
    public static int getInterval(Context context){
        final SharedPreferences sharedPreferences= PreferenceManager.getDefaultSharedPreferences(context);
        // Returns 30 until setInterval stores a different value.
        return sharedPreferences.getInt(AppConstants.INTERVAL_KEY, 30);
    }

    /**
     * Code for the dialog visibility
     */
    public static void setIsDialogOpen(boolean isOpen, Context context){
        final SharedPreferences sharedPreferences=PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor= sharedPreferences.edit();
         editor.putBoolean(AppConstants.DIALOG_KEY, isOpen);
        editor.commit();
    }
    public static boolean getIsDialogOpen(Context context){
        final SharedPreferences sharedPreferences= PreferenceManager.getDefaultSharedPreferences(context);
        // A missing value reads as true, so the dialog counts as open until false is stored.
        return sharedPreferences.getBoolean(AppConstants.DIALOG_KEY, true);
    }

    /**
     * Store selected Language
     */
    public static int getSelectedLang(Context context){
        final SharedPreferences sharedPreferences= PreferenceManager.getDefaultSharedPreferences(context);
        // Returns 0 when no language has been chosen, and the stored int is returned unchanged.
        return sharedPreferences.getInt(AppConstants.LANG_KEY, 0);
    }

    public static void setSelectedLang(int lang, Context context){
        final SharedPreferences sharedPreferences=PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor= sharedPreferences.edit();
        editor.putInt(AppConstants.LANG_KEY, lang);
        editor.commit();
    }


}
