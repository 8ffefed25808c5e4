/*
 * Every test starts on the stub server through AppHost, and fetch counts come from finishFetches,
 * so each assertion on fetches covers only the steps since the previous call. Downloaded packages
 * are checked twice: in the cache file under the app's files directory and in the cells the tab
 * grids draw. A later launch reads the saved network and its cache without fetching, switching
 * network fetches once into that network's own file, and update packages refetches until its limit
 * is reached. The Util checks at the end pin the fallbacks and text rules that the screens depend
 * on.
 */
package com.belravio.simpackages;

import static com.belravio.simpackages.AppHost.cells;
import static com.belravio.simpackages.AppHost.chooseNetwork;
import static com.belravio.simpackages.AppHost.drawer;
import static com.belravio.simpackages.AppHost.finishFetches;
import static com.belravio.simpackages.AppHost.grid;
import static com.belravio.simpackages.AppHost.launch;
import static com.belravio.simpackages.AppHost.networkDialog;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/**
 * First start, browsing the tabs, the package detail, switching network and updating packages,
 * against the stub packages server.
 */
@RunWith(RobolectricTestRunner.class)
public class PackagesTest {
    Context app = RuntimeEnvironment.getApplication();
    Util util = new Util();

    static String cache(String fileName) throws Exception {
        // Each network's cache lives at files/<name>/<name>; null means that network was never
        // saved.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), fileName + "/" + fileName);
        return file.exists() ? new String(Files.readAllBytes(file.toPath())) : null;
    }

    static MainActivity startWithTelenor() throws Exception {
        // The usual first-run order: launch, answer the dialog, then deliver the fetch.
        MainActivity activity = launch();
        chooseNetwork("Telenor");
        finishFetches();
        return activity;
    }

    @Test
    public void firstStartAsksForTheNetworkAndShowsItsPackages() throws Exception {
        MainActivity activity = launch();
        View content = activity.findViewById(R.id.main_parent_view);
        // The content stays invisible until a network is chosen.
        assertEquals(View.INVISIBLE, content.getVisibility());
        // Five networks are offered in the first-run dialog.
        assertEquals(5, networkDialog().getListView().getCount());

        chooseNetwork("Telenor");
        finishFetches();

        assertNull(networkDialog());
        assertEquals(View.VISIBLE, content.getVisibility());
        assertEquals(Util.TELENOR, util.loadNetworkType(app));
        assertEquals("Telenor", ((Spinner) activity.findViewById(R.id.spinner_network_type)).getSelectedItem());
        // The fetched JSON is written to the chosen network's cache file.
        assertTrue(cache(Util.FILE_NAME_TELENOR).contains("Telenor Daily Browsing"));
        assertEquals("3G/4G", TabFragment.viewPager.getAdapter().getPageTitle(0));
        assertEquals("Telenor Daily Browsing", cells(0)[0][0]);
    }

    @Test
    public void firstStartOfflineShowsTheNetworkDialogAndFetchesNothing() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        launch();
        assertEquals(0, finishFetches());
        assertEquals("Update Packages", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertTrue(networkDialog().isShowing());
    }

