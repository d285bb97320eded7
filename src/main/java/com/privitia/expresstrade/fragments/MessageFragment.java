package com.privitia.expresstrade.fragments;

import android.support.v4.app.Fragment;

/**
 * A tab page that MainActivity constructs but does not show: its pager holds the trade hall and
 * the personal center only.
 */
public class MessageFragment extends Fragment {
}
