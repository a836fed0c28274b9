package com.km.textphotocollages.freecollage.model;

import android.content.res.Resources;
import android.graphics.Bitmap;

/**
 * A photo of the free-form collage; marked as a collage photo, it is laid out by arrangeImages.
 */
public class CollageImage extends StickerImage {
    private String imagePath;
    private boolean collagePhoto;

    public CollageImage(Bitmap bitmap, Resources resources) {
        super(bitmap, resources);
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public boolean isCollagePhoto() {
        return collagePhoto;
    }

    public void setCollagePhoto(boolean collagePhoto) {
        this.collagePhoto = collagePhoto;
    }
}
