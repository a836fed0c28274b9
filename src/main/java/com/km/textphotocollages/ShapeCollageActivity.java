/*
 * Builds a mosaic of the user's photos laid out in the form of a chosen picture, drawn by a
 * ShapeView. Images whose paths arrive in the launching intent are decoded in the background, then
 * the view gets a random texture and a heart picture. Every later change of picture, grid size or
 * image size goes through ShapeUpdateTask, which does the heavy work off the UI thread, rebuilds
 * the mosaic and clears the shared busy flag afterwards. Two shape pickers and a texture picker
 * take turns in one fragment container, and onBackPressed closes whichever is visible before
 * leaving. Saving renders the view into a bitmap and hands it to SaveImageTask.
 */
package com.km.textphotocollages;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.dexati.adclient.AdClient;
import com.km.textphotocollages.data.ResourceCatalog;
import com.km.textphotocollages.fragment.PatternFragment;
import com.km.textphotocollages.fragment.ShapeFragment;
import com.km.textphotocollages.fragments.ShapePickerFragment;
import com.km.textphotocollages.utils.SaveImageTask;
import com.km.textphotocollages.shapecollage.utils.BitmapScaler;
import com.km.textphotocollages.shapecollage.utils.ShapeView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

public class ShapeCollageActivity extends AppCompatActivity implements View.OnClickListener, ShapeFragment.OnShapeSelectedListener, ShapePickerFragment.ShapeListener, PatternFragment.PatternListener {
    /**
     * Chooses which ShapeView operation a ShapeUpdateTask runs. The single integer given to
     * execute is a drawable id for SHAPECHANGE and a size value for the other two types.
     */
    private enum ShapeTaskType {SHAPECHANGE, IMAGESIZE_CHANGE, GRID_CHANGER}

    /**
     * Texture drawable id last picked at random or confirmed in the texture picker. 0 means none,
     * and onBackPressed reapplies it only when it is non-zero, which undoes a texture that was
     * previewed but not confirmed.
     */
    private int backgroundRes = 0;
    /**
     * Set by changeShape and cleared in ShapeUpdateTask's post-execute step. Both shape listeners
     * drop picks while it is true, so a new picture is not started while a shape change is still
     * running.
     */
    private boolean busy = false;
    private ArrayList<String> imagePaths;
    private PatternFragment backgroundFragment;
    private FragmentManager fragmentManager;
    private ShapeFragment alphaFragment;
    private ShapePickerFragment shapeFragment;
    private ShapeView shapeView;
    private int screenWidth;
    private int screenHeight;
    private SeekBar imageSizeSeekBar;
    private SeekBar gridSizeSeekBar;
    private View shapeViewLayout;
    private View charsViewLayout;
    /**
     * Grid-size bar position from the adjust dialog, read when the bar is released. It is stored
     * 20 below the real grid size.
     */
    private int gridProgress;
    /**
     * Image-size bar position from the adjust dialog, stored 20 below the real image size in the
     * same way as gridProgress.
     */
    private int imageSizeProgress;
    private LinearLayout adjustLayout;

    /**
     * Runs one ShapeView update in doInBackground and redraws in onPostExecute. A progress dialog
     * that cannot be cancelled stays up for the whole task, which blocks further input while the
     * mosaic is rebuilt.
     */
    private class ShapeUpdateTask extends AsyncTask<Integer, String, String> {
        ProgressDialog progressDialog;
        ShapeTaskType type;

        public ShapeUpdateTask(ShapeTaskType taskType) {
            this.type = taskType;
        }

        /**
         * SHAPECHANGE decodes the drawable and scales it with FIT to the screen size before it
         * becomes the view's picture. The other types pass the size straight to the view. Every
         * type ends with drawMosaic, so the mosaic is always rebuilt from the new state, and null
         * is returned because the result is never read.
         */
        private String updateShape(Integer... resIds) {
            if (type.equals(ShapeTaskType.SHAPECHANGE)) {
                Bitmap bitmap = BitmapScaler.scaleBitmap(BitmapFactory.decodeResource(ShapeCollageActivity.this.getResources(),
                        resIds[0]), ShapeCollageActivity.this.screenWidth, ShapeCollageActivity.this.screenHeight, BitmapScaler.ScaleMode.FIT);
                ShapeCollageActivity.this.shapeView.setShape(bitmap);
            } else if (type.equals(ShapeTaskType.IMAGESIZE_CHANGE)) {
                ShapeCollageActivity.this.shapeView.rescaleImages(resIds[0]);
            } else if (type.equals(ShapeTaskType.GRID_CHANGER)) {
                ShapeCollageActivity.this.shapeView.regenerateGrid(resIds[0]);
            }
            ShapeCollageActivity.this.shapeView.drawMosaic();
            return null;
        }

