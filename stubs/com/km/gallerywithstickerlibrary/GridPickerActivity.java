/*
 * Part of the stand-in for the maker's picker library (com.km.gallerywithstickerlibrary), which
 * can't be had here: the screen its pickers share, a bar with back, title and Done over a grid of
 * image tiles; a tap toggles a tile's selection, or picks it at once in single selection.
 */
package com.km.gallerywithstickerlibrary;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public abstract class GridPickerActivity extends Activity {

    private static final int SELECTED_COLOR = 0xFF33B5E5;

    protected final ArrayList<String> picked = new ArrayList<>();

    /** Each item's thumbnail, or null to leave the item out. */
    protected abstract Bitmap thumbnail(String item, int size);

    /** Done, or a tap in single selection. */
    protected abstract void onDone();

    /**
     * Shows the items; drawables that are 0 give words instead, and a null title none.
     */
    protected void showPicker(List<String> items, String title, int topBar, int backIcon, int doneIcon, final boolean singleSelection) {
        float density = getResources().getDisplayMetrics().density;
        int pad = Math.round(8 * density);

        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setPadding(pad, pad, pad, pad);
        if (topBar > 0) {
            bar.setBackgroundResource(topBar);
        }
        View back = barButton(backIcon, "Back");
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        bar.addView(back);
        TextView titleView = new TextView(this);
        titleView.setText(title);
        titleView.setPadding(pad, 0, pad, 0);
        bar.addView(titleView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        View done = barButton(doneIcon, "Done");
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDone();
            }
        });
        bar.addView(done);

        int tileSize = Math.round(80 * density);
        GridLayout grid = new GridLayout(this);
        grid.setColumnCount(Math.max(1, getResources().getDisplayMetrics().widthPixels / tileSize));
        for (final String item : items) {
            Bitmap bitmap = thumbnail(item, tileSize);
            if (bitmap == null) {
                continue;
            }
            ImageView tile = new ImageView(this);
            tile.setImageBitmap(bitmap);
            tile.setContentDescription(new File(item).getName());
            tile.setScaleType(ImageView.ScaleType.CENTER_CROP);
            tile.setPadding(pad, pad, pad, pad);
            tile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean select = !picked.remove(item);
                    if (select) {
                        picked.add(item);
                    }
                    v.setBackgroundColor(select ? SELECTED_COLOR : Color.TRANSPARENT);
                    if (singleSelection) {
                        onDone();
                    }
                }
            });
            grid.addView(tile, tileSize, tileSize);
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
