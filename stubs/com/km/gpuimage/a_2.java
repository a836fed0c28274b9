/*
 * Stand-in for the GPU image renderer's image, which can't be had here. With no GPU to run the
 * filter on, c() hands back the image it was given.
 */
package com.km.gpuimage;

import android.graphics.Bitmap;

public class a_2 {
    Bitmap image;
    com.km.gpuimage.d filter;
    d scaleType;

    /** The image with the filter applied: here, the image as it was given. */
    public Bitmap c() {
        return image;
    }

    /** How the image fills the view. */
    public enum d {
        CENTER_CROP
    }
}
