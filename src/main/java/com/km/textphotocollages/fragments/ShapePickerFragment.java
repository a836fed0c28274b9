/*
 * Inflates one tile per entry of ShapeConstants.shapeDrawables, in array order, and reports a
 * tapped tile's drawable id to the host through ShapeListener. The host must implement
 * ShapeListener, because onAttach stores the listener and the context together, and onCreateView
 * needs that context to get the tile inflater.
 */
package com.km.textphotocollages.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.km.textphotocollages.R;
import com.km.textphotocollages.shapecollage.utils.ShapeConstants;

/**
 * The shape panel: a row of the mosaic's shapes; a tap reports the shape's drawable id.
 */
public class ShapePickerFragment extends Fragment {

    private Context context;
    private ShapeListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_layout_alpha_shape, container, false);
        LinearLayout shapeContainer = (LinearLayout) rootView.findViewById(R.id.containerLayouts);
        // context is set only when the host implements ShapeListener, so any other host leaves it
        // null at this point.
        LayoutInflater tileInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for (final int shape : ShapeConstants.shapeDrawables) {
            // With a null parent, the tile's own root layout params are dropped and the
            // container's defaults apply.
            RelativeLayout tile = (RelativeLayout) tileInflater.inflate(R.layout.layout_layout_category, null);
            ((ImageView) tile.findViewById(R.id.imageView)).setImageResource(shape);
            tile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The value sent is the drawable resource id itself, not its index in
                    // shapeDrawables.
                    listener.onShapeChosen(shape);
                }
            });
            shapeContainer.addView(tile);
        }
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof ShapeListener) {
            listener = (ShapeListener) activity;
            context = activity.getBaseContext();
        }
    }

    public interface ShapeListener {
        void onShapeChosen(int drawableId);
    }
}
