package com.km.textphotocollages.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The horizontal filter strip: one tile per filter, each showing the thumbnail with that filter
 * applied and the filter's name. A tap on tile k reports k to the listener.
 */
public class HomeFeatureLayout extends HorizontalScrollView {

    private final LinearLayout container;
    private FeatureLayoutListener listener;

    public HomeFeatureLayout(Context context) {
        this(context, null);
    }

    public HomeFeatureLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        addView(container);
    }

    public void setOnItemLockedListener(FeatureLayoutListener listener) {
        this.listener = listener;
    }

    /**
     * Replaces the tiles. preview must already hold thumb as its image; tile k shows it filtered
     * with types[k] over the overlay and is labelled names.get(k). Each tile is a fifth of the
     * screen width.
     */
    public void loadFilters(Context ctx, FilterPreview preview, Bitmap thumb, Bitmap overlay, ArrayList<String> names, Point screenSize, FilterCatalog.FilterType[] types) {
        container.removeAllViews();
        int tileWidth = screenSize.x / 5;
        for (int k = 0; k < types.length; k++) {
            final int index = k;
            LinearLayout tile = new LinearLayout(ctx);
            tile.setOrientation(LinearLayout.VERTICAL);
            tile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onFilterSelected(index);
                }
            });

            ImageView imageView = new ImageView(ctx);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setBackground(new BitmapDrawable(ctx.getResources(), overlay));
            imageView.setImageBitmap(preview.applyFilter(types[k], "0"));
            tile.addView(imageView, new LinearLayout.LayoutParams(tileWidth, tileWidth));

            TextView textView = new TextView(ctx);
            textView.setText(names.get(k));
            textView.setTextColor(Color.WHITE);
            textView.setGravity(Gravity.CENTER);
            textView.setSingleLine(true);
            tile.addView(textView, new LinearLayout.LayoutParams(tileWidth, LayoutParams.WRAP_CONTENT));

            container.addView(tile);
        }
    }

    public interface FeatureLayoutListener {
        void onFilterSelected(int index);
    }
}
