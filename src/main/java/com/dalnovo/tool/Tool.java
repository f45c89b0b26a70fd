/*
 * Static helpers: a check for empty strings, MD5 hex hashing, the clock in seconds, date
 * formatting, dp to pixel conversion, a connectivity check, short toasts and switching the display
 * language. They keep no state, and each call stands alone.
 */
package com.dalnovo.tool;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.dalnovo.model.em.LanguageType;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Tool {

    /**
     * True when any of the strings is null or empty.
     */
    public static boolean isEmpty(String... strs) {
        // With no arguments the loop never runs, and the result is false.
        for (String s : strs) {
            if (s == null || s.length() == 0) {
                return true;
            }
        }
        return false;
    }

    public static String md5(String text) {
        try {
            // A null text throws NullPointerException here, which the catch below rewraps as
            // IllegalStateException.
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff maps the signed byte to 0..255, so %02x writes two hex digits: byte -1
                // becomes ff, not ffffffff; the 16-byte digest gives 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Now, in seconds.
     */
    public static long getTime() {
        // Integer division truncates: 1700000000999 ms gives 1700000000 s.
        return System.currentTimeMillis() / 1000;
    }

    public static String getDayTime(long ms) {
        // Uses the device's default locale and time zone; a new formatter is made on each call.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(ms));
    }

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel: 10 dp at density 2.75 is
        // 27.5, plus 0.5 is 28.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static boolean isConnect(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // False when the service is missing or no network is active.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void showToast(Activity activity, int resId) {
        Toast.makeText(activity, resId, Toast.LENGTH_SHORT).show();
    }

    /**
     * Sets the locale of the resources, of the context and of the application, to a language code
     * such as "zh-CN", "zh-TW" or "en".
     */
    public static void updateActivity(Context context, String languageCode) {
        // Any code other than the Taiwan and English ones, null included, falls back to simplified
        // Chinese.
        Locale locale = Locale.SIMPLIFIED_CHINESE;
        if (LanguageType.Taiwan.equalsIgnoreCase(languageCode)) {
            locale = Locale.TRADITIONAL_CHINESE;
        } else if (LanguageType.English.equalsIgnoreCase(languageCode)) {
            locale = Locale.ENGLISH;
        }
        // Both the given context's resources and the application's are updated, since they can be
        // separate objects; looking up strings through either one then uses the new locale.
        for (Resources res : new Resources[]{context.getResources(), context.getApplicationContext().getResources()}) {
            Configuration config = res.getConfiguration();
            config.setLocale(locale);
            res.updateConfiguration(config, res.getDisplayMetrics());
        }
    }
}
