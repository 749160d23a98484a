/*
 * Runs ImageViewMoving.setUp once, after the view has been inflated. Each constructor registers
 * the view with its own notifier, and the first onFinishInflate fires that notifier, which calls
 * setUp from onViewChanged. A view built in code and never inflated gets no onFinishInflate call,
 * so setUp does not run for it.
 */
package pl.torrotec.iconpackmixer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ImageViewMoving_
    extends ImageViewMoving
    implements HasViews, OnViewChangedListener
{

    private boolean alreadyInflated_ = false;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    public ImageViewMoving_(Context context) {
        super(context);
        registerListener();
    }

    public ImageViewMoving_(Context context, AttributeSet attrs) {
        super(context, attrs);
        registerListener();
    }

    public ImageViewMoving_(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        registerListener();
    }

    @Override
    public void onFinishInflate() {
        // The flag limits the notification to the first onFinishInflate call.
        if (!alreadyInflated_) {
            alreadyInflated_ = true;
            // setUp is triggered before super.onFinishInflate runs.
            onViewChangedNotifier_.notifyViewChanged(this);
        }
        super.onFinishInflate();
    }

    private void registerListener() {
        // The static notifier is swapped only around the registration, so the listener is added to
        // this view's notifier and the previous one is then restored.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // A plain findViewById: the search covers this view and any views it contains.
        return findViewById(id);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        setUp();
    }

}
