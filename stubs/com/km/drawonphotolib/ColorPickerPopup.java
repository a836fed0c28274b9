/*
 * Stand-in for the maker's drawing library (com.km.drawonphotolib), which can't be had here.
 * A colour popup: a row of colour swatches and a Cancel control, which the host adds to its own
 * layout. A pick reports the colour, hands a new pen in that colour to the ScaleListener and
 * closes the popup.
 */
package com.km.drawonphotolib;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.km.drawonphotolib.brushstyles.BrushStyles;
import com.km.drawonphotolib.brushstyles.ScaleListener;
import com.km.drawonphotolib.drawing.PenDrawingObject;
import com.km.drawonphotolib.settings.BrushSettings;

public class ColorPickerPopup {

    private static final int[] COLORS = {Color.BLACK, Color.WHITE, Color.RED, 0xFFFF9800,
            Color.YELLOW, Color.GREEN, Color.BLUE, 0xFF9C27B0};

    private final LinearLayout view;
    private boolean showing;

    /**
     * @param color          the current colour; its swatch, if any, is outlined.
     * @param showBrushSize  whether a brush size row is wanted; this stand-in has none.
     * @param settingsOrNull the last brush's size and hardness, or null for 15 and 15.
     */
    public ColorPickerPopup(Context context, int color, boolean showBrushSize,
                            final ColorPickerListener listener, final ScaleListener scaleListener,
                            final BrushSettings settingsOrNull) {
        int unit = Math.round(4 * context.getResources().getDisplayMetrics().density);
        this.view = new LinearLayout(context);
        this.view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        this.view.setGravity(Gravity.CENTER_VERTICAL);
        this.view.setBackgroundColor(0xCC000000);
        this.view.setPadding(unit, unit, unit, unit);
        for (final int swatchColor : COLORS) {
            View swatch = new View(context);
            GradientDrawable shape = new GradientDrawable();
            shape.setColor(swatchColor);
            shape.setStroke(unit / 2, swatchColor == color ? Color.CYAN : Color.GRAY);
            swatch.setBackground(shape);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, 8 * unit, 1);
            params.setMargins(unit / 2, 0, unit / 2, 0);
            swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onColorSelected(ColorPickerPopup.this, swatchColor);
                    PenDrawingObject pen = new PenDrawingObject();
                    pen.setColor(swatchColor);
                    pen.setAlpha(Color.alpha(swatchColor));
                    pen.setStrokeWidth(settingsOrNull != null ? settingsOrNull.getSize() : 15);
                    pen.setHardness(settingsOrNull != null ? settingsOrNull.getHardness() : 15);
                    pen.setBrushStyle(BrushStyles.DEFAULT_STYLE);
                    scaleListener.onDrawingObjectChanged(pen);
                    dismiss();
                }
            });
            this.view.addView(swatch, params);
        }
        TextView cancel = new TextView(context);
        cancel.setText("Cancel");
        cancel.setTextColor(Color.WHITE);
        cancel.setPadding(2 * unit, 0, unit, 0);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCancel(ColorPickerPopup.this);
                dismiss();
            }
        });
        this.view.addView(cancel);
    }

    public boolean isShowing() {
        return this.showing;
    }

    public View getView() {
        return this.view;
    }

    public void show() {
        this.view.setVisibility(View.VISIBLE);
        this.showing = true;
    }

    /** Hides the popup and takes it out of the host's layout. */
    public void dismiss() {
        this.view.setVisibility(View.GONE);
        if (this.view.getParent() instanceof ViewGroup) {
            ((ViewGroup) this.view.getParent()).removeView(this.view);
        }
        this.showing = false;
    }

    public interface ColorPickerListener {

        void onColorSelected(ColorPickerPopup popup, int color);

        void onCancel(ColorPickerPopup popup);
    }
}
