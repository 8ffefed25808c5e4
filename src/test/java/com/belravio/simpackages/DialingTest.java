/*
 * Intents started through the shadow application are queued, and assertCall and assertSms each pop
 * the next one, so every action must be checked in the order it ran. A call is an ACTION_CALL
 * intent whose tel: URI has each '#' encoded as %23, while a text is an intent of the SMS MIME
 * type carrying "address" and "sms_body" extras. grant gives the call permission through the
 * shadow before an action runs; tests that leave it out check that a permission request is made
 * instead. Confirmations are pressed through yes, which idles the looper so that handlers posted
 * by the click also run.
 */
package com.belravio.simpackages;

import static com.belravio.simpackages.AppHost.drawer;
import static com.belravio.simpackages.AppHost.launchWith;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.Menu;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Activating a package, the balance checks, card recharge and share balance, each ending in a
 * call or the SMS composer.
 */
@RunWith(RobolectricTestRunner.class)
public class DialingTest {
    /**
     * The same application instance that the activities built in these tests use, so intents and
     * permissions set on its shadow affect them.
     */
    Application app = RuntimeEnvironment.getApplication();
    Util util = new Util();

    void grant() {
        // Grants the call permission at the application level; in Robolectric, activities created
        // later see it as already held.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
    }

    void assertCall(String uri) {
        // Pops the next started intent; it is null when nothing is queued, and then the getAction
        // call below throws.
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(uri, call.getData().toString());
    }

    void assertSms(String address, String body) {
        Intent sms = shadowOf(app).getNextStartedActivity();
        // The composer is picked by MIME type, not by an sms: URI, which is why the number travels
        // in an extra.
        assertEquals("vnd.android-dir/mms-sms", sms.getType());
        assertEquals(address, sms.getStringExtra("address"));
        assertEquals(body, sms.getStringExtra("sms_body"));
    }

    PackageDetail detail(String code) {
        // The shape of the code decides the outcome: a code ending in '#' is dialed, while
        // "body,number" is sent as a text.
        Intent intent = new Intent(app, PackageDetail.class).putExtra("title", "Package").putExtra("code", code);
        return Robolectric.buildActivity(PackageDetail.class, intent).setup().get();
    }

    static AlertDialog dialog(String title) {
        // Only the most recent alert dialog is checked, so each call must come right after the
        // action that opened it.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(title, shadowOf(dialog).getTitle());
        return dialog;
    }

    /** Taps the dialog's positive button and lets the dialog handle the tap. */
    static void yes(AlertDialog dialog) {
        // A click alone only queues part of the dialog's work, which is why the main looper is
        // idled next.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void activateDialsTheCodeOrOpensTheSmsComposer() {
        grant();
        detail("*345*3#").findViewById(R.id.btnActivate).performClick();
        yes(dialog("Activate Package"));
        // "*345*3#" becomes "tel:*345*3%23", because the '#' has to be percent-encoded to survive
        // in a tel: URI.
        assertCall("tel:*345*3%23");

        detail("ON,7575").findViewById(R.id.btnActivate).performClick();
        yes(dialog("Activate Package"));
        // "ON,7575" is split at the comma: "ON" becomes the body and "7575" the address.
        assertSms("7575", "ON");

        detail("ON,").findViewById(R.id.btnActivate).performClick();
        yes(dialog("Activate Package"));
        // With nothing after the comma, the address is empty but the composer still opens with the
        // body.
        assertSms("", "ON");
    }

    @Test
    public void activateAsksForThePermissionAndAGrantReopensTheDialog() {
        PackageDetail detail = detail("*345*3#");
        detail.findViewById(R.id.btnActivate).performClick();
        // Without the permission, no dialog opens; a permission request is made instead.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        ShadowActivity.PermissionsRequest request = shadowOf(detail).getLastRequestedPermission();
        assertEquals(Manifest.permission.CALL_PHONE, request.requestedPermissions[0]);

        grant();
        // A granted result shows the confirm dialog that the first tap would have shown.
        detail.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        dialog("Activate Package");

        // Replaying the same request as denied shows a "Permission denied" dialog.
        detail.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        dialog("Permission denied");
    }

    @Test
    public void checkBalanceDialsTheNetworksCodeOnceThePermissionIsHeld() throws Exception {
        MainActivity activity = launchWith(Util.TELENOR);
        drawer(activity, R.id.item_check_balance);
        // In Robolectric a permission request is itself a started intent, so it is popped here to
        // leave the queue empty for the checks below.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(app).getNextStartedActivity().getAction());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.CALL_PHONE, request.requestedPermissions[0]);

        grant();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(app.getString(R.string.permission_granted), ShadowToast.getTextOfLatestToast());
        // Granting the permission from the drawer only shows a toast; nothing is dialed until the
        // item is tapped again.
        assertNull(shadowOf(app).getNextStartedActivity());

        drawer(activity, R.id.item_check_balance);
        assertCall("tel:*444%23");
    }

    @Test
    public void internetAndSmsBalanceShowForOtherNetworksOnly() throws Exception {
        grant();
        String[] networks = {Util.MOBILINK, Util.TELENOR, Util.UFONE, Util.WARID, Util.ZONG};
        // Paired by index with networks: only the second and third networks in Util's order show
        // the internet and SMS balance items.
        boolean[] shown = {false, true, true, false, false};
        for (int i = 0; i < networks.length; i++) {
            Menu menu = ((NavigationView) launchWith(networks[i]).findViewById(R.id.navigationLayout)).getMenu();
            assertEquals(shown[i], menu.findItem(R.id.item_check_internet_balance).isVisible());
            assertEquals(shown[i], menu.findItem(R.id.item_check_sms_balance).isVisible());
        }

        MainActivity ufone = launchWith(Util.UFONE);
        drawer(ufone, R.id.item_check_internet_balance);
        assertCall("tel:*707%23");
        drawer(ufone, R.id.item_check_sms_balance);
        // For that network, the SMS balance check is a text of "SMS" to 9092 rather than a call.
        assertSms("9092", "SMS");
    }

