/*
 * Runs a collage editor that places the photos passed in the launching intent into letter-shaped
 * slots inside a square frame over a texture, and lets the user change the arrangement, padding,
 * zoom and texture, apply photo filters, draw freehand, add text and stickers, and export the
 * result. onCreate waits for the first layout pass so the layout can be computed from the real
 * view size. After that, bottom-bar clicks and fragment callbacks edit the shared state: the
 * confirmed texture id, the confirmed layout value and the selected image. onBackPressed closes
 * the topmost open panel first and restores confirmed choices. Saving draws the whole view
 * offscreen, crops it to the frame and passes it to a background save task.
 */
package com.km.textphotocollages;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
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
import com.km.textartfrag.AddTextScreen;
import com.km.textartfrag.AddTextConstants;
import com.km.textphotocollages.data.ControlPointData;
import com.km.textphotocollages.data.ResourceCatalog;
import com.km.textphotocollages.data.ShapeGroupData;
import com.km.textphotocollages.fragment.AdjustSeekBarFragment;
import com.km.textphotocollages.fragment.LayoutPickerFragment;
import com.km.textphotocollages.fragment.PatternFragment;
import com.km.textphotocollages.utils.BitmapUtils;
import com.km.textphotocollages.utils.ColorPrefs;
import com.km.textphotocollages.utils.LayoutGenerator;
import com.km.textphotocollages.utils.SaveImageTask;
import com.km.textphotocollages.filter.FilterCatalog;
import com.km.textphotocollages.filter.FilterPreview;
import com.km.textphotocollages.filter.HomeFeatureLayout;
import com.km.textphotocollages.view.BitmapSticker;
import com.km.textphotocollages.view.StickerImage;
import com.km.textphotocollages.view.StickerView;
import com.km.textphotocollages.view.event.StickerEventInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * Acts as the listener for its own fragments, the filter strip and the sticker view, so each panel
 * reports back through the callback methods below rather than holding editor state itself.
 */