    @Test
    public void eachTabKeepsItsPackIdsAndALaterStartUsesTheCache() throws Exception {
        startWithTelenor();
        // Long volumes are cut by getSubString: "5 GB (2.5 GB day + 2..." is the first 20
        // characters plus "...", because strings longer than 22 characters are shortened, as
        // textRulesAtTheirEdges shows.
        String[][][] expected = {
                {{"Telenor Daily Browsing", "Rs. 15/-", "500 MB"},
                        {"Telenor Weekly Internet Plus", "Rs. 150/-", "5 GB (2.5 GB day + 2..."}},
                {{"Telenor Daily SMS", "Rs. 5/-", "1000 SMS"},
                        {"Telenor Weekly SMS", "Rs. 20/-", "3000 SMS to all netw..."}},
                {{"Telenor Daily Minutes", "Rs. 10/-", "100 Minutes"},
                        {"Telenor Weekly Minutes", "Rs. 80/-", "700 On-net Minutes a..."}},
                {{"Telenor Tune Service", "Rs. 30/-", "Unlimited tunes"},
                        {"Telenor Hybrid Bundle", "Rs. 120/-", "300 Min, 300 SMS, 1 GB"}}};
        String[] titles = {"3G/4G", "SMS", "Call", "Others"};
        for (int tab = 0; tab < 4; tab++) {
            assertEquals(titles[tab], TabFragment.tabLayout.getTabAt(tab).getText());
            assertArrayEquals(expected[tab], cells(tab));
        }

        // A second launch finds the saved network: no dialog, no fetch, tabs filled from the
        // cache, and the toolbar and tabs coloured for that network.
        MainActivity again = launch();
        assertNull(networkDialog());
        assertEquals(0, finishFetches());
        assertArrayEquals(expected[3], cells(3));
        int telenor = ContextCompat.getColor(app, R.color.colorPrimaryTelenor);
        assertEquals(telenor, ((ColorDrawable) again.findViewById(R.id.my_awesome_toolbar).getBackground()).getColor());
        assertEquals(telenor, ((ColorDrawable) TabFragment.tabLayout.getBackground()).getColor());
    }

    static PackageDetail openDetail(MainActivity activity, int tab, int position) {
        GridView grid = grid(tab);
        // Clicks the cell with a drawn view; the started intent is only queued, so the detail is
        // built from it by hand.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return Robolectric.buildActivity(PackageDetail.class, intent).setup().get();
    }

    static String[] rows(PackageDetail detail) {
        ListView list = detail.findViewById(R.id.listView);
        String[] rows = new String[list.getCount()];
        for (int i = 0; i < rows.length; i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Each row is the label text followed directly by its value, for example "Charges: "
            // and "Rs. 10/-".
            rows[i] = ((TextView) row.findViewById(R.id.tvTitle)).getText() + ""
                    + ((TextView) row.findViewById(R.id.tvValue)).getText();
        }
        return rows;
    }

    @Test
    public void tappingACellOpensItsDetail() throws Exception {
        MainActivity activity = startWithTelenor();

        PackageDetail minutes = openDetail(activity, 2, 0);
        assertEquals("Telenor Daily Minutes", ((TextView) minutes.findViewById(R.id.tvTitle)).getText().toString());
        assertArrayEquals(new String[] {"Detail: On-net minutes for one day.", "Validity: N/A",
                "Volume: 100 Minutes", "Charges: Rs. 10/-", "Code: *345*3#"}, rows(minutes));
        assertTrue(minutes.findViewById(R.id.btnActivate).isEnabled());

        PackageDetail weekly = openDetail(activity, 1, 1);
        assertEquals("Volume: 3000 SMS to all networks", rows(weekly)[2]);
        // An SMS code is shown as "Send SMS: body to number".
        assertEquals("Code: Send SMS: ON to 7575", rows(openDetail(activity, 1, 0))[4]);

        PackageDetail tunes = openDetail(activity, 3, 0);
        assertEquals("Code: N/A", rows(tunes)[4]);
        // A package whose code is N/A has its activate button disabled.
        assertFalse(((Button) tunes.findViewById(R.id.btnActivate)).isEnabled());
    }

    @Test
    public void theSpinnerSwitchesToAnotherNetworkAndItsOwnCache() throws Exception {
        MainActivity activity = startWithTelenor();
        String telenor = cache(Util.FILE_NAME_TELENOR);

        ((Spinner) activity.findViewById(R.id.spinner_network_type)).setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        // Switching network fetches exactly once.
        assertEquals(1, finishFetches());

        assertEquals(Util.UFONE, util.loadNetworkType(app));
        assertEquals(ContextCompat.getColor(app, R.color.colorPrimaryUfone), util.getPrimaryColor(app));
        assertTrue(cache(Util.FILE_NAME_UFONE).contains("Ufone Daily Browsing"));
        // The earlier network's cache is left untouched, because each network has its own file.
        assertEquals(telenor, cache(Util.FILE_NAME_TELENOR));
        assertEquals("Ufone Daily Browsing", cells(0)[0][0]);
        assertEquals(ContextCompat.getColor(app, R.color.colorPrimaryUfone),
                ((ColorDrawable) activity.findViewById(R.id.my_awesome_toolbar).getBackground()).getColor());
    }

