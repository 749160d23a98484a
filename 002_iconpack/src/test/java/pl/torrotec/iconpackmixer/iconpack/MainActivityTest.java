/*
 * Runs the pack's activity on the test appfilter. It checks that the grid lists each named
 * drawable once and that tapping an icon finishes the activity with that icon as the result.
 */
package pl.torrotec.iconpackmixer.iconpack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void listsAppfilterIconsAndHandsTheTappedOneBack() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling the main looper lets the list lay out, so view holders exist for the lookups
        // below.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // icon_0, icon_1 once, icon_2; icon_1000 is no slot of the pack
        assertEquals(4, list.getAdapter().getItemCount());
        TextView header = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.textViewCount);
        assertTrue(header.getText().toString().contains("You have 3 icons available."));

        // Position 2 is the second icon, after the header and the first icon.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The extra holds the decoded bitmap itself, so its size can be read straight from the
        // result.
        Bitmap icon = shadowOf(activity).getResultIntent().getParcelableExtra("icon");
        assertEquals(96, icon.getWidth());
    }
}
