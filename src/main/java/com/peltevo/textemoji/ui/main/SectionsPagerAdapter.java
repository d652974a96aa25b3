/*
 * Pager adapter with one page per BaseCls in the given list, each page titled by its name and
 * shown by a PlaceholderFragment.
 */
package com.peltevo.textemoji.ui.main;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.peltevo.textemoji.model.BaseCls;

import java.util.List;

/**
 * Filename:    SectionsPagerAdapter
 */
public class SectionsPagerAdapter extends FragmentPagerAdapter {

    private final Context mContext;
    /**
     * Kept as passed in; getCount, getItem and getPageTitle all read from it.
     */
    private List<BaseCls> baseClsList;

    public SectionsPagerAdapter(Context context, FragmentManager fragmentManager,List<BaseCls> baseClsList) {
        super(fragmentManager);
        mContext = context;
        this.baseClsList = baseClsList;
    }

    /**
     * Section numbers are 1-based: position 0 creates section 1 with the first category.
     */
    @Override
    public Fragment getItem(int position) {
        // getItem is called to instantiate the fragment for the given page.
        return PlaceholderFragment.newInstance(position + 1,baseClsList.get(position));
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return baseClsList.get(position).getName();
    }

    @Override
    public int getCount() {
        // Page count follows the list, so an empty list gives no pages.
        return baseClsList.size();
    }
}
