/*
 * Shows a list overlay of menu category names with one highlighted row, animating the list and
 * background in when created and out when closed. Callers must pass data through setDatas before
 * the list is shown, because the adapter reads mDatas directly. Tapping a row records it as
 * selected, reports the position to the OnEventListener and closes; tapping outside the list
 * reports a cancel and closes. Closing starts exit animations, and the fragment removes itself
 * only when the list animation ends.
 */
package com.cj.baseframeworks.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;

import com.cj.baseframeworks.model.MenuCategoryData;
import com.zalnelor.mall.R;
import com.google.gson.Gson;

import java.util.ArrayList;

public class SelectLayerFragment extends ListFragment {

    ArrayList<MenuCategoryData.Item> mDatas;
    private ListAdapter mListAdapter;
    /**
     * Index of the highlighted row; defaults to the first row when setDatas passes nothing else.
     */
    int iSelected = 0;

    OnEventListener mOnItemClickListener = null;

    public Animation.AnimationListener mAnimationListener  = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        // Removal waits for the exit animation so it stays visible; the activity check skips the
        // transaction if the fragment was already detached.
        @Override
        public void onAnimationEnd(Animation animation) {

            if(getActivity() != null) {

                FragmentManager mFragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction transaction = mFragmentManager.beginTransaction();
                transaction.remove(SelectLayerFragment.this);
                transaction.commit();
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.layer_select, container, false);
        // A click on the root view outside the list counts as cancelling the selection.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(mOnItemClickListener != null) {

                    mOnItemClickListener.onCancel();
                }

                dismiss();
            }
        });
        Gson gson = new Gson();

        return v;
    }

    public void setDatas(ArrayList<MenuCategoryData.Item> datas, int iSelected) {

        mDatas = datas;
        this.iSelected = iSelected;
    }

    public void setOnEventListener(OnEventListener l) {

        mOnItemClickListener = l;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {

        // Setting iSelected and refreshing before dismiss lets the new highlight appear during the
        // exit animation.
        super.onListItemClick(l, v, position, id);

        iSelected = position;
        mListAdapter.notifyDataSetChanged();

        if(mOnItemClickListener != null) {

            mOnItemClickListener.onItemClick(position, id);
        }

        dismiss();
    }

    /**
     * Only the list animation carries the listener, so its end alone triggers removal; the root
     * view fades out in parallel.
     */
    private void dismiss() {

        Animation lowerUpAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.push_up_exit);
        lowerUpAnimation.setAnimationListener(mAnimationListener);
        getListView().startAnimation(lowerUpAnimation);

        getView().startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out_exit));

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        // The adapter is created here, after the view exists, so getCount needs mDatas to have
        // been set by this point.
        mListAdapter = new ListAdapter();
        setListAdapter(mListAdapter);

        Animation upLowerAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.push_down_enter);
        getListView().startAnimation(upLowerAnimation);

        getView().startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in_enter));
    }

    class ListAdapter extends BaseAdapter {

        public ListAdapter() {

        }

        @Override
        public int getCount() {

            return mDatas.size();
        }

        @Override
        public Object getItem(int i) {

            return mDatas.get(i);
        }

        @Override
        public long getItemId(int i) {

            // Ids equal positions, so onItemClick receives the same number as both arguments.
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {

            View rootView = convertView;
            // Recycled rows are reused, so the highlight below is reset in both branches to avoid
            // a stale selected state.
            if(rootView == null) {

                rootView = LayoutInflater.from(getActivity()).inflate(R.layout.listitem_select_layer, null);
            }

            CheckedTextView mTxtTitle = (CheckedTextView) rootView.findViewById(R.id.tv_name);
            // Names are shown upper-cased; the stored data is left unchanged.
            mTxtTitle.setText(mDatas.get(i).name.toUpperCase());
            View viewSelect = rootView.findViewById(R.id.v_expand_line);
            if(iSelected == i) {

                viewSelect.setVisibility(View.VISIBLE);
                mTxtTitle.setSelected(true);
            } else {

                viewSelect.setVisibility(View.GONE);
                mTxtTitle.setSelected(false);
            }

            return rootView;
        }
    }

    interface OnEventListener {

        void onCancel();
        void onItemClick(int i, long id);
    }
}
