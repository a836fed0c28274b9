/*
 * Stand-in for one of the GPU image renderer's filters, which can't be had here: it only keeps its
 * strength, since no GPU applies it.
 */
package com.km.gpuimage;

public class GPUImageFilter {
    final float strength;

    public GPUImageFilter(float strength) {
        this.strength = strength;
    }
}
