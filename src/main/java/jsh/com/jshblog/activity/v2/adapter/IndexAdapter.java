/*
 * Feeds a ViewPager of fragments whose tab titles come from a parallel list, where the fragment
 * and the title at the same index belong together. The page count follows the fragments list, so
 * titles needs at least as many entries or getPageTitle throws for the extra pages.
 */
package jsh.com.jshblog.activity.v2.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * Pages of a tabbed screen: fragment i under tab title i.
 */
public class IndexAdapter extends FragmentPagerAdapter {

    /**
     * Both lists are kept by reference, so later changes by the caller show through once the pager
     * is told of them.
     */
    private final ArrayList<String> titles;
    private final ArrayList<Fragment> fragments;

    public IndexAdapter(FragmentManager fm, ArrayList<String> titles, ArrayList<Fragment> fragments) {
        super(fm);
        this.titles = titles;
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
        return titles.get(position);
    }
}
