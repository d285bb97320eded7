package com.privitia.expresstrade.adapters;

import android.support.v4.app.FragmentManager;

import com.privitia.expresstrade.fragments.BaseFragment;

import java.util.List;

/**
 * The contract details pager: the details page and the time-share / K-line page.
 */
public class ContractDetailsAdapter extends MainPagerAdapter {

    public ContractDetailsAdapter(FragmentManager fm, List<BaseFragment> fragments) {
        super(fm, fragments);
    }
}
