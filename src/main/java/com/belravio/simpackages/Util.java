/*
 * Collects the helpers for a SIM-package browser. It stores the chosen network id ("0" to "4", or
 * "-1" when none is stored) in shared preferences, and maps that id to string resources, titles,
 * colors, cache file names and package-list URLs. Most of the network getters call loadNetworkType
 * on each call, so their result follows the last saveNetworkType. Downloaded package text is
 * cached by savePackages and read back by readPackages at filesDir/<name>/<name>, where the name
 * also comes from the stored id. A table of related apps feeds a random pick, name, icon and id
 * lookups, and a popup menu that opens store pages, while the remaining methods format text for
 * display or dialing and test connectivity.
 */
package com.belravio.simpackages;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Random;

public class Util {
    /**
     * getNetworkUrl selects one of these five URLs by network id. They are public and not final,
     * so any code can reassign them before a lookup.
     */
    public static String url_mobilink = "http://packages-server.example/get_mobilink_packages.php?sec_id=YOUR_SEC_ID_MOBILINK";
    public static String url_telenor  = "http://packages-server.example/get_packages.php?sec_id=YOUR_SEC_ID_TELENOR";
    public static String url_ufone    = "http://packages-server.example/get_ufone_packages.php?sec_id=YOUR_SEC_ID_UFONE";
    public static String url_warid    = "http://packages-server.example/get_warid_packages.php?sec_id=YOUR_SEC_ID_WARID";
    public static String url_zong     = "http://packages-server.example/get_zong_packages.php?sec_id=YOUR_SEC_ID_ZONG";

    /**
     * Network ids are kept as strings because they are stored with putString. loadNetworkType
     * returns "-1" when nothing was ever saved.
     */
    public static final String DEFAULT         = "-1";
    public static final String MOBILINK        = "0";
    public static final String TELENOR         = "1";
    public static final String UFONE           = "2";
    public static final String WARID           = "3";
    public static final String ZONG            = "4";

    /**
     * These titles are returned by getNetworkName, one per id.
     */
    public static final String MOBILINK_TITLE  = "mobilink";
    public static final String TELENOR_TITLE   = "telenor";
    public static final String UFONE_TITLE     = "ufone";
    public static final String WARID_TITLE     = "warid";
    public static final String ZONG_TITLE      = "zong";

    /**
     * Each name is used for both the directory and the file, so a network's cached package list
     * lives at filesDir/<name>/<name>.
     */
    public static final String FILE_NAME_MOBILINK = "fnmobilink";
    public static final String FILE_NAME_TELENOR  = "fntelenor";
    public static final String FILE_NAME_UFONE    = "fnufone";
    public static final String FILE_NAME_WARID    = "fnwarid";
    public static final String FILE_NAME_ZONG     = "fnzong";

    /**
     * These are key strings for package data. No method of this class reads them.
     */
    public static final String TAG_TITLE            = "title";
    public static final String TAG_ID               = "id";
    public static final String TAG_PACKAGES         = "packages";
    public static final String TAG_PACKAGE_TYPE     = "pack_id";
    public static final String TAG_CALL_PACKAGES    = "call_packages";
    public static final String TAG_3G_PACKAGES      = "3g_packages";
    public static final String TAG_SMS_PACKAGES     = "sms_packages";
    public static final String TAG_OTHER_PACKAGES   = "other_packages";
    public static final String TAG_CHARGES          = "charges";
    public static final String TAG_CODE             = "activation_code";
    public static final String TAG_DCODE            = "deactivation_code";
    public static final String TAG_DETAIL           = "detail";
    public static final String TAG_BALANCE          = "balance";
    public static final String TAG_VALIDITY         = "validity";
    public static final String TAG_VOLUME           = "volume";

    /**
     * The field is static, so one value is shared by every Util instance. This class never reads
     * or writes it.
     */
    public static int  packUpdate = 0;

