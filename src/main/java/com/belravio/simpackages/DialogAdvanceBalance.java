/*
 * Shows a fresh, non-cancelable alert titled for advance balance on each call; the builder field
 * is replaced every time, so no state carries over from one call to the next.
 */
package com.belravio.simpackages;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Advance balance dialog. No network code is kept for it, so it holds only its title and CANCEL.
 */
public class DialogAdvanceBalance {
    AlertDialog.Builder alertDialogBuilder;

    public void SetDialog(final Context context) {
        alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle("Advance Balance");
        // With setCancelable(false), the back key and taps outside the dialog do not close it, so
        // CANCEL is the only way out.
        alertDialogBuilder.setCancelable(false)
                .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        alertDialogBuilder.create().show();
    }
}
