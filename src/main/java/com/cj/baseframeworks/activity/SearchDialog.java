/*
 * Shows a full-screen search dialog whose list switches between a guide view and a suggestion
 * view. The guide view is built once from stored guide JSON and the saved recent keywords. The
 * suggestion view is rebuilt from autocomplete API results whenever the typed text has two or more
 * characters. Both views are flat lists of Item rows, and each row's viewType picks its view
 * holder in SearchSectionAdapter. The adapter reads whichever list mDisplaySectionList currently
 * points at. Every row tap goes through one shared click listener, which either broadcasts a
 * global.event.ACTION_SEARCH intent carrying a URL and dismisses the dialog, or runs onSearch,
 * which also records the keyword in the recent list.
 */
package com.cj.baseframeworks.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.cj.baseframeworks.SharedPreference.MallSharedPreference;
import com.cj.baseframeworks.constants.LocaleResource;
import com.cj.baseframeworks.log.CJOGLog;
import com.cj.baseframeworks.manager.URLManager;
import com.cj.baseframeworks.model.GuideSearchData;
import com.cj.baseframeworks.model.SuggestSearchData;
import com.cj.baseframeworks.network.HttpManager;
import com.cj.baseframeworks.network.VolleySingleton;
import com.cj.baseframeworks.util.StringUtil;
import com.zalnelor.mall.R;
import com.zalnelor.mall.activity.MainActivity;
import com.zalnelor.mall.view.RecommendImageTextView;
import com.zalnelor.mall.view.footer.listener.OnFooterItemClickListener;
import com.zalnelor.mall.view.footer.view.FooterView;
import com.zalnelor.mall.view.header.listener.OnHeaderItemListener;
import com.zalnelor.mall.view.header.view.HeaderView;
import com.zalnelor.mall.view.footer.constants.FooterConstants;
import com.zalnelor.mall.view.header.constants.HeaderConstants;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * The header view reports close clicks, submitted searches and text changes back to this fragment
 * through the OnHeaderItemListener callbacks below.
 */
public class SearchDialog extends DialogFragment implements OnHeaderItemListener {

    /**
     * The full class name, passed as the Volley request tag for every autocomplete request.
     */
    final static String TAG = SearchDialog.class.getName();

    /**
     * Assigned in onCreateView. Both list swaps and recent-keyword deletion refresh the screen
     * through this view's adapter.
     */
    RecyclerView mRecyclerView;

    private HeaderView mHeaderView;
    private FooterView mFooterView;

    /** 기본 가이드 섹션 리스트 **/
    ArrayList<Item> mGuideSectionList;

    /** 제안 검색 섹션 리스트 **/
    ArrayList<Item> mSuggestSectionList;

    /** 화면에 보여지고 있는 리스트 **/
    ArrayList<Item> mDisplaySectionList;

    /**
     * Taken from a per-activity singleton in onCreate and used to send the autocomplete GET
     * request.
     */
    private HttpManager mHttpManager;
    protected RequestQueue mRequestQueue;

    /**
     * One row of the list. viewType selects the view holder. The click listener uses url and id to
     * build a target URL; a row with neither, and no special viewType, is searched by its name.
     */
    public class Item {
        public int viewType;
        public String id;
        public String name;
        public String url;
    }

    /**
     * Product suggestion row: price is shown as text, and imgUrl is loaded into a
     * NetworkImageView.
     */
    public class ProductItem extends Item {
        public String price;
        public String imgUrl;
    }

    public class RecommendKeyword extends Item {
        /**
         * A resource id used as the key for View.setTag(int, Object), which only accepts ids from
         * app resources. Under this key each cell stores its own Keyword, while the plain tag
         * stores the whole row.
         */
        public static final int TAG_KEY = R.string.recommend_tag_key;
        /**
         * Holds one to four keywords, one per cell of a RecommendKeywordViewHolder row.
         */
        public ArrayList<GuideSearchData.Keyword> items;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both networking helpers are fetched from app-wide singletons once per fragment creation.
        mRequestQueue = VolleySingleton.getInstance(getActivity()).getRequestQueue();
        mHttpManager = HttpManager.getInstance(getActivity());

