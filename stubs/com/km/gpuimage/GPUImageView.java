/*
 * Stand-in for the GPU image renderer's view, which can't be had here. It renders nothing on a GPU:
 * it only keeps the image and filter it is given for getGPUImage().
 */
package com.km.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;

public class GPUImageView extends View {
    private final GPUImage gpuImage = new GPUImage();

    public GPUImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScaleType(GPUImage.ScaleType scaleType) {
        gpuImage.scaleType = scaleType;
    }

    public void setImage(Bitmap image) {
        gpuImage.image = image;
    }

    public void setFilter(GPUImageFilter filter) {
        gpuImage.filter = filter;
    }

    public GPUImage getGPUImage() {
        return gpuImage;
    }
}
