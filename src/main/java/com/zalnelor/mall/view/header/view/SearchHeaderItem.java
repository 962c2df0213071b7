/*
 * Search bar header with an editable keyword field, a clear button, a search button and an
 * optional close button. A query runs through the inherited onSearch, either from the keyboard's
 * search action or from the search button. A text watcher reports keyword edits through
 * onChangedSearchKeyword and toggles the clear button. Clear empties the field, which flows back
 * through the same watcher; close is the only control that emits a header event.
 */
package com.zalnelor.mall.view.header.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.cj.baseframeworks.constants.LocaleResource;
import com.zalnelor.mall.R;
import com.zalnelor.mall.view.header.constants.HeaderConstants;

public class SearchHeaderItem extends BaseHeaderItem {

	private EditText mEtSearch;
	private ImageButton mIbClear;

	public SearchHeaderItem(Context context) {
		super(context);
	}

	public SearchHeaderItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SearchHeaderItem(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		mIbClear = (ImageButton) findViewById(R.id.ib_clear);
		// The clear button starts hidden and is assigned before the text watcher is attached,
		// since afterTextChanged toggles it on every edit.
		mIbClear.setVisibility(View.GONE);
		mIbClear.setOnClickListener(this);
		mEtSearch = (EditText) findViewById(R.id.et_search);
		mEtSearch.setOnEditorActionListener(new EditText.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				String keyword;
				boolean handled = false;

				// Returning true only for the search action lets other editor actions fall through
				// to the default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					keyword = mEtSearch.getText().toString();
					onSearch(keyword);

					handled = true;
				}
				return handled;
			}
		});
		mEtSearch.setHint(LocaleResource.instance().getString("Search"));
		mEtSearch.addTextChangedListener(new TextWatcher() {
			private String prevKeyword = "";

			@Override
			public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {}

			@Override
			public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
				String keyword = charSequence.toString();

				// Edits that only change letter case are ignored: "shoe" to "Shoe" fires nothing,
				// while "sho" to "shoe" fires once.
				if (prevKeyword.equalsIgnoreCase(keyword) == false) {
					prevKeyword = keyword;

					onChangedSearchKeyword(keyword);
				}
			}

			@Override
			public void afterTextChanged(Editable editable) {
				int length = editable.length();

				if(length > 0) {
					mIbClear.setVisibility(View.VISIBLE);
				} else {
					mIbClear.setVisibility(View.GONE);
				}
			}
		});

		findViewById(R.id.ib_search).setOnClickListener(this);

		// findViewById returns null when the inflated layout has no close button, so the listener
		// is set only if that button exists.
		if (findViewById(R.id.ib_close) != null) {
			findViewById(R.id.ib_close).setOnClickListener(this);
		}
	}

	/**
	 * 상단 헤더뷰 전체 정보를 업데이트 한다.
	 */
	public void update() {
		super.update();
	}

	/**
	 * 헤더 키워드 값을 설정한다.
	 */
	public void setTitle(String title) {
		// Setting text programmatically also passes through the text watcher, so it can fire
		// onChangedSearchKeyword and show the clear button.
		mEtSearch.setText(title);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_clear:
			mEtSearch.setText("");
			break;

		case R.id.ib_close:
			sendHeaderEvent(HeaderConstants.HEADER_ID_CLOSE, "");
			break;

		case R.id.ib_search:
			String keyword = mEtSearch.getText().toString();
			onSearch(keyword);
			break;

			default:
				break;
		}
	}

	@Override
	public void onLocaleChanged() {
		mEtSearch.setHint(LocaleResource.instance().getString("Search"));
	}
}