        // STYLE_NO_TITLE removes the dialog title. On API 21 and above the Material light
        // no-action-bar theme is used; older devices use the device-default light theme.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {
            setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Material_Light_NoActionBar);
        } else {
            setStyle(DialogFragment.STYLE_NO_TITLE,  android.R.style.Theme_DeviceDefault_Light_NoActionBar);
        }
    }

    /**
     * Read in onCreateDialog. Only the three-argument show sets it, so with the framework's own
     * show it stays false and the keyboard starts hidden.
     */
    boolean becomeShowKeyboard = false;

    /**
     * Stores the flag before calling super.show, because the dialog is created later and
     * onCreateDialog reads the flag at that point.
     */
    public void show(FragmentManager manager, String tag, boolean showkeyboard) {
        becomeShowKeyboard = showkeyboard;
        super.show(manager, tag);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // Sets the enter and exit animation on the dialog window's layout attributes.
        dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

        // When false, the window opens with the soft keyboard hidden. When true, the window's
        // default soft input state is left unchanged.
        if( !becomeShowKeyboard ) {
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_search, container);

        {
            mHeaderView = (HeaderView) view.findViewById(R.id.layout_header);
            // The SEARCH header type supplies the search field (et_search) that the layout
            // listener below hides the keyboard from.
            mHeaderView.setHeaderType(HeaderView.TypeHeader.SEARCH);
            mHeaderView.setOnHeaderItemClickListener(this);
        }

        {
            mFooterView = (FooterView) view.findViewById(R.id.layout_footer);
        }

        {
            mRecyclerView = (RecyclerView) view.findViewById(R.id.rv_recyclerview);
        }

        {
            mFooterView = (FooterView) view.findViewById(R.id.layout_footer);
            // Each footer button casts the host activity to MainActivity, navigates there, then
            // dismisses this dialog. Any other footer id is ignored.
            mFooterView.setOnFooterItemClickListener(new OnFooterItemClickListener() {
                @Override
                public void onClick(int id, String linkUrl) {
                    switch (id) {
                        case FooterConstants.FOOTER_ID_HOME:
                        {
                            ((MainActivity)getActivity()).goHome();
                            SearchDialog.this.dismiss();
                            }
                            break;
                        case FooterConstants.FOOTER_ID_MENU: {
                            ((MainActivity)getActivity()).goMenu();
                            SearchDialog.this.dismiss();
                            }
                            break;
                        case FooterConstants.FOOTER_ID_WISH: {
                            ((MainActivity)getActivity()).goWish();
                            SearchDialog.this.dismiss();
                            }
                            break;
                        case FooterConstants.FOOTER_ID_MYZONE: {
                            ((MainActivity)getActivity()).goMyZone();
                            SearchDialog.this.dismiss();
                            }
                            break;
                    }
                }
            });
        }

        {
            // Guide data comes as a JSON string from shared preferences. If Gson yields null, no
            // guide rows are built and mDisplaySectionList stays null, so getItemCount returns 0.
            String data = MallSharedPreference.getGuideSearchData(getActivity());
            Gson gson = new Gson();
            GuideSearchData guideSearchData = gson.fromJson(data, GuideSearchData.class);

            if (guideSearchData != null) {
                ArrayList<GuideSearchData.Keyword> recommendList = guideSearchData.recommendedKeyword;
                ArrayList<GuideSearchData.Keyword> topList = guideSearchData.topSearches;

                // 추천 키워드
                {
                    Item item = new Item();
                    item.viewType = GroupViewHolder.VIEW_TYPE;
                    item.name = LocaleResource.instance().getString("RECOMMENDED KEYWORD").toUpperCase();
                    // The guide list is created only here, so the recent and top sections below
                    // can only append after the recommended section exists.
                    mGuideSectionList = new ArrayList<Item>();
                    mGuideSectionList.add(item);

                    // 추천 키워드는 한 행에 4개씩 묶는다
                    ArrayList<GuideSearchData.Keyword> items = null;
                    // Groups keywords into rows of four. With 10 keywords, rows are added at the
                    // 4th and 8th keyword, and the remaining 2 are added after the loop.
                    int count = recommendList.size();
                    for (int i = 0; i < count; i++) {
                        if( items == null ) {
                            items = new ArrayList<GuideSearchData.Keyword>();
                        }
                        items.add(recommendList.get(i));
                        // The size reaches a multiple of four only at exactly four, because items
                        // is reset to null right after, so the next keyword starts a fresh row.
                        if( items.size() % 4 == 0 ) {
                            RecommendKeyword recommendKeyword = new RecommendKeyword();
                            recommendKeyword.viewType = RecommendKeywordViewHolder.VIEW_TYPE;
                            recommendKeyword.items = items;
                            mGuideSectionList.add(recommendKeyword);

                            items = null;
                        }
                    }

                    // Adds the last partial row. With exactly 8 keywords, items is null here and
                    // nothing is added.
                    if( items != null ) {
                        RecommendKeyword recommendKeyword = new RecommendKeyword();
                        recommendKeyword.viewType = RecommendKeywordViewHolder.VIEW_TYPE;
                        recommendKeyword.items = items;
                        mGuideSectionList.add(recommendKeyword);
                    }
                }

                // 최근 검색 키워드
                {
                    // The recent section, a header followed by one row per keyword in stored order
                    // (newest first, since onSearch inserts at index 0), appears only when at
                    // least one keyword is saved.
                    ArrayList<String> recentSearchKeyword = MallSharedPreference.getRecentKeyword(getActivity());
                    if( recentSearchKeyword.size() > 0 ) {
                        mRecyclerView = (RecyclerView) view.findViewById(R.id.rv_recyclerview);

                        {
                            Item item = new Item();
                            item.viewType = GroupViewHolder.VIEW_TYPE;
                            item.name = LocaleResource.instance().getString("RECENTALY SEARCHED").toUpperCase();
                            mGuideSectionList.add(item);
                        }

                        for (String keyword : recentSearchKeyword) {
                            Item item = new Item();
                            item.viewType = RecentKeywordViewHolder.VIEW_TYPE;
                            item.name = keyword;
                            mGuideSectionList.add(item);
                        }
                    }
                }

                // 최고 검색어
                {
                    {
                        // The top-searches header is added even when topList is empty.
                        Item item = new Item();
                        item.viewType = GroupViewHolder.VIEW_TYPE;
                        item.name = LocaleResource.instance().getString("TOP SEARCHES").toUpperCase();
                        mGuideSectionList.add(item);
                    }

                    for (GuideSearchData.Keyword keyword : topList) {
                        Item item = new Item();
                        item.viewType = EtcKeywordViewHolder.VIEW_TYPE;
                        item.name = keyword.name;
                        mGuideSectionList.add(item);
                    }
                }
                // The guide list becomes the displayed list. onChangedSearchText switches back to
                // it when the text drops below two characters.
                mDisplaySectionList = mGuideSectionList;
            }
        }

        {
            // The adapter reads mDisplaySectionList at call time instead of keeping a copy, so
            // reassigning that field and calling notifyDataSetChanged changes what is shown.
            mRecyclerView.setAdapter(new SearchSectionAdapter());
        }

        {
            // A width change shows the footer and hides the keyboard from the search field. A
            // height change shows the footer when the bottom edge moves down and hides it when it
            // moves up.
            View.OnLayoutChangeListener mOnLayoutChangeListener = new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View view, int left, int top, int right, int bottom, int leftWas, int topWas, int rightWas, int bottomWas) {
                    int heightWas = bottomWas - topWas;
                    int widthWas = rightWas - leftWas;
                    // The previous width is 0 on the first layout, so the first pass skips both
                    // branches.
                    if (widthWas > 0 && view.getWidth() != widthWas) {
                        mFooterView.setVisibility(View.VISIBLE);
                        InputMethodManager imm = (InputMethodManager) SearchDialog.this.getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(mHeaderView.findViewById(R.id.et_search).getWindowToken(), 0);
                    } else if (heightWas > 0 && view.getHeight() != heightWas) {
                        // height changed by the soft keyboard: show the footer only while the view grows
                        if( bottom > bottomWas ) {
                            mFooterView.setVisibility(View.VISIBLE);
                        } else {
                            mFooterView.setVisibility(View.GONE);
                        }
                        view.requestLayout();
                    }
                }
            };
            view.addOnLayoutChangeListener(mOnLayoutChangeListener);
        }

        return view;
    }

    /**
     * Only the close button is handled; other header ids do nothing here.
     */
    @Override
    public void onClick(int id, String linkUrl) {
        switch( id ) {
            case HeaderConstants.HEADER_ID_CLOSE: {
                SearchDialog.this.dismiss();
                }
                break;
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * Rejects a null or empty keyword, or one shorter than 2 characters, with a toast. Otherwise
     * it updates the saved recent list, broadcasts the search URL and dismisses.
     */
    @Override
    public void onSearch(String keyword) {
        if( TextUtils.isEmpty(keyword) || keyword.length() < 2 ) {
            Toast.makeText(getActivity(), R.string.search_txt_no, Toast.LENGTH_SHORT).show();
            return;
        }
        {
            // Moves the keyword to the front and caps the list at five. For example, with
            // [a,b,c,d,e], searching c gives [c,a,b,d,e], and searching f gives [f,a,b,c,d,e],
            // then e is dropped.
            ArrayList<String> recentSearchKeyword = MallSharedPreference.getRecentKeyword(getActivity());
            recentSearchKeyword.remove(keyword);
            recentSearchKeyword.add(0, keyword);
            if( recentSearchKeyword.size() > 5 ) {
                recentSearchKeyword.remove(recentSearchKeyword.size() - 1);
            }
            MallSharedPreference.setRecentKeyword(getActivity(), recentSearchKeyword);
        }

        // The broadcast carries the full URL in the "url" extra: the web search URL followed by
        // the keyword URL-encoded as UTF-8.
        Intent intent = new Intent("global.event.ACTION_SEARCH");
        intent.putExtra("url", URLManager.getWebUrl(getActivity().getApplicationContext(), URLManager.SEARCH_URL) + StringUtil.urlEncoder(keyword, "UTF-8"));
        getActivity().sendBroadcast(intent);

        dismiss();
    }

    /**
     * Holds suggestion results keyed by the exact typed text. Entries are added only when a
     * network response is applied, and nothing here ever removes them.
     */
    HashMap<String, SuggestSearchData> mSuggestCacheData = new HashMap<>();
    // The text last typed; a suggestion response for any other text arrives too late to show.
    String mLastKeyword;
    
    @Override
    public void onChangedSearchText(String keyword) {
        // Recorded before branching, so a response that arrives later can be checked against the
        // newest text.
        mLastKeyword = keyword;
        // Below two characters the guide list is shown again with no request. At two or more, a
        // cached result is shown immediately; otherwise a request is sent.
        if( keyword.length() < 2 ) {
            mDisplaySectionList = mGuideSectionList;
            mRecyclerView.getAdapter().notifyDataSetChanged();
        } else {
            CJOGLog.d("keyword : " + keyword);

            if( mSuggestCacheData.containsKey(keyword)) {
                onLoadSuggestKeyword(mSuggestCacheData.get(keyword));
            } else {
                netSuggestSearchInfo(keyword);
            }
        }
    }

    /**
     * Builds a new list on every call, in the order products, categories, pages, each preceded by
     * a header only when it is non-empty. A single all-results row built from the first allResult
     * entry comes last.
     */
    private void onLoadSuggestKeyword(SuggestSearchData suggestSearchData) {
        mSuggestSectionList = new ArrayList<Item>();

        // All four lists must be present in the parsed data, because each one is read with size().
        ArrayList<SuggestSearchData.Result> products     = suggestSearchData.products;
        ArrayList<SuggestSearchData.Result> categories   = suggestSearchData.categories;
        ArrayList<SuggestSearchData.Result> pages        = suggestSearchData.pages;
        ArrayList<SuggestSearchData.Result> allResult    = suggestSearchData.allResult;

        if( products.size() > 0 ) {
            {
                Item item = new Item();
                item.viewType = GroupViewHolder.VIEW_TYPE;
                item.name = LocaleResource.instance().getString("PRODUCTS").toUpperCase();
                mSuggestSectionList.add(item);
            }
            for( SuggestSearchData.Result result : products ) {
                ProductItem productItem = new ProductItem();
                // Products use ProductItem rows. Categories and pages below use plain rows
                // carrying id and url, which make a tap open a URL instead of running a search.
                productItem.viewType = ProductViewHolder.VIEW_TYPE;
                productItem.name = result.name;
                productItem.url  = result.url;
                productItem.price = result.price;
                productItem.imgUrl = result.img;
                mSuggestSectionList.add(productItem);
            }
        }

        if( categories.size() > 0 ) {
            {
                Item item = new Item();
                item.viewType = GroupViewHolder.VIEW_TYPE;
                item.name = LocaleResource.instance().getString("CATEGORIES").toUpperCase();
                mSuggestSectionList.add(item);
            }
            for( SuggestSearchData.Result result : categories ) {
                Item item = new Item();
                item.viewType = EtcKeywordViewHolder.VIEW_TYPE;
                item.name = result.name;
                item.id = result.id;
                item.url  = result.url;
                mSuggestSectionList.add(item);
            }
        }

        if( pages.size() > 0 ) {
            {
                Item item = new Item();
                item.viewType = GroupViewHolder.VIEW_TYPE;
                item.name = LocaleResource.instance().getString("PAGES").toUpperCase();
                mSuggestSectionList.add(item);
            }
            for( SuggestSearchData.Result result : pages ) {
                Item item = new Item();
                item.viewType = EtcKeywordViewHolder.VIEW_TYPE;
                item.name = result.name;
                item.id = result.id;
                item.url  = result.url;
                mSuggestSectionList.add(item);
            }
        }

        if( allResult.size() > 0 ) {
            Item item = new Item();
            item.viewType = AllProductViewHolder.VIEW_TYPE;
            // A count of 37 gives the localized "All Results" text followed by "(37)". A count of
            // 0 or less gives the "No Result" text. The url is kept in both cases because the
            // click listener reads its q parameter.
            if( allResult.get(0).count > 0 ) {
                item.name = LocaleResource.instance().getString("All Results") + "(" + allResult.get(0).count + ")";
            } else {
                item.name = LocaleResource.instance().getString("No Result");
            }
            item.url  = allResult.get(0).url;
            mSuggestSectionList.add(item);
        }

        mDisplaySectionList = mSuggestSectionList;
        mRecyclerView.getAdapter().notifyDataSetChanged();
    }

    /**
     * Builds the autocomplete URL with fixed store=default and type=json plus the URL-encoded
     * query. UTF-8 is a charset every Java platform must support, so the fallback branch is not
     * expected to run.
     */
    private void netSuggestSearchInfo(String keyword) {
        String url;
        try {
            url = URLManager.getAPIUrl(getActivity(), URLManager.AUTO_COMPLETE_URL) + "?store=default&type=json&q=" + URLEncoder.encode(keyword, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            url = URLManager.getAPIUrl(getActivity(), URLManager.AUTO_COMPLETE_URL) + "?store=default&type=json&q=" + keyword;
        }

        // GET request tagged with TAG. A response is applied only if resultCode is "0000" after
        // trimming and resultData is an object, which Gson then turns into SuggestSearchData. A
        // request error is only logged, and the current list stays.
        mHttpManager.requestHttp(Request.Method.GET, url, null, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                CJOGLog.d("netSuggestSearchInfo()onResponse() response : " + response);

                try {
                    JSONObject jo = new JSONObject(response);
                    if (response != null && "0000".equals(jo.optString("resultCode").trim())) {
                        JSONObject object = jo.optJSONObject("resultData");
                        if( object != null ) {
                            Gson gson = new Gson();
                            CJOGLog.d(">>>>> " + object.toString());
                            SuggestSearchData packet = gson.fromJson(object.toString(), SuggestSearchData.class);
                            // Drops stale responses. If the user typed "sho" and then "shoe", a
                            // late reply for "sho" fails this check and is neither shown nor
                            // cached.
                            if( packet != null && keyword.equals(mLastKeyword) ) {
                                onLoadSuggestKeyword(packet);
                                // Cached only after being shown, so a dropped stale response is
                                // requested again if that text is typed later.
                                mSuggestCacheData.put(keyword, packet);
                            }
                        }
                    }
                } catch (Exception e) {
                    CJOGLog.e("netSuggestSearchInfo() Exception e : " + e.getMessage());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                CJOGLog.d("netSuggestSearchInfo()onErrorResponse() error message : " + volleyError.getMessage());
            }

        }, TAG);
    }

    /**
     * The clicked view's plain tag must be the Item set in onBindViewHolder. The checks run in
     * this order: recommend cell gives its keyword, all-results row gives the q parameter of its
     * url, any url is used as is, an id is joined to the host, and otherwise the row's name
     * becomes the keyword.
     */
    private View.OnClickListener mOnSearchSectionItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Item item = (Item)view.getTag();
            String keyword = null;
            String url = null;
            if( item.viewType == RecommendKeywordViewHolder.VIEW_TYPE) {
                GuideSearchData.Keyword keywordItem = (GuideSearchData.Keyword)view.getTag(R.string.recommend_tag_key);
                CJOGLog.d("NAME : " + keywordItem.name);
                keyword = keywordItem.name;
            } else if( item.viewType == AllProductViewHolder.VIEW_TYPE) {
                Uri uriUrl = Uri.parse(item.url);
                // If the url has no q parameter, both keyword and url stay null, and the tap does
                // nothing.
                keyword = uriUrl.getQueryParameter("q");
            } else if( item.url != null ) {
                url = item.url;
            } else if( item.id != null ) {
                // Joins with exactly one slash: both "/sale" and "sale" become the host followed
                // by "/sale".
                if( item.id.startsWith("/") ) {
                    url = URLManager.getHost(getActivity()) + item.id;
                } else {
                    url = URLManager.getHost(getActivity()) + "/" + item.id;
                }
            } else {
                keyword = item.name;
            }

            CJOGLog.d("URL : " + item.url);
            CJOGLog.d("ID : " + item.id);
            CJOGLog.d("NAME : " + item.name);
            CJOGLog.d("keyword : " + keyword);
            // The URL path broadcasts and dismisses without touching the recent list. The keyword
            // path goes through onSearch, which applies the length check and saves the keyword.
            if( url != null ) {
                Intent intent = new Intent("global.event.ACTION_SEARCH");
                intent.putExtra("url", url);
                getActivity().sendBroadcast(intent);

                SearchDialog.this.dismiss();
            } else if( keyword != null ){
                onSearch(keyword);
            }
        }
    };

    /**
     * Section header row showing the Item's name.
     */
    public class GroupViewHolder extends RecyclerView.ViewHolder {
        public static final int VIEW_TYPE = 0;

        private TextView textView;

        public GroupViewHolder(Context context, ViewGroup parent) {
            super(LayoutInflater.from(context).inflate(R.layout.listitem_search_group, parent, false));
            textView = (TextView)itemView.findViewById(R.id.tv_group_name);
        }
    }

    /**
     * Four round keyword cells, each with a default circle image and all sharing the row click
     * listener. onBindViewHolder fills the cells and hides the unused ones.
     */
    public class RecommendKeywordViewHolder extends RecyclerView.ViewHolder {
        public static final int VIEW_TYPE = 1;

        private LinearLayout contentView;
        private RecommendImageTextView textView0;
        private RecommendImageTextView textView1;
        private RecommendImageTextView textView2;
        private RecommendImageTextView textView3;

        public RecommendKeywordViewHolder(Context context, ViewGroup parent) {
            super(LayoutInflater.from(context).inflate(R.layout.listitem_search_recommend, parent, false));
            {
                textView0 = (RecommendImageTextView) itemView.findViewById(R.id.tv_keyword_name_0);

                textView0.setDefaultImageResId(R.drawable.recommend_icon_circle);
                textView0.setRound(true);
                textView0.setOnClickListener(mOnSearchSectionItemClickListener);
            }

            {
                textView1 = (RecommendImageTextView) itemView.findViewById(R.id.tv_keyword_name_1);

                textView1.setDefaultImageResId(R.drawable.recommend_icon_circle);
                textView1.setRound(true);
                textView1.setOnClickListener(mOnSearchSectionItemClickListener);
            }

            {
                textView2 = (RecommendImageTextView) itemView.findViewById(R.id.tv_keyword_name_2);

                textView2.setDefaultImageResId(R.drawable.recommend_icon_circle);
                textView2.setRound(true);
                textView2.setOnClickListener(mOnSearchSectionItemClickListener);
            }

            {
                textView3 = (RecommendImageTextView) itemView.findViewById(R.id.tv_keyword_name_3);

                textView3.setDefaultImageResId(R.drawable.recommend_icon_circle);
                textView3.setRound(true);
                textView3.setOnClickListener(mOnSearchSectionItemClickListener);
            }
        }
    }

    public class RecentKeywordViewHolder extends RecyclerView.ViewHolder {
        public static final int VIEW_TYPE = 2;

        private TextView textView;
        private View vDeleteView;

        /**
         * The delete button's tag is the bound row. Only guide lists contain recent rows, so the
         * row is removed from the guide list being shown.
         */
        View.OnClickListener mOnDeleteListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Item item = (Item)view.getTag();
                ArrayList<String> recentSearchKeyword = MallSharedPreference.getRecentKeyword(getActivity());

                // 마지막 키워드를 지우면 그룹 헤더도 함께 지운다
                if( recentSearchKeyword.size() == 1 ) {
                    // Recent rows directly follow their header, so when this is the only saved
                    // keyword, the row at index - 1 is that header. For example, a header at 2 and
                    // the row at 3 means index 2 is removed first.
                    int index = mDisplaySectionList.indexOf(item);
                    mDisplaySectionList.remove(index - 1);
                }

                // Item does not override equals, so remove(item) removes this exact row object.
                // The stored list is then saved and the screen refreshed.
                recentSearchKeyword.remove(item.name);
                mDisplaySectionList.remove(item);
                MallSharedPreference.setRecentKeyword(getActivity(), recentSearchKeyword);
                mRecyclerView.getAdapter().notifyDataSetChanged();
            }
        };

        public RecentKeywordViewHolder(Context context, ViewGroup parent) {
            super(LayoutInflater.from(context).inflate(R.layout.listitem_search_recentaly, parent, false));
            textView = (TextView)itemView.findViewById(R.id.tv_label_name);
            vDeleteView = itemView.findViewById(R.id.iv_delete);
            // The delete button has its own listener, so tapping it does not trigger the row tap.
            // A row tap searches the keyword by name, because recent rows have no url or id.
            vDeleteView.setOnClickListener(mOnDeleteListener);

            itemView.setOnClickListener(mOnSearchSectionItemClickListener);
        }
    }

    /**
     * Plain text row, used for top searches (name only, so a tap searches) and for category and
     * page suggestions (url or id, so a tap opens a URL).
     */
    public class EtcKeywordViewHolder extends RecyclerView.ViewHolder {
        public static final int VIEW_TYPE = 3;

        private TextView textView;

        public EtcKeywordViewHolder(Context context, ViewGroup parent) {
            super(LayoutInflater.from(context).inflate(R.layout.listitem_search_etc, parent, false));
            textView = (TextView)itemView.findViewById(R.id.tv_label_name);

            itemView.setOnClickListener(mOnSearchSectionItemClickListener);
        }
    }

    /**
     * Product suggestion row with name, price text and a network image loaded through the shared
     * Volley image loader.
     */
    public class ProductViewHolder extends RecyclerView.ViewHolder {
        public static final int VIEW_TYPE = 4;

        private TextView textView;
        private NetworkImageView imgView;
        private TextView priceView;

        public ProductViewHolder(Context context, ViewGroup parent) {
            super(LayoutInflater.from(context).inflate(R.layout.listitem_search_product, parent, false));
            textView = (TextView)itemView.findViewById(R.id.tv_label_name);
            imgView = (NetworkImageView) itemView.findViewById(R.id.iv_product_img);
            priceView = (TextView) itemView.findViewById(R.id.tv_label_price);

            itemView.setOnClickListener(mOnSearchSectionItemClickListener);
        }
    }

    /**
     * Last row of the suggestion list. Tapping it searches the q parameter of its url.
     */
    public class AllProductViewHolder extends RecyclerView.ViewHolder {
        public static final int VIEW_TYPE = 5;

        private TextView textView;

        public AllProductViewHolder(Context context, ViewGroup parent) {
            super(LayoutInflater.from(context).inflate(R.layout.listitem_search_allproduct, parent, false));
            textView = (TextView)itemView.findViewById(R.id.tv_label_name);

            itemView.setOnClickListener(mOnSearchSectionItemClickListener);
        }
    }

    /**
     * Each method reads mDisplaySectionList when called, so it always reflects whichever list is
     * assigned at that moment.
     */
    public class SearchSectionAdapter extends RecyclerView.Adapter {

        @Override
        public int getItemViewType(int position) {
            return mDisplaySectionList.get(position).viewType;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = null;
            // Unknown view types fall back to a header holder. onBindViewHolder has no default
            // case, so such a row is left unbound.
            switch( viewType ) {
                case GroupViewHolder.VIEW_TYPE: {
                        holder = new GroupViewHolder(getActivity(), parent);
                    }
                    break;
                case RecommendKeywordViewHolder.VIEW_TYPE: {
                        holder = new RecommendKeywordViewHolder(getActivity(), parent);
                    }
                    break;
                case RecentKeywordViewHolder.VIEW_TYPE: {
                        holder = new RecentKeywordViewHolder(getActivity(), parent);
                    }
                    break;
                case EtcKeywordViewHolder.VIEW_TYPE: {
                        holder = new EtcKeywordViewHolder(getActivity(), parent);
                    }
                    break;
                case ProductViewHolder.VIEW_TYPE: {
                        holder = new ProductViewHolder(getActivity(), parent);
                    }
                    break;
                case AllProductViewHolder.VIEW_TYPE: {
                        holder = new AllProductViewHolder(getActivity(), parent);
                    }
                    break;
                default: {
                        holder = new GroupViewHolder(getActivity(), parent);
                    }
                    break;
            }

            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            switch( getItemViewType(position) ) {
                case GroupViewHolder.VIEW_TYPE: {
                        ((GroupViewHolder) holder).textView.setText(mDisplaySectionList.get(position).name);
                    }
                    break;
                case RecommendKeywordViewHolder.VIEW_TYPE: {
                        RecommendKeywordViewHolder recommendViewHolder = (RecommendKeywordViewHolder)holder;
                        RecommendKeyword recommend = (RecommendKeyword)mDisplaySectionList.get(position);
                        ArrayList<GuideSearchData.Keyword> items = recommend.items;
                        // Cell 0 is never hidden, since every row built in onCreateView has at
                        // least one keyword. Cells 1 to 3 are shown or hidden again on each bind
                        // because holders are reused.
                        if( items.size() >= 1 ) {
                            recommendViewHolder.textView0.setBackgroundUrl(items.get(0).image, VolleySingleton.getInstance(getContext()).getImageLoader());
                            recommendViewHolder.textView0.setText(items.get(0).name);
                            recommendViewHolder.textView0.setTag(recommend);
                            recommendViewHolder.textView0.setTag(RecommendKeyword.TAG_KEY, items.get(0));
                        }
                        if( items.size() >= 2 ) {
                            recommendViewHolder.textView1.setVisibility(View.VISIBLE);
                            recommendViewHolder.textView1.setBackgroundUrl(items.get(1).image, VolleySingleton.getInstance(getContext()).getImageLoader());
                            recommendViewHolder.textView1.setText(items.get(1).name);
                            recommendViewHolder.textView1.setTag(recommend);
                            recommendViewHolder.textView1.setTag(RecommendKeyword.TAG_KEY, items.get(1));
                        } else {
                            recommendViewHolder.textView1.setVisibility(View.GONE);
                        }
                        if( items.size() >= 3 ) {
                            recommendViewHolder.textView2.setVisibility(View.VISIBLE);
                            recommendViewHolder.textView2.setBackgroundUrl(items.get(2).image, VolleySingleton.getInstance(getContext()).getImageLoader());
                            recommendViewHolder.textView2.setText(items.get(2).name);
                            recommendViewHolder.textView2.setTag(recommend);
                            recommendViewHolder.textView2.setTag(RecommendKeyword.TAG_KEY, items.get(2));
                        } else {
                            recommendViewHolder.textView2.setVisibility(View.GONE);
                        }
                        if( items.size() >= 4 ) {
                            recommendViewHolder.textView3.setVisibility(View.VISIBLE);
                            recommendViewHolder.textView3.setBackgroundUrl(items.get(3).image, VolleySingleton.getInstance(getContext()).getImageLoader());
                            recommendViewHolder.textView3.setText(items.get(3).name);
                            recommendViewHolder.textView3.setTag(recommend);
                            recommendViewHolder.textView3.setTag(RecommendKeyword.TAG_KEY, items.get(3));
                        } else {
                            recommendViewHolder.textView3.setVisibility(View.GONE);
                        }
                        // Only the last recommend row before the next section gets a 1-pixel
                        // bottom padding. Both branches set padding because a reused holder may
                        // carry the other value.
                        if( position + 1 < mDisplaySectionList.size() && mDisplaySectionList.get(position + 1).viewType == RecommendKeywordViewHolder.VIEW_TYPE ) {
                            recommendViewHolder.itemView.setPadding(0, 0, 0, 0);
                        } else {
                            recommendViewHolder.itemView.setPadding(0, 0, 0, 1);
                        }
                    }
                    break;
                // The same Item is tagged on both the delete button and the row, so each listener
                // finds the row it acts on.
                case RecentKeywordViewHolder.VIEW_TYPE: {
                        ((RecentKeywordViewHolder) holder).textView.setText(mDisplaySectionList.get(position).name);
                        ((RecentKeywordViewHolder) holder).vDeleteView.setTag(mDisplaySectionList.get(position));
                        holder.itemView.setTag(mDisplaySectionList.get(position));
                    }
                    break;
                case EtcKeywordViewHolder.VIEW_TYPE: {
                        ((EtcKeywordViewHolder) holder).textView.setText(mDisplaySectionList.get(position).name);
                        holder.itemView.setTag(mDisplaySectionList.get(position));
                    }
                    break;

                // The list_noimg placeholder is set before the image URL, so it shows until the
                // network image loads.
                case ProductViewHolder.VIEW_TYPE: {
                        ((ProductViewHolder) holder).textView.setText(mDisplaySectionList.get(position).name);
                        ((ProductViewHolder) holder).priceView.setText(((ProductItem)mDisplaySectionList.get(position)).price);
                        ((ProductViewHolder) holder).imgView.setDefaultImageResId(R.drawable.list_noimg);
                        ((ProductViewHolder) holder).imgView.setImageUrl(((ProductItem)mDisplaySectionList.get(position)).imgUrl, VolleySingleton.getInstance(getActivity()).getImageLoader());
                        holder.itemView.setTag(mDisplaySectionList.get(position));
                    }
                    break;

                case AllProductViewHolder.VIEW_TYPE: {
                        ((AllProductViewHolder) holder).textView.setText(mDisplaySectionList.get(position).name);
                        holder.itemView.setTag(mDisplaySectionList.get(position));
                    }
                    break;
            }

        }

        @Override
        public int getItemCount() {
            // Returns 0 while no list has been assigned, for example when the guide data did not
            // parse.
            return mDisplaySectionList==null?0:mDisplaySectionList.size();
        }
    }
}
