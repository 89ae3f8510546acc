/*
 * Serves a fixed three-tab pager. Each page is a new CategoryNewsFragment built from its index,
 * and each position has its own fixed Persian title.
 */
package app.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import app.fragment.CategoryNewsFragment;

public class TabsPagerAdapter extends FragmentPagerAdapter {

    public TabsPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
    }

    @Override
    public Fragment getItem(int index) {
        // The index runs from 0 to 2, matching getCount, and CategoryNewsFragment.newInstance
        // receives it unchanged.
        return CategoryNewsFragment.newInstance(index);
    }

    @Override
    public int getCount() {
        // get item count - equal to number of tabs
        return 3;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The cases are listed out of order but map 0, 1 and 2 each to its own title; any other
        // position gets an empty string.
        switch (position) {
            case 1:
                return "پر بازدید ترین ها";
            case 0:
                return "تازه ترین ها";
            case 2:
                return "پر بحث ترین ها";
        }
        return "";
    }
}
