/*
 * Shows the icons in the shared selection as a four-column grid and lets the user export them.
 * setupViews builds the adapter from the selection and registers this fragment with the selection
 * and billing beans. Their callbacks then refresh the grid and its empty state, and onDestroy
 * removes both registrations. The save button offers a choice of APK or PNG export when a purchase
 * is recorded, and goes straight to APK export otherwise. The back button asks a MainActivity_
 * host to switch to page 1.
 */
package pl.torrotec.iconpackmixer.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import pl.torrotec.iconpackmixer.MainActivity_;
import pl.torrotec.iconpackmixer.R;
import pl.torrotec.iconpackmixer.adapter.ConfirmIconsAdapter;
import pl.torrotec.iconpackmixer.core.BillingManager;
import pl.torrotec.iconpackmixer.core.IconPackExporter;
import pl.torrotec.iconpackmixer.core.IconSelection;
import pl.torrotec.iconpackmixer.core.IconSelectionListener;
import pl.torrotec.iconpackmixer.core.PngExporter;

@EFragment(R.layout.fragment_confirmicons)
public class ConfirmIconsFragment extends Fragment implements BillingManager.PurchaseListener,
        IconSelectionListener {
    /**
     * View fields stay null until the view exists and are cleared again in onDestroyView, so
     * methods that can run without a view check them first.
     */
    @ViewById
    RecyclerView recyclerView;
    @ViewById
    View noIconsView;
    @ViewById
    View contentView;
    @Bean
    BillingManager purchaseState;
    @Bean
    IconSelection selectedIcons;
    @Bean
    IconPackExporter apkSaver;
    @Bean
    PngExporter pngSaver;
    /**
     * Both stay null until setupViews runs.
     */
    ConfirmIconsAdapter adapter;
    GridLayoutManager layoutManager;

    @AfterViews
    void setupViews() {
        layoutManager = new GridLayoutManager(getActivity(), 4);
        adapter = new ConfirmIconsAdapter(getActivity(), selectedIcons.getSelected(), purchaseState);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Icon cells take one column; any other row type spans all four, so it fills a
                // whole line of the grid.
                return adapter.getItemViewType(position) == R.layout.adapter_selecticon_item ? 1 :
                        layoutManager.getSpanCount();
            }
        });
        // Registration comes after the adapter is built because onSelectionChanged calls the
        // adapter without a null check.
        selectedIcons.addListener(this);
        purchaseState.addListener(this);
        // Sets the empty or content view once at start, since no change callback has fired yet.
        updateEmptyState();
    }

    /**
     * The adapter may not exist yet if the purchase state changes before the view is bound.
     */
    @Override
    public void updatePurchaseState() {
        if (adapter != null) adapter.refreshPremium();
    }

    @Click
    void onBackClicked() {
        // With any host other than MainActivity_ the click does nothing.
        if (getActivity() != null && getActivity() instanceof MainActivity_) {
            ((MainActivity_) getActivity()).selectPage(1);
        }
    }

    @Click
    void onSaveClicked() {
        // Purchased users pick between two exports; everyone else gets the APK export with no
        // dialog.
        if (purchaseState.isPurchased()) {
            final String[] menu = {getString(R.string.save_apk), getString(R.string.save_png)};
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.save_method);
            builder.setItems(menu, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // which is the index into menu, so 0 is the APK entry and 1 the PNG entry;
                    // reordering menu means reordering these cases.
                    switch (which) {
                        case 0:
                            if (apkSaver != null) {
                                apkSaver.export(getActivity(), selectedIcons.getSelected());
                            } break;
                        case 1:
                            if (pngSaver != null) {
                                pngSaver.export(getActivity(), selectedIcons.getSelected());
                            } break;
                    }
                }
            });

            // A null listener leaves the button to just dismiss the dialog.
            builder.setNegativeButton(R.string.cancel, null);
            builder.create().show();
        }
        else if (apkSaver != null) {
            apkSaver.export(getActivity(), selectedIcons.getSelected());
        }
    }

    @Override
    public void onSelectionChanged() {
        // Rebinds every row, then shows or hides the empty view for the new count.
        adapter.notifyDataSetChanged();
        updateEmptyState();
    }

    @UiThread
    void updateEmptyState() {
        // Skips the update when the host is gone or finishing, or when onDestroyView has cleared
        // the views.
        if (selectedIcons != null && getActivity() != null && !getActivity().isFinishing() && noIconsView
                != null) {
            // For example, removing the last selected icon leaves size 0, so the empty view shows
            // and the grid area is hidden.
            if (selectedIcons.getSelected().size() == 0) {
                noIconsView.setVisibility(View.VISIBLE);
                contentView.setVisibility(View.GONE);
            }
            else {
                noIconsView.setVisibility(View.GONE);
                contentView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Drops this fragment from the shared selection and billing beans, which outlive the fragment.
     */
    @Override
    public void onDestroy() {
        if (selectedIcons != null) {
            selectedIcons.removeListener(this);
        }
        if (purchaseState != null) {
            purchaseState.removeListener(this);
        }
        super.onDestroy();
    }
}
