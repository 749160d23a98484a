/*
 * Finds installed icon packs, lists the icons each pack offers for apps installed on the device,
 * and lets the user pick which ones to mix. loadIcons runs in the background and queries two
 * launcher theme intents. It reads each pack's appfilter through loadIconsForPack, sorts the icons
 * by app label and puts an IconPackSnapshot before each app's group, then hands the list to
 * showIcons on the UI thread. Choosing a base pack opens a dialog that queryIconPacks fills, and
 * picking a pack there selects all of its icons. The continue button shows only while the
 * selection holds an icon, and it moves a MainActivity_ host to page 2.
 */
package pl.torrotec.iconpackmixer.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import pl.torrotec.iconpackmixer.MainActivity_;
import pl.torrotec.iconpackmixer.R;
import pl.torrotec.iconpackmixer.adapter.IconPackAdapter;
import pl.torrotec.iconpackmixer.adapter.SelectIconsAdapter;
import pl.torrotec.iconpackmixer.core.BillingManager;
import pl.torrotec.iconpackmixer.core.Callback;
import pl.torrotec.iconpackmixer.core.IconSelection;
import pl.torrotec.iconpackmixer.core.IconSelectionListener;
import pl.torrotec.iconpackmixer.core.IconUtils;
import pl.torrotec.iconpackmixer.model.IconPackInfo;
import pl.torrotec.iconpackmixer.model.IconPackSnapshot;
import pl.torrotec.iconpackmixer.model.PackageEntry;

/**
 * SelectIconsAdapter reaches this fragment through onBack, onContinue and onChooseBaseIconPack;
 * the billing and selection beans call updatePurchaseState and onSelectionChanged.
 */
