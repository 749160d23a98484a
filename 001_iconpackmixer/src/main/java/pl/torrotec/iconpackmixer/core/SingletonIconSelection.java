package pl.torrotec.iconpackmixer.core;

import android.content.Context;

/**
 * The app's one IconSelection, shared by the activity and its fragments.
 */
public final class SingletonIconSelection extends IconSelection {
    private static SingletonIconSelection instance_;

    private SingletonIconSelection() {
    }

    public static SingletonIconSelection getInstance_(Context context) {
        if (instance_ == null) {
            instance_ = new SingletonIconSelection();
        }
        return instance_;
    }
}