    /**
     * The popup-menu listener reassigns both fields on every click, so they only hold the last
     * click's values.
     */
    Uri                uri;
    Intent             intent;

    /**
     * Every preferences method reassigns this field before use, so it only refers to whichever
     * preferences file was opened last.
     */
    SharedPreferences  sp;

    /**
     * Each row holds {menu title, package name or a local action key, menu item id, drawable
     * resource, country filter}. The filter is either "all" or a value compared with
     * TelephonyManager.getNetworkCountryIso(). Row positions matter: showPopupMenu adds rows 0 and
     * 1 by index and leaves out the last four rows.
     */
    Object[][]         apps = {
                                    {"Rate this App",
                                        "rate_this_app",
                                        R.id.rate_this_app,
                                        R.drawable.mobile_sim_packages,
                                        "rate_this_app"
                                    },
                                    {"Share this App",
                                        "share_this_app",
                                        R.id.share_this_app,
                                        R.drawable.mobile_sim_packages,
                                        "share_this_app"
                                    },
                                    {"Check WAPDA Bill",
                                        "com.belravio.checkelectricitybill",
                                        R.id.check_electricity_bill,
                                        R.drawable.no_image,
                                        "pk"
                                    },
                                    {"Check Sui Gas Bill",
                                        "com.belravio.suigasbill",
                                        R.id.sui_gas_bill,
                                        R.drawable.no_image,
                                        "pk"
                                    },
                                    {"ICC Cricket Ranking",
                                        "com.belravio.icc.cricket.ranking",
                                        R.id.icc_ranking,
                                        R.drawable.no_image,
                                        "all"
                                    },
                                    {"Jan Cartoon",
                                        "com.belravio.jancartoon",
                                        R.id.jan,
                                        R.drawable.no_image,
                                        "all"
                                    },
                                    {"Islamic Ringtones",
                                        "com.utwa.islamicringtones",
                                        R.id.islamic_ringtones,
                                        R.drawable.no_image,
                                        "all"
                                    },
                                    {"Islamic Rhymes",
                                        "com.belravio.islamicrhymes",
                                        R.id.islamic_rhymes,
                                        R.drawable.no_image,
                                        "all"
                                    },
                                    {"Telenor Packages",
                                        "telenor.internet3g.packages",
                                        R.id.telenor_packages,
                                        R.drawable.no_image,
                                        "pk"
                                    },
                                    {"Mobilink Packages",
                                        "com.belravio.mobilink3g.packages",
                                        R.id.mobilink_packages,
                                        R.drawable.no_image,
                                        "pk"
                                    },
                                    {"Zong Packages",
                                        "com.belravio.zong.packages",
                                        R.id.zong_packages,
                                        R.drawable.no_image,
                                        "pk"
                                    },
                                    {"Ufone Packages",
                                        "com.belravio.ufone.packages",
                                        R.id.ufone_packages,
                                        R.drawable.no_image,
                                        "pk"
                                    },
                                    {"Maryam Masud (Tilawat)",
                                        "com.utwa.maryammasud",
                                        R.id.maryam_masud,
                                        R.drawable.no_image,
                                        "all"
                                    },
                                    {"Jan Cartoons",
                                        "com.belravio.jan",
                                        R.id.jan_cartoon,
                                        R.drawable.no_image,
                                        "all"
                                    }
                            };

    /**
     * Keeps the package names (column 1) of rows whose filter is "all" or equals the current
     * network country code, then picks one with nextInt(size), which gives an index from 0 to
     * size-1. Several rows are marked "all", so the list is never empty. Rows 0 and 1 hold their
     * own key as the filter, so they do not pass the "all" test.
     */
    public String GetRandomApp(Context context){
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String countryCode  = tm.getNetworkCountryIso();

        ArrayList<String> availApps = new ArrayList<>();
        for (int i=0; i < apps.length; i++) {
            if(apps[i][4].equals("all") || apps[i][4].equals(countryCode)){
                availApps.add((String)apps[i][1]);
            }
        }

        Random r = new Random();
        return availApps.get(r.nextInt(availApps.size()));
    }

