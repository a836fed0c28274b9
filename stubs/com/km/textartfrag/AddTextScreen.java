/*
 * Stand-in for the maker's text screen library (com.km.textartfrag), which can't be had here.
 * The user types a text; Done renders it onto a transparent PNG in the cache folder and returns
 * the file's path as the extra "textimgurl".
 */
package com.km.textartfrag;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class AddTextScreen extends Activity {

    private EditText editText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        int pad = Math.round(12 * getResources().getDisplayMetrics().density);

        LinearLayout bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setPadding(pad, pad, pad, pad);
        bar.setBackgroundColor(intent.getIntExtra(AddTextConstants.EXTRA_PRIMARY_COLOR, Color.DKGRAY));
        TextView title = new TextView(this);
        title.setText("Add Text");
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        title.setTextColor(intent.getIntExtra(AddTextConstants.TITLE_COLOR, Color.WHITE));
        bar.addView(title, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        TextView done = new TextView(this);
        done.setText("Done");
        done.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        done.setTextColor(intent.getIntExtra(AddTextConstants.BUTTON_TEXT_COLOR, Color.WHITE));
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDone();
            }
        });
        bar.addView(done);

        this.editText = new EditText(this);
        this.editText.setId(View.generateViewId());
        this.editText.setHint("Write something");
        this.editText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        this.editText.setTextColor(intent.getIntExtra(AddTextConstants.TAB_TEXT_COLOR, Color.WHITE));
        this.editText.setHintTextColor(Color.GRAY);
        this.editText.setBackgroundColor(intent.getIntExtra(AddTextConstants.PANEL_COLOR, Color.BLACK));
        this.editText.setPadding(pad, pad, pad, pad);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(intent.getIntExtra(AddTextConstants.BACKGROUND_COLOR, Color.BLACK));
        root.addView(bar);
        root.addView(this.editText);
        setContentView(root);
    }

    /**
     * Renders the text, line by line, in the typed text's colour onto a transparent bitmap just
     * big enough.
     */
    private void onDone() {
        String text = this.editText.getText().toString().trim();
        if (text.isEmpty()) {
            Toast.makeText(this, "Write something", Toast.LENGTH_SHORT).show();
            return;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(this.editText.getCurrentTextColor());
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 48,
                getResources().getDisplayMetrics()));
        String[] lines = text.split("\n");
        float width = 1;
        for (String line : lines) {
            width = Math.max(width, paint.measureText(line));
        }
        Paint.FontMetrics metrics = paint.getFontMetrics();
        float lineHeight = metrics.descent - metrics.ascent;
        Bitmap bitmap = Bitmap.createBitmap((int) Math.ceil(width),
                (int) Math.ceil(lineHeight * lines.length), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (int i = 0; i < lines.length; i++) {
            canvas.drawText(lines[i], 0, i * lineHeight - metrics.ascent, paint);
        }
        try {
            File file = File.createTempFile("text", ".png", getCacheDir());
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            setResult(RESULT_OK, new Intent().putExtra("textimgurl", file.getAbsolutePath()));
            finish();
        } catch (IOException e) {
            Toast.makeText(this, "Could not save the text", Toast.LENGTH_SHORT).show();
        }
    }
}
