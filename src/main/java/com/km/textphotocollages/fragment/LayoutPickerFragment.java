/*
 * Shows a scrollable row of layout thumbnails for one slot count and style, and lets the user tap
 * one and then confirm or cancel. Each step is reported to the host activity through
 * LayoutPickerListener. newInstance stores count and style in static fields before the fragment is
 * created. onAttach keeps the activity as listener and context, and onCreateView then builds the
 * row from LayoutResources.getLayouts. The reported layout number is the thumbnail's position in
 * that array.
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
import android.widget.TextView;

import com.km.textphotocollages.R;
import com.km.textphotocollages.data.LayoutResources;

public class LayoutPickerFragment extends Fragment {

    /**
     * Static, so every instance shares it: a later newInstance call changes what an existing
     * fragment builds if its view is recreated.
     */
    private static int count = 0;
    private static int style;
    private Context context;
    private View rootView;

    private LayoutPickerListener listener;
    private HorizontalScrollView scrollView;
    private LinearLayout layoutContainer;
    private TextView okButton, cancelButton;
    private ImageView previousButton, nextButton;

    /**
     * Stays 0 until a thumbnail is tapped, so confirming without a tap reports the first layout.
     */
    private int selectedLayout = 0;

    private void initViews() {
        scrollView = (HorizontalScrollView) rootView.findViewById(R.id.horizontalScrollView_color);
        layoutContainer = (LinearLayout) rootView.findViewById(R.id.containerLayouts);

        okButton = (TextView) rootView.findViewById(R.id.textViewOk);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onLayoutConfirmed(selectedLayout);
            }
        });

        cancelButton = (TextView) rootView.findViewById(R.id.textViewCancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onLayoutCancelled();
            }
        });

        previousButton = (ImageView) rootView.findViewById(R.id.imageViewPrevious);
        previousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each arrow moves the row by one visible width, not by one thumbnail.
                scrollView.pageScroll(View.FOCUS_LEFT);
            }
        });

        nextButton = (ImageView) rootView.findViewById(R.id.imageViewNext);
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                scrollView.pageScroll(View.FOCUS_RIGHT);
            }
        });

        populateLayouts();
    }

    private void populateLayouts() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Requires count 3 to 5 and style 1 to 5, since getLayouts returns null otherwise. The
        // array is looked up again on each pass and for each image.
        for (int i = 0; i < LayoutResources.getLayouts(count, style).length; i++) {
            RelativeLayout categoryRelative = (RelativeLayout) inflater.inflate(R.layout.layout_layout_category, null);
            // The view id carries the thumbnail's index, which the click handler reads back
            // instead of capturing i. Example: tapping the third thumbnail gives id 2, which is
            // stored and sent as layout 2.
            categoryRelative.setId(i);
            categoryRelative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectedLayout = view.getId();
                    listener.onLayoutSelected(selectedLayout);
                }
            });
            ImageView imageView = (ImageView) categoryRelative.findViewById(R.id.imageView);
            imageView.setImageResource(LayoutResources.getLayouts(count, style)[i]);

            layoutContainer.addView(categoryRelative);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_layout, container, false);

        initViews();
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof LayoutPickerListener) {
            listener = (LayoutPickerListener) activity;
            // The base context is kept only for the inflater in populateLayouts. If the activity
            // does not implement LayoutPickerListener, both fields stay null.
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

    public interface LayoutPickerListener {
        void onLayoutSelected(int layoutId);
        void onLayoutConfirmed(int layoutId);
        void onLayoutCancelled();
    }

    /**
     * Sets the static count and style before constructing the fragment, so it must be called
     * before the fragment is shown.
     */
    public static LayoutPickerFragment newInstance(int count, int style) {
        LayoutPickerFragment.count = count;
        LayoutPickerFragment.style = style;
        LayoutPickerFragment fragment = new LayoutPickerFragment();
        return fragment;
    }
}
