/*
 * Part of the stand-in for the maker's photo pickers (com.km.gallerywithstickerlibrary), which
 * can't be had here: the keys of the pickers' extras.
 */
package com.km.gallerywithstickerlibrary.gallery;

public class GalleryExtras {
    /** String: the picker's title. */
    public static final String EXTRA_TITLE = "extra_title";
    /** int: the Done control's drawable. */
    public static final String EXTRA_DONE_ICON = "extra_done_icon";
    /** boolean: several photos may be picked; else a tap picks one. */
    public static final String EXTRA_MULTI_SELECTION = "extra_multi_selection";
    /** int: the fewest photos Done accepts. */
    public static final String EXTRA_MIN_COUNT = "extra_min_count";
    /** int: the most photos Done accepts. */
    public static final String EXTRA_MAX_COUNT = "extra_max_count";
}
