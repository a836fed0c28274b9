package com.km.textphotocollages.view.event;

/**
 * Where on the StickerView a tap or long press happened.
 */
public class StickerEventInfo {
    public final float x;
    public final float y;

    public StickerEventInfo(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