        private void finishUpdate(String s) {
            // This runs on the UI thread after the background work has finished, so invalidate
            // redraws the finished mosaic. Clearing busy here lets the shape listeners accept
            // picks again.
            ShapeCollageActivity.this.shapeView.invalidate();
            ShapeCollageActivity.this.busy = false;
            if (this.progressDialog != null && this.progressDialog.isShowing()) {
                this.progressDialog.dismiss();
            }
            super.onPostExecute(s);
        }

        @Override
        protected String doInBackground(Integer... params) {
            return updateShape(params);
        }

        @Override
        protected void onPostExecute(String s) {
            finishUpdate(s);
        }

        @Override
        protected void onPreExecute() {
            this.progressDialog = new ProgressDialog(ShapeCollageActivity.this);
            this.progressDialog.setTitle(ShapeCollageActivity.this.getString(R.string.str_plswait));
            this.progressDialog.setCancelable(false);
            this.progressDialog.setMessage(ShapeCollageActivity.this.getString(R.string.msg_loading));
            this.progressDialog.show();
            super.onPreExecute();
        }
    }

    private class ImageLoadTask extends AsyncTask<String, Object, String> {
        ProgressDialog progressDialog;

        /**
         * params is ignored: the paths come from the activity's imagePaths. Each file is decoded
         * at the view's current image size before it is added, so full-size photos are not held in
         * memory. For example, an image size of 40 asks the decoder for 40×40.
         */
        private String loadImages(String... params) {
            Iterator<String> it = ShapeCollageActivity.this.imagePaths.iterator();
            while (it.hasNext()) {
                ShapeCollageActivity.this.shapeView.addBitmap(BitmapScaler.decodeSampledBitmap(it.next(), ShapeCollageActivity.this.shapeView.getImageSize(), ShapeCollageActivity.this.shapeView.getImageSize()));
            }
            return null;
        }

        /**
         * Runs on the UI thread after decoding. It picks a random texture, rescales the images to
         * the current size and then starts the heart shape change. Because AsyncTask runs
         * onPreExecute inside execute, that task's progress dialog is already showing before this
         * one is dismissed.
         */
        private void finishLoading(String s) {
            ShapeCollageActivity.this.backgroundRes = ShapeCollageActivity.pickRandom(ResourceCatalog.textureIds);
            ShapeCollageActivity.this.shapeView.setBackgroundResource(ShapeCollageActivity.this.backgroundRes);
            ShapeCollageActivity.this.shapeView.rescaleImages(ShapeCollageActivity.this.shapeView.getImageSize());
            ShapeCollageActivity.this.changeShape(R.drawable.heart);
            ShapeCollageActivity.this.shapeView.invalidate();
            this.progressDialog.dismiss();
            super.onPostExecute(s);
        }

        @Override
        protected String doInBackground(String... params) {
            return loadImages(params);
        }

        @Override
        protected void onPostExecute(String s) {
            finishLoading(s);
        }

        @Override
        protected void onPreExecute() {
            this.progressDialog = new ProgressDialog(ShapeCollageActivity.this);
            this.progressDialog.setTitle(ShapeCollageActivity.this.getString(R.string.str_plswait));
            this.progressDialog.setMessage(ShapeCollageActivity.this.getString(R.string.msg_loading));
            this.progressDialog.setCancelable(false);
            this.progressDialog.show();
            super.onPreExecute();
        }
    }


    /**
     * Returns a uniformly random element, using a new Random on each call. For a 4-element array
     * the index is 0 to 3. An empty array makes nextInt(0) throw IllegalArgumentException.
     */
    public static int pickRandom(int[] choices) {
        return choices[new Random().nextInt(choices.length)];
    }

    /**
     * Swaps the fragment into the container with a fade. Every caller in this class passes false,
     * so these panels never go on the back stack, and Back is handled by onBackPressed instead.
     */
    private void replaceFragment(int viewId, Fragment fragment, Boolean shouldAddToBackstack) {
        FragmentTransaction t = getSupportFragmentManager().beginTransaction();
        t.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
        t.replace(viewId, fragment);
        if (shouldAddToBackstack) {
            t.addToBackStack(null);
        }
        t.commit();
    }

