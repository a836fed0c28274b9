/*
 * Stand-in for the maker's drawing library (com.km.drawonphotolib), which can't be had here.
 * The last brush's settings, handed to the colour popup so the next pen keeps its size and
 * hardness.
 */
package com.km.drawonphotolib.settings;

public class BrushSettings {

    private int color;
    private int alpha;
    private int size;
    private int hardness;
    private int opacity;

    public void setColor(int color) {
        this.color = color;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setHardness(int hardness) {
        this.hardness = hardness;
    }

    public void setOpacity(int opacity) {
        this.opacity = opacity;
    }

    public int getSize() {
        return this.size;
    }

    public int getHardness() {
        return this.hardness;
    }
}
