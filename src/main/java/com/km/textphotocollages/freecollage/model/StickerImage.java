package com.km.textphotocollages.freecollage.model;

import android.content.res.Resources;
import android.graphics.Bitmap;

import com.km.textphotocollages.view.BitmapSticker;

/**
 * An item of the free-form collage: a sticker or rendered text unless marked otherwise.
 */
public class StickerImage extends BitmapSticker {
    private boolean sticker = true;

    public StickerImage(Bitmap bitmap, Resources resources) {
        super(bitmap, resources);
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public boolean isSticker() {
        return sticker;
    }

    public void setSticker(boolean sticker) {
        this.sticker = sticker;
    }
}
