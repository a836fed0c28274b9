/*
 * Static catalogue of drawable resource ids for collage layout thumbnails, grouped by slot count
 * (three, four or five) and by five style sets, plus a separate set of moving layouts per slot
 * count. getLayouts picks a style set first and then the slot count, while getMovingLayouts picks
 * by slot count alone. The picker fragments show each array in order and report the position the
 * user chose. An id's index in its array is therefore what the rest of the app receives as the
 * layout number, so reordering entries changes which layout a number means.
 */
package com.km.textphotocollages.data;

import com.km.textphotocollages.R;

public class LayoutResources {

    /**
     * Style set 1. Each row holds six thumbnails per slot count, except fiveSlotLayouts5, which
     * holds five.
     */
    public static final int[] threeSlotLayouts1 = { R.drawable.layout_3_1, R.drawable.layout_3_2, R.drawable.layout_3_3, R.drawable.layout_3_4, R.drawable.layout_3_5, R.drawable.layout_3_6 };
    public static final int[] fourSlotLayouts1 = { R.drawable.layout_4_1,R.drawable.layout_4_2, R.drawable.layout_4_3, R.drawable.layout_4_4, R.drawable.layout_4_5, R.drawable.layout_4_6 };
    public static final int[] fiveSlotLayouts1 = { R.drawable.layout_5_1,R.drawable.layout_5_2, R.drawable.layout_5_3, R.drawable.layout_5_4, R.drawable.layout_5_5, R.drawable.layout_5_6 };

    public static final int[] threeSlotLayouts2 = { R.drawable.layout_2_3_1, R.drawable.layout_2_3_2, R.drawable.layout_2_3_3, R.drawable.layout_2_3_4, R.drawable.layout_2_3_5, R.drawable.layout_2_3_6 };
    public static final int[] fourSlotLayouts2 = { R.drawable.layout_2_4_1,R.drawable.layout_2_4_2, R.drawable.layout_2_4_3, R.drawable.layout_2_4_4, R.drawable.layout_2_4_5, R.drawable.layout_2_4_6 };
    public static final int[] fiveSlotLayouts2 = { R.drawable.layout_2_5_1,R.drawable.layout_2_5_2, R.drawable.layout_2_5_3, R.drawable.layout_2_5_4, R.drawable.layout_2_5_5, R.drawable.layout_2_5_6 };

    public static final int[] threeSlotLayouts3 = { R.drawable.layout_3_3_1, R.drawable.layout_3_3_2, R.drawable.layout_3_3_3, R.drawable.layout_3_3_4, R.drawable.layout_3_3_5, R.drawable.layout_3_3_6 };
    public static final int[] fourSlotLayouts3 = { R.drawable.layout_3_4_1, R.drawable.layout_3_4_2, R.drawable.layout_3_4_3, R.drawable.layout_3_4_4, R.drawable.layout_3_4_5, R.drawable.layout_3_4_6 };
    public static final int[] fiveSlotLayouts3 = { R.drawable.layout_3_5_1, R.drawable.layout_3_5_2, R.drawable.layout_3_5_3, R.drawable.layout_3_5_4, R.drawable.layout_3_5_5, R.drawable.layout_3_5_6 };

    public static final int[] threeSlotLayouts4 = { R.drawable.layout_4_3_1, R.drawable.layout_4_3_2, R.drawable.layout_4_3_3, R.drawable.layout_4_3_4, R.drawable.layout_4_3_5, R.drawable.layout_4_3_6 };
    public static final int[] fourSlotLayouts4 = { R.drawable.layout_4_4_1, R.drawable.layout_4_4_2, R.drawable.layout_4_4_3, R.drawable.layout_4_4_4, R.drawable.layout_4_4_5, R.drawable.layout_4_4_6 };
    public static final int[] fiveSlotLayouts4 = { R.drawable.layout_4_5_1, R.drawable.layout_4_5_2, R.drawable.layout_4_5_3, R.drawable.layout_4_5_4, R.drawable.layout_4_5_5, R.drawable.layout_4_5_6 };

    public static final int[] threeSlotLayouts5 = { R.drawable.layout_5_3_1, R.drawable.layout_5_3_2, R.drawable.layout_5_3_3, R.drawable.layout_5_3_4, R.drawable.layout_5_3_5, R.drawable.layout_5_3_6 };
    public static final int[] fourSlotLayouts5 = { R.drawable.layout_5_4_1, R.drawable.layout_5_4_2, R.drawable.layout_5_4_3, R.drawable.layout_5_4_4, R.drawable.layout_5_4_5, R.drawable.layout_5_4_6 };
    /**
     * Only five entries, so position 5 is out of bounds here although it is valid in every other
     * style set.
     */
    public static final int[] fiveSlotLayouts5 = { R.drawable.layout_5_5_1, R.drawable.layout_5_5_2, R.drawable.layout_5_5_3, R.drawable.layout_5_5_4, R.drawable.layout_5_5_5 };

