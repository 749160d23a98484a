/*
 * Performs the wiring that MainActivity's annotations declare. onCreate injects the billing and
 * selection beans, then setContentView inflates the layout and fires onViewChanged, which looks up
 * views, attaches click listeners and finally calls setupViews. showDoneLayout is overridden to
 * post the superclass body to the main thread.
 */
package pl.torrotec.iconpackmixer;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import pl.torrotec.iconpackmixer.core.SingletonBillingManager;
import pl.torrotec.iconpackmixer.core.SingletonIconSelection;

public final class MainActivity_
    extends MainActivity
    implements HasViews, OnViewChangedListener
{

    /**
     * Per-instance notifier; each setContentView overload fires it, so views are looked up again
     * whenever the content changes.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in this instance's notifier around init_ and super.onCreate makes the listener
        // registration in init_ land here; the previous notifier is restored before the layout is
        // set.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Goes through the overridden setContentView, which triggers onViewChanged and so
        // setupViews.
        setContentView(R.layout.activity_main);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // The beans are assigned before super.onCreate, so they exist before any view callback or
        // setupViews runs.
        purchaseState = SingletonBillingManager.getInstance_(this);
        selectionManager = SingletonIconSelection.getInstance_(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * Lets the notifier look up views by id; the generic return spares callers a cast.
     */
    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    /**
     * Every field is assigned before setupViews is called at the end, since setupViews uses pager
     * and adView. Buttons missing from the layout come back null and simply get no click listener.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        pager = hasViews.internalFindViewById(R.id.viewPager);
        adView = hasViews.internalFindViewById(R.id.adView);
        layoutDone = hasViews.internalFindViewById(R.id.layoutDone);
        divider = hasViews.internalFindViewById(R.id.divider);
        adAdapticons = hasViews.internalFindViewById(R.id.adAdapticons);
        View view_doneClosePreview = hasViews.internalFindViewById(R.id.doneClosePreview);
        View view_doneStartOver = hasViews.internalFindViewById(R.id.doneStartOver);
        View view_doneSupport = hasViews.internalFindViewById(R.id.doneSupport);
        View view_doneClose = hasViews.internalFindViewById(R.id.doneClose);
        if (view_doneClosePreview!= null) {
            view_doneClosePreview.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onClosePreview();
                }

            }
            );
        }
        if (view_doneStartOver!= null) {
            view_doneStartOver.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onStartOver();
                }

            }
            );
        }
        if (view_doneSupport!= null) {
            view_doneSupport.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onSupport();
                }

            }
            );
        }
        if (view_doneClose!= null) {
            view_doneClose.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onClose();
                }

            }
            );
        }
        // Checks the field assigned just above, so the promo view doubles as a click target.
        if (adAdapticons!= null) {
            adAdapticons.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    onAdapticonsClick();
                }

            }
            );
        }
        setupViews();
    }

    /**
     * Posts the superclass body through UiThreadExecutor with zero delay, so the overlay's
     * visibility is only changed on the main thread.
     */
    @Override
    void showDoneLayout() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                MainActivity_ .super.showDoneLayout();
            }

        }
        , 0L);
    }

}
