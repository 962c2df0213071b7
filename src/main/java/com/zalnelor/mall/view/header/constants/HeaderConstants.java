/*
 * Integer IDs passed as buttonId to OnHeaderItemListener.onClick so the receiver can tell which
 * header control fired.
 */
package com.zalnelor.mall.view.header.constants;

public class HeaderConstants {

    /**
     * Values run from 1011 to 1026 with no gaps or repeats, so each ID is unique.
     */
    public static final int HEADER_ID_MENU = 1011;
    public static final int HEADER_ID_BACK = 1012;
    public static final int HEADER_ID_SEARCH = 1013;
    public static final int HEADER_ID_CART = 1014;
    public static final int HEADER_ID_LOGO = 1015;
    public static final int HEADER_ID_MORE = 1016;

    /**
     * Sent by HeaderMoreView; MORE_ELSE is reported when its background layout is tapped.
     */
    public static final int HEADER_ID_MORE_HOME = 1017;
    public static final int HEADER_ID_MORE_CATEGORY = 1018;
    public static final int HEADER_ID_MORE_ORDER_TRACKING = 1019;
    public static final int HEADER_ID_MORE_MYZONE = 1020;
    public static final int HEADER_ID_MORE_CART = 1021;
    public static final int HEADER_ID_MORE_ELSE = 1022;
    public static final int HEADER_ID_CLOSE = 1023;

    public static final int HEADER_ID_TITLE = 1024;
    public static final int HEADER_ID_NOTI = 1025;
    public static final int HEADER_ID_SETTING = 1026;

}
