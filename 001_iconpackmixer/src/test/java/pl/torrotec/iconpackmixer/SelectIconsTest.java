/*
 * Robolectric tests of the icon-selection page. They cover how it lists pack icons for installed
 * apps, how taps keep at most one icon per app in the shared SingletonIconSelection, the errors it
 * shows, an activity destroyed mid-scan, and images reloaded after the loader's memory cache drops
 * them. Its static helpers start the activity with fixed packs and apps, find the page's list and
 * read the selection, and PurchaseTest reuses them. Rows are addressed by adapter position, so
 * most assertions rest on the order of top, header and icon rows.
 */
package pl.torrotec.iconpackmixer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.androidannotations.api.BackgroundExecutor;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import pl.torrotec.iconpackmixer.core.SingletonIconSelection;
import pl.torrotec.iconpackmixer.fragment.SelectIconsFragment_;
import pl.torrotec.iconpackmixer.model.IconPackInfo;

public class SelectIconsTest extends Phone {
    /** Two packs (appfilter as an xml resource and as an asset) and two of the apps they name. */
    static MainActivity_ startWithPacks() throws Exception {
        installPack("packa", ADW_THEMES);
        installPack("packb", GO_THEMES);
        installApp("com.example.browser", "Browser");
        installApp("com.example.mail", "Alpha Mail");
        MainActivity_ activity = start();
        RecyclerView list = selectList(activity);
        // Waiting for the adapter keeps callers from reading rows before the scan has filled the
        // list.
        waitUntil(() -> list.getAdapter() != null);
        return activity;
    }

    static RecyclerView selectList(MainActivity_ activity) {
        return page(activity, SelectIconsFragment_.class).getView().findViewById(R.id.recyclerView);
    }

    static ArrayList<IconPackInfo> selected(MainActivity_ activity) {
        return SingletonIconSelection.getInstance_(activity).getSelected();
    }

    static int pixel(ImageView image) {
        // Samples the pixel at 24,24, so the drawable must be a BitmapDrawable at least 25 pixels
        // wide and high; otherwise the cast or getPixel throws.
        return ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(24, 24);
    }

    @Test
    public void listsIconsOfInstalledAppsByLabelUnderHeaders() throws Exception {
        RecyclerView list = selectList(startWithPacks());
        // top, [Alpha Mail] a_mail, [Browser] a_browser b_browser, bottom
        assertEquals(7, list.getAdapter().getItemCount());
        // Header rows show the app's package name. The mail app comes first because rows follow
        // the labels, and Alpha Mail sorts before Browser.
        assertEquals("com.example.mail", ((TextView) row(list, 1).findViewById(R.id.textView)).getText().toString());
        assertEquals("com.example.browser", ((TextView) row(list, 3).findViewById(R.id.textView)).getText().toString());
        assertEquals(R.layout.adapter_selecticon_item, list.getAdapter().getItemViewType(5));
        ImageView mail = row(list, 2).findViewById(R.id.imageView);
        waitUntil(() -> mail.getDrawable() != null);
        // a_mail's icon comes from packa and b_browser's from packb, so each colour checks that
        // the icon was drawn from its own pack.
        assertEquals(Color.rgb(30, 136, 229), pixel(mail));
        ImageView browserB = row(list, 5).findViewById(R.id.imageView);
        waitUntil(() -> browserB.getDrawable() != null);
        assertEquals(Color.rgb(67, 160, 71), pixel(browserB));
    }

