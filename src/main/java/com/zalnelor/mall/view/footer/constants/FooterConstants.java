package com.zalnelor.mall.view.footer.constants;

/**
 * Footer IDs that FooterView passes to OnFooterItemClickListener.onClick to say which tab was
 * tapped.
 */
public class FooterConstants {

	public static final int FOOTER_ID_HOME = 1010;
	public static final int FOOTER_ID_MENU = 1011;
	public static final int FOOTER_ID_SEARCH = 1012;
	public static final int FOOTER_ID_WISH = 1013;
	public static final int FOOTER_ID_MYZONE = 1014;
}
