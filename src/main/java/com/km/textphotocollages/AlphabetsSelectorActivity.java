/*
 * Collects a word, opens the gallery for one photo and, once a photo comes back, starts
 * AlphabetPIPActivity with the trimmed word and the photo's path, then closes itself. The word is
 * read again from the field when the result arrives, not stored.
 */
package com.km.textphotocollages;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.km.gallerywithstickerlibrary.gallery.GalleryExtras;
import com.km.gallerywithstickerlibrary.gallery.GalleryTabActivity;

/**
 * Alphabets: the word is typed here, then one photo is picked, and AlphabetPIPActivity shows the
 * word's letters cut from that photo.
 */
public class AlphabetsSelectorActivity extends AppCompatActivity {
    /**
     * Request code that onActivityResult checks, so results from other requests are ignored.
     */
    private static final int PICK_PHOTO = 400;

    private EditText wordEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alphabets_selector);
        wordEditText = (EditText) findViewById(R.id.editText_word);
    }

    public void onPickPhoto(View view) {
        // Spaces alone count as empty, so the gallery opens only when the trimmed text has at
        // least one character.
        if (wordEditText.getText().toString().trim().isEmpty()) {
            Toast.makeText(this, R.string.msg_writesomething, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(this, GalleryTabActivity.class);
        intent.putExtra(GalleryExtras.EXTRA_TITLE, getString(R.string.msg_select_photo));
        intent.putExtra(GalleryExtras.EXTRA_MULTI_SELECTION, false);
        startActivityForResult(intent, PICK_PHOTO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, another request code or a null intent leaves this screen open with the
        // word kept.
        if (requestCode == PICK_PHOTO && resultCode == RESULT_OK && data != null) {
            Intent intent = new Intent(this, AlphabetPIPActivity.class);
            intent.putExtra("word", wordEditText.getText().toString().trim());
            intent.putExtra("path", data.getStringExtra("path"));
            startActivity(intent);
            // Finishing here removes this screen from the back stack.
            finish();
        }
    }
}
