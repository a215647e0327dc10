/*
 * Builds three bottom tabs and keeps one shared instance of each page. A page is added to the
 * container the first time its tab is picked, and after that it is only shown or hidden. Picking
 * tab i shows page i and hides the others in one transaction that runs at once.
 */
package com.dorletec.watermarkdownload;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.tabs.TabLayout;

/**
 * The screen after the splash: download, film search and "my" pages behind three bottom tabs.
 */
public class MainActivity extends AppCompatActivity {

    private static final String[] TITLES = {"下载", "影视", "我的"};

    private Fragment[] fragments;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(null); // the pages are the getInstance() ones; restored copies would be drawn twice
        setContentView(R.layout.activity_main);
        fragments = new Fragment[]{DownLoadFragment.getInstance(), VipFragment.getInstance(), CenterFragment.getInstance()};
        TabLayout tabs = findViewById(R.id.main_tabs);
        // The tabs are added before the listener is attached, so the automatic selection of the
        // first tab triggers no showFragment call; page 0 is shown explicitly below.
        for (String title : TITLES) {
            tabs.addTab(tabs.newTab().setText(title));
        }
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showFragment(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        showFragment(0);
    }

    /**
     * Pages never added are skipped when hiding, so an unvisited page stays out of the fragment
     * manager. commitNow applies the change synchronously, so the shown page's views exist when
     * this returns.
     */
    private void showFragment(int index) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (int i = 0; i < fragments.length; i++) {
            if (i == index) {
                if (!fragments[i].isAdded()) {
                    transaction.add(R.id.main_container, fragments[i]);
                }
                transaction.show(fragments[i]);
            } else if (fragments[i].isAdded()) {
                transaction.hide(fragments[i]);
            }
        }
        transaction.commitNow();
    }
}
