/*
 * Robolectric tests of the welcome page: what a fresh start shows, the start button's move to the
 * selection page, and the reddit toast and moving logo.
 */
package pl.torrotec.iconpackmixer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import pl.torrotec.iconpackmixer.view.ImageViewMoving_;

import static org.robolectric.Shadows.shadowOf;

public class WelcomeTest extends Phone {
    @Test
    public void startsOnWelcomeAndStartGoesToSelect() {
        MainActivity_ activity = start();
        android.support.v4.view.ViewPager pager = activity.findViewById(R.id.viewPager);
        // The pager has three pages: welcome at 0, selection at 1, and the page that continuing
        // from selection reaches at 2. A fresh start opens on welcome with ads shown and the done
        // layout hidden.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adAdapticons).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.layoutDone).getVisibility());

        activity.findViewById(R.id.buttonStart).performClick();
        idle();
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void redditShowsToastAndLogoBobs() {
        MainActivity_ activity = start();
        activity.findViewById(R.id.imageViewReddit).performClick();
        assertEquals(activity.getString(R.string.reddit_is_love), ShadowToast.getTextOfLatestToast());

        View logo = activity.findViewById(R.id.imageViewLogo);
        assertTrue(logo instanceof ImageViewMoving_);
        float startY = logo.getY();
        // Advances the main looper's clock by 5 × 300 ms = 1.5 s. By then the logo's Y must differ
        // from where it began by more than 0.5 px.
        for (int i = 0; i < 5; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        }
        assertNotEquals(startY, logo.getY(), 0.5f);
    }
}
