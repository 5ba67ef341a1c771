/*
 * Empty subclass of the framework DialogFragment that adds no behavior of its own.
 */
package com.zennolin.speedtest.fragments;

import android.app.DialogFragment;

public class FireMissilesDialogFragment extends DialogFragment {
}
