/*
 * Hosts three seek bars for path angle, padding and zoom. Each raw progress value is converted to
 * the unit its callback expects and forwarded to the host activity through AdjustListener. The
 * activity is captured in onAttach, which runs before onCreateView builds the bars, so callbacks
 * reach it from the first change onward.
 */
package com.km.textphotocollages.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.km.textphotocollages.R;

public class AdjustSeekBarFragment extends Fragment {

    private View rootView;

    private SeekBar pathAngleSeekBar;
    private SeekBar zoomSeekBar;
    private SeekBar paddingSeekBar;

    private AdjustListener listener;

    private int maxAngle = 90;
    private int minAngle = -90;
    private int angleStep = 1;

    private void initSeekBars() {
        pathAngleSeekBar = (SeekBar) rootView.findViewById(R.id.seekbar_adjust_pathangle);
        // Range is (90 - -90) / 1 = 180 steps. Setting progress to maxAngle, 90, lands on the
        // middle, which maps to 0 degrees. This runs before the listener is attached, so the
        // starting angle is not reported.
        pathAngleSeekBar.setMax((maxAngle - minAngle) / angleStep);
        pathAngleSeekBar.setProgress(maxAngle);

        pathAngleSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Maps progress back to degrees: 0 gives -90, 90 gives 0 and 180 gives 90.
                int angle = (minAngle + angleStep * progress);
                listener.onPathAngleChanged(angle);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        paddingSeekBar = (SeekBar) rootView.findViewById(R.id.seekbar_adjust_padding);
        paddingSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                listener.onPaddingChanged(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Set after the listener is attached, so if 10 differs from the layout's starting value,
        // the activity receives padding 10 at startup.
        paddingSeekBar.setProgress(10); // Default padding value

        zoomSeekBar = (SeekBar) rootView.findViewById(R.id.seekbar_adjust_zoom);
        zoomSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Centred on progress 50: 50 gives 1.0, 0 gives 0.5 and 45 gives 0.95. Dividing by
                // 100f keeps the fraction, which integer division would drop.
                float zoom = 1.0f + ((progress - 50) / 100f);

                listener.onZoomChanged(zoom);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Like the padding default, this value reaches the activity through onZoomChanged, here as
        // 0.95.
        zoomSeekBar.setProgress(45);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_seekbars, container, false);

        initSeekBars();
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must implement AdjustListener. Otherwise listener stays null, and the callbacks
        // above call it without a check.
        if (activity instanceof AdjustListener) {
            listener = (AdjustListener) activity;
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



    public interface AdjustListener {
        void onZoomChanged(float zoom);

        void onPathAngleChanged(int angle);

        void onPaddingChanged(int padding);
    }

}