public class TextPhotoBackgroundActivity extends AppCompatActivity implements View.OnClickListener, ScaleListener,
        LayoutPickerFragment.LayoutPickerListener, AdjustSeekBarFragment.AdjustListener, PatternFragment.PatternListener,
        HomeFeatureLayout.FeatureLayoutListener, StickerView.StickerViewListener {


    /**
     * Builds shape groups (named slots with control points) for a category and layout value, then
     * scales them into view coordinates.
     */
    private LayoutGenerator layoutGenerator;
    /**
     * Photo paths from the "arrayImage" intent extra, in the order they are matched to layout
     * slots.
     */
    private List<String> imagePaths;
    /**
     * Last layout value the user confirmed; onBackPressed relays images with it, which drops a
     * layout that was only previewed.
     */
    private int layoutValue;
    /**
     * Drawable id of the confirmed background texture; chosen at random on first layout and
     * replaced only by onTextureConfirmed with a non-zero id.
     */
    private int textureId;
    /**
     * Maps a shape item's name to the drawable id passed with its control points to each
     * StickerImage.
     */
    private HashMap<String, Integer> resourceIds;
    private int imageCount;
    private View rootView;

    private LayoutPickerFragment layoutFragment;
    private AdjustSeekBarFragment adjustFragment;
    private PatternFragment textureFragment;
    private ProgressDialog progressDialog;
    private StickerView stickerView;
    private View filterView;
    private HomeFeatureLayout featureLayout;


    /**
     * Filter chosen in the filter strip; read by the background step of applyFilterAsync.
     */
    private FilterCatalog.FilterType selectedFilterType;

    /**
     * Screen-sized preview that applies the chosen filter to sourceBitmap; a 100x100 instance
     * renders the strip thumbnails.
     */
    private FilterPreview filterPreview;
    private FilterPreview thumbnailPreview;

    private FragmentManager fragmentManager;

    /**
     * Image the filter, padding and crop-result handlers act on; null means padding changes apply
     * to every block instead.
     */
    private StickerImage selectedSticker;
    /**
     * Scaled copy of the long-pressed image's file, used as the unfiltered input each time a
     * filter is applied, so filters replace one another instead of stacking.
     */
    private Bitmap sourceBitmap;
    private Point screenSize;
    private LinearLayout bottomBar;
    /**
     * Mirror of the current brush values, handed to the color picker so it opens with the brush's
     * settings.
     */
    private BrushSettings brushSettings;
    private String currentImagePath;
    private ColorPickerPopup colorPicker;
    private View colorPickerView;
    private RelativeLayout colorContainer;
    View freehandTopBar;
    private DrawingObject drawingObject;
    /**
     * Request codes that onActivityResult uses to route results from the text screen and the
     * sticker picker.
     */
    private final int textRequestCode = 214;
    private final int stickerRequestCode = 215;

    /**
     * Pick array element randomly.
     *
     * @param elements source array
     * @return random element
     */
    public static int pickRandom(int[] elements) {
        // Throws IllegalArgumentException for an empty array, because Random.nextInt(0) rejects a
        // bound of zero.
        Random ran = new Random();
        return elements[ran.nextInt(elements.length)];
    }

    /**
     * Decodes a drawable as RGB_565 with dithering, which halves memory per pixel compared with
     * ARGB_8888 but drops alpha. When dpiAware is false, the bitmap keeps the resource's pixel
     * size instead of being scaled to screen density. Returns null if decoding throws.
     */
    private Bitmap decodeResourceBitmap(int resourceId, boolean dpiAware) {

        Bitmap bitmap = null;

        try {

            BitmapFactory.Options options = new BitmapFactory.Options();

            options.inDither = true;
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            options.inScaled = dpiAware;

            bitmap = BitmapFactory.decodeResource(getResources(), resourceId, options);

        } catch (Exception e) {

        }

        return bitmap;
    }

    /**
     * Version-tolerant lookup of the display size.
     *
     * @param display: The current {@link Display} object from Context.
     * @return A {@link Point} holding the screen's dimensions in pixels.
     */
    @Deprecated
    @SuppressLint("NewApi")
    private static Point getScreenSize(Display display) {

        Point screenSize = new Point();

        // Display.getSize is missing on old API levels, and calling it there raises
        // NoSuchMethodError at run time. Catching that error falls back to the older width and
        // height getters.
        try {

            // Get screen size according to Android API version
            display.getSize(screenSize);

        } catch (NoSuchMethodError e) {

            screenSize.x = display.getWidth();
            screenSize.y = display.getHeight();

        }

        return screenSize;

    }

    /**
     * Takes the measured view size. The frame is a square with the view's width as its side,
     * centred vertically: for 1080x1920 the offset is (1920-1080)/2 = 420, so the frame spans y
     * 420 to 1500. If there are no paths or no slots, the activity closes, because there is
     * nothing to edit.
     */
    private void applyRectangleLayout(final float imageWidth, float imageHeight) {

        if (imagePaths != null && imagePaths.size() > 0) {
            // The category is the photo count, e.g. "category3" for three photos, so only layouts
            // with that many slots are candidates.
            ShapeGroupData shapeGroup = layoutGenerator.generateLayout(this, "rectangle", "category" + imagePaths.size(), this.layoutValue, languageIndex);
            if (shapeGroup != null && shapeGroup.items.size() > 0) {
                // Passing the width twice scales the layout into a width-by-width square, and the
                // last argument moves it down to the centred frame.
                shapeGroup = layoutGenerator.scaleLayout(shapeGroup, imageWidth, imageWidth, 0, (imageHeight - imageWidth) / 2);
                this.placeImages(imagePaths, shapeGroup.items);
                // A random texture is picked on first layout and becomes the confirmed textureId
                // that later previews fall back to.
                this.textureId = pickRandom(ResourceCatalog.textureIds);
                this.stickerView.setBlockPadding(10);
                this.stickerView.setScaleFactor(.95f);
                // Limits drawing to the same centred square. captureCroppedBitmap later crops the
                // export to this rectangle.
                this.stickerView.setFrameClipRect(new RectF(0, (imageHeight - imageWidth) / 2, imageWidth, (imageWidth) + (imageHeight - imageWidth) / 2));
                this.stickerView.setTexture(BitmapFactory.decodeResource(getResources(), textureId));

                stickerView.invalidate();
            } else {
                finish();
            }
        } else {
            finish();
        }
    }


    /**
     * Rebuilds every image in a new arrangement while carrying over its bitmap, flip, path,
     * padding and zoom. The category still comes from the number of images on screen.
     */
    private void relayoutImages(final int layoutValue, float imageWidth, float imageHeight) {

        selectedSticker = null;
        List<StickerImage> images = this.stickerView.getImages();
        if (images != null && images.size() > 0) {
            // The category is based on how many images are on screen now, which can differ from
            // the paths passed in if some failed to load.
            ShapeGroupData shapeGroup = layoutGenerator.generateLayout(this, "rectangle", "category" + images.size(), layoutValue, languageIndex);
            if (shapeGroup != null && shapeGroup.items.size() > 0) {
                shapeGroup = layoutGenerator.scaleLayout(shapeGroup, imageWidth, imageWidth, 0, (imageHeight - imageWidth) / 2);
                this.stickerView.clearImages();
                // Copying bitmap, flip, path, padding and zoom keeps the user's edits on each
                // photo across layout changes; only the control points and the shape resource
                // change.
                for (int index = 0; index < images.size() && index < shapeGroup.items.size(); index++) {
                    StickerImage image = new StickerImage(this, images.get(index).getBitmap(), this.getResources());
                    image.setFlipped(images.get(index).isFlipped());
                    image.setControlPoints(shapeGroup.items.get(index).controlPoints, this.resourceIds.get(shapeGroup.items.get(index).name));
                    image.setImagePath(images.get(index).getImagePath());
                    image.setPadding(images.get(index).getPadding());
                    image.setZoom(images.get(index).getZoom());
                    this.stickerView.addImage(image);
                    stickerView.positionLastImage(TextPhotoBackgroundActivity.this, image.getCenterX(), image.getCenterY(), image.getBounds());
                }
                // Resets the clip to the centred square for the size passed in, so it matches the
                // layout just scaled.
                this.stickerView.setFrameClipRect(new RectF(0, (imageHeight - imageWidth) / 2, imageWidth, imageWidth + (imageHeight - imageWidth) / 2));
                // Re-applies the confirmed textureId, so a texture that was only previewed through
                // onTextureSelected is dropped here.
                this.stickerView.setTexture(BitmapFactory.decodeResource(getResources(), textureId));
            }
        }
        stickerView.invalidate();
    }

    /**
     * Swaps the panel shown in a container with a fade. Callers pass false, so panels do not go on
     * the back stack; onBackPressed closes them through its own visibility checks instead.
     */
    private void replaceFragment(int fragmentContainer, Fragment targetFragment, Boolean addToBackStack) {

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        // Apply animation
        fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);

        fragmentTransaction.replace(fragmentContainer, targetFragment);

        if (addToBackStack) {

            fragmentTransaction.addToBackStack(null);

        }

        // Commit the transaction
        fragmentTransaction.commit();


    }

    /**
     * Hands the bitmap to SaveImageTask along with the cropFailed value at the moment of the call,
     * so captureCroppedBitmap must run first.
     */
    private void saveBitmap(Bitmap bitmap) {
        SaveImageTask saveImageTask = new SaveImageTask(this, bitmap, cropFailed);
        saveImageTask.execute();
    }

    /**
     * Removes a panel with the given animations; the sticker view keeps whatever the panel last
     * applied, so callers restore state first where needed.
     */
    private void removeFragment(Fragment targetFragment, int enterAnimationId, int exitAnimationId) {

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        fragmentTransaction.setCustomAnimations(enterAnimationId, exitAnimationId);
        fragmentTransaction.remove(targetFragment);

        fragmentTransaction.commit();

    }
    /**
     * Loads each picked sticker path and adds it centred in the view. Paths that fail to load are
     * skipped, and a null list adds nothing.
     */
    private void addStickers(ArrayList<String> stickerPaths) {

        if (stickerPaths != null) {
            int stickerCount = stickerPaths.size();
            for (int i = 0; i < stickerCount; i++) {
                // ImageLoader.loadImageSync decodes on the calling thread, here the UI thread, so
                // many large stickers will stall the screen.
                Bitmap bitmap = ImageLoader.getInstance().loadImageSync(stickerPaths.get(i));
                if (bitmap != null) {
                    BitmapSticker sticker = new BitmapSticker(bitmap, getResources());
                    stickerView.addSticker(sticker);
                    int[] center = new int[2];
                    center[0] = stickerView.getWidth() / 2;
                    center[1] = stickerView.getHeight() / 2;
                    // Positions the sticker just added at the centre computed from the view's
                    // current size.
                    stickerView.positionLastSticker(this, true, center);
                }
            }
            stickerView.invalidate();
        }

    }
    /**
     * Set when the export crop throws, and then passed to SaveImageTask; reset before each save.
     */
    private boolean cropFailed=false;
    /**
     * Pairs photo i with slot i up to the shorter list. A photo whose file cannot be found is
     * logged and skipped, leaving its slot empty; the remaining photos keep their own indexes.
     */
    private void placeImages(List<String> imagePaths, List<ControlPointData> controlPointGroups) {

        for (int index = 0; index < imagePaths.size() && index < controlPointGroups.size(); index++) {

            try {

                StickerImage image = new StickerImage(this, BitmapUtils.loadBitmapFromPath(this, imagePaths.get(index)), getResources());
                // The slot's name selects the shape drawable from resourceIds, and its control
                // points define where the photo is warped to.
                image.setControlPoints(controlPointGroups.get(index).controlPoints, this.resourceIds.get(controlPointGroups.get(index).name));
                image.setImagePath(this.imagePaths.get(index));
                this.stickerView.addImage(image);
                stickerView.positionLastImage(TextPhotoBackgroundActivity.this, image.getCenterX(), image.getCenterY(), image.getBounds());
            } catch (FileNotFoundException exception) {
                exception.printStackTrace();
            }

        }
        stickerView.invalidate();
    }

    /**
     * Adds the image rendered by the text screen as a free sticker centred in the view; nothing
     * happens if the file does not decode.
     */
    private void addImageFromPath(String bitmapPath) {
        Bitmap bitmap = BitmapFactory.decodeFile(bitmapPath);
        if (bitmap != null) {
            BitmapSticker sticker = new BitmapSticker(bitmap, getResources());
            stickerView.addSticker(sticker);
            int[] center = new int[2];
            center[0] = stickerView.getWidth() / 2;
            center[1] = stickerView.getHeight() / 2;
            stickerView.positionLastSticker(this, true, center);
            stickerView.invalidate();
        }

    }

    /**
     * Must run after stickerView is found and languageIndex is set, because it reads both. Creates
     * each panel fragment once, so later calls can check isAdded and isVisible on the same
     * instances.
     */
    private void initState() {
        this.fragmentManager = getSupportFragmentManager();
        this.textureFragment = new PatternFragment();
        // The layout picker gets the photo count and language so it offers layouts from the same
        // category that applyRectangleLayout uses.
        this.layoutFragment = LayoutPickerFragment.newInstance(imageCount, languageIndex);
        this.adjustFragment = new AdjustSeekBarFragment();
        // Initial draw colour comes from the "color_1" default preference, white when unset.
        this.stickerView.setDrawColor(PreferenceManager.getDefaultSharedPreferences(this).getInt("color_1", Color.WHITE));

        this.filterView = findViewById(R.id.view_filter);

        this.progressDialog = new ProgressDialog(this);
        this.progressDialog.setMessage(getString(R.string.saving_image));
        this.progressDialog.setCancelable(false);

        // Creates the effects and cache folders up front; the cache folder is deleted again when
        // the editor is closed through onBackPressed.
        File directory = new File(ResourceCatalog.effectsDirectory);

        if (!directory.exists()) {
            directory.mkdirs();
        }

        File directoryCache = new File(ResourceCatalog.cacheDirectory);
        if (!directoryCache.exists()) {
            directoryCache.mkdirs();
        }
        bottomBar = (LinearLayout) findViewById(R.id.layoutbottomBar);
        freehandTopBar = findViewById(R.id.layouttopBarFreeHand);
        // Screen size sizes the full filter preview, and half of it bounds the decoded source
        // image in onStickerLongPressed.
        WindowManager windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        this.screenSize = getScreenSize(windowManager.getDefaultDisplay());

    }

    /**
     * Language code index from getLanguageIndex; passed to layout generation and the layout
     * picker.
     */
    private int languageIndex;

    /**
     * Registers this activity as the sticker view's long-press listener.
     */
    private void setupListeners() {

        this.stickerView.setOnLongClickListener(this);

    }

    /**
     * Opens the filter strip for the image in sourceBitmap, closing freehand mode and any open
     * panel so only one tool is visible. New preview objects are created on every call, so each
     * long-press starts from a fresh state.
     */
    private void showFilterView() {

        this.freehandTopBar.setVisibility(View.GONE);

        this.hideActiveFragment();

        this.filterView.setVisibility(View.VISIBLE);
        this.featureLayout = (HomeFeatureLayout) this
                .findViewById(R.id.scrlView);
        this.featureLayout.setOnItemLockedListener(this);

        this.filterPreview = new FilterPreview(this, 0, this.screenSize.x, this.screenSize.y);
        this.thumbnailPreview = new FilterPreview(this, 0, 100, 100);
        this.setupFilters();

    }

    /**
     * Closes at most one panel, checking texture, layout, then adjust, which is enough because the
     * open handlers replace a single shared container.
     */
    private void hideActiveFragment() {

        if (this.textureFragment.isAdded()) {

            this.removeFragment(this.textureFragment, android.R.anim.fade_in, android.R.anim.fade_out);

        } else if (this.layoutFragment.isAdded()) {

            this.removeFragment(this.layoutFragment, android.R.anim.fade_in, android.R.anim.fade_out);

        } else if (this.adjustFragment.isAdded()) {

            this.removeFragment(this.adjustFragment, android.R.anim.fade_in, android.R.anim.fade_out);

        }

    }

    /**
     * Requires sourceBitmap to be loaded first. The strip thumbnails are made by running each
     * filter on a 100x100 centre crop of the source, and the transparent drawable is passed as the
     * placeholder image.
     */
    private void setupFilters() {

        this.filterPreview.setImage(this.sourceBitmap);
        this.thumbnailPreview.reset();

        ArrayList<String> itemNames = new ArrayList<String>();

        // Copies the catalogue names into a list in the same order as FilterCatalog.filterTypes,
        // so a strip index maps to both the name and the type.
        for (int index = 0; index < FilterCatalog.filterNames.length; index++) {
            itemNames.add(FilterCatalog.filterNames[index]);
        }

        Bitmap defaultThumbnail = ThumbnailUtils.extractThumbnail(this.sourceBitmap, 100, 100);
        this.thumbnailPreview.setImage(defaultThumbnail);
        Bitmap storeThumbnail = this.decodeResourceBitmap(R.drawable.ic_transparent, false);

        this.featureLayout.loadFilters(this.getApplicationContext(), this.thumbnailPreview, defaultThumbnail, storeThumbnail, itemNames, this.screenSize, FilterCatalog.filterTypes);
    }

    /**
     * Crop the stickerView and return the resulting bitmap.
     *
     * @return bitmap
     */

    private Bitmap captureCroppedBitmap() {
        // Re-applies the square clip and the confirmed texture before drawing, so any previewed
        // texture is not exported.
        int width = stickerView.getWidth();
        int height = stickerView.getHeight();
        stickerView.setFrameClipRect(new RectF(0, (height - width) / 2, width, (width) + (height - width) / 2));
        stickerView.setTexture(BitmapFactory.decodeResource(getResources(), textureId));

        // Draws the entire view into an ARGB_8888 bitmap, then crops it to the clip rectangle. For
        // a 1080x1920 view, the result is 1080x1080 taken from y 420.
        Bitmap bitmap = Bitmap.createBitmap(stickerView.getWidth(),
                stickerView.getHeight(),

                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        stickerView.draw(canvas);
        try {
            RectF clip = stickerView.getFrameClipRect();
            // Bitmap.createBitmap throws when the rectangle leaves the source, e.g. a 1920x1080
            // view gives top -420. In that case the uncropped bitmap is returned and cropFailed is
            // set.
            bitmap = Bitmap.createBitmap(bitmap, (int) clip.left, (int) clip.top,
                    (int) clip.width(), (int) clip.height());
        } catch (Exception e) {
            e.printStackTrace();

            cropFailed = true;

        }
        return bitmap;
    }

    /**
     * Shows a blocking progress dialog on the UI thread, filters off the UI thread, then dismisses
     * the dialog and redraws on the UI thread.
     */
    private void applyFilterAsync() {

        new AsyncTask<Void, Void, Void>() {

            @Override
            protected void onPreExecute() {
                progressDialog.setMessage(getString(R.string.applying_effect));
                progressDialog.show();
            }

            @Override
            protected Void doInBackground(Void... params) {

                // Always filters the unfiltered source rather than the image's current bitmap, so
                // picking a second filter replaces the first.
                if (sourceBitmap != null) {

                    filterPreview.setImage(sourceBitmap);

                    if (selectedSticker != null) {

                        // The result becomes the selected image's bitmap; its stored file path is
                        // unchanged, so a relayout or a new long-press reloads the original.
                        selectedSticker.setBitmap(filterPreview.applyFilter(selectedFilterType, "0"));

                    }
                }

                return null;

            }

            @Override
            protected void onPostExecute(Void param) {

                progressDialog.dismiss();
                stickerView.invalidate();

            }
        }.execute();

    }

    /**
     * Matches only the prefix of the locale's language code and returns 1 when nothing matches, so
     * codes such as "de" use the English layouts.
     */
    public int getLanguageIndex(String lang) {

        int language = 1;

        if (lang.startsWith("en")) {

            // English
            language = 1;

        } else if (lang.startsWith("es")) {

            // Spanish
            language = 2;

        } else if (lang.startsWith("fr")) {

            // French
            language = 3;

        } else if (lang.startsWith("pt")) {

            // Portuguese
            language = 4;

        } else if (lang.startsWith("in")) {

            // Indonesian
            language = 4;

        }

        // Indonesian ("in") shares index 4 with Portuguese.
        return language;

    }

    /**
     * Zoom from the adjust panel scales all images through one view-wide factor.
     */
    @Override
    public void onZoomChanged(float value) {
        this.stickerView.setScaleFactor(value);
        this.stickerView.invalidate();
    }

    /**
     * Deletes children before their parent, because File.delete fails on a non-empty directory.
     * listFiles returns null on an I/O error, and the directory delete is then simply attempted.
     */
    void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
            if (fileOrDirectory.listFiles() != null) {
                for (File child : fileOrDirectory.listFiles()) {
                    deleteRecursive(child);
                }
            }


        fileOrDirectory.delete();
    }

    /**
     * Applies the new brush to the view and copies its values into brushSettings, which
     * showColorPicker hands to the picker. A null brush leaves both unchanged.
     */
    @Override
    public void onDrawingObjectChanged(Object brush) {
        if (brush != null) {
            stickerView.setDrawingObject(brush);
            drawingObject = (DrawingObject) brush;
            int color = drawingObject.getColor();
            int alpha = drawingObject.getAlpha();
            int size = (int) drawingObject.getSize();
            int hardness = drawingObject.getHardness();
            int opacity = drawingObject.getOpacity();
            // A new BrushSettings object is created on each change, so a picker built earlier
            // keeps the settings it was given.
            brushSettings = new BrushSettings();
            brushSettings.setColor(color);
            brushSettings.setAlpha(alpha);
            brushSettings.setSize(size);
            brushSettings.setHardness(hardness);

            brushSettings.setOpacity(opacity);
        }

    }
    @Override
    public void onStickerSelected(Object selectedObject, StickerEventInfo info) {
        // Selection is cleared first so at most one object shows as selected.
        this.stickerView.clearSelection();

        if (selectedObject instanceof StickerImage) {
            this.selectedSticker = (StickerImage) selectedObject;
        } else {
            this.selectedSticker = null;
        }

        // Tapping anything other than an image also ends resize mode and hides the filter strip,
        // because filters only apply to images.
        if (this.selectedSticker != null) {
            ((StickerImage) selectedObject).setSelected(true);
        } else {
            this.stickerView.setResizeMode(false);

            this.filterView.setVisibility(View.GONE);

        }

        this.stickerView.invalidate();
    }

    /**
     * A long press on an image opens filters for it; a long press on a sticker or text opens a
     * menu whose item 0 deletes it; a null object does nothing.
     */
    @Override
    public void onStickerLongPressed(final Object selectedObject, StickerEventInfo info) {
        if (selectedObject instanceof StickerImage) {

            this.selectedSticker = (StickerImage) selectedObject;
            // The source is decoded from the image's file path, bounded to half the screen, so
            // filtering always starts from the file rather than from earlier filter results.
            this.sourceBitmap = BitmapUtils.loadScaledBitmap(getBaseContext(), this.selectedSticker.getImagePath(), this.screenSize.x / 2, this.screenSize.y / 2);

            this.showFilterView();

        } else if (selectedObject != null) {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setTitle(this.getString(R.string.msg_chooseoption));
            // add a list
            builder.setItems(R.array.Options1, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {


                    // Only index 0 of the Options1 array is handled; other choices just close the
                    // dialog.
                    switch (which) {
                        case 0: // Delete
                            stickerView.removeSticker(selectedObject);

                            stickerView.invalidate();
                            break;

                    }

                }
            });

            AlertDialog dialog = builder.create();
            dialog.show();

        }
    }

    /**
     * Preview only: draws the tapped texture without touching textureId, so closing the panel or
     * exporting falls back to the confirmed one.
     */
    @Override
    public void onTextureSelected(int textureId) {

        Bitmap textureBitmap = BitmapFactory.decodeResource(getResources(), textureId);
        this.stickerView.setTexture(textureBitmap);
        this.stickerView.invalidate();

    }

    /**
     * A zero id keeps the previous texture; onBackPressed then redraws textureId and closes the
     * panel.
     */
    @Override
    public void onTextureConfirmed(int textureId) {

        if (textureId != 0) {
            this.textureId = textureId;
        }

        this.onBackPressed();

    }

    @Override
    public void onFilterSelected(int filterIndex) {
        // The index comes from the strip and must be within FilterCatalog.filterTypes, which
        // shares the order of the names list built in setupFilters.
        this.selectedFilterType = FilterCatalog.filterTypes[filterIndex];

        this.applyFilterAsync();
    }

    @Override
    public void onPathAngleChanged(int progress) {

        this.stickerView.setPathAngle(progress);

    }

    /**
     * Padding goes to the selected image only, or to every block when nothing is selected.
     */
    @Override
    public void onPaddingChanged(int progress) {
        if (this.selectedSticker != null) {
            this.selectedSticker.setPadding(progress);
        } else {
            this.stickerView.setBlockPadding(progress);
        }
        this.stickerView.invalidate();
    }

    /**
     * Cancelling goes through onBackPressed, which relays images with the stored layoutValue and
     * so reverts a preview.
     */
    @Override
    public void onLayoutCancelled() {
        this.onBackPressed();
    }

    @Override
    public void onCancel() {
        this.onBackPressed();
    }

    /**
     * Previews a layout immediately using the view's current size; layoutValue is not changed
     * until confirmed.
     */
    @Override
    public void onLayoutSelected(int value) {
        Log.e("onLayoutViewItemClick", "layoutValue: " + value);
        this.relayoutImages(value, this.stickerView.getWidth(), this.stickerView.getHeight());

    }

    @Override
    public void onLayoutConfirmed(int layoutValue) {

        // Stored before onBackPressed so the relayout it triggers uses the confirmed value.
        this.layoutValue = layoutValue;

        Log.e("onLayoutViewDone", "layoutValue: " + layoutValue);
        this.onBackPressed();

    }

    /**
     * Toggles the colour popup inside colorRelative. A popup is built only when none exists or
     * none is showing, using the saved colour and the current brushSettings.
     */
    public void showColorPicker() {

        if (colorPicker == null || !colorPicker.isShowing()) {
            colorPicker = new ColorPickerPopup(this, ColorPrefs.getColor(this), true, new ColorPickerPopup.ColorPickerListener() {
                @Override
                public void onColorSelected(ColorPickerPopup popup, int color) {
                    ColorPrefs.saveColor(TextPhotoBackgroundActivity.this, color);
                    colorContainer.setClickable(false);
                }

                @Override
                public void onCancel(ColorPickerPopup popup) {
                    colorContainer.setClickable(false);
                }
            }, TextPhotoBackgroundActivity.this, brushSettings);
        }
        // colorContainer is assigned only when the popup is shown, so the dismiss branch relies on
        // an earlier show having set it.
        if (colorPicker.isShowing()) {
            colorContainer.removeView(colorPickerView);
            colorContainer.setClickable(false);
            colorPicker.dismiss();
        } else {
            colorPickerView = colorPicker.getView();

            colorContainer = (RelativeLayout) findViewById(R.id.colorRelative);
            colorContainer.addView(colorPickerView);
            colorPicker.show();
            colorContainer.setClickable(true);
        }

    }

    /**
     * Non-OK results add nothing and set this activity's own result to cancelled.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (resultCode == RESULT_OK) {

            switch (requestCode) {

                case 200: {

                    // Loads the file at currentImagePath bounded to 300x300 and swaps it into the
                    // selected image only if that image is still in the view, updating the stored
                    // path too.
                    Bitmap cropBitmap = BitmapUtils.loadScaledBitmap(this, currentImagePath, 300, 300);

                    // Replace the existing selected sticker image
                    for (Object image : this.stickerView.getImages()) {
                        if (image.equals(this.selectedSticker)) {
                            this.selectedSticker.setBitmap(cropBitmap);
                            this.selectedSticker.setImagePath(this.currentImagePath);
                        }
                    }


                }
                break;
                // The text screen returns the rendered image's file path in "textimgurl"; it is
                // added as a free sticker.
                case textRequestCode:
                    if (data != null) {
                        String newScreenShotPath = data.getStringExtra("textimgurl");
                        if (newScreenShotPath != null) {
                            addImageFromPath(newScreenShotPath);
                        }
                    }

                    break;
                // The sticker picker returns a list of paths in "StickerpathList".
                case stickerRequestCode:
                    addStickers(data.getStringArrayListExtra("StickerpathList"));
                    break;
            }

        }else{
            setResult(RESULT_CANCELED);

        }
    }

    /**
     * Closes one thing per press, in priority order: colour popup, freehand bar, texture panel,
     * layout panel, adjust panel. Only when none is open does it clear the cache folder and
     * finish.
     */
    @Override
    public void onBackPressed() {

        if (colorPicker != null && colorPicker.isShowing()) {
            colorContainer.removeView(colorPickerView);
            colorContainer.setClickable(false);
            colorPicker.dismiss();
        } else if (this.freehandTopBar.isShown()) {
            // Leaving freehand turns off drawing mode, so touches go back to moving stickers.
            this.stickerView.setFreHandDrawMode(false);
            this.freehandTopBar.setVisibility(View.GONE);

        } else if (this.textureFragment.isVisible()) {

            // Restores the confirmed texture, dropping any previewed texture unless
            // onTextureConfirmed stored it first.
            Bitmap textureBitmap = BitmapFactory.decodeResource(getResources(), this.textureId);
            this.stickerView.setTexture(textureBitmap);
            this.stickerView.invalidate();

            this.removeFragment(this.textureFragment, android.R.anim.fade_in, android.R.anim.fade_out);

        } else if (this.layoutFragment.isVisible()) {

            // Relays images with the confirmed layoutValue, which reverts a previewed layout or
            // re-applies a just-confirmed one.
            this.relayoutImages(this.layoutValue, this.stickerView.getWidth(), this.stickerView.getHeight());

            this.removeFragment(this.layoutFragment, android.R.anim.fade_in, android.R.anim.fade_out);

        } else if (this.adjustFragment.isVisible()) {

            this.removeFragment(this.adjustFragment, android.R.anim.fade_in, android.R.anim.fade_out);

        } else {
            if(AdClient.isAdAvailable(this.getApplication())) AdClient.showAd();

            // Deletes the cache folder recursively before finishing; initState recreates it on the
            // next launch.
            deleteRecursive(new File(ResourceCatalog.cacheDirectory));
            this.finish();
        }

    }

    /**
     * Each tool click first closes the other tools, so only one of filters, freehand, panels or
     * external screens is active at a time.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageViewAddText:
                filterView.setVisibility(View.GONE);
                freehandTopBar.setVisibility(View.GONE);
                hideActiveFragment();
                stickerView.setFreHandDrawMode(false);
                // Passes the editor's colours and seek bar drawables so the text screen matches
                // this screen's style; its result arrives under textRequestCode.
                Intent intentText = new Intent(this,AddTextScreen.class);
                intentText.putExtra(AddTextConstants.EXTRA_PRIMARY_COLOR, getResources().getColor(R.color.colorPrimary));
                intentText.putExtra(AddTextConstants.ICON_COLOR, getResources().getColor(R.color.white));
                intentText.putExtra(AddTextConstants.TAB_TEXT_COLOR, getResources().getColor(R.color.white));
                intentText.putExtra(AddTextConstants.TITLE_COLOR, getResources().getColor(R.color.white));
                intentText.putExtra(AddTextConstants.BUTTON_TEXT_COLOR,getResources().getColor(R.color.white));
                intentText.putExtra(AddTextConstants.BACKGROUND_COLOR, getResources().getColor(R.color.Black));
                intentText.putExtra(AddTextConstants.PANEL_COLOR,getResources().getColor(R.color.black_color));

                intentText.putExtra(AddTextConstants.EXTRA_PROGRESS_DRAWABLE,R.drawable.progress);
                intentText.putExtra(AddTextConstants.EXTRA_THUMB_DRAWABLE,R.drawable.thumb_new);
                startActivityForResult(intentText, textRequestCode);
                break;

            case R.id.imageViewDrawFreehand:

                (filterView).setVisibility(View.GONE);

                // Toggles freehand: hides the bar when shown, otherwise opens the colour picker
                // and shows it. Drawing mode then follows the bar's visibility.
                if (this.freehandTopBar.isShown()) {


                    this.hideActiveFragment();

                    this.freehandTopBar.setVisibility(View.GONE);

                    this.freehandTopBar.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.grid_collage_top_to_bottom_anim));

                } else {
                    this.showColorPicker();
                    this.hideActiveFragment();

                    this.freehandTopBar.setVisibility(View.VISIBLE);
                    this.freehandTopBar.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.grid_collage_bottom_to_up_anim));


                }

                stickerView.setFreHandDrawMode(this.freehandTopBar.getVisibility() == View.VISIBLE);

                break;
            // Brush size, undo and redo all force drawing mode on, so they work even when the
            // freehand bar is hidden.
            case R.id.imageViewBrushSize:
                stickerView.setFreHandDrawMode(true);

                this.showColorPicker();

                break;
            case R.id.imageViewUndoClick:
                stickerView.setFreHandDrawMode(true);
                stickerView.undo();
                break;

            case R.id.imageViewRedoClick:
                stickerView.setFreHandDrawMode(true);
                stickerView.redo();
                break;

            // Ends drawing and restores the bottom bar only if the freehand bar was showing.
            case R.id.imageViewDoneClick:
                (filterView).setVisibility(View.GONE);
                stickerView.setFreHandDrawMode(false);
                if (this.freehandTopBar.isShown())
                {
                    this.bottomBar.setVisibility(View.VISIBLE);
                    this.freehandTopBar.setVisibility(View.GONE);
                }

                break;
            case R.id.imageViewSticker:

                filterView.setVisibility(View.GONE);
                stickerView.setFreHandDrawMode(false);
                freehandTopBar.setVisibility(View.GONE);
                hideActiveFragment();

                // Passes drawables that style the picker's back, done and top bar; results arrive
                // under stickerRequestCode.
                Intent stickerIntent = new Intent(this,
                        StickerCategoryActivity.class);
                stickerIntent.putExtra("back_button", R.drawable.ic_back);
                stickerIntent.putExtra("done_button", R.drawable.selector_done_sticker);
                stickerIntent.putExtra("top_bar", R.drawable.bg_searchbar);
                startActivityForResult(stickerIntent, stickerRequestCode);

                break;
            default:

                break;
        }
    }

    /**
     * Hides the filter strip; the filter already applied to the image is kept.
     */
    public void onClickEffectDone(View view) {
        filterView.setVisibility(View.GONE);
    }

    /**
     * Order matters: the sticker view and the language index must be ready before initState, and
     * the layout is deferred until the views have been measured.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.text_photo_background_activity);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        this.stickerView = (StickerView) findViewById(R.id.filmstrip_view);
        // Shape-name to drawable map used when assigning shapes to images.
        this.resourceIds = ResourceCatalog.getAlphabetResources();
        this.layoutGenerator = new LayoutGenerator();
        this.imagePaths = getIntent().getStringArrayListExtra("arrayImage");
        this.imageCount = imagePaths.size();
        languageIndex = getLanguageIndex(Locale.getDefault().getLanguage());
        this.initState();
        //Access the layoutView after it's laid out to calculate the available layoutView dimensions
        this.rootView = findViewById(R.id.root);
        // Before the first layout pass the view's measured size is zero, so the layout, frame and
        // default brush are set from a one-time global layout callback.
        this.rootView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @SuppressWarnings("deprecation")
                    @Override
                    public void onGlobalLayout() {

                        // The listener removes itself first so later layout passes do not rebuild
                        // the collage and discard edits.
                        rootView.getViewTreeObserver()
                                .removeGlobalOnLayoutListener(this);

                        int maxWidth = stickerView.getMeasuredWidth();
                        int maxheight = stickerView.getMeasuredHeight();

                        applyRectangleLayout(maxWidth, maxheight);

                        // Default pen uses the saved colour and its alpha, with width and hardness
                        // of 15.
                        PenDrawingObject drawingObject = new PenDrawingObject();
                        drawingObject.setColor(ColorPrefs.getColor(TextPhotoBackgroundActivity.this));
                        drawingObject.setStrokeWidth(15);
                        drawingObject.setHardness(15);
                        drawingObject.setBrushStyle(BrushStyles.DEFAULT_STYLE);
                        drawingObject.setAlpha(Color.alpha(ColorPrefs.getColor(TextPhotoBackgroundActivity.this)));
                        stickerView.setDrawingObject(drawingObject);

                        stickerView.invalidate();
                    }

                });



        this.setupListeners();
       if(AdClient.isAdAvailable(this.getApplication())) AdClient.showAd();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_photo_background, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Toggles the layout panel; opening it hides filters and freehand mode so they don't compete
     * with the panel.
     */
    public void onLayoutClick(View view) {

        if (this.layoutFragment.isAdded()) {

            this.removeFragment(this.layoutFragment, android.R.anim.fade_in, android.R.anim.fade_out);

        } else {

            filterView.setVisibility(View.GONE);
            stickerView.setFreHandDrawMode(false);
            freehandTopBar.setVisibility(View.GONE);
            this.replaceFragment(R.id.layout_fragment, this.layoutFragment, false);

        }
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Saving with no images only shows a toast; otherwise freehand mode and selection are
        // cleared so no borders or handles are drawn into the export.
        if (id == R.id.action_save) {
            freehandTopBar.setVisibility(View.GONE);
            if (stickerView.getImages().size() > 0) {

                stickerView.setFreHandDrawMode(false);

                // Begin exporting...so don't draw selection borders
                this.stickerView.saveMode = true;

                // Clear everything selected

                stickerView.clearSelection();

                // Reset before the capture so a crop failure from a previous save is not reported
                // again.
                cropFailed=false;
                Bitmap bitmap = captureCroppedBitmap();
                // saveMode is true only during the synchronous capture; the save task receives the
                // finished bitmap, so the view can draw normally again.
                this.stickerView.saveMode = false;


                saveBitmap(bitmap);
            } else {
                Toast toast = Toast.makeText(this, getString(R.string.toast_msg_save_clicked), Toast.LENGTH_LONG);
                toast.show();
            }

        }
        // Home navigates up to the parent activity, without the cache cleanup that onBackPressed
        // performs.
        if (id == android.R.id.home) {
            NavUtils.navigateUpFromSameTask(this);
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Toggles the adjust panel (zoom, padding, path angle) in the shared panel container.
     */
    public void onSeekbarsClick(View view) {

        if (this.adjustFragment.isAdded()) {

            this.removeFragment(this.adjustFragment, android.R.anim.fade_in,
                    android.R.anim.fade_out);

        } else {
            filterView.setVisibility(View.GONE);
            freehandTopBar.setVisibility(View.GONE);
            stickerView.setFreHandDrawMode(false);
            this
                    .replaceFragment(R.id.layout_fragment,
                            this.adjustFragment, false);

        }
    }

    /**
     * Toggles the texture panel; textures tapped there are previews until onTextureConfirmed.
     */
    public void onTextureClick(View view) {
        if (this.textureFragment.isAdded()) {

            this.removeFragment(this.textureFragment, android.R.anim.fade_in, android.R.anim.fade_out);

        } else {
            filterView.setVisibility(View.GONE);
            stickerView.setFreHandDrawMode(false);
            freehandTopBar.setVisibility(View.GONE);
            this.replaceFragment(R.id.layout_fragment, this.textureFragment, false);

        }
    }

}
