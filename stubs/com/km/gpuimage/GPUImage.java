/*
 * Stand-in for the GPU image renderer's image, which can't be had here. With no GPU to run the
 * filter on, getBitmapWithFilterApplied() hands back the image it was given.
 */
package com.km.gpuimage;

import android.graphics.Bitmap;

public class GPUImage {
    Bitmap image;
    GPUImageFilter filter;
    ScaleType scaleType;

    /** The image with the filter applied: here, the image as it was given. */
    public Bitmap getBitmapWithFilterApplied() {
        return image;
    }

    /** How the image fills the view. */
    public enum ScaleType {
        CENTER_CROP
    }
}
