/*
 * Supplies three tabbed pages to a ViewPager, taking the titles from ITEMS_STRINGS. getItem
 * creates each fragment the first time it is asked for and keeps it in a field, so later requests
 * for that index return the same instance. Indices 0, 1 and 2 map to the feature, share and
 * ranking fragments.
 */
package com.dalvedor.fspackage.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.dalvedor.fspackage.fragment.MYFeatureFragment;
import com.dalvedor.fspackage.fragment.RankingFragment;
import com.dalvedor.fspackage.fragment.ShareFragment;

/**
 * 精彩推荐、分享圈、排行榜三个页面的ViewPager的Adapter
 */
public class StudyZenoPagerAdapter extends FragmentStatePagerAdapter {
    private Fragment featureFragment;
    private Fragment shareFragment;
    private Fragment sortFragment;
    private static final String[] ITEMS_STRINGS = {"精彩推荐", "分享圈", "排行榜"};
    public StudyZenoPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int i) {
        // An index outside 0 to 2 matches no branch and returns null; getCount keeps the pager
        // within that range.
        Fragment fragment = null;
        if(i == 0){
            if(featureFragment == null){
                featureFragment = new MYFeatureFragment();
            }
            fragment = featureFragment;

        }else if(i == 1){
            if(shareFragment == null){
                shareFragment = new ShareFragment();
            }
            fragment = shareFragment;
        }else if(i==2){
            if(sortFragment == null){
                sortFragment = new RankingFragment();
            }
            fragment = sortFragment;
        }
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int pos) {
        // pos must lie between 0 and 2; any other value throws ArrayIndexOutOfBoundsException.
        return ITEMS_STRINGS[pos];
    }
    @Override
    public int getCount() {
        // The count comes from the title array, so adding a page means adding both a title and a
        // getItem branch.
        return ITEMS_STRINGS.length;
    }
}
