/*
 * Stand-in for the maker's drawing library (com.km.drawonphotolib), which can't be had here.
 * The colour popup hands each new pen to this listener.
 */
package com.km.drawonphotolib.brushstyles;

public interface ScaleListener {

    void onDrawingObjectChanged(Object drawingObject);
}
