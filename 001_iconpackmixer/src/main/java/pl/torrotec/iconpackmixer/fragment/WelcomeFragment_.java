/*
 * Adds view wiring and bean lookup on top of WelcomeFragment. onCreate briefly swaps in this
 * fragment's notifier so init_ can register the fragment as a listener and fetch the billing bean.
 * onCreateView keeps the superclass's view or inflates fragment_welcome, and onViewCreated fires
 * the notifier. onViewChanged then looks up the logo, start and reddit views and attaches a click
 * listener to each one it finds.
 */
package pl.torrotec.iconpackmixer.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import pl.torrotec.iconpackmixer.R;
import pl.torrotec.iconpackmixer.core.SingletonBillingManager;

public final class WelcomeFragment_
    extends WelcomeFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The notifier is static; swapping it makes the registration in init_ target this
        // fragment, and restoring it afterwards leaves the previous notifier in place.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only a null view from the superclass leads to inflating fragment_welcome, with attach
        // false so the fragment manager adds it.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(pl.torrotec.iconpackmixer.R.layout.fragment_welcome, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this, internalFindViewById returns null until the next onCreateView.
        contentView_ = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // getActivity() is already set here because the fragment is attached before onCreate calls
        // init_.
        purchaseState = SingletonBillingManager.getInstance_(getActivity());
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Lookups made before the view exists or after it is destroyed return null.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The listeners are attached only after super.onViewCreated has run.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // The views are kept only as locals, since after setup they are needed only to attach
        // listeners.
        View imageViewLogoView = hasViews.internalFindViewById(R.id.imageViewLogo);
        View buttonStart = hasViews.internalFindViewById(R.id.buttonStart);
        View imageViewReddit = hasViews.internalFindViewById(R.id.imageViewReddit);
        // A missing id in the layout leaves that view null, and its click handler is skipped.
        if (imageViewLogoView!= null) {
            imageViewLogoView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    onLogoClicked();
                }
            });
        }
        if (buttonStart!= null) {
            buttonStart.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    onStartClicked();
                }
            });
        }
        if (imageViewReddit!= null) {
            imageViewReddit.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    onRedditClicked();
                }
            });
        }
    }

}