    /**
     * Does a linear scan on column 1 and returns the title of the first match, or null if no row
     * matches. For example, "share_this_app" gives "Share this App".
     */
    public String GetAppName(String packName){
        String strAppName = null;

        for (int i=0; i < apps.length; i++) {
            if(apps[i][1].equals(packName)){
                strAppName = (String)apps[i][0];
                break;
            }

        }
        return strAppName;
    }

    /**
     * Uses the same scan as GetAppName but returns the drawable resource from column 3. It returns
     * null when the package name is not in the table.
     */
    public Integer GetIconFromDrawable(String packName){
        Integer iconName = null;

        for (int i=0; i < apps.length; i++) {
            if(apps[i][1].equals(packName)){
                iconName = (Integer)apps[i][3];
                break;
            }

        }
        return iconName;
    }

    /**
     * Example: "*123#" has no "tel:" prefix, so it becomes "tel:*123%23" before parsing. Input
     * that already starts with "tel:" only has its '#' characters encoded.
     */
    public Uri ussdToCallableUri(String ussd) {

        String uriString = "";

        if(!ussd.startsWith("tel:"))
            uriString += "tel:";

        // '#' has to be encoded, otherwise it is read as the start of a URI fragment
        for(char c : ussd.toCharArray()) {

            if(c == '#')
                uriString += Uri.encode("#");
            else
                uriString += c;
        }

        return Uri.parse(uriString);
    }

