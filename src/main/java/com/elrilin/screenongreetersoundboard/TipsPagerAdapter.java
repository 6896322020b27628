/*
 * Maps pager positions to tip screens: position 0 gives premium tips, 1 free tips and 2 old tips,
 * each a new fragment per call, and any other position gives null.
 */
package com.elrilin.screenongreetersoundboard;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public class TipsPagerAdapter extends FragmentPagerAdapter {
    /**
     * Page count fixed by the caller at construction; getCount reports it unchanged, and it is not
     * checked against the three positions getItem handles.
     */
    int count;

    public TipsPagerAdapter(FragmentManager fm, int count) {
        super(fm);
        this.count = count;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                //premium tips fragment
                return new PremiumTipsFragment();
            case 1:
                //free tips Fragment
                return new FreeTipsFragment();
            case 2:
                return new OldTipsFragment();

            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return count;
    }


}
