/*
 * Builds a free-form photo collage on one StickerViewFreeCollage. Photo paths from the launching
 * intent are decoded on a background task, added as collage images, and given a random background
 * texture. Text and sticker images come back from other activities through onActivityResult.
 * Freehand drawing uses a brush set through a colour picker, and the texture is changed through a
 * fragment. Saving renders the view into a bitmap. The back key closes layers in a fixed order
 * (colour picker, freehand bar, texture fragment) and only then clears the cache directory and
 * finishes. stickerView, textureResId, selectedSticker and brushSettings are the state shared
 * across these paths.
 */
package com.km.textphotocollages;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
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
import com.km.textartfrag.AddTextConstants;
import com.km.textartfrag.AddTextScreen;
import com.km.textphotocollages.data.ResourceCatalog;
import com.km.textphotocollages.filter.FilterCatalog;
import com.km.textphotocollages.filter.HomeFeatureLayout;
import com.km.textphotocollages.fragment.PatternFragment;
import com.km.textphotocollages.freecollage.StickerViewFreeCollage;
import com.km.textphotocollages.freecollage.model.CollageImage;
import com.km.textphotocollages.freecollage.model.StickerImage;
import com.km.textphotocollages.freecollage.model.touch.TouchInfo;
import com.km.textphotocollages.utils.BitmapUtils;
import com.km.textphotocollages.utils.ColorPrefs;
import com.km.textphotocollages.utils.SaveImageTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Screen controller for the collage editor. It receives callbacks from the sticker view (taps),
 * the texture fragment (select, confirm, cancel) and the brush tools (drawing object changes).
 */
