/*
 * Adds view binding, bean lookup and thread routing on top of SelectIconsFragment. During onCreate
 * it swaps in its own notifier, so init_ registers this fragment as a listener and fills
 * purchaseState and selectedIcons. After the view exists, onViewCreated fires that notifier, which
 * calls onViewChanged to bind the view fields, wire the continue button and then call initViews.
 * queryIconPacks and loadIcons run their superclass bodies on a background executor, and the other
 * overridden methods post theirs to the UI thread. onDestroyView drops every view reference.
 */
package pl.torrotec.iconpackmixer.fragment;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import pl.torrotec.iconpackmixer.R;
import pl.torrotec.iconpackmixer.core.SingletonBillingManager;
import pl.torrotec.iconpackmixer.core.SingletonIconSelection;
import pl.torrotec.iconpackmixer.model.PackageEntry;

public final class SelectIconsFragment_
    extends SelectIconsFragment
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier swaps a static notifier, so the registration inside init_ lands on this
        // fragment's own notifier; the previous notifier is put back after super.onCreate so that
        // other components are not affected.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // init_ runs before super.onCreate, so the injected fields are already set when the
        // superclass's onCreate runs; getActivity() is usable here because the fragment is
        // attached before onCreate.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A non-null view from the superclass is kept; only a null result falls back to inflating
        // fragment_selecticons, with attach false because the fragment manager adds the returned
        // view itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(pl.torrotec.iconpackmixer.R.layout.fragment_selecticons, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulling these after super.onDestroyView releases the old hierarchy; until a new view is
        // created, internalFindViewById returns null.
        contentView_ = null;
        recyclerView = null;
        progressLayout = null;
        continueButton = null;
        continueFrame = null;
        errorView = null;
        progressInfoView = null;
        hintView = null;
        errorTextView = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        purchaseState = SingletonBillingManager.getInstance_(getActivity());
        selectedIcons = SingletonIconSelection.getInstance_(getActivity());
    }

    @Override
    void queryIconPacks(final View v, final AlertDialog d) {
        // The superclass body runs on a background thread with no delay, so the caller returns at
        // once; results come back through the UI-thread overrides below, such as showIconPacks or
        // showErrorInDialog.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            public void execute() {
                try {
                    // The qualified super call runs the superclass body; calling queryIconPacks
                    // here would re-enter this override and queue the task again without end.
                    SelectIconsFragment_.super.queryIconPacks(v, d);
                } catch (Throwable e) {
                    // A Throwable is passed to the default uncaught handler, so a failure in the
                    // task is treated like an uncaught crash on that thread instead of vanishing
                    // inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void showIconPacks(final View v, final ArrayList<PackageEntry> packEntries, final AlertDialog d) {
        // Runs the superclass body on the main thread with zero delay, so it can be called safely
        // from background work such as queryIconPacks while still touching views.
        UiThreadExecutor.runTask("", new Runnable() {
            public void run() {
                SelectIconsFragment_.super.showIconPacks(v, packEntries, d);
            }
        }, 0L);
    }

    @Override
    void showError(final String msg) {
        UiThreadExecutor.runTask("", new Runnable() {
            public void run() {
                SelectIconsFragment_.super.showError(msg);
            }
        }, 0L);
    }

    @Override
    void showErrorInDialog(final String msg, final View dView, final AlertDialog d) {
        UiThreadExecutor.runTask("", new Runnable() {
            public void run() {
                SelectIconsFragment_.super.showErrorInDialog(msg, dView, d);
            }
        }, 0L);
    }

    @Override
    void showIcons(final ArrayList<Object> itemList) {
        UiThreadExecutor.runTask("", new Runnable() {
            public void run() {
                SelectIconsFragment_.super.showIcons(itemList);
            }
        }, 0L);
    }

    @Override
    void selectIconPack(final PackageEntry packEntry, final AlertDialog d) {
        UiThreadExecutor.runTask("", new Runnable() {
            public void run() {
                SelectIconsFragment_.super.selectIconPack(packEntry, d);
            }
        }, 0L);
    }

    @Override
    void loadIcons() {
        // Same background pattern as queryIconPacks; any view updates from the loaded icons must
        // go through showIcons, showHint or updateNextButton, which post to the UI thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            public void execute() {
                try {
                    SelectIconsFragment_.super.loadIcons();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void showHint() {
        UiThreadExecutor.runTask("", new Runnable() {
            public void run() {
                SelectIconsFragment_.super.showHint();
            }
        }, 0L);
    }

    @Override
    void updateNextButton() {
        UiThreadExecutor.runTask("", new Runnable() {
            public void run() {
                SelectIconsFragment_.super.updateNextButton();
            }
        }, 0L);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // contentView_ is null before onCreateView and after onDestroyView, so any lookup made
        // then returns null instead of throwing.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The notifier fires after super.onViewCreated, so the superclass's onViewCreated still
        // sees unbound view fields.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A field stays null when the layout lacks that id; of these fields, only continueButton
        // is null-checked here.
        recyclerView = hasViews.internalFindViewById(R.id.recyclerView);
        progressLayout = hasViews.internalFindViewById(R.id.progressBar);
        continueButton = hasViews.internalFindViewById(R.id.buttonContinue);
        continueFrame = hasViews.internalFindViewById(R.id.frameContinue);
        errorView = hasViews.internalFindViewById(R.id.errorView);
        progressInfoView = hasViews.internalFindViewById(R.id.textViewProgressInfo);
        hintView = hasViews.internalFindViewById(R.id.textViewProgressInfoLong);
        errorTextView = hasViews.internalFindViewById(R.id.textViewError);
        // Clicks reach onNextClicked only when the layout contains buttonContinue.
        if (continueButton!= null) {
            continueButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    onNextClicked();
                }
            });
        }
        // initViews runs only after every field above is bound.
        initViews();
    }

}
