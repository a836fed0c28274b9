/*
 * Stand-in for the maker's drawing library (com.km.drawonphotolib), which can't be had here.
 * What a drawing tool tells about itself.
 */
package com.km.drawonphotolib.drawing;

public interface DrawingObject {

    int getColor();

    int getAlpha();

    float getSize();

    int getHardness();

    /** The alpha as a percentage, 0..100. */
    int getOpacity();
}
