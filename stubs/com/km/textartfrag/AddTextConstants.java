/*
 * Stand-in for the maker's text screen library (com.km.textartfrag), which can't be had here.
 * The intent extra keys AddTextScreen reads: seven int colours and two int drawable ids.
 */
package com.km.textartfrag;

public class AddTextConstants {

    public static final String EXTRA_PRIMARY_COLOR = "extra_primary_color";
    public static final String ICON_COLOR = "icon_color";
    public static final String TAB_TEXT_COLOR = "tab_text_color";
    public static final String TITLE_COLOR = "title_color";
    public static final String BUTTON_TEXT_COLOR = "button_text_color";
    public static final String BACKGROUND_COLOR = "background_color";
    public static final String PANEL_COLOR = "panel_color";
    public static final String EXTRA_PROGRESS_DRAWABLE = "extra_progress_drawable";
    public static final String EXTRA_THUMB_DRAWABLE = "extra_thumb_drawable";
}
