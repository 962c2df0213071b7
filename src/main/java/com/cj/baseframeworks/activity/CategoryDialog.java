/*
 * Shows a full-screen category menu as a dialog, built from category JSON cached in shared
 * preferences. onCreateView parses that JSON, takes the first top-level category's items as
 * groups, and packs each group's children into rows of at most four names that fit the screen
 * width. CategoryAdapter then renders groups and rows from these two parallel lists. The
 * indexExpand field is shared by the expand and collapse listeners and the adapter; it keeps one
 * group open at a time and drives the expanded styling. Tapping a leaf category broadcasts its URL
 * and dismisses the dialog, while header and footer buttons search, close or route through the
 * hosting MainActivity.
 */
package com.cj.baseframeworks.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckedTextView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.cj.baseframeworks.SharedPreference.MallSharedPreference;
import com.cj.baseframeworks.log.CJOGLog;
import com.cj.baseframeworks.model.MenuCategoryData;
import com.cj.baseframeworks.network.VolleySingleton;
import com.zalnelor.mall.R;
import com.zalnelor.mall.activity.MainActivity;
import com.zalnelor.mall.view.footer.listener.OnFooterItemClickListener;
import com.zalnelor.mall.view.footer.view.FooterView;
import com.zalnelor.mall.view.header.listener.OnHeaderItemListener;
import com.zalnelor.mall.view.header.view.HeaderView;
import com.zalnelor.mall.view.footer.constants.FooterConstants;
import com.zalnelor.mall.view.header.constants.HeaderConstants;
import com.google.gson.Gson;

import java.util.ArrayList;

public class CategoryDialog extends DialogFragment implements OnHeaderItemListener {
    private ExpandableListView mListView;
    private CategoryAdapter mCategoryAdapter;
    private HeaderView mHeaderView;
    /**
     * Groups shown in the list. It stays null when the cached JSON is missing or has no first
     * category with items, and the adapter then reports zero groups.
     */
    ArrayList<MenuCategoryData.CategoryItem> mMainCategories;
    /**
     * Holds one entry per group, in the same order as mMainCategories. Each entry is that group's
     * list of rows, and each row holds one to four CategoryItem objects.
     */
    ArrayList<ArrayList<ArrayList>> mSubConvertCategories;
    /**
     * Position of the single expanded group, or -1 when none is open. It starts at 0 to match the
     * expandGroup(0) call in onCreateView.
     */
    int indexExpand = 0;

    Message mResultMsg;

