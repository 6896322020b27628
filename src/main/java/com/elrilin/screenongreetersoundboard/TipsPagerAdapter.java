package com.elrilin.screenongreetersoundboard;

import androidx.fragment.app.i;
import androidx.fragment.app.l;

/**
 * Pager adapter for the three tip tabs; count should not exceed 3.
 */
public class TipsPagerAdapter extends l {
    int count;

    public TipsPagerAdapter(i fm, int count) {
        super(fm);
        this.count = count;
    }

    @Override
    public androidx.fragment.app.c_2 a(int position) {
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
                // Positions past 2 return null, so count must match the number of cases above.
                return null;
        }
    }

    @Override
    public int b() {
        return count;
    }


}
