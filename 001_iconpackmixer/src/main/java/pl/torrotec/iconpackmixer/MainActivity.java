/*
 * Hosts the main pager screen and a completion overlay, and shows or hides the ad banner, its
 * promo link and a divider according to purchase state. After views are bound, setupViews
 * registers the activity as a purchase listener, loads an ad, attaches the pager adapter and
 * subscribes to a local broadcast; onDestroy releases that listener and receiver. The broadcast
 * reveals the overlay, whose buttons start over, open the support dialog or finish the activity.
 * onActivityResult resumes an APK install once the user returns from the unknown-sources settings.
 */
package pl.torrotec.iconpackmixer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import pl.torrotec.iconpackmixer.ui.adapter.MainPagerAdapter;
import pl.torrotec.iconpackmixer.core.BillingManager;
import pl.torrotec.iconpackmixer.core.IconPackExporter;
import pl.torrotec.iconpackmixer.core.IconSelection;
import pl.torrotec.iconpackmixer.core.IconUtils;

@EActivity(R.layout.activity_main)
public class MainActivity extends AppCompatActivity implements BillingManager.PurchaseListener {

    @ViewById
    ViewPager pager;
    @ViewById
    AdView adView;
    @ViewById
    View layoutDone, divider, adAdapticons;
    @Bean
    BillingManager purchaseState;
    @Bean
    IconSelection selectionManager;

    /**
     * Runs after the annotated views have been looked up; the listener and receiver registered
     * here are released again in onDestroy.
     */
    @AfterViews
    void setupViews() {
        purchaseState.addListener(this);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("2FF263A06930BF0F3B1C7F925704ED27")
                .addTestDevice("8FADB9A4065E5E48FF1125EF8FB3A078")
                .build();
        adView.loadAd(adRequest);
        MainPagerAdapter adapter = new MainPagerAdapter(this, getSupportFragmentManager());
        pager.setAdapter(adapter);
        // Keeps up to four pages on each side of the current one alive, so their fragments are not
        // recreated while paging.
        pager.setOffscreenPageLimit(4);

        //receivers
        LocalBroadcastManager.getInstance(this).registerReceiver(doneReceiver, new IntentFilter(IconUtils.showDoneAction));
    }

    /**
     * Null-safe for calls that arrive before views are bound; the page change scrolls with
     * animation.
     */
    public void selectPage(int page) {
        if (pager != null) {
            pager.setCurrentItem(page, true);
        }
    }

    /**
     * Purchase-listener callback: the banner, promo and divider always switch together, and a null
     * manager leaves them unchanged.
     */
    @Override
    public void updatePurchaseState() {
        if (purchaseState != null) {
            if (purchaseState.isPurchased()) {
                adView.setVisibility(View.GONE);
                adAdapticons.setVisibility(View.GONE);
                divider.setVisibility(View.GONE);
            } else {
                adView.setVisibility(View.VISIBLE);
                adAdapticons.setVisibility(View.VISIBLE);
                divider.setVisibility(View.VISIBLE);
            }
        }
    }

    BroadcastReceiver doneReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showDoneLayout();
        }
    };

    @UiThread
    void showDoneLayout() {
        layoutDone.setVisibility(View.VISIBLE);
    }

    @Click
    void onClosePreview() {
        layoutDone.setVisibility(View.GONE);
    }

    /**
     * The shared selection is cleared before the new-icon-pack broadcast goes out; the pager then
     * jumps to page 1 without animation and the overlay closes.
     */
    @Click
    void onStartOver() {
        if (selectionManager != null) {
            selectionManager.clear();
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(IconUtils.newIconpackAction));
        pager.setCurrentItem(1);
        layoutDone.setVisibility(View.GONE);
    }

    @Click
    void onSupport() {
        if (purchaseState != null) {
            IconUtils.showPremiumDialog(this, purchaseState);
        }
    }

    @Click
    void onClose() {
        finish();
    }

    /**
     * Any failure to start the viewer, such as no app handling the link, is swallowed and the tap
     * does nothing.
     */
    @Click
    void onAdapticonsClick() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=pl.torrotec.adapticons")));
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on a successful return from the unknown-sources request on API 26 or later,
        // where canRequestPackageInstalls exists; other results only reach super.
        if (resultCode == RESULT_OK && requestCode == IconPackExporter.UNKNOWN_SOURCES_REQUEST && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (getPackageManager().canRequestPackageInstalls()) {
                try {
                    // getUriForFile throws if the authority or path is not covered by a declared
                    // FileProvider.
                    startActivity(IconPackExporter.installIntent(this));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // The user came back without granting install permission, so the install is not
                // started.
                Toast.makeText(this, R.string.error_install_apk, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Clears the selection, stops hearing purchases and unregisters the receiver before the
     * superclass tears the activity down.
     */
    @Override
    protected void onDestroy() {
        if (selectionManager != null) {
            selectionManager.clear();
        }
        if (purchaseState != null) {
            purchaseState.removeListener(this);
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(doneReceiver);
        super.onDestroy();
    }
}
