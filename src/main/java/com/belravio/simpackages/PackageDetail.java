/*
 * Shows one package's details, passed in as Intent extras by the screen that opened it, as a
 * five-row list, and lets the user activate the package through its code. onCreate reads the
 * extras and builds the rows for CustomAdapterDetail. It enables the activate button only for a
 * usable code. A tap checks the CALL_PHONE permission with EasyPermissions and either opens the
 * confirmation dialog or asks for the permission. The @AfterPermissionGranted annotation lets
 * EasyPermissions run showActivateDialog once request code 110 is granted. Going back, from the
 * back key or the toolbar arrow, shows an interstitial ad.
 */
package com.belravio.simpackages;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.android.gms.ads.NativeExpressAdView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.grantland.widget.AutofitHelper;
import me.grantland.widget.AutofitTextView;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class PackageDetail extends AppCompatActivity implements EasyPermissions.PermissionCallbacks {
    String title, detail, validity, volume, charges, code;
    Intent intent;
    private static final int PHONE_CALL_CODE = 110;
    Util util;//Object for Util class
    Toolbar toolbar;//Object for Toolbar
    AdMobClass adMobClass;//Object for AdMobClass
    String[] perms = {Manifest.permission.CALL_PHONE};//Array for Call permission
    NativeExpressAdView adView;
    Button btnActivate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_package_detail);
        util = new Util();
        adMobClass = new AdMobClass();
        adView = findViewById(R.id.adView);
        // The interstitial prepared here is the one setAd displays when the user leaves the
        // screen.
        adMobClass.setAdNative(PackageDetail.this, adView);
        adMobClass.setInterstitial(this);

        final Spinner spinner = findViewById(R.id.spinner_network_type);
        // The network-type spinner is in the layout but kept invisible on this screen.
        spinner.setVisibility(View.INVISIBLE);
        toolbar = findViewById(R.id.my_awesome_toolbar);
        toolbar.setTitle("Package Detail");
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.colorText));
        toolbar.setNavigationIcon(R.drawable.back);
        setSupportActionBar(toolbar);
        // The toolbar and the header layout below take the same primary color from Util, so they
        // match.
        toolbar.setBackgroundColor(util.getPrimaryColor(PackageDetail.this));

        LinearLayout linearLayout = findViewById(R.id.linearLayout);
        linearLayout.setBackgroundColor(util.getPrimaryColor(PackageDetail.this));
        //Get data from Intent
        title = getIntent().getStringExtra("title");
        detail = getIntent().getStringExtra("detail");
        validity = getIntent().getStringExtra("validity");
        volume = getIntent().getStringExtra("volume");
        charges = getIntent().getStringExtra("charges");
        code = getIntent().getStringExtra("code");
        //Initialize object for AutofitTextView
        AutofitTextView tvTitle = findViewById(R.id.tvTitle);
        AutofitHelper.create(tvTitle);
        tvTitle.setText(util.checkEmpty(title));
        //Display each packages
        ArrayList<HashMap<String, String>> mList = new ArrayList<>();
        // Each row is a map with the keys title, value and lines, the line count kept as a string,
        // and CustomAdapterDetail gets the rows in the order they are added.
        HashMap<String, String> map = new HashMap<>();
        //Add detail
        map.put("title", "Detail: ");
        map.put("value", util.checkEmpty(detail));
        String networkName = util.getNetworkName(this);
        // Calling equals on the constant gives false instead of throwing if getNetworkName returns
        // null, so the detail row then gets 3 lines; only a match gives 5.
        if (Util.TELENOR_TITLE.equals(networkName)) {
            map.put("lines", "5");
        } else {
            map.put("lines", "3");
        }
        mList.add(map);
        //Add validity
        map = new HashMap<>();
        map.put("title", "Validity: ");
        map.put("value", util.checkEmpty(validity));
        map.put("lines", "2");
        mList.add(map);
        //Add volume
        map = new HashMap<>();
        map.put("title", "Volume: ");
        map.put("value", util.checkEmpty(volume));
        map.put("lines", "2");
        mList.add(map);
        //Add charges
        map = new HashMap<>();
        map.put("title", "Charges: ");
        map.put("value", util.checkEmpty(charges));
        map.put("lines", "1");
        mList.add(map);
        //Add code
        map = new HashMap<>();
        map.put("title", "Code: ");
        // The code row goes through getSmsParseString instead of checkEmpty, so it is formatted
        // differently from the other rows.
        map.put("value", util.getSmsParseString(code));
        map.put("lines", "1");
        mList.add(map);
        //Custom Adapter
        CustomAdapterDetail adapter = new CustomAdapterDetail(this, mList);
        ListView listView = findViewById(R.id.listView);
        listView.setAdapter(adapter);
        Button btnActivate = findViewById(R.id.btnActivate);
        // The literal text "null" is rejected as well, because org.json's getString returns "null"
        // for a JSON null activation_code; such a code, or a missing or empty one, leaves the
        // button disabled and greyed out.
        if (code != null && !code.equals("null") && !code.isEmpty()) {
            btnActivate.setBackgroundColor(util.getPrimaryColor(PackageDetail.this));
        } else {
            btnActivate.setEnabled(false);
            btnActivate.setTextColor(ContextCompat.getColor(this, R.color.colorText));
            btnActivate.setBackgroundColor(ContextCompat.getColor(this, R.color.colorTextSecondary));
        }
        btnActivate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The permission is checked on every tap, since it can be revoked while the screen
                // is open.
                if (EasyPermissions.hasPermissions(PackageDetail.this, perms)) {
                    showActivateDialog();
                } else {
                    EasyPermissions.requestPermissions(PackageDetail.this, getString(R.string.permission_phone_rationale),
                            PHONE_CALL_CODE, perms);
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwarding the result to EasyPermissions is what triggers onPermissionsGranted,
        // onPermissionsDenied and the annotated showActivateDialog.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Only a toast is shown here; the dialog itself is reopened through the
        // @AfterPermissionGranted annotation.
        Toast.makeText(this, getResources().getString(R.string.permission_granted), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // A plain denial does nothing more, and only a permanent denial sends the user to the app
        // settings dialog.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).build().show();
        }
    }

    //Custom Menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    //Menu Click Nevtigation
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.more_apps:
                util.showPopupMenu(PackageDetail.this, R.id.more_apps);
                break;
            case android.R.id.home:
                // The toolbar back arrow goes through onBackPressed, so it also shows the
                // interstitial.
                onBackPressed();
                break;
        }
        // Returns true for every item, including ids not handled above.
        return true;
    }

    @AfterPermissionGranted(PHONE_CALL_CODE)
    private void showActivateDialog() {

        // The dialog is not cancelable, so only Yes or No closes it.
        AlertDialog.Builder alert = new AlertDialog.Builder(PackageDetail.this);
        alert.setTitle("Activate Package");
        alert.setMessage("Do you want to activate this package?");
        alert.setCancelable(false).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                // A comma marks an SMS code written as "body,number". For example, "ABC,1234"
                // sends "ABC" to 1234. Any parts after the second are ignored, and "ABC," leaves
                // the number empty.
                if (code.contains(",")) {
                    // The limit of -1 keeps trailing empty strings, so "ABC," splits into "ABC"
                    // and "" and index 1 exists; without it that split has one element and
                    // get_no[1] throws.
                    String[] get_no = code.split(",", -1);
                    intent = new Intent(Intent.ACTION_VIEW);
                    // The mms-sms type with the address and sms_body extras opens an SMS composer
                    // that is already filled in, instead of sending the message at once.
                    intent.setType("vnd.android-dir/mms-sms");
                    intent.putExtra("address", get_no[1]);
                    intent.putExtra("sms_body", get_no[0]);
                } else {
                    // ACTION_CALL places the call directly, which is why the CALL_PHONE permission
                    // has to be granted before this dialog is shown.
                    intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + util.checkString(code)));
                }
                try {
                    // If no installed app handles the intent, ActivityNotFoundException is caught
                    // and a toast is shown instead of a crash.
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getApplicationContext(), "Unable to activate the package. Please try later!", Toast.LENGTH_LONG).show();
                }
            }
        }).setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        alert.create();
        alert.show();
    }

    //Show Ads on deatil screen
    public void setAd() {
        // Shows the interstitial prepared by setInterstitial in onCreate.
        adMobClass.displayInterstitial();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The ad is requested after super.onBackPressed has started closing this activity.
        setAd();
    }
}