    FooterView mFooterView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Uses a title-less light theme without an action bar: the Material variant from API 21
        // on, the device default before that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Material_Light_NoActionBar);
        } else {
            setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_DeviceDefault_Light_NoActionBar);
        }
    }

    public void show(FragmentManager manager, String tag, Message resultMsg) {
        mResultMsg = resultMsg;
        super.show(manager, tag);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
        // Sets the open and close animation on the window parameters before the dialog is returned
        // and shown.
        wmlp.windowAnimations = R.style.DialogAnimation;
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_category, container);

        // Parses the category JSON cached in shared preferences. Only categories.get(0).items is
        // used, and every level is null-checked because any of them may be absent.
        String stringCategory = MallSharedPreference.getCategoryData(getActivity());
        Gson gson = new Gson();
        MenuCategoryData menuCategory = gson.fromJson(stringCategory, MenuCategoryData.class);

        if (menuCategory != null && menuCategory.categories != null && menuCategory.categories.size() > 0 && menuCategory.categories.get(0).items != null) {
            mMainCategories = menuCategory.categories.get(0).items;
            if (mMainCategories.size() > 0 && mMainCategories.get(0).items != null) {
                CJOGLog.d(">>>>" + mMainCategories.get(0).items.size());
            }

            // Measures names in 12sp bold upper case, so row widths are estimated in pixels, the
            // same unit as the screen width below.
            Paint paint = new Paint();
            paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
            paint.setTypeface(Typeface.DEFAULT_BOLD);
            mSubConvertCategories = new ArrayList<>();

            float totalTextWidth = 0;
            float tempLength = 0;
            // Each name gets 30dp of padding added to its text width. 56dp of side margin is taken
            // off the screen width to get the room available for one row.
            float padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, getResources().getDisplayMetrics());
            float leftAndRightMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56, getResources().getDisplayMetrics());
            float screenWidth = getResources().getDisplayMetrics().widthPixels - leftAndRightMargin;
            float defaultWidth = getResources().getDisplayMetrics().widthPixels / 4;

            // Split each main category's children into rows that fit the screen width, at most 4 per row
            for (MenuCategoryData.CategoryItem mainCategory : mMainCategories) {
                ArrayList<ArrayList> subCategoryPart = new ArrayList<>();
                ArrayList<MenuCategoryData.CategoryItem> columnItems = new ArrayList<>();
                if (mainCategory.items != null) {
                    for (MenuCategoryData.CategoryItem subCategory : mainCategory.items) {
                        float itemTextWidth = paint.measureText(subCategory.name.toUpperCase()) + padding;
                        tempLength = totalTextWidth + itemTextWidth;

                        // Starts a new row when the item would overflow, when the row is empty
                        // (totalTextWidth is 0 at the start of every group), or when it already
                        // holds four items. Because the size check runs before the add, a row
                        // never exceeds four. Example at 1080px wide and density 3: room is
                        // 1080-168=912; items of 290, 340 and 390px give 290, then 630 (fits),
                        // then 1020 (overflows), so the rows are [first, second] and [third]. A
                        // name wider than the room still gets a row of its own.
                        if(tempLength >= screenWidth || totalTextWidth == 0 || columnItems.size() >= 4) {
                            // The non-empty check keeps the first item of a group from adding a
                            // blank row before it.
                            if(columnItems.size() > 0) {
                                subCategoryPart.add(columnItems);
                            }

                            columnItems = new ArrayList<>();
                            totalTextWidth = itemTextWidth;
                        } else {
                            totalTextWidth = tempLength;
                        }
                        columnItems.add(subCategory);
                    }
                }

                // Adds the last partial row. A group with no children still adds an empty row
                // list, which keeps indexes aligned with mMainCategories.
                if(columnItems.size() > 0) {
                    CJOGLog.d("NAME : " + tempLength);
                    subCategoryPart.add(columnItems);
                }
                // Resets the width so the next group's first item always opens a fresh row.
                totalTextWidth = 0;
                mSubConvertCategories.add(subCategoryPart);
            }
        }

        mHeaderView = (HeaderView) view.findViewById(R.id.layout_header);
        mHeaderView.setHeaderType(HeaderView.TypeHeader.LAYER);
        mHeaderView.setTitle("CATEGORY");
        mHeaderView.setOnHeaderItemClickListener(this);

        mListView = (ExpandableListView) view.findViewById(R.id.lv_listview);

        mCategoryAdapter = new CategoryAdapter();
        mListView.setAdapter(mCategoryAdapter);

        // 그룹이 펼쳐질때는 펼쳐진 그룹을 접어준다. 하나의 그룹만 펼쳐지도록 하는 작업이다.
        mListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // The assignment comes after collapseGroup, so the new position survives even
                // though collapsing the old group makes onGroupCollapse reset indexExpand to -1.
                if (indexExpand != groupPosition) {
                    mListView.collapseGroup(indexExpand);
                    indexExpand = groupPosition;
                }
            }
        });

        mListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
                // Clears the index only when the tracked group itself closes. -1 then means no
                // group is open, and the adapter styles every group as collapsed.
                if (indexExpand == groupPosition) {
                    indexExpand = -1;
                }
            }
        });

        // Opens the first group at start. indexExpand is already 0, so the expand listener
        // collapses nothing.
        mListView.expandGroup(0);

        mFooterView = (FooterView) view.findViewById(R.id.layout_footer);
        // Footer taps cast the host activity to MainActivity, so this dialog relies on being shown
        // from it. Each handled id navigates there and closes the dialog; other ids are ignored.
        mFooterView.setOnFooterItemClickListener(new OnFooterItemClickListener() {
            @Override
            public void onClick(int id, String linkUrl) {
                switch (id) {
                    case FooterConstants.FOOTER_ID_HOME:
                        ((MainActivity)getActivity()).goHome();
                        CategoryDialog.this.dismiss();
                        break;
                    case FooterConstants.FOOTER_ID_SEARCH:
                        ((MainActivity)getActivity()).goSearch();
                        CategoryDialog.this.dismiss();
                        break;
                    case FooterConstants.FOOTER_ID_WISH:
                        ((MainActivity)getActivity()).goWish();
                        CategoryDialog.this.dismiss();
                        break;
                    case FooterConstants.FOOTER_ID_MYZONE:
                        ((MainActivity)getActivity()).goMyZone();
                        CategoryDialog.this.dismiss();
                        break;
                }
            }
        });

        return view;
    }

    @Override
    public void onClick(int id, String linkUrl) {
        // The search button broadcasts the header's link URL as a global search event, then closes
        // the dialog; the close button only dismisses.
        switch (id) {
            case HeaderConstants.HEADER_ID_SEARCH:
                Intent intent = new Intent("global.event.ACTION_SEARCH");
                intent.putExtra("url", linkUrl);
                getActivity().sendBroadcast(intent);
                dismiss();
                break;
            case HeaderConstants.HEADER_ID_CLOSE:
                dismiss();
                break;
        }
    }

    @Override
    public void onSearch(String keyword) {

    }

    @Override
    public void onChangedSearchText(String keyword) {

    }

    /**
     * Reads mMainCategories and mSubConvertCategories directly rather than through getGroup and
     * getChild, which return empty strings. Each group is a main category and each child is one
     * packed row.
     */
    class CategoryAdapter extends BaseExpandableListAdapter {

        @Override
        public int getGroupCount() {
            return mMainCategories == null ? 0 : mMainCategories.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            CJOGLog.d("asaasasasas");
            // Returns 0 when the lists were never built or the position is past the end of
            // mSubConvertCategories, so such a group shows no children.
            return mSubConvertCategories == null ? 0 : (mSubConvertCategories.size() -1 >= groupPosition ?  mSubConvertCategories.get(groupPosition).size() : 0);
        }

        @Override
        public Object getGroup(int groupPosition) {
            return "";
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return "";
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.listitem_main_category, null);
            }
            CheckedTextView tvMainCategory = (CheckedTextView) convertView.findViewById(R.id.tv_category_name);
            NetworkImageView ivMainCategory = (NetworkImageView) convertView.findViewById(R.id.iv_category_icon);
            // Loads the icon through the shared Volley image loader and sets a placeholder image
            // resource.
            ivMainCategory.setImageUrl(mMainCategories.get(groupPosition).imgUrl, VolleySingleton.getInstance(getActivity()).getImageLoader());
            ivMainCategory.setDefaultImageResId(R.drawable.img_noimg_01);
            tvMainCategory.setText(mMainCategories.get(groupPosition).name.toUpperCase());

            ImageView ivCategoryArrow = (ImageView) convertView.findViewById(R.id.iv_category_arrow);
            View vExpandLine = convertView.findViewById(R.id.v_expand_line);
            // The listener is attached before setClickable(false) in the else branch runs. Setting
            // a listener makes the view clickable, so this order is what leaves parent groups
            // non-clickable.
            tvMainCategory.setOnClickListener(mCategoryOnClickListener);
            // A group with no children acts as a direct link: its arrow is hidden and its item
            // goes in the tag for mCategoryOnClickListener. A group with children has a null tag
            // and is not clickable, so taps reach the list and expand or collapse it.
            if(mMainCategories.get(groupPosition).items == null || mMainCategories.get(groupPosition).items.size() == 0) {
                ivCategoryArrow.setVisibility(View.GONE);
                tvMainCategory.setClickable(true);
                tvMainCategory.setTag(mMainCategories.get(groupPosition));
                tvMainCategory.setChecked(true);
            } else {
                ivCategoryArrow.setVisibility(View.VISIBLE);
                tvMainCategory.setTag(null);
                tvMainCategory.setClickable(false);
                tvMainCategory.setChecked(false);
            }

            // Styling follows indexExpand rather than the isExpanded argument. The highlight,
            // arrow and divider line therefore mark the one group tracked by the listeners.
            if (indexExpand == groupPosition) {
                ivCategoryArrow.setImageResource(R.drawable.img_category_01);
                vExpandLine.setVisibility(View.VISIBLE);
                tvMainCategory.setSelected(true);
                ivMainCategory.setBackgroundResource(R.drawable.category_icon_circle_expand);
            } else {
                ivCategoryArrow.setImageResource(R.drawable.img_category_02);
                vExpandLine.setVisibility(View.GONE);
                tvMainCategory.setSelected(false);
                ivMainCategory.setBackgroundResource(R.drawable.category_icon_circle);
            }

            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.listitem_child_category, null);
            }

            TextView tvSubCategory0 = (TextView) convertView.findViewById(R.id.tv_category_name_0);
            TextView tvSubCategory1 = (TextView) convertView.findViewById(R.id.tv_category_name_1);
            TextView tvSubCategory2 = (TextView) convertView.findViewById(R.id.tv_category_name_2);
            TextView tvSubCategory3 = (TextView) convertView.findViewById(R.id.tv_category_name_3);

            tvSubCategory0.setOnClickListener(mCategoryOnClickListener);
            tvSubCategory1.setOnClickListener(mCategoryOnClickListener);
            tvSubCategory2.setOnClickListener(mCategoryOnClickListener);
            tvSubCategory3.setOnClickListener(mCategoryOnClickListener);

            // Rows built in onCreateView hold one to four items, and the branches below rely on
            // that when reading indices 0 to 3.
            ArrayList<MenuCategoryData.CategoryItem> columnItems = mSubConvertCategories.get(groupPosition).get(childPosition);

            CJOGLog.d("SIZE : " + columnItems.size());
            // The top spacer appears only above the first row and the bottom spacer only below the
            // last, framing the expanded block.
            if(childPosition == 0) {
                convertView.findViewById(R.id.v_top_margin).setVisibility(View.VISIBLE);
            } else {
                convertView.findViewById(R.id.v_top_margin).setVisibility(View.GONE);
            }

            if(childPosition == mSubConvertCategories.get(groupPosition).size() -1) {
                convertView.findViewById(R.id.v_bottom_margin).setVisibility(View.VISIBLE);
            } else {
                convertView.findViewById(R.id.v_bottom_margin).setVisibility(View.GONE);
            }

            // Shows as many text views as the row has items and hides the rest. Each visible view
            // carries its CategoryItem as a tag for the shared click listener. View 0 is never
            // hidden, since every row has at least one item.
            if(columnItems.size() <= 1) {
                tvSubCategory1.setVisibility(View.GONE);
                tvSubCategory2.setVisibility(View.GONE);
                tvSubCategory3.setVisibility(View.GONE);
                tvSubCategory0.setText(columnItems.get(0).name.toUpperCase());
                tvSubCategory0.setTag(columnItems.get(0));
            } else if(columnItems.size() <= 2) {
                tvSubCategory1.setVisibility(View.VISIBLE);
                tvSubCategory2.setVisibility(View.GONE);
                tvSubCategory3.setVisibility(View.GONE);
                tvSubCategory0.setText(columnItems.get(0).name.toUpperCase());
                tvSubCategory0.setTag(columnItems.get(0));
                tvSubCategory1.setText(columnItems.get(1).name.toUpperCase());
                tvSubCategory1.setTag(columnItems.get(1));
            } else if(columnItems.size() <= 3) {
                tvSubCategory1.setVisibility(View.VISIBLE);
                tvSubCategory2.setVisibility(View.VISIBLE);
                tvSubCategory3.setVisibility(View.GONE);

                tvSubCategory0.setText(columnItems.get(0).name.toUpperCase());
                tvSubCategory0.setTag(columnItems.get(0));
                tvSubCategory1.setText(columnItems.get(1).name.toUpperCase());
                tvSubCategory1.setTag(columnItems.get(1));
                tvSubCategory2.setText(columnItems.get(2).name.toUpperCase());
                tvSubCategory2.setTag(columnItems.get(2));
            } else if(columnItems.size() <= 4) {
                tvSubCategory1.setVisibility(View.VISIBLE);
                tvSubCategory2.setVisibility(View.VISIBLE);
                tvSubCategory3.setVisibility(View.VISIBLE);

                tvSubCategory0.setText(columnItems.get(0).name.toUpperCase());
                tvSubCategory0.setTag(columnItems.get(0));
                tvSubCategory1.setText(columnItems.get(1).name.toUpperCase());
                tvSubCategory1.setTag(columnItems.get(1));
                tvSubCategory2.setText(columnItems.get(2).name.toUpperCase());
                tvSubCategory2.setTag(columnItems.get(2));
                tvSubCategory3.setText(columnItems.get(3).name.toUpperCase());
                tvSubCategory3.setTag(columnItems.get(3));
            }

            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        /**
         * Shared by leaf group titles and every child text view. It reads the CategoryItem from
         * the clicked view's tag, broadcasts its URL as a global event and closes the dialog.
         */
        View.OnClickListener mCategoryOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent("global.event.ACTION_EVENT");
                intent.putExtra("extra_webview_url", ((MenuCategoryData.CategoryItem)(view.getTag())).url);
                getActivity().sendBroadcast(intent);

                CategoryDialog.this.dismiss();
            }
        };

    }



}
