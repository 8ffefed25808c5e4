/*
 * Store links are checked through the data of the next started intent: by default they are market:
 * links, and once onlyABrowserFor has run they fall back to the web store page. country sets the
 * network country ISO that decides which country-limited apps appear in the popup and in the
 * random pick. The rows of util.apps are read by column: title at index 0, package at 1 and
 * country at 4, where a country of "all" fits everywhere. Exit-dialog checks read the latest alert
 * dialog right after onBackPressed, so each back press must be followed at once by its check.
 */
package com.belravio.simpackages;

import static com.belravio.simpackages.AppHost.drawer;
import static com.belravio.simpackages.AppHost.launchWith;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Rate, share and more apps from the drawer, the more-apps menu, the exit dialog and the ads.
 */
@RunWith(RobolectricTestRunner.class)
public class MenusTest {
    /**
     * The web store prefix that the code falls back to when no app accepts market: links.
     */
    static final String STORE = "http://play.google.com/store/apps/details?id=";
    Application app = RuntimeEnvironment.getApplication();
    Util util = new Util();

    String nextStarted() {
        // Pops the next started intent; a null result means nothing was started, and the call then
        // throws.
        return shadowOf(app).getNextStartedActivity().getDataString();
    }

    /** No app takes market: links; a browser takes these web pages. */
    void onlyABrowserFor(String... pages) {
        // With activity checking on, startActivity throws ActivityNotFoundException for any intent
        // that nothing resolves, which includes every market: link; only the pages listed here
        // resolve.
        shadowOf(app).checkActivities(true);
        for (String page : pages) {
            ResolveInfo browser = new ResolveInfo();
            browser.activityInfo = new ActivityInfo();
            browser.activityInfo.packageName = "com.example.browser";
            browser.activityInfo.name = "Browser";
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(page)), browser);
        }
    }

    void country(String iso) {
        // Sets the network country ISO that the app reads to decide which country-limited apps to
        // show.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkCountryIso(iso);
    }

    PackageDetail detail() {
        // Built without extras, since only its menu, ad view and back handling are checked.
        return Robolectric.buildActivity(PackageDetail.class, new Intent(app, PackageDetail.class)).setup().get();
    }

    @Test
    public void drawerRatesSharesAndShowsMoreApps() throws Exception {
        MainActivity activity = launchWith(Util.TELENOR);
        drawer(activity, R.id.rate_app);
        assertEquals("market://details?id=com.belravio.simpackages", nextStarted());
        drawer(activity, R.id.more_apps);
        assertEquals("market://search?q=pub:ExamplePublisher", nextStarted());
        drawer(activity, R.id.share_app);
        // Sharing goes through a chooser, and the actual send intent travels inside it as
        // EXTRA_INTENT.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Sim Packages", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Sim Packages: " + STORE + "com.belravio.simpackages", share.getStringExtra(Intent.EXTRA_TEXT));

        // From here on, market: links fail, so rate and more apps must open these web pages
        // instead.
        onlyABrowserFor(STORE + "com.belravio.simpackages", "http://play.google.com/store/search?q=pub:ExamplePublisher");
        drawer(activity, R.id.rate_app);
        assertEquals(STORE + "com.belravio.simpackages", nextStarted());
        drawer(activity, R.id.more_apps);
        assertEquals("http://play.google.com/store/search?q=pub:ExamplePublisher", nextStarted());
    }

    static List<String> popupTitles(PopupMenu popup) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < popup.getMenu().size(); i++) {
            titles.add(popup.getMenu().getItem(i).getTitle().toString());
        }
        return titles;
    }

    static void tap(PopupMenu popup, int itemId) {
        // Calls the popup's listener directly with the item, which is what a tap on it would do.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
    }

    @Test
    public void moreAppsMenuOffersRateShareAndThisCountrysApps() throws Exception {
        // With "pk", four extra country-limited apps appear between the shared apps and the
        // network apps; with "us" they are gone and only rate, share and the four "all" apps
        // remain.
        country("pk");
        launchWith(Util.TELENOR).findViewById(R.id.more_apps).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertEquals(Arrays.asList("Rate this App", "Share this App", "Check WAPDA Bill", "Check Sui Gas Bill",
                "ICC Cricket Ranking", "Jan Cartoon", "Islamic Ringtones", "Islamic Rhymes", "Telenor Packages",
                "Mobilink Packages"), popupTitles(popup));
        tap(popup, R.id.icc_ranking);
        assertEquals("market://details?id=com.belravio.icc.cricket.ranking", nextStarted());

        country("us");
        // PackageDetail has the same more-apps button and builds the same popup.
        detail().findViewById(R.id.more_apps).performClick();
        popup = ShadowPopupMenu.getLatestPopupMenu();
        assertEquals(Arrays.asList("Rate this App", "Share this App", "ICC Cricket Ranking", "Jan Cartoon",
                "Islamic Ringtones", "Islamic Rhymes"), popupTitles(popup));
        onlyABrowserFor(STORE + "com.belravio.islamicrhymes");
        tap(popup, R.id.islamic_rhymes);
        assertEquals(STORE + "com.belravio.islamicrhymes", nextStarted());
    }

    static AlertDialog back(MainActivity activity) {
        // Back does not finish the activity here; it opens the exit dialog, which is read as the
        // latest alert dialog.
        activity.onBackPressed();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static void tap(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void backOffersAnAppAndLeavesOnlyThroughExit() throws Exception {
        MainActivity activity = launchWith(Util.TELENOR);
        AlertDialog exit = back(activity);
        String name = shadowOf(exit).getTitle().toString();
        String packName = null;
        // Finds the package whose title matches the dialog title; the loop keeps the last matching
        // row, and the title is expected to match one row.
        for (Object[] row : util.apps) {
            packName = row[0].equals(name) ? (String) row[1] : packName;
        }
        // The dialog's icon must have been created from the same resource id that
        // GetIconFromDrawable returns for that package.
        assertEquals(util.GetIconFromDrawable(packName).intValue(),
                shadowOf(((ImageView) exit.findViewById(android.R.id.icon)).getDrawable()).getCreatedFromResId());
        tap(exit, DialogInterface.BUTTON_NEUTRAL);
        // GET APP opens the market link and leaves the activity running.
        assertEquals("market://details?id=" + packName, nextStarted());
        assertFalse(activity.isFinishing());

        exit = back(activity);
        tap(exit, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(exit.isShowing());
        assertFalse(activity.isFinishing());

        // Only the positive button, EXIT, finishes the activity.
        tap(back(activity), DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void adsRunOnTheStandInAndBackLeavesTheDetail() throws Exception {
        MainActivity activity = launchWith(Util.TELENOR);
        // The ad view stays GONE in both activities.
        assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
        PackageDetail detail = detail();
        assertEquals(View.GONE, detail.findViewById(R.id.adView).getVisibility());
        detail.onBackPressed();
        assertTrue(detail.isFinishing());
    }

    @Test
    public void appRowsAreFoundByMenuIdAndPackage() {
        assertEquals("com.belravio.icc.cricket.ranking", util.getPackageName(R.id.icc_ranking));
        // An id that has no app row returns null.
        assertNull(util.getPackageName(R.id.more_apps));
        assertEquals("Jan Cartoon", util.GetAppName("com.belravio.jancartoon"));
        assertNull(util.GetAppName("com.example.unknown"));
        // A known package can map to the shared no_image drawable, while an unknown package gets
        // null.
        assertEquals(R.drawable.no_image, util.GetIconFromDrawable("com.belravio.jan").intValue());
        assertNull(util.GetIconFromDrawable("com.example.unknown"));
    }

    @Test
    public void randomAppIsNeverRateOrShareAndFitsTheCountry() {
        for (String iso : new String[] {"pk", "us"}) {
            country(iso);
            // Two hundred draws per country sample the random pick: it is never the rate or share
            // row, and any drawn package's country is "all" or the current ISO.
            for (int i = 0; i < 200; i++) {
                String packName = util.GetRandomApp(app);
                assertNotEquals("rate_this_app", packName);
                assertNotEquals("share_this_app", packName);
                for (Object[] row : util.apps) {
                    if (row[1].equals(packName)) {
                        assertTrue(row[4].equals("all") || row[4].equals(iso));
                    }
                }
            }
        }
    }
}
