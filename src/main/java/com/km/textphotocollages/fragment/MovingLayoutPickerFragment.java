/*
 * Presents the moving layouts for the slot count passed to newInstance as a horizontal row of
 * thumbnails, and reports taps and the OK button to the host activity through
 * MovingLayoutPickerListener. Data flows from the static count through
 * LayoutResources.getMovingLayouts into inflated thumbnail views, whose ids hold their array
 * positions. A tap stores that position in selectedLayout, and OK sends it on. The host activity
 * is captured in onAttach, which runs before onCreateView and therefore before the inflation that
 * needs its context.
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

/**
 * Works like LayoutPickerFragment but lists the ten moving layouts for one slot count, with no
 * style. Cancel is reported through onLayoutCancelled.
 */
public class MovingLayoutPickerFragment extends Fragment {

    /**
     * Static and written by newInstance, so all instances share one count, and a later call
     * affects any fragment that rebuilds its view.
     */
    private static int count = 0;
    private Context context;
    private View rootView;

    private MovingLayoutPickerListener listener;
    private HorizontalScrollView scrollView;
    private LinearLayout layoutContainer;
    private TextView okButton, cancelButton;
    private ImageView previousButton, nextButton;

    /**
     * Position of the last tapped thumbnail. It is 0 until a tap, so OK with no tap picks the
     * first moving layout.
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
                // pageScroll moves the row by one visible page in the given direction.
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

        // count must be 3, 4 or 5, for which getMovingLayouts returns ten ids; other counts give
        // null. The lookup is repeated on each pass and for each image, but it always returns the
        // same static array.
        for (int i = 0; i < LayoutResources.getMovingLayouts(count).length; i++) {
            RelativeLayout categoryRelative = (RelativeLayout) inflater.inflate(R.layout.layout_layout_category, null);
            // The index is stored as the view id so the shared click handler can recover it. For
            // example, the fifth thumbnail reports 4.
            categoryRelative.setId(i);
            categoryRelative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectedLayout = view.getId();
                    listener.onLayoutSelected(selectedLayout);
                }
            });
            ImageView imageView = (ImageView) categoryRelative.findViewById(R.id.imageView);
            imageView.setImageResource(LayoutResources.getMovingLayouts(count)[i]);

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
        // Listener and context are set together, and only when the activity implements
        // MovingLayoutPickerListener. populateLayouts needs the context.
        if (activity instanceof MovingLayoutPickerListener) {
            listener = (MovingLayoutPickerListener) activity;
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

    public interface MovingLayoutPickerListener {
        void onLayoutSelected(int layoutId);
        void onLayoutConfirmed(int layoutId);
        void onLayoutCancelled();
    }

    /**
     * Must run before the fragment is added, because it sets the static count the view is built
     * from.
     */
    public static MovingLayoutPickerFragment newInstance(int count) {
        MovingLayoutPickerFragment.count = count;
        MovingLayoutPickerFragment fragment = new MovingLayoutPickerFragment();
        return fragment;
    }
}