public class FreeFormCollageActivity extends AppCompatActivity implements View.OnClickListener,
        ScaleListener, PatternFragment.PatternListener, HomeFeatureLayout.FeatureLayoutListener, StickerViewFreeCollage.OnTapListener {

    /**
     * Bottom tool bar; the shown code only makes it visible again, in the Done branch of onClick.
     */
    LinearLayout bottomBar;

    /**
     * Request codes for startActivityForResult. Because each is a final field initialised with a
     * constant, it is a compile-time constant and can serve as a switch case label in
     * onActivityResult.
     */
    private final int textRequestCode = 214;
    private final int stickerRequestCode = 215;

    private StickerViewFreeCollage stickerView;
    private PatternFragment textureFragment;
    private ColorPickerPopup colorPicker;
    /**
     * Filter chosen through onFilterSelected, as an entry of FilterCatalog.filterTypes.
     */
    private FilterCatalog.FilterType filterEffect;

    private ProgressDialog loadingDialog;
    private ProgressDialog savingDialog;

    private View rootView;
    private View colorView;
    View freehandLayout;
    private View filterView;
    /**
     * Resource id of the committed background texture. It stays 0 until the photos have loaded and
     * a random texture is picked. onBackPressed re-applies it to undo texture previews that were
     * never confirmed.
     */
    private int textureResId;

    /**
     * Path that is scaled and put into the selected sticker when a result with request code 200
     * arrives.
     */
    private String imagePath;
    private RelativeLayout colorContainer;

    /**
     * Photo paths read from the "arrayImage" extra of the launching intent; may be null.
     */
    private List<String> imagePaths;
    private Point screenSize;
    private FragmentManager fragmentManager;
    private DrawingObject drawingObject;
    /**
     * Object from the latest sticker tap; may be null when the tap hit nothing.
     */
    private Object selectedSticker;
    /**
     * Null until the first onDrawingObjectChanged call; it is handed to every new
     * ColorPickerPopup.
     */
    private BrushSettings brushSettings;

    /**
     * Returns a uniformly chosen element; an array of 3 ids yields index 0, 1 or 2. An empty array
     * makes Random.nextInt throw IllegalArgumentException.
     */
    public static int pickRandom(int[] values) {
        return values[new Random().nextInt(values.length)];
    }

    @Deprecated
    @SuppressLint("NewApi")
    private static Point getScreenSize(Display display) {
        Point point = new Point();
        try {
            display.getSize(point);
        } catch (NoSuchMethodError ignore) {
            point.x = display.getWidth();
            point.y = display.getHeight();
        }
        return point;
    }

    /**
     * Swaps the fragment in the given container with a fade in and out, committing right away.
     */
    private void replaceFragment(int containerViewId, Fragment fragment, Boolean addToBackStack) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
        ft.replace(containerViewId, fragment);
        // Only when addToBackStack is true can the back button undo this replacement.
        if (addToBackStack) {
            ft.addToBackStack(null);
        }
        ft.commit();
    }

    /**
     * Hands the rendered bitmap to SaveImageTask, which runs as an AsyncTask.
     */
    private void saveCollage(Bitmap bitmap) {
        new SaveImageTask(this, bitmap).execute();
    }

    /**
     * Removes a fragment with caller-chosen enter and exit animations. It does not touch the back
     * stack.
     */
    private void removeFragment(Fragment fragment, int enter, int exit) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(enter, exit);
        ft.remove(fragment);
        ft.commit();
    }

    /**
     * Decodes the file at full size; a path that does not decode to a bitmap is ignored. The
     * offset centres the bitmap in the view. For example, a 400x200 bitmap in a 1080x1920 view
     * gives (1080/2 − 200, 1920/2 − 100) = (340, 860). A bitmap larger than the view gives a
     * negative offset.
     */
    private void addStickerFromPath(String path) {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap != null) {
            StickerImage icon = new StickerImage(bitmap, getResources());

            this.stickerView.addImage(icon);
            final int centerX = (this.stickerView.getWidth() / 2) - (bitmap.getWidth() / 2);
            final int centerY = (this.stickerView.getHeight() / 2) - (bitmap.getHeight() / 2);
            final int[] offset = new int[]{centerX, centerY};

            this.stickerView.placeImage(this, true, offset);
            this.stickerView.invalidate();
        }
    }

    /**
     * Loads each path synchronously through the shared ImageLoader on the calling thread and
     * centres each image the same way as addStickerFromPath. Paths that fail to load are skipped,
     * and the view is redrawn once after the loop rather than per image.
     */
    private void addStickersFromPaths(ArrayList<String> paths) {
        if (paths != null) {
            for (int i = 0; i < paths.size(); i++) {
                Bitmap bitmap = ImageLoader.getInstance().loadImageSync(paths.get(i));
                if (bitmap != null) {
                    StickerImage icon = new StickerImage(bitmap, getResources());
                    this.stickerView.addImage(icon);
                    final int centerX = (this.stickerView.getWidth() / 2) - (bitmap.getWidth() / 2);
                    final int centerY = (this.stickerView.getHeight() / 2) - (bitmap.getHeight() / 2);
                    final int[] offset = new int[]{centerX, centerY};

                    this.stickerView.placeImage(this, true, offset);
                }
            }
            this.stickerView.invalidate();
        }
    }

    /**
     * Asks before deleting a StickerImage. The dialog cannot be dismissed by touching outside; Yes
     * removes the object from the view and redraws, and No just closes the dialog.
     */
    private void showImageDeleteDialog(final Object sticker, TouchInfo info) {
        if (sticker != null) {
            AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom));
            dlgBuilder.setTitle(R.string.delete_sticker_dialog_title);
            dlgBuilder.setMessage(R.string.delete_dilog_confirm_msg).setCancelable(false).setPositiveButton(R.string.dialog_yes_btn, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    stickerView.removeImage(sticker);
                    stickerView.invalidate();
                }
            }).setNegativeButton(R.string.dialog_no_btn, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            AlertDialog dialog = dlgBuilder.create();
            dialog.show();
        }
    }

    /**
     * Same confirmation flow, used for tapped objects that are not StickerImage instances.
     */
    private void showOtherDeleteDialog(final Object sticker, TouchInfo info) {
        if (sticker != null) {
            AlertDialog.Builder dlgBuilder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AlertDialogCustom));
            dlgBuilder.setTitle(R.string.delete_sticker_dialog_title);
            dlgBuilder.setMessage(R.string.delete_dilog_confirm_msg).setCancelable(false).setPositiveButton(R.string.dialog_yes_btn, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    stickerView.removeImage(sticker);
                    stickerView.invalidate();
                }
            }).setNegativeButton(R.string.dialog_no_btn, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            AlertDialog dialog = dlgBuilder.create();
            dialog.show();
        }
    }

    /**
     * Must run after stickerView is looked up, because the view's draw colour is set here. The
     * colour comes from the "color_1" preference and defaults to white. It also prepares the
     * saving dialog, creates the effects and cache directories when absent, and records the screen
     * size.
     */
    private void initViews() {
        this.fragmentManager = getSupportFragmentManager();
        this.textureFragment = new PatternFragment();

        stickerView.setDrawColor(PreferenceManager.getDefaultSharedPreferences(this).getInt("color_1", Color.WHITE));
        this.filterView = findViewById(R.id.view_filter);

        this.savingDialog = new ProgressDialog(this);
        this.savingDialog.setMessage(this.getString(R.string.saving_image));
        this.savingDialog.setCancelable(false);

        File effectsDir = new File(ResourceCatalog.effectsDirectory);
        if (!effectsDir.exists()) {
            effectsDir.mkdirs();
        }

        File cacheDir = new File(ResourceCatalog.cacheDirectory);
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        bottomBar = (LinearLayout) findViewById(R.id.layoutbottomBar);
        freehandLayout = findViewById(R.id.layouttopBarFreeHand);

        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        this.screenSize = getScreenSize(display);
    }

    /**
     * Checks isAdded first, so calling this while the texture fragment is not attached does
     * nothing.
     */
    private void removeTextureFragment() {
        if (this.textureFragment.isAdded()) {
            this.removeFragment(this.textureFragment, android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }

    /**
     * Renders the sticker view at its current size into a new ARGB_8888 bitmap (4 bytes per pixel,
     * so 1080x1920 is about 8.3 MB). The view must already be laid out, since a zero width or
     * height makes createBitmap throw.
     */
    private Bitmap createCollageBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(stickerView.getWidth(), stickerView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        stickerView.draw(canvas);
        return bitmap;
    }

    /**
     * Deletes depth-first so that each directory is already empty when File.delete is called on
     * it. A null from listFiles (an I/O error or a non-directory) skips the children, and the path
     * itself is still attempted.
     */
    void deleteRecursively(File parent) {
        if (parent.isDirectory() && parent.listFiles() != null) {
            File[] files = parent.listFiles();
            for (File child : files) {
                this.deleteRecursively(child);
            }
        }
        parent.delete();
    }


    @Override
    public void onDrawingObjectChanged(Object brush) {
        if (brush != null) {
            stickerView.setDrawingObject(brush);
            // The brush must be a DrawingObject. Its values are copied into brushSettings, which
            // the next colour picker is built with.
            drawingObject = (DrawingObject) brush;
            int color = drawingObject.getColor();
            int alpha = drawingObject.getAlpha();
            int size = (int) drawingObject.getSize();
            int hardness = drawingObject.getHardness();
            int opacity = drawingObject.getOpacity();
            brushSettings = new BrushSettings();
            brushSettings.setColor(color);
            brushSettings.setAlpha(alpha);
            brushSettings.setSize(size);
            brushSettings.setHardness(hardness);
            brushSettings.setOpacity(opacity);
        }
    }

    @Override
    public void onStickerTapped(Object sticker, TouchInfo info) {
        selectedSticker = sticker;
        if (sticker != null) {
            removeTextureFragment();
            if ((this.selectedSticker instanceof StickerImage)) {
                this.showImageDeleteDialog(this.selectedSticker, info);
            } else {
                this.showOtherDeleteDialog(this.selectedSticker, info);
            }
        }
    }

    @Override
    public void onTextureSelected(int resId) {
        Bitmap texture = BitmapFactory.decodeResource(this.getResources(), resId);
        stickerView.setTexture(texture);
        stickerView.invalidate();
    }

    @Override
    public void onTextureConfirmed(int resId) {
        if (resId != 0) {
            this.textureResId = resId;
        }
        this.onBackPressed();
    }

    @Override
    public void onFilterSelected(int filterType) {
        this.filterEffect = FilterCatalog.filterTypes[filterType];
    }

    /**
     * Toggles the colour picker. A new popup, seeded with the saved colour and brushSettings, is
     * built only when none exists or the old one is closed. When shown, its view is added to the
     * colorRelative container, which becomes clickable while the picker is up. A second call
     * removes the view and dismisses it.
     */
    public void showColorPicker() {
        int color = ColorPrefs.getColor(this);
        if (colorPicker == null || !colorPicker.isShowing()) {
            colorPicker = new ColorPickerPopup(this, color, true, new ColorPickerPopup.ColorPickerListener() {
                @Override
                public void onColorSelected(ColorPickerPopup picker, int color) {
                    ColorPrefs.saveColor(FreeFormCollageActivity.this, color);
                    colorContainer.setClickable(false);
                }

                @Override
                public void onCancel(ColorPickerPopup picker) {
                    colorContainer.setClickable(false);
                }
            }, this, brushSettings);
        }
        if (colorPicker.isShowing()) {
            colorContainer.removeView(colorView);
            colorContainer.setClickable(false);
            colorPicker.dismiss();
        } else {
            colorView = colorPicker.getView();
            colorContainer = (RelativeLayout) findViewById(R.id.colorRelative);
            colorContainer.addView(colorView);
            colorPicker.show();
            colorContainer.setClickable(true);
        }
    }

    @Override
    public void onCancel() {
        this.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 200:
                    Bitmap bitmap = BitmapUtils.loadScaledBitmap(this, imagePath, 300, 300);
                    for (Object obj : this.stickerView.getImages()) {
                        if (obj.equals(selectedSticker)) {
                            ((StickerImage) selectedSticker).setBitmap(bitmap);
                        }
                    }
                    break;
                case textRequestCode:
                    if (intent != null) {
                        String textImagePath = intent.getStringExtra("textimgurl");
                        if (textImagePath != null) {
                            addStickerFromPath(textImagePath);
                        }
                    }
                    break;
                case stickerRequestCode:
                    addStickersFromPaths(intent.getStringArrayListExtra("StickerpathList"));
                    break;
            }
        } else {
            // Any result other than RESULT_OK reports RESULT_CANCELED as this activity's own result.
            this.setResult(RESULT_CANCELED);
        }
    }

    @Override
    public void onBackPressed() {
        if (this.colorPicker != null && this.colorPicker.isShowing()) {
            colorContainer.removeView(colorView);
            colorContainer.setClickable(false);
            this.colorPicker.dismiss();
        } else if (freehandLayout.isShown()) {
            stickerView.setFreHandDrawMode(false);
            freehandLayout.setVisibility(View.GONE);
        } else if (this.textureFragment.isVisible()) {
            Bitmap texture = BitmapFactory.decodeResource(this.getResources(), textureResId);
            stickerView.setTexture(texture);
            stickerView.invalidate();
            removeFragment(textureFragment, android.R.anim.fade_in, android.R.anim.fade_out);
        } else {

            if (AdClient.isAdAvailable(getApplication())) {
                AdClient.showAd();
            }
            // The cache directory is removed on exit, so files in it do not outlive the screen.
            deleteRecursively(new File(ResourceCatalog.cacheDirectory));
            this.finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opens the text editor themed with this app's colours and drawables; its result
            // arrives under textRequestCode.
            case R.id.imageViewAddText:
                filterView.setVisibility(View.GONE);
                freehandLayout.setVisibility(View.GONE);

                removeTextureFragment();

                stickerView.setFreHandDrawMode(false);

                Intent intent = new Intent(this, AddTextScreen.class);
                intent.putExtra(AddTextConstants.EXTRA_PRIMARY_COLOR, getResources().getColor(R.color.colorPrimary));
                intent.putExtra(AddTextConstants.ICON_COLOR, getResources().getColor(R.color.white));
                intent.putExtra(AddTextConstants.TAB_TEXT_COLOR, getResources().getColor(R.color.white));
                intent.putExtra(AddTextConstants.TITLE_COLOR, getResources().getColor(R.color.white));
                intent.putExtra(AddTextConstants.BUTTON_TEXT_COLOR, getResources().getColor(R.color.white));
                intent.putExtra(AddTextConstants.BACKGROUND_COLOR, getResources().getColor(R.color.Black));
                intent.putExtra(AddTextConstants.PANEL_COLOR, getResources().getColor(R.color.black_color));
                intent.putExtra(AddTextConstants.EXTRA_PROGRESS_DRAWABLE, R.drawable.progress);
                intent.putExtra(AddTextConstants.EXTRA_THUMB_DRAWABLE, R.drawable.thumb_new);
                startActivityForResult(intent, textRequestCode);
                break;
            // Toggles the freehand bar with a slide animation; opening it also opens the colour
            // picker.
            case R.id.imageViewDrawFreehand:
                filterView.setVisibility(View.GONE);
                if (this.freehandLayout.isShown()) {
                    removeTextureFragment();

                    freehandLayout.setVisibility(View.GONE);
                    freehandLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.grid_collage_top_to_bottom_anim));
                } else {
                    showColorPicker();
                    removeTextureFragment();

                    freehandLayout.setVisibility(View.VISIBLE);
                    freehandLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.grid_collage_bottom_to_up_anim));
                }
                // Freehand drawing mode is on while the bar is open.
                stickerView.setFreHandDrawMode(freehandLayout.getVisibility() == View.VISIBLE);
                break;
            // Leaves draw mode, closes the other panels and opens the sticker picker with this
            // screen's top-bar drawables.
            case R.id.imageViewSticker:
                filterView.setVisibility(View.GONE);
                stickerView.setFreHandDrawMode(false);
                freehandLayout.setVisibility(View.GONE);

                removeTextureFragment();
                Intent stickerIntent = new Intent(this, StickerCategoryActivity.class);
                // topbar element resource pass
                stickerIntent.putExtra("back_button", R.drawable.ic_back);
                stickerIntent.putExtra("done_button", R.drawable.selector_done_sticker);
                stickerIntent.putExtra("top_bar", R.drawable.bg_searchbar);
                startActivityForResult(stickerIntent, stickerRequestCode);
                break;
            // Brush size, undo and redo all force draw mode on first, so they act on the freehand
            // strokes.
            case R.id.imageViewBrushSize:
                stickerView.setFreHandDrawMode(true);
                showColorPicker();
                break;
            case R.id.imageViewUndoClick:
                stickerView.setFreHandDrawMode(true);
                stickerView.undo();
                break;
            case R.id.imageViewRedoClick:
                stickerView.setFreHandDrawMode(true);
                stickerView.redo();
                break;
            // Leaves draw mode, and if the freehand bar is showing, swaps it back for the bottom
            // bar.
            case R.id.imageViewDoneClick:
                filterView.setVisibility(View.GONE);
                stickerView.setFreHandDrawMode(false);
                if (freehandLayout.isShown()) {
                    bottomBar.setVisibility(View.VISIBLE);
                    freehandLayout.setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * Hides the filter panel.
     */
    public void onClickEffectDone(View view) {
        filterView.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.free_form_collages_activity);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);

        stickerView = (StickerViewFreeCollage) findViewById(R.id.sticker_view);
        imagePaths = getIntent().getStringArrayListExtra("arrayImage");
        if (imagePaths != null && imagePaths.size() > 0) {
            new LoadImagesTask().execute();
        }
        initViews();

        rootView = findViewById(R.id.root);
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                PenDrawingObject penDrawingObject = new PenDrawingObject();
                penDrawingObject.setColor(ColorPrefs.getColor(FreeFormCollageActivity.this));
                penDrawingObject.setStrokeWidth(15.0F);
                penDrawingObject.setHardness(15.0F);
                penDrawingObject.setBrushStyle(BrushStyles.DEFAULT_STYLE);
                penDrawingObject.setAlpha(Color.alpha(ColorPrefs.getColor(FreeFormCollageActivity.this)));
                stickerView.setDrawingObject(penDrawingObject);
                stickerView.invalidate();
            }
        });
        stickerView.setOnTapListener(this);
        if (AdClient.isAdAvailable(getApplication())) {
            AdClient.showAd();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_photo_background, menu);
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_save) {
            freehandLayout.setVisibility(View.GONE);
            if (stickerView.getImages().size() > 0) {
                stickerView.setFreHandDrawMode(false);
                stickerView.isSaving = true;
                Bitmap bitmap = createCollageBitmap();
                stickerView.isSaving = false;
                saveCollage(bitmap);
            } else {
                Toast.makeText(FreeFormCollageActivity.this, getString(R.string.toast_msg_save_clicked), Toast.LENGTH_LONG).show();
            }
        }

        if (id == android.R.id.home) {
            NavUtils.navigateUpFromSameTask(this);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Toggles the texture fragment. It is not added to the back stack, so onBackPressed removes it
     * explicitly.
     */
    public void onTextureClick(View view) {
        if (textureFragment.isAdded()) {
            removeFragment(textureFragment, android.R.anim.fade_in, android.R.anim.fade_out);
        } else {
            filterView.setVisibility(View.GONE);
            stickerView.setFreHandDrawMode(false);
            freehandLayout.setVisibility(View.GONE);
            replaceFragment(R.id.layout_fragment, textureFragment, false);
        }
    }

    /**
     * Decodes the intent's photos off the UI thread behind a non-cancelable progress dialog. It
     * reports 1 on completion or 0 when an exception stops the loop.
     */
    class LoadImagesTask extends AsyncTask<Void, Void, Integer> {

        @Override
        protected Integer doInBackground(Void... params) {
            return loadImages();
        }

        /**
         * Paths that decode to null are skipped without changing the result. Each successful image
         * is posted to the UI thread separately, so the view fills in one image at a time while
         * loading continues.
         */
        protected Integer loadImages() {
            if (imagePaths != null) {
                try {
                    Resources resources = getResources();
                    for (int i = 0; i < imagePaths.size(); i++) {
                        Bitmap loadedImage = null;
                        if (i < imagePaths.size()) {
                            loadedImage = BitmapUtils.loadBitmapFromPath(FreeFormCollageActivity.this, imagePaths.get(i));
                        }

                        if (loadedImage != null) {
                            // Each loaded photo is marked as a collage photo rather than a
                            // sticker. The images are re-arranged after every addition, on the UI
                            // thread that draws them.
                            final CollageImage icon = new CollageImage(loadedImage, resources);
                            icon.setImagePath(imagePaths.get(i));
                            icon.setSticker(false);
                            icon.setCollagePhoto(true);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    stickerView.addImage(icon);
                                    stickerView.arrangeImages(getBaseContext(), null);
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.v("ERROR", e.toString());
                    return 0;
                }
            }
            return 1;
        }

        @Override
        protected void onPostExecute(Integer result) {
            onLoadFinished(result);
        }

        /**
         * Dismisses the loading dialog, then either shows a failure toast for 0 or picks a random
         * texture. That id is stored in textureResId so a later back press restores the same
         * texture.
         */
        private void onLoadFinished(Integer result) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            if (result == 0) {
                Toast.makeText(FreeFormCollageActivity.this, R.string.unable_to_create_collage, Toast.LENGTH_SHORT).show();
            } else {
                Log.v("test", "onPostExecute");
                System.gc();
                textureResId = pickRandom(ResourceCatalog.textureIds);
                Bitmap texture = BitmapFactory.decodeResource(getResources(), textureResId);
                stickerView.setTexture(texture);
                stickerView.invalidate();
            }
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground, so the dialog is already showing when
            // loading starts.
            loadingDialog = new ProgressDialog(FreeFormCollageActivity.this);
            loadingDialog.setCancelable(false);
            loadingDialog.setMessage(getString(R.string.loading_image));
            loadingDialog.show();
        }
    }
}
