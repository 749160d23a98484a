package pl.torrotec.iconpackmixer.ui.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import pl.torrotec.iconpackmixer.fragment.ConfirmIconsFragment_;
import pl.torrotec.iconpackmixer.fragment.SelectIconsFragment_;
import pl.torrotec.iconpackmixer.fragment.WelcomeFragment_;

/**
 * The main pager's three steps: welcome (0), select (1) and confirm (2).
 */
public class MainPagerAdapter extends FragmentPagerAdapter {
    public MainPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return new WelcomeFragment_();
            case 1:
                return new SelectIconsFragment_();
            default:
                return new ConfirmIconsFragment_();
        }
    }

    @Override
    public int getCount() {
        return 3;
    }
}
