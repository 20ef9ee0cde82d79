/*
 * Serves a list of ready-made fragments to a ViewPager2. Page n is the nth fragment passed to
 * addFragment, and the page count is the list's size.
 */
package com.draveria.rdhmemberapp.Adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of the membership card, in the order they were added: front, then back.
 */
public class MyCardPagerAdapter extends FragmentStateAdapter {

    private final List<Fragment> fragments = new ArrayList<>();

    public MyCardPagerAdapter(@NonNull Fragment fragment) {
        super(fragment);
    }

    /**
     * Nothing here notifies the pager of changes, so pages are added before the pager reads the
     * count.
     */
    public void addFragment(Fragment fragment) {
        fragments.add(fragment);
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        return fragments.get(position);
    }

    @Override
    public int getItemCount() {
        return fragments.size();
    }
}