@EFragment(R.layout.fragment_selecticons)
public class SelectIconsFragment extends Fragment implements SelectIconsAdapter.SelectionListener,
        BillingManager.PurchaseListener,
        IconSelectionListener {
    @ViewById
    RecyclerView recyclerView;
    @ViewById
    View progressLayout;
    @ViewById
    View continueButton;
    @ViewById
    View continueFrame;
    @ViewById
    View errorView;
    @ViewById
    TextView progressInfoView;
    @ViewById
    TextView hintView;
    @ViewById
    TextView errorTextView;
    @Bean
    BillingManager purchaseState;
    @Bean
    IconSelection selectedIcons;
    SelectIconsAdapter iconAdapter;
    /**
     * Backs the grid with IconPackSnapshot rows mixed with IconPackInfo entries; showIcons
     * replaces it whole and selectIconPack walks it.
     */
    ArrayList<Object> items = new ArrayList<>();
    /**
     * Pixel distance from the list's end within which the continue frame hides; initViews sets it
     * from a dimension.
     */
    int scrollThreshold = 0;
    BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast that arrives before showIcons finds iconAdapter null; the exception is
            // swallowed and nothing changes.
            try {
                iconAdapter.notifyItemRangeChanged(0, iconAdapter.getItemCount());
                recyclerView.scrollToPosition(0);
            }
            catch (Exception ex) {
            }
        }
    };

    /**
     * Returns the icons one pack offers for apps installed here, one per pack-and-drawable URI.
     * Any failure while reaching the pack's resources yields an empty list rather than an
     * exception.
     */
    private ArrayList<IconPackInfo> loadIconsForPack(PackageEntry packEntry) {
        ArrayList<IconPackInfo> iconList = new ArrayList<IconPackInfo>();
        // Holds the toUri strings of icons already added, so repeated entries from the same
        // appfilter are dropped.
        List<String> entries = new ArrayList<>();
        InputStream stream = null;
        try {
            XmlPullParser parser = null;
            // getPackageManagerOrNull can return null. The outer catch then turns that into an
            // empty list.
            Resources appResources = getPackageManagerOrNull().getResourcesForApplication(
                    packEntry.getPackageName());
            int appfilterid = appResources.getIdentifier("appfilter", "xml",
                    packEntry.getPackageName());
            // getIdentifier gives 0 when the pack has no res/xml/appfilter, so the assets copy is
            // tried instead; if that also fails, parser stays null and the list comes back empty.
            if (appfilterid > 0) {
                parser = appResources.getXml(appfilterid);
            }
            else {
                try {
                    stream = appResources.getAssets().open("appfilter.xml");
                    XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                    factory.setNamespaceAware(true);
                    parser = factory.newPullParser();
                    parser.setInput(stream, "utf-8");
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            if (parser != null) {
                // Only start tags named item are read; the next call at the bottom of the loop
                // steps over every other event.
                int eventType = parser.getEventType();
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    if (eventType == XmlPullParser.START_TAG && parser.getName().equals("item")) {
                        String item = null;
                        String com = null;
                        for (int i = 0; i < parser.getAttributeCount(); i++) {
                            try {
                                if (parser.getAttributeName(i).equals("drawable")) {
                                    item = parser.getAttributeValue(i);
                                }
                                else if (parser.getAttributeName(i).equals("component")) {
                                    String component = parser.getAttributeValue(i);
                                    // The package name is the text before the slash with its first
                                    // 14 characters removed.
                                    if (component.contains("/")) {
                                        com = component.split("/")[0].substring(14);
                                    }
                                    else {
                                        // With no slash the loop stops reading attributes and com
                                        // stays null, so this item is left out.
                                        parser.next();
                                        break;
                                    }
                                }
                            }
                            catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                        // An item needs both a drawable name and a target package.
                        if (item != null && com != null) {
                            int drawableid = appResources.getIdentifier(item, "drawable", packEntry
                                    .getPackageName());
                            // The drawable must exist in the pack; getIdentifier returns 0 when it
                            // does not.
                            if (drawableid > 0) {
                                try {
                                    // getApplicationInfo throws when the target app is not
                                    // installed, and the empty catch below then skips the icon, so
                                    // only icons for installed apps are listed.
                                    ApplicationInfo info = getPackageManagerOrNull().getApplicationInfo(com,
                                            PackageManager.GET_META_DATA);
                                    String label = getPackageManagerOrNull().getApplicationLabel(info).toString();
                                    IconPackInfo newIcon = new IconPackInfo();
                                    // The sort in loadIcons orders by the app's label.
                                    newIcon.setAppLabel(label);
                                    newIcon.setPackageName(com);
                                    newIcon.setName(item);
                                    newIcon.setIconPackPackageName(packEntry.getPackageName());
                                    // The first entry for a URI wins; later duplicates are
                                    // ignored.
                                    if (!entries.contains(newIcon.toUri())) {
                                        entries.add(newIcon.toUri());
                                        iconList.add(newIcon);
                                    }
                                }
                                catch (Exception ex) {

                                }
                            }
                        }
                    }
                    eventType = parser.next();
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        finally {
            try {
                if (stream != null) {
                    // Closes the asset stream if the fallback opened one; the resource parser uses
                    // no stream here.
                    stream.close();
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return iconList;
    }

    /**
     * Returns null once the host is gone or finishing, so the callers' chained calls throw and end
     * in their catch blocks.
     */
    private PackageManager getPackageManagerOrNull() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return null;
        }
        return getActivity().getPackageManager();
    }

    @Override
    public void onBack() {
        if (recyclerView != null) {
            // Posting lets the scroll start after any pending layout pass.
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    recyclerView.smoothScrollToPosition(0);
                }
            });

        }
    }

    /**
     * Runs on a background thread and repeats loadIcons' pack discovery, but it reports into the
     * base-pack dialog instead of the main view.
     */
    @Background
    void queryIconPacks(View dialogView,
                        AlertDialog dialog) {
        try {
            ArrayList<PackageEntry> packEntries = new ArrayList<>();
            List<ResolveInfo> adwThemes = getPackageManagerOrNull().queryIntentActivities(new Intent
                    ("org.adw.launcher.THEMES"), PackageManager.GET_META_DATA);
            List<ResolveInfo> gauThemes = getPackageManagerOrNull().queryIntentActivities(new Intent
                    ("com.gau.go.launcherex.theme"), PackageManager.GET_META_DATA);
            // An app that answers both intents appears twice here; the contains check below, which
            // relies on PackageEntry.equals, keeps one entry.
            List<ResolveInfo> packs = new ArrayList<ResolveInfo>(adwThemes);
            packs.addAll(gauThemes);
            if (packs.size() == 0) {
                showErrorInDialog(getString(R.string.error_no_icons_found), dialogView, dialog);
            }
            else {
                for (ResolveInfo info : packs) {
                    try {
                        ApplicationInfo applicationInfo = getPackageManagerOrNull().getApplicationInfo(info.activityInfo
                                .packageName, PackageManager.GET_META_DATA);
                        PackageEntry iconPack = new PackageEntry();
                        iconPack.setLabel(getPackageManagerOrNull().getApplicationLabel(applicationInfo)
                                .toString());
                        iconPack.setPackageName(info.activityInfo.packageName);
                        if (!packEntries.contains(iconPack)) {
                            packEntries.add(iconPack);
                        }
                    }
                    catch (Exception ex) {
                        // A pack whose info cannot be read is left out, and the rest are still
                        // listed.
                        ex.printStackTrace();
                    }
                }
                // The list may be empty when every lookup failed; the dialog then shows an empty
                // list rather than an error.
                showIconPacks(dialogView, packEntries, dialog);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            // As in loadIcons: once the user has left, there is no message to take.
            if (isAdded()) {
                showErrorInDialog(getString(R.string.error_unknown), dialogView, dialog);
            }
        }
    }

    @UiThread
    void showIconPacks(View dialogView,
                       ArrayList<PackageEntry> packEntries,
                       final AlertDialog dialog) {
        // Swaps the dialog's progress bar for a vertical list of packs; tapping one passes it,
        // together with the dialog, to selectIconPack.
        View progressBar = dialogView.findViewById(R.id.progressBar);
        RecyclerView dialogRecyclerView = dialogView.findViewById(R.id
                .recyclerView);
        IconPackAdapter adapter = new IconPackAdapter(getActivity(), packEntries, new
                Callback<PackageEntry>() {
            @Override
            public void accept(PackageEntry dataObject) {
                selectIconPack(dataObject, dialog);
            }
        });
        dialogRecyclerView.setHasFixedSize(true);
        dialogRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager
                .VERTICAL, false));
        dialogRecyclerView.setAdapter(adapter);
        dialogRecyclerView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        dialogView.findViewById(R.id.errorView).setVisibility(View.GONE);
    }

    /**
     * Skipped once the view is gone, as when the user left before the scan ended.
     */
    @UiThread
    void showError(String message) {
        if (errorTextView == null) {
            return;
        }
        errorTextView.setText(message);
        errorView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        progressLayout.setVisibility(View.GONE);
        continueButton.setVisibility(View.GONE);
    }

    @UiThread
    void showErrorInDialog(String message,
                           View dialogView,
                           AlertDialog dialog) {
        // Any lookup failure, such as a view missing from the dialog layout, is logged and the
        // dialog is left as it was.
        try {
            View dialogErrorView = dialogView.findViewById(R.id.errorView);
            View dialogProgressBar = dialogView.findViewById(R.id.progressBar);
            View dialogRecyclerView = dialogView.findViewById(R.id
                    .recyclerView);
            TextView dialogErrorTextView = dialogView.findViewById(R.id.textViewError);
            dialogErrorTextView.setText(message);
            dialogErrorView.setVisibility(View.VISIBLE);
            dialogProgressBar.setVisibility(View.GONE);
            dialogRecyclerView.setVisibility(View.GONE);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @UiThread
    void showIcons(final ArrayList<Object> itemList) {
        // Skipped when the host is gone or the view has been cleared.
        if (getActivity() != null && !getActivity().isFinishing() && recyclerView != null) {
            final GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 4);
            // items must hold the same list the adapter shows, because selectIconPack walks it to
            // find positions.
            items = itemList;
            iconAdapter = new SelectIconsAdapter(getActivity(), itemList,
                    selectedIcons, SelectIconsFragment.this, purchaseState);
            recyclerView.setHasFixedSize(true);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(iconAdapter);
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int viewType = iconAdapter.getItemViewType(position);
                    // Header, top and bottom rows span all four columns; icon cells take one.
                    return viewType == R.layout.adapter_selecticon_header || viewType == R
                            .layout.adapter_selecticon_bottom
                            || viewType == R.layout.adapter_selecticon_top ? layoutManager
                            .getSpanCount() : 1;
                }
            });
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Hides the continue frame near the end of the list. For example, with a range
                    // of 5000 and a threshold of 200, an offset plus extent of 4850 meets 4850 >=
                    // 4800, so the frame is hidden; at 4700 it shows.
                    int maxScrollY = recyclerView.computeVerticalScrollRange();
                    int currentScrollY = recyclerView.computeVerticalScrollOffset() + recyclerView.computeVerticalScrollExtent();
                    boolean scrolledToBottom = (currentScrollY >= maxScrollY - scrollThreshold);
                    continueFrame.setVisibility(scrolledToBottom ? View.GONE : View.VISIBLE);
                }
            });
            recyclerView.setVisibility(View.VISIBLE);
            progressLayout.setVisibility(View.GONE);
            errorView.setVisibility(View.GONE);
            // Brings the continue button in line with any icons already selected.
            updateNextButton();
        }
    }

    /**
     * Selects every loaded icon whose pack package name equals the chosen pack's package name,
     * ignoring case.
     */
    @UiThread
    void selectIconPack(PackageEntry dataObject, AlertDialog dialog) {
        // i starts at 1, so each recorded position is the item's index in items plus one.
        int i = 1;
        ArrayList<Integer> positions = new ArrayList<Integer>();
        for (Object object : items) {
            if (object instanceof IconPackInfo) {
                IconPackInfo iconPackInfo = (IconPackInfo) object;
                if (iconPackInfo.getIconPackPackageName().equalsIgnoreCase(dataObject.getPackageName())) {
                    selectedIcons.select(iconPackInfo);
                    positions.add(i);
                }
            }
            i++;
        }
        // The dialog may already be closed by the time this runs on the UI thread.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (iconAdapter != null) {
            // The adapter gets the positions of the newly selected items, then every row is
            // rebound.
            iconAdapter.addSelected(positions);
            iconAdapter.notifyItemRangeChanged(0, iconAdapter.getItemCount());
        }
    }

    @Override
    public void updatePurchaseState() {
        if (iconAdapter != null) {
            iconAdapter.refreshState();
        }
    }

    @Override
    public void onContinue() {
        onNextClicked();
    }

    @Override
    public void onChooseBaseIconPack() {
        // The dialog is shown first with its progress view, and queryIconPacks fills it in from
        // the background.
        View selectDialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_baseiconpack, null,
                false);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(selectDialogView);
        builder.setTitle(R.string.selecticons_base_iconpack);
        builder.setNegativeButton(R.string.close, null);
        AlertDialog dialog = builder.create();
        dialog.show();
        queryIconPacks(selectDialogView, dialog);
    }

    @Override
    public void onSelectionChanged() {
        updateNextButton();
    }

    @AfterViews
    void initViews() {
        // Converted to pixels so it compares directly with RecyclerView scroll values.
        scrollThreshold = getResources().getDimensionPixelSize(R.dimen
                .recyclerview_hide_continue_height);
        // Starts the background scan; the listeners and receiver below are registered without
        // waiting for it.
        loadIcons();
        selectedIcons.addListener(this);
        purchaseState.addListener(this);
        // Rebinds the grid when the newIconpackAction local broadcast arrives; onDestroy
        // unregisters the receiver.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
                updateReceiver, new IntentFilter(IconUtils.newIconpackAction));
    }

    @Background
    void loadIcons() {
        ArrayList<PackageEntry> packEntries = new ArrayList<>();
        try {
            // Every scan starts with an empty disk cache in the shared ImageLoader.
            ImageLoader.getInstance().getDiskCache().clear();
            List<ResolveInfo> adwThemes = getPackageManagerOrNull().queryIntentActivities(new Intent
                    ("org.adw.launcher.THEMES"), PackageManager.GET_META_DATA);
            List<ResolveInfo> gauThemes = getPackageManagerOrNull().queryIntentActivities(new Intent
                    ("com.gau.go.launcherex.theme"), PackageManager.GET_META_DATA);
            List<ResolveInfo> packs = new ArrayList<ResolveInfo>(adwThemes);
            packs.addAll(gauThemes);
            if (packs.size() == 0) {
                showError(getString(R.string.error_no_icons_found));
            }
            else {
                for (ResolveInfo info : packs) {
                    try {
                        ApplicationInfo applicationInfo = getPackageManagerOrNull().getApplicationInfo(info.activityInfo
                                .packageName, PackageManager.GET_META_DATA);
                        PackageEntry iconPack = new PackageEntry();
                        iconPack.setLabel(getPackageManagerOrNull().getApplicationLabel(applicationInfo)
                                .toString());
                        iconPack.setPackageName(info.activityInfo.packageName);
                        if (!packEntries.contains(iconPack)) {
                            packEntries.add(iconPack);
                        }
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                // The hint shows only when at least three distinct packs were found, so two packs
                // leave it hidden.
                if (packEntries != null && packEntries.size() >= 3) {
                    showHint();
                }
                ArrayList<IconPackInfo> entries = new ArrayList<IconPackInfo>();
                // A pack that fails to load is skipped, and the icons of the others are kept.
                for (PackageEntry packEntry : packEntries) {
                    try {
                        ArrayList<IconPackInfo> packIcons = loadIconsForPack(packEntry);
                        if (packIcons != null) {
                            entries.addAll(packIcons);
                        }
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                if (entries.size() == 0) {
                    showError(getString(R.string.error_no_icons_for_apps));
                }
                else {
                    // Orders icons by app label ignoring case, then by app package name, so two
                    // apps with the same label stay in separate groups. Collections.sort is
                    // stable, so icons for one app keep the order of packEntries.
                    Collections.sort(entries, new Comparator<IconPackInfo>() {
                        public int compareIcons(IconPackInfo c1, IconPackInfo c2) {
                            String labelA = c1.getAppLabel();
                            String labelB = c2.getAppLabel();
                            if (labelA.equalsIgnoreCase(labelB)) {
                                return c1.getPackageName().compareToIgnoreCase(c2.getPackageName());
                            }
                            return labelA.compareToIgnoreCase(labelB);
                        }

                        @Override
                        public int compare(IconPackInfo c1, IconPackInfo c2) {
                            return compareIcons(c1, c2);
                        }
                    });
                    IconPackSnapshot currentSnapshot = null;
                    ArrayList<Object> finalItems = new ArrayList<>();
                    // A new IconPackSnapshot is added whenever the app package changes. For
                    // example, sorted icons A from pack 1, A from pack 2 and B from pack 1 become
                    // snapshot A, A1, A2, snapshot B, B1.
                    for (IconPackInfo iconPackInfo : entries) {
                        if (currentSnapshot == null || !currentSnapshot.getPackageName().equals
                                (iconPackInfo.getPackageName())) {
                            currentSnapshot = new IconPackSnapshot(iconPackInfo);
                            finalItems.add(currentSnapshot);
                        }
                        finalItems.add(iconPackInfo);
                    }
                    showIcons(finalItems);
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            // Once the user has left, the fragment has no activity to scan with or to take the
            // message from.
            if (isAdded()) {
                showError(getString(R.string.error_unknown));
            }
        }
    }

    @UiThread
    void showHint() {
        // When the view has already been cleared, nothing happens.
        if (hintView != null) {
            hintView.setVisibility(View.VISIBLE);
        }
    }

    @UiThread
    void updateNextButton() {
        if (continueButton != null) {
            // The button is visible exactly when at least one icon is selected.
            if (selectedIcons.getSelected() == null || selectedIcons.getSelected().size() == 0) {
                continueButton.setVisibility(View.GONE);
            }
            else {
                continueButton.setVisibility(View.VISIBLE);
            }
        }
    }

    @Click
    void onNextClicked() {
        // With any host other than MainActivity_ the click does nothing.
        if (getActivity() != null && getActivity() instanceof MainActivity_) {
            ((MainActivity_) getActivity()).selectPage(2);
        }
    }

    /**
     * Removes this fragment from the shared selection and billing beans and unregisters the
     * receiver that initViews registered.
     */
    @Override
    public void onDestroy() {
        if (selectedIcons != null) {
            selectedIcons.removeListener(this);
        }
        if (purchaseState != null) {
            purchaseState.removeListener(this);
        }
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(updateReceiver);
        super.onDestroy();
    }
}
