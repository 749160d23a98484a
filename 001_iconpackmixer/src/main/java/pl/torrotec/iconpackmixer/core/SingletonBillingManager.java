package pl.torrotec.iconpackmixer.core;

import android.content.Context;

/**
 * The app's one BillingManager, shared by the activity and its fragments.
 */
public final class SingletonBillingManager extends BillingManager {
    private static SingletonBillingManager instance_;

    private SingletonBillingManager() {
    }

    public static SingletonBillingManager getInstance_(Context context) {
        if (instance_ == null) {
            instance_ = new SingletonBillingManager();
        }
        return instance_;
    }
}
