package com.km.textphotocollages.freecollage.model.touch;

/**
 * Where on the free-form collage a tap happened.
 */
public class TouchInfo {
    public final float x;
    public final float y;

    public TouchInfo(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
