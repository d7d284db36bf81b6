/*
 * Supplies five file-category pages to a ViewPager, one MyFileFragment for each tab label, all
 * created with the same type string.
 */
package com.dalvedor.fspackage.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.dalvedor.fspackage.fragment.MyFileFragment;

/**
 * 我的文件ViewPager适配器
 */
public class MyFilePagerAdapter extends FragmentStatePagerAdapter {

    public static String[] tabItems = {"全部","图片", "音频", " 视频","其他"};
    private String type;

    public MyFilePagerAdapter(FragmentManager fm,String type) {
        super(fm);
        this.type = type;
    }

    //填充每页的item
    @Override
    public Fragment getItem(int i) {
        // Creates a new fragment on each call, passing the tab label itself as its first argument;
        // i runs from 0 to 4.
        return MyFileFragment.newInstance(tabItems[i],type);     // 加入参数
    }

    //设置标签头
    @Override
    public CharSequence getPageTitle(int pos) {
        return tabItems[pos];
    }

    @Override
    public int getCount() {
        // The page count follows the label array, so adding a label adds a page.
        return tabItems.length;
    }
}
