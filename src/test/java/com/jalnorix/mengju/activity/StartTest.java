/*
 * Launches to home and checks that five tab fragments exist. The pictures tab must be selected and
 * visible first. A tap on the user tab must select it, show the fifth fragment and hide the first.
 */
package com.jalnorix.mengju.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;

import com.jalnorix.mengju.AppHost;
import com.jalnorix.mengju.R;
import com.jalnorix.mengju.fragment.pictures.HomeFragment;
import com.jalnorix.mengju.fragment.user.UserFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherReachesHomeWithFiveTabs() {
        HomeActivity home = AppHost.launchToHome();
        // The checks rely on index 0 being the HomeFragment and index 4 the UserFragment.
        List<Fragment> tabs = home.getSupportFragmentManager().getFragments();
        assertEquals(5, tabs.size());
        assertTrue(tabs.get(0) instanceof HomeFragment);
        assertTrue(tabs.get(0).isVisible());
        assertTrue(home.findViewById(R.id.ll_picture).isSelected());

        home.findViewById(R.id.ll_user).performClick();
        // The idle lets the tab switch run before selection and visibility are checked.
        AppHost.idle(300);
        assertTrue(home.findViewById(R.id.ll_user).isSelected());
        assertTrue(tabs.get(4) instanceof UserFragment);
        assertTrue(tabs.get(4).isVisible());
        assertTrue(!tabs.get(0).isVisible());
    }
}