    /**
     * Callers use this when the fragment's isAdded() check passes, and replaceFragment otherwise.
     * The animations are set before the operation so they apply to it.
     */
    private void removeFragment(Fragment fragment, int inAnim, int outAnim) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(inAnim, outAnim);
        transaction.remove(fragment);
        transaction.commit();
    }

    /**
     * busy is set before the task is launched, so a second pick that arrives while the task is
     * running is ignored by onShapeChosen and onShapeSelected.
     */
    private void changeShape(int shapeRes) {
        this.busy = true;
        new ShapeUpdateTask(ShapeTaskType.SHAPECHANGE).execute(shapeRes);
    }

    /**
     * Draws the view at its current laid-out size into a new ARGB_8888 bitmap. The result is what
     * the save action writes, textures included.
     */
    private Bitmap captureBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(this.shapeView.getWidth(), this.shapeView.getHeight(), Bitmap.Config.ARGB_8888);
        this.shapeView.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Full display size in pixels. It sets the ShapeView canvas size and is also the bound used to
     * scale picture drawables in ShapeUpdateTask.
     */
    private void readScreenSize() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        this.screenHeight = metrics.heightPixels;
        this.screenWidth = metrics.widthPixels;
    }

    /**
     * Preview only: the texture is shown but not stored in backgroundRes, so closing the picker
     * without confirming brings back the earlier texture. An id of 0 is ignored.
     */
    @Override
    public void onTextureSelected(int resId) {
        if (resId != 0) {
            this.shapeView.setBackgroundResource(resId);
            this.shapeView.invalidate();
        }
    }

    /**
     * Stores a non-zero choice so that onBackPressed reapplies it, then closes the texture picker
     * through the back handler.
     */
    @Override
    public void onTextureConfirmed(int resId) {
        if (resId != 0) {
            this.backgroundRes = resId;
        }
        onBackPressed();
    }

    /**
     * Callback from the picker fragment. It starts a shape change unless one is already running.
     */
    @Override
    public void onShapeChosen(int shapeRes) {
        if (!this.busy) {
            changeShape(shapeRes);
        }
    }

    /**
     * Toggles the texture picker: the fragment is removed when it is already added, and shown in
     * the shared container otherwise.
     */
    public void changeBg(View view) {
        if (this.backgroundFragment.isAdded()) {
            removeFragment(this.backgroundFragment, android.R.anim.fade_in, android.R.anim.fade_out);
        } else {
            replaceFragment(R.id.layout_fragment, this.backgroundFragment, false);
        }
    }

    @Override
    public void onShapeSelected(int shapeRes) {
        if (!this.busy) {
            changeShape(shapeRes);
        }
    }

    /**
     * Dialog for grid and image size. Values start from the current sizes, are captured when a bar
     * is released, and are applied only when Yes is pressed.
     */
    public void showAdjustDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_shapeadjusment_dialog);
        // These fields now point at the dialog's bars, replacing the bars that onCreate looked up.
        this.gridSizeSeekBar = (SeekBar) dialog.findViewById(R.id.seekbaar_grid_size);
        this.imageSizeSeekBar = (SeekBar) dialog.findViewById(R.id.seekbaar_image_size);
        // The bars show size minus 20, and the Yes handler adds 20 back. For example, grid size 35
        // shows as progress 15 and is applied again as 35.
        this.gridSizeSeekBar.setProgress(this.shapeView.getGridSize() - 20);
        this.imageSizeSeekBar.setProgress(this.shapeView.getImageSize() - 20);
        // Seeded from the current values, so pressing Yes without moving a bar reapplies the same
        // sizes.
        this.gridProgress = this.gridSizeSeekBar.getProgress();
        this.imageSizeProgress = this.imageSizeSeekBar.getProgress();
        this.gridSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                ShapeCollageActivity.this.gridProgress = seekBar.getProgress();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }
        });
        this.imageSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                ShapeCollageActivity.this.imageSizeProgress = seekBar.getProgress();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }
        });
        ((Button) dialog.findViewById(R.id.btnYes)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Each task opens its own progress dialog. The grid task is launched before the
                // image-size task.
                new ShapeUpdateTask(ShapeTaskType.GRID_CHANGER).execute(ShapeCollageActivity.this.gridProgress + 20);
                new ShapeUpdateTask(ShapeTaskType.IMAGESIZE_CHANGE).execute(ShapeCollageActivity.this.imageSizeProgress + 20);
            }
        });
        ((Button) dialog.findViewById(R.id.btnNo)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    public void onCancel() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        if (this.alphaFragment.isVisible()) {
            removeFragment(this.alphaFragment, android.R.anim.fade_in, android.R.anim.fade_out);
        } else if (this.shapeFragment.isVisible()) {
            removeFragment(this.shapeFragment, android.R.anim.fade_in, android.R.anim.fade_out);
        } else if (this.backgroundFragment.isVisible()) {
            if (this.backgroundRes != 0) {
                this.shapeView.setBackgroundResource(this.backgroundRes);
                this.shapeView.invalidate();
            }
            removeFragment(this.backgroundFragment, android.R.anim.fade_in, android.R.anim.fade_out);
        } else {
            if (AdClient.isAdAvailable(getApplication()))
            {
                AdClient.showAd();
            }

            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imageView_shape:
                if (this.shapeViewLayout.isShown()) {
                    this.shapeViewLayout.setVisibility(View.GONE);
                } else {
                    this.shapeViewLayout.setVisibility(View.GONE);
                }
                this.adjustLayout.setVisibility(View.GONE);
                this.charsViewLayout.setVisibility(View.GONE);
                if (this.shapeFragment.isAdded()) {
                    removeFragment(this.shapeFragment, android.R.anim.fade_in, android.R.anim.fade_out);
                    return;
                } else {
                    replaceFragment(R.id.layout_fragment, this.shapeFragment, false);
                    return;
                }
            case R.id.imageview_adjust:
                if (this.adjustLayout.isShown()) {
                    this.adjustLayout.setVisibility(View.GONE);
                } else {
                    this.adjustLayout.setVisibility(View.GONE);
                }
                this.shapeViewLayout.setVisibility(View.GONE);
                this.charsViewLayout.setVisibility(View.GONE);
                showAdjustDialog();
                return;
            case R.id.imageview_alpha:
                this.shapeViewLayout.setVisibility(View.GONE);
                this.adjustLayout.setVisibility(View.GONE);
                if (this.charsViewLayout.isShown()) {
                    this.charsViewLayout.setVisibility(View.GONE);
                } else {
                    this.charsViewLayout.setVisibility(View.GONE);
                }
                if (this.alphaFragment.isAdded()) {
                    removeFragment(this.alphaFragment, android.R.anim.fade_in, android.R.anim.fade_out);
                    return;
                } else {
                    replaceFragment(R.id.layout_fragment, this.alphaFragment, false);
                    return;
                }
            default:
                return;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shape_collage);
        setSupportActionBar((Toolbar) findViewById(R.id.sticker_action_bar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        this.shapeViewLayout = findViewById(R.id.shape_view);
        this.charsViewLayout = findViewById(R.id.chars_view);
        this.adjustLayout = (LinearLayout) findViewById(R.id.layout_adjust);
        this.gridSizeSeekBar = (SeekBar) findViewById(R.id.seekbaar_grid_size);
        this.imageSizeSeekBar = (SeekBar) findViewById(R.id.seekbaar_image_size);
        this.shapeView = (ShapeView) findViewById(R.id.imageViewBackground);
        // Grid size is set before the bars are seeded, so the grid bar starts at 20 − 20 = 0.
        this.shapeView.setGridSize(20);
        readScreenSize();
        // The canvas must be sized before images are loaded, because ImageLoadTask decodes at the
        // view's image size.
        this.shapeView.setCanvasSize(this.screenWidth, this.screenHeight);
        this.gridSizeSeekBar.setProgress(this.shapeView.getGridSize() - 20);
        this.imageSizeSeekBar.setProgress(this.shapeView.getImageSize() - 20);
        // Unlike the dialog bars, these inline bars apply their change as soon as a bar is
        // released.
        this.gridSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                new ShapeUpdateTask(ShapeTaskType.GRID_CHANGER).execute(seekBar.getProgress() + 20);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }
        });
        this.imageSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                new ShapeUpdateTask(ShapeTaskType.IMAGESIZE_CHANGE).execute(seekBar.getProgress() + 20);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }
        });
        Intent intent = getIntent();
        if (intent != null) {
            // imagePaths stays null when the intent has no "image_path_list" extra.
            this.imagePaths = intent.getStringArrayListExtra("image_path_list");
        }
        // Photos are decoded off the UI thread; the texture and heart picture are applied only
        // after decoding finishes.
        new ImageLoadTask().execute();
        this.fragmentManager = getSupportFragmentManager();
        this.alphaFragment = new ShapeFragment();
        this.shapeFragment = new ShapePickerFragment();
        this.backgroundFragment = new PatternFragment();
        if (AdClient.isAdAvailable(getApplication()))
        {
            AdClient.showAd();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_photo_background, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        if (this.shapeView != null) {
            this.shapeView.recycleScaledImages();
            this.shapeView.recycleSourceImages();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_save) {
            Bitmap bitmap = captureBitmap();
            if (bitmap != null) {
                new SaveImageTask(this, bitmap).execute();
            }
        }
        if (id == android.R.id.home) {
            NavUtils.navigateUpFromSameTask(this);
        }
        return super.onOptionsItemSelected(item);
    }
}
