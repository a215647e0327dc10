/*
 * Serves the fragments in the order given and labels them from a fixed table of two titles.
 */
package com.dorletec.watermarkdownload;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * The two pages of DownLoadFragment, each with its tab title.
 */
public class TaskFragmentPagerAdapter extends FragmentPagerAdapter {

    private static final String[] TITLES = {"去水印", "已下载"};

    private final List<Fragment> fragments;

    public TaskFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The fragment list must match this table: position 0 is titled 去水印 and position 1 已下载,
        // and a third fragment would index past the array.
        return TITLES[position];
    }
}
