/*
 * Callback for header taps, search text changes and search submissions.
 */
package com.zalnelor.mall.view.header.listener;

/**
 * Click Interface
 *
 */
public interface OnHeaderItemListener {

    public void onClick(int buttonId, String linkUrl);
    public void onChangedSearchText(String keyword);
    public void onSearch(String keyword);
}
