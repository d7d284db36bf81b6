/*
 * Supplies the two pages of a tabbed pager: index 0 is a chat session list and index 1 a group
 * list. Each fragment is created lazily and kept in a field, so later requests return the same
 * instance.
 */
package com.dalvedor.fspackage.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.dalvedor.chat.fragment.ChatSessionFragment;
import com.dalvedor.chat.fragment.GroupsFragment;
import com.dalvedor.fspackage.utils.ZBLog;

public class DouXinPagerAdapter extends FragmentPagerAdapter {
    /**
     * Page titles and the page count both come from this array, while getItem handles only indexes
     * 0 and 1 and returns null for any other index.
     */
    private static final String[] ITEMS_STRINGS = {"消息", "联系人"};

    private Fragment sessisonFragment;
    private Fragment groupFragment;

    public DouXinPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int i) {
        Fragment fragment = null;
        if (i == 0) {
            if (sessisonFragment == null) {
                sessisonFragment = new ChatSessionFragment();
            }
            fragment = sessisonFragment;
        } else if (i == 1) {
            if (groupFragment == null) {
                groupFragment = new GroupsFragment();
            }
            ZBLog.e("", "------------------dapter-----------");
            fragment = groupFragment;
        }
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int pos) {
        return ITEMS_STRINGS[pos];
    }

    @Override
    public int getCount() {
        return ITEMS_STRINGS.length;
    }
}
