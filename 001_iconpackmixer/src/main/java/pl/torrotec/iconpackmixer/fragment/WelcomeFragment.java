/*
 * Welcome screen whose logo, start button and reddit image each have a click handler; the start
 * button moves the host activity to page 1.
 */
package pl.torrotec.iconpackmixer.fragment;

import android.support.v4.app.Fragment;
import android.widget.Toast;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;

import pl.torrotec.iconpackmixer.MainActivity_;
import pl.torrotec.iconpackmixer.R;
import pl.torrotec.iconpackmixer.core.BillingManager;

@EFragment(R.layout.fragment_welcome)
public class WelcomeFragment extends Fragment {
    /**
     * Filled by the companion subclass with SingletonBillingManager.getInstance_ during onCreate.
     */
    @Bean
    BillingManager purchaseState;

    @Click
    void onLogoClicked() {

    }

    @Click
    void onStartClicked() {
        // instanceof is already false for null, so only a MainActivity_ host is switched to page
        // index 1; with any other host the click does nothing.
        if (getActivity() != null && getActivity() instanceof MainActivity_) {
            ((MainActivity_) getActivity()).selectPage(1);
        }
    }

    @Click
    void onRedditClicked() {
        Toast.makeText(getActivity(), R.string.reddit_is_love, Toast.LENGTH_SHORT).show();
    }

}
