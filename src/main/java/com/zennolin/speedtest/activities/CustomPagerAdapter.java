/*
 * Supplies three fixed fragments to a pager: positions 0, 1 and 2 map to speed test, result and
 * setting, and any other position falls back to speed test. The page count is the int passed as
 * pageCount, not the size of the content list. Returning POSITION_NONE makes every
 * notifyDataSetChanged call rebuild all pages.
 */
package com.zennolin.speedtest.activities;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.zennolin.speedtest.fragments.ResultFragment;
import com.zennolin.speedtest.fragments.SettingFragment;
import com.zennolin.speedtest.fragments.SpeedTestFragment;

import java.util.ArrayList;

public class CustomPagerAdapter extends FragmentStatePagerAdapter {

    private ArrayList<String> pageContents;
    private int pageCount;

    SpeedTestFragment tab1;
    ResultFragment tab2;
    SettingFragment tab3;

    /**
     * All three fragments are created once here, and getItem hands back the same instances every
     * time instead of creating new ones.
     */
    public CustomPagerAdapter(FragmentManager fm, int pageCount, ArrayList<String> content) {
        super(fm);
        this.pageCount = pageCount;
        pageContents = content;

        tab1 = new SpeedTestFragment();
        tab2 = new ResultFragment();
        tab3 = new SettingFragment();
    }

    @Override
    public Fragment getItem(int position) {

        Fragment f = null;

        switch (position) {
            case 0:
                f = tab1;
                break;
            case 1:
                f = tab2;
                break;
            case 2:
                f = tab3;
                break;
            default:
                f = tab1;
                break;
        }
        return f;
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE marks every existing page as changed, so notifyDataSetChanged tears down
        // and re-adds each fragment.
        return POSITION_NONE;
    }

    /**
     * Only the content list is stored; the listIcon argument is ignored, so the page count stays
     * at the constructor value.
     */
    public void notifYAdapter(ArrayList<Integer> listIcon, ArrayList<String> content) {
        pageContents = content;
        notifyDataSetChanged();
    }
}
