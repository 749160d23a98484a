package pl.torrotec.iconpackmixer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.torrotec.iconpackmixer.SelectIconsTest.selectList;
import static pl.torrotec.iconpackmixer.SelectIconsTest.selected;
import static pl.torrotec.iconpackmixer.SelectIconsTest.startWithPacks;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.vending.billing.BillingService;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import pl.torrotec.iconpackmixer.core.BillingManager;
import pl.torrotec.iconpackmixer.fragment.ConfirmIconsFragment_;

public class ConfirmTest extends Phone {
    /** The mixer with Alpha Mail's and Browser's icons from pack A selected. */
    static MainActivity_ startWithSelection() throws Exception {
        MainActivity_ activity = startWithPacks();
        RecyclerView list = selectList(activity);
        tap(row(list, 2));
        tap(row(list, 4));
        return activity;
    }

    static View confirmPage(MainActivity_ activity) {
        return page(activity, ConfirmIconsFragment_.class).getView();
    }

    static int pager(MainActivity_ activity) {
        return ((ViewPager) activity.findViewById(R.id.viewPager)).getCurrentItem();
    }

    @Test
    public void listsSelectedIconsWithLabelsOrEmptyViewAndBackGoesToSelect() throws Exception {
        MainActivity_ activity = start();
        View page = confirmPage(activity);
        assertEquals(View.VISIBLE, page.findViewById(R.id.layoutNoIcons).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.content).getVisibility());
        page.findViewById(R.id.buttonBack).performClick();
        idle();
        assertEquals(1, pager(activity));
        activity.finish();

        activity = startWithSelection();
        page = confirmPage(activity);
        assertEquals(View.GONE, page.findViewById(R.id.layoutNoIcons).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.content).getVisibility());
        RecyclerView list = page.findViewById(R.id.recyclerView);
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("Alpha Mail", ((TextView) row(list, 1).findViewById(R.id.textView)).getText().toString());
        assertEquals("Browser", ((TextView) row(list, 2).findViewById(R.id.textView)).getText().toString());
    }

    static Bitmap decode(File file) throws Exception {
        byte[] bytes = Files.readAllBytes(file.toPath());
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    @Test
    public void purchasedSavesRealPngsAndShowsSuccessAndDone() throws Exception {
        MainActivity_ activity = startWithSelection();
        BillingService.setPurchased(BillingManager.PREMIUM_SKU, true);
        idle();
        confirmPage(activity).findViewById(R.id.buttonMix).performClick();
        AlertDialog choice = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals(2, choice.getListView().getAdapter().getCount());
        shadowOf(choice).clickOnItem(1);

        File folder = new File(activity.getExternalFilesDir(null), "export/png");
        waitUntil(() -> activity.findViewById(R.id.layoutDone).getVisibility() == View.VISIBLE);
        File[] pngs = folder.listFiles();
        Arrays.sort(pngs);
        assertEquals(2, pngs.length);
        assertTrue(pngs[0].getName().startsWith("icon_Alpha Mail_"));
        assertEquals(Color.rgb(30, 136, 229), decode(pngs[0]).getPixel(24, 24));
        assertEquals(Color.rgb(229, 57, 53), decode(pngs[1]).getPixel(24, 24));
        AlertDialog success = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shadowOf(success).getMessage().toString().endsWith(folder.getAbsolutePath()));
        assertEquals(activity.getString(R.string.export_png_open), success.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());

        // The icons on screen can still be drawn after the export.
        View icon = row(selectList(activity), 2).findViewById(R.id.imageView);
        icon.draw(new android.graphics.Canvas(Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void doneOverlayClosesStartsOverSupportsAndCloses() throws Exception {
        MainActivity_ activity = startWithSelection();
        View done = activity.findViewById(R.id.layoutDone);
        done.setVisibility(View.VISIBLE);
        activity.findViewById(R.id.doneClosePreview).performClick();
        assertEquals(View.GONE, done.getVisibility());

        RecyclerView list = selectList(activity);
        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(2);
        done.setVisibility(View.VISIBLE);
        activity.findViewById(R.id.doneStartOver).performClick();
        idle();
        assertTrue(selected(activity).isEmpty());
        assertEquals(1, pager(activity));
        assertEquals(View.GONE, done.getVisibility());
        assertEquals(View.GONE, row(list, 2).findViewById(R.id.checkbox).getVisibility());
        assertEquals(View.VISIBLE, confirmPage(activity).findViewById(R.id.layoutNoIcons).getVisibility());

        assertNull(App.currentDialog);
        activity.findViewById(R.id.doneSupport).performClick();
        assertTrue(App.currentDialog.isShowing());

        activity.findViewById(R.id.doneClose).performClick();
        assertTrue(activity.isFinishing());
        assertFalse(done.isShown());
    }
}
