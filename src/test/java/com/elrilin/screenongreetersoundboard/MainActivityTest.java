package com.elrilin.screenongreetersoundboard;

import static org.junit.Assert.assertEquals;

import androidx.viewpager.widget.ViewPager;

import com.elrilin.freetennisbettingtips.R;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void opensOnTheFreePageWithThreePages() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        ViewPager pager = activity.findViewById(R.id.pager);
        BottomNavigationView nav = activity.findViewById(R.id.bottom_navigation);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals(R.id.free_tips, nav.getSelectedItemId());
        assertEquals(1, activity.currentTab);
    }
}
