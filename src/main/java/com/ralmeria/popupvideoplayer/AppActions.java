/*
 * Static actions that send the user out of the app: opening this app's store page to rate it, and
 * sharing a store link through the system chooser.
 */
package com.ralmeria.popupvideoplayer;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class AppActions {

    public static void rateApp(Context context) {
        try {
            String packageName = context.getPackageName();
            // The page address is App.storeUrlPrefix followed by the package name; if no activity
            // can open it, only a stack trace is printed.
            Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(App.storeUrlPrefix + packageName));
            try {
                context.startActivity(rateIntent);
            } catch (ActivityNotFoundException anfe) {
                anfe.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void shareApp(Context context) {
        try {
            String title = context.getResources().getString(R.string.app_name);
            String appName = title + " :";
            String link = App.storeUrlPrefix + context.getPackageName();

            Intent myIntent = new Intent(Intent.ACTION_SEND);
            myIntent.setType("text/plain");
            // The shared text is the app name followed by " :" on one line and the store link on
            // the next.
            String shareBody = appName + "\n" + link;
            myIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
            context.startActivity(Intent.createChooser(myIntent, "Share via"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
