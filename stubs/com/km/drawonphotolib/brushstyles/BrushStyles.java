/*
 * Stand-in for the maker's drawing library (com.km.drawonphotolib), which can't be had here.
 * The pen styles; only the plain solid pen is offered.
 */
package com.km.drawonphotolib.brushstyles;

public class BrushStyles {

    public static final int DEFAULT_STYLE = 0;
}
