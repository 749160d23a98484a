/*
 * All state is static and shared by every caller. Notification walks a copy of the listener list,
 * so a listener may connect while it is being notified.
 */
package com.android.vending.billing;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the store's in-app billing service, which can't be had here. It answers unpaid: a
 * purchase flow ends without a purchase. Only a test's own call to setPurchased records one; each
 * change reaches every connected listener.
 */
public final class BillingService {
    public interface Listener {
        void onPurchasesUpdated();
    }

    private static final Set<String> purchased = new HashSet<>();
    private static final List<Listener> listeners = new ArrayList<>();
    private static String lastRequest;

    private BillingService() {
    }

    public static void connect(Listener listener) {
        listeners.add(listener);
    }

    public static boolean isPurchased(String sku) {
        return purchased.contains(sku);
    }

    /**
     * The store would ask the user to pay with the app's key; this stand-in notes the request and
     * answers that nothing was bought.
     */
    public static void launchPurchaseFlow(Activity activity, String sku, String key) {
        lastRequest = sku;
        notifyListeners();
    }

    /**
     * The sku of the last purchase flow asked for, or null.
     */
    public static String getLastRequest() {
        return lastRequest;
    }

    public static void setPurchased(String sku, boolean isPurchased) {
        if (isPurchased) {
            purchased.add(sku);
        } else {
            purchased.remove(sku);
        }
        notifyListeners();
    }

    private static void notifyListeners() {
        for (Listener listener : new ArrayList<>(listeners)) {
            listener.onPurchasesUpdated();
        }
    }
}
