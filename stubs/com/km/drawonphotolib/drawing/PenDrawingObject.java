/*
 * Stand-in for the maker's drawing library (com.km.drawonphotolib), which can't be had here.
 * A pen: colour, alpha, stroke width, hardness and style.
 */
package com.km.drawonphotolib.drawing;

public class PenDrawingObject implements DrawingObject {

    private int color;
    private int alpha;
    private float strokeWidth;
    private float hardness;
    private int brushStyle;

    public void setColor(int color) {
        this.color = color;
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    public void setHardness(float hardness) {
        this.hardness = hardness;
    }

    public void setBrushStyle(int brushStyle) {
        this.brushStyle = brushStyle;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    @Override
    public int getColor() {
        return this.color;
    }

    @Override
    public int getAlpha() {
        return this.alpha;
    }

    @Override
    public float getSize() {
        return this.strokeWidth;
    }

    @Override
    public int getHardness() {
        return Math.round(this.hardness);
    }

    @Override
    public int getOpacity() {
        return Math.round(this.alpha * 100 / 255f);
    }
}