    /**
     * Moving layouts hold ten entries per slot count and do not depend on a style.
     */
    public static final int[] threeSlotMovingLayouts = { R.drawable.layout_3_1_moving, R.drawable.layout_3_2_moving, R.drawable.layout_3_3_moving,
                                                     R.drawable.layout_3_4_moving, R.drawable.layout_3_5_moving, R.drawable.layout_3_6_moving,
                                                     R.drawable.layout_3_7_moving, R.drawable.layout_3_8_moving, R.drawable.layout_3_9_moving,
                                                     R.drawable.layout_3_10_moving };

    public static final int[] fourSlotMovingLayouts = { R.drawable.layout_4_1_moving, R.drawable.layout_4_2_moving, R.drawable.layout_4_3_moving,
                                                        R.drawable.layout_4_4_moving, R.drawable.layout_4_5_moving, R.drawable.layout_4_6_moving,
                                                        R.drawable.layout_4_7_moving, R.drawable.layout_4_8_moving, R.drawable.layout_4_9_moving,
                                                        R.drawable.layout_4_10_moving };

    public static final int[] fiveSlotMovingLayouts = { R.drawable.layout_5_1_moving, R.drawable.layout_5_2_moving, R.drawable.layout_5_3_moving,
                                                        R.drawable.layout_5_4_moving, R.drawable.layout_5_5_moving, R.drawable.layout_5_6_moving,
                                                        R.drawable.layout_5_7_moving, R.drawable.layout_5_8_moving, R.drawable.layout_5_9_moving,
                                                        R.drawable.layout_5_10_moving };
    /**
     * Maps a slot count of 3, 4 or 5 to its moving-layout array. Any other count matches no case
     * and returns null. The shared static array itself is returned, so writing into it changes
     * what every later caller sees.
     */
    public static int[] getMovingLayouts(int count) {
        int[] movingLayouts = null;

        switch (count) {
            case 3:
                movingLayouts = threeSlotMovingLayouts;
                break;
            case 4:
                movingLayouts = fourSlotMovingLayouts;
                break;
            case 5:
                movingLayouts = fiveSlotMovingLayouts;
                break;
        }
        return movingLayouts;
    }
    
    /**
     * Looks up the thumbnail array for a style set (layoutTypeIndex 1 to 5) and a slot count (3 to
     * 5), choosing the style in the outer switch. Example: getLayouts(4, 2) enters case 2, then
     * case 4, and returns fourSlotLayouts2. A style or count outside those ranges leaves layouts
     * null, and the null is returned as is. The picker fragments read its length straight away, so
     * they need values inside the ranges.
     */
    public static int[] getLayouts(int count, int layoutTypeIndex) {
        int[] layouts = null;
        
        // Style is 1-based: 0 has no case and yields null.
        switch (layoutTypeIndex) {
            case 1:
                switch (count) {
                    case 3:
                        layouts = threeSlotLayouts1;
                        break;
                    case 4:
                        layouts = fourSlotLayouts1;
                        break;
                    case 5:
                        layouts = fiveSlotLayouts1;
                        break;
                }
                // Each outer case needs its own break. Without it, control would fall into the
                // next style's inner switch and overwrite layouts with that style's array.
                break;
            case 2:
                switch (count) {
                    case 3:
                        layouts = threeSlotLayouts2;
                        break;
                    case 4:
                        layouts = fourSlotLayouts2;
                        break;
                    case 5:
                        layouts = fiveSlotLayouts2;
                        break;
                }
                break;
            case 3:
                switch (count) {
                    case 3:
                        layouts = threeSlotLayouts3;
                        break;
                    case 4:
                        layouts = fourSlotLayouts3;
                        break;
                    case 5:
                        layouts = fiveSlotLayouts3;
                        break;
                }
                break;
            case 4:
                switch (count) {
                    case 3:
                        layouts = threeSlotLayouts4;
                        break;
                    case 4:
                        layouts = fourSlotLayouts4;
                        break;
                    case 5:
                        layouts = fiveSlotLayouts4;
                        break;
                }
                break;
            case 5:
                switch (count) {
                    case 3:
                        layouts = threeSlotLayouts5;
                        break;
                    case 4:
                        layouts = fourSlotLayouts5;
                        break;
                    case 5:
                        layouts = fiveSlotLayouts5;
                        break;
                }
                break;
        }
        return layouts;
    }


}
