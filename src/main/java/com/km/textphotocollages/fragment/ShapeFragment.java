/*
 * Shows every shape drawable from ShapeConstants as a tappable thumbnail and reports a tap
 * straight to the host activity through OnShapeSelectedListener, with no confirm step. Unlike the
 * layout pickers, it reports the shape's drawable resource id rather than its position.
 */
package com.km.textphotocollages.fragment;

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

public class ShapeFragment extends Fragment {

    private Context context;

    private View rootView;
    private OnShapeSelectedListener listener;

    private LinearLayout shapeContainer;

    /**
     * Holds the resource id of the last tapped shape, not an index. It is 0 before any tap.
     */
    private int selectedShape = 0;


    private void initViews() {
        rootView.findViewById(R.id.horizontalScrollView_color);
        shapeContainer = (LinearLayout) rootView.findViewById(R.id.containerLayouts);


        populateShapes();
    }

    private void populateShapes() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        for (int i = 0; i < ShapeConstants.shapeDrawables.length; i++) {
            RelativeLayout categoryRelative = (RelativeLayout) inflater.inflate(R.layout.layout_layout_category, null);
            // The index is stored as the view id so the click handler can look the drawable up
            // again. A tap on the first thumbnail reports shapeDrawables[0].
            categoryRelative.setId(i);
            ImageView imageView = (ImageView) categoryRelative.findViewById(R.id.imageView);
            imageView.setImageResource(ShapeConstants.shapeDrawables[i]);

            categoryRelative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Converts the stored index back to its drawable id, which is what
                    // onShapeSelected receives.
                    selectedShape = ShapeConstants.shapeDrawables[view.getId()];
                    listener.onShapeSelected(selectedShape);
                }
            });
            shapeContainer.addView(categoryRelative);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_layout_alpha_shape, container, false);

        initViews();
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Listener and context come only from an activity implementing OnShapeSelectedListener.
        // populateShapes relies on the context during onCreateView, which runs after onAttach.
        if (activity instanceof OnShapeSelectedListener) {
            listener = (OnShapeSelectedListener) activity;
            context = activity.getBaseContext();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public interface OnShapeSelectedListener {
        void onShapeSelected(int shapeID);
    }
}
