/*
 * Stand-in for the maker's sticker picker (com.km.gallerywithstickerlibrary), which can't be had
 * here. It shows the images in the app's assets folder "stickers" as tiles; a tap toggles a
 * tile's selection, and Done returns the picked ones as "assets://stickers/<name>" image URIs in
 * the extra "StickerpathList".
 */
package com.km.gallerywithstickerlibrary.sticker;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.km.gallerywithstickerlibrary.GridPickerActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class StickerCategoryActivity extends GridPickerActivity {

    private static final String ASSETS = "assets://";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        List<String> stickers = new ArrayList<>();
        try {
            for (String name : getAssets().list("stickers")) {
                stickers.add(ASSETS + "stickers/" + name);
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read the stickers in the assets", e);
        }
        showPicker(stickers, null, intent.getIntExtra("top_bar", 0), intent.getIntExtra("back_button", 0), intent.getIntExtra("done_button", 0), false);
    }

    @Override
    protected Bitmap thumbnail(String item, int size) {
        try (InputStream in = getAssets().open(item.substring(ASSETS.length()))) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    protected void onDone() {
        setResult(RESULT_OK, new Intent().putStringArrayListExtra("StickerpathList", picked));
        finish();
    }
}
