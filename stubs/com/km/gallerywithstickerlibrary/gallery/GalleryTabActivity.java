/*
 * Stand-in for the maker's single photo picker (com.km.gallerywithstickerlibrary), which can't be
 * had here: the same photos as the multi-selection picker; a tap picks one, returned as "path".
 */
package com.km.gallerywithstickerlibrary.gallery;

import android.content.Intent;

import com.km.gallerywithstickerlibrary.multiselection.GalleryMultiSelectionActivity;

public class GalleryTabActivity extends GalleryMultiSelectionActivity {

    @Override
    protected void onDone() {
        if (!picked.isEmpty()) {
            setResult(RESULT_OK, new Intent().putExtra("path", picked.get(0)));
            finish();
        }
    }
}
