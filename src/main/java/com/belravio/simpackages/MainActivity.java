/*
 * Runs the main screen: a toolbar with a network spinner, a navigation drawer of balance,
 * recharge, update and store actions, and a content frame that shows package tabs. On start it
 * asks for a network if none is saved. It then shows packages already saved, or fetches them with
 * the inner JSONParse task. That task saves the result through Util and calls inflateFragments.
 * The spinner, the first-run dialog and the drawer's update item all lead to that fetch, and the
 * fetch reads the network type from preferences, so each caller saves the type before fetching.
 */
package com.belravio.simpackages;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * Implements the EasyPermissions callbacks so that results forwarded from
 * onRequestPermissionsResult reach onPermissionsGranted and onPermissionsDenied.
 */
public class MainActivity
        extends AppCompatActivity
        implements EasyPermissions.PermissionCallbacks {
    SharedPreferences sp;
    Util util;
    AlertDialog levelDialog;
    FragmentManager mFragmentManager;
    FragmentTransaction mFragmentTransaction;
    AdView adView;
    AdMobClass adMobClass;
    DrawerLayout mDrawerLayout;
    Spinner spinner_network_type;
    ListView mDrawerList;
    Intent intent;
    NavigationView mNavigationView;
    Toolbar toolbar;
    /**
     * Assigned in onCreate; onPostCreate and onConfigurationChanged use it and rely on onCreate
     * having run first.
     */
    private ActionBarDrawerToggle mDrawerToggle = null;
    private CharSequence mTitle;
    private String[] mLeftDrawerItems;
    private CharSequence mDrawerTitle;
    private String[] mDrawerItems;
    /**
     * Written from the background thread in doInBackground; onPostExecute uses its own parameter,
     * not this field.
     */
    JSONObject json;
    JSONArray internet_packages = null;
    LinearLayout main_parent_view;
    /**
     * The only permission the dialing actions check; checkPermission, cardRecharge, shareBalance
     * and advanceBalance all request it with PHONE_CALL_CODE.
     */
    String[] perms = {Manifest.permission.CALL_PHONE};
    /**
     * The callbacks receive this code, but neither one branches on it.
     */
    private static final int PHONE_CALL_CODE = 110;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        util = new Util();

        adMobClass = new AdMobClass();
        adView = findViewById(R.id.adView);
        adMobClass.setAdBanner(this, adView);

        toolbar = findViewById(R.id.my_awesome_toolbar);
        // Colour comes from the saved primary colour, which the spinner listener saves by
        // position; inflateFragments sets it again after each fetch.
        toolbar.setBackgroundColor(util.getPrimaryColor(this));
        toolbar.setTitle("");
        setSupportActionBar(toolbar);

        mLeftDrawerItems = getResources().getStringArray(R.array.left_drawer_array);
        mDrawerLayout = findViewById(R.id.drawerLayout);
        mNavigationView = findViewById(R.id.navigationLayout);

        // Assigns spinner_network_type, which the listener below and showDialog both use, so this
        // call must come before either.
        addItemsOnSpinner();
        hideItem();

        main_parent_view = findViewById(R.id.main_parent_view);
        // When checkNetworkType reports no saved network, the content stays hidden until a choice
        // in showDialog makes it visible again.
        if (!util.checkNetworkType(this)) {
            main_parent_view.setVisibility(View.INVISIBLE);
            showDialog();
        }

        // Saved packages are shown without touching the network; a fetch starts only when nothing
        // is saved.
        if (util.checkSavePackages(this)) {
            inflateFragments();
        } else {
            updatePackages();
        }

        // Both overrides rebuild the options menu each time the drawer settles open or closed.
        mDrawerToggle = new ActionBarDrawerToggle(
                this,
                mDrawerLayout,
                toolbar,
                R.string.drawer_open,
                R.string.drawer_close
        ) {
            /**
             * Called when a drawer has settled in a completely closed state.
             */
            public void onDrawerClosed(View view) {
                invalidateOptionsMenu();
            }

            /**
             * Called when a drawer has settled in a completely open state.
             */
            public void onDrawerOpened(View drawerView) {
                invalidateOptionsMenu();
            }
        };

        // Set the drawer toggle as the DrawerListener
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        // Called again in onPostCreate, once any restored drawer state is in place.
        mDrawerToggle.syncState();
        setupDrawerContent(mNavigationView);

        // The saved type is read before it is overwritten, so a change is still seen, and the new
        // type is saved before the fetch, which reads it. A callback for the position already
        // saved starts no fetch.
        spinner_network_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parentView,
                                       View selectedItemView, int position, long id) {
                String savedType = util.loadNetworkType(MainActivity.this);
                util.saveNetworkType(MainActivity.this, String.valueOf(position));
                // The colour uses the same position key as the type, so the toolbar picks it up at
                // the next inflateFragments.
                util.savePrimaryColor(MainActivity.this, String.valueOf(position));
                // Refreshes which drawer items show for the newly chosen network.
                hideItem();
                if (!savedType.equals(String.valueOf(position))) {
                    updatePackages();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {

            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The result is forwarded to EasyPermissions, which then calls onPermissionsGranted or
        // onPermissionsDenied on this activity.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Only a toast is shown; the action that asked for the permission does not run again, so
        // the user must pick it again.
        Toast.makeText(this, getResources().getString(R.string.permission_granted), Toast.LENGTH_SHORT).show();
    }


    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // The settings screen is offered only when further prompts are blocked; an ordinary denial
        // does nothing.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).build().show();
        }
    }

    /**
     * Turns a stored code into an intent. A code with a comma is read as body then address and
     * opens an SMS composer: for example, "BAL,1234" sends the body BAL to 1234, and any text
     * after a second comma is ignored. Any other code is dialled through ussdToCallableUri.
     * Without the call permission nothing starts and the permission is requested instead.
     */
    private void checkPermission(String strCode, String strMsg) {
        if (EasyPermissions.hasPermissions(this, perms)) {
            if (strCode.contains(",")) {
                String[] get_no = strCode.split(",");
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setType("vnd.android-dir/mms-sms");
                intent.putExtra("address", get_no[1]);
                intent.putExtra("sms_body", get_no[0]);

            } else {
                intent = new Intent(Intent.ACTION_CALL, util.ussdToCallableUri(strCode));
            }
            // strMsg is shown only when no installed app handles the intent.
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, strMsg,
                        Toast.LENGTH_LONG).show();
            }
        } else {
            EasyPermissions.requestPermissions(this, getString(R.string.permission_phone_rationale), PHONE_CALL_CODE, perms);
        }
    }

    /**
     * Hides the internet and SMS balance items for the three network titles compared here and
     * shows them for any other network. Both states are set, so switching networks undoes an
     * earlier hide.
     */
    private void hideItem() {
        NavigationView navigationView = findViewById(R.id.navigationLayout);
        Menu nav_Menu = navigationView.getMenu();
        if (util.getNetworkName(this).equals(Util.MOBILINK_TITLE) || util.getNetworkName(this).equals(Util.WARID_TITLE) || util.getNetworkName(this).equals(Util.ZONG_TITLE)) {
            nav_Menu.findItem(R.id.item_check_internet_balance).setVisible(false);
            nav_Menu.findItem(R.id.item_check_sms_balance).setVisible(false);
        } else {
            nav_Menu.findItem(R.id.item_check_internet_balance).setVisible(true);
            nav_Menu.findItem(R.id.item_check_sms_balance).setVisible(true);
        }
    }

    /**
     * Replaces whatever is in content_frame with a new TabFragment, so the tabs read the saved
     * packages again after each fetch.
     */
    private void inflateFragments() {
        toolbar.setBackgroundColor(util.getPrimaryColor(this));
        mFragmentManager = getSupportFragmentManager();
        mFragmentTransaction = mFragmentManager.beginTransaction();
        mFragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_from_left);
        mFragmentTransaction.replace(R.id.content_frame, new TabFragment()).commit();
    }

    /**
     * Starts one fetch when the network is available; otherwise it shows a dialog, and nothing
     * retries later.
     */
    private void updatePackages() {
        if (util.NetworkStatus(getBaseContext())) {
            JSONParse jsonParse = new JSONParse();
            jsonParse.execute();
        } else {
            networkStatusDialog();
        }
    }

    /**
     * With packages saved, a fetch runs only while util.packUpdate is at most 1. For example, 0
     * and 1 let a fetch through, while 2 or more shows the up-to-date toast. The counter goes up
     * only when a fetch actually starts, so being offline uses no attempt. With nothing saved, the
     * fetch runs without that limit.
     */
    private void refreshPackages() {
        if (util.checkSavePackages(this)) {
            if (util.packUpdate <= 1) {
                if (util.NetworkStatus(getBaseContext())) {
                    JSONParse jsonParse = new JSONParse();
                    jsonParse.execute();
                    util.packUpdate++;
                } else {
                    networkStatusDialog();
                }
            } else {
                Toast.makeText(this, "Packages are already up-to-date.", Toast.LENGTH_LONG).show();
            }
        } else if (util.NetworkStatus(getBaseContext())) {
            JSONParse jsonParse = new JSONParse();
            jsonParse.execute();
        } else {
            networkStatusDialog();
        }
    }

    private void networkStatusDialog() {
        android.app.AlertDialog.Builder alert = new android.app.AlertDialog.Builder(this);
        alert.setTitle("Update Packages");
        alert.setMessage("Please check your network and try again.");
        // Not cancellable, so OK is the only way out; it just closes the dialog.
        alert.setCancelable(false)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        alert.create();
        alert.show();
    }

    private void setupDrawerContent(NavigationView navigationView) {
        // Returning true marks the tapped item as the selected one in the drawer.
        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem menuItem) {
                        selectDrawerItem(menuItem);
                        return true;
                    }
                });
    }

    /**
     * Each action runs first; after that, the tapped item is checked and the drawer closed, and
     * this also happens for ids that have no case.
     */
    public void selectDrawerItem(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.item_check_balance:
                checkBalance();
                break;
            case R.id.item_card_recharge:
                cardRecharge();
                break;
            case R.id.item_share_balance:
                shareBalance();
                break;
            case R.id.item_check_internet_balance:
                checkInternetBalance();
                break;
            case R.id.item_check_sms_balance:
                checkSmsBalance();
                break;
            case R.id.update_packages:
                refreshPackages();
                break;
            case R.id.rate_app:
                rateApp();
                break;
            case R.id.share_app:
                shareApp();
                break;
            case R.id.more_apps:
                moreApps();
                break;
        }
        menuItem.setChecked(true);
        mDrawerLayout.closeDrawers();
    }

    /**
     * The three balance checks differ only in which stored code and failure message they pass to
     * checkPermission.
     */
    private void checkBalance() {
        String check_balance = util.getCheckBalanceVal(this);
        String strMsg = getResources().getString(R.string.msg_check_balance);
        checkPermission(check_balance, strMsg);
    }

    private void checkInternetBalance() {
        String check_internet_balance = util.getCheckInternetBalanceVal(this);
        String strMsg = getResources().getString(R.string.msg_check_internet_balance);
        checkPermission(check_internet_balance, strMsg);
    }

    private void checkSmsBalance() {
        String check_sms_balance = util.getCheckSmsBalanceVal(this);
        String strMsg = getResources().getString(R.string.msg_check_sms_balance);
        checkPermission(check_sms_balance, strMsg);
    }

    /**
     * Opens the recharge dialog only when the call permission is already held; otherwise it
     * requests the permission, and the user has to pick the item again.
     */
    private void cardRecharge() {
        if (EasyPermissions.hasPermissions(MainActivity.this, perms)) {
            DialogCardRecharge dialogCardRecharge = new DialogCardRecharge();
            dialogCardRecharge.SetDialog(MainActivity.this, R.layout.layout_card_recharge);
        } else {
            EasyPermissions.requestPermissions(this, getString(R.string.permission_phone_rationale), PHONE_CALL_CODE, perms);
        }
    }

    /**
     * Same permission gate as cardRecharge, opening the share-balance dialog instead.
     */
    private void shareBalance() {
        if (EasyPermissions.hasPermissions(MainActivity.this, perms)) {
            DialogShareBalance dialogShareBalance = new DialogShareBalance();
            dialogShareBalance.SetDialog(MainActivity.this, R.layout.layout_share_balance);
        } else {
            EasyPermissions.requestPermissions(this, getString(R.string.permission_phone_rationale), PHONE_CALL_CODE, perms);
        }
    }

    private void advanceBalance() {
        if (EasyPermissions.hasPermissions(MainActivity.this, perms)) {
            DialogAdvanceBalance dialogAdvanceBalance = new DialogAdvanceBalance();
            dialogAdvanceBalance.SetDialog(MainActivity.this);
        } else {
            EasyPermissions.requestPermissions(this, getString(R.string.permission_phone_rationale), PHONE_CALL_CODE, perms);
        }
    }

    /**
     * Only stores the title and does not pass it on, so the toolbar keeps the empty title set in
     * onCreate.
     */
    @Override
    public void setTitle(CharSequence title) {
        mTitle = title;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs the drawer indicator after state restoration, so it matches a drawer restored in
        // the open state.
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.more_apps:
                util.showPopupMenu(this, R.id.more_apps);
                break;
        }
        return true;
    }

    /**
     * Positions in this list are what the spinner listener saves as the network type, so its order
     * must match showDialog's items. A saved type is parsed as a position: for example, a saved
     * "2" selects the third entry. Without a saved type, Util.DEFAULT is parsed instead.
     */
    public void addItemsOnSpinner() {
        spinner_network_type = findViewById(R.id.spinner_network_type);
        List<String> list = new ArrayList<String>();
        list.add("Mobilink");
        list.add("Telenor");
        list.add("Ufone");
        list.add("Warid");
        list.add("Zong");
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
                R.layout.spinner_item, list);
        dataAdapter.setDropDownViewResource
                (android.R.layout.simple_spinner_dropdown_item);
        spinner_network_type.setAdapter(dataAdapter);
        if (util.checkNetworkType(this)) {
            spinner_network_type.setSelection(Integer.valueOf(util.loadNetworkType(this)));
        } else {
            spinner_network_type.setSelection(Integer.valueOf(Util.DEFAULT));
        }
    }

    // JSON Parsing inner Class Start
    public class JSONParse extends AsyncTask<String, String, JSONObject> {
        private ProgressDialog pDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(MainActivity.this);
            pDialog.setMessage("Loading Data...");
            pDialog.setIndeterminate(false);
            // Cancelling closes only the dialog; the task keeps running and still saves its result
            // when it finishes.
            pDialog.setCancelable(true);
            pDialog.show();
        }

        @Override
        protected JSONObject doInBackground(String... args) {

            JSONParser jParser = new JSONParser();

            // Reads the network type saved at the moment the task runs, which is why callers save
            // the type before calling updatePackages.
            json = jParser.getJSONFromUrl(util.getNetworkUrl(util.loadNetworkType(MainActivity.this)));

            return json;
        }

        @Override
        protected void onPostExecute(JSONObject json) {
            // Dismissed first so the dialog closes even when saving fails. A null result throws
            // inside the try, leaving the saved packages and fragments unchanged, and a toast
            // tells the user.
            pDialog.dismiss();
            try {
                util.savePackages(MainActivity.this, json.toString());
                inflateFragments();
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(MainActivity.this, "Unable to update packages.", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * The index of the chosen item is also the spinner position. The type is saved before
     * updatePackages, because the fetch reads the saved value.
     */
    private void showDialog() {
        final CharSequence[] items = {"Mobilink", "Telenor", "Ufone", "Warid", "Zong"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select your network");
        builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                switch (item) {
                    case 0:
                        util.saveNetworkType(MainActivity.this, Util.MOBILINK);
                        spinner_network_type.setSelection(item);
                        updatePackages();
                        main_parent_view.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        util.saveNetworkType(MainActivity.this, Util.TELENOR);
                        spinner_network_type.setSelection(item);
                        updatePackages();
                        main_parent_view.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        util.saveNetworkType(MainActivity.this, Util.UFONE);
                        spinner_network_type.setSelection(item);
                        updatePackages();
                        main_parent_view.setVisibility(View.VISIBLE);
                        break;
                    case 3:
                        util.saveNetworkType(MainActivity.this, Util.WARID);
                        spinner_network_type.setSelection(item);
                        updatePackages();
                        main_parent_view.setVisibility(View.VISIBLE);
                        break;
                    case 4:
                        util.saveNetworkType(MainActivity.this, Util.ZONG);
                        spinner_network_type.setSelection(item);
                        updatePackages();
                        main_parent_view.setVisibility(View.VISIBLE);
                        break;
                    default:
                        util.saveNetworkType(MainActivity.this, Util.DEFAULT);
                        spinner_network_type.setSelection(-1);
                        updatePackages();
                        main_parent_view.setVisibility(View.VISIBLE);
                        break;
                }
                levelDialog.dismiss();
            }
        });
        // Kept in a field so the click handler can close it once a network is chosen; no item is
        // preselected.
        levelDialog = builder.create();
        levelDialog.show();
    }

    @Override
    public void onBackPressed() {
        CustomDialog myDialog = new CustomDialog();
        myDialog.SetDialog(this, MainActivity.this);
    }

    private void shareApp() {
        // The shared text is the subject followed by a store link built from this app's package
        // name.
        Intent sharingIntent  = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        String subject = getResources().getString(R.string.share_subject);
        String shareBody = subject + ": http://play.google.com/store/apps/details?id=" + this.getPackageName();
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT,subject);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
        startActivity(Intent.createChooser(sharingIntent, "Share via"));
    }

    /**
     * Tries the store app's market: scheme first and falls back to the web search page when no app
     * handles that scheme.
     */
    private void moreApps(){
        Uri uri = Uri.parse("market://search?q=pub:ExamplePublisher");
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/search?q=pub:ExamplePublisher")));
        }
    }

    /**
     * Same fallback as moreApps, but points at this app's own listing.
     */
    private void rateApp(){
        Uri uri = Uri.parse("market://details?id=" + this.getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + this.getPackageName())));
        }
    }
}
