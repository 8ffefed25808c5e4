/*
 * Shows a non-cancelable dialog that asks for a card number. When the number is valid, it places a
 * call to a number built from Util.getCardRechargeVal, with the card number in place of {CRNO},
 * passed through Util.checkString. The positive button's click handler is replaced after show, so
 * an invalid entry shows a toast and keeps the dialog open, while CANCEL or a sent call closes it.
 */
package com.belravio.simpackages;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class DialogCardRecharge {
    Util util;
    AlertDialog.Builder alertDialogBuilder;
    View view;
    EditText etCardRecharge;
    String dial_no, toastMsg;

    public void SetDialog(final Context context, int resource) {
        util = new Util();

        alertDialogBuilder = new AlertDialog.Builder(context);

        // layout inflater object to inflate custom view
        view = LayoutInflater.from(context).inflate(resource, null);
        alertDialogBuilder.setTitle("Card Recharge");
        etCardRecharge = view.findViewById(R.id.etCardRecharge);
        alertDialogBuilder.setView(view);

        // set dialog buttons
        alertDialogBuilder.setCancelable(false)
                .setPositiveButton("SEND", new DialogInterface.OnClickListener() {
                    // Left empty because the real handler is attached to the button after the
                    // dialog is shown.
                    public void onClick(DialogInterface dialog, int id) {
                        // this will just create dialog, (later overriding it to avoid auto-dismiss)
                    }
                })
                .setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        // create & show alert dialog
        final AlertDialog alertDialog = alertDialogBuilder.create();
        // Must come before getButton, which returns the dialog's button only once the dialog has
        // been shown.
        alertDialog.show();

        // get positive button
        final Button btnOk = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);

        // now override this button's default listener (above) to not auto-dismiss dialog
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean notValidated = false;
                // card no.
                int maxDigits = etCardRecharge.getText().toString().trim().length();

                // The check uses the trimmed length and accepts 14 to 16 characters, so a
                // 15-character entry passes and 13 or 17 fail; only the length is tested here.
                if (etCardRecharge.getText().toString().trim().isEmpty() || maxDigits < 14 || maxDigits > 16) {
                    notValidated = true;
                    toastMsg = "Invalid Card No.";
                }

                // if all data OK
                if (!notValidated) {
                    String cardRechargeVal = etCardRecharge.getText().toString().trim();
                    dial_no = util.getCardRechargeVal(context).replace("{CRNO}", cardRechargeVal);
                    dial_no = util.checkString(dial_no);

                    // Builds a tel: URI from the filled template; ACTION_CALL dials it directly
                    // rather than opening the dialer.
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + dial_no));

                    try {
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(context, "Unable to recharge card. Please try later!",
                                Toast.LENGTH_LONG).show();
                    }

                    // Dismissed even when no activity could take the call, after the error toast.
                    alertDialog.dismiss();
                } else {
                    Toast.makeText(context, toastMsg, Toast.LENGTH_LONG).show();
                }
            }
        });
    }
}
