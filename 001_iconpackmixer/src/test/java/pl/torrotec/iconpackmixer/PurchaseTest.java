/*
 * Robolectric tests of the premium flow on the mixer's main screen, driven through the
 * BillingService stub. The tests read the sku the stub last saw requested, and they call
 * setPurchased, whose change reaches the app's connected listeners at once. They then idle so the
 * screen can apply that change. Activities come from Phone's start or from
 * SelectIconsTest.startWithPacks, which installs two packs and two apps, and row reads list rows
 * by adapter position.
 */
package pl.torrotec.iconpackmixer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.torrotec.iconpackmixer.SelectIconsTest.selectList;
import static pl.torrotec.iconpackmixer.SelectIconsTest.selected;
import static pl.torrotec.iconpackmixer.SelectIconsTest.startWithPacks;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.vending.billing.BillingService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import pl.torrotec.iconpackmixer.core.BillingManager;
import pl.torrotec.iconpackmixer.core.SingletonBillingManager;

public class PurchaseTest extends Phone {
    @Test
    public void unpaidPremiumRowAndSupportOpenPremiumDialogThatAsksTheStore() throws Exception {
        // While unpaid, the first row's premium button reads as a support offer. Its click stores
        // the dialog it opens in App.currentDialog, which the test reads back.
        MainActivity_ activity = startWithPacks();
        Button premium = row(selectList(activity), 0).findViewById(R.id.buttonPremium);
        assertEquals(activity.getString(R.string.support_title), premium.getText().toString());
        premium.performClick();
        AlertDialog dialog = App.currentDialog;
        assertTrue(dialog.isShowing());

        // The positive button asks the store for the premium sku. The stub only records that
        // request and notifies, so nothing is bought and the banner stays visible.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(BillingManager.PREMIUM_SKU, BillingService.getLastRequest());
        assertFalse(SingletonBillingManager.getInstance_(activity).isPurchased());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());

        // The done-support button replaces the dialog: the first one closes and App.currentDialog
        // now points at a new one that is showing.
        activity.findViewById(R.id.doneSupport).performClick();
        assertNotSame(dialog, App.currentDialog);
        assertFalse(dialog.isShowing());
        assertTrue(App.currentDialog.isShowing());
    }

    @Test
    public void purchaseHidesAdsAndBaseIconPackSelectsAllItsIcons() throws Exception {
        MainActivity_ activity = startWithPacks();
        // setPurchased calls every connected listener at once. idle then lets the screen hide the
        // banner, the adapticons row and the divider.
        BillingService.setPurchased(BillingManager.PREMIUM_SKU, true);
        idle();
        assertEquals(View.GONE, activity.findViewById(R.id.adView).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.adAdapticons).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.divider).getVisibility());

        RecyclerView list = selectList(activity);
        // Once paid, the same first-row button offers a base icon pack to choose instead of
        // support.
        Button base = row(list, 0).findViewById(R.id.buttonPremium);
        assertEquals(activity.getString(R.string.selecticons_base_iconpack), base.getText().toString());
        base.performClick();
        // This dialog is not read from App.currentDialog; Robolectric's shadow returns the latest
        // dialog shown.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        RecyclerView packs = dialog.findViewById(R.id.recyclerView);
        // The pack list fills after loading, so the test waits until it is shown with one row per
        // installed pack, packa and packb.
        waitUntil(() -> packs.getVisibility() == View.VISIBLE && packs.getChildCount() == 2);
        View packB = packs.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Pack packb", ((TextView) packB.findViewById(R.id.textView)).getText().toString());
        ImageView icon = packB.findViewById(R.id.imageView);
        // The row's pack icon loads on its own, so the test waits for it before tapping.
        waitUntil(() -> icon.getDrawable() != null);

        // Choosing packb selects every icon it has for an installed app. Of Browser and Alpha Mail
        // it has only b_browser, so exactly one icon is selected, at row 5 of the list (top, mail
        // header, a_mail, browser header, a_browser, b_browser, bottom).
        packB.performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertEquals(1, selected(activity).size());
        assertEquals("com.example.packb", selected(activity).get(0).getIconPackPackageName());
        assertEquals(View.VISIBLE, row(list, 5).findViewById(R.id.checkbox).getVisibility());
        RecyclerView confirm = ConfirmTest.confirmPage(activity).findViewById(R.id.recyclerView);
        // The confirm page's third row hides its adapticons entry while the app is paid.
        assertEquals(View.GONE, row(confirm, 2).findViewById(R.id.adAdapticons).getVisibility());
    }

    @Test
    public void destroyedScreenNoLongerHearsPurchases() {
        // The first activity goes all the way to destroy before another starts, so only the second
        // should react to the purchase; the old banner must stay as it was.
        ActivityController<MainActivity_> old = Robolectric.buildActivity(MainActivity_.class).setup();
        idle();
        old.pause().stop().destroy();
        start();
        BillingService.setPurchased(BillingManager.PREMIUM_SKU, true);
        idle();
        assertEquals(View.VISIBLE, old.get().findViewById(R.id.adView).getVisibility());
    }

    @Test
    public void adapticonsRowOpensItsStorePage() {
        MainActivity_ activity = start();
        // The adapticons row opens that app's store page through an ACTION_VIEW intent, which the
        // shadow records instead of starting.
        activity.findViewById(R.id.adAdapticons).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=pl.torrotec.adapticons", intent.getDataString());
    }
}