    /**
     * Saves the id in a preferences file separate from the network type, so the color and the
     * network can differ. commit() writes synchronously before returning.
     */
    public void savePrimaryColor(Context context, String network) {
        sp = context.getSharedPreferences("SP_PRIMMARY_COLOR", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("PRIMMARY_COLOR", network);
        editor.commit();
    }

    /**
     * Maps the id saved by savePrimaryColor to that network's colorPrimary resource. A missing
     * key, or any value outside "0" to "4" such as "-1", gives colorTextSecondary.
     */
    public int getPrimaryColor(Context context) {
        sp = context.getSharedPreferences("SP_PRIMMARY_COLOR", Context.MODE_PRIVATE);

        int color;

        if (sp.contains("PRIMMARY_COLOR")) {
            if (sp.getString("PRIMMARY_COLOR", "").equals(MOBILINK)) {
                color = ContextCompat.getColor(context, R.color.colorPrimaryMobilink);
            } else if (sp.getString("PRIMMARY_COLOR", "").equals(TELENOR)) {
                color = ContextCompat.getColor(context, R.color.colorPrimaryTelenor);
            } else if (sp.getString("PRIMMARY_COLOR", "").equals(UFONE)) {
                color = ContextCompat.getColor(context, R.color.colorPrimaryUfone);
            } else if (sp.getString("PRIMMARY_COLOR", "").equals(WARID)) {
                color = ContextCompat.getColor(context, R.color.colorPrimaryWarid);
            } else if (sp.getString("PRIMMARY_COLOR", "").equals(ZONG)) {
                color = ContextCompat.getColor(context, R.color.colorPrimaryZong);
            } else {
                color = ContextCompat.getColor(context, R.color.colorTextSecondary);
            }
        } else {
            color = ContextCompat.getColor(context, R.color.colorTextSecondary);
        }

        return color;
    }

    /**
     * The stored id is read again on every call, so a later saveNetworkType changes the result
     * without a new Util.
     */
    public String getCheckBalanceVal(Context context){
        String network_type = loadNetworkType(context);

        String val;
        // Unknown ids and DEFAULT fall back to the Mobilink code, as in the four getters below and
        // getNetworkName.
        if (network_type.equals(MOBILINK)) {
            val = context.getResources().getString(R.string.check_balance_mobilink);
        } else if (network_type.equals(TELENOR)) {
            val = context.getResources().getString(R.string.check_balance_telenor);
        } else if (network_type.equals(UFONE)) {
            val = context.getResources().getString(R.string.check_balance_ufone);
        } else if (network_type.equals(WARID)) {
            val = context.getResources().getString(R.string.check_balance_warid);
        } else if (network_type.equals(ZONG)) {
            val = context.getResources().getString(R.string.check_balance_zong);
        } else {
            val = context.getResources().getString(R.string.check_balance_mobilink);
        }

        return val;
    }

    public String getCheckInternetBalanceVal(Context context){
        String network_type = loadNetworkType(context);

        String val;
        if (network_type.equals(MOBILINK)) {
            val = context.getResources().getString(R.string.check_internet_balance_mobilink);
        } else if (network_type.equals(TELENOR)) {
            val = context.getResources().getString(R.string.check_internet_balance_telenor);
        } else if (network_type.equals(UFONE)) {
            val = context.getResources().getString(R.string.check_internet_balance_ufone);
        } else if (network_type.equals(WARID)) {
            val = context.getResources().getString(R.string.check_internet_balance_warid);
        } else if (network_type.equals(ZONG)) {
            val = context.getResources().getString(R.string.check_internet_balance_zong);
        } else {
            val = context.getResources().getString(R.string.check_internet_balance_mobilink);
        }

        return val;
    }

    public String getCheckSmsBalanceVal(Context context) {
        String network_type = loadNetworkType(context);

        String val;
        if (network_type.equals(MOBILINK)) {
            val = context.getResources().getString(R.string.check_sms_balance_mobilink);
        } else if (network_type.equals(TELENOR)) {
            val = context.getResources().getString(R.string.check_sms_balance_telenor);
        } else if (network_type.equals(UFONE)) {
            val = context.getResources().getString(R.string.check_sms_balance_ufone);
        } else if (network_type.equals(WARID)) {
            val = context.getResources().getString(R.string.check_sms_balance_warid);
        } else if (network_type.equals(ZONG)) {
            val = context.getResources().getString(R.string.check_sms_balance_zong);
        } else {
            val = context.getResources().getString(R.string.check_sms_balance_mobilink);
        }

        return val;
    }

    public String getCardRechargeVal(Context context) {
        String network_type = loadNetworkType(context);

        String card_recharge_val;
        if (network_type.equals(MOBILINK)) {
            card_recharge_val = context.getResources().getString(R.string.card_recharge_mobilink);
        } else if (network_type.equals(TELENOR)) {
            card_recharge_val = context.getResources().getString(R.string.card_recharge_telenor);
        } else if (network_type.equals(UFONE)) {
            card_recharge_val = context.getResources().getString(R.string.card_recharge_ufone);
        } else if (network_type.equals(WARID)) {
            card_recharge_val = context.getResources().getString(R.string.card_recharge_warid);
        } else if (network_type.equals(ZONG)) {
            card_recharge_val = context.getResources().getString(R.string.card_recharge_zong);
        } else {
            card_recharge_val = context.getResources().getString(R.string.card_recharge_mobilink);
        }

        return card_recharge_val;
    }

    public String getShareBalanceVal(Context context) {
        String network_type = loadNetworkType(context);

        String share_balance_val;
        if (network_type.equals(MOBILINK)) {
            share_balance_val = context.getResources().getString(R.string.share_balance_mobilink);
        } else if (network_type.equals(TELENOR)) {
            share_balance_val = context.getResources().getString(R.string.share_balance_telenor);
        } else if (network_type.equals(UFONE)) {
            share_balance_val = context.getResources().getString(R.string.share_balance_ufone);
        } else if (network_type.equals(WARID)) {
            share_balance_val = context.getResources().getString(R.string.share_balance_warid);
        } else if (network_type.equals(ZONG)) {
            share_balance_val = context.getResources().getString(R.string.share_balance_zong);
        } else {
            share_balance_val = context.getResources().getString(R.string.share_balance_mobilink);
        }

        return share_balance_val;
    }

    /**
     * Returns a lowercase title constant instead of a resource, again chosen from the stored id.
     */
    public String getNetworkName(Context context){
        String network_type = loadNetworkType(context);

        String network_name;

        if(network_type.equals(MOBILINK)){
            network_name = MOBILINK_TITLE;
        } else if(network_type.equals(TELENOR)){
            network_name = TELENOR_TITLE;
        } else if(network_type.equals(UFONE)){
            network_name = UFONE_TITLE;
        } else if(network_type.equals(WARID)){
            network_name = WARID_TITLE;
        } else if(network_type.equals(ZONG)){
            network_name = ZONG_TITLE;
        } else {
            network_name = MOBILINK_TITLE;
        }

        return network_name;
    }

    /**
     * Takes the id as an argument instead of reading preferences. The three file methods below
     * pass it loadNetworkType's result. Unknown ids such as "-1" share the "0" file, so an unset
     * network reads and writes the same cache as id "0".
     */
    public String getFileName(String network){
        String f_name;
        if (network.equals(MOBILINK)) {
            f_name = FILE_NAME_MOBILINK;
        } else if (network.equals(TELENOR)) {
            f_name = FILE_NAME_TELENOR;
        } else if (network.equals(UFONE)) {
            f_name = FILE_NAME_UFONE;
        } else if (network.equals(WARID)) {
            f_name = FILE_NAME_WARID;
        } else if (network.equals(ZONG)) {
            f_name = FILE_NAME_ZONG;
        } else {
            f_name = FILE_NAME_MOBILINK;
        }

        return f_name;
    }

    /**
     * Uses the same id-to-value mapping for the download URL. Because the URL fields are mutable,
     * the value returned is whatever they hold at call time.
     */
    public String getNetworkUrl(String network){
        String url;
        if (network.equals(MOBILINK)) {
            url = url_mobilink;
        } else if (network.equals(TELENOR)) {
            url = url_telenor;
        } else if (network.equals(UFONE)) {
            url = url_ufone;
        } else if (network.equals(WARID)) {
            url = url_warid;
        } else if (network.equals(ZONG)) {
            url = url_zong;
        } else {
            url = url_mobilink;
        }

        return url;
    }

    /**
     * Encodes only '#' as "%23", the same encoding ussdToCallableUri applies, but adds no "tel:"
     * prefix. For example, "*100#" becomes "*100%23".
     */
    public String checkString(String string) {
        return string.replace("#", "%23");
    }

    /**
     * The null test runs first, so the equals calls never see null. The literal text "null" counts
     * as missing too, so null, "null" and "" all become "N/A".
     */
    public String checkEmpty(String string) {
        String new_string;
        if (string == null || string.equals("null") || string.equals("") || string.isEmpty()) {
            new_string = "N/A";
        } else {
            new_string = string;
        }
        return new_string;
    }

    /**
     * The ranges are contiguous: 115-160 gives 13, 161-195 gives 12, 196-215 gives 11, and 216 or
     * more gives 10. Anything shorter than 115 gives 0. For example, a 150-character detail gives
     * 13, and one of 300 characters gives 10.
     */
    public int checkTextSize(String string) {
        int text_size = 0;
        if (string.length() >= 115 && string.length() <= 160) {
            text_size = 13;
        } else if (string.length() >= 161 && string.length() <= 195) {
            text_size = 12;
        } else if (string.length() >= 196 && string.length() <= 215) {
            text_size = 11;
        } else if (string.length() >= 216) {
            text_size = 10;
        }
        return text_size;
    }

    /**
     * Strings of 23 or more characters are cut to 20 plus "...", so the result is exactly 23
     * characters. For example, a 30-character title becomes 23. Lengths 21 and 22 are returned
     * whole, because adding the ellipsis would not make them shorter.
     */
    public String getSubString(String string) {
        String new_string;
        if (string.length() >= 23) {
            new_string = string.substring(0, 20);
            new_string += "...";
        } else {
            new_string = string;
        }
        return new_string;
    }

    /**
     * Uses the same missing-value test as checkEmpty. The limit -1 passed to split keeps trailing
     * empty parts, so any input with a comma has at least two parts.
     */
    public String getSmsParseString(String string) {
        String new_string;
        if (string == null || string.equals("null") || string.equals("") || string.isEmpty()) {
            new_string = "N/A";
        } else if (string.contains(",")) {
            String[] strArray = string.split(",", -1);
            // "ON,6060" becomes "Send SMS: ON to 6060". Only the first two comma-separated parts
            // are used, and "ON," keeps an empty number.
            new_string = "Send SMS: " + strArray[0] + " to " + strArray[1];
        } else {
            new_string = string;
        }

        return new_string;
    }

    /**
     * Stores the id that every network getter and file method reads. commit() finishes the write
     * before this method returns, so an immediate loadNetworkType sees the new value.
     */
    public void saveNetworkType(Context context, String typeId) {
        sp = context.getSharedPreferences("SP_NETWORK_TYPE", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("NETWORK_TYPE", typeId);
        editor.commit();
    }

    /**
     * Returns true once saveNetworkType has stored any value under the key, even an empty string.
     */
    public boolean checkNetworkType(Context context) {
        sp = context.getSharedPreferences("SP_NETWORK_TYPE", Context.MODE_PRIVATE);

        boolean status;
        if (sp.contains("NETWORK_TYPE")) {
            status = true;
        } else {
            status = false;
        }

        return status;
    }

    /**
     * Returns "-1" only when the key is absent. A stored value, even an empty or unknown one, is
     * returned as it is.
     */
    public String loadNetworkType(Context context) {
        sp = context.getSharedPreferences("SP_NETWORK_TYPE", Context.MODE_PRIVATE);
        String pack_id;
        if (sp.contains("NETWORK_TYPE")) {
            pack_id = sp.getString("NETWORK_TYPE", "");
        } else {
            pack_id = DEFAULT;
        }
        return pack_id;
    }

    /**
     * Builds the same path that savePackages writes and readPackages reads, for the currently
     * stored network. It returns false when the file is missing, and also when it exists but
     * cannot be read.
     */
    public boolean checkSavePackages(Context context){
        String filename  = getFileName(loadNetworkType(context));
        File   sys_dir   = context.getFilesDir();
        String path      = sys_dir + "/" + filename + "/" + filename;
        File   file      = new File(path);

        boolean status;

        if (file.exists() && file.canRead()) {
            status = true;
        } else {
            status = false;
        }

        return status;
    }

    public void savePackages(Context context, String fileContent) {
        String filename  = getFileName(loadNetworkType(context));
        File   sys_dir   = context.getFilesDir();
        // The per-network directory is created first because FileOutputStream does not create
        // missing parent directories.
        File   fileDir   = new File(sys_dir + "/" + filename);
        if(!fileDir.exists()){
            fileDir.mkdirs();
        }
        String path      = sys_dir + "/" + filename + "/" + filename;
        File   file      = new File(path);

        try {
            FileOutputStream outputStream;
            // Opening without append mode replaces any earlier cached list for this network.
            outputStream = new FileOutputStream(file);
            // getBytes uses the platform default charset, the same one the InputStreamReader in
            // readPackages decodes with.
            outputStream.write(fileContent.getBytes());
            outputStream.close();

            // A Toast reports success or failure, so this method must run on a thread that can
            // show one, such as the main thread.
            Toast.makeText(context, "Packages are updated successfully.", Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "Unable to update packages.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * readLine drops line terminators and the lines are appended with no separator, so "a\nb" on
     * disk reads back as "ab". Any exception, such as a missing file, is printed, and the text
     * read so far is returned ("" if nothing was read).
     */
    public String readPackages(Context context) {
        StringBuilder sb = new StringBuilder();
        String filename  = getFileName(loadNetworkType(context));
        File   sys_dir   = context.getFilesDir();
        String path      = sys_dir + "/" + filename + "/" + filename;
        File   file      = new File(path);
        try {
            FileInputStream fis = new FileInputStream(file);
            InputStreamReader isr = new InputStreamReader(fis);
            BufferedReader bufferedReader = new BufferedReader(isr);
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                sb.append(line);
            }
            bufferedReader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * Matches the menu item ids in column 2 and returns null when none matches. The popup menu
     * only adds ids from this table, so its listener always finds a row.
     */
    public String getPackageName(int id){
        String packageName = null;

        for (int i=0; i < apps.length; i++) {
            if(id == (int)apps[i][2]){
                packageName = (String)apps[i][1];
                break;
            }

        }
        return packageName;
    }

    /**
     * context is cast to Activity to find the anchor view by id, so it must be an Activity. The
     * network country code is read once, when the menu is built.
     */
    public void showPopupMenu(final Context context, int id) {
        View v = ((Activity)context).findViewById(id);
        PopupMenu popupMenu = new PopupMenu(context, v);

        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String countryCode  = tm.getNetworkCountryIso();

        // Rows 0 and 1 are added unconditionally with orders 0 and 1. Later rows use their row
        // index as the order, so the menu keeps the table's order. All items go in group 1.
        popupMenu.getMenu().add(1, (int)apps[0][2], 0, (String)apps[0][0]);
        popupMenu.getMenu().add(1, (int)apps[1][2], 1, (String)apps[1][0]);

        // the last four entries of apps are not offered in the menu
        for (int i=2; i < apps.length - 4; i++){
            if(apps[i][4].equals("all") || apps[i][4].equals(countryCode)) {
                popupMenu.getMenu().add(1, (int) apps[i][2], i, (String) apps[i][0]);
            }
        }

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The two local action ids are handled by their own cases. Every other id belongs
                // to a row whose column 1 is a package name.
                switch (item.getItemId()) {
                    case R.id.rate_this_app:
                        // The market: URI opens an installed store app. If no activity handles it,
                        // ActivityNotFoundException is caught and the http store page opens
                        // instead.
                        uri = Uri.parse("market://details?id=" + context.getPackageName());
                        intent = new Intent(Intent.ACTION_VIEW, uri);
                        try {
                            context.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            context.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName())));
                        }
                        break;
                    case R.id.share_this_app:
                        intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        String subject = context.getResources().getString(R.string.share_subject);
                        String shareBody = subject + ": http://play.google.com/store/apps/details?id=" + context.getPackageName();
                        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                        intent.putExtra(Intent.EXTRA_TEXT, shareBody);
                        // createChooser lets the user pick which app receives the plain-text
                        // share.
                        context.startActivity(Intent.createChooser(intent, "Share via"));
                        break;
                    default:
                        // The item id is mapped back to a package name through getPackageName,
                        // with the same market-then-http fallback as the rate case.
                        uri = Uri.parse("market://details?id=" + getPackageName(item.getItemId()));
                        intent = new Intent(Intent.ACTION_VIEW, uri);
                        try {
                            context.startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            context.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName(item.getItemId()))));
                        }
                        break;
                }

                // Returning true marks the click as handled for every item.
                return true;
            }
        });

        popupMenu.show();
    }

    /**
     * getActiveNetworkInfo returns null when there is no active network, so the null test must
     * come first. isConnectedOrConnecting also returns true while a connection is still being set
     * up.
     */
    public boolean NetworkStatus(Context context){
        boolean        isConnected;

        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

        if((activeNetwork != null) && (activeNetwork.isConnectedOrConnecting())){
            isConnected = true;
        } else {
            isConnected = false;
        }

        return isConnected;
    }
}
