package com.km.textphotocollages.view;

/**
 * One corner of a cell's outline, in view pixels once its layout has been scaled.
 */
public class ControlPoint {
    public float x;
    public float y;

    public ControlPoint(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
