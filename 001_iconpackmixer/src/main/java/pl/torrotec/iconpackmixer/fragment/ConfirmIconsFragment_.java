/*
 * Wires ConfirmIconsFragment to its layout, beans and buttons. onCreate fills the beans and
 * registers this fragment with a notifier of its own. Once the framework reports the created view,
 * onViewChanged looks up the views, attaches the click listeners and then calls setupViews.
 * onDestroyView drops every view reference, and updateEmptyState is rerouted so its body runs on
 * the UI thread.
 */
package pl.torrotec.iconpackmixer.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import pl.torrotec.iconpackmixer.R;
import pl.torrotec.iconpackmixer.core.ActivityExporter;
import pl.torrotec.iconpackmixer.core.ContextExporter;
import pl.torrotec.iconpackmixer.core.SingletonBillingManager;
import pl.torrotec.iconpackmixer.core.SingletonIconSelection;

public final class ConfirmIconsFragment_
    extends ConfirmIconsFragment
    implements HasViews, OnViewChangedListener
{

    /**
     * Set in onCreateView and nulled in onDestroyView; lookups return null outside that window.
     */
    private View rootView;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The instance notifier is swapped in only while init_ runs, so that init_'s registration
        // lands on this fragment's notifier; the previous notifier is restored afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return rootView == null ? null : rootView.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            // Fragment's default onCreateView gives null, so the layout is inflated here;
            // attachToRoot is false because the fragment manager adds the view to the container.
            rootView = inflater.inflate(R.layout.fragment_confirmicons, container, false);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing these lets the old view tree be released, and it makes the null checks in
        // ConfirmIconsFragment see that no view exists.
        rootView = null;
        recyclerView = null;
        noIconsView = null;
        contentView = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged on this fragment, which init_ registered.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Beans are set during onCreate, before any view exists, so setupViews can rely on them.
        purchaseState = SingletonBillingManager.getInstance_(getActivity());
        selectedIcons = SingletonIconSelection.getInstance_(getActivity());
        apkSaver = ActivityExporter.create(getActivity());
        pngSaver = ContextExporter.create(getActivity());
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        recyclerView = hasViews.internalFindViewById(R.id.recyclerView);
        // Layout ids differ from field names here: noIconsView is layoutNoIcons and contentView is
        // content.
        noIconsView = hasViews.internalFindViewById(R.id.layoutNoIcons);
        contentView = hasViews.internalFindViewById(R.id.content);
        View view_buttonBack = hasViews.internalFindViewById(R.id.buttonBack);
        View view_buttonMix = hasViews.internalFindViewById(R.id.buttonMix);
        // A button missing from the layout simply gets no listener.
        if (view_buttonBack!= null) {
            view_buttonBack.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ConfirmIconsFragment_.this.onBackClicked();
                }

            }
            );
        }
        if (view_buttonMix!= null) {
            view_buttonMix.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    ConfirmIconsFragment_.this.onSaveClicked();
                }

            }
            );
        }
        // Runs last because setupViews needs recyclerView and the other views assigned above.
        setupViews();
    }

    @Override
    void updateEmptyState() {
        // Posts the parent's body to the UI thread with no delay, so callers on any thread get the
        // view change made there.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                ConfirmIconsFragment_.super.updateEmptyState();
            }

        }
        , 0L);
    }

}
