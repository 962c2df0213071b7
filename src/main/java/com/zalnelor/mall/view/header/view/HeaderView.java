/*
 * Header bar that holds one BaseHeaderItem at a time, chosen by TypeHeader, and passes calls
 * through to it. setHeaderType removes the old item, inflates the layout for the new type, sets
 * whether the bar follows scrolling, then re-applies the stored listener so callbacks survive a
 * swap. Most pass-through methods do nothing until an item exists.
 */
package com.zalnelor.mall.view.header.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.zalnelor.mall.R;
import com.zalnelor.mall.view.header.listener.OnHeaderItemListener;

public class HeaderView extends BaseHeaderView {

	private Context mContext;
	private static final String TAG = HeaderView.class.getSimpleName();

	/** Click Listener */
	private OnHeaderItemListener mOnHeaderItemListener;

	/**
	 * Null until setHeaderType is first called.
	 */
	private BaseHeaderItem mHeaderItem;
	private TypeHeader mTypeHeader;

	public enum TypeHeader {
		NONE,
		SELECT,
		LAYER,
		MYZONE,
		SEARCH,
		SEARCH_RESULT,
		HOME
	}

	public HeaderView(Context context) {
		super(context);
		mContext = context;
	}
	
	public HeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initLayout();
	}

	/** setting listener */
	public void setOnHeaderItemClickListener(OnHeaderItemListener listener){
		// Kept so a later setHeaderType can hand it to the new item.
		mOnHeaderItemListener = listener;

		if (mHeaderItem != null) {
			mHeaderItem.setOnHeaderItemListener(mOnHeaderItemListener);
		}
	}

	/** initialize UI of layout  */
	private void initLayout(){
	}

	public void setHeaderType(TypeHeader header) {

		if (mHeaderItem != null) {
			// Only the previous item is removed, so the bar never holds two items.
			removeView(mHeaderItem);
		}

		mTypeHeader = header;
		// SELECT, LAYER and SEARCH pin the header with setFixedHeader(true); NONE, SEARCH_RESULT,
		// MYZONE and HOME let it slide with scrolling.
		switch (header) {
			case NONE:
				// Inflating with a null root ignores the XML root's layout params, so WRAP_CONTENT
				// is set here; the root element must be a BaseHeaderItem or the cast fails.
				mHeaderItem = (BaseHeaderItem) LayoutInflater.from(mContext).inflate(R.layout.view_header_item_none, null);
				addView(mHeaderItem, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				setFixedHeader(false);
				break;
			case SELECT:
				mHeaderItem = (BaseHeaderItem) LayoutInflater.from(mContext).inflate(R.layout.view_header_item_select, null);
				addView(mHeaderItem, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				setFixedHeader(true);
				break;
			case LAYER:
				mHeaderItem = (BaseHeaderItem) LayoutInflater.from(mContext).inflate(R.layout.view_header_item_layer, null);
				addView(mHeaderItem, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				setFixedHeader(true);
				break;
			case SEARCH:
				mHeaderItem = (BaseHeaderItem) LayoutInflater.from(mContext).inflate(R.layout.view_header_item_search, null);
				addView(mHeaderItem, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				setFixedHeader(true);
				break;
			case SEARCH_RESULT:
				mHeaderItem = (BaseHeaderItem) LayoutInflater.from(mContext).inflate(R.layout.view_header_item_search_result, null);
				addView(mHeaderItem, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				setFixedHeader(false);
				break;
			case MYZONE:
				mHeaderItem = (BaseHeaderItem) LayoutInflater.from(mContext).inflate(R.layout.view_header_item_myzone, null);
				addView(mHeaderItem, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				setFixedHeader(false);
				break;
			case HOME:
				// This layout's root must be a HomeHeaderItem.
				mHeaderItem = (HomeHeaderItem) LayoutInflater.from(mContext).inflate(R.layout.view_header_item_home, null);
				addView(mHeaderItem, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
				setFixedHeader(false);
				break;
			default:
				break;
		}

		// Runs even when no listener was set, giving the new item null.
		setOnHeaderItemClickListener(mOnHeaderItemListener);
	}

	public TypeHeader getHeaderType() {
		return mTypeHeader;
	}

	public void setEnableBackButton(boolean enable) {

		if (mHeaderItem != null) {
			mHeaderItem.setEnableBackButton(enable);
		}
	}

	@Override
	public void setSelected(boolean selected) {

		if (mHeaderItem != null) {
			mHeaderItem.setSelected(selected);
		}
	}

	@Override
	public void setEnabled (boolean enabled) {
		// The bar's own state drives the dark overlay in BaseHeaderView.dispatchDraw; the item's
		// state gates its sendHeaderEvent.
		super.setEnabled(enabled);
		if (mHeaderItem != null) {
			mHeaderItem.setEnabled(enabled);
		}
	}

	public void setTitle(String str) {
		mHeaderItem.setTitle(str);
	}


	/** cart */
	public void setCartCount(String cartCount) {
		if (mHeaderItem != null) {
			mHeaderItem.setCartCount(cartCount);
		}
	}

	/** push */
	public void setNotiCount(String cartCount) {
		if (mHeaderItem != null) {
			mHeaderItem.setNotiCount(cartCount);
		}
	}

	/**
	 * Lets the current item refresh locale-dependent text, such as the search hint in
	 * HomeHeaderItem.
	 */
	public void onLocaleChanged() {
		if (mHeaderItem != null) {
			mHeaderItem.onLocaleChanged();
		}
	}
}
