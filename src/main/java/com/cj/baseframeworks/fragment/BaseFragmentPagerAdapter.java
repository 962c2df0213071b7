/*
 * Adapter feeding the pager's fragment history to a FragmentPagerAdapter. BaseFragmentViewPager
 * owns the list, edits it in place, calls setFragments and then notifyDataSetChanged. Fragments no
 * longer in the list report POSITION_NONE, so their pages are destroyed and removed from the
 * manager. instantiateItem puts the list's fragment in place when the manager hands back a
 * different one for that position.
 */
package com.cj.baseframeworks.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.view.ViewGroup;

import java.util.ArrayList;

public class BaseFragmentPagerAdapter extends FragmentPagerAdapter {

    /**
     * Null until setFragments; getCount treats null as empty.
     */
    ArrayList<BaseFragment> historyFragment = null;
    FragmentManager mFragmentManager = null;

    public BaseFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
        mFragmentManager = fm;
    }

    @Override
    public Fragment getItem(int i) {
        return historyFragment.get(i);
    }

    public FragmentManager getFragmentManager() {
        return mFragmentManager;
    }

    @Override
    public int getCount() {
        return historyFragment == null ? 0 : historyFragment.size();
    }


    public void setFragments(ArrayList<BaseFragment> fragments) {
        this.historyFragment = fragments;
    }

    /**
     * 페이지 반영용
     */
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager destroy pages of dropped fragments; for kept ones the base
        // answer is POSITION_UNCHANGED.
        if (!historyFragment.contains(object)){
            return POSITION_NONE;
        }else {
            return super.getItemPosition(object);
        }
    }



    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        //history 설정
        // 기존패이지와 같지 않을경우 수정

        Fragment original  = (Fragment)super.instantiateItem(container, position);
        Fragment newFragment = historyFragment.get(position);

        // The manager finds pages by a tag built from the position, so after showFragment trims
        // and appends, that tag can still return an older fragment; the new one is added under the
        // same tag instead.
        if(!original.equals(newFragment)){
            if(mFragmentManager!=null){
                FragmentTransaction ft = mFragmentManager.beginTransaction();
                ft.add(container.getId(), newFragment,original.getTag());
                ft.commit();

                original = newFragment;
            }
        }
        return original;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The base only detaches; removing as well means a later page at this position will not
        // find and reattach this fragment by tag.
        super.destroyItem(container, position, object);


        Fragment f = (Fragment)object;

        FragmentManager fm = mFragmentManager;
        FragmentTransaction ft = fm.beginTransaction();
        ft.remove(f);
        ft.commit();

    }


}
