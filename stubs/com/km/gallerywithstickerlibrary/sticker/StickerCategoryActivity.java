/*
 * Stand-in for the maker's sticker picker (com.km.gallerywithstickerlibrary), which can't be had
 * here. It shows the images in the app's assets folder "stickers" as tiles; a tap toggles a
 * tile's selection, and Done returns the picked ones as "assets://stickers/<name>" image URIs in
 * the extra "StickerpathList".
 */
package com.km.gallerywithstickerlibrary.sticker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class StickerCategoryActivity extends Activity {

    private static final int SELECTED_COLOR = 0xFF33B5E5;

    private final ArrayList<String> picked = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        float density = getResources().getDisplayMetrics().density;
        int pad = Math.round(8 * density);

        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setPadding(pad, pad, pad, pad);
        if (intent.getIntExtra("top_bar", 0) > 0) {
            bar.setBackgroundResource(intent.getIntExtra("top_bar", 0));
        }
        View back = barButton(intent.getIntExtra("back_button", 0), "Back");
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        bar.addView(back);
        bar.addView(new View(this), new LinearLayout.LayoutParams(0, 0, 1));
        View done = barButton(intent.getIntExtra("done_button", 0), "Done");
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK, new Intent().putStringArrayListExtra("StickerpathList", picked));
                finish();
            }
        });
        bar.addView(done);

        int tileSize = Math.round(80 * density);
        GridLayout grid = new GridLayout(this);
        grid.setColumnCount(Math.max(1, getResources().getDisplayMetrics().widthPixels / tileSize));
        try {
            for (String name : getAssets().list("stickers")) {
                Bitmap bitmap;
                try (InputStream in = getAssets().open("stickers/" + name)) {
                    bitmap = BitmapFactory.decodeStream(in);
                }
                if (bitmap == null) {
                    continue;
                }
                final String uri = "assets://stickers/" + name;
                ImageView tile = new ImageView(this);
                tile.setImageBitmap(bitmap);
                tile.setContentDescription(name);
                tile.setScaleType(ImageView.ScaleType.FIT_CENTER);
                tile.setPadding(pad, pad, pad, pad);
                tile.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        boolean select = !picked.remove(uri);
                        if (select) {
                            picked.add(uri);
                        }
                        v.setBackgroundColor(select ? SELECTED_COLOR : Color.TRANSPARENT);
                    }
                });
                grid.addView(tile, tileSize, tileSize);
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read the stickers in the assets", e);
        }
        ScrollView scroll = new ScrollView(this);
        scroll.addView(grid);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(bar);
        root.addView(scroll);
        setContentView(root);
    }

    /** The drawable as an image when one is given, else the word. */
    private View barButton(int drawable, String word) {
        if (drawable > 0) {
            ImageView image = new ImageView(this);
            image.setImageResource(drawable);
            image.setContentDescription(word);
            return image;
        }
        TextView text = new TextView(this);
        text.setText(word);
        text.setTextSize(18);
        return text;
    }
}
