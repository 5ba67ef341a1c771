/*
 * Builds a CustomPagerAdapter from a tab title array, passing its length as the page count and a
 * resizable list copy of the titles, so three titles give three pages.
 */
package com.zennolin.speedtest.adapters;

import android.support.v4.app.FragmentManager;

import com.zennolin.speedtest.activities.CustomPagerAdapter;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * HomeActivity's pager: CustomPagerAdapter with one page a tab.
 */
public class ViewPagerAdapter extends CustomPagerAdapter {

    public ViewPagerAdapter(FragmentManager fm, String[] tabs) {
        super(fm, tabs.length, new ArrayList<>(Arrays.asList(tabs)));
    }
}
