/*
 * Two callbacks: a resume hook given a FragmentActivity and a pause hook with no arguments.
 */
package com.zennolin.speedtest.fragments;

import android.support.v4.app.FragmentActivity;

public interface FragmentLifecycle {
    public void onResumeFragment(FragmentActivity activity);
    public void onPauseFragment();
}
