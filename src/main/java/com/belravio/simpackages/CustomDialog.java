/*
 * Builds and shows a fresh exit alert on each call, filling its icon and title from Util for one
 * randomly chosen package name. The package name is captured once, so the store link that GET APP
 * opens always matches the app that the icon and title show. GET APP first tries the store app's
 * market: link and falls back to the store's web page when no activity handles that link. Only
 * EXIT ends the activity; the other two buttons close the dialog and leave the activity running.
 */
package com.belravio.simpackages;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Exit dialog. It offers one random app of Util.apps, with its name and icon, to open in the
 * store; EXIT finishes the activity and CANCEL keeps it.
 */
public class CustomDialog {
    /**
     * Replaced by a new Util on every SetDialog call; it is used only while the dialog is built.
     */
    Util util;

    public void SetDialog(final Context context, final Activity activity) {
        util = new Util();
        // Final so that the GET APP listener, which runs later, reads the same package that the
        // title and icon were built from.
        final String packName = util.GetRandomApp(context);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setIcon(util.GetIconFromDrawable(packName));
        alertDialogBuilder.setTitle(util.GetAppName(packName));
        alertDialogBuilder.setMessage("Do you want to exit?");
        alertDialogBuilder.setNeutralButton("GET APP", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                try {
                    // startActivity throws ActivityNotFoundException when no installed app accepts
                    // market: links, and that is the only case that reaches the web fallback
                    // below.
                    context.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + packName)));
                } catch (ActivityNotFoundException e) {
                    // The same package id sent as a web store URL, which a browser can open; an
                    // exception thrown here is not caught.
                    context.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + packName)));
                }
            }
        }).setPositiveButton("EXIT", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Only EXIT finishes the activity; GET APP and CANCEL leave it running, which
                // MenusTest checks with isFinishing.
                activity.finish();
            }
        }).setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        alertDialogBuilder.create().show();
    }
}