    @Test
    public void tapSelectsReplacesAndDeselectsOneIconPerApp() throws Exception {
        MainActivity_ activity = startWithPacks();
        RecyclerView list = selectList(activity);
        View continueBar = page(activity, SelectIconsFragment_.class).getView().findViewById(R.id.buttonContinue);
        assertEquals(View.GONE, continueBar.getVisibility());

        // Selecting a_mail (row 2) and a_browser (row 4) gives two selections, one per app, and
        // shows the continue bar.
        tap(row(list, 2));
        tap(row(list, 4));
        assertEquals(2, selected(activity).size());
        assertEquals(View.VISIBLE, continueBar.getVisibility());
        assertEquals(View.VISIBLE, row(list, 4).findViewById(R.id.checkbox).getVisibility());

        // Tapping b_browser swaps out a_browser instead of adding to the selection: the count
        // stays 2, and the browser's entry, second in the list, becomes b_browser.
        tap(row(list, 5));
        assertEquals(2, selected(activity).size());
        assertEquals("b_browser", selected(activity).get(1).getName());
        assertEquals(View.GONE, row(list, 4).findViewById(R.id.checkbox).getVisibility());
        assertEquals(View.VISIBLE, row(list, 5).findViewById(R.id.checkbox).getVisibility());

        // Tapping a selected icon again deselects it. With the selection empty, the bar hides and
        // the bottom row offers a way back to the top.
        tap(row(list, 5));
        tap(row(list, 2));
        assertTrue(selected(activity).isEmpty());
        assertEquals(View.GONE, continueBar.getVisibility());
        TextView done = row(list, 6).findViewById(R.id.buttonContinue);
        assertEquals(activity.getString(R.string.selecticons_back_top), done.getText().toString());

        // One selection turns the bottom row into a continue prompt, and the bar moves the pager
        // to page 2.
        tap(row(list, 2));
        assertEquals(activity.getString(R.string.lets_continue), ((TextView) row(list, 6).findViewById(R.id.buttonContinue)).getText().toString());
        continueBar.performClick();
        idle();
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.viewPager)).getCurrentItem());
    }

    @Test
    public void showsErrorsForNoPackAndNoIconAndHintForThreePacks() throws Exception {
        // With no pack installed, the page reports that no icons exist. The wait ends once the
        // error is shown or has text.
        MainActivity_ activity = start();
        TextView error = page(activity, SelectIconsFragment_.class).getView().findViewById(R.id.textViewError);
        waitUntil(() -> error.isShown() || error.getText().length() > 0);
        assertEquals(activity.getString(R.string.error_no_icons_found), error.getText().toString());

        // Three packs with no installed app that they name give a different error. They also show
        // the error view and the long progress hint, and hide the list.
        installPack("packa", ADW_THEMES);
        installPack("packb", GO_THEMES);
        installPack("packc", GO_THEMES);
        activity = start();
        View fragment = page(activity, SelectIconsFragment_.class).getView();
        TextView noIcons = fragment.findViewById(R.id.textViewError);
        waitUntil(() -> noIcons.getText().length() > 0);
        assertEquals(activity.getString(R.string.error_no_icons_for_apps), noIcons.getText().toString());
        assertEquals(View.VISIBLE, fragment.findViewById(R.id.errorView).getVisibility());
        assertEquals(View.VISIBLE, fragment.findViewById(R.id.textViewProgressInfoLong).getVisibility());
        assertFalse(fragment.findViewById(R.id.recyclerView).isShown());
    }

    @Test
    public void leavingWhileTheScanRunsDoesNotCrash() throws Exception {
        installPack("packa", ADW_THEMES);
        installPack("packb", GO_THEMES);
        installPack("packc", GO_THEMES);
        ArrayList<Runnable> scans = new ArrayList<>();
        // Background work is queued in scans instead of run, so the test decides when the scan
        // runs relative to the activity's lifecycle.
        BackgroundExecutor.setExecutor(scans::add);
        // The scan ends, then the user leaves before its hint and error show.
        ActivityController<MainActivity_> left = Robolectric.buildActivity(MainActivity_.class).setup();
        idle();
        assertFalse(scans.isEmpty());
        scans.forEach(Runnable::run);
        left.pause().stop().destroy();
        idle();
        // The user leaves before the scan ends.
        scans.clear();
        left = Robolectric.buildActivity(MainActivity_.class).setup();
        idle();
        left.pause().stop().destroy();
        // Here the scan finishes after its activity is destroyed; the test passes if delivering
        // the result throws nothing.
        scans.forEach(Runnable::run);
        idle();
    }

    @Test
    public void iconsLoadAgainOnceTheMemoryCacheDropsThem() throws Exception {
        installPack("packa", ADW_THEMES);
        start();
        ImageLoader loader = ImageLoader.getInstance();
        // Covers both custom schemes the loader serves: a pack's icon by drawable name and the
        // pack's own app icon. The second load, after the memory cache is cleared, must rebuild
        // the bitmap.
        for (String uri : new String[] {"iconPack://com.example.packa:a_mail", "packageIcon://com.example.packa"}) {
            assertNotNull(uri, loader.loadImageSync(uri));
            loader.clearMemoryCache();
            assertNotNull(uri, loader.loadImageSync(uri));
        }
    }
}
