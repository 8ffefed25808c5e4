/*
 * Shows a non-cancelable dialog for a mobile number and an amount, and validates both. It then
 * fills the Util.getShareBalanceVal template, replacing {SBNO} with the number and {AMNT} with the
 * amount, and passes the result through Util.checkString. If the filled text contains a comma, it
 * opens the SMS app with the first comma-separated piece as body and the second as address;
 * otherwise it dials the text as a tel: URI. As in the card recharge dialog, the positive button's
 * handler is replaced after show, so failed validation keeps the dialog open.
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

public class DialogShareBalance {
    Util util;
    AlertDialog.Builder alertDialogBuilder;
    View view;
    EditText etShareBalanceNo, etShareBalanceAmount;
    String dial_no, toastMsg;

    public void SetDialog(final Context context, int resource) {
        util = new Util();

        alertDialogBuilder = new AlertDialog.Builder(context);

        // layout inflater object to inflate custom view
        view = LayoutInflater.from(context).inflate(resource, null);
        alertDialogBuilder.setTitle("Share Balance");
        etShareBalanceNo = view.findViewById(R.id.etShareBalanceNo);
        etShareBalanceAmount = view.findViewById(R.id.etShareBalanceAmount);
        alertDialogBuilder.setView(view);

        // set dialog buttons
        alertDialogBuilder.setCancelable(false)
                .setPositiveButton("SEND", new DialogInterface.OnClickListener() {
                    // Empty on purpose; the handler set on the button after show does the work.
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
        alertDialog.show();

        // get positive button
        final Button btnOk = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);

        // now override this button's default listener (above) to not auto-dismiss dialog
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All three checks run, and each failure overwrites toastMsg, so only the last
                // failing message is shown: with amount 10 and number 12345 both checks fail and
                // the toast reads Invalid Mobile No.
                boolean notValidated = false;
                // share amount
                if (etShareBalanceAmount.getText().toString().trim().isEmpty()) {
                    notValidated = true;
                    toastMsg = "Please enter valid amount to share.";
                }

                int editTextIntVal;
                // An empty amount becomes 0, and the range check below skips it. Text that is not
                // a whole number, spaces included, also becomes 0, which the range check refuses.
                if (etShareBalanceAmount.getText().toString().trim().isEmpty())
                    editTextIntVal = 0;
                else
                    try {
                        editTextIntVal = Integer.valueOf(etShareBalanceAmount.getText().toString());
                    } catch (NumberFormatException e) {
                        editTextIntVal = 0;
                    }

                // share amount
                if (!etShareBalanceAmount.getText().toString().trim().isEmpty() && (editTextIntVal < 15 || editTextIntVal > 200)) {
                    notValidated = true;
                    toastMsg = "Please enter amount between Rs.15 - Rs.200";
                }

                // mobile no.
                if ((etShareBalanceNo.getText().toString().trim().isEmpty() || etShareBalanceNo.getText().toString().trim().length() < 11)) {
                    notValidated = true;
                    toastMsg = "Invalid Mobile No.";
                }

                // if all data OK
                if (!notValidated) {
                    // The number and amount go into the template untrimmed, even though validation
                    // looked at trimmed text.
                    String shareBalanceNo = etShareBalanceNo.getText().toString();
                    dial_no = util.getShareBalanceVal(context).replace("{SBNO}", shareBalanceNo).
                            replace("{AMNT}", etShareBalanceAmount.getText().toString());
                    dial_no = util.checkString(dial_no);

                    Intent intent;
                    // For example, a filled text "A,B" sends SMS body A to address B.
                    if (dial_no.contains(",")) {
                        String[] get_no = dial_no.split(",");
                        intent = new Intent(android.content.Intent.ACTION_VIEW);
                        intent.setType("vnd.android-dir/mms-sms");
                        intent.putExtra("address", get_no[1]);
                        intent.putExtra("sms_body", get_no[0]);
                    } else {
                        intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + util.checkString(dial_no)));
                    }

                    try {
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(context, "Unable to share balance. Please try later!",
                                Toast.LENGTH_LONG).show();
                    }

                    // Closes the dialog whether or not an activity took the intent.
                    alertDialog.dismiss();
                } else {
                    Toast.makeText(context, toastMsg, Toast.LENGTH_LONG).show();
                }
            }
        });
    }
}
