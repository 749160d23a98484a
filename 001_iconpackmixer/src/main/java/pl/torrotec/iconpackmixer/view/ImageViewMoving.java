/*
 * An image view that floats up and down without end around its laid-out Y position. Once views are
 * ready, setUp picks a random duration, a random distance and a starting direction, and
 * animateMove starts the first leg. Each time a leg ends, onAnimationEnd flips the direction and
 * starts the next one.
 */
package pl.torrotec.iconpackmixer.view;

import android.animation.Animator;
import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import java.util.Random;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EView;

import pl.torrotec.iconpackmixer.R;

@EView
public class ImageViewMoving extends AppCompatImageView implements Animator.AnimatorListener {
    /**
     * Null until setUp runs, so randomBetween must not be called before then.
     */
    Random random;
    int duration = 0;
    int moveDistance = 0;
    boolean movingDown = false;
    /**
     * While true, each target is only half of moveDistance from startY.
     */
    boolean halfDistance = true;
    float startY = 0;

    public ImageViewMoving(Context context) {
        super(context);
    }

    public ImageViewMoving(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ImageViewMoving(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    int randomBetween(int min, int max) {
        // Both bounds are inclusive: for 2000 and 3000, nextInt(1001) gives 0 to 1000, so the
        // result is 2000 to 3000; max must not be below min or nextInt throws.
        return random.nextInt((max - min) + 1) + min;
    }

    @AfterViews
    void setUp() {
        random = new Random();
        // Posting defers the reads until after layout, so getY() returns the placed position
        // rather than a value from before layout.
        post(new Runnable() {
            @Override
            public void run() {
                startY = ImageViewMoving.this.getY();
                duration = randomBetween(2000, 3000);
                moveDistance = randomBetween((int) getResources().getDimension(R.dimen.movement_min), (int) getResources().getDimension(R.dimen.movement_max));
                // The parity of the current millisecond count picks the first direction.
                movingDown = System.currentTimeMillis() % 2 == 0;
                animateMove();
            }
        });
    }

    void animateMove() {
        int move = moveDistance;
        // With moveDistance 40 the targets alternate between startY-20 and startY+20, so the first
        // leg covers 20 pixels and every later leg covers 40.
        if (halfDistance) move /= 2;
        // Registering this view as the listener is what chains the legs through onAnimationEnd.
        animate()
                .setListener(this)
                .y(movingDown ? startY - move : startY + move)
                .setDuration(duration)
                .start();
    }

    @Override
    public void onAnimationStart(Animator animator) {

    }

    @Override
    public void onAnimationEnd(Animator animator) {
        // Flipping before animateMove makes the next leg head for the opposite target.
        movingDown = !movingDown;
        animateMove();
    }

    @Override
    public void onAnimationCancel(Animator animator) {

    }

    @Override
    public void onAnimationRepeat(Animator animator) {

    }
}