    @Test
    public void updatePackagesRefetchesTwiceAndNotOffline() throws Exception {
        MainActivity activity = startWithTelenor();
        // Two updates each fetch once; the third fetches nothing and answers with a toast.
        for (int i = 0; i < 2; i++) {
            drawer(activity, R.id.update_packages);
            assertEquals(1, finishFetches());
        }
        drawer(activity, R.id.update_packages);
        assertEquals(0, finishFetches());
        assertEquals("Packages are already up-to-date.", ShadowToast.getTextOfLatestToast());

        // Resetting the counter here means the offline check below can fail only because the
        // network is gone.
        Util.packUpdate = 0;
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        drawer(activity, R.id.update_packages);
        // Offline, no fetch starts; an "Update Packages" alert is shown instead.
        assertEquals(0, finishFetches());
        AlertDialog offline = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(offline.isShowing());
        assertEquals("Update Packages", shadowOf(offline).getTitle());
    }

    @Test
    public void aFailedFetchLeavesTheSavedPackages() throws Exception {
        startWithTelenor();
        String saved = cache(Util.FILE_NAME_TELENOR);
        JSONParser parser = new JSONParser();
        // Points the fetch at a page on the stub server that getJSONFromUrl turns into null.
        String notJson = Util.url_telenor.replace("get_packages.php", "no_such_page.php");
        assertNull(parser.getJSONFromUrl(notJson));
        // Port 1 refuses the connection, which also returns null instead of throwing.
        assertNull(parser.getJSONFromUrl("http://127.0.0.1:1/get_packages.php"));

        Util.url_telenor = notJson;
        // The update still runs one fetch, but a null result leaves the saved file and the grid as
        // they were.
        drawer(launch(), R.id.update_packages);
        assertEquals(1, finishFetches());
        assertEquals(saved, cache(Util.FILE_NAME_TELENOR));
        assertEquals("Telenor Daily Browsing", cells(0)[0][0]);
    }

    @Test
    public void networkFilesAndUrlsFallBackToMobilink() {
        // Known network types map to their own file and URL; the default and unknown values such
        // as "7" fall back to the first network's.
        assertEquals(Util.FILE_NAME_UFONE, util.getFileName(Util.UFONE));
        assertEquals(Util.FILE_NAME_ZONG, util.getFileName(Util.ZONG));
        assertEquals(Util.FILE_NAME_MOBILINK, util.getFileName(Util.DEFAULT));
        assertEquals(Util.FILE_NAME_MOBILINK, util.getFileName("7"));
        assertEquals(Util.url_warid, util.getNetworkUrl(Util.WARID));
        assertEquals(Util.url_telenor, util.getNetworkUrl(Util.TELENOR));
        assertEquals(Util.url_mobilink, util.getNetworkUrl(Util.DEFAULT));
        assertEquals(Util.url_mobilink, util.getNetworkUrl("7"));
    }

    @Test
    public void textRulesAtTheirEdges() {
        assertEquals("1234567890123456789012", util.getSubString("1234567890123456789012"));
        assertEquals("12345678901234567890...", util.getSubString("12345678901234567890123"));
        // null, the text "null" and the empty string all become "N/A", while a single space is
        // kept as it is.
        assertEquals("N/A", util.checkEmpty(null));
        assertEquals("N/A", util.checkEmpty("null"));
        assertEquals("N/A", util.checkEmpty(""));
        assertEquals(" ", util.checkEmpty(" "));
        assertEquals("N/A", util.getSmsParseString("null"));
        // Only the first two comma fields are used as body and number, and a string with no comma
        // comes back unchanged.
        assertEquals("Send SMS: ON to 6060", util.getSmsParseString("ON,6060,extra"));
        assertEquals("Send SMS: ON to ", util.getSmsParseString("ON,"));
        assertEquals("*345#", util.getSmsParseString("*345#"));
    }
}
