package com.km.textphotocollages.shapecollage.utils;

import com.km.textphotocollages.R;

/**
 * The shapes a mosaic can take: each drawable's opaque part is the outline the tiles fill.
 */
public class ShapeConstants {
    public static int[] shapeDrawables = {R.drawable.heart, R.drawable.shape_circle, R.drawable.shape_square, R.drawable.shape_diamond};
}
