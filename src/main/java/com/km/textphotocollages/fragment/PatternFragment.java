/*
 * Builds a strip of texture tiles from ResourceCatalog.textureIds and forwards tile taps and the
 * OK and Cancel buttons to the host activity through PatternListener. onAttach must run before
 * onCreateView, because it supplies both the listener and the context that populateTextures uses
 * to get its inflater. selectedTexture is the only state shared between the tile taps and the OK
 * button.
 */
package com.km.textphotocollages.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.km.textphotocollages.R;
import com.km.textphotocollages.data.ResourceCatalog;

/**
 * Lists the textures of ResourceCatalog.textureIds. A tap previews a texture, OK confirms the
 * last one tapped and Cancel closes; the arrow buttons page the strip.
 */
public class PatternFragment extends Fragment {

    /**
     * Used only to get the LayoutInflater for the texture tiles.
     */
    private Context context;
    private View rootView;

    private PatternListener listener;
    private HorizontalScrollView scrollView;
    private LinearLayout layoutContainer;

    /**
     * The drawable id of the last tapped texture. It is 0 until a tile is tapped each time the
     * panel opens, and OK with 0 keeps the host's current texture.
     */
    private int selectedTexture;

    /**
     * Needs rootView already inflated, so onCreateView calls it only after inflating. It wires the
     * four buttons, then fills the strip.
     */
    private void initViews() {
        scrollView = (HorizontalScrollView) rootView.findViewById(R.id.horizontalScrollView_color);
        layoutContainer = (LinearLayout) rootView.findViewById(R.id.containerLayouts);

        rootView.findViewById(R.id.textViewOk).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onTextureConfirmed(selectedTexture);
            }
        });

        rootView.findViewById(R.id.textViewCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onCancel();
            }
        });

        rootView.findViewById(R.id.imageViewPrevious).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // pageScroll moves the strip by one visible width in that direction, not by a
                // single tile.
                scrollView.pageScroll(View.FOCUS_LEFT);
            }
        });

        rootView.findViewById(R.id.imageViewNext).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                scrollView.pageScroll(View.FOCUS_RIGHT);
            }
        });

        populateTextures();
    }

    /**
     * Adds one tile per id in array order. Each click listener captures its own final textureId,
     * so a tap reports the id of the tile that was touched.
     */
    private void populateTextures() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        for (final int textureId : ResourceCatalog.textureIds) {
            // Inflating with a null parent drops the root layout params of the tile layout, so the
            // container's default params apply when the tile is added.
            RelativeLayout categoryRelative = (RelativeLayout) inflater.inflate(R.layout.layout_layout_category, null);
            categoryRelative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The id is stored before the host is told, so a later OK confirms this tile.
                    // Tapping another tile overwrites it.
                    selectedTexture = textureId;
                    listener.onTextureSelected(textureId);
                }
            });
            ImageView imageView = (ImageView) categoryRelative.findViewById(R.id.imageView);
            imageView.setImageResource(textureId);

            layoutContainer.addView(categoryRelative);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_layout, container, false);
        selectedTexture = 0;

        initViews();
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Listener and context are set only when the host implements PatternListener.
        // populateTextures needs context during onCreateView.
        if (activity instanceof PatternListener) {
            listener = (PatternListener) activity;
            // The activity's base context; only its inflater service is used.
            context = activity.getBaseContext();
        }
    }

    public interface PatternListener {
        void onTextureSelected(int textureId);
        void onTextureConfirmed(int textureId);
        void onCancel();
    }
}
