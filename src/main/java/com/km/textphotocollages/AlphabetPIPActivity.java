/*
 * Builds a photo collage in which each letter of a word becomes a StickerImage that shows one
 * photo through that letter's mask, placed in a square grid over a StickerView that the user can
 * then decorate and save. On the first layout, renderAlphabetStickers works in three steps: it
 * splits the view into cells on the UI thread, builds the letter stickers on a background thread
 * and posts each one back to the view, then sets a GPUImage-filtered copy of the photo as the
 * view's texture. Text images and stickers come back from other screens through onActivityResult.
 * Freehand drawing uses a colour picker seeded from the brush settings that onDrawingObjectChanged
 * records. Long-pressing a letter loads its photo into sourceBitmap and opens the filter strip,
 * and a chosen filter is applied to selectedSticker in the background; saving draws the whole
 * sticker view into a bitmap and hands it to SaveImageTask.
 */
package com.km.textphotocollages;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.RectF;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NavUtils;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dexati.adclient.AdClient;
import com.km.drawonphotolib.ColorPickerPopup;
import com.km.drawonphotolib.brushstyles.BrushStyles;
import com.km.drawonphotolib.brushstyles.ScaleListener;
import com.km.drawonphotolib.drawing.DrawingObject;
import com.km.drawonphotolib.drawing.PenDrawingObject;
import com.km.drawonphotolib.settings.BrushSettings;
import com.km.gallerywithstickerlibrary.sticker.StickerCategoryActivity;
import com.km.gpuimage.GPUImage;
import com.km.gpuimage.GPUImageFilter;
import com.km.gpuimage.GPUImageView;
import com.km.textartfrag.AddTextConstants;
import com.km.textartfrag.AddTextScreen;
import com.km.textphotocollages.data.ResourceCatalog;
import com.km.textphotocollages.filter.FilterCatalog;
import com.km.textphotocollages.filter.FilterPreview;
import com.km.textphotocollages.filter.HomeFeatureLayout;
import com.km.textphotocollages.fragment.AdjustSeekBarFragment;
import com.km.textphotocollages.utils.BitmapUtils;
import com.km.textphotocollages.utils.ColorPrefs;
import com.km.textphotocollages.utils.SaveImageTask;
import com.km.textphotocollages.view.BitmapSticker;
import com.km.textphotocollages.view.StickerImage;
import com.km.textphotocollages.view.StickerView;
import com.km.textphotocollages.view.event.StickerEventInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class AlphabetPIPActivity extends AppCompatActivity implements View.OnClickListener,
        ScaleListener, AdjustSeekBarFragment.AdjustListener,
        HomeFeatureLayout.FeatureLayoutListener, StickerView.StickerViewListener {
    /**
     * Made invisible once the photo is set; it serves only to produce the filtered bitmap that
     * becomes the sticker view's texture.
     */
    private GPUImageView gpuImageView;
    private StickerView stickerView;
    /**
     * The letter that filters, padding and edited-image results apply to; set by a tap or long
     * press on a StickerImage, and set to null when a tap hits anything else.
     */
    private StickerImage selectedSticker;
    /**
     * Pixel size of the default display; it sizes the full-size filter preview and bounds the
     * photo loaded for filtering.
     */
    private Point displaySize;
    /**
     * Pixel size from the display metrics, read again at the start of each render and used to
     * bound the photo decoded for the letters.
     */
    private Point screenSize;
    private AdjustSeekBarFragment optionsFragment;
    private FragmentManager fragmentManager;
    private String editedImagePath;
    private ImageView addTextImageView;
    private LinearLayout bottomBar;
    private EditText nameEditText;
    /**
     * A final field with a constant initialiser is a compile-time constant, which lets it serve as
     * a case label in onActivityResult; the same holds for stickerRequestCode.
     */
    private final int textRequestCode = 214;
    private final int stickerRequestCode = 215;
    /**
     * The word last rendered or entered; the first layout falls back to "Love" when the intent
     * gives none.
     */
    private String word;
    /**
     * Photo path from the launching intent's "path" extra; every letter sticker is cut from this
     * image.
     */
    private String imagePath;
    /**
     * Null until the first drawing-object change; each newly built colour picker is seeded from
     * it.
     */
    private BrushSettings brushSettings;
    private View colorPickerView;
    private RelativeLayout colorContainer;

    /**
     * Its visibility acts as the freehand-mode flag in several click handlers and in back
     * navigation.
     */
    View freeHandTopBar;
    private ProgressDialog saveDialog;
    /**
     * Created anew in each render's onPreExecute and dismissed in the same render's onPostExecute.
     */
    private ProgressDialog renderProgressDialog;
    private DrawingObject drawingObject;
    private ColorPickerPopup colorPickerPopup;
    /**
     * Letter-to-mask-resource map, filled on the background thread of each render; it is looked up
     * with lower-case single-letter keys.
     */
    private HashMap<String, Integer> letterMaskIds;
    /**
     * Grid cells in row-major order, one per character position of the word, rebuilt in each
     * render's onPreExecute before the background step reads them.
     */
    private ArrayList<RectF> letterRects;

    /**
     * Display.getSize is missing on older platforms, so the NoSuchMethodError path falls back to
     * the deprecated getWidth and getHeight.
     */
    @SuppressLint("NewApi")
    @Deprecated
    private static Point getDisplaySize(final Display display) {
        final Point point = new Point();
        try {
            display.getSize(point);
        } catch (NoSuchMethodError ignore) {
            point.x = display.getWidth();
            point.y = display.getHeight();
        }
        return point;
    }

    /**
     * Swaps the container's fragment with fade animations; addToBackStack is unboxed, so it must
     * not be null, and the only caller passes false.
     */
    private void replaceFragment(int containerViewId, Fragment fragment,
                                 Boolean addToBackStack) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
        fragmentTransaction.replace(containerViewId, fragment);
        if (addToBackStack)
            fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    private void saveImage(Bitmap bitmap) {
        new SaveImageTask(this, bitmap).execute();
    }

    /**
     * Removes the fragment without adding a back-stack entry, which is why onBackPressed removes
     * the options fragment itself.
     */
    private void removeFragment(Fragment fragment, int animationIn,
                                int animationOut) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(animationIn, animationOut);
        fragmentTransaction.remove(fragment);
        fragmentTransaction.commit();
    }

    /**
     * Adds each picked sticker at the centre of the view; a null list adds nothing, and paths
     * whose image fails to load are skipped.
     */
    private void addStickerImages(ArrayList<String> stickerPathList) {
        if (stickerPathList != null) {
            for (int i = 0; i < stickerPathList.size(); i++) {

                // loadImageSync blocks until the image is decoded, and this runs from
                // onActivityResult on the main thread.
                Bitmap bitmap = ImageLoader.getInstance().loadImageSync(stickerPathList.get(i));
                if (bitmap != null) {
                    BitmapSticker sticker = new BitmapSticker(bitmap, getResources());
                    // positionLastSticker acts on the most recently added sticker, so it must
                    // follow addSticker.
                    stickerView.addSticker(sticker);
                    int addedPos[] = new int[2];
                    addedPos[0] = stickerView.getWidth() / 2;
                    addedPos[1] = stickerView.getHeight() / 2;
                    stickerView.positionLastSticker(AlphabetPIPActivity.this, true, addedPos);
                }
            }
            // One redraw covers the whole batch.
            stickerView.invalidate();
        }

    }

    /**
     * Decodes the text image returned by the text screen at full size; a path that fails to decode
     * is ignored.
     */
    private void addImageFromFile(String path) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap != null) {
            BitmapSticker sticker = new BitmapSticker(bitmap, getResources());
            stickerView.addSticker(sticker);
            int addedPos[] = new int[2];
            addedPos[0] = stickerView.getWidth() / 2;
            addedPos[1] = stickerView.getHeight() / 2;
            stickerView.positionLastSticker(AlphabetPIPActivity.this, true, addedPos);
            stickerView.invalidate();
        }
    }

    /**
     * Decodes a drawable as dithered RGB_565, two bytes per pixel and no alpha channel; inScaled
     * false keeps the resource's own pixel size instead of scaling it for screen density. Any
     * exception yields null.
     */
    private Bitmap loadBitmapResource(int res, boolean inScaled) {
        Bitmap bitmap = null;

        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inDither = true;
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inScaled = inScaled;
            bitmap = BitmapFactory.decodeResource(getResources(), res, options);
        } catch (Exception e) {
        }
        return bitmap;
    }


    private Point getScreenSize() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        return new Point(metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * Must run after stickerView is found, since it sets the view's draw colour from the "color_1"
     * preference, white by default.
     */
    private void initViews() {
        fragmentManager = getSupportFragmentManager();
        optionsFragment = new AdjustSeekBarFragment();
        stickerView.setDrawColor(PreferenceManager.getDefaultSharedPreferences(this).getInt("color_1", Color.WHITE));
        // One dialog serves both saving and applyFilterEffect, which changes its message.
        saveDialog = new ProgressDialog(this);
        saveDialog.setMessage(getString(R.string.saving_image));
        saveDialog.setCancelable(false);
        // Creates the effects and cache folders when absent; the cache folder is deleted again
        // when back leaves the screen.
        File dir = new File(ResourceCatalog.effectsDirectory);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File cacheDir = new File(ResourceCatalog.cacheDirectory);
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        filterView = findViewById(R.id.view_filter);
        addTextImageView = (ImageView) findViewById(R.id.imageView_addText);

        bottomBar = (LinearLayout) findViewById(R.id.layoutbottomBar);
        freeHandTopBar = findViewById(R.id.layouttopBarFreeHand);
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        displaySize = getDisplaySize(wm.getDefaultDisplay());

    }

    private void setListeners() {
        stickerView.setOnLongClickListener(this);
    }

    /**
     * to setup filter on selected image
     */
    private FilterPreview fullSizeFilterManager;
    private FilterPreview thumbFilterManager;
    private Bitmap sourceBitmap;
    private FilterCatalog.FilterType selectedFilterType;
    private HomeFeatureLayout filterLayout;
    private View filterView;

    /**
     * Needs sourceBitmap and displaySize to be set; onStickerLongPressed loads the photo just
     * before calling this. Two previews are built: one at display size that applies filters, and
     * one at 100 by 100 for the thumbnails.
     */
    private void setupFilters() {
        freeHandTopBar.setVisibility(View.GONE);
        filterView.setVisibility(View.VISIBLE);
        filterLayout = (HomeFeatureLayout) findViewById(R.id.scrlView);
        filterLayout.setOnItemLockedListener(AlphabetPIPActivity.this);
        fullSizeFilterManager = new FilterPreview(this, 0, displaySize.x, displaySize.y);
        thumbFilterManager = new FilterPreview(this, 0, 100, 100);

        setupFilterThumbnails();
    }

    /**
     * The names and FilterCatalog.filterTypes are passed in the same order, so a position reported
     * to onFilterSelected indexes filterTypes directly.
     */
    private void setupFilterThumbnails() {
        fullSizeFilterManager.setImage(sourceBitmap);
        thumbFilterManager.reset();
        ArrayList<String> filterNames = new ArrayList<>();
        for (int k = 0; k < FilterCatalog.filterNames.length; k++) {
            filterNames.add(FilterCatalog.filterNames[k]);
        }
        // extractThumbnail scales and centre-crops the source to exactly 100 by 100, the same size
        // as the thumbnail preview.
        Bitmap thumbNail = ThumbnailUtils.extractThumbnail(
                sourceBitmap, 100, 100);
        thumbFilterManager.setImage(thumbNail);

        Bitmap bmp = loadBitmapResource(R.drawable.ic_transparent, false);
        filterLayout.loadFilters(getApplicationContext(),
                thumbFilterManager, thumbNail, bmp, filterNames, displaySize,
                FilterCatalog.filterTypes);
    }

    /**
     * Renders everything the view draws into an ARGB_8888 bitmap of the view's size; the view must
     * be laid out, because createBitmap rejects a zero width or height.
     */
    private Bitmap captureStickerView() {
        Bitmap bmp = Bitmap.createBitmap(stickerView.getWidth(),
                stickerView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        stickerView.draw(canvas);
        return bmp;
    }

    /**
     * The shared save dialog blocks input while the filter runs and is dismissed after the view is
     * told to redraw.
     */
    private void applyFilterEffect() {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPostExecute(Void result) {
                saveDialog.dismiss();
                stickerView.invalidate();
            }

            @Override
            protected void onPreExecute() {
                saveDialog
                        .setMessage(getString(R.string.applying_effect));
                saveDialog.show();
            }

            @Override
            protected Void doInBackground(Void... arg0) {
                if (sourceBitmap != null) {
                    // The preview is reset to the unfiltered source each time, so picking a second
                    // filter replaces the first rather than stacking on it.
                    fullSizeFilterManager.setImage(sourceBitmap);

                    if (selectedSticker != null) {
                        selectedSticker.setBitmap(fullSizeFilterManager
                                .applyFilter(selectedFilterType, "0"));
                    }

                }
                return null;
            }

        }.execute();
    }

    /**
     * The new scale replaces the view's scale factor, which onCreate starts at 0.95.
     */
    @Override
    public void onZoomChanged(float newScale) {
        stickerView.setScaleFactor(newScale);
        stickerView.invalidate();
    }

    /**
     * Depth-first: children go first because File.delete does not remove a non-empty directory.
     * listFiles returns null for an unreadable directory, which the check skips, and delete
     * results are ignored.
     */
    void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory() && fileOrDirectory.listFiles() != null)
            for (File child : fileOrDirectory.listFiles()) {
                deleteRecursive(child);
            }
        fileOrDirectory.delete();
    }

    /**
     * A new popup is built when none is showing, seeded with the saved colour and the last brush
     * settings; a call while one is showing closes it. The container stays clickable while the
     * picker is shown, and both listener paths reset it.
     */
    public void showColorPicker() {
        if (colorPickerPopup == null || !colorPickerPopup.isShowing()) {
            colorPickerPopup = new ColorPickerPopup(AlphabetPIPActivity.this,
                    ColorPrefs.getColor(AlphabetPIPActivity.this), true,
                    new ColorPickerPopup.ColorPickerListener() {

                        @Override
                        public void onColorSelected(ColorPickerPopup popup, int color) {
                            ColorPrefs.saveColor(AlphabetPIPActivity.this, color);
                            colorContainer.setClickable(false);
                        }

                        @Override
                        public void onCancel(ColorPickerPopup popup) {
                            colorContainer.setClickable(false);

                        }
                    }, AlphabetPIPActivity.this, brushSettings);
        }

        // A popup always exists at this point; whether it is showing decides if this call closes
        // it or opens it.
        if (colorPickerPopup.isShowing()) {
            colorContainer.removeView(colorPickerView);
            colorContainer.setClickable(false);
            colorPickerPopup.dismiss();
        } else {
            colorPickerView = colorPickerPopup.getView();
            // colorContainer is first assigned here, so the close paths and the listener
            // callbacks, which run only after a show, find it set.
            colorContainer = (RelativeLayout) findViewById(R.id.colorRelative);
            colorContainer.addView(colorPickerView);
            colorPickerPopup.show();
            colorContainer.setClickable(true);
        }

    }

    /**
     * Each press closes one layer, in this order: colour picker, freehand bar, options fragment.
     * Only when none is open does it leave, deleting the cache folder first.
     */
    @Override
    public void onBackPressed() {
        if (colorPickerPopup != null && colorPickerPopup.isShowing()) {
            colorContainer.removeView(colorPickerView);
            colorContainer.setClickable(false);
            colorPickerPopup.dismiss();
        } else if (freeHandTopBar.isShown()) {
            stickerView.setFreHandDrawMode(false);
            freeHandTopBar.setVisibility(View.GONE);
        } else if (optionsFragment.isVisible()) {
            removeFragment(optionsFragment, android.R.anim.fade_in,
                    android.R.anim.fade_out);
        } else {
            if (AdClient.isAdAvailable(getApplication()))
                AdClient.showAd();
            deleteRecursive(new File(ResourceCatalog.cacheDirectory));
            finish();
        }
    }

    /**
     * Most tools first hide the filter panel and remove the options fragment, so only one panel is
     * open at a time.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.imageView_addText:
                filterView.setVisibility(View.GONE);
                addTextImageView.setVisibility(View.VISIBLE);
                if (optionsFragment.isAdded()) {
                    removeFragment(optionsFragment,
                            android.R.anim.fade_in, android.R.anim.fade_out);
                }
                // Opens the dialog that asks for a new word to render.
                showAddAlphabetDialog();
                break;
            case R.id.imageViewBrushSize: {
                // Turns freehand drawing on and toggles the colour picker.
                stickerView.setFreHandDrawMode(true);
                showColorPicker();
            }
            break;

            case R.id.imageViewAddText:
                filterView.setVisibility(View.GONE);
                addTextImageView.setVisibility(View.VISIBLE);
                if (optionsFragment.isAdded()) {
                    removeFragment(optionsFragment,
                            android.R.anim.fade_in, android.R.anim.fade_out);
                }
                freeHandTopBar.setVisibility(View.GONE);
                stickerView.setFreHandDrawMode(false);
                // These extras theme the text screen; its result returns under textRequestCode
                // with a "textimgurl" path.
                Intent it = new Intent(this, AddTextScreen.class);
                it.putExtra(AddTextConstants.EXTRA_PRIMARY_COLOR, getResources().getColor(
                        R.color.colorPrimary));
                it.putExtra(AddTextConstants.ICON_COLOR, getResources().getColor(
                        R.color.white));
                it.putExtra(AddTextConstants.TAB_TEXT_COLOR, getResources().getColor(
                        R.color.white));
                it.putExtra(AddTextConstants.TITLE_COLOR, getResources().getColor(
                        R.color.white));
                it.putExtra(AddTextConstants.BUTTON_TEXT_COLOR, getResources().getColor(
                        R.color.white));
                it.putExtra(AddTextConstants.BACKGROUND_COLOR,
                        getResources().getColor(R.color.Black));
                it.putExtra(AddTextConstants.PANEL_COLOR, getResources().getColor(
                        R.color.black_color));
                it.putExtra(AddTextConstants.EXTRA_THUMB_DRAWABLE, R.drawable.thumb_new);
                it.putExtra(AddTextConstants.EXTRA_PROGRESS_DRAWABLE, R.drawable.progress);
                startActivityForResult(it, textRequestCode);
                break;

            case R.id.imageViewDrawFreehand:
                filterView.setVisibility(View.GONE);
                if (optionsFragment.isAdded()) {
                    removeFragment(optionsFragment,
                            android.R.anim.fade_in, android.R.anim.fade_out);
                }
                addTextImageView.setVisibility(View.GONE);
                // Toggles the freehand bar with a slide animation; drawing mode then follows the
                // bar's new visibility, so it is on only when the bar was just shown.
                if (freeHandTopBar.isShown()) {
                    freeHandTopBar.setVisibility(View.GONE);
                    freeHandTopBar.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
                            R.anim.grid_collage_top_to_bottom_anim));
                } else {
                    showColorPicker();
                    freeHandTopBar.setVisibility(View.VISIBLE);
                    freeHandTopBar.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(),
                            R.anim.grid_collage_bottom_to_up_anim));
                }
                stickerView.setFreHandDrawMode(freeHandTopBar.getVisibility() == View.VISIBLE);
                break;

            case R.id.imageViewborder:
                addTextImageView.setVisibility(View.VISIBLE);
                // Toggles the options fragment: it is removed if added, otherwise freehand mode is
                // left and the fragment is shown.
                if (optionsFragment.isAdded()) {
                    removeFragment(optionsFragment,
                            android.R.anim.fade_in, android.R.anim.fade_out);
                } else {
                    freeHandTopBar.setVisibility(View.GONE);
                    stickerView.setFreHandDrawMode(false);
                    replaceFragment(R.id.layout_fragment, optionsFragment,
                            false);
                }
                break;


            case R.id.imageViewSticker: {
                filterView.setVisibility(View.GONE);
                addTextImageView.setVisibility(View.VISIBLE);
                if (optionsFragment.isAdded()) {
                    removeFragment(optionsFragment,
                            android.R.anim.fade_in, android.R.anim.fade_out);
                }

                stickerView.setFreHandDrawMode(false);
                freeHandTopBar.setVisibility(View.GONE);
                // The picker's result returns under stickerRequestCode with a "StickerpathList"
                // extra.
                Intent stickerIntent = new Intent(AlphabetPIPActivity.this,
                        StickerCategoryActivity.class);

                stickerIntent.putExtra("back_button", R.drawable.ic_back);
                stickerIntent.putExtra("done_button",
                        R.drawable.selector_done_sticker);

                stickerIntent.putExtra("top_bar",
                        R.drawable.bg_searchbar);
                startActivityForResult(stickerIntent,
                        stickerRequestCode);
            }
            break;

            case R.id.imageViewUndoClick:
                // Undo and redo act on freehand drawing, so the mode is switched on first; redo
                // below does the same.
                stickerView.setFreHandDrawMode(true);
                stickerView.undo();

                break;

            case R.id.imageViewRedoClick:
                stickerView.setFreHandDrawMode(true);
                stickerView.redo();
                break;

            case R.id.imageViewDoneClick:
                // Closes the tool panels, leaves freehand mode and brings back the bottom bar.
                filterView.setVisibility(View.GONE);
                if (optionsFragment.isAdded()) {
                    removeFragment(optionsFragment,
                            android.R.anim.fade_in, android.R.anim.fade_out);
                }
                stickerView.setFreHandDrawMode(false);
                if (freeHandTopBar.isShown()) {
                    bottomBar.setVisibility(View.VISIBLE);
                    freeHandTopBar.setVisibility(View.GONE);
                }
                addTextImageView.setVisibility(View.VISIBLE);
                break;

            default:
                break;
        }

    }

    /**
     * Only hides the filter panel; a filter already applied to a letter stays.
     */
    public void onClickEffectDone(View view) {
        filterView.setVisibility(View.GONE);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alphabet_pip);

        Toolbar toolbar = (Toolbar) findViewById(R.id.sticker_action_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        stickerView = (StickerView) findViewById(R.id.filmstrip_view);
        // initViews needs stickerView, so the view is found first.
        initViews();
        imagePath = getIntent().getStringExtra("path");
        // The letter grid needs the measured size of the sticker view
        stickerView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        // Removed at once so the grid and letters are built on the first layout
                        // only, not on every later layout pass.
                        stickerView
                                .getViewTreeObserver()
                                .removeGlobalOnLayoutListener(
                                        this);
                        int w = stickerView.getMeasuredWidth();
                        int h = stickerView.getMeasuredHeight();

                        // Clips drawing to the view's own measured bounds.
                        stickerView.setFrameClipRect(new RectF(
                                0, 0, w, h));

                        word = getIntent().getStringExtra("word");
                        // A missing or empty "word" extra falls back to "Love", so the render
                        // never receives an empty word.
                        if (TextUtils.isEmpty(word)) {
                            word = "Love";
                        }
                        renderAlphabetStickers(word);

                        PenDrawingObject penDrawingObject = new PenDrawingObject();
                        penDrawingObject.setColor(ColorPrefs.getColor(AlphabetPIPActivity.this));
                        penDrawingObject.setStrokeWidth(15.0F);
                        penDrawingObject.setHardness(15.0F);
                        penDrawingObject.setBrushStyle(BrushStyles.DEFAULT_STYLE);
                        // The pen takes its alpha from the saved colour's alpha byte, so a
                        // translucent saved colour draws translucent strokes.
                        penDrawingObject.setAlpha(Color.alpha(ColorPrefs.getColor(AlphabetPIPActivity
                                .this)));
                        stickerView.setDrawingObject(penDrawingObject);
                        stickerView.invalidate();
                    }
                });

        // Set before the layout callback fires, so the first render already uses them.
        stickerView.setBlockPadding(10);
        stickerView.setScaleFactor(0.95f);

        setListeners();
        // Found here, before the first layout, so the render's onPostExecute can use it.
        gpuImageView = (GPUImageView) findViewById(R.id.gpuImageView);
        nameEditText = (EditText) findViewById(R.id.editText_name);

        if (AdClient.isAdAvailable(getApplication())) {
            AdClient.showAd();
        }
    }

    /**
     * onPreExecute runs on the UI thread before doInBackground, so screenSize and letterRects are
     * ready when the background step reads them. Cell i belongs to character i, so spaces and
     * other non-letters leave their cell empty.
     */
    private void renderAlphabetStickers(final String word) {
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                letterMaskIds = ResourceCatalog.getSvgAlphabetResources();

                // One photo, bounded by the screen size, is decoded per render and given to every
                // letter sticker.
                Bitmap imgBitmap = BitmapUtils.loadBitmap(AlphabetPIPActivity.this, screenSize.x, screenSize.y, false, null, imagePath);
                for (int i = 0; i < word.length(); i++) {
                    // Lower-casing makes the mask lookup independent of case; callers pass both
                    // upper-case and mixed-case words.
                    String letter = String.valueOf(word.charAt(i)).toLowerCase();

                    // Spaces, digits and punctuation get no sticker but still take up their cell
                    // index, so letters keep their grid positions; in "A B" the letters land in
                    // cells 0 and 2.
                    if (!letter.equalsIgnoreCase(" ") && Character.isLetter(letter.charAt(0))) {
                        // Declared final so the Runnable below can capture it.
                        final StickerImage stickerImage = new StickerImage(AlphabetPIPActivity.this, imgBitmap, getResources());
                        stickerImage.setLetterMask(letterRects.get(i), letterMaskIds.get(letter));
                        stickerImage.setImagePath(imagePath);
                        stickerImage.setFirstLoad(true);

                        // The view is changed on the UI thread, which draws it.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                stickerView.addImage(stickerImage);
                                stickerView.positionLastImage(AlphabetPIPActivity.this, stickerImage.getCenterX(), stickerImage.getCenterY(), stickerImage.getBounds());
                                stickerImage.refresh();
                            }
                        });
                    }
                }
                return imgBitmap;
            }

            @Override
            protected void onPostExecute(Bitmap resultBitmap) {
                // The invisible GPU view only filters the photo; its filtered bitmap becomes the
                // sticker view's texture.
                gpuImageView.setScaleType(GPUImage.ScaleType.CENTER_CROP);
                gpuImageView.setImage(resultBitmap);
                gpuImageView.setVisibility(View.INVISIBLE);
                gpuImageView.setFilter(new GPUImageFilter(5.0F));

                stickerView.setTexture(gpuImageView.getGPUImage().getBitmapWithFilterApplied());
                stickerView.invalidate();

                // This dialog was created in onPreExecute of the same task.
                renderProgressDialog.dismiss();
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                renderProgressDialog = new ProgressDialog(AlphabetPIPActivity.this);
                renderProgressDialog.setCancelable(false);
                renderProgressDialog.setMessage(getString(R.string.str_plswait));
                renderProgressDialog.show();

                screenSize = getScreenSize();

                // Split the view into a square grid with a cell for each character
                letterRects = new ArrayList<>();
                // For "Love", 4 characters give ceil(sqrt(4)) = 2 rows; on a 1080 by 1080 view, dx
                // = dy = 540 and the loops make 4 cells at x and y of 0 and 540. Every caller
                // passes a non-empty word, so rowsCount is at least 1.
                int rowsCount = (int) Math.ceil(Math.sqrt(word.length()));
                int w = stickerView.getWidth();
                int h = stickerView.getHeight();
                int dx = w / rowsCount;
                int dy = h / rowsCount;

                for (int y = 0; y < h; y += dy) {
                    for (int x = 0; x < w; x += dx) {
                        letterRects.add(new RectF(x, y, x + dx, y + dy));
                    }
                }

                // The old letters go before the background step adds the new ones.
                stickerView.clearImages();
            }
        }.execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_people_text_collage, menu);
        return true;
    }

    /**
     * Rebuilds the collage from the name field; the word is upper-cased, and an empty entry only
     * shows a message.
     */
    public void onDone(View view) {
        word = nameEditText.getText().toString().toUpperCase();
        if (!word.isEmpty()) {
            renderAlphabetStickers(word);
        } else {
            Toast.makeText(this, R.string.msg_writesomething, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Saving needs at least one letter image. saveMode is true only while clearSelection runs,
        // and freehand mode is left before the view is captured. false is returned for every item.
        if (itemId == R.id.action_save) {
            freeHandTopBar.setVisibility(View.GONE);
            if (stickerView.getImages().size() > 0) {
                stickerView.setFreHandDrawMode(false);
                stickerView.saveMode = true;
                stickerView.clearSelection();
                stickerView.saveMode = false;
                saveImage(captureStickerView());
            } else {
                Toast.makeText(this, getString(R.string.toast_msg_save_clicked), Toast.LENGTH_LONG).show();
            }
        } else if (itemId == android.R.id.home) {
            NavUtils.navigateUpFromSameTask(this);
        }
        return false;
    }

    /**
     * Yes upper-cases the typed word, closes the dialog and re-renders; an empty entry shows a
     * message instead. No only closes the dialog.
     */
    public void showAddAlphabetDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_alert_dialog);

        final EditText alphabetInput = (EditText) dialog.findViewById(R.id.txtAddAlphabet);

        final Button yesButton = (Button) dialog.findViewById(R.id.btnYes);
        Button noButton = (Button) dialog.findViewById(R.id.btnNo);

        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = alphabetInput.getText().toString();
                word = text.toUpperCase();
                dialog.dismiss();
                if (!word.isEmpty())
                    renderAlphabetStickers(word);
                else
                    Toast.makeText(AlphabetPIPActivity.this, getString(R.string.msg_writesomething), Toast.LENGTH_SHORT).show();
            }
        });

        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A non-OK result from any screen only sets this activity's own result to cancelled.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {

                // we receive positive result when user clicks save button of
                // text screen
                case textRequestCode: {
                    if (data != null) {

                        String textImage = data.getStringExtra("textimgurl");

                        if (textImage != null) {
                            addImageFromFile(textImage);
                        }
                    }
                    break;
                }
                case 200:
                    // The edited image, loaded with 300 by 300 bounds, replaces the selected
                    // letter's bitmap and path only while that letter is still among the view's
                    // images.
                    Bitmap bmp = BitmapUtils.loadScaledBitmap(this, editedImagePath, 300, 300);
                    for (Object obj : stickerView.getImages()) {
                        if (obj.equals(selectedSticker)) {
                            selectedSticker.setBitmap(bmp);
                            selectedSticker.setImagePath(editedImagePath);
                        }
                    }
                    break;

                case stickerRequestCode:
                    // addStickerImages ignores a null list.
                    addStickerImages(data.getStringArrayListExtra("StickerpathList"));
                    break;
                default: {
                    break;
                }
            }
        } else {
            setResult(RESULT_CANCELED);
        }
    }

    @Override
    public void onDrawingObjectChanged(Object drawingObject) {
        // Passes the new pen to the view and keeps a BrushSettings copy of its colour, alpha,
        // size, hardness and opacity for the next colour picker; a null object changes nothing.
        if (drawingObject != null) {
            stickerView.setDrawingObject(drawingObject);
            this.drawingObject = (DrawingObject) drawingObject;
            int color = this.drawingObject.getColor();
            int alpha = this.drawingObject.getAlpha();
            // The cast drops any fraction of the size, so 15.7 becomes 15.
            int size = (int) this.drawingObject.getSize();
            int hardness = this.drawingObject.getHardness();
            int opacity = this.drawingObject.getOpacity();

            brushSettings = new BrushSettings();
            brushSettings.setColor(color);
            brushSettings.setAlpha(alpha);
            brushSettings.setSize(size);
            brushSettings.setHardness(hardness);
            brushSettings.setOpacity(opacity);

        }

    }

    @Override
    public void onStickerSelected(Object object, StickerEventInfo eventInfo) {

        // Clearing first stops the previous selection from staying marked. A tap on anything other
        // than a StickerImage, including null, clears selectedSticker, turns off resize mode and
        // hides the filter panel.
        stickerView.clearSelection();
        if (object instanceof StickerImage) {
            selectedSticker = (StickerImage) object;

        } else {
            selectedSticker = null;

        }

        if (selectedSticker != null) {
            ((StickerImage) object).setSelected(true);
        } else {
            stickerView.setResizeMode(false);
            filterView.setVisibility(View.GONE);
        }
        stickerView.invalidate();
    }

    @Override
    public void onStickerLongPressed(final Object object,
                                     StickerEventInfo eventInfo) {
        // A letter opens the filter strip on its own photo, loaded with half the display size as
        // bounds. Any other non-null object gets an options list whose first item removes it; the
        // other items do nothing.
        if (object instanceof StickerImage) {
            selectedSticker = (StickerImage) object;
            sourceBitmap = BitmapUtils.loadScaledBitmap(getBaseContext(),
                    selectedSticker.getImagePath(), displaySize.x / 2, displaySize.y / 2);
            setupFilters();
        } else {

            if (object != null) {

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.msg_chooseoption);
                builder.setItems(R.array.Options1,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                switch (which) {
                                    case 0:
                                        stickerView.removeSticker(object);
                                        stickerView.invalidate();
                                        break;
                                }
                            }
                        });
                builder.create().show();
            }
        }
    }

    @Override
    public void onFilterSelected(int pos) {
        // pos indexes the same filterTypes array given to the strip; the filter then runs in the
        // background on selectedSticker.
        selectedFilterType = FilterCatalog.filterTypes[pos];
        applyFilterEffect();
    }

    @Override
    public void onPathAngleChanged(int angle) {
        stickerView.setPathAngle(angle);
    }

    @Override
    public void onPaddingChanged(int padding) {
        // Padding goes to the selected letter if there is one, otherwise to the view's block
        // padding, which onCreate starts at 10.
        if (selectedSticker != null) {
            selectedSticker.setPadding(padding);
        } else {
            stickerView.setBlockPadding(padding);
        }
        stickerView.invalidate();
    }
}
