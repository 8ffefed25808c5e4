/*
 * Shared statics tie the helpers together: one stub server for the whole JVM, a snapshot of Util's
 * original URLs, and a counter of AsyncTask runs. Every launch goes through useStubServer, which
 * points Util's URLs at the server and resets the counter. The expected order is launch, then
 * chooseNetwork on a first run, then finishFetches, and only after that reading the grids through
 * grid or cells. The tab pager is reached through TabFragment's static viewPager, so grid and
 * cells read whichever MainActivity was built most recently.
 */
package com.belravio.simpackages;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.IOException;

import packagesserver.PackagesServer;

/**
 * The host's part. Android starts the app by launching MainActivity; here Robolectric does. The
 * README's start command runs main, which launches it, answers the first-run network dialog with
 * the network given, lets the fetch finish and prints what the screen shows. Tests take the same
 * steps through these helpers.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {
    /**
     * Started on first use and then reused by every later launch in the same JVM; nothing here
     * stops it.
     */
    static HttpServer server;
    /**
     * The original URLs, captured once, so that every rewrite starts from them and never from a
     * value that has already been rewritten.
     */
    static String[] urls;
    /**
     * Counts AsyncTask runs since the last reset; it is incremented only by the executor that
     * useStubServer installs.
     */
    static int fetches;

    public static void main(String[] args) {
        // JUnit creates the test instance itself, so the network name reaches start through a
        // system property rather than a constructor argument.
        System.setProperty("network", args[0]);
        // Runs only this class's tests, which here is just start.
        Result result = JUnitCore.runClasses(AppHost.class);
        result.getFailures().forEach(failure -> System.err.println(failure.getTrace()));
        // Exit code 0 when every test passed and 1 otherwise, after any failure traces have been
        // printed to stderr.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws IOException {
        MainActivity activity = launch();
        chooseNetwork(System.getProperty("network"));
        finishFetches();
        Spinner spinner = activity.findViewById(R.id.spinner_network_type);
        System.out.println("Network: " + spinner.getSelectedItem());
        // Four tabs are printed, matching the four page titles that PackagesTest expects.
        for (int tab = 0; tab < 4; tab++) {
            System.out.println("[" + TabFragment.viewPager.getAdapter().getPageTitle(tab) + "]");
            for (String[] cell : cells(tab)) {
                System.out.println("  " + String.join(" | ", cell));
            }
        }
    }

    /**
     * Starts the stub packages server once, points Util's URL fields at it and counts the app's
     * fetches.
     */
    static void useStubServer() throws IOException {
        if (server == null) {
            server = PackagesServer.start();
        }
        if (urls == null) {
            urls = new String[] {Util.url_mobilink, Util.url_telenor, Util.url_ufone, Util.url_warid, Util.url_zong};
        }
        // Loopback address plus the port the server actually bound to, so the rewritten URLs reach
        // the stub server.
        String host = "http://127.0.0.1:" + server.getAddress().getPort();
        Util.url_mobilink = urls[0].replace("http://packages-server.example", host);
        Util.url_telenor = urls[1].replace("http://packages-server.example", host);
        Util.url_ufone = urls[2].replace("http://packages-server.example", host);
        Util.url_warid = urls[3].replace("http://packages-server.example", host);
        Util.url_zong = urls[4].replace("http://packages-server.example", host);
        // Resets Util's update counter, so a count left behind by an earlier test cannot block an
        // update in this one.
        Util.packUpdate = 0;
        fetches = 0;
        // Runs each task's background work at once, on the thread that started it, and counts it;
        // the result posted to the main looper waits until the looper is idled.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            fetches++;
            task.run();
        });
    }

    /** Launches MainActivity as the launcher does, with the stub server behind Util's URLs. */
    static MainActivity launch() throws IOException {
        useStubServer();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling runs the work that onCreate posted, such as showing the first-run network dialog,
        // before the activity is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Hands the fetches' results to the main thread and counts the fetches since the last call.
     * Each fetch runs its background work as soon as it starts.
     */
    static int finishFetches() {
        // Idling the main looper delivers the results of the fetches that have already run; the
        // count is then read and reset, so each call reports only the fetches since the previous
        // call.
        shadowOf(Looper.getMainLooper()).idle();
        int count = fetches;
        fetches = 0;
        return count;
    }

    /** Launches MainActivity with a network already saved, as on a later start. */
    static MainActivity launchWith(String networkType) throws IOException {
        // Saved before the launch, so MainActivity finds a network already chosen and skips the
        // first-run dialog.
        new Util().saveNetworkType(RuntimeEnvironment.getApplication(), networkType);
        MainActivity activity = launch();
        finishFetches();
        return activity;
    }

    /** Taps an item of MainActivity's drawer. */
    static void drawer(MainActivity activity, int itemId) {
        ((NavigationView) activity.findViewById(R.id.navigationLayout)).getMenu().performIdentifierAction(itemId, 0);
        // Lets the handler that the menu action posted run before the caller makes its assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first-run "Select your network" dialog, or null when it is not showing. */
    static AlertDialog networkDialog() {
        // Returns the first dialog in show order that is a support AlertDialog and is still
        // showing; dialogs of other classes are skipped.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && dialog.isShowing()) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    /** Taps the network of that name in the network dialog. */
    static void chooseNetwork(String name) {
        ListView list = networkDialog().getListView();
        ListAdapter items = list.getAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            // Item text is compared ignoring case, so a network name typed on the command line in
            // any case still matches.
            if (items.getItem(i).toString().equalsIgnoreCase(name)) {
                // A null view is enough here; the position and id are both i, and the list's item
                // listener receives them.
                list.performItemClick(null, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Reached only when no item text matches; a missing dialog fails earlier, with a
        // NullPointerException.
        throw new IllegalArgumentException("No network " + name);
    }

    /** The grid of a tab's fragment. */
    static GridView grid(int tab) {
        // instantiateItem hands back the fragment for that page, and its root view is expected to
        // be the grid.
        Fragment page = (Fragment) TabFragment.viewPager.getAdapter().instantiateItem(TabFragment.viewPager, tab);
        return (GridView) page.getView();
    }

    /** Each cell of a tab's grid as the adapter draws it: title, charges, volume. */
    static String[][] cells(int tab) {
        GridView grid = grid(tab);
        // A grid with no adapter yet yields zero cells rather than a NullPointerException.
        String[][] cells = new String[grid.getAdapter() == null ? 0 : grid.getCount()][];
        for (int i = 0; i < cells.length; i++) {
            // Passing a null convertView makes the adapter inflate a new cell every time, so each
            // row's text is read from its own view.
            android.view.View cell = grid.getAdapter().getView(i, null, grid);
            cells[i] = new String[] {
                    ((TextView) cell.findViewById(R.id.tvTitle)).getText().toString(),
                    ((TextView) cell.findViewById(R.id.tvCharges)).getText().toString(),
                    ((TextView) cell.findViewById(R.id.tvVolume)).getText().toString()};
        }
        return cells;
    }
}
