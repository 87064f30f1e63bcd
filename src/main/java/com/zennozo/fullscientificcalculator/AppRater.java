package com.zennozo.fullscientificcalculator;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Asks for a store rating after a few launches, and shows the help text.
 */
final class AppRater {
    private static final int LAUNCHES_UNTIL_PROMPT = 3;
    static final String HELP_TEXT = "Tap the keys to build an expression, then = to calculate it; ↑ and ↓ step through earlier ones.\n\n"
            + "Use the arrow keys to move between the parts of an expression, such as a numerator and a denominator.\n\n"
            + "Long expressions can be swiped sideways to see all of them.\n\n"
            + "Open the menu for settings: angle unit, precision, answer format and more.";

    private AppRater(){}

    /**
     * Counts a launch; from the third on, unless the user said never, offers to rate the app.
     */
    static void app_launched(final Context context){
        final SharedPreferences prefs = context.getSharedPreferences("apprater", Context.MODE_PRIVATE);
        if (prefs.getBoolean("dontshowagain", false)) return;
        long launchCount = prefs.getLong("launch_count", 0) + 1;
        prefs.edit().putLong("launch_count", launchCount).apply();
        if (launchCount < LAUNCHES_UNTIL_PROMPT || !(context instanceof Activity)) return;
        new AlertDialog.Builder(context)
                .setTitle("Rate this app")
                .setMessage("If you enjoy using this calculator, please take a moment to rate it. Thanks for your support!")
                .setPositiveButton("Rate", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean("dontshowagain", true).apply();
                        openStorePage(context);
                    }
                })
                .setNeutralButton("Later", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putLong("launch_count", 0).apply(); //ask again after a few more launches
                    }
                })
                .setNegativeButton("No, thanks", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean("dontshowagain", true).apply();
                    }
                })
                .show();
    }

    /**
     * Opens the app's store page, or its web page when no store app is installed.
     */
    private static void openStorePage(Context context){
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            Intent web = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName()));
            web.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(web);
        }
    }

    /**
     * First-run help prompt.
     */
    static void showDialog(Context context){
        show(context, "Welcome!");
    }

    /**
     * Shows the help text; works with an application context too.
     */
    static void showHelp(Context context){
        show(context, "Help");
    }

    /**
     * An AlertDialog from an Activity; a long toast otherwise, since a dialog needs an Activity.
     */
    private static void show(Context context, String title){
        if (context instanceof Activity) {
            new AlertDialog.Builder(context)
                    .setTitle(title)
                    .setMessage(HELP_TEXT)
                    .setPositiveButton("OK", null)
                    .show();
        } else {
            ToastHelper.makeText(context, HELP_TEXT, 15000).show();
        }
    }
}
