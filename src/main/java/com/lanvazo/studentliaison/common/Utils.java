/*
 * Static checks for email format and connectivity sit beside instance helpers for an OK-only
 * dialog and for converting dates to and from day/month/year text.
 */
package com.lanvazo.studentliaison.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.app.AlertDialog;
import android.util.Patterns;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Common helpers: checks, the okay dialog and the date format sent to the server.
 */
public class Utils {

    private static final String DATE_FORMAT = "dd/MM/yyyy";

    public static boolean isEmailValid(String email) {
        // Null counts as invalid rather than throwing.
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // False when there is no active network, and also when one exists but is not connected.
        return activeNetwork != null && activeNetwork.isConnected();
    }

    public void showOkayAlertDialog(Context context, String message) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton("OK", null)
                .show();
    }

    public String formatMyDate(Date date) {
        // A new formatter on each call because SimpleDateFormat keeps mutable state; Locale.US
        // keeps the digits ASCII whatever the device locale.
        return new SimpleDateFormat(DATE_FORMAT, Locale.US).format(date);
    }

    /**
     * Returns null when the text is not a date in the format formatMyDate writes.
     */
    public Date convertStringToDate(String date) {
        try {
            // Parsing is lenient by default, so day 32 rolls into the next month instead of
            // failing.
            return new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(date);
        } catch (ParseException e) {
            return null;
        }
    }
}
