package pl.torrotec.iconpackmixer.core;

import android.app.Activity;

import com.android.vending.billing.BillingService;

import java.util.ArrayList;

/**
 * The app's purchase state, kept by the store's billing service. Every PurchaseListener hears each
 * change of it.
 */
public class BillingManager implements BillingService.Listener {
    public static final String PREMIUM_SKU = "premium";

    public interface PurchaseListener {
        void updatePurchaseState();
    }

    private final ArrayList<PurchaseListener> listeners = new ArrayList<>();

    BillingManager() {
        BillingService.connect(this);
    }

    public void addListener(PurchaseListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(PurchaseListener listener) {
        listeners.remove(listener);
    }

    public boolean isPurchased() {
        return BillingService.isPurchased(PREMIUM_SKU);
    }

    /**
     * Starts the store's purchase of premium; key is the app's key that the store checks it with.
     */
    public void launchPurchase(String key, Activity activity) {
        BillingService.launchPurchaseFlow(activity, PREMIUM_SKU, key);
    }

    @Override
    public void onPurchasesUpdated() {
        for (PurchaseListener listener : new ArrayList<>(listeners)) {
            listener.updatePurchaseState();
        }
    }
}
