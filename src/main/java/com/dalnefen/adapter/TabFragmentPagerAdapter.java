package com.dalnefen.adapter;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;

import com.dalnefen.bean.NavItemEntity;
import com.dalnefen.fragment.ChannelListFragment;
import com.dalnefen.fragment.RecommendFragment;
import com.dalnefen.fragment.ShortVideoFragment;

import java.util.List;

/**
 * Pager of tab fragments, one per nav item, with the fragment type chosen by the item's channel.
 */
public class TabFragmentPagerAdapter extends FragmentStatePagerAdapter {

    List<NavItemEntity> navItems;
    private FragmentTransaction transaction = null;
    FragmentManager fragmentManager = null;

    public TabFragmentPagerAdapter(FragmentManager fm,
                                   List<NavItemEntity> navItems) {
        super(fm);
        this.navItems = navItems;
        fragmentManager = fm;
    }

    // creates the fragment for a tab, chosen by the tab's channel
    @Override
    public Fragment getItem(int position) {
        // The transaction field is overwritten on each creation, so only the latest one is kept
        // until finishUpdate uses it.
        transaction = fragmentManager.beginTransaction();
        Fragment fragment;
        // The constant is compared first, so a null channel falls through to the default; unknown
        // channels also get ShortVideoFragment.
        if("tj".equals(navItems.get(position).getChannel())){
            fragment = new RecommendFragment();
        }else if("station".equals(navItems.get(position).getChannel())){
            fragment = new ChannelListFragment();
        }else if("shortvideo".equals(navItems.get(position).getChannel())){
            fragment = new ShortVideoFragment();
        }else{
            fragment = new ShortVideoFragment();
        }

        // Each fragment reads its title, post, act and channel from these argument keys.
        Bundle args = new Bundle();
        args.putString("title", navItems.get(position).getName());
        args.putString("post", navItems.get(position).getPost());
        args.putString("act", navItems.get(position).getAct());
        args.putString("channel", navItems.get(position).getChannel());
        fragment.setArguments(args);

        return fragment;
    }

    // tab count
    @Override
    public int getCount() {
        return navItems == null ? 0 : navItems.size();
    }

    // removes a page's fragment
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Any exception during removal is swallowed, so failures here are silent.
        try {
            super.destroyItem(container, position, object);
            Fragment fragment = (Fragment) object;
            transaction.remove(fragment);
        } catch (Exception e) {

        }
    }

    // whether the page view belongs to the given fragment
    @Override
    public boolean isViewFromObject(View view, Object object) {
        Fragment fragment = (Fragment) object;
        return fragment.getView() == view;
    }

    // commits the pending transaction after an update
    @Override
    public void finishUpdate(ViewGroup container) {
        super.finishUpdate(container);
        // Clearing the field makes repeated calls do nothing until a new fragment is created.
        if (transaction != null) {
            transaction.commitAllowingStateLoss();
            transaction = null;
            fragmentManager.executePendingTransactions();
        }
    }

    // item position: always "none" so pages are recreated on refresh
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    // no saved state
    @Override
    public Parcelable saveState() {
        return null;
    }

    // tab title
    @Override
    public CharSequence getPageTitle(int position) {
        return navItems.get(position).getName();
    }
}