    @Test
    public void cardRechargeTakes14To16Characters() throws Exception {
        grant();
        drawer(launchWith(Util.TELENOR), R.id.item_card_recharge);
        AlertDialog dialog = dialog("Card Recharge");
        EditText number = dialog.findViewById(R.id.etCardRecharge);
        // An empty number, 13 digits and 17 digits are all refused with the same toast, and the
        // dialog stays open after each one.
        for (String bad : new String[] {"", "1234567890123", "12345678901234567"}) {
            number.setText(bad);
            yes(dialog);
            assertEquals("Invalid Card No.", ShadowToast.getTextOfLatestToast());
            assertTrue(dialog.isShowing());
        }
        // None of the refused attempts started an intent.
        assertNull(shadowOf(app).getNextStartedActivity());

        number.setText("12345678901234");
        yes(dialog);
        // A 14-digit number is accepted, placed inside the recharge code, and the dialog then
        // closes.
        assertCall("tel:*555*12345678901234%23");
        assertFalse(dialog.isShowing());
    }

    @Test
    public void shareBalanceChecksAmountAndNumberThenDialsOrTexts() throws Exception {
        grant();
        drawer(launchWith(Util.TELENOR), R.id.item_share_balance);
        AlertDialog dialog = dialog("Share Balance");
        EditText number = dialog.findViewById(R.id.etShareBalanceNo);
        EditText amount = dialog.findViewById(R.id.etShareBalanceAmount);
        // Each row is number, amount and expected toast. The amount must be between 15 and 200
        // inclusive, and " 50" with a leading space is refused as out of range. A 10-digit number
        // is refused even when the amount is empty, while with a valid 11-digit number an empty
        // amount gets its own message, so the number is checked first.
        String[][] refused = {
                {"03001234567", "", "Please enter valid amount to share."},
                {"03001234567", "14", "Please enter amount between Rs.15 - Rs.200"},
                {"03001234567", "201", "Please enter amount between Rs.15 - Rs.200"},
                {"03001234567", " 50", "Please enter amount between Rs.15 - Rs.200"},
                {"0300123456", "", "Invalid Mobile No."},
                {"0300123456", "50", "Invalid Mobile No."}};
        for (String[] input : refused) {
            number.setText(input[0]);
            amount.setText(input[1]);
            yes(dialog);
            assertEquals(input[2], ShadowToast.getTextOfLatestToast());
            assertTrue(dialog.isShowing());
        }
        assertNull(shadowOf(app).getNextStartedActivity());

        number.setText("03001234567");
        amount.setText("200");
        yes(dialog);
        // The network's share code is built around the number and amount, ending
        // "*03001234567*200%23"; 200 is accepted as the upper bound.
        assertCall("tel:*1*1*03001234567*200%23");
        assertFalse(dialog.isShowing());

        drawer(launchWith(Util.UFONE), R.id.item_share_balance);
        dialog = dialog("Share Balance");
        ((EditText) dialog.findViewById(R.id.etShareBalanceNo)).setText("03001234567");
        ((EditText) dialog.findViewById(R.id.etShareBalanceAmount)).setText("15");
        yes(dialog);
        // On the third network, sharing is a text to 828 whose body is the number, a space and the
        // amount; 15 is accepted as the lower bound.
        assertSms("828", "03001234567 15");
    }

    @Test
    public void codesAreMadeCallable() {
        // A tel: prefix is added only when it is missing, and every '#' is encoded, so "tel:*1#2#"
        // keeps a single prefix.
        assertEquals("tel:*123%23", util.ussdToCallableUri("*123#").toString());
        assertEquals("tel:*1%232%23", util.ussdToCallableUri("tel:*1#2#").toString());
        // checkString only encodes '#' and adds no scheme.
        assertEquals("*3%234%23", util.checkString("*3#4#"));
    }

    @Test
    public void codeGettersFallBackToMobilink() {
        // For the default value and the unknown "9", every getter falls back to the first
        // network's strings and title; only a known type such as the last one gets its own values.
        for (String type : new String[] {Util.DEFAULT, "9", Util.ZONG}) {
            util.saveNetworkType(app, type);
            boolean zong = type.equals(Util.ZONG);
            assertEquals(app.getString(zong ? R.string.check_balance_zong : R.string.check_balance_mobilink),
                    util.getCheckBalanceVal(app));
            assertEquals(app.getString(zong ? R.string.check_internet_balance_zong : R.string.check_internet_balance_mobilink),
                    util.getCheckInternetBalanceVal(app));
            assertEquals(app.getString(zong ? R.string.check_sms_balance_zong : R.string.check_sms_balance_mobilink),
                    util.getCheckSmsBalanceVal(app));
            assertEquals(app.getString(zong ? R.string.card_recharge_zong : R.string.card_recharge_mobilink),
                    util.getCardRechargeVal(app));
            assertEquals(app.getString(zong ? R.string.share_balance_zong : R.string.share_balance_mobilink),
                    util.getShareBalanceVal(app));
            assertEquals(zong ? Util.ZONG_TITLE : Util.MOBILINK_TITLE, util.getNetworkName(app));
        }
    }
}
